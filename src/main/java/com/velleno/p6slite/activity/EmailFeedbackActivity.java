/*
 * Displays the email feedback layout and sets the common title text, adding no views or listeners
 * of its own.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.R;

public class EmailFeedbackActivity extends BaseActivity {

    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.email_feedback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_feedback;
    }
}
