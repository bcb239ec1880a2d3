/*
 * Checks the first-launch privacy agreement. SplashActivity is started from the package's launcher
 * intent, and the latest dialog is taken as the agreement. Consent is read both from the stored
 * HAS_SIGNED flag and from StatService log lines. Agreeing stores consent and ad settings and then
 * opens MainActivity. Refusing also opens it but stores nothing, and the next launch asks again.
 */
package com.talteto.answeringassistant;

import static com.talteto.answeringassistant.TestSupport.startNext;
import static com.talteto.answeringassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SplashActivity launch() {
        // Uses the manifest's launcher intent, so the splash gets the same intent as a real start.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private AlertDialog agreement() {
        // Fails the test when no dialog has been shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("agreement dialog", dialog);
        return dialog;
    }

    /** What the statistics SDK was told about consent, in order. */
    private static List<String> statConsent() {
        // Only setAuthorizedState lines count, kept in log order, so the last entry is the newest
        // decision.
        return ShadowLog.getLogsForTag("StatService").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("setAuthorizedState:")).collect(Collectors.toList());
    }

    @Test
    public void firstLaunchAgreeStoresConsentAndAdSettingsThenOpensHome() {
        launch();
        agreement().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = startNext(MainActivity.class);
        assertNotNull(main);
        assertEquals("true", SPUtils.getInstance().getString(SpConstant.HAS_SIGNED));
        // Consent may be reported more than once, but only the last report must be true.
        assertEquals("setAuthorizedState:true", statConsent().get(statConsent().size() - 1));
        SPUtils net = SPUtils.getInstance(SpConstant.NETWORK_SP);
        assertEquals("chuanshanjia", net.getString(SpConstant.NET_AD_TAG));
        // The splash ad id in use is copied from the one the network config supplied.
        assertEquals(net.getString(SpConstant.NET_AD_SPLASH_ID), net.getString(SpConstant.CUR_AD_SPLASH_ID));
        assertEquals("5000001", net.getString(SpConstant.CUR_AD_APP_ID));
    }

    @Test
    public void refusingStillOpensHomeWithoutConsentAndAsksAgainNextLaunch() {
        launch();
        AlertDialog first = agreement();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNotNull(startNext(MainActivity.class));
        assertEquals("", SPUtils.getInstance().getString(SpConstant.HAS_SIGNED));
        // There is exactly one report and it is false, so refusing never reported consent.
        assertEquals(List.of("setAuthorizedState:false"), statConsent());
        launch();
        AlertDialog again = agreement();
        // A new launch builds a new dialog rather than reusing the dismissed one.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
    }
}
