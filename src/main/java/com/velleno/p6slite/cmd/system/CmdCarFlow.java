/*
 * Handles traffic statistics. It reads and writes the UI design configuration with GET and PUT,
 * and posts a query to the statistics path. Each call is sent serially, and its callback is stored
 * under the returned request id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 车流量
 */
public class CmdCarFlow extends BaseCmd {
    public static final String CMD_CAR_FLOW_INFO = "/System/TrafficStatisticsUIDesignCfg";
    public static final String CMD_CAR_FLOW_QUERY = "/System/TrafficStatistics";

    public CmdCarFlow(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getCarFLowInfo(String did, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_CAR_FLOW_INFO)
                .get().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void setCarFLowInfo(String did, String xml, CmdCallback cmdCallback) {
        // params is chained before put, and the xml becomes the body written to the configuration
        // path.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_CAR_FLOW_INFO)
                .params(xml).put().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void postCarFLowStatistics(String did, String xml, CmdCallback callback) {
        // This is the only POST in the file. xml carries the query to the statistics path, and the
        // answer arrives through the callback.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_CAR_FLOW_QUERY)
                .post().params(xml).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
