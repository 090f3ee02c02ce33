/*
 * Adds an optional view model to BaseKtActivity and turns request states (SUCCESS, FAILED,
 * TIMEOUT) into toasts. The view model is built before the base onCreate runs. That onCreate calls
 * setUpView, which here runs appObserver, initListener and initData in that order.
 */
package com.velleno.p6slite.kotlin.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.velleno.p6slite.R

abstract class BaseCompatActivity<ViewModel : BaseViewModel> : BaseKtActivity(){

    companion object{
        const val TIMEOUT = -1
        const val FAILED = 0
        const val SUCCESS = 1
    }

    /**
     * Assigned only when providerVMClass returns a class, and then given the activity's command
     * handler and command manager.
     */
    protected lateinit var viewModel: ViewModel

    abstract fun initListener()
    abstract fun initData()
    abstract fun appObserver()

    override fun setUpListeners() = Unit

    /**
     * Subclasses override this to get a view model. Returning null leaves viewModel unassigned.
     */
    open fun providerVMClass(): Class<ViewModel>? {
        return null
    }

    private fun initViewModel() {
        providerVMClass()?.let {
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(it)
            viewModel.mCmdHandler = mCmdHandler
            viewModel.mCmdManager = mCmdManager
            lifecycle.addObserver(viewModel)
        }
    }

    override fun onCreate(state: Bundle?) {
        initViewModel()
        // Must come after initViewModel, because the base onCreate reaches setUpView, and its
        // hooks read viewModel.
        super.onCreate(state)
    }

    override fun setUpView() {
        appObserver()
        initListener()
        initData()
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    /**
     * FAILED shows error and TIMEOUT shows the timeout text. Any other state passes t to run, but
     * a null t falls back to error. For example, state 1 with a null t shows error.
     */
    protected fun <T> showDataToast(state: Int,error:Int,t: T?, run: (T) -> Unit){
        when(state){
            FAILED ->{
                showToast(error)
            }
            TIMEOUT -> showToast(R.string.request_timeout)
            else ->{
                t?.let {
                    run.invoke(it)
                }?: showToast(error)
            }
        }
    }

    protected fun showDataToast(state: Int, run: () -> Unit){
        when(state){
            FAILED ->{
                showToast(R.string.request_timeout)
            }
            TIMEOUT -> showToast(R.string.request_timeout)
            else ->{
                run.invoke()
            }
        }
    }

    /**
     * Any state other than SUCCESS or FAILED, such as TIMEOUT (-1), shows the timeout text. run
     * fires only on SUCCESS.
     */
    protected fun showModifyStateToast(state: Int,run: () -> Unit = {}){
        showToast(when(state){
            SUCCESS -> R.string.modify_suc
            FAILED -> R.string.modify_fail
            else -> R.string.request_timeout
        })
        if (state == SUCCESS) run.invoke()
    }

    protected fun showSettingStateToast(state: Int,run: () -> Unit = {}){
        showToast(when(state){
            SUCCESS -> R.string.ptz_set_success
            FAILED -> R.string.ptz_set_failed
            else -> R.string.request_timeout
        })
        if (state == SUCCESS) run.invoke()
    }
}
