/*
 * Cloud (OBS) variant of the AIoT playback screen. It marks the screen as OBS and replaces device
 * connection with controller setup. In initCap it first builds and starts an AiotObsPlayer, then
 * asks the device for its general and PTZ capabilities, whose results arrive later through
 * callbacks. Offline and sleep notices are ignored here.
 */
package com.velleno.p6slite.playback.aiot.obs;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.playback.aiot.BaseAiotPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.controller.AiotObsPlaybackOtherViewFuc;
import com.velleno.p6slite.playback.aiot.obs.controller.AiotObsPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;

public abstract class BaseAiotObsPlaybackActivity extends BaseAiotPlaybackActivity {

    @Override
    protected void initObs() {
        setObs(true);
    }

    @Override
    protected void connectDevice() {
        initController();
    }

    @Override
    protected AiotPlaybackOtherViewFuc getOtherViewFuc() {
        return new AiotObsPlaybackOtherViewFuc(mRootView);
    }

    @Override
    protected void initCap() {
        // The player is created and playback requested before the capability queries, so video
        // start does not depend on their replies.
        initPlayer();
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mDevCap = dev_cap;
                onDeviceCapReady(dev_cap);
            }
        });
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptz_cap) {

            }

            @Override
            public void onMultiChannelSuccess(PTZDevCapList ptz_cap_list) {
                onMultiChannelPTZ(ptz_cap_list);
            }
        });
    }

    @Override
    protected void initPlayer() {
        createObsPlayer();
        // Setting the flag here as well as in initObs leaves the OBS flag set after this call,
        // whichever path reached it.
        setObs(true);
        if(null != mOtherViewFuc) {
            mOtherViewFuc.showTitle(true, isShowSdcardPlayback, true);
        }
        startPlayback();
    }

    /**
     * Replaces mPlayer with a new AiotObsPlayer on the same root view; the shared callback is
     * attached before init().
     */
    protected void createObsPlayer() {
        mPlayer = new AiotObsPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    public void onOffline(int status) {

    }

    @Override
    public void onSleep() {

    }

}
