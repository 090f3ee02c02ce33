// Stand-in for the CS2 DPS (device push server) client API (proprietary JNI jar, not served).
// It opens no connection to the push server addresses it is given: it answers "server unreachable",
// hands out no token and receives no notification.
package com.torbemex.ppcs_api;

public class DPS_API {
    public static final int ERROR_DPS_Successful = 0;
    public static final int ERROR_DPS_NotInitialized = -1;
    public static final int ERROR_DPS_AlreadyInitialized = -2;
    public static final int ERROR_DPS_InvalidParameter = -5;
    public static final int ERROR_DPS_ServerUnreachable = -9;

    private static boolean initialized;

    public static synchronized int DPS_Initialize(String server, int port, String key, int option) {
        if (server == null || server.isEmpty() || key == null) return ERROR_DPS_InvalidParameter;
        if (initialized) return ERROR_DPS_AlreadyInitialized;
        initialized = true;
        return ERROR_DPS_Successful;
    }

    public static synchronized int DPS_DeInitialize() {
        if (!initialized) return ERROR_DPS_NotInitialized;
        initialized = false;
        return ERROR_DPS_Successful;
    }

    public static int DPS_TokenAcquire(byte[] token, int size) {
        return initialized ? ERROR_DPS_ServerUnreachable : ERROR_DPS_NotInitialized;
    }

    public static int DPS_RecvNotify(String token, byte[] buf, int[] len, int timeoutMs) {
        if (len != null && len.length > 0) len[0] = 0;
        return initialized ? ERROR_DPS_ServerUnreachable : ERROR_DPS_NotInitialized;
    }

    public static int DPS_GetLastAliveTime(int[] seconds) {
        if (seconds != null && seconds.length > 0) seconds[0] = 0;
        return initialized ? ERROR_DPS_ServerUnreachable : ERROR_DPS_NotInitialized;
    }
}
