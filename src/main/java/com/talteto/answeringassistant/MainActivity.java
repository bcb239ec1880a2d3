/*
 * Home screen of the app: its cards open the OCR screens, a permission screen and practice
 * screens, and a "Mine" bottom sheet offers share, feedback, update, privacy and terms entries.
 * onCreate binds views, shows a notice from cached preferences and calls initAppConfig. That
 * method's two network callbacks write startup and version data into the NETWORK_SP preferences.
 * checkUpdate, showNotice and the question-bank checks read those values back, so what they show
 * depends on the last reply stored. onResume reruns the update check and loads ads through one of
 * two helpers, chosen by the stored CUR_AD_TAG.
 */
package com.talteto.answeringassistant;

import static com.talteto.answeringassistant.Constant.SpConstant.*;
import static com.talteto.answeringassistant.ad.AdConstants.YOULIANGHUI_TAG;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.baidu.mobstat.StatService;
import com.talteto.answeringassistant.Bean.StartUpResp;
import com.talteto.answeringassistant.Bean.VersionResp;
import com.talteto.answeringassistant.Contents.PhotoOcrActivity;
import com.talteto.answeringassistant.Contents.ScreenshotOcrActivity;
import com.talteto.answeringassistant.Contents.ShareActivity;
import com.talteto.answeringassistant.Contents.TestActivity;
import com.talteto.answeringassistant.Contents.privacy.PermissionActivity;
import com.talteto.answeringassistant.Contents.privacy.PrivacyActivity;
import com.talteto.answeringassistant.Contents.privacy.TermsActivity;
import com.talteto.answeringassistant.JdtAd.JdtAdHelper;
import com.talteto.answeringassistant.Network.NetworkDataSource;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.ContextUtils;
import com.talteto.answeringassistant.Utils.PermissionUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.Utils.ToastUtils;
import com.talteto.answeringassistant.Utils.UpdateUtils;
import com.talteto.answeringassistant.ad.AdHelper;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.BottomDialog;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialogx.style.MIUIStyle;
import com.kongzue.dialogx.style.MaterialStyle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for all eight cards and the profile button, so onClick
 * tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private String TAG = "MainActivity";
    /**
     * These annotated view fields are assigned only by AnnotateUtil.initBindView in onCreate;
     * nothing else in this class sets them.
     */
    @BindView(id = R.id.btn_my)
    ImageView myBtn;
    @BindView(id = R.id.card_AI_assist)
    CardView assistCard;
    @BindView(id = R.id.card_photo_ocr)
    CardView photoOcrCard;
    @BindView(id = R.id.card_screen_ocr)
    CardView screenOcrCard;
    @BindView(id = R.id.card_country_practice)
    CardView countryCard;
    @BindView(id = R.id.card_history_practice)
    CardView historyCard;
    @BindView(id = R.id.card_12123_practice)
    CardView oneTwoOneCard;
    @BindView(id = R.id.card_elec_practice)
    CardView elecCard;
    @BindView(id = R.id.card_update_database)
    CardView updateCard;

    @BindView(id = R.id.ad_container) FrameLayout adContainer;
    /**
     * Re-read from CUR_AD_TAG on every onResume, so a tag stored during this session takes effect
     * the next time the activity resumes.
     */
    private String curAdTag;
    private boolean needOpenFloat = false;
    /**
     * The field initializer makes this the activity itself. Anonymous listeners below use it
     * because inside them `this` is the listener, not the activity.
     */
    private Context mContext = this;
    /**
     * Set to true once the mandatory-update dialog is shown, and cleared when either of its
     * buttons is tapped. The next onResume can then show the dialog again if the app is still out
     * of date.
     */
    private boolean hasShowUpdate = false;
    /**
     * Shared by showNotice and the startup callback, so the notice appears at most once per
     * activity instance even when both paths meet the display rule.
     */
    private boolean hasShowNotice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.makeStatusBarTransparent(this);
        // Must run before the setOnClickListener calls below, since the bound fields are still
        // null until it fills them.
        AnnotateUtil.initBindView(this);

        updateCard.setOnClickListener(this);
        assistCard.setOnClickListener(this);
        photoOcrCard.setOnClickListener(this);
        screenOcrCard.setOnClickListener(this);
        countryCard.setOnClickListener(this);
        historyCard.setOnClickListener(this);
        oneTwoOneCard.setOnClickListener(this);
        elecCard.setOnClickListener(this);
        myBtn.setOnClickListener(this);

        AdHelper.requestOnePermission(this);  //广告权限仅询问一次

        // On a new instance the flag is still false, so the notice cached from an earlier launch
        // is checked here, before the startup reply arrives.
        if(!hasShowNotice) {
            showNotice();
        }
        // Starts two asynchronous requests; their callbacks refresh the cached values and may show
        // the notice and update dialogs later.
        initAppConfig();
    }

    private void showNotice() {
        // Shows only when NOTICE_OPEN is 1 and NOTICE_VERSION is either 0, which matches every
        // build, or equal to the installed version code. For example, with NOTICE_VERSION 12 a
        // build with code 12 sees it and a build with code 13 does not.
        if(SPUtils.getInstance(NETWORK_SP).getInt(NOTICE_OPEN) == 1 &&
                (SPUtils.getInstance(NETWORK_SP).getInt(NOTICE_VERSION) == 0 ||
                        ContextUtils.getVersionCode() == SPUtils.getInstance(NETWORK_SP).getInt(NOTICE_VERSION))) {
            new MessageDialog(SPUtils.getInstance(NETWORK_SP).getString(NOTICE_TITLE),
                    SPUtils.getInstance(NETWORK_SP).getString(NOTICE_CONTENT), "知道了")
                    .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                    .setStyle(MaterialStyle.style())
                    .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            Log.i(TAG, "notice: ok");
                            return false;
                        }
                    }).show();
            // Set only when the dialog is actually shown, so if the cached values fail the rule,
            // the fresh startup reply can still show the notice.
            hasShowNotice = true;
        }
    }

    /**
     * Acts only when IS_REQUIRED is 1. Non-mandatory updates are offered only through the update
     * card in the Mine sheet. Called from onResume and again after the version reply is stored.
     */
    private void checkUpdate() {
        if(SPUtils.getInstance(NETWORK_SP).getInt(IS_REQUIRED) == 1) {
            String version = ContextUtils.getVersion();
            String updateVersion = SPUtils.getInstance(NETWORK_SP).getString(UPDATE_VERSION);
            // compareVersion orders the dotted parts as numbers, so "1.10" is above "1.9".
            // An empty installed version always counts as out of date.
            if(!"".equals(version) && compareVersion(version, updateVersion) >= 0) {  //判断是否是最新版本
            } else {
                // onResume and the version callback can both get here while the dialog is open;
                // this guard keeps a second copy from stacking.
                if(hasShowUpdate) return;
                // Not cancelable, so only the two buttons close it. OK opens UPDATE_URL1 with
                // ACTION_VIEW; the other button starts the in-app download dialog.
                new MessageDialog("发现新版本",
                        SPUtils.getInstance(NETWORK_SP).getString(UPDATE_SUMMARY),
                        "跳转官网下载", "直接下载更新")
                        .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                        .setStyle(MIUIStyle.style())
                        .setCancelable(false)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog dialog, View v) {
                                Uri uri = Uri.parse (SPUtils.getInstance(NETWORK_SP).getString(UPDATE_URL1));
                                Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                                startActivity (intent);
                                // Clearing the flag lets the next onResume, for instance after
                                // returning from the browser, show the dialog again while the
                                // version is still behind.
                                hasShowUpdate = false;
                                return false;
                            }
                        })
                        .setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog dialog, View v) {
                                UpdateUtils.showDownloadProgressDialog(MainActivity.this);
                                hasShowUpdate = false;
                                return false;
                            }
                        }).show();
                // Set after show(), so calls made while the dialog is up return early at the guard
                // above.
                hasShowUpdate = true;
            }
        }
    }

    /**
     * 按点分段比较版本号：位数多的数字段更大，位数相同的逐字比较，缺少的段最小，如 "1.10" 高于 "1.9"
     */
    private static int compareVersion(String version, String other) {
        // split takes a regex, so the dot is escaped to match it literally. An empty string splits
        // into a single empty segment.
        String[] a = version.split("\\."), b = other.split("\\.");
        // Runs to the length of the longer array; a segment missing on one side compares as "".
        for (int i = 0; i < a.length || i < b.length; i++) {
            String x = i < a.length ? a[i] : "", y = i < b.length ? b[i] : "";
            // Comparing lengths first gives numeric order without parsing: "10" against "9" gives
            // 2 - 1 = 1. Equal lengths fall back to String.compareTo, which orders digits
            // numerically, so "12" against "15" is negative. As a side effect, "01" ranks above
            // "1". Only the sign of the result carries meaning.
            int diff = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (diff != 0) return diff;
        }
        // Reached only when every segment matches, for example "2.3" against "2.3". "1.0" against
        // "1" does not get here: the extra "0" segment against "" returns 1.
        return 0;
    }

    /**
     * Opens PermissionActivity; no service is started directly here.
     */
    public void startFloatingService(){
        startActivity(new Intent(this, PermissionActivity.class));
    }

    public void startPhotoOcr() {
        startActivity(new Intent(this, PhotoOcrActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses whatever version data is stored at this moment. Before this launch's version reply
        // arrives, that is the data saved by an earlier run.
        checkUpdate();
        curAdTag = SPUtils.getInstance(NETWORK_SP).getString(CUR_AD_TAG);
        // The constant is on the left, so a null or unknown tag falls through to the AdHelper
        // branch instead of throwing.
        if(YOULIANGHUI_TAG.equals(curAdTag)) {
            JdtAdHelper.loadIAD(this);
            JdtAdHelper.refreshExpressAd(this, adContainer);
        } else {
            // Default ad path: it preloads a video ad and fills adContainer with an express ad.
            AdHelper.loadVideoAd();
            AdHelper.loadExpressAd(adContainer, this, this);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_AI_assist:
                startFloatingService();
                break;
            case R.id.card_photo_ocr:
                startPhotoOcr();
                break;
            case R.id.card_screen_ocr:
                startScreenOcr();
                break;
            case R.id.card_country_practice:
                // Each practice card passes its bank name to ifNewestQuestionBank. That method
                // decides whether to open practice directly or to prompt for a download first.
                ifNewestQuestionBank(BAIKE_CUSTOM_NAME);
                break;
            case R.id.card_history_practice:
                ifNewestQuestionBank(HISTORY_CUSTOM_NAME);
                break;
            case R.id.card_12123_practice:
                ifNewestQuestionBank(JIANFEN_CUSTOM_NAME);
                break;
            case R.id.card_elec_practice:
                ifNewestQuestionBank(ELEC_CUSTOM_NAME);
                break;
            case R.id.card_update_database:
                // The update card always downloads the BAIKE bank, whichever practice type the
                // user last opened.
                NetworkDataSource.getInstance().downloadQuestionBank(BAIKE_CUSTOM_NAME, this);
                break;
            case R.id.btn_my:
                // These two calls only write the accessibility state to the log; they do not
                // affect the sheet.
                Log.i(TAG, "isAccessServiceRunning" + PermissionUtils.isAccessServiceRunning(this));
                Log.i(TAG, "isAccessibilitySettingsOn" + PermissionUtils.isAccessibilitySettingsOn(this));
                // The sheet inflates fragment_my, and onBind attaches the five card listeners each
                // time the view is bound.
                BottomDialog.show("我的", "", new OnBindView<BottomDialog>(R.layout.fragment_my) {
                    @Override
                    public void onBind(BottomDialog dialog, View v) {
                        (v.findViewById(R.id.share_card)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, ShareActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                        (v.findViewById(R.id.feedback_card)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The input dialog cannot be cancelled by tapping outside; both of
                                // its buttons end by dismissing the enclosing bottom sheet.
                                new InputDialog("意见反馈", "请输入反馈内容，或者加q群：123456789进行问题反馈。",
                                        "确定", "取消", "")
                                        .setCancelable(false)
                                        .setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                                            @Override
                                            public boolean onClick(InputDialog inputDialog, View v, String inputStr) {
                                                // The feedback text goes out only as the label of a
                                                // "feedback" statistics event with count 1; this
                                                // code sends it nowhere else.
                                                StatService.onEvent(MainActivity.this, "feedback", inputStr, 1);
                                                TipDialog.show("反馈成功", WaitDialog.TYPE.SUCCESS);
                                                // `dialog` here is the enclosing BottomDialog from
                                                // onBind, not the InputDialog, so the whole sheet
                                                // closes.
                                                dialog.dismiss();
                                                return false;
                                            }
                                        }).setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        dialog.dismiss();
                                        return false;
                                    }
                                })
                                        .setStyle(MIUIStyle.style())
                                        .setTheme(DialogX.THEME.LIGHT)
                                        .show();
                            }
                        });
                        (v.findViewById(R.id.update_card)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Unlike checkUpdate, this manual check ignores IS_REQUIRED and
                                // hasShowUpdate, and its dialogs can be dismissed.
                                String version = ContextUtils.getVersion();
                                String updateVersion = SPUtils.getInstance(NETWORK_SP).getString(UPDATE_VERSION);
                                // This is the reverse of the test in checkUpdate: an empty
                                // version, or one below UPDATE_VERSION by compareVersion, counts as
                                // out of date.
                                if("".equals(version) || compareVersion(version, updateVersion) < 0) {  //判断是否是最新版本
                                    // The direct-download button appears only when the version
                                    // reply stored a non-empty UPDATE_URL2.
                                    if("".equals(SPUtils.getInstance(NETWORK_SP).getString(UPDATE_URL2))){
                                        // A one-button variant that only links to UPDATE_URL1.
                                        new MessageDialog("发现新版本",
                                                SPUtils.getInstance(NETWORK_SP).getString(UPDATE_SUMMARY),
                                                "跳转官网下载")
                                                .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                                                .setStyle(MIUIStyle.style())
                                                .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                                    @Override
                                                    public boolean onClick(MessageDialog dialog, View v) {
                                                        Uri uri = Uri.parse (SPUtils.getInstance(NETWORK_SP).getString(UPDATE_URL1));
                                                        Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                                                        startActivity (intent);
                                                        return false;
                                                    }
                                                }).show();
                                    } else {
                                        new MessageDialog("发现新版本",
                                                SPUtils.getInstance(NETWORK_SP).getString(UPDATE_SUMMARY),
                                                "跳转官网下载", "直接下载更新")
                                                .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                                                .setStyle(MIUIStyle.style())
                                                .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                                    @Override
                                                    public boolean onClick(MessageDialog dialog, View v) {
                                                        Uri uri = Uri.parse (SPUtils.getInstance(NETWORK_SP).getString(UPDATE_URL1));
                                                        Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                                                        startActivity (intent);
                                                        return false;
                                                    }
                                                })
                                                .setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                                                    @Override
                                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                                        UpdateUtils.showDownloadProgressDialog(mContext);
                                                        return false;
                                                    }
                                                })
                                                .show();
                                    }
                                } else {
                                    // Shown when the installed version is equal to or above
                                    // UPDATE_VERSION by compareVersion.
                                    TipDialog.show("当前已是最新版本", WaitDialog.TYPE.WARNING);
                                }
                            }
                        });
                        (v.findViewById(R.id.privacy_card)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, PrivacyActivity.class);
                                startActivity(intent);
                            }
                        });
                        (v.findViewById(R.id.terms_card)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, TermsActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });
                break;
        }
    }

    private void startScreenOcr() {
        startActivity(new Intent(this, ScreenshotOcrActivity.class));
    }

    /**
     * Passes the bank name to TestActivity under the extra key "customName".
     */
    private void JumpToTestPage(String customName){
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("customName", customName);
        startActivity(intent);
    }

    /**
     * Each bank has two stored strings: the TEST_ version it compares against and the
     * CURRENT_TEST_ version already downloaded. An unrecognised name leaves both as "", which
     * leads to the "not fetched" dialog. The versions are compared with equals, not
     * compareVersion, so any difference at all counts as an update.
     */
    private void ifNewestQuestionBank(final String customName) {
        String testVersion = "";
        String currentVersion = "";
        if (customName.equals(BAIKE_CUSTOM_NAME)) {
            testVersion = SPUtils.getInstance(NETWORK_SP).getString(TEST_BAIKE_VERSION);
            currentVersion = SPUtils.getInstance(NETWORK_SP).getString(CURRENT_TEST_BAIKE_VERSION);
        } else if (customName.equals(HISTORY_CUSTOM_NAME)) {
            testVersion = SPUtils.getInstance(NETWORK_SP).getString(TEST_HISTORY_VERSION);
            currentVersion = SPUtils.getInstance(NETWORK_SP).getString(CURRENT_TEST_HISTORY_VERSION);
        } else if (customName.equals(JIANFEN_CUSTOM_NAME)) {
            testVersion = SPUtils.getInstance(NETWORK_SP).getString(TEST_JIAFEN_VERSION);
            currentVersion = SPUtils.getInstance(NETWORK_SP).getString(CURRENT_TEST_JIAFEN_VERSION);
        } else if (customName.equals(ELEC_CUSTOM_NAME)) {
            testVersion = SPUtils.getInstance(NETWORK_SP).getString(TEST_ELEC_VERSION);
            currentVersion = SPUtils.getInstance(NETWORK_SP).getString(CURRENT_TEST_ELEC_VERSION);
        }
        // Practice opens directly only when both strings match and a bank has been downloaded. For
        // example, "3" against "3" opens it, while "" against "" falls through to the next branch.
        if (testVersion.equals(currentVersion) && !"".equals(currentVersion)) {
            JumpToTestPage(customName);
        } else if ("".equals(currentVersion)){
            // With no bank downloaded, "暂不更新" only closes the dialog, since there is nothing to
            // practise on.
            new MessageDialog("同步题库", "未获取当前类型练习题库，请更新题库", "更新", "暂不更新")
                    .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                    .setStyle(MIUIStyle.style())
                    .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            Log.i(TAG, "if update: ok");
                            // Only starts the download; practice is not opened afterwards, so the
                            // user taps the card again.
                            NetworkDataSource.getInstance().downloadQuestionBank(customName, MainActivity.this);
                            return false;
                        }
                    }).setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                @Override
                public boolean onClick(MessageDialog dialog, View v) {
                    Log.i(TAG, "if update: cancel");
                    return false;
                }
            }).show();
        } else if (!testVersion.equals(currentVersion)){
            new MessageDialog("同步题库", "检测到最新题库，请更新题库", "更新", "下次更新")
                    .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                    .setStyle(MIUIStyle.style())
                    .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            Log.i(TAG, "if update: ok");
                            NetworkDataSource.getInstance().downloadQuestionBank(customName, MainActivity.this);
                            return false;
                        }
                    })
                    .setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            Log.i(TAG, "if update: cancel");
                            // Declining the update still opens practice with the older bank
                            // already on the device.
                            JumpToTestPage(customName);
                            return false;
                        }
                    }).show();
        }
    }


    /**
     * The two requests are independent, and the order in which their callbacks arrive is not
     * fixed.
     */
    private void initAppConfig() {
        NetworkDataSource.getInstance().startUp(new Callback<StartUpResp>() {
            @Override
            public void onResponse(Call<StartUpResp> call, Response<StartUpResp> response) {
                // Any status from 400 up is only logged, and the values cached from earlier runs
                // stay in place.
                if (response.code() >= 400) {
                    Log.e(TAG, "连接服务器失败，请检查网络");
                    return;
                }
                response.body().show();
                StartUpResp.data data = response.body().getData();

                String netQuestionVersion = data.getQuestion_version();
                String question_downurl = data.getQuestion_downurl();
                // All startup fields are stored before the notice check, so the next launch's
                // showNotice sees this reply even if nothing is shown now.
                SPUtils.getInstance(NETWORK_SP).put(NET_QUESTION_DOWNURL, question_downurl);
                SPUtils.getInstance(NETWORK_SP).put(NET_QUESTION_VERSION, netQuestionVersion);
                SPUtils.getInstance(NETWORK_SP).put(SHARE_LOGO, data.getShare_logo());
                SPUtils.getInstance(NETWORK_SP).put(SHARE_URL, data.getShare_url());
                SPUtils.getInstance(NETWORK_SP).put(WEBSITE, data.getWebsite());
                SPUtils.getInstance(NETWORK_SP).put(NOTICE_OPEN, data.getNotice_open());
                SPUtils.getInstance(NETWORK_SP).put(NOTICE_VERSION, data.getNotice_version());
                SPUtils.getInstance(NETWORK_SP).put(NOTICE_CONTENT, data.getNotice_content());
                SPUtils.getInstance(NETWORK_SP).put(NOTICE_TITLE, data.getNotice_title());

                // Applies the same rule as showNotice, but to the fresh reply. hasShowNotice stops
                // a second copy when the cached notice was already shown in onCreate.
                if(!hasShowNotice && data.getNotice_open() == 1 &&
                        (data.getNotice_version() == 0 || ContextUtils.getVersionCode() == data.getNotice_version())) {
                    new MessageDialog(data.getNotice_title(), data.getNotice_content(), "知道了")
                            .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                            .setStyle(MaterialStyle.style())
                            .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog dialog, View v) {
                                    Log.i(TAG, "notice: ok");
                                    return false;
                                }
                            }).show();
                    hasShowNotice = true;
                }

                // After 5000 ms on the main thread, the stored CURRENT_QUESTION_VERSION is
                // compared with the version just received. netQuestionVersion is captured from the
                // enclosing callback.
                BackgroundTaskUtils.postMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String currentVersion = SPUtils.getInstance(NETWORK_SP).getString(CURRENT_QUESTION_VERSION);
                        // With no bank on record, the BAIKE bank downloads without asking. With a
                        // different version, the user is asked first. With matching versions, the
                        // else branch requests the ad permission instead.
                        if("".equals(currentVersion) || !currentVersion.equals(netQuestionVersion)){
                            Log.i(TAG,"get newest question bank");
                            if("".equals(currentVersion)) {
                                NetworkDataSource.getInstance().downloadQuestionBank(BAIKE_CUSTOM_NAME, MainActivity.this);
                            } else {
                                new MessageDialog("同步题库", "检测发现云端最新题库，是否现在更新？", "更新", "暂不更新")
                                        .setButtonOrientation(LinearLayout.VERTICAL).setTheme(DialogX.THEME.LIGHT)
                                        .setStyle(MIUIStyle.style())
                                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog dialog, View v) {
                                                Log.i(TAG, "if update: ok");
                                                NetworkDataSource.getInstance().downloadQuestionBank(BAIKE_CUSTOM_NAME, MainActivity.this);
                                                return false;
                                            }
                                        })
                                        .setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog dialog, View v) {
                                                Log.i(TAG, "if update: cancel");
                                                return false;
                                            }
                                        }).show();
                            }
                        } else {
                            AdHelper.requestOnePermission(MainActivity.this);
                        }
                    }
                }, 5000);
            }

            @Override
            public void onFailure(Call<StartUpResp> call, Throwable t) {
                Log.e(TAG,"startUp onFailure");
                ToastUtils.showLongToast("应用请求网络失败，请检查是否授予APP联网权限与当前网络状态！");
            }
        });

        // onFailure is empty, so on a network error checkUpdate relies only on values stored
        // earlier.
        NetworkDataSource.getInstance().version(new Callback<VersionResp>() {
            @Override
            public void onResponse(Call<VersionResp> call, Response<VersionResp> response) {
                Log.i(TAG,"version onResponse");
                if (response.code() >= 400) {
                    Log.e(TAG, "连接服务器失败，请检查网络");
                    return;
                }
                VersionResp.data data = response.body().getData();
                // The values are stored before checkUpdate runs, so the check below sees this
                // reply.
                SPUtils.getInstance(NETWORK_SP).put(UPDATE_VERSION, data.getVersion());
                SPUtils.getInstance(NETWORK_SP).put(UPDATE_SUMMARY, data.getSummary());
                SPUtils.getInstance(NETWORK_SP).put(UPDATE_URL1, data.getUrl());
                SPUtils.getInstance(NETWORK_SP).put(UPDATE_URL2, data.getUrl2());
                SPUtils.getInstance(NETWORK_SP).put(IS_REQUIRED, data.getIs_required());
                // Can overlap with the check from onResume; hasShowUpdate keeps the mandatory
                // dialog from appearing twice.
                checkUpdate();
            }

            @Override
            public void onFailure(Call call, Throwable t) { }
        });
    }

    /**
     * Reads the class name of the top activity in the most recent task and tests whether it
     * contains TAG. For example, "com.talteto.answeringassistant.MainActivity" yields true.
     * Because it uses contains rather than equals, any class name that includes "MainActivity"
     * also matches.
     */
    private boolean isTopActivity(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Log.i(TAG, "isTopActivity = " + cn.getClassName());
        boolean isTop = cn.getClassName().contains(TAG);
        Log.i(TAG, "isTop = " + isTop);
        return isTop;
    }
}
