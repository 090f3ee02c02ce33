/*
 * Shows a power dashboard for the device mDid: battery percentage and power source, hourly battery
 * and signal charts, and totals for preview time, awaken time, alarms and people detections.
 * setUpListeners calls initData, which prepares both chart helpers, shows a loading dialog and
 * starts three separate requests: power config, device running info and device capability. The
 * running-info reply is kept in deviceRunningInfo and drawn through setChartData(TAG_TODAY). The
 * Today and Week tabs later redraw from that same cached object without sending new requests. Each
 * per-day list is read with index 7 as today and the earlier indexes as previous days.
 */
package com.velleno.p6slite.activity.lowpower;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.system.CmdDeviceRunningInfo;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceRunningInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BatteryCapacityChartHelper;
import com.velleno.p6slite.utils.DeviceSignalChartHelper;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class BatteryManagerActivity extends LowPowerBaseActivity implements View.OnClickListener {

    private LineChart chartBatteryCapacity, chartDeviceSignal;
    private TextView tvToday, tvWeek, tvAlarmFrequency, tv_alarm, tvPeopleMotion, tvAwakenTime, tvPreviewTime, tv_current_battery, tv_power_mode,
            tv_hour, tv_hour2, tv_people;
    private ImageView iv_power_mode;
    /**
     * setChartData treats only TAG_TODAY as the today view; any other value, TAG_WEEK included,
     * takes the week branch.
     */
    private final int TAG_TODAY = 1;
    private final int TAG_WEEK = 2;
    private BatteryCapacityChartHelper mChartBatteryCapacityHelper;
    private LinearLayout ll_people_motion;
    private DeviceSignalChartHelper mChartDeviceSignalChartHelper;
    private DeviceRunningInfo deviceRunningInfo;
    private int dayOfWeek;
    float threshold = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battery_manager;
    }


    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.battery_management));
        chartBatteryCapacity = findViewById(R.id.chart_battery_capacity);
        chartDeviceSignal = findViewById(R.id.chart_device_signal);
        tvToday = findViewById(R.id.tv_today);
        tvWeek = findViewById(R.id.tv_week);
        tvAlarmFrequency = findViewById(R.id.tv_alarm_frequency);
        tv_alarm = findViewById(R.id.tv_alarm);
        tvPeopleMotion = findViewById(R.id.tv_people_motion);
        tvAwakenTime = findViewById(R.id.tv_awaken_time);
        tvPreviewTime = findViewById(R.id.tv_preview_time);
        tv_current_battery = findViewById(R.id.tv_current_battery);
        tv_power_mode = findViewById(R.id.tv_power_mode);
        iv_power_mode = findViewById(R.id.iv_power_mode);
        tv_hour = findViewById(R.id.tv_hour);
        tv_hour2 = findViewById(R.id.tv_hour2);
        ll_people_motion = findViewById(R.id.ll_people_motion);
        tv_people = findViewById(R.id.tv_people);
    }

    @Override
    public void setUpListeners() {
        tvToday.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        // initData reads the views assigned in setUpView, so setUpView must already have run when
        // this is called.
        initData();
    }


    private void initData() {
        tv_alarm.setText(getString(R.string.alarm_frequency) + "(" + getString(R.string.ai_rate) + ")");
        tv_people.setText(getString(R.string.guide_human) + "(" + getString(R.string.ai_rate) + ")");
        // Each helper comes from getsInstance and is bound to this screen's chart with init,
        // before any setData call reaches it.
        mChartBatteryCapacityHelper = BatteryCapacityChartHelper.getsInstance();
        mChartBatteryCapacityHelper.init(mContext, chartBatteryCapacity);
        mChartDeviceSignalChartHelper = DeviceSignalChartHelper.getsInstance();
        mChartDeviceSignalChartHelper.init(mContext, chartDeviceSignal);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 2 gives Monday 0
        // through Saturday 5, and Sunday's -1 wraps to 6, so the result is a Monday-based index
        // from 0 to 6.
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        dayOfWeek = dayOfWeek - 2;
        if (dayOfWeek == -1) {
            dayOfWeek = 6;
        }
        // The dialog is closed by the running-info result or timeout, or by the power-config error
        // status or timeout. A successful power-config result does not close it.
        showCommonDialog();
        getPowerConfig();
        getDevicePowerManageCfg();
        getDeviceCap();
    }


    private void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // This only ever makes the people-motion row visible and never hides it, so
                // without the capability the row keeps the visibility the layout gives it.
                if (devCap.HumanAlarmCount) {
                    ll_people_motion.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getPowerConfig() {
        CmdPowerConfig cmd = new CmdPowerConfig(mCmdManager);
        cmd.getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // If parsing returns null, none of the battery or power-mode views change.
                POWER_MANAGEMENT powerManagement = XmlUtils.parsePowerManagement(xml);
                if (powerManagement != null) {
                    try {
                        // A percentage of 20 or less turns the text red; for example "15" is red
                        // and "21" keeps the normal colour. An empty string skips the parse, and a
                        // non-numeric string throws inside parseInt and is caught, so both get the
                        // normal colour.
                        if (!TextUtils.isEmpty(powerManagement.CurrentPowerPercentage) && Integer.parseInt(powerManagement.CurrentPowerPercentage) <= 20) {
                            tv_current_battery.setTextColor(getResources().getColor(R.color.color_red_btn));
                        } else {
                            tv_current_battery.setTextColor(getResources().getColor(R.color.color_battery_manager));
                        }
                    } catch (Exception e) {
                        tv_current_battery.setTextColor(getResources().getColor(R.color.color_battery_manager));
                    }
                    // The text is set even when the value is empty, which shows just "%".
                    tv_current_battery.setText(powerManagement.CurrentPowerPercentage + "%");
                    // Only the exact string "2" selects the solar display; any other value, null
                    // included, shows battery mode.
                    if ("2".equals(powerManagement.PowerStatus)) {
                        tv_power_mode.setText(getString(R.string.sun_power));
                        iv_power_mode.setBackground(getDrawable(R.drawable.sun_power_mode));
                    } else {
                        tv_power_mode.setText(getString(R.string.battery));
                        iv_power_mode.setBackground(getDrawable(R.drawable.power_supply_mode));
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                // An error status and a timeout both fall back to showDefault and close the
                // loading dialog.
                showDefault();
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                // The base timeout handling runs first, then the local reset.
                super.onTimeOut();

                showDefault();
                dismissCommonDialog();
            }
        });
    }

    private void getDevicePowerManageCfg() {
        CmdDeviceRunningInfo cmdDeviceRunningInfo = new CmdDeviceRunningInfo(mCmdManager);
        cmdDeviceRunningInfo.getDeviceRunningInfoByCallback(mDid, new CmdOriginCallback() {
            @Override
            protected boolean onResult(String xml) {
                // The dialog is closed before parsing. If convertXml gives null, setChartData
                // returns at once and nothing is drawn.
                dismissCommonDialog();
                deviceRunningInfo = ModelConverter.convertXml(xml, DeviceRunningInfo.class);
                // The drawing is posted with runOnUiThread so that the chart and text updates in
                // setChartData run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setChartData(TAG_TODAY);
                    }
                });
                return true;
            }


            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                // After a timeout deviceRunningInfo stays null, so later tab clicks draw nothing.
                showToast(R.string.request_timeout);
            }
        });
    }


    /**
     * 设置数据
     */
    private void setChartData(int type) {
        // The current hour is read once and used as a cutoff. In the today view only hourly slots
        // whose index is at or below it are drawn; at 09:xx, slots 0 to 9 are kept.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Every metric below reads the cached reply, so nothing renders until
        // getDevicePowerManageCfg has stored one.
        if (deviceRunningInfo == null) {
            return;
        }
        // Each metric block is checked and drawn on its own. A list of 7 or fewer days skips that
        // metric, leaving its chart or text as it was.
        if (deviceRunningInfo.intradayWeekBatteryPower != null && deviceRunningInfo.intradayWeekBatteryPower.batteryPowerDay != null && deviceRunningInfo.intradayWeekBatteryPower.batteryPowerDay.size() > 7) {
            if (type == TAG_TODAY) {
                DeviceRunningInfo.BatteryPowerDay today = deviceRunningInfo.intradayWeekBatteryPower.batteryPowerDay.get(7);
                if (today != null && today.batteryPowerHour != null) {
                    ArrayList<Entry> batteryPowerList = new ArrayList<>();
                    for (int i = 0; i < today.batteryPowerHour.size(); i++) {
                        // The slot index is used as the hour; at 14:xx, slots 0 to 14 give 15
                        // points.
                        if (hour >= i) {
                            int batteryPower = today.batteryPowerHour.get(i).batteryPower;
                            batteryPowerList.add(new Entry(i, batteryPower));
                        }
                    }
                    // The points are ordered by x because MPAndroidChart line data expects
                    // ascending x values.
                    Collections.sort(batteryPowerList, (o1, o2) -> {
                        return Float.compare(o1.getX(), o2.getX());
                    });
                    mChartBatteryCapacityHelper.setData(mContext, batteryPowerList, 6, 4);
                }
            } else {
                ArrayList<Entry> batteryPowerList = new ArrayList<>();
                // The week view walks indexes 0 to size-2 and places each hour at x = slotsPerDay
                // * i + j. With 24 slots, day 2 hour 5 lands at x = 53. For index size-2 alone,
                // slots after the current hour are dropped.
                for (int i = 0; i < deviceRunningInfo.intradayWeekBatteryPower.batteryPowerDay.size() - 1; i++) {
                    DeviceRunningInfo.BatteryPowerDay today = deviceRunningInfo.intradayWeekBatteryPower.batteryPowerDay.get(i);
                    if (today != null && today.batteryPowerHour != null) {
                        for (int j = 0; j < today.batteryPowerHour.size(); j++) {
                            if (!(i == deviceRunningInfo.intradayWeekBatteryPower.batteryPowerDay.size() - 2 && hour < j)) {
                                int batteryPower = today.batteryPowerHour.get(j).batteryPower;
                                batteryPowerList.add(new Entry((today.batteryPowerHour.size() * i + j), batteryPower));
                            }
                        }
                        // setData runs after each day that has hourly data, with the list built so
                        // far, so the last call holds every included day. If no day has hourly
                        // data, the chart is not updated.
                        mChartBatteryCapacityHelper.setData(mContext, batteryPowerList, 7, 24);
                    }
                }
            }
        }

        // The signal chart follows the same rules as the battery chart: index 7 for today with the
        // hour cutoff, and indexes 0 to size-2 with x = slotsPerDay * i + j for the week.
        if (deviceRunningInfo.intradayWeekSignalIntensity != null && deviceRunningInfo.intradayWeekSignalIntensity.signalIntensityDay != null && deviceRunningInfo.intradayWeekSignalIntensity.signalIntensityDay.size() > 7) {
            if (type == TAG_TODAY) {
                DeviceRunningInfo.SignalIntensityDay today = deviceRunningInfo.intradayWeekSignalIntensity.signalIntensityDay.get(7);
                if (today != null && today.signalIntensityHour != null) {
                    ArrayList<Entry> SignalIntensityList = new ArrayList<>();
                    for (int j = 0; j < today.signalIntensityHour.size(); j++) {
                        if (hour >= j) {
                            int SignalIntensity = today.signalIntensityHour.get(j).signalIntensity;
                            SignalIntensityList.add(new Entry(j, SignalIntensity));
                        }
                    }
                    Collections.sort(SignalIntensityList, (o1, o2) -> {
                        return Float.compare(o1.getX(), o2.getX());
                    });
                    mChartDeviceSignalChartHelper.setData(mContext, SignalIntensityList, 6, 4);
                }
            } else {
                ArrayList<Entry> signalIntensityList = new ArrayList<>();
                for (int i = 0; i < deviceRunningInfo.intradayWeekSignalIntensity.signalIntensityDay.size() - 1; i++) {
                    DeviceRunningInfo.SignalIntensityDay today = deviceRunningInfo.intradayWeekSignalIntensity.signalIntensityDay.get(i);
                    if (today != null && today.signalIntensityHour != null) {
                        for (int j = 0; j < today.signalIntensityHour.size(); j++) {
                            if (!(i == deviceRunningInfo.intradayWeekSignalIntensity.signalIntensityDay.size() - 2 && hour < j)) {
                                int signalIntensity = today.signalIntensityHour.get(j).signalIntensity;
                                signalIntensityList.add(new Entry((today.signalIntensityHour.size() * i + j), signalIntensity));
                            }
                        }
                        mChartDeviceSignalChartHelper.setData(mContext, signalIntensityList, 7, 24);
                    }
                }
            }
        }

        if (deviceRunningInfo.intradayWeekPreviewDuration != null && deviceRunningInfo.intradayWeekPreviewDuration.previewDurationDay != null && deviceRunningInfo.intradayWeekPreviewDuration.previewDurationDay.size() > 7) {
            if (type == TAG_TODAY) {
                DeviceRunningInfo.PreviewDurationDay previewDurationDay = deviceRunningInfo.intradayWeekPreviewDuration.previewDurationDay.get(7);
                if (previewDurationDay != null && previewDurationDay.previewDuration > 0) {
                    // The duration is divided by 60 and formatted with two decimals;
                    // Locale.ENGLISH keeps '.' as the decimal mark, so 90 becomes "1.50". A value
                    // of 0 or less leaves the earlier text in place.
                    String durationTime = String.format(Locale.ENGLISH, "%.2f", previewDurationDay.previewDuration / 60f);
                    tvPreviewTime.setText(durationTime + "");
                }
            } else {
                float duration = 0;
                for (int i = 0; i < deviceRunningInfo.intradayWeekPreviewDuration.previewDurationDay.size() - 1; i++) {
                    DeviceRunningInfo.PreviewDurationDay previewDurationDay = deviceRunningInfo.intradayWeekPreviewDuration.previewDurationDay.get(i);
                    if (previewDurationDay != null && previewDurationDay.previewDuration > 0) {
                        // Each day's value is divided by 60 before summing, so days of 30 and 90
                        // give 0.5 + 1.5 = "2.00". Null days and values of 0 or less are skipped.
                        duration += previewDurationDay.previewDuration / 60f;
                    }
                }
                // A total of zero does not overwrite the text, so the value from the other tab can
                // remain.
                if (duration != 0) {
                    String time = String.format(Locale.ENGLISH, "%.2f", duration);
                    tvPreviewTime.setText(time);
                }
            }
        }

        // Awake time uses the same today and week rules as preview time: divided by 60, two
        // decimals, and no update on zero.
        if (deviceRunningInfo.intradayWeekAwakenDuration != null && deviceRunningInfo.intradayWeekAwakenDuration.awakenDurationDay != null && deviceRunningInfo.intradayWeekAwakenDuration.awakenDurationDay.size() > 7) {
            if (type == TAG_TODAY) {
                DeviceRunningInfo.AwakenDurationDay awakenDuration = deviceRunningInfo.intradayWeekAwakenDuration.awakenDurationDay.get(7);
                if (awakenDuration != null && awakenDuration.awakenDuration > 0) {
                    String durationTime = String.format(Locale.ENGLISH, "%.2f", awakenDuration.awakenDuration / 60f);
                    tvAwakenTime.setText(durationTime + "");
                }
            } else {
                float duration = 0;
                for (int i = 0; i < deviceRunningInfo.intradayWeekAwakenDuration.awakenDurationDay.size() - 1; i++) {
                    DeviceRunningInfo.AwakenDurationDay awakenDuration = deviceRunningInfo.intradayWeekAwakenDuration.awakenDurationDay.get(i);
                    if (awakenDuration != null && awakenDuration.awakenDuration > 0) {
                        duration += awakenDuration.awakenDuration / 60f;
                    }
                }
                if (duration != 0) {
                    String time = String.format(Locale.ENGLISH, "%.2f", duration);
                    tvAwakenTime.setText(time + "");
                }
            }
        }

        if (deviceRunningInfo.intradayWeekAlarmCount != null && deviceRunningInfo.intradayWeekAlarmCount.alarmCountDay != null && deviceRunningInfo.intradayWeekAlarmCount.alarmCountDay.size() > 7) {
            if (type == TAG_TODAY) {
                DeviceRunningInfo.AlarmCountDay alarmCount = deviceRunningInfo.intradayWeekAlarmCount.alarmCountDay.get(7);
                if (alarmCount != null && alarmCount.alarmCount > 0) {
                    // The today count is written only when it is above zero.
                    tvAlarmFrequency.setText(alarmCount.alarmCount + "");
                }
            } else {
                int count = 0;
                for (int i = 0; i < deviceRunningInfo.intradayWeekAlarmCount.alarmCountDay.size() - 1; i++) {
                    DeviceRunningInfo.AlarmCountDay alarmCountDay = deviceRunningInfo.intradayWeekAlarmCount.alarmCountDay.get(i);
                    if (alarmCountDay != null && alarmCountDay.alarmCount > 0) {
                        count += alarmCountDay.alarmCount;
                    }
                }
                // The week total is always written, 0 included, unlike the today branch.
                tvAlarmFrequency.setText(count + "");
            }
        }

        if (deviceRunningInfo.intradayWeekPeopleDetectCount != null && deviceRunningInfo.intradayWeekPeopleDetectCount.peopleDetectCountDay != null && deviceRunningInfo.intradayWeekPeopleDetectCount.peopleDetectCountDay.size() > 7) {
            if (type == TAG_TODAY) {
                DeviceRunningInfo.PeopleDetectCountDay peopleDetectCount = deviceRunningInfo.intradayWeekPeopleDetectCount.peopleDetectCountDay.get(7);
                if (peopleDetectCount != null && peopleDetectCount.peopleDetectCount > 0) {
                    tvPeopleMotion.setText(peopleDetectCount.peopleDetectCount + "");
                }
            } else {
                int count = 0;
                for (int i = 0; i < deviceRunningInfo.intradayWeekPeopleDetectCount.peopleDetectCountDay.size() - 1; i++) {
                    DeviceRunningInfo.PeopleDetectCountDay peopleDetectCountDay = deviceRunningInfo.intradayWeekPeopleDetectCount.peopleDetectCountDay.get(i);
                    if (peopleDetectCountDay != null && peopleDetectCountDay.peopleDetectCount > 0) {
                        count += peopleDetectCountDay.peopleDetectCount;
                    }
                }
                // As with alarms, the week total always replaces the text, while the today branch
                // writes only counts above zero.
                tvPeopleMotion.setText(count + "");
            }
        }


    }


    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onClick(View v) {
        // Each tab moves the highlight background, redraws from the cached deviceRunningInfo and
        // sets both unit labels to hour or day. No request is sent.
        switch (v.getId()) {
            case R.id.tv_today:
                tvToday.setBackground(getDrawable(R.drawable.login_popupwindow_list_bg));
                tvWeek.setBackground(null);
                setChartData(TAG_TODAY);
                tv_hour.setText(getString(R.string.hour));
                tv_hour2.setText(getString(R.string.hour));
                break;
            case R.id.tv_week:
                tvWeek.setBackground(getDrawable(R.drawable.login_popupwindow_list_bg));
                tvToday.setBackground(null);
                setChartData(TAG_WEEK);
                tv_hour.setText(getString(R.string.day));
                tv_hour2.setText(getString(R.string.day));
                break;
        }
    }
}
