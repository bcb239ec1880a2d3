/*
 * Runs a mock test screen. onCreate loads a question list and stores it in CurrentQuestionUtils
 * together with its size, a cleared answer list and position 0, then observes that position. Each
 * position change renders one question through QuestionOptionAdapter, and the prev and next
 * buttons only move the shared position. A position past the last question, or the submit button,
 * switches to showResult, which pads missing answers, scores them and shows QuestionResultAdapter.
 * If the bank returns nothing, only the empty text is shown and no shared state is touched.
 */
package com.talteto.answeringassistant.Contents;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.CurrentQuestionUtils;
import com.talteto.answeringassistant.Utils.GreenDaoUtils;
import com.talteto.answeringassistant.Utils.GsonUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.dbModule.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟练习：从 customName 对应的题库随机抽取最多30题，逐题作答，交卷后显示得分与答题结果
 */
public class TestActivity extends AppCompatActivity implements View.OnClickListener {
    private static String TAG = "TestActivity";
    @BindView(id = R.id.test_back_btn)
    ImageView backBtn;
    @BindView(id = R.id.test_empty_text)
    TextView emptyText;
    @BindView(id = R.id.test_layout)
    LinearLayout testLayout;
    @BindView(id = R.id.test_num_text)
    TextView numText;
    @BindView(id = R.id.test_title_text)
    TextView titleText;
    @BindView(id = R.id.test_option_recycler)
    RecyclerView optionRecycler;
    @BindView(id = R.id.test_prev_btn)
    Button prevBtn;
    @BindView(id = R.id.test_next_btn)
    Button nextBtn;
    @BindView(id = R.id.test_submit_btn)
    Button submitBtn;
    @BindView(id = R.id.test_result_layout)
    LinearLayout resultLayout;
    @BindView(id = R.id.test_score_text)
    TextView scoreText;
    @BindView(id = R.id.test_result_recycler)
    RecyclerView resultRecycler;
    /**
     * 交卷后置位，之后延迟到达的位置变化不再切回题目
     */
    private boolean finished = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        StatusBarUtils.makeStatusBarTransparent(this);
        // Must follow setContentView, because the bindings come from findViewById; every @BindView
        // field is null before this call.
        AnnotateUtil.initBindView(this);
        backBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        optionRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));

        // A missing extra gives null, which matches none of the constants in loadQuestions and so
        // selects the default bank.
        String customName = getIntent().getStringExtra("customName");
        List<Question> questions = loadQuestions(customName);
        Log.i(TAG, "customName:" + customName + ",size:" + questions.size());
        if (questions.size() == 0) {
            testLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // The list and size are stored before the position is set, because showQuestion reads both
        // as soon as the observer receives position 0; clearing drops answers left from an earlier
        // test.
        CurrentQuestionUtils.setTestQuestionItemList(questions);
        CurrentQuestionUtils.setCurTestQuestionListSize(questions.size());
        CurrentQuestionUtils.clearAnswerList();
        CurrentQuestionUtils.setCurTestPos(0);
        // Registered with this activity as lifecycle owner, so updates stop when it is destroyed.
        CurrentQuestionUtils.getCurTestPos().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pos) {
                if (!finished) showQuestion(pos);
            }
        });
    }

    /**
     * 按题库自定义名称随机查询最多30题
     */
    private List<Question> loadQuestions(String customName) {
        // Calling equals on the constant keeps a null name from throwing.
        if (SpConstant.HISTORY_CUSTOM_NAME.equals(customName)) {
            return new ArrayList<Question>(GreenDaoUtils.queryHistoryQuestionItemsTest());
        } else if (SpConstant.JIANFEN_CUSTOM_NAME.equals(customName)) {
            return new ArrayList<Question>(GreenDaoUtils.queryJianfenQuestionItemsTest());
        } else if (SpConstant.ELEC_CUSTOM_NAME.equals(customName)) {
            return new ArrayList<Question>(GreenDaoUtils.queryElecQuestionItemsTest());
        }
        return new ArrayList<Question>(GreenDaoUtils.queryQuestionItemsTest());
    }

    private void showQuestion(int pos) {
        Log.i(TAG, "showQuestion:" + pos);
        int size = CurrentQuestionUtils.getCurTestQuestionListSize();
        // Moving next from the last question lands here: with size 30, position 30 shows the
        // result instead of indexing past the list.
        if (pos >= size) {
            showResult();
            return;
        }
        Question question = CurrentQuestionUtils.getTestQuestionItemList().get(pos);
        numText.setText("第 " + (pos + 1) + "/" + size + " 题");
        titleText.setText(question.getTitle());
        List<String> options = GsonUtils.stringToOptions(question.getOption());
        // 题型 1 为多选，其余（单选、判断）按单选显示，单选点击后自动跳到下一题
        optionRecycler.setAdapter(new QuestionOptionAdapter(this,
                options == null ? new ArrayList<String>() : options, question.getType() == 1 ? 2 : 1));
        // Disabled only on the first question, so prevTestPos is not offered at position 0.
        prevBtn.setEnabled(pos > 0);
    }

    /**
     * 未作答的题目记为空答案，然后计分并列出每题的正确答案与所选答案
     */
    private void showResult() {
        finished = true;
        int size = CurrentQuestionUtils.getCurTestQuestionListSize();
        List<String> answerList = CurrentQuestionUtils.getAnswerList();
        // Padding gives one entry per question before scoring: with 30 questions and 12 recorded
        // answers, 18 empty strings are appended to the returned list.
        while (answerList.size() < size) {
            answerList.add("");
        }
        int rightNum = CurrentQuestionUtils.calcRightNum();
        Log.i(TAG, "result:" + rightNum + "/" + size);
        scoreText.setText("得分：" + rightNum + "/" + size);
        resultRecycler.setAdapter(new QuestionResultAdapter(this));
        testLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.test_back_btn:
                finish();
                break;
            case R.id.test_prev_btn:
                CurrentQuestionUtils.prevTestPos();
                break;
            case R.id.test_next_btn:
                CurrentQuestionUtils.nextTestPos();
                break;
            // Submit works from any question; answers not given yet are filled in as empty strings
            // by showResult.
            case R.id.test_submit_btn:
                showResult();
                break;
        }
    }
}
