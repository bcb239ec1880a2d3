/*
 * Wraps one ad SDK for two uses: a full-screen video loaded ahead into a static slot and consumed
 * when shown, and express ads loaded into a caller's container. Every request reads its position
 * id from the network preferences and is skipped when that id is empty. The SDK is initialised
 * lazily with the stored app id. After a video closes, or at once when none is loaded, afterVideo
 * picks the follow-up from the activity's name.
 */
package com.talteto.answeringassistant.JdtAd;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.jdtad.sdk.JdtAdSdk;
import com.jdtad.sdk.JdtExpressAD;
import com.jdtad.sdk.JdtVideoAD;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Service.OcrQuestionFloatingService;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.DensityUtils;
import com.talteto.answeringassistant.Utils.SPUtils;

/**
 * 优量汇广告（SpConstant.NETWORK_SP 中 CUR_AD_TAG 为 AdConstants.YOULIANGHUI_TAG 时使用），
 * 代码位与 AdHelper 相同，都读取 CUR_ 开头的值。
 */
public class JdtAdHelper {
    private static String TAG = "JdtAdHelper";
    //已加载、等待展示的全屏视频，展示一次后清空
    private static JdtVideoAD mVideoAd;
    /**
     * Static, so the permission prompt is offered at most once per process.
     */
    private static boolean hasRequestedPermission = false;

    private static String getCur(String key) {
        return SPUtils.getInstance(SpConstant.NETWORK_SP).getString(key);
    }

    private static void initSdk(Context context) {
        // Skipped once the SDK reports a successful init, so a failed init is retried on the next
        // request.
        if (!JdtAdSdk.isInitSuccess()) {
            JdtAdSdk.init(context.getApplicationContext(), getCur(SpConstant.CUR_AD_APP_ID));
        }
    }

    //加载全屏视频
    public static void loadIAD(Activity activity) {
        String posId = getCur(SpConstant.CUR_AD_VIDEO_ID);
        if ("".equals(posId)) {
            Log.e(TAG, "VideoAd is null,return");
            return;
        }
        initSdk(activity);
        new JdtVideoAD(posId, new JdtVideoAD.LoadListener() {
            @Override
            public void onADLoad(JdtVideoAD ad) {
                Log.i(TAG, "loadIAD onADLoad");
                mVideoAd = ad;
            }

            @Override
            public void onNoAD(int code, String msg) {
                Log.e(TAG, "loadIAD onNoAD: " + code + ", " + msg);
            }
        }).loadAD();
    }

    //展示全屏视频，关闭后（没有视频时立即）执行与 AdHelper.showFullVideoAd 相同的后续操作
    public static void showFullScreenVideoAD(Activity activity) {
        Log.i(TAG, "showFullScreenVideoAD:" + activity.getComponentName().toString());
        if (mVideoAd == null) {
            // Without a loaded video the follow-up runs immediately, so the flow still reaches
            // settings or the OCR service.
            afterVideo(activity);
            return;
        }
        mVideoAd.showAD(activity, new JdtVideoAD.CloseListener() {
            @Override
            public void onADClose() {
                afterVideo(activity);
            }
        });
        // Cleared right after showAD so the same video is never shown twice; callers must call
        // loadIAD again for the next one.
        mVideoAd = null;
    }

    private static void afterVideo(Activity activity) {
        // Matched by substring of the component name, so an activity whose name contains neither
        // string gets no follow-up.
        String name = activity.getComponentName().toString();
        if (name.contains("PermissionActivity")) {  //是否是启动开关
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
        if (name.contains("ScreenshotOcrActivity")) {  //是否是搜题
            activity.startService(new Intent(activity, OcrQuestionFloatingService.class));
        }
    }

    //答题页面底部banner
    public static void refreshExpressAd(Activity activity, FrameLayout container) {
        // Width is 90% of the screen width in dp and height a fraction of screen height: on a 360
        // by 640 dp screen this asks for 324 by 160 dp.
        loadExpressAd(activity, container, SpConstant.CUR_AD_EXPRESS_ID, 0.25f);
    }

    //半透明页面下方的广告
    public static void refreshPerExpressAd(Activity activity, FrameLayout container) {
        // Same width rule with 38% height: on a 360 by 640 dp screen, 324 by 243.2 dp.
        loadExpressAd(activity, container, SpConstant.CUR_AD_PER_EXPRESS_ID, 0.38f);
    }

    private static void loadExpressAd(Activity activity, FrameLayout container, String key, float heightRate) {
        // Cleared before the id check so an old ad is removed even when no new one is requested.
        container.removeAllViews();
        String posId = getCur(key);
        if ("".equals(posId)) {
            Log.e(TAG, key + " is null,return");
            return;
        }
        initSdk(activity);
        new JdtExpressAD(activity, posId, DensityUtils.getWidthInDp(activity) * 0.9f,
                DensityUtils.getHeightInDp(activity) * heightRate, new JdtExpressAD.Listener() {
            @Override
            public void onADLoaded(View adView) {
                // Cleared again on arrival so the container ends with just this ad view, even if
                // views were added during the load.
                container.removeAllViews();
                container.addView(adView);
            }

            @Override
            public void onNoAD(int code, String msg) {
                Log.e(TAG, "express onNoAD: " + code + ", " + msg);
                container.removeAllViews();
            }
        }).loadAD();
    }

    //广告SDK需要的运行时权限，只询问一次
    public static void checkAndRequestPermission(Activity activity) {
        if (hasRequestedPermission) return;
        // Set before the permission check, so an already granted permission also ends further
        // checks.
        hasRequestedPermission = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) return;
        // 可能在后台线程（题库同步结束后）被调用，切回主线程再询问
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1024);
            }
        });
    }
}
