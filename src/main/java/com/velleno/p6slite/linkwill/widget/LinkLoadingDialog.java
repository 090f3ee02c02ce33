/*
 * A loading dialog whose Builder inflates a loading layout, shows or hides its tip text, applies
 * the back-key and outside-touch cancel flags, and returns the configured dialog. toShow and
 * toDismiss act only when the showing state would change, so repeated calls do nothing extra.
 */
package com.velleno.p6slite.linkwill.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * 加载对话框
 */

public class LinkLoadingDialog extends Dialog {

    public LinkLoadingDialog(Context context) {
        super(context);
    }

    public LinkLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void toDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void toShow() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * All options start false, so a bare Builder gives a dialog with no tip text that neither the
     * back key nor an outside touch can cancel.
     */
    public static class Builder {
        private Context context;
        private String message;
        private boolean isShowMessage = false;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean showMessage) {
            isShowMessage = showMessage;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            isCancelOutside = cancelOutside;
            return this;
        }

        public LinkLoadingDialog create() {
            // instantiate the dialog with the custom Theme
            View layout = LayoutInflater.from(context).inflate(R.layout.link_dialog_loading, null);
            // The layout is inflated without a parent and then attached to this dialog through
            // setContentView below.
            LinkLoadingDialog dialog = new LinkLoadingDialog(context, R.style.LoadingDialogStyle);

            // set the content message
            TextView tipText = (TextView) layout.findViewById(R.id.tipTextView);

            if (isShowMessage) {
                tipText.setText(message);

            } else {
                // GONE removes the tip text from the layout entirely, so a message set while
                // messages are off is never shown.
                tipText.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(isCancelable); // 是否允许返回键取消
            dialog.setCanceledOnTouchOutside(isCancelOutside); // 是否允许点击外部取消

            return dialog;
        }
    }
}
