/*
 * Reads and writes a channel's cross-border detection settings. There are two path forms: a plain
 * one, and a V1 one that contains a %s placeholder. Both are built with channel(ch), logged
 * through LogUtils.e, then sent with cmd902Serial, with the callback registered under the serial
 * id. Reads take a CmdSerialCallback and writes take a ResponseStatusCallback.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdCrossBorderDetect extends BaseCmd {

    public static final String CMD_CROSS_BORDER_DETECT_CFG = "/System/CrossBorderDetectUIDesignInfo";
    /**
     * This class never formats the %s itself; the path is handed to Cmd as it stands.
     */
    public static final String CMD_CROSS_BORDER_DETECT_CFGV1 = "/System/%s/CrossBorderDetectUIDesignInfo";

    public CmdCrossBorderDetect(CmdManager manager) {
        super(manager);
    }

    /**
     * 获取越界侦测
     */
    public void getCrossBorder(String did, int ch, CmdSerialCallback callback) {
        String cmd = new Cmd(CMD_CROSS_BORDER_DETECT_CFG).channel(ch).get().build();
        // The whole built command string is logged at error level before it is sent.
        LogUtils.e("TAG","cmd = " + cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,cmd), callback);
    }

    /**
     * 设置越界侦测
     */
    public void setCrossBorder(String did, int ch, String params, ResponseStatusCallback callback) {
        // params is the body supplied by the caller. It goes to the same channel as the matching
        // read.
        String cmd = new Cmd(CMD_CROSS_BORDER_DETECT_CFG).channel(ch).params(params).put().build();
        LogUtils.e("TAG","cmd = " + cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,cmd), callback);
    }

    /**
     * 获取越界侦测
     */
    public void getCrossBorderV1(String did, int ch, CmdSerialCallback callback) {
        String cmd = new Cmd(CMD_CROSS_BORDER_DETECT_CFGV1).channel(ch).get().build();
        LogUtils.e("TAG","cmd = " + cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,cmd), callback);
    }

    /**
     * 设置越界侦测
     */
    public void setCrossBorderV1(String did, int ch, String params, ResponseStatusCallback callback) {
        // Same write as setCrossBorder, sent to the V1 path.
        String cmd = new Cmd(CMD_CROSS_BORDER_DETECT_CFGV1).channel(ch).params(params).put().build();
        LogUtils.e("TAG","cmd = " + cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,cmd), callback);
    }
}
