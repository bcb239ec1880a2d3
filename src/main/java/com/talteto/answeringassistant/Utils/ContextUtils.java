/*
 * Holds the application Context for the other helpers, and reads the app's version name and code
 * from the PackageManager. setApplicationContext must run before any other call here, and before
 * any helper that reads the context. Otherwise those calls dereference a null field.
 */
package com.talteto.answeringassistant.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 保存应用的上下文，并读取清单中的版本信息
 */
public class ContextUtils {
    private static String TAG = "ContextUtils";
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The lookup is for this app's own package, so NameNotFoundException is not expected. On that
     * exception, both callers fall back to "" or 0.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo:" + e.getMessage());
            return null;
        }
    }

    /**
     * 当前的 versionName，读取不到时为 ""
     */
    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
