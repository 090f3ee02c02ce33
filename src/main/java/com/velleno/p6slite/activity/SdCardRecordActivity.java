/*
 * Android screen that reads a device's capabilities and its channel 1 recording schedule through
 * the command manager, shows the recording mode, stream quality and time range, and writes changes
 * back. The flow starts in setUpView, goes to initData and then getDevCap, and only a device
 * reporting RecordPlanV2 goes on to getRecordSchedule and showUI. The two switches, the quality
 * popup and both time editors all change the shared recordScheduleV2 and type fields. Each change
 * then goes through setRecordScheduleV2, which sends the schedule and redraws with showUI on
 * success. Results from the time editors come back through onActivityResult with request code 1000
 * or 247.
 */
package com.velleno.p6slite.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.sdcard.SDCardControl;
import com.velleno.p6slite.activity.detect_time.record.RecordTime2Activity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像及局部存储
 * <p>
 * 表开字段：
 * arrow_record_time 显示录像时间段设置
 * fl_sdcard 显示局部缓存
 */
public class SdCardRecordActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * showUI compares the device's record type against these two strings, and the switch listeners
     * assign them to type before each send.
     */
    public static final String TYPE_EventRecord = "EventRecord";
    public static final String TYPE_SequenceRecord = "SequenceRecord";
    /**
     * The starting value of type; showUI has no case for it, so it stays until the device reports
     * one of the two real modes or a switch is tapped.
     */
    public static final String TYPE_DISABLE = "Disable";
    /**
     * Record mode that setRecordScheduleV2 writes into the schedule; showUI sets it from the
     * device and the switch listeners set it from user taps.
     */
    protected String type = TYPE_DISABLE;
    protected ArrowView arrow_record_time, arrow_record_definition;
    // 录像开关
    protected SwitchView record_linkage_enable, record_coiled_enable;
    /**
     * Holds the view that SDCardControl builds in initData.
     */
    protected FrameLayout fl_sdcard;
    protected String did;

    protected SDCardControl sdCardControl;
    /**
     * Last schedule read from or built for the device; it stays null until a schedule parses, and
     * setRecordScheduleV2 or either editor launcher fills in defaults if it is still null.
     */
    protected RecordScheduleV2 recordScheduleV2;

    private CmdSdcardRecord cmdSdcardRecord;
    private DEV_CAP devCap;
    private LinearLayout linear_record;
    /**
     * True when the capability TimeMode is anything but 1; it picks the slot-list display and
     * editor over the single start-end range.
     */
    private boolean TimeMode = false;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.record_and_sdcard));

        linear_record = findViewById(R.id.linear_record);
        record_linkage_enable = findViewById(R.id.record_linkage_enable);
        record_coiled_enable = findViewById(R.id.record_coiled_enable);
        arrow_record_time = findViewById(R.id.arrow_record_time);
        arrow_record_definition = findViewById(R.id.arrow_record_definition);
        fl_sdcard = (FrameLayout) findViewById(R.id.layout_sdcard);

        // Must run after the findViewById calls, because initData adds a view to fl_sdcard; it
        // also sets did, which setOfflineDid reads next.
        initData();

        setOfflineDid(did);
    }

    protected void initData() {
        did = getIntent().getStringExtra("did");
        sdCardControl = new SDCardControl();
        // The SD card panel shares this screen's command manager and handler, so its responses
        // arrive on the same handler.
        View view = sdCardControl.onCreate(mContext, did, mCmdManager, mCmdHandler);
        fl_sdcard.addView(view);

        getDevCap(did);
    }

    protected void getDevCap(final String did) {
        // The dialog stays up through both requests when RecordPlanV2 is supported; the schedule
        // callbacks dismiss it.
        showCommonDialog(false);
        new CmdDeviceCap(mCmdManager).getDeviceCapByCmdId(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                devCap = XmlUtils.parseCAP(xml);
                // A failed parse or a device without RecordPlanV2 hides the whole recording
                // section and skips the schedule request.
                if (devCap != null && devCap.RecordPlanV2) {

                    getRecordSchedule(did, 1);
                    TimeMode = devCap.TimeMode != 1;

                } else {
                    dismissCommonDialog();
                    linear_record.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                // A capability timeout closes the screen, while a schedule timeout only shows a
                // toast and keeps the screen open.
                finish();
                ToastUtil.showToast(SdCardRecordActivity.this, getString(R.string.request_timeout));
            }
        });
    }

    /**
     * Always called with channel 1, the same channel setRecordScheduleV2 writes to.
     */
    private void getRecordSchedule(String did, int channel) {
        cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
        cmdSdcardRecord.getRecordScheduleV2(did, channel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();

                // The parse may give null; showUI then draws nothing, and the switches keep their
                // layout defaults.
                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(xml);

                LogUtils.e("TAG", "responseXml =  " + xml);
                showUI();

                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.channel_status_unsupport);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(SdCardRecordActivity.this, getString(R.string.request_timeout));
            }

        });
    }

    private void showUI() {
        if (recordScheduleV2 != null) {
            // A record type other than the two constants leaves both switches and the type field
            // as they were.
            switch (recordScheduleV2.getRecordType()) {
                case TYPE_SequenceRecord:
                    type = TYPE_SequenceRecord;
                    record_coiled_enable.setChecked(true);
                    record_linkage_enable.setChecked(false);
                    break;
                case TYPE_EventRecord:
                    type = TYPE_EventRecord;
                    record_linkage_enable.setChecked(true);
                    record_coiled_enable.setChecked(false);

                    break;
            }

            // The quality row is shown only when the schedule has a stream type and the device
            // supports both main and sub streams; "main" in any case shows HD, and any other value
            // shows SD.
            if (!TextUtils.isEmpty(recordScheduleV2.getStreamType()) && devCap != null
                    && devCap.isMainStreamType && devCap.isSubStreamType) {
                arrow_record_definition.setVisibility(View.VISIBLE);
                arrow_record_definition.setValue(
                        getString("main".equalsIgnoreCase(recordScheduleV2.getStreamType()) ? R.string.record_quality_HD : R.string.record_quality_SD));
            } else {
                arrow_record_definition.setVisibility(View.GONE);
            }

            if (TimeMode) {
                showTimeMode2();
            } else {
                showTime();
            }
        }
    }

    private void showTimeMode2() {
        if (recordScheduleV2.schedTimeSlotBean != null) {
            // A timeType of 0 clears the label; any other value is used directly as a string
            // resource id.
            int timeType = AlarmTimeViewModel.getTimeType(recordScheduleV2.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                arrow_record_time.setValue("");
            } else {
                arrow_record_time.setValue(getString(timeType));
            }
        } else {
            // A schedule without a slot list falls back to the start-end display even in slot
            // mode.
            showTime();
        }
    }

    private void showTime() {
        //解析录像时间
        int type = RecordTimeActivity.checkRecordType(getRecordList(recordScheduleV2));
        switch (type) {
            case 0:
                arrow_record_time.setValue(getString(R.string.record_all_day_tip_02));
                break;
            case 1:
                arrow_record_time.setValue(getString(R.string.record_day_tip_02));
                break;
            case 2:
                arrow_record_time.setValue(getString(R.string.record_night_tip_02));
                break;
            default:
                // getRecordList calls parseTime just before, when the time block is not empty, so
                // the start and end times come from the current block.
                arrow_record_time.setValue(getString(R.string.auto_day) + "("
                        + recordScheduleV2.getStartTime() + "-" + recordScheduleV2.getEndTime() + ")");
                break;
        }
    }

    @Override
    public void setUpListeners() {
        // Taps on the event switch read the other switch: if sequence is checked, the new mode is
        // event, otherwise sequence. On a MicroPower device, switching to sequence first asks for
        // confirmation; cancelling sends nothing, but type has already changed.
        record_linkage_enable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enable = record_coiled_enable.isChecked();
                if (enable) {
                    type = TYPE_EventRecord;
                } else {
                    type = TYPE_SequenceRecord;
                }
                if (devCap != null && "true".equals(devCap.MicroPower) && !enable) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(SdCardRecordActivity.this);
                    builder.setTitle(R.string.continuous_recording_tip);
                    builder.hideEdit();
                    builder.setCancelable();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setRecordScheduleV2();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    setRecordScheduleV2();
                }
            }
        });

        // Mirror of the event switch: if event is checked, the new mode is sequence, otherwise
        // event, and the MicroPower prompt appears when the result is sequence.
        record_coiled_enable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enable = record_linkage_enable.isChecked();
                if (enable) {
                    type = TYPE_SequenceRecord;
                } else {
                    type = TYPE_EventRecord;
                }
                if (devCap != null && "true".equals(devCap.MicroPower) && enable) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(SdCardRecordActivity.this);
                    builder.setTitle(R.string.continuous_recording_tip);
                    builder.hideEdit();
                    builder.setCancelable();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setRecordScheduleV2();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    setRecordScheduleV2();
                }

            }
        });

        arrow_record_time.setOnClickListener(this);
        arrow_record_definition.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the two arrow rows; the switches use their own listeners.
        switch (v.getId()) {
            case R.id.arrow_record_time:
                if (TimeMode) {
                    startRecordTimeActivityTimeMode2();
                } else {
                    startRecordTimeActivity();
                }
                break;
            case R.id.arrow_record_definition:
                showStreamTypeDialog();
                break;
        }
    }

    protected void showStreamTypeDialog() {
        // Same check as the visibility test in showUI, so the popup opens only when both streams
        // are supported.
        if (devCap == null || !(devCap.isSubStreamType && devCap.isMainStreamType)) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.record_quality_HD), false));
        list.add(new SelectBean(getString(R.string.record_quality_SD), false));

        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, arrow_record_definition);
        selectPopupWindow.setList(false, list);
        selectPopupWindow.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                selectPopupWindow.dismissPopupWindow();
                // Position 0 is HD and stores "main"; the other row stores "sub". The choice is
                // sent right away.
                if (position == 0) {
                    arrow_record_definition.setValue(getString(R.string.record_quality_HD));
                    recordScheduleV2.setStreamType("main");
                } else {
                    arrow_record_definition.setValue(getString(R.string.record_quality_SD));
                    recordScheduleV2.setStreamType("sub");
                }
                setRecordScheduleV2();
            }
        });
        selectPopupWindow.show();
    }

    protected void setRecordScheduleV2() {
        // Without a device schedule, a new enabled one is built with the current type and an
        // 08:00-20:00 block.
        if (recordScheduleV2 == null) {
            recordScheduleV2 = new RecordScheduleV2(true, type, "08:00-20:00");
        } else {
            recordScheduleV2.setRecordType(type);
        }
        // Created here as well, because getRecordSchedule may never have run when capabilities
        // lack RecordPlanV2.
        if (cmdSdcardRecord == null) {
            cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
        }

        String xml = XmlUtils.putRecordScheduleV2(recordScheduleV2);
        showCommonDialog(false);
        cmdSdcardRecord.setRecordScheduleV2(did, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                // Success needs a status whose request URL contains "RecordScheduleV2" and whose
                // code is "0"; showUI then redraws from the local object without reading the
                // schedule back.
                if (responseStatus != null && responseStatus.requestURL.contains("RecordScheduleV2")
                        && responseStatus.statusCode.equals("0")) { // 成功
                    showUI();
                    ToastUtil.showToast(SdCardRecordActivity.this, getString(R.string.ptz_set_success));
                } else {
                    ToastUtil.showToast(SdCardRecordActivity.this, getString(R.string.ptz_set_failed));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(SdCardRecordActivity.this, getString(R.string.request_timeout));
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Intent actions this screen returns to its base activity.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE",
                "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE",
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sd_card_record;
    }

    protected void startRecordTimeActivity() {
        // The schedule counts as enabled if either mode switch is on; this is used only when a
        // default schedule has to be built.
        boolean mEnable = record_coiled_enable.isChecked() || record_linkage_enable.isChecked();
        if (recordScheduleV2 == null) {
            recordScheduleV2 = new RecordScheduleV2(mEnable, type, "08:00-20:00");
        }

        Intent intent = new Intent(this, RecordTimeActivity.class);
        intent.putExtra("type", 2);
        // The legacy editor gets seven day strings and replies under request code 1000.
        intent.putStringArrayListExtra("record_time", getRecordList(recordScheduleV2));
        startActivityForResult(intent, 1000);
    }

    protected void startRecordTimeActivityTimeMode2() {
        // Builds a default of 16 disabled slots when none exists: ids 1 to 3 hold preset ranges
        // with all seven days set, and the loop adds ids 4 to 16 as empty 00:00-00:00 slots with
        // no days.
        boolean mEnable = record_coiled_enable.isChecked() || record_linkage_enable.isChecked();
        if (recordScheduleV2 == null) {
            recordScheduleV2 = new RecordScheduleV2(mEnable, type, "08:00-20:00");
            recordScheduleV2.schedTimeSlotBean = new SchedTimeSlotList();
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList = new ArrayList<>();
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(1, false, "00:00", "00:00", "1111111"));
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(2, false, "08:00", "20:00", "1111111"));
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(3, false, "20:00", "08:00", "1111111"));
            for (int i = 3; i < 16; i++) {
                recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(i + 1, false, "00:00", "00:00", "0000000"));
            }
        }

        Intent intent = new Intent(this, RecordTime2Activity.class);
        // The slot editor gets the whole schedule and the device id, and replies under request
        // code 247.
        intent.putExtra("info", recordScheduleV2);
        intent.putExtra("did", did);
        startActivityForResult(intent, 247);
    }

    /**
     * Each 48-character string covers one day in half-hour steps. A null schedule gives an empty
     * list, an empty time block gives seven all-zero days, and any other block gives the same
     * pattern on all seven days, so the days cannot differ.
     */
    protected ArrayList<String> getRecordList(RecordScheduleV2 info) {
        ArrayList<String> record = new ArrayList<>();
        if (info != null) {
            if (TextUtils.isEmpty(info.getTimeBlock())) {
                for (int i = 0; i < 7; i++) {
                    record.add("000000000000000000000000000000000000000000000000");
                }
            } else {
                info.parseTime();
                String value = RecordTimeUtils.getTimeBinaryStr(info.getStartTime(), info.getEndTime());
                for (int i = 0; i < 7; i++) {
                    record.add(value);
                }
            }
        }
        return record;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK replies are applied. Code 1000 needs exactly seven day strings, and code
        // 247 needs a non-null intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                ArrayList<String> list = intent.getStringArrayListExtra("record");
                if (list != null && list.size() == 7) {
                    parseList2RecordScheduleV2(list);
                    // parseList2RecordScheduleV2 has already sent the new block, so this redraw
                    // shows the local copy before the device replies.
                    showUI();
                }
            } else if (null != intent && requestCode == 247) {
                // The returned schedule replaces the local one as a whole; it is not sent from
                // here.
                recordScheduleV2 = (RecordScheduleV2) intent.getSerializableExtra("info");
                showUI();
            }
        }
    }

    /**
     * Only the first day that is not all zeros decides the block, and every branch sends right
     * away. For example, if day 1 is all zeros and day 2 has 16 zeros, 24 ones and 8 zeros, the
     * block is 08:00-20:00. Sixteen ones, 24 zeros and 8 ones give 20:00-08:00, and seven empty
     * days give 00:00-00:00.
     */
    private void parseList2RecordScheduleV2(ArrayList<String> list) {
        if (list != null && list.size() == 7) {
            for (String value : list) {
                if ("111111111111111111111111111111111111111111111111".equals(value)) { //全天录像
                    recordScheduleV2.setTimeBlock("00:00-24:00");
                    LogUtils.e("TAG", "save recordScheduleV2 = " + recordScheduleV2);
                    setRecordScheduleV2();
                    return;
                } else if ("111111111111111100000000000000000000000011111111".equals(value)) {
                    recordScheduleV2.setTimeBlock("20:00-08:00");
                    LogUtils.e("TAG", "save recordScheduleV2 = " + recordScheduleV2);
                    setRecordScheduleV2();
                    return;
                } else if ("000000000000000011111111111111111111111100000000".equals(value)) {
                    recordScheduleV2.setTimeBlock("08:00-20:00");
                    LogUtils.e("TAG", "save recordScheduleV2 = " + recordScheduleV2);
                    setRecordScheduleV2();
                    return;
                } else if ("000000000000000000000000000000000000000000000000".equals(value)) {
                    continue;
                } else {
                    recordScheduleV2.setTimeBlock(getTimeBlock(value));
                    LogUtils.e("TAG", "save recordScheduleV2 = " + recordScheduleV2);
                    setRecordScheduleV2();
                    return;
                }
            }
            recordScheduleV2.setTimeBlock("00:00-00:00");
            LogUtils.e("TAG", "save recordScheduleV2 = " + recordScheduleV2);
            setRecordScheduleV2();
        }
    }

    /**
     * Turns one 48-character day into "start-end" using RecordTimeUtils.getTimeDurationStr. With
     * fewer than two parts it returns 00:00-00:00; with more than two, only the first two are
     * used.
     */
    private String getTimeBlock(String values) {
        String[] strings = RecordTimeUtils.getTimeDurationStr(values);
        if (strings.length < 2) {
            return "00:00-00:00";
        }
        return strings[0] + "-" + strings[1];
    }
}
