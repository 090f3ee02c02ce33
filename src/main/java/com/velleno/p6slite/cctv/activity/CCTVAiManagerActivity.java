/*
 * Reuses the AI settings screen from AiManagerActivity. Once the parent has built its views, this
 * screen restyles the title bar white with a back arrow, hides the electronic section and swaps in
 * a different tips text.
 */
package com.velleno.p6slite.cctv.activity;

import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AiManagerActivity;

public class CCTVAiManagerActivity extends AiManagerActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        initTitle();
        layoutElectronic.setVisibility(View.GONE);
        tvTips.setText(R.string.setting_ai_tips2);
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the parent's status bar view so ImmersionBar can colour the status bar white with
        // dark icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.ai_smart_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }
}
