/*
 * Reads and writes two cloud storage settings, the base config and the record plan, as get/put
 * pairs. Each method builds a Cmd from a path constant, adds params for puts, and passes it with
 * the device uuid to CmdUtils.cmd902Serial. It then registers the callback under the returned
 * short id and returns that id to the caller.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdObsInfo extends BaseCmd {
    /**
     * Base config path, used by both getObsEnable and putObsEnable despite the enable naming.
     */
    private static final String OBS_ENABLE_XML = "/Network/CloudStorage/BaseConfig";

    /**
     * Record plan path shared by getObsRecordPlan and putObsRecordPlan.
     */
    private static final String OBS_RECORD_XML = "/Network/CloudStorage/RecordPlan";

    private static final String RESPONSE_OBS_RECORD_PLAN = "RecordPlan";
    private static final String RESPONSE_OBS_ENABLE = "BaseConfig";

    public CmdObsInfo(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取云存储基础配置
     *
     * @param uuid
     * @param callback
     */
    public short getObsEnable(String uuid, CmdCallback callback) {
        String cmd = new Cmd(OBS_ENABLE_XML).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 设置云存储基础配置
     *
     * @param uuid
     * @param params
     * @param callback
     */
    public short putObsEnable(String uuid, String params, CmdCallback callback) {
        // The params string is the caller's whole payload; no channel is added, since this path
        // has no placeholder.
        String cmd = new Cmd(OBS_ENABLE_XML).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 获取云存储录像计划
     *
     * @param uuid
     * @param callback
     */
    public short getObsRecordPlan(String uuid, CmdCallback callback) {
        String cmd = new Cmd(OBS_RECORD_XML).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 设置云存储录像计划
     *
     * @param uuid
     * @param params
     * @param callback
     */
    public short putObsRecordPlan(String uuid, String params, CmdCallback callback) {
        // Same shape as putObsEnable, but aimed at the record plan path.
        String cmd = new Cmd(OBS_RECORD_XML).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
