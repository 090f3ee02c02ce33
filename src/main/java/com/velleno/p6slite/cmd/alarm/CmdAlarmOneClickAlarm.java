/*
 * Drives one-click alarm resources per channel: it reads and writes the configuration, reads the
 * status, and triggers the alarm with a post. Each path has a %s slot, and every method passes the
 * channel through the builder's channel() before build(). It then registers the callback against
 * the serial from CmdUtils.cmd902Serial. The two write methods also log the built command through
 * LogUtils.e before issuing it.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdAlarmOneClickAlarm extends BaseCmd {

    public CmdAlarmOneClickAlarm(CmdManager cmdManager) {
        super(cmdManager);
    }

    // 一键报警 配置
    public static final String CMD_ONE_CLICK_ALARM_CFG = "/Alarm/%s/OneClickAlarmCfg";

    // 一键报警 触发
    public static final String CMD_ONE_CLICK_ALARM = "/Alarm/%s/OneClickAlarmControl";

    // 一键报警 状态
    public static final String CMD_ONE_CLICK_ALARM_STATUS = "/Alarm/%s/OneClickAlarmStatus";

    // 一键报警配置
    public void getOneClickAlarmCfg(String did, int channel, CmdSerialCallback callback) {
        // This reader takes a CmdSerialCallback and the writers take a CmdSaveCallback, but all of
        // them go to the same addCmdCallbackByCmdId.
        String cmd = new Cmd(CMD_ONE_CLICK_ALARM_CFG).get().channel(channel).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    // 设置一键报警配置
    public void setOneClickAlarmCfg(String did, int channel, String param, CmdSaveCallback callback) {
        String cmd = new Cmd(CMD_ONE_CLICK_ALARM_CFG).params(param).put().channel(channel).build();
        LogUtils.e("TAG", "cmd = " + cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    // 一键报警状态
    public void getOneClickAlarmStatus(String did, int channel, CmdSerialCallback callback) {
        String cmd = new Cmd(CMD_ONE_CLICK_ALARM_STATUS).get().channel(channel).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    // 一键报警
    public void postOneClickAlarmCfg(String did, int channel, String param, CmdSaveCallback callback) {
        // Despite its name, this method posts to the control path rather than the configuration
        // path, and it uses post() instead of put().
        String cmd = new Cmd(CMD_ONE_CLICK_ALARM).params(param).post().channel(channel).build();
        LogUtils.e("TAG", "cmd = " + cmd);
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }
}
