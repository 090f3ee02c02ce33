/*
 * Shows a tips popup with the base title hidden, and a back button that closes it and then reports
 * the dismissal to an optional callback.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

public class DeviceConnectFailedTipsPopupWindow extends BasePopupWindow {

    public interface OnPopupWindowCallback {
        void onDismiss();
    }

    private OnPopupWindowCallback callback = null;

    public DeviceConnectFailedTipsPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    public void setCallback(OnPopupWindowCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);

        // The popup is dismissed before the callback runs, and a null callback just means the
        // close is not reported.
        findViewById(R.id.btn_back).setOnClickListener(view -> {
            dismissPopupWindow();
            if (callback != null) {
                callback.onDismiss();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_device_connect_failed_tips;
    }
}
