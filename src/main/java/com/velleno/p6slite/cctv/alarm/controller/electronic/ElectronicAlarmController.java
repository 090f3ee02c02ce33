/*
 * Builds the electronic fence detection settings panel. It fills the panel's rows from the fence
 * config and capability data held by the shared DataController, and creates child controllers for
 * the sensitivity, time and detection rows. Switch clicks write into that shared config object and
 * push it to the device, either through NVR transfer or a direct command, choosing V1 or V2 XML
 * from the fence capability version. A successful master-switch save broadcasts position 3, which
 * comes back through receiveSwitchChange and redraws the panel.
 */
package com.velleno.p6slite.cctv.alarm.controller.electronic;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.alarm.ElectronicCCTVAlarmActivity;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVElectronicDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.ElectronicCCTVLinkageActivity;
import com.velleno.p6slite.cctv.alarm.activity.track.CCTVTrackActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.Locale;

/**
 * 电子围栏 -- 侦测设置
 */
public class ElectronicAlarmController extends BaseAlarmController {

    /**
     * Master switch row whose collapse state shows or hides the dependent rows; its checked state
     * mirrors the config's enable flag.
     */
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private SwitchView switchBackground;
    private SwitchView switchAlarm, switchViewTarget;
    private ArrowView arrowArea, arrowSharp, arrowTime, arrowLinkage, arrowSmart, arrowDetection;
    /**
     * Fixed at 1 and read only when building the channel-specific URL for non-zero methodType; it
     * is separate from the inherited mChannel used everywhere else.
     */
    private int channel = 1;
    /**
     * Kept as a field so updateUI can ask it to refresh its value after it exists.
     */
    private ElectronicDetectionController detectionController;

    public ElectronicAlarmController(BaseControllerModel model, View parent, DataController dataController) {
        super(model, parent, dataController);
    }

    /**
     * Binds each row view by id; initData reads these, so this must run first.
     */
    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_electronic_alarm_switch_layout);
        arrowDetection = findViewById(R.id.ai_electronic_alarm_detection);
        arrowSharp = findViewById(R.id.ai_electronic_alarm_sharp);
        arrowArea = findViewById(R.id.ai_electronic_alarm_area);
        arrowTime = findViewById(R.id.ai_electronic_alarm_time);
        arrowLinkage = findViewById(R.id.ai_electronic_alarm_linkage);
        arrowSmart = findViewById(R.id.ai_electronic_alarm_smart);
        switchBackground = findViewById(R.id.ai_electronic_alarm_background);
        switchViewTarget = findViewById(R.id.ai_electronic_alarm_target_box);
        switchAlarm = findViewById(R.id.ai_electronic_alarm_alarm_box);
    }

    /**
     * updateUI runs before initController, so on this first pass detectionController is still null
     * and its refresh is skipped; listeners are attached last, once all rows and child controllers
     * exist.
     */
    @Override
    protected void initData() {
        updateUI();
        initController();
        initListener();
    }

    /**
     * Redraws from the shared data and is also the reply to position 3 in receiveSwitchChange, so
     * it must tolerate repeated calls.
     */
    public void updateUI() {
        if (dataController == null) return;
        // With no config loaded the whole config block is skipped and only the smart-track row is
        // updated.
        if (dataController.mElectronicDenceUIDesignCfgInfo != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            // Collapse and checked state both follow the enable flag, so a disabled fence shows
            // the switch with its child rows folded away.
            collapsibleSwitchLayout.collapse(dataController.mElectronicDenceUIDesignCfgInfo.enable);
            collapsibleSwitchLayout.setChecked(dataController.mElectronicDenceUIDesignCfgInfo.enable);

            // Each optional sub-switch follows one capability value: when supported its checked
            // state comes from a string compared case-insensitively with "true", so "TRUE" checks
            // it and null or any other text leaves it unchecked; when unsupported the row is
            // hidden and excluded from the layout's expand and collapse handling so expanding
            // cannot bring it back.
            if (dataController.mAiCap.smartDetect.electronicFence.overlayArea == 1) {
                switchAlarm.setChecked("true".equalsIgnoreCase(dataController.mElectronicDenceUIDesignCfgInfo.warningFrame));
            } else {
                switchAlarm.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_electronic_alarm_alarm_box);
            }
            if (dataController.mAiCap.smartDetect.electronicFence.overlayObject == 1) {
                switchViewTarget.setChecked("true".equalsIgnoreCase(dataController.mElectronicDenceUIDesignCfgInfo.targetFrame));
            } else {
                switchViewTarget.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_electronic_alarm_target_box);
            }
            if (dataController.mAiCap.smartDetect.electronicFence.backgroundImage.support) {
                switchBackground.setChecked("true".equalsIgnoreCase(dataController.mElectronicDenceUIDesignCfgInfo.isPushBackgroundPicture));
            } else {
                switchBackground.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_electronic_alarm_background);
            }
            // V2 fences relabel the detection row and refresh the detection controller; on the
            // first call from initData the controller is still null.
            if (dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                arrowDetection.setName(mContext.getString(R.string.alerting_target));
                if(detectionController != null){
                    detectionController.setValue();
                }
            }
        }

        // The smart-track row is shown only when people tracking is supported, track info is
        // loaded and the fence capability does not list "ObjectTrack" as mutually exclusive; every
        // other case hides it and marks it invisible to the collapsible layout.
        if (dataController.isSupportPeopleTrack() && dataController.mIntelligentTrackInfo != null) {
            if (!dataController.mAiCap.smartDetect.electronicFence.mutuallyExclusive.contains("ObjectTrack")) {
                arrowSmart.setValue(dataController.mIntelligentTrackInfo.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
                // The row is re-registered with the layout but made visible here only when the
                // master switch is already on; otherwise it waits for the layout to expand.
                collapsibleSwitchLayout.collapseRemoveInvisiableView(arrowSmart.getId());
                if (collapsibleSwitchLayout.switchView.isChecked()) {
                    arrowSmart.setVisibility(View.VISIBLE);
                }
            } else {
                collapsibleSwitchLayout.collapseInvisiableView(arrowSmart.getId());
                arrowSmart.setVisibility(View.GONE);
            }
        } else {
            collapsibleSwitchLayout.collapseInvisiableView(arrowSmart.getId());
            arrowSmart.setVisibility(View.GONE);
        }
    }

    /**
     * Each child controller receives the same channel, methodType and transfer flag before init,
     * so those must already be set when this runs; the sensitivity controller is kept only as a
     * local variable.
     */
    protected void initController() {
        ElectronicSensitiveController sensitiveController = new ElectronicSensitiveController(model, arrowSharp, dataController);
        sensitiveController.setmChannel(mChannel);
        sensitiveController.setMethodType(methodType);
        sensitiveController.setIsTransfer(isTransfer);
        sensitiveController.init();

        timeController = new ElectronicTimeController(model, arrowTime, dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.setIsTransfer(isTransfer);
        timeController.init();

        detectionController = new ElectronicDetectionController(model, arrowDetection, dataController);
        detectionController.setmChannel(mChannel);
        detectionController.setMethodType(methodType);
        detectionController.setIsTransfer(isTransfer);
        detectionController.init();
    }

    /**
     * The master switch handler stores the negation of the current checked state, does not toggle
     * the view itself, shows a dialog and saves with isClicked true. The three sub-switches
     * instead toggle their own view first and then copy the new state into the config as "true" or
     * "false", saving with isClicked false.
     */
    private void initListener() {
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null) {
                dataController.mElectronicDenceUIDesignCfgInfo.enable = !collapsibleSwitchLayout.isChecked();
                showCommonDialog();
                setDataToDevice(true);
            }
        });

        switchBackground.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null) {
                switchBackground.setChecked(!switchBackground.isChecked());
                dataController.mElectronicDenceUIDesignCfgInfo.isPushBackgroundPicture = switchBackground.isChecked() ? "true" : "false";
                setDataToDevice(false);
            }
        });

        switchAlarm.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null) {
                switchAlarm.setChecked(!switchAlarm.isChecked());
                dataController.mElectronicDenceUIDesignCfgInfo.warningFrame = switchAlarm.isChecked() ? "true" : "false";
                setDataToDevice(false);
            }
        });
        switchViewTarget.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null) {
                switchViewTarget.setChecked(!switchViewTarget.isChecked());
                dataController.mElectronicDenceUIDesignCfgInfo.targetFrame = switchViewTarget.isChecked() ? "true" : "false";
                setDataToDevice(false);
            }
        });

        //侦测区域跳转
        arrowArea.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVElectronicDetectionAreaActivity.class);
            intent.putExtra("Electronic", dataController.mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("mAiCap", dataController.mAiCap);
            mContext.startActivityForResult(intent, 1001);
        });

        //智能跟踪
        arrowSmart.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVTrackActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            mContext.startActivityForResult(intent, 5000);
        });

        //联动
        arrowLinkage.setOnClickListener(view -> {
            Intent intent;
            // Any missing link in the capability chain or a version other than 2 selects the older
            // alarm page, which also receives the capability object and, when device capability is
            // known, the multi-channel flag; only version 2 selects the linkage page.
            if (dataController.mAiCap == null || dataController.mAiCap.smartDetect == null || dataController.mAiCap.smartDetect.electronicFence == null || dataController.mAiCap.smartDetect.electronicFence.version != 2) {
                intent = new Intent(mContext, ElectronicCCTVAlarmActivity.class);
                intent.putExtra("mAiCap", dataController.mAiCap);
                if (dataController.mDeviceCap != null) {
                    intent.putExtra("isMultiChannelCap", dataController.mDeviceCap.MultiChannelCap);
                }
            } else {
                intent = new Intent(mContext, ElectronicCCTVLinkageActivity.class);
            }
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("obj", dataController.mElectronicDenceUIDesignCfgInfo);
            mContext.startActivityForResult(intent, 1001);
        });

    }

    /**
     * Only stores the flag; initController hands it to the child controllers and setDataToDevice
     * uses it to choose the transfer path.
     */
    @Override
    public void setIsTransfer(boolean isTransfer) {
        this.isTransfer = isTransfer;
    }

    /**
     * isClicked is true only for the master switch, so only that save broadcasts position 3 on
     * success.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController == null || dataController.mElectronicDenceUIDesignCfgInfo == null) {
            return;
        }

        // V1 XML is the default and is replaced by V2 XML only on the version 2 branches; on the
        // transfer path with non-zero methodType the V1 XML is sent.
        String xml = PutXMLString.putElectronicInfoXML(dataController.mElectronicDenceUIDesignCfgInfo);
        String url;
        if (methodType == 0) {
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                url = "/System/ElectronicDenceUIDesignCfgV2";
                xml = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
            } else {
                url = "/System/ElectronicDenceUIDesignCfg";
            }
        } else {
            // The path is built from the fixed channel field, so channel 1 gives
            // "/System/1/ElectronicDenceUIDesignCfg"; the url is read only by the transfer call
            // below.
            url = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", channel));
        }

        // In transfer mode the PUT goes through the NVR with the url built above, and the early
        // return keeps the direct command branches from sending the same config a second time.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    if (isClicked) {
                        sendSwitchChanged(3);
                    }
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errCode) {
                    // Error -1001 closes the progress dialog and shows a timeout toast instead of
                    // the general failure handling.
                    if (errCode == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
            return;
        }

        // Direct commands pick the command method by methodType, capability version and
        // multi-channel support instead of by url, so the url built above is not used here.
        if (methodType == 0) {
            CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {

                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    if (isClicked) {
                        sendSwitchChanged(3);
                    }
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    saveFailed();
                }
            };
            // Version 2 with multi-channel capability sends the channel number; version 2 without
            // it sends only the device id.
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xml, callback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
                }
            } else {
                // Pre-V2 devices with methodType 0 use the command that takes no channel number.
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, callback);
            }
        } else {
            CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    if (isClicked) {
                        sendSwitchChanged(3);
                    }
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    saveFailed();
                }
            };
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                // The V2 XML is rebuilt here because the url step only builds it when methodType
                // is 0.
                xml = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xml, callback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
                }
            } else {
                // Pre-V2 devices with non-zero methodType use the V1 command, which takes the
                // channel.
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, xml, callback);
            }
        }
    }


    @Override
    public void receiveSwitchChange(int pos) {
        if (pos == 3) {
            updateUI();
            return;
        }

        if (pos != 4) {
            if (dataController != null && dataController.isSupportPeopleTrack() && dataController.mIntelligentTrackInfo != null) {
                // Only the local copy of track info and the row label change here; nothing is sent
                // to the device.
                dataController.mIntelligentTrackInfo.enable = false;
                arrowSmart.setValue(mContext.getString(R.string.off));
            }
        }

        if (pos == 9
                || pos == 0
                || pos == 6
                || pos == 7
                || pos == 5) {
            return;
        }

        if (collapsibleSwitchLayout.isChecked()) {
            // Only the view is unchecked; the config's enable flag and the device keep their
            // values.
            collapsibleSwitchLayout.setChecked(false);
        }
    }

}
