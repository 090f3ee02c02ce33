/*
 * Receives timeline position updates and the outcome of each playback seek.
 */
package com.velleno.p6slite.playback.callback;

public interface OnPlaybackTimeLineCallback {
    void onTimeLineUpdate(long timeStampMsec);

    void onPlaybackSeek(long timeStampMsec, boolean isSuccess);
}
