/*
 * Drives the off-duty detection section of a CCTV alarm settings screen. It binds an enable
 * switch, sensitivity, area, schedule and linkage rows, and three overlay switches, then fills
 * them from the shared off-duty config. Overlay switches the device's capability data marks as
 * unsupported are hidden. Sensitivity and schedule go to child controllers that share the
 * DataController and the transfer flag. Each switch edits the in-memory config and calls
 * setDataToDevice, which serializes the whole config and sends it by NVR transfer or by direct
 * command, as isTransfer selects. Successful enable changes broadcast type 1, which
 * receiveSwitchChange answers by redrawing from the config.
 */
package com.velleno.p6slite.cctv.alarm.controller.offDuty;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.alarm.OffDutyCCTVAlarmActivity;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVOffDutyDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

public class OffDutyAlarmController extends BaseAlarmController {
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private ArrowView arrowSharp;
    private ArrowView arrowArea;
    private ArrowView arrowTime;
    private ArrowView arrowLinkage;
    private SwitchView switchBackground;
    private SwitchView switchViewTarget;
    private SwitchView switchAlarm;

    public OffDutyAlarmController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_off_alarm_switch_layout);
        arrowSharp = findViewById(R.id.ai_off_alarm_sharp);
        arrowArea = findViewById(R.id.ai_off_alarm_area);
        arrowTime = findViewById(R.id.ai_off_alarm_time);
        arrowLinkage = findViewById(R.id.ai_off_alarm_linkage);
        switchBackground = findViewById(R.id.ai_off_alarm_background);
        switchViewTarget = findViewById(R.id.ai_off_alarm_target_box);
        switchAlarm = findViewById(R.id.ai_off_alarm_alarm_box);
    }

    @Override
    protected void initData() {
        // The UI is filled before the children and listeners are set up, so every switch already
        // shows its stored state when clicks become possible.
        updateUI();
        initController();
        initListener();

    }

    protected void updateUI() {
        // Only the config is null-checked. mAiCap and its nested smartDetect, offDutyDetect and
        // backgroundImage fields are dereferenced directly and must be present whenever the config
        // is.
        if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            collapsibleSwitchLayout.collapse(dataController.mOffDutyDetectUIDesignCfg.enable);
            collapsibleSwitchLayout.setChecked(dataController.mOffDutyDetectUIDesignCfg.enable);
            // Capability 1 means the warning-frame overlay is supported. Any other value hides the
            // switch and passes it to collapseExcludeView.
            if (dataController.mAiCap.smartDetect.offDutyDetect.overlayArea == 1) {
                // The flags are strings. Only "true", in any letter case, checks the switch;
                // "TRUE" reads as on, while null or "1" read as off.
                switchAlarm.setChecked("true".equalsIgnoreCase(dataController.mOffDutyDetectUIDesignCfg.warningFrame));
            } else {
                switchAlarm.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_off_alarm_alarm_box);
            }
            if (dataController.mAiCap.smartDetect.offDutyDetect.overlayObject == 1) {
                switchViewTarget.setChecked("true".equalsIgnoreCase(dataController.mOffDutyDetectUIDesignCfg.targetFrame));
            } else {
                switchViewTarget.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_off_alarm_target_box);
            }
            if (dataController.mAiCap.smartDetect.offDutyDetect.backgroundImage.support) {
                switchBackground.setChecked("true".equalsIgnoreCase(dataController.mOffDutyDetectUIDesignCfg.isPushBackgroundPicture));
            } else {
                switchBackground.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_off_alarm_background);
            }
        }
    }

    protected void initController() {
        OffDutySensitiveController sensitiveController = new OffDutySensitiveController(model, arrowSharp, dataController);
        sensitiveController.setmChannel(mChannel);
        sensitiveController.setMethodType(methodType);
        // Unlike the motion section, both children receive isTransfer, so their saves take the
        // same path as this controller's.
        sensitiveController.setIsTransfer(isTransfer);
        sensitiveController.init();

        timeController = new OffDutyTimeController(model, arrowTime, dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.setIsTransfer(isTransfer);
        timeController.init();
    }

    private void initListener() {
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
                // The requested state is the inverse of the current display. No dialog is opened
                // here because setDataToDevice opens it.
                dataController.mOffDutyDetectUIDesignCfg.enable = !collapsibleSwitchLayout.isChecked();
                setDataToDevice(true);
            }
        });

        switchBackground.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
                // The overlay switches, unlike the enable switch, flip locally first, and the
                // stored string is derived from the new state: unchecked becomes checked, which
                // stores "true".
                switchBackground.setChecked(!switchBackground.isChecked());
                dataController.mOffDutyDetectUIDesignCfg.isPushBackgroundPicture = (switchBackground.isChecked() ? "true" : "false");
                // Passing false means overlay saves never broadcast a switch change.
                setDataToDevice(false);
            }
        });
        switchAlarm.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
                switchAlarm.setChecked(!switchAlarm.isChecked());
                dataController.mOffDutyDetectUIDesignCfg.warningFrame = (switchAlarm.isChecked() ? "true" : "false");
                setDataToDevice(false);
            }
        });
        switchViewTarget.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
                switchViewTarget.setChecked(!switchViewTarget.isChecked());
                dataController.mOffDutyDetectUIDesignCfg.targetFrame = (switchViewTarget.isChecked() ? "true" : "false");
                setDataToDevice(false);
            }
        });
        //区域
        arrowArea.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CCTVOffDutyDetectionAreaActivity.class);
            // The config, device, channel, method type and transfer flag are passed so the area
            // screen can save through the same path. The area and linkage screens both use request
            // code 1001.
            intent.putExtra("off_duty_info", dataController.mOffDutyDetectUIDesignCfg);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType",methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });
        arrowLinkage.setOnClickListener(v -> {
            Intent linkageIntent = new Intent(mContext, OffDutyCCTVAlarmActivity.class);
            linkageIntent.putExtra("did", mDid);
            linkageIntent.putExtra("channel", mChannel);
            linkageIntent.putExtra("methodType",methodType);
            linkageIntent.putExtra("obj", dataController.mOffDutyDetectUIDesignCfg);
            linkageIntent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(linkageIntent, 1001);
        });
    }

    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
            // The dialog is opened here, so every caller gets it, including the overlay switches.
            showCommonDialog();
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(dataController.mOffDutyDetectUIDesignCfg);
            // Both paths send the same XML; isTransfer decides whether it is relayed through the
            // NVR or sent by direct command.
            if (isTransfer) {
               NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(1);
                        }
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errCode) {
                        // -1001: transfer timed out
                        if (errCode == -1001) {
                            // Error code -1001 (timeout) closes the dialog and shows a timeout
                            // toast instead of the generic failure path; every other code calls
                            // saveFailed().
                            dismissCommonDialog();
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                new CmdOffDutyDetectUIDesignCfg(mCmdManager)
                        .putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                                // Only enable-switch saves broadcast type 1, as on the transfer
                                // path.
                                if (isClicked) {
                                    sendSwitchChanged(1);
                                }
                                saveSuccess();
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                                saveFailed();
                            }
                        });
            }

        }
    }

    @Override
    public void receiveSwitchChange(int type) {
        // Type 1 redraws everything from the config. Types 0, 5, 6 and 7 are ignored. Any other
        // type unchecks the enable switch without touching the config or the device; for example,
        // type 3 while checked sets it to false.
        if (type == 1) {
            updateUI();
        } else if (type != 0 && type != 6 && type != 7 && type != 5) {
            if (collapsibleSwitchLayout.isChecked()) {
                collapsibleSwitchLayout.setChecked(false);
            }
        }
    }

}
