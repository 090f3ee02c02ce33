/*
 * Drives the license-plate alarm panel, which has a collapsible on/off switch and an arrow row
 * that opens the plate control-type screen. The switch is shown only when the device capability
 * reports plate surveillance, a plate config is loaded and the channel is not in transfer mode. A
 * tap on the switch flips the enable flag in the shared DataController config. setDataToDevice
 * then serializes the whole config to XML and saves it through NVRTransfer or a direct
 * CmdCarDetection command. After a successful save from the switch, switch-change code 10 is sent,
 * and receiveSwitchChange toggles the switch when that code arrives.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.license_plate_recognition.PlateControlTypeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

public class CarAlarmController extends BaseAlarmController {

    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private ArrowView arrowLinkage;

    public CarAlarmController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_car_alarm_switch_layout);
        arrowLinkage = findViewById(R.id.ai_car_control_set);

    }

    @Override
    protected void initData() {
        initController();
        initListener();
    }

    /**
     * collapse and setChecked take the same enable flag, so a disabled config shows a collapsed,
     * unchecked switch. If any condition fails, the layout's visibility is not touched here.
     */
    protected void initController() {
        if (dataController != null && dataController.mDeviceCap.LPSurveillance && dataController.mLicensePlateConfig != null && !isTransfer) {

            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            collapsibleSwitchLayout.collapse(dataController.mLicensePlateConfig.enable);
            collapsibleSwitchLayout.setChecked(dataController.mLicensePlateConfig.enable);
        }
    }

    private void initListener() {
        // The new enable value is the inverse of the switch's current checked state, e.g. checked
        // true gives enable false. The switch view is not flipped here; its state changes in
        // receiveSwitchChange on code 10, the code sent after a successful clicked save.
        collapsibleSwitchLayout.setOnSwitchClickListener((v) -> {
            if (dataController != null && dataController.mLicensePlateConfig != null) {
                dataController.mLicensePlateConfig.enable = !collapsibleSwitchLayout.isChecked();

                showCommonDialog();
                setDataToDevice(true);
            }
        });

        // The control-type screen is not opened while no plate config is loaded. It receives the
        // config plus device, channel, method type and transfer flag, and PlanMode falls back to 1
        // when the capability or its PlanMode is null.
        arrowLinkage.setOnClickListener((v) -> {
            if (dataController.mLicensePlateConfig == null){
                return;
            }
            Intent intent = new Intent(mContext, PlateControlTypeActivity.class);
            intent.putExtra("extra_config", dataController.mLicensePlateConfig);
            intent.putExtra("extra_device_id", mDid);
            intent.putExtra("PlanMode", dataController.mDeviceCap != null && dataController.mDeviceCap.PlanMode != null ? dataController.mDeviceCap.PlanMode : 1);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 13000);
        });
    }

    /**
     * isClicked is true only for the main switch tap, and it decides whether a successful save
     * also sends code 10. The whole plate config is serialized, not just the changed flag.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.mLicensePlateConfig != null) {
            String xml = PutXMLString.getLicensePlateConfigXmlString(dataController.mLicensePlateConfig);
            if (isTransfer) {
                // In transfer mode the XML goes to the channel's plate configuration path through
                // NVRTransfer instead of the direct command.
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/LicensePlateSurveillanceUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(10);
                        }

                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int i) {
                        // Error -1001 is reported as a request timeout: the dialog is dismissed
                        // and a toast is shown instead of going through saveFailed.
                        if (i == -1001) {
                            dismissCommonDialog();
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                CmdCarDetection cmd = new CmdCarDetection(mCmdManager);
                cmd.putLicensePlateCfg(mDid, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(10);
                        }

                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        saveFailed();
                    }
                });
            }
        }
    }

    @Override
    public void receiveSwitchChange(int type) {
        if (type == 10) {
            collapsibleSwitchLayout.setChecked(!collapsibleSwitchLayout.isChecked());
        }
    }
}
