/*
 * Drives screenshot search: the home card opens ScreenshotOcrActivity, a granted screen-capture
 * result starts OcrQuestionFloatingService, and a mocked ImageReader hands the service one drawn
 * frame whose lower question must appear with its answer in the floating window. Native graphics
 * mode makes Bitmap and Canvas draw real pixels, and the qualifiers fix the screen at 360x640 dp
 * at xhdpi, that is 720x1280 px, which the window positions of the smaller tests are measured
 * against. bareService builds the service with no overlay permission and the capture objects in
 * ScreenShotUtils cleared, so those tests only check that each frame is closed and nothing throws.
 */
package com.talteto.answeringassistant.Service;

import static com.talteto.answeringassistant.TestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.media.*;
import android.os.*;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.talteto.answeringassistant.*;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Contents.ScreenshotOcrActivity;
import com.talteto.answeringassistant.Utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;

/** 截屏搜题：录屏授权 -> Shooter 开始截屏 -> 悬浮窗服务识别窗口下方的题目，显示答案。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenOcrTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 录屏授权框点"立即开始"后系统返回的结果：带 MediaProjection 令牌 */
    private static Intent projectionGranted() throws Exception {
        // IMediaProjection is not in the public SDK, so it is loaded by name and implemented by a
        // dynamic proxy whose asBinder returns the token and whose other methods return null.
        Binder token = new Binder();
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        // attachInterface makes queryLocalInterface on the token return the proxy, so turning the
        // binder back into the interface needs no IPC.
        token.attachInterface((IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) ->
                m.getName().equals("asBinder") ? token : null), type.getName());
        // The platform's MediaProjectionManager reads the projection token from a result intent
        // under this extra key.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    /** 屏幕的一帧（RGBA）：白底上画着各行（y、文字交替） */
    private Image frame(Object... rows) {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Bitmap frame = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        // Rows alternate baseline y and text, each drawn at x 80 in 30 px type: frame(200, "a",
        // 250, "b") draws two lines, and no arguments give a plain white frame.
        for (int i = 0; i < rows.length; i += 2) canvas.drawText((String) rows[i + 1], 80, (int) rows[i], paint);
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end; rewinding lets the reader start at
        // the first pixel.
        pixels.rewind();
        Image.Plane plane = mock(Image.Plane.class);
        when(plane.getBuffer()).thenReturn(pixels);
        // Four bytes a pixel and no row padding: on the 720 px wide screen the row stride is 2880
        // bytes.
        when(plane.getPixelStride()).thenReturn(4);
        when(plane.getRowStride()).thenReturn(frame.getWidth() * 4);
        Image image = mock(Image.class);
        when(image.getWidth()).thenReturn(frame.getWidth());
        when(image.getHeight()).thenReturn(frame.getHeight());
        when(image.getPlanes()).thenReturn(new Image.Plane[]{plane});
        return image;
    }

    @Test
    public void screenFrameQuestionShowsAnswerInFloatingWindow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("start-up sync", () -> !SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_QUESTION_VERSION).isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.card_screen_ocr).performClick();
        ScreenshotOcrActivity activity = startNext(ScreenshotOcrActivity.class);
        clickText(activity.getWindow().getDecorView(), "设置");
        // Answers the capture request the activity started for a result with RESULT_OK and the
        // token intent, as the system dialog would after consent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, projectionGranted());
        // The grant is handled through the main looper, so the test waits for the service start to
        // be recorded.
        waitFor("OCR floating service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OcrQuestionFloatingService.class.getName(), started.getComponent().getClassName());

        // Robolectric 的 ImageReader 不出画面，由 mock 交出一帧；悬浮窗（屏高 3% 处起）里显示着上一题
        Image image = frame(200, "下列诗句中描写秋天的是", 250, "A.忽如一夜春风来",
                500, "我国第一颗人造地球卫星的名称是", 560, "A.东方红一号", 620, "B.神舟一号", 680, "C.嫦娥一号");
        ImageReader reader = mock(ImageReader.class);
        // The first acquireLatestImage returns null and every later call the frame, so the service
        // meets an empty read before the frame arrives.
        when(reader.acquireLatestImage()).thenReturn(null, image);
        // Injected before create so the new service registers on this reader.
        ScreenShotUtils.setImageReader(reader);
        ServiceController<OcrQuestionFloatingService> service = Robolectric.buildService(OcrQuestionFloatingService.class, started).create();
        ArgumentCaptor<ImageReader.OnImageAvailableListener> listener = ArgumentCaptor.forClass(ImageReader.OnImageAvailableListener.class);
        ArgumentCaptor<Handler> handler = ArgumentCaptor.forClass(Handler.class);
        // The service must register a listener on the injected reader; the captured handler is
        // where a real reader would deliver callbacks.
        verify(reader).setOnImageAvailableListener(listener.capture(), handler.capture());
        // Posting through that handler runs the callback on the service's own thread rather than
        // on the test thread.
        handler.getValue().post(() -> listener.getValue().onImageAvailable(reader));

        runFor(50);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews();
        // The OCR floating window is the last view added to the window manager.
        View window = windows.get(windows.size() - 1);
        TextView answer = window.findViewById(R.id.txt_answer);
        waitFor("answer", () -> answer.getText().length() > 0);
        assertEquals("A", answer.getText().toString());
        // The lines at y 200 and 250 are the previous question shown inside the floating window,
        // so only the question at y 500 may be taken.
        assertEquals("我国第一颗人造地球卫星的名称是", ((TextView) window.findViewById(R.id.question_text)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.option_text)).getText().toString().startsWith("A.东方红一号\nB.神舟一号\n"));
        // Each acquired frame must be closed, or an ImageReader runs out of buffers.
        verify(image).close();
        service.destroy();  // 停止 Shooter 开始的录屏
    }

    /** 没有悬浮窗权限、也没有录屏对象时建起的服务 */
    private ServiceController<OcrQuestionFloatingService> bareService(ImageReader reader) {
        ShadowSettings.setCanDrawOverlays(false);
        ScreenShotUtils.setImageReader(reader);
        // Clears the static display and projection, so the service runs and is destroyed with no
        // capture objects.
        ScreenShotUtils.setmVirtualDisplay(null);
        ScreenShotUtils.setmMediaProjection(null);
        return Robolectric.buildService(OcrQuestionFloatingService.class).create();
    }

    /** 悬浮窗在 y、高 h 处时来了一帧：不崩溃，帧被关闭 */
    private void frameWithWindowAt(int y, int h) {
        Image image = frame();
        ImageReader reader = mock(ImageReader.class);
        when(reader.acquireLatestImage()).thenReturn(null, image);
        ServiceController<OcrQuestionFloatingService> service = bareService(reader);
        ArgumentCaptor<ImageReader.OnImageAvailableListener> listener = ArgumentCaptor.forClass(ImageReader.OnImageAvailableListener.class);
        // Any handler is accepted; the tests below call the listener directly on the test thread.
        verify(reader).setOnImageAvailableListener(listener.capture(), any());
        // Window placement is set before the frame arrives, so the service's frame handling sees
        // these values.
        FloatUtils.setY(y);
        FloatUtils.setHeight(h);
        listener.getValue().onImageAvailable(reader);
        verify(image).close();
        service.destroy();
    }

    @Test
    public void closingServiceWithoutCaptureObjects() {
        // Null reader, display and projection: destroy alone must not throw.
        bareService(null).destroy();
    }

    @Test
    public void noFramesForTenSecondsWithoutOverlayPermission() throws Exception {
        ServiceController<OcrQuestionFloatingService> service = bareService(null);
        // 220 steps, about 1.1 s of real time while the main clock passes 11 s, with no frame
        // delivered.
        runFor(11000);
        Thread.sleep(5000);  // 每 5 秒（真实时间）检查一次
        // Lets anything the real-time check posted reach the main thread before destroy.
        runFor(100);
        service.destroy();
    }

    @Test
    public void windowAtTopEdgeWithCentreInLowerHalf() {
        // On the 1280 px tall screen this window spans 0 to 1300, taller than the screen, with its
        // centre 650 below the middle at 640.
        frameWithWindowAt(0, 1300);
    }

    @Test
    public void tallWindowWithCentreInUpperHalf() {
        // Spans 38 to 1238, centre 638, just above the middle at 640.
        frameWithWindowAt(38, 1200);
    }

    @Test
    public void windowDraggedPastBottomEdge() {
        // Spans 1250 to 1506, past the bottom edge at 1280.
        frameWithWindowAt(1250, 256);
    }
}
