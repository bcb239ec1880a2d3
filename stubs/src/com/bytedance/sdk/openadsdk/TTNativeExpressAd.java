// Stand-in for the Pangle ad SDK's express (banner) ad, for this host: renders its placeholder view; a long press asks for dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.util.Arrays;

public class TTNativeExpressAd {
    private final View mView;
    private final float mWidth, mHeight;
    private ExpressAdInteractionListener mListener;
    private Dialog mDislikeDialog;
    private Activity mDislikeActivity;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    TTNativeExpressAd(View view, float width, float height) {
        mView = view;
        mWidth = width;
        mHeight = height;
        view.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdClicked(v, getInteractionType());
        });
        view.setOnLongClickListener(v -> {
            showDislike();
            return true;
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void render() {
        // Always reports success with the size passed at construction, then a show, whereas the
        // Pangle SDK renders the ad and may call onRenderFail.
        TTAdSdk.post(() -> {
            if (mListener == null) return;
            mListener.onRenderSuccess(mView, mWidth, mHeight);
            mListener.onAdShow(mView, getInteractionType());
        });
    }

    //2：浏览器打开的落地页，非下载类
    public int getInteractionType() {
        // This stub fixes the type at 2, whereas the Pangle SDK returns the loaded ad's own type.
        return 2;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Arrays.asList(new FilterWord("不感兴趣"), new FilterWord("看过了")),
                new PersonalizationPrompt("个性化推荐设置"));
    }

    public void setDislikeDialog(Dialog dialog) {
        mDislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeActivity = activity;
        mDislikeCallback = callback;
    }

    private void showDislike() {
        if (mDislikeDialog != null) {
            mDislikeDialog.show();
            return;
        }
        if (mDislikeCallback == null) return;
        String[] names = getDislikeInfo().getFilterWords().stream().map(FilterWord::getName).toArray(String[]::new);
        new AlertDialog.Builder(mDislikeActivity)
                .setItems(names, (d, which) -> mDislikeCallback.onSelected(which, names[which], false))
                .setOnCancelListener(d -> mDislikeCallback.onCancel())
                .show();
        mDislikeCallback.onShow();
    }
}
