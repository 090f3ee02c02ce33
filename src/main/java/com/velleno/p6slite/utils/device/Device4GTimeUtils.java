/*
 * Sends an NTP time setup to one device, but only if that device, looked up once at construction,
 * is marked as shared. start is the gate, putTimeToDevice builds the settings, turns them into XML
 * and sends the command through the command manager, and getTimeZone builds the offset string from
 * the phone's default time zone.
 */
package com.velleno.p6slite.utils.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.time.CmdTime;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.TIME_NTP;
import com.velleno.p6slite.utils.LogUtils;

import java.util.Locale;
import java.util.TimeZone;

public class Device4GTimeUtils {
    private Context context;
    private CmdManager mCmdManager;
    private String did;
    private Handler mCmdHandler;
    private DeviceInfo device;

    public Device4GTimeUtils(Context context, CmdManager mCmdManager, Handler mCmdHandler, String did) {
        this.context = context;
        this.mCmdManager = mCmdManager;
        this.mCmdHandler = mCmdHandler;
        this.did = did;
        // Looked up once here; if the list has no such device, device stays null and start sends
        // nothing.
        device = FList.getInstance().getDevice(did);
    }

    public void start() {
        if (device != null && device.isDeviceShared) {
            putTimeToDevice();
        }
    }

    public void putTimeToDevice() {
        if (TextUtils.isEmpty(did)) {
            return;
        }

        TIME_NTP time_ntp = new TIME_NTP();
        time_ntp.Enable = "true";
        time_ntp.TimeSyncInterval = "3600";
        time_ntp.ServerName = "pool.ntp.org";
        // The sign and digits come from getTimeZone, so a phone at UTC+8 produces "CST-+08:00:00".
        time_ntp.TimeZone = "CST-" + Device4GTimeUtils.getTimeZone();
        String xml = PutXMLString.getTimeNTPXml(time_ntp);
        LogUtils.e("TAG", "NTP = " + xml);

        CmdTime cmdTime = new CmdTime(mCmdManager);
        // No result callback is given, so the caller is never told whether the device accepted the
        // setting.
        cmdTime.putNtp(did, xml, null);
    }



    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset takes the offset in force right now, daylight saving included, so the value
        // can change across a DST switch.
        int minutes = tz.getOffset(System.currentTimeMillis()) / 1000 / 60;
        int hh = minutes / 60;
        int mm = minutes % 60;
        Integer ss = 0;
        // For UTC-5:30, minutes is -330, giving hh -5 and mm -30; this branch then prints
        // "-05:30:00" from the absolute values.
        if (hh > 0) {
            return String.format(Locale.ENGLISH, "+%02d:%02d:%02d", Math.abs(hh), Math.abs(mm), ss);
        } else {
            return String.format(Locale.ENGLISH, "-%02d:%02d:%02d", Math.abs(hh), Math.abs(mm), ss);
        }
    }
}
