// Stand-in for the CS2 AiPN 3CS push SDK (proprietary JNI jar, not served). It keeps the init state
// but has no server: every call that would reach the 3CS server answers "server unreachable".
package com.cs2;

public class AiPN_3CS {
    private static boolean initialized;

    public static int AiPN_3CS_GetAPIVersion(long[] version) {
        if (version != null && version.length > 0) version[0] = 0;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static synchronized int AiPN_3CS_Initialize(String info, String authWord, String repositoryFolder, int[] bufferLen) {
        if (info == null || info.isEmpty()) return AiPN_3CSConstants.ERROR_AiPN_3CS_InvalidParameter;
        if (initialized) return AiPN_3CSConstants.ERROR_AiPN_3CS_AlreadyInitialize;
        initialized = true;
        if (bufferLen != null && bufferLen.length > 0) bufferLen[0] = 0;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static synchronized int AiPN_3CS_DeInitialize() {
        if (!initialized) return AiPN_3CSConstants.ERROR_AiPN_3CS_NotInitialized;
        initialized = false;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_APIBreak() {
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    /**
     * Each server-bound call here sends nothing, zeroes errno[0] and answers ServerUnreachable
     * once initialized, else NotInitialized.
     */
    private static int serverCall(int[] errno) {
        if (errno != null && errno.length > 0) errno[0] = 0;
        return initialized ? AiPN_3CSConstants.ERROR_AiPN_3CS_ServerUnreachable : AiPN_3CSConstants.ERROR_AiPN_3CS_NotInitialized;
    }

    public static int AiPN_3CS_Sync(String did, String subKey, int option, int[] errno) {
        return serverCall(errno);
    }

    /** Nothing has been synced from a server, so the local list stays empty. */
    public static int AiPN_3CS_QueryEventList(st_AiPN_3CS_EventList list, String did, long timeL, long timeR, int numEvents, int desc, int autoload) {
        if (!initialized) return AiPN_3CSConstants.ERROR_AiPN_3CS_NotInitialized;
        if (list != null) list.events.clear();
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_ReleaseEventList(st_AiPN_3CS_EventList list) {
        if (list != null) list.events.clear();
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_LoadEventFileList(st_AiPN_3CS_Event event, String did, int[] errno) {
        return serverCall(errno);
    }

    public static int AiPN_3CS_LoadEventPushContent(st_AiPN_3CS_Event event, String did, int[] errno) {
        return serverCall(errno);
    }

    public static int AiPN_3CS_DownloadFile(st_AiPN_3CS_File file, String did, String param, int option, int[] errno) {
        return serverCall(errno);
    }

    public static int AiPN_3CS_GetFileDownloadStatus(st_AiPN_3CS_File file, String did, String errno, long[] curSize, long[] totalSize) {
        if (curSize != null && curSize.length > 0) curSize[0] = 0;
        if (totalSize != null && totalSize.length > 0) totalSize[0] = 0;
        return initialized ? AiPN_3CSConstants.ERROR_AiPN_3CS_ServerUnreachable : AiPN_3CSConstants.ERROR_AiPN_3CS_NotInitialized;
    }

    public static int AiPN_3CS_DeleteEvents(st_AiPN_3CS_EventList list) {
        if (!initialized) return AiPN_3CSConstants.ERROR_AiPN_3CS_NotInitialized;
        if (list != null) list.events.clear();
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_DeleteEventsCloud(st_AiPN_3CS_EventList list, int[] errno) {
        return serverCall(errno);
    }
}
