/*
 * Runs the low-power live-view screen. It wires the PTZ, settings and nursing clicks on an
 * AOVAiotLiveFunc controller, fetches the device's polygon config and hands it to that controller.
 * It arms a one-shot two-minute timer that posts to timerHandler; onPause cancels the timer and
 * onResume re-arms it. Disconnect, offline and sleep events stop talk, audio and recording and
 * release each channel's player. A successful re-login reopens the stream, while a failed
 * low-power login marks every shown channel as failed.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.AiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.controller.AOVAiotLiveFunc;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AOVAiotLiveActivity extends AiotLiveActivity {

    /**
     * Guards initOtherView so the two-minute timer is armed only on its first call, not on later
     * calls.
     */
    private boolean firstLoad = false;
    private PolygonConfig mPolygon;
    /**
     * Set only when onPause really cancelled the timer; onResume reads and clears it to decide
     * whether to re-arm.
     */
    private boolean isCancleByPause = false;

    @Override
    protected void initFunc() {
        mLiveFunc = new AOVAiotLiveFunc(mRootView);
        mLiveFunc.init();
        // "tag_ptz" opens PTZ only after the access check and "tag_set" opens settings; any other
        // tag falls through and does nothing.
        mLiveFunc.setOnClickPtzListener((tag, view, extra) -> {
            switch (tag){
                case "tag_ptz":
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        // Returning here skips showPtz, so a user without PTZ access only sees the
                        // toast.
                        return;
                    }
                    showPtz();
                    break;
                case "tag_set":
                    jumpToSetting();
                    break;
            }
        });

        // The fetch is asynchronous; its reply is passed on only if mLiveFunc by then holds an
        // AOVAiotLiveFunc, which the lines above ensure.
        initPolygonConfig();
        initNursingView();
    }

    @Override
    protected void initNursingView() {
        // If either the controller or the nursing layout is missing, no nursing click listener is
        // set.
        if (mLiveFunc != null && layoutNursing != null) {
            initNursing();
            mLiveFunc.setOnClickNursingListener(view -> {
                UIUtils.setVisible(layoutNursing, true);
            });
        }
    }

    @Override
    protected void initOtherView() {
        super.initOtherView();
        if (!firstLoad) {
            firstLoad = true;

            // Cancelling the old Timer keeps its pending task from also posting message 102.
            if(null != sim2minTimer) {
                sim2minTimer.cancel();
            }

            sim2minTimer = new Timer();
            // One-shot task: fires 120 * 1000 = 120000 ms later on the Timer's own thread and only
            // posts message 102 to timerHandler.
            sim2minTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerHandler.sendEmptyMessage(102);

                }
            }, 120 * 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the SIM play dialog is showing, the timer keeps running and the flag stays false,
        // so onResume will not restart it.
        if (simPlayDialog != null && simPlayDialog.isShowing()) {
            return;
        }

        if(null != sim2minTimer) {
            sim2minTimer.cancel();
        }
        isCancleByPause = true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The timer restarts from a full 120 s, not the time left: if paused 90 s in, the task
        // fires 120 s after resume.
        if(isCancleByPause) {
            isCancleByPause = false;

            if(null != sim2minTimer) {
                sim2minTimer.cancel();
            }

            sim2minTimer = new Timer();
            sim2minTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerHandler.sendEmptyMessage(102);

                }
            }, 120 * 1000);
        }

        // Refetches the polygon on every resume so the controller holds the device's current
        // config.
        if (mLiveFunc != null) {
            initPolygonConfig();
        }
    }

    @Override
    protected void show2MinTip() {
        // Devices using the new sleep tip skip the two-minute tip
        if (DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {
            return;
        }
        super.show2MinTip();
    }

    private void initPolygonConfig() {
        // The reply XML is parsed into a PolygonConfig, which is kept in mPolygon and pushed to
        // the controller.
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPolygon = ModelConverter.convertXml(responseXml, PolygonConfig.class);
                if (mLiveFunc != null && mLiveFunc instanceof AOVAiotLiveFunc) {
                    ((AOVAiotLiveFunc) mLiveFunc).setPolygon(mPolygon);
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled screen, leaves the current polygon untouched.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // Request code 1 returns an edited polygon in the "polygon" extra; it replaces the
                // fetched one and goes through the same setPolygon path.
                mPolygon = (PolygonConfig) data.getSerializableExtra("polygon");
                if (mLiveFunc != null && mLiveFunc instanceof AOVAiotLiveFunc) {
                    ((AOVAiotLiveFunc) mLiveFunc).setPolygon(mPolygon);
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
        // With no player there is no stream to reopen, so the screen closes instead.
        if (mPlayer != null) {
            mPlayer.openStream();
        } else {
            AOVAiotLiveActivity.this.finish();
        }
    }

    @Override
    public void onLowPowerLoginFail(int ret) {
        super.onLowPowerLoginFail(ret);
        resetStatus();
        if(mMonitorView != null) {
            // Each channel that has a view gets the disconnect display and the FAILED status;
            // channels with a null view are skipped.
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
        // runOnUiThread runs at once on the UI thread and otherwise queues the block, so
        // connection callbacks from any thread can call this.
        runOnUiThread(() -> {

            // Only the talk mode in use is checked, and it is released only while speaking; audio
            // and recording are likewise stopped only if active.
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
        // Releases the player for every channel in the monitor map; nothing is released when
        // mPlayer is null.
        if (mPlayer != null) {
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView easyMonitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(channel);
                mPlayer.release(easyMonitorView, channel);
            }
        }
    }
}
