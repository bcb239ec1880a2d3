/*
 * Downloads an update package from a stored address and opens the system installer for it.
 * showDownloadProgressDialog shows a modal progress dialog and starts a background task. That task
 * streams the response to a fixed file and reports percentages to the dialog. When the task
 * finishes, it starts the install intent and closes the dialog.
 */
package com.talteto.answeringassistant.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.talteto.answeringassistant.Constant.SpConstant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtils {
    public static void showDownloadProgressDialog(Context mContext) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在下载...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        String url =
                SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.UPDATE_URL2);
        new DownloadAPK(progressDialog, mContext).execute(url);
    }

    /**
     * The String result is unused. The downloaded file is passed from doInBackground to
     * onPostExecute through the file field.
     */
    private static class DownloadAPK extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog;
        private Context mContext;
        private File file;

        public DownloadAPK(ProgressDialog progressDialog, Context context) {
            this.progressDialog = progressDialog;
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection;
            FileOutputStream fileOutputStream = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5000);
                // getContentLength returns -1 when the server gives no length; the check in the
                // loop then skips progress reports, and the dialog stays at 0.
                int fileLength = urlConnection.getContentLength();
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                // 7.0 起经 FileProvider 交给安装器，存在应用私有目录，其他应用无法替换；7.0 以下安装器只能读外部存储
                File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mContext.getFilesDir() : Environment.getExternalStorageDirectory();
                String path = dir.getPath() + "/magkare/action.apk";
                file = new File(path);
                // An existing file is reused without deleting it. A new FileOutputStream truncates
                // it, so old bytes do not remain.
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024 * 4];
                long downloadFileLength = 0;
                int hasRead = -1;
                while ((hasRead = bufferedInputStream.read(buffer)) != -1) {
                    downloadFileLength += hasRead;
                    // The product is taken as a long before dividing, so large files do not
                    // overflow. For example, 2048 of 8192 bytes gives 25.
                    if (fileLength > 0) publishProgress((int) (downloadFileLength * 100 / fileLength));
                    fileOutputStream.write(buffer, 0, hasRead);
                    fileOutputStream.flush();
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;  // 下载不完整，不打开安装
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread after the download, whether or not it succeeded. In both cases the
         * dialog is dismissed after the install attempt.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            openFile(file);
            progressDialog.dismiss();
        }

        private void openFile(File file) {
            if (file != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces the whole flag set, so on this branch only read access to
                    // the content URI is granted. On the other branch only FLAG_ACTIVITY_NEW_TASK
                    // is set.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority string must match the provider declared for the app, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(mContext,
                            "com.talteto.answeringassistant.fileProvider", file);

                    intent.setDataAndType(uri, "application/vnd.android.package-archive");

                } else {
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                mContext.startActivity(intent);
            }
        }
    }
}
