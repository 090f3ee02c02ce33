/*
 * The Builder stores texts, listeners and flags, and each create() inflates the layout, applies
 * them and wires the buttons into a new dialog. create() also keeps the new dialog's password
 * field in the Builder, so getWifiPassword, setWifiPassword and showKeyboard act on the live field
 * afterwards. Before create they fall back to the stored password or do nothing. After a second
 * create they act on the newest dialog only.
 */
package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * Confirm dialog with an optional password field (Wi-Fi password input). Built with the Builder:
 * title, optional message (the Wi-Fi name), the two buttons; hideEdit() turns it into a plain
 * confirm dialog. Buttons hand the dialog to their listener, which dismisses it.
 */
public class WifiCustomDialog extends Dialog {

    public WifiCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean showEdit = true;
        private boolean cancelable = false;
        /**
         * Null until create(); afterwards, the field of the most recently created dialog.
         */
        private EditText edtPassword;
        /**
         * Text to prefill; create() applies it only when non-null.
         */
        private String password;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The resource is resolved here, at call time, through the Builder's context.
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Without the password field the dialog is a plain confirm dialog.
         */
        public Builder hideEdit() {
            showEdit = false;
            return this;
        }

        /**
         * Lets back and outside touches close the dialog (off by default).
         */
        public Builder setCancelable() {
            cancelable = true;
            return this;
        }

        public String getWifiPassword() {
            // After create this is whatever is in the field, even when hideEdit hid it; before
            // create it is the stored value, possibly null.
            return edtPassword != null ? edtPassword.getText().toString() : password;
        }

        public void setWifiPassword(String password) {
            this.password = password;
            if (edtPassword != null) {
                edtPassword.setText(password);
                // Places the cursor after the new text.
                edtPassword.setSelection(edtPassword.getText().length());
            }
        }

        public void showKeyboard() {
            // Does nothing before create or with the field hidden.
            if (edtPassword == null || edtPassword.getVisibility() != View.VISIBLE) return;
            edtPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edtPassword, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public WifiCustomDialog create() {
            final WifiCustomDialog dialog = new WifiCustomDialog(context, R.style.DialogTheme);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_custom, null);
            dialog.setContentView(layout);
            // Back and outside touches use the same flag.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            TextView tvTitle = layout.findViewById(R.id.tv_wifi_dialog_title);
            TextView tvMessage = layout.findViewById(R.id.tv_wifi_dialog_message);
            edtPassword = layout.findViewById(R.id.edt_wifi_dialog_password);
            TextView btnPositive = layout.findViewById(R.id.btn_wifi_dialog_positive);
            TextView btnNegative = layout.findViewById(R.id.btn_wifi_dialog_negative);

            tvTitle.setText(title);
            // A null or empty title or message hides its view, via TextUtils.isEmpty.
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            tvMessage.setText(message);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            edtPassword.setVisibility(showEdit ? View.VISIBLE : View.GONE);
            if (password != null) {
                edtPassword.setText(password);
            }

            // Without positiveText the button keeps the layout's text, but it is always shown and
            // wired.
            if (positiveText != null) {
                btnPositive.setText(positiveText);
            }
            btnPositive.setOnClickListener(v -> {
                if (positiveListener != null) {
                    // The listener receives the dialog and BUTTON_POSITIVE; with no listener the
                    // button just dismisses.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            });
            // The negative button is hidden unless setNegativeButton was called. A call with a
            // null listener gives a dismiss-only button.
            if (negativeText != null) {
                btnNegative.setText(negativeText);
                btnNegative.setOnClickListener(v -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
            } else {
                btnNegative.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
