/*
 * Builds a get or put request for one network config path on the device identified by did. Each
 * request is wrapped by CmdUtils.cmd902Serial, and the result is registered with the caller's
 * callback through addCmdCallbackByCmdId from BaseCmd.
 */
package com.velleno.p6slite.cmd

import com.velleno.p6slite.lib.cmd.BaseCmd
import com.velleno.p6slite.lib.cmd.CmdManager
import com.velleno.p6slite.lib.cmd.callback.CmdCallback

class Cmd4GSmartBitrate(cmdManager: CmdManager) : BaseCmd(cmdManager) {

    companion object {
        private const val CMD_4G_SMART_BITRATE = "/Network/4GCardSmartBitrateConfig"

    }

    fun getConfig(did: String,
                  callback: CmdCallback
    ) {
        val data = CmdUtils.cmd902Serial(did,
            Cmd(CMD_4G_SMART_BITRATE).get().build()
        )
        addCmdCallbackByCmdId(data, callback)
    }

    fun putConfig(did: String,
                  params: String,
                  callback: CmdCallback
    ) {
        // params is placed in the put request as given, and its format is not checked here.
        val data = CmdUtils.cmd902Serial(did,
            Cmd(CMD_4G_SMART_BITRATE).put().params(params).build()
        )
        addCmdCallbackByCmdId(data, callback)
    }
}
