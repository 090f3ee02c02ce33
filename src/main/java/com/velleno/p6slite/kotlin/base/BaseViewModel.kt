/*
 * Base view model carrying shared result codes, an optional command manager and handler, and
 * tag-prefixed logging that subclasses adjust by overriding tag.
 */
package com.velleno.p6slite.kotlin.base

import android.os.Handler
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import com.velleno.p6slite.lib.cmd.CmdManager

open class BaseViewModel : ViewModel(), LifecycleObserver {
    companion object {
        /**
         * Save-state codes that CmdTime passes to its save lambdas.
         */
        const val SUCCESS = 1
        const val FAILED = 0
        const val TIMEOUT = -1
    }
    var mCmdManager: CmdManager? = null
    var mCmdHandler: Handler? = null
    open val tag = "BaseViewModel"

    fun log(msg: Any?){
        com.velleno.p6slite.kotlin.log(tag, msg)
    }
}
