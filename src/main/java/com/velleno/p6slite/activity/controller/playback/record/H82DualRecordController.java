/*
 * Sets up dual-lens record playback. initController builds the SD-card controller through
 * initSdCardController, which supplies the H82 dual variant, and builds an ObsRecordController. It
 * then reports a start to recordCallback. Unlike the five-channel controller, every ObsManager
 * outcome sets isObsPlayback to false and calls startRecord; none calls showOpenOBS.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.List;

public class H82DualRecordController extends DualRecordController{

    @Override
    public void initController() {
        isInit = true;
        // initSdCardController is overridden below, so this creates an
        // H82DualSdCardRecordController.
        initSdCardController();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();

        // There is no isDualPlayback check here; only the OBS root, cloud support and host or
        // guest playback rights decide the branch.
        if (!ObsHttp.isObsRootEmpty() && DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) || (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))) {
            ObsManager showObsManager = new ObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1, playbackParam.cmdManager, playbackParam.cmdHandler);
            showObsManager.showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                @Override
                public void cloudPlayback(int playbackCount) {
                    // A cloud playback result still starts playback with 3265 and marks it as not
                    // OBS playback, the same as the SD-card result.
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) {
                        recordCallback.startRecord(3265, true);
                    }
                }

                @Override
                public void sdcardPlayback() {
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) {
                        recordCallback.startRecord(3265, true);
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> datalist, String start, String end, String type) {
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) {
                        recordCallback.startRecord(3265, true);
                    }
                }

                @Override
                public void noData() {
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) {
                        // noData is the only outcome that passes 2993; the others pass 3265.
                        recordCallback.startRecord(2993, true);
                    }
                }
            });
        } else {
            if (recordCallback != null) {
                // The false flag marks that the cloud check was skipped.
                recordCallback.startRecord(3265, false);
            }
        }
    }

    @Override
    protected void initSdCardController() {
        sdCardRecordController = new H82DualSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
    }
}
