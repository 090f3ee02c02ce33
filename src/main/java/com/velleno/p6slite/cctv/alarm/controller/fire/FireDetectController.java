/*
 * Drives the fire-detection settings panel by binding its views, drawing them from the shared
 * dataController.mFire model and writing the whole fire config back to the device whenever a
 * switch changes. initData has to run after initView, because updateUI and initListener use the
 * views found there. It builds sensitivity and schedule child controllers on the same
 * DataController, so all three edit one mFire object. Saves go through NVRTransfer.put to
 * "/System/FireDetectCfgInfo" when isTransfer is set, and through CmdFireDetectCfgInfo otherwise.
 * A successful main-switch save calls sendSwitchChanged(9), and receiveSwitchChange treats 9 as
 * the cue to redraw from mFire.
 */
package com.velleno.p6slite.cctv.alarm.controller.fire;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVFireDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.FireCCTVLinkageActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

public class FireDetectController extends BaseAlarmController {
    /**
     * View handles filled by initView; each ArrowView is a row that either hosts a child
     * controller or opens a sub-screen.
     */
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private ArrowView arrowSharp;
    private ArrowView arrowArea;
    private ArrowView arrowTime;
    private ArrowView arrowLinkage;
    private SwitchView switchPushImg;

    public FireDetectController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_fire_switch_layout);
        arrowSharp = findViewById(R.id.ai_fire_sharp);
        arrowArea = findViewById(R.id.ai_fire_area);
        arrowTime = findViewById(R.id.ai_fire_time);
        arrowLinkage = findViewById(R.id.ai_fire_linkage);
        switchPushImg = findViewById(R.id.ai_fire_push);
    }

    @Override
    protected void initData() {
        updateUI();
        initController();
        initListener();
    }

    /**
     * The layout is made visible only when mFire is loaded; with no data its visibility is left as
     * it was. The collapse state and the checked state are both driven by the same enable flag so
     * they stay in step.
     */
    public void updateUI() {
        if (dataController != null && dataController.mFire != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            collapsibleSwitchLayout.collapse(dataController.mFire.enable);
            collapsibleSwitchLayout.setChecked(dataController.mFire.enable);
            switchPushImg.setChecked(dataController.mFire.isPushBackgroundPicture);
        }
    }

    /**
     * The sensitivity controller is kept only as a local, while timeController is not declared
     * here and so belongs to the base class. The transfer flag, channel and method type are set on
     * each child before its init() call.
     */
    protected void initController() {
        FireSensitiveController sensitiveController = new FireSensitiveController(model, arrowSharp, dataController);
        sensitiveController.setIsTransfer(isTransfer);
        sensitiveController.setmChannel(mChannel);
        sensitiveController.setMethodType(methodType);
        sensitiveController.init();
        timeController = new FireTimeController(model, arrowTime, dataController);
        timeController.setIsTransfer(isTransfer);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.init();
    }

    private void initListener() {
        // The new enable value is the inverse of what the layout shows now, not a flip of the
        // model. The layout is not re-checked here; it is saved with isClicked true, so a
        // successful save sends type 9.
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mFire != null) {
                dataController.mFire.enable = !collapsibleSwitchLayout.isChecked();
                showCommonDialog();
                setDataToDevice(true);
            }
        });

        // Unlike the main switch, this flips the model value, shows it at once and saves with
        // isClicked false, so no type 9 is sent.
        switchPushImg.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataController != null && dataController.mFire != null) {
                    dataController.mFire.isPushBackgroundPicture = !dataController.mFire.isPushBackgroundPicture;
                    switchPushImg.setChecked(dataController.mFire.isPushBackgroundPicture);
                    showCommonDialog();
                    setDataToDevice(false);
                }
            }
        });

        // Both sub-screens share request code 1001; the area screen gets the model under key
        // "fire", while the linkage screen uses key "obj".
        arrowArea.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVFireDetectionAreaActivity.class);
            intent.putExtra("fire", dataController.mFire);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });

        arrowLinkage.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, FireCCTVLinkageActivity.class);
            intent.putExtra("obj", dataController.mFire);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });
    }

    /**
     * The whole mFire is serialised to XML, so every field is sent, not just the one that changed.
     * isClicked only decides whether success sends change type 9.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.mFire != null) {
            String xml = PutXMLString.getFireDetectXml(dataController.mFire);
            if (isTransfer){
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo",
                        xml, new TransferPutCallback(mCmdHandler) {
                            @Override
                            public void onTransferSuccess(Intent data) {
                                if (isClicked) {
                                    sendSwitchChanged(9);
                                }
                                saveSuccess();
                            }

                            @Override
                            public void onTransferFailed(int errorCode) {
                                // Error code -1001 is handled as a timeout: the dialog is closed
                                // and a timeout toast is shown instead of the generic failure
                                // path.
                                if (errorCode == -1001){
                                    dismissCommonDialog();
                                    showToast(R.string.request_timeout);
                                }else {
                                    saveFailed();
                                }
                            }
                        });
            }else {
                // The direct command path has no separate timeout branch; every failure goes to
                // saveFailed.
                new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent data) {
                        if (isClicked) {
                            sendSwitchChanged(9);
                        }
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent data) {
                        saveFailed();
                    }
                });
            }
        }
    }

    /**
     * Type 9 redraws from the model. Types 0, 3, 5, 6 and 7 are ignored. Any other type, for
     * example 2, unchecks the layout if it is checked; this changes only the widget, not
     * mFire.enable, and nothing is sent.
     */
    @Override
    public void receiveSwitchChange(int type) {
        if (type == 9) {
            updateUI();
        } else if (type != 3 && type != 0 && type != 6 && type != 7 && type != 5) {
            if (collapsibleSwitchLayout.isChecked()) {
                collapsibleSwitchLayout.setChecked(false);
            }
        }
    }
}
