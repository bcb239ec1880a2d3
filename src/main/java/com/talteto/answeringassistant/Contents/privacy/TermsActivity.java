/*
 * Reuses the privacy page unchanged except for its log tag and the title and body string resources
 * it returns.
 */
package com.talteto.answeringassistant.Contents.privacy;

import com.talteto.answeringassistant.R;

/**
 * 用户协议页面（与隐私政策共用页面与布局）
 */
public class TermsActivity extends PrivacyActivity {
    {
        TAG = "TermsActivity";
    }

    @Override
    protected int titleRes() {
        return R.string.terms_title;
    }

    @Override
    protected int contentRes() {
        return R.string.terms_content;
    }
}
