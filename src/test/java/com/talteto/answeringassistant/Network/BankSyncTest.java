/*
 * Checks the app's start-up against the loopback backend: the network settings it stores, the
 * notice and forced-update dialogs, syncing the 百科 bank into the question table, picking up a bank
 * republished while the app runs, and four kinds of failed download that must leave the table and
 * the stored version empty. Each test drives a MainActivity built by startHome and polls its decor
 * view's visible texts through waitShown, which moves the main looper in 50 ms steps while
 * background threads and the server run in real time. Expected titles and counts come from the
 * backend's JSON data files, which publishBaike rewrites to publish a new release.
 */
package com.talteto.answeringassistant.Network;

import static com.talteto.answeringassistant.Constant.SpConstant.*;
import static com.talteto.answeringassistant.TestSupport.backendUrl;
import static com.talteto.answeringassistant.TestSupport.clickText;
import static com.talteto.answeringassistant.TestSupport.droppingServer;
import static com.talteto.answeringassistant.TestSupport.texts;
import static com.talteto.answeringassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talteto.answeringassistant.MainActivity;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.GreenDaoUtils;
import com.talteto.answeringassistant.Utils.GsonUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.dbModule.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BankSyncTest {
    /**
     * Preferences of the NETWORK_SP group: start-up config and the synced bank version are read
     * from here, and the failure test overrides the download URL here.
     */
    private final SPUtils net = SPUtils.getInstance(NETWORK_SP);
    private MainActivity main;
    private View decor;

    /**
     * Builds MainActivity through the full setup lifecycle; a second call replaces main and decor,
     * so later lookups see only the newest activity.
     */
    private void startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        decor = main.getWindow().getDecorView();
    }

    /**
     * texts joins every visible non-empty TextView with newlines, so this matches a substring
     * anywhere on screen; waitFor fails the test after 30 s of real time.
     */
    private void waitShown(String text) {
        waitFor(text, () -> texts(decor).contains(text));
    }

    /** The stand-in's bank file: its titles. */
    private static Set<String> bankTitles(String name) throws Exception {
        // A TreeSet sorts and merges equal titles, so the result compares with titles(rows)
        // whatever the row order; a title present twice counts once.
        Set<String> titles = new TreeSet<>();
        // The directory is the backend.data property, falling back to the relative path of the
        // bundled data files; for name "bktk" the file read is bank_bktk.json, a JSON array whose
        // elements each carry a string title.
        for (JsonElement q : JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("backend.data", "stubs/src/backend/data"), "bank_" + name + ".json")), "UTF-8")).getAsJsonArray()) {
            titles.add(q.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /**
     * Same sorted, merged reduction for stored rows, so the two sets are equal only when both hold
     * exactly the same distinct titles.
     */
    private static Set<String> titles(List<? extends Question> rows) {
        Set<String> titles = new TreeSet<>();
        for (Question q : rows) titles.add(q.getTitle());
        return titles;
    }

    @Test
    public void startUpStoresConfigAndShowsNotice() {
        startHome();
        waitShown("百科题库已更新，欢迎使用答题助手！");
        // The dialog's title, message and button must appear in this order with no visible text
        // between them, since each text is followed by exactly one newline.
        assertTrue(texts(decor).contains("公告\n百科题库已更新，欢迎使用答题助手！\n知道了\n"));
        assertEquals("bktk_20240315", net.getString(NET_QUESTION_VERSION));
        // Every stored URL is expected to be built on the backend's base URL, which
        // TestApplication writes to WEBSITE before the app starts.
        assertEquals(backendUrl() + "download/question/bktk.txt", net.getString(NET_QUESTION_DOWNURL));
        assertEquals(backendUrl() + "share_logo.png", net.getString(SHARE_LOGO));
        assertEquals(backendUrl(), net.getString(SHARE_URL));
        assertEquals(backendUrl(), net.getString(WEBSITE));
        assertEquals(1, net.getInt(NOTICE_OPEN));
    }

    @Test
    public void requiredNewerVersionShowsForcedUpdateDialog() {
        // The forced-update state is written before the activity exists, so the dialog has to come
        // from saved settings rather than from a network reply.
        net.put(IS_REQUIRED, 1);
        net.put(UPDATE_VERSION, "1.0.1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = home.get().getWindow().getDecorView();
        String shown = texts(screen);
        assertTrue(shown, shown.contains("发现新版本") && shown.contains("直接下载更新"));
        // Pausing and resuming must neither add a second dialog nor remove the first: the visible
        // texts stay identical.
        home.pause().resume();
        assertEquals(shown, texts(screen));
    }

    @Test
    public void startUpSyncsBaikeBankIntoItsTable() throws Exception {
        startHome();
        Set<String> baike = bankTitles("bktk");
        // The success message's count is the number of distinct titles in bank_bktk.json.
        waitShown("成功同步" + baike.size() + "条数据!");
        List<? extends Question> rows = GreenDaoUtils.loadAllQuestionItem();
        assertEquals(baike, titles(rows));
        // The first stored row keeps its options as one string; stringToOptions must give back the
        // four option texts in their original order.
        assertEquals(Arrays.asList("东方红一号", "神舟一号", "嫦娥一号", "天宫一号"),
                GsonUtils.stringToOptions(rows.get(0).getOption()));
        // The bank version moves into CURRENT_QUESTION_VERSION only as part of a successful sync.
        assertEquals("bktk_20240315", net.getString(CURRENT_QUESTION_VERSION));

    }

    /** The server publishes a newer 百科 bank: new version in start-up and bank list, one more question. */
    private static void publishBaike(String from, String to, String question) throws Exception {
        // No fallback here: the backend.data property must already point at the copied data files,
        // as TestApplication sets it.
        Path data = Paths.get(System.getProperty("backend.data"));
        // Replaces every occurrence of the old version text in both files, so start-up config and
        // bank list advertise the same new version.
        for (String name : Arrays.asList("startup.json", "question_list.json")) {
            Files.write(data.resolve(name), new String(Files.readAllBytes(data.resolve(name)), "UTF-8")
                    .replace(from, to).getBytes("UTF-8"));
        }
        String bank = new String(Files.readAllBytes(data.resolve("bank_bktk.json")), "UTF-8").trim();
        // The trimmed file must end with the array's closing bracket and hold at least one element
        // for the added comma to be valid; "[{...}]" becomes "[{...},\n    {...new
        // question...}\n]\n", one element longer, with two options and answer 1001.
        Files.write(data.resolve("bank_bktk.json"), (bank.substring(0, bank.length() - 1).trim() + ",\n    {\"question_id\": 9, "
                + "\"item_id\": 1, \"title\": \"" + question + "\", \"option\": [\"1001:长江\", \"1002:黄河\"], "
                + "\"answer\": \"1001\", \"type\": 0}\n]\n").getBytes("UTF-8"));
    }

    @Test
    public void baikeBankRepublishedWhileRunningSyncsFromHomePrompt() throws Exception {
        // Counted before any sync, so the first success message shows before and the second before
        // + 1.
        int before = bankTitles("bktk").size();
        startHome();
        waitShown("成功同步" + before + "条数据!");
        // Changes the server data while the first activity runs; the stored version is still
        // bktk_20240315.
        publishBaike("bktk_20240315", "bktk_20261212", "我国最长的河流是");
        // A new activity fetches start-up config again, sees a version newer than the stored one
        // and is expected to ask before syncing.
        startHome();
        waitShown("检测发现云端最新题库，是否现在更新？");
        clickText(decor, "更新");
        waitShown("成功同步" + (before + 1) + "条数据!");
        assertEquals(before + 1, GreenDaoUtils.loadAllQuestionItem().size());
        // The % signs make this a SQL LIKE pattern, so exactly one stored title must contain the
        // new question's words.
        assertEquals(1, GreenDaoUtils.queryQuestionItemsLike("%最长的河流%").size());
        assertEquals("bktk_20261212", net.getString(CURRENT_QUESTION_VERSION));
    }

    private static long failures() {
        // ShadowLog keeps entries for the whole test, so this count grows with each failed sync
        // and the failure test waits on 1, 2, 3 and 4 in turn.
        return ShadowLog.getLogsForTag("NetworkDataSource").stream().filter(l -> l.msg.equals("tongbu onFail")).count();
    }

    @Test
    public void failedBankDownloadsShowSyncFailureAndStoreNothing() throws Exception {
        int closed;
        // Binds a free loopback port and closes it at once, leaving a port with no listener, so a
        // connection there is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        startHome();
        // The override waits until start-up config has stored its own URL; an earlier write could
        // be replaced by that value.
        waitFor("start-up config", () -> !net.getString(NET_QUESTION_DOWNURL).isEmpty());
        net.put(NET_QUESTION_DOWNURL, backendUrl().replaceFirst(":\\d+/", ":" + closed + "/") + "bktk.txt");
        waitShown("同步失败!");
        assertEquals(1, failures());

        net.put(NET_QUESTION_DOWNURL, backendUrl());  // 网站首页，不是题库
        // Each click on the update card starts another sync, which reads the URL just stored.
        main.findViewById(R.id.card_update_database).performClick();
        waitFor("second failure", () -> failures() == 2);
        assertTrue(texts(decor).contains("同步失败!"));

        net.put(NET_QUESTION_DOWNURL, backendUrl() + "download/question/none.txt");  // 404
        main.findViewById(R.id.card_update_database).performClick();
        waitFor("third failure", () -> failures() == 3);

        byte[] bank;
        // The real bank bytes, fetched directly, so in the fourth case only the broken connection
        // differs from a good download.
        try (InputStream in = new URL(backendUrl() + "download/question/bktk.txt").openStream()) {
            bank = in.readAllBytes();
        }
        // droppingServer announces a chunk one byte longer than it sends and then closes, so the
        // body ends early.
        net.put(NET_QUESTION_DOWNURL, droppingServer(bank) + "bktk.txt");  // 整个题库到了，但连接在结束前断开
        main.findViewById(R.id.card_update_database).performClick();
        waitFor("fourth failure", () -> failures() == 4);
        // Waits until a marker posted to BackgroundTaskUtils has run, which the test takes as the
        // end of the bank task; the one-element array lets the lambda set the flag.
        boolean[] idle = {false};
        BackgroundTaskUtils.post(() -> idle[0] = true);
        waitFor("bank task end", () -> idle[0]);
        // None of the four failures may reach the finish callback, write any row or set the
        // current version.
        assertTrue(ShadowLog.getLogsForTag("NetworkDataSource").stream().noneMatch(l -> l.msg.equals("tongbu onFinish")));
        assertEquals(0, GreenDaoUtils.loadAllQuestionItem().size());
        assertEquals("", net.getString(CURRENT_QUESTION_VERSION));
    }
}
