/*
 * Converts between dp and pixels using the application context's display density, and reads screen
 * and status bar sizes from display metrics and system resources.
 */
package com.talteto.answeringassistant.Utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        final float scale = ContextUtils.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        final float scale = ContextUtils.getApplicationContext().getResources().getDisplayMetrics().density;
        // Same rounding the other way: 100 px at density 3 gives 33.33 + 0.5, cast to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     */
    public static final float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static final float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static final float getHeightInDp(Context context) {
        // The conversion uses the application context's density, not the passed context's, and the
        // rounded int is returned widened to float.
        final float height = context.getResources().getDisplayMetrics().heightPixels;
        return px2dip(height);
    }

    /**
     * 获取屏幕宽度
     */
    public static final float getWidthInDp(Context context) {
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        return px2dip(width);
    }

    /**
     * 获得状态栏的高度
     */
    public static final int getStatusHeightInPx() {
        Resources resources = ContextUtils.getApplicationContext().getResources();
        // Looks up the platform's status_bar_height dimension by name. When it is not found the id
        // is 0 and the method returns -1.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = -1;
        if (resourceId > 0) {
            height = ContextUtils.getApplicationContext()
                    .getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }
}
