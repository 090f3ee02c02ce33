/*
 * Reads and writes three device configuration resources, each at a fixed path with no channel
 * slot. Every method builds a command string with the Cmd builder, using get() for reads and put()
 * plus the caller's param string for writes. It hands the command and the device id to
 * CmdUtils.cmd902Serial and registers the callback against the short serial that call returns. The
 * serial is not returned to callers, so the callback is their only link to the reply.
 */
package com.velleno.p6slite.cmd.ai;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * AI
 */
public class CmdAi extends BaseCmd {

    public CmdAi(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * Unlike the other two paths, this one sits under /System rather than /AI.
     */
    public static final String CMD_AI_ELECTRONIC_DETECT = "/System/ElectronicDenceUIDesignCfg";

    public static final String CMD_AI_FACE_DETECT = "/AI/FaceSnapshotCfg";

    public static final String CMD_AI_CAR_PLATE_SNAP_DETECT = "/AI/CarPlateSnap";

    public void getAiElectronicDetectCfg(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_ELECTRONIC_DETECT).get().build();
        // The serial exists only after cmd902Serial returns, so the callback can only be
        // registered after the command is issued.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    public void putAiElectronicDetectCfg(String did, String param, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_ELECTRONIC_DETECT).put().params(param).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    public void getAiFaceDetectCfg(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_FACE_DETECT).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    public void putAiFaceDetectCfg(String did, String param, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_FACE_DETECT).put().params(param).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    public void getAiCarSnapDetectCfg(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_CAR_PLATE_SNAP_DETECT).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    public void putAiCarSnapDetectCfg(String did, String param, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_CAR_PLATE_SNAP_DETECT).put().params(param).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

}
