/*
 * Drives the fall detection configuration page. initModel wraps the activity's command manager,
 * handler, device id and algorithm data in a BaseControllerModel and hands it to a FallController,
 * whose fields the rest of the page reads. The enable switch passes a chain of checks before
 * calling setFallDetection, either directly or after a mutual-exclusion confirmation. The area and
 * settings rows open FallAreaActivity and FallDetectionSettingActivity with request code 1000,
 * passing the controller's AlgoMallFallDetectInfo. onActivityResult reloads state after those
 * screens, after a payment result (101) or after an upgrade result (1001), and back returns the
 * controller's current fall info.
 */
package com.velleno.p6slite.mall.activity.fall;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.activity.BaseMallWebActivity;
import com.velleno.p6slite.mall.controller.FallController;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;

/**
 * 商场版 - 跌倒检测配置
 */
public class FallConfigActivity extends BaseMallWebActivity implements View.OnClickListener{
    private LinearLayout llArea;
    protected BaseControllerModel model;
    public int mChannel = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fall_detection_config;
    }

    @Override
    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.fall_detection_configuration), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(48));

        llArea = findViewById(R.id.ll_area);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        regFilter();
        initWeb();
        // initModel creates mController, which every listener registered below dereferences when
        // clicked.
        initModel();
        llArea.setOnClickListener(this);
        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards in order: offline or upgrading device; no fall info loaded yet; and,
                // while the AI sub-process status is unknown, any click when the feature is on
                // (TUMBLE from the enable config under interfaceV1, otherwise the fall info's
                // enable flag).
                if (checkOffline() || checkUpgrade()) return;
                if (mController.algoMallFallDetectInfo == null) {
                    showToast(getResources().getString(R.string.algo_error_tips));
                    return;
                }
                if (mController.algoMallAISubProcessStatusInfo == null) {
                    if ((!interfaceV1 && mController.algoMallFallDetectInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo.TUMBLE)) {
                        showToast(getResources().getString(R.string.algo_error_tips));
                        return;
                    }
                }
                // These two checks return without a message until the controller has fetched
                // people-track state (algorithm-warehouse devices) or people-detect state
                // (interfaceV1 with "PeopleDetect" in fallList), both of which feed the check
                // below.
                if ("true".equals(FList.getInstance().getDeviceInfoById(mDid).algorithmWarehouse) && !((FallController) mController).isGetPeopleTrack) {
                    return;
                }
                if (interfaceV1 && !TextUtils.isEmpty(info.fallList) && info.fallList.contains("PeopleDetect") && !mController.isGetPeopleDetect) {
                    return;
                }
                peopleTrack = ((FallController) mController).peopleTrack;
                // content comes from isShowEnableDialog and is appended after the FallDetect
                // label; the dialog appears when fall detection is off under interfaceV1 and
                // content is non-empty, or when people track is on and the switch is unchecked,
                // otherwise the change is applied at once.
                String content = isShowEnableDialog(mController.algoMallEnableConfigInfo, info.fallList, mController.peopleDetect);
                if (interfaceV1 && !mController.algoMallEnableConfigInfo.TUMBLE && !TextUtils.isEmpty(content)) {
                    showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), getString(R.string.FallDetect) + "、" + content));
                } else if (peopleTrack && !switchEnable.isChecked()) {
                    showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), getString(R.string.FallDetect) + "、" + content));
                } else {
                    ((FallController) mController).setFallDetection();
                }
            }
        });
        arrowSetting.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        super.setUpListeners();
    }

    /**
     * The model shares this activity's command manager, handler and algorithm fields; the status
     * listener is set before init() runs and copies each reported code into statusCode.
     */
    private void initModel() {
        model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;
        model.algoType = mAlgoType;
        model.mAiAlgoInfo = mAiAlgoInfo;
        model.orderAggreId = orderAggreId;
        mController = new FallController(model, mRootView);
        mController.setOnSetStatusClickListener(statusCode -> this.statusCode = statusCode);
        mController.init();
    }

    public void showEnableDialog(String content) {
        // Outside taps do not dismiss it but back still cancels; only OK calls setFallDetection,
        // while cancel closes the dialog and changes nothing.
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(content);
        dialog.setTips(mContext.getString(R.string.fall_detection));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FallController) mController).setFallDetection();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 防区设置
            case R.id.ll_area: {
                // Fast repeat taps and offline devices are ignored. FallAreaActivity receives no
                // "channel" extra, so it starts from channel 0 unless its capability check picks
                // 2.
                if (DoubleClickAble.isFastDoubleClick() || checkOffline()) return;
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                Intent intent = new Intent(this, FallAreaActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                startActivityForResult(intent, 1000);
                break;
            }
            // 设置
            case R.id.arrow_setting: {
                if (DoubleClickAble.isFastDoubleClick() || checkOffline()) return;
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                // Besides the fall info and did, settings also gets orderAggreId; it shares
                // request code 1000 with the area screen, so onActivityResult handles both returns
                // the same way.
                Intent intent = new Intent(this, FallDetectionSettingActivity.class);
                intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                intent.putExtra("orderAggreId", orderAggreId);
                intent.putExtra("did", mDid);
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.ll_update: {
                if (DoubleClickAble.isFastDoubleClick()) return;
                // Upgrade is blocked while another device is downloading, i.e. isDowns is
                // non-empty and has no entry for mDid.
                if (MyApplication.isDowns.size() > 0 && !MyApplication.isDowns.containsKey(mDid)) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }
                // When fall detection is on, or it is off but data is open, a loading dialog is
                // shown and clickChannelUpgrade runs only once getDeviceState calls back; when it
                // is off and data is null or not open, a plain "not open" dialog is shown instead.
                if ((!interfaceV1 && mController.algoMallFallDetectInfo != null && mController.algoMallFallDetectInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.TUMBLE)) {
                    showCommonDialog();
                    mController.getDeviceState(() -> {
                        clickChannelUpgrade();
                    });
                } else if (data == null || !data.openStatus) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
                    builder.setTitle(R.string.algo_no_open);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    showCommonDialog();
                    mController.getDeviceState(() -> {
                        clickChannelUpgrade();
                    });
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: pay_status true closes this page and returns did to the caller; otherwise the
        // algorithm config is fetched again with mAlgoType and orderAggreId.
        if (requestCode == 101 && data != null) {
            if (data.getBooleanExtra("pay_status", false)) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig(mAlgoType, orderAggreId);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            mController.algoMallPetIdentifyInfo = (AlgoMallPetIdentifyInfo) data.getSerializableExtra("algoMallPetIdentifyInfo");
            // The controller's enable state is synced from its fall info, then getConfig is called
            // behind a loading dialog.
            if (mController.algoMallFallDetectInfo != null) mController.setEnable(mController.algoMallFallDetectInfo.enable);
            showCommonDialog();
            mController.getConfig();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 1001: the sub-process status is refreshed whenever the result is OK; a reported
            // success also shows the returned version when non-empty, hides the update view and
            // sets data.upgrade to 2.
            showCommonDialog();
            mController.getAlgoMallAISubProcessStatus();
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                if (!TextUtils.isEmpty(version)) mController.tvVersion.setText(version);
                mController.viewUpdate.setVisibility(View.GONE);
                this.data.upgrade = 2;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The pause flag is cleared before leaving, and the caller gets the controller's fall
        // info, null when it was never loaded.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
