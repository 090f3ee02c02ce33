/*
 * Fragment counterpart of BaseCompatActivity. It builds an optional view model from
 * providerVMClass, gives it the fragment's command handler and manager, and registers it as a
 * lifecycle observer. The view model is made in onCreate, so it already exists in onViewCreated,
 * where appObserver runs. State toasts use the SUCCESS and FAILED codes from BaseCompatActivity.
 */
package com.velleno.p6slite.kotlin.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R

abstract class BaseCompatFragment<ViewModel : BaseViewModel> : BaseKtFragment() {

    /**
     * Anyone can read it, but only this class and its subclasses can assign it. It stays
     * unassigned while providerVMClass returns null.
     */
    lateinit var viewModel: ViewModel
        protected set

    open fun providerVMClass(): Class<ViewModel>? {
        return null
    }

    open fun appObserver() = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        providerVMClass()?.let {
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(MyApplication.app).create(it)
            viewModel.mCmdHandler = mCmdHandler
            viewModel.mCmdManager = mCmdManager
            lifecycle.addObserver(viewModel)
        }
    }

    override fun destroyView() {
        lifecycle.removeObserver(viewModel)
    }

    /**
     * Same mapping as in BaseCompatActivity. Any state other than SUCCESS or FAILED shows the
     * timeout text, and run fires only on SUCCESS.
     */
    protected fun showModifyStateToast(state: Int, run: () -> Unit = {}){
        showToast(when(state){
            BaseCompatActivity.SUCCESS -> R.string.modify_suc
            BaseCompatActivity.FAILED -> R.string.modify_fail
            else -> R.string.request_timeout
        })
        if (state == BaseCompatActivity.SUCCESS) run.invoke()
    }

    protected fun showSettingStateToast(state: Int,run: () -> Unit = {}){
        showToast(when(state){
            BaseCompatActivity.SUCCESS -> R.string.ptz_set_success
            BaseCompatActivity.FAILED -> R.string.ptz_set_failed
            else -> R.string.request_timeout
        })
        if (state == BaseCompatActivity.SUCCESS) run.invoke()
    }
}
