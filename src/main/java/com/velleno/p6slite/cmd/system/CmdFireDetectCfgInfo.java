/*
 * Reads and writes two fire-detection records on a device: a base record and an extended one.
 * Reads take a CmdSerialCallback and writes take a ResponseStatusCallback. Both kinds are
 * registered through addCmdCallbackByCmdId with the command built from the path and wrapped with
 * cmdID by CmdUtils.cmd902Serial. No channel is set on any command.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

//火点检测
public class CmdFireDetectCfgInfo extends BaseCmd {
	//设置火点检测
	public final static String CMD_FIRE_DETECT_CFG_INFO="/System/FireDetectCfgInfo";
	//设置火点检测参数
	public final static String CMD_FIRE_DETECT_EX_INFO="/System/FireDetectExCfg";

	public CmdFireDetectCfgInfo(CmdManager cmdManager) {
		super(cmdManager);
	}

	public void getFireDetectCfgInfo(String cmdID, CmdSerialCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_FIRE_DETECT_CFG_INFO).get().build()),cmdCallback);
	}

	/**
	 * Writes use a ResponseStatusCallback rather than the CmdSerialCallback used by the reads.
	 */
	public void setFireDetectCfgInfo(String cmdID, String params, ResponseStatusCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_FIRE_DETECT_CFG_INFO).params(params).put().build()),cmdCallback);
	}

	public void getFireDetectExInfo(String cmdID, CmdSerialCallback cmdCallback){
		// The extended record has its own path, separate from the base record's.
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_FIRE_DETECT_EX_INFO).get().build()),cmdCallback);
	}

	public void setFireDetectExInfo(String cmdID, String params, ResponseStatusCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_FIRE_DETECT_EX_INFO).params(params).put().build()),cmdCallback);
	}

}
