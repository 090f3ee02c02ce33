/*
 * Adds a required title resource id, read by the pager adapter.
 */
package com.velleno.p6slite.kotlin.base

abstract class BaseTitleFragment<ViewModel : BaseViewModel> : BaseCompatFragment<ViewModel>() {
    abstract fun getTitle(): Int
}
