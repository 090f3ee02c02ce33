/*
 * Drives the fire-detection algorithm screen on top of BaseMallWebActivity. During listener setup
 * it registers the broadcast filter, initialises the web part and builds a FireController from a
 * BaseControllerModel filled with the base activity's command manager, handler and device fields.
 * The enable switch passes several guards before calling setAlgoEnable, sometimes only after a
 * conflict dialog is confirmed. The settings arrow, upgrade entry and payment flow start other
 * screens. Their results arrive under request codes 1000, 1001 and 101, and each one reloads
 * controller state.
 */
package com.velleno.p6slite.mall.activity.fire;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.activity.BaseMallWebActivity;
import com.velleno.p6slite.mall.controller.FireController;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;

public class FireConfigActivity extends BaseMallWebActivity implements View.OnClickListener {

    public int mChannel = 0;
    protected BaseControllerModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fire_config;
    }

    @Override
    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_fire_detect_config), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));

    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        // interfaceV1 is set before the filter, web and model setup. initModel runs last because
        // it copies the base activity's fields into the controller model.
        interfaceV1 = true;
        regFilter();
        initWeb();
        initModel();

        // Each guard returns early, so setAlgoEnable is reached only when the device is online and
        // not upgrading, the algorithm status is usable and any people-detect state has been
        // fetched.
        switchEnable.setOnSwitchClickListener(v -> {
            if (checkOffline()) {
                return;
            }

            if (checkUpgrade()) {
                return;
            }

            //算法状态未获取且算法未开启时提示错误
            if (mController.algoMallAISubProcessStatusInfo == null && !mController.algoMallEnableConfigInfo.FLAME) {
                showToast(getResources().getString(R.string.algo_error_tips));
                return;
            }

            //支持人员检测但尚未获取其状态时不处理
            if (!TextUtils.isEmpty(info.fireList) && info.fireList.contains("PeopleDetect") && !mController.isGetPeopleDetect) {
                return;
            }

            // The returned text names the algorithms that conflict with fire detection. It blocks
            // the direct call only when fire detection is currently off, i.e. the tap is turning
            // it on.
            String showEnableDialog = isShowEnableDialog(mController.algoMallEnableConfigInfo, info.fireList, mController.peopleDetect);
            if (!mController.algoMallEnableConfigInfo.FLAME && !TextUtils.isEmpty(showEnableDialog)) {
                // The message joins FireDetect and the conflicting names with "、" and asks for
                // confirmation first.
                showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), getString(R.string.FireDetect) + "、" + showEnableDialog));
                return;
            }

            ((FireController) mController).setAlgoEnable();
        });

        arrowSetting.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
    }

    private void initModel() {
        model = new BaseControllerModel();
        // The model carries the shared command manager, handler, context, device id, algorithm
        // type and order id into the controller.
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;
        model.algoType = mAlgoType;
        model.mAiAlgoInfo = mAiAlgoInfo;
        model.orderAggreId = orderAggreId;
        mController = new FireController(model, mRootView);
        // Status codes reported by the controller are stored in statusCode.
        mController.setOnSetStatusClickListener(status -> statusCode = status);
        mController.init();
    }

    public void showEnableDialog(String content) {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        dialog.setContent(content);
        dialog.setTips(mContext.getString(R.string.push_flame_detect));

        // Confirming enables the algorithm despite the conflict; cancelling only closes the
        // dialog.
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FireController) mController).setAlgoEnable();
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
            case R.id.arrow_setting: {
                // Fast repeated taps are ignored so the settings screen is not opened twice.
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }

                if (checkOffline()) {
                    return;
                }

                // Settings cannot be opened until the fire-detection config has been loaded.
                if (mController.algoMallFireDetectInfo == null) {
                    showToast(getResources().getString(R.string.algo_error_tips));
                    return;
                }

                canJumpMainByPause = false;
                isUnRegOnPause = false;
                // The loaded config, order id and did go to the settings screen, and its result
                // comes back under request code 1000.
                Intent intent = new Intent(this, FireDetectSettingActivity.class);
                intent.putExtra("algoMallFireDetectInfo", mController.algoMallFireDetectInfo);
                intent.putExtra("orderAggreId", orderAggreId);
                intent.putExtra("did", mDid);
                startActivityForResult(intent, 1000);

            }
            break;
            case R.id.ll_update: {
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }

                // isDowns holds upgrading devices. If it is non-empty and does not contain this
                // did, another device is upgrading and this upgrade is refused.
                if (MyApplication.isDowns.size() > 0 && !MyApplication.isDowns.containsKey(mDid)) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }

                // An upgrade is offered only when fire detection is on, either from the enable
                // config or from data.openStatus. The loading dialog is shown, and the device
                // state is fetched before clickChannelUpgrade runs.
                if ((mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.FLAME) || (data != null && data.openStatus)) {
                    showCommonDialog();
                    mController.getDeviceState(() -> clickChannelUpgrade());
                } else {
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

                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //付款结果
        if (requestCode == 101 && data != null) {
            boolean isSuccess = data.getBooleanExtra("pay_status", false);
            if (isSuccess) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig(mAlgoType, orderAggreId);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The edited config returned by the settings screen replaces the controller's copy,
            // and the config is fetched again.
            mController.algoMallFireDetectInfo = (AlgoMallFireDetectInfo) data.getSerializableExtra("algoMallFireDetectInfo");
            showCommonDialog();
            mController.getConfig();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            showCommonDialog();
            // After an upgrade, the device state is refreshed first and the sub-process status is
            // read afterwards. On success the new version is shown, the update view is hidden and
            // data.upgrade is set to 2.
            mController.getDeviceState(() -> mController.getAlgoMallAISubProcessStatus());

            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                if (!TextUtils.isEmpty(version)) {
                    mController.tvVersion.setText(version);
                }
                mController.viewUpdate.setVisibility(View.GONE);
                this.data.upgrade = 2L;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The controller's algoMallFaceRecognitionInfo is returned under that key with RESULT_OK.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
