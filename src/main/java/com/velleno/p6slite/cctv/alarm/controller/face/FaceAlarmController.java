/*
 * Controls the face recognition alarm section: a collapsible switch that turns recognition on or
 * off, and a linkage row that opens the face alarm detail screen. The enable flag lives in
 * dataController.mFaceBaseConfig. A click flips that flag, shows a dialog and writes the base
 * config to the device, either directly or through NVR transfer. The click handler does not toggle
 * the switch itself; receiveSwitchChange with tag 6 inverts it.
 */
package com.velleno.p6slite.cctv.alarm.controller.face;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.alarm.FaceCCTVAlarmActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

public class FaceAlarmController extends BaseAlarmController {
    private ArrowView arrowLinkage;
    private CollapsibleSwitchLayout collapsibleSwitchLayout;

    public FaceAlarmController(BaseControllerModel model, View parent, DataController dataController) {
        super(model, parent, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = (CollapsibleSwitchLayout) findViewById(R.id.ai_face_alarm_switch_layout);
        arrowLinkage = (ArrowView) findViewById(R.id.ai_face_alarm_linkage);
    }

    @Override
    protected void initData() {
        // Without a face base config the switch is left untouched. In transfer mode the linkage
        // row is kept out of the collapse.
        if (dataController != null && dataController.mFaceBaseConfig != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            if (isTransfer) {
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_face_alarm_linkage);
            }
            collapsibleSwitchLayout.collapse(dataController.mFaceBaseConfig.enableRecognition);
            collapsibleSwitchLayout.setChecked(dataController.mFaceBaseConfig.enableRecognition);
        }
        initController();
        initListener();
    }

    protected void initController() {

    }

    private void initListener() {
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mFaceBaseConfig != null) {
                // The new flag is the opposite of the switch's current checked state.
                dataController.mFaceBaseConfig.enableRecognition = !collapsibleSwitchLayout.isChecked();
                showCommonDialog();
                setDataToDevice(true);
            }
        });
        arrowLinkage.setOnClickListener(view -> {
            // The screen opens only when at least one face entry exists, and it always gets the
            // first one. TimeMode is true when either the device's general or face recognition
            // time mode equals 2. The result returns under request code 8000.
            if (dataController.faceList != null && dataController.faceList.size() >= 1) {
                Intent intent = new Intent(mContext, FaceCCTVAlarmActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("obj", dataController.faceList.get(0));
                intent.putExtra("TimeMode",
                        (dataController.mDeviceCap.TimeMode == 2 || dataController.mDeviceCap.FaceRecoTimeMode == 2));
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", methodType);
                intent.putExtra("isTransfer", isTransfer);
                mContext.startActivityForResult(intent, 8000);
            }

        });
    }

    /**
     * isClicked is true only for switch clicks; it makes a successful save also send switch change
     * 6 before saveSuccess. Nothing is sent when there is no config.
     */
    protected void setDataToDevice(final boolean isClicked) {
        if (dataController != null && dataController.mFaceBaseConfig != null) {
            String xmlString = PutXMLString.getFaceBaseConfigXmlString(dataController.mFaceBaseConfig);
            // The path always names channel 1; the controller's channel is passed separately as
            // mChannel.
            String url = String.format("/FaceReco/%s/BaseConfig", 1);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, url, xmlString, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(6);
                        }
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        // Error code -1001 is handled as a timeout: the dialog is closed and a
                        // toast shown instead of saveFailed.
                        if (errorCode == -1001) {
                            dismissCommonDialog();
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {

                new CmdFaceReco(mCmdManager).putFaceBase(mDid, mChannel, xmlString, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(6);
                        }
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                        saveFailed();
                    }
                });

            }
        }
    }

    @Override
    public void receiveSwitchChange(int tag) {
        // Only tag 6 is handled, and it inverts the switch's checked state.
        if (tag == 6) {
            collapsibleSwitchLayout.setChecked(!collapsibleSwitchLayout.isChecked());
        }
    }
}
