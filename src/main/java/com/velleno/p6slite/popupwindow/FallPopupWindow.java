package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

/**
 * Shown after the fall detection area was saved: confirms the save and closes on "I know".
 */
public class FallPopupWindow extends BasePopupWindow {

    public FallPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_fall_area_saved;
    }

    @Override
    protected void initData() {
        mContent.findViewById(R.id.btn_fall_area_ok).setOnClickListener(v -> dismissPopupWindow());
    }
}
