/*
 * Posted to the main handler by CameraCallback to write the raw OCR text into the activity's
 * picText view.
 */
package com.talteto.answeringassistant.Contents;

class ShowResultRunnable implements Runnable {
    final CameraCallback callback;
    final String resultString;

    ShowResultRunnable(CameraCallback callback, String resultString) {
        this.callback = callback;
        this.resultString = resultString;
    }

    @Override
    public void run() {
        callback.activity.picText.setText(resultString);
    }
}
