/*
 * Reads and writes alarm overlay information at one fixed path, in three styles. The deprecated
 * pair registers callbacks first, keying the get by the AlarmOverlayInfo tag and the put by the
 * path, and ignores the result of cmd902. The ByCmdId methods register a single callback under the
 * serial from CmdUtils.cmd902Serial. Their overloads that take a channelId add
 * channelEnd(channelId) to the builder, since the path has no %s slot. None of these methods
 * returns its serial.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAlarmOverlay extends BaseCmd {

	public CmdAlarmOverlay(CmdManager cmdManager) {
		super(cmdManager);
	}

	public static final String CMD_OVERLAY_INFO = "/Alarm/OverlayInfo";

	public static final String CMD_OVERLAY_INFO_XML = "AlarmOverlayInfo";

	@Deprecated
	public void getAlarmOverlayInfo(String did, CmdCallback... cmdCallbacks) {
		addCmdCallback(CMD_OVERLAY_INFO_XML, cmdCallbacks);
		String cmd = new Cmd(CMD_OVERLAY_INFO).get().build();
		CmdUtils.cmd902(did, cmd);
	}

	@Deprecated
	public void putAlarmOverlayInfo(String did, String params, CmdCallback... cmdCallbacks) {
		addResponseStatusCallback(CMD_OVERLAY_INFO, cmdCallbacks);
		String cmd = new Cmd(CMD_OVERLAY_INFO).put().params(params).build();
		CmdUtils.cmd902(did, cmd);
	}

	public void getAlarmOverlayInfoByCmdId(String did, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_OVERLAY_INFO).get().build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
	}

	public void putAlarmOverlayInfoByCmdId(String did, String params, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_OVERLAY_INFO).put().params(params).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
	}

	public void getAlarmOverlayInfoByCmdId(String did, int channelId, CmdCallback cmdCallback) {
		// This overload differs from the earlier one only by channelEnd(channelId), and Java
		// selects it by the extra int argument.
		String cmd = new Cmd(CMD_OVERLAY_INFO).get().channelEnd(channelId).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
	}

	public void putAlarmOverlayInfoByCmdId(String did, int channelId, String params, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_OVERLAY_INFO).put().channelEnd(channelId).params(params).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
	}

}
