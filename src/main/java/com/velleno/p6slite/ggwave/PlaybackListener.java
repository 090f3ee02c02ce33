/*
 * Receives playback position in milliseconds and notice that playback reached its end.
 */
package com.velleno.p6slite.ggwave;

public interface PlaybackListener {
    void onProgress(int progressMs);
    void onCompletion();
}
