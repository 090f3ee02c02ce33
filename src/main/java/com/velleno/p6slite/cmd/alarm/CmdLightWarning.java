/*
 * Reads and writes two light warning resources. One is per channel, and its path has a %s slot
 * supplied through channel(); the other is device-wide, sits under /System and takes no channel.
 * Every method builds the command, registers its single callback under the short serial from
 * CmdUtils.cmd902Serial and returns that serial to the caller.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdLightWarning extends BaseCmd {

	public static final String CMD_LIGHT_WARNING_XML = "LightWarning";

	public static final String CMD_LIGHT_WARNING = "/Alarm/%s/LightWarning";

	public static final String CMD_LIGHT_WARNING_NVR = "/Alarm/1/LightWarning";

	/**
	 * This path is device-wide, so the methods that use it take no channel argument.
	 */
	public static final String CMD_AIR_DETECT_LIGHT_WARNING = "/System/AriDectAudioLightAlarm";

	public CmdLightWarning(CmdManager cmdManager) {
		super(cmdManager);
	}

	//获取灯光：声光告警开关
	public short getLightWarningByCmdId(String did, int channel, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_LIGHT_WARNING).get().channel(channel).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		// The returned serial is the same id the callback is keyed by.
		return serial;
	}

	//设置灯光：声光告警开关
	public short putLightWarningByCmdId(String did, int channel, String params, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_LIGHT_WARNING).put().channel(channel).params(params).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		return serial;
	}

	//获取 AriDect 声光告警
	public short getAirDetectLightWarningByCmdId(String did, CmdCallback cmdCallback) {
		String cmd = new Cmd(CMD_AIR_DETECT_LIGHT_WARNING).get().build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		return serial;
	}

	//设置 AriDect 声光告警
	public short putAirDetectLightWarningByCmdId(String did, String params, CmdCallback cmdCallback) {
		// The params string goes out as given, and nothing here checks it for null or empty.
		String cmd = new Cmd(CMD_AIR_DETECT_LIGHT_WARNING).put().params(params).build();
		short serial = CmdUtils.cmd902Serial(did, cmd);
		addCmdCallbackByCmdId(serial, cmdCallback);
		return serial;
	}
}
