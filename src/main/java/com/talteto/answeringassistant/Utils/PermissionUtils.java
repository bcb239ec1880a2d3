/*
 * Checks whether this app's accessibility service is enabled or running, and opens the app's
 * system settings page.
 */
package com.talteto.answeringassistant.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.talteto.answeringassistant.Service.QuestionAccessibilityService;

public class PermissionUtils {
    /**
     * 系统设置中是否已启用本应用的无障碍服务
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // If the setting is missing or empty, no service is enabled.
        if (TextUtils.isEmpty(services)) return false;
        ComponentName ours = new ComponentName(context, QuestionAccessibilityService.class);
        // The setting holds flattened component names joined by ':'. Each one is parsed back and
        // compared with this app's service component. An entry that fails to parse yields null,
        // which never equals ours.
        for (String service : services.split(":")) {
            if (ours.equals(ComponentName.unflattenFromString(service))) return true;
        }
        return false;
    }

    /**
     * 无障碍服务是否正在运行
     */
    public static boolean isAccessServiceRunning(Context context) {
        // This reflects the service's own running state, not the system setting, so it can be
        // false while the setting is on.
        return QuestionAccessibilityService.isRunning();
    }

    /**
     * 打开本应用的设置页面
     */
    public static void toPermissionSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
