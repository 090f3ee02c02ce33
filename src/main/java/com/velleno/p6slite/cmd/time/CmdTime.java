/*
 * Sends time requests to a device over the shared command channel. Each method builds a Cmd for
 * one path constant and marks it get or put, with put carrying the caller's params string. It
 * sends the Cmd through CmdUtils.cmd902Serial for the given did and registers the caller's
 * callback under the returned short command id, so BaseCmd can route the reply back. The methods
 * are independent, and no state is kept here beyond what BaseCmd holds.
 */
package com.velleno.p6slite.cmd.time;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdTime extends BaseCmd {
    public CmdTime(CmdManager cmdManager) {
        super(cmdManager);
    }

    public final static String TIME = "/System/Time";
    /**
     * TIMEV1 has a %s slot; the V1 methods hand the channel to Cmd.channel and never format this
     * string themselves.
     */
    public final static String TIMEV1 = "/System/%s/Time";
    public final static String NTP = "/System/NTP";
    public final static String DST = "/System/DST";


    /**
     * 获取时间
     *
     * @param did
     * @param callback
     */
    public void getTime(String did, CmdSerialCallback callback) {
        // The id returned by the send is the only link between this request and its reply, so the
        // callback must be registered under exactly that id.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(TIME).get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置时间
     *
     * @param did
     * @param params
     * @param callback
     */
    public void putTime(String did, String params, CmdCallback callback) {
        // params is forwarded as-is; no checking or conversion happens here.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(TIME).put().params(params).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取时间v1
     *
     * @param did
     * @param callback
     */
    public void getTimeV1(String did, int channel, CmdSerialCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(TIMEV1).channel(channel).get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置时间v1
     *
     * @param did
     * @param params
     * @param callback
     */
    public void putTimeV1(String did, int channel, String params, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(TIMEV1).channel(channel).put().params(params).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取ntp
     *
     * @param did
     * @param callback
     */
    public void getNtp(String did, CmdSerialCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(NTP).get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置ntp
     *
     * @param did
     * @param params
     * @param callback
     */
    public void putNtp(String did, String params, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(NTP).put().params(params).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取dst
     *
     * @param did
     * @param callback
     */
    public void getDST(String did, CmdSerialCallback callback) {
        // Only a get exists for DST; there is no put counterpart in this class.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(DST).get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
