/*
 * Routes each click through ClickUtil.clickValid with the view, the lambda and the type, instead
 * of calling the lambda directly.
 */
package com.velleno.p6slite.kotlin

import android.view.View
import com.velleno.p6slite.kotlin.utils.ClickUtil

class OnClickValidListener(private val run: (View) -> Unit,private val type:Int) : View.OnClickListener {
    override fun onClick(v: View) {
        ClickUtil.clickValid(v, run,type)
    }
}
