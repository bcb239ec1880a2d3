// Stand-in for the Pangle ad SDK's entry point, for this host: init succeeds when an app id is given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdSdk {
    private static final String TAG = "TTAdSdk";
    private static final TTAdManager sManager = new TTAdManager();
    private static volatile boolean sInitSuccess;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        String appId = config.getAppId();
        Log.i(TAG, "init appId:" + appId);
        // Any non-empty app id counts as success with no check of the id itself, while Pangle's
        // SDK fails init for an invalid id.
        sInitSuccess = appId != null && !appId.isEmpty();
        post(() -> {
            if (sInitSuccess) callback.success();
            else callback.fail(4000, "appId is empty");
        });
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }

    //SDK 的回调都在主线程
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
