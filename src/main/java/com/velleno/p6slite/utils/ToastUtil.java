/*
 * Shows short user messages. Text toasts go through the Toaster library, centred or near the top.
 * Image toasts inflate a custom layout into a platform Toast centred on screen. Because Toaster
 * gravity is set through a static call, each text method sets it right before showing, so an
 * earlier top offset does not carry over.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.Toaster;
import com.velleno.p6slite.R;

public final class ToastUtil {

    private static Toast mToast;
    private static boolean isFirst = true;

    public static void showToast(String msg) {

        if (TextUtils.isEmpty(msg))
            return;

        Toaster.setGravity(Gravity.CENTER);
        Toaster.show(msg);
    }

    /**
     * The Context is not used; this behaves like the one-argument version.
     */
    public static void showToast(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Toaster.setGravity(Gravity.CENTER);
        Toaster.show(msg);
    }

    /**
     * 指定弹出位置和偏移
     */
    public static void showPositionToast(String msg, int offsetY) {
        if (TextUtils.isEmpty(msg))
            return;
        // Gravity.TOP with a zero x offset places the toast offsetY from the top.
        Toaster.setGravity(Gravity.TOP, 0, offsetY);
        Toaster.show(msg);
    }

    /**
     * 图片吐司
     **/
    public static void showImageToast(Context context, int res, String msg) {
        // Only a null context is rejected; an empty message is still shown with its icon.
        if (context == null) {
            return;
        }
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_image_layout, null);
        ImageView tipImg = view.findViewById(R.id.toast_image);
        TextView tipText = view.findViewById(R.id.toast_text);
        tipImg.setImageResource(res);
        tipText.setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Error and failed toasts differ only in the drawable passed to showImageToast.
     */
    public static void showErrorToast(Context context, String msg) {
        showImageToast(context, R.drawable.toast_error, msg);
    }

    public static void showFailedToast(Context context, String msg) {
        showImageToast(context, R.drawable.toast_failed, msg);
    }

    /**
     * Shows a fixed layout with no text, centred.
     */
    public static void showErrorNoRecord(Context context) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_error_no_record, null);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
