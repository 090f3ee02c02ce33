/*
 * Sends the one-button call command and reads or writes its function config. The call path is only
 * used with put(); the config path is used with both get() and put(). Every request goes through
 * cmd902Serial, with the callback keyed by the returned serial id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

public class CmdDeviceOneButtonCall extends BaseCmd {

    public static final String CMD_DEVICE_ONE_BUTTON_CALL = "/System/DeviceOneButtonCall";
    public static final String CMD_DEVICE_ONE_CALL_CFG = "/System/DevOneBtnCallFuncCfg";

    public CmdDeviceOneButtonCall(CmdManager manage) {
        super(manage);
    }

    public void putDeviceOneButtonCall(String did, String params, ResponseStatusCallback callback) {
        // params is the body the caller builds; it is sent unchanged.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_ONE_BUTTON_CALL).params(params).put().build()), callback);
    }

    public void putDeviceOneCallCfg(String did, String params, ResponseStatusCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_ONE_CALL_CFG).params(params).put().build()), callback);
    }

    /**
     * Reads the config that putDeviceOneCallCfg writes, from the same path.
     */
    public void getDeviceOneCallCfg(String did, CmdSerialCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_ONE_CALL_CFG).get().build()), callback);
    }

}
