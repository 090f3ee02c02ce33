// Stand-in for the CS2 AiPN 3CS push SDK (proprietary JNI jar, not served): error codes only.
package com.cs2;

public class AiPN_3CSConstants {
    public static final int ERROR_AiPN_3CS_NoError = 0;
    public static final int ERROR_AiPN_3CS_AlreadyInitialize = -1;
    public static final int ERROR_AiPN_3CS_NotInitialized = -2;
    public static final int ERROR_AiPN_3CS_InvalidParameter = -5;
    public static final int ERROR_AiPN_3CS_ServerUnreachable = -18;
}
