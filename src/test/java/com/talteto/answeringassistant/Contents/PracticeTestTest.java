/*
 * Exercises the home screen's practice cards against the test backend. Each card first reports its
 * bank as unsynced, the update downloads the bank, and a second click opens TestActivity for it.
 * One test walks the baike bank by following the BKTK script: it clicks options, goes back once,
 * then checks the score and each result row. Another test opens a bank that was never synced.
 * Helpers read text through TestSupport.texts and pump the main looper with runFor after clicks.
 */
package com.talteto.answeringassistant.Contents;

import static com.talteto.answeringassistant.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.MainActivity;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.SplashActivity;
import com.talteto.answeringassistant.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/** 练习卡片：未下载的题库先同步，再打开该题库的模拟练习；点选项作答，交卷计分。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PracticeTestTest {
    /**
     * The network preferences, polled for the keys that start-up and sync write.
     */
    private final SPUtils net = SPUtils.getInstance(SpConstant.NETWORK_SP);
    private ActivityController<MainActivity> home;
    // 题目中的词, 正确答案, 所选答案, 依次点击的选项（单选点一次即跳题，其余点"下一题"）
    private static final String[][] BKTK = {{"卫星", "A", "A", "东方红"}, {"春天", "A", "A", "春眠"},
            {"秋天", "B", "A", "忽如"}, {"多选", "A,B", "AB", "海豚", "蝙蝠"}, {"哺乳", "A", "B", "鲨鱼"},
            {"四大", "A,B,C", "A", "造纸", "算盘", "算盘"}, {"大洋", "A", "A", "太平洋"}, {"诗圣", "B", ""}};

    /**
     * CARDS, BANKS and SYNCED are parallel arrays: index i gives a card, its bank's customName and
     * file suffix, and the key its sync fills.
     */
    private static final int[] CARDS = {R.id.card_country_practice, R.id.card_history_practice, R.id.card_12123_practice, R.id.card_elec_practice};
    private static final String[] BANKS = {"bktk", "dslx", "jfxx", "dlgsxx"};
    private static final String[] SYNCED = {SpConstant.CURRENT_TEST_BAIKE_VERSION, SpConstant.CURRENT_TEST_HISTORY_VERSION,
            SpConstant.CURRENT_TEST_JIAFEN_VERSION, SpConstant.CURRENT_TEST_ELEC_VERSION};

    /**
     * Starts as already signed, so the splash skips the agreement. It then waits for the bank list
     * and the home intent and builds MainActivity from that intent.
     */
    private void home() {
        SPUtils.getInstance().put(SpConstant.HAS_SIGNED, "true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("bank list", () -> !net.getString(SpConstant.TEST_ELEC_VERSION).isEmpty());
        waitFor("home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(MainActivity.class, next()).setup();
        // 启动配置一到就点卡片：首页 5 秒后会自动同步百科题库
        waitFor("start-up config", () -> !net.getString(SpConstant.NET_QUESTION_VERSION).isEmpty());
    }

    /** 点卡片 -> 同步提示 -> 更新 -> 同步完成 -> 再点卡片，打开该题库的练习 */
    private ActivityController<TestActivity> openCard(int i) throws Exception {
        View screen = home.get().getWindow().getDecorView();
        click(screen, CARDS[i]);
        // The unsynced card shows the sync dialog rather than opening a practice.
        assertTrue(texts(screen), texts(screen).contains("同步题库\n未获取当前类型练习题库，请更新题库"));
        clickText(screen, "更新");
        waitFor(BANKS[i] + " synced", () -> !net.getString(SYNCED[i]).isEmpty());
        // backend.data falls back to the data folder under stubs, and the expected count is read
        // from the bank's JSON there.
        String bank = Files.readString(Paths.get(System.getProperty("backend.data", "stubs/src/backend/data"), "bank_" + BANKS[i] + ".json"));
        // Counts question_id keys, because split yields one more piece than there are keys when
        // text follows the last one; for example 8 keys give 9 pieces and a count of 8.
        int count = bank.split("\"question_id\"").length - 1;
        waitFor("sync tip", () -> texts(screen).contains("成功同步" + count + "条数据!"));
        click(screen, CARDS[i]);
        Intent next = next();
        // Class and customName are compared as one string, for example the TestActivity class name
        // followed by bktk.
        assertEquals(TestActivity.class.getName() + BANKS[i], next.getComponent().getClassName() + next.getStringExtra("customName"));
        // Home is paused, the test screen is created, and then home is stopped, the order Android
        // uses when one activity starts another.
        home.pause();
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, next).setup();
        home.stop();
        View page = test.get().getWindow().getDecorView();
        // The first page shows question 1 of the synced count, and its title must appear exactly
        // in the bank file.
        assertEquals("第 1/" + count + " 题", text(page, R.id.test_num_text));
        assertTrue(bank.contains("\"title\": \"" + text(page, R.id.test_title_text) + "\""));
        return test;
    }

    @Test
    public void eachPracticeCardSyncsAndOpensItsOwnBank() throws Exception {
        home();
        for (int i = 0; i < CARDS.length; i++) {
            ActivityController<TestActivity> test = openCard(i);
            // After the back button, home is restarted and resumed before the test screen is
            // stopped and destroyed, so the next card click reaches a resumed home.
            test.get().findViewById(R.id.test_back_btn).performClick();  // 返回首页
            test.pause();
            home.restart().resume();
            test.stop().destroy();
        }
    }

    @Test
    public void wholeTestByClickingOptionsIsScored() throws Exception {
        home();
        TestActivity test = openCard(0).get();
        View page = test.getWindow().getDecorView();
        RecyclerView options = test.findViewById(R.id.test_option_recycler);
        // Each page is matched to its BKTK row by a title word, so the check does not depend on
        // question order.
        for (int i = 0; i < BKTK.length; i++) {
            assertEquals("第 " + (i + 1) + "/8 题", text(page, R.id.test_num_text));
            String[] q = row(text(page, R.id.test_title_text));
            if (i == 1) {  // 上一题显示已选的答案，再回到本题
                click(page, R.id.test_prev_btn);
                assertEquals("第 1/8 题" + row(text(page, R.id.test_title_text))[2], text(page, R.id.test_num_text) + checked(options));
                click(page, R.id.test_next_btn);
                // row returns the same BKTK array, so equality here means the same question came
                // back.
                assertEquals(q, row(text(page, R.id.test_title_text)));
            }
            // Options from index 3 are clicked in turn; clicking 算盘 twice in the 四大 row unticks
            // it, leaving A.
            for (int c = 3; c < q.length; c++) {
                clickRow(options, q[c]);
                runFor(600);
            }
            // A four-element row is a single pick that moves on by itself. Every other row,
            // including 诗圣 with no clicks, checks the ticked letters and presses next.
            if (q.length != 4) {
                assertEquals(q[2], checked(options));
                click(page, R.id.test_next_btn);
            }
        }
        // The score is 4 of 8: 卫星, 春天 and 大洋 match, and 多选 counts with AB against A,B, while 秋天,
        // 哺乳, 四大 and the unanswered 诗圣 do not.
        assertEquals("得分：4/8", text(page, R.id.test_score_text));
        RecyclerView results = test.findViewById(R.id.test_result_recycler);
        for (int i = 0; i < BKTK.length; i++) {
            // Each row is scrolled to first so its view holder exists before it is read.
            results.scrollToPosition(i);
            runFor(50);
            View r = results.findViewHolderForAdapterPosition(i).itemView;
            String[] q = row(text(r, R.id.question_text));
            // A result row shows the right answer as the bank writes it next to the chosen
            // letters, for example A,B|AB.
            assertEquals(q[1] + "|" + q[2], text(r, R.id.right_ans) + "|" + text(r, R.id.your_ans));
        }
    }

    @Test
    public void emptyBankSaysSo() {
        // No home screen or sync runs here, so the jfxx bank is empty and the page shows the
        // notice with no 交卷 control.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("customName", "jfxx");
        View page = Robolectric.buildActivity(TestActivity.class, intent).setup().get().getWindow().getDecorView();
        assertTrue(texts(page), texts(page).contains("当前题库暂无题目，请先更新题库") && !texts(page).contains("交卷"));
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String[] row(String title) {
        for (String[] q : BKTK) if (title.contains(q[0])) return q;
        throw new AssertionError("not in bktk: " + title);
    }

    private static String text(View root, int id) {
        return texts(root.findViewById(id)).trim();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        runFor(100);
    }

    /**
     * Clicks every laid-out row containing the text; rows without a child view are not found.
     */
    private static void clickRow(RecyclerView options, String option) {
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).contains(option)) options.getChildAt(i).performClick();
        }
    }

    /** 已勾选的选项行的字母 */
    private static String checked(RecyclerView options) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup r = (ViewGroup) options.getChildAt(i);
            // A row's first child is its check control, and the row text starts with the option
            // letter.
            if (((CompoundButton) r.getChildAt(0)).isChecked()) sb.append(texts(r).charAt(0));
        }
        return sb.toString();
    }
}
