/*
 * Shows a single message in a dialog; the message can be set before or after the dialog is
 * created.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class ToastDialog extends Dialog {

    private String msg;
    private TextView tvMsg;

    public ToastDialog(Context context) {
        // Theme 0 lets Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public ToastDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_toast);

        tvMsg = findViewById(R.id.tv_msg);

        // A message set before creation is applied here; a null or empty one leaves the layout's
        // text.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;

        // Before onCreate, tvMsg is null, so the text is only stored.
        if (null != tvMsg) {
            tvMsg.setText(msg);
        }
    }
}
