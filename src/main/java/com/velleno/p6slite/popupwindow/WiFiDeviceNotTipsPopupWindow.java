/*
 * Shows a static tips dialog on BasePopupWindow whose only action is a back button that dismisses
 * it.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

public class WiFiDeviceNotTipsPopupWindow extends BasePopupWindow {
    public WiFiDeviceNotTipsPopupWindow(Context context, View layout) {
        super(context, layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_wifi_device_not_tips;
    }

    @Override
    protected void initData() {
        // The base title is hidden because this layout brings its own content.
        showBaseTitle(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }
}
