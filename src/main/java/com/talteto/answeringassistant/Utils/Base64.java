/*
 * Decodes a Base64 string into bytes using Android's default Base64 flags.
 */
package com.talteto.answeringassistant.Utils;

/**
 * Base64 解码（交给 android.util.Base64）
 */
public class Base64 {
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
