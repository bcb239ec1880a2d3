/*
 * Static holder for one shared position and size, x, y, width and height, read and written through
 * getters and setters; all four start at 0 and no value is checked.
 */
package com.talteto.answeringassistant.Utils;

public class FloatUtils {
    private static int x;
    private static int y;
    private static int width;
    private static int height;

    public static int getX() {
        return x;
    }

    public static void setX(int x) {
        FloatUtils.x = x;
    }

    public static int getY() {
        return y;
    }

    public static void setY(int y) {
        FloatUtils.y = y;
    }

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int width) {
        FloatUtils.width = width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int height) {
        FloatUtils.height = height;
    }
}
