/*
 * A row type for the QUESTION_ITEM table. The no-argument constructor is used by reflection when
 * rows are read.
 */
package com.talteto.answeringassistant.dbModule;

/**
 * 百科题库（bktk）的一行，表 QUESTION_ITEM。
 */
public class QuestionItem extends Question {

    public QuestionItem() {
    }

    public QuestionItem(Long id, String title, String option, String answer, int type) {
        super(id, title, option, answer, type);
    }
}
