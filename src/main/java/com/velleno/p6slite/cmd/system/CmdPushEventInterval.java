/*
 * Reads and writes the push event interval for one channel of a device, using a GET with no body
 * and a PUT whose body is the interval string. Both wrap the request for the device id with
 * CmdUtils.cmd902Serial and register it with the callback through addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPushEventInterval extends BaseCmd {

    /**
     * The %s marks where a channel segment belongs, and both methods pass the channel to the
     * builder.
     */
    public static final String CMD_PUSH_EVENT_INTERVAL = "/System/%s/PushEventInterval";

    public CmdPushEventInterval(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getPushEventInterval(String did, int channel, CmdCallback callback) {
        String params = new Cmd(CMD_PUSH_EVENT_INTERVAL).get().channel(channel).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }
    public void putPushEventInterval(String did,int channel,String timeInterval, CmdCallback callback) {
        String params = new Cmd(CMD_PUSH_EVENT_INTERVAL).put().channel(channel).params(timeInterval).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }
}
