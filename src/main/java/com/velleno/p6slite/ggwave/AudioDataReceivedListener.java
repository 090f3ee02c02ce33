package com.velleno.p6slite.ggwave;

/**
 * Interface definition for a callback to be invoked when audio data is received.
 */
public interface AudioDataReceivedListener {

    /**
     * Called when audio data is received.
     *
     * @param data The received audio data as a short array.
     */
    void onAudioDataReceived(short[] data);

}
