/*
 * Settings screen for a low-power device's recording mode. It first fetches the device
 * capabilities; only if they report RecordPlanV2 does it request the channel 1 recording schedule
 * and the power configuration. Each response is parsed into its model and then showUI is called,
 * so showUI runs once per response and must tolerate either model still being null. Switch and
 * picker handlers edit these models in place and immediately send the whole model back through
 * updateRecord or updatePowerConfig, showing a success or failure toast based on the response
 * status. A successful schedule update also returns the new record type to the caller as
 * RESULT_OK.
 */
package com.velleno.p6slite.activity.lowpower;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 低功耗设备录像模式页面
 */
public class RecordingModeActivity extends LowPowerBaseActivity {

    private String did;
    private DeviceInfo info;
    private DEV_CAP devCap;
    /**
     * Channel 1 schedule; null until getRecord's response has been parsed, and updateRecord sends
     * nothing while it is null.
     */
    private RecordScheduleV2 recordScheduleV2;
    /**
     * Power settings; null until getPowerConfig's response arrives, and updatePowerConfig sends
     * nothing while it is null.
     */
    private POWER_MANAGEMENT powerInfo;

    private SwitchView swRecordMix; // 录像模式-连续录像
    private CollapsibleSwitchLayout layoutRecordTrigger; // 录像模式-事件录像
    private CollapsibleSwitchLayout layoutRecordInterval;
    private ArrowView avRecordDuration;
    private ArrowView avInterval;
    private ArrowView avRecordDefinition;
    private TextView tvTips;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_recording_mode;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.video_mode));
        did = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(did);

        swRecordMix = (SwitchView) findViewById(R.id.record_coiled_enable);
        layoutRecordTrigger = (CollapsibleSwitchLayout) findViewById(R.id.sv_trigger_recording);
        layoutRecordInterval = (CollapsibleSwitchLayout) findViewById(R.id.sv_trigger_interval);
        avRecordDuration = (ArrowView) findViewById(R.id.av_recording_duration);
        avInterval = (ArrowView) findViewById(R.id.av_interval);
        avRecordDefinition = (ArrowView) findViewById(R.id.av_video_definition);
        tvTips = findViewById(R.id.tv_record_tips);
        // Loading starts only after every view is bound, because the response handlers call
        // showUI, which writes to these views.
        getDevCap();
    }

    @Override
    public void setUpListeners() {
        // Continuous and event recording are kept mutually exclusive. Tapping either switch flips
        // both switches, sets the matching record type and sends the schedule.
        swRecordMix.setOnSwitchClickListener(v -> {
            // isChecked reflects the state before the tap; a checked continuous switch therefore
            // turns into event recording.
            if (swRecordMix.isChecked()) {
                swRecordMix.setChecked(false);
                layoutRecordTrigger.setChecked(true);
                recordScheduleV2.setRecordType("EventRecord");
            } else {
                swRecordMix.setChecked(true);
                layoutRecordTrigger.setChecked(false);
                recordScheduleV2.setRecordType("SequenceRecord");
            }
            updateRecord();
        });
        layoutRecordTrigger.setOnSwitchClickListener(v -> {
            if (layoutRecordTrigger.isChecked()) {
                swRecordMix.setChecked(true);
                layoutRecordTrigger.setChecked(false);
                recordScheduleV2.setRecordType("SequenceRecord");
            } else {
                swRecordMix.setChecked(false);
                layoutRecordTrigger.setChecked(true);
                recordScheduleV2.setRecordType("EventRecord");
            }
            updateRecord();
        });
        layoutRecordInterval.setOnSwitchClickListener(v -> {
            // Toggles the wake-up interval switch and mirrors the new state into powerInfo before
            // sending the power config.
            if (layoutRecordInterval.isChecked()) {
                layoutRecordInterval.setChecked(false);
                powerInfo.WakeUpIntervalTimeSwitch = false;
            } else {
                layoutRecordInterval.setChecked(true);
                powerInfo.WakeUpIntervalTimeSwitch = true;
            }
            updatePowerConfig();
        });
        avRecordDefinition.setOnClickListener(v -> {
            List<SelectBean> mList = new ArrayList<>();
            mList.add(new SelectBean(getString(R.string.record_quality_HD), false));
            mList.add(new SelectBean(getString(R.string.record_quality_SD), false));
            selectVideoDefinition(mList, position -> {
                // Position 0 is HD and maps to the "main" stream; any other position maps to
                // "sub".
                if (position == 0) {
                    // main
                    recordScheduleV2.setStreamType("main");
                    avRecordDefinition.setValue(getString(R.string.record_quality_HD));
                } else {
                    // sub
                    recordScheduleV2.setStreamType("sub");
                    avRecordDefinition.setValue(getString(R.string.record_quality_SD));
                }
                updateRecord();
            });
        });
        avInterval.setOnClickListener(v -> {
            List<SelectBean> mList = new ArrayList<>();
            mList.add(new SelectBean("15s", false));
            mList.add(new SelectBean("30s", false));
            mList.add(new SelectBean("60s", false));
            mList.add(new SelectBean("180s", false));
            // Position maps to seconds: 0→15, 1→30, 2→60, 3→180. Any other position leaves the
            // value unchanged, but the config is still sent.
            selectVideoDefinition(mList, position -> {
                switch (position) {
                    case 0:
                        powerInfo.WakeUpIntervalTime = 15;
                        avInterval.setValue("15s");
                        break;
                    case 1:
                        powerInfo.WakeUpIntervalTime = 30;
                        avInterval.setValue("30s");
                        break;
                    case 2:
                        powerInfo.WakeUpIntervalTime = 60;
                        avInterval.setValue("60s");
                        break;
                    case 3:
                        powerInfo.WakeUpIntervalTime = 180;
                        avInterval.setValue("180s");
                        break;
                }
                updatePowerConfig();
            });
        });
        avRecordDuration.setOnClickListener(v -> {
            List<SelectBean> mList = new ArrayList<>();
            mList.add(new SelectBean("5s", false));
            mList.add(new SelectBean("10s", false));
            mList.add(new SelectBean("15s", false));
            mList.add(new SelectBean("30s", false));
            // Position maps to wake-up duration seconds: 0→5, 1→10, 2→15, 3→30. The unchanged
            // config is still sent for any other position.
            selectVideoDefinition(mList, position -> {
                switch (position) {
                    case 0:
                        powerInfo.WakeUpDuration = 5;
                        avRecordDuration.setValue("5s");
                        break;
                    case 1:
                        powerInfo.WakeUpDuration = 10;
                        avRecordDuration.setValue("10s");
                        break;
                    case 2:
                        powerInfo.WakeUpDuration = 15;
                        avRecordDuration.setValue("15s");
                        break;
                    case 3:
                        powerInfo.WakeUpDuration = 30;
                        avRecordDuration.setValue("30s");
                        break;
                }
                updatePowerConfig();
            });
        });
    }

    /**
     * Shared picker for all three selectors, always anchored to the definition row. It closes
     * itself before passing the chosen index to the caller's callback.
     */
    private void selectVideoDefinition(List<SelectBean> mList, SelectPopupWindow.OnSelectCallback onSelectCallback) {
        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, avRecordDefinition);
        selectPopupWindow.setList(false, mList);
        selectPopupWindow.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                selectPopupWindow.dismissPopupWindow();
                onSelectCallback.onSelect(position);
            }
        });
        selectPopupWindow.show();
    }


    /**
     * Shows the loading dialog. Only a non-null capability set with RecordPlanV2 leads to the
     * schedule and power requests, and each of those responses dismisses the dialog.
     */
    private void getDevCap() {
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                RecordingModeActivity.this.devCap = devCap;
                if (devCap != null && devCap.RecordPlanV2) {
                    getRecord();
                    getPowerConfig();
                }
            }
        });

    }

    private void getRecord() {
        CmdSdcardRecord cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
        // The channel argument 1 matches the one used by updateRecord, so reads and writes target
        // the same schedule.
        cmdSdcardRecord.getRecordScheduleV2(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(responseXml);
                showUI();
                return true;
            }
        });
    }

    private void showUI() {
        if (recordScheduleV2 != null) {
            // Only these two record types set the switches; any other value leaves both switches
            // as they were.
            switch (recordScheduleV2.getRecordType()) {
                case "EventRecord":
                    layoutRecordTrigger.setChecked(true);
                    swRecordMix.setChecked(false);
                    break;
                case "SequenceRecord":
                    swRecordMix.setChecked(true);
                    layoutRecordTrigger.setChecked(false);
                    // Collapsing the event panel hides its options while continuous recording is
                    // active.
                    layoutRecordTrigger.collapse(false);
                    break;
            }
            // The definition row is shown only if the schedule has a stream type and the device
            // supports both main and sub streams. Example: "MAIN", compared case-insensitively,
            // shows HD; any other value shows SD.
            if (!TextUtils.isEmpty(recordScheduleV2.getStreamType()) && devCap != null && devCap.isMainStreamType && devCap.isSubStreamType) {
                avRecordDefinition.setVisibility(View.VISIBLE);
                avRecordDefinition.setValue(getString("main".equalsIgnoreCase(recordScheduleV2.getStreamType()) ? R.string.record_quality_HD : R.string.record_quality_SD));
            } else {
                avRecordDefinition.setVisibility(View.GONE);
            }
        }
        if (powerInfo != null) {
            // A zero or negative value leaves the row's existing text in place.
            if (powerInfo.WakeUpDuration > 0)
                avRecordDuration.setValue(powerInfo.WakeUpDuration + "s");

            String setPowerSavingPercentage = powerInfo.SetPowerSavingPercentage;
            try {
                // The tip text depends on the power-saving percentage: 50, 40, 30 and 20 each pick
                // their own string, and any other number keeps the current text. A null or
                // non-numeric value throws NumberFormatException, which is caught and logged.
                int percentage = Integer.parseInt(setPowerSavingPercentage);
                if (percentage == 50) {
                    tvTips.setText(mContext.getString(R.string.dev_continuous_video_recording_detail));
                } else if (percentage == 40) {
                    tvTips.setText(mContext.getString(R.string.dev_continuous_video_recording_detail_1));
                } else if (percentage == 30) {
                    tvTips.setText(mContext.getString(R.string.dev_continuous_video_recording_detail_2));
                } else if (percentage == 20) {
                    tvTips.setText(mContext.getString(R.string.dev_continuous_video_recording_detail_3));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both the expanded state and the switch follow WakeUpIntervalTimeSwitch, so the
            // interval options are visible only when the switch is on.
            layoutRecordInterval.collapse(powerInfo.WakeUpIntervalTimeSwitch);
            layoutRecordInterval.setChecked(powerInfo.WakeUpIntervalTimeSwitch);

            if (powerInfo.WakeUpIntervalTime > 0)
                avInterval.setValue(powerInfo.WakeUpIntervalTime + "s");
        }
    }

    private void getPowerConfig() {
        CmdPowerConfig cmdPowerConfig = new CmdPowerConfig(mCmdManager);
        cmdPowerConfig.getPowerConfig(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                powerInfo = XmlUtils.parsePowerManagement(responseXml);
                showUI();
                return true;
            }
        });
    }


    private void updateRecord() {
        if (recordScheduleV2 == null) {
            return;
        }
        // The whole schedule is serialised and sent, not only the field that changed.
        String xml = XmlUtils.putRecordScheduleV2(recordScheduleV2);
        CmdSdcardRecord record = new CmdSdcardRecord(mCmdManager);
        record.setRecordScheduleV2(did, 1, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS result, Intent intent) {
                // Status code 0 means success; a null result is treated as a failure.
                if (result != null && result.getStatusCode() == 0) {
                    showToast(getString(R.string.modify_success));
                    Intent intent1 = new Intent();
                    // The "recordMode" extra carries the current record type back to the caller.
                    // It is set again after each successful update, so the latest value wins.
                    intent1.putExtra("recordMode", recordScheduleV2.getRecordType());
                    setResult(Activity.RESULT_OK, intent1);
                } else {
                    showToast(getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }

    private void updatePowerConfig() {
        if (powerInfo == null) return;
        // The entire power configuration is serialised, so every field edited earlier on this
        // screen is sent again.
        String xml = PutXMLString.getPowerConfig(powerInfo);
        CmdPowerConfig cmdPowerConfig = new CmdPowerConfig(mCmdManager);
        cmdPowerConfig.putPowerConfig(did, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS result, Intent intent) {
                if (result != null && result.getStatusCode() == 0) {
                    showToast(getString(R.string.modify_success));
                } else {
                    showToast(getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }
}
