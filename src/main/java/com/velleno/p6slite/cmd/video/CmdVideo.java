/*
 * Reads and writes video stream settings on one device channel. Each method picks a path under
 * /Streams and builds a get or put Cmd with the channel. It sends the Cmd through
 * CmdUtils.cmd902Serial and registers the callback under the returned command id. Both stream
 * methods use the same rule to map the streamChanel string to the main, sub or third stream.
 */
package com.velleno.p6slite.cmd.video;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdVideo extends BaseCmd {
    public CmdVideo(CmdManager cmdManager) {
        super(cmdManager);
    }

    public final static String CMD_VIDEO_MAIN = "/Streams/%s/1";
    public final static String CMD_VIDEO_SUB = "/Streams/%s/2";
    public final static String CMD_VIDEO_SEC = "/Streams/%s/3";
    public final static String CMD_VIDEO_CAP = "/Streams/%s/CapabilityV2";

    /**
     * 获取视频流能力集
     *
     * @param did
     * @param callback
     */
    public void getVideoCap(String did, int channel, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_VIDEO_CAP).get().channel(channel).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取视频流
     *
     * @param did
     * @param channel
     * @param callback
     */
    public void getVideoStream(String did, int channel, String streamChanel, CmdCallback callback) {
        // Main is the default: "2" selects SUB, "3" selects SEC, and any other value, including
        // "1" or null, stays on MAIN; equals is called on the literal, so a null streamChanel
        // cannot throw.
        String stream = CMD_VIDEO_MAIN;
        if ("2".equals(streamChanel)) {
            stream = CMD_VIDEO_SUB;
        } else if ("3".equals(streamChanel)) {
            stream = CMD_VIDEO_SEC;
        }

        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(stream).get().channel(channel).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置视频流
     *
     * @param did
     * @param channel
     * @param params
     * @param callback
     */
    public void putVideoStream(String did, int channel, String streamChanel, String params, CmdCallback callback) {
        // Same stream selection as getVideoStream; a new stream path has to be added to both
        // methods.
        String stream = CMD_VIDEO_MAIN;
        if ("2".equals(streamChanel)) {
            stream = CMD_VIDEO_SUB;
        } else if ("3".equals(streamChanel)) {
            stream = CMD_VIDEO_SEC;
        }

        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(stream).put().channel(channel).params(params).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
