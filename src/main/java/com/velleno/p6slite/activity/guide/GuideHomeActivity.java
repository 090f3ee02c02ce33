/*
 * Shows a walkthrough for the device named by the "did" extra by switching three stacked panels
 * (play, share, setting) through visibility. setUpView looks the device up in FList. A shared
 * device gets a three-step path play → share → setting, and any other device gets a two-step path
 * play → setting. The step labels are set to match the chosen path, and the last button closes the
 * screen.
 */
package com.velleno.p6slite.activity.guide;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.model.DeviceInfo;

public class GuideHomeActivity extends BaseActivity {

    private String did;

    private ConstraintLayout layoutPlay, layoutShare, layoutSetting;
    private TextView tvNext01, tvNext02, tvNext03;

    /**
     * Decides where the first button leads: true opens the share panel, false jumps to the setting
     * panel. setUpView overwrites it whenever a device id is present.
     */
    private boolean isShare = true;

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.dialog_guide_background)
                .autoDarkModeEnable(false)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        hideCommonTitle();

        did = getIntent().getStringExtra("did");

        layoutPlay = findViewById(R.id.layout_guide_play);
        layoutShare = findViewById(R.id.layout_guide_share);
        layoutSetting = findViewById(R.id.layout_guide_setting);

        tvNext01 = findViewById(R.id.tv_next_01);
        tvNext02 = findViewById(R.id.tv_next_02);
        tvNext03 = findViewById(R.id.tv_next_03);

        // Each click leaves exactly one panel visible. When isShare is false the share panel is
        // never shown.
        findViewById(R.id.tv_next_01).setOnClickListener(v->{
            if(isShare) {
                layoutPlay.setVisibility(View.GONE);
                layoutShare.setVisibility(View.VISIBLE);
                layoutSetting.setVisibility(View.GONE);
            } else {
                layoutPlay.setVisibility(View.GONE);
                layoutShare.setVisibility(View.GONE);
                layoutSetting.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.tv_next_02).setOnClickListener(v->{
            layoutPlay.setVisibility(View.GONE);
            layoutShare.setVisibility(View.GONE);
            layoutSetting.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.tv_next_03).setOnClickListener(v->{
            finish();
        });

        // With no device id there is nothing to look up, so the screen closes. A null lookup
        // result is handled the same as an unshared device.
        if(!TextUtils.isEmpty(did)) {
            DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
            if(info != null && info.isDeviceShared) {
                isShare = true;
                // The labels are the "next" string plus a step counter, for example next +
                // "(1/3)", with the last step using the "i_know" string.
                tvNext01.setText(getString(R.string.next) + "(1/3)");
                tvNext02.setText(getString(R.string.next) + "(2/3)");
                tvNext03.setText(getString(R.string.i_know) + "(3/3)");
            } else {
                isShare = false;
                // In the two-step path tvNext02 keeps its layout text, because the share panel it
                // would count is skipped.
                tvNext01.setText(getString(R.string.next) + "(1/2)");
                tvNext03.setText(getString(R.string.i_know) + "(2/2)");
            }
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guide;
    }

    @Override
    public void setUpListeners() {

    }
}
