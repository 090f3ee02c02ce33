/*
 * Alarm audio type screen that keeps the parent's behaviour but uses a white status bar and title
 * bar with black title text and a back icon.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;

public class LowPowerAlarmAudioTypeActivity extends AlarmAudioTypeActivity {
    @Override
    protected void setWhiteTitle(String titleStr) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        // statusBarView may be null, so its background is set only when it exists.
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        commonTitle.setBackground(R.color.white);
        setCommonTitle(titleStr, getResources().getColor(R.color.black),18);
        setLeftImage(R.mipmap.push_left_back);
    }

    @Override
    public void setUpView() {
        super.setUpView();
        // Runs after the parent's setup so this white title and styling are applied last.
        setWhiteTitle(getString(R.string.audio_type));
    }
}
