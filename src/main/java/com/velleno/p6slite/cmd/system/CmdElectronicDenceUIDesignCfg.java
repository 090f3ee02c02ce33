/*
 * Builds get and put commands for the ElectronicDenceUIDesignCfg paths and sends each one to a
 * device through the inherited addCmdCallbackByCmdId, together with the caller's callback. Each
 * method picks one of four path constants and turns it into a command string with the Cmd builder.
 * It wraps that string with the supplied cmdID through CmdUtils.cmd902Serial and registers the
 * callback. Nothing is returned and no state is kept here. The two path constants that contain %s
 * are used only by methods that also call channel(channel). The plain paths are sent without a
 * channel.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/*智能避墙UI配置*/
public class CmdElectronicDenceUIDesignCfg extends BaseCmd {
	//获取/设置智能避墙UI配置
	public final static String CMD_ELECTRONIC_DENCE="/System/ElectronicDenceUIDesignCfg";
	/**
	 * Channel form of the first path. Only the V1 methods use it, and both call channel(channel)
	 * before build().
	 */
	public final static String CMD_ELECTRONIC_DENCEV1="/System/%s/ElectronicDenceUIDesignCfg";
	public final static String CMD_ELECTRONIC_DENCEV2="/System/ElectronicDenceUIDesignCfgV2";
	/**
	 * Channel form of the V2 path, used only by the WithChannelV2 pair, which always set
	 * channel(channel).
	 */
	public final static String CMD_ELECTRONIC_DENCE_WITH_CHANNEL_V2="/System/%s/ElectronicDenceUIDesignCfgV2";

	public CmdElectronicDenceUIDesignCfg(CmdManager cmdManager) {
		super(cmdManager);
	}

	public void getElectronicDenceUIDesignCfg(String cmdID, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCE).get().build()),cmdCallback);
	}

	public void setElectronicDenceUIDesignCfg(String cmdID, String params, CmdCallback cmdCallback){
		// params is forwarded unchanged to the builder. Every set method in this class passes
		// params, so no put here is built without it.
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCE).params(params).put().build()),cmdCallback);
	}

	public void getElectronicDenceUIDesignCfgV2(String cmdID, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCEV2).get().build()),cmdCallback);
	}

	public void setElectronicDenceUIDesignCfgV2(String cmdID, String params, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCEV2).params(params).put().build()),cmdCallback);
	}

	public void getElectronicDenceUIDesignCfgWithChannelV2(String cmdID, int channel, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCE_WITH_CHANNEL_V2).get().channel(channel).build()),cmdCallback);
	}

	public void setElectronicDenceUIDesignCfgWithChannelV2(String cmdID,int channel, String params, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCE_WITH_CHANNEL_V2).params(params).channel(channel).put().build()),cmdCallback);
	}

	public void getElectronicDenceUIDesignCfgV1(String cmdID,int channel,  CmdCallback cmdCallback){
		// V1 applies the channel after get() but before build(). Both V1 methods pass the caller's
		// channel straight through.
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCEV1).get().channel(channel).build()),cmdCallback);
	}

	public void setElectronicDenceUIDesignCfgV1(String cmdID,int channel,  String params, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_ELECTRONIC_DENCEV1).params(params).channel(channel).put().build()),cmdCallback);
	}
}
