/*
 * Constants for payload type codes, with a test that is true for the two video codes and false for
 * audio or any other value.
 */
package com.velleno.p6slite.linkwill.utils;

/**
 * EasyCam 音视频数据的负载类型
 */
public class PlayLoadUtils {

    public static final int PAYLOAD_VIDEO_H264 = 0;
    public static final int PAYLOAD_AUDIO = 1;
    public static final int PAYLOAD_VIDEO_H265 = 2;

    public static boolean isVideoPlayLoad(int payloadType) {
        return payloadType == PAYLOAD_VIDEO_H264 || payloadType == PAYLOAD_VIDEO_H265;
    }
}
