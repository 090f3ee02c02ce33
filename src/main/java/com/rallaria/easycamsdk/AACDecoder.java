/*
 * Java side of a native AAC audio library, loaded when the class is initialized with load failure
 * only logged, exposed through init, encode and deinit on one shared instance.
 */
package com.rallaria.easycamsdk;

import android.util.Log;

public class AACDecoder {
    private static AACDecoder instance;

    static {
        try {
            System.loadLibrary("Linkfaac");
        } catch (UnsatisfiedLinkError e) {
            Log.e("LinkBell", "Load libfaac.so fail:" + e.getMessage());
        }
    }


    public native int init(int sampleRate, int channels);

    public native int encode(byte[] input, int length, byte[] output);

    public native int deinit();

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static AACDecoder getInstance() {
        if (instance == null)
            instance = new AACDecoder();
        return instance;
    }
}
