// Stand-in for the Pangle ad SDK's splash ad, for this host: shown, then its countdown ends at once.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTSplashAd {
    private final View mView;

    TTSplashAd(View view) {
        mView = view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mView.setOnClickListener(v -> listener.onAdClicked(v, 2));
        TTAdSdk.post(() -> {
            listener.onAdShow(mView, 2);
            listener.onAdTimeOver();
        });
    }
}
