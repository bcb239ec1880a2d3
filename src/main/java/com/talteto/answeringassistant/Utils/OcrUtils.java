/*
 * Runs text recognition through one shared Predictor, loading its model settings from string
 * resources on first use. ocr and ocrBitmap call init when the predictor is not loaded, then run
 * the model and return its text result. init parses the shape, mean and std lists from
 * comma-separated resource strings. It passes them to the predictor along with the thread count,
 * power mode, color format and score threshold.
 */
package com.talteto.answeringassistant.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.ocr.Predictor;
import com.talteto.answeringassistant.ocr.Utils;

public class OcrUtils {
    protected static String modelPath = "";
    protected static String labelPath = "";
    protected static String imagePath = "";
    protected static int cpuThreadNum = 1;
    protected static String cpuPowerMode = "";
    protected static String inputColorFormat = "";
    protected static long[] inputShape = new long[]{};
    protected static float[] inputMean = new float[]{};
    protected static float[] inputStd = new float[]{};
    /**
     * Field defaults only hold until init replaces them with the resource values.
     */
    protected static float scoreThreshold = 0.1f;

    protected static Predictor predictor = new Predictor();

    public static void init() {
        Context context = ContextUtils.getApplicationContext();
        modelPath = context.getString(R.string.MODEL_PATH_DEFAULT);
        labelPath = context.getString(R.string.LABEL_PATH_DEFAULT);
        imagePath = context.getString(R.string.IMAGE_PATH_DEFAULT);
        // parseInt here and parseFloat below throw NumberFormatException on non-numeric resources,
        // so init fails before the predictor is set up.
        cpuThreadNum = Integer.parseInt(context.getString(R.string.CPU_THREAD_NUM_DEFAULT));
        cpuPowerMode = context.getString(R.string.CPU_POWER_MODE_DEFAULT);
        inputColorFormat = context.getString(R.string.INPUT_COLOR_FORMAT_DEFAULT);
        inputShape = Utils.parseLongsFromString(context.getString(R.string.INPUT_SHAPE_DEFAULT), ",");
        inputMean = Utils.parseFloatsFromString(context.getString(R.string.INPUT_MEAN_DEFAULT), ",");
        inputStd = Utils.parseFloatsFromString(context.getString(R.string.INPUT_STD_DEFAULT), ",");
        scoreThreshold = Float.parseFloat(context.getString(R.string.SCORE_THRESHOLD_DEFAULT));
        predictor.init(context, modelPath, labelPath, cpuThreadNum,
                cpuPowerMode,
                inputColorFormat,
                inputShape,
                inputMean,
                inputStd,
                scoreThreshold);
    }

    /**
     * Runs the model on whatever input image the predictor already holds, without setting a new
     * one.
     */
    public static String ocr() {
        if (!predictor.isLoaded) {
            init();
        }
        predictor.runModel();
        return predictor.outputResult();
    }

    public static String ocrBitmap(Bitmap bitmap) {
        if (!predictor.isLoaded) {
            init();
        }
        // The bitmap is set before runModel so the returned text comes from this image.
        predictor.setInputImage(bitmap);
        predictor.runModel();
        return predictor.outputResult();
    }

}
