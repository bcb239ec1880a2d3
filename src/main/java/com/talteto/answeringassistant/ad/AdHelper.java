/*
 * Static helper that loads and shows ads through the ad SDK and keeps all of its state in static
 * fields shared by every caller. init stores a Context and creates the TTAdNative request object
 * through TTAdManagerHolder. Each loader reads a position ID from the NETWORK_SP preferences (the
 * reward loader uses AdConstants.REWARD_CODEID instead), builds an AdSlot and sends the request.
 * The SDK callbacks then either place the ad in a static field, where a show method uses it once
 * and clears it, or add its view to a caller's container. The order is init before any load, and a
 * load before its show. The splash loader reports through EnterCallback when the app should move
 * past the splash screen.
 */
package com.talteto.answeringassistant.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.JdtAd.JdtAdHelper;
import com.talteto.answeringassistant.Service.OcrQuestionFloatingService;
import com.talteto.answeringassistant.Utils.DensityUtils;
import com.talteto.answeringassistant.Utils.SPUtils;

import java.util.List;

public class AdHelper {
    private static Boolean mIsRewardVideoLoaded = false;
    private static Activity mActivity;
    /**
     * Set by loadExpressAd and loadPerExpressAd and used as the host Activity for dislike
     * handling; it stays null until one of those loaders runs.
     */
    private static Activity mMainActivity;

    /**
     * Set only by the first init call, so a later init with a different Context does not replace
     * it. initTTSDKConfig and loadSplashAd both use it.
     */
    private static Context mContext;

    private static boolean isInit =false;
    /**
     * Stays null until init runs; every loader checks it and gives up without a request while it
     * is null.
     */
    private static TTAdNative mTTAdNative=null;
    private static TTNativeExpressAd mttNativeExpressAd;
    /**
     * Each of the two ad fields holds one loaded ad until its show method uses it and sets the
     * field back to null.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    private static TTFullScreenVideoAd mttFullVideoAd;
    private static String TAG = "AdHelper";

    //全屏视频是否已缓存
    private static Boolean hasCachedAd=false;

    public static TTAdNative getmTTAdNative() {
        return mTTAdNative;
    }
    // 初始化
    public static void init(Context mContext){
        // Only the first call does any work. isInit is set after initTTSDKConfig returns, so if
        // that call throws, the next init tries again.
        if(!isInit){
            AdHelper.mContext =mContext;
            initTTSDKConfig();
            isInit =true;
        }
    }

    //全屏加载
    public static void loadVideoAd(){
        if(!isInit){
            Log.i(TAG, "loadVideoAd don`t init");
            return;
        }
        Log.i(TAG, "loadVideoAd");
        // Cleared before each request and set to true again only by the two
        // onFullScreenVideoCached callbacks below.
        hasCachedAd=false;
        String VideoPosId=SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_VIDEO_ID);
        // An empty ID means no full-screen position is configured, so nothing is requested.
        if("".equals(VideoPosId)){
            Log.e(TAG,"VideoAd is null,return");
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(VideoPosId)//广告位id
                .setExpressViewAcceptedSize(500,500)
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setOrientation(1)//视频播放方向：竖屏
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        // Guards the case where createAdNative gave no object even though init ran.
        if (mTTAdNative == null) return;

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "loadVideoAd Callback --> onError: "+code+", "+message);

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i(TAG, "loadVideoAd Callback --> onFullScreenVideoAdLoad");
                // Replaces any earlier ad that was never shown; showFullVideoAd uses whichever ad
                // arrived last.
                mttFullVideoAd = ad;
            }

            /**
             * 视频广告素材加载到内存的回调
             *
             */
            @Override
            public void onFullScreenVideoCached() {
                Log.i(TAG, "loadVideoAd Callback --> onFullScreenVideoCached");
                hasCachedAd=true;
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.i(TAG, "loadVideoAd Callback --> onFullScreenVideoCached");
                hasCachedAd=true;

            }
        });

    }
    /**
     * Shows the stored full-screen ad if there is one. The calling Activity decides the follow-up
     * action: it runs when the ad is closed, or at once when there is no ad.
     */
    public static void showFullVideoAd(Activity activity) {
        Log.i(TAG, "showFullVideoAd:" +activity.getComponentName().toString());
        // ComponentName.toString includes the class name, so any Activity whose name contains
        // "PermissionActivity" opens accessibility settings, and any whose name contains
        // "ScreenshotOcrActivity" starts the OCR floating service.
        boolean needjump= activity.getComponentName().toString().contains("PermissionActivity");//是否是启动开关
        boolean needStartOcr=activity.getComponentName().toString().contains("ScreenshotOcrActivity");//是否是搜题
        if (mttFullVideoAd != null) {
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdVideoBarClick() {

                }

                @Override
                public void onAdClose() {
                    // The follow-up is tied to onAdClose and not to onAdShow, so the settings
                    // screen or the service comes only after the user dismisses the ad.
                    if (needjump){
                        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                    if (needStartOcr){
                        activity.startService(new Intent(activity, OcrQuestionFloatingService.class));
                    }
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onSkippedVideo() {

                }
            });

            //直接展示广告
            mttFullVideoAd.showFullScreenVideoAd(activity);

            // Cleared right after showing so the same ad cannot be shown twice. Until loadVideoAd
            // stores a new ad, later calls take the else branch.
            mttFullVideoAd = null;
        } else {
            // With no ad loaded, the same follow-up runs at once, so the caller's flow goes on
            // either way.
            if (needjump){
                activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
            if (needStartOcr){
                activity.startService(new Intent(activity, OcrQuestionFloatingService.class));
            }
        }
    }
    public static void showRewardVideoAd(Activity activity) {
        Log.i(TAG, "showRewardVideoAd");
        // Unlike the full-screen path, nothing runs after the ad or when no ad is loaded.
        if (mttRewardVideoAd != null) {
            //在获取到广告后展示
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Used once; the next call shows nothing until loadRewardVideoAd delivers another ad.
            mttRewardVideoAd = null;
        }

    }
    /**
     * 初始化 SDK 的配置
     */
    private static void initTTSDKConfig() {
        Log.i(TAG, "initTTSDKConfig");
        //创建TTAdNative对象，用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);

        //获取屏幕宽高（结果未使用）
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(new Point());
    }
    public static void requestOnePermission(Activity activity) {
        // The saved network tag; a missing key gives an empty
        // string and falls through to the else branch.
        String adTag=SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_TAG);
        // Only an exact match with the youlianghui tag routes to JdtAdHelper. Any other value,
        // including the chuanshanjia tag, uses the SDK manager.
        if(adTag.equals(AdConstants.YOULIANGHUI_TAG)) {
            JdtAdHelper.checkAndRequestPermission(activity);
        }else{
            TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        }
    }
    /**
     * 穿山甲广告模式
     */

    public static void requestPermission() {
        // Passes the Context stored by init and not an Activity; before init runs, this value is
        // null.
        TTAdManagerHolder.get().requestPermissionIfNecessary(mContext);
    }
    //激励视频
    public static void loadRewardVideoAd(){
        Log.i(TAG, "loadRewardVideoAd");
        // The position ID is the fixed AdConstants.REWARD_CODEID, not a preference value. There is
        // also no isInit check here, so the null check below is the only guard.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConstants.REWARD_CODEID)
                .setExpressViewAcceptedSize(500,500)
                .setUserID("tag123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1)//期望视频的播放方向：竖屏
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求为预加载
                .build();

        if (mTTAdNative == null) return;
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: "+code+", "+message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is stored as soon as it loads; the cached callback below may replace it
                // with the ad passed there.
                mttRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached ad");
                mIsRewardVideoLoaded = true;
                mttRewardVideoAd = ad;
            }
        });
    }
    /**
     * Loads one express (feed) ad into the container. The container is cleared first, so an old ad
     * disappears even if this load fails or the ID is empty.
     */
    public static void loadExpressAd(FrameLayout mExpressContainer,Context context,Activity mMainActivity) {
        AdHelper.mMainActivity = mMainActivity;
        mExpressContainer.removeAllViews();
        String ExpressPosId = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_EXPRESS_ID);
        if ("".equals(ExpressPosId)) {
            Log.e(TAG, "ExpressAd is null,return");
            return;
        }
        float expressViewWidth = 350;
        float expressViewHeight = 0;
        try {
            // If the screen is 360 x 640 dp, the size asked for is 324 x 160 dp. If DensityUtils
            // throws, the defaults of 350 wide and 0 high remain; if only the height call throws,
            // the new width is kept.
            expressViewWidth = DensityUtils.getWidthInDp(context) * 0.9f;
            expressViewHeight = DensityUtils.getHeightInDp(context) * 0.25f;
        } catch (Exception e) {
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ExpressPosId)
                .setAdCount(1)
                .setDownloadType(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //动态，单位dp
                .build();
        // When no request object exists yet, this call only runs init and loads nothing, so the
        // caller must call again. If isInit is already true, init does nothing.
        if (mTTAdNative == null) {
            AdHelper.init(context);
            return;
        }
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container empty and changes no stored state.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1). This field is shared
                // with loadPerExpressAd, so the later load replaces the earlier one.
                mttNativeExpressAd = ads.get(0);
                // The listener is bound before render so that onRenderSuccess can add the finished
                // view to this container.
                bindExpressAdListener(mExpressContainer, mttNativeExpressAd);
                mttNativeExpressAd.render();

            }
        });
    }
    /**
     * Same flow as loadExpressAd but uses the CUR_AD_PER_EXPRESS_ID position and a taller slot:
     * 38% of screen height, for example about 243 dp on a 640 dp screen.
     */
    public static void loadPerExpressAd(FrameLayout mExpressContainer,Context context,Activity mMainActivity) {
        AdHelper.mMainActivity = mMainActivity;
        mExpressContainer.removeAllViews();
        String ExpressPosId = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_PER_EXPRESS_ID);
        if ("".equals(ExpressPosId)) {
            Log.e(TAG, "PerExpressAd is null,return");
            return;
        }
        float expressViewWidth = 350;
        float expressViewHeight = 0;
        try {
            expressViewWidth = DensityUtils.getWidthInDp(context) * 0.9f;
            expressViewHeight = DensityUtils.getHeightInDp(context) * 0.38f;
        } catch (Exception e) {
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ExpressPosId)
                .setAdCount(1)
                .setDownloadType(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //动态，单位dp
                .build();
        if (mTTAdNative == null) {
            AdHelper.init(context);
            return;
        }
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mttNativeExpressAd = ads.get(0);
                bindExpressAdListener(mExpressContainer, mttNativeExpressAd);
                mttNativeExpressAd.render();

            }
        });
    }
    /**
     * The ad's view reaches the screen only through onRenderSuccess; a failed render is logged and
     * the container stays as it was.
     */
    private static void bindExpressAdListener(FrameLayout mExpressContainer, TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc");
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindExpressDislike(mExpressContainer, ad, false);
        //非下载类广告
        if (ad.getInteractionType() != 4) {
            return;
        }
    }
    /**
     * With customStyle set, builds a DislikeDialog on mMainActivity from the ad's filter words;
     * otherwise it registers the SDK's own dislike callback. In both cases the user's choice
     * empties the container.
     */
    private static void bindExpressDislike(FrameLayout mExpressContainer, TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            // With no filter words there is nothing to offer, so no dialog is attached.
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(mMainActivity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    mExpressContainer.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        // Without a host Activity, no dislike handling is bound, and the ad still shows.
        if(mMainActivity == null){
            return;
        }
        ad.setDislikeCallback(mMainActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Any option the user picks removes the ad view. The position and value are not
                // used.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }
    /**
     * Requests a splash ad into mSplashContainer. enterCallback.enter() is how the screen learns
     * it can move on: after an empty ID, an error, a timeout, a missing view, a skip or the end of
     * the countdown.
     */
    public static void loadSplashAd(FrameLayout mSplashContainer, ImageView defaultBg,EnterCallback enterCallback) {
        //读取SP，获取代码位ID

        final String posId=SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_SPLASH_ID);
        Log.i(TAG, "loadSplashAd posId:" + posId);
        if("".equals(posId)){
            Log.e(TAG,"SplashAd is null,return");
            // With no splash position configured, the app moves on at once without a request.
            enterCallback.enter();
            return;}


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)//广告位id
                .setDownloadType(1)
                .setImageAcceptedSize((int) DensityUtils.getWidthInPx(mContext), (int) DensityUtils.getHeightInPx(mContext))
                .build();
        //请求广告，对请求回调的广告作渲染处理
        if(mTTAdNative ==null)return;
        // The final argument, 5000, is the timeout in milliseconds; when it runs out, onTimeout
        // calls enter.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.d(TAG,String.valueOf(message));
                enterCallback.enter();

            }

            @Override
            @MainThread
            public void onTimeout() {
                enterCallback.enter();

            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                // A null ad returns without calling enter, as the null-request-object case does.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The splash container is shown and the default background is hidden only when
                // there is a view to put in it.
                if (view != null && mSplashContainer != null) {
                    mSplashContainer.setVisibility(View.VISIBLE);
                    defaultBg.setVisibility(View.GONE);
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                } else {
                    // Without a view there is nothing to show, so the app moves on at once.
                    enterCallback.enter();
                }
                // The listener is bound even when the view was not added, so skip or time-over
                // callbacks can still call enter.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        // Both skipping and the natural end of the countdown call enter; a click
                        // or a show does not.
                        enterCallback.enter();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        enterCallback.enter();
                    }
                });
            }
        }, 5000);
    }

}
