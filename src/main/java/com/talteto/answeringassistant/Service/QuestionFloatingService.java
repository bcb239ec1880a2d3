/*
 * Shows a floating overlay window with the bank question and answer that match the question text
 * published through CurrentQuestionUtils. A LiveData observer receives each question, cuts it into
 * CJK and digit keys, and searches the database with a chain of ever looser LIKE patterns. One hit
 * is drawn at once. Several hits wait for the option observer to pick one by its first option. A
 * background loop polls once per second until the accessibility service and overlay permission are
 * available, then adds the window on the main thread. A local broadcast stops the service, and
 * both closing the window and destroying the service broadcast a stop to the assistant service.
 */
package com.talteto.answeringassistant.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.mobstat.StatService;
import com.talteto.answeringassistant.Constant.BroadConstant;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.ContextUtils;
import com.talteto.answeringassistant.Utils.CurrentQuestionUtils;
import com.talteto.answeringassistant.Utils.GreenDaoUtils;
import com.talteto.answeringassistant.Utils.GsonUtils;
import com.talteto.answeringassistant.Utils.PermissionUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.dbModule.QuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class QuestionFloatingService extends Service implements View.OnClickListener {

    private String TAG = "QuestionFloatingService";
    private TextView questionText, answerText;
    private ConstraintLayout resizeLayout, closeLayout;
    private View mFloatLayout;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Keys cut from the current question, in question order; searchInDb replaces the list for each
     * question and the scattered-character pass reads it again.
     */
    private ArrayList<String> key = new ArrayList<>();
    /**
     * oriKeyString is the full first-pass pattern that each side pass restarts from;
     * curReportTitle and curReportOption keep the raw question and latest option text for the
     * unmatched-question report.
     */
    private String oriKeyString, curReportOption, curReportTitle;
    /**
     * Rows from the latest database query; the option observer picks from them when a query
     * returned several rows.
     */
    private List<QuestionItem> questionItemList;
    /**
     * Set when a query returns more than one row, and cleared once the option observer has shown
     * one of them.
     */
    private boolean needMatchOption = false;
    /**
     * hasShowed ends the polling loop once the window is requested; needClose lets the loop exit
     * after the stop broadcast. The three search flags are true only while their pass runs.
     */
    private boolean hasShowed = false, secondSearch = false, searchStartSide = false, searchEndSide = false, needClose = false;
    /**
     * Number of keys in the current question; with more than three, the first key is left out of
     * both search patterns.
     */
    private int keyNum = 0;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy.
     */
    private IntentFilter intentFilter = new IntentFilter(BroadConstant.STOP_ASSI_FLOAT_SERVICE);
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //通知关闭
            Log.i(TAG,"stopSelf");
            // Setting needClose lets the polling thread, if it is still waiting for permissions,
            // return at its next check.
            needClose = true;
            stopSelf();
        }
    };

    /**
     * Shared LiveData holding the latest recognised question; it is observed forever, so the
     * observers are removed by hand in onDestroy.
     */
    private MutableLiveData<String> curQuestion = CurrentQuestionUtils.getCurQustion();
    private Observer questionObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            // Questions that arrive before the window views exist are dropped, because a failed
            // search writes to questionText.
            if (questionText == null) return;
            curReportTitle = s;
            String question;
            // Everything from the source marker on is cut before searching, while curReportTitle
            // keeps the full text for reporting.
            if (s.contains("来源：")) {
                question = s.substring(0, s.indexOf("来源："));
            } else {
                question = s;
            }
            searchInDb(question);
        }
    };
    private MutableLiveData<String> curOption = CurrentQuestionUtils.getCurOption();
    /**
     * Chooses among the rows of a multi-row query: the first row whose first option contains the
     * trimmed option text is shown, otherwise the first row.
     */
    private Observer optionObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            Log.i(TAG, "option change:" + s + ",needMatchOption:" + needMatchOption);
            curReportOption = s;
            // Option changes only matter while a multi-row result is waiting for a choice.
            if (!needMatchOption) return;
            // Returns early if a later query emptied the list while the flag was still set.
            if (questionItemList.size() <= 0) return;
            Loop:
            for (QuestionItem item : questionItemList){
                List<String> options = GsonUtils.stringToOptions(item.getOption());
                if (options.size() <= 0) continue;
                String leftOption = options.get(0);
                // Only each row's first option is compared, by substring, so a short option text
                // matches any row whose first option contains it.
                if (leftOption.contains(s.trim())){
                    Log.i(TAG, "match option:" + item.getOption());
                    setQuestionFloat(item);
                    needMatchOption = false;
                    break Loop;
                }
            }
            // No row matched, so the flag is still set; the first row is shown as a fallback and
            // the wait ends.
            if (needMatchOption){
                needMatchOption = false;
                setQuestionFloat(questionItemList.get(0));
            }
        }
    };
    /**
     * Chooses which end searchKey trims next; it is a field, so the alternation carries over from
     * one question to the next.
     */
    private boolean isEnd = true;

    public QuestionFloatingService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the first-pass LIKE pattern from the question and starts the search chain, which ends
     * in a shown answer, a wait for the option, or the no-match text.
     */
    private void searchInDb(String question) {
        Log.i(TAG, "searchInDb:" + question);
        // A leading item number and its dot are stripped. For example, "3.中国首都" becomes
        // "中国首都".
        if (Pattern.matches("[0-9]+\\..*", question)) {
            question = question.substring(question.indexOf(".") + 1);
        }
        // The trailing non-matching "." ends the last run, so a run reaching the end of the
        // question is still added inside the loop.
        question = question + ".";
        // Key state is rebuilt for every question, so the later passes read only this question's
        // keys.
        key = new ArrayList<>();
        keyNum = 0;
        int runStart = -1;
        int runEnd = -1;
        // This splits the text into runs of CJK characters or digits, and each run becomes one
        // key. A run is added when a different character follows it. For example, "中国，首都是"
        // gives the keys ["中国", "首都是"] and keyNum 2.
        for (int i = 0; i < question.length(); i++) {
            String charItem = question.substring(i, i + 1);
            if (charItem.matches("[\\u4e00-\\u9fa5]") || charItem.matches("[0-9]")) {
                if (runStart == -1) {
                    runStart = i;
                }
                runEnd = i + 1;
            } else if (runStart != -1) {
                keyNum++;
                key.add(question.substring(runStart, runEnd));
                runStart = -1;
            }
        }
        // A question with no CJK characters or digits gives no key and no search. With more than
        // three keys the first is dropped; for example keys ["请问","中国","首都","是"] give "中国%首都%是".
        if (keyNum == 0) return;
        if (keyNum > 3) {
            oriKeyString = generalKey(1, key);
        } else {
            oriKeyString = generalKey(0, key);
        }
        Log.i(TAG, "oriKeyString:" + oriKeyString);
        searchKey(oriKeyString);
    }

    /**
     * First pass: tries the joined key as a substring match, then trims one character at a time,
     * alternating between end and start, while the key is longer than five. For example "中国%首都是"
     * (six characters) fails, then "中国%首都" is tried; if that fails at five characters, the
     * start-side pass begins from the full key.
     */
    private void searchKey(String keyString) {
        Log.i(TAG, "searchKey:" + keyString);
        // searchReg also returns true on several rows, so a multi-row result ends trimming just
        // like a single hit.
        if (!searchReg("%" + keyString + "%")) {
            if (keyString.length() > 5) {
                if (isEnd) {
                    isEnd = false;
                    searchKey(keyString.substring(0, keyString.length() - 1));
                } else {
                    isEnd = true;
                    searchKey(keyString.substring(1));
                }
            } else {
                if (!searchStartSide) {
                    searchStartSide = true;//从头部依次删除
                    startSideSearch(oriKeyString);
                    searchStartSide = false;
                }
            }

        }
    }

    /**
     * Second pass: restarts from the full key and removes only leading characters until five
     * remain, then hands over to the end-side pass. For example "中国%首都是" tries "国%首都是" next.
     */
    private void startSideSearch(String keyString) {
        Log.i(TAG, "startSideSearch:" + keyString);
        if (!searchReg("%" + keyString + "%")) {
            if (keyString.length() > 5) {
                startSideSearch(keyString.substring(1));
            } else {
                if (!searchEndSide) {
                    searchEndSide = true;
                    endSideSearch(oriKeyString);
                    searchEndSide = false;
                }

            }
        }
    }

    /**
     * Third pass: restarts from the full key and removes only trailing characters until five
     * remain, then moves on to the scattered-character search.
     */
    private void endSideSearch(String keyString) {
        Log.i(TAG, "endSideSearch:" + keyString);
        if (!searchReg("%" + keyString + "%")) {
            if (keyString.length() > 5) {
                endSideSearch(keyString.substring(0, keyString.length() - 1));
            } else {
                if (!secondSearch) {
                    secondSearch = true;
                    startSecondSearch();
                    secondSearch = false;//避免重复递归
                }
            }
        }
    }

    /**
     * Builds a pattern that matches the key characters in order with anything between them. For
     * example keys ["中国","首都"] give "%中%国%首%都%".
     */
    private String generalSecondKey(int startIndex, ArrayList<String> key) {
        StringBuilder keyStr = new StringBuilder();
        for (int i = startIndex; i < key.size(); i++) {
            String str = key.get(i);
            for (int j = 0; j < str.length(); j++) {
                keyStr.append("%" + str.substring(j, j + 1));
            }
        }
        keyStr.append("%");
        return keyStr.toString();
    }

    /**
     * Uses the same rule as the first pass, leaving out the first key when there are more than
     * three.
     */
    private void startSecondSearch() {
        String keyString;
        if (keyNum > 3) {
            keyString = generalSecondKey(1, key);
        } else {
            keyString = generalSecondKey(0, key);
        }
        searchSecondKey(keyString);
    }

    /**
     * Last pass: each retry drops the leading "%" and one character, so "%中%国%首%都%" (nine
     * characters) becomes "%国%首%都%" and then "%首%都%". When a pattern of five characters or fewer
     * fails, the question counts as unmatched: it is reported and the window shows the no-result
     * text.
     */
    private void searchSecondKey(String keyString) {
        Log.i(TAG, "searchSecondKey:" + keyString);
        if (!searchReg(keyString)) {
            if (keyString.length() > 5) {
                searchSecondKey(keyString.substring(2));
            } else {
                reportUnmatchedQuestion(curReportTitle, curReportOption);
                questionText.setText("题库暂无此题");
            }
        }
    }

    /**
     * Joins keys from startIndex with "%" between them and none at the ends; the first pass adds
     * the outer wildcards. For example ["中国","首都"] give "中国%首都".
     */
    private String generalKey(int startIndex, ArrayList<String> key) {
        StringBuilder keyStr = new StringBuilder();
        for (int i = startIndex; i < key.size(); i++) {
            String str = key.get(i);
            if (i == key.size() - 1) {
                keyStr.append(str);
            } else {
                keyStr.append(str + "%");
            }
        }
        return keyStr.toString();
    }

    /**
     * Runs one LIKE query and keeps its rows. One row is shown at once. Several rows also return
     * true, so the caller stops narrowing and the option observer makes the choice. No rows
     * returns false, and the caller tries a looser pattern.
     */
    private boolean searchReg(String keyWord) {
        //数据库查询
        questionItemList = GreenDaoUtils.queryQuestionItemsLike(keyWord);
        if (questionItemList.size() == 1) {
            setQuestionFloat(questionItemList.get(0));
            Log.i(TAG, "search result with reg:" + keyWord);
            return true;
        } else if (questionItemList.size() == 0) {
            return false;
        } else {
            Log.i(TAG, "search multi result with reg:" + keyWord);
            //等待选项匹配
            needMatchOption = true;
            return true;
        }
    }


    /**
     * Writes the answer letter, and renders the title with every option as HTML, painting the
     * option at the answer's index green.
     */
    private void setQuestionFloat(QuestionItem item) {
        List<String> optionList = GsonUtils.stringToOptions(item.getOption());
        if (optionList == null) {
            Log.e(TAG, "optionList == null");
            return;
        }
        // With no window yet, this only requests the window; the item itself is not drawn, and the
        // next shown question fills the views.
        if (answerText == null) {
            //悬浮窗未显示，显示悬浮窗
            showFloatingWindow();
            return;
        }
        answerText.setText(item.getAnswer());
        StringBuilder question = new StringBuilder();
        // The row of underscores separates the title from the option list in the rendered HTML.
        question.append(item.getTitle() + "<br/>____________________________<br/>");

        // The value 100 is out of range for any option index, so answers other than A to F
        // highlight no option.
        int trueNum = 100;
        switch (item.getAnswer()) {
            case "A":
                trueNum = 0;
                break;
            case "B":
                trueNum = 1;
                break;
            case "C":
                trueNum = 2;
                break;
            case "D":
                trueNum = 3;
                break;
            case "E":
                trueNum = 4;
                break;
            case "F":
                trueNum = 5;
                break;
        }
        // Options are matched to the answer by list position, so answer "C" highlights the third
        // entry.
        for (int i = 0; i < optionList.size(); i++) {
            if (i != trueNum) {
                question.append("<big>" + optionList.get(i) + "</big><br/>");
            } else {
                question.append("<font color='#00FF00'><big>" + optionList.get(i) + "</big></font><br/>");
            }
        }
        //问题
        questionText.setText(Html.fromHtml(question.toString()));

    }


    /**
     * Polling starts before the observers are attached; questions that arrive before the window
     * exists are ignored by the question observer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        showFloatSchedual();
        curQuestion.observeForever(questionObserver);
        curOption.observeForever(optionObserver);
        // Notification channels exist only from Android O, so older versions post no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建通知
            createNotification();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * Posts a task, after a one-second delay, that checks once per second until the window is
     * requested or the service is closing.
     */
    private void showFloatSchedual() {
        //循环显示，直到show
        BackgroundTaskUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "showFloatSchedual");
                // Each turn sleeps one second, so the window appears up to about a second after
                // the permission checks first pass.
                while (!hasShowed) {
                    Log.i(TAG, "showFloatSchedual delay");
                    // The window is requested only when the accessibility service is both enabled
                    // in settings and running, and drawing over other apps is allowed.
                    if (PermissionUtils.isAccessibilitySettingsOn(QuestionFloatingService.this) && PermissionUtils.isAccessServiceRunning(QuestionFloatingService.this)
                            && Settings.canDrawOverlays(ContextUtils.getApplicationContext())) {
                        //无障碍服务已启用，显示悬浮框
                        showFloatingWindow();
                        hasShowed = true;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // needClose is checked after the sleep, so the loop ends within about a second
                    // of the stop broadcast.
                    if (needClose) {
                        Log.i(TAG, "need close");
                        return;
                    }
                    Log.i(TAG, "curQuestion.hasObservers():" + curQuestion.hasObservers());
                    // If the observers are gone from the shared LiveData, they are attached again
                    // on the main thread, where observeForever must be called, and the
                    // notification is posted again.
                    if (!curQuestion.hasObservers()) {
                        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                curQuestion.observeForever(questionObserver);
                                curOption.observeForever(optionObserver);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    //创建通知
                                    createNotification();
                                }
                            }
                        });
                    }
                }
            }
        }, 1000);
    }

    /**
     * Creates the high-importance "FloatView" channel and posts notification id 1, which onDestroy
     * cancels. The notification is not passed to startForeground.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotification() {
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("FloatView", "答题辅助服务通知",
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        notification = new NotificationCompat.Builder(this,
                "FloatView")
                .setAutoCancel(true)
                .setContentTitle("答题辅助")
                .setContentText("答题辅助服务正在运行中...")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .build();
        notificationManager.notify(1, notification);
    }


    /**
     * All window work is posted to the main handler, so this can be called from the polling task
     * or from an observer.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showFloatingWindow() {
        BackgroundTaskUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //检查权限
                if (Settings.canDrawOverlays(ContextUtils.getApplicationContext())) {
                    // 获取WindowManager服务
                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    // 新建悬浮窗的参数
                    layoutParams = new WindowManager.LayoutParams();
                    //设置窗口显示类型参数
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // TYPE_APPLICATION_OVERLAY is required for overlays from Android O; older
                        // versions use TYPE_SYSTEM_ALERT.
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    // 设置悬浮窗口像素格式
                    layoutParams.format = PixelFormat.RGBA_8888;
                    // 设置悬浮窗口不获取焦点
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    // 设置悬浮窗的Gravity
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    // 设置悬浮窗的宽高
                    layoutParams.width = 600;
                    // The window starts at 600 by 600 pixels, 50 pixels from the top left; both
                    // touch listeners below change these same layoutParams.
                    layoutParams.height = 600;
                    // 设置悬浮窗的位置
                    layoutParams.x = 50;
                    layoutParams.y = 50;

                    LayoutInflater inflater = LayoutInflater.from(getApplication());
                    // 获取浮动窗口视图所在布局
                    mFloatLayout = inflater.inflate(R.layout.float_dialog_view, null);
                    // 设置拖动悬浮窗的触摸事件
                    mFloatLayout.setOnTouchListener(new FloatingOnTouchListener());

                    // The views are looked up before addView, so from here on setQuestionFloat
                    // finds answerText set and draws the item.
                    questionText = mFloatLayout.findViewById(R.id.question_text);
                    answerText = mFloatLayout.findViewById(R.id.txt_answer);
                    resizeLayout = mFloatLayout.findViewById(R.id.layout_resize);
                    closeLayout = mFloatLayout.findViewById(R.id.layout_close);
                    // The resize handle and the close area get their own handlers, while touches
                    // on the rest of the window drag it.
                    resizeLayout.setOnTouchListener(new ResizeOnTouchListener());
                    closeLayout.setOnClickListener(QuestionFloatingService.this);

                    questionText.setText(Html.fromHtml("开始答题竞赛<br/>1：如第一次打开软件未能正常识别题目，请大退软件后，重新打开加载题库。<br/>2：如在二次使用过程中，出现不能识别情况，重启手机重新打开即可。<br/>(建议：退出时，先关闭悬浮窗，再大退软件。)"));
                    // 显示浮动窗口视图
                    windowManager.addView(mFloatLayout, layoutParams);
                }
            }
        });

    }

    /**
     * 调整悬浮窗大小的触摸事件
     */
    private class ResizeOnTouchListener implements View.OnTouchListener {
        /**
         * Start point and window size at touch-down; every move is measured from these, not from
         * the previous event.
         */
        private int x, y, width, height;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获取按下时X, Y坐标
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    // 获取按下时悬浮窗口的宽高
                    width = mFloatLayout.getWidth();
                    height = mFloatLayout.getHeight();
                    Log.i(TAG, "touch down, width = " + width + ",height = " + height);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 通过当前X, Y坐标与原始X, Y坐标的差值调整浮动窗口的宽高
                    int totalMovedX = (int) event.getRawX() - x;
                    int totalMovedY = (int) event.getRawY() - y;
                    // The window is updated only when the new width or height is a multiple of
                    // four, which cuts down on relayouts. For example, width 600 dragged by 4
                    // pixels gives 604 and updates; dragged by 3 it gives 603 and skips unless the
                    // height qualifies.
                    if ((width + totalMovedX) % 4 == 0 || (height + totalMovedY) % 4 == 0) { // 宽或高为4的倍数时才刷新窗口
                        layoutParams.width = width + totalMovedX;
                        layoutParams.height = height + totalMovedY;
                        windowManager.updateViewLayout(mFloatLayout, layoutParams);
                    }
                    break;
            }
            // Returning true keeps the move events coming to the resize handle after touch-down.
            return true;
        }
    }

    /**
     * 设置悬浮窗位置移动的触摸事件
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Last touch point; it moves with each event, so each move shifts the window only by the
         * step since the previous event.
         */
        private int x, y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();//移动时，手指所在x轴坐标
                    int nowY = (int) event.getRawY();    //移动时，手指所在y轴坐标
                    int movedX = nowX - x;  // 距离初始位置x轴移动距离
                    int movedY = nowY - y;  // 距离初始位置y轴移动距离
                    x = nowX;
                    y = nowY;
                    // 修改状态悬浮窗的位置
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    windowManager.updateViewLayout(view, layoutParams);  // 重新设置浮动窗口位置
                    break;
            }
            return false;   //不拦截此事件，不影响锚点的点击事件
        }
    }

    /**
     * Tells the assistant service, through the local broadcast manager, to stop.
     */
    private void sendStopAssistServiceBroadcast() {
        //发送停止辅助服务的广播
        Intent breakIntent = new Intent(BroadConstant.STOP_ASSI_SERVICE);
        LocalBroadcastManager.getInstance(QuestionFloatingService.this).sendBroadcast(breakIntent);
    }

    /**
     * Closing hides the window and stops the assistant service but keeps this service alive;
     * polling restarts, so the window comes back once the checks pass again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_close://关闭监听
                windowManager.removeView(mFloatLayout);
                hasShowed=false;
                sendStopAssistServiceBroadcast();
                showFloatSchedual();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy");
        curQuestion.removeObserver(questionObserver);
        curOption.removeObserver(optionObserver);
        if (notificationManager != null) notificationManager.cancel(1);
        // The view is removed only while hasShowed is set, because the close button already
        // removes it and clears the flag.
        if (hasShowed) windowManager.removeView(mFloatLayout);
        sendStopAssistServiceBroadcast();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    /**
     * Sends an analytics event with the unmatched title and option text, tagged with the
     * question-bank version stored in shared preferences.
     */
    private void reportUnmatchedQuestion(String title, String option) {
        //报告题库缺失题目
        Map<String, String> event = new HashMap<>();
        event.put("题库版本", SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.CURRENT_QUESTION_VERSION));
        StatService.onEvent(this, "unmatched_question", "题目描述：" + title + "|题目选项：" + option, 1, event);
    }
}
