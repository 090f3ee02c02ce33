/*
 * Gets and puts three GB28181 records per channel: install info, configuration and device info.
 * Every path contains %s, and every method sets channel(channel) on the Cmd builder. Each method
 * then wraps the built string with cmdID through CmdUtils.cmd902Serial and registers the callback
 * via addCmdCallbackByCmdId. All methods take a CmdSerialCallback except putGB28181Config, which
 * takes a CmdCallback.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

/*GB28181配置设置指令*/
public class CmdGBSetting extends BaseCmd {

	//获取GB28181安装信息表指令
	public final static String GB28181_DEVICE_INSTALL_INFO="/System/%s/GB28181DeviceInstallInfo";
	//获取GB28181配置指令
	public final static String GB28181_CONFIG="/System/%s/GB28181Config";
	//获取GB28181设备信息指令
	public final static String GB28181_DEVICE_INFO="/System/%s/GB28181DeviceInfo";

	public CmdGBSetting(CmdManager cmdManager) {
		super(cmdManager);
	}

	public void getGB28181InstallInfo(String cmdID, int channel, CmdSerialCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(GB28181_DEVICE_INSTALL_INFO).get().channel(channel).build()),cmdCallback);
	}

	public void putGB28181InstallInfo(String cmdID, int channel, String params, CmdSerialCallback cmdCallback){
		// In the puts, params is set before channel and put(). The caller's params string is
		// forwarded unchanged.
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(GB28181_DEVICE_INSTALL_INFO).params(params).channel(channel).put().build()),cmdCallback);
	}

	public void getGB28181Config(String cmdID, int channel, CmdSerialCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(GB28181_CONFIG).get().channel(channel).build()),cmdCallback);
	}

	/**
	 * This is the only method here that takes a CmdCallback instead of a CmdSerialCallback, so
	 * callers must pass that type.
	 */
	public void putGB28181Config(String cmdID, int channel, String params, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(GB28181_CONFIG).params(params).channel(channel).put().build()),cmdCallback);
	}

	public void getGB28181DeviceInfo(String cmdID, int channel, CmdSerialCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(GB28181_DEVICE_INFO).get().channel(channel).build()),cmdCallback);
	}

	public void putGB28181DeviceInfo(String cmdID, int channel, String params, CmdSerialCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(GB28181_DEVICE_INFO).params(params).channel(channel).put().build()),cmdCallback);
	}

}
