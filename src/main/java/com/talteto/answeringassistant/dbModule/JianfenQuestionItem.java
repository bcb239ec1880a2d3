/*
 * A row type for the JIANFEN_QUESTION_ITEM table. The no-argument constructor is used by
 * reflection when rows are read.
 */
package com.talteto.answeringassistant.dbModule;

/**
 * 加分题库（jfxx）的一行，表 JIANFEN_QUESTION_ITEM。
 */
public class JianfenQuestionItem extends Question {

    public JianfenQuestionItem() {
    }

    public JianfenQuestionItem(Long id, String title, String option, String answer, int type) {
        super(id, title, option, answer, type);
    }
}
