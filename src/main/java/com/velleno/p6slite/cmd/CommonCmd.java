/*
 * Deprecated non-REST commands for authentication and device status, sent through DevicesManage
 * and DeviceUtils. auth and getDeviceState register their callbacks under fixed action names
 * before triggering the request. authByCmdId instead registers under the short id that
 * verification returns.
 */
package com.velleno.p6slite.cmd;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.DeviceUtils;

/**
 * 通用命令
 * 非RESTFULL情况下
 */
@Deprecated
public class CommonCmd extends BaseCmd {
    public CommonCmd(CmdManager manager) {
        super(manager);
    }

    public void auth(String did, String user, String pwd, CmdCallback... callbacks) {
        // The callbacks are registered before verification is sent, so they are already in place
        // when the request leaves. Every callback passed in shares the RET_AUTH action.
        addCmdCallback("com.welteren.gcd10000.RET_AUTH", callbacks);
        DevicesManage.getInstance().verification(did, user, pwd);
    }

    public void authByCmdId(String did, String user, String pwd, CmdCallback callback) {
        // verification's return value serves as the id, which lets this single callback be tied to
        // this request alone rather than to the shared RET_AUTH action.
        short cmdId = DevicesManage.getInstance().verification(did, user, pwd);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void getDeviceState(String did, CmdCallback... callback) {
        // The status check goes through DeviceUtils rather than DevicesManage, and its callbacks
        // wait on the GET_DEVICES_STATE action.
        addCmdCallback("com.welteren.gcd10000.GET_DEVICES_STATE", callback);
        DeviceUtils.checkDeviceStatus(did);
    }

}
