/*
 * Receives encoded PCM samples and, optionally, received bytes; onReceived defaults to doing
 * nothing.
 */
package com.velleno.p6slite.ggwave;

public interface GgWaveCallback {

    void onEncoded(short[] data);

    default void onReceived(byte[] data) {
        // 可选，默认空实现
    }
}
