/*
 * Low-power base activity that overrides setWhiteTitle to give a white status bar and title bar,
 * with black 18-size title text and a back arrow.
 */
package com.velleno.p6slite.activity.lowpower.control;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;

public abstract class LowPowerBaseActivity extends LowPowerRootActivity{

    @Override
    protected void setWhiteTitle(String title) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        // statusBarView may be null, so it is tinted only when present.
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        commonTitle.setBackground(R.color.white);
        setCommonTitle(title, getResources().getColor(R.color.black), 18);
        setLeftImage(R.mipmap.push_left_back);
    }
}
