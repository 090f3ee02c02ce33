/*
 * Builds a BasePopupWindow with two add options and reports each tap to one listener together with
 * a type code. onCreateContentView inflates dialog_add and gives each option row a click handler:
 * the dialog_add_qr row sends ADD_QR and the dialog_add_wifi row sends ADD_DEVICE.
 */
package com.velleno.p6slite.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;

import razerdp.basepopup.BasePopupWindow;

public class AddDevicePopupWindow extends BasePopupWindow {

    /**
     * These codes let a single OnPopupWindowClickListener callback tell the two rows apart.
     */
    public static final int ADD_QR = 161;
    public static final int ADD_DEVICE = 162;
    private OnPopupWindowClickListener listener;

    public AddDevicePopupWindow(Context context) {
        super(context);
    }

    public interface OnPopupWindowClickListener {
        void onClick(View view, int type);
    }

    public void setListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_add);
        final LinearLayout dialog_add_qr = (LinearLayout) view.findViewById(R.id.dialog_add_qr);
        dialog_add_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setListener can be called before or after
                // the popup is shown; taps with no listener are ignored.
                if (listener != null)
                    listener.onClick(dialog_add_qr, ADD_QR);
            }
        });
        final LinearLayout dialog_add_wifi = (LinearLayout) view.findViewById(R.id.dialog_add_wifi);
        dialog_add_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(dialog_add_qr, ADD_DEVICE);
            }
        });
        return view;
    }
}
