/*
 * Plays back the OBS recording linked to a push message. playbackStart looks up the device by DID,
 * picks a channel and builds a one-day search window from the push time. It then registers the
 * monitor and listener with DevicesManage and asks ObsApi for the file; when a file arrives it
 * sets the progress maximum and starts OBS playback. playbackStart stores deviceInfo and channel,
 * and openSound, playbackStop and controlPlayPause read them, so those calls need a successful
 * playbackStart first. isNVR and isMultiSubSupport decide how getChannel maps the push channel
 * number.
 */
package com.velleno.p6slite.control.push;

import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PushObsRecordController extends PushBasePlayback {

    /**
     * Set from FList on each playbackStart and left unset if it fails the DID lookup; the other
     * methods read it with no null check of their own, except isNVR and playbackStop.
     */
    private DeviceInfo deviceInfo;
    /**
     * Starts at 1 and is overwritten only by getChannel; its fallback branch keeps the previous
     * value when the push channel can't be parsed.
     */
    int channel = 1;
    @Override
    public void build() {

    }

    public boolean playbackStart(PushRecordCallback callback, PushBean pushBean) {
        String did = pushBean.did;
        deviceInfo = FList.getInstance().getDevice(did);
        // Returns before the monitor or any listener is touched, so a false result leaves nothing
        // registered.
        if (playbackParam == null || deviceInfo == null || playbackParam.cmdManager == null) {
            return false;
        }
        String time = pushBean.time;
        // When the push time is empty or can't be split, the search falls back to the whole of the
        // current day, from 000000 to 235959.
        String format = TimeUtils.formatObs(System.currentTimeMillis());
        String startTime = format + " 000000";
        String endTime = format + " 235959";

        // A push time shaped "yyyy-MM-dd hh:mm:ss" becomes "yyyyMMdd 000000" and "yyyyMMdd
        // 235959". Any split failure is swallowed and today's range is kept.
        if (!TextUtils.isEmpty(time)) {
            try {
                String date = time.split(" ")[0];
                String year = date.split("-")[0];
                String month = date.split("-")[1];
                String day = date.split("-")[2];
                startTime = year + month + day + " 000000";
                endTime = year + month + day + " 235959";
            } catch (Exception e) {

            }
        }
        // Stays 0 when the time is empty or unparsable, which makes bindTime remain an empty
        // string below.
        long startTimeStamp = 0L;
        if (!TextUtils.isEmpty(time)) {
            try {
                startTimeStamp = DateUtils.dateToStamps(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String bindTime = "";
        if (startTimeStamp != 0L) {
            // The stamp sent to the server is 5000 before the parsed push stamp.
            bindTime = ObsTimeParser.timeMill2Date(startTimeStamp - 5000);
        }
        playbackParam.monitor.setDID(deviceInfo.deviceId);
        getChannel(pushBean);
        playbackParam.monitor.setMchannel(channel);
        playbackParam.monitor.setVisibility(View.VISIBLE);

        // The monitor receives the chosen channel's stream, while iavListener is registered under
        // the fixed channel value 10000.
        DevicesManage.getInstance().obsRegAVListener(deviceInfo.deviceId, channel, playbackParam.monitor);
        DevicesManage.getInstance().obsRegAVListener(deviceInfo.deviceId, 10000, playbackParam.iavListener);
        // openSound reads deviceInfo, which is non-null by this point because of the guard above.
        openSound(true);
        if (callback != null) {
            // Reports success once the request is about to be sent, before any file result; a
            // missing file is later reported through showNoDataView instead.
            callback.onPlaybackStart(PushRecordCallback.TYPE_OBS, true);
        }
        ObsApi.obsGetIFrameByTime(deviceInfo.deviceId, "" + channel, "0",bindTime, startTime, endTime, playbackParam.userId, new ObsRetListener() {
                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        if (obs_file != null) {
                            String obsKey = DIDUtils.getDidMiddleNumber(pushBean.did);
                            // The duration is divided by 1000 and clamped to 1..40. For example,
                            // 25000 gives 25, while 0 and 90000 both give 40.
                            int duration = obs_file.duration / 1000;
                            if (duration <= 0 || duration > 40) {
                                duration = 40;
                            }
                            if (callback != null) {
                                callback.setProgressMax(duration);
                            }
                            LogUtils.e("liveview_", "key:" + obsKey);
                            // Playback starts only when prepare returns 0; for any other result
                            // the method just logs and shows nothing to the user.
                            if (DevicesManage.getInstance().obsPlaybackPrepare("" + channel, obsKey) == 0) {
                                DevicesManage.getInstance().obsPlaybackStart(deviceInfo.deviceId, "" + channel, new ObsPlayListener() {
                                    @Override
                                    public void onPlay() {
                                    }
                                });
                            }
                            LogUtils.e("live_", "start....");
                        } else {
                            if (callback != null) {
                                callback.showNoDataView(playbackParam.mContext.getString(R.string.no_video_data));
                            }
                        }
                    }

                    @Override
                    public void getInfoByMonth(String obsVersion) {

                    }

                    @Override
                    public void retObsRecordList(List<RecordListVO> recordListVOList) {

                    }
                });
        return true;
    }

    /**
     * Returns early without calling obsIsAudioPlayEnable in two cases. One is a shared device
     * whose Wi-Fi name lacks "ZWAP" and whose attr3 is empty, "null" or negative. The other is a
     * positive attr3, a Wi-Fi name lacking "ZWAP", and an attr2 comma list that has no "5" entry.
     * A non-numeric attr3 makes parseInt throw.
     */
    public void openSound(final boolean enable) {
        List<String> listFilterVersion = new ArrayList<>();
        String str = deviceInfo.getAttr2();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split(",");
            for (String s : strs) {
                listFilterVersion.add(s);
            }
        }
        if ((deviceInfo.isDeviceShared && !NetworkUtils.getWifiName(playbackParam.mContext).contains("ZWAP") && (TextUtils.isEmpty(deviceInfo.getAttr3())
                || "null".equals(deviceInfo.getAttr3()) || Integer.parseInt(deviceInfo.getAttr3()) < 0))
                || (!TextUtils.isEmpty(deviceInfo.getAttr3()) && !NetworkUtils.getWifiName(playbackParam.mContext).contains("ZWAP")
                && !"null".equals(deviceInfo.getAttr3()) && Integer.parseInt(deviceInfo.getAttr3()) > 0 && !(listFilterVersion.contains("5")))) {
            return;
        }
        DevicesManage.getInstance().obsIsAudioPlayEnable(enable);
    }

    /**
     * Turns audio off, pauses, unregisters the listeners, stops the channel and clears the
     * monitor, in that order. It does nothing when playbackStart never set deviceInfo or when
     * pushBean is null.
     */
    public void playbackStop(PushBean pushBean) {
        if (playbackParam == null || deviceInfo == null || playbackParam.cmdManager == null) {
            return;
        }
        if (pushBean == null) {
            return;
        }
        // Recomputes the channel from this pushBean, so the stop targets that push's channel
        // rather than the stored one.
        getChannel(pushBean);
        DevicesManage.getInstance().obsIsAudioPlayEnable(false);
        DevicesManage.getInstance().obsPlaybackPause(deviceInfo.deviceId, "", false);
        DevicesManage.getInstance().obsUnregAVListener();
        DevicesManage.getInstance().obsPlaybackStop(deviceInfo.deviceId, "" + channel);
        playbackParam.monitor.clearDrawByBitmap();
    }

    public void onDestroy() {

    }

    /**
     * With PreviewVersion 1, or with more than 2 channels on a non-IPC device, the push channel
     * must be numeric or parseInt throws. When multi-sub is supported a positive value is shifted
     * down by one: "3" becomes 2 and "0" stays 0. In the last branch any parse failure keeps the
     * old channel, and results below 1 are raised to 1.
     */
    private void getChannel(PushBean pushBean) {
        if (!TextUtils.isEmpty(pushBean.channel) && deviceInfo.PreviewVersion == 1) {//单通道取push里的
            channel = Integer.parseInt(pushBean.channel);
        } else if (!TextUtils.isEmpty(pushBean.channel) && !DeviceUtils.isIPC(deviceInfo) && deviceInfo.getChannelSize() > 2) {
            //多通道取push里的
            if (!isMultiSubSupport()) {
                channel = Integer.parseInt(pushBean.channel);
            } else {
                int tmp = Integer.parseInt(pushBean.channel);
                channel = tmp;
                if (tmp > 0) {
                    channel = tmp - 1;
                }
            }
        } else {
            try {
                channel = Integer.parseInt(pushBean.channel);
            } catch (Exception e) {
            }
            if (channel < 1) {
                channel = 1;
            }
        }
    }

    /**
     * Audio is turned on only when not paused and isDefaultBackVoice is set; pausing always turns
     * it off.
     */
    public void playbackPause(boolean isPause) {
        boolean needOpen = playbackParam.isDefaultBackVoice;
        DevicesManage.getInstance().obsIsAudioPlayEnable(isPause ? false : needOpen);
    }

    public void controlPlayPause(boolean isPause) {
        DevicesManage.getInstance().obsIsAudioPlayEnable(isPause);
        openSound(true);
        // Uses the channel stored by the last getChannel call and deviceInfo from playbackStart.
        DevicesManage.getInstance().obsPlaybackPause(deviceInfo.deviceId, "" + channel, isPause);
    }

    public boolean isMultiSubSupport() {
        return isNVR() && deviceInfo.SubscribeByChannel;
    }


    /**
     * @return 判断是否是NVR设备
     */
    public boolean isNVR() {
        // Fewer than two channels always means not an NVR, whatever the type strings say.
        if (deviceInfo == null || deviceInfo.channelSize < 2) {
            return false;
        }
        String utf8DType = deviceInfo.dtype;
        // A dtype containing IPC skips this check and falls through to the attr5 device type
        // rather than returning false.
        if (utf8DType != null && !utf8DType.toUpperCase().contains("IPC")) {
            if (utf8DType.toUpperCase().contains("NVR") || utf8DType.toUpperCase().contains("NBD")) {
                return true;
            }
        }

        String utf8Dtype = deviceInfo.getAttr5DevType();
        if (utf8Dtype != null) {
            if (utf8Dtype.toUpperCase().contains("IPC")) {
                return false;
            } else if (utf8Dtype.toUpperCase().contains("NVR") || utf8Dtype.toUpperCase().contains("NBD")) {
                return true;
            }
        }
        return false;
    }
}
