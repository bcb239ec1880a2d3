/*
 * Covers the "我的" sheet against the test backend. sheet() agrees to the terms, waits until the
 * share and update URLs are stored, and opens the sheet. The tests then download the update and
 * check the installer intent and file, and fake a newer installed version. Others cut a download
 * off midway, copy the share link, save the logo and send feedback. Results are checked through
 * intents, files, the clipboard and Robolectric's log.
 */
package com.talteto.answeringassistant;

import static com.talteto.answeringassistant.TestSupport.backendUrl;
import static com.talteto.answeringassistant.TestSupport.clickText;
import static com.talteto.answeringassistant.TestSupport.droppingServer;
import static com.talteto.answeringassistant.TestSupport.runFor;
import static com.talteto.answeringassistant.TestSupport.startNext;
import static com.talteto.answeringassistant.TestSupport.texts;
import static com.talteto.answeringassistant.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Contents.ShareActivity;
import com.talteto.answeringassistant.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The "我的" sheet on the home screen: update check, share page, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MySheetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Agrees at launch, waits on the home screen for the start-up and version replies, opens the sheet. */
    private View sheet() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = startNext(MainActivity.class);
        SPUtils net = SPUtils.getInstance(SpConstant.NETWORK_SP);
        // Both replies must be stored before the update and share tests use these URLs.
        waitFor("config replies", () -> !net.getString(SpConstant.SHARE_URL).isEmpty()
                && !net.getString(SpConstant.UPDATE_URL2).isEmpty());
        main.findViewById(R.id.btn_my).performClick();
        runFor(100);
        return main.getWindow().getDecorView();
    }

    @Test
    public void updateCardDownloadsApkAndOpensInstaller() throws IOException {
        View screen = sheet();
        screen.findViewById(R.id.update_card).performClick();
        runFor(100);
        clickText(screen, "直接下载更新");  // in the "发现新版本" dialog
        Intent[] installer = new Intent[1];
        // The array lets the lambda keep the intent it takes, because getNextStartedActivity
        // removes it from the queue.
        waitFor("installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(app.getFilesDir(), "magkare/action.apk");  // the app's own storage: no other app can swap it
        // The data must be a FileProvider content URI under this authority, not a file path.
        assertEquals(FileProvider.getUriForFile(app, "com.talteto.answeringassistant.fileProvider", apk),
                installer[0].getData());
        byte[] file = Files.readAllBytes(apk.toPath());
        byte[] served;
        // Downloads the same apk straight from the backend to compare against the saved copy.
        try (InputStream in = new URL(backendUrl() + "download/app-release.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertEquals(entries(served), entries(file));  // the stand-in zips afresh per request: entry times differ
    }

    /** Installed 1.10.0 is newer than a required 1.9.0: no forced dialog, and the update card says so. */
    @Test
    public void installedTwoDigitVersionIsNotOutdated() throws IOException {
        Path data = Paths.get(System.getProperty("backend.data"), "version.json");
        // Edits the backend's version.json in place, making 1.9.0 the required version with
        // is_required 1, which would force an update if 1.10.0 compared as older.
        Files.writeString(data, Files.readString(data).replace("1.0.1", "1.9.0").replace("\"is_required\": 0", "\"is_required\": 1"));
        // Compared as text, "1.1" sorts before "1.9"; by numeric parts, 10 beats 9, so no update
        // is due.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        View screen = sheet();
        // Checked before any click, because a forced update would show its dialog without one.
        assertFalse(texts(screen), texts(screen).contains("发现新版本"));
        screen.findViewById(R.id.update_card).performClick();
        runFor(100);
        assertTrue(texts(screen), texts(screen).contains("当前已是最新版本"));
    }

    @Test
    public void updateDownloadDroppedMidwayOpensNoInstaller() throws IOException {
        View screen = sheet();
        // Points the stored download URL at TestSupport.droppingServer's address, built with 10000
        // bytes, after sheet() has seen the config reply store its own URL.
        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.UPDATE_URL2, droppingServer(new byte[10000]) + "app-release.apk");
        screen.findViewById(R.id.update_card).performClick();
        runFor(100);
        clickText(screen, "直接下载更新");
        // The latest dialog after the click is taken as the download progress, and the test waits
        // for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("download end", () -> !progress.isShowing());
        // No installer intent may be queued after the incomplete download.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareCopiesLinkAndSavesLogo() {
        sheet().findViewById(R.id.share_card).performClick();
        ShareActivity share = startNext(ShareActivity.class);
        View page = share.getWindow().getDecorView();
        clickText(page, "复制链接");
        // The copied text must be exactly backendUrl().
        assertEquals(backendUrl(), app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        clickText(page, "保存图片");
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Saving first asks for WRITE_EXTERNAL_STORAGE; Robolectric shows no prompt, so the test
        // grants it and delivers the result itself.
        assertArrayEquals(write, shadowOf(share).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(write);
        share.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_GRANTED});
        // The saveBitmap log line marks the save as done.
        waitFor("logo saved", () -> ShadowLog.getLogsForTag("BitmapUtils").stream().anyMatch(l -> l.msg.startsWith("saveBitmap")));
        // The image is read back from the public Pictures directory under the name qrcode.jpg.
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "qrcode.jpg").getPath());
        assertEquals("96x96", saved.getWidth() + "x" + saved.getHeight());  // the stand-in's share_logo.png
    }

    @Test
    public void feedbackSendsTypedTextAsStatisticsEvent() {
        View screen = sheet();
        screen.findViewById(R.id.feedback_card).performClick();
        runFor(100);
        // Types into the topmost visible input found by editText.
        editText(screen).setText("题库缺少第三章");
        clickText(screen, "确定");
        waitFor("反馈成功", () -> texts(screen).contains("反馈成功"));
        // The feedback reaches statistics as a feedback event whose label is the typed text, with
        // acc 1.
        assertTrue(ShadowLog.getLogsForTag("StatService").stream()
                .anyMatch(l -> l.msg.equals("onEvent feedback label:题库缺少第三章 acc:1")));
    }

    /** The input of the dialog on top (the notice dialog's layout holds a hidden one too). */
    private static EditText editText(View v) {
        // A view that is not VISIBLE ends the search in its subtree, and null means no input was
        // found there.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText) return (EditText) v;
        // Children are searched last to first, so a later child, drawn on top, wins; a view that
        // is not a group starts at -1 and skips the loop.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Maps each entry name to its content as UTF-8 text in a sorted map, so entry order and
     * timestamps do not affect equality.
     */
    private static Map<String, String> entries(byte[] zip) throws IOException {
        Map<String, String> map = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) map.put(e.getName(), new String(in.readAllBytes(), "UTF-8"));
        }
        return map;
    }
}
