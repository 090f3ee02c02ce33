/*
 * Auto-closing variant of CustomDialog using the white toast layout: show schedules dismiss on a
 * Handler, and dismiss clears that Handler's queue.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.content.Context;
import android.os.Handler;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.CustomDialog;

/**
 * 显示两秒后自动关闭的提示弹窗
 */
public class BLENotFoundDialog extends CustomDialog {
    private Handler handler = new Handler();

    public BLENotFoundDialog(Context context) {
        super(context, R.style.FormatDialog, R.layout.dialog_white_toast);
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(this::dismiss, 2000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != handler) {
            // Removing every pending message keeps a scheduled auto-dismiss from firing again
            // after an earlier manual dismiss.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
