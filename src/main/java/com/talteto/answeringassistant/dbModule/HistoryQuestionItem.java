/*
 * A row type for the HISTORY_QUESTION_ITEM table. The no-argument constructor is used by
 * reflection when rows are read.
 */
package com.talteto.answeringassistant.dbModule;

/**
 * 党史题库（dslx）的一行，表 HISTORY_QUESTION_ITEM。
 */
public class HistoryQuestionItem extends Question {

    public HistoryQuestionItem() {
    }

    public HistoryQuestionItem(Long id, String title, String option, String answer, int type) {
        super(id, title, option, answer, type);
    }
}
