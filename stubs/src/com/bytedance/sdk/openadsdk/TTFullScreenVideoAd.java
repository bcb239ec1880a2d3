// Stand-in for the Pangle ad SDK's full-screen video ad, for this host: showing it closes at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTFullScreenVideoAd {
    private static final String TAG = "TTFullScreenVideoAd";
    private FullScreenVideoAdInteractionListener mListener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Log.i(TAG, "showFullScreenVideoAd on " + activity.getLocalClassName());
        TTAdSdk.post(() -> {
            if (mListener == null) return;
            // onVideoComplete and onSkippedVideo never fire here, unlike Pangle's SDK, which
            // reports them during playback.
            mListener.onAdShow();
            mListener.onAdClose();
        });
    }
}
