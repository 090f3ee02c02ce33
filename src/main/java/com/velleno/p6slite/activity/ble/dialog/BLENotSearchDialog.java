/*
 * Dialog shown when no device is found, whose tip text contains a tappable phrase. The phrase
 * string is inserted into the template string, located again with indexOf, and wrapped in a
 * URLSpanNoUnderline. Tapping it closes the dialog and calls OnCallback.onReset if a callback is
 * set. The confirm button only closes the dialog.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.URLSpanNoUnderline;

public class BLENotSearchDialog extends Dialog {
    private Context mContext;
    private OnCallback callback;

    public void setCallback(OnCallback callback) {
        this.callback = callback;
    }

    public BLENotSearchDialog(@NonNull Context context) {
        super(context, R.style.ble_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ble_not_found);
        TextView tvTips = findViewById(R.id.tv_tips);
        String text = String.format(mContext.getString(R.string.ble_network_device), mContext.getString(R.string.ble_network_state));
        String subText = mContext.getString(R.string.ble_network_state);
        // indexOf returns the first match, so the span covers the first occurrence of the phrase
        // in the formatted text.
        int colorPosition = text.indexOf(subText);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpanNoUnderline myURLSpan = new URLSpanNoUnderline(false, mContext.getResources().getColor(R.color.toolbar_view_landscape_bg), (widget, url, title) -> {
            dismiss();
            if (callback != null) {
                callback.onReset();
            }
        });
        builder.setSpan(myURLSpan, colorPosition, colorPosition + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps on to the span.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }

    public interface OnCallback {
        void onReset();
    }
}
