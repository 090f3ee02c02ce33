/*
 * Holds one playback player per channel and forwards calls to them. createPlayer builds a
 * FourSdcardPlaybackPlayer for each new channel and only re-registers the monitor for a channel
 * already present. Start, seek and month queries go to channel 0, insertPlayback goes to channels
 * 1 to 3, and day queries go to mChannel. selectTime tears all players down and queries again
 * after a delay. setCallback must come before createPlayer, because the callback is handed to each
 * player when it is built.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.callback.RecordCallback;

import java.util.HashMap;
import java.util.Map;

public class FourPlaybackPlayer extends BasePlaybackController {
    /**
     * Handed to each player when it is created. Calling setCallback later does not reach players
     * already in the map.
     */
    private RecordCallback callback;
    private long userId;
    /**
     * Keyed by channel number. insertPlayback and onDestroy visit only keys 0 to 3.
     */
    private Map<Integer, BasePlaybackPlayer> playerMap = new HashMap<>();
    /**
     * Overwritten by every createPlayer call. The public overload sets it to false, which lets
     * getRecordInfoByDay run.
     */
    private boolean isObsPlayback = false;

    public FourPlaybackPlayer(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel, long userId) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
        this.userId = userId;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void createPlayer(Monitor monitor, int channel) {
        // Always creates with isObsPlayback false.
        createPlayer(monitor, channel, false);
    }

    private void createPlayer(Monitor monitor, int channel, boolean isObsPlayback) {
        this.isObsPlayback = isObsPlayback;
        if (!isObsPlayback) {
            // For a channel already present, no new player is built. Its monitor is rebound to the
            // DID and channel and registered again as the audio/video listener.
            if (!playerMap.containsKey(channel)) {
                FourSdcardPlaybackPlayer player = new FourSdcardPlaybackPlayer(mRootView, monitor, mCmdManager, mCmdHandler, mDid, channel);
                player.setCallback(callback);
                player.init();
                playerMap.put(channel, player);
            } else {
                monitor.setDID(mDid);
                monitor.setMchannel(channel);
                DevicesManage.getInstance().regAVListener(mDid, channel, monitor);
            }
        }
    }

    /**
     * 播放通道0的录像
     */
    public void startPlayback(long startTime, long endTime, long selectTime) {
        BasePlaybackPlayer player = playerMap.get(0);
        if (player != null) {
            player.startPlayback(startTime, endTime, selectTime);
        }
    }

    public void insertPlayback() {
        // Starts at 1 because channel 0 is driven by startPlayback.
        for (int i = 1; i < 4; i++) {
            BasePlaybackPlayer player = playerMap.get(i);
            if (player != null) {
                player.insertPlayback();
            }
        }
    }

    public void release() {
        // Releases every stored player but leaves the map entries in place.
        for (BasePlaybackPlayer player : playerMap.values()) {
            if (player != null) {
                player.release();
            }
        }
    }

    public void release(Monitor monitor, int channel) {
        // Releases only that channel's player, and its map entry stays.
        BasePlaybackPlayer player = playerMap.get(channel);
        if (player != null) {
            player.release();
        }
    }

    public void getRecordInfoByMonth(int year, int month) {
        BasePlaybackPlayer player = playerMap.get(0);
        if (player != null) {
            player.getRecordInfoByMonth(year, month);
        }
    }

    public void showNoData() {
    }

    public void getRecordInfoByDay(long startTime, long endTime, int recordType) {
        if (!isObsPlayback) {
            // Uses this controller's own channel, not channel 0.
            playerMap.get(mChannel).getRecordInfoByDay(startTime, endTime, recordType);
        }
    }

    /**
     * 手动选择回放时间
     * @param startTime
     * @param endTime
     * @param recordType
     */
    public void selectTime(long startTime, long endTime, int recordType) {
        // Teardown happens first. The day query runs 2000 ms later on mCmdHandler, so new records
        // are requested only after the close and remove calls.
        onDestroy();
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecordInfoByDay(startTime, endTime, recordType);
            }
        }, 2000);
    }

    public void seek(long selectTime) {
        BasePlaybackPlayer player = playerMap.get(0);
        if (player != null) {
            player.seek(selectTime);
        }
    }

    public void onDestroy() {
        // Counts down from 3 to 0. Channels 3 to 1 get playbackRemove, and channel 0 gets
        // playbackClose last.
        int channel = 3;
        while (channel >= 0) {
            BasePlaybackPlayer player = playerMap.get(channel);
            if (player != null) {
                if (channel == 0) {
                    player.playbackClose();
                } else {
                    player.playbackRemove();
                }
            }
            channel--;
        }
    }
}
