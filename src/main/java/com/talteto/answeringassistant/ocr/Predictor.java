/*
 * Wraps an OcrEngine for recognising text in a single image. init must succeed first, because it
 * stores the input shape and the score threshold and loads the engine. After that, each round is
 * setInputImage, then runModel, then outputResult. The public methods share synchronized state, so
 * a result always belongs to the latest completed run. outputResult joins the recognised lines
 * from top to bottom and skips lines that score below the threshold.
 */
package com.talteto.answeringassistant.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 端上 OCR 预测器：按 OcrUtils 传入的设置加载识别引擎，识别输入图片中的文字行，
 * 按从上到下的顺序拼成一个字符串，得分低于阈值的行不要。
 */
public class Predictor {
    private static final String TAG = "Predictor";

    public boolean isLoaded = false;
    protected OcrEngine engine;
    /**
     * The shape starts empty, so setInputImage before init would index position -1 and throw.
     */
    protected long[] inputShape = new long[]{};
    protected float scoreThreshold = 0.1f;
    protected Bitmap inputImage;
    protected List<OcrEngine.Line> outputLines = new ArrayList<>();

    public synchronized boolean init(Context appCtx, String modelPath, String labelPath, int cpuThreadNum,
                                     String cpuPowerMode, String inputColorFormat, long[] inputShape,
                                     float[] inputMean, float[] inputStd, float scoreThreshold) {
        Log.i(TAG, "init model:" + modelPath + ", label:" + labelPath + ", threads:" + cpuThreadNum
                + ", power:" + cpuPowerMode + ", color:" + inputColorFormat + ", shape:" + Arrays.toString(inputShape)
                + ", mean:" + Arrays.toString(inputMean) + ", std:" + Arrays.toString(inputStd));
        this.inputShape = inputShape;
        this.scoreThreshold = scoreThreshold;
        engine = new OcrEngine(modelPath, labelPath, cpuThreadNum);
        isLoaded = engine.load();
        Log.i(TAG, "isLoaded:" + isLoaded);
        return isLoaded;
    }

    /**
     * 把图片缩放到长边接近输入形状的最后一维：大图缩小，小图放大（最多 3 倍），小字放大后更容易认出。
     */
    public synchronized void setInputImage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // This example assumes 960 as the last dimension. A 4000x3000 image gives 960/4000 = 0.24
        // and is scaled to 960x720. A 200x100 image gives 4.8, which is capped at 3, so it becomes
        // 600x300.
        float scale = Math.min(3f, (float) inputShape[inputShape.length - 1] / Math.max(width, height));
        // When no scaling is needed, the original bitmap is kept without a copy.
        inputImage = scale == 1f ? image
                : Bitmap.createScaledBitmap(image, Math.round(width * scale), Math.round(height * scale), true);
    }

    public synchronized boolean runModel() {
        // The old lines are cleared first, so a failed run makes outputResult return an empty
        // string.
        outputLines = new ArrayList<>();
        if (!isLoaded || inputImage == null) {
            Log.e(TAG, "runModel: engine not loaded or no input image");
            return false;
        }
        long start = SystemClock.uptimeMillis();
        outputLines = engine.run(inputImage);
        // 按行的上边缘从上到下排列
        Collections.sort(outputLines, (a, b) -> a.top - b.top);
        Log.i(TAG, "runModel: " + outputLines.size() + " lines in " + (SystemClock.uptimeMillis() - start) + "ms");
        return true;
    }

    /**
     * 各行直接相连（不加换行），识题逻辑按 "1.题目A.选项B.选项" 的形式查找题号和选项。
     */
    public synchronized String outputResult() {
        StringBuilder result = new StringBuilder();
        for (OcrEngine.Line line : outputLines) {
            Log.d(TAG, "line " + line.score + ": " + line.text);
            // A line scoring exactly at the threshold is kept.
            if (line.score >= scoreThreshold) {
                result.append(line.text);
            }
        }
        return result.toString();
    }
}
