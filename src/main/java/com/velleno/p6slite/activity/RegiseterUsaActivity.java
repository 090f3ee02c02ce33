package com.velleno.p6slite.activity;

/**
 * Registration by e-mail in one screen (English UI outside China): the e-mail address is typed
 * here instead of on a screen before.
 */
public class RegiseterUsaActivity extends RegiseterActivity {

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        mTag = TAG_REGISTER;
        mUserType = TAG_EMAIL;
    }
}
