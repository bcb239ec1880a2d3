/*
 * Holds, in static fields, the media projection, virtual display and image reader used for screen
 * capture, so separately running code can share one set. Nothing here creates or releases them:
 * callers store each object with its setter and read it back with the matching getter, and every
 * getter returns null until its setter has run.
 */
package com.talteto.answeringassistant.Utils;

import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;

public class ScreenShotUtils {
    static private MediaProjection mMediaProjection;
    static private VirtualDisplay mVirtualDisplay;
    static private ImageReader imageReader;

    public static ImageReader getImageReader() {
        return imageReader;
    }

    public static void setImageReader(ImageReader imageReader) {
        ScreenShotUtils.imageReader = imageReader;
    }

    public static MediaProjection getmMediaProjection() {
        return mMediaProjection;
    }

    public static void setmMediaProjection(MediaProjection mMediaProjection) {
        ScreenShotUtils.mMediaProjection = mMediaProjection;
    }

    public static VirtualDisplay getmVirtualDisplay() {
        return mVirtualDisplay;
    }

    public static void setmVirtualDisplay(VirtualDisplay mVirtualDisplay) {
        ScreenShotUtils.mVirtualDisplay = mVirtualDisplay;
    }
}
