/*
 * Base screen for setting which actions an AI alarm triggers: voice prompt, alarm outputs, light,
 * record, picture, push and FTP. setUpView reads did, channel, methodType and isTransfer from the
 * intent and looks up the device. It then binds the shared views and calls getDevCap, initData and
 * updateUi in that order, and subclasses fill in the empty hooks. The capability callback stores
 * DEV_CAP and AiCap and hands DEV_CAP to onCapGet. Child-screen results come back through
 * onActivityResult, keyed by the RESULT_* codes. Weekly schedules are handled as seven
 * 48-character day strings, which parseVoiceTimeString turns into a label.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCCTVLinkageActivity extends BaseActivity {

    /**
     * Request codes that subclasses must use when starting child screens; onActivityResult
     * switches on the same values.
     */
    protected static final int RESULT_VOICE_TYPE = 161;
    protected static final int RESULT_ALARM_OUT = 162;
    protected static final int RESULT_VOICE_TIME = 163;
    protected static final int RESULT_LIGHT = 164;
    protected static final int RESULT_PASSENGER_VOICE_TYPE = 165;

    /**
     * Defaults used when the intent carries no "channel" or "methodType" extra; methodType 0
     * selects the device-wide capability query in getDevCap.
     */
    protected int mChannel = 1;
    protected int mMethodType = 0;

    protected String mDid;
    protected DeviceInfo mDeviceInfo;
    protected DEV_CAP mDevCap;
    protected AiCap mAiCap;
    protected boolean isTransfer;

    protected CollapsibleSwitchLayout collapsibleSwitchLayout;
    protected ArrowView arrowAudioType, arrowAudioCount, arrowVoiceTime;
    protected VerticalSeekBarView seekBarVoice;
    protected SwitchView switchRecord, switchPicture, switchPush, switchFtp;
    protected ArrowView arrowAlarmOut, arrowAlarmOut1, arrowLight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_linkage;
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.linkage_method), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpView() {

        initTitle();

        // These extras must be read before getDevCap below, which uses mDid, mChannel, mMethodType
        // and isTransfer to pick the query.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);

        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        collapsibleSwitchLayout = (CollapsibleSwitchLayout) findViewById(R.id.ai_alarm_audio_switch_layout);
        arrowAudioType = (ArrowView) findViewById(R.id.ai_alarm_audio_type);
        arrowAudioCount = (ArrowView) findViewById(R.id.ai_alarm_audio_count);
        arrowVoiceTime = (ArrowView) findViewById(R.id.ai_alarm_audio_time);
        seekBarVoice = (VerticalSeekBarView) findViewById(R.id.ai_voice_volume);
        switchRecord = (SwitchView) findViewById(R.id.ai_alarm_sdcard_record);
        switchPicture = (SwitchView) findViewById(R.id.ai_alarm_sdcard_picture);
        switchPush = (SwitchView) findViewById(R.id.ai_alarm_push);
        switchFtp = (SwitchView) findViewById(R.id.ai_alarm_ftp);
        arrowAlarmOut = (ArrowView) findViewById(R.id.ai_alarm_out);
        arrowAlarmOut1 = (ArrowView) findViewById(R.id.ai_alarm_out1);
        arrowLight = (ArrowView) findViewById(R.id.ai_alarm_light);

        getDevCap();
        initData();
        updateUi();
    }

    /**
     * isTransfer takes priority over mMethodType; otherwise methodType 0 asks for the device-wide
     * capability and any other value asks for mChannel only. On failure the callback does nothing,
     * so mDevCap and mAiCap keep their previous values.
     */
    protected void getDevCap() {
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        CapCallback callback = new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap, AiCap aiCap) {
                mDevCap = dev_cap;
                mAiCap = aiCap;
                onCapGet(mDevCap);
            }

            @Override
            public void onFailed() {
            }
        };
        if (isTransfer) {
            aiCapHelper.getTransferCap(mChannel, callback);
        } else if (mMethodType == 0) {
            aiCapHelper.getCap(callback);
        } else {
            aiCapHelper.getCapByChannel(mChannel, callback);
        }
    }

    /**
     * Hides the FTP switch when the device reports no FTP support; a null cap leaves its
     * visibility unchanged. Subclasses that override this should call super to keep that
     * behaviour.
     */
    protected void onCapGet(DEV_CAP cap) {
        if (cap != null && switchFtp != null) {
            switchFtp.setVisibility(cap.FTP ? View.VISIBLE : View.GONE);
        }
    }

    protected void initData() {
    }

    protected void updateUi() {
    }

    protected void updateData() {
    }

    protected void onAlarmOutActivityResult(boolean isAlarmOut) {
    }

    protected void onLightActivityResult(boolean isLight) {
    }

    protected void onVoiceTypeActivityResult(String title) {
    }

    /**
     * True only if each of the first seven entries equals the all-day pattern that
     * getVoiceTimeList also produces; null or fewer than seven entries give false, and entries
     * past the seventh are ignored.
     */
    protected boolean checkDayAllMode(ArrayList<String> modeList) {
        if (modeList == null || modeList.size() < 7) {
            return false;
        }
        boolean allMode = true;
        for (int i = 0; i < 7; i++) {
            if (!"111111111111111111111111111111111111111111111111".equals(modeList.get(i))) {
                allMode = false;
            }
        }
        return allMode;
    }

    /**
     * Same seven-entry rule as checkDayAllMode, compared against the "evening" pattern from
     * getVoiceTimeList.
     */
    protected boolean checkNightMode(ArrayList<String> modeList) {
        if (modeList == null || modeList.size() < 7) {
            return false;
        }
        boolean night = true;
        for (int i = 0; i < 7; i++) {
            if (!"111111111111111100000000000000000000000011111111".equals(modeList.get(i))) {
                night = false;
            }
        }
        return night;
    }

    /**
     * Same seven-entry rule, compared against the "day" pattern from getVoiceTimeList.
     */
    protected boolean checkDaylightMode(ArrayList<String> modeList) {
        if (modeList == null || modeList.size() < 7) {
            return false;
        }
        boolean daylight = true;
        for (int i = 0; i < 7; i++) {
            if (!"000000000000000011111111111111111111111100000000".equals(modeList.get(i))) {
                daylight = false;
            }
        }
        return daylight;
    }


    /**
     * Checks run in this order, and anything that matches none of them is shown as custom,
     * including a null list or one shorter than seven days.
     */
    protected String parseVoiceTimeString(ArrayList<String> voiceTimeList) {
        if (checkDayAllMode(voiceTimeList)) { // 全天
            return mContext.getString(R.string.alarm_all_day);
        } else if (checkDaylightMode(voiceTimeList)) { // 白天
            return mContext.getString(R.string.alarm_only_day);
        } else if (checkNightMode(voiceTimeList)) { // 夜间
            return mContext.getString(R.string.alarm_only_night);
        } else { // 自定义
            return mContext.getString(R.string.alarm_custom);
        }
    }

    /**
     * Default of 0 means no row is pre-selected in showVoiceCountDialog until a subclass overrides
     * it.
     */
    protected int getVoiceCount() {
        return 0;
    }

    protected void putVoiceCount(int count) {
    }

    protected void receiveTimeChange(int type, ArrayList<String> timeList, Object scheList) {
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Anchor view for the count popup; subclasses can override it to show the popup elsewhere.
     */
    protected View getDialogParentView() {
        return arrowAudioCount;
    }

    protected void showVoiceCountDialog() {
        List<SelectBean> selectBeans = new ArrayList<>();
        // Offers counts 1 to 10 and marks the row that equals getVoiceCount().
        for (int i = 1; i <= 10; i++) {
            selectBeans.add(new SelectBean(i + mContext.getString(R.string.ai_rate), getVoiceCount() == i));
        }
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, getDialogParentView());
        selectNewPopupWindow.setShowDimWindow(true);
        selectNewPopupWindow
                .setCallback(index -> {
                    selectNewPopupWindow.dismissPopupWindow();
                    // The callback index is zero-based, so tapping the third row (index 2) stores
                    // a count of 3.
                    putVoiceCount(index + 1);
                });
        selectNewPopupWindow.setList(true, selectBeans);
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data never reach the hooks.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case RESULT_VOICE_TYPE:
                String title = data.getStringExtra("type");
                onVoiceTypeActivityResult(title);
                break;
            case RESULT_ALARM_OUT:
                boolean isAlarmOut = data.getBooleanExtra("isAlarmOut", false);
                onAlarmOutActivityResult(isAlarmOut);
                break;
            // Passes the schedule type, the day-string list and the raw serializable "info" extra
            // on unchanged for the subclass to cast.
            case RESULT_VOICE_TIME: {
                int type = data.getIntExtra("type", 0);
                ArrayList<String> timeList = data.getStringArrayListExtra("record");
                Object scheList = data.getSerializableExtra("info");
                receiveTimeChange(type, timeList, scheList);
                break;
            }
            case RESULT_LIGHT:
                boolean isLight = data.getBooleanExtra("isLight", false);
                onLightActivityResult(isLight);
                break;
        }
    }

    /**
     * Returns an empty list when the schedule, its block list or TimeBlock0 is null or empty. Only
     * TimeBlock0 is tested, so the other six are added as they are and may be null or empty.
     */
    protected ArrayList<String> getVoiceTimeListCustom(AIVoiceAlarm.VoiceAlarmScheduleBean VoiceSchedule) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (VoiceSchedule != null) {
            if (VoiceSchedule.TimeBlockList != null) {
                if (!TextUtils.isEmpty(VoiceSchedule.TimeBlockList.TimeBlock0)) {
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock0);
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock1);
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock2);
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock3);
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock4);
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock5);
                    arrayList.add(VoiceSchedule.TimeBlockList.TimeBlock6);
                }
            }
        }
        return arrayList;
    }

    /**
     * 获取一周的布防时间段
     * 每天48个字符, 每个字符表示半小时, 1表示布防
     * out : 一周7天, 每天一个时间段字符串
     */
    protected ArrayList<String> getVoiceTimeList(AIVoiceAlarm.VoiceAlarmScheduleBean voiceTime) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (voiceTime != null) {
            // 旧
            if (TextUtils.isEmpty(voiceTime.DayMode)) {
                // An empty DayMode means the schedule is stored as per-day blocks.
                return getVoiceTimeListCustom(voiceTime);
            }
            // 新
            String day_mode = "111111111111111111111111111111111111111111111111"; //全天
            // Unknown DayMode values keep the all-day default.
            switch (voiceTime.DayMode) {
                case "day":
                    day_mode = "000000000000000011111111111111111111111100000000"; //白天(8:00~19:59)
                    break;
                case "evening":
                    day_mode = "111111111111111100000000000000000000000011111111"; //夜间(20:00~7:59)
                    break;
                case "disable":
                    // "disable" with AllDay false falls back to the stored per-day blocks instead
                    // of a repeated pattern.
                    if (voiceTime.AllDay) {
                        day_mode = "111111111111111111111111111111111111111111111111"; //全天
                    } else {
                        return getVoiceTimeListCustom(voiceTime);
                    }
                    break;
            }
            // 获取全周
            for (int i = 0; i < 7; i++) {
                arrayList.add(day_mode);
            }
        }
        return arrayList;
    }

    @Override
    public void onBackPressed() {
        // Back goes through clickLeft() instead of the default finish, so it behaves the same as
        // the title's back button.
        clickLeft();
    }

}
