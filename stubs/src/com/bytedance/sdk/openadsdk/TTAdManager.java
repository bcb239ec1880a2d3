// Stand-in for the Pangle ad SDK's manager, for this host: makes loaders, asks once for the phone-state permission.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class TTAdManager {
    private static final String TAG = "TTAdManager";
    private boolean hasRequested;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context.getApplicationContext());
    }

    public void requestPermissionIfNecessary(Context context) {
        // 只能由 Activity 询问，且每个进程只问一次
        if (hasRequested || !(context instanceof Activity)) return;
        hasRequested = true;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) return;
        Log.i(TAG, "request READ_PHONE_STATE");
        TTAdSdk.post(() -> ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_PHONE_STATE}, 1001));
    }
}
