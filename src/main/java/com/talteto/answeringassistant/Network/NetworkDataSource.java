/*
 * Wraps Retrofit and OkHttp in a lazily created single instance that sends the app's API calls and
 * syncs question banks. The plain API methods enqueue one call with the caller's Callback. A bank
 * sync first reads, for one of four bank names, the server version, the download URL and the
 * installed version from preferences, and stops if the bank is already current. Otherwise it
 * fetches the file, saves it under the app files directory, decodes and parses it, and replaces
 * that bank's database table. Work moves between background tasks and Retrofit's asynchronous
 * callbacks, and a DownloadListener reports the outcome through dialogs.
 */
package com.talteto.answeringassistant.Network;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talteto.answeringassistant.Bean.AdvertResp;
import com.talteto.answeringassistant.Bean.GetQuestionResp;
import com.talteto.answeringassistant.Bean.QuestionBean;
import com.talteto.answeringassistant.Bean.StartUpResp;
import com.talteto.answeringassistant.Bean.VersionResp;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BeanUtils;
import com.talteto.answeringassistant.Utils.ContextUtils;
import com.talteto.answeringassistant.Utils.GreenDaoUtils;
import com.talteto.answeringassistant.Utils.RSAUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.ToastUtils;
import com.talteto.answeringassistant.ad.AdHelper;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 后台数据交互单例模式类
 */
public class NetworkDataSource {
    private String TAG = "NetworkDataSource";
    /**
     * Built once in the constructor and shared by every request method; null until getInstance
     * first runs.
     */
    private static DataSource dataSource;
    private static Retrofit retrofit;
    /**
     * Default host, replaced in the constructor by a stored website preference. Also used as the
     * pattern stripped from download links.
     */
    private static String baseUrl = "http://203.0.113.10/";
    /**
     * Chunk size used when copying the download stream to disk.
     */
    private static int sBufferSize = 8192;

    private static NetworkDataSource networkDataSource;

    /**
     * Builds the client with 5-second connect, read and write timeouts, so a stalled server fails
     * the call instead of hanging.
     */
    private NetworkDataSource() {
        // 初始化 OkHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        // A non-empty WEBSITE preference overrides the default host. It is read only here, so
        // changing it later has no effect once the instance exists. Retrofit rejects a base URL
        // whose path does not end in "/".
        String website = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.WEBSITE);
        if(website!=null && !"".equals(website)){
            baseUrl = website;
            Log.i(TAG,"use website init");
        }
        // 初始化 Retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        dataSource = retrofit.create(DataSource.class);
    }

    /**
     * Created on first use, which also fixes the base URL from preferences at that moment; later
     * calls return the same object.
     */
    public static NetworkDataSource getInstance() {
        if (networkDataSource != null) {
            return networkDataSource;
        }
        networkDataSource = new NetworkDataSource();

        return networkDataSource;
    }

    /**
     * Enqueues the request, so Retrofit runs it off the calling thread and reports to the
     * callback. A null callback is logged and no request is sent.
     */
    public void version(Callback callback) {
        if (callback == null) {
            Log.i(TAG, "version callback is null,return");
            return;
        }
        Call<VersionResp> call = dataSource.version();
        call.enqueue(callback);
    }


    /**
     * Same pattern as version, for the startup endpoint.
     */
    public void startUp(Callback callback) {
        if (callback == null) {
            Log.i(TAG, "startUp callback is null,return");
            return;
        }
        Call<StartUpResp> call = dataSource.startUp();
        call.enqueue(callback);
    }


    public void getQuestion(Callback callback)   {
        if (callback == null) {
            Log.i(TAG, "getQuestion callback is null,return");
            return;
        }
        Call<GetQuestionResp> call = dataSource.getQuestion();
        call.enqueue(callback);
    }

    public void getAdvert(Callback callback){
        Call<AdvertResp> call = dataSource.getAdvert();
        call.enqueue(callback);
    }

    /**
     * Checks and starts a sync of one bank on a background task. bankName selects the preference
     * keys for the server version (which also serves as the file name), the download URL and the
     * installed version. activity is used only after the download ends, for
     * AdHelper.requestOnePermission.
     */
    public void downloadQuestionBank(String bankName,Activity activity) {
        BackgroundTaskUtils.post(new Runnable() {
            @Override
            public void run() {
                String netQuestionVersion = "";
                String netQuestionDownUrl = "";
                String currentQuestionVersion = "";

                // An unrecognised bankName leaves all three strings empty. It then fails the
                // up-to-date test below, because the version is empty, and stops at the empty-URL
                // check with a toast.
                if (bankName.equals(SpConstant.BAIKE_CUSTOM_NAME)) {
                    netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.NET_QUESTION_VERSION);//file name
                    netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.NET_QUESTION_DOWNURL);//download url
                    currentQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_QUESTION_VERSION);
                } else if (bankName.equals(SpConstant.HISTORY_CUSTOM_NAME)) {
                    netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_HISTORY_VERSION);//file name
                    netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_HISTORY_DOWNURL);//download url
                    currentQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_TEST_HISTORY_VERSION);
                } else if (bankName.equals(SpConstant.JIANFEN_CUSTOM_NAME)) {
                    netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_JIAFEN_VERSION);//file name
                    netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_JIAFEN_DOWNURL);//download url
                    currentQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_TEST_JIAFEN_VERSION);
                } else if (bankName.equals(SpConstant.ELEC_CUSTOM_NAME)) {
                    netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_ELEC_VERSION);//file name
                    netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_ELEC_DOWNURL);//download url
                    currentQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_TEST_ELEC_VERSION);
                }

                // Equal non-empty versions mean the installed bank already matches the server, so
                // nothing is downloaded. The empty-version guard keeps two empty values from
                // counting as up to date.
                if (currentQuestionVersion.equals(netQuestionVersion) && (!"".equals(netQuestionVersion))) {
                    TipDialog.show("当前题库已是最新", WaitDialog.TYPE.WARNING);
                    return;
                }
                // Without both a URL and a version there is nothing to fetch, so only a toast is
                // shown and no request is made.
                if ("".equals(netQuestionDownUrl) || "".equals(netQuestionVersion)) {
                    ToastUtils.showLongToast("正在同步中...");
                    return;
                }

                WaitDialog.show("正在同步中...");
                // Both outcomes replace the wait dialog with a result tip and then call
                // AdHelper.requestOnePermission with the activity; onStart does nothing.
                DownloadListener downloadListener = new DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(int count) {
                        Log.i(TAG,"tongbu onFinish");
                        TipDialog.show("成功同步" + count + "条数据!", WaitDialog.TYPE.SUCCESS);
                        AdHelper.requestOnePermission(activity);
                    }

                    @Override
                    public void onFail(String errorInfo) {
                        Log.i(TAG,"tongbu onFail");
                        TipDialog.show("同步失败!", WaitDialog.TYPE.ERROR);
                        AdHelper.requestOnePermission(activity);
                    }
                };

                File filesDir = ContextUtils.getApplicationContext().getFilesDir();
                // The server version becomes the file name; for example, version v3 gives
                // <filesDir>/v3.txt.
                String questionPath = filesDir.getPath() + "/" + netQuestionVersion + ".txt";
                // A version containing path segments such as ../ would resolve outside filesDir.
                // Such names end through onFail before any request is made.
                if (!isInsideDirectory(filesDir, new File(questionPath))) {
                    Log.e(TAG, "question bank file name rejected:" + netQuestionVersion);
                    downloadListener.onFail("invalid file name");
                    return;
                }
                downloadQuestionBank(netQuestionDownUrl, questionPath,downloadListener,bankName);
            }
        });
    }

    /**
     * Fetches the file and hands a successful response to writeResponseToDisk. A non-2xx status or
     * a transport error goes to onFail with the same message.
     */
    public void downloadQuestionBank(String downloadUrl, String path,DownloadListener downloadListener,String bankName) {
        // Removes the base URL text, treated as a regular expression, from the link. A link on the
        // same host becomes a path that Retrofit resolves against baseUrl, while a link on another
        // host stays absolute.
        downloadUrl = downloadUrl.replaceAll(baseUrl, "");
        Log.i(TAG, "question bank url:" + downloadUrl);
        Call<ResponseBody> call = dataSource.downloadQuestionBank(downloadUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    downloadListener.onFail("download error");
                    return;
                }
                // Retrofit delivers Android callbacks on the main thread, so the copy, parsing and
                // database work are posted to a background task instead of running here.
                writeResponseToDisk(path, response,downloadListener,bankName);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                 downloadListener.onFail("download error");
                Log.e(TAG, "downloadQuestionBank onFailure:" + t.getMessage());
            }
        });
    }


    /**
     * Runs in a background task. It saves the streamed body to path, decodes the bank, parses it
     * into QuestionBean objects, replaces the matching table and records the installed version,
     * then calls onFinish with the parsed count.
     */
    private void writeResponseToDisk(String path, Response<ResponseBody> response,DownloadListener downloadListener,String bankName) {
        BackgroundTaskUtils.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "writeResponseToDisk");
                File file = new File(path);
                // The streamed body must be consumed here; writeFileFromIS closes it.
                InputStream inputStream = response.body().byteStream();
                if (!writeFileFromIS(file, inputStream,downloadListener)) return;
                Gson gson = new Gson();
                // The decoding call receives bankName, not path. The literal string "error" is its
                // failure result and ends the sync through onFail.
                String data = RSAUtils.decryptRSA(bankName);
                if(data.equals("error")){
                    downloadListener.onFail("error");
                    return;
                }
                // Deletes escaped line breaks written as the two-character text \r\n or \n inside
                // the JSON, not real newline characters.
                data = data.replaceAll("\\\\r\\\\n","").replaceAll("\\\\n","");
                // Unquotes arrays that were stored as strings, turning "[ into [ and ]" into ].
                data = data.replaceAll("\"\\[","[").replaceAll("]\"","]");
                // Turns each escaped quote into a single quote. For example, "k":"[\"A\",\"B\"]"
                // becomes "k":[\"A\",\"B\"] and then "k":['A','B'], which Gson's lenient string
                // parsing reads as an array of two strings.
                data = data.replaceAll("\\\\\"","'");
                List<QuestionBean> questionBeans = gson.fromJson(data, new TypeToken<ArrayList<QuestionBean>>(){}.getType());
                // Each branch empties its table before inserting, so the table ends up holding
                // exactly this download. A bankName that matches no branch changes nothing but
                // still reaches onFinish.
                if (bankName.equals(SpConstant.BAIKE_CUSTOM_NAME)) {
                    // 删除数据库
                    GreenDaoUtils.deleteAllQuestionItems();
                    // 重新获取数据插入数据库
                    GreenDaoUtils.insertAllQuestionItems(BeanUtils.questionBeanToItem(questionBeans));

                    String netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.NET_QUESTION_DOWNURL);
                    String netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.NET_QUESTION_VERSION);

                    // The server values are recorded as current only after the insert, so the next
                    // up-to-date check in downloadQuestionBank skips this version.
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_QUESTION_DOWNURL, netQuestionDownUrl);
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_QUESTION_VERSION, netQuestionVersion);


                    // The same values are also stored under the BAIKE-specific current keys.
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_BAIKE_DOWNURL, netQuestionDownUrl);
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_BAIKE_VERSION, netQuestionVersion);
                }else if(bankName.equals(SpConstant.HISTORY_CUSTOM_NAME)){
                    // 删除数据库
                    GreenDaoUtils.deleteAllHistoryQuestionItems();
                    // 重新获取数据插入数据库
                    GreenDaoUtils.insertAllHistoryQuestionItems(BeanUtils.historyQuestionBeanToItem(questionBeans));

                    String netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_HISTORY_DOWNURL);
                    String netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_HISTORY_VERSION);

                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_HISTORY_DOWNURL, netQuestionDownUrl);
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_HISTORY_VERSION, netQuestionVersion);
                }else if(bankName.equals(SpConstant.JIANFEN_CUSTOM_NAME)){
                    // 删除数据库
                    GreenDaoUtils.deleteAllJianfenQuestionItems();
                    // 重新获取数据插入数据库
                    GreenDaoUtils.insertAllJianfenQuestionItems(BeanUtils.jianfenQuestionBeanToItem(questionBeans));

                    String netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_JIAFEN_DOWNURL);
                    String netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_JIAFEN_VERSION);

                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_JIAFEN_DOWNURL, netQuestionDownUrl);
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_JIAFEN_VERSION, netQuestionVersion);
                }else if(bankName.equals(SpConstant.ELEC_CUSTOM_NAME)) {
                    // 删除数据库
                    GreenDaoUtils.deleteAllElecQuestionItems();
                    // 重新获取数据插入数据库
                    GreenDaoUtils.insertAllElecQuestionItems(BeanUtils.elecQuestionBeanToItem(questionBeans));

                    String netQuestionDownUrl = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_ELEC_DOWNURL);
                    String netQuestionVersion = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_ELEC_VERSION);

                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_ELEC_DOWNURL, netQuestionDownUrl);
                    SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.CURRENT_TEST_ELEC_VERSION, netQuestionVersion);
                }
                // The count reported is the number of parsed beans, which the success tip shows.
                downloadListener.onFinish(questionBeans.size());
            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
     * appended so a sibling such as files2 does not count as inside files, and the directory
     * itself does not match either. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 写入文件，失败时通知 onFail 并返回 false
     */
    private boolean writeFileFromIS(File file, InputStream is,DownloadListener downloadListener) {
        downloadListener.onStart();
        if (!file.exists()) {
            // mkdir creates only the last missing directory level.
            if (!file.getParentFile().exists()) file.getParentFile().mkdir();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "createNewFile:" + e.getMessage());

                downloadListener.onFail("createNewFile IOException");
            }
        }
        OutputStream os = null;
        try {
            // FileOutputStream truncates an existing file, so a repeated download of the same
            // version overwrites it.
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte data[] = new byte[sBufferSize];
            // Copies up to sBufferSize bytes per read until read returns -1 at the end of the
            // stream.
            for (int len; (len = is.read(data, 0, sBufferSize)) != -1; ) {
                os.write(data, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "write file error:" + e.getMessage());
            downloadListener.onFail("IOException");
            // Only a read or write failure returns false, and the caller then stops without
            // decoding or parsing.
            return false;
        } finally {
            // Both streams are closed whether or not copying succeeded; close errors are only
            // logged.
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "input close error:" + e.getMessage());
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, "output close error:" + e.getMessage());
                }
            }
        }
        return true;
    }
}
