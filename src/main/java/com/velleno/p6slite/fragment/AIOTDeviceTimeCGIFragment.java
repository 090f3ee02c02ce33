/*
 * Reads and writes an AIOT device's clock and NTP settings through cmd902 requests, each a request
 * line optionally followed by a blank line and an XML body. initData registers a receiver and
 * sends GET requests for Time and NTP. The replies arrive as broadcasts, are told apart by their
 * XML root, fill mTime and ntp, and update the views. The tabs call showMode, which records the
 * mode in audioTypeClick and switches layouts; callback then builds a PUT from the stored objects
 * and the current inputs. Protected hooks let subclasses refuse manual time, set the NTP Enable
 * flag and decide when to ask before a zone change.
 */
package com.velleno.p6slite.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.Utils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.TIME;
import com.velleno.p6slite.model.xmlconfig.TIME_NTP;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time settings of an AIOT device, in three modes: take the phone's time (0), set the time by
 * hand (1), or keep it synchronised with an NTP server in a chosen zone (2). The device's time and
 * NTP settings are read when the page opens; "apply" (or the title's save) writes the chosen mode.
 */
public class AIOTDeviceTimeCGIFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    private static final String GET_TIME = "GET /System/Time";
    private static final String PUT_TIME = "PUT /System/Time";
    private static final String GET_NTP = "GET /System/NTP";
    private static final String PUT_NTP = "PUT /System/NTP";
    /**
     * These offsets are in hours:minutes:seconds and share their index with spZone's entries.
     * initView turns each one into a label by dropping the trailing ":00" and adding "GMT", plus
     * "+" for non-negative offsets: "-9:30:00" gives "GMT-9:30", and "05:45:00" gives "GMT+05:45".
     */
    private static final String[] ZONES = {"-12:00:00", "-11:00:00", "-10:00:00", "-9:30:00", "-9:00:00", "-8:00:00",
            "-7:00:00", "-6:00:00", "-5:00:00", "-4:30:00", "-4:00:00", "-3:30:00", "-3:00:00", "-2:00:00", "-1:00:00",
            "00:00:00", "01:00:00", "02:00:00", "03:00:00", "03:30:00", "04:00:00", "04:30:00", "05:00:00", "05:30:00",
            "05:45:00", "06:00:00", "06:30:00", "07:00:00", "08:00:00", "08:30:00", "08:45:00", "09:00:00", "09:30:00",
            "10:00:00", "10:30:00", "11:00:00", "12:00:00", "13:00:00"};

    /** 当前模式：0 同步手机时间，1 手动，2 NTP */
    protected int audioTypeClick = 0;
    protected Button btnApply;
    protected DeviceInfo dev;
    protected TIME_NTP ntp;
    protected View layoutNtp, layoutShowMode, layoutSystemTime, layoutTime, layoutZone;

    /**
     * This is the index into FList for the device, and it must be set before initData, which reads
     * it.
     */
    private int position;
    private TIME mTime;
    private TextView tvSystemTime, tvManualTime, tabSync, tabManual, tabNtp;
    private Spinner spZone, spShowMode;
    private EditText etNtpServer;
    /**
     * It starts at the phone's time when the fragment is created and changes only through the
     * pickers; it is the time sent in manual mode.
     */
    private final Calendar mManual = Calendar.getInstance();
    /**
     * This is the device's zone as last read from NTP, compared with the newly chosen zone to
     * decide whether to ask first.
     */
    private String mPrevZone;
    /**
     * This is set only after registration, so onDestroy skips unregistering when initData returned
     * early for a missing device.
     */
    private boolean mRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other devices use the same broadcast action and are skipped by their
            // deviceId extra.
            if (dev == null || !dev.getDid().equals(intent.getStringExtra("deviceId"))) {
                return;
            }
            String http = intent.getStringExtra("http");
            // Replies that HttpUtils.checkInvalid rejects are dropped before any parsing.
            if (!HttpUtils.checkInvalid(http)) {
                return;
            }
            String xml = HttpUtils.getResponseXML(http);
            String root = Utils.getXmlRoot(xml);
            // Both GET replies and any PUT reply arrive on this one action, so the XML root
            // element picks the handler whatever the order of arrival.
            if ("NTP".equalsIgnoreCase(root)) {
                ntp = XmlUtils.parseNTP(xml);
                if (ntp != null) {
                    mPrevZone = ntp.TimeZone;
                    if (!TextUtils.isEmpty(ntp.ServerName)) etNtpServer.setText(ntp.ServerName);
                    // selectZone ignores a zone not written in "CST-" form, which leaves the
                    // spinner where it is.
                    selectZone(ntp.TimeZone);
                    setNtpVis();
                }
            } else if ("Time".equalsIgnoreCase(root)) {
                mTime = XmlUtils.parseTime(xml);
                if (mTime != null) {
                    tvSystemTime.setText(mTime.SystemTime);
                    // An empty DateTimeFormat hides the format row; callback then leaves
                    // mTime.DateTimeFormat as it was read.
                    if (TextUtils.isEmpty(mTime.DateTimeFormat)) {
                        hideTimeMode();
                    }
                }
            } else if ("ResponseStatus".equalsIgnoreCase(root)) {
                RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                // A statusCode of "0" shows the saved text; any other code shows the timeout text.
                ToastUtil.showToast(mActivity, getString("0".equals(status.statusCode) ? R.string.dev_time_sync_save : R.string.request_timeout));
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aiot_device_time, container, false);
        btnApply = v.findViewById(R.id.frag_dev_timing_apply);
        layoutSystemTime = v.findViewById(R.id.dev_time_systemtime_layout);
        layoutZone = v.findViewById(R.id.dev_time_zone_layout);
        layoutTime = v.findViewById(R.id.dev_time_layout);
        layoutNtp = v.findViewById(R.id.dev_ntp_layout);
        layoutShowMode = v.findViewById(R.id.layout_showMode);
        tvSystemTime = v.findViewById(R.id.dev_time_systemtime_time);
        tvManualTime = v.findViewById(R.id.tv_aiot_time_manual_value);
        tabSync = v.findViewById(R.id.tv_aiot_time_sync);
        tabManual = v.findViewById(R.id.tv_aiot_time_manual);
        tabNtp = v.findViewById(R.id.tv_aiot_time_ntp);
        spZone = v.findViewById(R.id.sp_aiot_time_zone);
        spShowMode = v.findViewById(R.id.sp_aiot_time_show_mode);
        etNtpServer = v.findViewById(R.id.et_aiot_ntp_server);
        String[] zoneNames = new String[ZONES.length];
        for (int i = 0; i < ZONES.length; i++) {
            zoneNames[i] = "GMT" + (ZONES[i].startsWith("-") ? "" : "+") + ZONES[i].substring(0, ZONES[i].length() - 3);
        }
        spZone.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_dropdown_item, zoneNames));
        spShowMode.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_dropdown_item,
                new String[]{"yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"}));
        return v;
    }

    @Override
    protected void initData() {
        // The tabs and the default sync mode are set up even when no device is found for position.
        dev = FList.getInstance().get(position);
        btnApply.setOnClickListener(this);
        tabSync.setOnClickListener(this);
        tabManual.setOnClickListener(this);
        tabNtp.setOnClickListener(this);
        tvManualTime.setOnClickListener(this);
        showManualTime();
        showMode(0);
        // Without a device, no receiver is registered and no request is sent.
        if (dev == null) {
            return;
        }
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
        mRegistered = true;
        // Both GETs go out back to back, and their replies come back asynchronously through the
        // receiver above.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, "");
    }

    /**
     * The tabs' selected state follows mode for all three modes; for mode 1 the layouts are
     * switched inside audioTypeClick1, so an override can change them.
     */
    private void showMode(int mode) {
        tabSync.setSelected(mode == 0);
        tabManual.setSelected(mode == 1);
        tabNtp.setSelected(mode == 2);
        if (mode == 0) {
            audioTypeClick = 0;
            layoutSystemTime.setVisibility(View.VISIBLE);
            layoutZone.setVisibility(View.GONE);
            layoutTime.setVisibility(View.GONE);
            layoutNtp.setVisibility(View.GONE);
            btnApply.setText(getString(R.string.dev_time_sync));
        } else if (mode == 1) {
            // When audioTypeClick1 returns true, audioTypeClick keeps its previous value, so
            // callback still saves the earlier mode.
            if (!audioTypeClick1()) {
                audioTypeClick = 1;
            }
        } else {
            audioTypeClick = 2;
            layoutSystemTime.setVisibility(View.GONE);
            layoutTime.setVisibility(View.GONE);
            layoutNtp.setVisibility(View.VISIBLE);
            layoutZone.setVisibility(View.VISIBLE);
            btnApply.setText(getString(R.string.save));
            audioTypeClick2();
        }
    }

    /**
     * Switches to manual time. Returns true when manual time is refused (the mode stays).
     */
    protected boolean audioTypeClick1() {
        layoutSystemTime.setVisibility(View.GONE);
        layoutZone.setVisibility(View.VISIBLE);
        layoutTime.setVisibility(View.VISIBLE);
        layoutNtp.setVisibility(View.GONE);
        layoutShowMode.setVisibility(View.VISIBLE);
        btnApply.setText(getString(R.string.save));
        return false;
    }

    /**
     * Called after switching to the NTP mode.
     */
    protected void audioTypeClick2() {
    }

    /**
     * Devices without a date format setting hide that row.
     */
    protected void hideTimeMode() {
        layoutShowMode.setVisibility(View.GONE);
    }

    /**
     * Shows the NTP setting read from the device.
     */
    protected void setNtpVis() {
        // The page switches to NTP only while it is still on the default sync mode, so a late
        // reply does not override a mode the user has already picked.
        if ("true".equals(ntp.Enable) && audioTypeClick == 0) {
            showMode(2);
        }
    }

    /**
     * Sets ntp.Enable for the NTP mode.
     */
    protected void setType2Ntp() {
        ntp.Enable = "true";
    }

    /**
     * Whether to ask before moving the device to another time zone.
     */
    protected boolean isShowZoneTipsDialog(String preZone, String nowZone) {
        // There is no prompt when the device's zone was never read (empty) or has not changed;
        // "CST-08:00:00" against "CST-09:00:00" does ask.
        return !TextUtils.isEmpty(preZone) && !TextUtils.equals(preZone, nowZone);
    }

    protected void putNtp() {
        // The request line, a blank line (CRLF CRLF) and the XML body are sent as one string.
        String xml = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_aiot_time_sync) {
            showMode(0);
        } else if (id == R.id.tv_aiot_time_manual) {
            showMode(1);
        } else if (id == R.id.tv_aiot_time_ntp) {
            showMode(2);
        } else if (id == R.id.tv_aiot_time_manual_value) {
            pickManualTime();
        } else if (id == R.id.frag_dev_timing_apply) {
            callback();
        }
    }

    /**
     * The date picker opens first, and its callback opens the time picker; both start from
     * mManual. Seconds are set to 0, so a picked time always has second 0.
     */
    private void pickManualTime() {
        new DatePickerDialog(mActivity, (view, year, month, day) -> {
            mManual.set(year, month, day);
            new TimePickerDialog(mActivity, (tp, hour, minute) -> {
                mManual.set(Calendar.HOUR_OF_DAY, hour);
                mManual.set(Calendar.MINUTE, minute);
                mManual.set(Calendar.SECOND, 0);
                showManualTime();
            }, mManual.get(Calendar.HOUR_OF_DAY), mManual.get(Calendar.MINUTE), true).show();
        }, mManual.get(Calendar.YEAR), mManual.get(Calendar.MONTH), mManual.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The month is shown as Calendar.MONTH + 1 because Calendar counts months from 0.
     */
    private void showManualTime() {
        tvManualTime.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d",
                mManual.get(Calendar.YEAR), mManual.get(Calendar.MONTH) + 1, mManual.get(Calendar.DAY_OF_MONTH),
                mManual.get(Calendar.HOUR_OF_DAY), mManual.get(Calendar.MINUTE)));
    }

    /**
     * 保存当前模式
     */
    @Override
    public void callback() {
        // Nothing is saved without a device; NTP mode also needs the NTP reply, and the other two
        // modes need the Time reply.
        if (dev == null) return;
        if (audioTypeClick == 2) {
            if (ntp == null) return;
            // 与设备其它时间页相同的写法："CST-" 加时区偏移
            final String zone = "CST-" + ZONES[spZone.getSelectedItemPosition()];
            // Enable and ServerName are written into ntp before any prompt, while TimeZone is set
            // only on the paths that send.
            setType2Ntp();
            ntp.ServerName = etNtpServer.getText().toString().trim();
            if (isShowZoneTipsDialog(mPrevZone, zone)) {
                CustomDialog dialog = new CustomDialog(mActivity);
                dialog.setTitle(getString(R.string.dev_time_ntp));
                dialog.setShowContent(false);
                dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                    @Override
                    public void onConfirm(CustomDialog d) {
                        d.dismiss();
                        // Confirm writes the zone and sends it; cancel only closes, and no request
                        // goes out.
                        ntp.TimeZone = zone;
                        putNtp();
                    }

                    @Override
                    public void onCancel(CustomDialog d) {
                        d.dismiss();
                    }
                });
                dialog.show();
            } else {
                ntp.TimeZone = zone;
                putNtp();
            }
            return;
        }
        if (mTime == null) return;
        // Sync mode takes the phone's time at the moment of saving; manual mode uses the picked
        // time.
        Calendar time = audioTypeClick == 0 ? Calendar.getInstance() : mManual;
        // The time is written in the compact form yyyyMMdd'T'HHmmss, with the month shifted up
        // from Calendar's 0-based value.
        mTime.SystemTime = String.format(Locale.ENGLISH, "%04d%02d%02dT%02d%02d%02d",
                time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
        // The date format is sent only in manual mode while the format row is shown; otherwise the
        // value read from the device is sent back.
        if (audioTypeClick == 1 && layoutShowMode.getVisibility() == View.VISIBLE) {
            mTime.DateTimeFormat = (String) spShowMode.getSelectedItem();
        }
        // The parsed mTime is reused, so fields this page does not edit are sent back as they were
        // read.
        String xml = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);
        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
        if (audioTypeClick == 0 && ntp != null) {
            // 手机的时区一起写给设备
            int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
            // getRawOffset ignores daylight saving: 19800000 ms gives 330 minutes, which matches
            // "05:30:00". A match turns NTP off and writes the phone's zone; with no match, only
            // the time is sent.
            for (String z : ZONES) {
                if (minutes(z) == offsetMinutes) {
                    ntp.Enable = "false";
                    ntp.TimeZone = "CST-" + z;
                    putNtp();
                    break;
                }
            }
        }
    }

    private void selectZone(String timeZone) {
        if (TextUtils.isEmpty(timeZone) || !timeZone.startsWith("CST-")) return;
        // substring(4) drops "CST-", so "CST-08:00:00" gives 480 minutes and "CST--9:30:00" gives
        // -570. The first ZONES entry with the same minutes is selected, and no match leaves the
        // spinner unchanged.
        int wanted = minutes(timeZone.substring(4));
        for (int i = 0; i < ZONES.length; i++) {
            if (minutes(ZONES[i]) == wanted) {
                spZone.setSelection(i);
                return;
            }
        }
    }

    /**
     * Converts a signed "H:MM:SS" offset to minutes and ignores the seconds: "-3:30:00" gives
     * -210, and "05:45:00" gives 345. Text that does not parse gives Integer.MIN_VALUE, which no
     * ZONES entry produces, so it never matches.
     */
    private static int minutes(String s) {
        try {
            boolean neg = s.startsWith("-");
            String[] p = s.replace("-", "").replace("+", "").split(":");
            int m = Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
            return neg ? -m : m;
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRegistered) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets onDestroy finish.
                mActivity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
