/*
 * Holds the five columns shared by all four question tables. Each table's row class extends it, so
 * one DAO can read and write any of them.
 */
package com.talteto.answeringassistant.dbModule;

/**
 * 题库表的一行，四个题库的表列相同。
 * option 是选项文本的 JSON（GsonUtils.optionsToString），answer 是选项字母如 "A" 或 "A,C"，
 * type：0-单选；1-多选，2-填空，3-判断。
 */
public abstract class Question {
    /**
     * The id is null until the row is inserted, when the DAO writes back the generated row id. A
     * null id leaves the key unbound, so the database assigns it.
     */
    private Long id;
    private String title;
    private String option;
    private String answer;
    /**
     * The type is a primitive to match the NOT NULL TYPE column, so it reads as 0 when it has
     * never been set.
     */
    private int type;

    public Question() {
    }

    public Question(Long id, String title, String option, String answer, int type) {
        this.id = id;
        this.title = title;
        this.option = option;
        this.answer = answer;
        this.type = type;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOption() {
        return this.option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getAnswer() {
        return this.answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
