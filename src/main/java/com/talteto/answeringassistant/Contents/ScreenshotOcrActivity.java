/*
 * Walks the user through granting overlay, notification and screen capture permissions, and shows
 * ads along the way. onCreate builds the screen capture request intent at the start, switches the
 * tip image and text to the capture step if overlay permission is already held, and loads ads from
 * one of two helpers picked by a stored ad tag. onClickStartFloat checks overlay, then
 * notifications, then screen capture, and stops at the first one that is missing. When capture is
 * granted, onActivityResult starts a Shooter on a background task, and once it reports a non-null
 * reader, startFloatService shows a full-screen video ad and loads the next one.
 */
package com.talteto.answeringassistant.Contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talteto.answeringassistant.Constant.BroadConstant;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.JdtAd.JdtAdHelper;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.PermissionUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.Utils.ToastUtils;
import com.talteto.answeringassistant.ad.AdConstants;
import com.talteto.answeringassistant.ad.AdHelper;
import com.talteto.answeringassistant.screenshot.Shooter;

public class ScreenshotOcrActivity extends AppCompatActivity {
    private static String TAG = "ScreenshotOcrActivity";
    /**
     * Built once in onCreate and reused for every capture request.
     */
    private Intent createScreenCaptureIntent;

    @BindView(id = R.id.back_btn)
    ImageView btn_back;
    /**
     * These two request codes route results in onActivityResult: one for the capture request, one
     * for the overlay settings screen.
     */
    private static final int REQ_CODE_PER = 8964;
    private static final int REQ_PERMISSION = 8965;
    @BindView(id = R.id.permission_title)
    TextView titleText;
    @BindView(id = R.id.tip_text)
    TextView tipText;
    @BindView(id = R.id.img1)
    ImageView img1;
    @BindView(id = R.id.img2)
    ImageView img2;
    @BindView(id = R.id.per_ad_container)
    FrameLayout adContainer;
    /**
     * Read once in onCreate; both the ad loading there and the ad display in startFloatService
     * branch on it, so they use the same helper.
     */
    private String curAdTag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_ocr);
        StatusBarUtils.makeStatusBarTransparent(this);
        AnnotateUtil.initBindView(this);
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        createScreenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
        //判断是否有悬浮窗权限
        if (Settings.canDrawOverlays(this)) {
            img1.setVisibility(View.GONE);
            img2.setImageDrawable(getResources().getDrawable(R.mipmap.tip_media));
            tipText.setText(Html.fromHtml("请点击设置，开启屏幕录制权限。<br />注意：悬浮窗尽量放在手机顶部，不要遮挡题目"));
            titleText.setText("开启屏幕录制权限");
        }


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Any stored tag other than YOULIANGHUI_TAG, including a missing one, falls through to the
        // AdHelper branch.
        curAdTag= SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_TAG);
        if(AdConstants.YOULIANGHUI_TAG.equals(curAdTag)){
            //有量广告
            JdtAdHelper.loadIAD(this);
            JdtAdHelper.refreshPerExpressAd(this,adContainer);
        } else{
            //穿山甲广告
            //加载全屏视频
            AdHelper.loadVideoAd();
            // 显示Banner
            AdHelper.loadPerExpressAd(adContainer,this,this);
        }
    }

    public void onClickStartFloat(View btn) {
        //断开服务
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(BroadConstant.STOP_ASSI_FLOAT_SERVICE);
        localBroadcastManager.sendBroadcast(intent);

        //判断是否有悬浮窗权限
        if (!Settings.canDrawOverlays(this)) {
            ToastUtils.showLongToast("请授予应用悬浮窗口权限");
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(i, REQ_PERMISSION);
            return;
        }

        //判断是否有通知权限
        if(!isNotificationEnabled(this)){
           ToastUtils.showLongToast("请授予应用通知权限");
            openPush(this);
            return;
        }
       //屏幕录制权限申请
        startActivityForResult(createScreenCaptureIntent, REQ_CODE_PER);
    }

    /**
     * 判断通知权限
     */
    public static boolean isNotificationEnabled(Context context) {
        // Uses the application context, so any Context can be passed.
        NotificationManagerCompat compat = NotificationManagerCompat.from(context.getApplicationContext());
        return compat.areNotificationsEnabled();
    }

    /**
     * 跳转到通知权限设置
     */
    public static void openPush(Activity activity) {
        Intent intent = null;
        // From API 26 the app notification settings screen is opened by action string with the
        // package name as an extra; on older versions PermissionUtils.toPermissionSetting is used
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            activity.startActivity(intent);
        } else {
            PermissionUtils.toPermissionSetting(activity);
        }
    }

    public void startFloatService() {
        // The ad is shown from a task on the main handler, and only after that is the next ad load
        // posted through BackgroundTaskUtils.post.
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(AdConstants.YOULIANGHUI_TAG.equals(curAdTag)){
                    //有量广告
                    JdtAdHelper.showFullScreenVideoAD(ScreenshotOcrActivity.this);

                }else{
                    //穿山甲广告
                    //显示全屏视频
                    AdHelper.showFullVideoAd(ScreenshotOcrActivity.this);
                }

                BackgroundTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if(AdConstants.YOULIANGHUI_TAG.equals(curAdTag)){
                            //有量广告
                            JdtAdHelper.loadIAD(ScreenshotOcrActivity.this);

                        }else{
                            //穿山甲广告
                            //加载全屏视频
                            AdHelper.loadVideoAd();
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_PER:
                // The capture result is handled inside a background task; a Shooter is made only
                // when the result is RESULT_OK and data is non-null, so a denied or cancelled
                // request leaves nothing running.
                BackgroundTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == RESULT_OK && data != null) {
                            Shooter shooter = new Shooter(ScreenshotOcrActivity.this, resultCode, data);
                            shooter.startScreenShot(new Shooter.OnShotReader() {
                                @Override
                                public void onFinish(ImageReader reader) {
                                    // startFloatService runs only for a non-null reader, so a
                                    // failed capture shows no ad.
                                    if (reader != null) {
                                        startFloatService();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case REQ_PERMISSION:
                // Overlay permission is checked again after the user comes back from the settings
                // screen, because that screen returns no grant result of its own.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                } else {
                    //判断是否有通知权限
                    if(!isNotificationEnabled(this)){
                        // Opens notification settings straight away, without a toast, when overlay
                        // was just granted but notifications are off.
                        openPush(this);
                    }
                    if (Settings.canDrawOverlays(this)) {
                        img1.setVisibility(View.GONE);
                        img2.setImageDrawable(getResources().getDrawable(R.mipmap.tip_media));
                        tipText.setText(Html.fromHtml("请点击设置，开启屏幕录制权限。<br />注意：悬浮窗尽量放在手机顶部，不要遮挡题目"));
                        titleText.setText("开启屏幕录制权限");
                    }
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

}
