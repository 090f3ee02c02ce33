/*
 * Queries one day's multi-channel OBS recordings for a device and passes the result to the
 * playback callback. When device info is present, it first registers iAVListener with
 * DevicesManage, then sends start and end strings built from lStartTime. Only the multiChannel
 * answer is handled. An empty answer ends the list query and calls getBuyInfo. A non-empty one
 * reports whether a single channel is present, filters the recordings, converts them to RemoteFile
 * entries and clears earlier errors.
 */
package com.velleno.p6slite.playback.aiot.obs.four.controller;

import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.aiot.obs.controller.AiotObsErrorController;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotObsPlayer;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;

public class MultiAiotObsPlayer extends DualAiotObsPlayer {

    public MultiAiotObsPlayer(View root) {
        super(root);
    }

    @Override
    protected void initData() {
        // The parent's initData is not called, so the error controller is the only thing set up
        // here.
        mErrorController = new AiotObsErrorController(mRootView);
        mErrorController.init();
    }

    @Override
    public void getRecordInfoByDay(long lStartTime, long lEndTime, int type) {

        if (mDeviceInfo != null) {
            DevicesManage.getInstance().multiReg(mDid, 10000, iAVListener);
        }
        // Both bounds are derived from lStartTime and formatted with TimeUtils.long2ObsString;
        // startTime is reused below when the results are parsed.
        String startTime = "" + TimeUtils.long2ObsString(TimeUtils.getDailyStartTime(lStartTime));
        String endTime = "" + TimeUtils.long2ObsString(TimeUtils.getDailyEndTime(lStartTime));
        DevicesManage.getInstance().multiQueryDayNew(startTime, endTime, mDeviceInfo.deviceId, "all", getStreamRecordType(type), userId, new MultiObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> list) {

            }

            @Override
            public void getInfoByMonth(String s) {

            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }

            @Override
            public void multiAll(MULTI_OBS multi_obs) {

            }

            @Override
            public void multiChannel(List<RecordListVO> list, int nValue) {

                // A null or empty list signals the end of the query to the callback and then falls
                // through to getBuyInfo in the else branch.
                if (callback != null && (list == null || list.isEmpty())) {
                    callback.onQuerySDListOver();
                }

                if (list != null && !list.isEmpty()) {
                    // The gap passed to remove4SecondsIntervalObs is 3, or 10 when
                    // DeviceUtils.isAOV is true for this device.
                    int intervalTime = 3;
                    if (DeviceUtils.isAOV(mDeviceInfo)) {
                        intervalTime = 10;
                    }
                    // An nValue of 1 is reported as true and any other value as false, before the
                    // list is converted.
                    if (callback != null) callback.onMultiObsToOne(nValue == 1);
                    List<RemoteFile> remoteFiles = ObsJsonParser.obsFile2RemoteFile(PlaybackTimeUtils.remove4SecondsIntervalObs(list, intervalTime), startTime);

                    if (mErrorController != null) {
                        mErrorController.clear();
                    }

                    if (callback != null) {
                        callback.onRecordList(remoteFiles);
                    }
                } else {
                    getBuyInfo();
                }
            }
        });
    }

}
