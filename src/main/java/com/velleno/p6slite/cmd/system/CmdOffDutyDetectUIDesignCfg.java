/*
 * Handles off-duty and sleeping-on-duty detection. It reads and writes the UI design configuration
 * for a channel and queries statistics under the AI path. Each method builds the command string,
 * logs it at error level with tag TAG, and then wraps it with deviceId via CmdUtils.cmd902Serial.
 * It then registers the callback through addCmdCallbackByCmdId. The reads use CmdSerialCallback,
 * and the write uses ResponseStatusCallback.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdOffDutyDetectUIDesignCfg extends BaseCmd {
    public final static String CMD_OFF_DUTY_DETECT_UI_DESIGN_CFG = "/System/OffDutyDetectUIDesignCfg";
    public final static String CMD_OFF_DUTY_DETECT_STATISTICS = "/AI/OffDutyQuery";

    public CmdOffDutyDetectUIDesignCfg(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * 获取智慧离岗、睡岗检测ui配置
     */
    public void getOffDutyDetectUIDesignCfg(String deviceId, int uids,CmdSerialCallback cmdCallback) {
        // uids is passed to channel() even though this path contains no %s.
        String cmd = new Cmd(CMD_OFF_DUTY_DETECT_UI_DESIGN_CFG).channel(uids).get().build();
        // The command is logged before it is wrapped and registered, so the log shows exactly what
        // was built.
        LogUtils.e("TAG", "cmd = "+cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, cmd), cmdCallback);
    }

    /**
     * 设置智慧离岗、睡岗检测ui配置
     * @param params    jsonCommand
     */
    public void putOffDutyDetectUIDesignCfg(String deviceId, int uids, String params, ResponseStatusCallback cmdCallback) {
        String cmd = new Cmd(CMD_OFF_DUTY_DETECT_UI_DESIGN_CFG).channel(uids).params(params).put().build();
        LogUtils.e("TAG", "cmd = "+cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, cmd), cmdCallback);
    }

    /**
     * 获取离岗、睡岗检测统计信息
     * @param params    cmdParams
     */
    public void getOffDutyDetectStatistics(String deviceId, int uids, String params, CmdSerialCallback cmdCallback) {
        // Statistics use post() with params. Unlike the UI configuration methods, this one sets no
        // channel.
        String cmd = new Cmd(CMD_OFF_DUTY_DETECT_STATISTICS).params(params).post().build();
        LogUtils.e("TAG", "cmd = "+cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, cmd), cmdCallback);
    }
}
