/*
 * Reads and writes a channel's face-detection settings as path-style commands, built by Cmd and
 * sent with CmdUtils. The deprecated pair sends with cmd902 and registers callbacks before
 * sending, keyed by path and channel or by a fixed name. The ByCmdId pair sends with cmd902Serial,
 * binds its one callback to the returned short id and hands that id back to the caller.
 */
package com.velleno.p6slite.cmd.pictures;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

/**
 * 人脸检测
 */
public class CmdFaceDetect extends BaseCmd {

    public static final String FACE_DETECT = "FaceDetect";

    public static final String CMD_FACE_DETECT = "/Pictures/%s/FaceDetect";

    public CmdFaceDetect(CmdManager cmdManager) {
        super(cmdManager);
    }

    @Deprecated
    public void getFaceDetect(String deviceId, int channel, CmdCallback... callbacks) {

        // An empty callbacks array registers nothing, but the command is still sent. A null
        // element fails both instanceof tests and is skipped, and every non-null element matches
        // one of the two branches.
        for (CmdCallback callback : callbacks) {
            if (callback instanceof ResponseStatusCallback) {
                addResponseStatusCallback(CMD_FACE_DETECT, channel, callback);
            } else if (callback instanceof CmdCallback) {
                addCmdCallback(FACE_DETECT, callback);
            }
        }

        String cmd = new Cmd(CMD_FACE_DETECT)
                .get()
                .channel(channel)
                .build();

        CmdUtils.cmd902(deviceId, cmd);
    }

    @Deprecated
    public void putFaceDetect(String deviceId, int channel, String payload, CmdCallback... callbacks) {

        // Unlike the GET variant, this passes every callback to addResponseStatusCallback whatever
        // its type.
        addResponseStatusCallback(CMD_FACE_DETECT, channel, callbacks);

        String cmd = new Cmd(CMD_FACE_DETECT)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        CmdUtils.cmd902(deviceId, cmd);
    }

    public short getFaceDetectByCmdId(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_FACE_DETECT)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putFaceDetectByCmdId(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_FACE_DETECT)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
