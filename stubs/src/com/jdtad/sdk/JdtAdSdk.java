// Stand-in for the second ad network's (优量汇) SDK entry point, for this host: init succeeds when an app id is given.
package com.jdtad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JdtAdSdk {
    private static final String TAG = "JdtAdSdk";
    private static volatile boolean sInitSuccess;

    public static void init(Context context, String appId) {
        sInitSuccess = appId != null && !appId.isEmpty();
        Log.i(TAG, "init appId:" + appId + " success:" + sInitSuccess);
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    //SDK 的回调都在主线程
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
