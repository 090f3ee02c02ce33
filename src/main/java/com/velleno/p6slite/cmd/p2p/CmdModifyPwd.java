/*
 * Sends a password change for one user on a device, giving DevicesManage both the current and the
 * new password, then binds the callback to the command id that call returns.
 */
package com.velleno.p6slite.cmd.p2p;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdModifyPwd extends BaseCmd {

    public CmdModifyPwd(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void modifyPwd(String deviceId, String userName, String password, String newPwd, CmdSerialCallback callback){
        short cmdId = DevicesManage.getInstance().modifyPwd(deviceId, userName, password, newPwd);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
