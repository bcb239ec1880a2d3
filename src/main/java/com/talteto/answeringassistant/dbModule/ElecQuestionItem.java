/*
 * A row type for the ELEC_QUESTION_ITEM table. The no-argument constructor is used by reflection
 * when rows are read.
 */
package com.talteto.answeringassistant.dbModule;

/**
 * 电力题库（dlgsxx）的一行，表 ELEC_QUESTION_ITEM。
 */
public class ElecQuestionItem extends Question {

    public ElecQuestionItem() {
    }

    public ElecQuestionItem(Long id, String title, String option, String answer, int type) {
        super(id, title, option, answer, type);
    }
}
