/*
 * Plays a channel from Obs cloud storage. getRecordInfoByDay asks ObsApi for one day's records and
 * hands them to the callback as timeline values. startPlayback fetches the frame file at the seek
 * time, then prepares and starts playback through DevicesManage and reports startPlaying to the
 * callback. When the day query finds nothing, getBuyInfo and then getDueInfo choose between a
 * purchase image and a no-data message. The user id and the deviceId taken from the device record
 * at construction go with each request.
 */
package com.velleno.p6slite.playback.four.controller;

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

public class FourObsFourPlaybackPlayer extends BaseFourPlaybackPlayer {
    private long userId;
    private String deviceId;

    public FourObsFourPlaybackPlayer(View rootView, Monitor monitor, CmdManager cmdManager, Handler cmdHandler, String did, int channel, long userId) {
        super(rootView, monitor, cmdManager, cmdHandler, did, channel);
        this.userId = userId;
        // deviceId stays null when no device record was found for did, and the requests below pass
        // it on unchanged.
        if(mDeviceInfo != null){
            deviceId=mDeviceInfo.deviceId;
        }
    }

    @Override
    public void insertPlayback() {

    }


    @Override
    public void getRecordInfoByDay(long start, long end, int type) {
        String start_date = TimeUtils.long2ObsString(start) + "";
        String end_date = TimeUtils.long2ObsString(end) + "";

        // getStreamRecordType turns the type mask into the code list; for a mask of 0xfff it sends
        // null instead.
        ObsApi.obsGetRecordInfoByDayWithType(start_date, end_date, deviceId, mChannel + "", getStreamRecordType(type), "ALL", userId, new ObsRetListener() {
            @Override
            public void retObsRecordList(final List<RecordListVO> mRecordList) {
                // A null or empty list is not reported to the callback; instead, the purchase and
                // expiry checks decide what the user sees.
                if (mRecordList == null || mRecordList.size() <= 0) {
                    //无录像内容
                    getBuyInfo(mChannel);
                    return;
                }
                // Records are filtered by PlaybackTimeUtils with 10 when DeviceUtils.isAOV is true
                // for this device and 3 otherwise, then turned into timeline values bounded by
                // start and end.
                List<TimeValue> timeValues = TimeLineUtils.getTimeValueListByObs(PlaybackTimeUtils.remove4SecondsIntervalObs(mRecordList, DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3), start, end);
                if (callback != null) {
                    callback.onRecordList(timeValues);
                }
            }

            @Override
            public void getInfoByMonth(String info) {

            }

            @Override
            public void retObsFile(OBS_FILE mOBS_FILE) {

            }
        });
    }

    @Override
    public void getRecordInfoByMonth(int year, int month) {

    }

    @Override
    public void seek(long position) {

    }

    @Override
    public void controlPlayPause(boolean pause) {
        // Requires mDeviceInfo to be set, because it reads deviceId from the record directly
        // rather than from the cached field.
        DevicesManage.getInstance().obsPlaybackPause(mDeviceInfo.deviceId, "1", pause);
    }

    @Override
    public void playbackRemove(boolean flag) {

    }

    @Override
    public void release(boolean isManually) {

    }

    @Override
    public void playbackClose(boolean flag) {

    }

    @Override
    public void startPlayback(long start, long end, long seekTime) {
        // With no monitor, nothing happens. Otherwise the monitor is bound to this did and channel
        // and registered as the AV listener before any request, so frames arriving after start
        // have a target.
        if (monitor != null) {
            monitor.setDID(mDid);
            monitor.setMchannel(mChannel);
            DevicesManage.getInstance().obsRegAVListener(mDid, mChannel, monitor);
            String start_date = TimeUtils.long2ObsString(start) + "";
            String end_date = TimeUtils.long2ObsString(end) + "";
            String seek_date = TimeUtils.long2ObsString(seekTime) + "";
            // Only the seek, start and end dates vary between calls; the other arguments are
            // fixed.
            ObsApi.obsGetIFrameByTime(deviceId, "1", "0", seek_date, start_date, end_date, userId, new ObsRetListener() {
                @Override
                public void retObsFile(OBS_FILE obs_file) {
                    // A null file means nothing was found near the seek time, so the no-data
                    // message with its help text is shown.
                    if (obs_file == null) {
                        String error = mContext.getResources().getString(R.string.playback_sd_no_video);
                        showNoData(error);
                    } else {
                        // This local shadows the field: prepare receives only the part of the did
                        // returned by DIDUtils.getDidMiddleNumber, while start uses deviceId.
                        String mDid = DIDUtils.getDidMiddleNumber(FourObsFourPlaybackPlayer.this.mDid);
                        LogUtils.e("liveview_", "key:" + mDid);
                        int result = DevicesManage.getInstance().obsPlaybackPrepare("1", mDid);
                        // Start runs only when prepare returns 0; any other result stops here
                        // without telling the callback or the user.
                        if (result == 0) {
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
                public void getInfoByMonth(String info) {

                }

                @Override
                public void retObsRecordList(List<RecordListVO> mRecordList) {

                }
            });
        }
    }

    /**
     * Status 1008 leads on to the expiry check; any other status shows the buy-now image.
     */
    public void getBuyInfo(int channel) {
        ObsApi.getBuyInfo(userId, deviceId, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int status) {
                if (status == 1008) {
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
            public void onResult(boolean isSure, boolean isRecordDue) {
                // The no-data message appears only when the lookup is sure and reports the record
                // as due; in both other cases the buy-again image is shown.
                if (!isSure) {
                    showObsImage(true);
                } else {
                    if (!isRecordDue) {
                        showObsImage(true);
                    } else {
                        String error = mContext.getResources().getString(R.string.playback_sd_no_video);
                        showNoData(error);
                    }
                }
            }
        });
    }

    /**
     * Adds the help text to the base no-data panel. This visibility change runs at once on the
     * calling thread, not inside the posted block.
     */
    @Override
    protected void showNoData(String msg) {
        super.showNoData(msg);
        tvHelp.setVisibility(View.VISIBLE);
    }
}
