package com.talteto.answeringassistant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.ContextUtils;
import com.talteto.answeringassistant.Utils.SPUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The host's part only: each test is a fresh app process, the backend stand-in runs on loopback and the app's own
 * WEBSITE setting points at it before the real AssistantApplication starts. The stand-in serves a fresh copy of its
 * data files, so that a test can publish new ones as the server would.
 */
public class TestApplication extends AssistantApplication {
    static BackendServer backend;

    @Override
    public void onCreate() {
        try {
            // One copy for the JVM: each Robolectric sandbox has its own statics, so it may start its own server.
            if (System.getProperty("backend.data") == null) {
                System.setProperty("backend.data", Files.createTempDirectory("backend-data").toString());
            }
            // Port 0 lets the system choose a free port; baseUrl() reports it.
            if (backend == null) backend = BackendServer.start(0);
            // Every start copies the files again with REPLACE_EXISTING, undoing edits by the last
            // test; files a test added under new names stay.
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/src/backend/data"))) {
                for (Path f : files) {
                    Files.copy(f, Paths.get(System.getProperty("backend.data"), f.getFileName().toString()),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Runs before the statics are reset and before super.onCreate(), so it waits only on the
        // last test's calls and work.
        settleLastTest();
        // Robolectric keeps class statics between tests; a device starts a new process with none of them.
        setStatic("Network.NetworkDataSource", "networkDataSource", null);
        setStatic("Utils.RSAUtils", "mContext", this);
        setStatic("Utils.GreenDaoUtils", "instance", null);
        setStatic("Utils.SearchUtils", "lastOriKeyString", "");
        setStatic("ad.AdHelper", "isInit", false);
        setStatic("ad.AdHelper", "mTTAdNative", null);
        setStatic("ad.AdHelper", "mttFullVideoAd", null);
        setStatic("JdtAd.JdtAdHelper", "mVideoAd", null);
        setStatic("ad.TTAdManagerHolder", "sInit", false);
        setStatic("Service.QuestionAccessibilityService", "running", false);
        ContextUtils.setApplicationContext(this);
        // Set before super.onCreate() so the app's first requests go to the loopback server.
        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.WEBSITE, backend.baseUrl());
        super.onCreate();
    }

    /**
     * A test may end while its replies are still on the way (a dialog shown from saved settings, say). Their callbacks
     * would reach this test's main thread, as a dead process's never do: let the last test's calls and background
     * work end, then drop what they left for the main thread.
     */
    private static void settleLastTest() {
        try {
            Retrofit retrofit = (Retrofit) staticField("Network.NetworkDataSource", "retrofit").get(null);
            if (retrofit == null) return;
            Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            // Two rounds, because background work may start calls and replies may post more
            // background work, so one pass can leave new work behind.
            for (int round = 0; round < 2; round++) {
                // One count for each queue, post and post2.
                CountDownLatch idle = new CountDownLatch(2);
                BackgroundTaskUtils.post(idle::countDown);
                BackgroundTaskUtils.post2(idle::countDown);
                // The result is ignored: after 10 s the check goes on regardless.
                idle.await(10, TimeUnit.SECONDS);
                long end = System.currentTimeMillis() + 10000;
                while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Anything the last test's replies posted to the main looper is dropped here.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    private static Field staticField(String className, String field) throws ReflectiveOperationException {
        // Names are given relative to the app's package.
        Field f = Class.forName("com.talteto.answeringassistant." + className).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    static void setStatic(String className, String field, Object value) {
        try {
            staticField(className, field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
