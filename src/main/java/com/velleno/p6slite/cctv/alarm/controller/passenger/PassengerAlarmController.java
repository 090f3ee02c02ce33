/*
 * Drives the passenger-flow statistics settings panel. It shows the device's passenger-flow
 * config, turns switch taps into config changes saved to the device, and opens sub-screens for the
 * detection area, voice linkage and statistics queries. All state lives in
 * dataController.mPassengerFlowInfo, which the sensitivity and time child controllers created in
 * initController also use. Capability flags in dataController.mAiCap decide which overlay switches
 * appear and whether the V2 layout and XML format apply. initData runs updateUI, then
 * initController, then initListener, so the views are filled before the child controllers and
 * listeners attach.
 */
package com.velleno.p6slite.cctv.alarm.controller.passenger;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVPassengerDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.CCTVPassengerFlowActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.PassengerCCTVVoiceActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * 客流量统计布防管理
 */
public class PassengerAlarmController extends BaseAlarmController {

    /**
     * Master enable switch; it also collapses or expands the option rows beneath it.
     */
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private ArrowView arrowSharp; // 控制敏感度
    private ArrowView arrowArea; // 布防区域
    private ArrowView arrowTime; // 布防时间
    private SwitchView switchViewTarget; // 目标框
    private SwitchView switchAlarm; // 提示框
    private SwitchView switchBackground; // 背景框
    private ArrowView arrowAudio; // 控制联动
    private ArrowView arrowQuery; // 查询

    public PassengerAlarmController(BaseControllerModel model,
                                    View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    /**
     * Every row is bound from the root view. updateUI and initListener use these fields without
     * null checks.
     */
    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_passenger_alarm_switch_layout);
        arrowSharp = findViewById(R.id.ai_passenger_alarm_sharp);
        arrowArea = findViewById(R.id.ai_passenger_alarm_area);
        arrowTime = findViewById(R.id.ai_passenger_alarm_time);
        switchViewTarget = findViewById(R.id.ai_passenger_alarm_target_box);
        switchAlarm = findViewById(R.id.ai_passenger_alarm_alarm_box);
        switchBackground = findViewById(R.id.ai_passenger_alarm_result_box);
        arrowAudio = findViewById(R.id.ai_passenger_alarm_audio);
        arrowQuery = findViewById(R.id.ai_passenger_alarm_query);
    }

    @Override
    protected void initData() {
        updateUI();
        initController();
        initListener();
    }


    /**
     * Fills the panel from mPassengerFlowInfo and does nothing when that object is absent. The
     * master switch is made visible, and both its collapse state and its check mark follow enable.
     * Each overlay switch is shown only when its capability flag equals 1. It is then checked when
     * its string equals true ignoring case, so "TRUE" also checks it. Otherwise the switch is
     * hidden and left out of the collapsible group.
     */
    protected void updateUI() {
        if (dataController == null || dataController.mPassengerFlowInfo == null) {
            return;
        }
        UIUtils.setVisibility(collapsibleSwitchLayout, true);
        collapsibleSwitchLayout.collapse(dataController.mPassengerFlowInfo.enable);
        collapsibleSwitchLayout.setChecked(dataController.mPassengerFlowInfo.enable);

        if (dataController.mAiCap.smartDetect.passengerFlowStatics.overlayArea == 1) {
            switchAlarm.setChecked("true".equalsIgnoreCase(dataController.mPassengerFlowInfo.detectArea));
        } else {
            switchAlarm.setVisibility(View.GONE);
            collapsibleSwitchLayout.collapseExcludeView(R.id.ai_passenger_alarm_alarm_box);
        }

        if (dataController.mAiCap.smartDetect.passengerFlowStatics.overlayObject == 1) {
            switchViewTarget.setChecked("true".equalsIgnoreCase(dataController.mPassengerFlowInfo.targetFrame));
        } else {
            switchViewTarget.setVisibility(View.GONE);
            collapsibleSwitchLayout.collapseExcludeView(R.id.ai_passenger_alarm_target_box);
        }

        if (dataController.mAiCap.smartDetect.passengerFlowStatics.overlayStatics == 1) {
            switchBackground.setChecked("true".equalsIgnoreCase(dataController.mPassengerFlowInfo.statisticalResults));
        } else {
            switchBackground.setVisibility(View.GONE);
            collapsibleSwitchLayout.collapseExcludeView(R.id.ai_cross_alarm_background);
        }

        // With V2 support, the sensitivity and time rows are hidden and the area row drops its
        // divider line.
        if (dataController.mAiCap.smartDetect.passengerFlowStaticsV2 != null
                && dataController.mAiCap.smartDetect.passengerFlowStaticsV2.support) {
            arrowSharp.setViable(false);
            arrowTime.setViable(false);
            arrowArea.showDivideLine(false);
        }

    }

    /**
     * Both child controllers receive this controller's channel, method type and transfer flag
     * before init() runs. The time controller is kept in the inherited timeController field; the
     * sensitivity controller is not stored.
     */
    protected void initController() {
        BaseSensitiveController mSensitiveController = new PassengerSensitiveController(model, arrowSharp, dataController);
        mSensitiveController.setmChannel(mChannel);
        mSensitiveController.setMethodType(methodType);
        mSensitiveController.setIsTransfer(isTransfer);
        mSensitiveController.init();

        timeController = new PassengerTimeController(model, arrowTime, dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.setIsTransfer(isTransfer);
        timeController.init();
    }

    private void initListener() {
        // 布防消息开关
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.mPassengerFlowInfo == null) {
                return;
            }
            // The new enable value is the inverse of the current check mark, but the mark itself
            // is not flipped here. The save runs with isClicked true, so on success it sends
            // switch change 2, and receiveSwitchChange re-runs updateUI for type 2.
            dataController.mPassengerFlowInfo.enable = !collapsibleSwitchLayout.isChecked();
            setDataToDevice(true);
        });

        // 统计结果开关
        switchBackground.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.mPassengerFlowInfo == null) {
                return;
            }
            // Unlike the master switch, each overlay switch flips its own view first and stores
            // the new state as the string true or false. It then saves with isClicked false, so no
            // switch-change notification is sent.
            switchBackground.setChecked(!switchBackground.isChecked());
            dataController.mPassengerFlowInfo.statisticalResults = switchBackground.isChecked() ?
                    "true" : "false";
            setDataToDevice(false);
        });

        // 提示框开关
        switchAlarm.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.mPassengerFlowInfo == null) {
                return;
            }
            switchAlarm.setChecked(!switchAlarm.isChecked());
            dataController.mPassengerFlowInfo.detectArea = switchAlarm.isChecked() ?
                    "true" : "false";
            setDataToDevice(false);
        });

        // 目标框
        switchViewTarget.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.mPassengerFlowInfo == null) {
                return;
            }
            switchViewTarget.setChecked(!switchViewTarget.isChecked());
            dataController.mPassengerFlowInfo.targetFrame = switchViewTarget.isChecked() ?
                    "true" : "false";
            setDataToDevice(false);
        });

        // 检测区域
        arrowArea.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVPassengerDetectionAreaActivity.class);
            intent.putExtra("passenger_flow_info", dataController.mPassengerFlowInfo);
            // The V2 flag is added only when the V2 capability object exists, so older devices
            // send no such extra. The area screen and the voice screen both use request code 1001.
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null
                    && dataController.mAiCap.smartDetect.passengerFlowStaticsV2 != null) {
                intent.putExtra("passenger_flow_v2", dataController.mAiCap.smartDetect.passengerFlowStaticsV2.support);
            }
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });

        // 统计查询
        arrowQuery.setOnClickListener(view -> {
            // Opened with startActivity, so no result comes back to this panel.
            Intent intent = new Intent(mContext, CCTVPassengerFlowActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivity(intent);
        });

        // 联动语音
        arrowAudio.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, PassengerCCTVVoiceActivity.class);
            intent.putExtra("did", mDid);
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null
                    && dataController.mAiCap.smartDetect.passengerFlowStaticsV2 != null) {
                intent.putExtra("passenger_flow_v2", dataController.mAiCap.smartDetect.passengerFlowStaticsV2.support);
            }
            // The whole passenger-flow info travels as obj, and the V2 flag follows the same rule
            // as on the area screen.
            intent.putExtra("obj", dataController.mPassengerFlowInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });

    }

    /**
     * 设置客流量统计数据
     */
    protected void setDataToDevice(boolean isClicked) {
        // isClicked marks a master-switch change, and only then does a successful save send switch
        // change 2.
        if (dataController == null || dataController.mPassengerFlowInfo == null) {
            return;
        }
        showCommonDialog();
        String putXML;
        // V2 XML is chosen only when every link from mAiCap down to passengerFlowStaticsV2 exists
        // and support is true. Any missing link falls back to the legacy format, built with false.
        if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null
                && dataController.mAiCap.smartDetect.passengerFlowStaticsV2 != null
                && dataController.mAiCap.smartDetect.passengerFlowStaticsV2.support) {
            putXML = PutXMLString.getPassengerFlowXmlV2(dataController.mPassengerFlowInfo);
        } else {
            putXML = PutXMLString.getPassengerFlowXml(dataController.mPassengerFlowInfo, false);
        }
        // The transfer route puts the XML to /System/PassengerFlowStatisticsUIDesignCfg on this
        // channel. Error -1001 dismisses the dialog and shows a timeout toast in place of
        // saveFailed.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PassengerFlowStatisticsUIDesignCfg", putXML,
                    new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent data) {
                            if (isClicked) {
                                sendSwitchChanged(2);
                            }
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errorCode) {
                            if (errorCode == -1001) {
                                dismissCommonDialog();//隐藏弹窗
                                showToast(R.string.request_timeout);//Token 已超时
                            } else {
                                saveFailed();
                            }
                        }
                    });
        } else {
            // The direct command takes only the device id, not the channel.
            new CmdPassengerFlowStatistics(mCmdManager).setPassengerFlowStatisticsUIDesignCfg(mDid, putXML, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    if (isClicked) {
                        sendSwitchChanged(2);
                    }
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    saveFailed();
                }

            });
        }
    }

    /**
     * Type 2 reloads the panel from the shared data. Types 0, 5, 6 and 7 are ignored. Any other
     * type clears the master switch's check mark on screen only, without changing enable or
     * saving.
     */
    @Override
    public void receiveSwitchChange(int type) {
        if (type == 2) {
            updateUI();
        } else if (type != 0 && type != 6 && type != 7 && type != 5) { // 布防控制
            if (collapsibleSwitchLayout.isChecked()) {
                collapsibleSwitchLayout.setChecked(false);
            }
        }
    }
}
