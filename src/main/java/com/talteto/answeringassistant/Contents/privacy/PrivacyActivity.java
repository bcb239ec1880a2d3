/*
 * Shows a titled text page with a back button; the title and body come from titleRes and
 * contentRes, so a subclass changes the text only by overriding those two methods.
 */
package com.talteto.answeringassistant.Contents.privacy;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.StatusBarUtils;

/**
 * 隐私政策页面（TermsActivity 换用用户协议的文字）
 */
public class PrivacyActivity extends AppCompatActivity {
    /**
     * Protected and per instance so a subclass initializer can replace it before onCreate logs it.
     */
    protected String TAG = "PrivacyActivity";
    @BindView(id = R.id.privacy_back_btn)
    ImageView btnBack;
    @BindView(id = R.id.privacy_title)
    TextView txtTitle;
    @BindView(id = R.id.privacy_content)
    TextView txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarUtils.makeStatusBarTransparent(this);
        AnnotateUtil.initBindView(this);
        Log.i(TAG, "onCreate");
        // The int overload of setText treats the value as a string resource id.
        txtTitle.setText(titleRes());
        txtContent.setText(contentRes());
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Read once in onCreate, so an override must return a valid string resource id.
     */
    protected int titleRes() {
        return R.string.privacy_title;
    }

    protected int contentRes() {
        return R.string.privacy_content;
    }
}
