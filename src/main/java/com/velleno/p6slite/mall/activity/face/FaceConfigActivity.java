/*
 * Drives the face-recognition configuration screen for one algorithm-mall device. It builds a
 * FaceController from the inherited command manager, handler, device id, algorithm info and order
 * id, then routes the enable switch, settings, face-management and upgrade taps through it.
 * Turning the feature on goes through one or two confirmation dialogs, while turning it off calls
 * the controller directly. Child screens started for a result come back with request codes 101,
 * 1000 or 1001, which decide whether this screen finishes, reloads its config or refreshes the
 * upgrade state. On back, the controller's current recognition info is handed to the caller.
 */
package com.velleno.p6slite.mall.activity.face;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.activity.BaseMallWebActivity;
import com.velleno.p6slite.mall.controller.FaceController;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.component.ArrowView;

public class FaceConfigActivity extends BaseMallWebActivity implements View.OnClickListener {

    private ArrowView arrowFaceManagement;
    /**
     * Settings handed to the controller; initModel fills it from the inherited device fields
     * before the controller is created.
     */
    protected BaseControllerModel model;
    public int mChannel = 0;

    @Override
    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);

        setCommonTitle(getResources().getString(R.string.face_identification_configuration),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20.0F));
        arrowFaceManagement = (ArrowView) findViewById(R.id.arrow_face_management);

    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        regFilter();
        initWeb();
        // initModel creates mController, which the switch listener and onClick both read, so it
        // runs before any listener is attached.
        initModel();
        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while the device is offline or mid-upgrade.
                if (checkOffline() || checkUpgrade()) {
                    return;
                }
                // Without recognition info the current state is unknown, so the tap only shows an
                // error toast.
                if (mController.algoMallFaceRecognitionInfo == null) {
                    showToast(getResources().getString(R.string.algo_error_tips));
                    return;
                }
                // The enabled flag comes from algoMallEnableConfigInfo.FACE on the V1 interface
                // and from algoMallFaceRecognitionInfo.enable otherwise; if the feature is on but
                // the sub-process status has not been fetched, the tap is refused with a toast.
                if (mController.algoMallAISubProcessStatusInfo == null && ((!interfaceV1 && mController.algoMallFaceRecognitionInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo.FACE))) {
                    showToast(getResources().getString(R.string.algo_error_tips));
                    return;
                }

                // Wait until the people detection state has been fetched
                if (interfaceV1 && !TextUtils.isEmpty(info.faceList) && info.faceList.contains("PeopleDetect") && !mController.isGetPeopleDetect) {
                    // Dropped silently, with no toast, so the user simply taps again later.
                    return;
                }

                // The feature is off, so this tap enables it after confirmation; when it is on,
                // the else branch turns it off through setPetIdentification with no dialog.
                if ((!interfaceV1 && !mController.algoMallFaceRecognitionInfo.enable) || (interfaceV1 && !mController.algoMallEnableConfigInfo.FACE)) {

                    // A non-empty result names algorithms that conflict with face recognition;
                    // only the V1 interface acts on it, other cases go straight to the plain
                    // enable dialog.
                    String showEnableDialog = isShowEnableDialog(mController.algoMallEnableConfigInfo,info.faceList,mController.peopleDetect);
                    if (interfaceV1 && !TextUtils.isEmpty(showEnableDialog)) {
                        // For a result "X", the content lists the FaceReco string and X joined by
                        // "、"; this dialog's OK leads into the plain enable dialog, so the user
                        // confirms twice.
                        showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), getString(R.string.FaceReco) + "、" + showEnableDialog));
                        return;
                    }
                    else
                        showEnableDialog();
                } else {
                    ((FaceController)mController).setPetIdentification();
                }
            }
        });
        arrowSetting.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        arrowFaceManagement.setOnClickListener(this);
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
        mController = new FaceController(model, mRootView);
        //设备返回状态初始化
        mController.setOnSetStatusClickListener((i) -> {
            // Device status codes reported by the controller are kept in the inherited statusCode
            // field.
            statusCode = i;
        });
        mController.init();
    }

    /**
     * Final confirmation before enabling: only tv_ok sends setPetIdentification, tv_no just
     * closes, and the dialog can be cancelled with back but not by touching outside.
     */
    public void showEnableDialog() {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_face_config_enable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
               ((FaceController)mController).setPetIdentification();
            }
        });

        dialog.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Mutual-exclusion warning showing the given content plus a face-detection tip; OK chains into
     * the no-argument enable dialog instead of enabling directly, and the cancel row is made
     * visible.
     */
    public void showEnableDialog(String content) {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(content);
        dialog.setTips( mContext.getString(R.string.dev_face_detection));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnableDialog();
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
        // The base class handles its own view ids first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.arrow_setting:
                // Fast repeated taps and offline devices are ignored, so the child screen is not
                // opened twice or in vain.
                if (DoubleClickAble.isFastDoubleClick() || checkOffline()) {
                    return;
                }
                // The inherited pause flags are switched off before leaving for the child screen.
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                Intent intent = new Intent(this, FaceIdentificationSettingActivity.class);
                intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
                intent.putExtra("orderAggreId", orderAggreId);
                intent.putExtra("did", mDid);
                // Request 1000: onActivityResult reads the edited recognition info back from this
                // screen.
                startActivityForResult(intent, 1000);
                break;
            case R.id.ll_update:
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                // isDowns holds devices with an upgrade in progress; an upgrade running for
                // another device blocks this one, while one already running for this device id
                // passes through.
                if (MyApplication.isDowns.size() > 0 && !MyApplication.isDowns.containsKey(mDid)) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }
                // Upgrade proceeds when the feature is enabled (per interface version,
                // null-checked here) or when data reports openStatus; the device state is fetched
                // behind a loading dialog before clickChannelUpgrade runs.
                if ((!interfaceV1 && mController.algoMallFaceRecognitionInfo!=null && mController.algoMallFaceRecognitionInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.FACE)) {
                    showCommonDialog();
                    mController.getDeviceState(() -> {
                        clickChannelUpgrade();
                    });
                } else {
                    if (data != null && data.openStatus) {
                        showCommonDialog();
                        mController.getDeviceState(() -> {
                            clickChannelUpgrade();
                        });
                    } else {
                        // Otherwise only a notice that the algorithm is not open, with a single OK
                        // button that closes it.
                        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
                        builder.setTitle(R.string.algo_no_open);
                        builder.hideEdit();
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        WifiCustomDialog dialog_face = builder.create();
                        dialog_face.show();
                    }
                }

                break;
            case R.id.arrow_face_management:
                // Same guard as the settings entry: fast taps and offline devices are ignored.
                if (DoubleClickAble.isFastDoubleClick() || checkOffline()) {
                    return;
                }
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                Intent intentFaceManage = new Intent(this, FaceManageActivity.class);
                intentFaceManage.putExtra("did", mDid);
                // Started without a result, so nothing is read back from face management.
                startActivity(intentFaceManage);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment result: if paid, the device id is returned with RESULT_OK and the screen closes;
        // any other value, including a missing extra, reloads the algorithm config.
        if (requestCode == 101 && data != null) {
            boolean payStatus = data.getBooleanExtra("pay_status", false);
            if (payStatus) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig(mAlgoType, orderAggreId);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Setting screen result: the returned info replaces the controller's copy, the enable
            // state follows its flag, and config is reloaded behind a loading dialog.
            mController.algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) data.getSerializableExtra("algoMallFaceRecognitionInfo");
            if (mController.algoMallFaceRecognitionInfo != null) {
                mController.setEnable(mController.algoMallFaceRecognitionInfo.enable);
            }
            showCommonDialog();
            mController.getConfig();

        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Upgrade result: device state and then sub-process status are re-read either way; on
            // success a non-empty version is shown, the update marker hidden and data.upgrade set
            // to 2.
            showCommonDialog();
            mController.getDeviceState(() -> mController.getAlgoMallAISubProcessStatus());
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                if (!TextUtils.isEmpty(version)) {
                    mController.tvVersion.setText(version);
                }
                mController.viewUpdate.setVisibility(View.GONE);
                // this.data is the inherited field, not the intent parameter of the same name.
                this.data.upgrade = 2;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The current info goes back to the caller with RESULT_OK before the base class closes the
        // screen.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_identification_config;
    }
}
