/*
 * Shows the version of a person-detection algorithm and lets the user start an upgrade for it. The
 * screen reads its inputs from intent extras: the device id, whether an upgrade is available, the
 * current and latest versions and the algorithm type. If an upgrade is available, tapping the
 * update row passes those extras on to AlgorithmUpgradeActivity and waits for its result;
 * otherwise it shows a "no update" toast. Back navigation always returns RESULT_OK with an
 * isSuccess flag, so the caller learns whether the upgrade worked.
 */
package com.velleno.p6slite.mall.activity.people;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.mall.activity.AlgorithmUpgradeActivity;

public class PeopleIdentificationConfigActivity extends BaseActivity {
    private String mDid;
    /**
     * Request code that onActivityResult uses to match the upgrade screen's reply.
     */
    private final int REQUEST_UPDATE = 1001;
    private boolean hasUpgrade = false;
    private String currentVersion = "";
    private String mAlgoType = "";
    private String latestVersion = "";
    /**
     * Upgrade outcome that is reported to the caller; it stays false unless the upgrade screen
     * returns isSuccess true.
     */
    private boolean isSuccess = false;
    private View view_update;
    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_people_identification_config;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status bar placeholder so that ImmersionBar can paint a white
        // status bar with dark text.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_humanDetect_config), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        view_update = findViewById(R.id.view_update);
        tv_version = findViewById(R.id.tv_version);
    }

    @Override
    public void setUpListeners() {
        // Extras are read here rather than in setUpView; view_update and tv_version must already
        // be bound by setUpView, because both are used below.
        mDid = getIntent().getStringExtra("did");
        hasUpgrade = getIntent().getBooleanExtra("hasUpgrade", false);
        currentVersion = getIntent().getStringExtra("currentVersion");
        mAlgoType = getIntent().getStringExtra("algo_type");
        latestVersion = getIntent().getStringExtra("latestVersion");
        // The update marker is only ever made visible here; with no upgrade it keeps the
        // visibility set in the layout.
        if (hasUpgrade) {
            view_update.setVisibility(View.VISIBLE);
        }
        tv_version.setText(currentVersion);
        // The same extras this screen received are forwarded unchanged, so the upgrade screen sees
        // the same device, type and versions.
        findViewById(R.id.ll_update).setOnClickListener(v -> {
            if (hasUpgrade) {
                Intent intent = new Intent(PeopleIdentificationConfigActivity.this, AlgorithmUpgradeActivity.class);
                intent.putExtra("algo_type", mAlgoType);
                intent.putExtra("did", mDid);
                intent.putExtra("currentVersion", currentVersion);
                intent.putExtra("latestVersion", latestVersion);
                startActivityForResult(intent, REQUEST_UPDATE);
            } else {
                showToast(getResources().getString(R.string.firmware_no_update));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and cancelled upgrades, are ignored and leave isSuccess unchanged.
        if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            isSuccess = data.getBooleanExtra("isSuccess", false);
            data.getStringExtra("version");
            // After a successful upgrade the screen closes at once, so the caller receives
            // isSuccess true without the user pressing back.
            if (isSuccess) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);
        // RESULT_OK is set even when nothing was upgraded; the caller tells the cases apart by the
        // isSuccess extra.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        // The title bar's back arrow goes through onBackPressed so that the result is set on this
        // path too.
        onBackPressed();
    }
}
