/*
 * Starts screen capture from a granted screen-recording result. It obtains a MediaProjection,
 * creates an RGBA ImageReader the size of the full display, and mirrors the screen onto the
 * reader's surface through a VirtualDisplay. It stores all three in ScreenShotUtils and then hands
 * the reader to the OnShotReader callback. The callback gets null instead when no projection is
 * obtained.
 */
package com.talteto.answeringassistant.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.talteto.answeringassistant.Utils.ScreenShotUtils;

/**
 * 用录屏授权的结果开始截屏：取得 MediaProjection，建一个屏幕大小的 RGBA ImageReader 和投到它上面的
 * VirtualDisplay，三者存进 ScreenShotUtils（OcrQuestionFloatingService 从那里取），再把 reader 交给回调。
 */
public class Shooter {
    private static final String TAG = "Shooter";

    private final Context context;
    private final int resultCode;
    private final Intent data;

    public Shooter(Context context, int resultCode, Intent data) {
        this.context = context;
        this.resultCode = resultCode;
        this.data = data;
    }

    public void startScreenShot(OnShotReader onShotReader) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = manager.getMediaProjection(resultCode, data);
        // A null projection stops here, but the callback still runs, so callers must handle a null
        // reader.
        if (projection == null) {
            Log.e(TAG, "getMediaProjection returned null");
            onShotReader.onFinish(null);
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // getRealMetrics gives the full display size including system bars, so the capture covers
        // the whole screen, for example 1080x2400 on such a device.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The reader's size matches the virtual display's, and it can hold at most two images at
        // once.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Android 14 起创建 VirtualDisplay 之前必须注册回调
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Log.i(TAG, "media projection stopped");
            }
        }, new Handler(Looper.getMainLooper()));
        // AUTO_MIRROR makes the virtual display copy the default display's content into the
        // reader's surface; no display callback or handler is passed.
        VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        Log.i(TAG, "screen capture started " + width + "x" + height);
        // These are stored before the callback runs, so the callback can already find them in
        // ScreenShotUtils.
        ScreenShotUtils.setmMediaProjection(projection);
        ScreenShotUtils.setmVirtualDisplay(display);
        ScreenShotUtils.setImageReader(reader);
        onShotReader.onFinish(reader);
    }

    /**
     * Receives the reader that frames arrive in, or null when capture could not start.
     */
    public interface OnShotReader {
        void onFinish(ImageReader reader);
    }
}
