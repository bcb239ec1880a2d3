/*
 * Keeps a camera preview open and, while resumed, asks for a picture every second; CameraCallback
 * OCRs each picture and feeds the text back into searchInDb. searchInDb pulls runs of Chinese
 * characters and digits out of the text and joins them into a LIKE pattern with % around every
 * character. searchKey then queries the question table, falling back to shorter windows of the
 * pattern when the full one finds nothing. searchReg picks one matching QuestionItem, using the
 * OCR'd option text to choose among several hits, and setQuestionFloat renders it as HTML with the
 * answer in green. Camera permission is checked on create, and ads are shown or preloaded
 * according to a stored tag.
 */
package com.talteto.answeringassistant.Contents;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.JdtAd.JdtAdHelper;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.GreenDaoUtils;
import com.talteto.answeringassistant.Utils.GsonUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.ad.AdConstants;
import com.talteto.answeringassistant.ad.AdHelper;
import com.talteto.answeringassistant.cameraview.CameraView;
import com.talteto.answeringassistant.dbModule.QuestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhotoOcrActivity extends AppCompatActivity {

    /**
     * Package visible so CameraCallback logs under the same tag.
     */
    static String TAG = "PhotoOcrActivity";
    private static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; the rationale dialog
     * carries it through its arguments.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    @BindView(id = R.id.camera_view)
    private CameraView cameraView;

    @BindView(id = R.id.result_text)
    private TextView resultText;
    /**
     * Package visible because ShowResultRunnable writes the raw OCR text into it.
     */
    @BindView(id = R.id.pic_text)
    TextView picText;
    @BindView(id = R.id.img_screen)
    private ImageView imgScreen;

    /**
     * Rows from the latest LIKE query; every searchReg call overwrites it.
     */
    private List<QuestionItem> questionItemList;

    /**
     * keyNum counts the keywords collected in key; searchInDb resets both at the start of each
     * call.
     */
    private int keyNum = 0;
    private ArrayList<String> key = new ArrayList<>();
    /**
     * Written by CameraCallback from the OCR text and read by SearchRunnable and searchReg. Both
     * are set back to "" once a question is shown.
     */
    String title = "";
    String optionA = "";
    /**
     * The keywords joined without separators; searchReg may cut it so it starts at 词形 or 读音, and
     * the cut persists for later items in that loop.
     */
    private String oriKeyString;

    /**
     * Created in onResume and shut down in onPause, so the capture schedule exists only between
     * those two calls.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private CameraView.Callback mCallback = new CameraCallback(this);

    /**
     * Read through SPUtils in onCreate; it chooses between the JdtAdHelper and AdHelper calls in
     * onCreate and onDestroy.
     */
    private String curAdTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_ocr);
        StatusBarUtils.makeStatusBarTransparent(this);
        AnnotateUtil.initBindView(this);
        if (cameraView != null) {
            cameraView.addCallback(mCallback);
        }
        curAdTag = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CUR_AD_TAG);
        // Camera
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // When already granted, the preview starts at once. Otherwise the rationale dialog's
            // OK button issues the same request, or the request is made directly. Either way the
            // answer arrives in onRequestPermissionsResult.
            cameraView.start();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ConfirmationDialogFragment
                    .newInstance(R.string.camera_permission_confirmation,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION, R.string.camera_permission_not_granted)
                    .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }

        // A tag equal to AdConstants.YOULIANGHUI_TAG selects the JdtAdHelper calls; any other
        // value, including none, selects AdHelper. Each branch shows a full-screen ad and then
        // starts loading another.
        if (AdConstants.YOULIANGHUI_TAG.equals(curAdTag)) {
            JdtAdHelper.showFullScreenVideoAD(this);
            JdtAdHelper.loadIAD(this);
        } else {
            AdHelper.showFullVideoAd(this);
            AdHelper.loadVideoAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the preview and loads another ad through the same helper chosen by curAdTag.
        cameraView.stop();
        if (AdConstants.YOULIANGHUI_TAG.equals(curAdTag)) {
            JdtAdHelper.loadIAD(this);
        } else {
            AdHelper.loadVideoAd();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        // onPause closes the camera so other apps can use it; open it again once permitted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraView.start();
        }
        // A new pool is built on each resume because onPause shuts the previous one down, and a
        // shut-down executor accepts no new tasks.
        scheduledExecutorService = Executors.newScheduledThreadPool(10);
        //参数1 执行的任务
        //参数2，3第一次执行任务延迟的时间，之后每次任务执行的时间间隔
        //参数4 时间单位
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                BackgroundTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "schedule run take picture");
                        cameraView.takePicture();
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A single CAMERA permission was requested; empty arrays mean the request was
            // interrupted (e.g. the screen turned while the prompt was up), so it is dropped.
            if (permissions.length != 1 || grantResults.length != 1) {
                return;
            }
            // A denial only shows a toast; a later onResume still starts the preview if permission
            // has been granted by then.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_permission_not_granted,
                        Toast.LENGTH_SHORT).show();
            } else {
                cameraView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // shutdown stops further scheduled runs; capture tasks already posted to
        // BackgroundTaskUtils are outside this executor.
        scheduledExecutorService.shutdown();
        cameraView.stop();
        super.onPause();
    }

    /**
     * 从识别出的文字中提取连续的中文字符和数字作为关键词，拼成模糊查询条件后查询
     */
    final void searchInDb(String originStr) {
        Log.i(TAG, "searchInDb:" + originStr);
        // A run is only saved when a non-matching character follows it, so the appended "." closes
        // a run that reaches the end of the text.
        String oriStr = originStr + ".";
        String currentStr;
        key = new ArrayList<>();
        keyNum = 0;
        int tempStartIndex = -1;
        int tempEndIndex = -1;

        //遍历这个字符串，如果遇到的是中文字符或数字，将这个词放到一个容器中
        for (int j = 0; j < oriStr.length(); j++) {
            currentStr = oriStr.substring(j, j + 1);
            // A character in U+4E00–U+9FA5 or an ASCII digit extends the current run, and
            // tempEndIndex stays one past its last character. For "第3题 abc中国" this yields "第3题"
            // and "中国", with keyNum 2.
            if (currentStr.matches("[\\u4e00-\\u9fa5]") || currentStr.matches("[0-9]")) {
                if (tempStartIndex == -1) {
                    tempStartIndex = j;
                }
                tempEndIndex = j + 1;
            } else {
                if (tempStartIndex != -1) {

                    keyNum = keyNum + 1;
                    key.add(oriStr.substring(tempStartIndex, tempEndIndex));
                }
                tempStartIndex = -1;
            }
        }

        // Without keywords no query runs and the result view is left as it was.
        if (keyNum == 0) {
            //没有识别到关键词在控制台输出提示，方便后期调试
            Log.i(TAG, "keyNum == 0， return");
            return;
        }
        //将识别到的关键词整合成字符串
        oriKeyString = generalKey(0, key);
        StringBuilder finalString = new StringBuilder("%");
        for (int j = 0; j < oriKeyString.length(); j++) {
            finalString.append(oriKeyString.substring(j, j + 1)).append("%");
        }
        Log.i(TAG, "oriKeyString:" + finalString);
        searchKey(finalString.toString());
    }

    /**
     * Runs a LIKE query with res. A single row is shown at once; several rows are narrowed using
     * optionA if set, otherwise using the first option. Returns false when no rows match or, with
     * optionA empty, when an examined item has no options. Every other path returns true, which
     * makes searchKey stop trying shorter patterns.
     */
    private boolean searchReg(String res) {
        questionItemList = GreenDaoUtils.queryQuestionItemsLike(res);

        if (questionItemList.size() == 1) {
            setQuestionFloat(questionItemList.get(0));
            Log.i(TAG, "search result with reg:" + res);
            title = "";
            optionA = "";
            return true;
        } else if (questionItemList.size() == 0) {
            Log.i(TAG, "searchReg get size 0");
            return false;
        }
        // else if > 1
        Log.i(TAG, "search multi result with reg:" + res);
        // 识别到多个题目，但是有自己的答案，那么已答案的选项为准
        if (!"".equals(optionA)) {
            // 第一次循环 取两两的答案去匹配， 先匹配2个的
            for (QuestionItem item : questionItemList) {
                List<String> optionList = GsonUtils.stringToOptions(item.getOption());
                if (optionA.length() >= 2) {
                    for (int i = 0; i < optionA.length() - 1; i++) {
                        String curA = optionA.substring(i, i + 2);
                        if (optionList.size() > 0) {
                            for (String option : optionList) {
                                if (option.contains(curA)) {
                                    Log.i(TAG, "match option:" + item.getOption() + "and use:" + curA);
                                    setQuestionFloat(item);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // 第二次循环 取一个的答案去匹配，匹配1个
            for (QuestionItem item : questionItemList) {
                List<String> optionList = GsonUtils.stringToOptions(item.getOption());
                for (int i = 0; i < optionA.length(); i++) {
                    String curA = optionA.substring(i, i + 1);
                    if (optionList.size() > 0) {
                        for (String option : optionList) {
                            if (option.contains(curA)) {
                                Log.i(TAG, "match option:" + item.getOption() + "and use:" + curA);
                                setQuestionFloat(item);
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            // 题目没有答案，选项以第一个为准
            for (QuestionItem item : questionItemList) {
                List<String> optionList = GsonUtils.stringToOptions(item.getOption());
                if (optionList.size() == 0) {
                    return false;
                }
                // 词形的情况
                if (oriKeyString.contains("词形")) {
                    oriKeyString = oriKeyString.substring(oriKeyString.indexOf("词形"));
                }
                // 读音的情况
                if (oriKeyString.contains("读音")) {
                    oriKeyString = oriKeyString.substring(oriKeyString.indexOf("读音"));
                }
                for (int i = 0; i < oriKeyString.length(); i++) {
                    String curA = oriKeyString.substring(i, i + 1);
                    if (!curA.equals("%")) {
                        // 只有第一个选项
                        if (optionList.get(0).contains(curA)) {
                            Log.i(TAG, "match option:" + item.getOption());
                            setQuestionFloat(item);
                            return true;
                        }
                    }
                }
            }
            // No item matched, so the first row is shown.
            setQuestionFloat(questionItemList.get(0));
        }
        // Reached after several rows. In the optionA branch, true is returned here even when
        // neither pass showed a question.
        title = "";
        optionA = "";
        return true;
    }

    /**
     * Builds HTML from the question: the title and a divider, then the options labelled A. to F.
     * in order with the answer's option in green, then a red answer line. For answer "B",
     * rightAnswer is "B." and the second option turns green. Answers outside A to F become
     * "ABCDEF", and options past the sixth get an empty label; neither ever equals a label, so no
     * option turns green.
     */
    private void setQuestionFloat(QuestionItem question) {
        //读取这道题的选项，为空则不展示
        List<String> optionList = GsonUtils.stringToOptions(question.getOption());
        // Returning here leaves title and optionA uncleared.
        if (optionList == null) {
            Log.e(TAG, "optionList == null");
            return;
        }
        if (resultText == null) {
            return;
        }
        StringBuilder questionBuilder = new StringBuilder();
        questionBuilder.append("<big>" + question.getTitle() + "<br/>");
        questionBuilder.append("▂▂▂▂▂▂▂▂▂▂▂▂▂▂▂<br/></big>");

        String rightAnswer;
        switch (question.getAnswer()) {
            case "A":
                rightAnswer = "A.";
                break;
            case "B":
                rightAnswer = "B.";
                break;
            case "C":
                rightAnswer = "C.";
                break;
            case "D":
                rightAnswer = "D.";
                break;
            case "E":
                rightAnswer = "E.";
                break;
            case "F":
                rightAnswer = "F.";
                break;
            default:
                rightAnswer = "ABCDEF";
        }
        //逐个拼接选项
        for (int i = 0; i < optionList.size(); i++) {
            String answer = "";
            switch (i) {
                case 0:
                    answer = "A.";
                    break;
                case 1:
                    answer = "B.";
                    break;
                case 2:
                    answer = "C.";
                    break;
                case 3:
                    answer = "D.";
                    break;
                case 4:
                    answer = "E.";
                    break;
                case 5:
                    answer = "F.";
                    break;
            }
            if (answer.equals(rightAnswer)) {
                //正确答案文字颜色设置
                questionBuilder.append("<font color='#00FF00'><big>" + answer + optionList.get(i) + "</big></font><br/>");
            } else {
                questionBuilder.append("<big>" + answer + optionList.get(i) + "</big><br/>");
            }
        }
        final StringBuilder questionBuilderFinal = questionBuilder.append("<big>▂▂▂▂▂▂▂▂▂▂▂▂▂▂▂<br/><font color='#FF0000'>答案：" + question.getAnswer() + "</font></big>");
        title = "";
        optionA = "";

        // The view is updated through BackgroundTaskUtils.getMainHandler() because this runs from
        // SearchRunnable's task, not from the view's thread.
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                resultText.setText(Html.fromHtml(questionBuilderFinal.toString()));
            }
        });

    }

    /**
     * Tries the whole pattern first. If that finds nothing, it tries windows of 14, 12, 10 and
     * then 8 pattern characters at every offset, stopping at the first window that searchReg
     * accepts. Because the pattern alternates % and text, a 14-character window always holds 7
     * text characters. An 11-character key gives a 23-character pattern and window offsets 0 to 9.
     */
    private void searchKey(String key) {
        Log.i(TAG, "searchKey:" + key);

        if (!searchReg("%" + key + "%")) {
            int queryWordLen = 14;
            boolean isFind = false;
            while (queryWordLen >= 8) {
                // 长度为queryWordLen
                for (int i = 0; i <= key.length() - queryWordLen; i++) {
                    String temp = key.substring(i, i + queryWordLen);
                    // Windows containing either of these two fixed phrases are skipped.
                    if (temp.contains("中%华%人%民%共%和%国") || temp.contains("根%据%中%华%人%民")) {
                        continue;
                    }
                    Log.i(TAG, "general searchKey:" + temp);
                    if (searchReg("%" + temp + "%")) {
                        isFind = true;
                        break;
                    }
                }
                queryWordLen = queryWordLen - 2;
                // isFind exits the outer loop too; queryWordLen has already been lowered, but it
                // is not used afterwards.
                if (isFind) {
                    break;
                }
            }

        }
    }

    /**
     * 将 key 中从 offsetStart 开始的字符串依次拼接成一个 String
     */
    private String generalKey(int offsetStart, ArrayList<String> key) {
        // An offsetStart at or past key.size() yields an empty string.
        final StringBuilder result = new StringBuilder();
        for (int j = offsetStart; j < key.size(); j++) {
            result.append(key.get(j));
        }
        return result.toString();
    }

    /**
     * Rationale dialog for a permission request; its message, permissions, request code and denial
     * message travel in the arguments Bundle, which the framework keeps when the fragment is
     * recreated.
     */
    public static class ConfirmationDialogFragment extends DialogFragment {

        private static final String ARG_MESSAGE = "message";
        private static final String ARG_PERMISSIONS = "permissions";
        private static final String ARG_REQUEST_CODE = "request_code";
        private static final String ARG_NOT_GRANTED_MESSAGE = "not_granted_message";

        public static ConfirmationDialogFragment newInstance(@StringRes int message,
                                                             String[] permissions, int requestCode, @StringRes int notGrantedMessage) {
            ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_MESSAGE, message);
            args.putStringArray(ARG_PERMISSIONS, permissions);
            args.putInt(ARG_REQUEST_CODE, requestCode);
            args.putInt(ARG_NOT_GRANTED_MESSAGE, notGrantedMessage);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(args.getInt(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String[] permissions = args.getStringArray(
                                            ARG_PERMISSIONS);
                                    // The permissions array is required; a Bundle built without
                                    // one ends in IllegalArgumentException on OK.
                                    if (permissions == null) {
                                        throw new IllegalArgumentException();
                                    }
                                    // The result goes to the hosting activity's
                                    // onRequestPermissionsResult with the stored request code.
                                    ActivityCompat.requestPermissions(getActivity(),
                                            permissions, args.getInt(ARG_REQUEST_CODE));
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getActivity(),
                                            args.getInt(ARG_NOT_GRANTED_MESSAGE),
                                            Toast.LENGTH_SHORT).show();
                                }
                            })
                    .create();
        }
    }
}
