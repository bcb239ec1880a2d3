/*
 * Holds the startup configuration reply: a code, a message and a data block. The block carries the
 * app version, the question download URL and version, share logo and URL, website, and notice
 * fields (open flag, title, content, version). Access is through getters only. show writes the app
 * version and question URL and version to the log under "OKHTTP". SpConstant defines keys with
 * matching names.
 */
package com.talteto.answeringassistant.Bean;

import android.util.Log;

/*
获取题库下载的地址，检测版本
 */
public class StartUpResp {

    private int code;
    private String msg;
    /**
     * The field and the nested class are both named data. Java keeps type and variable names
     * apart, and getData writes its return type qualified.
     */
    private data data;
    private String TAG = "OKHTTP";

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public StartUpResp.data getData() {
        return data;
    }

    /**
     * This reads data's fields directly, so call it only when getData() is non-null; otherwise it
     * throws NullPointerException.
     */
    public void show() {
        Log.i(TAG,"code:"+code+",msg:"+msg+",data:{ app_version:"+data.app_version+",question_downurl:"+data.question_downurl
        +", question_version:"+data.question_version+"}");
    }

    public static class data {
        private String app_version;
        private String notice_content;
        /**
         * notice_open and notice_version are ints, while the other notice fields are strings.
         * Getters return the raw numbers.
         */
        private int notice_open;
        private String notice_title;
        private int notice_version;
        private String question_downurl;
        private String question_version;
        private String share_logo;
        private String share_url;
        private String website;

        public String getApp_version() {
            return app_version;
        }

        public String getQuestion_downurl() {
            return question_downurl;
        }

        public String getQuestion_version() {
            return question_version;
        }

        public String getShare_logo() {
            return share_logo;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getWebsite() {
            return website;
        }

        public int getNotice_open() {
            return notice_open;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public int getNotice_version() {
            return notice_version;
        }

        public String getNotice_content() {
            return notice_content;
        }
    }

}
