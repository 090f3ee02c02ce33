/*
 * Reuses SensitivePopupWindow unchanged, changing only the layout resource that getLayoutId
 * returns.
 */
package com.velleno.p6slite.mall.dialog;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.dialog.SensitivePopupWindow;

public class P5ASensitivePopupWindow extends SensitivePopupWindow {
    public P5ASensitivePopupWindow(Context context, View anchorView, String sensitive) {
        super(context, anchorView, sensitive);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p5a_popupwindow_sensitive;
    }
}
