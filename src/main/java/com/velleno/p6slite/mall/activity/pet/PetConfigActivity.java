/*
 * Configures pet detection for one device on top of BaseMallWebActivity. initModel copies the base
 * class's command manager, handler, device id, algorithm info and order id into a
 * BaseControllerModel, and hands it to a PetController that owns the view state and the device
 * requests. Before calling setPetIdentification, a click on the enable switch passes through a
 * chain of guards: offline, pending upgrade, missing info, missing sub-process status, an
 * unfinished people-detect query and conflicts with other detections. Some of these paths first
 * ask for confirmation in a dialog. onActivityResult handles replies from payment (101), settings
 * (1000) and upgrade (1001), and back navigation returns the controller's current pet info.
 */
package com.velleno.p6slite.mall.activity.pet;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.activity.BaseMallWebActivity;
import com.velleno.p6slite.mall.controller.PetController;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;

public class PetConfigActivity extends BaseMallWebActivity implements View.OnClickListener {
    /**
     * Shared with PetController, which reads the command manager, handler, context, device id and
     * algorithm data from it.
     */
    protected BaseControllerModel model;
    public int mChannel = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pet_identification_config;
    }

    @Override
    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.pet_identification_configuration), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(48));
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // The receiver, web view and controller are set up before any listener is attached,
        // because every handler below dereferences mController.
        regFilter();
        initWeb();
        initModel();
        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either check returning true blocks the toggle; with short-circuit evaluation,
                // checkUpgrade is not run when the device is offline.
                if (checkOffline() || checkUpgrade()) {
                    return;
                }
                if (mController.algoMallPetIdentifyInfo == null) {
                    showToast(getResources().getString(R.string.algo_error_tips));
                    return;
                }
                // If the detection is currently on (the enable flag on the non-V1 interface,
                // ANIMAL on V1), the AI sub-process status must already be loaded; otherwise the
                // click ends with an error toast.
                if (mController.algoMallAISubProcessStatusInfo == null && ((!interfaceV1 && mController.algoMallPetIdentifyInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo.ANIMAL))) {
                    showToast(getResources().getString(R.string.algo_error_tips));
                    return;
                }
                // On V1, when the pet list names PeopleDetect but the controller has not yet
                // fetched the people-detect state, the click is dropped without any message.
                if (interfaceV1 && !TextUtils.isEmpty(info.petList) && info.petList.contains("PeopleDetect") && !mController.isGetPeopleDetect) {
                    return;
                }
                // A non-empty result is taken as the names of detections that conflict with pet
                // detection, and it is shown in the confirmation text.
                String showEnableDialog = isShowEnableDialog(mController.algoMallEnableConfigInfo, info.petList, mController.peopleDetect);
                // On V1 a conflict matters only when pet detection is being turned on (ANIMAL
                // false); the message joins PetDetect and the conflicting names with "、".
                if (interfaceV1 && !mController.algoMallEnableConfigInfo.ANIMAL && !TextUtils.isEmpty(showEnableDialog)) {
                    showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), getString(R.string.PetDetect) + "、" + showEnableDialog));
                    return;
                }
                // Example: peopleDetect true and the switch unchecked → the confirmation dialog is
                // shown, and setPetIdentification runs only if the user taps OK.
                if (mController.peopleDetect && !switchEnable.isChecked()) {
                    showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), getString(R.string.PetDetect) + "、" + showEnableDialog));
                    return;
                }
                ((PetController) mController).setPetIdentification();
            }
        });
        arrowSetting.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        super.setUpListeners();
    }

    private void initModel() {
        model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;
        model.algoType = mAlgoType;
        model.mAiAlgoInfo = mAiAlgoInfo;
        model.orderAggreId = orderAggreId;
        mController = new PetController(model, mRootView);
        // Each status code the controller reports is stored in this activity's statusCode field.
        mController.setOnSetStatusClickListener(statusCode -> this.statusCode = statusCode);
        mController.init();
    }

    /**
     * Confirmation for a toggle that conflicts with other detections: OK sends the same
     * setPetIdentification request as the direct path, and cancel only dismisses, so nothing is
     * sent.
     */
    public void showEnableDialog(String data) {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        // Taps outside the dialog are ignored, but the back key still cancels it, and cancelling
        // sends nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(data);
        dialog.setTips(mContext.getString(R.string.pet_detection));
        View tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PetController) mController).setPetIdentification();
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
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.arrow_setting:
                // Each case drops rapid repeat taps before it does anything else.
                if (DoubleClickAble.isFastDoubleClick()) return;
                if (checkOffline()) {
                    return;
                }
                // Both base-class flags are turned off before the settings screen covers this one.
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                Intent intent = new Intent(this, PetIdentificationSettingActivity.class);
                intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
                intent.putExtra("orderAggreId", orderAggreId);
                intent.putExtra("did", mDid);
                // Request code 1000 is matched in onActivityResult to take back the edited pet
                // info.
                startActivityForResult(intent, 1000);
                break;
            case R.id.ll_update:
                if (DoubleClickAble.isFastDoubleClick()) return;
                // isDowns is keyed by device id. Example: it holds "A" and mDid is "B" → another
                // device is upgrading, so the upgrade is refused with a toast.
                if (MyApplication.isDowns.size() > 0 && !MyApplication.isDowns.containsKey(mDid)) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }
                // When the detection is enabled, the openStatus check below is skipped and the
                // device state is queried straight away.
                if ((!interfaceV1 && mController.algoMallPetIdentifyInfo != null && mController.algoMallPetIdentifyInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.ANIMAL)) {
                    showCommonDialog();
                    // clickChannelUpgrade is passed as a callback, so it runs only once
                    // getDeviceState has answered.
                    mController.getDeviceState(() -> clickChannelUpgrade());
                    return;
                }
                // When the detection is disabled, the algorithm must have been opened; a null data
                // object or a false openStatus shows an OK-only notice and stops here.
                if (data == null || !data.openStatus) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(PetConfigActivity.this);
                    builder.setTitle(R.string.algo_no_open);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
                showCommonDialog();
                mController.getDeviceState(() -> clickChannelUpgrade());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment reply is checked only for a non-null intent, not for its result code.
        // Success closes this screen and returns the device id; failure reloads the algorithm
        // config.
        if (requestCode == 101 && data != null) {
            boolean paySuccess = data.getBooleanExtra("pay_status", false);
            if (paySuccess) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig(mAlgoType, orderAggreId);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The settings screen's edited info replaces the controller's copy; the switch is
            // synced from it, and then the config is fetched again.
            mController.algoMallPetIdentifyInfo = (AlgoMallPetIdentifyInfo) data.getSerializableExtra("algoMallPetIdentifyInfo");
            if (mController.algoMallPetIdentifyInfo != null) {
                mController.setEnable(mController.algoMallPetIdentifyInfo.enable);
            }
            showCommonDialog();
            mController.getConfig();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            showCommonDialog();
            // The sub-process status is reloaded after every successful upgrade reply, whether or
            // not the upgrade itself succeeded.
            mController.getAlgoMallAISubProcessStatus();
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                // The version label changes only when a non-empty version is returned; the update
                // marker is hidden either way.
                if (!TextUtils.isEmpty(version)) {
                    mController.tvVersion.setText(version);
                }
                mController.viewUpdate.setVisibility(View.GONE);
                this.data.upgrade = 2;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // canJumpMainByPause is cleared before leaving, and the result carries the controller's
        // current pet info back to the caller.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
