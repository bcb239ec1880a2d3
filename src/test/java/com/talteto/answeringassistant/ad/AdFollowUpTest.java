/*
 * Starts the app under Robolectric from the splash screen to the home screen and stores the given
 * ad tag. It then taps the AI-assist and screen-OCR cards in turn, each time checking the Intent
 * that the opened screen fires next. Finally it counts the videos shown, using the log of that
 * tag's video class.
 */
package com.talteto.answeringassistant.ad;

import static com.talteto.answeringassistant.TestSupport.clickText;
import static com.talteto.answeringassistant.TestSupport.runFor;
import static com.talteto.answeringassistant.TestSupport.startNext;
import static com.talteto.answeringassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Contents.ScreenshotOcrActivity;
import com.talteto.answeringassistant.Contents.privacy.PermissionActivity;
import com.talteto.answeringassistant.MainActivity;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Service.OcrQuestionFloatingService;
import com.talteto.answeringassistant.SplashActivity;
import com.talteto.answeringassistant.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/** The stored ad tag picks the network; either network's full-screen video leads on to its follow-up. */
@RunWith(RobolectricTestRunner.class)
public class AdFollowUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pangleVideoLeadsToAccessibilitySettingsAndOcrService() {
        // The second argument is the log tag of the chosen network's video class; the Pangle
        // stub's TTFullScreenVideoAd logs under that name.
        followUps(AdConstants.CHUANSHANJIA_TAG, "TTFullScreenVideoAd");
    }

    @Test
    public void youlianghuiVideoLeadsToAccessibilitySettingsAndOcrService() {
        followUps(AdConstants.YOULIANGHUI_TAG, "JdtVideoAD");
    }

    private void followUps(String tag, String videoLogTag) {
        // 已同意过协议的启动：广告配置、SDK 初始化、开屏，然后进入首页；其后保存的渠道为 tag
        SPUtils.getInstance().put(SpConstant.HAS_SIGNED, "true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the Intent queued for
        // startNext below.
        waitFor("home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = startNext(MainActivity.class);
        // Written only once the home screen is up, so this tag is the one in place when the cards
        // are tapped.
        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CUR_AD_TAG, tag);
        // Makes Settings.canDrawOverlays report true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);

        main.findViewById(R.id.card_AI_assist).performClick();
        PermissionActivity permission = startNext(PermissionActivity.class);
        runFor(200);
        clickText(permission.getWindow().getDecorView(), "开始");
        // getNextStartedActivity removes one Intent per call, so any Intents started before the
        // settings one are stepped past on later polls.
        waitFor("accessibility settings", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(next.getAction());
        });

        main.findViewById(R.id.card_screen_ocr).performClick();
        ScreenshotOcrActivity ocr = startNext(ScreenshotOcrActivity.class);
        runFor(200);
        ocr.startFloatService();
        waitFor("OCR floating service", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && OcrQuestionFloatingService.class.getName().equals(next.getComponent().getClassName());
        });
        // 两次后续动作都是在全屏视频关闭之后
        assertEquals(2, ShadowLog.getLogsForTag(videoLogTag).stream().filter(l -> l.msg.startsWith("show")).count());
    }
}
