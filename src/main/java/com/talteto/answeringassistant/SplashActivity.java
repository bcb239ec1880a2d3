/*
 * Startup runs in a fixed order: the agreement dialog unless HAS_SIGNED is "true", then the advert
 * request, then SDK setup and the splash ad on the main thread, then enter(). Either dialog button
 * and every network outcome continue down the same path; only agreeing persists the choice and
 * authorises statistics. A successful reply is written to both NET_ and CUR_ keys, so the splash
 * ad and later screens use it; a failed one leaves the previous CUR_ values in place.
 */
package com.talteto.answeringassistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.talteto.answeringassistant.Bean.AdvertResp;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Contents.privacy.PrivacyActivity;
import com.talteto.answeringassistant.Contents.privacy.TermsActivity;
import com.talteto.answeringassistant.Network.NetworkDataSource;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.ad.AdHelper;
import com.talteto.answeringassistant.ad.EnterCallback;
import com.talteto.answeringassistant.ad.TTAdManagerHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 启动页：首次启动（或上次未同意）时询问是否同意用户协议与隐私政策，然后获取广告配置，
 * 初始化广告SDK并展示开屏广告，开屏结束后进入首页
 */
public class SplashActivity extends AppCompatActivity implements EnterCallback {
    private String TAG = "SplashActivity";
    @BindView(id = R.id.splash_container)
    FrameLayout splashContainer;
    @BindView(id = R.id.splash_default_bg)
    ImageView defaultBg;
    //enter() 可能被调用多次，首页只打开一次
    private boolean hasEntered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.makeStatusBarTransparent(this);
        AnnotateUtil.initBindView(this);

        // Any stored value other than the exact string "true", including none, shows the dialog
        // again.
        if ("true".equals(SPUtils.getInstance().getString(SpConstant.HAS_SIGNED))) {
            loadAdvert();
        } else {
            showAgreement();
        }
    }

    private void showAgreement() {
        SpannableString message = new SpannableString(getString(R.string.agreement_message));
        setLink(message, getString(R.string.agreement_link_terms), TermsActivity.class);
        setLink(message, getString(R.string.agreement_link_privacy), PrivacyActivity.class);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.agreement_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.agreement_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Log.i(TAG, "agreement: agree");
                        SPUtils.getInstance().put(SpConstant.HAS_SIGNED, "true");
                        StatService.setAuthorizedState(getApplicationContext(), true);
                        loadAdvert();
                    }
                })
                .setNegativeButton(R.string.agreement_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 不保存，下次启动再询问；本次不开启统计
                        Log.i(TAG, "agreement: refuse");
                        loadAdvert();
                    }
                })
                .show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    //把文字中的《用户协议》《隐私政策》变成打开对应页面的链接
    private void setLink(SpannableString text, String link, Class<?> page) {
        // Only the first occurrence is linked, and the link text must occur in the message,
        // because indexOf gives -1 and setSpan rejects a negative start.
        int start = text.toString().indexOf(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the page on top of the splash, with the dialog still waiting underneath.
                startActivity(new Intent(SplashActivity.this, page));
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void loadAdvert() {
        NetworkDataSource.getInstance().getAdvert(new Callback<AdvertResp>() {
            @Override
            public void onResponse(Call<AdvertResp> call, Response<AdvertResp> response) {
                // body() is null for non-2xx replies, and data may be null in a 2xx reply; either
                // way nothing is saved.
                AdvertResp body = response.body();
                // 失败时保留已保存的 CUR_ 广告配置
                if (body == null || body.getData() == null) {
                    Log.e(TAG, "getAdvert failed, code:" + response.code());
                } else {
                    saveAdvert(body.getData());
                }
                // Called on both outcomes, here and in onFailure, so the splash always proceeds.
                startAd();
            }

            @Override
            public void onFailure(Call<AdvertResp> call, Throwable t) {
                Log.e(TAG, "getAdvert onFailure:" + t.getMessage());
                startAd();
            }
        });
    }

    //服务器返回的配置保存为 NET_，同时作为当前使用的 CUR_
    private void saveAdvert(AdvertResp.data data) {
        // Each value is written as received, without a null check, over the previous NET_ and CUR_
        // entries.
        save(SpConstant.NET_AD_APP_ID, SpConstant.CUR_AD_APP_ID, data.getAd_app_id());
        save(SpConstant.NET_AD_EXPRESS_ID, SpConstant.CUR_AD_EXPRESS_ID, data.getAd_express_id());
        save(SpConstant.NET_AD_PER_EXPRESS_ID, SpConstant.CUR_AD_PER_EXPRESS_ID, data.getAd_per_express_id());
        save(SpConstant.NET_AD_VIDEO_ID, SpConstant.CUR_AD_VIDEO_ID, data.getAd_video_id());
        save(SpConstant.NET_AD_SPLASH_ID, SpConstant.CUR_AD_SPLASH_ID, data.getAd_splash_id());
        save(SpConstant.NET_AD_TAG, SpConstant.CUR_AD_TAG, data.getAd_tag());
    }

    private void save(String netKey, String curKey, String value) {
        SPUtils.getInstance(SpConstant.NETWORK_SP).put(netKey, value);
        // NET_ keeps the server's value while CUR_ is what the ad helpers read; here both get the
        // same value.
        SPUtils.getInstance(SpConstant.NETWORK_SP).put(curKey, value);
    }

    //网络回调可能不在主线程，广告SDK初始化与开屏广告放到主线程
    private void startAd() {
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Reads CUR_AD_APP_ID after saveAdvert has run, so it is the fresh id when the
                // request succeeded and the stored one otherwise.
                TTAdManagerHolder.init(getApplicationContext(),
                        SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_APP_ID));
                AdHelper.init(getApplicationContext());
                // Passes this activity as the EnterCallback whose enter() leaves for the home
                // page.
                AdHelper.loadSplashAd(splashContainer, defaultBg, SplashActivity.this);
            }
        });
    }

    @Override
    public void enter() {
        // Guards against a second call and against starting the home page from an activity already
        // closing.
        if (hasEntered || isFinishing()) return;
        hasEntered = true;
        Log.i(TAG, "enter");
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so back from the home page does not
        // return here.
        finish();
    }
}
