/*
 * Shows customer service contact details in a CustomDialog that is created anew on each
 * showCallDialog call. When ErpCustom.isServerChina() returns true, tapping the phone text
 * forwards to the OnCallClick listener. Otherwise the dialog switches to an email title and text
 * and hides the service-time row.
 */
package com.velleno.p6slite.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;

public class CallServiceDialog {

    OnCallClick onCallClickListener;
    com.velleno.p6slite.view.CustomDialog customDialog;
    private Context context;

    public CallServiceDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces customDialog, so dismissDialog closes only the latest dialog and requires
     * showCallDialog to have run first.
     */
    public void showCallDialog() {
        customDialog = new com.velleno.p6slite.view.CustomDialog(context, R.style.DialogTheme, R.layout.dialog_call_service);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setCancelable(true);
        customDialog.show();
        TextView title = customDialog.findViewById(R.id.dialog_call_title);
        TextView txt = customDialog.findViewById(R.id.tv_phone);
        View callLayout = customDialog.findViewById(R.id.service_time_layout);
        if (ErpCustom.isServerChina()) {
            // The listener is read at tap time, so setOnCallListener must be called before the
            // user taps.
            txt.setOnClickListener((View view) -> {
                onCallClickListener.onCall();
            });
        } else {
            title.setText(context.getString(R.string.email_feedback));
            txt.setText("service@mail.example");
            callLayout.setVisibility(View.GONE);
        }
    }

    public void setOnCallListener(OnCallClick onCallClickListener) {
        this.onCallClickListener = onCallClickListener;
    }

    public void dismissDialog() {
        customDialog.dismiss();
    }

    public interface OnCallClick {
        void onCall();
    }
}
