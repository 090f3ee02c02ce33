/*
 * Low-power variant of the faker-three live screen. It overrides the two controller factories of
 * FakerThreeAiotLiveActivity to return low-power versions and forwards returned detection settings
 * to the LowPowerFakerThreeAiotLiveController. Connection loss, offline and sleep tear down talk,
 * audio, recording and every player view, and a low-power login failure marks each monitor as
 * failed. After a re-login the ratio is refreshed before the stream is reopened.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.app.Activity;
import android.content.Intent;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowPowerAiotLinearLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowPowerFakerThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.three.FakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;

public class LowPowerFakerThreeAiotLiveActivity extends FakerThreeAiotLiveActivity {
    /**
     * Returns the low-power controller. onActivityResult forwards settings only when mLiveFunc is
     * of this type.
     */
    @Override
    protected AiotLiveController getLiveFunc() {
        return new LowPowerFakerThreeAiotLiveController(mRootView);
    }

    @Override
    protected AiotLinearLiveController getLinearFunc() {
        return new LowPowerAiotLinearLiveController(mRootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK is handled. ConfigVersion 2 reads a PolygonConfig from
        // "polygon", and any other case, including a null mDeviceInfo, reads a PeopleDetectV1 from
        // "people".
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (mLiveFunc == null) {
                return;
            }
            if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                if (mLiveFunc instanceof LowPowerFakerThreeAiotLiveController) {
                    ((LowPowerFakerThreeAiotLiveController) mLiveFunc).setPolygon(polygonConfig);
                }
            } else {
                PeopleDetectV1 peopleDetect = (PeopleDetectV1) data.getSerializableExtra("people");
                if (mLiveFunc instanceof LowPowerFakerThreeAiotLiveController) {
                    ((LowPowerFakerThreeAiotLiveController) mLiveFunc).setPeople(peopleDetect);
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
        // Audio is switched off first, and the screen closes when no player exists to reopen.
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        if (mPlayer == null) {
            finish();
            return;
        }
        // 重新登录成功后重新打开视频流
        refreshRatio();
        mPlayer.openStream();
    }

    @Override
    public void onLowPowerLoginFail(int pos) {
        super.onLowPowerLoginFail(pos);
        // The teardown may run later on the UI thread. Each non-null monitor view is shown as
        // disconnected and its position is marked FAILED.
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
            // mIsFullDuplex decides which talk object is checked, and audio and recording are
            // stopped only while active.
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
        // Each map key is released from mPlayer together with its view, which may be null.
        // mMonitorView is used unchecked here.
        for (Integer monitor : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView bindView = mMonitorView.getRealMonitorMap().get(monitor);
            mPlayer.release(bindView, monitor);
        }
    }
}
