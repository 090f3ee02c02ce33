/*
 * Shows and edits a device's harmful-gas alarm settings: an on/off switch, an alarm level, an
 * armed-time schedule and, when the device flags support, a link to sound-and-light alarm
 * settings. On start it looks the device up by the "did" extra, shows a loading dialog and
 * requests the current AirQualityInfo. The parsed reply is kept in airQualityInfo, and every later
 * edit changes that object in place. Each edit (the switch, the level popup, or a schedule
 * returned from RecordTimeActivity) updates the object, redraws through updateUI and sends the
 * whole object back with putAirQualityInfo. Edits therefore depend on the first request having
 * returned a parsed object.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.cmd.system.CmdAirQualityInfo;
import com.velleno.p6slite.helper.DeviceCapController;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AirQualityInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.PoisonAirPopupWindow;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;

public class AIOTPoisonAirDetectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Device entry from FList for mDid; its status and its AirAudioLightAlarmV1 flag gate the
     * switch and the voice-light row.
     */
    private DeviceInfo info;
    /**
     * Container of the settings rows, shown only while the alarm is enabled.
     */
    private LinearLayout line_poison_open;
    private SwitchView alarmSwitch;
    private ArrowView arrow_alarm_set;
    private ArrowView arrow_time_set;
    private ArrowView arrow_voice_light_alarm_set;
    private ArrowView arrow_poison_air_concentration_query;

    private String mDid;
    /**
     * Last known configuration from the device; it is null until the first query returns, and it
     * is edited in place by every handler before being sent back whole.
     */
    private AirQualityInfo airQualityInfo;
    /**
     * Request code that onActivityResult matches to the schedule editor's result.
     */
    private static final int RESULT_RECORD_TIME = 160;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_a_i_o_t_poison_air_detect;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.poison_air_detect);

        alarmSwitch = findViewById(R.id.poison_air_alarm_switch);
        line_poison_open = findViewById(R.id.line_poison_open);
        arrow_alarm_set = findViewById(R.id.arrow_alarm_set);
        arrow_time_set = findViewById(R.id.arrow_time_set);
        arrow_voice_light_alarm_set = findViewById(R.id.arrow_voice_light_alarm_set);
        arrow_poison_air_concentration_query = findViewById(R.id.arrow_poison_air_concentration_query);

        // The device id arrives as the "did" extra and is reused for every command sent from this
        // screen.
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(mDid);
        // The loading dialog stays up until getAirQualityInfo gets a reply or times out.
        showCommonDialog();
        getAirQualityInfo();

        if (info.AirAudioLightAlarmV1 == 1) { // 支持声光报警
            initVoiceLightSetting();
        } else {
            arrow_voice_light_alarm_set.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpListeners() {
        arrow_alarm_set.setOnClickListener(this);
        arrow_time_set.setOnClickListener(this);
        arrow_poison_air_concentration_query.setOnClickListener(this);

        alarmSwitch.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 is treated as online; any other status, or no device entry, blocks the
                // change with a toast.
                if (info == null || info.getStatus() != 1) {
                    showToast(R.string.device_offline);
                    return;
                }
                // The new state is the inverse of the current switch state. It is applied to the
                // view first so the rows show or hide at once, then written into airQualityInfo
                // and sent.
                boolean open = !alarmSwitch.isChecked();
                alarmSwitch.setChecked(open);
                UIUtils.setVisibility(line_poison_open, open);
                airQualityInfo.setEnable(open);
                putAirQualityInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so one tap does not open two screens or popups.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.arrow_time_set:
                Intent intent = new Intent(this, RecordTimeActivity.class);

                // The seven time blocks go to the editor as an ordered list, and onActivityResult
                // reads them back in the same order.
                ArrayList<String> planlist = getList(airQualityInfo.getSchedule());
                intent.putStringArrayListExtra("record_time", planlist);
                intent.putExtra("type", 3); //有害气体布防时间
                startActivityForResult(intent, RESULT_RECORD_TIME);
                break;
            case R.id.arrow_alarm_set:
                showAlarmDialog();
                break;
            case R.id.arrow_poison_air_concentration_query:
                Intent intent2 = new Intent(mContext, AIOTPoisonQueryActivity.class);
                // The query screen gets the current level plus the first two blocks of the bad-air
                // history, passed as the today and yesterday strings.
                intent2.putExtra("air_type", airQualityInfo.getCurrentAirQualityLevel());
                intent2.putExtra("today", airQualityInfo.getBadairQuery().getTimeBlock_0());
                intent2.putExtra("yesterday", airQualityInfo.getBadairQuery().getTimeBlock_1());
                startActivity(intent2);
                break;
        }
    }

    private void showAlarmDialog() {
        // The popup is anchored to the concentration row and preselects the current alarm level.
        PoisonAirPopupWindow sportCheckPopupWindow = new PoisonAirPopupWindow(this, arrow_poison_air_concentration_query, airQualityInfo.getAlarmLevel());
        sportCheckPopupWindow.setCallback(new PoisonAirPopupWindow.OnPoisonAirCallback() {
            @Override
            public void onSelectPollutionType(int pollutionType) {
                // Dismissing also restores the full window alpha that was set to 0.7 on show. A
                // value of -1 means nothing was chosen, so nothing is saved.
                sportCheckPopupWindow.dismiss();
                setAlpha(1f);
                if (pollutionType != -1) {
                    airQualityInfo.setAlarmLevel(pollutionType);
                    updateUI();
                    putAirQualityInfo();
                }
            }
        });
        sportCheckPopupWindow.show();
        setAlpha(0.7f);
    }


    /**
     * Dims or restores the whole activity window behind the popup by changing its layout alpha.
     */
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void getAirQualityInfo() {
        CmdAirQualityInfo cmd = new CmdAirQualityInfo(mCmdManager);
        // The reply XML is parsed into a fresh AirQualityInfo that replaces any previous object,
        // and the screen is then redrawn from it.
        cmd.getAirQualityInfo(mDid, 0, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String retXml, Intent intent) {
                dismissCommonDialog();
                airQualityInfo = XmlUtils.parseAirQualityInfo(retXml);
                updateUI();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                dismissCommonDialog();
            }
        });
    }

    /**
     * Serialises the whole airQualityInfo, not just the changed field, so any edit resends every
     * setting.
     */
    private void putAirQualityInfo() {
        CmdAirQualityInfo cmd = new CmdAirQualityInfo(mCmdManager);
        String param = PutXMLString.putAirQualityInfo(airQualityInfo);
        LogUtils.e("TAG", "PARAM  = " + param);
        cmd.setAirQualityInfo(mDid, 0, param, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                // Success needs both the echoed request URL and a status code of "0". Any other
                // reply, including one for a different URL, shows the failure toast.
                if ("/System/AirQualityInfo".equalsIgnoreCase(response.requestURL) &&
                        "0".equalsIgnoreCase(response.statusCode)) {
                    ToastUtil.showToast(getString(R.string.modify_success));
                } else {
                    ToastUtil.showToast(getString(R.string.modify_fail));
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected String[] getActions() {
        // The single broadcast action name handed to BaseActivity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    private void updateUI() {
        // Nothing is drawn until the first query has produced an object.
        if (airQualityInfo == null) {
            return;
        }
        if (airQualityInfo.isEnable()) {
            alarmSwitch.setChecked(true);
            line_poison_open.setVisibility(View.VISIBLE);
        } else {
            alarmSwitch.setChecked(false);
            line_poison_open.setVisibility(View.GONE);
        }

        // Levels 1 to 3 map to light, moderate and severe. Any other value leaves the row's
        // previous text.
        switch (airQualityInfo.getAlarmLevel()) {
            case 3:
                arrow_alarm_set.setValue(getString(R.string.severe_pollution));
                break;
            case 2:
                arrow_alarm_set.setValue(getString(R.string.moderate_pollution));
                break;
            case 1:
                arrow_alarm_set.setValue(getString(R.string.light_pollution));
                break;
        }

        if (airQualityInfo.getSchedule() != null) {
            // RecordTimeActivity classifies the seven blocks: 0 is all day, 1 day only, 2 night
            // only and 3 custom. Any other value leaves the text unchanged.
            int type = RecordTimeActivity.checkRecordType(getList(airQualityInfo.getSchedule()));
            switch (type) {
                case 0:
                    arrow_time_set.setValue(getString(R.string.alarm_all_day));
                    break;
                case 1:
                    arrow_time_set.setValue(getString(R.string.alarm_only_day));
                    break;
                case 2:
                    arrow_time_set.setValue(getString(R.string.alarm_only_night));
                    break;
                case 3:
                    arrow_time_set.setValue(getString(R.string.alarm_custom));
                    break;
            }
        }
    }

    /**
     * Flattens the schedule into a seven-entry list with block 0 first; getList and
     * parseListToSchedule must keep the same order.
     */
    private ArrayList<String> getList(AirQualityInfo.Schedule schedule) {
        ArrayList<String> planlist = new ArrayList<>();
        planlist.add(schedule.getTimeBlock_0());
        planlist.add(schedule.getTimeBlock_1());
        planlist.add(schedule.getTimeBlock_2());
        planlist.add(schedule.getTimeBlock_3());
        planlist.add(schedule.getTimeBlock_4());
        planlist.add(schedule.getTimeBlock_5());
        planlist.add(schedule.getTimeBlock_6());
        return planlist;
    }


    /**
     * Writes the list back into the given schedule object itself and returns it. The list needs at
     * least seven entries, or get throws IndexOutOfBoundsException.
     */
    private AirQualityInfo.Schedule parseListToSchedule(AirQualityInfo.Schedule schedule, ArrayList<String> list) {
        schedule.setTimeBlock_0(list.get(0));
        schedule.setTimeBlock_1(list.get(1));
        schedule.setTimeBlock_2(list.get(2));
        schedule.setTimeBlock_3(list.get(3));
        schedule.setTimeBlock_4(list.get(4));
        schedule.setTimeBlock_5(list.get(5));
        schedule.setTimeBlock_6(list.get(6));
        return schedule;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_RECORD_TIME) {
            // Only the presence of data decides: any returned Intent is applied whatever the
            // resultCode, and a missing one leaves the schedule untouched.
            if (null == data) return;
            ArrayList<String> record = data.getStringArrayListExtra("record");
            // The existing schedule object is overwritten in place, so setSchedule stores the same
            // instance.
            AirQualityInfo.Schedule schedule = parseListToSchedule(airQualityInfo.getSchedule(), record);
            airQualityInfo.setSchedule(schedule);
            updateUI();
            putAirQualityInfo();
        }
    }

    private void initVoiceLightSetting(){
        arrow_voice_light_alarm_set.setVisibility(View.VISIBLE);
        // The row is shown right away, but its click handler is set only once the capability reply
        // arrives, so taps before that do nothing.
        DeviceCapController controller = new DeviceCapController(info.getDid(), mCmdManager, mCmdHandler);
        controller.getDeviceCap(new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                boolean isSupportLightAlarm;
                if (dev_cap == null) {
                    isSupportLightAlarm = false;
                } else {
                    // The light alarm counts as supported only when all three capabilities are
                    // present; a null capability reply means no support.
                    isSupportLightAlarm = dev_cap.LightAlarm && dev_cap.IntelligentNight && dev_cap.ColorNight;
                }
                // 智能声光报警设置
                arrow_voice_light_alarm_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AIOTAirDetectVoiceLightSettingActivity.class);
                        intent.putExtra("did", info.getDid());
                        intent.putExtra("supportLightAlarm", isSupportLightAlarm);
                        startActivity(intent);
                    }
                });
            }
        });
    }

}
