/*
 * Drives the accessibility-based assist end to end: start() takes a signed-in user from the splash
 * screen through the home card and permission page to a started QuestionFloatingService, then
 * enables and connects QuestionAccessibilityService and waits for the floating window. screen()
 * hands the connected accessibility service a window of text nodes from a given package, and
 * window() finds the floating view among those the window manager holds. The floating and access
 * fields keep whatever services a test built, so stopServices destroys them after each test.
 */
package com.talteto.answeringassistant.Service;

import static com.talteto.answeringassistant.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talteto.answeringassistant.Constant.BroadConstant;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Contents.privacy.PermissionActivity;
import com.talteto.answeringassistant.MainActivity;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.SplashActivity;
import com.talteto.answeringassistant.Utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 答题辅助：另一应用答题页的题目经无障碍服务到悬浮窗，显示答案并标出正确选项；关闭按钮与广播停止它。 */
@RunWith(RobolectricTestRunner.class)
public class AssistFloatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a test builds the service; stopServices skips a null field.
     */
    private ServiceController<QuestionFloatingService> floating;
    private ServiceController<QuestionAccessibilityService> access;

    /** 启动时同步百科题库；答题辅助卡片 -> 权限页 -> 开始；用户在设置中开启无障碍服务后系统连接它 */
    private View start() {
        // With the signed flag set, the splash screen is expected to open MainActivity next.
        SPUtils.getInstance().put(SpConstant.HAS_SIGNED, "true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the home activity through the main looper, so the clock is
        // moved until a started activity is queued.
        waitFor("home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = startNext(MainActivity.class);
        // Answers come from the synced bank, so the test waits until a bank version is stored.
        waitFor("start-up sync", () -> !SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_QUESTION_VERSION).isEmpty());
        // Overlay permission is granted so the permission page can go on and start the floating
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.card_AI_assist).performClick();
        clickText(startNext(PermissionActivity.class).getWindow().getDecorView(), "开始");
        // The start is only recorded; the test builds the service from that intent and delivers
        // startCommand with flags 0 and startId 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(QuestionFloatingService.class.getName(), service.getComponent().getClassName());
        floating = Robolectric.buildService(QuestionFloatingService.class, service).create().startCommand(0, 1);
        // runFor sleeps 5 ms per 50 ms of main-looper time, so 15000 ms is 300 steps, roughly 1.5
        // s of real time for background checks.
        runFor(15000);  // 约 1.5 秒真实时间：无障碍服务未开启，不显示悬浮窗
        assertNull(window());
        // Lists the service as enabled in secure settings, as the user's switch would; Robolectric
        // does not bind it, so the test creates it and calls onServiceConnected itself.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, QuestionAccessibilityService.class).flattenToString());
        access = Robolectric.buildService(QuestionAccessibilityService.class).create();
        access.get().onServiceConnected();
        waitFor("floating window", () -> window() != null);
        return window();
    }

    private View window() {
        // Returns the first added view whose tree holds question_text; null means no floating
        // window, which is how the tests check that it is gone.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.question_text) != null) return v;
        }
        return null;
    }

    /** 某应用窗口内容变化：根节点下依次为各行文字 */
    private void screen(String pkg, String... lines) {
        // Each line becomes one child text node of the root, all tagged with the package, like an
        // app screen read from top to bottom.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(pkg);
        for (String line : lines) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setPackageName(pkg);
            node.setText(line);
            shadowOf(root).addChild(node);
        }
        // The root is set before the event, since the handler is expected to read the screen from
        // the active window.
        shadowOf(access.get()).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(pkg);
        access.get().onAccessibilityEvent(event);
        // Two 50 ms main-looper steps let the window's text updates run.
        runFor(100);
    }

    @After
    public void stopServices() {
        // A test that destroys a service and clears the field itself leaves nothing for this
        // method.
        if (floating != null) floating.destroy();
        if (access != null) access.destroy();
    }

    @Test
    public void quizScreenQuestionShowsAnswerInFloatingWindow() {
        View window = start();
        TextView answer = window.findViewById(R.id.txt_answer), question = window.findViewById(R.id.question_text);
        screen("com.example.quiz", "第1题", "我国第一颗人造地球卫星的名称是", "A. 东方红一号", "B. 神舟一号", "C. 嫦娥一号");
        assertEquals("A", answer.getText().toString());
        Spanned shown = (Spanned) question.getText();
        assertTrue(shown.toString().startsWith("我国第一颗人造地球卫星的名称是\n"));
        // Exactly one span, opaque green 0xFF00FF00, covering the correct option's text without
        // its "A. " label.
        ForegroundColorSpan[] green = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, green.length);
        assertEquals(0xFF00FF00, green[0].getForegroundColor());
        assertEquals("东方红一号", shown.subSequence(shown.getSpanStart(green[0]), shown.getSpanEnd(green[0])).toString());

        // 两行题目都含此题干：第一个选项选出"（多选）"那一行
        screen("com.example.quiz", "第2题", "下列属于哺乳动物的是", "A、蝙蝠", "B、海豚", "C、乌龟");
        // Two correct options are shown as their letters joined by a comma.
        assertEquals("A,B", answer.getText().toString());
        assertTrue(question.getText().toString().startsWith("下列属于哺乳动物的是（多选）\n"));

        // 本应用自己的窗口（悬浮窗也显示题目）不读取
        screen(app.getPackageName(), "下列诗句中描写秋天的是", "A. 忽如", "B. 落霞");
        // Lines from the app's own package leave answer and question from the previous screen
        // unchanged.
        assertEquals("A,B", answer.getText().toString());
        assertTrue(question.getText().toString().startsWith("下列属于哺乳动物的是（多选）\n"));
    }

    @Test
    public void closeButtonAndStopBroadcastStopAssist() {
        // Closing from the floating window must remove it and stop the accessibility service as
        // well.
        start().findViewById(R.id.layout_close).performClick();
        runFor(100);
        assertNull(window());
        assertFalse(QuestionAccessibilityService.isRunning());
        runFor(15000);  // 无障碍服务已停止，悬浮窗不再出现
        assertNull(window());
        // Stop is sent as a local broadcast; the floating service must stop itself, which its
        // shadow records.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadConstant.STOP_ASSI_FLOAT_SERVICE));
        runFor(50);
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
    }

    /** 无障碍服务开着，悬浮窗权限已被收回：不显示悬浮窗，关闭服务不崩溃 */
    @Test
    public void noOverlayPermissionThenStop() {
        // Permission is revoked before either service exists; the accessibility service connects
        // first and the floating service is created without a start intent.
        ShadowSettings.setCanDrawOverlays(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, QuestionAccessibilityService.class).flattenToString());
        access = Robolectric.buildService(QuestionAccessibilityService.class).create();
        access.get().onServiceConnected();
        floating = Robolectric.buildService(QuestionFloatingService.class).create();
        // 500 steps of 50 ms, each with 5 ms of sleep.
        runFor(25000);  // 约 2.5 秒真实时间
        assertNull(window());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadConstant.STOP_ASSI_FLOAT_SERVICE));
        runFor(50);
        // Destroyed here and the field cleared, so stopServices does not destroy it a second time.
        floating.destroy();
        floating = null;
    }
}
