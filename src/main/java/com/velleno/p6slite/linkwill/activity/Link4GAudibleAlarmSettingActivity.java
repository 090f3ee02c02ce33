/*
 * Shows the sound-and-light alarm screen, setting only its layout and title, with no views or
 * listeners wired.
 */
package com.velleno.p6slite.linkwill.activity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public class Link4GAudibleAlarmSettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_4g_audible_alarm_setting;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.voice_light_setting);

    }

    @Override
    public void setUpListeners() {

    }
}
