/*
 * Live view for low-power three-lens devices, built on the triocular live screen by overriding its
 * factory hooks to supply low-power overlay, controller, function-panel and signal objects. After
 * the base capability setup, a low-power device is asked for its power configuration, and the
 * pop-window flag in the reply is stored both here and on the function panel. That flag, together
 * with enableOfflineProcess, decides whether disconnect and sleep events stop talk, audio and
 * recording and release the players, or leave everything running. On relogin the streams are
 * reopened, either in reverse mode with the monitor listeners registered again or in normal mode.
 */
package com.velleno.p6slite.live.lowpower;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.dual.TriocularLiveActivity;
import com.velleno.p6slite.live.lowpower.controller.LowPowerTriocularOverlayViewHelper;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerLowPowerLiveFunc;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerLowPowerLiveSignal;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerLowPowerThreeController;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularOverlayViewHelper;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.XmlUtils;

public class LowPowerTriocularLiveActivity extends TriocularLiveActivity {

    /**
     * Holds the same object that getLiveFunc hands to the base class, typed as the low-power panel
     * so setPolygon, mPeople and release can be used without a cast.
     */
    private FakerLowPowerLiveFunc mLowPowerLiveFunc;
    /**
     * Created in initSignal; refreshPage checks it for null before reloading its data.
     */
    private FakerLowPowerLiveSignal LowPowerLiveSignal;

    @Override
    protected FakerTriocularOverlayViewHelper getTriocularHelper(View view) {
        // Factory hook that makes the base screen use the low-power overlay helper.
        return new LowPowerTriocularOverlayViewHelper(view);
    }

    @Override
    protected FakerTriocularThreeController getThreeLiveFunc(View view){
        return new FakerLowPowerThreeController(view);
    }

    @Override
    protected void onDevicePlaying() {
        // A null mLivePtz once playback starts is taken as the sign that the controllers still
        // have to be built for a low-power device.
        super.onDevicePlaying();
        if (mDeviceInfo.isLowPower && mLivePtz == null) {
            initController(mRootView);
        }
    }

    @Override
    protected void initControllerAfterCap(View view) {
        // The power query runs only for low-power devices and is sent after the base capability
        // setup.
        super.initControllerAfterCap(view);
        if (mDeviceInfo.isLowPower) {
            // The reply arrives through the command handler, and mLiveFunc is written without a
            // null check, so the function panel must exist by the time it arrives.
            new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String data, Intent intent) {
                    POWER_MANAGEMENT powerConfig = XmlUtils.parsePowerManagement(data);
                    // If parsing gives null, the earlier flag value is kept; the callback returns
                    // true in both cases.
                    if (powerConfig != null) {
                        // A value of 1 makes onPositiveDisconnect do nothing and can make onSleep
                        // do nothing.
                        isSupportAOVPopWindow = powerConfig.IsSupportAOVPopWindow;
                        mLiveFunc.isSupportAOVPopWindow = isSupportAOVPopWindow;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void initSignal(View view) {
        // Built from mRootView and the title layout rather than the view passed in.
        LowPowerLiveSignal = new FakerLowPowerLiveSignal(mRootView, layoutTitle);
        LowPowerLiveSignal.init();
    }

    @Override
    protected LiveFunc getLiveFunc(View view) {
        mLowPowerLiveFunc = new FakerLowPowerLiveFunc(view);
        return mLowPowerLiveFunc;
    }

    @Override
    protected void refreshPage() {
        // Does nothing unless isCanJumpMain() is true; the device entry is read again from FList,
        // and when the device is no longer found, none of the refresh steps below run.
        if (isCanJumpMain()) {
            DevicesManage.getInstance().regAVListener(mDid, 10000, this);
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo != null) {
                setCommonTitle(mDeviceInfo.getNickName());
                if (mLiveFunc != null) {
                    mLiveFunc.refreshVideoQuality();
                }
                // Only for PreviewVersion 4: channel 2 goes to the third-lens player when the
                // helper reports three views, otherwise to the lower player.
                if (mDeviceInfo.PreviewVersion == 4 && mTriocularHelper != null){
                    if(mTriocularHelper.checkIsThree()){
                        if(mLivePlayerThreeFaker != null){
                            mLivePlayerThreeFaker.setChannel(2);
                        }
                    }else {
                        if(mLivePlayerDownFaker != null){
                            mLivePlayerDownFaker.setChannel(2);
                        }
                    }
                }
                reConnectDevice();
                // Audio is opened only when the stored default_live_voice preference is true and
                // an audio controller exists.
                boolean defaultLiveVoice = getSpBoolean("default_live_voice");
                if (mLiveAudio != null && defaultLiveVoice) {
                    mLiveAudio.openAudio(true);
                }
                refreshSpeak();
                if (mLiveFunc != null) {
                    mLiveFunc.refreshPeopleTrack();
                }
                if (LowPowerLiveSignal != null) {
                    LowPowerLiveSignal.initData();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Base teardown runs first, then the low-power panel is released; the field is null if
        // getLiveFunc never ran.
        super.onDestroy();
        if (mLowPowerLiveFunc != null) {
            mLowPowerLiveFunc.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both players are marked lowPowerFirstLoad on every return, including a cancelled one,
        // because this happens before the result code is checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (mLivePlayer != null) {
            mLivePlayer.lowPowerFirstLoad = true;
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.lowPowerFirstLoad = true;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 101 carries the detection settings: ConfigVersion 2 devices return a
            // PolygonConfig under "polygon", and any other version returns a PeopleDetectV1 under
            // "people".
            case 101:
                if (mLowPowerLiveFunc != null) {
                    if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                        PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                        mLowPowerLiveFunc.setPolygon(polygonConfig);
                    } else {
                        mLowPowerLiveFunc.mPeople = (PeopleDetectV1) data.getSerializableExtra("people");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void connectSuccess() {
        // Upgrade info is set up before the base connect handling runs.
        initUpgradeInfo();
        super.connectSuccess();
    }

    /**
     * resetStatus only posts its work when called off the UI thread, so in that case the players
     * below can be released before talk, audio and recording are stopped.
     */
    private void releaseWhenDisconnect() {
        resetStatus();
        if(mLivePlayer != null) mLivePlayer.release();
        if(mLivePlayerFaker != null) mLivePlayerFaker.release();
        if(mLivePlayerDown != null) mLivePlayerDown.release();
        if(mLivePlayerDownFaker != null) mLivePlayerDownFaker.release();
        if(mLivePlayerThreeFaker != null) mLivePlayerThreeFaker.release();
    }

    private void resetStatus() {
        // runOnUiThread runs the block at once on the UI thread and queues it otherwise, so device
        // callbacks on other threads can call this.
        this.runOnUiThread(() -> {
            // Only the talk mode in use is released, and only while it is speaking.
            if (mIsFullDuplex) {
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
            } else {
                if (mLiveSpeak != null && mLiveSpeak.isSpeak()) {
                    mLiveSpeak.release();
                }
            }
            if (mLiveAudio != null && mLiveAudio.isAudioOpen()) {
                mLiveAudio.openAudio(false);
            }
            if (mLiveRecord != null && mLiveRecord.isRecord()) {
                mLiveRecord.stopRecord();
            }
            // The three monitor views are used without null checks, so they must exist whenever
            // this runs.
            mMonitorViewFaker.setFakerOSD("");
            mMonitorViewDownFaker.setFakerOSD("");
            mMonitorViewThreeFaker.setFakerOSD("");
        });
    }

    @Override
    public void onPositiveDisconnect() {
        // With pop-window support (value 1), a positive disconnect leaves the players up and does
        // not call the base handler.
        if (isSupportAOVPopWindow == 1) {

        } else {
            // Otherwise the players are torn down only when enableOfflineProcess is set, and the
            // base handler runs in either case.
            if (enableOfflineProcess){
                releaseWhenDisconnect();
            }
            super.onPositiveDisconnect();
        }
    }

    @Override
    public void onOffline(int i) {
        // Offline events ignore the pop-window flag and always reach the base handler.
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onOffline(i);
    }

    @Override
    public void onSleep() {
        // Sleep is ignored only when the flag is 1 and the cached capabilities do not enable the
        // new sleep tip. For example, flag 1 with the new tip enabled still tears down and calls
        // super. Because && short-circuits, mDeviceInfo and the capability cache are touched only
        // when the flag is 1.
        if (isSupportAOVPopWindow == 1
                && !DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {

        } else {
            if (enableOfflineProcess) {
                releaseWhenDisconnect();
            }
            super.onSleep();
        }
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Registers again under the same listener id 10000 that refreshPage uses.
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        // Reverse mode reopens each existing player with openReverseStream and then registers the
        // five monitors under their ids; normal mode only calls openStream and registers no
        // monitors.
        if (mTriocularHelper != null && mTriocularHelper.isReverse) {
            if(mLivePlayer != null){
                mLivePlayer.openReverseStream();
            }
            if(mLivePlayerFaker != null){
                mLivePlayerFaker.openReverseStream();
            }
            if(mLivePlayerDown != null){
                mLivePlayerDown.openReverseStream();
            }
            if(mLivePlayerDownFaker != null){
                mLivePlayerDownFaker.openReverseStream();
            }
            if(mLivePlayerThreeFaker != null){
                mLivePlayerThreeFaker.openReverseStream();
            }
            // The monitor views are used without null checks, and the lower and third-lens helper
            // monitors share id -1.
            DevicesManage.getInstance().regAVListener(mDid, 1, mMonitorView.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorViewFaker.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorViewDown.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, -1, mMonitorViewDownFaker.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, -1, mMonitorViewThreeFaker.getMonitor());
        } else {
            if (mLivePlayer != null) {
                mLivePlayer.openStream();
            }
            if (mLivePlayerFaker != null){
                mLivePlayerFaker.openStream();
            }

            if (mLivePlayerDown != null) {
                mLivePlayerDown.openStream();
            }
            if (mLivePlayerDownFaker != null){
                mLivePlayerDownFaker.openStream();
            }
            if(mLivePlayerThreeFaker != null)
                mLivePlayerThreeFaker.openStream();
        }
    }

    @Override
    public void onLowPowerLoginFail(int errcode) {
        // After the base handling, talk, audio and recording are stopped, and each existing
        // player's monitor shows the disconnected state.
        super.onLowPowerLoginFail(errcode);
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.mMonitorView.showDisconnect();
        }
        if(mLivePlayerFaker != null){
            mLivePlayerFaker.mMonitorView.showDisconnect();
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.mMonitorView.showDisconnect();
        }
        if(mLivePlayerDownFaker != null){
            mLivePlayerDownFaker.mMonitorView.showDisconnect();
        }
        if(mLivePlayerThreeFaker != null){
            mLivePlayerThreeFaker.mMonitorView.showDisconnect();
        }
    }

    @Override
    protected void resetVideoSize() {
        super.resetVideoSize();
    }
}
