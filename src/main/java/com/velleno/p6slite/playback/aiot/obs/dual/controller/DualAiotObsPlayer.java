/*
 * Drives dual-camera OBS playback through DevicesManage's multi-channel calls and reports results
 * through the inherited callback. getRecordInfoByDay registers the multi listener, queries one
 * whole day of records, and then thins and converts them into RemoteFile items. startPlayback asks
 * for the I-frame at the chosen start and begins multi-channel playback only when that answer
 * arrives. seek asks for the I-frame at the target time; if one exists it stops playback and
 * reloads that day's records. release stops playback and unregisters the monitor of every pane in
 * the real monitor map.
 */
package com.velleno.p6slite.playback.aiot.obs.dual.controller;

import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.aiot.obs.controller.AiotObsErrorController;
import com.velleno.p6slite.playback.aiot.obs.controller.AiotObsPlayer;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;

/**
 * Description : 一机双摄OBS回放逻辑控制类
 */
public class DualAiotObsPlayer extends AiotObsPlayer {

    public DualAiotObsPlayer(View root) {
        super(root);
    }

    @Override
    protected void initData() {
        // Replaces the base data setup; only the error controller is created here.
        mErrorController = new AiotObsErrorController(mRootView);
        mErrorController.init();
    }

    @Override
    public void getRecordInfoByDay(long startTime, long endTime, int streamType) {
        if (mDeviceInfo != null) {
            // The multi-channel listener is registered before the day query, and only when
            // mDeviceInfo is set.
            DevicesManage.getInstance().multiReg(mDid, 10000, iAVListener);
        }
        // Both bounds come from startTime and endTime is not read, so the query always covers the
        // whole calendar day that contains startTime.
        String st = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(startTime));
        String et = "" + TimeUtils.long2ObsString(TimeUtils.getDailyEndTime(startTime));

        // An effectively-final copy for the anonymous listener; the parser uses it as the day's
        // base time.
        String finalSt = st;
        DevicesManage.getInstance().multiQueryDay(st, et, mDeviceInfo.deviceId, "all", getStreamRecordType(streamType),
                userId, new MultiObsRetListener() {
                    @Override
                    public void retObsFile(OBS_FILE obs_file) {

                    }

                    @Override
                    public void retObsRecordList(List<RecordListVO> list) {
                        // For a null or empty list the callback is told the query is over, then
                        // getBuyInfo runs and onRecordList is not called.
                        if (callback != null && (list == null || list.isEmpty())) {
                            callback.onQuerySDListOver();
                        }
                        if (list == null || list.isEmpty()) {
                            getBuyInfo();
                            return;
                        }

                        // The gap argument is 10 for AOV devices and 3 for all others.
                        list = PlaybackTimeUtils.remove4SecondsIntervalObs(list, DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3);
                        List<RemoteFile> data = ObsJsonParser.obsFile2RemoteFile(list, finalSt);
                        if (mErrorController != null) {
                            // Error state is cleared only once records exist, before the list is
                            // delivered.
                            mErrorController.clear();
                        }
                        if (callback != null) {
                            callback.onRecordList(data);
                        }
                    }

                    @Override
                    public void getInfoByMonth(String s) {
                    }

                    @Override
                    public void multiAll(MULTI_OBS multi_obs) {
                    }

                    @Override
                    public void multiChannel(List<RecordListVO> list, int i) {
                    }
                });
    }

    @Override
    public void startPlayback(long startTime, long endTime, int recordType, String streamType, boolean isSound) {
        // The device call needs three strings: the start, the start of that day and the end.
        String startTimeString = "" + TimeUtils.long2ObsString(startTime);
        String todayStartTime = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(startTime));
        String endTimeString = "" + TimeUtils.long2ObsString(endTime);
        // Audio is only switched on here; a false isSound does not switch it off.
        if (isSound) {
            DevicesManage.getInstance().multiAudioPlayEnable(true);
        }
        DevicesManage.getInstance().multiQueryIFrame(mDeviceInfo.deviceId, "all", "",
                startTimeString, todayStartTime, endTimeString, userId, new MultiObsRetListener() {
                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        // Multi-channel playback starts only after the I-frame answer arrives, and
                        // then the callback is told it started; recordType and streamType are not
                        // read.
                        DevicesManage.getInstance().multiPlaybackStart(mDeviceInfo.did, mDeviceInfo.channelSize, null);
                        if (callback != null) {
                            callback.onPlaybackStart(3266, true);
                        }
                    }

                    @Override
                    public void retObsRecordList(List<RecordListVO> list) {
                    }

                    @Override
                    public void getInfoByMonth(String s) {
                    }

                    @Override
                    public void multiAll(MULTI_OBS multi_obs) {
                    }

                    @Override
                    public void multiChannel(List<RecordListVO> list, int i) {
                    }
                });
    }

    @Override
    public void seek(long timestamp) {
        String startTime = "" + TimeUtils.long2ObsString(timestamp);
        String startOfDay = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(timestamp));
        String endOfDay = "" + TimeUtils.long2ObsString(TimeUtils.getDailyEndTime(timestamp));
        // Unlike the other queries, seek uses the single ObsRetListener interface.
        DevicesManage.getInstance().multiQueryIFrameBySeek(mDeviceInfo.deviceId, "all", "", startTime, startOfDay, endOfDay,
                userId, new ObsRetListener() {
                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        // A found I-frame stops the current playback and reloads that day's
                        // records with stream type 4095; with no I-frame only the dialog is
                        // dismissed.
                        if (obs_file != null) {
                            stopPlayback();
                            getRecordInfoByDay(timestamp, TimeUtils.getDailyEndTime(timestamp), 4095);
                        } else {
                            dismissCommonDialog();
                        }
                    }


                    @Override
                    public void getInfoByMonth(String s) {
                    }

                    @Override
                    public void retObsRecordList(List<RecordListVO> obs_list) {
                    }
                });
    }

    /**
     * Stops the multi-channel playback of mDid as a whole, not a single pane.
     */
    public void stopPlayback() {
        DevicesManage.getInstance().multiPlaybackStop(mDid);
    }

    /**
     * No-op for dual OBS playback.
     */
    @Override
    public void insertPlayback() {

    }

    /**
     * No-op for dual OBS playback.
     */
    @Override
    public void playbackRemove() {

    }

    @Override
    public void release() {
        DevicesManage.getInstance().multiPlaybackStop(mDid);
        // Each pane is unregistered with its map key as the channel id; panes without a view are
        // skipped.
        for (Integer channelId : monitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView e = monitorView.getRealMonitorMap().get(channelId);
            if (e != null) {
                Monitor mon = e.getMonitor();
                DevicesManage.getInstance().multiUnReg(mDid, channelId, mon);
            }
        }
    }
}
