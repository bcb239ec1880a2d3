/*
 * Checks that BeanUtils.questionBeanToItem turns Gson-parsed QuestionBeans into QuestionItems
 * whose answers are option letters and whose options, read back with GsonUtils.stringToOptions,
 * have lost their id prefix.
 */
package com.talteto.answeringassistant.Utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talteto.answeringassistant.Bean.QuestionBean;
import com.talteto.answeringassistant.dbModule.QuestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeanUtilsTest {

    @Test
    public void answerIdsBecomeOptionLettersForSingleAndMultipleChoice() {
        List<QuestionBean> beans = new Gson().fromJson("["
                + "{\"title\":\"单选\",\"option\":[\"1001:甲\",\"1002:乙\",\"1003:丙\",\"1004:丁\"],\"answer\":\"1003\",\"type\":0},"
                + "{\"title\":\"多选\",\"option\":[\"1001:甲\",\"1002:乙\",\"1003:丙\",\"1004:丁\"],\"answer\":\"1004,1001\",\"type\":1},"
                + "{\"title\":\"比例\",\"option\":[\"2001:3:1\",\"2002:1:3\"],\"answer\":\"2002\",\"type\":0}]",
                new TypeToken<List<QuestionBean>>() {}.getType());
        List<QuestionItem> items = BeanUtils.questionBeanToItem(beans);
        assertEquals("C", items.get(0).getAnswer());
        assertEquals(Arrays.asList("甲", "乙", "丙", "丁"), GsonUtils.stringToOptions(items.get(0).getOption()));
        // The answer lists 1004 before 1001, yet A,D is expected, so the letters are in option
        // order rather than answer order.
        assertEquals("A,D", items.get(1).getAnswer());
        assertEquals(1, items.get(1).getType());
        assertEquals("B", items.get(2).getAnswer());
        // These options hold a second colon and only the id before the first one is dropped, so
        // the ratios 3:1 and 1:3 survive intact.
        assertEquals(Arrays.asList("3:1", "1:3"), GsonUtils.stringToOptions(items.get(2).getOption()));
    }
}
