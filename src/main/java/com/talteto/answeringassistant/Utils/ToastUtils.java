/*
 * Shows a long toast with the application context, so the caller needs no activity.
 */
package com.talteto.answeringassistant.Utils;

import android.widget.Toast;

public class ToastUtils {
    public static void showLongToast(String content){
        Toast.makeText(ContextUtils.getApplicationContext(), content, Toast.LENGTH_LONG).show();
    }
}
