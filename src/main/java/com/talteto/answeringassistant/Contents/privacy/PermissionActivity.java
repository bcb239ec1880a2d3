/*
 * Guides the user through two grants. If the overlay permission is missing, the start button sends
 * them to the system screen and onActivityResult checks the outcome. Once it is granted, the start
 * button launches QuestionFloatingService and a full-screen video whose close leads to
 * accessibility settings. The ad network for the video and the banner is chosen once in onCreate
 * from the stored CUR_AD_TAG, and a new video is preloaded after each show.
 */
package com.talteto.answeringassistant.Contents.privacy;

import android.content.Intent;
import android.net.Uri;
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

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.JdtAd.JdtAdHelper;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Service.QuestionFloatingService;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.Utils.ToastUtils;
import com.talteto.answeringassistant.ad.AdConstants;
import com.talteto.answeringassistant.ad.AdHelper;

/**
 * 答题辅助入口：先申请悬浮窗权限，再启动悬浮窗服务并播放全屏视频，视频结束后跳转到无障碍设置
 */
public class PermissionActivity extends AppCompatActivity {
    private static String TAG = "PermissionActivity";
    /**
     * Request code tying the overlay settings screen to onActivityResult; other codes are ignored
     * there.
     */
    private static final int REQ_PERMISSION = 8966;

    @BindView(id = R.id.back_btn)
    ImageView btn_back;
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
    private String curAdTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        StatusBarUtils.makeStatusBarTransparent(this);
        AnnotateUtil.initBindView(this);
        //判断是否有悬浮窗权限
        if (Settings.canDrawOverlays(this)) {
            showAccessibilityTip();
        }
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Read once here; the click handler and the background preload reuse this value, so a tag
        // saved later takes effect only in a new activity.
        curAdTag = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_TAG);
        if (AdConstants.YOULIANGHUI_TAG.equals(curAdTag)) {
            //有量广告
            JdtAdHelper.loadIAD(this);
            JdtAdHelper.refreshPerExpressAd(this, adContainer);
        } else {
            //穿山甲广告：加载全屏视频，显示Banner
            AdHelper.loadVideoAd();
            AdHelper.loadPerExpressAd(adContainer, this, this);
        }
    }

    private void showAccessibilityTip() {
        img1.setVisibility(View.GONE);
        titleText.setText("开启无障碍服务");
        tipText.setText(Html.fromHtml("请点击开始，在无障碍设置中找到“答题助手”并开启。<br />注意：悬浮窗尽量放在手机顶部，不要遮挡题目"));
    }

    /**
     * 没有悬浮窗权限时先去授权；有权限则启动悬浮窗服务，并显示全屏视频，其后续动作打开无障碍设置
     */
    public void onClickStartFloat(View btn) {
        if (!Settings.canDrawOverlays(this)) {
            ToastUtils.showLongToast("请授予应用悬浮窗口权限");
            // The package: URI opens the overlay setting for this app rather than the list of all
            // apps.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQ_PERMISSION);
            return;
        }
        // The service starts before the video, so the floating window is up whatever the ad does.
        startService(new Intent(this, QuestionFloatingService.class));
        if (AdConstants.YOULIANGHUI_TAG.equals(curAdTag)) {
            JdtAdHelper.showFullScreenVideoAD(this);
        } else {
            AdHelper.showFullVideoAd(this);
        }
        // 预加载下一次的全屏视频
        BackgroundTaskUtils.post(new Runnable() {
            @Override
            public void run() {
                if (AdConstants.YOULIANGHUI_TAG.equals(curAdTag)) {
                    JdtAdHelper.loadIAD(PermissionActivity.this);
                } else {
                    AdHelper.loadVideoAd();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_PERMISSION) return;
        // The grant is judged by querying the permission again; resultCode is not used.
        if (Settings.canDrawOverlays(this)) {
            showAccessibilityTip();
        } else {
            Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
        }
    }
}
