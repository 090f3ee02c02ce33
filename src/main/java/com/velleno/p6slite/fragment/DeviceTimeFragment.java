/*
 * Reads a device's clock and NTP settings and lets the user set them in one of three modes: copy
 * the phone's current time, pick a date, time and zone on wheels, or edit the NTP settings.
 * initData registers the broadcast receiver, asks DevicesManage for the device time and the NTP
 * config, and shows a blocking dialog with a 10-second timeout. Each reply arrives as a broadcast.
 * The receiver fills the shared fields year, month (0-based), day, hour, minute and gmtString (the
 * whole-hour offset as a signed string), keeps devCalendar ticking through a one-second Timer, and
 * rebuilds the wheels. onClick and callback send a set request built from those fields and re-arm
 * the dialog through handler; a successful result broadcast finishes the activity.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.hh.timeselector.timeutil.datedialog.TimeConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.TIME_NTP;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceTimeFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * The same text serves as the request line sent through cmd902 and as the tag that comes back
     * in the reply broadcast, which is how the receiver tells a GET reply from a PUT reply.
     */
    private static final String GET_NTP = "GET /System/NTP";
    private static final String PUT_NTP = "PUT /System/NTP";
    /**
     * Compared against the "result" extra of the device-time broadcasts.
     */
    private static final String RESULT_OK = "ok";
    private static final String RESULT_FAILURE = "auth_failure";
    private static final String RESULT_INVALID_CHANNEL = "invalid_channel";
    private static final String RESULT_INVALID_PARAMETERS = "invalid_parameters";
    private static final String RESULT_OTHER_ERROR = "other error";
    /**
     * Message codes for handler. TIME_OUT is 0, which is why the timeout runnables can send the
     * literal 0.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_TIMING_PREPARE = 1;
    private static final int UPDATE_DEV_TIME = 2;

    /**
     * Wall-clock fields shared by the wheels, the receiver and the send paths; month follows
     * Calendar and is 0-based.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Index into FList that picks the device in initData; it must be set through setPosition
     * first.
     */
    private int position;
    /**
     * Upper bound of the year wheels, computed once in initView.
     */
    private int END_YEAR;
    /**
     * Raw UTC offset in milliseconds, without DST.
     */
    private int zoneOffset;
    private int START_YEAR = 1900;
    /**
     * Signed hour offset as text, such as "8" or "-5"; it is empty until the device-time reply or
     * the zone wheel sets it.
     */
    private String gmtString = "";
    /**
     * The offset the device reported. callback uses it as the baseline when it shifts the sent
     * time after a zone change.
     */
    private String lastModifyGMT = "";
    private boolean sameClick = false;

    private View rootView;
    private TextView tvLocal;
    private TextView tvSystemLocal;
    private TextView tvSystemTime;

    private Dialog exitDialog;
    private Timer timeTimer;
    private Activity mAcitivity;
    private Activity context;
    private Button btnApply;
    private DeviceInfo dev;
    private Calendar devCalendar;
    private Spinner spMode;
    private Spinner spInterval;
    private Spinner spServer;
    private Spinner spNtp;
    private ArrayAdapter<String> spAdapter;
    private LinearLayout layoutZone;
    private LinearLayout layoutTime;
    private LinearLayout layoutNtp;
    private LinearLayout layoutSystemTime;
    private LinearLayout layoutNTPOthers;
    private List<String> intervalArray = new ArrayList<>();
    /**
     * The order must match spServer: the spinner index maps straight into this array in onClick
     * and in the receiver.
     */
    private String[] serverArray = {
            "pool.ntp.org",
            "time.windows.com",
            "time.list.gov",
            "time-nw.nist.gov",
            "ntp1.inrim.it",
            "time.kriss.re.kr",
            "time.nuri.net",
            "time.apple.com"
    };
    /**
     * Stays null until the NTP GET reply parses. The NTP mode entry is added to spMode only after
     * it is non-null, so onClick's NTP branch always has an object to fill.
     */
    private TIME_NTP ntp;
    private String curMode = "";


    private TextView time_select_date;
    private int isShowtype;
    /**
     * Static, so every instance of this fragment shares the last formatted preview string.
     */
    private static String selectTime;
    private String[] localArray;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and fills the spinners. The wheels are built here with placeholder
        // values and built again once the device time arrives.
        rootView = inflater.inflate(R.layout.fragment_dev_timing, container, false);
        tvLocal = rootView.findViewById(R.id.frag_dev_timing_local);
        btnApply = rootView.findViewById(R.id.frag_dev_timing_apply);
        spMode = rootView.findViewById(R.id.dev_time_sp);
        spInterval = rootView.findViewById(R.id.dev_time_interval);
        spServer = rootView.findViewById(R.id.dev_time_server);
        layoutZone = rootView.findViewById(R.id.dev_time_zone_layout);
        layoutTime = rootView.findViewById(R.id.dev_time_layout);
        layoutNtp = rootView.findViewById(R.id.dev_ntp_layout);
        layoutSystemTime = rootView.findViewById(R.id.dev_time_systemtime_layout);
        layoutNTPOthers = rootView.findViewById(R.id.dev_ntp_others_layout);
        tvSystemLocal = rootView.findViewById(R.id.dev_time_systemtime_local);
        tvSystemTime = rootView.findViewById(R.id.dev_time_systemtime_time);
        spNtp = rootView.findViewById(R.id.dev_time_ntp_enable);
        // Formats the instant TimeConfig.tenYears after now with PowerDateUtils and parses the
        // result as an int, so that helper must return a bare year number here.
        END_YEAR = Integer.parseInt(PowerDateUtils.timeMillis2String1((System.currentTimeMillis()
                + TimeConfig.tenYears)));
        context = getActivity();
        // With "00:00" only the hour:minute pattern matches, giving hour 0 and minute 0, while
        // year, month and day stay 0 until the device reply.
        setIsShowtype(0);
        setCurrentDate("00:00");
        setStartYear(1900);

        // Only two modes to start with. The receiver appends the NTP entry as position 2 when the
        // device returns an NTP config, and onClick relies on the same 0/1/2 meaning.
        List<String> devModeArray = new ArrayList<>();
        devModeArray.add(getString(R.string.dev_time_sync));
        devModeArray.add(getString(R.string.dev_time_manual));
        spAdapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_item_new, devModeArray);
        spMode.setAdapter(spAdapter);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the read-only device clock, 1 shows the zone and time wheels,
                // and 2 shows the zone wheel and the NTP panel. The button caption follows the
                // mode.
                if (position == 0) {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_time_sync_save));
                } else if (position == 1) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                } else if (position == 2) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    btnApply.setText(getString(R.string.save));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spNtp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means NTP enabled (onClick writes "true"), so the server, interval
                // and zone controls are shown only then.
                if (position == 0) {
                    layoutNTPOthers.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.VISIBLE);
                } else {
                    layoutNTPOthers.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Entries read "1 <hour>" through "12 <hour>", so index i stands for i+1 hours. onClick
        // recovers the number by splitting on the space, and the receiver maps it back the other
        // way.
        for (int i = 1; i < 13; i++) {
            intervalArray.add(i + " " + getString(R.string.Hour_));
        }
        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, intervalArray);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spInterval.setAdapter(intervalAdapter);

        List<String> serverList = new ArrayList<>();
        for (String str : serverArray) {
            serverList.add(str);
        }
        ArrayAdapter<String> serverAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, serverList);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServer.setAdapter(serverAdapter);
        initTimePickerData(rootView);
        initLocal(rootView);
        return rootView;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnApply.setOnClickListener(this);
        // Needs setPosition to have been called and btnApply from initView to be bound.
        dev = FList.getInstance().get(position);

        // Registered before either request goes out, so that replies are caught whenever they
        // arrive.
        regFilter();
        // Twenty-four city labels ordered by offset from -11 to +12. The index is offset + 11,
        // which is the same as the zone wheel's item, so index 19 labels +8.
        localArray = new String[]{
                getString(R.string.timeZoneCity_11), getString(R.string.timeZoneCity_10), getString(R.string.timeZoneCity_9),
                getString(R.string.timeZoneCity_8), getString(R.string.timeZoneCity_7), getString(R.string.timeZoneCity_6),
                getString(R.string.timeZoneCity_5), getString(R.string.timeZoneCity_4), getString(R.string.timeZoneCity_3),
                getString(R.string.timeZoneCity_2), getString(R.string.timeZoneCity_1), getString(R.string.timeZoneCity0),
                getString(R.string.timeZoneCity1), getString(R.string.timeZoneCity2), getString(R.string.timeZoneCity3),
                getString(R.string.timeZoneCity4), getString(R.string.timeZoneCity5), getString(R.string.timeZoneCity6),
                getString(R.string.timeZoneCity7), getString(R.string.timeZoneCity8), getString(R.string.timeZoneCity9),
                getString(R.string.timeZoneCity10), getString(R.string.timeZoneCity11), getString(R.string.timeZoneCity12),
        };
        // Two independent requests. Whichever reply comes first dismisses the dialog, which also
        // stops the pending timeout from firing.
        DevicesManage.getInstance().getDeviceSysTime(dev.getDid());
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, GET_NTP);

        // Built once and not cancellable, so the user waits for a reply or the timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If no reply has dismissed the dialog within 10 seconds, message 0 (TIME_OUT) toasts and
        // finishes the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_timing_apply:
                // Copy-phone mode. It reads the phone's local wall time, builds that same wall
                // time in the device's zone, then shifts it by the difference in zones so that it
                // names the phone's current instant. Example: phone at +8 reads 10:00 and
                // gmtString is "9". 10:00 at GMT+9 is 01:00 UTC, and adding (9-8) hours gives
                // 02:00 UTC, the phone's instant, shown as 11:00 in the device zone.
                if (spMode.getSelectedItemPosition() == 0) {
                    Calendar cc = Calendar.getInstance();
                    TimeZone timeZone = cc.getTimeZone();
                    year = cc.get(Calendar.YEAR);
                    month = cc.get(Calendar.MONTH);
                    day = cc.get(Calendar.DAY_OF_MONTH);
                    hour = cc.get(Calendar.HOUR_OF_DAY);
                    minute = cc.get(Calendar.MINUTE);
                    zoneOffset = timeZone.getRawOffset();
                    // Builds an ID such as "GMT+8:00" or "GMT-5:00". Integer.parseInt needs
                    // gmtString to hold a whole number, which it does once the device reply or the
                    // zone wheel has set it.
                    String gmt = gmtString == null ? "" : Integer.parseInt(gmtString) < 0 ? "GMT" + gmtString + ":00" : "GMT+" + gmtString + ":00";
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone(gmt));
                    c.set(year, month, day, hour, minute);
                    long targetMilis = c.getTimeInMillis();
                    // Raw offsets in whole hours, so daylight saving is not counted in the shift.
                    int zoneNow = timeZone.getRawOffset() / (1000 * 60 * 60);
                    int zoneTarget = Integer.parseInt(gmtString);
                    targetMilis += (zoneTarget - zoneNow) * 1000 * 3600;
                    c.setTimeInMillis(targetMilis);
                    int zoneFinal = c.getTimeZone().getRawOffset() / (1000 * 60 * 60);
                    Log.e("dev_", zoneFinal + "");
                    DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), c);
                    // 由 handler 显示加载框并开始超时计时
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(SET_TIMING_PREPARE);
                        }
                    });
                } else if (spMode.getSelectedItemPosition() == 1) {
                    // Manual mode. The wheel fields are taken as wall time in the zone picked on
                    // the zone wheel, and nothing is shifted.
                    GregorianCalendar c = new GregorianCalendar();
                    String gmt = gmtString == null ? "" : Integer.parseInt(gmtString) < 0 ? "GMT" + gmtString + ":00" : "GMT+" + gmtString + ":00";
                    c.setTimeZone(TimeZone.getTimeZone(gmt));
                    c.set(year, month, day, hour, minute);
                    // Makes the calendar compute its instant from the fields just set in the new
                    // zone before it is handed on.
                    c.getTimeInMillis();
                    DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), c);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(SET_TIMING_PREPARE);
                        }
                    });
                } else {
                    // NTP mode. Edits the parsed ntp object in place, and getResponseXml then
                    // serialises it.
                    if (spNtp.getSelectedItemPosition() == 0) {
                        ntp.Enable = "true";
                    } else {
                        ntp.Enable = "false";
                    }
                    int serverPos = spServer.getSelectedItemPosition();
                    int intervalPos = spInterval.getSelectedItemPosition();
                    // Spinner indices line up with serverArray and intervalArray, so "3 <hour>"
                    // becomes "3".
                    ntp.ServerName = serverArray[serverPos];
                    ntp.TimeSyncInterval = intervalArray.get(intervalPos).toString().split(" ")[0];
                    // Built from gmtString, so "8" gives "CST-8:00:00".
                    ntp.TimeZone = "CST-" + gmtString + ":00:00";
                    Log.e("dev__", ntp.Enable + ":" + ntp.ServerName + ":" + ntp.TimeSyncInterval + ":" + ntp.TimeZone);
                    // The request is the request line, a blank line made of two CRLF pairs, and
                    // the XML body. PUT_NTP is passed as the tag so the reply is routed to the PUT
                    // branch.
                    String temp = "PUT /System/NTP" + "\r\n\r\n" + getResponseXml();
                    DevicesManage.getInstance().cmd902(dev.getDid(), temp, PUT_NTP);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(SET_TIMING_PREPARE);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Listens for three actions. Both NTP replies share GET_SET_CONFIG_BY_HTTP and differ only by
     * their "tag" extra.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICETIME");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two device-time actions read "result". The HTTP action carries the raw
            // response in "http".
            String result = intent.getStringExtra("result");
            String action = intent.getAction();

            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    // NTP GET reply: parse the XML, expose the NTP mode, and preselect the
                    // interval, server and enable spinners from the device values.
                    if (GET_NTP.equals(tag)) {
                        exitDialog.dismiss();
                        String xml = HttpUtils.getResponseXML(http);
                        ntp = XmlUtils.parseNTP(xml);
                        // When parsing fails the NTP entry is never added, so mode 2 stays out of
                        // reach.
                        if (ntp == null) break;
                        spAdapter.add(getString(R.string.dev_time_ntp));

                        for (int i = 0; i < intervalArray.size(); i++) {
                            // TimeSyncInterval must parse as an integer. "6" selects index 5, and
                            // a value outside 1 to 12 leaves the spinner where it was.
                            int interval = Integer.parseInt(ntp.TimeSyncInterval);
                            int tmp = i + 1;
                            if (interval == tmp) {
                                spInterval.setSelection(i);
                            }
                        }

                        for (int i = 0; i < serverArray.length; i++) {
                            String server = serverArray[i];
                            // Exact string match only. A server not in serverArray leaves the
                            // spinner on its default.
                            if (ntp.ServerName.equals(server)) {
                                spServer.setSelection(i);
                            }
                        }

                        // Any value other than "false" leaves spNtp on position 0, which means
                        // enabled.
                        if ("false".equals(ntp.Enable)) {
                            spNtp.setSelection(1);
                        }

                    } else if (PUT_NTP.equals(tag)) {
                        exitDialog.dismiss();
                        RESPONSESTATUS responsestatus;
                        String xml = HttpUtils.getResponseXML(http);
                        responsestatus = XmlUtils.parseResponse(xml);
                        int code = HttpUtils.getResponseCode(http);
                        if (200 == code) {
                            if (responsestatus != null && "0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                mAcitivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            }
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                        }
                    }
                    break;
                }
                case "com.welteren.gcd10000.RET_GET_DEVICETIME":
                    exitDialog.dismiss();

                    // Cast to GregorianCalendar, so the sender must put that type under "time".
                    GregorianCalendar c = (GregorianCalendar) intent.getSerializableExtra("time");
                    if (RESULT_OK.equals(result)) {
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                        second = c.get(Calendar.SECOND);
                        TimeZone timeZone = c.getTimeZone();
                        zoneOffset = timeZone.getRawOffset();
                        // Integer division truncates toward zero, so a raw offset of -19800000 ms
                        // gives "-5".
                        gmtString = String.valueOf(zoneOffset / (1000 * 60 * 60));
                        lastModifyGMT = String.valueOf(zoneOffset / (1000 * 60 * 60));
                        Log.e("TAG", lastModifyGMT);

                        // Pads to two digits with a sign, so "8" shows "GMT +08:00", "12" shows
                        // "GMT +12:00" and "-5" shows "GMT -05:00".
                        if (zoneOffset >= 0) {
                            if (gmtString.length() == 2) {
                                tvLocal.setText("GMT +" + gmtString + ":00");
                                tvSystemLocal.setText("GMT +" + gmtString + ":00");
                            } else {
                                tvLocal.setText("GMT +0" + gmtString + ":00");
                                tvSystemLocal.setText("GMT +0" + gmtString + ":00");
                            }
                        } else {
                            int zone_p = -Integer.parseInt(gmtString);
                            if (zone_p >= 10) {
                                tvLocal.setText("GMT -" + zone_p + ":00");
                                tvSystemLocal.setText("GMT -" + zone_p + ":00");
                            } else {
                                tvLocal.setText("GMT -0" + zone_p + ":00");
                                tvSystemLocal.setText("GMT -0" + zone_p + ":00");
                            }
                        }

                        // Kept as the local clock that UPDATE_DEV_TIME advances one second per
                        // tick, without asking the device again.
                        devCalendar = c;

                        String strHour = String.format(Locale.ENGLISH, "%02d", hour);
                        String strMinute = String.format(Locale.ENGLISH, "%02d", minute);
                        String strSecond = String.format(Locale.ENGLISH, "%02d", second);

                        // month + 1 because Calendar months are 0-based. The date parts are not
                        // padded, while the time parts are.
                        tvSystemTime.setText(year + "-" + (month + 1) + "-" + day + " "
                                + strHour + ":" + strMinute + ":" + strSecond);

                        // The Timer runs on its own thread, so MyTimerTask only posts to handler,
                        // which updates tvSystemTime.
                        timeTimer = new Timer();
                        timeTimer.schedule(new MyTimerTask(), 1000, 1000);

                        // Rebuilds both wheel sets so they start from the device values and the
                        // zone wheel sits on gmtString.
                        initTimePickerData(rootView);
                        initLocal(rootView);
                    } else {
                        // A failed read leaves nothing to edit, so the screen closes.
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.dev_get_info_error));
                        mAcitivity.finish();
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_DEVICETIME":
                    exitDialog.dismiss();
                    Log.e("TAG.....","result:"+result);
                    // "ok" closes the screen, "other error" only toasts, and any other result just
                    // dismisses the dialog.
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.modify_suc));
                        mActivity.finish();
                    } else if (RESULT_OTHER_ERROR.equals(result)) {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.modify_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the fragment. The timer ticks and the timeouts are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
                // Shows the dialog again after a send and arms a fresh 10-second timeout. The
                // matching result broadcast dismisses the dialog, and that cancels the timeout.
                case SET_TIMING_PREPARE:
                    exitDialog.show();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }, 10000);
                    break;
                // Advances devCalendar by one second and redraws it. Calendar carries overflow, so
                // 23:59:59 rolls to 00:00:00 of the next day.
                case UPDATE_DEV_TIME:
                    long milis = devCalendar.getTimeInMillis();
                    devCalendar.setTimeInMillis(milis + 1000);
                    int y = devCalendar.get(Calendar.YEAR);
                    int mon = devCalendar.get(Calendar.MONTH);
                    int d = devCalendar.get(Calendar.DAY_OF_MONTH);
                    int h = devCalendar.get(Calendar.HOUR_OF_DAY);
                    int min = devCalendar.get(Calendar.MINUTE);
                    int s = devCalendar.get(Calendar.SECOND);

                    String strHour = String.format(Locale.ENGLISH, "%02d", h);
                    String strMinute = String.format(Locale.ENGLISH, "%02d", min);
                    String strSecond = String.format(Locale.ENGLISH, "%02d", s);

                    tvSystemTime.setText(y + "-" + (mon + 1) + "-" + d + " " + strHour
                            + ":" + strMinute + ":" + strSecond);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 定时器任务用于更新设备时间
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts the message and leaves the view work to
            // handler.
            handler.sendEmptyMessage(UPDATE_DEV_TIME);
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which uses position to look up the device in FList.
     */
    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Tries four patterns in turn on the same string, and each later match overwrites what an
     * earlier one set. A full date-time therefore also matches the date-only and hour:minute
     * patterns. Separators may be '-', '|' or '/'. The parsed month has 1 subtracted to make it
     * 0-based.
     */
    public void setCurrentDate(String currentDate) {
        String match_year_month_day_hour_minute = "(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})";
        String match_year_month_day_hour = "(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2})";
        String match_year_month_day = "(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})";
        String match_hour_minute = "(\\d{1,2}):(\\d{1,2})";

        Pattern pattern_all = Pattern.compile(match_year_month_day_hour_minute);
        Pattern pattern_year_month_day_hour = Pattern.compile(match_year_month_day_hour);
        Pattern pattern_year_month_day = Pattern.compile(match_year_month_day);
        Pattern pattern_hour_minute = Pattern.compile(match_hour_minute);

        Matcher match_all = pattern_all.matcher(currentDate);
        Matcher machher_ymdh = pattern_year_month_day_hour.matcher(currentDate);
        Matcher machher_ymd = pattern_year_month_day.matcher(currentDate);
        Matcher matcher_hour_minute = pattern_hour_minute.matcher(currentDate);

        if (match_all.find()) {
            year = Integer.parseInt(match_all.group(1));
            month = Integer.parseInt(match_all.group(2)) - 1;
            day = Integer.parseInt(match_all.group(3));
            hour = Integer.parseInt(match_all.group(1));
            minute = Integer.parseInt(match_all.group(2));
        }

        if (machher_ymdh.find()) {
            year = Integer.parseInt(machher_ymdh.group(1));
            month = Integer.parseInt(machher_ymdh.group(2)) - 1;
            day = Integer.parseInt(machher_ymdh.group(3));
            hour = Integer.parseInt(machher_ymdh.group(1));
        }

        if (machher_ymd.find()) {
            year = Integer.parseInt(machher_ymd.group(1));
            month = Integer.parseInt(machher_ymd.group(2)) - 1;
            day = Integer.parseInt(machher_ymd.group(3));
        }

        // Runs last, so whenever the string contains h:m it decides hour and minute. For "00:00"
        // this is the only pattern that matches.
        if (matcher_hour_minute.find()) {
            hour = Integer.parseInt(matcher_hour_minute.group(1));
            minute = Integer.parseInt(matcher_hour_minute.group(2));
        }

    }

    /**
     * Picks the PowerDateUtils.getDateStr overload that fits the display type: 0 gives date and
     * time, 1 date and hour, 2 date, 3 hour and minute. Any other value returns the previous
     * shared selectTime unchanged.
     */
    public String showTime(int isShowtype) {
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                break;
        }

        return selectTime;
    }


    /**
     * Builds the second wheel set, the one with the ids ending in 1. Its day1 wheel covers -11 to
     * +12 and acts as the zone selector, whose item index is offset + 11.
     */
    private void initLocal(View rootView) {
        final String[] month_big = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] month_little = {"4", "6", "9", "11"};
        final List list_big = Arrays.asList(month_big);
        final List list_little = Arrays.asList(month_little);
        selectTime = showTime(isShowtype);
        WheelView year = rootView.findViewById(R.id.year1);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR, END_YEAR);
        year.setAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.setLabel(getString(R.string.dev_timing_year));
        year.setCurrentItem(this.year - END_YEAR - 1);

        WheelView month = rootView.findViewById(R.id.month1);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        month.setAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.setLabel(getString(R.string.dev_timing_month));
        month.setCurrentItem((this.month));

        WheelView hour = rootView.findViewById(R.id.hour1);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
        hour.setAdapter(numericWheelAdapter3);
        hour.setCyclic(true);
        hour.setLabel("s");
        hour.setCurrentItem((this.hour));

        WheelView minute = rootView.findViewById(R.id.minute1);
        minute.setVisibility(View.VISIBLE);
        // Covers -11 to +12, the same span as the zone wheel.
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(-11, 12);
        minute.setAdapter(numericWheelAdapter4);
        minute.setCyclic(true);
        minute.setLabel("fe");
        minute.setCurrentItem((this.minute));

        WheelView day = rootView.findViewById(R.id.day1);
        day.setCyclic(true);
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(-11, 12);
        day.setAdapter(numericWheelAdapter5);
        day.setLabel("");

        // Empty before the device reply, so the zone wheel keeps its default item until then. A
        // gmtString of "-5" selects item 6.
        if (gmtString.length() > 0) {
            day.setCurrentItem(Integer.parseInt(gmtString) + 11);
        }

        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Maps the item back to an offset and relabels with the matching city. Item 19
                // gives "8", shown as "GMT +08:00" plus localArray[19], and item 0 gives "-11",
                // shown as "GMT -11:00".
                int item = newValue - 11;
                if (item >= 0) {
                    gmtString = String.valueOf(item);
                    if (item >= 10) {
                        tvLocal.setText("GMT +" + gmtString + ":00" + localArray[newValue]);
                    } else {
                        tvLocal.setText("GMT +0" + gmtString + ":00" + localArray[newValue]);
                    }
                } else {
                    item = -item;
                    gmtString = "-" + String.valueOf(item);
                    if (item >= 10) {
                        tvLocal.setText("GMT -" + item + ":00" + localArray[newValue]);
                    } else {
                        tvLocal.setText("GMT -0" + item + ":00" + localArray[newValue]);
                    }
                }
            }
        });

        // A pixel size taken from the dimension resource and written into each wheel's TEXT_SIZE
        // field.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        day.TEXT_SIZE = textSize;
        month.TEXT_SIZE = textSize;
        year.TEXT_SIZE = textSize;
        hour.TEXT_SIZE = textSize;
        minute.TEXT_SIZE = textSize;
        // With type 0 (set in initView) the year, month, hour and minute wheels are hidden, so
        // only the zone wheel shows.
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(this.year, this.month, this.day, this.hour, this.minute);
                year.setVisibility(View.GONE);
                month.setVisibility(View.GONE);
                hour.setVisibility(View.GONE);
                minute.setVisibility(View.GONE);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(this.year, this.month, this.day, this.hour);
                minute.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(this.year, this.month, this.day);
                minute.setVisibility(View.GONE);
                hour.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(this.hour, this.minute);
                year.setVisibility(View.GONE);
                month.setVisibility(View.GONE);
                day.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Builds the manual-time wheels. Each listener writes one shared field and refreshes the
     * time_select_date preview, and those fields are what onClick and callback send.
     */
    private void initTimePickerData(View rootView) {
        final String[] month_big = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] month_little = {"4", "6", "9", "11"};
        final List list_big = Arrays.asList(month_big);
        final List list_little = Arrays.asList(month_little);
        time_select_date = rootView.findViewById(R.id.time_select_date);
        selectTime = showTime(isShowtype);
        time_select_date.setText(selectTime);
        WheelView wv_year = rootView.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR, END_YEAR);
        wv_year.setAdapter(numericWheelAdapter1);
        wv_year.setCyclic(true);
        wv_year.setLabel(getString(R.string.dev_timing_year));
        wv_year.setCurrentItem(year - END_YEAR - 1);

        final WheelView wv_month = rootView.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        wv_month.setAdapter(numericWheelAdapter2);
        wv_month.setCyclic(true);
        wv_month.setLabel(getString(R.string.dev_timing_month));
        // The adapter starts at 1, so item index equals the 0-based month: item 0 shows 1.
        wv_month.setCurrentItem(month);

        WheelView hour = rootView.findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
        hour.setAdapter(numericWheelAdapter3);
        hour.setCyclic(true);
        hour.setLabel(getString(R.string.dev_timing_hour));
        // Ranges start at 0, so the item index equals the hour, and below the minute.
        hour.setCurrentItem(this.hour);

        WheelView minute = rootView.findViewById(R.id.minute);
        minute.setVisibility(View.VISIBLE);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(0, 59);
        minute.setAdapter(numericWheelAdapter4);
        minute.setCyclic(true);
        minute.setLabel(getString(R.string.dev_timing_minute));
        minute.setCurrentItem(this.minute);
        minute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is an item index, which equals the minute because the adapter starts at
                // 0.
                DeviceTimeFragment.this.minute = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        });
        final WheelView day = rootView.findViewById(R.id.day);
        day.setCyclic(true);
        //判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(1, 31);
            day.setAdapter(numericWheelAdapter5);
        } else if (list_little.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(1, 30);
            day.setAdapter(numericWheelAdapter6);
        } else {
            // 闰年
            if ((this.year % 4 == 0 && this.year % 100 != 0) || this.year % 400 == 0) {
                NumericWheelAdapter numericWheelAdapter7 = new NumericWheelAdapter(1, 29);
                day.setAdapter(numericWheelAdapter7);
            } else {
                NumericWheelAdapter numericWheelAdapter8 = new NumericWheelAdapter(1, 28);
                day.setAdapter(numericWheelAdapter8);
            }
        }
        day.setLabel(getString(R.string.dev_timing_day));
        // The day adapter starts at 1, so the item is day - 1.
        day.setCurrentItem(this.day - 1);

        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Item index plus START_YEAR, so index 0 is 1900. The day range is re-picked
                // because February's length depends on the year.
                year = newValue + START_YEAR;

                if (list_big.contains(String.valueOf(wv_month.getCurrentItem()
                        + 1))) {
                    NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
                            1, 31);
                    day.setAdapter(numericWheelAdapter1);
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
                            1, 30);
                    day.setAdapter(numericWheelAdapter2);
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)

                    {
                        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
                                1, 29);
                        day.setAdapter(numericWheelAdapter3);
                    } else {
                        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(
                                1, 28);
                        day.setAdapter(numericWheelAdapter4);
                    }
                }
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }

        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // month is 1-based for a moment so it can be compared with the month lists. It is
                // put back to 0-based before the preview is formatted.
                month = newValue + 1;
                if (list_big.contains(String.valueOf(month))) {
                    NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
                            1, 31);
                    day.setAdapter(numericWheelAdapter1);
                } else if (list_little.contains(String.valueOf(month))) {
                    NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
                            1, 30);
                    day.setAdapter(numericWheelAdapter2);
                } else {
                    // The leap test reads the year from the year wheel rather than the field.
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
                                1, 29);
                        day.setAdapter(numericWheelAdapter3);
                    } else {
                        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(
                                1, 28);
                        day.setAdapter(numericWheelAdapter4);
                    }
                }
                month = month - 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Item index plus one, because the day adapter starts at 1.
                DeviceTimeFragment.this.day = newValue + 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                DeviceTimeFragment.this.hour = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        day.addChangingListener(wheelListener_day);
        hour.addChangingListener(wheelListener_hour);

        int textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        hour.TEXT_SIZE = textSize;
        minute.TEXT_SIZE = textSize;
        // Type 0 keeps every wheel in this set visible, while the other types hide the wheels
        // their format leaves out.
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(this.year, this.month, this.day, this.hour, this.minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(this.year, this.month, this.day, this.hour);
                minute.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(this.year, this.month, this.day);
                minute.setVisibility(View.GONE);
                hour.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(this.hour, this.minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                day.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Must be set before the wheels are built, since it chooses both the preview format and which
     * wheels are hidden.
     */
    public void setIsShowtype(int isShowtype) {
        this.isShowtype = isShowtype;
    }

    /**
     * Lower bound of the year wheels and the offset the year listener adds to the item index.
     */
    public void setStartYear(int startYear) {
        this.START_YEAR = startYear;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Stops the one-second ticks so that no UPDATE_DEV_TIME messages are posted after
        // destruction.
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    /**
     * Save action from DeviceConfigActivity. The wheel fields are read as wall time in the zone
     * from gmtString. When sameClick is false the instant is then shifted by the change from the
     * device's zone, lastModifyGMT, so the wall time moves with the zone. Example: device zone
     * "8", wheel zone "9", fields 10:00. The result is 10:00 at GMT+9 plus one hour, which reads
     * 11:00 at GMT+9.
     */
    @Override
    public void callback() {
        GregorianCalendar c = new GregorianCalendar();
        c.set(year, month, day, hour, minute);
        String gmt = gmtString == null ? "" : Integer.parseInt(gmtString) < 0 ? "GMT" + gmtString + ":00" : "GMT+" + gmtString + ":00";
        c.setTimeZone(TimeZone.getTimeZone(gmt));
        long targetMilis = c.getTimeInMillis();
        if (!sameClick) {
            int pos_now = Integer.parseInt(gmtString);
            int pos_before = Integer.parseInt(lastModifyGMT);
            targetMilis += (pos_now - pos_before) * 1000 * 3600;
            c.setTimeInMillis(targetMilis);
        }
        DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), c);
        // 由 handler 显示加载框并开始超时计时
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_TIMING_PREPARE);
            }
        });
    }

    /**
     * Fills the NTP XML by position: Enable, ServerName, TimeZone, then TimeSyncInterval. It needs
     * ntp to be non-null, which holds only after the GET reply has parsed.
     */
    private String getResponseXml() {
        String temp = "<NTP Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<ServerName>%2$s</ServerName>\n" +
                "<TimeZone>%3$s</TimeZone>\n" +
                "<TimeSyncInterval>%4$s</TimeSyncInterval>\n" +
                "</NTP>";
        return String.format(temp, ntp.Enable, ntp.ServerName, ntp.TimeZone, ntp.TimeSyncInterval);
    }
}
