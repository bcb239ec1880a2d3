// Stand-in for the second ad network's (优量汇) full-screen video ad, for this host: loads at once; showing it closes at once.
package com.jdtad.sdk;

import android.app.Activity;
import android.util.Log;

public class JdtVideoAD {
    private static final String TAG = "JdtVideoAD";
    private final String mPosId;
    private final LoadListener mLoadListener;

    public interface LoadListener {
        void onADLoad(JdtVideoAD ad);

        void onNoAD(int code, String msg);
    }

    public interface CloseListener {
        void onADClose();
    }

    public JdtVideoAD(String posId, LoadListener listener) {
        mPosId = posId;
        mLoadListener = listener;
    }

    public void loadAD() {
        Log.i(TAG, "loadAD:" + mPosId);
        JdtAdSdk.post(() -> {
            if (JdtAdSdk.isInitSuccess()) mLoadListener.onADLoad(this);
            else mLoadListener.onNoAD(-1, "sdk not init");
        });
    }

    public void showAD(Activity activity, CloseListener listener) {
        Log.i(TAG, "showAD:" + mPosId + " on " + activity.getLocalClassName());
        JdtAdSdk.post(listener::onADClose);
    }
}
