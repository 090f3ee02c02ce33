// Stand-in for the CS2 NDT (datagram transport to the push query servers) API (proprietary JNI
// jar, not served). It opens no socket: sends answer "server unreachable", and the time synced
// from a server (UTCT in the version string) stays 0.
package com.ndt.ppcs_api;

public class NDT_API {
    public static final int NDT_ERROR_NoError = 0;
    public static final int NDT_ERROR_AlreadyInitialized = -1;
    public static final int NDT_ERROR_NotInitialized = -2;
    public static final int NDT_ERROR_InvalidParameter = -5;
    public static final int NDT_ERROR_NoServerResponse = -14;
    public static final int NDT_ERROR_InvalidHandle = -19;

    private static boolean initialized;

    public static String NDT_PPCS_GetAPIVersion(int[] version) {
        if (version != null && version.length > 0) version[0] = 0;
        return "NDT stand-in, UTCT=0x00000000, no server";
    }

    public static synchronized int NDT_PPCS_Initialize(String initString, int port, String myId, String aesKey) {
        if (initString == null || initString.isEmpty()) return NDT_ERROR_InvalidParameter;
        if (initialized) return NDT_ERROR_AlreadyInitialized;
        initialized = true;
        return NDT_ERROR_NoError;
    }

    public static synchronized int NDT_PPCS_DeInitialize() {
        initialized = false;
        return NDT_ERROR_NoError;
    }

    public static int NDT_PPCS_NetworkDetect(st_NDT_NetInfo info, int timeoutMs) {
        if (!initialized) return NDT_ERROR_NotInitialized;
        if (info != null) info.bServerHelloAck = 0;
        return NDT_ERROR_NoServerResponse;
    }

    public static int NDT_PPCS_SendTo(String did, byte[] data, int size, int mode) {
        return initialized ? NDT_ERROR_NoServerResponse : NDT_ERROR_NotInitialized;
    }

    public static int NDT_PPCS_SendToByServer(String did, byte[] data, int size, int mode, String server, String aesKey) {
        return initialized ? NDT_ERROR_NoServerResponse : NDT_ERROR_NotInitialized;
    }

    /**
     * In this stub every handle is refused, even after Initialize, so no datagram is ever
     * delivered and size[0] reads 0. The real receive call hands back data that arrived on an open
     * handle.
     */
    public static int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
        if (size != null && size.length > 0) size[0] = 0;
        return NDT_ERROR_InvalidHandle;
    }

    public static int NDT_PPCS_CloseHandle(int handle) {
        return NDT_ERROR_InvalidHandle;
    }
}
