/*
 * Starts and stops SD-card playback for channels 1 and 2 of a three-channel device. insertPlayback
 * marks both channels as loading and asks for playback on each. Only channel 1's request carries a
 * callback, which either moves both channels to success or reports a timeout. release removes both
 * channel streams and their listeners, stops the multi-channel playback, and resets every monitor.
 */
package com.velleno.p6slite.playback.aiot.sdcard.three.controller;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotSDCardPlayer;

public class RealThreeAiotSDCardPlayer extends AiotSDCardPlayer {

    public RealThreeAiotSDCardPlayer(View rootView) {
        super(rootView);
    }

    @Override
    public void insertPlayback() {
        monitorView.fakerMonitorStatus(1, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        monitorView.fakerMonitorStatus(2, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        // A timeout is reported through callback.onFailed only when a callback has been set;
        // channel 2's request has no reply handling at all.
        mCmdPlayback.playbackInsert(mDid, 1, new CmdCallback(mCmdHandler, 15000) {
            @Override
            public boolean onSuccess(String xml, Intent data) {
                // 播放成功
                monitorView.fakerMonitorStatus(1, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                monitorView.fakerMonitorStatus(2, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // 超时提示
                if (callback != null) {
                    callback.onFailed(2722);
                }
            }
        });

        mCmdPlayback.playbackInsert(mDid, 2, null);
    }

    @Override
    public void seek(long time) {
        super.seek(time);
    }

    @Override
    public void release() {
        if (monitorView != null) {
            // The channel 1 and 2 streams are removed before the multi-playback stop on the key 0
            // monitor.
            playbackRemove();
            EasyMonitorView easyMonitorView = monitorView.getRealMonitorMap().get(0);
            if (easyMonitorView != null) {
                DevicesManage.getInstance().tfMultiPlaybackStop(mDid, getBackChannelArray(), mDeviceInfo.getChannelSize());
                DevicesManage.getInstance().unregAVListener(mDid, 0, easyMonitorView.getMonitor());
            }
            for (EasyMonitorView item : monitorView.getRealMonitorMap().values()) {
                // Drawn frames are cleared only while the app is in the foreground; the zoom is
                // reset and the status set to RELEASE either way.
                if (!MyApplication.isAppOnBackground) {
                    item.getMonitor().clearDrawByBitmap();
                }
                item.getMonitor().setZoomOut();
                monitorView.fakerMonitorStatus(item.getMonitor().getMchannel(), EasyAiotMonitorView.FakerMonitorStatus.RELEASE);
            }
        }
        // The listener on 10000 is unregistered even when monitorView is null.
        DevicesManage.getInstance().unregAVListener(mDid, 10000, iAVListener);
    }

    @Override
    public void playbackRemove() {
        // This method expects monitor views at keys 1 and 2 in the map; removal runs channel 2
        // before channel 1.
        mCmdPlayback.playbackRemove(mDid, 2, null);
        mCmdPlayback.playbackRemove(mDid, 1, null);
        DevicesManage.getInstance().unregAVListener(mDid, 1, monitorView.getRealMonitorMap().get(1).getMonitor());
        DevicesManage.getInstance().unregAVListener(mDid, 2, monitorView.getRealMonitorMap().get(2).getMonitor());
    }
}
