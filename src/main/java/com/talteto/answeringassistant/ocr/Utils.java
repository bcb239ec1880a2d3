/*
 * Turns a delimiter-separated list of numbers into a long or float array with one element per
 * piece, trimming the whole string and each piece before parsing.
 */
package com.talteto.answeringassistant.ocr;

/**
 * OCR 设置的解析：strings.xml 里的形状、均值、方差都是用分隔符隔开的数字列表。
 */
public class Utils {

    public static long[] parseLongsFromString(String string, String delimiter) {
        // The delimiter is a regular expression, and an empty or blank string gives one empty
        // piece, so parsing throws NumberFormatException.
        String[] pieces = string.trim().split(delimiter);
        long[] values = new long[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            values[i] = Long.parseLong(pieces[i].trim());
        }
        return values;
    }

    public static float[] parseFloatsFromString(String string, String delimiter) {
        String[] pieces = string.trim().split(delimiter);
        float[] values = new float[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            values[i] = Float.parseFloat(pieces[i].trim());
        }
        return values;
    }
}
