/*
 * Drop-down menu anchored to a given view that lets the user choose how to add a device, by QR
 * code or by AP mode. Each call to show inflates a fresh layout, displays it, then wires clicks
 * that report the string "ADD_QR" or "ADD_AP" to the listener; these clicks do not dismiss the
 * popup themselves. The QR entry is hidden for device type A10.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velleno.p6slite.R;

public class BLENetworkSelectPopupWindow extends PopupWindow {
    private Context mContext;
    private View parent;
    private String mDeviceType;

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public BLENetworkSelectPopupWindow(Context context, View parent) {
        super(context);
        mContext = context;
        this.parent = parent;
    }

    /**
     * The two-argument constructor leaves the device type null, which never matches A10, so the QR
     * entry is shown.
     */
    public BLENetworkSelectPopupWindow(Context context, View parent, String deviceType) {
        this(context, parent);
        this.mDeviceType = deviceType;
    }

    public void show() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_ble_network_select, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a tap outside or the
        // back key close the popup.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // The offsets are pixels, 100 horizontally and 40 down, applied relative to the anchor
        // view.
        showAsDropDown(parent, 100, 40, Gravity.CENTER);
        initData(view);
    }

    private void initData(View view) {
        //A10不支持二维码添加，隐藏该入口
        if ("A10".equalsIgnoreCase(mDeviceType)) {
            View llQrCode = view.findViewById(R.id.ll_qrcode);
            llQrCode.setVisibility(View.GONE);
        }
        View scan = view.findViewById(R.id.linear_scan);
        scan.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick("ADD_QR");
            }
        });
        View ap = view.findViewById(R.id.linear_ap);
        ap.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick("ADD_AP");
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(String type);
    }
}
