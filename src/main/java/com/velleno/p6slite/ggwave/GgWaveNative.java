/*
 * Binds Java to the native ggwave code: a static block loads both libraries when the class is
 * first initialized, native methods take setup, text, byte and capture-sample calls, and the two
 * onNative methods pass arrays to one replaceable GgWaveCallback, doing nothing while none is set.
 */
package com.velleno.p6slite.ggwave;

public class GgWaveNative {

    private GgWaveCallback callback;

    // 加载本地库
    static {
        System.loadLibrary("ggwave");
        System.loadLibrary("ggwave_android");
    }

    public native void initNative();

    public native void sendMessage(String text);
    public native void sendReverseBind(byte[] data);

    public native void processCaptureData(short[] data);
    /**
     * 本地层编码完成后回调，转交给 callback 播放
     *
     * @param data PCM 音频数据
     */
    public void onNativeMessageEncoded(short[] data) {
        // Read once into a local so the null check and the call use the same reference even if
        // setCallback runs meanwhile.
        GgWaveCallback callback = this.callback;
        if (callback != null) {
            callback.onEncoded(data);
        }
    }
    public void onNativeReceivedMessage(byte[] data) {
        GgWaveCallback callback = this.callback;
        if (callback != null) {
            callback.onReceived(data);
        }
    }
    public void setCallback(GgWaveCallback callback) {
        this.callback = callback;
    }


}
