/*
 * Drives the vehicle statistics panel: a collapsible main switch, three option switches,
 * sensitivity and schedule rows, and arrow rows that open the area, voice, query and linkage
 * screens. Its state lives in the CarFlowInfo held by the shared DataController. Each switch
 * writes into that object, and setDataToDevice serializes the whole object to XML and saves it
 * through NVRTransfer or CmdCarFlow. The sensitivity and schedule rows are handed to
 * sub-controllers. Switch-change codes tie this panel to others: code 8 is sent after a successful
 * main-switch save and triggers a UI refresh, while codes outside 0, 5, 6, 7 and 8 force the main
 * switch off.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVCarFlowAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.CarFlowCCTVVoiceActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.CarFlowLinkageActivity;
import com.velleno.p6slite.cctv.alarm.activity.statistic.CarFlowStatisticActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

// 车辆统计
public class CarFlowController extends BaseAlarmController {

    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private ArrowView arrowSharp, arrowTime, arrowAudio, arrowArea, arrowQuery, arrowLinkage;
    private SwitchView switchViewTarget, switchAlarm, switchStatistic;

    public CarFlowController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_car_statistics_switch_layout);
        arrowSharp = findViewById(R.id.ai_car_statistics_sharp);
        arrowTime = findViewById(R.id.ai_car_statistics_time);
        switchViewTarget = findViewById(R.id.ai_car_statistics_target_box);
        switchAlarm = findViewById(R.id.ai_car_statistics_alarm_box);
        switchStatistic = findViewById(R.id.ai_car_statistics_result_box);
        arrowAudio = findViewById(R.id.ai_car_statistics_audio);
        arrowArea = findViewById(R.id.ai_car_statistics_area);
        arrowQuery = findViewById(R.id.ai_car_statistics_query);
        arrowLinkage = findViewById(R.id.ai_car_statistics_linkage);
    }

    @Override
    protected void initData() {
        updateUI();
        initController();
        initListener();
    }

    /**
     * The option fields are strings, so each switch is checked only for a case-insensitive "true";
     * null or any other text leaves it unchecked. When no CarFlowInfo is loaded, nothing here
     * changes.
     */
    protected void updateUI() {
        if (dataController != null && dataController.mCarFlowInfo != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);

            collapsibleSwitchLayout.collapse(dataController.mCarFlowInfo.enable);
            collapsibleSwitchLayout.setChecked(dataController.mCarFlowInfo.enable);

            switchAlarm.setChecked("true".equalsIgnoreCase(dataController.mCarFlowInfo.detectArea));
            switchViewTarget.setChecked("true".equalsIgnoreCase(dataController.mCarFlowInfo.targetFrame));
            switchStatistic.setChecked("true".equalsIgnoreCase(dataController.mCarFlowInfo.statisticalResults));
        }
    }

    /**
     * The sensitivity and time rows are run by sub-controllers rooted at their arrow views.
     * Transfer flag, channel and method type are set before init() so they start with this panel's
     * context. timeController is an inherited field, while the sensitivity controller is kept only
     * as a local.
     */
    protected void initController() {
        CarFlowSensitiveController sensitiveController = new CarFlowSensitiveController(model, arrowSharp, dataController);
        sensitiveController.setIsTransfer(isTransfer);
        sensitiveController.setmChannel(mChannel);
        sensitiveController.setMethodType(methodType);
        sensitiveController.init();

        timeController = new CarFlowTimeController(model, arrowTime, dataController);
        timeController.setIsTransfer(isTransfer);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.init();
    }

    private void initListener() {
        // Enable becomes the inverse of the current checked state. The switch view itself is
        // redrawn by updateUI when code 8 reaches receiveSwitchChange, and code 8 is sent after
        // this save succeeds.
        collapsibleSwitchLayout.setOnSwitchClickListener((v) -> {
            if (dataController != null && dataController.mCarFlowInfo != null) {
                dataController.mCarFlowInfo.enable = !collapsibleSwitchLayout.isChecked();

                showCommonDialog();
                setDataToDevice(true);
            }
        });

        // Unlike the main switch, each option switch flips its own view first and derives the
        // string from the new state, e.g. unchecked becomes checked and statisticalResults becomes
        // "true". These saves pass isClicked false, so no switch-change code is sent. A failed
        // save does not revert the view or the field here.
        switchStatistic.setOnSwitchClickListener((v) -> {
            if (dataController != null && dataController.mCarFlowInfo != null) {
                switchStatistic.setChecked(!switchStatistic.isChecked());
                dataController.mCarFlowInfo.statisticalResults = switchStatistic.isChecked() ? "true" : "false";

                showCommonDialog();
                setDataToDevice(false);
            }
        });

        switchAlarm.setOnSwitchClickListener((v) -> {
            if (dataController != null && dataController.mCarFlowInfo != null) {
                switchAlarm.setChecked(!switchAlarm.isChecked());
                dataController.mCarFlowInfo.detectArea = switchAlarm.isChecked() ? "true" : "false";

                showCommonDialog();
                setDataToDevice(false);
            }
        });

        switchViewTarget.setOnSwitchClickListener((v) -> {
            if (dataController != null && dataController.mCarFlowInfo != null) {
                switchViewTarget.setChecked(!switchViewTarget.isChecked());
                dataController.mCarFlowInfo.targetFrame = switchViewTarget.isChecked() ? "true" : "false";

                showCommonDialog();
                setDataToDevice(false);
            }
        });

        // The area, voice and linkage screens get the current CarFlowInfo and are started for a
        // result with request code 1001.
        arrowArea.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, CCTVCarFlowAreaActivity.class);
            intent.putExtra("info", dataController.mCarFlowInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("methodType", methodType);
            mContext.startActivityForResult(intent, 1001);
        });

        // Query needs no CarFlowInfo and returns nothing, so plain startActivity is used with only
        // device, channel and mode extras.
        arrowQuery.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, CarFlowStatisticActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("methodType", methodType);
            mContext.startActivity(intent);
        });

        arrowAudio.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, CarFlowCCTVVoiceActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", dataController.mCarFlowInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("methodType", methodType);
            mContext.startActivityForResult(intent, 1001);
        });

        arrowLinkage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CarFlowLinkageActivity.class);
                intent.putExtra("obj", dataController.mCarFlowInfo);
                intent.putExtra("did", mDid);
                intent.putExtra("channel", mChannel);
                intent.putExtra("isTransfer", isTransfer);
                intent.putExtra("methodType", methodType);
                mContext.startActivityForResult(intent, 1001);
            }
        });
    }

    /**
     * isClicked marks a main-switch save, and only then is code 8 sent on success. Both paths
     * serialize the same CarFlowInfo with getCarFlowXml, so any field changed elsewhere in the
     * object is saved too.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.mCarFlowInfo != null) {
            String carFlowXmlString = PutXMLString.getCarFlowXml(dataController.mCarFlowInfo);

            if (isTransfer) {
                // Transfer mode writes to the channel's traffic statistics path through
                // NVRTransfer. Unlike the plate alarm panel, every transfer error code, -1001
                // included, goes to saveFailed.
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", carFlowXmlString, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(8);
                        }
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int i) {
                        saveFailed();
                    }
                });
            } else {
                // Direct mode sends the same XML through CmdCarFlow, with mCmdHandler given to the
                // callback.
                CmdCarFlow cmd = new CmdCarFlow(mCmdManager);
                cmd.setCarFLowInfo(mDid, carFlowXmlString, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(8);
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
        if (type == 8) {
            // 打开车辆统计
            updateUI();
        } else {
            if (type != 0 && type != 6 && type != 7 && type != 5) {
                // 互斥
                if (collapsibleSwitchLayout.isChecked()) {
                    collapsibleSwitchLayout.setChecked(false);
                }
            }
        }
    }
}
