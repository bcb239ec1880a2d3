/*
 * Wraps SharedPreferences so that a file name picks the preferences file. Missing keys read as ""
 * or 0.
 */
package com.talteto.answeringassistant.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的简单封装，每个名称对应一个存储文件
 */
public class SPUtils {
    private static String DEFAULT_SP = "DEFAULT_SP";
    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_SP);
    }

    /**
     * A new lightweight wrapper is created on each call. Two instances with the same name read and
     * write the same file.
     */
    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    private SharedPreferences sp() {
        // This needs ContextUtils to hold the application context.
        return ContextUtils.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 没有这个键时返回 ""
     */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void put(String key, String value) {
        // apply() writes to disk asynchronously. A later read through any instance still sees the
        // value at once.
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
