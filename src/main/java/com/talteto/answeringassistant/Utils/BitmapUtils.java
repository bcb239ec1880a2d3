/*
 * Saves a bitmap as a JPEG in the public Pictures directory, has the media scanner index it, and
 * shows a toast with the result.
 */
package com.talteto.answeringassistant.Utils;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static String TAG = "BitmapUtils";

    /**
     * 以 JPEG 保存到相册目录（Pictures），通知媒体库，并提示是否成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, fileName);
        boolean saved = false;
        try {
            // If directory creation fails, opening the stream throws IOException, which is caught
            // below, and saved stays false.
            if (!dir.exists()) dir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // The quality of 100 is the highest JPEG quality. The result of compress decides
                // success, because compress can return false without throwing.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap:" + e.getMessage());
        }
        Log.i(TAG, "saveBitmap " + file.getPath() + ":" + saved);
        // The file is only scanned after a successful write, so a failed save never adds an entry
        // to the gallery.
        if (saved) {
            MediaScannerConnection.scanFile(ContextUtils.getApplicationContext(), new String[]{file.getPath()}, null, null);
        }
        ToastUtils.showLongToast(saved ? "图片已保存到相册" : "图片保存失败");
        return saved;
    }
}
