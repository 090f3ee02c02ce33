/*
 * Base for playback controllers that share a PlaybackParam; subclasses implement build(), and
 * showToast shows a string resource only once a parameter with a context is set.
 */
package com.velleno.p6slite.activity.controller.playback;

import com.velleno.p6slite.utils.ToastUtil;

public abstract class BasePlayback {
    protected PlaybackParam playbackParam;

    public BasePlayback() {
    }

    public void setPlaybackParam(PlaybackParam playbackParam) {
        this.playbackParam = playbackParam;
    }

    public abstract void build();

    protected void showToast(int messageId) {
        if (playbackParam != null && playbackParam.mContext != null) {
            ToastUtil.showToast(playbackParam.mContext.getString(messageId));
        }
    }
}
