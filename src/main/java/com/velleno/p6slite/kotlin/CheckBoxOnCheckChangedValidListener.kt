/*
 * Adapts a lambda to CompoundButton.OnCheckedChangeListener, passing on only the new checked state
 * and dropping the button.
 */
package com.velleno.p6slite.kotlin

import android.widget.CompoundButton

class CheckBoxOnCheckChangedValidListener(private val run: (isChecked: Boolean) -> Unit) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        run.invoke(isChecked)
    }
}
