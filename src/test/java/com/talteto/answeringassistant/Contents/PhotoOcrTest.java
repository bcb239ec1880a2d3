/*
 * Drives the photo-search screen end to end under Robolectric. The test opens the home screen,
 * waits for its start-up sync, and uses the photo card to start PhotoOcrActivity. Synthetic JPEGs
 * of printed question text then go straight to its CameraCallback. The result view is polled until
 * it ends with the expected answer, and the test checks the stem, the marked option and the
 * recognized text. Two more tests deliver a denied and an empty permission result by hand.
 */
package com.talteto.answeringassistant.Contents;

import static com.talteto.answeringassistant.TestSupport.startNext;
import static com.talteto.answeringassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.MainActivity;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.cameraview.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

/** 拍照搜题：相机拍到的题目经 OCR 查库，显示题目、选项和答案。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoOcrTest {
    /**
     * The screen under test, which each test sets before picture or resultFor uses it.
     */
    private PhotoOcrActivity ocr;

    /** 相机拍到一张印着这些行的纸（1920x1440 的 JPEG），交给 CameraView 的回调 */
    private void picture(String... lines) {
        // Text is drawn in the default black on white at x 160, with baselines 80 px apart
        // starting at 400, so four lines sit at 400, 480, 560 and 640.
        Bitmap photo = Bitmap.createBitmap(1920, 1440, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 160, 400 + 80 * i, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The callback is called directly, so no camera hardware or preview is involved.
        new CameraCallback(ocr).onPictureTaken((CameraView) ocr.findViewById(R.id.camera_view), jpeg.toByteArray());
    }

    private Spanned resultFor(String answer) {
        TextView result = ocr.findViewById(R.id.result_text);
        // Polls until the text ends with the answer line, then returns the styled text for span
        // checks.
        waitFor(answer, () -> result.getText().toString().endsWith(answer));
        return (Spanned) result.getText();
    }

    @Test
    public void photoOfQuestionShowsItsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The question bank must be present before searching, which a non-empty
        // CURRENT_QUESTION_VERSION shows.
        waitFor("start-up sync", () -> !SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_QUESTION_VERSION).isEmpty());
        // Granted before the activity starts, so its camera permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.card_photo_ocr).performClick();
        ocr = startNext(PhotoOcrActivity.class);

        picture("1.下列诗句中描写秋天的是", "A. 忽如一夜春风来，千树万树梨花开", "B. 落霞与孤鹜齐飞，秋水共长天一色", "C. 小荷才露尖尖角，早有蜻蜓立上头");
        Spanned shown = resultFor("答案：B");
        // The stem is shown without the printed "1." number.
        assertTrue(shown.toString(), shown.toString().startsWith("下列诗句中描写秋天的是\n"));
        ForegroundColorSpan[] green = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // The first ForegroundColorSpan covers the right option, shown as "B." joined to its text
        // with the photo's space dropped.
        assertEquals("B.落霞与孤鹜齐飞，秋水共长天一色", shown.subSequence(shown.getSpanStart(green[0]), shown.getSpanEnd(green[0])).toString());
        assertTrue(((TextView) ocr.findViewById(R.id.pic_text)).getText().toString().contains("秋天"));

        // 题干相同的两道题：由拍到的 A 选项选出（多选）那道
        picture("2.下列属于哺乳动物的是", "A. 蝙蝠", "B. 海豚", "C. 乌龟", "D. 青蛙");
        // Multiple answers are shown as letters joined by a comma, and the stem gets the （多选） tag.
        assertTrue(resultFor("答案：A,B").toString().startsWith("下列属于哺乳动物的是（多选）\n"));
    }

    @Test
    public void deniedCameraPermissionLeavesCameraClosed() {
        ocr = Robolectric.buildActivity(PhotoOcrActivity.class).setup().get();
        // The result is delivered by hand because no real permission dialog runs; the test only
        // asserts that CameraView logged no " opened, " message.
        ocr.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowLog.getLogsForTag("CameraView").stream().anyMatch(l -> l.msg.contains(" opened, ")));
    }

    /** Android hands back empty arrays when the request is interrupted, e.g. by turning the screen. */
    @Test
    public void interruptedCameraRequestKeepsScreenOpen() {
        ocr = Robolectric.buildActivity(PhotoOcrActivity.class).setup().get();
        // Empty permission and result arrays must not be read as a denial that finishes the
        // screen.
        ocr.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(ocr.isFinishing());
    }
}
