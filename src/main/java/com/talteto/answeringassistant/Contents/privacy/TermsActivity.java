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
 * 用户协议页面（与隐私政策共用 activity_privacy 布局）
 */
public class TermsActivity extends AppCompatActivity {
    private String TAG = "TermsActivity";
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
        txtTitle.setText(R.string.terms_title);
        txtContent.setText(R.string.terms_content);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
