/*
 * Base for push-notification playback controllers: keeps the PushPlaybackParam given to
 * setPlaybackParam, offers a toast helper that does nothing without params or context, and
 * requires build().
 */
package com.velleno.p6slite.control.push;

import com.velleno.p6slite.utils.ToastUtil;

abstract public class PushBasePlayback {
    protected PushPlaybackParam playbackParam;

    public void setPlaybackParam(PushPlaybackParam params) {
        this.playbackParam = params;
    }

    protected void showToast(int strId) {
        if (null != playbackParam) {
            if (playbackParam.mContext != null) {
                ToastUtil.showToast(playbackParam.mContext.getString(strId));
            }
        }
    }

    abstract public void build();
}
