/*
 * Low-power side-by-side dual-lens live screen built on DualAiotLiveActivity. It installs a
 * LowpowerAiotLiveController handling PTZ and settings tags and falls back to a default PTZ
 * controller when no PTZ capabilities are listed. Detection settings that come back from another
 * screen are routed into that controller. Disconnect, offline and sleep share one teardown of
 * talk, audio, recording and player views, a low-power login failure marks all monitors as failed,
 * and a re-login reopens the stream.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.app.Activity;
import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.dual.DualAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowpowerAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.AccessUtils;

/**
 * 低功耗双目并排界面
 *
 */
public class LowPowerDualAiotLiveActivity extends DualAiotLiveActivity {
    @Override
    protected AiotLivePtz getLivePtz() {
        // 没有云台能力列表时使用默认的云台控制
        if (mPtzCapList != null && mPtzCapList.PTZDevCapList != null && !mPtzCapList.PTZDevCapList.isEmpty()) {
            return super.getLivePtz();
        }
        return new AiotLivePtz(mRootView);
    }

    @Override
    protected void initFunc() {
        mLiveFunc = new LowpowerAiotLiveController(mRootView);
        mLiveFunc.init();
        // Only the PTZ and settings tags are handled, and any other tag is ignored.
        mLiveFunc.setOnClickPtzListener((tag, view, subView) -> {
            switch (tag) {
                case "tag_ptz":
                    // Without PTZ access a toast is shown and showPtz is skipped.
                    if(!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)){
                        showToast(R.string.permission_no_access);
                        break;
                    }
                    showPtz();
                    break;
                case "tag_set":
                    jumpToSetting();
                    break;
            }
        });
        initNursingView();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 101 with RESULT_OK. ConfigVersion 2 reads a PolygonConfig from
        // "polygon", anything else (including a null mDeviceInfo) reads a PeopleDetectV1 from
        // "people", and either is forwarded only if mLiveFunc is a LowpowerAiotLiveController.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (mLiveFunc == null) {
                return;
            }
            if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                if (mLiveFunc instanceof LowpowerAiotLiveController) {
                    ((LowpowerAiotLiveController) mLiveFunc).setPolygon(polygonConfig);
                }
            } else {
                PeopleDetectV1 peopleDetect = (PeopleDetectV1) data.getSerializableExtra("people");
                if (mLiveFunc instanceof LowpowerAiotLiveController) {
                    ((LowpowerAiotLiveController) mLiveFunc).setPeople(peopleDetect);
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
        // Audio is closed before the stream reopens, and a missing player ends the screen instead.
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
        // The teardown may be posted to the UI thread. Meanwhile each non-null monitor view shows
        // the disconnect view and its position is marked FAILED.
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
            // mIsFullDuplex picks which talk object to check, and each resource is released only
            // while it is in use.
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
        // Releases every position in the real-monitor map, passing the view even when it is null.
        // mMonitorView is used without a check, so it must exist whenever mPlayer does.
        for (Integer monitor : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView bindView = mMonitorView.getRealMonitorMap().get(monitor);
            mPlayer.release(bindView, monitor);
        }
    }
}
