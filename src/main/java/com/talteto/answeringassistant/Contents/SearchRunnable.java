/*
 * Background task posted by CameraCallback after each OCR pass; it calls
 * PhotoOcrActivity.searchInDb and reads the activity's title when it runs, so a value set or
 * cleared in between changes which text is searched.
 */
package com.talteto.answeringassistant.Contents;

class SearchRunnable implements Runnable {
    final CameraCallback callback;
    final String resultString;

    SearchRunnable(CameraCallback callback, String resultString) {
        this.callback = callback;
        this.resultString = resultString;
    }

    @Override
    public void run() {
        // 有 title 时用 title 查询，否则用整段识别结果查询
        if ("".equals(callback.activity.title)) {
            callback.activity.searchInDb(resultString);
        } else {
            callback.activity.searchInDb(callback.activity.title);
        }
    }
}
