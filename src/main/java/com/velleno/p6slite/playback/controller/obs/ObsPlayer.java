/*
 * Plays no part in playback: the constructor only passes the root view, command manager, command
 * handler and device id to the base player, and each playback operation it overrides has an empty
 * body, so calls through this player change nothing.
 */
package com.velleno.p6slite.playback.controller.obs;

import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.controller.BasePlaybackPlayer;

/**
 * OBS回放Owner
 */
public class ObsPlayer extends BasePlaybackPlayer {


    public ObsPlayer(View rootView, CmdManager mCmdManager, Handler mCmdHandler, String did) {
        super(rootView, mCmdManager, mCmdHandler, did);
    }

    @Override
    public void getRecordInfoByDay(int channel, long mStartOfTime, long curLongTime, int recordType) {

    }

    @Override
    public void startPlayback(int channel, long startTime, long endTime, int recordType, String mCurPlaybackStreamType, boolean isOpenSound) {

    }

    @Override
    public void seek(long time) {

    }


    @Override
    public void release(int currentChannel) {

    }

    @Override
    public void playbackRemove() {
    }


    @Override
    public void insertPlayback() {
    }

}
