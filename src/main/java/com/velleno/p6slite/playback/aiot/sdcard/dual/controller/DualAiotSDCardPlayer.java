/*
 * Plays SD-card recordings on a two-lens camera by extending the base SD-card player.
 * insertPlayback asks the device to add channel 1 to playback and shows a loading status on that
 * channel's view until the reply. release removes channel 1 and stops multi-channel TF playback.
 * It also unregisters the AV listeners, then resets every monitor view to its released state.
 */
package com.velleno.p6slite.playback.aiot.sdcard.dual.controller;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotSDCardPlayer;

/**
 * 双目相机回放
 */
public class DualAiotSDCardPlayer extends AiotSDCardPlayer {

    public DualAiotSDCardPlayer(View parent) {
        super(parent);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void insertPlayback() {
        monitorView.fakerMonitorStatus(1, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        // The callback waits up to 15 seconds. On success, channel 1's view switches to the
        // stream-opened status. On timeout, the player's callback receives failure code 2722.
        mCmdPlayback.playbackInsert(mDid, 1, new CmdCallback(mCmdHandler, 15 * 1000) {
            @Override
            public boolean onSuccess(String data, Intent intent) {
                monitorView.fakerMonitorStatus(1, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed(2722);
                }
            }
        });
    }

    @Override
    public void seek(long showMsec) {
        super.seek(showMsec);
    }

    @Override
    public void release() {
        if (monitorView != null) {
            playbackRemove();
            EasyMonitorView monitorView0 = monitorView.getRealMonitorMap().get(0);
            if (monitorView0 != null) {
                // Stopping playback and unregistering channel 0 only happen when a view exists for
                // channel 0; id 10000 is the id that iAVListener is registered under.
                DevicesManage.getInstance().tfMultiPlaybackStop(mDid, getBackChannelArray(), mDeviceInfo.getChannelSize());
                DevicesManage.getInstance().unregAVListener(mDid, 0, monitorView0.getMonitor());
                DevicesManage.getInstance().unregAVListener(mDid, 10000, iAVListener);
            }
            for (EasyMonitorView item : monitorView.getRealMonitorMap().values()) {
                // Clearing the drawn frame is skipped while the app is in the background, but the
                // zoom reset and the RELEASE status still apply to every view.
                if (!MyApplication.isAppOnBackground) {
                    item.getMonitor().clearDrawByBitmap();
                }
                item.getMonitor().setZoomOut();
                monitorView.fakerMonitorStatus(item.getMonitor().getMchannel(), EasyAiotMonitorView.FakerMonitorStatus.RELEASE);
            }
        }
        // This runs even when monitorView is null, so the id-10000 listener is dropped in both
        // cases.
        DevicesManage.getInstance().unregAVListener(mDid, 10000, iAVListener);
    }

    @Override
    public void playbackRemove() {
        // No callback is passed, so the removal result is not observed; the channel 1 view's
        // monitor is then unregistered from the AV stream.
        mCmdPlayback.playbackRemove(mDid, 1, null);
        EasyMonitorView fisheyeView = monitorView.getRealMonitorMap().get(1);
        DevicesManage.getInstance().unregAVListener(mDid, 1, fisheyeView.getMonitor());
    }
}
