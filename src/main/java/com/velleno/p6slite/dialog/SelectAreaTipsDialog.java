/*
 * Shows a fixed tips title and the register_tips_device message, with cancel and confirm, in
 * DimDialogStyle. Each button hands this dialog to the listener, which must dismiss it; without a
 * listener, the button just dismisses.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * Confirms the chosen service area before registering: devices stay tied to the area of the
 * account. Both buttons go to the listener.
 */
public class SelectAreaTipsDialog extends Dialog {
    private OnSelectAreaTipsDialogListener mListener;

    public SelectAreaTipsDialog(Context context) {
        super(context, R.style.DimDialogStyle);
    }

    public void setListener(OnSelectAreaTipsDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area_tips_dialog);
        // Only taps outside are blocked; the cancelable flag is left as it is, so the back key
        // keeps Dialog's default handling.
        setCanceledOnTouchOutside(false);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        // The title and message are set from string resources here, so the layout's own text is
        // always replaced.
        tvTitle.setText(R.string.tips);
        tvContent.setText(R.string.register_tips_device);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel(SelectAreaTipsDialog.this);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onConfirm(SelectAreaTipsDialog.this);
            } else {
                dismiss();
            }
        });
    }

    public interface OnSelectAreaTipsDialogListener {
        void onCancel(SelectAreaTipsDialog dialog);

        void onConfirm(SelectAreaTipsDialog dialog);
    }
}
