/*
 * An ArrowView variant that only swaps in the component_arrow_view_more_text layout through
 * getLayout, and otherwise behaves as ArrowView does.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velleno.p6slite.R;

public class ArrowViewMoreText extends ArrowView {

    public ArrowViewMoreText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_arrow_view_more_text;
    }


}
