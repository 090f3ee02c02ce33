/*
 * Turns the three outcomes of CmdSaveCallback into a single state-code lambda for command
 * subclasses.
 */
package com.velleno.p6slite.kotlin.base

import android.content.Intent
import android.os.Handler
import com.velleno.p6slite.cmd.callback.CmdSaveCallback
import com.velleno.p6slite.lib.cmd.BaseCmd
import com.velleno.p6slite.lib.cmd.CmdManager
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS

open class BaseKtCmd(manager: CmdManager) : BaseCmd(manager) {

    companion object {
        const val ARG_RESULT = "result"
        const val RESULT_OK = "ok"
        const val RECEIVER_DID = "DID"

        /**
         * Same values as the BaseCompatActivity constants, so these codes can go straight to its
         * showModifyStateToast and showSettingStateToast.
         */
        const val SUCCESS = 1
        const val FAILED = 0
        const val TIMEOUT = -1
    }

    /**
     * Save success maps to SUCCESS, timeout to TIMEOUT and failure to FAILED. The response status
     * and intent are dropped, and the handler is passed on to CmdSaveCallback.
     */
    protected fun cmdSaveCallback(handler: Handler?, callback: (state: Int) -> Unit): CmdSaveCallback {
        return object : CmdSaveCallback(handler) {
            override fun onSaveSuccess(responseStatus: RESPONSESTATUS?, intent: Intent?) {
                callback.invoke(SUCCESS)
            }

            override fun onTimeOut() {
                callback.invoke(TIMEOUT)
            }

            override fun onSaveFailure(responseStatus: RESPONSESTATUS?, intent: Intent?) {
                callback.invoke(FAILED)
            }
        }
    }
}
