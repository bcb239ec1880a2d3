/*
 * Binds annotated view fields by reflection, walking the activity's class chain so that inherited
 * fields, such as PrivacyActivity's for TermsActivity, are bound too.
 */
package com.talteto.answeringassistant.Utils;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

public class AnnotateUtil {
    private static String TAG = "AnnotateUtil";

    /**
     * 为带 @BindView 的字段（包括私有字段和父类中的字段）赋值 findViewById 的结果，需在 setContentView 之后调用
     */
    public static void initBindView(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) continue;
                try {
                    field.setAccessible(true);
                    // An id missing from the current layout gives null, so the field is set to
                    // null without any log.
                    field.set(activity, activity.findViewById(bindView.id()));
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "bind " + field.getName() + " failed:" + e.getMessage());
                }
            }
        }
    }
}
