/*
 * Cloud (OBS) recording player for AIoT playback. getRecordInfoByDay registers the AV listener and
 * fetches a day's records from the cloud, turning them into RemoteFile items for the callback.
 * startPlayback and seek both fetch an I-frame for the time, then prepare the native player with a
 * key taken from the device id before starting or resuming. When the record query returns null,
 * getBuyInfo and getDueInfo choose which notice AiotObsErrorController shows. release pauses,
 * stops any recording, unregisters the listener and stops the stream.
 */
package com.velleno.p6slite.playback.aiot.obs.controller;

import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.aiot.sdcard.controller.BaseAiotPlaybackPlayer;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;

public class AiotObsPlayer extends BaseAiotPlaybackPlayer {

    protected AiotObsErrorController mErrorController;

    public AiotObsPlayer(View rootView) {
        super(rootView);
    }

    @Override
    protected void initData() {
        super.initData();
        // The error controller shares the player's root view and is initialised here, so it exists
        // before any query callback calls showObsTips or clear.
        mErrorController = new AiotObsErrorController(mRootView);
        mErrorController.init();
    }

    @Override
    public void insertPlayback() {
    }

    @Override
    public void playbackRemove() {
    }

    @Override
    public void getRecordInfoByDay(long startTime, long endTime, int type) {
        if(mDeviceInfo != null) {
            // Registers iAVListener for this device with 10000 before the list query; release
            // unregisters it.
            DevicesManage.getInstance().obsRegAVListener(mDeviceInfo.deviceId, 10000, iAVListener);
        }
        // The query always starts at the beginning of startTime's day, while endTime is used as
        // given. startTime_ is also passed to the parser as the base date of the items.
        String startTime_ = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(startTime));
        String endTime_ = "" + TimeUtils.long2ObsString(endTime);
        ObsApi.obsGetRecordInfoByDayWithType(startTime_, endTime_, mDeviceInfo.deviceId, "1", getStreamRecordType(type), "ALL", userId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> list) {
                // An empty or null list both end the SD list query for the callback. A non-null
                // list, even an empty one, is then converted, clears the overlay and is delivered;
                // only null triggers the purchase check.
                if (callback != null && (list == null || list.isEmpty())) {
                    callback.onQuerySDListOver();
                }
                if(null != list) {
                    // Records pass through remove4SecondsIntervalObs with 10 for AOV devices and 3
                    // otherwise before conversion.
                    List<RemoteFile> remoteFile = ObsJsonParser.obsFile2RemoteFile(PlaybackTimeUtils.remove4SecondsIntervalObs(list, DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3), startTime_);
                    if (mErrorController != null) {
                        mErrorController.clear();
                    }
                    if (callback != null) {
                        callback.onRecordList(remoteFile);
                    }
                } else {
                    getBuyInfo();
                }
            }
            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }
            @Override
            public void getInfoByMonth(String s) {

            }
        });
    }

    @Override
    public void startPlayback(long startTime, long endTime, int type, String tutkType, boolean home) {
        // startTime_ is the play position, startTimeData_ its day start and endTime_ the range
        // end, sent in that order. Audio is enabled or disabled from home before the request.
        String startTime_ = "" + TimeUtils.long2ObsString(startTime);
        String startTimeData_ = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(startTime));
        String endTime_ = "" + TimeUtils.long2ObsString(endTime);
        DevicesManage.getInstance().obsIsAudioPlayEnable(home);
        ObsApi.obsGetIFrameByTime(mDeviceInfo.deviceId, "1", "0", startTime_, startTimeData_, endTime_, userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {
                // Null means no I-frame was found; nothing starts and the callback is not told.
                if (null == obs_file) {
                    return;
                }
                String key = DIDUtils.getDidMiddleNumber(mDid);
                LogUtils.e("liveview_", "key:" + key);
                // A prepare result of 0 counts as success; only then does the stream start and
                // onPlaybackStart fire.
                boolean reg =  DevicesManage.getInstance().obsPlaybackPrepare("1", key) == 0;
                if (reg) {
                    DevicesManage.getInstance().obsPlaybackStart(mDeviceInfo.deviceId, "1", null);
                    if (callback != null) {
                        callback.onPlaybackStart(3266, true);
                    }
                }
                LogUtils.e("live_", "start....");
            }

            @Override
            public void retObsRecordList(List<RecordListVO> list) {
            }

            @Override
            public void getInfoByMonth(String s) {
            }
        });
    }

    @Override
    public void seek(long time) {
        // The I-frame query receives the seek time, its day start and its day end, in that order,
        // so it covers the whole day around the target.
        String startTime_ = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(time));
        String startTimeData_ = "" + TimeUtils.long2ObsString(TimeUtils.getDailyEndTime(time));
        String endTime_ = "" + TimeUtils.long2ObsString(time);
        ObsApi.obsGetIFrameByTime(mDeviceInfo.deviceId, "1", "0", endTime_, startTime_, startTimeData_, userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {
                // With no I-frame, the seek is reported finished at once without touching the
                // native player.
                if (null == obs_file) {
                    if (callback != null) {
                        callback.onPlaybackSeek(true);
                    }
                    return;
                }
                // obsSeekPrepare runs before obsPlaybackPrepare. The seek start needs a prepare
                // result of 0, but the finished callback fires one second later via mCmdHandler in
                // either case.
                DevicesManage.getInstance().obsSeekPrepare();
                String key = DIDUtils.getDidMiddleNumber(mDid);
                LogUtils.e("liveview_", "key:" + key);
                boolean reg =  DevicesManage.getInstance().obsPlaybackPrepare("1", key) == 0;
                if (reg) {
                    DevicesManage.getInstance().obsSeekPlaybackStart();
                }
                mCmdHandler.postDelayed(() -> {
                    if (callback != null) {
                        callback.onPlaybackSeek(true);
                    }
                }, 1000);
            }

            @Override
            public void retObsRecordList(List<RecordListVO> list) {
            }

            @Override
            public void getInfoByMonth(String s) {
            }
        });
    }


    @Override
    public void release() {
        // Audio is turned off and the stream paused first. An active recording is stopped with a
        // toast. Then the listener is removed, the stream stopped and every monitor's last frame
        // cleared.
        DevicesManage.getInstance().obsIsAudioPlayEnable(false);
        DevicesManage.getInstance().obsPlaybackPause(mDeviceInfo.deviceId, "", false);
        if (isRecording()) {
            DevicesManage.getInstance().obsStopRecord();
            showToast(R.string.stoprecord);
        }

        DevicesManage.getInstance().obsUnregAVListener();
        DevicesManage.getInstance().obsPlaybackStop(mDeviceInfo.deviceId, "1");
        for (Integer ch : monitorView.getRealMonitorMap().keySet()) {
            monitorView.getRealMonitorMap().get(ch).getMonitor().clearDrawByBitmap();
        }
    }

    public void getBuyInfo() {
        // A purchase result of 1008 leads to the expiry check; any other result shows tip type 1.
        ObsApi.getBuyInfo(userId, mDeviceInfo.deviceId, 1, new ObsBuyCallback() {
            @Override
            public void onResult(int ret) {
                if (ret == 1008) {
                    getDueInfo();
                } else {
                    mErrorController.showObsTips(1);
                }
            }
        });
    }

    //获取过期信息
    private void getDueInfo() {
        ObsApi.getDueInfo(mDeviceInfo.deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean isOpenCloud, boolean isOverdue) {
                // Only an opened but overdue service shows type 0; an opened current service or an
                // unopened one both show type 3.
                if (isOpenCloud) {
                    if (isOverdue) {
                        mErrorController.showObsTips(0);
                    } else {
                        mErrorController.showObsTips(3);
                    }
                } else {
                    mErrorController.showObsTips(3);
                }
            }
        });
    }
}
