/*
 * Reads and writes the alarm output resource through two deprecated methods. Both register their
 * callbacks before issuing the command and never use a serial.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAlarmOut extends BaseCmd {

	public static final String CMD_ALARM_OUT = "/Alarm/AlarmOut";

	public static final String CMD_ALARM_OUT_SCHEDULE = "/Alarm/AlarmOut/%s/Schedule";

	public static final String RESPONSE_GET_ALARM_OUT_LIST = "AlarmOutList";

	public CmdAlarmOut(CmdManager cmdManager){
		super(cmdManager);
	}

	@Deprecated
	public void getAlarmOut(String did, CmdCallback... cmdCallbacks) {
		// The callbacks are registered before the command goes out, keyed by a response tag rather
		// than a serial, and the result of cmd902 is ignored.
		addCmdCallback(RESPONSE_GET_ALARM_OUT_LIST, cmdCallbacks);
		String cmd = new Cmd(CMD_ALARM_OUT).get().build();
		CmdUtils.cmd902(did, cmd);
	}

	@Deprecated
	public void putAlarmOut(String did,String param, CmdCallback... cmdCallbacks) {
		// The write keys its callbacks by the request path through addResponseStatusCallback, not
		// by a response tag.
		addResponseStatusCallback(CMD_ALARM_OUT,cmdCallbacks);
		String cmd = new Cmd(CMD_ALARM_OUT).put().params(param).build();
		CmdUtils.cmd902(did, cmd);
	}

}
