/*
 * Shows and edits a device's clock, time zone, NTP settings and daylight-saving rules through text
 * requests sent with cmd902. initData registers a broadcast receiver and then sends GET requests
 * for time, NTP and DST. Each reply comes back as a broadcast, is matched to this device, and is
 * parsed into mTime, ntp or mDst. The receiver then pushes those values into the spinners, wheels
 * and labels. The apply button turns the current tab and mode back into a PUT request. A modal
 * dialog plus a delayed TIME_OUT handler message close the screen when a reply is late.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DST;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.TIME;
import com.velleno.p6slite.model.xmlconfig.TIME_NTP;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.stringwheel.WheelViewAndScollView;
import com.velleno.p6slite.view.viewinterface.OnWheelAndScollChangedListener;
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

/**
 * Handles clicks for the apply button, both DST boundary labels and the two tab buttons. It also
 * takes the activity's save-icon callback and device offline events. The receiver, the handler,
 * the wheel listeners and onClick all share the date, zone and DST fields below. A value one of
 * them writes is the value the next one reads.
 */
public class DeviceTimeCGIFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener, P2POfflineListener {

    /**
     * Root view from initView. The receiver reuses it to find the zone and date wheels once the
     * NTP and time replies arrive.
     */
    private View v;
    private Activity mAcitivity;
    /**
     * Each GET constant is a complete request line. Each PUT constant is followed by a blank line
     * ("\r\n\r\n") and an XML body. The *_XML constants are substrings matched against replies.
     * The GET ones identify the reply type, and the PUT ones are matched against a status reply's
     * requestURL.
     */
    private static final String GET_TIME = "GET /System/Time";
    private static final String PUT_TIME = "PUT /System/Time";
    private static final String GET_TIME_XML = "Time";
    private static final String PUT_TIME_XML = "/System/Time";
    private static final String GET_NTP = "GET /System/NTP";
    private static final String PUT_NTP = "PUT /System/NTP";
    private static final String GET_NTP_XML = "NTP";
    private static final String PUT_NTP_XML = "/System/NTP";
    private static final String GET_DST = "GET /System/DST";
    private static final String PUT_DST = "PUT /System/DST";
    private static final String GET_DST_XML = "DST";
    private static final String PUT_DST_XML = "/System/DST";
    /**
     * spMode positions are 0 for sync from the phone, 1 for manual and 2 for NTP. Position 2
     * exists only after the receiver appends the NTP entry to spAdapterList.
     */
    private Spinner spServer, spNtp, spMode;
    private Spinner spTimeShowMode;
    private Spinner spDSTMode, spDSTDiff;
    private Spinner spInterval;
    private TextView tvLocal;
    /**
     * Fires once a second after each NTP reply so the shown device clock keeps ticking locally. A
     * new reply cancels and replaces it, so only one timer runs at a time.
     */
    private Timer timeTimer;
    private Button btnApply;
    private LinearLayout layoutSystemTime, layoutZone, layoutTime, layoutInteval,
            layoutNtp, layoutNTPOthers, layoutDST, layoutShowMode,layoutDSTOhters;
    private TextView tvSystemLocal, tvSystemTime;
    /**
     * Index-aligned with spServer's adapter. The apply path writes serverArray[position] into
     * ntp.ServerName, and the receiver maps a name back to a position with equals. A server name
     * that is not in the list leaves the spinner where it was.
     */
    private static final String[] serverArray = new String[]{"pool.ntp.org", "time.windows.com", "time.list.gov", "time-nw.nist.gov",
            "ntp1.inrim.it", "time.kriss.re.kr", "time.nuri.net", "time.apple.com"};
    private TextView tvDSTStart, tvDSTEnd;
    private PopupWindow window;
    /**
     * dstMode picks which DST boundary the pickers edit and which display form updateDSTTv uses.
     * DST_TIME_* go with mDst.Mode "date" (fixed month and day). DST_DATE_* go with "week" (month,
     * week, weekday).
     */
    private static final int DST_TIME_START = 11;
    private static final int DST_TIME_END = 12;
    private static final int DST_DATE_START = 13;
    private static final int DST_DATE_END = 14;
    private int dstMode;
    private Button btnDate, btnDST;
    private String[] diffArray;
    private ArrayAdapter<String> spAdapter;
    private ArrayList<String> spAdapterList;
    // timezone
    private String[] localCityArray;
    /**
     * Offsets of the form "[-]h:mm:ss", index-aligned with localCityArray (38 entries each).
     * Positive entries are zero-padded to two hour digits and negative ones are not. getDevCal
     * relies on this when it rebuilds a matching string.
     */
    private String[] localTimeArray;
    /**
     * Index into localTimeArray found by getDevCal from the device's NTP zone. It stays 0 if no
     * entry matches.
     */
    private int localIndex = 0;
    /**
     * A value of 0 is also what the field holds before the wheel is touched. The NTP apply branch
     * treats 0 as unset and falls back to localIndex.
     */
    private int localWheelSelection = 0;  //Get the time zone selected by the wheel
    // time dete month week

    private List<String> dstMonthList = new ArrayList<>();
    /**
     * Labels for the week-mode DST wheels. The list index is the number stored in
     * mDst.WeekModeStart/Stop: month index + 1, week index and weekday index.
     */
    private List<String> dstWeekList = new ArrayList<>();
    private List<String> dstWeekDayList = new ArrayList<>();
    private LinearLayout layoutMode;
    // time wheel
    private int START_YEAR = 1900, END_YEAR;
    /**
     * Working date fields shared by the receiver, the wheels and the apply path. month is 0-based
     * like Calendar.MONTH, so add 1 when showing or sending it. zoneOffset holds a raw zone offset
     * in milliseconds.
     */
    private int year, month, day, hour, minute, second, zoneOffset;
    private TextView time_select_date;
    /**
     * Static, so every instance of this fragment shares it. showTime rewrites it only for show
     * types 0 to 3.
     */
    private static String selectTime;
    private int isShowtype;
    // dst show
    private int startY, startM, startD, startH, startm, startS;
    /**
     * Date-mode DST boundaries. Month is 1-based, the hour is 0 to 23, and the year is always the
     * phone's current year (see initViewByDST).
     */
    private int endY, endM, endD, endH, endm, endS;
    /**
     * Week-mode DST boundaries as parsed from "M-W-D-h-m-s". Month is 1-based, and week and
     * weekday are indexes into dstWeekList and dstWeekDayList.
     */
    private int weekStartM, weekStartW, weekStartD, weekStartH, weekStartm, weekStartS;
    private int weekEndM, weekEndW, weekEndD, weekEndH, weekEndm, weekEndS;
    /**
     * Hour offsets as decimal strings, read only by callback(). callback parses both with
     * Integer.parseInt.
     */
    private String gmtString = "";
    private String lastModifyGMT = "";
    /**
     * When false, callback() shifts the built time by the hour difference between gmtString and
     * lastModifyGMT.
     */
    private boolean sameClick = false;
    private DeviceInfo dev;
    private int position;
    private TIME_NTP ntp;
    private DST mDst;
    private TIME mTime;
    private ScrollView scrollView;
    /**
     * Device clock built by getDevCal from the last time and NTP replies. UPDATE_DEV_TIME advances
     * it by one second per tick, and initViewByDST reads its time-of-day as a fallback.
     */
    private Calendar devCalendar;
    /**
     * Pixel text size taken from tvDSTEnd in initView, reused by every string wheel so the wheels
     * match the surrounding labels.
     */
    private int defaultFontSize;
    private Activity context;
    /**
     * Handler message codes. TIME_OUT is sent delayed after each request and removed when a reply
     * arrives. If it fires, the screen closes.
     */
    private static final int TIME_OUT = 0;
    private Switch sb_dev_time_dst_enable;
    private static final int UPDATE_DEV_TIME = 2;
    private static final int UPDATE_DEV_TIME_BY_SET = 3;
    private static final String TIME_SET_DATE = "DATE";
    private static final String TIME_SET_DST = "DST";
    /**
     * Selected tab, either TIME_SET_DATE or TIME_SET_DST. It decides what the apply button sends
     * and how resetBtn colours the two tab buttons.
     */
    private String curTag = TIME_SET_DATE;
    private Dialog exitDialog;
    /**
     * Labels "1 <hour>" to "12 <hour>". The apply path sends the number before the first space, so
     * the index plus 1 is the value sent.
     */
    private List<String> intervalArray = new ArrayList<>();
    /**
     * Single entry point for every device reply. Replies for other device ids are ignored, and the
     * XML is routed by which section name it contains.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only one action is handled. Intents with any other action fall through the switch
            // and do nothing.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String did = intent.getStringExtra("deviceId");
                    // Several devices can share the broadcast, so only replies whose deviceId
                    // equals this fragment's device are handled.
                    if (dev.getDid().equals(did)) {
                        String http = intent.getStringExtra("http");
                        // A reply that fails HttpUtils.checkInvalid counts as unsupported. The
                        // fragment cancels the timeout, shows a toast and finishes the activity,
                        // so no later branch runs.
                        if (!HttpUtils.checkInvalid(http)) {
                            handler.removeMessages(TIME_OUT);
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        // Strips the reply down to its XML. getHttpXmlInfo then returns the string
                        // searched for section names, and null replies are skipped.
                        http = HttpUtils.getResponseXML(http);
                        LogUtils.e("dev_", http);
                        String xml = HttpUtils.getHttpXmlInfo(http);
                        if (xml != null) {
                            // The checks are substring tests done in order, so the first name
                            // found wins. "NTP" is tested first, then "Time", "DST" and
                            // "ResponseStatus", and moving a branch changes which handler takes a
                            // reply.
                            if (xml.contains(GET_NTP_XML)) {
                                handler.removeMessages(TIME_OUT);
                                boolean staSync = setSuccess;
                                ntp = XmlUtils.parseNTP(http);

                                if (ntp != null) {
                                    handler.removeMessages(TIME_OUT);
                                    exitDialog.dismiss();
                                    // Sets localIndex from the device zone and rebuilds
                                    // devCalendar from the year..second fields. The label below
                                    // depends on that index, so this call must come first.
                                    getDevCal(ntp.TimeZone);
                                    String time;
                                    // Offsets without a minus get a "+" after the space. For
                                    // example "05:30:00" shows as "GMT +05:30:00", and "-4:30:00"
                                    // shows as "GMT -4:30:00".
                                    if (!localTimeArray[localIndex].contains("-"))
                                        time = "GMT +" + localTimeArray[localIndex];
                                    else
                                        time = "GMT " + localTimeArray[localIndex];

                                    tvLocal.setText(time);
                                    tvSystemLocal.setText(time);

                                    String h = String.format(Locale.ENGLISH, "%02d", hour);
                                    String m = String.format(Locale.ENGLISH, "%02d", minute);
                                    String s = String.format(Locale.ENGLISH, "%02d", second);
                                    tvSystemTime.setText(year + "-" + (month + 1) + "-" + day + " " + h + ":" + m + ":" + s);
                                    // Replaces any running ticker. Each tick only posts
                                    // UPDATE_DEV_TIME, so the clock update itself runs on the
                                    // handler's thread.
                                    if (timeTimer != null) {
                                        timeTimer.cancel();
                                    }
                                    timeTimer = new Timer();
                                    timeTimer.schedule(new MyTimerTask(), 1000, 1000);
                                    // The NTP mode entry is appended at most once, guarded by
                                    // contains. Once a save has succeeded, setSuccess is true and
                                    // this step is skipped entirely.
                                    if (!setSuccess) {
                                        String timeSync = getText(R.string.dev_time_ntp).toString();
                                        if (!spAdapterList.contains(timeSync)) {
                                            spAdapterList.add(timeSync);
                                            spAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // TimeSyncInterval is reduced to a count: values of 3600 or
                                    // more are divided by 3600, and values of 60 or more by 60.
                                    // For example, "7200" gives 2 and selects index 1 ("2 hours"),
                                    // and "3" gives 3 and selects index 2. A count above 12
                                    // selects nothing.
                                    int size = intervalArray.size();
                                    for (int i = 0; i < size; i++) {
                                        int minute = Integer.parseInt(ntp.TimeSyncInterval);
                                        if (minute >= 60 * 60) {
                                            minute = minute / (60 * 60);
                                        } else if (minute >= 60) {
                                            minute = minute / 60;
                                        }
                                        if (minute == i + 1) {
                                            spInterval.setSelection(i);
                                        }
                                    }
                                    // Selects the server only if its name is in serverArray.
                                    // Otherwise the spinner keeps its current selection.
                                    for (int i = 0, length = serverArray.length; i < length; i++) {
                                        String server = serverArray[i];
                                        if (ntp.ServerName.equals(server)) {
                                            spServer.setSelection(i);
                                        }
                                    }
                                    // spNtp index 0 means enabled and index 1 disabled. Only an
                                    // explicit "false" moves the spinner, so any other value
                                    // leaves it as it was.
                                    if ("false".equals(ntp.Enable)) {
                                        spNtp.setSelection(1);
                                    }
                                    // The zone wheel is rebuilt on every NTP reply so that it
                                    // opens on the freshly computed localIndex.
                                    initLocalNew(v);
                                }
                            } else if (xml.contains(GET_TIME_XML)) {
                                // 请求时间
                                mTime = XmlUtils.parseTime(http);
                                // getDevTime expects "YYYYMMDDThhmmss" and fills year..second.
                                // initTimePickerData then positions the wheels from those fields,
                                // so the order matters.
                                getDevTime(mTime.SystemTime);
                                initTimePickerData(v);
                                // The switch below always calls setSelection, so its choice
                                // replaces whatever these prefix checks picked. For example,
                                // "MMDDYYYYhhmmss" ends at index 3.
                                if (mTime.DateTimeFormat.startsWith("MMDDYYYY")) {
                                    spTimeShowMode.setSelection(1);
                                } else if (mTime.DateTimeFormat.startsWith("DDMMYYYY")) {
                                    spTimeShowMode.setSelection(2);
                                } else if (mTime.DateTimeFormat.startsWith("YYYYMMDD")) {
                                    spTimeShowMode.setSelection(0);
                                }
                                switch (mTime.DateTimeFormat) {
                                    case "YYYYMMDDWhhmmss":
                                        spTimeShowMode.setSelection(0);
                                        break;
                                    case "YYYYMMDDhhmmss":
                                        spTimeShowMode.setSelection(1);
                                        break;
                                    case "MMDDYYYYWhhmmss":
                                        spTimeShowMode.setSelection(2);
                                        break;
                                    case "MMDDYYYYhhmmss":
                                        spTimeShowMode.setSelection(3);
                                        break;
                                    case "DDMMYYYYWhhmmss":
                                        spTimeShowMode.setSelection(4);
                                        break;
                                    case "DDMMYYYYhhmmss":
                                        spTimeShowMode.setSelection(5);
                                        break;
                                    default:
                                        spTimeShowMode.setSelection(0);
                                        break;
                                }
                            } else if (xml.contains(GET_DST_XML)) {
                                // 请求dst
                                btnDST.setVisibility(View.VISIBLE);
                                // The DST tab button stays hidden until the device answers a DST
                                // request. resetBtn then colours both tabs for the current curTag.
                                resetBtn();
                                mDst = XmlUtils.parseDST(http);
                                // Fills the DST switch, spinners and boundary fields from mDst.
                                // mDst must be set before updateDSTTv or any DST wheel listener
                                // runs.
                                initViewByDST();
                            } else if (xml.contains("ResponseStatus")) {
                                // A status reply ends the wait. statusCode "0" counts as success,
                                // and requestURL tells which PUT it answers.
                                handler.removeMessages(TIME_OUT);
                                RESPONSESTATUS status = XmlUtils.parseResponse(http);
                                if (status.requestURL.contains(PUT_TIME_XML)) {
                                    // 保存时间
                                    if ("0".equals(status.statusCode)) {
                                        // A successful time PUT is chained into an NTP PUT built
                                        // from the current ntp. The dialog stays up until the NTP
                                        // status arrives.
                                        String putTime = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
                                        DevicesManage.getInstance().cmd902(dev.getDid(),
                                                putTime, "");
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                } else if (status.requestURL.contains(PUT_NTP_XML)) {
                                    // The NTP status ends the save that began with the time PUT
                                    // (or a direct NTP apply), so the dialog is closed here
                                    // whatever the result.
                                    if (exitDialog != null)
                                        exitDialog.dismiss();
                                    // 保存NTP
                                    if ("0".equals(status.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                        // Stops later NTP replies from appending the NTP mode
                                        // option again.
                                        setSuccess = true;
                                        // After three seconds UPDATE_DEV_TIME_BY_SET asks again
                                        // for time and NTP, so the panel shows what the device
                                        // stored.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                handler.sendEmptyMessage(UPDATE_DEV_TIME_BY_SET);
                                            }
                                        }, 3000);
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                } else if (status.requestURL.contains(PUT_DST_XML)) {
                                    //保存DST
                                    if (exitDialog != null)
                                        exitDialog.dismiss();
                                    // DST saves end here. There is no re-fetch, and mDst keeps the
                                    // values that were sent.
                                    if ("0".equals(status.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it handles messages on the thread that
     * constructs the fragment. The timer task, the receiver and the reconnect callback all post
     * work here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fetches time and NTP again after a save or a reconnect. DST is not asked for
                // again.
                case UPDATE_DEV_TIME_BY_SET:
                    DevicesManage.getInstance().cmd902(dev.getDid(),
                            GET_TIME, "");
                    DevicesManage.getInstance().cmd902(dev.getDid(),
                            GET_NTP, "");
                    break;
                // Advances the local copy of the device clock by exactly 1000 ms per tick without
                // asking the device. Drift grows until the next NTP reply rebuilds devCalendar.
                case UPDATE_DEV_TIME:
                    long cm = devCalendar.getTimeInMillis();
                    devCalendar.setTimeInMillis(cm + 1000);
                    int setYear = devCalendar.get(Calendar.YEAR);
                    int setMonth = devCalendar.get(Calendar.MONTH);
                    int setDay = devCalendar.get(Calendar.DATE);
                    String setHour = String.format(Locale.ENGLISH, "%02d", devCalendar.get(Calendar.HOUR_OF_DAY));
                    String setMinute = String.format(Locale.ENGLISH, "%02d", devCalendar.get(Calendar.MINUTE));
                    String setSecond = String.format(Locale.ENGLISH, "%02d", devCalendar.get(Calendar.SECOND));

                    tvSystemTime.setText(setYear + "-" + (setMonth + 1)
                            + "-" + setDay + " " + setHour + ":"
                            + setMinute + ":" + setSecond);
                    break;
                // Fires only if no reply removed it in time (12 s at start, 10 s after each
                // apply). It closes the dialog and finishes the host activity.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
            }
        }
    };
    /**
     * Set after a successful NTP save or a reconnect. The receiver reads it when deciding whether
     * to add the NTP mode option.
     */
    private boolean setSuccess = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view and builds the static spinner adapters. Device data is not touched yet:
        // mTime, ntp and mDst stay null until replies arrive, and the listeners below check for
        // that where they use them.
        v = inflater.inflate(R.layout.fragment_dev_timing, container, false);

        tvLocal = v.findViewById(R.id.frag_dev_timing_local);

        btnApply = v.findViewById(R.id.frag_dev_timing_apply);

        spMode = v.findViewById(R.id.dev_time_sp);
        spInterval = v.findViewById(R.id.dev_time_interval);

        layoutInteval = v.findViewById(R.id.time_ntp_interval_layout);

        spServer = v.findViewById(R.id.dev_time_server);

        layoutZone = v.findViewById(R.id.dev_time_zone_layout);
        layoutTime = v.findViewById(R.id.dev_time_layout);
        layoutNtp = v.findViewById(R.id.dev_ntp_layout);
        layoutSystemTime = v.findViewById(R.id.dev_time_systemtime_layout);
        layoutNTPOthers = v.findViewById(R.id.dev_ntp_others_layout);
        layoutDST = v.findViewById(R.id.dev_dst_layout);
        layoutDSTOhters = v.findViewById(R.id.dev_dst_other_layout);
        layoutShowMode = v.findViewById(R.id.layout_showMode);

        tvSystemLocal = v.findViewById(R.id.dev_time_systemtime_local);
        tvSystemTime = v.findViewById(R.id.dev_time_systemtime_time);


        spNtp = v.findViewById(R.id.dev_time_ntp_enable);

        spDSTDiff = v.findViewById(R.id.dev_dst_diff);
        spDSTMode = v.findViewById(R.id.dev_dst_mode);
        spTimeShowMode = v.findViewById(R.id.dev_time_showMode);

        tvDSTStart = v.findViewById(R.id.dev_dst_start);
        tvDSTEnd = v.findViewById(R.id.dev_dst_stop);

        btnDate = v.findViewById(R.id.frag_dev_time_date);
        btnDST = v.findViewById(R.id.frag_dev_time_dst);
        layoutMode = v.findViewById(R.id.frag_time_mode_layout);
        sb_dev_time_dst_enable = v.findViewById(R.id.sb_dev_time_dst_enable);


        scrollView = v.findViewById(R.id.scrollView);
        TextView textView = tvDSTEnd;
        // Reads the label's text size in pixels so the string wheels can use the same size.
        defaultFontSize = (int) textView.getTextSize();
        // Upper bound for the year wheels. START_YEAR is set to 1900 a few lines below.
        END_YEAR = 2028;
        context = getActivity();

        // Show type 0 keeps every date and time wheel visible. "00:00" makes setCurrentDate match
        // only the hour:minute pattern, so it zeroes hour and minute and leaves the date fields
        // alone.
        setIsShowtype(0);
        setCurrentDate("00:00");
        setStartYear(1900);

        spAdapterList = new ArrayList<>();

        // spMode starts with two entries, sync and manual. The receiver may later add the NTP
        // entry as position 2.
        spAdapterList.add(getString(R.string.dev_time_sync));
        spAdapterList.add(getString(R.string.dev_time_manual));

        // Index 0 is a 1-hour DST shift and index 1 a 2-hour shift. checkDSTDate maps these to
        // 3600 and 7200 seconds.
        diffArray = new String[]{1 + " " + getString(R.string.Hour_), 2 + " " + getString(R.string.Hour_)};
        // Fills the month, week and weekday lists before any DST week picker or updateDSTTv can
        // read them.
        initDSTWeekDate();
        spAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, spAdapterList);
        spMode.setAdapter(spAdapter);
        // Switches panels per mode. Position 1 is refused with a toast and a reset to 0 unless NTP
        // has loaded and is disabled, so manual time is only editable while the device is not
        // syncing by NTP.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    layoutShowMode.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_time_sync_save));
                } else if (position == 1) {
                    if (ntp != null && "false".equals(ntp.Enable)) {
                        layoutSystemTime.setVisibility(View.GONE);
                        layoutZone.setVisibility(View.VISIBLE);
                        layoutTime.setVisibility(View.VISIBLE);
                        layoutNtp.setVisibility(View.GONE);
                        layoutDST.setVisibility(View.GONE);
                        layoutShowMode.setVisibility(View.VISIBLE);
                        btnApply.setText(getString(R.string.save));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.time_manual_tip));
                        spMode.setSelection(0);
                    }
                } else if (position == 2) {
                    // NTP mode shows the zone wheel and NTP settings, and hides the manual date
                    // wheels and the format spinner.
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    layoutDST.setVisibility(View.GONE);
                    layoutShowMode.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // NTP enabled (index 0) shows the server, interval and zone rows. Disabled hides them.
        spNtp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
        // Only shows or hides the DST detail rows. The switch state is copied into mDst.Enable
        // later by checkDSTDate.
        sb_dev_time_dst_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchBtn, boolean b) {
                if (b) {
                    layoutDSTOhters.setVisibility(View.VISIBLE);
                } else
                    layoutDSTOhters.setVisibility(View.GONE);
            }
        });
        // Keeps mDst.Mode and dstMode in step with the spinner. It also redraws the boundary
        // labels in the matching form, and is skipped until mDst exists.
        spDSTMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mDst != null) {
                    if (position == 1) {
                        mDst.Mode = "week";
                        dstMode = DST_DATE_START;
                    } else {
                        mDst.Mode = "date";
                        dstMode = DST_TIME_START;
                    }
                    updateDSTTv();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // time sp
        for (int i = 1; i < 13; i++) {
            // Builds 12 hourly entries. The receiver's interval loop matches a count to index
            // count - 1.
            intervalArray.add(i + " " + getString(R.string.Hour_));
        }
        ArrayAdapter<String> intervalAdp = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, intervalArray);
        intervalAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spInterval.setAdapter(intervalAdp);
        List<String> list = new ArrayList<>();
        for (String s : serverArray) {
            list.add(s);
        }
        ArrayAdapter<String> serverAdp = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, list);
        serverAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServer.setAdapter(serverAdp);
        ArrayAdapter<String> diffAdp = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, diffArray);
        diffAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDSTDiff.setAdapter(diffAdp);
        spDSTMode.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_dst_mode)));
        spTimeShowMode.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_time_show_mode)));
        // Uses the enable/disable string array for the NTP switch spinner: index 0 is enabled and
        // index 1 disabled, as the NTP apply branch expects.
        spNtp.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_email_enable)));
        return v;
    }

    /**
     * Looks up the device and registers for replies, then sends the three GET requests. It then
     * blocks the screen with a non-cancelable dialog until a reply or the 12-second timeout.
     */
    @Override
    protected void initData() {

        mAcitivity = getActivity();
        btnApply.setOnClickListener(this);
        tvDSTStart.setOnClickListener(this);
        tvDSTEnd.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnDST.setOnClickListener(this);

        // position must be set through setPosition before this runs. A null dev only skips the NVR
        // check, and the cmd902 calls below dereference dev.
        dev = FList.getInstance().get(position);
        if (dev != null) {
            // For NVR devices the NTP interval row stays hidden. The interval value sent is still
            // taken from spInterval's current selection.
            if ("NVR".equalsIgnoreCase(dev.getDtype())) {
                layoutInteval.setVisibility(View.GONE);
            }
        }
        // The receiver is registered before any request goes out, so an early reply is not lost.
        regFilter();

        // City labels in the same order as localTimeArray. Index i of one names index i of the
        // other, and the zone wheel shows these labels.
        localCityArray = new String[]{
                getString(R.string.timeZoneCity_12), getString(R.string.timeZoneCity_11),
                getString(R.string.timeZoneCity_10), getString(R.string.timeZoneCity_9_half),
                getString(R.string.timeZoneCity_9), getString(R.string.timeZoneCity_8),
                getString(R.string.timeZoneCity_7), getString(R.string.timeZoneCity_6),
                getString(R.string.timeZoneCity_5), getString(R.string.timeZoneCity_4_half),
                getString(R.string.timeZoneCity_4), getString(R.string.timeZoneCity_3_half),
                getString(R.string.timeZoneCity_3), getString(R.string.timeZoneCity_2),
                getString(R.string.timeZoneCity_1), getString(R.string.timeZoneCity0),
                getString(R.string.timeZoneCity1), getString(R.string.timeZoneCity2),
                getString(R.string.timeZoneCity3), getString(R.string.timeZoneCity3_half),
                getString(R.string.timeZoneCity4), getString(R.string.timeZoneCity4_half),
                getString(R.string.timeZoneCity5), getString(R.string.timeZoneCity5_half),
                getString(R.string.timeZoneCity5_45), getString(R.string.timeZoneCity6),
                getString(R.string.timeZoneCity6_half), getString(R.string.timeZoneCity7),
                getString(R.string.timeZoneCity8), getString(R.string.timeZoneCity8_half),
                getString(R.string.timeZoneCity8_45), getString(R.string.timeZoneCity9),
                getString(R.string.timeZoneCity9_half), getString(R.string.timeZoneCity10),
                getString(R.string.timeZoneCity10_half), getString(R.string.timeZoneCity11),
                getString(R.string.timeZoneCity12), getString(R.string.timeZoneCity13),
        };
        // Offsets from -12:00 to +13:00, including the half- and three-quarter-hour zones. The
        // order must match localCityArray entry for entry.
        localTimeArray = new String[]{"-12:00:00", "-11:00:00", "-10:00:00",
                "-9:30:00", "-9:00:00", "-8:00:00", "-7:00:00", "-6:00:00",
                "-5:00:00", "-4:30:00", "-4:00:00", "-3:30:00", "-3:00:00",
                "-2:00:00", "-1:00:00", "00:00:00", "01:00:00", "02:00:00",
                "03:00:00", "03:30:00", "04:00:00", "04:30:00", "05:00:00",
                "05:30:00", "05:45:00", "06:00:00", "06:30:00", "07:00:00",
                "08:00:00", "08:30:00", "08:45:00", "09:00:00", "09:30:00",
                "10:00:00", "10:30:00", "11:00:00", "12:00:00", "13:00:00",};

        // The three replies can arrive in any order. Each is routed by content in the receiver,
        // and the first NTP, status or unsupported reply cancels the timeout.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DST, "");

        // The dialog is built once and reused for every later request. Because it is
        // non-cancelable, only a reply, the timeout, onOffline or onPause closes it.
        if (null == exitDialog) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);

        }
        exitDialog.show();
        // Gives the initial requests 12 seconds. Each apply resets this to 10 seconds.
        handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 12);
    }

    /**
     * Dispatches the apply button, the two DST boundary labels and the two tab buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_timing_apply:
                // Nothing can be sent until the time reply has filled mTime. This guard also
                // covers the DST tab, which needs mDst as well.
                if (mTime == null)
                    return;
                if (TIME_SET_DATE.equals(curTag)) {
                    // Sync mode takes the phone's current wall clock and shifts it into the
                    // device's zone. The result is sent as the new device time, and the device's
                    // NTP reply for zone data is not changed.
                    if (spMode.getSelectedItemPosition() == 0) {
                        //sync gmt set first
                        Calendar now = Calendar.getInstance();
                        TimeZone timeZone = now.getTimeZone();
                        year = now.get(Calendar.YEAR);
                        month = now.get(Calendar.MONTH);
                        day = now.get(Calendar.DAY_OF_MONTH);
                        hour = now.get(Calendar.HOUR_OF_DAY);
                        minute = now.get(Calendar.MINUTE);
                        // The phone's raw offset without daylight saving, in milliseconds. For
                        // example, a phone at UTC+8 gives 28,800,000.
                        zoneOffset = timeZone.getRawOffset();
                        String gmt = localTimeArray[localIndex];
                        StringBuilder gmtBuilder = new StringBuilder("GMT");
                        if (gmt.contains("-")) {
                            gmtBuilder.append(gmt);
                        } else {
                            gmtBuilder.append("+");
                            gmtBuilder.append(gmt);
                        }
                        // The zone ID is "GMT" plus the signed offset string from localTimeArray.
                        // set() keeps the current seconds, because only year to minute are passed.
                        Calendar temp = Calendar.getInstance(TimeZone.getTimeZone(gmtBuilder.toString()));
                        temp.set(year, month, day, hour, minute);
                        long tempTimeInMills = temp.getTimeInMillis();
                        // The shift is the device zone offset minus the phone's raw offset. For
                        // example, a device at +5:30 (19,800,000) with a phone at +8 (28,800,000)
                        // gives -9,000,000 ms, so the time moves back 2.5 hours.
                        long zoneMills = getLocalTime2ZoneMill(localIndex) - zoneOffset;
                        temp.setTimeInMillis(tempTimeInMills + zoneMills);
                        year = temp.get(Calendar.YEAR);
                        month = temp.get(Calendar.MONTH);
                        day = temp.get(Calendar.DAY_OF_MONTH);
                        hour = temp.get(Calendar.HOUR_OF_DAY);
                        minute = temp.get(Calendar.MINUTE);
                        second = temp.get(Calendar.SECOND);
                        String m = String.format(Locale.ENGLISH, "%02d", (month + 1));
                        String d = String.format(Locale.ENGLISH, "%02d", day);
                        String h = String.format(Locale.ENGLISH, "%02d", hour);
                        String min = String.format(Locale.ENGLISH, "%02d", minute);
                        String xiao = String.format(Locale.ENGLISH, "%02d", second);
                        // Builds the device format "YYYYMMDDThhmmss" with two-digit fields. For
                        // example, month index 2, day 5 and 9:07:03 give "0305T090703" after the
                        // year.
                        mTime.SystemTime = year + m + d + "T" + h + min + xiao;
                        String xml = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);
                        DevicesManage.getInstance().cmd902(dev.getDid(),
                                xml, "");

                        // Registers for offline events only on time saves. onOffline then
                        // reconnects and re-fetches.
                        DevicesManage.getInstance().regStreamOfflineListener(dev.getDid(), this);

                        exitDialog.show();
                        // Removes any pending timeout first, so only one TIME_OUT is queued for
                        // this request.
                        handler.removeMessages(TIME_OUT);
                        handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 10);
                    } else if (spMode.getSelectedItemPosition() == 1) {

                        // Manual mode sends the year..second fields exactly as the wheel listeners
                        // left them. second is whatever the last time reply or sync apply set.
                        String m = String.format(Locale.ENGLISH, "%02d", (month + 1));
                        String d = String.format(Locale.ENGLISH, "%02d", day);
                        String h = String.format(Locale.ENGLISH, "%02d", hour);
                        String min = String.format(Locale.ENGLISH, "%02d", minute);
                        String xiao = String.format(Locale.ENGLISH, "%02d", second);
                        mTime.SystemTime = year + m + d + "T" + h + min + xiao;
                        // Format spinner index to device format. Even indexes include the weekday
                        // "W" and odd ones omit it. The order must match the receiver's switch,
                        // and out-of-range indexes fall back to index 0's format.
                        switch (spTimeShowMode.getSelectedItemPosition()) {
                            case 0:
                                mTime.DateTimeFormat = "YYYYMMDDWhhmmss";
                                break;
                            case 1:
                                mTime.DateTimeFormat = "YYYYMMDDhhmmss";
                                break;
                            case 2:
                                mTime.DateTimeFormat = "MMDDYYYYWhhmmss";
                                break;
                            case 3:
                                mTime.DateTimeFormat = "MMDDYYYYhhmmss";
                                break;
                            case 4:
                                mTime.DateTimeFormat = "DDMMYYYYWhhmmss";
                                break;
                            case 5:
                                mTime.DateTimeFormat = "DDMMYYYYhhmmss";
                                break;
                            default:
                                mTime.DateTimeFormat = "YYYYMMDDWhhmmss";
                                break;
                        }

                        String xml = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);

                        DevicesManage.getInstance().cmd902(dev.getDid(),
                                xml, "");

                        DevicesManage.getInstance().regStreamOfflineListener(dev.getDid(), this);

                        exitDialog.show();
                        handler.removeMessages(TIME_OUT);
                        handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 10);
                    } else if (spMode.getSelectedItemPosition() == 2) {
                        // NTP
                        if (spNtp.getSelectedItemPosition() == 0) {
                            // Builds the NTP body from the spinners. Only enable, server, interval
                            // and zone are changed, and the rest of ntp is sent as the device
                            // returned it.
                            ntp.Enable = "true";
                        } else {
                            ntp.Enable = "false";
                        }
                        int serverPos = spServer.getSelectedItemPosition();
                        int intervalPos = spInterval.getSelectedItemPosition();
                        ntp.ServerName = serverArray[serverPos];
                        // Keeps only the number before the space. For example, "3 hours" sends
                        // "3".
                        ntp.TimeSyncInterval = intervalArray.get(intervalPos).toString().split(" ")[0];
                        // Zone strings are "CST-" plus the offset. For example, "05:30:00" gives
                        // "CST-05:30:00" and "-4:00:00" gives "CST--4:00:00", the two forms
                        // getDevCal parses.
                        if (localWheelSelection == 0) {
                            ntp.TimeZone = "CST-" + localTimeArray[localIndex];
                        } else {
                            ntp.TimeZone = "CST-" + localTimeArray[localWheelSelection];
                        }
                        String xml = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
                        DevicesManage.getInstance().cmd902(dev.getDid(),
                                xml, "");
                        exitDialog.show();
                        handler.removeMessages(TIME_OUT);
                        handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 10);
                    }

                } else if (TIME_SET_DST.equals(curTag)) {
                    // checkDSTDate also writes Enable and TimeDifference into mDst. Those writes
                    // stay even when the check fails and nothing is sent.
                    if (!checkDSTDate()) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_dst_date_error));
                        return;
                    }
                    String dst = PUT_DST + "\r\n\r\n" + PutXMLString.getTimeDSTXml(mDst);
                    DevicesManage.getInstance().cmd902(dev.getDid(), dst, "");
                    exitDialog.show();
                    handler.removeMessages(TIME_OUT);
                    handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 10);
                }
                break;
            case R.id.dev_dst_start:
                // spDSTMode index 1 opens the week-style picker and index 0 the fixed-date picker.
                // dstMode records which boundary the picker edits.
                if (spDSTMode.getSelectedItemPosition() == 1) {
                    dstMode = DST_DATE_START;
                    showDSTPopDate();
                } else {
                    dstMode = DST_TIME_START;
                    showDSTPopTime();
                }
                break;
            case R.id.dev_dst_stop:
                if (spDSTMode.getSelectedItemPosition() == 1) {
                    dstMode = DST_DATE_END;
                    showDSTPopDate();
                } else {
                    dstMode = DST_TIME_END;
                    showDSTPopTime();
                }
                break;
            // Restores the panel for the current spMode when the date tab is shown again. Sync
            // mode falls to the last else branch.
            case R.id.frag_dev_time_date:
                curTag = TIME_SET_DATE;
                resetBtn();
                int mode = spMode.getSelectedItemPosition();
                layoutMode.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    layoutShowMode.setVisibility(View.VISIBLE);
                    layoutNtp.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                } else if (mode == 2) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    layoutDST.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                } else {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                }
                break;
            // The DST tab hides every date, zone and NTP panel and the mode spinner, leaving only
            // the DST rows.
            case R.id.frag_dev_time_dst:
                curTag = TIME_SET_DST;
                resetBtn();
                layoutMode.setVisibility(View.GONE);
                layoutSystemTime.setVisibility(View.GONE);
                layoutZone.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                layoutNtp.setVisibility(View.GONE);
                layoutShowMode.setVisibility(View.GONE);
                layoutDST.setVisibility(View.VISIBLE);
                btnApply.setText(getString(R.string.save));
                break;

        }
    }

    @Override
    protected String[] getActions() {
        // Reports the reconnect manager's action list as this fragment's actions.
        return ReConnectManager.ACTIONS;
    }


    /**
     * Starts a reconnect for uid. Only success does anything here: it marks setSuccess and
     * re-fetches time and NTP.
     */
    private void connDevice(String uid) {
        ReConnectManager.getInstance().init(mActivity, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                // Reaches the handler rather than sending directly, so the re-fetch runs on the
                // handler's thread.
                setSuccess = true;
                handler.sendEmptyMessage(UPDATE_DEV_TIME_BY_SET);

            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
            }
        }).Conn(uid);
    }

    /**
     * Listens only for the config reply action that the receiver's switch handles.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mAcitivity, receiver, filter);
    }

    /**
     * Copies mDst into the DST controls and into the start*, end* and week* fields. For the
     * date-mode fields it uses the phone's current year whatever year the device sent.
     */
    private void initViewByDST() {
        if ("true".equals(mDst.Enable)) {
            sb_dev_time_dst_enable.setChecked(true);
            layoutDSTOhters.setVisibility(View.VISIBLE);
        } else {
            sb_dev_time_dst_enable.setChecked(false);
            layoutDSTOhters.setVisibility(View.GONE);
        }
        if ("week".equals(mDst.Mode)) {
            spDSTMode.setSelection(1);
        } else {
            spDSTMode.setSelection(0);
        }
        // TimeDifference is in seconds, so "7200" / 3600 = 2 selects the 2-hour entry. Any other
        // value, "3600" included, selects 1 hour.
        if (Integer.parseInt(mDst.TimeDifference) / 3600 == 2) {
            spDSTDiff.setSelection(1);
        } else {
            spDSTDiff.setSelection(0);
        }
        // Date mode strings look like "YYYYMMDDThhmmss". Characters 4-6 are the month, 6-8 the
        // day, and after the T come hour, minute and second.
        String startTimeS = mDst.DateModeStart.split("T")[0];
        String startHN_H = mDst.DateModeStart.split("T")[1];
        Calendar calendar = Calendar.getInstance();
        startY = calendar.get(Calendar.YEAR);
        startM = Integer.parseInt(startTimeS.substring(4, 6));
        // A month outside 1 to 12 is treated as unset. The boundary then falls back to the phone's
        // current month and day and the device clock's current time of day.
        if (startM >= 1 && startM <= 12) {
            startD = Integer.parseInt(startTimeS.substring(6, 8));
            startH = Integer.parseInt(startHN_H.substring(0, 2));
            startm = Integer.parseInt(startHN_H.substring(2, 4));
            startS = Integer.parseInt(startHN_H.substring(4, 6));
        } else {
            startM = calendar.get(Calendar.MONTH) + 1;
            startD = calendar.get(Calendar.DATE);
            startH = devCalendar.get(Calendar.HOUR_OF_DAY);
            startm = devCalendar.get(Calendar.MINUTE);
            startS = devCalendar.get(Calendar.SECOND);
        }
        String endTimeS = mDst.DateModeStop.split("T")[0];
        String endHN_H = mDst.DateModeStop.split("T")[1];
        // As with the start boundary, the end year comes from the phone and not from DateModeStop.
        endY = calendar.get(Calendar.YEAR);
        endM = Integer.parseInt(endTimeS.substring(4, 6));
        if (endM >= 1 && endM <= 12) {
            endD = Integer.parseInt(endTimeS.substring(6, 8));
            endH = Integer.parseInt(endHN_H.substring(0, 2));
            endm = Integer.parseInt(endHN_H.substring(2, 4));
            endS = Integer.parseInt(endHN_H.substring(4, 6));
        } else {
            endM = calendar.get(Calendar.MONTH) + 1;
            endD = calendar.get(Calendar.DATE);
            endH = devCalendar.get(Calendar.HOUR_OF_DAY);
            endm = devCalendar.get(Calendar.MINUTE);
            endS = devCalendar.get(Calendar.SECOND);
        }

        String week_start = mDst.WeekModeStart;
        // Week strings are "M-W-D-h-m-s" with six dash-separated integers. For example,
        // "3-2-0-2-0-0" is month 3, week index 2, weekday index 0 (Sun), 02:00:00.
        String[] ws = week_start.split("-");
        weekStartM = Integer.parseInt(ws[0]);
        weekStartW = Integer.parseInt(ws[1]);
        weekStartD = Integer.parseInt(ws[2]);
        weekStartH = Integer.parseInt(ws[3]);
        weekStartm = Integer.parseInt(ws[4]);
        weekStartS = Integer.parseInt(ws[5]);

        String week_end = mDst.WeekModeStop;
        String[] we = week_end.split("-");
        weekEndM = Integer.parseInt(we[0]);
        weekEndW = Integer.parseInt(we[1]);
        weekEndD = Integer.parseInt(we[2]);
        weekEndH = Integer.parseInt(we[3]);
        weekEndm = Integer.parseInt(we[4]);
        weekEndS = Integer.parseInt(we[5]);

        // Matches dstMode to the stored mode so that updateDSTTv shows the right form before the
        // user touches anything.
        if ("week".equals(mDst.Mode)) {
            dstMode = DST_DATE_START;
        } else {
            dstMode = DST_TIME_START;
        }
        updateDSTTv();

    }

    public int getPosition() {
        return position;
    }

    /**
     * initData reads the FList entry at this index, so a value set after initData runs does not
     * change dev.
     */
    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Fills date and time fields from text. Each pattern that finds a match overwrites what the
     * earlier ones set, so the last match wins. The separator class also accepts "|". A string
     * with no match leaves every field as it was.
     */
    public void setCurrentDate(String currentDate) {
        Pattern p = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})");
        Pattern p1 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2})");
        Pattern p2 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})");
        Pattern p3 = Pattern.compile("(\\d{1,2}):(\\d{1,2})");
        Matcher m = p.matcher(currentDate);
        Matcher m1 = p1.matcher(currentDate);
        Matcher m2 = p2.matcher(currentDate);
        Matcher m3 = p3.matcher(currentDate);
        // Month is stored 0-based. For example, a month group of "3" gives month 2.
        if (m.find()) {
            year = Integer.parseInt(m.group(1));
            month = Integer.parseInt(m.group(2)) - 1;
            day = Integer.parseInt(m.group(3));
            hour = Integer.parseInt(m.group(4));
            minute = Integer.parseInt(m.group(5));
        }
        if (m1.find()) {
            year = Integer.parseInt(m1.group(1));
            month = Integer.parseInt(m1.group(2)) - 1;
            day = Integer.parseInt(m1.group(3));
            hour = Integer.parseInt(m1.group(4));
        }
        if (m2.find()) {
            year = Integer.parseInt(m2.group(1));
            month = Integer.parseInt(m2.group(2)) - 1;
            day = Integer.parseInt(m2.group(3));
        }
        // The hour:minute pattern also matches the time inside a full date-time string, setting
        // the same values again.
        if (m3.find()) {
            hour = Integer.parseInt(m3.group(1));
            minute = Integer.parseInt(m3.group(2));
        }
    }

    /**
     * 返回选中的时间值
     *
     * @return
     */
    public String showTime(int isShowType) {
        // Shows type 0 as date with hour and minute, 1 as date with hour, 2 as date only and 3 as
        // time only. Any other type returns the previous selectTime unchanged.
        switch (isShowType) {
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
     * Rebuilds the zone wheel from localCityArray, opening it on localIndex. It needs ntp to be
     * non-null, because every selection writes the zone back into ntp right away.
     */
    private void initLocalNew(View v) {
        WheelViewAndScollView localWheel = v.findViewById(R.id.dev_time_string_wheel);
        localWheel.setScrollView(scrollView);
        List<String> datas = new ArrayList<>();
        int length = localCityArray.length;
        for (int i = 0; i < length; i++) {
            datas.add(localCityArray[i]);
        }
        // Five rows are visible. Text uses the label size taken in initView, and setScrollView
        // lets the wheel coordinate with the enclosing ScrollView.
        localWheel.lists(datas).fontSize(defaultFontSize).showCount(5).select(localIndex).listener(new WheelViewAndScollView.OnWheelViewItemSelectListener() {
            @Override
            public void onItemSelect(int i) {
                localWheelSelection = i;
                // Writes the zone into ntp right away, so an NTP apply or a later time-then-NTP
                // save sends this zone even if the user never presses apply in NTP mode.
                ntp.TimeZone = "CST-" + localTimeArray[i];
                if (localTimeArray[i].contains("-")) {
                    String z = "GMT" + localTimeArray[i];
                    tvLocal.setText(z);
                } else {
                    String z = "GMT+" + localTimeArray[i];
                    tvLocal.setText(z);
                }
            }
        }).build();

    }

    /**
     * Sets up the manual date wheels from year..minute and keeps those fields in step as the
     * wheels move. Each listener also redraws the summary text through showTime.
     */
    private void initTimePickerData(View view) {
        String[] date_big = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] date_little = new String[]{"4", "6", "9", "11"};
        List<String> list_big = Arrays.asList(date_big);
        List<String> list_little = Arrays.asList(date_little);

        time_select_date = view.findViewById(R.id.time_select_date);
        selectTime = showTime(isShowtype);
        time_select_date.setText(selectTime);

        final com.velleno.p6slite.view.WheelViewAndScollView wv_year = view.findViewById(R.id.year);
        wv_year.setScrollView(scrollView);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR)); // 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel(getString(R.string.dev_timing_year));// 添加文字
        int startYear = year - END_YEAR;
        wv_year.setCurrentItem(startYear - 1);// 初始化时显示的数据
        final com.velleno.p6slite.view.WheelViewAndScollView wv_month = view.findViewById(R.id.month);
        wv_month.setScrollView(scrollView);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel(getString(R.string.dev_timing_month));// 添加文字
        // The month wheel runs 1 to 12, so a 0-based month is already the right item index.
        wv_month.setCurrentItem(month);

        final com.velleno.p6slite.view.WheelViewAndScollView wv_hours = view.findViewById(R.id.hour);
        wv_hours.setScrollView(scrollView);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel(getString(R.string.dev_timing_hour));// 添加文字
        wv_hours.setCurrentItem(hour);

        final com.velleno.p6slite.view.WheelViewAndScollView wv_minutes = view.findViewById(R.id.minute);
        wv_minutes.setScrollView(scrollView);
        wv_minutes.setVisibility(View.VISIBLE);
        wv_minutes.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minutes.setCyclic(true);
        wv_minutes.setLabel(getString(R.string.dev_timing_minute));// 添加文字
        wv_minutes.setCurrentItem(minute);
        wv_minutes.addChangingListener(new OnWheelAndScollChangedListener() {
            @Override
            public void onChanged(com.velleno.p6slite.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        });
        final com.velleno.p6slite.view.WheelViewAndScollView wv_day = view.findViewById(R.id.day);
        wv_day.setScrollView(scrollView);
        // Day count comes from month and year: months 1, 3, 5, 7, 8, 10 and 12 get 31 days, and 4,
        // 6, 9 and 11 get 30. February gets 29 in leap years (divisible by 4 but not 100, or by
        // 400) and 28 otherwise. For example, 2000 gets 29 and 1900 gets 28.
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel(getString(R.string.dev_timing_day));// 添加文字
        // Day items start at 1, so item index is day - 1.
        wv_day.setCurrentItem(day - 1);
        // 添加"年"监听
        OnWheelAndScollChangedListener wheelListener_year = new OnWheelAndScollChangedListener() {
            public void onChanged(com.velleno.p6slite.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                // Converts the wheel item back to a year by adding START_YEAR. For example, item
                // 100 gives 2000, so February then has 29 days.
                year = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        // 添加"月"监听
        OnWheelAndScollChangedListener wheelListener_month = new OnWheelAndScollChangedListener() {
            public void onChanged(com.velleno.p6slite.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                // month is briefly 1-based here for the lookup, then set back to 0-based below.
                // For example, newValue 1 gives 2 (February) for the check, and month ends at 1.
                int n_month = newValue + 1;
                month = n_month;
                if (list_big.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                month = month - 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };


        OnWheelAndScollChangedListener wheelListener_day = new OnWheelAndScollChangedListener() {
            public void onChanged(com.velleno.p6slite.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                // Day wheel items start at 1, so item 0 is day 1.
                day = newValue + 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };


        OnWheelAndScollChangedListener wheelListener_hour = new OnWheelAndScollChangedListener() {
            public void onChanged(com.velleno.p6slite.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hours.addChangingListener(wheelListener_hour);


        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = 0;
        // All five wheels use one pixel size from a dimension resource, replacing whatever default
        // the wheel had.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_minutes.TEXT_SIZE = textSize;

        // Hides the wheels the show type does not use. With type 0, as set in initView, all of
        // them stay visible.
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
                wv_minutes.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                wv_minutes.setVisibility(View.GONE);
                wv_hours.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
        }
    }

    private void setIsShowtype(int isShowtype) {
        this.isShowtype = isShowtype;
    }

    private void setStartYear(int START_YEAR) {
        this.START_YEAR = START_YEAR;
    }

    /**
     * Stops the one-second timer so it no longer posts ticks after the fragment is gone. The
     * receiver is removed through the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    /**
     * Save-icon callback from the activity. It sends year..minute in the gmtString hour zone
     * through setDeviceSysTime and then waits for a reply like the other applies. For example,
     * gmtString "8" builds "GMT+8:00".
     */
    @Override
    public void callback() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(year, month, day, hour, minute);
        String gmt = "";
        if (gmtString != null) {
            int gmt_ = Integer.parseInt(gmtString);
            if (gmt_ >= 0) {
                gmt = "GMT+" + gmtString + ":00";
            } else {
                gmt = "GMT" + gmtString + ":00";
            }
        }
        TimeZone timeZone = TimeZone.getTimeZone(gmt);
        calendar.setTimeZone(timeZone);
        long deviceTime = calendar.getTimeInMillis();
        if (!sameClick) {
            // Shifts by the change in whole hours. For example, gmtString "8" and lastModifyGMT
            // "5" add 3 × 3,600,000 = 10,800,000 ms.
            calendar.setTimeInMillis(deviceTime + (Integer.parseInt(gmtString) - Integer.parseInt(lastModifyGMT)) * 60 * 60 * 1000);
        }
        DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), calendar);
        exitDialog.show();
        handler.removeMessages(TIME_OUT);
        handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 10);
    }

    /**
     * Called when the device stream drops after a time save. It closes the dialog on the UI thread
     * and cancels the timeout, then disconnects and starts a reconnect that re-fetches on success.
     */
    @Override
    public void onOffline(int errorId) {
        mAcitivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exitDialog != null)
                    exitDialog.dismiss();
            }
        });
        handler.removeMessages(TIME_OUT);
        DevicesManage.getInstance().disconnectDevice(dev.getDid());
        connDevice(dev.getDid());
    }

    /**
     * Parses "YYYYMMDDThhmmss" into the shared fields, with a 0-based month. A string without "T"
     * or shorter than these positions throws.
     */
    private void getDevTime(String sDateTime) {
        String sDate = sDateTime.split("T")[0];
        String sTime = sDateTime.split("T")[1];
        // calendar
        year = Integer.parseInt(sDate.substring(0, 4));
        month = Integer.parseInt(sDate.substring(4, 6)) - 1;
        day = Integer.parseInt(sDate.substring(6, 8));
        hour = Integer.parseInt(sTime.substring(0, 2));
        minute = Integer.parseInt(sTime.substring(2, 4));
        second = Integer.parseInt(sTime.substring(4, 6));
    }

    /**
     * Parses an NTP zone of the form "CST-<offset>". It finds the matching localTimeArray index,
     * then builds devCalendar from year..second with the zone's hour and minute as its raw offset.
     */
    private void getDevCal(String sTimeZone) {
        int length = localTimeArray.length;
        String[] t = sTimeZone.split("-");
        String localStr = "";
        // A positive offset splits into two parts: "CST-5:30:00" gives "5:30:00", which is padded
        // to "05:30:00". A negative offset leaves an empty part between the dashes: "CST--4:30:00"
        // splits into three parts and rebuilds "-4:30:00" without padding, as localTimeArray
        // stores it.
        if (t.length == 2) {
            // +
            String s = t[1];
            localStr = s.split(":")[0];
            if (localStr.length() == 1) {
                localStr = "0" + localStr;
            }
            localStr += ":" + s.split(":")[1] + ":" + s.split(":")[2];


        } else {
            // -
            String s = t[2];
            localStr = "-" + s.split(":")[0] + ":" + s.split(":")[1] + ":" + s.split(":")[2];

        }
        // Keeps the last matching index. If nothing matches, localIndex keeps its previous value.
        for (int i = 0; i < length; i++) {
            if (localTimeArray[i].equals(localStr))
                localIndex = i;
        }
        // only for h m S
        sTimeZone = sTimeZone.substring(4, sTimeZone.length());
        // Drops the "CST-" prefix and the trailing ":ss". For example, "CST--9:30:00" becomes
        // "-9:30" and "CST-05:45:00" becomes "05:45".
        sTimeZone = sTimeZone.substring(0, sTimeZone.length() - 3);
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        String h = sTimeZone.split(":")[0];
        String m = sTimeZone.split(":")[1];
        // The minutes carry the hour's sign. For example, "-9" and "30" give -32,400,000 -
        // 1,800,000 = -34,200,000 ms.
        if (h.startsWith("-")) {
            timeZone.setRawOffset(Integer.parseInt(h) * 3600 * 1000 - Integer.parseInt(m) * 60 * 1000);
        } else {
            timeZone.setRawOffset(Integer.parseInt(h) * 3600 * 1000 + Integer.parseInt(m) * 60 * 1000);
        }
        // The calendar still has the phone's zone object, now with the device's raw offset.
        // zoneOffset reads that offset back, in milliseconds.
        calendar.set(year, month, day, hour, minute, second);
        devCalendar = calendar;
        TimeZone zone = devCalendar.getTimeZone();
        zoneOffset = zone.getRawOffset();
    }


    /**
     * Converts localTimeArray[position] to milliseconds, with the minutes taking the hour's sign.
     * For example, "05:45:00" gives 18,000,000 + 2,700,000 = 20,700,000, and "-4:30:00" gives
     * -16,200,000.
     */
    private int getLocalTime2ZoneMill(int position) {
        Log.e("dev_",""+localTimeArray[position]);
        String h = localTimeArray[position].split(":")[0];
        String m = localTimeArray[position].split(":")[1];
        if (h.startsWith("-")) {
            return Integer.parseInt(h) * 3600 * 1000 - Integer.parseInt(m) * 60 * 1000;
        } else {
            return Integer.parseInt(h) * 3600 * 1000 + Integer.parseInt(m) * 60 * 1000;
        }
    }


    /**
     * Runs on the Timer's thread, so it only posts UPDATE_DEV_TIME and leaves the view update to
     * the handler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(UPDATE_DEV_TIME);
        }
    }

    /**
     * Closing the dialog here stops a non-cancelable dialog staying attached while the fragment is
     * not in front. Pending TIME_OUT messages are left queued.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exitDialog != null)
            exitDialog.dismiss();
    }

    /**
     * Highlights the tab that matches curTag: primary background with white text, and the other
     * button inverted. Any other curTag leaves both buttons unchanged.
     */
    private void resetBtn() {
        if (TIME_SET_DATE.equals(curTag)) {
            btnDate.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnDST.setBackgroundColor(getResources().getColor(R.color.white));
            btnDate.setTextColor(getResources().getColor(R.color.white));
            btnDST.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (TIME_SET_DST.equals(curTag)) {
            btnDST.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnDate.setBackgroundColor(getResources().getColor(R.color.white));
            btnDST.setTextColor(getResources().getColor(R.color.white));
            btnDate.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }


    /**
     * Opens the fixed-date DST picker for the boundary named by dstMode. The wheels are filled
     * before the PopupWindow wraps the view.
     */
    private void showDSTPopTime() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popWindowView = inflater.inflate(R.layout.layout_time_dst_pop, null);
        // create popupwind
        initDSTTimePicker(popWindowView);
        window = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        int offset = 0;

        // The helper returns a vertical offset. It is applied negated to the bottom-gravity
        // position above the apply button.
        offset = BasePopupWindow.prepareBottomPopupForAndroid16(getActivity(), window, popWindowView, btnApply);

        window.showAtLocation(btnApply, Gravity.BOTTOM, 0, -offset);
        // Clearing the field on dismiss means window only refers to a picker that is still
        // showing.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
    }

    /**
     * Builds the month, day, hour, minute and second wheels for one date-mode boundary. dstMode
     * decides whether they read and write the start* or end* fields. Each change calls
     * updateDSTTv, which also writes mDst.
     */
    private void initDSTTimePicker(View popWindowView) {
        String[] date_big = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] date_little = new String[]{"4", "6", "9", "11"};
        List<String> list_big = Arrays.asList(date_big);
        List<String> list_little = Arrays.asList(date_little);

        final WheelView wv_year = popWindowView.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR)); // 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        // Year items start at START_YEAR. The start or end year picks which stored year positions
        // the wheel.
        if (dstMode == DST_TIME_START)
            wv_year.setCurrentItem(startY - END_YEAR - 1);
        else
            wv_year.setCurrentItem(endY - END_YEAR - 1);

        final WheelView wv_month = popWindowView.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        if (dstMode == DST_TIME_START)
            wv_month.setCurrentItem(startM - 1);
        else
            wv_month.setCurrentItem(endM - 1);

        final WheelView wv_hours = popWindowView.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        if (dstMode == DST_TIME_START)
            wv_hours.setCurrentItem(startH);
        else
            wv_hours.setCurrentItem(endH);

        final WheelView wv_minutes = popWindowView.findViewById(R.id.minute);
        wv_minutes.setVisibility(View.VISIBLE);
        wv_minutes.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minutes.setCyclic(true);
        if (dstMode == DST_TIME_START)
            wv_minutes.setCurrentItem(startm);
        else
            wv_minutes.setCurrentItem(endm);
        wv_minutes.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START)
                    startm = newValue;
                else
                    endm = newValue;
                updateDSTTv();
            }
        });

        final WheelView wv_second = popWindowView.findViewById(R.id.second);
        wv_second.setVisibility(View.VISIBLE);
        wv_second.setAdapter(new NumericWheelAdapter(0, 59));
        wv_second.setCyclic(true);
        if (dstMode == DST_TIME_START)
            wv_second.setCurrentItem(startS);
        else
            wv_second.setCurrentItem(endS);

        final WheelView wv_day = popWindowView.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // The day range uses the stored boundary month and year, with the same 31, 30, 29 or 28
        // rule as the manual picker.
        int selectedMonth = 0;
        int selectedYear = 0;
        if (dstMode == DST_TIME_START) {
            selectedMonth = startM;
            selectedYear = startY;
        } else {
            selectedMonth = endM;
            selectedYear = endY;
        }
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(selectedMonth))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(selectedMonth))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((selectedYear % 4 == 0 && selectedYear % 100 != 0)
                    || selectedYear % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        if (dstMode == DST_TIME_START)
            wv_day.setCurrentItem(startD - 1);
        else
            wv_day.setCurrentItem(endD - 1);

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Turning the year wheel sets startY or endY to the phone's current year, not to
                // the wheel value. It then recounts February for that year.
                if (dstMode == DST_TIME_START) {
                    Calendar calendar = Calendar.getInstance();
                    startY = calendar.get(Calendar.YEAR);
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((startY % 4 == 0 && startY % 100 != 0) || startY % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    endY = calendar.get(Calendar.YEAR);
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((endY % 4 == 0 && endY % 100 != 0) || endY % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                updateDSTTv();
            }
        };

        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START) {
                    // Month is stored 1-based (item + 1). The February check uses the year wheel
                    // item + START_YEAR.
                    startM = newValue + 1;
                    if (list_big.contains(String.valueOf(startM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(startM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                } else {
                    endM = newValue + 1;
                    if (list_big.contains(String.valueOf(endM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(endM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                updateDSTTv();
            }
        };
        // Day items are 0-based and stored as day = item + 1.
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START)
                    startD = newValue + 1;
                else
                    endD = newValue + 1;
                updateDSTTv();
            }
        };


        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START)
                    startH = newValue;
                else
                    endH = newValue;
                updateDSTTv();
            }
        };
        OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START)
                    startS = newValue;
                else
                    endS = newValue;
                updateDSTTv();
            }
        };

        // The minute wheel already had its listener added when it was created, so only the other
        // five are attached here.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hours.addChangingListener(wheelListener_hour);
        wv_second.addChangingListener(wheelListener_second);

        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = 0;
        textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_minutes.TEXT_SIZE = textSize;
        wv_second.TEXT_SIZE = textSize;
    }

    /**
     * Same popup setup as showDSTPopTime, but with the week-style layout and string wheels.
     */
    private void showDSTPopDate() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popWindowView = inflater.inflate(R.layout.layout_date_dst_pop, null);
        // create popupwind
        initDSTDatePicker(popWindowView);
        window = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        int offset = 0;
        offset = BasePopupWindow.prepareBottomPopupForAndroid16(getActivity(), window, popWindowView, btnApply);
        window.showAtLocation(btnApply, Gravity.BOTTOM, 0, -offset);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
    }

    /**
     * Sets up six string wheels for one week-mode boundary. Months show names, weeks and weekdays
     * show labels, and hours, minutes and seconds show plain numbers. Each selection writes
     * straight into the week* fields and redraws.
     */
    private void initDSTDatePicker(View popWindowView) {

        com.velleno.p6slite.view.stringwheel.WheelView wv_month = popWindowView.findViewById(R.id.dst_month);
        com.velleno.p6slite.view.stringwheel.WheelView wv_week = popWindowView.findViewById(R.id.dst_week);
        com.velleno.p6slite.view.stringwheel.WheelView wv_day = popWindowView.findViewById(R.id.dst_day);
        com.velleno.p6slite.view.stringwheel.WheelView wv_hour = popWindowView.findViewById(R.id.dst_hour);
        com.velleno.p6slite.view.stringwheel.WheelView wv_minute = popWindowView.findViewById(R.id.dst_minute);
        com.velleno.p6slite.view.stringwheel.WheelView wv_second = popWindowView.findViewById(R.id.dst_second);

        int selectedMonth = 0;
        int selectedWeek = 0;
        int selectedDay = 0;
        int selectedHour = 0;
        int selectedMinute = 0;
        int selectedSecond = 0;
        // Stored months are 1-based while the month wheel is 0-based, so 1 to 12 become 0 to 11. A
        // stored 0 is kept as 0.
        if (dstMode == DST_DATE_START) {
            selectedMonth = weekStartM;
            if (selectedMonth != 0) {
                selectedMonth -= 1;
            }
            selectedWeek = weekStartW;
            selectedDay = weekStartD;
            selectedHour = weekStartH;
            selectedMinute = weekStartm;
            selectedSecond = weekStartS;
        } else {
            selectedMonth = weekEndM;
            if (selectedMonth != 0) {
                selectedMonth -= 1;
            }
            selectedWeek = weekEndW;
            selectedDay = weekEndD;
            selectedHour = weekEndH;
            selectedMinute = weekEndm;
            selectedSecond = weekEndS;
        }

        // Selecting month item p stores p + 1, so January is stored as 1.
        wv_month.lists(dstMonthList).fontSize(defaultFontSize).showCount(5)
                .select(selectedMonth)
                .listener(new com.velleno.p6slite.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int position) {
                        if (dstMode == DST_DATE_START)
                            weekStartM = position + 1;
                        else
                            weekEndM = position + 1;
                        updateDSTTv();
                    }
                }).build();


        // Week and weekday selections store the item index as is, the same numbers updateDSTTv
        // uses to look up labels.
        wv_week.lists(dstWeekList).fontSize(defaultFontSize).showCount(5)
                .select(selectedWeek)
                .listener(new com.velleno.p6slite.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int position) {
                        if (dstMode == DST_DATE_START)
                            weekStartW = position;
                        else
                            weekEndW = position;
                        updateDSTTv();
                    }
                }).build();

        wv_day.lists(dstWeekDayList).fontSize(defaultFontSize).showCount(5)
                .select(selectedDay)
                .listener(new com.velleno.p6slite.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int position) {
                        if (dstMode == DST_DATE_START)
                            weekStartD = position;
                        else
                            weekEndD = position;
                        updateDSTTv();
                    }
                }).build();
        // Plain number lists, so the item index equals the value. For example, item 7 is hour 7.
        List<String> h = new ArrayList<>();
        List<String> m = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            h.add(i + "");
        }
        for (int i = 0; i < 60; i++) {
            m.add(i + "");
        }
        wv_hour.lists(h).fontSize(defaultFontSize).showCount(5)
                .select(selectedHour)
                .listener(new com.velleno.p6slite.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int position) {
                        if (dstMode == DST_DATE_START)
                            weekStartH = position;
                        else
                            weekEndH = position;
                        updateDSTTv();
                    }
                }).build();
        wv_minute.lists(m).fontSize(defaultFontSize).showCount(5)
                .select(selectedMinute)
                .listener(new com.velleno.p6slite.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int position) {
                        if (dstMode == DST_DATE_START)
                            weekStartm = position;
                        else
                            weekEndm = position;
                        updateDSTTv();
                    }
                }).build();
        // The seconds wheel reuses the 0-59 list built for minutes.
        wv_second.lists(m).fontSize(defaultFontSize).showCount(5)
                .select(selectedSecond)
                .listener(new com.velleno.p6slite.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
                    @Override
                    public void onItemSelect(int position) {
                        if (dstMode == DST_DATE_START)
                            weekStartS = position;
                        else
                            weekEndS = position;
                        updateDSTTv();
                    }
                }).build();


    }

    /**
     * Fills the DST label lists once. initView calls this a single time, because a second call
     * would append duplicates and shift every label lookup.
     */
    private void initDSTWeekDate() {
        dstMonthList.add(getString(R.string.January));
        dstMonthList.add(getString(R.string.February));
        dstMonthList.add(getString(R.string.March));
        dstMonthList.add(getString(R.string.April));
        dstMonthList.add(getString(R.string.May));
        dstMonthList.add(getString(R.string.June));
        dstMonthList.add(getString(R.string.July));
        dstMonthList.add(getString(R.string.August));
        dstMonthList.add(getString(R.string.September));
        dstMonthList.add(getString(R.string.October));
        dstMonthList.add(getString(R.string.November));
        dstMonthList.add(getString(R.string.December));

        // Week index 0 shows the _5 label and indexes 1 to 4 show _1 to _4. The stored week number
        // is the list index, so this order sets what each number means.
        dstWeekList.add(getString(R.string.dev_time_DST_week_5));
        dstWeekList.add(getString(R.string.dev_time_DST_week_1));
        dstWeekList.add(getString(R.string.dev_time_DST_week_2));
        dstWeekList.add(getString(R.string.dev_time_DST_week_3));
        dstWeekList.add(getString(R.string.dev_time_DST_week_4));
        dstWeekDayList.add(getString(R.string.Sun));
        dstWeekDayList.add(getString(R.string.Mon));
        dstWeekDayList.add(getString(R.string.Tue));
        dstWeekDayList.add(getString(R.string.Wed));
        dstWeekDayList.add(getString(R.string.Thu));
        dstWeekDayList.add(getString(R.string.Fri));
        dstWeekDayList.add(getString(R.string.Sat));
    }

    /**
     * Redraws both boundary labels in the form dstMode selects. It always rewrites all four mDst
     * boundary strings, so both modes send current values, and mDst must be non-null.
     */
    private void updateDSTTv() {
        String startM2 = String.format(Locale.ENGLISH, "%02d", startM);
        String startD2 = String.format(Locale.ENGLISH, "%02d", startD);
        String startH2 = String.format(Locale.ENGLISH, "%02d", startH);
        String startm2 = String.format(Locale.ENGLISH, "%02d", startm);
        String startS2 = String.format(Locale.ENGLISH, "%02d", startS);

        String endM2 = String.format(Locale.ENGLISH, "%02d", endM);
        String endD2 = String.format(Locale.ENGLISH, "%02d", endD);
        String endH2 = String.format(Locale.ENGLISH, "%02d", endH);
        String endm2 = String.format(Locale.ENGLISH, "%02d", endm);
        String endS2 = String.format(Locale.ENGLISH, "%02d", endS);

        String weekStartH2 = String.format(Locale.ENGLISH, "%02d", weekStartH);
        String weekStartm2 = String.format(Locale.ENGLISH, "%02d", weekStartm);
        String weekStartS2 = String.format(Locale.ENGLISH, "%02d", weekStartS);

        String weekEndH2 = String.format(Locale.ENGLISH, "%02d", weekEndH);
        String weekEndm2 = String.format(Locale.ENGLISH, "%02d", weekEndm);
        String weekEndS2 = String.format(Locale.ENGLISH, "%02d", weekEndS);
        // Date form is "MM-DD hh:mm:ss". For example, startM 3, startD 9 and 2:00:00 show "03-09
        // 02:00:00".
        if (dstMode == DST_TIME_START || dstMode == DST_TIME_END) {
            String start = startM2 + "-" + startD2 + " " + startH2 + ":" + startm2 + ":" + startS2;
            String end = endM2 + "-" + endD2 + " " + endH2 + ":" + endm2 + ":" + endS2;
            tvDSTStart.setText(start);
            tvDSTEnd.setText(end);
        } else {
            // Week form is "month name-week label-weekday hh:mm:ss". Month 0 is treated like
            // January.
            String week_start = dstMonthList.get((weekStartM != 0) ? weekStartM - 1 : weekStartM) + "-" + dstWeekList.get(weekStartW) + "-" + dstWeekDayList.get(weekStartD) + " " + weekStartH2 + ":" + weekStartm2 + ":" + weekStartS2;
            tvDSTStart.setText(week_start);
            String week_end = dstMonthList.get((weekEndM != 0) ? weekEndM - 1 : weekEndM) + "-" + dstWeekList.get(weekEndW) + "-" + dstWeekDayList.get(weekEndD) + " " + weekEndH2 + ":" + weekEndm2 + ":" + weekEndS2;
            tvDSTEnd.setText(week_end);
        }
        // submit data
        mDst.DateModeStart = startY + startM2 + startD2 + "T" + startH2 + startm2 + startS2;
        // Date-mode strings are "YYYYMMDDThhmmss", the same layout initViewByDST parses. For
        // example, startM 3, startD 9 and 02:00:00 give "0309T020000" after the year.
        mDst.DateModeStop = endY + endM2 + endD2 + "T" + endH2 + endm2 + endS2;
        // Week-mode strings are not padded. For example, month 3, week 2, weekday 0 and 2:00:00
        // give "3-2-0-2-0-0".
        mDst.WeekModeStart = weekStartM + "-" + weekStartW + "-" + weekStartD + "-" + weekStartH + "-" + weekStartm + "-" + weekStartS;
        mDst.WeekModeStop = weekEndM + "-" + weekEndW + "-" + weekEndD + "-" + weekEndH + "-" + weekEndm + "-" + weekEndS;
    }

    /**
     * Copies the switch and the shift spinner into mDst (TimeDifference 3600 or 7200 seconds). It
     * then checks that the end boundary comes after the start in the current mode's terms.
     */
    private boolean checkDSTDate() {
        if (!sb_dev_time_dst_enable.isChecked()) {
            mDst.Enable = "false";
        } else {
            mDst.Enable = "true";
        }
        if (spDSTDiff.getSelectedItemPosition() == 1) {
            mDst.TimeDifference = 2 * 3600 + "";
        } else {
            mDst.TimeDifference = 1 * 3600 + "";
        }
        // The check follows dstMode, so it applies to whichever form the last spinner change or
        // picker set.
        if (dstMode == DST_TIME_START || dstMode == DST_TIME_END) {
            return compareDSTTime();
        } else {
            return compareDSTDate();
        }
    }

    /**
     * check the DST TIME is correct
     *
     * @return
     */
    private boolean compareDSTTime() {
        // Both boundaries are built in the phone's zone. The end must be strictly later, so equal
        // boundaries fail.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.set(startY, startM - 1, startD, startH, startm, startS);
        end.set(endY, endM - 1, endD, endH, endm, endS);
        long startTime = start.getTimeInMillis();
        long endTime = end.getTimeInMillis();
        return endTime > startTime;
    }

    /**
     * check the DST Date is correct
     *
     * @return
     */
    private boolean compareDSTDate() {
        // Compares week-mode rules without real calendar dates. Month order is encoded in the
        // year, week order in the month field, and the weekday as the day of the month.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        int sM = weekStartM;
        int eM = weekEndM;
        // A start month after the end month is rejected outright, so a rule may not run across the
        // year boundary.
        if (sM > eM) {
            return false;
        }
        // When the start month is earlier, the start gets the year before the fixed reference
        // year, so any start in an earlier month comes before the end.
        int sY = 2018;
        if (sM < eM) {
            sY = 2017;
        }
        int sm = 1;
        int em = 1;
        // Within the same month, the larger week index gets the later month field. For example,
        // start week 3 with end week 1 gives start month field 2 and end month field 1, which
        // fails.
        if (weekStartW > weekEndW) {
            sm = 2;
        } else if (weekStartW < weekEndW) {
            em = 2;
        }
        // The weekday index plus 1 becomes the day of the month. For example, same month and week,
        // start Sun (0) at 02:00 and end Sat (6) at 02:00 give day 1 versus day 7, which passes.
        start.set(sY, sm, weekStartD + 1, weekStartH, weekStartm, weekStartS);
        end.set(2018, em, weekEndD + 1, weekEndH, weekEndm, weekEndS);
        long startTime = start.getTimeInMillis();
        long endTime = end.getTimeInMillis();
        return endTime > startTime;
    }
}
