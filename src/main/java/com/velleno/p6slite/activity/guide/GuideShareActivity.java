/*
 * Shows the start screen of the guide for the device in the "did" extra. The back arrow is hidden
 * and back presses are ignored, so the start button is the only way to leave.
 */
package com.velleno.p6slite.activity.guide;

import android.content.Intent;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.ActivityCollector;

public class GuideShareActivity extends BaseActivity {

    protected String did;

    @Override
    public void setUpView() {
        showLeft(false);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getString(R.string.app_name), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        did = getIntent().getStringExtra("did");
    }

    @Override
    public void setUpListeners() {
        // Forwards the same device id to GuideActivity, then calls ActivityCollector.finishAll2
        // after the new screen has been requested.
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("did", did);
            startActivity(intent);
            ActivityCollector.finishAll2();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_share;
    }

    /**
     * Left empty so that the system back action does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
