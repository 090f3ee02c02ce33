/*
 * Shows and edits a weekly detection schedule kept in `times` as seven strings of '0' and '1',
 * where index 0 is Sunday and 1 to 6 are Monday to Saturday. setUpView uses `tag` from the intent
 * to pick which feature model to read, and `jumpType` to pick a voice-alarm schedule. It copies
 * those models' time blocks into `times`, then getTime splits each string into runs of '1' and
 * shows each run as a "start~end" entry in that day's grid. Adding, deleting or copying entries
 * changes both the per-day text lists and `times`; putData then writes `times` back into the model
 * and sends it to the device. onBackPressed returns `times` and the edited model to the caller.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.cmd.alarm.CmdPolygonSchedule;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.dialog.CustomizeDetectionTimeDialog;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PolygonDetectPlanInfo;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The widget groups come in sets of seven. The tv_, gv_ and ll_ sets are named by weekday, but
 * cb1..cb7 and rl1..rl7 run Monday to Sunday, so cb7 and rl7 belong to day index 0 (Sunday) in
 * setChecked and onClick.
 */
public class CustomizeDetectionTimeActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_week_mon, tv_week_tue, tv_week_wed, tv_week_thu, tv_week_fri, tv_week_sat, tv_week_sun;
    MyGridView gv_week_mon, gv_week_tue, gv_week_wed, gv_week_thu, gv_week_fri, gv_week_sat, gv_week_sun;
    LinearLayout ll_week_mon, ll_week_tue, ll_week_wed, ll_week_thu, ll_week_fri, ll_week_sat, ll_week_sun;
    private CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7;
    private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7;
    /**
     * Each day's display entries are "start~end" strings. Each list is the source its adapter
     * copies from, checkData tests overlaps against it, and getSize limits it to six entries.
     */
    ArrayList<String> monList = new ArrayList<>(), tueList = new ArrayList<>(), wedList = new ArrayList<>(), thuList = new ArrayList<>(), friList = new ArrayList<>(), satList = new ArrayList<>(), sunList = new ArrayList<>();
    private SelectiveAdapter monAdapter, tueAdapter, wedAdapter, thuAdapter, friAdapter, satAdapter, sunAdapter;
    /**
     * `tag` selects the feature model in setUpView, putData and onBackPressed (1000 to 9000).
     * `type` is read from the intent and returned unchanged unless putData has run, which sets it
     * to 3.
     */
    private int tag, type;
    /**
     * Time labels from RecordTimeUtils.getTimeList(mInterval). Segments are compared by the
     * position of their start and end labels in this list, and position 0 as an end is treated as
     * 24.
     */
    private List<String> dstMonthList = new ArrayList<>();
    private ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo;
    private OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg;
    /**
     * Day chosen by tapping a row, or -1 before any row is tapped. showTimeDialog opens only for
     * this day, and clickRight copies this day's schedule to others.
     */
    private int checked = -1;
    private DeviceInfo info;
    private PolygonDetectPlanInfo mPolygonDetectPlanInfo;
    private CrossBounderInfo mCrossBorder;
    private PassengerFlowInfo mPassengerFlowInfo;
    private FireDetectInfo mFireDetectInfo;
    private IntelligentTrackInfo mTrack, intelligentTrackInfo;
    private AIVoiceAlarm mAIAudio;
    protected int curChannel;
    /**
     * Per-day masks in Sunday-first order. It stays empty when the incoming model has no block
     * list; setTimes then fills seven all-zero masks on the first add.
     */
    private ArrayList<String> times = new ArrayList<>();
    protected String mDid = "";
    /**
     * The intent extra replaces this default in setUpView and may be null, which sends that branch
     * to the AIVoiceAlarm case.
     */
    protected String jumpType = "aiTiming";
    /**
     * Interval passed to getTimeList; setUpView lowers it to 30 for tag 4000 before the label list
     * is built.
     */
    private int mInterval = 60;
    private AlarmSchedule mAudioSchedule;
    /**
     * Filled asynchronously by getAiCap. Until the callback arrives it stays null, and
     * setElectronDence takes the non-version-2 path.
     */
    private AiCap mAiCap;
    /**
     * Intent flag that chooses a direct command over NVRTransfer in setPolygonSchedule and in the
     * NVR/IPC audio branch of putData. The other save methods decide this with DeviceUtils.isIPC
     * instead.
     */
    private boolean isIPC = false;
    protected DeviceInfo dev;

    /**
     * Binds the views, reads the extras, loads the selected model's seven masks into `times`,
     * starts the capability query, and finally renders the masks as per-day entries.
     */
    @Override
    public void setUpView() {
        setCommonTitle(R.string.customize_detection_time);
        setRightText(R.string.link_pir_setting_time_copy_title);
        tv_week_mon = (TextView) findViewById(R.id.tv_week_mon);
        tv_week_tue = (TextView) findViewById(R.id.tv_week_tue);
        tv_week_wed = (TextView) findViewById(R.id.tv_week_wed);
        tv_week_thu = (TextView) findViewById(R.id.tv_week_thu);
        tv_week_fri = (TextView) findViewById(R.id.tv_week_fri);
        tv_week_sat = (TextView) findViewById(R.id.tv_week_sat);
        tv_week_sun = (TextView) findViewById(R.id.tv_week_sun);
        gv_week_mon = (MyGridView) findViewById(R.id.gv_week_mon);
        gv_week_tue = (MyGridView) findViewById(R.id.gv_week_tue);
        gv_week_wed = (MyGridView) findViewById(R.id.gv_week_wed);
        gv_week_thu = (MyGridView) findViewById(R.id.gv_week_thu);
        gv_week_fri = (MyGridView) findViewById(R.id.gv_week_fri);
        gv_week_sat = (MyGridView) findViewById(R.id.gv_week_sat);
        gv_week_sun = (MyGridView) findViewById(R.id.gv_week_sun);
        ll_week_mon = (LinearLayout) findViewById(R.id.ll_week_mon);
        ll_week_tue = (LinearLayout) findViewById(R.id.ll_week_tue);
        ll_week_wed = (LinearLayout) findViewById(R.id.ll_week_wed);
        ll_week_thu = (LinearLayout) findViewById(R.id.ll_week_thu);
        ll_week_fri = (LinearLayout) findViewById(R.id.ll_week_fri);
        ll_week_sat = (LinearLayout) findViewById(R.id.ll_week_sat);
        ll_week_sun = (LinearLayout) findViewById(R.id.ll_week_sun);
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        cb4 = (CheckBox) findViewById(R.id.cb4);
        cb5 = (CheckBox) findViewById(R.id.cb5);
        cb6 = (CheckBox) findViewById(R.id.cb6);
        cb7 = (CheckBox) findViewById(R.id.cb7);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);
        rl7 = (RelativeLayout) findViewById(R.id.rl7);
        // Two device lookups happen here: `dev` comes from getDeviceInfoById and `info` from
        // getDevice. Later saves use them in different places, and the channel defaults to 1.
        tag = getIntent().getIntExtra("tag", 0);
        mDid = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDeviceInfoById(mDid);
        type = getIntent().getIntExtra("type", 0);
        curChannel = getIntent().getIntExtra("channel", 1);
        isIPC = getIntent().getBooleanExtra("isIpc", false);
        info = FList.getInstance().getDevice(mDid);
        // Must run before getTimeList so the label list matches the 30 interval used for tag 4000.
        if (tag == 4000) {
            mInterval = 30;
        }
        dstMonthList = RecordTimeUtils.getTimeList(mInterval);
        // Each case reads its own serialized extra. The list readers return an empty list rather
        // than null when any level of the model is missing, so a missing schedule leaves `times`
        // empty.
        switch (tag) {
            case 1000:
                electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("electronicDenceUIDesignCfgInfo");
                if (electronicDenceUIDesignCfgInfo != null) {
                    if (getAreaList(electronicDenceUIDesignCfgInfo) != null) {
                        times.addAll(getAreaList(electronicDenceUIDesignCfgInfo));
                    }
                }
                break;
            case 2000:
                mCrossBorder = (CrossBounderInfo) getIntent().getSerializableExtra("mCrossBorder");
                if (mCrossBorder != null) {
                    if (getCrossList(mCrossBorder) != null) {
                        times.addAll(getCrossList(mCrossBorder));
                    }
                }
                break;
            case 3000:
                mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("mPassengerFlowInfo");
                if (mPassengerFlowInfo != null) {
                    if (getPassengerList(mPassengerFlowInfo) != null) {
                        times.addAll(getPassengerList(mPassengerFlowInfo));
                    }
                }
                break;
            case 4000:
                offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("offDutyDetectUIDesignCfg");
                if (offDutyDetectUIDesignCfg != null) {
                    if (getOffDutyDetectList(offDutyDetectUIDesignCfg) != null) {
                        times.addAll(getOffDutyDetectList(offDutyDetectUIDesignCfg));
                    }
                }

                break;
            // No outer null check is needed here, because getFireList and getPeopleList return an
            // empty list for a null model.
            case 5000:
                mFireDetectInfo = (FireDetectInfo) getIntent().getSerializableExtra("mFireDetectInfo");
                times.addAll(getFireList(mFireDetectInfo));
                break;
            case 6000:
                mPolygonDetectPlanInfo = (PolygonDetectPlanInfo) getIntent().getSerializableExtra("mPolygonDetectPlanInfo");
                if (mPolygonDetectPlanInfo != null) {
                    if (getDollList(mPolygonDetectPlanInfo) != null) {
                        times.addAll(getDollList(mPolygonDetectPlanInfo));
                    }
                }
                break;
            case 7000:
                intelligentTrackInfo = (IntelligentTrackInfo) getIntent().getSerializableExtra("intelligentTrackInfo");
                times.addAll(getPeopleList(intelligentTrackInfo));
                break;
            // Tag 9000 edits the voice-alarm schedule nested in the passenger-flow model; putData
            // writes it back through getPassengerFlowVoiceInfo.
            case 9000:
                mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("mPassengerFlowInfo");
                if (mPassengerFlowInfo != null) {
                    if (mPassengerFlowInfo.voiceAlarm != null){
                        if (getPassengerVoiceList(mPassengerFlowInfo.voiceAlarm) != null) {
                            times.addAll(getPassengerVoiceList(mPassengerFlowInfo.voiceAlarm));
                        }
                    }
                }
                break;
        }

        // The voice-alarm masks are appended to the same `times` list after any masks loaded by
        // the tag switch.
        jumpType = getIntent().getStringExtra("jumpType");
        if ("voiceAlarmTrack".equals(jumpType)) {
            mTrack = (IntelligentTrackInfo) getIntent().getSerializableExtra("audioObj");
            times.addAll(getPeopleAudioList(mTrack));
        } else if ("voiceAlarmNvr".equals(jumpType)) {
            mAudioSchedule = (AlarmSchedule) getIntent().getSerializableExtra("audioObj");
            times.addAll(getNvrList(mAudioSchedule));
        } else {
            // Any other jumpType, including a missing extra (null), reads an AIVoiceAlarm.
            // getAIOTList adds nothing when that extra is absent.
            mAIAudio = (AIVoiceAlarm) getIntent().getSerializableExtra("audioObj");
            times.addAll(getAIOTList(mAIAudio));
        }
        // The capability request only stores its result later, so getTime does not wait on it.
        getAiCap();
        getTime();
    }

    /**
     * Queries AI capabilities for this device and keeps the AiCap for setElectronDence's version
     * check. On failure mAiCap stays null.
     */
    private void getAiCap() {
        new AiCapHelper(mCmdManager, mCmdHandler, mDid).getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mAiCap = aiCap;
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Supplies the base class with a single action string.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }


    /**
     * Turns each day's mask into display entries. For a mask with '1' at positions 4 to 7 and '0'
     * elsewhere, begin is 4 and end is the next '0' at 8. A mask with only positions 4 to 7 set is
     * built and formatted by getTimeDurationStr. The search then resumes at 8, finds no '1', and
     * stops.
     */
    private void getTime() {
        if (times.size() >= 1) {
            for (int i = 0; i < times.size(); i++) {
                String str = times.get(i);
                ArrayList<String> mList = new ArrayList<>();
                int begin = 0;
                // The loop stops when a run ends at the last position (begin set to 48) or when no
                // further '1' is found.
                while (begin != 12 * 4) {
                    // 包含"1"的第一段begin到end的坐标
                    begin = str.indexOf("1", begin);
                    if (begin == -1) {
                        break;
                    }
                    // If the run reaches the end of the string, no '0' follows, so end is set to
                    // 48.
                    int end = str.indexOf("0", begin);
                    if (end == -1) {
                        end = 12 * 4;
                    }
                    // The single-run mask is as long as the source string, so getTimeDurationStr
                    // sees one contiguous block at its real position.
                    StringBuilder mTime = new StringBuilder("");
                    for (int j = 0; j < str.length(); j++) {
                        if (j >= begin && j < end) {
                            mTime.append(1);
                        } else {
                            mTime.append(0);
                        }
                    }
                    mList.add(mTime.toString());
                    begin = end;

                }
                if (mList.size() > 0) {
                    for (String s : mList) {
                        String str1 = s;
                        String[] timeDurationStr = RecordTimeUtils.getTimeDurationStr(str1);
                        String mTime = timeDurationStr[0] + "~" + timeDurationStr[1];
                        // The index in `times` is the day index because every reader fills the
                        // blocks in Sunday-first order.
                        setAdapter(mTime, i);
                    }
                }
            }
        }
    }

    /**
     * Appends one entry to the day's list during loading, shows that day's row, and installs a
     * fresh adapter. Replacing the adapter on each call is harmless because setList copies the
     * whole list.
     */
    private void setAdapter(String mTime, int i) {
        switch (i) {
            case 0:
                sunList.add(mTime);
                ll_week_sun.setVisibility(View.VISIBLE);
                sunAdapter = new SelectiveAdapter(this, 0);
                sunAdapter.setList(sunList);
                gv_week_sun.setAdapter(sunAdapter);
                break;
            case 1:
                monList.add(mTime);
                ll_week_mon.setVisibility(View.VISIBLE);
                monAdapter = new SelectiveAdapter(this, 1);
                monAdapter.setList(monList);
                gv_week_mon.setAdapter(monAdapter);
                break;
            case 2:
                tueList.add(mTime);
                ll_week_tue.setVisibility(View.VISIBLE);
                tueAdapter = new SelectiveAdapter(this, 2);
                tueAdapter.setList(tueList);
                gv_week_tue.setAdapter(tueAdapter);
                break;
            case 3:
                wedList.add(mTime);
                ll_week_wed.setVisibility(View.VISIBLE);
                wedAdapter = new SelectiveAdapter(this, 3);
                wedAdapter.setList(wedList);
                gv_week_wed.setAdapter(wedAdapter);
                break;
            case 4:
                thuList.add(mTime);
                ll_week_thu.setVisibility(View.VISIBLE);
                thuAdapter = new SelectiveAdapter(this, 4);
                thuAdapter.setList(thuList);
                gv_week_thu.setAdapter(thuAdapter);
                break;
            case 5:
                friList.add(mTime);
                ll_week_fri.setVisibility(View.VISIBLE);
                friAdapter = new SelectiveAdapter(this, 5);
                friAdapter.setList(friList);
                gv_week_fri.setAdapter(friAdapter);
                break;
            case 6:
                satList.add(mTime);
                ll_week_sat.setVisibility(View.VISIBLE);
                satAdapter = new SelectiveAdapter(this, 6);
                satAdapter.setList(satList);
                gv_week_sat.setAdapter(satAdapter);
                break;
        }
    }


    /**
     * Ignores taps on a day title unless that day's row was selected first.
     */
    private void showTimeDialog(int day) {
        if (checked != day) {
            return;
        }
        ArrayList<String> timeList = new ArrayList<>();
        // The fourth dialog argument is true only for tag 4000, the same case that uses the 30
        // interval.
        CustomizeDetectionTimeDialog mDialog = new CustomizeDetectionTimeDialog(this, timeList, checked, tag == 4000);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog closes only when setTime accepts the range; a rejected range keeps it open
        // with a toast.
        mDialog.setCallback(new CustomizeDetectionTimeDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(CustomizeDetectionTimeDialog dialog, ArrayList<String> list, String startTime, int tag) {
                if (setTime(day, startTime, list)) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        mDialog.show();
        mDialog.setDialogTitle(getString(R.string.ai_time_select));
        mDialog.setWeekTitle(getString(R.string.please_select_sleep_week));
    }

    /**
     * Day titles open the add-time dialog, and the rows select a day for adding or copying.
     */
    @Override
    public void setUpListeners() {
        tv_week_mon.setOnClickListener(this);
        tv_week_tue.setOnClickListener(this);
        tv_week_wed.setOnClickListener(this);
        tv_week_thu.setOnClickListener(this);
        tv_week_fri.setOnClickListener(this);
        tv_week_sat.setOnClickListener(this);
        tv_week_sun.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        rl5.setOnClickListener(this);
        rl6.setOnClickListener(this);
        rl7.setOnClickListener(this);
    }

    /**
     * Writes `times` into the model chosen by tag and sends it. It runs after every add, delete
     * and copy, and marks the result `type` as 3 for onBackPressed.
     */
    private void putData() {
        type = 3;
        // Every tag case returns, so the jumpType voice-alarm branches below run only for tags not
        // listed here.
        switch (tag) {
            case 5000:
                getFireDetectCfgInfo(times);
                saveFireDetectData();
                return;
            case 6000:
                getPolygonDetectPlanInfo(times);
                setPolygonSchedule();
                return;
            case 1000:
                getElectronicDenceUIDesignCfgInfo(times);
                setElectronDence();
                return;
            case 2000:
                getCrossBorderInfo(times);
                setCrossBorder(mCrossBorder);
                return;
            case 7000:
                getIntelligentTrackInfo(intelligentTrackInfo, times);
                setIntelligentTrack(intelligentTrackInfo);
                return;
            case 3000:
                getPassengerFlowInfo(times);
                savePassengerFlowData(mPassengerFlowInfo);
                return;
            case 9000:
                getPassengerFlowVoiceInfo(times);
                savePassengerFlowData(mPassengerFlowInfo);
                return;
            // Tag 4000 writes and sends only when the off-duty model was passed in.
            case 4000:
                if (offDutyDetectUIDesignCfg != null) {
                    getOffDutyDetectUIDesignCfg(times);
                    putOffDutyDetectUIDesignCfg();
                }
                return;
        }

        // These four jumpTypes share mAIAudio and differ only in the config name and element path
        // that setAIOTAlarmConfig chooses. Reading blocks 0 to 6 requires `times` to hold seven
        // entries.
        if ("voiceAlarmElect".equals(jumpType) || "voiceAlarmCross".equals(jumpType) || "voiceAlarmDuty".equals(jumpType) || "voiceAlarmFire".equals(jumpType)) {
            // 声音异常
            mAIAudio.VoiceAlarmSchedule.AllDay = false;
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = times.get(0);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = times.get(1);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = times.get(2);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = times.get(3);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = times.get(4);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = times.get(5);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = times.get(6);
            setAIOTAlarmConfig();
        } else if ("voiceAlarmTrack".equals(jumpType)) {
            // 人形追踪
            mTrack.voiceAlarm.voiceAlarmSchedule.allDay = "false";
            getIntelligentTrackAudioInfo(mTrack, times);
            setIntelligentTrack(mTrack);
        } else if ("voiceAlarmNvr".equals(jumpType) || isIPC) {
            // NVR/IPC设备声音异常
            mAudioSchedule.AllDay = false;
            mAudioSchedule.TimeBlockList.TimeBlock0 = times.get(0);
            mAudioSchedule.TimeBlockList.TimeBlock1 = times.get(1);
            mAudioSchedule.TimeBlockList.TimeBlock2 = times.get(2);
            mAudioSchedule.TimeBlockList.TimeBlock3 = times.get(3);
            mAudioSchedule.TimeBlockList.TimeBlock4 = times.get(4);
            mAudioSchedule.TimeBlockList.TimeBlock5 = times.get(5);
            mAudioSchedule.TimeBlockList.TimeBlock6 = times.get(6);
            if (isIPC) {
                putIpcAudioAlarmSchedule();
            } else {
                putAudioAlarmSchedule();
            }
        }
    }

    /**
     * Adds one chosen range to a day and returns false when it is rejected. Position 0 as an end
     * becomes 24, so "X~00:00" ends at midnight. A range whose start is after its end, such as
     * start 20 and end 4, crosses midnight: "start~00:00" goes on this day and "00:00~end" on the
     * next.
     */
    private boolean setTime(int day, String timeStr, ArrayList<String> list) {
        String[] strings = timeStr.split("~");
        int start = dstMonthList.indexOf(strings[0]);
        int end = dstMonthList.indexOf(strings[1]);
        if (end == 0) {
            end = 24;
        }
        // Equal start and end also count as crossing unless both are 0. Start 8 with end 8 splits
        // in two, while start 0 with end 0 becomes 0 to 24, a whole single day.
        if (start > end || (start == end && start != 0)) {
            //跨天，转为两段
            String time1 = dstMonthList.get(start) + "~00:00";
            String time2 = "00:00" + "~" + dstMonthList.get(end);
            // The day after Saturday (6) is Sunday (0), matching the Sunday-first indexing of
            // `times`.
            int nextDay = 0;
            if (day == 6) {
                nextDay = 0;
            } else {
                nextDay = day + 1;
            }
            // Both days are checked for the six-entry limit and for overlap before either is
            // changed, so a rejected split leaves both days untouched.
            if (getSize(day) || getSize(nextDay)) {
                showToast(getResources().getString(R.string.not_over_six_time));
                return false;
            }
            if (checkTime(day, time1) || checkTime(nextDay, time2)) {
                showToast(getResources().getString(R.string.ai_not_repeat_time));
                return false;
            }
            // Text lists are updated before masks. setTimes reads each day's mask from the
            // dialog's list by day index, so that list must hold an entry for the next day too.
            setData(day, time1);
            setTimes(day, list);
            setData(nextDay, time2);
            setTimes(nextDay, list);
        } else {
            if (getSize(day)) {
                showToast(getResources().getString(R.string.not_over_six_time));
                return false;
            }
            if (checkTime(day, timeStr)) {
                showToast(getResources().getString(R.string.ai_not_repeat_time));
                return false;
            }
            setData(day, timeStr);
            setTimes(day, list);
        }
        // Each accepted add is sent to the device at once through putData.
        putData();
        return true;
    }

    /**
     * Merges the dialog's mask for a day into `times` with a per-character OR; for example "0011"
     * OR "0110" gives "0111". When no schedule was loaded, seven all-zero masks are created first
     * and the day's mask is copied in.
     */
    private void setTimes(int day, ArrayList<String> list) {
        if (times.size() < 1) {
            for (int i = 0; i < 7; i++) {
                times.add("000000000000000000000000000000000000000000000000");
            }
            // Only the day being set is filled. In a cross-midnight add, the second call finds
            // `times` no longer empty and ORs into the zero mask.
            times.set(day, list.get(day));
        } else {
            String str = list.get(day);
            String str1 = times.get(day);
            StringBuilder sb = new StringBuilder("");
            // The loop runs over the new mask's length, so the stored mask for the day must be at
            // least that long.
            for (int i = 0; i < str.length(); i++) {
                sb.append(Integer.parseInt(String.valueOf(str1.charAt(i))) | Integer.parseInt(String.valueOf(str.charAt(i))));
            }
            times.set(day, sb.toString());
        }
    }

    /**
     * Routes the overlap check to the chosen day's list; any day outside 0 to 6 is treated as
     * free.
     */
    private boolean checkTime(int day, String time) {
        switch (day) {
            case 0:
                return checkData(sunList, time);
            case 1:
                return checkData(monList, time);
            case 2:
                return checkData(tueList, time);
            case 3:
                return checkData(wedList, time);
            case 4:
                return checkData(thuList, time);
            case 5:
                return checkData(friList, time);
            case 6:
                return checkData(satList, time);
        }
        return false;
    }

    /**
     * Returns true when the day already holds six entries, which blocks another add.
     */
    private boolean getSize(int day) {
        switch (day) {
            case 0:
                if (sunList.size() >= 6) {
                    return true;
                }
                break;
            case 1:
                if (monList.size() >= 6) {
                    return true;
                }
                break;
            case 2:
                if (tueList.size() >= 6) {
                    return true;
                }
                break;
            case 3:
                if (wedList.size() >= 6) {
                    return true;
                }
                break;
            case 4:
                if (thuList.size() >= 6) {
                    return true;
                }
                break;
            case 5:
                if (friList.size() >= 6) {
                    return true;
                }
                break;
            case 6:
                if (satList.size() >= 6) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Appends the entry to the day's list, re-sorts it by end time, and refreshes that day's row
     * and adapter.
     */
    private void setData(int day, String mTime) {

        switch (day) {
            case 0:
                sunList.add(mTime);
                listSort(sunList);
                notifyData(0);
                break;
            case 1:
                monList.add(mTime);
                listSort(monList);
                notifyData(1);
                break;
            case 2:
                tueList.add(mTime);
                listSort(tueList);
                notifyData(2);
                break;
            case 3:
                wedList.add(mTime);
                listSort(wedList);
                notifyData(3);
                break;
            case 4:
                thuList.add(mTime);
                listSort(thuList);
                notifyData(4);
                break;
            case 5:
                friList.add(mTime);
                listSort(friList);
                notifyData(5);
                break;
            case 6:
                satList.add(mTime);
                listSort(satList);
                notifyData(6);
                break;
        }
    }

    /**
     * Shows or hides the day's row by list size and pushes the list into its adapter. The adapter
     * is created here if loading found no entries for that day; otherwise it gets a fresh copy and
     * is notified.
     */
    private void notifyData(int day) {
        switch (day) {
            case 0:
                if (sunList.size() > 0) {
                    ll_week_sun.setVisibility(View.VISIBLE);
                } else {
                    ll_week_sun.setVisibility(View.GONE);
                }
                if (sunAdapter == null) {
                    sunAdapter = new SelectiveAdapter(this, 0);
                    sunAdapter.setList(sunList);
                    gv_week_sun.setAdapter(sunAdapter);
                } else {
                    sunAdapter.setList(sunList);
                    sunAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (monList.size() > 0) {
                    ll_week_mon.setVisibility(View.VISIBLE);
                } else {
                    ll_week_mon.setVisibility(View.GONE);
                }
                if (monAdapter == null) {
                    monAdapter = new SelectiveAdapter(this, 1);
                    monAdapter.setList(monList);
                    gv_week_mon.setAdapter(monAdapter);
                } else {
                    monAdapter.setList(monList);
                    monAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (tueList.size() > 0) {
                    ll_week_tue.setVisibility(View.VISIBLE);
                } else {
                    ll_week_tue.setVisibility(View.GONE);
                }
                if (tueAdapter == null) {
                    tueAdapter = new SelectiveAdapter(this, 2);
                    tueAdapter.setList(tueList);
                    gv_week_tue.setAdapter(tueAdapter);
                } else {
                    tueAdapter.setList(tueList);
                    tueAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (wedList.size() > 0) {
                    ll_week_wed.setVisibility(View.VISIBLE);
                } else {
                    ll_week_wed.setVisibility(View.GONE);
                }
                if (wedAdapter == null) {
                    wedAdapter = new SelectiveAdapter(this, 3);
                    wedAdapter.setList(wedList);
                    gv_week_wed.setAdapter(wedAdapter);
                } else {
                    wedAdapter.setList(wedList);
                    wedAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (thuList.size() > 0) {
                    ll_week_thu.setVisibility(View.VISIBLE);
                } else {
                    ll_week_thu.setVisibility(View.GONE);
                }
                if (thuAdapter == null) {
                    thuAdapter = new SelectiveAdapter(this, 4);
                    thuAdapter.setList(thuList);
                    gv_week_thu.setAdapter(thuAdapter);
                } else {
                    thuAdapter.setList(thuList);
                    thuAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (friList.size() > 0) {
                    ll_week_fri.setVisibility(View.VISIBLE);
                } else {
                    ll_week_fri.setVisibility(View.GONE);
                }
                if (friAdapter == null) {
                    friAdapter = new SelectiveAdapter(this, 5);
                    friAdapter.setList(friList);
                    gv_week_fri.setAdapter(friAdapter);
                } else {
                    friAdapter.setList(friList);
                    friAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (satList.size() > 0) {
                    ll_week_sat.setVisibility(View.VISIBLE);
                } else {
                    ll_week_sat.setVisibility(View.GONE);
                }
                if (satAdapter == null) {
                    satAdapter = new SelectiveAdapter(this, 6);
                    satAdapter.setList(satList);
                    gv_week_sat.setAdapter(satAdapter);
                } else {
                    satAdapter.setList(satList);
                    satAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Sorts the day's entries in place before they are shown.
     */
    private void listSort(ArrayList<String> list) {
        Collections.sort(list, (o1, o2) -> {
            //按照结束时间早晚排序
            int start1 = dstMonthList.indexOf(o1.split("~")[1]);
            int start2 = dstMonthList.indexOf(o2.split("~")[1]);
            // Treating end position 0 as 24 makes entries ending at midnight, such as the first
            // half of a split range, sort after those ending during the day.
            if (start1 == 0) {
                start1 = 24;
            }
            if (start2 == 0) {
                start2 = 24;
            }
            return start1 - start2;
        });
    }

    /**
     * Returns true when `time` equals or overlaps an existing entry of the list, and false for an
     * empty list. For an existing entry at positions 8 to 12, a new range 10 to 14 overlaps
     * because 10 falls in [8,12). A range 12 to 14 does not, because ranges sharing only an
     * endpoint are allowed.
     */
    private boolean checkData(ArrayList<String> list, String time) {
        if (list.size() > 0) {
            String[] strings = time.split("~");
            int start = dstMonthList.indexOf(strings[0]);
            int end = dstMonthList.indexOf(strings[1]);
            if (end == 0) {
                end = 24;
            }
            boolean isResponse = false;
            for (String str : list) {
                if (str.equals(time)) {
                    isResponse = true;
                    return isResponse;
                }
                String[] times = str.split("~");
                int _start = dstMonthList.indexOf(times[0]);
                int _end = dstMonthList.indexOf(times[1]);
                if (_end == 0) {
                    _end = 24;
                }
                // 选择开始时间大于已有的开始时间并小于已有的结束时间
                if (_start <= start && start < _end) {
                    isResponse = true;
                    return isResponse;
                }
                // 选择结束时间大于已有的开始时间并小于已有的结束时间
                if (_start < end && end <= _end) {
                    isResponse = true;
                    return isResponse;
                }
                // 选择的时间包含已有的时间
                if (start < _start && end > _end) {
                    isResponse = true;
                    return isResponse;
                }
            }
        }
        return false;
    }

    /**
     * Deletes one entry of a day: the entry's bits are cleared from `times` and the change is
     * sent, the text is removed, and the adapter and row visibility are updated. The day's adapter
     * exists whenever one of its entries is shown, because setAdapter or notifyData created it.
     */
    private void removeData(int day, int position) {
        switch (day) {
            case 0:
                // The entry text is read before removal because removeTime needs the range to
                // clear.
                removeTime(sunList.get(position), day);
                sunList.remove(position);
                sunAdapter.setList(sunList);
                sunAdapter.notifyDataSetChanged();
                if (sunList.size() < 1) {
                    ll_week_sun.setVisibility(View.GONE);
                }
                break;
            case 1:
                removeTime(monList.get(position), day);
                monList.remove(position);
                monAdapter.setList(monList);
                monAdapter.notifyDataSetChanged();
                if (monList.size() < 1) {
                    ll_week_mon.setVisibility(View.GONE);
                }
                break;
            case 2:
                removeTime(tueList.get(position), day);
                tueList.remove(position);
                tueAdapter.setList(tueList);
                tueAdapter.notifyDataSetChanged();
                if (tueList.size() < 1) {
                    ll_week_tue.setVisibility(View.GONE);
                }
                break;
            case 3:
                removeTime(wedList.get(position), day);
                wedList.remove(position);
                wedAdapter.setList(wedList);
                wedAdapter.notifyDataSetChanged();
                if (wedList.size() < 1) {
                    ll_week_wed.setVisibility(View.GONE);
                }
                break;
            case 4:
                removeTime(thuList.get(position), day);
                thuList.remove(position);
                thuAdapter.setList(thuList);
                thuAdapter.notifyDataSetChanged();
                if (thuList.size() < 1) {
                    ll_week_thu.setVisibility(View.GONE);
                }
                break;
            case 5:
                removeTime(friList.get(position), day);
                friList.remove(position);
                friAdapter.setList(friList);
                friAdapter.notifyDataSetChanged();
                if (friList.size() < 1) {
                    ll_week_fri.setVisibility(View.GONE);
                }
                break;
            case 6:
                removeTime(satList.get(position), day);
                satList.remove(position);
                satAdapter.setList(satList);
                satAdapter.notifyDataSetChanged();
                if (satList.size() < 1) {
                    ll_week_sat.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Clears an entry's range from the day's mask with a per-character XOR. For example, day mask
     * "0111" and range "0110" give "0001". This relies on every bit of the range being set in the
     * day's mask, which adds guarantee through OR. After the change, putData sends the schedule.
     */
    private void removeTime(String str, int day) {
        String start = str.split("~")[0];
        String end = str.split("~")[1];
        String time = getTime(start, end);
        String str1 = times.get(day);
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < time.length(); i++) {
            sb.append(Integer.parseInt(String.valueOf(str1.charAt(i))) ^ Integer.parseInt(String.valueOf(time.charAt(i))));
        }
        times.set(day, sb.toString());
        putData();
    }

    /**
     * Builds the '0'/'1' mask for a start and end label through RecordTimeUtils. It is an overload
     * distinct from the no-argument getTime that renders `times`.
     */
    private String getTime(String startTime, String endTime) {
        return RecordTimeUtils.getTimeBinaryStr(startTime, endTime);
    }

    /**
     * Row taps select a day; title taps try to open that day's add dialog, which showTimeDialog
     * allows only for the selected day.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl1:
                setChecked(1);
                checked = 1;
                break;
            case R.id.rl2:
                setChecked(2);
                checked = 2;
                break;
            case R.id.rl3:
                setChecked(3);
                checked = 3;
                break;
            case R.id.rl4:
                setChecked(4);
                checked = 4;
                break;
            case R.id.rl5:
                setChecked(5);
                checked = 5;
                break;
            case R.id.rl6:
                setChecked(6);
                checked = 6;
                break;
            // The seventh row selects Sunday, index 0.
            case R.id.rl7:
                setChecked(0);
                checked = 0;
                break;
            case R.id.tv_week_mon:
                showTimeDialog(1);
                break;
            case R.id.tv_week_tue:
                showTimeDialog(2);
                break;
            case R.id.tv_week_wed:
                showTimeDialog(3);
                break;
            case R.id.tv_week_thu:
                showTimeDialog(4);
                break;
            case R.id.tv_week_fri:
                showTimeDialog(5);
                break;
            case R.id.tv_week_sat:
                showTimeDialog(6);
                break;
            case R.id.tv_week_sun:
                showTimeDialog(0);
                break;
        }
    }

    /**
     * Unchecks all seven boxes and then checks the one for `day`, so at most one day appears
     * selected.
     */
    private void setChecked(int day) {
        cb1.setChecked(false);
        cb2.setChecked(false);
        cb3.setChecked(false);
        cb4.setChecked(false);
        cb5.setChecked(false);
        cb6.setChecked(false);
        cb7.setChecked(false);
        switch (day) {
            case 0:
                cb7.setChecked(true);
                break;
            case 1:
                cb1.setChecked(true);
                break;
            case 2:
                cb2.setChecked(true);
                break;
            case 3:
                cb3.setChecked(true);
                break;
            case 4:
                cb4.setChecked(true);
                break;
            case 5:
                cb5.setChecked(true);
                break;
            case 6:
                cb6.setChecked(true);
                break;
        }
    }

    /**
     * Leaving by the title button also goes through onBackPressed, so the edited data is returned
     * to the caller.
     */
    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    /**
     * Copies the selected day's schedule to other days. It needs a selected day and shows the
     * dialog in weekday-only mode.
     */
    @Override
    protected void clickRight() {
        if (checked == -1) {
            showToast(getResources().getString(R.string.please_select_detection_week));
            return;
        }
        ArrayList<String> timeList = new ArrayList<>();
        CustomizeDetectionTimeDialog mDialog = new CustomizeDetectionTimeDialog(this, timeList, checked, false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setShowTime(false);
        mDialog.setShowWeekday(true);
        mDialog.setCallback(new CustomizeDetectionTimeDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(CustomizeDetectionTimeDialog dialog, ArrayList<String> list, String startTime, int tag) {
                // `tag` here is the dialog's bit set of target days, with bit 0 for Sunday up to
                // bit 6 for Saturday. For example, 6 (binary 110) copies to Monday and Tuesday.
                dialog.dismiss();
                if (((tag) & 1) == 1) {
                    copyData(0);
                    notifyData(0);
                }
                if (((tag >> 1) & 1) == 1) {
                    copyData(1);
                    notifyData(1);
                }
                if (((tag >> 2) & 1) == 1) {
                    copyData(2);
                    notifyData(2);
                }
                if (((tag >> 3) & 1) == 1) {
                    copyData(3);
                    notifyData(3);
                }
                if (((tag >> 4) & 1) == 1) {
                    copyData(4);
                    notifyData(4);
                }
                if (((tag >> 5) & 1) == 1) {
                    copyData(5);
                    notifyData(5);
                }
                if (((tag >> 6) & 1) == 1) {
                    copyData(6);
                    notifyData(6);
                }
                // A single putData sends the result after all chosen days have been overwritten.
                putData();
            }

            @Override
            public void onDismiss() {
            }
        });
        mDialog.show();
        mDialog.setDialogTitle(getResources().getString(R.string.ai_copy_to));
        mDialog.setWeekTitle(getResources().getString(R.string.ai_choose_date));
    }

    /**
     * Replaces one target day's entries and mask with the selected day's. If no schedule was
     * loaded, `times` is empty and has no entry at the selected index.
     */
    private void copyData(int day) {
        // The entries are gathered into a separate list first, so copying a day onto itself still
        // works after the target list is cleared.
        ArrayList<String> mList = new ArrayList<>();
        switch (checked) {
            case 0:
                mList.addAll(sunList);
                break;
            case 1:
                mList.addAll(monList);
                break;
            case 2:
                mList.addAll(tueList);
                break;
            case 3:
                mList.addAll(wedList);
                break;
            case 4:
                mList.addAll(thuList);
                break;
            case 5:
                mList.addAll(friList);
                break;
            case 6:
                mList.addAll(satList);
                break;
        }
        String s = times.get(checked);
        switch (day) {
            case 0:
                sunList.clear();
                sunList.addAll(mList);
                times.set(0, s);
                break;
            case 1:
                monList.clear();
                monList.addAll(mList);
                times.set(1, s);
                break;
            case 2:
                tueList.clear();
                tueList.addAll(mList);
                times.set(2, s);
                break;
            case 3:
                wedList.clear();
                wedList.addAll(mList);
                times.set(3, s);
                break;
            case 4:
                thuList.clear();
                thuList.addAll(mList);
                times.set(4, s);
                break;
            case 5:
                friList.clear();
                friList.addAll(mList);
                times.set(5, s);
                break;
            case 6:
                satList.clear();
                satList.addAll(mList);
                times.set(6, s);
                break;
        }
    }

    /**
     * Returns the edited masks, the result type, and the model for the current tag or jumpType.
     * The result is RESULT_OK even when nothing was changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // `type` is the value received from the intent unless putData has run, which sets it to 3.
        intent.putExtra("type", type);
        intent.putExtra("times", times);
        switch (tag) {
            case 5000:
                intent.putExtra("mFireDetectInfo", mFireDetectInfo);
                break;
            case 6000:
                intent.putExtra("mPolygonDetectPlanInfo", mPolygonDetectPlanInfo);
                break;
            case 1000:
                intent.putExtra("electronicDenceUIDesignCfgInfo", electronicDenceUIDesignCfgInfo);
                break;
            case 2000:
                intent.putExtra("mCrossBorder", mCrossBorder);
                break;
            case 7000:
                intent.putExtra("intelligentTrackInfo", intelligentTrackInfo);
                break;
            case 3000:
                intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                break;
            case 4000:
                intent.putExtra("offDutyDetectUIDesignCfg", offDutyDetectUIDesignCfg);
                break;
            case 9000:
                intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                break;
        }
        // The audio object is returned only for the named voice-alarm jumpTypes; other values add
        // no "audioObj" extra.
        if ("voiceAlarmElect".equals(jumpType) || "voiceAlarmCross".equals(jumpType) || "voiceAlarmDuty".equals(jumpType) || "voiceAlarmFire".equals(jumpType)) {
            intent.putExtra("audioObj", mAIAudio);
        } else if ("voiceAlarmTrack".equals(jumpType)) {
            intent.putExtra("audioObj", mTrack);
        } else if ("voiceAlarmNvr".equals(jumpType)) {
            intent.putExtra("audioObj", mAudioSchedule);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customize_detection_time;
    }

    /**
     * Grid adapter for one day's entries. The day index it holds lets each delete button call
     * removeData for the correct day.
     */
    public class SelectiveAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        /**
         * A private copy of the day's list. It does not follow changes to the activity's list
         * until setList is called again.
         */
        ArrayList<String> list = new ArrayList<>();
        int day = 0;

        public SelectiveAdapter(Context context, int day) {
            mLayoutInflater = LayoutInflater.from(context);
            this.day = day;
        }

        /**
         * Clears and refills the copy, so a list of any size, empty included, replaces the old
         * contents entirely.
         */
        public void setList(ArrayList<String> mList) {
            list.clear();
            list.addAll(mList);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * These return placeholder values; what the grid shows depends only on getView and the
         * copied list.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates or reuses the row view with a ViewHolder, shows the entry text, and wires the
         * delete button for this position.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_customize_detection_time, null);
                mViewHolder = new ViewHolder();
                mViewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                mViewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.tv.setText(list.get(i));
            // The listener is set again on every call, so a recycled row deletes the position it
            // now shows, not the one it was created for.
            mViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeData(day, i);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            ImageView iv_delete;
            TextView tv;

        }
    }


    /**
     * Writes the seven masks into the polygon plan in Sunday-first order and turns off all-day
     * mode. This needs `times` to hold seven entries and is skipped when the plan or its block
     * list is absent.
     */
    private void getPolygonDetectPlanInfo(ArrayList<String> times) {
        if (mPolygonDetectPlanInfo != null) {
            if (mPolygonDetectPlanInfo.TimeBlockList != null) {
                PolygonDetectPlanInfo.TimeBlockListBean timeBlockList = mPolygonDetectPlanInfo.TimeBlockList;
                mPolygonDetectPlanInfo.AllDay = false;
                timeBlockList.TimeBlock0 = times.get(0);
                timeBlockList.TimeBlock1 = times.get(1);
                timeBlockList.TimeBlock2 = times.get(2);
                timeBlockList.TimeBlock3 = times.get(3);
                timeBlockList.TimeBlock4 = times.get(4);
                timeBlockList.TimeBlock5 = times.get(5);
                timeBlockList.TimeBlock6 = times.get(6);
            }
        }
    }

    /**
     * Reads the tracking schedule's seven blocks in order and returns an empty list if any level
     * is missing.
     */
    private ArrayList<String> getPeopleList(IntelligentTrackInfo intelligentTrackInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (intelligentTrackInfo != null) {
            if (intelligentTrackInfo.schedule != null) {
                if (intelligentTrackInfo.schedule.timeBlockList != null) {
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock0);
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock1);
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock2);
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock3);
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock4);
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock5);
                    list.add(intelligentTrackInfo.schedule.timeBlockList.timeblock6);
                }
            }
        }
        return list;
    }

    /**
     * Reads the voice-alarm schedule's seven blocks. The block list itself is not null-checked,
     * only its parents.
     */
    private ArrayList<String> getPeopleAudioList(IntelligentTrackInfo intelligentTrackInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (intelligentTrackInfo != null) {
            if (intelligentTrackInfo.voiceAlarm != null) {
                if (intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule != null) {
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock0);
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock1);
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock2);
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock3);
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock4);
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock5);
                    list.add(intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock6);
                }
            }
        }
        return list;
    }

    /**
     * Writes `times` into the tracking schedule with allDay set to the boolean false. The
     * parameter shadows the field, and putData passes the field's object in.
     */
    private void getIntelligentTrackInfo(IntelligentTrackInfo intelligentTrackInfo, ArrayList<String> times) {
        if (intelligentTrackInfo != null) {
            if (intelligentTrackInfo.schedule != null) {
                if (intelligentTrackInfo.schedule.timeBlockList != null) {
                    IntelligentTrackInfo.ScheduleDTO schedule = intelligentTrackInfo.schedule;
                    schedule.allDay = false;
                    schedule.timeBlockList.timeblock0 = times.get(0);
                    schedule.timeBlockList.timeblock1 = times.get(1);
                    schedule.timeBlockList.timeblock2 = times.get(2);
                    schedule.timeBlockList.timeblock3 = times.get(3);
                    schedule.timeBlockList.timeblock4 = times.get(4);
                    schedule.timeBlockList.timeblock5 = times.get(5);
                    schedule.timeBlockList.timeblock6 = times.get(6);
                }
            }
        }
    }

    /**
     * Same write for the tracking voice-alarm schedule, whose allDay is the string "false" rather
     * than a boolean.
     */
    private void getIntelligentTrackAudioInfo(IntelligentTrackInfo intelligentTrackInfo, ArrayList<String> times) {
        if (intelligentTrackInfo != null) {
            if (intelligentTrackInfo.voiceAlarm != null) {
                if (intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule != null) {
                    IntelligentTrackInfo.VoiceAlarmScheduleDTO voiceAlarmSchedule = intelligentTrackInfo.voiceAlarm.voiceAlarmSchedule;
                    voiceAlarmSchedule.allDay = "false";
                    voiceAlarmSchedule.timeBlockList.timeblock0 = times.get(0);
                    voiceAlarmSchedule.timeBlockList.timeblock1 = times.get(1);
                    voiceAlarmSchedule.timeBlockList.timeblock2 = times.get(2);
                    voiceAlarmSchedule.timeBlockList.timeblock3 = times.get(3);
                    voiceAlarmSchedule.timeBlockList.timeblock4 = times.get(4);
                    voiceAlarmSchedule.timeBlockList.timeblock5 = times.get(5);
                    voiceAlarmSchedule.timeBlockList.timeblock6 = times.get(6);
                }
            }
        }
    }

    /**
     * Writes `times` into the fire-detection schedule and clears allDay; it is skipped if the
     * model, schedule or block list is missing.
     */
    private void getFireDetectCfgInfo(ArrayList<String> times) {
        if (mFireDetectInfo != null) {
            if (mFireDetectInfo.schedule != null) {
                if (mFireDetectInfo.schedule.timeBlockList != null) {
                    ScheduleBean.TimeBlockListBean timeBlockList = mFireDetectInfo.schedule.timeBlockList;
                    mFireDetectInfo.schedule.allDay = false;
                    timeBlockList.timeBlock0 = times.get(0);
                    timeBlockList.timeBlock1 = times.get(1);
                    timeBlockList.timeBlock2 = times.get(2);
                    timeBlockList.timeBlock3 = times.get(3);
                    timeBlockList.timeBlock4 = times.get(4);
                    timeBlockList.timeBlock5 = times.get(5);
                    timeBlockList.timeBlock6 = times.get(6);
                }
            }
        }
    }

    /**
     * Sends the polygon schedule XML straight to the device on curChannel. Each outcome (timeout,
     * failure, success) dismisses the progress dialog and shows its own toast.
     */
    private void putIpcPolygonSchedule(String xml) {
        showCommonDialog();
        CmdPolygonSchedule cmdPolygonSchedule = new CmdPolygonSchedule(mCmdManager);
        cmdPolygonSchedule.putPolygonSchedule(mDid, curChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }
        });
    }

    /**
     * Sends XML to an element path through NVRTransfer on curChannel and reports the outcome. Most
     * save paths for non-IPC devices go through here.
     */
    private void putTransfer(String element, String xml) {
        showCommonDialog();
        NVRTransfer.put(mCmdManager, mDid, curChannel, element, xml, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent cmdDataIntent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
                // Every failure dismisses the progress dialog first; only error code -1001 gets a
                // separate message from other codes.
                if (errCode == -1001) {
                    //请求超时
                    showToast(R.string.request_timeout);
                    return;
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Builds the polygon schedule XML and sends it directly when the isIpc extra was true,
     * otherwise through NVRTransfer.
     */
    public void setPolygonSchedule() {
        if (mPolygonDetectPlanInfo == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.putPolygonSchedule(mPolygonDetectPlanInfo);
        if (isIPC) {
            putIpcPolygonSchedule(xml);
        } else {
            // The path keeps its %s placeholder as written; this method does not format it.
            putTransfer("/Alarm/%s/PolygonSchedule", xml);
        }
    }

    /**
     * Sends the whole tracking model as XML. It serves both tag 7000 and the "voiceAlarmTrack"
     * jumpType, which share this model type.
     */
    protected void setIntelligentTrack(IntelligentTrackInfo intelligentTrackInfo) {
        if (intelligentTrackInfo != null) {
            showCommonDialog();
            String xml = PutXMLString.putIntelligentTrackXML(intelligentTrackInfo);
            new CmdIntelligentTrack(mCmdManager).setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        }
    }

    /**
     * Chooses the config name and element path from jumpType and sends the voice-alarm XML.
     * putData calls it only for the four jumpTypes checked here, so one branch always matches.
     */
    private void setAIOTAlarmConfig() {
        showCommonDialog(true);
        String xml = "";
        String element = "";
        if ("voiceAlarmElect".equals(jumpType)) {
            // 电子围栏声音设置
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "ElectronicDenceCfgEx");
            element = "/System/ElectronicDenceCfgEx";
        } else if ("voiceAlarmCross".equals(jumpType)) {
            // 越界声音设置
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "CrossBorderDetectCfgEx");
            element = "/System/CrossBorderDetectCfgEx";
        } else if ("voiceAlarmDuty".equals(jumpType)) {
            // 离岗声音设置
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "OffDutyDetectCfgEx");
            element = "/System/OffDutyDetectCfgEx";
        } else if ("voiceAlarmFire".equals(jumpType)) {
            // 火灾声音设置
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "FireDetectExCfg");
            element = "/System/FireDetectExCfg";
        }
        new CmdAudioAlarmConfig(mCmdManager).putAIOTAudioAlarm(mDid, element, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                saveAIOTFailed();
            }
        });
    }

    /**
     * Sends the alarm schedule XML through NVRTransfer to a fixed path on curChannel. Only the
     * success callback is overridden here.
     */
    private void putAudioAlarmSchedule() {
        showCommonDialog(true);
        String xml = PutXMLString.getAlarmScheduleXml(mAudioSchedule);
        NVRTransfer.put(mCmdManager, mDid, curChannel, "/Alarm/1/AlarmSchedule", xml, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent cmdDataIntent) {
                saveAIOTSuccess();
            }
        });
    }

    /**
     * Builds a put command for the alarm schedule on curChannel and sends it. The serial returned
     * by cmd902Serial keys the callback registered with mCmdManager.
     */
    private void putIpcAudioAlarmSchedule() {
        showCommonDialog(true);
        String xml = PutXMLString.getAlarmScheduleXml(mAudioSchedule);
        String cmd = new Cmd("/Alarm/1/AlarmSchedule").put().params(xml).channel(curChannel).build();
        short serial = CmdUtils.cmd902Serial(mDid, cmd);
        mCmdManager.addCmdCallbackByCmdId(serial, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                saveAIOTSuccess();
            }
        });
    }

    /**
     * Sends the fire-detection XML through NVRTransfer only; there is no direct IPC path here.
     */
    public void saveFireDetectData() {
        if (mFireDetectInfo == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(mFireDetectInfo);
        putTransfer("/System/FireDetectCfgInfo", xml);
    }

    /**
     * Shared completion handlers: each closes the progress dialog and shows the success or failure
     * toast.
     */
    private void saveAIOTSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    private void saveAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    /**
     * Writes `times` into the cross-border schedule through getSchedule() and clears AllDay; it
     * does nothing if any level is missing.
     */
    private void getCrossBorderInfo(ArrayList<String> times) {
        if (mCrossBorder != null) {
            if (mCrossBorder.getSchedule() != null) {
                if (mCrossBorder.getSchedule().TimeBlockList != null) {
                    FaceDetect.ScheduleBean.TimeBlockListBean timeBlockList = mCrossBorder.getSchedule().TimeBlockList;
                    mCrossBorder.getSchedule().AllDay = false;
                    timeBlockList.TimeBlock0 = times.get(0);
                    timeBlockList.TimeBlock1 = times.get(1);
                    timeBlockList.TimeBlock2 = times.get(2);
                    timeBlockList.TimeBlock3 = times.get(3);
                    timeBlockList.TimeBlock4 = times.get(4);
                    timeBlockList.TimeBlock5 = times.get(5);
                    timeBlockList.TimeBlock6 = times.get(6);
                }
            }
        }
    }

    /**
     * 设置客流数据
     */
    private void getPassengerFlowInfo(ArrayList<String> times) {
        // Writes `times` into the passenger-flow detection schedule and clears allDay; it is used
        // for tag 3000.
        if (mPassengerFlowInfo != null) {
            if (mPassengerFlowInfo.schedule != null) {
                if (mPassengerFlowInfo.schedule.timeBlockList != null) {
                    PassengerFlowInfo.ScheduleDTO.TimeBlockListDTO timeBlockList = mPassengerFlowInfo.schedule.timeBlockList;
                    mPassengerFlowInfo.schedule.allDay = false;
                    timeBlockList.timeBlock0 = times.get(0);
                    timeBlockList.timeBlock1 = times.get(1);
                    timeBlockList.timeBlock2 = times.get(2);
                    timeBlockList.timeBlock3 = times.get(3);
                    timeBlockList.timeBlock4 = times.get(4);
                    timeBlockList.timeBlock5 = times.get(5);
                    timeBlockList.timeBlock6 = times.get(6);
                }
            }
        }
    }

    /**
     * Writes `times` into the passenger-flow voice-alarm schedule for tag 9000.
     * savePassengerFlowData then sends the whole passenger-flow model, just as for tag 3000.
     */
    private void getPassengerFlowVoiceInfo(ArrayList<String> times) {
        if (mPassengerFlowInfo != null) {
            if (mPassengerFlowInfo.voiceAlarm != null) {
                if (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule != null) {
                    if (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList != null) {
                        PassengerFlowInfo.VoiceAlarmDTO.VoiceAlarmScheduleDTO.TimeBlockListDTO timeBlockList = mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList;
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay = false;
                        timeBlockList.timeblock0 = times.get(0);
                        timeBlockList.timeblock1 = times.get(1);
                        timeBlockList.timeblock2 = times.get(2);
                        timeBlockList.timeblock3 = times.get(3);
                        timeBlockList.timeblock4 = times.get(4);
                        timeBlockList.timeblock5 = times.get(5);
                        timeBlockList.timeblock6 = times.get(6);
                    }
                }
            }
        }
    }
    /**
     * Sends the cross-border XML, directly for IPC devices and through NVRTransfer otherwise.
     * `this.info` is needed because the parameter shadows the device field, and the device decides
     * the path.
     */
    public void setCrossBorder(CrossBounderInfo info) {
        if (info == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(this.info)) {
            CmdCrossBorderDetect cmdCrossBorderDetect = new CmdCrossBorderDetect(mCmdManager);
            String xml = PutXMLString.putCrossBorderNvrXML(info);
            // The direct command is sent with channel 0, not curChannel.
            cmdCrossBorderDetect.setCrossBorder(mDid, 0, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        } else {
//            NVR设备流程
            String element = "/System/CrossBorderDetectUIDesignInfo";
            String xml = PutXMLString.putCrossBorderNvrXML(info);
            putTransfer(element, xml);
        }
    }

    /**
     * 保存客流信息
     */
    public void savePassengerFlowData(PassengerFlowInfo info) {
        // The device check uses `dev` (from getDeviceInfoById) rather than `info`. Both paths send
        // the same XML built with the flag false.
        if (info == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(dev)) {
            showCommonDialog();
            String xml = PutXMLString.getPassengerFlowXml(info, false);
            new CmdPassengerFlowStatistics(mCmdManager).setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        } else {
//            NVR设备流程
            String element = "/System/PassengerFlowStatisticsUIDesignCfg";
            String xml = PutXMLString.getPassengerFlowXml(info, false);
            putTransfer(element, xml);
        }
    }
    /**
     * Writes `times` into the electronic-fence schedule and clears allDay; it is skipped if any
     * level is missing.
     */
    private void getElectronicDenceUIDesignCfgInfo(ArrayList<String> times) {
        if (electronicDenceUIDesignCfgInfo != null) {
            if (electronicDenceUIDesignCfgInfo.schedule != null) {
                if (electronicDenceUIDesignCfgInfo.schedule.timeBlockList != null) {
                    ElectronicDenceUIDesignCfgInfo.ScheduleBean.TimeBlockListBean timeBlockList = electronicDenceUIDesignCfgInfo.schedule.timeBlockList;
                    electronicDenceUIDesignCfgInfo.schedule.allDay = false;
                    timeBlockList.timeblock0 = times.get(0);
                    timeBlockList.timeblock1 = times.get(1);
                    timeBlockList.timeblock2 = times.get(2);
                    timeBlockList.timeblock3 = times.get(3);
                    timeBlockList.timeblock4 = times.get(4);
                    timeBlockList.timeblock5 = times.get(5);
                    timeBlockList.timeblock6 = times.get(6);
                }
            }
        }
    }

    /**
     * Sends the electronic-fence config. The device type chooses a direct command or NVRTransfer,
     * and the fence capability version chooses the V1 or V2 XML and endpoint.
     */
    protected void setElectronDence() {
        if (electronicDenceUIDesignCfgInfo == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(info)) {
            // IPC电围设置
            CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            };
            // V2 is used only when the capability has arrived and reports fence version 2; a null
            // capability at any level falls back to V1.
            if (mAiCap != null && (mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null) && mAiCap.smartDetect.electronicFence.version == 2) {
                String xml = PutXMLString.putElectronicInfoXMLV2(electronicDenceUIDesignCfgInfo);
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
            } else {
                String xml = PutXMLString.putElectronicInfoXML(electronicDenceUIDesignCfgInfo);
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, callback);
            }
        } else {
            // NVR电围设置
            String element;
            String xml;
            if (mAiCap != null && (mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null) && mAiCap.smartDetect.electronicFence.version == 2) {
                xml = PutXMLString.putElectronicInfoXMLV2(electronicDenceUIDesignCfgInfo);
                element = "/System/ElectronicDenceUIDesignCfgV2";
            } else {
                xml = PutXMLString.putElectronicInfoXML(electronicDenceUIDesignCfgInfo);
                element = "/System/ElectronicDenceUIDesignCfg";
            }
            putTransfer(element, xml);
        }
    }

    /**
     * Writes `times` into the off-duty schedule. Only the model and schedule are null-checked
     * before the block list is used.
     */
    private void getOffDutyDetectUIDesignCfg(ArrayList<String> times) {
        if (offDutyDetectUIDesignCfg != null) {
            if (offDutyDetectUIDesignCfg.schedule != null) {
                ScheduleBean schedule = offDutyDetectUIDesignCfg.schedule;
                schedule.allDay = false;
                schedule.timeBlockList.timeBlock0 = times.get(0);
                schedule.timeBlockList.timeBlock1 = times.get(1);
                schedule.timeBlockList.timeBlock2 = times.get(2);
                schedule.timeBlockList.timeBlock3 = times.get(3);
                schedule.timeBlockList.timeBlock4 = times.get(4);
                schedule.timeBlockList.timeBlock5 = times.get(5);
                schedule.timeBlockList.timeBlock6 = times.get(6);
            }
        }
    }

    protected void putOffDutyDetectUIDesignCfg() {
        if (offDutyDetectUIDesignCfg == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(info)) {
            CmdOffDutyDetectUIDesignCfg cmd = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg);
            // The direct off-duty command is sent with channel 1, not curChannel.
            cmd.putOffDutyDetectUIDesignCfg(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        } else {
            String element = "/System/OffDutyDetectUIDesignCfg";
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg);
            putTransfer(element, xml);
        }
    }


    /**
     * Reads the off-duty schedule's seven blocks in order, or returns an empty list when the model
     * or schedule is null.
     */
    private ArrayList<String> getOffDutyDetectList(OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg) {
        ArrayList<String> mList = new ArrayList<>();
        if (offDutyDetectUIDesignCfg != null) {
            if (offDutyDetectUIDesignCfg.schedule != null) {
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock0);
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock1);
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock2);
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock3);
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock4);
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock5);
                mList.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock6);
            }
        }
        return mList;
    }

    /**
     * Reads the electronic-fence schedule's seven blocks, or returns an empty list when any level
     * is missing.
     */
    private ArrayList<String> getAreaList(ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo) {
        ArrayList<String> mList = new ArrayList<>();
        if (electronicDenceUIDesignCfgInfo != null) {
            if (electronicDenceUIDesignCfgInfo.schedule != null) {
                if (electronicDenceUIDesignCfgInfo.schedule.timeBlockList != null) {
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock0);
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock1);
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock2);
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock3);
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock4);
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock5);
                    mList.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock6);
                }
            }
        }
        return mList;
    }

    /**
     * Reads the cross-border schedule's seven blocks through getSchedule(), or returns an empty
     * list when any level is missing.
     */
    private ArrayList<String> getCrossList(CrossBounderInfo mCrossBorder) {
        ArrayList<String> mList = new ArrayList<>();
        if (mCrossBorder != null) {
            if (mCrossBorder.getSchedule() != null) {
                if (mCrossBorder.getSchedule().TimeBlockList != null) {
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock0);
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock1);
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock2);
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock3);
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock4);
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock5);
                    mList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock6);
                }
            }
        }
        return mList;
    }

    /**
     * Reads the passenger-flow detection schedule's seven blocks for tag 3000, or returns an empty
     * list.
     */
    private ArrayList<String> getPassengerList(PassengerFlowInfo mPassengerFlowInfo) {
        ArrayList<String> mList = new ArrayList<>();
        if (mPassengerFlowInfo != null) {
            if (mPassengerFlowInfo.schedule != null) {
                if (mPassengerFlowInfo.schedule.timeBlockList != null) {
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock0);
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock1);
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock2);
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock3);
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock4);
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock5);
                    mList.add(mPassengerFlowInfo.schedule.timeBlockList.timeBlock6);
                }
            }
        }
        return mList;
    }

    /**
     * Reads the passenger-flow voice-alarm blocks for tag 9000. The parameter is the voice-alarm
     * part, not the full passenger-flow model.
     */
    private ArrayList<String> getPassengerVoiceList(PassengerFlowInfo.VoiceAlarmDTO mPassengerFlowInfo) {
        ArrayList<String> mList = new ArrayList<>();
        if (mPassengerFlowInfo != null) {
            if (mPassengerFlowInfo.voiceAlarmSchedule != null) {
                if (mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList != null) {
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock0);
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock1);
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock2);
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock3);
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock4);
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock5);
                    mList.add(mPassengerFlowInfo.voiceAlarmSchedule.timeBlockList.timeblock6);
                }
            }
        }
        return mList;
    }

    /**
     * Reads the fire-detection schedule's seven blocks, or returns an empty list when any level is
     * missing.
     */
    private ArrayList<String> getFireList(FireDetectInfo mFireDetectInfo) {
        ArrayList<String> mList = new ArrayList<>();
        if (mFireDetectInfo != null) {
            if (mFireDetectInfo.schedule != null) {
                if (mFireDetectInfo.schedule.timeBlockList != null) {
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock0);
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock1);
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock2);
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock3);
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock4);
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock5);
                    mList.add(mFireDetectInfo.schedule.timeBlockList.timeBlock6);
                }
            }
        }
        return mList;
    }

    /**
     * Reads the polygon plan's seven blocks, or returns an empty list when the plan or its block
     * list is null.
     */
    private ArrayList<String> getDollList(PolygonDetectPlanInfo mPolygonDetectPlanInfo) {
        ArrayList<String> mList = new ArrayList<>();
        if (mPolygonDetectPlanInfo != null) {
            if (mPolygonDetectPlanInfo.TimeBlockList != null) {
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock0);
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock1);
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock2);
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock3);
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock4);
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock5);
                mList.add(mPolygonDetectPlanInfo.TimeBlockList.TimeBlock6);
            }
        }
        return mList;
    }

    /**
     * Reads the AIVoiceAlarm schedule's seven blocks. Only the model and its block list are
     * null-checked, not VoiceAlarmSchedule itself.
     */
    private ArrayList<String> getAIOTList(AIVoiceAlarm info) {
        ArrayList<String> mList = new ArrayList<>();
        if (info != null) {
            if (info.VoiceAlarmSchedule.TimeBlockList != null) {
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock0);
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock1);
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock2);
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock3);
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock4);
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock5);
                mList.add(info.VoiceAlarmSchedule.TimeBlockList.TimeBlock6);
            }
        }
        return mList;
    }

    /**
     * Reads the alarm schedule's seven blocks for the "voiceAlarmNvr" jumpType, or returns an
     * empty list.
     */
    private ArrayList<String> getNvrList(AlarmSchedule info) {
        ArrayList<String> mList = new ArrayList<>();
        if (info != null) {
            if (info.TimeBlockList != null) {
                mList.add(info.TimeBlockList.TimeBlock0);
                mList.add(info.TimeBlockList.TimeBlock1);
                mList.add(info.TimeBlockList.TimeBlock2);
                mList.add(info.TimeBlockList.TimeBlock3);
                mList.add(info.TimeBlockList.TimeBlock4);
                mList.add(info.TimeBlockList.TimeBlock5);
                mList.add(info.TimeBlockList.TimeBlock6);
            }
        }
        return mList;
    }
}
