/*
 * Fetches a device's capability set in one of three ways. The first is a plain get() through
 * cmd902Serial. The second is the same get() with channelEnd(chn). The third is DevicesManage's
 * own getDeviceCap. In all three, the returned id keys the callback.
 */
package com.velleno.p6slite.cmd.system;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdDeviceCap extends BaseCmd {

    public static final String CMD_DEVICE_CAP = "/System/DeviceCap";

    public CmdDeviceCap(CmdManager manage) {
        super(manage);
    }

    /**
     * 获取设备能力集
     */
    public void getDeviceCapByCmdId(String did, CmdCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_CAP).get().build()), callback);
    }

    /**
     * 获取设备能力集
     */
    public void getDeviceCapByCmdId(String did, int chn,CmdCallback callback) {
        // channelEnd(chn) is applied after get(), where other commands here use channel(ch).
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_CAP).get().channelEnd(chn).build()), callback);
    }

    /**
     * 获取设备能力集
     */
    public void getDeviceCapByP2P(String did, CmdCallback callback) {
        // The value getDeviceCap returns is used as the callback key, the same way the
        // cmd902Serial ids are used.
        addCmdCallbackByCmdId(DevicesManage.getInstance().getDeviceCap(did), callback);
    }
}
