/*
 * Drives SD-card playback for a four-view layout: channel 0 plus extra streams 1 to 3, which are
 * opened and closed with separate commands. insertPlayback marks views 1 to 3 as loading and asks
 * the device to insert each extra stream, using only channel 1's reply to report the outcome for
 * all three. release removes the extra streams through playbackRemove, stops multi-channel
 * playback and unregisters listeners for channel 0, resets every view, and finally drops the
 * shared iAVListener.
 */
package com.velleno.p6slite.playback.aiot.sdcard.four.controller;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotSDCardPlayer;

public class RealFourAiotSDCardPlayer extends AiotSDCardPlayer {

    public RealFourAiotSDCardPlayer(View rootView) {
        super(rootView);
    }


    @Override
    public void insertPlayback() {
        monitorView.fakerMonitorStatus(1, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        monitorView.fakerMonitorStatus(2, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        monitorView.fakerMonitorStatus(3, EasyAiotMonitorView.FakerMonitorStatus.LOADING);

        // Only channel 1's command has a callback, with a 15000 ms timeout; a success flips views
        // 1 to 3 to OPEN_STEAM_SUCCESS, and a timeout reports error 2722 if a callback is set.
        mCmdPlayback.playbackInsert(mDid, 1, new CmdCallback(mCmdHandler, 15000L) {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                RealFourAiotSDCardPlayer.this.monitorView.fakerMonitorStatus(1, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                RealFourAiotSDCardPlayer.this.monitorView.fakerMonitorStatus(2, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                RealFourAiotSDCardPlayer.this.monitorView.fakerMonitorStatus(3, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (RealFourAiotSDCardPlayer.this.callback != null) {
                    RealFourAiotSDCardPlayer.this.callback.onFailed(2722);
                }
            }
        });
        // Channels 2 and 3 are sent without a callback, so their own success or failure is not
        // tracked.
        mCmdPlayback.playbackInsert(mDid, 2, null);
        mCmdPlayback.playbackInsert(mDid, 3, null);
    }

    @Override
    public void seek(long seekTime) {
        super.seek(seekTime);
    }

    @Override
    public void release() {
        if (monitorView != null) {
            playbackRemove();
            EasyMonitorView monitorView0 = (EasyMonitorView) monitorView.getRealMonitorMap().get(0);
            if (monitorView0 != null) {
                DevicesManage.getInstance().tfMultiPlaybackStop(mDid, getBackChannelArray(), mDeviceInfo.getChannelSize());
                DevicesManage.getInstance().unregAVListener(mDid, 0, monitorView0.getMonitor());
            }

            for (EasyMonitorView monitorView1 : monitorView.getRealMonitorMap().values()) {
                // Clearing the drawn bitmap is skipped while the app is in the background, but the
                // zoom reset and the RELEASE status are applied either way.
                if (!MyApplication.isAppOnBackground) {
                    monitorView1.getMonitor().clearDrawByBitmap();
                }
                monitorView1.getMonitor().setZoomOut();
                monitorView.fakerMonitorStatus(monitorView1.getMonitor().getMchannel(), EasyAiotMonitorView.FakerMonitorStatus.RELEASE);
            }
        }
        // This runs even when monitorView is null, so the listener on channel 10000 is
        // unregistered on every release.
        DevicesManage.getInstance().unregAVListener(mDid, 10000, iAVListener);
    }

    @Override
    public void playbackRemove() {
        // Streams are removed in the order 3, 2, 1; the listener lookups below expect views under
        // keys 1 to 3, and a missing one throws NullPointerException.
        mCmdPlayback.playbackRemove(mDid, 3, null);
        mCmdPlayback.playbackRemove(mDid, 2, null);
        mCmdPlayback.playbackRemove(mDid, 1, null);

        DevicesManage.getInstance().unregAVListener(mDid, 1, ((EasyMonitorView) monitorView.getRealMonitorMap().get(1)).getMonitor());
        DevicesManage.getInstance().unregAVListener(mDid, 2, ((EasyMonitorView) monitorView.getRealMonitorMap().get(2)).getMonitor());
        DevicesManage.getInstance().unregAVListener(mDid, 3, ((EasyMonitorView) monitorView.getRealMonitorMap().get(3)).getMonitor());
    }
}
