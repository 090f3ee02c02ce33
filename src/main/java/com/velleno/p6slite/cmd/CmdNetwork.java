/*
 * Sends a GET for the P2PV2 network path on one channel, with the reply routed to the given
 * response action.
 */
package com.velleno.p6slite.cmd;

public class CmdNetwork {
    public static final String CMD_P2PV2 = "/Network/P2PV2";

    public static void getUUID(String did, int channel, String response) {
        CmdUtils.cmd902(did, new Cmd(CMD_P2PV2).get().channel(channel).build(), response);
    }
}
