/*
 * Runs a three-pane low-power live screen on top of FakerThreeAiotLiveActivity. It supplies AOV
 * controllers for the grid and linear layouts and loads the device's polygon config into the grid
 * controller, both at start and when an editing screen returns one. Disconnect, offline and sleep
 * events stop talk, audio and recording and release every channel's player. Re-login refreshes the
 * ratio and reopens the stream, or finishes without a player; a failed low-power login marks each
 * shown channel FAILED.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.content.Intent;

import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.AOVFakerThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.lowpower.controller.AVOAiotLinearLiveController;
import com.velleno.p6slite.live.aiot.three.FakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;

public class AOVFakerThree2AiotLiveActivity extends FakerThreeAiotLiveActivity {

    /**
     * Last polygon received, either from the device reply or from the request-code-1 result.
     */
    private PolygonConfig mPolygon;

    @Override
    protected void initMonitorView() {
        // Sets up the monitor with the MONITOR_3_FAKER layout for this screen's device.
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_3_FAKER, mDid, true, listener);
    }

    @Override
    protected void initFunc() {
        // The polygon fetch is asynchronous; its reply only reaches a controller if mLiveFunc then
        // holds an AOVFakerThreeAiotLiveController.
        super.initFunc();
        initPolygonConfig();
    }

    /**
     * Returns the AOV grid controller, the only type the polygon code passes config to.
     */
    @Override
    protected AiotLiveController getLiveFunc() {
        return new AOVFakerThreeAiotLiveController(mRootView);
    }

    @Override
    protected AiotLinearLiveController getLinearFunc() {
        return new AVOAiotLinearLiveController(mRootView);
    }

    private void initPolygonConfig() {
        // The reply XML is parsed into a PolygonConfig, stored, and passed to the controller if
        // the type check holds.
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
        // Non-OK results leave the current polygon unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // Request code 1 carries an edited polygon in the "polygon" extra, which replaces
                // the stored one.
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
     * Positive disconnect, offline and sleep all end the same way: base handling first, then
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
        // The ratio is refreshed before the stream reopens; with no player the screen finishes.
        if (mPlayer != null) {
            refreshRatio();
            mPlayer.openStream();
        } else {
            AOVFakerThree2AiotLiveActivity.this.finish();
        }
    }

    @Override
    public void onLowPowerLoginFail(int ret) {
        super.onLowPowerLoginFail(ret);
        resetStatus();
        if(mMonitorView != null) {
            // Every channel with a view shows disconnect and is set to FAILED; null views are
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
        // Runs on the UI thread, stopping only the active talk mode, open audio and a running
        // recording.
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
        // Each channel in the monitor map has its player released; nothing happens when mPlayer is
        // null.
        if (mPlayer != null) {
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView easyMonitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(channel);
                mPlayer.release(easyMonitorView, channel);
            }
        }
    }
}
