/*
 * Plays cloud recordings for one device channel. getRecordInfoByDay asks ObsApi for a day's
 * records, merges short gaps and hands the result to callback as a TimeValue list. An empty result
 * leads to the purchase check (getBuyInfo, then getDueInfo), which picks between showObsImage and
 * the no-video tip. startPlayback binds the monitor as the OBS audio/video listener, asks for an
 * I-frame at the selected time, then prepares and starts playback and reports
 * callback.startPlaying once it has started. Several lifecycle overrides are left empty.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

/**
 * 云录像回放播放器
 */
public class FourObsPlaybackPlayer extends BasePlaybackPlayer {
    /**
     * Sent with the record-list, I-frame and purchase requests. getDueInfo does not send it.
     */
    private long userId;
    /**
     * Copied once in the constructor. It stays null when mDeviceInfo was null at that point.
     */
    private String deviceId;

    public FourObsPlaybackPlayer(View rootView, Monitor monitor, CmdManager mCmdManager, Handler mCmdHandler, String did, int channel, long userId) {
        super(rootView, monitor, mCmdManager, mCmdHandler, did, channel);
        this.userId = userId;
        if (mDeviceInfo != null) {
            this.deviceId = mDeviceInfo.deviceId;
        }
    }

    /**
     * Left empty, so a month query does nothing for cloud records.
     */
    public void getRecordInfoByMonth(int year, int month) {
    }

    @Override
    public void getRecordInfoByDay(final long startTime, final long endTime, int streamType) {
        // Both times go through TimeUtils.long2ObsString, and + "" turns each result into a
        // String. The stream type goes through getStreamRecordType, and "ALL" is passed as a fixed
        // argument.
        ObsApi.obsGetRecordInfoByDayWithType(TimeUtils.long2ObsString(startTime) + "", TimeUtils.long2ObsString(endTime) + "", deviceId, mChannel + "", getStreamRecordType(streamType), "ALL", userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }

            @Override
            public void retObsRecordList(List<RecordListVO> records) {
                // A null or empty list does not go straight to a no-data tip. It starts the
                // purchase check, which decides what to show.
                if (records != null && records.size() > 0) {
                    // 去掉原始录像中间隔过短的录像段
                    int seconds = DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3;
                    // Filters the records with the seconds threshold, then builds timeline values
                    // against the requested startTime and endTime.
                    List<TimeValue> timeValueList = TimeLineUtils.getTimeValueListByObs(PlaybackTimeUtils.remove4SecondsIntervalObs(records, seconds), startTime, endTime);
                    // With no callback set, the built list is dropped.
                    if (callback != null) {
                        callback.onRecordList(timeValueList);
                    }
                } else {
                    getBuyInfo(mChannel);
                }
            }

            @Override
            public void getInfoByMonth(String ret) {

            }
        });
    }


    @Override
    public void seek(long selectedTime) {

    }

    @Override
    public void startPlayback(final long startTime, final long endTime, long selectTime) {
        // Without a monitor nothing is requested and no callback fires.
        if (monitor != null) {
            monitor.setDID(mDid);
            monitor.setMchannel(mChannel);
            // The DID and channel are set on the monitor before it is registered for that pair.
            // This makes it the receiver before any playback is requested.
            DevicesManage.getInstance().obsRegAVListener(mDid, mChannel, monitor);
            final String strStartTime = TimeUtils.long2ObsString(startTime) + "";
            final String strEndTime = TimeUtils.long2ObsString(endTime) + "";
            final String strSelectTime = TimeUtils.long2ObsString(selectTime) + "";
            // Requests the frame at strSelectTime inside the startTime..endTime window. "1" and
            // "0" are fixed arguments.
            ObsApi.obsGetIFrameByTime(deviceId, "1", "0", strSelectTime, strStartTime, strEndTime, userId, new ObsRetListener() {
                @Override
                public void retObsRecordList(List<RecordListVO> datas) {

                }

                @Override
                public void retObsFile(OBS_FILE fileId) {
                    // A null file means nothing was found at the selected time. The override below
                    // also shows tvHelp with the tip.
                    if (fileId == null) {
                        String tips = mContext.getResources().getString(R.string.playback_sd_no_video);
                        showNoData(tips);
                    } else {
                        String channelKey = DIDUtils.getDidMiddleNumber(mDid);
                        LogUtils.e("liveview_", "key:" + channelKey);
                        // Any nonzero return skips obsPlaybackStart, so callback.startPlaying is
                        // never called for this attempt.
                        int ret = DevicesManage.getInstance().obsPlaybackPrepare("1", channelKey);
                        if (ret == 0) {
                            // startPlaying(true) runs from the start callback, not at the moment
                            // the start is requested.
                            DevicesManage.getInstance().obsPlaybackStart(deviceId, "1", () -> {
                                if (callback != null) {
                                    callback.startPlaying(true);
                                }
                            });
                        }
                        LogUtils.e("live_", "start....");
                    }
                }

                @Override
                public void getInfoByMonth(String ret) {

                }
            });
        }
    }

    @Override
    public void insertPlayback() {

    }

    @Override
    public void release() {

    }

    @Override
    public void playbackClose() {

    }

    @Override
    public void playbackRemove() {

    }

    /**
     * Code 1008 leads on to the due-date check. Any other code shows the OBS image with false.
     */
    public void getBuyInfo(final int channel) {
        ObsApi.getBuyInfo(userId, deviceId, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int code) {
                if (code == 1008) {
                    getDueInfo();
                } else {
                    showObsImage(false);
                }
            }
        });
    }


    private void getDueInfo() {
        ObsApi.getDueInfo(deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean flag, boolean isStop) {
                // Only the case flag true with isStop true shows the no-video tip. Both other
                // combinations show the OBS image with true.
                if (flag) {
                    if (!isStop) {
                        showObsImage(true);
                    } else {
                        String tips = mContext.getResources().getString(R.string.playback_sd_no_video);
                        showNoData(tips);
                    }
                } else {
                    showObsImage(true);
                }
            }
        });
    }

    /**
     * Runs the base handling first, then makes the help text visible.
     */
    @Override
    protected void showNoData(String tips) {
        super.showNoData(tips);
        tvHelp.setVisibility(View.VISIBLE);
    }

    /**
     * Reads deviceId from mDeviceInfo at call time. It uses the same fixed "1" argument as prepare
     * and start.
     */
    @Override
    public void controlPlayPause(boolean isPause) {
        // 云录像播放
        DevicesManage.getInstance().obsPlaybackPause(mDeviceInfo.deviceId, "1", isPause);
    }
}
