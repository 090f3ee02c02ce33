/*
 * Reads, writes and queries people counting on a device. The config path is read with GET and
 * written with PUT carrying XML, both for one channel, while the query path takes a condition
 * string as a POST body with no channel. Every request is wrapped for the device id by
 * CmdUtils.cmd902Serial and registered with the caller's callback through addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

public class CmdPersonStatistic extends BaseCmd {

    public CmdPersonStatistic(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public static final String CMD_PEOPLE_STATISTICS_CFG = "/System/PeopleStatisticsUIDesignCfg";
    public static final String CMD_PEOPLE_STATISTICS_QUERY = "/System/PeopleStatistics";

    public void getPersonStatistic(String did,int channel,CmdSerialCallback callback) {
        String params = new Cmd(CMD_PEOPLE_STATISTICS_CFG).channel(channel).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, params),callback);
    }

    public void setPersonStatistic(String did,int channel,String xml, ResponseStatusCallback callback) {
        String params = new Cmd(CMD_PEOPLE_STATISTICS_CFG).channel(channel).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }


    /**
     * 查询人数统计
     */
    public void queryPersonStatistic(String did, String condition, CmdSerialCallback callback) {
        // The condition is sent as the POST body exactly as given; this method neither checks it
        // nor builds it.
        String params = new Cmd(CMD_PEOPLE_STATISTICS_QUERY).params(condition).post().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, params), callback);
    }
}
