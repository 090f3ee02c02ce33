/*
 * Builds configuration and query requests for passenger flow statistics. Each request is wrapped
 * for the given device id by CmdUtils.cmd902Serial and handed, with the caller's callback, to the
 * inherited addCmdCallbackByCmdId. Each of the two configuration paths has a GET reader that takes
 * a CmdSerialCallback and a PUT writer that carries the caller's XML and takes a
 * ResponseStatusCallback. The statistics path is reached only through a POST whose body is the
 * caller's XML. No state is kept between calls.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdPassengerFlowStatistics extends BaseCmd {

    /**
     * 客流统计配置
     */
    public static final String CMD_PASSENGER_FLOW_STATICS_EX_CFG = "/System/PassengerFlowStaticsExCfg";
    public static final String CMD_PASSENGER_FLOW_STATISTICS_UI_DESIGN_CFG = "/System/PassengerFlowStatisticsUIDesignCfg";
    public static final String CMD_PASSENGER_FLOW_STATISTICS = "/System/PassengerFlowStatistics";

    public CmdPassengerFlowStatistics(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getPassengerFlowStatisticsUIDesignCfg(String did,CmdSerialCallback callback) {
        String params = new Cmd(CMD_PASSENGER_FLOW_STATISTICS_UI_DESIGN_CFG).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, params),callback);
    }

    public void setPassengerFlowStatisticsUIDesignCfg(String did,String xml, ResponseStatusCallback callback) {
        String params = new Cmd(CMD_PASSENGER_FLOW_STATISTICS_UI_DESIGN_CFG).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }

    public void getPassengerFlowStaticsExCfg(String did, CmdSerialCallback callback) {
        String params = new Cmd(CMD_PASSENGER_FLOW_STATICS_EX_CFG).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, params),callback);
    }

    public void setPassengerFlowStaticsExCfg(String did, String xml, ResponseStatusCallback callback) {
        String params = new Cmd(CMD_PASSENGER_FLOW_STATICS_EX_CFG).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }

    /**
     * Unlike the config getters, this read is a POST, because the XML passed in is sent as the
     * request body; the built request string is logged before it is wrapped.
     */
    public void getPassengerFlowStatistics(String did, String xml, CmdSerialCallback callback) {
        String params = new Cmd(CMD_PASSENGER_FLOW_STATISTICS).params(xml).post().build();
        LogUtils.e("TAG","cmd" +" = " + params);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }
}
