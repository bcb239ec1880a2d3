/*
 * Builds a dialog for the ad SDK's dislike info. It shows one row per filter word, plus an
 * optional personalization-prompt row. A click on any row reports the chosen item to its listener
 * and then dismisses the dialog. Listeners are looked up when the click happens, so they can be
 * set after construction. They can also be set after the dialog has been shown.
 */
package com.talteto.answeringassistant.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * 自定义的广告"不感兴趣"弹窗：列出不感兴趣的原因，点击原因或个性化推荐设置后关闭
 */
public class DislikeDialog extends Dialog {
    private String TAG = "DislikeDialog";
    /**
     * The rows are built in onCreate, so the filter words are read when the dialog is first
     * created, not in the constructor.
     */
    private final DislikeInfo mDislikeInfo;
    private OnDislikeItemClick mOnDislikeItemClick;
    private OnPersonalizationPromptClick mOnPersonalizationPromptClick;

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        mDislikeInfo = dislikeInfo;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        mOnPersonalizationPromptClick = onPersonalizationPromptClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("不感兴趣的原因");
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Each filter word gets one row, in the order the SDK returns them.
        for (FilterWord filterWord : mDislikeInfo.getFilterWords()) {
            list.addView(newItem(filterWord.getName(), new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "dislike:" + filterWord.getName());
                    // A missing listener only skips the callback. The dialog still closes, through
                    // newItem.
                    if (mOnDislikeItemClick != null) mOnDislikeItemClick.onItemClick(filterWord);
                }
            }));
        }
        PersonalizationPrompt prompt = mDislikeInfo.getPersonalizationPrompt();
        // The prompt row is optional and is added after all the reason rows.
        if (prompt != null) {
            list.addView(newItem(prompt.getName(), new Runnable() {
                @Override
                public void run() {
                    if (mOnPersonalizationPromptClick != null) mOnPersonalizationPromptClick.onClick(prompt);
                }
            }));
        }
        // The content is a plain vertical LinearLayout without scrolling, so a long reason list
        // can run past the dialog's height.
        setContentView(list);
    }

    //一行原因，点击后执行操作并关闭弹窗
    private TextView newItem(String text, Runnable action) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The value is converted from 16 dp to pixels. For example, at a density of 2.0 the
        // padding is 32 px on every side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss(), so the listener is called while the dialog is
                // still showing.
                action.run();
                dismiss();
            }
        });
        return item;
    }
}
