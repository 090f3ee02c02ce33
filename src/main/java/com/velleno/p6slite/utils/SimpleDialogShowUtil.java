/*
 * Builds the offline-help AlertDialog on first use and reuses it for later show calls, sending its
 * two button clicks to an OnCloudClick listener set by the caller. Button listeners are attached
 * after show() because AlertDialog creates its buttons only when it is shown, and replacing their
 * handlers keeps the dialog open after a click. Closing it is left to dismissDialog.
 */
package com.velleno.p6slite.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

/**
 * 设备离线帮助弹窗：说明离线原因，提供“固件升级”和“电话咨询”两个入口，点击后交给调用者处理
 */
public class SimpleDialogShowUtil {
    private final Context mContext;
    private AlertDialog mDialog;
    /**
     * May be null, or replaced at any time; each click reads whatever value is current.
     */
    private OnCloudClick mOnCloudClick;

    public SimpleDialogShowUtil(Context context) {
        mContext = context;
    }

    public void setOnCloudClickListener(OnCloudClick onCloudClick) {
        mOnCloudClick = onCloudClick;
    }

    public void showDevOfflineHelpDialog() {
        if (mDialog == null) {
            // Built only once, so the title, message, buttons and the constructor's Context are
            // fixed from the first show on.
            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.device_offline)
                    .setMessage(R.string.device_offline_tips)
                    .setPositiveButton(R.string.firmwareUpgrade, null)
                    .setNegativeButton(R.string.ring_phone, null)
                    .create();
            // Only touching outside closes the dialog by itself; the buttons do not.
            mDialog.setCanceledOnTouchOutside(true);
        }
        mDialog.show();
        // 按钮点击后是否关闭弹窗由调用者决定
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicking does nothing and the dialog stays open.
                if (mOnCloudClick != null) mOnCloudClick.onUpgradeCallback();
            }
        });
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloudClick != null) mOnCloudClick.onPhoneCallback();
            }
        });
    }

    /**
     * Does nothing if the dialog was never built or is already hidden; the dialog object is kept
     * for the next showDevOfflineHelpDialog call.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnCloudClick {
        /**
         * 固件升级
         */
        void onUpgradeCallback();

        /**
         * 电话咨询
         */
        void onPhoneCallback();
    }
}
