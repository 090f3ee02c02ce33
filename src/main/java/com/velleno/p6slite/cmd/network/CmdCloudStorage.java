/*
 * Queries the cloud storage status in two variants and reads or writes the cloud storage work
 * mode. Each method builds a Cmd string from one path constant, passes it with the device uuid to
 * CmdUtils.cmd902Serial, and registers the callback under the returned short id. All four methods
 * return void, so the id is used only for that registration.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdCloudStorage extends BaseCmd {

    public static final String CMD_CLOUD_STORAGE_STATUS = "/Network/CloudStorage/BaseStatus";
    public static final String CMD_CLOUD_STORAGE_WORK_MODE = "/Network/CloudStorage/WorkMode";
    /**
     * A separate path from CMD_CLOUD_STORAGE_STATUS; the two status getters differ only in which
     * of these two paths they request.
     */
    public static final String CMD_CLOUD_STORAGE_STATUSV2 = "/Network/CloudStorage/BaseStatusV2";

    public CmdCloudStorage(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取云存储状态
     *
     * @param uuid
     * @param callback
     */
    public void getBaseStatus(String uuid, CmdCallback callback) {
        String cmdValue = new Cmd(CMD_CLOUD_STORAGE_STATUS).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取云存储状态V2
     *
     * @param uuid
     * @param callback
     */
    public void getBaseStatusV2(String uuid, CmdCallback callback) {
        // Nothing in this class chooses between getBaseStatus and this method; the caller decides
        // which status path to query.
        String cmdValue = new Cmd(CMD_CLOUD_STORAGE_STATUSV2).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }


    /**
     * 获取云存储工作模式
     *
     * @param uuid
     * @param callback
     */
    public void getStorageWorkMode(String uuid, CmdCallback callback) {
        // The work mode path is shared by the get and put below, so a value written with
        // setStorageWorkMode is read back through the same path.
        String cmdValue = new Cmd(CMD_CLOUD_STORAGE_WORK_MODE).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置云存储工作模式
     *
     * @param uuid
     * @param params
     * @param callback
     */
    public void setStorageWorkMode(String uuid, String params, CmdCallback callback) {
        // A put with the caller's params string as the only payload; no channel is added, since
        // the path has no placeholder.
        String cmdValue = new Cmd(CMD_CLOUD_STORAGE_WORK_MODE).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
