/*
 * Plays back a device's SD-card recording from a push message. playbackStart looks the device up
 * by did, works out the channel, registers the video monitor and a default listener with
 * DevicesManage, and builds a start time five seconds before the pushed time and an end time, then
 * sends the playback command. playbackStop closes the playback and unregisters the same listeners.
 * The did and deviceInfo fields are filled in by playbackStart, and the stop, pause, resume and
 * sound methods read them, so playbackStart has to run first.
 */
package com.velleno.p6slite.control.push;

import android.content.Intent;
import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushSdCardRecordController extends PushBasePlayback {
    private String did;
    private DeviceInfo deviceInfo;
    /**
     * Set by getChannel. Depending on the device branch it holds either the pushed channel minus
     * one or the pushed value unchanged.
     */
    int channel = 0;//通道
    protected List<DISK> mList;//硬盘录像数据


    @Override
    public void build() {
    }

    public void onDestroy() {
    }

    /**
     * 播放流程
     */
    public boolean playbackStart(PushRecordCallback recordCallback, PushBean bean, List<RecordListVO> list) {

        // did and deviceInfo are stored before the null checks, so they stay set even when this
        // method returns false.
        this.did = bean.did;
        deviceInfo = FList.getInstance().getDevice(did);
        if (playbackParam == null) {
            return false;
        }

        if (deviceInfo == null) {
            return false;
        }

        if (playbackParam.cmdManager == null) {
            return false;
        }

        // Must run before the monitor is set up, because setMchannel and regAVListener use the
        // channel it computes.
        getChannel(bean);
        //注册音视频回调
        playbackParam.monitor.setDID(bean.did);
        playbackParam.monitor.setMchannel(channel);
        DevicesManage.getInstance().regAVListener(playbackParam.monitor.getDID(), playbackParam.monitor.getMchannel(), playbackParam.monitor);
        // The same did and 10000 pair is unregistered in playbackStop.
        DevicesManage.getInstance().regAVListener(bean.did, 10000, playbackParam.iavListener);//默认监听

        String[] hms = new String[3];
        int year;
        int month;
        int day;

        try {
            // Expects bean.time as "year-month-day hour:minute:second". A missing space, a missing
            // part or a non-numeric part throws and falls into the catch below.
            year = Integer.parseInt(bean.time.split(" ")[0].split("-")[0]);

            month = Integer.parseInt(bean.time.split(" ")[0].split("-")[1]);

            day = Integer.parseInt(bean.time.split(" ")[0].split("-")[2]);

            int hour = Integer.parseInt(bean.time.split(" ")[1].split(":")[0]);
            // Pads to two digits, so an hour of 9 becomes "09".
            hms[0] = String.format(Locale.ENGLISH, "%02d", hour);

            int minute = Integer.parseInt(bean.time.split(" ")[1].split(":")[1]);
            hms[1] = String.format(Locale.ENGLISH, "%02d", minute);

            int second = Integer.parseInt(bean.time.split(" ")[1].split(":")[2]);
            hms[2] = String.format(Locale.ENGLISH, "%02d", second);

        } catch (Exception e) {
            //时间解析失败时使用当天 00:00:00
            int i = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hms[i++] = "00";
            hms[i++] = "00";
            hms[i] = "00";
        }

        // Parsing the Integer.toString value gives back the same int. The result follows the
        // "yyyyMMdd HH:mm:ss" pattern that dateToStamp and stampToDate use.
        String start_time = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d", Integer.parseInt(Integer.toString(year)), Integer.parseInt(Integer.toString(month)), Integer.parseInt(Integer.toString(day)), Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), Integer.parseInt(hms[2]));

        try {
             // Moves the start back 5000 ms. For example, 10:00:03 becomes 09:59:58, and a time
             // just after midnight rolls back into the previous day through Date arithmetic.
             start_time = stampToDate(dateToStamp(start_time) - 5000L);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        String end_time = "";
        if (list != null && !list.isEmpty()) {
            // Takes the end time of the last element of the list.
            end_time = list.get(list.size() - 1).getEnd_time();
        }
        if (TextUtils.isEmpty(end_time)) {
            // With no list, or a blank end time, playback runs to 23:59:59 of the start day.
            end_time = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59", Integer.parseInt(Integer.toString(year)), Integer.parseInt(Integer.toString(month)), Integer.parseInt(Integer.toString(day)));
        }

        if (recordCallback != null) {
            recordCallback.onPlaybackStart(3265, true);
        }

        //回放时间
        if (list != null && !list.isEmpty()) {
            for (RecordListVO vo : list) {
                try {
                    // The comparison is against the already shifted start_time. setMax only runs
                    // when both times parse as plain integers; their difference is capped at 40.
                    // Any exception, including a failed cast, is ignored and the loop moves on.
                    if (vo.getStart_time().equals(start_time)) {
                        int playTime = Integer.parseInt(vo.getEnd_time()) - Integer.parseInt(vo.getStart_time());
                        if (playTime > 40) {
                            playTime = 40;
                        }
                        ((PushImgActivityNew)playbackParam.activity).setMax(playTime);
                    }
                } catch (Exception e) {

                }
            }
        }
        CmdPlayback cmd = new CmdPlayback(playbackParam.cmdManager);
        // The callback ignores the response, so this method returns true whether or not the device
        // accepts the command.
        cmd.playbackStart(did, channel, deviceInfo.getChannelSize(), playbackParam.recordType, start_time, end_time, playbackParam.streamType, new CmdCallback() {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                return false;
            }
        });
        openSound(true);
        return true;
    }

    /**
     * Three cases. With PreviewVersion 1, "3" becomes 2, and no exception is caught here. A
     * non-IPC device with more than two channels: if it supports per-channel sub-streams, "3"
     * becomes 2 and "0" stays 0; otherwise "3" stays 3. In every other case the value minus one is
     * used, and an empty, non-numeric or zero value gives 0.
     */
    private void getChannel(PushBean bean) {
        if (!TextUtils.isEmpty(bean.channel) && (deviceInfo.PreviewVersion == 1)) {
            channel = Integer.parseInt(bean.channel) - 1;
            return;
        }
        if (!TextUtils.isEmpty(bean.channel) && !DeviceUtils.isIPC(deviceInfo) && deviceInfo.getChannelSize() > 2) {
            //多通道NVR子码流设备
            if (isMultiSubSupport()) {
                channel = Integer.parseInt(bean.channel);
                if (channel > 0) {
                    channel = channel - 1;
                }
            } else {
                channel = Integer.parseInt(bean.channel);
            }
        } else {
            try {
                channel = Integer.parseInt(bean.channel) - 1;
            } catch (Exception e) {
                channel = 0;
            }
            if (channel < 0) {
                channel = 0;
            }
        }

    }

    /**
     * 停止播放流程
     */
    public void playbackStop(PushBean bean) {
        if (playbackParam == null) {
            return;
        }

        if (deviceInfo == null) {
            return;
        }

        if (playbackParam.cmdManager == null) {
            return;
        }

        if (bean == null) {
            return;
        }

        // The channel is recomputed from the bean passed in, while did still comes from the last
        // playbackStart.
        getChannel(bean);

        //如果之前未打开 可以直接关闭 不影响
        DevicesManage.getInstance().playbackClose(did, channel);
        //注销回调
        DevicesManage.getInstance().unregAVListener(did, channel, playbackParam.monitor);
        DevicesManage.getInstance().unregAVListener(did, 10000, playbackParam.iavListener);

        //清除画面
        if (!deviceInfo.isLowPower) {
            // Skipped for low-power devices.
            playbackParam.monitor.clearDrawByBitmap();
        }

        openSound(false);
    }

    /**
     * 暂停流程
     */
    public void controlPlayPause() {
        //回放control1 为暂停
        DevicesManage.getInstance().playbackPauseControl(did, true);
        // Pause and resume act on did alone; the channel is used only for the sound toggle.
        openSound(false);
    }

    /**
     * 继续播放流程
     */
    public void controlPlayReplay() {
        //回放 control 0 为继续播放
        DevicesManage.getInstance().playbackPauseControl(did, false);
        // Resuming turns sound back on through the same rules as openSound.
        openSound(true);
    }

    /*设置声音*/
    public void openSound(boolean open) {
        // attr2 is split on commas into type codes; "5" is the only code checked below.
        boolean isDeviceShared = deviceInfo.isDeviceShared;
        List<String> typeList = new ArrayList<>();
        String attr2 = deviceInfo.getAttr2();
        if (!TextUtils.isEmpty(attr2)) {
            String[] split = attr2.split(",");
            for (String s : split) {
                typeList.add(s);
            }
        }
        // Audio is left alone in two cases. First, a shared device on a Wi-Fi whose name lacks
        // "ZWAP" with attr3 empty, "null" or negative. Second, a positive attr3 on such a Wi-Fi
        // when the type codes lack "5". On a "ZWAP" network neither case holds, so audio is always
        // toggled.
        if (!(isDeviceShared && !NetworkUtils.getWifiName(playbackParam.mContext).contains("ZWAP") &&
                (TextUtils.isEmpty(deviceInfo.getAttr3()) || "null".equals(deviceInfo.getAttr3()) || Integer.parseInt(deviceInfo.getAttr3()) < 0))
                && !(!TextUtils.isEmpty(deviceInfo.getAttr3()) && !NetworkUtils.getWifiName(playbackParam.mContext).contains("ZWAP") &&
                !"null".equals(deviceInfo.getAttr3()) && Integer.parseInt(deviceInfo.getAttr3()) > 0 &&
                !typeList.contains("5"))) {
            if (open) {
                // The flag passed is the opposite of open: false when sound should play, true when
                // it should stop.
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(channel), false);
            } else {
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(channel), true);
            }
        }

    }

    //时间戳转日期字符串
    public String stampToDate(long stamp) {
        // A new formatter is made on each call, and it uses the default time zone. dateToStamp
        // uses the same pattern and zone, so a round trip keeps the local wall-clock time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date(stamp));
    }

    //日期字符串转时间戳
    public long dateToStamp(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        // Throws ParseException if the text does not match the pattern; playbackStart turns that
        // into a RuntimeException.
        return sdf.parse(date).getTime();
    }

    /*判断当前设备是否支持按通道订阅子码流*/
    public boolean isMultiSubSupport() {
        // Requires both isNVR and the device's SubscribeByChannel flag.
        return isNVR() && deviceInfo.SubscribeByChannel;
    }
    /*是否是NVR*/
    public boolean isNVR() {
        boolean isNVR = false;
        // Needs at least two channels. dtype must not contain "IPC" and must contain "NVR" or
        // "NBD", case-insensitively; if dtype fails that test, the same test is applied to the
        // attr5 device type.
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {
            if (deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC") && (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                isNVR = true;
            } else {
                //dtype不满足时再用attr5中的设备类型判断
                final String nvrType = deviceInfo.getAttr5DevType();
                if (nvrType != null && !nvrType.toUpperCase().contains("IPC") && (nvrType.toUpperCase().contains("NVR") || nvrType.toUpperCase().contains("NBD"))) {
                    isNVR = true;
                }
            }
        }
        return isNVR;
    }
}
