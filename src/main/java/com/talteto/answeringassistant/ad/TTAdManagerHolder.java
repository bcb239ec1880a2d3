/*
 * Wraps one-time initialization of the ad SDK and access to its manager. init builds a TTAdConfig
 * from the given app ID and starts TTAdSdk.init once per process. get returns
 * TTAdSdk.getAdManager, which AdHelper uses to create its request object and to ask for
 * permissions.
 */
package com.talteto.answeringassistant.ad;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";
    /**
     * Set right after the init call is issued, not when it succeeds, so later calls never retry an
     * init that failed.
     */
    private static boolean sInit;
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
    public static void init(Context context,String appId) {
        doInit(context,appId);
    }
    //穿山甲广告sdk的初始化操作
    private static void doInit(Context context,String appId) {
        if (!sInit) {
            // The init callback only logs the result; nothing here waits for it or records
            // success.
            TTAdSdk.init(context, buildConfig(appId), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                }
                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                }
            });
            sInit = true;
        }
    }
    //此方法用于返回TTAdConfig配置项
    private static TTAdConfig buildConfig(String appId) {
        // The app ID is the only value passed in; every other setting in this configuration is
        // fixed.
        return new TTAdConfig.Builder()
                .appId(appId)//初始化一个APP_ID
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView
                .allowShowNotify(true)
                //是否允许sdk展示通知栏提示
                .directDownloadNetworkType(4, 3)//允许直接下载的网络状态集合（WIFI、3G）
                .supportMultiProcess(false)//是否支持多进程，true支持
                .needClearTaskReset()
                .build();
    }
}
