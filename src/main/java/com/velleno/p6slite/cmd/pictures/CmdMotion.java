/*
 * Gets and puts four per-channel detection settings: motion, motion regions V2, PIR detection and
 * radar detection. Every method follows one pattern: Cmd builds a GET or PUT on the path constant
 * with the channel, and a PUT adds the payload via params. CmdUtils.cmd902Serial sends the command
 * and returns a short id, which is passed with the callback to addCmdCallbackByCmdId and then
 * returned. The send must come before registration, because the id exists only once cmd902Serial
 * returns.
 */
package com.velleno.p6slite.cmd.pictures;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 移动侦测
 */
public class CmdMotion extends BaseCmd {

    /**
     * Each path constant carries one %s placeholder; the Motion and RegionsV2 paths share the
     * Motion prefix, while PIR and radar use their own segments.
     */
    public static final String CMD_MOTION = "/Pictures/%s/Motion";

    public static final String CMD_MOTION_REGIONS_V2 = "/Pictures/%s/Motion/RegionsV2";

    public static final String CMD_MOTION_PIR = "/Pictures/%s/PIRDetect";

    public static final String CMD_RADAR_DETECT = "/Pictures/%s/RadarDetect";

    public CmdMotion(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * Nothing here checks the channel or the callback; both are handed to Cmd and
     * addCmdCallbackByCmdId as given.
     */
    public short getMotionByCmdId(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putMotionByCmdId(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short getMotionRegionsV2(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION_REGIONS_V2)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * The payload string goes into the command unchanged through params, so its format is up to
     * the caller.
     */
    public short putMotionRegionsV2(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION_REGIONS_V2)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * PIR settings live on the PIRDetect path, not under Motion, even though the method name
     * starts with Motion.
     */
    public short getMotionPir(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION_PIR)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putMotionPir(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION_PIR)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * Radar detection uses the same get and put pair as the other three settings and differs only
     * in the path constant.
     */
    public short getRadarDetect(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_RADAR_DETECT)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putRadarDetect(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_RADAR_DETECT)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
