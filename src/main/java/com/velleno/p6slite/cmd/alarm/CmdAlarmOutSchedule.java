/*
 * Reads and writes alarm output settings per channel through two paths: a schedule path with a %s
 * slot and a plain /Alarm/AlarmOut path. The two deprecated methods register callbacks first,
 * keyed by a response tag or by the path plus the channel, and they ignore the result of cmd902.
 * The four newer methods build the command, take the short serial from CmdUtils.cmd902Serial and
 * register their single callback under it. They then return that serial to the caller.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAlarmOutSchedule extends BaseCmd {

	public static final String CMD_ALARM_OUT_SCHEDULE = "/Alarm/AlarmOut/%s/Schedule";

	/**
	 * This path has no %s slot, yet the methods that use it still pass the channel to channel().
	 */
	public static final String CMD_ALARM_OUT_SCHEDULE_NVR = "/Alarm/AlarmOut";

	public static final String RESPONSE_GET_ALARM_OUT_SECHEDULE = "AlarmOutSchedule";

	public CmdAlarmOutSchedule(CmdManager cmdManager) {
		super(cmdManager);
	}

	@Deprecated
	public void getAlarmOutSchedule(String did, int channel, CmdCallback... cmdCallbacks) {
		// The response tag, the path and the channel all go into the registration, and this
		// happens before the command is sent.
		addCmdCallbacks(RESPONSE_GET_ALARM_OUT_SECHEDULE, CMD_ALARM_OUT_SCHEDULE, channel,
				cmdCallbacks);
		String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE).get().channel(channel).build();
		CmdUtils.cmd902(did, cmd);
	}

	@Deprecated
	public void putAlarmOutSchedule(String did, int channel, String params,
									CmdCallback... cmdCallbacks) {
		addResponseStatusCallback(CMD_ALARM_OUT_SCHEDULE, channel, cmdCallbacks);
		String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE).put().channel(channel).params(params)
				.build();
		CmdUtils.cmd902(did, cmd);
	}

	public short getAIAlarmOutSchedule(String did, int channel, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE).get().channel(channel).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		// Returning the serial gives the caller the same id that the callback was registered
		// under.
		return serial;
	}

	public short getAIAlarmOut(String did,  int channel, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE_NVR).get().channel(channel).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		return serial;
	}

	public short putAIAlarmOut(String did, int channel, String params, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE_NVR).put().channel(channel).params(params)
				.build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		return serial;
	}

	public short putAIAlarmOutSchedule(String did, int channel, String params, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE).put().channel(channel).params(params)
				.build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		return serial;
	}
}
