/*
 * Draws three lines of text on a small white bitmap through Robolectric's native graphics. It then
 * checks that OcrUtils.ocrBitmap returns the first and third lines joined with nothing between
 * them.
 */
package com.talteto.answeringassistant.ocr;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.talteto.answeringassistant.Utils.OcrUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 端上 OCR：小图放大后识别，各行从上到下直接相连，得分低于阈值的行（杂点）不要。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredictorTest {
    @Test
    public void readsDrawnChineseLinesAndDropsLowScoreLine() {
        String[] lines = {"世界上面积最大的大洋是哪一个", "### ~~~ ,,, ### ~~~", "下列属于我国古代四大发明的有"};
        Bitmap picture = Bitmap.createBitmap(192, 72, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        // Baselines fall at y = 18, 37 and 56, so each 12-pixel line fits inside the 72-pixel
        // height.
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 6, 18 + 19 * i, paint);

        String read = OcrUtils.ocrBitmap(picture), expected = lines[0] + lines[2];
        // OCR 可能认错个别字：逐字比较，至多错 2 个；杂点行若留下，长度就不对
        int wrong = 0;
        // The loop runs only when the lengths match, so a wrong length leaves wrong at 0 and the
        // assertion fails on length alone.
        for (int i = 0; i < expected.length() && read.length() == expected.length(); i++) {
            if (read.charAt(i) != expected.charAt(i)) wrong++;
        }
        assertTrue(read, read.length() == expected.length() && wrong <= 2);
    }
}
