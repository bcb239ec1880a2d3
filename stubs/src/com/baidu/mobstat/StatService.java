// Stand-in for Baidu Mobile Statistics (百度统计), for this host: keeps the authorized state and logs each event; no network.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static volatile boolean sAuthorized;
    private static String sAppKey;

    public static void setDebugOn(boolean debugOn) {
        Log.d(TAG, "setDebugOn:" + debugOn);
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setStartType(boolean autoStart) {
        Log.d(TAG, "setStartType:" + autoStart);
    }

    public static void autoTrace(Context context) {
        Log.d(TAG, "autoTrace:" + context.getPackageName() + " appKey:" + sAppKey);
    }

    /**
     * Only logs here; in the Baidu SDK, setOn turns on collection of the given exception type,
     * which this stub never does.
     */
    public static void setOn(Context context, int exceptionType) {
        Log.d(TAG, "setOn:" + exceptionType);
    }

    //用户同意隐私政策后才允许统计
    public static void setAuthorizedState(Context context, boolean authorized) {
        sAuthorized = authorized;
        Log.i(TAG, "setAuthorizedState:" + authorized);
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        onEvent(context, eventId, label, acc, null);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        if (!sAuthorized) {
            Log.i(TAG, "not authorized, event dropped:" + eventId);
            return;
        }
        Log.i(TAG, "onEvent " + eventId + " label:" + label + " acc:" + acc + (attributes == null ? "" : " " + attributes));
    }
}
