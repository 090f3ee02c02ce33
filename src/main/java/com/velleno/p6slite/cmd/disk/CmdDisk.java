/*
 * Builds a GET command for the /Disk path, passes it with the device uuid to
 * CmdUtils.cmd902Serial, and stores the given callback under the short id that call returns, so a
 * reply can be matched to it.
 */
package com.velleno.p6slite.cmd.disk;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdDisk extends BaseCmd {

    private static final String GET_DISK = "/Disk";
    private static final String GET_DISK_XML = "DiskList";

    public CmdDisk(CmdManager cmdImp) {
        super(cmdImp);
    }

    public void getDisk(String uuid, CmdCallback callback) {
        String cmdValue = new Cmd(GET_DISK).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
