/*
 * Gets and sets the intelligent-tracking configuration under the AI path. There is a plain form
 * and a per-channel V1 form whose path contains %s. Each method builds the command with Cmd, wraps
 * it with cmdID via CmdUtils.cmd902Serial and registers the callback through
 * addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdIntelligentTrack extends BaseCmd {
	public final static String CMD_INTELLIGENT_TRACK="/AI/IntelligentTrack";
	public final static String CMD_INTELLIGENT_TRACKV1="/AI/%s/IntelligentTrack";

	public CmdIntelligentTrack(CmdManager cmdManager) {
		super(cmdManager);
	}

	public void getIntelligentTrack(String cmdID, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_INTELLIGENT_TRACK).get().build()),cmdCallback);
	}

	public void setIntelligentTrack(String cmdID, String params, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_INTELLIGENT_TRACK).params(params).put().build()),cmdCallback);
	}

	public void getIntelligentTrackV1(String cmdID, int channel, CmdCallback cmdCallback){
		// V1 sets the channel before get(), whereas the other files set it after get(). The
		// caller's channel is passed straight through.
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_INTELLIGENT_TRACKV1).channel(channel).get().build()),cmdCallback);
	}

	public void setIntelligentTrackV1(String cmdID, int channel, String params, CmdCallback cmdCallback){
		addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_INTELLIGENT_TRACKV1).channel(channel).params(params).put().build()),cmdCallback);
	}
}
