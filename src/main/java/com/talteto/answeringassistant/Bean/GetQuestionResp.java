/*
 * Holds the parsed reply to the question-bank list request: a status code, a message and a list of
 * Data entries, one per bank. AssistantApplication reads getData and routes each entry by its
 * custom name. show writes a one-line summary to the log under the "OKHTTP" tag. The class has
 * getters only, no setters.
 */
package com.talteto.answeringassistant.Bean;

import android.util.Log;

import java.util.List;

public class GetQuestionResp {
    private int code;
    private String msg;
    private List<Data> data;
    private String TAG = "OKHTTP";


    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }


    /**
     * A null list still logs "data:[]". Entries are appended with no separator between them, so
     * two banks print as "{...}{...}". Only name, describe and downurl are included.
     */
    public void show() {
        StringBuilder sb = new StringBuilder();
        sb.append("code:"+code+",msg:"+msg+",data:[");
        List<Data> datas = data;
        if (datas != null) {
            for(Data data : datas) {
                sb.append("{name:"+data.getName()+",describe:"+data.getDescribe()+",downurl:"+data.getDownurl()+"}");
            }
        }
        sb.append("]");
        Log.i(TAG, sb.toString());
    }

    /**
     * One question bank as listed by the server. Its custom_name, version and downurl are the
     * fields the application stores.
     */
    public static class Data {
        private int question_id;
        /**
         * This is the value matched against the *_CUSTOM_NAME constants in SpConstant.
         */
        private String custom_name; //自定义的名称
        private int type_id; //分类id
        private String name; //题库名称
        private String describe; //题库描述
        private String version; //题库版本
        private String downurl;
        /**
         * An int here, while QuestionBean keeps its addtime as a long.
         */
        private int addtime; //添加时间
        private int state;

        public int getQuestion_id() {
            return question_id;
        }

        public int getType_id() {
            return type_id;
        }

        public String getName() {
            return name;
        }

        public String getDescribe() {
            return describe;
        }

        public String getVersion() {
            return version;
        }

        public String getDownurl() {
            return downurl;
        }

        public int getAddtime() {
            return addtime;
        }

        public int getState() {
            return state;
        }

        public String getCustom_name() {
            return custom_name;
        }
    }

}
