/*
 * Process-wide entry point to one GgWaveNative; creating the manager creates that wrapper and so
 * loads its native libraries. init runs the native setup once, and later calls return early; the
 * other methods pass their arguments unchanged to the wrapper, so the registered GgWaveCallback
 * receives whatever the wrapper reports.
 */
package com.velleno.p6slite.ggwave;

import com.velleno.p6slite.utils.LogUtils;

public class GgWaveManager {

    private static volatile GgWaveManager instance;

    private final GgWaveNative nativeApi;

    private boolean initialized = false;

    private GgWaveManager() {
        nativeApi = new GgWaveNative();
    }

    // =========================
    // 🔹 单例
    // =========================
    public static GgWaveManager getInstance() {
        // Double-checked locking: volatile makes the unlocked read see a fully built manager, and
        // the locked recheck stops two threads each creating one.
        if (instance == null) {
            synchronized (GgWaveManager.class) {
                if (instance == null) {
                    instance = new GgWaveManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (initialized) {
            LogUtils.d("ggwave","already initialized");
            return;
        }
        nativeApi.initNative();
        initialized = true;
    }

    public void sendMessage(String text) {

        nativeApi.sendMessage(text);
    }
    public void sendReverseBind(byte[] data) {
        nativeApi.sendReverseBind(data);
    }


    public void processCaptureData(short[] data) {

        nativeApi.processCaptureData(data);
    }


    public void setCallback(GgWaveCallback callback) {
        nativeApi.setCallback(callback);
    }
}
