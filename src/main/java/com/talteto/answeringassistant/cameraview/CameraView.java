/*
 * Wraps a SurfaceView and drives the legacy Camera API through three flags: surface ready,
 * previewing and capturing. Preview starts when both the opened camera and the surface exist, in
 * whichever order they arrive. start opens the camera and stop releases it. takePicture calls are
 * refused unless a preview is running and no capture is in flight. Callback methods are called on
 * every registered listener, in the order they were added. The public entry points and the surface
 * callbacks are synchronized on the view, so the flags and the camera field change under one lock.
 */
package com.talteto.answeringassistant.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机控件：用 android.hardware.Camera 打开后置相机，在 SurfaceView 中预览，takePicture 拍一张 JPEG 交给回调。
 * 上一张还没拍完时再次调用 takePicture 会被忽略。
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "CameraView";

    private final List<Callback> callbacks = new ArrayList<>();
    private final SurfaceView surfaceView;
    private Camera camera;
    /**
     * The surface is set by surfaceCreated and cleared by surfaceDestroyed. It decides whether
     * start can begin the preview immediately.
     */
    private boolean surfaceReady = false;
    /**
     * This is true only after setPreviewDisplay has succeeded and startPreview has been called.
     */
    private boolean previewing = false;
    /**
     * Set while a takePicture request is waiting for its JPEG. It blocks overlapping captures.
     */
    private boolean capturing = false;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public synchronized void start() {
        // Calling start again while the camera is open is a no-op, so callbacks fire once per
        // open.
        if (camera != null) {
            return;
        }
        // 找后置相机，按它的安装角度和屏幕方向旋转预览和照片
        Camera.CameraInfo info = new Camera.CameraInfo();
        // This stays 0 when no camera reports back-facing.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // getRotation returns a step from 0 to 3, which is multiplied by 90 to give degrees.
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        // The +360 keeps the result non-negative before the modulo. With a sensor at 90 and the
        // display at 0 the result is 90; with the display at 270 it is (90 - 270 + 360) % 360 =
        // 180.
        int degrees = (info.orientation - rotation + 360) % 360;
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation(degrees);
        Camera.Parameters parameters = camera.getParameters();
        // The same angle is applied to the JPEG through setRotation, so saved photos match the
        // preview.
        parameters.setRotation(degrees);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        Log.i(TAG, "camera " + cameraId + " opened, rotation " + degrees);
        // If the surface is not created yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        // stopPreview is called before release, and every flag is reset, so a later start begins
        // from a clean state.
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
        capturing = false;
        Log.i(TAG, "camera closed");
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    /**
     * 预览中且没有正在进行的拍照时拍一张；照片以 JPEG 字节交给各回调的 onPictureTaken。
     */
    public synchronized void takePicture() {
        if (camera == null || !previewing || capturing) {
            Log.i(TAG, "takePicture skipped, opened:" + (camera != null) + " previewing:" + previewing + " capturing:" + capturing);
            return;
        }
        // The flag is set before the asynchronous request, so a second call made before the JPEG
        // arrives is skipped.
        capturing = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    synchronized (CameraView.this) {
                        capturing = false;
                        // 拍照后预览会停下，重新开始以便下一次拍照
                        if (cam == camera) {
                            cam.startPreview();
                        }
                    }
                    // Listeners are called outside the lock, so they can call start, stop or
                    // takePicture without holding it.
                    for (Callback callback : callbacks) {
                        callback.onPictureTaken(CameraView.this, data);
                    }
                }
            });
        } catch (RuntimeException e) {
            // When takePicture throws, no picture callback will come, so the flag is cleared here;
            // otherwise every later capture would be skipped.
            capturing = false;
            Log.e(TAG, "takePicture failed", e);
        }
    }

    /**
     * Callers must hold the lock and have a non-null camera. If setPreviewDisplay fails,
     * previewing stays false and takePicture keeps refusing.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
            return;
        }
        camera.startPreview();
        previewing = true;
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stays open when the surface goes away. Only the preview stops, and it resumes
        // on the next surfaceCreated.
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public abstract static class Callback {
        public abstract void onCameraOpened(CameraView cameraView);

        public abstract void onCameraClosed(CameraView cameraView);

        public abstract void onPictureTaken(CameraView cameraView, byte[] data);
    }
}
