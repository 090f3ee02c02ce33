/*
 * Reads and writes a channel's IrCutFilter setting with static Cmd requests sent through
 * CmdUtils.cmd902.
 */
package com.velleno.p6slite.cmd;

public class CmdImages {

    //
    // 日夜模式
    //
    public static final String CMD_IRCUT = "/Images/%s/IrCutFilter";

    public static void getIrCutFilter(String did, int channel, String uuid) {
        String cmd = new Cmd(CMD_IRCUT).get().channel(channel).build();
        // The read also passes channel to cmd902, while the write below does not.
        CmdUtils.cmd902(did, cmd, uuid, channel);
    }

    public static void putIrCutFilter(String did, int channel, String data, String uuid) {
        String cmd = new Cmd(CMD_IRCUT).put().channel(channel).params(data).build();
        CmdUtils.cmd902(did, cmd, uuid);
    }
}
