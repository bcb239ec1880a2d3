/*
 * Turns downloaded QuestionBean objects into rows for each of the four question-bank tables. Each
 * public method passes its row class's constructor as an ItemFactory to one shared generic
 * converter. That converter strips option ids from the option texts, stores the texts as JSON, and
 * turns the answer ids into option letters. Every row is built with a null id, so the database
 * assigns the key when the row is inserted.
 */
package com.talteto.answeringassistant.Utils;

import android.util.Log;

import com.talteto.answeringassistant.Bean.QuestionBean;
import com.talteto.answeringassistant.dbModule.ElecQuestionItem;
import com.talteto.answeringassistant.dbModule.HistoryQuestionItem;
import com.talteto.answeringassistant.dbModule.JianfenQuestionItem;
import com.talteto.answeringassistant.dbModule.Question;
import com.talteto.answeringassistant.dbModule.QuestionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 把下载的题目（QuestionBean）转成各题库表的行。
 */
public class BeanUtils {
    private static String TAG = "BeanUtils";

    /**
     * The row constructor, passed as a method reference, so one conversion loop can fill any of
     * the four tables.
     */
    private interface ItemFactory<T> {
        T create(Long id, String title, String option, String answer, int type);
    }

    public static List<QuestionItem> questionBeanToItem(List<QuestionBean> beans) {
        return beanToItem(beans, QuestionItem::new);
    }

    public static List<HistoryQuestionItem> historyQuestionBeanToItem(List<QuestionBean> beans) {
        return beanToItem(beans, HistoryQuestionItem::new);
    }

    public static List<JianfenQuestionItem> jianfenQuestionBeanToItem(List<QuestionBean> beans) {
        return beanToItem(beans, JianfenQuestionItem::new);
    }

    public static List<ElecQuestionItem> elecQuestionBeanToItem(List<QuestionBean> beans) {
        return beanToItem(beans, ElecQuestionItem::new);
    }

    /**
     * 选项 "1001:热气球" 取冒号后的文本；答案的选项 id（如 "1001,1003"）按选项顺序换成字母（"A,C"）。
     */
    private static <T extends Question> List<T> beanToItem(List<QuestionBean> beans, ItemFactory<T> factory) {
        List<T> items = new ArrayList<>();
        for (QuestionBean bean : beans) {
            // Answer ids are matched as exact strings after splitting on commas, so "1001, 1003"
            // with a space would not match "1003".
            List<String> answerIds = Arrays.asList(bean.getAnswer().split(","));
            List<String> options = new ArrayList<>();
            StringBuilder answer = new StringBuilder();
            for (String option : bean.getOption()) {
                // Each option must contain a colon; if it has none, indexOf gives -1 and
                // substring(0, -1) throws.
                int colon = option.indexOf(':');
                if (answerIds.contains(option.substring(0, colon))) {
                    // options.size() is read before the add below, so it is the current option's
                    // zero-based position. With options "1001:x","1002:y","1003:z" and answer
                    // "1001,1003", positions 0 and 2 are converted. Letters follow option order,
                    // not the order of ids in the answer.
                    answer.append(answer.length() > 0 ? "," : "").append(CurrentQuestionUtils.optionIntToString(options.size()));
                }
                options.add(option.substring(colon + 1));
            }
            // If no answer id matches an option, the stored answer is an empty string.
            items.add(factory.create(null, bean.getTitle(), GsonUtils.optionsToString(options), answer.toString(), bean.getType()));
        }
        Log.i(TAG, "beanToItem:" + items.size());
        return items;
    }
}
