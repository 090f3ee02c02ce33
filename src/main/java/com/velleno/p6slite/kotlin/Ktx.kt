/*
 * Provides Android view shortcuts, chunked verbose logging and zone-string conversion for
 * TIME_NTP. The click helpers wrap the lambda in OnClickValidListener with type 1 or 2. The log
 * function splits long messages so that each Log.v call receives at most 1024 characters.
 * getGMTZone and setCSTZone convert between the stored CST-style TimeZone text and a GMT-style
 * label.
 */
package com.velleno.p6slite.kotlin

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.velleno.p6slite.model.xmlconfig.TIME_NTP
import com.velleno.p6slite.view.component.SwitchView

const val TAG_LOG = "ktxP6slite"

fun View.click(run: (View) -> Unit) {
    setOnClickListener(OnClickValidListener(run, 1))
}

fun SwitchView.checkedChange(run: (Boolean) -> Unit) {
    setOnCheckedChangeListener(CheckBoxOnCheckChangedValidListener(run))
}

fun TextView.setLeftImage(@DrawableRes imageRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0)
}

fun TextView.setTopImage(@DrawableRes imageRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0)
}

fun TextView.setRightImage(@DrawableRes imageRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, imageRes, 0)
}

fun View.jumpClick(run: (View) -> Unit) {
    // This is the same as click except that it passes type 2, which OnClickValidListener hands on
    // to ClickUtil.clickValid.
    setOnClickListener(OnClickValidListener(run, 2))
}

fun Activity.findText(@IdRes redId: Int): TextView? {
    return findViewById<TextView>(redId)
}

fun Dialog.findText(@IdRes redId: Int): TextView? {
    return findViewById<TextView>(redId)
}

fun Dialog.findImg(@IdRes redId: Int): ImageView? {
    return findViewById<ImageView>(redId)
}

fun Activity.loadLayout(@LayoutRes redId: Int): View {
    // Inflates with a null parent, so layout params on the layout's root element are not applied
    // at inflation.
    return layoutInflater.inflate(redId, null)
}

fun Activity.findImg(@IdRes redId: Int): ImageView? {
    return findViewById(redId)
}

fun Fragment.loadLayout(redId: Int): View {
    return layoutInflater.inflate(redId, null)
}

fun log(msg: Any?) = log(TAG_LOG, msg)

fun log(tag: String = TAG_LOG, msg: Any?) {
    when {
        msg == null -> {
            logTag(tag, "msg is null")
        }

        // For example, a 2500-character message is logged as three entries of 1024, 1024 and 452
        // characters.
        msg.toString().length > 1024 -> {
            val msgSb = StringBuffer(msg.toString())
            while (msgSb.length > 1024) {
                val s = msgSb.substring(0, 1024)
                logTag(tag, s)
                msgSb.delete(0, 1024)
            }
            if (msgSb.isNotEmpty()) {
                logTag(tag, msgSb.toString())
            }
        }

        else -> {
            logTag(tag, msg.toString())
        }
    }
}

private fun logTag(tag: String, msg: String) {
    Log.v(tag, msg)
}

fun TIME_NTP.getGMTZone(): String {
    // The "CST--" replacement must run before "CST-", or "CST--5:00" would become "GMT +-5:00".
    // Dropping the last three characters removes ":00", so "CST-8:00" gives "GMT +8". A converted
    // string shorter than three characters makes substring throw.
    val result = TimeZone.replace("CST--", "GMT -").replace("CST-", "GMT +")
        .substring(0, TimeZone.replace("CST--", "GMT -").replace("CST-", "GMT +").length - 3)
    return result
}

fun TIME_NTP.setCSTZone(timeZone: String) {
    // This reverses getGMTZone, so "GMT +8" becomes "CST-8:00" and "GMT -5" becomes "CST--5:00";
    // the minutes are always written as :00.
    TimeZone = "${timeZone.replace("GMT -", "CST--").replace("GMT +", "CST-")}:00"
    Log.e(TAG_LOG, "setCSTZone: ${TimeZone}   $timeZone")
}
