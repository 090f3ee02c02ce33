/*
 * Low-power four-view live screen. It overrides the two controller factories of
 * RealFourAiotLiveActivity to return low-power four-view controllers and binds the zoom layout to
 * the trial-flow tips. Detection settings returned under request 101 are forwarded to
 * LowPowerFourAiotLiveController. Disconnect, offline and sleep callbacks release talk, audio,
 * recording and all player views, a low-power login failure marks each monitor as failed, and a
 * re-login reopens the stream.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.app.Activity;
import android.content.Intent;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.four.RealFourAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowPowerFourAiotLinearLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowPowerFourAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;

/**
 * 低功耗4联界面
 *
 */
public class LowPowerRealFourAiotLiveActivity extends RealFourAiotLiveActivity {
    @Override
    protected AiotLiveController getLiveFunc() {
        // onActivityResult forwards settings only when mLiveFunc is this controller type.
        return new LowPowerFourAiotLiveController(mRootView);
    }

    @Override
    protected AiotLinearLiveController getLinearFunc() {
        // Returns the four-view low-power linear controller in place of the base one.
        return new LowPowerFourAiotLinearLiveController(mRootView);
    }

    @Override
    protected void initTrialFlowTips() {
        // super runs first so the base setup of mTrialFlowTips is done before layoutZoom is bound
        // to it.
        super.initTrialFlowTips();
        mTrialFlowTips.bindZoomTips(layoutZoom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK is handled. ConfigVersion 2 gives a PolygonConfig from
        // "polygon", and other versions or a null mDeviceInfo give a PeopleDetectV1 from "people".
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (mLiveFunc == null) {
                return;
            }
            if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                if (mLiveFunc instanceof LowPowerFourAiotLiveController) {
                    ((LowPowerFourAiotLiveController) mLiveFunc).setPolygon(polygonConfig);
                }
            } else {
                PeopleDetectV1 peopleDetect = (PeopleDetectV1) data.getSerializableExtra("people");
                if (mLiveFunc instanceof LowPowerFourAiotLiveController) {
                    ((LowPowerFourAiotLiveController) mLiveFunc).setPeople(peopleDetect);
                }
            }
        }
    }

    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int retCode) {
        super.onOffline(retCode);
        releaseWhenDisconnect();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Audio is closed before the stream reopens, and without a player the screen finishes
        // instead.
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        if (mPlayer == null) {
            finish();
            return;
        }
        // 重新登录成功后重新打开视频流
        mPlayer.openStream();
    }

    @Override
    public void onLowPowerLoginFail(int pos) {
        super.onLowPowerLoginFail(pos);
        // The teardown may be posted to the UI thread. Every non-null monitor view then shows the
        // disconnect view with a FAILED status.
        resetStatus();
        // 重新恢复启动条为播放失败状态
        if (mMonitorView == null) {
            return;
        }
        for (Integer monitorPos : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView bindView = mMonitorView.getRealMonitorMap().get(monitorPos);
            if (bindView != null) {
                bindView.showDisconnect();
                mMonitorView.fakerMonitorStatus(monitorPos, EasyAiotMonitorView.FakerMonitorStatus.FAILED);
            }
        }
    }

    private void resetStatus() {
        runOnUiThread(() -> {
            // The talk object chosen by mIsFullDuplex is released only while speaking, and audio
            // and recording likewise only while active.
            if (mIsFullDuplex) {
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
            } else {
                if (mLiveSpeak != null && mLiveSpeak.isSpeak()) {
                    mLiveSpeak.release();
                }
            }
            // 关闭音频
            if (mLiveAudio != null && mLiveAudio.isAudioOpen()) {
                mLiveAudio.openAudio(false);
            }
            // 释放录像
            if (mLiveRecord != null && mLiveRecord.isRecord()) {
                mLiveRecord.stopRecord();
            }
        });
    }

    private void releaseWhenDisconnect() {
        // 释放对讲和录像
        resetStatus();
        // 断开播放器解码
        if (mPlayer == null) {
            return;
        }
        // Every real-monitor position is released from mPlayer, and mMonitorView must be non-null
        // here because it is not checked.
        for (Integer monitor : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView bindView = mMonitorView.getRealMonitorMap().get(monitor);
            mPlayer.release(bindView, monitor);
        }
    }
}
