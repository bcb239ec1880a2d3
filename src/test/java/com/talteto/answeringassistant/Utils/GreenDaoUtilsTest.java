/*
 * Runs GreenDaoUtils against the app's database under Robolectric once start-up work has finished,
 * covering title searches with SQL LIKE patterns and random picks by three query methods. Helpers
 * build rows that differ only in title and turn query results into sorted title sets, so the
 * assertions ignore row order.
 */
package com.talteto.answeringassistant.Utils;

import static com.talteto.answeringassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.dbModule.HistoryQuestionItem;
import com.talteto.answeringassistant.dbModule.Question;
import com.talteto.answeringassistant.dbModule.QuestionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoUtilsTest {

    @Before
    public void appStarted() {
        // 应用启动时在后台建库并取题库列表，等它完成
        waitFor("app start-up", () -> !SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_BAIKE_VERSION).isEmpty());
    }

    private static List<QuestionItem> items(String... titles) {
        List<QuestionItem> items = new ArrayList<>();
        for (String t : titles) items.add(new QuestionItem(null, t, "[\"甲\",\"乙\"]", "A", 0));
        return items;
    }

    private static Set<String> titles(List<? extends Question> rows) {
        Set<String> titles = new TreeSet<>();
        // A TreeSet drops duplicate titles, so a pick that repeated a row would show up as a
        // smaller set.
        for (Question q : rows) titles.add(q.getTitle());
        return titles;
    }

    private static Set<String> like(String pattern) {
        return titles(GreenDaoUtils.queryQuestionItemsLike(pattern));
    }

    @Test
    public void titleSearchMatchesTheAnsweringPatterns() {
        String spring = "下列诗句中描写春天的是", autumn = "下列诗句中描写秋天的是";
        GreenDaoUtils.insertAllQuestionItems(items(spring, autumn, "下列属于哺乳动物的是", "被称为“诗圣”的唐代诗人是"));
        GreenDaoUtils.insertAllHistoryQuestionItems(Collections.singletonList(
                new HistoryQuestionItem(null, "下列诗句中描写冬天的是", "[]", "A", 0)));
        // Each % matches any run of characters, so the listed characters must appear in this
        // order; the winter title, added as a history row, is expected in no result.
        assertEquals(new TreeSet<>(Arrays.asList(spring, autumn)), like("%下%列%诗%"));
        assertEquals(Collections.singleton(autumn), like("%下%列%诗%秋%"));
        assertEquals(Collections.singleton(autumn), like("%描写秋天%"));
        assertEquals(Collections.singleton("被称为“诗圣”的唐代诗人是"), like("%诗圣%"));
        // No title has 秋 before 诗, so this pattern finds nothing.
        assertEquals(Collections.emptySet(), like("%秋%诗%"));
        assertEquals(Collections.emptySet(), like("%冬天%"));
    }

    @Test
    public void randomPickGivesThirtyDistinctRowsOrAllOfFewer() {
        String[] many = new String[40];
        for (int i = 0; i < many.length; i++) many[i] = "百科题目" + i;
        GreenDaoUtils.insertAllQuestionItems(items(many));
        List<QuestionItem> pick = GreenDaoUtils.queryQuestionItemsTest();
        // Forty rows go in and exactly 30 distinct titles come back, all of them from that set.
        assertEquals(30, titles(pick).size());
        assertTrue(Arrays.asList(many).containsAll(titles(pick)));
        // A second call must give a different set, so a fixed first 30 rows would fail here.
        assertNotEquals(titles(pick), titles(GreenDaoUtils.queryQuestionItemsTest()));

        List<HistoryQuestionItem> few = new ArrayList<>();
        for (int i = 0; i < 5; i++) few.add(new HistoryQuestionItem(null, "党史题目" + i, "[]", "A", 0));
        GreenDaoUtils.insertAllHistoryQuestionItems(few);
        // Five history rows are fewer than 30, so all of them are picked.
        assertEquals(titles(few), titles(GreenDaoUtils.queryHistoryQuestionItemsTest()));
        // Nothing was inserted for queryElecQuestionItemsTest here, and it is expected to return
        // no rows.
        assertEquals(0, GreenDaoUtils.queryElecQuestionItemsTest().size());
    }
}
