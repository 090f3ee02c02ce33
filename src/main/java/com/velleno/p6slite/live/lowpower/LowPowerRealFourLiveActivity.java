/*
 * Four-channel live screen for low-power devices. It swaps in low-power PTZ, signal, linear and
 * live-function controllers. After capabilities load, it asks the device for its power
 * configuration to learn isSupportAOVPopWindow, which then gates disconnect and sleep handling.
 * When enableOfflineProcess is set, going offline, sleeping or a positive disconnect first stops
 * talk, audio and recording, then releases every channel player. After a re-login it registers the
 * AV listener again and reopens all four streams.
 */
package com.velleno.p6slite.live.lowpower;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.four.RealFourLiveActivity;
import com.velleno.p6slite.live.four.controller.real.RealFourLivePlayer;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLinearController;
import com.velleno.p6slite.live.lowpower.controller.LowPowerFourLinearController;
import com.velleno.p6slite.live.lowpower.controller.LowPowerRealFourLiveController;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerLowPowerLiveSignal;
import com.velleno.p6slite.live.lowpower.controller.ptz.LowPowerFourLivePtz;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.XmlUtils;

public class LowPowerRealFourLiveActivity extends RealFourLiveActivity {

    /**
     * Shares its name with a type, so LowPowerLiveSignal.initData() resolves to this field.
     */
    private FakerLowPowerLiveSignal LowPowerLiveSignal;


    @Override
    protected void initPtz(View rootView) {
        mLivePtz = new LowPowerFourLivePtz(rootView);
        mLivePtz.init();
    }

    @Override
    protected void initSignal(View rootView) {
        LowPowerLiveSignal = new FakerLowPowerLiveSignal(mRootView, layoutTitle);
        LowPowerLiveSignal.init();
    }

    /**
     * Refreshing the live signal here means only reloading the signal widget's data.
     */
    @Override
    protected void refreshLiveSignal() {
        if (LowPowerLiveSignal != null) {
            LowPowerLiveSignal.initData();
        }
    }

    @Override
    protected FourLinearController getFourLinearFunc(View rootView) {
        return new LowPowerFourLinearController(rootView);
    }

    @Override
    protected void refreshOther() {
        super.refreshOther();
        // After the base refresh, the linear controller is released whenever one exists.
        if (mLinearController != null) {
            mLinearController.release();
        }
    }

    @Override
    protected LiveFunc getLiveFunc(View rootView) {
        return new LowPowerRealFourLiveController(rootView);
    }

    @Override
    protected void connectSuccess() {
        initUpgradeInfo();
        super.connectSuccess();
    }

    /**
     * 设备开始播放后初始化
     */
    @Override
    protected void onDevicePlaying() {
        super.onDevicePlaying();
        // For low-power devices, controllers are built once playback starts, but only while
        // mLivePtz is still null.
        if (mDeviceInfo.isLowPower && mLivePtz == null) {
            initController(mRootView);
        }
    }

    @Override
    protected void initControllerAfterCap(View itemView) {
        super.initControllerAfterCap(itemView);
        if (mDeviceInfo.isLowPower) {
            // Power config is queried only for low-power devices. If the XML does not parse to a
            // value, isSupportAOVPopWindow keeps its old value. Otherwise the value is copied to
            // both the activity and mLiveFunc so they read the same flag.
            new CmdPowerConfig(mCmdManager)
                    .getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                        @Override
                        protected boolean onResult(String xml, Intent intent) {
                            POWER_MANAGEMENT power = XmlUtils.parsePowerManagement(xml);
                            if (power != null) {
                                isSupportAOVPopWindow = power.IsSupportAOVPopWindow;
                                mLiveFunc.isSupportAOVPopWindow = isSupportAOVPopWindow;
                            }
                            return true;
                        }
                    });
        }
    }

    //处理断开连接
    private void releaseWhenDisconnect() {
        // resetStatus uses runOnUiThread, so when this is called off the UI thread its body may
        // run after the players below are already released.
        resetStatus();
        for (RealFourLivePlayer fourLivePlayer : mPlayerList.values()) {
            fourLivePlayer.release();
        }
    }

    //处理断开连接后 设置按钮状态
    private void resetStatus() {
        runOnUiThread(() -> {
            //停止对讲
            if (mIsFullDuplex) {
                // Only the talk mode in use is released, and only while it is actively speaking.
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
            } else {
                if (mLiveSpeak != null && mLiveSpeak.isSpeak()) {
                    mLiveSpeak.release();
                }
            }

            //关闭音频
            if (mLiveAudio != null && mLiveAudio.isAudioOpen()) {
                mLiveAudio.openAudio(false);
            }

            //停止录像
            if (mLiveRecord != null && mLiveRecord.isRecord()) {
                mLiveRecord.stopRecord();
            }
        });
    }

    @Override
    public void onPositiveDisconnect() {
        // When isSupportAOVPopWindow is 1, neither the local release nor the base handling runs.
        if (isSupportAOVPopWindow == 1) {
            return;
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onPositiveDisconnect();
    }

    @Override
    public void onOffline(int obj) {
        // The base offline handling always runs, and the local release only when
        // enableOfflineProcess is set.
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onOffline(obj);
    }

    @Override
    public void onSleep() {
        // Same gate as for disconnects, but it also needs the cached capability to lack the new
        // sleep tip.
        if (isSupportAOVPopWindow == 1 && !DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {
            return;
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onSleep();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Registers this activity again with DevicesManage for mDid under channel value 10000,
        // after the base re-login handling.
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        if (mLiveAudio != null) {
            // Audio is turned off after a re-login rather than restored.
            mLiveAudio.openAudio(false);
        }
        //4个通道重新拉流
        for (RealFourLivePlayer fourLivePlayer : mPlayerList.values()) {
            fourLivePlayer.openStream();
        }

    }

    @Override
    public void onLowPowerLoginFail(int result) {
        // Unlike releaseWhenDisconnect, the players are kept and each monitor view only shows its
        // disconnected state.
        super.onLowPowerLoginFail(result);
        resetStatus();
        for (RealFourLivePlayer fourLivePlayer : mPlayerList.values()) {
            fourLivePlayer.mMonitorView.showDisconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLiveFunc != null) {
            mLiveFunc.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four players are flagged for a low-power first load on any returned result.
        for (RealFourLivePlayer fourLivePlayer : mPlayerList.values()) {
            fourLivePlayer.lowPowerFirstLoad = true;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && mLiveFunc != null) {
            if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                //人形追踪配置回调
                PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                // The instanceof check drops the returned settings if mLiveFunc is not the
                // low-power four-channel controller.
                if (mLiveFunc instanceof LowPowerRealFourLiveController) {
                    ((LowPowerRealFourLiveController) mLiveFunc).setPolygon(polygonConfig);
                }
            }
            else {
                //人形追踪配置回调
                PeopleDetectV1 people = (PeopleDetectV1) data.getSerializableExtra("people");
                // For any ConfigVersion other than 2, the "people" extra is passed through
                // setPeople.
                if (mLiveFunc instanceof LowPowerRealFourLiveController) {
                    ((LowPowerRealFourLiveController) mLiveFunc).setPeople(people);
                }
            }
        }
    }
}
