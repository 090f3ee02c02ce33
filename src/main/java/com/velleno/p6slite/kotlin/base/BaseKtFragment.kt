/*
 * Base fragment that takes its view from the subclass's layoutView and ties a command-manager
 * receiver to the view's lifetime. The receiver is registered for the actions from getAction once
 * the view exists, and released when the view is torn down. Subclasses get initListener before
 * initView, and destroyView only after the framework's own teardown. It also offers a lazily built
 * dialog and toast helpers.
 */
package com.velleno.p6slite.kotlin.base

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velleno.p6slite.R
import com.velleno.p6slite.lib.cmd.CmdManager
import com.velleno.p6slite.utils.ToastUtil

abstract class BaseKtFragment : Fragment() {
    private var layout: View? = null
    val mCmdManager = CmdManager()
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    val mCmdHandler = Handler(Looper.getMainLooper())

    //初始化View
    abstract fun initView()

    //初始化监听
    abstract fun initListener()

    //布局文件View
    abstract val layoutView: View

    //销毁View
    abstract fun destroyView()

    //获取当前View
    val rootView: View get() = layout!!


    private var mCommonDialog: Dialog? = null

    /**
     * The dialog is built once, and only while a context is attached; later calls reuse it. With
     * no context and no dialog yet, nothing is shown.
     */
    fun showCommonDialog() {
        if (mCommonDialog == null) {
            context?.let {
                mCommonDialog = Dialog(it, R.style.CommonDialogStyle).apply {
                    setContentView(R.layout.dialog_layout)
                }
                mCommonDialog?.window!!.setBackgroundDrawableResource(R.color.cache)
                mCommonDialog?.setCancelable(true)
            }
        }
        mCommonDialog?.show()
    }

    protected fun dismissCommonDialog() {
        if (mCommonDialog != null && mCommonDialog!!.isShowing) {
            mCommonDialog?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        layout = layoutView
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before initListener and initView run, so both can rely on the receiver
        // already being active.
        mCmdManager.regReceiver(activity, *getAction())
        initListener()
        initView()
    }

    override fun onDestroyView() {
        mCmdManager.unRegReceiver()
        super.onDestroyView()
        destroyView()
    }

    open fun getAction(): Array<String> {
        return arrayOf("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")
    }

    protected fun finish() {
        activity?.finish()
    }

    fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    /**
     * A null message is ignored rather than shown.
     */
    fun showToast(content: String?) {
        if (null == content) {
            return
        }
        ToastUtil.showToast(activity, content)
    }
}
