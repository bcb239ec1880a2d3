/*
 * Lists every test question as one row, showing its numbered title, its labelled options, the
 * correct answer and the answer the user gave. The constructor takes the question list and the
 * answer list from CurrentQuestionUtils a single time, and each bind reads both lists at the same
 * position. The options are stored on each Question as one string and are parsed into a list by
 * GsonUtils before display.
 */
package com.talteto.answeringassistant.Contents;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.CurrentQuestionUtils;
import com.talteto.answeringassistant.Utils.GsonUtils;
import com.talteto.answeringassistant.dbModule.Question;

import java.util.List;

public class QuestionResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Question> questionList;
    private List<String> answerList;
    private Context mContext;
    private String TAG = "QuestionResultAdapter";

    public QuestionResultAdapter(Context mContext) {
        this.mContext = mContext;
        // Both lists are fetched once, here; binding never asks CurrentQuestionUtils for them
        // again.
        this.questionList= CurrentQuestionUtils.getTestQuestionItemList();
        this.answerList=CurrentQuestionUtils.getAnswerList();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(mContext).inflate(R.layout.item_question_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int questionPos) {
        Log.i(TAG, "onBindViewHolder: pos:"+questionPos);
        ResultHolder resultHolder=(ResultHolder)holder;
        Question question = questionList.get(questionPos);
        // Numbering starts at 1, so the row at position 0 shows "1. " before the title.
        resultHolder.questionText.setText((questionPos+1)+". "+question.getTitle());
        List<String> optionList = GsonUtils.stringToOptions(question.getOption());
        StringBuilder optionStr=new StringBuilder();
        // Each option gets the label optionIntToString gives for its index, then ". ", the text
        // and a CRLF, all joined into one block.
        for (int i = 0; i < optionList.size(); i++) {
            String pre=CurrentQuestionUtils.optionIntToString(i)+". ";
            optionStr.append(pre+optionList.get(i)+"\r\n");
        }
        resultHolder.optionText.setText(optionStr.toString()+"");
        resultHolder.rightAnsText.setText(question.getAnswer());
        // answerList needs an entry for every position counted by getItemCount, since
        // get(questionPos) is called for each row.
        resultHolder.yourAnsText.setText(answerList.get(questionPos));
    }

    @Override
    public int getItemCount() {
        // The row count comes from the question list, not from the answer list.
        return questionList.size();
    }

    public class ResultHolder extends RecyclerView.ViewHolder{
        private TextView questionText,optionText,rightAnsText,yourAnsText;
        public ResultHolder( @NonNull View itemView) {
            super(itemView);
            questionText=itemView.findViewById(R.id.question_text);
            optionText=itemView.findViewById(R.id.option_text);
            yourAnsText=itemView.findViewById(R.id.your_ans);
            rightAnsText=itemView.findViewById(R.id.right_ans);
        }
    }
}
