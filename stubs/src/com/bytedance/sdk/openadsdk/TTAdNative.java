// Stand-in for the Pangle ad SDK's ad loader, for this host: every load succeeds (once the SDK is initialised) with a plain placeholder view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private static final String TAG = "TTAdNative";
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        Log.i(TAG, "loadFullScreenVideoAd:" + adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (!TTAdSdk.isInitSuccess()) {
                listener.onError(-1, "sdk not init");
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            // Both cached callbacks follow the load at once in the same main-thread task, where
            // Pangle's SDK reports caching only after the video has downloaded.
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Log.i(TAG, "loadRewardVideoAd:" + adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (!TTAdSdk.isInitSuccess()) {
                listener.onError(-1, "sdk not init");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        Log.i(TAG, "loadNativeExpressAd:" + adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (!TTAdSdk.isInitSuccess()) {
                listener.onError(-1, "sdk not init");
                return;
            }
            float density = mContext.getResources().getDisplayMetrics().density;
            int height = adSlot.getExpressHeight() > 0 ? (int) (adSlot.getExpressHeight() * density)
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            View view = placeholder(adSlot, (int) (adSlot.getExpressWidth() * density), height);
            // Always one ad, whatever count was asked for, while Pangle's SDK can return several.
            listener.onNativeExpressAdLoad(Collections.singletonList(
                    new TTNativeExpressAd(view, adSlot.getExpressWidth(), adSlot.getExpressHeight())));
        });
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        Log.i(TAG, "loadSplashAd:" + adSlot.getCodeId() + " timeout:" + timeout);
        // The timeout is only logged and onTimeout is never called, unlike Pangle's SDK, which
        // calls it when no splash ad arrives in time.
        TTAdSdk.post(() -> {
            if (!TTAdSdk.isInitSuccess()) {
                listener.onError(-1, "sdk not init");
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(placeholder(adSlot,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        });
    }

    //占位广告：一块写着"广告"和代码位的灰色视图
    private View placeholder(AdSlot adSlot, int widthPx, int heightPx) {
        TextView view = new TextView(mContext);
        view.setText("广告 " + adSlot.getCodeId());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (48 * mContext.getResources().getDisplayMetrics().density));
        view.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        return view;
    }
}
