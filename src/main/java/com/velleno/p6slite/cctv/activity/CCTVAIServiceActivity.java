/*
 * Entry screen for AI services. It applies a status bar colour with automatic dark-mode font
 * handling and hides the shared title bar. Tapping the face row opens the face detection screen,
 * and the back icon acts like the system back button.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.face.activity.CCTVFaceDetectionActivity;

public class CCTVAIServiceActivity extends BaseActivity {


    private LinearLayout llFace;

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_ai_service)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        hideCommonTitle();
        // llFace is only assigned here, so setUpListeners relies on this method having run first.
        llFace = findViewById(R.id.ll_face);
    }

    @Override
    public void setUpListeners() {

        llFace.setOnClickListener(v -> startActivity(new Intent(mContext, CCTVFaceDetectionActivity.class)));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_service;
    }
}
