/*
 * Opens a live video stream for one channel and moves the player between loading, playing and
 * failure states from the reply. A reply whose result extra is "ok" marks the player PLAYING, then
 * sets up the offline callback and code-rate display and notifies the play callback. A result
 * reporting too many open streams, any other result, or a timeout releases the player, then shows
 * the too-many-online notice or the connect-failed state. The state listener is told about each
 * success reply and each timeout.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class CCTVLivePlayer extends LivePlayer {
    public CCTVLivePlayer(View rootView, EasyMonitorView monitorView, int channel) {
        super(rootView, monitorView, channel);
    }

    public CCTVLivePlayer(View rootView, EasyMonitorView monitorView, int channel, String did) {
        super(rootView, monitorView, channel, did);
    }

    @Override
    protected void openVideoStream() {
        mMonitorView.showLoadingProgressBar(true);
        CmdConnect cmd = new CmdConnect(mCmdManager);
        cmd.openStream(mDid, mChannel, mQuality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                if (null != mLivePlayerStateListener) {
                    // The listener gets the raw reply before the result is checked, so it is
                    // notified even when the stream did not actually open.
                    mLivePlayerStateListener.onOpenStreamSuccess(responseXml, intent);
                }
                String result = intent.getStringExtra("result");
                // The progress bar is hidden before branching, so it goes away on every reply.
                mMonitorView.showLoadingProgressBar(false);
                if (TextUtils.equals("ok", result)) {
                    mState = State.PLAYING;
                    openStreamSuccess();
                    mMonitorView.showRefresh(false);
                } else {
                    // Compared case-insensitively, so any casing of this message leads to the
                    // too-many-online notice instead of a generic failure.
                    if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                        // Resources are released before each failure view is shown.
                        release();
                        mMonitorView.showTooManyOnline();
                    } else {
                        release();
                        showConnectFailed();
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamTimeOut();
                }
                release();
                showConnectFailed();
            }
        });
    }

    @Override
    public void openStreamSuccess() {
        // The offline callback is set up per channel, only once the stream is actually playing.
        mLiveActivity.initConstantElecOfflineCallback(mChannel);
        initLiveCodeRate();
        if (null != mPlayCallback) {
            mPlayCallback.onPlaying();
        }
    }

    @Override
    public void showConnectFailed() {
    }
}
