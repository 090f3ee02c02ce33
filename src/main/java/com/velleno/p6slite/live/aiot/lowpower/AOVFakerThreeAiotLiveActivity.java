/*
 * Runs a three-pane low-power live screen on the AOV_MONITOR_3_FAKER layout, with an AOV capture
 * controller and AOV grid and linear controllers. It loads the device's polygon config into the
 * grid controller at start and when an editing screen returns one. refreshRatio registers an AV
 * listener that turns pipe 0 timestamps into an on-screen time label. Disconnect, offline and
 * sleep stop talk, audio and recording and release each channel's player. Re-login re-registers
 * that listener before reopening the stream.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.content.Intent;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.AOVFakerThreeAiotLiveCapture;
import com.velleno.p6slite.live.aiot.lowpower.controller.AOVFakerThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.AVOAiotLinearLiveController;
import com.velleno.p6slite.live.aiot.three.FakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.utils.TimeUtils;

public class AOVFakerThreeAiotLiveActivity extends FakerThreeAiotLiveActivity {

    /**
     * Last polygon received, from the device reply or the request-code-1 result.
     */
    private PolygonConfig mPolygon;

    @Override
    protected void initMonitorView() {
        // Uses the AOV_MONITOR_3_FAKER layout, whose channels later receive the UPDATE_FAKER_OSD
        // time label.
        mMonitorView.init(EasyAiotMonitorView.MonitorType.AOV_MONITOR_3_FAKER, mDid, true, listener);
    }

    @Override
    protected void initCapture() {
        // The capture controller is built on the root view and must be initialised before use.
        mLiveCapture = new AOVFakerThreeAiotLiveCapture(mRootView);
        mLiveCapture.init();
    }

    @Override
    protected void initFunc() {
        super.initFunc();
        // The fetch is asynchronous; the reply updates the controller only if mLiveFunc then holds
        // an AOVFakerThreeAiotLiveController.
        initPolygonConfig();
    }

    @Override
    protected AiotLiveController getLiveFunc() {
        return new AOVFakerThreeAiotLiveController(mRootView);
    }

    @Override
    protected AiotLinearLiveController getLinearFunc() {
        return new AVOAiotLinearLiveController(mRootView);
    }

    private void initPolygonConfig() {
        // The reply XML is parsed into a PolygonConfig, stored, and handed to the grid controller.
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPolygon = ModelConverter.convertXml(responseXml, PolygonConfig.class);
                if (mLiveFunc != null && mLiveFunc instanceof AOVFakerThreeAiotLiveController) {
                    ((AOVFakerThreeAiotLiveController) mLiveFunc).setPolygon(mPolygon);
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result leaves the current polygon as it was.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // Request code 1 returns an edited polygon in the "polygon" extra; it replaces the
                // stored one by the same setPolygon path.
                mPolygon = (PolygonConfig) data.getSerializableExtra("polygon");
                if (mLiveFunc != null && mLiveFunc instanceof AOVFakerThreeAiotLiveController) {
                    ((AOVFakerThreeAiotLiveController) mLiveFunc).setPolygon(mPolygon);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Positive disconnect, offline and sleep share one path: base handling, then
     * releaseWhenDisconnect.
     */
    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int ret) {
        super.onOffline(ret);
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
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        if (mPlayer != null) {
            // Registers the time listener again before the stream reopens; without a player the
            // screen finishes.
            refreshRatio();
            mPlayer.openStream();
        } else {
            AOVFakerThreeAiotLiveActivity.this.finish();
        }
    }

    @Override
    public void onLowPowerLoginFail(int ret) {
        super.onLowPowerLoginFail(ret);
        resetStatus();
        if(mMonitorView != null) {
            // Each channel with a view shows disconnect and is marked FAILED; null views are
            // skipped.
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView easyMonitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(channel);
                if(easyMonitorView != null) {
                    easyMonitorView.showDisconnect();
                    mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.FAILED);
                }
            }
        }
    }

    private void resetStatus() {
        // Runs on the UI thread, releasing only the talk mode in use while it speaks, then closing
        // open audio and stopping a running recording.
        runOnUiThread(() -> {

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
        });
    }

    private void releaseWhenDisconnect() {
        resetStatus();
        // Every channel in the monitor map has its player released; nothing happens when mPlayer
        // is null.
        if (mPlayer != null) {
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView easyMonitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(channel);
                mPlayer.release(easyMonitorView, channel);
            }
        }
    }

    @Override
    protected void refreshRatio() {
        mAVListener = new IAVListenerWrapper() {
            @Override
            public void updateMoreDataAVInfoDate(String did, int m_iPipe, int in_iMsec, byte cPositionId) {
                // Only pipe 0 is handled, and the label changes only when the value differs from
                // mCurSec1, so repeats cause no UI work.
                if (m_iPipe == 0) {
                    if (mCurSec1 != in_iMsec) {
                        mCurSec1 = in_iMsec;
                        // The value is multiplied by 1000, so it is taken as seconds, then the
                        // timezone offset is added; e.g. 100 with offset 0 gives 100000 ms before
                        // formatting.
                        String timeStr = TimeUtils.long2String((((long) mCurSec1) * 1000) + m_timezoneOffset);
                        // Views must change on the UI thread, so the formatted time is posted
                        // there for channel m_iPipe.
                        runOnUiThread(() -> mMonitorView.fakerMonitorStatus(m_iPipe, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, timeStr));
                    }
                }
            }

            @Override
            public void updateMonitorSize(int m_iPipe, int type) {
            }
        };
        // Registers the listener for this device; each call builds a new listener object.
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }
}
