/*
 * Reads and writes one channel's face detection region through static calls. Each builds a Cmd
 * request and sends it with CmdUtils.cmd902 and the caller's uuid; the write carries data as the
 * body.
 */
package com.velleno.p6slite.cmd;

public class CmdFace {

    /**
     * 人脸检测设置
     */
    public static final String CMD_FACE_DETECT_REGION = "/Face/%s/DetectRegion";

    public static void getFaceDetectRegion(String did, int channel, String uuid) {
        String cmd = new Cmd(CMD_FACE_DETECT_REGION).get().channel(channel).build();
        CmdUtils.cmd902(did, cmd, uuid);
    }

    public static void putFaceDetectRegion(String did, int channel, String data, String uuid) {
        String cmd = new Cmd(CMD_FACE_DETECT_REGION).put().channel(channel).params(data).build();
        CmdUtils.cmd902(did, cmd, uuid);
    }
}
