/*
 * Watches the screen through a capture that ScreenShotUtils prepares, reads the text in the part
 * of the screen beside a floating window, looks up a matching question and shows its question,
 * options and answer in that window. onCreate posts the window and hooks a frame listener onto the
 * shared ImageReader. Each frame is cropped by getBitmap, run through OcrUtils, searched by
 * SearchUtils on another background task, and drawn on the main thread by setQuestionFloat. A
 * scheduled check swaps the window text for a warning when no usable frame has arrived for over
 * ten seconds, and the next frame clears it. The drag and resize listeners keep FloatUtils in step
 * with the window's position and size, which getBitmap reads to choose its crop band.
 */
package com.talteto.answeringassistant.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;

import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.ContextUtils;
import com.talteto.answeringassistant.Utils.DensityUtils;
import com.talteto.answeringassistant.Utils.FloatUtils;
import com.talteto.answeringassistant.Utils.GsonUtils;
import com.talteto.answeringassistant.Utils.OcrUtils;
import com.talteto.answeringassistant.Utils.ScreenShotUtils;
import com.talteto.answeringassistant.Utils.SearchUtils;
import com.talteto.answeringassistant.dbModule.QuestionItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click listener so that the close area can remove the window and stop the
 * service.
 */
public class OcrQuestionFloatingService  extends Service implements View.OnClickListener {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View mFloatLayout;//悬浮窗View

    private ImageReader mImageReader;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    private ScheduledExecutorService scheduledExecutorService;

    private String TAG = "OcrQuestionFloatingService";

    private Notification notification;
    private NotificationManager notificationManager;

    private String oriKeyString;
    private ArrayList<String> key = new ArrayList<>();
    private boolean hasShowed = false;//当前有无悬浮窗
    private boolean isEnd = true;

    private TextView questionText;
    private TextView optionText;
    private TextView answerText;
    private ConstraintLayout resizeLayout;//拖动手势所在layout
    private ConstraintLayout closeLayout;
    private String title = "";
    private String optionA = "";
    private List<QuestionItem> questionItemList;

    private int keyNum = 0;

    /**
     * Elapsed realtime of the last frame that produced a crop. It is written on the frame
     * handler's thread and read by the scheduled check, hence volatile; its start value makes the
     * first timeout count from construction.
     */
    private volatile long time = SystemClock.elapsedRealtime();

    /**
     * Cleared by the timeout check and set again by the first good frame after it, so the
     * "recognizing" text is posted once per recovery rather than on every frame.
     */
    private volatile boolean hasPermission = true;//最近是否获取到了屏幕画面


    /**
     * The flag changes at once on the calling thread, but the text change is posted to the main
     * thread because views may only be touched there. The null check covers a window that was
     * never inflated because overlay permission was missing, or whose posted creation has not run
     * yet.
     */
    private void setQuestionFloatNoPermission()
    {
        hasPermission = false;
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(answerText == null)return;
                answerText.setText("");
                questionText.setText("长时间没获取到屏幕变化，若滑动屏幕后无响应请重新授权打开悬浮窗。");
                optionText.setText("");
            }
        });
    }

    /**
     * Called by the frame listener when a frame arrives after a timeout; the recognizing text
     * stays until setQuestionFloat fills in a result.
     */
    private void setQuestionFloatHasPermission()
    {
        hasPermission = true;
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(answerText == null)return;
                answerText.setText("");
                questionText.setText("题目识别中...");
                optionText.setText("");
            }
        });
    }

    /**
     * A null item, meaning no match was found, returns before anything is posted, so the window
     * keeps the last question it showed. If the views do not exist yet, this asks
     * showFloatingWindow to create them and drops the item; a later matched frame fills the
     * window.
     */
    private void setQuestionFloat(QuestionItem questionItem)
    {
        if(questionItem == null)return;
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setQuestionFloat");
                // A null option list aborts before any view is changed, so the answer and title
                // are not shown without their options either.
                List<String> optionList = GsonUtils.stringToOptions(questionItem.getOption());
                if(optionList == null)
                {
                    Log.e(TAG, "optionList == null");
                    return;
                }
                if(answerText == null) {
                    showFloatingWindow();
                    return;
                }
                answerText.setText(questionItem.getAnswer());
                String questionString = questionItem.getTitle();
                questionText.setText(questionString + "");
                StringBuilder sbOption = new StringBuilder();
                // 100 means no option is highlighted when the answer is not a single letter from A
                // to F.
                int index = 100;
                // Example: answer "C" gives index 2, so the loop below wraps the third option line
                // in the green font tag.
                switch (questionItem.getAnswer())
                {
                    case "A" : index = 0;break;
                    case "B" : index = 1;break;
                    case "C" : index = 2;break;
                    case "D" : index = 3;break;
                    case "E" : index = 4;break;
                    case "F" : index = 5;break;
                }
                for(int i = 0;i < optionList.size();i ++)
                {
                    String optionIndex = "";
                    // Options past the sixth keep an empty label, since only indexes 0 to 5 have a
                    // case.
                    switch(i)
                    {
                        case 0 : optionIndex = "A.";break;
                        case 1 : optionIndex = "B.";break;
                        case 2 : optionIndex = "C.";break;
                        case 3 : optionIndex = "D.";break;
                        case 4 : optionIndex = "E.";break;
                        case 5 : optionIndex = "F.";break;
                    }
                    // Each option becomes one big-text line ending in a line break, and
                    // Html.fromHtml turns the built string into styled text.
                    if(i != index)sbOption.append("<big>" + optionIndex + optionList.get(i) + "</big>" + "<br/>");
                    else sbOption.append("<font color='#00FF00'><big>" + optionIndex + optionList.get(i) + "</big></font>" + "<br/>");
                }
                optionText.setText(Html.fromHtml(sbOption.toString()));
            }
        });
    }

    /**
     * The window is posted first and the notification is created only on API 26 and up. Frames are
     * then handled on the thread of BackgroundTaskUtils' second background handler, so OCR never
     * blocks the main thread.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i(TAG, "onCreate");
        showFloatingWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification();
        }
        // All three objects come from ScreenShotUtils. This service attaches to the reader and, in
        // onDestroy, closes, releases or stops each one that is not null.
        mImageReader = ScreenShotUtils.getImageReader();
        mMediaProjection = ScreenShotUtils.getmMediaProjection();
        mVirtualDisplay = ScreenShotUtils.getmVirtualDisplay();
        if(mImageReader != null)
        {
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    // Null means no image was ready or the crop band was empty; such frames
                    // neither reset the timer nor run OCR.
                    Bitmap ocrBitmap = getBitmap(imageReader);
                    if(ocrBitmap == null)
                    {
                        Log.i(TAG, "bitmap == null, return");
                        return;
                    }
                    if(!hasPermission)setQuestionFloatHasPermission();
                    time = SystemClock.elapsedRealtime();

                    // OCR runs synchronously on the frame thread, and the bitmap is recycled as
                    // soon as the text is out, because only the string is passed on.
                    String result = OcrUtils.ocrBitmap(ocrBitmap);
                    ocrBitmap.recycle();
                    Log.i(TAG, "OCR result:" + result);
                    // The search goes to another background task so that the frame thread is free
                    // for the next frame. The result then hops to the main handler, and
                    // setQuestionFloat posts once more before the views change.
                    BackgroundTaskUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            QuestionItem questionItem = SearchUtils.SearchQuestion(result);
                            BackgroundTaskUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setQuestionFloat(questionItem);
                                }
                            });
                        }
                    });
                }
            }, BackgroundTaskUtils.getBackgroundHandler2());
            // Takes and closes any image that is already queued so it does not keep one of the
            // reader's buffers; the log shows whether one was there.
            Image image = mImageReader.acquireLatestImage();
            Log.i(TAG, "image == null?" + (image == null));
            if (image != null) image.close();
        }
        // With checks every 5 seconds and a 10 second threshold, the warning appears between 10
        // and 15 seconds after the last cropped frame. It is posted again on every check until a
        // frame arrives.
        scheduledExecutorService = Executors.newScheduledThreadPool(10);
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                BackgroundTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "schedule check permission");
                        long nowTime = SystemClock.elapsedRealtime();
                        if(nowTime - time > 1000 * 10L)
                        {
                            setQuestionFloatNoPermission();
                        }
                    }
                });
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Builds a bitmap from the newest image, then crops a band above or below the floating window
     * and scales it for OCR. Only plane 0 is read and copied straight into an ARGB_8888 bitmap, so
     * the reader must deliver 4-byte pixels.
     */
    private Bitmap getBitmap(ImageReader reader)
    {
        Image image = reader.acquireLatestImage();
        if(image == null){
            Log.i(TAG, " reader.acquireLatestImage() is null");
            return null;
        }
        Log.i(TAG, "need ocr");
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();//每行的字节数
        // Example: width 1080, pixel stride 4 and row stride 4352 give 32 bytes of padding, which
        // is 8 pixels. The bitmap is therefore 1088 wide, matching the buffer's byte layout; the
        // extra columns lie outside every crop, which ends at width minus 50.
        int rowPadding = rowStride - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // The pixels are copied, so the image is closed here, before any crop can fail; otherwise
        // the reader runs out of buffers and stops delivering frames.
        image.close();
        //创建裁剪后的bitmap
        Bitmap finalBitmap = null;
        // The screen height from DensityUtils only decides which half the window sits in; the crop
        // sizes use the captured image height.
        int heightPi = (int) (DensityUtils.getHeightInPx(ContextUtils.getApplicationContext()));
        Matrix matrix = new Matrix();
        // The crop is scaled to 450 pixels per image width. Example: for width 1080 the crop is
        // 980 wide and comes out about 408 pixels wide.
        float scale = 450.0f / width;
        matrix.preScale(scale, scale);
        // A window whose centre is above the middle of the screen means the question is read below
        // it; otherwise it is read above it. Example: a 2400 high screen with the window at y 72
        // and 480 high has its centre at 312, so the lower branch runs. With an 80 pixel status
        // bar its band is 2400 - 72 - 480 - 80 - 50 = 1718 high.
        if((FloatUtils.getY() + FloatUtils.getHeight() / 2) < heightPi / 2)//题目在下方
        {
            // Starts just below the window, skips 50 pixels on each side and 50 at the bottom. The
            // status bar height is added because the window y is measured below the status bar
            // while the capture covers the whole screen. A window reaching that low leaves nothing
            // to crop.
            int cropHeight = height - FloatUtils.getY() - FloatUtils.getHeight() - DensityUtils.getStatusHeightInPx() - 50;
            if(cropHeight <= 0) return null;
            finalBitmap = Bitmap.createBitmap(bitmap, 50, FloatUtils.getY() + FloatUtils.getHeight() + DensityUtils.getStatusHeightInPx(), width - 100, cropHeight, matrix, false);
        }
        else
        {
            // Takes the band from the status bar down to the window's top edge, with the same
            // 50-pixel side margins, ending at the bottom of the capture. A window at y 0 leaves
            // nothing to crop.
            int cropHeight = Math.min(FloatUtils.getY(), height - DensityUtils.getStatusHeightInPx());
            if(cropHeight <= 0) return null;
            // Example: window y 1500, a 2400 high capture and an 80 pixel status bar give a band
            // 1500 high, from row 80 to row 1580, which is the window's top edge on the capture.
            // The min only takes effect when y exceeds the height minus the status bar.
            finalBitmap = Bitmap.createBitmap(bitmap, 50, DensityUtils.getStatusHeightInPx(), width - 100,  cropHeight, matrix, false);
        }
        return finalBitmap;
    }

    /**
     * The channel id is the one the builder uses, and the notification id 2 is the one onDestroy
     * cancels. It is posted with notify rather than startForeground, so it is an ordinary
     * notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotification()
    {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("OcrFloatView", "答题辅助截屏服务通知",
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
        notification = new NotificationCompat.Builder(this, "OcrFloatView")
                .setAutoCancel(true)
                .setContentTitle("答题辅助")
                .setContentText("答题辅助截屏服务正在运行中...")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .build();
        notificationManager.notify(2, notification);

    }

    /**
     * Runs on the main thread and does nothing without overlay permission, which leaves the view
     * fields null for the other methods to check. Example: a 1080 by 2400 screen gives a 972 by
     * 480 window at x 54, y 72. These values are copied into FloatUtils so that getBitmap crops
     * correctly before any drag.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showFloatingWindow() {
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(Settings.canDrawOverlays(ContextUtils.getApplicationContext())) {
                    Log.i(TAG, "showFloatingWindow");
                    //获取WindowManager服务
                    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    //新建悬浮窗的参数
                    layoutParams = new WindowManager.LayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    int windowWidth = (int)(DensityUtils.getWidthInPx(ContextUtils.getApplicationContext()) * 0.9);//窗口初次出现的宽度
                    int windowHeight = (int)(DensityUtils.getHeightInPx(ContextUtils.getApplicationContext()) * 0.2);//窗口初次出现的高度
                    int posX = (int)(DensityUtils.getWidthInPx(ContextUtils.getApplicationContext()) * 0.05);
                    int posY = (int)(DensityUtils.getHeightInPx(ContextUtils.getApplicationContext()) * 0.03);
                    //设置悬浮窗像素格式，不拦截窗口外的触摸事件
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    //设置位置，对齐左上角
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    //设置大小
                    layoutParams.width = windowWidth;
                    layoutParams.height = windowHeight;
                    //设置位置参数
                    layoutParams.x = posX;
                    layoutParams.y = posY;
                    FloatUtils.setX(posX);
                    FloatUtils.setY(posY);
                    FloatUtils.setWidth(windowWidth);
                    FloatUtils.setHeight(windowHeight);
                    LayoutInflater inflater = LayoutInflater.from(getApplication());
                    //把悬浮窗的布局给加载进来
                    mFloatLayout = inflater.inflate(R.layout.screen_float_dialog_view, null);
                    //设置悬浮窗触摸效果
                    mFloatLayout.setOnTouchListener(new FloatingOnTouchListener());

                    //获取布局内部的组件,设置可手动调整长宽
                    questionText = mFloatLayout.findViewById(R.id.question_text);
                    answerText = mFloatLayout.findViewById(R.id.txt_answer);
                    optionText = mFloatLayout.findViewById(R.id.option_text);
                    resizeLayout = mFloatLayout.findViewById(R.id.layout_resize);
                    closeLayout = mFloatLayout.findViewById(R.id.layout_close);
                    resizeLayout.setOnTouchListener(new ResizeOnTouchListener());
                    closeLayout.setOnClickListener(OcrQuestionFloatingService.this);
                    //设置悬浮窗内容
                    questionText.setText(Html.fromHtml("悬浮窗勿遮挡题目,遮挡无关内容可提高识别速度。"));
                    //将悬浮窗添加到屏幕上
                    windowManager.addView(mFloatLayout, layoutParams);
                }
            }
        });
    }

    //拖动悬浮窗的触摸事件
    private class FloatingOnTouchListener implements View.OnTouchListener{
        /**
         * Raw screen coordinates of the previous event. Each move shifts the window by the change
         * since then and stores the new point, so the offset never builds up.
         */
        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE://按两次事件的差值移动
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    // The clamp limits the top-left corner to the screen, so the window can still
                    // extend past the right or bottom edge.
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    if(layoutParams.x < 0)layoutParams.x = 0;
                    int screenWidth = (int)DensityUtils.getWidthInPx(ContextUtils.getApplicationContext());
                    if(layoutParams.x > screenWidth)layoutParams.x = screenWidth;
                    if(layoutParams.y < 0)layoutParams.y = 0;
                    int screenHeight = (int)DensityUtils.getHeightInPx(ContextUtils.getApplicationContext());
                    if(layoutParams.y > screenHeight)layoutParams.y = screenHeight;
                    //更新悬浮窗控件布局
                    windowManager.updateViewLayout(v, layoutParams);
                    // Only the position is stored here; the size in FloatUtils comes from
                    // showFloatingWindow or the resize listener.
                    FloatUtils.setX(layoutParams.x);
                    FloatUtils.setY(layoutParams.y);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    //调整悬浮窗大小的触摸事件
    private class ResizeOnTouchListener implements  View.OnTouchListener{
        /**
         * Touch point and window size at touch down. Moves are measured from these values and not
         * from the previous event.
         */
        private int x;
        private int y;
        private int width;
        private int height;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    width = mFloatLayout.getWidth();
                    height = mFloatLayout.getHeight();
                    // Refreshes FloatUtils with the view's measured size, which may differ from
                    // the size requested in layoutParams.
                    FloatUtils.setWidth(width);
                    FloatUtils.setHeight(height);
                    Log.i(TAG, "touch down, width = " + width + ",height = " + height);
                    break;
                case MotionEvent.ACTION_MOVE://相对按下时的位置计算新的大小
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    // The resize is applied only when the new width or height is a multiple of 4,
                    // which thins out the layout updates. Example: width 972 dragged by 4 gives
                    // 976 and is applied; dragged by 3 it gives 975 and applies only if the height
                    // lands on a multiple of 4.
                    if((width + movedX) % 4 == 0 || (height + movedY) % 4 == 0)
                    {
                        layoutParams.width = width + movedX;
                        layoutParams.height = height + movedY;
                        windowManager.updateViewLayout(mFloatLayout, layoutParams);
                        FloatUtils.setWidth(width + movedX);
                        FloatUtils.setHeight(height + movedY);
                    }
                    break;
                default:
                    break;
            }
            // Consuming the event keeps it from the parent's drag listener, so the window does not
            // move while it is being resized.
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close area has a case. stopSelf leads to onDestroy, which releases the capture.
        switch (view.getId()) {
            case R.id.layout_close:
                //点击关闭按钮后，关闭当前窗口
                windowManager.removeView(mFloatLayout);
                hasShowed = false;
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * Stopping the projection ends the capture. Shutting down the executor cancels the periodic
     * check, so no warning is posted after the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Below API 26, or when ScreenShotUtils returned null, these fields are null.
        if(notificationManager != null)notificationManager.cancel(2);
        if(mImageReader != null)mImageReader.close();
        if(mVirtualDisplay != null)mVirtualDisplay.release();
        if(mMediaProjection != null)mMediaProjection.stop();
        scheduledExecutorService.shutdown();
    }

    /**
     * Returning null means clients cannot bind; the service runs only as a started service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
