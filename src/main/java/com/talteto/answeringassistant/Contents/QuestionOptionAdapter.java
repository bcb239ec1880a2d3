/*
 * Shows one question's answer options as RecyclerView rows, as radio rows when type is 1 and as
 * checkbox rows otherwise, and writes the user's choices back into the answer state held by
 * CurrentQuestionUtils. The same type value picks the layout in onCreateViewHolder, the views
 * OptionHolder looks up and the branch taken in onBindViewHolder, so all three always agree.
 * Binding reads the stored answer for the current question position to pre-check rows. Clicks post
 * a delayed task on the main thread that updates that state, and in single-choice mode the task
 * also moves on to the next question.
 */
package com.talteto.answeringassistant.Contents;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.CurrentQuestionUtils;

import java.util.List;

public class QuestionOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> optionList;
    private Context mContext;
    private String TAG = "QuestionOptionAdapter";
    /**
     * Set once in the constructor and read by every holder, so it fixes the row kind for the whole
     * life of the adapter; holders built in one mode leave the other mode's views null.
     */
    private int type;//1:单选，其他:多选
    public QuestionOptionAdapter(Context mContext, List<String> optionlist,int type) {
        this.mContext = mContext;
        this.optionList = optionlist;
        this.type=type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if(type==1){
            v = LayoutInflater.from(mContext).inflate(R.layout.item_single_select_item, parent, false);
        }else{
            v = LayoutInflater.from(mContext).inflate(R.layout.item_multi_select_item, parent, false);
        }
        return new OptionHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int optionPos) {
        Log.i(TAG, "onBindViewHolder: pos:"+optionPos);
        //已选答案列表
        List<String> answerList = CurrentQuestionUtils.getAnswerList();
        //当前题号
        int curTestPos = CurrentQuestionUtils.getCurTestPos().getValue();
        // Stays as the empty string when no answer has been stored for this question yet, for
        // example when answerList has 2 entries and curTestPos is 2; it is then passed unchanged
        // to the conversion helpers below.
        String curAns="";
        if(answerList.size()>curTestPos){
             curAns = answerList.get(curTestPos);
        }
        Log.i(TAG, "curAns:"+curAns);
        // The cast holds because onCreateViewHolder only ever returns OptionHolder instances.
        OptionHolder optionHolder=(OptionHolder)holder;
        if(type==1){
            //显示文本
            String text=CurrentQuestionUtils.optionIntToString(optionPos)+". "+ optionList.get(optionPos)+"\r\n";
            optionHolder.optionText.setText(text+"");
            // Runs whenever row 0 is bound, including rebinds after scrolling, so the recorded
            // text is refreshed each time.
            if(optionPos==0){
                //记录第一个选项的文本
                CurrentQuestionUtils.setCurOptionText(optionList.get(optionPos));
            }
            // Checks this row when the stored answer, converted back to an index, equals the row
            // position.
            if(CurrentQuestionUtils.optionStringToInt(curAns)==optionPos){
                Log.i(TAG, "set select pos:"+optionPos);
                //当前题目答案
                optionHolder.selectRadio.setChecked(true);
            }
            // A tap anywhere on the row is forwarded to the radio with performClick, so the row
            // and the radio go through the same listener.
            optionHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionHolder.selectRadio.performClick();
                }
            });
            //点击单选圈，自动跳题
            optionHolder.selectRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After 100 ms on the main thread the stored answer for this question is
                    // replaced by this option's label alone, and only then does the question
                    // position advance.
                    BackgroundTaskUtils.postMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CurrentQuestionUtils.clearAndSelectAnswer(CurrentQuestionUtils.optionIntToString(optionPos));
                            CurrentQuestionUtils.nextTestPos();
                        }
                    },100);
                }
            });
        }else{
            //多选
            for (Integer optionInt : CurrentQuestionUtils.optionStringToIntList(curAns)) {
                if(optionInt==optionPos){
                    optionHolder.selectCheckBox.setChecked(true);
                }
            }
            StringBuilder optionText=new StringBuilder();
            String pre=CurrentQuestionUtils.optionIntToString(optionPos)+". ";
            optionText.append(pre+ optionList.get(optionPos)+"\r\n");
            optionHolder.optionMultiText.setText(optionText);
            // As in single mode, tapping the row just clicks the checkbox.
            optionHolder.optionMultiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionHolder.selectCheckBox.performClick();
                }
            });
            //点击多选框
            optionHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundTaskUtils.postMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The checkbox state is read when the task runs 500 ms after the
                            // click, not at click time, and that state decides whether this label
                            // is added to or removed from the stored answer.
                            if(optionHolder.selectCheckBox.isChecked()){
                                Log.i(TAG, "add check:"+CurrentQuestionUtils.optionIntToString(optionPos));
                                CurrentQuestionUtils.addSelectedAnswer(CurrentQuestionUtils.optionIntToString(optionPos));
                            }else{
                                Log.i(TAG, "dec check:"+CurrentQuestionUtils.optionIntToString(optionPos));
                                CurrentQuestionUtils.decSelectedAnswer(CurrentQuestionUtils.optionIntToString(optionPos));
                            }

                        }
                    },500);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per option string.
        return optionList.size();
    }

    /**
     * Declared as an inner class so that it can read the adapter's type and look up only the views
     * that exist in that mode's layout.
     */
    public class OptionHolder extends RecyclerView.ViewHolder{
        private RadioButton selectRadio;
        private CheckBox selectCheckBox;
        private TextView optionText,optionMultiText;
        private ConstraintLayout optionMultiLayout,optionLayout;
        public OptionHolder( @NonNull View itemView) {
            super(itemView);
            if(type==1){
                selectRadio=itemView.findViewById(R.id.option_radio);
                optionText=itemView.findViewById(R.id.option_text);
                optionLayout=itemView.findViewById(R.id.option_layout);
            }else{
                selectCheckBox=itemView.findViewById(R.id.option_checkbox);
                optionMultiText=itemView.findViewById(R.id.option_multi_text);
                optionMultiLayout=itemView.findViewById(R.id.option_multi_layout);
            }

        }
    }
}
