// Stand-in for the Pangle ad SDK's reward video ad, for this host: showing it only logs.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTRewardVideoAd {
    private static final String TAG = "TTRewardVideoAd";

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        Log.i(TAG, "showRewardVideoAd on " + activity.getLocalClassName() + " " + scenes + " " + scenesName);
    }
}
