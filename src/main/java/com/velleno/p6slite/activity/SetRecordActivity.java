/*
 * Lets the user turn a device's recording schedule on or off and pick its record type and daily
 * time window. Commands go to the device as text through cmd902, and the replies come back as
 * broadcasts. Setup registers the receiver and then asks for disk info. A DiskList reply showing a
 * mounted card triggers a schedule GET, and a legal RecordScheduleV2 reply becomes the shared
 * recordScheduleV2, which showRecordView draws. Each user change edits that one object, sends it
 * back through updateData with a PUT, and redraws; the switch refuses to enable until a disk reply
 * has set hasSDCard.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.SelectStartAndEndTimeDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class SetRecordActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Schedule shared by the receiver, the click handlers and the dialog callback. It is null
     * until a reply is parsed or a user action builds a default SequenceRecord 08:00-20:00
     * schedule.
     */
    private RecordScheduleV2 recordScheduleV2;
    private DeviceInfo dev;
    /**
     * Set only from a DiskList reply. While false, the enable switch snaps back off and shows a
     * toast.
     */
    private boolean hasSDCard = false; //是否有SD卡
    private Switch enableSwitch;
    private LinearLayout layoutRecord; //查看录像的录像布局
    private RelativeLayout layoutContinuousRecording; //连续录像
    private RelativeLayout layoutEventVideo; //事件视频
    private RelativeLayout layout_day; //按天录像
    private RelativeLayout layout_all_day; //全天录像
    private RelativeLayout layout_custom; //自定义录像
    private CheckBox checkbox_continuous_recording;
    private CheckBox checkbox_event_video;
    private CheckBox checkbox_day;
    private CheckBox checkbox_all_day;
    private TextView tvTips;
    public final static String TYPE_DISABLE = "Disable"; //无效

    public static final String TYPE_EventRecord = "EventRecord"; //事件录像代表
    public static final int TYPE_DAY = 1; //按天
    public static final int TYPE_ALL_DAY = 0; //全天
    public static final int TYPE_CUSTOM = 2; //自定义
    /**
     * The *_XML strings are substrings matched against the info part of each reply, to tell a disk
     * answer from a schedule answer. The GET/PUT strings are request lines sent through cmd902.
     */
    private static final String GET_DISK_XML = "DiskList";
    private static final String GET_RecordScheduleV2 = "GET /Record/1/RecordScheduleV2";
    private static final String SET_RecordScheduleV2 = "PUT /Record/1/RecordScheduleV2";
    private static final String GET_RecordScheduleV2_XML = "RecordScheduleV2";
    public static final String TYPE_SequenceRecord = "SequenceRecord"; //长期录像代表

    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_record_set);
        setLeftImage(R.drawable.back_white);
        enableSwitch = findViewById(R.id.record_enable_switch);
        tvTips = findViewById(R.id.tv_record_tips);
        layoutRecord = findViewById(R.id.layout_record);
        layoutContinuousRecording = findViewById(R.id.layout_continuous_recording);
        layoutEventVideo = findViewById(R.id.layout_event_video);
        layout_day = findViewById(R.id.layout_day);
        layout_all_day = findViewById(R.id.layout_all_day);
        layout_custom = findViewById(R.id.layout_custom);
        checkbox_continuous_recording = findViewById(R.id.checkbox_continuous_recording);
        checkbox_event_video = findViewById(R.id.checkbox_event_video);
        checkbox_day = findViewById(R.id.checkbox_day);
        checkbox_all_day = findViewById(R.id.checkbox_all_day);
        // The receiver is registered before initData sends the disk query, so the reply that
        // starts the load chain has a listener waiting.
        regFilter();
        initData();
        // dev is set inside initData, so this call must stay after it.
        setOfflineDid(dev.getDid());
    }

    private void initData() {
        final String did = getIntent().getStringExtra("did");
        // Looks the device up by the "did" intent extra; every later command is addressed with
        // dev.getDid().
        dev = FList.getInstance().getDeviceInfoById(did);
        checkSDCardStatus();
    }

    private void checkSDCardStatus() {
        // First step of loading. The answer reaches the receiver as a DiskList reply, which sets
        // hasSDCard and, if a card is mounted, requests the schedule.
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET /Disk", "GET /Disk");
    }

    private void regFilter() {
        IntentFilter httpFilter = new IntentFilter();
        httpFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, httpFilter);
    }


    @Override
    public void setUpListeners() {
        layoutContinuousRecording.setOnClickListener(this);
        layoutEventVideo.setOnClickListener(this);
        layout_day.setOnClickListener(this);
        layout_all_day.setOnClickListener(this);
        layout_custom.setOnClickListener(this);
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No card means no recording: the switch, already toggled by the tap, is forced
                // back off and nothing is sent.
                if (!hasSDCard) {
                    ToastUtil.showToast(SetRecordActivity.this, getString(R.string.record_no_sd));
                    enableSwitch.setChecked(false);
                    return;
                }

                // isChecked already holds the state after the tap, because the switch toggles
                // itself before its click listener runs.
                if (enableSwitch.isChecked()) {
                    if (recordScheduleV2 == null) {
                        // With no schedule from the device, a default continuous 08:00-20:00
                        // schedule is built so there is something to send.
                        recordScheduleV2 = new RecordScheduleV2(true, TYPE_SequenceRecord, "08:00-20:00");
                    } else
                        recordScheduleV2.setEnable(true);
                } else {
                    if (recordScheduleV2 == null)
                        recordScheduleV2 = new RecordScheduleV2(false, TYPE_SequenceRecord, "08:00-20:00");
                    else
                        recordScheduleV2.setEnable(false);
                }
                // Redraws first, then sends the whole schedule, not only the enable flag.
                showRecordView(recordScheduleV2);
                updateData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A row tapped before any schedule has loaded starts from a disabled default, so the
        // schedule sent below stays disabled.
        if (recordScheduleV2 == null) {
            recordScheduleV2 = new RecordScheduleV2(false, TYPE_SequenceRecord, "08:00-20:00");
        }
        switch (v.getId()) {
            case R.id.layout_continuous_recording://连续录像
                recordScheduleV2.setRecordType(TYPE_SequenceRecord);
                break;
            case R.id.layout_event_video://事件录像
                recordScheduleV2.setRecordType(TYPE_EventRecord);
                break;
            // The day and all-day rows only rewrite the time block; the record type is left as it
            // was.
            case R.id.layout_day://按天录像

                recordScheduleV2.setTimeBlock("08:00-20:00");
                break;
            case R.id.layout_all_day://全天录像

                recordScheduleV2.setTimeBlock("00:00-24:00");
                break;
            // The custom row changes nothing here; the dialog callback sets the block and sends
            // it.
            case R.id.layout_custom://自定义录像

                break;
        }
        // For the custom row, the PUT happens only in the dialog callback. Every other row sends
        // at once.
        if (v.getId() == R.id.layout_custom) {
            showCustomDialog();
        } else {
            updateData();
        }
        showRecordView(recordScheduleV2);
    }

    private void showCustomDialog() {
        // Passes the current time block to the dialog.
        final SelectStartAndEndTimeDialog dialog = new SelectStartAndEndTimeDialog(this, recordScheduleV2.getTimeBlock());
        dialog.setCallback(new SelectStartAndEndTimeDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(String startTime, String endTime) {
                LogUtils.e("TAG", "startTime = " + startTime + "  endTime =" + endTime);
                // Joins the two picked times with a dash, the same "start-end" shape as the
                // presets; for example, 09:30 and 18:00 give "09:30-18:00".
                recordScheduleV2.setTimeBlock(startTime + "-" + endTime);
                updateData();
                dialog.dismiss();
                showRecordView(recordScheduleV2);
            }
        });
        dialog.show();

    }

    /**
     * 更新录像数据
     */
    private void updateData() {
        // The command is the request line, a blank line (CRLF CRLF) and the XML body built from
        // the whole schedule. For example: "PUT /Record/1/RecordScheduleV2", then an empty line,
        // then the serialized schedule.
        String msg902 = SET_RecordScheduleV2 + "\r\n\r\n" + XmlUtils.putRecordScheduleV2(recordScheduleV2);
        LogUtils.e("TAG", "send record :" + msg902);
        DevicesManage.getInstance().cmd902(dev.getDid(), msg902, "");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    final String did = intent.getStringExtra("deviceId");
                    final String http = intent.getStringExtra("http");
                    LogUtils.e("TAG", "HTTP" + http);
                    // Only replies for which checkInvalid returns true are handled; others are
                    // ignored.
                    if (HttpUtils.checkInvalid(http)) {
                        final String xml = HttpUtils.getResponseXML(http);
                        final String httpInfo = HttpUtils.getHttpXmlInfo(xml);

                        if (httpInfo != null) {
                            LogUtils.e("dev_", xml);
                            // Disk info is checked first, so a reply whose info holds both names
                            // is treated as disk info.
                            if (httpInfo.contains(GET_DISK_XML)) { //SD信息
                                hasSDCard = isSDCardMounted(xml);
                                if (!hasSDCard) {
                                    ToastUtil.showToast(SetRecordActivity.this, getString(R.string.record_no_sdTip));
                                } else {
                                    // Second step of loading: a mounted card leads to fetching the
                                    // current schedule. With no card, the schedule is never
                                    // fetched and the screen keeps its initial state.
                                    DevicesManage.getInstance().cmd902(dev.getDid(), GET_RecordScheduleV2, "");
                                }
                            } else if (httpInfo.contains(GET_RecordScheduleV2_XML)) {
                                // The parsed result replaces the shared schedule even when it is
                                // null or not legal; in that case only the toast below appears.
                                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(xml);
                                if (recordScheduleV2 != null && recordScheduleV2.isLegal()) {
                                    // The dialog dismissal and the view update are posted to the
                                    // UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissCommonDialog();
                                            showRecordView(recordScheduleV2);
                                        }
                                    });
                                } else
                                    ToastUtil.showToast(SetRecordActivity.this, getString(R.string.face_decode_error_1));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Only the first disk counts. A null or empty list gives false, and a first entry whose
     * DiskStorageAttribute equals "nodisk" gives false. Any other value, including null, gives
     * true.
     */
    private boolean isSDCardMounted(String xml) {
        List<DISK> diskList = XmlUtils.parseDiskList(xml);
        if (diskList != null && diskList.size() > 0) {
            String diskStorageAttribute = diskList.get(0).DiskStorageAttribute;
            return !"nodisk".equals(diskStorageAttribute);
        } else
            return false;
    }

    /**
     * Draws a schedule onto the views; null does nothing. Enabled shows the option rows and hides
     * the tip; disabled does the reverse. Checkboxes use the selected state, not the checked
     * state. A record type or time type outside the listed cases leaves them as they were.
     */
    public void showRecordView(RecordScheduleV2 recordScheduleV2) {
        if (recordScheduleV2 == null)
            return;
        if (recordScheduleV2.isEnable()) {
            enableSwitch.setChecked(true);
            tvTips.setVisibility(View.GONE);
            layoutRecord.setVisibility(View.VISIBLE);
        } else {
            enableSwitch.setChecked(false);
            tvTips.setVisibility(View.VISIBLE);
            layoutRecord.setVisibility(View.GONE);
        }
        switch (recordScheduleV2.getRecordType()) {
            case TYPE_SequenceRecord:
                checkbox_continuous_recording.setSelected(true);
                checkbox_event_video.setSelected(false);
                break;
            case TYPE_EventRecord:
                checkbox_continuous_recording.setSelected(false);
                checkbox_event_video.setSelected(true);
                break;
        }
        // A custom time type clears both preset rows, so neither looks chosen.
        switch (recordScheduleV2.getType()) {
            case TYPE_ALL_DAY: //全天
                checkbox_all_day.setSelected(true);
                checkbox_day.setSelected(false);
                break;
            case TYPE_DAY: //按天
                checkbox_all_day.setSelected(false);
                checkbox_day.setSelected(true);
                break;
            case TYPE_CUSTOM: //自定义
                checkbox_all_day.setSelected(false);
                checkbox_day.setSelected(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that regFilter registered.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_record;
    }

}
