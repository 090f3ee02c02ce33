/*
 * Drives the cross-border detection settings screen for one channel. It reads the cross-border
 * config and the capability flags from the shared DataController, then shows or hides the master
 * switch, the three overlay switches and the smart-track row, and hands the sensitivity, schedule
 * and detection-target rows to child controllers. Each toggle writes into
 * dataController.mCrossBounderInfo, and setDataToDevice then turns the whole object into XML and
 * sends it through NVRTransfer or CmdCrossBorderDetect, chosen by isTransfer and methodType.
 * receiveSwitchChange reacts to switch-change codes; code 4 is the one this class sends after a
 * saved master switch.
 */
package com.velleno.p6slite.cctv.alarm.controller.cross;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.alarm.CrossCCTVAlarmActivity;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVCrossDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.track.CCTVTrackActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.Locale;

public class CrossAlarmController extends BaseAlarmController {

    /**
     * View references filled by initView; updateUI, initListener and receiveSwitchChange use them
     * without null checks, so initView must run before any of them.
     */
    private SwitchView switchBackground;
    private SwitchView switchViewTarget;
    private SwitchView switchAlarm;
    private ArrowView arrowSharp;
    private ArrowView arrowArea;
    private ArrowView arrowTime;
    private ArrowView arrowSmart;
    private ArrowView arrowDetection;
    private ArrowView arrowLinkage;
    private CollapsibleSwitchLayout collapsibleSwitchLayout;


    public CrossAlarmController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_cross_alarm_switch_layout);
        arrowDetection = findViewById(R.id.ai_cross_alarm_detection);
        arrowSharp = findViewById(R.id.ai_cross_alarm_sharp);
        arrowArea = findViewById(R.id.ai_cross_alarm_area);
        arrowTime = findViewById(R.id.ai_cross_alarm_time);
        arrowLinkage = findViewById(R.id.ai_cross_alarm_linkage);
        arrowSmart = findViewById(R.id.ai_cross_alarm_smart);
        switchBackground = findViewById(R.id.ai_cross_alarm_background);
        switchViewTarget = findViewById(R.id.ai_cross_alarm_target_box);
        switchAlarm = findViewById(R.id.ai_cross_alarm_alarm_box);
    }


    @Override
    protected void initData() {
        // The views get their state from the current config first; the child controllers and click
        // listeners are attached only after that.
        updateUI();
        initController();
        initListener();
    }


    public void updateUI() {
        // Without a DataController nothing is shown or changed, including the smart-track row.
        if (dataController == null)
            return;
        // When the cross-border config is missing, the whole switch block keeps its current state
        // and only the smart-track check below runs.
        if (dataController.mCrossBounderInfo != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            // init data
            collapsibleSwitchLayout.collapse(dataController.mCrossBounderInfo.isEnable());
            // The layout's collapse and its checked state both follow the stored enable flag, so a
            // disabled detection starts collapsed and unchecked.
            collapsibleSwitchLayout.setChecked(dataController.mCrossBounderInfo.isEnable());
            // Only overlayArea == 1 shows the alarm-box switch; any other value, such as 0 or 2,
            // hides it and also passes its id to collapseExcludeView on the layout.
            if (dataController.mAiCap.smartDetect.traversePlane.overlayArea == 1) {
                switchAlarm.setChecked(dataController.mCrossBounderInfo.WarningFrame);
            } else {
                switchAlarm.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_cross_alarm_alarm_box);
            }

            // Same rule for the target box: overlayObject must be exactly 1, otherwise the switch
            // is hidden and excluded.
            if (dataController.mAiCap.smartDetect.traversePlane.overlayObject == 1) {
                switchViewTarget.setChecked(dataController.mCrossBounderInfo.TargetFrame);
            } else {
                switchViewTarget.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_cross_alarm_target_box);
            }

            // The background-picture switch depends on a boolean capability instead of a numeric
            // one.
            if (dataController.mAiCap.smartDetect.traversePlane.backgroundImage.support) {
                switchBackground.setChecked(dataController.mCrossBounderInfo.isPushBackgroundPicture);
            } else {
                switchBackground.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_cross_alarm_background);
            }
        }

        // The smart-track row needs three things: people-track support, loaded track info, and no
        // "ObjectTrack" entry in the plane's mutuallyExclusive list. If any one fails, the row is
        // hidden.
        if (dataController.isSupportPeopleTrack() && dataController.mIntelligentTrackInfo != null
                && !dataController.mAiCap.smartDetect.traversePlane.mutuallyExclusive.contains("ObjectTrack")) {
            arrowSmart.setValue(dataController.mIntelligentTrackInfo.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            collapsibleSwitchLayout.collapseRemoveInvisiableView(arrowSmart.getId());
            // The row becomes visible only while the master switch is on; otherwise its visibility
            // is left to the layout's collapse state.
            if (collapsibleSwitchLayout.switchView.isChecked()) {
                arrowSmart.setVisibility(View.VISIBLE);
            }
        } else {
            collapsibleSwitchLayout.collapseInvisiableView(arrowSmart.getId());
            arrowSmart.setVisibility(View.GONE);
        }
    }

    /**
     * Each child controller gets the same channel, methodType and isTransfer before init(), so
     * their saves go down the same path as setDataToDevice.
     */
    protected void initController() {
        // Sensitive Control
        CrossSensitiveController crossSensitiveController = new CrossSensitiveController(
                model, arrowSharp, dataController);
        crossSensitiveController.setmChannel(mChannel);
        crossSensitiveController.setMethodType(methodType);
        crossSensitiveController.setIsTransfer(isTransfer);
        crossSensitiveController.init();
        // Receive Time Control
        timeController = new CrossTimeController(model, arrowTime, dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.setIsTransfer(isTransfer);
        timeController.init();

        // Detection Control
        CrossDetectionController crossDetectionController = new CrossDetectionController(
                model, arrowDetection, dataController);
        crossDetectionController.setmChannel(mChannel);
        crossDetectionController.setMethodType(methodType);
        crossDetectionController.setIsTransfer(isTransfer);
        crossDetectionController.init();
    }

    private void initListener() {
        // The master switch writes the inverse of the layout's current state into the model
        // without flipping the view. With isSaveSwitch true, a successful save sends code 4, and
        // receiveSwitchChange answers that code with updateUI, which copies isEnable back into the
        // layout.
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (dataController == null || dataController.mCrossBounderInfo == null) {
                return;
            }
            dataController.mCrossBounderInfo.setEnable(!collapsibleSwitchLayout.isChecked());
            showCommonDialog();
            setDataToDevice(true);
        });

        switchBackground.setOnSwitchClickListener(v -> {
            if (dataController == null || dataController.mCrossBounderInfo == null) {
                return;
            }
            // The view is flipped first and the model copies the new checked state, so the config
            // sent matches what is on screen. No progress dialog is shown for these three
            // switches.
            switchBackground.setChecked(!switchBackground.isChecked());
            dataController.mCrossBounderInfo.isPushBackgroundPicture = switchBackground.isChecked();
            setDataToDevice(false);
        });

        switchAlarm.setOnSwitchClickListener(v -> {
            if (dataController == null || dataController.mCrossBounderInfo == null) {
                return;
            }
            switchAlarm.setChecked(!switchAlarm.isChecked());
            dataController.mCrossBounderInfo.WarningFrame = switchAlarm.isChecked();
            setDataToDevice(false);
        });

        switchViewTarget.setOnSwitchClickListener(v -> {
            if (dataController == null || dataController.mCrossBounderInfo == null) {
                return;
            }
            switchViewTarget.setChecked(!switchViewTarget.isChecked());
            dataController.mCrossBounderInfo.TargetFrame = switchViewTarget.isChecked();
            setDataToDevice(false);
        });

        // The whole config object is passed to the area editor; request code 1001 is also used by
        // the linkage row.
        arrowArea.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CCTVCrossDetectionAreaActivity.class);
            intent.putExtra("crossBorder", dataController.mCrossBounderInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });


        // The track screen gets only the addressing extras and no config object; it uses request
        // code 6000.
        arrowSmart.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CCTVTrackActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 6000);
        });


        arrowLinkage.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CrossCCTVAlarmActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("obj", dataController.mCrossBounderInfo);
            mContext.startActivityForResult(intent, 1001);
        });
    }

    /**
     * Sends the full cross-border config to the device and reports the result through saveSuccess
     * or saveFailed. isSaveSwitch is true only for the master switch, which makes success also
     * send code 4.
     */
    protected void setDataToDevice(boolean isSaveSwitch) {
        if (dataController == null || dataController.mCrossBounderInfo == null) {
            return;
        }

        String xmlInfo = PutXMLString.putCrossBorderNvrXML(dataController.mCrossBounderInfo);
        // methodStr is used only on the transfer path: methodType 0 gives
        // "/System/CrossBorderDetectUIDesignInfo", and any other value gives
        // "/System/1/CrossBorderDetectUIDesignInfo".
        String methodStr = methodType == 0 ?
                "/System/CrossBorderDetectUIDesignInfo" : String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));
        // The transfer path returns early, so a direct command is never sent as well.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, methodStr, xmlInfo,
                    new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            if (isSaveSwitch) {
                                sendSwitchChanged(4);
                            }
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errCode) {
                            // Error -1001 closes the dialog and shows the timeout toast instead of
                            // going through saveFailed.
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
        // Direct command: methodType 0 uses setCrossBorder and any other value uses
        // setCrossBorderV1. Both use the same success and failure handling.
        if (methodType == 0) {
            new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xmlInfo,
                    new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                            if (isSaveSwitch) {
                                sendSwitchChanged(4);
                            }
                            saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                            saveFailed();
                        }
                    });
        } else {
            new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, xmlInfo,
                    new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                            if (isSaveSwitch) {
                                sendSwitchChanged(4);
                            }
                            saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                            saveFailed();
                        }
                    });
        }
    }

    /**
     * Type 4 refreshes the screen and returns. For other types, every type except 3 turns smart
     * tracking off in the model and label. Every type except 0, 5, 6 and 7 unchecks the master
     * switch if it is on. For example, type 2 does both, type 3 only unchecks, and type 5 only
     * turns tracking off.
     */
    @Override
    public void receiveSwitchChange(int type) {
        if (type == 4) {
            updateUI();
            return;
        }
        if (type != 3) {
            if (dataController != null && dataController.isSupportPeopleTrack() && dataController.mIntelligentTrackInfo != null) {
                dataController.mIntelligentTrackInfo.enable = false;
                arrowSmart.setValue(mContext.getString(R.string.off));
            }
        }
        if (type != 0 && type != 6 && type != 7 && type != 5 && collapsibleSwitchLayout.isChecked()) {
            collapsibleSwitchLayout.setChecked(false);
        }
    }
}
