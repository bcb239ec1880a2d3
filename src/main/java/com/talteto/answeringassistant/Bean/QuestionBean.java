/*
 * Describes one quiz question: its bank id, question id, title, answer, options and type, each
 * with a plain getter and setter. Going by its field comments, item_id together with question_id
 * identify a question. Each option string pairs an id with its answer text. answer holds the id
 * value. type is 0 for single choice, 1 for multiple choice, 2 for fill-in and 3 for true or
 * false.
 */
package com.talteto.answeringassistant.Bean;

import java.util.List;

public class QuestionBean {
    /**
     * A long here, unlike the int addtime in GetQuestionResp.Data.
     */
    private long addtime; //添加时间
    private int item_id; //题库id
    private int question_id; //id+questin_id算是唯一吧
    private String title; //题目名称
    private String answer; //答案(id值)
    /**
     * The setter stores the given list reference as is; callers share it rather than getting a
     * copy.
     */
    private List<String> option; //每个选项的序号所对应的答案都是附加id值加对应的答案名如:1001:热气球
    private int type; //0-单选；1-多选，2-填空，3-判断


    public int getItem_id() {
        return this.item_id;
    }


    public int getQuestion_id() {
        return this.question_id;
    }


    public String getTitle() {
        return this.title;
    }


    public String getAnswer() {
        return this.answer;
    }


    public List<String> getOption() {
        return this.option;
    }


    public int getType() {
        return this.type;
    }

    public long getAddtime() {
        return this.addtime;
    }


    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setAnswer(String answer) {
        this.answer = answer;
    }


    public void setOption(List<String> option) {
        this.option = option;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }
}
