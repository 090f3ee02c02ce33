// Stand-in for the CS2 SPS (subscription/picture server) API (proprietary JNI jar, not served).
// It keeps the init state but has no server: uploads and downloads answer "server unreachable".
package com.cs2.sps;

public class SPS_API {
    public static final int ERROR_SPS_NotInitialized = -1;
    public static final int ERROR_SPS_ServerUnreachable = -3;
    private static boolean initialized;

    public static synchronized int CS2_SPS_Initialize() {
        initialized = true;
        return 0;
    }

    public static synchronized int CS2_SPS_DeInitialize() {
        initialized = false;
        return 0;
    }

    public static int CS2_SPS_Upload(String spsInfo, String auth, String did, String flag, int channel, String data,
                                     String file1, String file2, int option, byte[] out, int outSize) {
        return initialized ? ERROR_SPS_ServerUnreachable : ERROR_SPS_NotInitialized;
    }

    public static int CS2_SPS_Download(String dlInfo, String key, String fileName, byte[] data, int[] len, char terminator) {
        if (len != null && len.length > 0) len[0] = 0;
        return initialized ? ERROR_SPS_ServerUnreachable : ERROR_SPS_NotInitialized;
    }
}
