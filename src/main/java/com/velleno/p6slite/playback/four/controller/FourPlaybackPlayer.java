/*
 * Keeps one playback player per channel in playerMap and routes commands to them. Channel 0 drives
 * the shared timeline: startPlayback, seek and month record queries. Channels 1 to 3 only receive
 * insertPlayback. createPlayer builds a FourSdcardFourPlaybackPlayer the first time it sees a
 * channel; later calls rebind the given monitor to the existing player's device and channel.
 * onDestroy removes channels 3 to 1 before closing channel 0. selectTime tears playback down first
 * and only queries the new day's records after a 2000 ms delay.
 */
package com.velleno.p6slite.playback.four.controller;

import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.callback.RecordCallback;

import java.util.HashMap;
import java.util.Map;

public class FourPlaybackPlayer extends BaseFourPlaybackController {

    /**
     * Keyed by channel index; entries are added by createPlayer and are never removed.
     */
    private Map<Integer, BaseFourPlaybackPlayer> playerMap = new HashMap<>();
    private RecordCallback callback;
    /**
     * Set on every createPlayer call; the public overload always passes false. When true,
     * createPlayer and getRecordInfoByDay return early.
     */
    private boolean isObsPlayback = false;
    private long userId;


    public FourPlaybackPlayer(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel, long userId) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
        this.userId = userId;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void createPlayer(Monitor monitor, int channel) {
        createPlayer(monitor, channel, false);
    }

    private void createPlayer(Monitor monitor, int channel, boolean isFourChannel) {
        this.isObsPlayback = isFourChannel;
        if (isObsPlayback) return;
        BaseFourPlaybackPlayer fourPlayer;
        if (!playerMap.containsKey(channel)) {
            fourPlayer = new FourSdcardFourPlaybackPlayer(mRootView, monitor, mCmdManager, mCmdHandler, mDid, channel);
            // The callback is handed over only when a player is created, so setCallback must come
            // before createPlayer; a later setCallback does not reach existing players.
            fourPlayer.setCallback(callback);
            fourPlayer.init();
            playerMap.put(channel, fourPlayer);
        } else {
            // For a channel that already has a player, only the new monitor is bound: it gets the
            // device id and channel and is registered as the AV listener, and the existing player
            // is kept.
            monitor.setDID(mDid);
            monitor.setMchannel(channel);
            DevicesManage.getInstance().regAVListener(mDid, channel, monitor);
        }

    }

    public void startPlayback(long startTime, long endTime, long checkTime) {
        BaseFourPlaybackPlayer fourPlayer = playerMap.get(0);
        if (fourPlayer != null) {
            fourPlayer.startPlayback(startTime, endTime, checkTime);
        }
    }

    public void insertPlayback() {
        // Channel 0 is skipped because it runs the timeline; only channels 1 to 3 are inserted
        // into it.
        for (int i = 1; i < 4; i++) {
            BaseFourPlaybackPlayer player = playerMap.get(i);
            if (player != null) {
                player.insertPlayback();
            }
        }
    }

    public void release(boolean needDelFastPlayback) {
        // Released players stay in the map, so a later createPlayer for the same channel takes the
        // rebind branch instead of creating a new player.
        for (Map.Entry<Integer, BaseFourPlaybackPlayer> entry : playerMap.entrySet()) {
            BaseFourPlaybackPlayer fourPlayer = entry.getValue();
            if (fourPlayer != null) {
                fourPlayer.release(needDelFastPlayback);
            }
        }
    }

    public void release(Monitor monitor, int channel, boolean needDelFastPlayback) {
        // Releases only the player for the given channel; players for other channels keep running.
        BaseFourPlaybackPlayer fourPlayer = playerMap.get(channel);
        if (fourPlayer != null) {
            fourPlayer.release(needDelFastPlayback);
        }
    }


    public void getRecordInfoByMonth(int year, int month) {
        BaseFourPlaybackPlayer fourPlayer = playerMap.get(0);
        if (fourPlayer != null) {
            fourPlayer.getRecordInfoByMonth(year, month);
        }
    }

    public void getRecordInfoByDay(long start, long end, int recordType) {
        if (isObsPlayback) {
            return;
        }
        // Uses the controller's own mChannel rather than channel 0.
        BaseFourPlaybackPlayer fourPlayer = playerMap.get(mChannel);
        fourPlayer.getRecordInfoByDay(start, end, recordType);
    }

    public void selectTime(long start, long end, int recordType) {
        // Teardown runs synchronously, and the day query is posted 2000 ms later on mCmdHandler,
        // after the close and remove calls issued by onDestroy.
        onDestroy(true);
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecordInfoByDay(start, end, recordType);
            }
        }, 2000);
    }

    public void seek(long seekTime) {
        BaseFourPlaybackPlayer fourPlayer = playerMap.get(0);
        if (fourPlayer != null) {
            fourPlayer.seek(seekTime);
        }
    }

    public void onDestroy(boolean needDelFastPlayback) {
        // Counts down so that channels 3, 2 and 1 are removed before channel 0 is closed, via
        // playbackClose rather than playbackRemove.
        for (int i = 3; i >= 0; i--) {
            BaseFourPlaybackPlayer fourPlayer = playerMap.get(i);
            if (fourPlayer != null) {
                if (i == 0) {
                    fourPlayer.playbackClose(needDelFastPlayback);
                } else {
                    fourPlayer.playbackRemove(needDelFastPlayback);
                }
            }
        }
    }

    public void showNoData() {
    }


}
