/*
 * Reads and writes a channel's OSD settings in two forms: the single OSD path and the MultiOSDV2
 * path. Each of the four methods builds a GET or PUT with Cmd and sends it with cmd902Serial. It
 * then passes the returned id with the callback to addCmdCallbackByCmdId and returns the id.
 */
package com.velleno.p6slite.cmd.pictures;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * OSD
 */
public class CmdOSD extends BaseCmd {

    /**
     * The OSD tag and response name share the value "OSD". For the V2 form the tag is
     * "MultiLineOSD", while the response name "MultiOSDV2" matches the path segment.
     */
    public static final String TAG_OSD = "OSD";

    public static final String TAG_MULTI_OSD_V2 = "MultiLineOSD";

    public static final String RESPONSE_OSD = "OSD";

    public static final String RESPONSE_MULTI_OSD_V2 = "MultiOSDV2";

    public static final String CMD_OSD = "/Pictures/%s/OSD";

    public static final String CMD_MULTI_OSD_V2 = "/Pictures/%s/MultiOSDV2";

    public CmdOSD(CmdManager cmdManager) {
        super(cmdManager);
    }

    public short getOSD(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_OSD)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * putOSD and putMultiOSDV2 build identical commands apart from the path constant.
     */
    public short putOSD(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_OSD)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short getMultiOSDV2(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_MULTI_OSD_V2)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * The payload is added only on the PUT; getMultiOSDV2 sends the same path with no params.
     */
    public short putMultiOSDV2(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_MULTI_OSD_V2)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
