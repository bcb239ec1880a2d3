/*
 * Runs once per process start. It configures the statistics SDK, stores the application context,
 * initializes DialogX and sets statistics authorization from the saved sign flag. It then posts
 * one background task that opens the GreenDao database and requests the question-bank list. The
 * callback copies each recognised bank's download URL and version into the NETWORK_SP preferences
 * under the TEST_* keys. On termination it sends a local broadcast to stop the assistant service.
 */
package com.talteto.answeringassistant;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.mobstat.StatService;
import com.talteto.answeringassistant.Bean.GetQuestionResp;
import com.talteto.answeringassistant.Constant.BroadConstant;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.Network.NetworkDataSource;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.ContextUtils;
import com.talteto.answeringassistant.Utils.GreenDaoUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.kongzue.dialogx.DialogX;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 这个类可以获取到上下文，想要获取到必须在AndroidManifest.xml设置
 * 也可以在这里做一些初始化操作，例如初始化统计等SDK
 * 也可以在这里做一些退出账号或者结束程序的工作等
 */

public class AssistantApplication extends Application {
    private String TAG = "AssistantApplication";

    @Override
    public void onCreate() {
        // 初始化百度统计，参数为在百度统计申请的应用APPKEY
        StatService.setDebugOn(false);//上线时要关闭log
        StatService.setAppKey("YOUR_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);

        Log.i(TAG, "onCreate");
        super.onCreate();
        ContextUtils.setApplicationContext(this);
        DialogX.init(this);

        // The flag comes from the default preferences, not NETWORK_SP. Authorization is enabled
        // only when the stored text is exactly "true"; any other stored value disables it.
        String has_signed = SPUtils.getInstance().getString(SpConstant.HAS_SIGNED);
        Log.i(TAG,"has signed:"+has_signed);
        if (has_signed.equals("true"))
            StatService.setAuthorizedState(this,true);
        else
            StatService.setAuthorizedState(this,false);
        StatService.setOn(this,1);

        // Both steps run in one posted task, so the question request is only issued after
        // GreenDaoUtils.getInstance has returned.
        BackgroundTaskUtils.post(new Runnable() {
            @Override
            public void run() {
                GreenDaoUtils.getInstance(ContextUtils.getApplicationContext());  //初始化数据库
                netConfigInit();  //获取一些题库等的下载路径，以及版本信息
            }
        });
    }

    /**
     * Asynchronous, and it returns nothing: results reach callers only through the NETWORK_SP
     * values written in the callback.
     */
    private void netConfigInit() {
        NetworkDataSource.getInstance().getQuestion(new Callback<GetQuestionResp>() {
            @Override
            public void onResponse(Call<GetQuestionResp> call, Response<GetQuestionResp> response) {
                Log.i(TAG,"getQuestion onResponse");
                // Any status of 400 or above is treated as a failure and leaves the previously
                // saved URLs and versions untouched. Lower codes go on to read the body.
                if (response.code() >= 400) {
                    Log.e(TAG,"连接服务器失败，请检查网络");
                    return;
                }

                List<GetQuestionResp.Data> data_list = response.body().getData();
                // A null or empty list also keeps the old saved values, since nothing below it
                // runs.
                if (data_list == null || data_list.size() == 0)  {
                    Log.e(TAG,"data list is empty");
                    return;
                }

                Iterator<GetQuestionResp.Data> it = data_list.iterator();
                while (it.hasNext()) {
                    GetQuestionResp.Data data = it.next();
                    // Entries are routed by exact, case-sensitive custom_name. Unknown names are
                    // skipped. If two entries share a name, the later one overwrites, so for two
                    // "bktk" entries the saved baike URL and version both come from the second.
                    if (SpConstant.BAIKE_CUSTOM_NAME.equals( data.getCustom_name() ) ) {  //获取百科题库下载路径以及版本
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_BAIKE_DOWNURL, data.getDownurl());
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_BAIKE_VERSION, data.getVersion());
                    } else if  (SpConstant.HISTORY_CUSTOM_NAME.equals( data.getCustom_name() ) ) {  //获取历史题库下载路径以及版本
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_HISTORY_DOWNURL, data.getDownurl());
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_HISTORY_VERSION, data.getVersion());
                    } else if (SpConstant.JIANFEN_CUSTOM_NAME.equals( data.getCustom_name() ) ) {  //获取加分题库下载路径以及版本
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_JIAFEN_DOWNURL, data.getDownurl());
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_JIAFEN_VERSION, data.getVersion());
                    } else if (SpConstant.ELEC_CUSTOM_NAME.equals( data.getCustom_name() ) ) {  //获取电力题库下载路径以及版本
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_ELEC_DOWNURL, data.getDownurl());
                        SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.TEST_ELEC_VERSION, data.getVersion());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(TAG,"getQuestion onFailure");
                // On a transport failure only WEBSITE is cleared to an empty string. The TEST_*
                // keys keep whatever an earlier successful call stored.
                SPUtils.getInstance(SpConstant.NETWORK_SP).put(SpConstant.WEBSITE, ""); //连接服务器失败，那么当前的题库下载路径为空
            }
        });
    }


    /**
     * 发送广播到动态添加的服务广播接收器 关闭疑问解答服务
     */
    private void sendStopAssistServiceBroadcast() {
        // A local broadcast is delivered only to receivers registered through
        // LocalBroadcastManager in this process for the STOP_ASSI_SERVICE action.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AssistantApplication.this);
        Intent intent = new Intent(BroadConstant.STOP_ASSI_SERVICE);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "onTerminate");
        super.onTerminate();
        // The stop broadcast goes out only when onTerminate is called. Android invokes that only
        // in emulated process environments; on devices the process is killed without it.
        sendStopAssistServiceBroadcast();
    }
}
