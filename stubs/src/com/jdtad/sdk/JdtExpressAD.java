// Stand-in for the second ad network's (优量汇) express ad, for this host: loads a plain placeholder view of the asked size.
package com.jdtad.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class JdtExpressAD {
    private static final String TAG = "JdtExpressAD";
    private final Context mContext;
    private final String mPosId;
    private final float mWidth, mHeight;  //单位 dp
    private final Listener mListener;

    public interface Listener {
        void onADLoaded(View adView);

        void onNoAD(int code, String msg);
    }

    public JdtExpressAD(Context context, String posId, float widthDp, float heightDp, Listener listener) {
        mContext = context;
        mPosId = posId;
        mWidth = widthDp;
        mHeight = heightDp;
        mListener = listener;
    }

    public void loadAD() {
        Log.i(TAG, "loadAD:" + mPosId);
        JdtAdSdk.post(() -> {
            if (!JdtAdSdk.isInitSuccess()) {
                mListener.onNoAD(-1, "sdk not init");
                return;
            }
            float density = mContext.getResources().getDisplayMetrics().density;
            TextView view = new TextView(mContext);
            view.setText("广告 " + mPosId);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.LTGRAY);
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (mWidth * density), (int) (mHeight * density)));
            mListener.onADLoaded(view);
        });
    }
}
