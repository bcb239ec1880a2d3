/*
 * Receives CameraView events for PhotoOcrActivity and, for each captured photo, decodes the bytes
 * and runs OCR through BackgroundTaskUtils.post. It then pulls a question title and the text of
 * option A out of the recognized string into the activity's shared title and optionA fields.
 * Finally it hands the same string to two follow-up tasks: ShowResultRunnable on the main handler
 * to display it, and SearchRunnable through post2 to look the question up. The search reads title
 * and optionA, so it sees whatever this callback wrote just before posting it.
 */
package com.talteto.answeringassistant.Contents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.OcrUtils;
import com.talteto.answeringassistant.cameraview.CameraView;

class CameraCallback extends CameraView.Callback {

    /**
     * Activity whose fields and searchInDb method the follow-up tasks reach through this
     * reference.
     */
    final PhotoOcrActivity activity;

    CameraCallback(PhotoOcrActivity ocrActivity) {
        activity = ocrActivity;
    }


    @Override
    public void onCameraOpened(CameraView cameraView) {
        Log.d(PhotoOcrActivity.TAG, "onCameraOpened");
    }

    @Override
    public void onCameraClosed(CameraView cameraView) {
        Log.d(PhotoOcrActivity.TAG, "onCameraClosed");
    }

    @Override
    public void onPictureTaken(final CameraView cameraView, final byte[] data) {
        // Decoding and OCR are handed to BackgroundTaskUtils.post rather than done in the callback
        // body; an empty byte array ends the task with only an error log.
        BackgroundTaskUtils.post(() -> {
            Log.d(PhotoOcrActivity.TAG, "onPictureTaken " + data.length + ",getFilesDir()：" + activity.getFilesDir());
            if (data.length == 0) {
                Log.e(PhotoOcrActivity.TAG, "data.length == 0, return");
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            final String resultString = OcrUtils.ocrBitmap(bitmap);
            Log.i(PhotoOcrActivity.TAG, "OCR result:" + resultString);

            // Title is the text from offset 2 up to the first "A."; for "1.What is X?A.foo" that
            // is indices 2 to 11, giving "What is X?". When "A." sits at index 2 or earlier, title
            // keeps its previous value.
            if (resultString.contains("A.")) {
                int index = resultString.indexOf("A.");
                if (index > 2) {
                    activity.title = resultString.substring(2, index);
                }
            }
            // optionA runs from two characters after the first "A" up to the first "B". For "A.cat
            // B.dog" that is indices 2 to 5, giving "cat ". If that "B" does not come after the
            // start index, the field is left unchanged.
            if (resultString.contains("A") && resultString.contains("B")) {
                int indexStart = resultString.indexOf("A") + 2;
                int indexEnd = resultString.indexOf("B");
                if (indexEnd > indexStart) {
                    activity.optionA = resultString.substring(indexStart, indexEnd);
                }
            }
            Log.i(PhotoOcrActivity.TAG, "OCR title :" + activity.title);
            Log.i(PhotoOcrActivity.TAG, "OCR optionA :" + activity.optionA);

            // switch thread to display result, 第一阶段展示识别出来的内容
            BackgroundTaskUtils.getMainHandler().post(new ShowResultRunnable(this, resultString));
            // switch thread to search DB, 第二阶段查询DB展示答案
            BackgroundTaskUtils.post2(new SearchRunnable(this, resultString));

        });
    }

}
