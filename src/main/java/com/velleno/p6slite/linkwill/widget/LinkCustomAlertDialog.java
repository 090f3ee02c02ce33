/*
 * Builds a centred dialog entirely in code. Builder collects texts, colours, listeners and an
 * input flag, and create assembles a white rounded panel holding only the parts that were set,
 * then sizes the window to 80% of the screen width. Each button runs its listener with the dialog
 * and its DialogInterface button code, or dismisses the dialog when no listener was given. Each
 * create call makes a new dialog from the builder's current fields.
 */
package com.velleno.p6slite.linkwill.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * 居中的提示对话框：标题、内容、输入框（setShowEditView，id 为 R.id.dialog_edit）、取消/确定按钮。没有设置的部分不显示。
 * 按钮点击回调 DialogInterface.OnClickListener，是否关闭由回调自己决定（通常 dialog.dismiss()）。
 */
public class LinkCustomAlertDialog extends Dialog {

    /**
     * Plain Dialog with the default theme; all content comes from Builder.create.
     */
    public LinkCustomAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Title and positive-button colours are fixed; only the message and cancel colours can be
         * changed through the builder.
         */
        private static final int COLOR_TITLE = Color.parseColor("#333333");
        private static final int COLOR_POSITIVE = Color.parseColor("#1A8CFF");

        /**
         * Used for string lookups, dp conversion and every view that create builds.
         */
        private final Context context;
        private String title;
        private String message;
        private int messageColor = Color.parseColor("#666666");
        private int cancelColor = Color.parseColor("#999999");
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean showEditView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            // The resource overloads resolve the string at once, so the builder keeps text, not
            // ids.
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            this.message = context.getString(messageRes);
            return this;
        }

        /** 内容文字颜色 */
        public Builder setTvMessage(int color) {
            this.messageColor = color;
            return this;
        }

        /** 取消按钮文字颜色 */
        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        /**
         * Non-null text alone makes the button appear; a null listener means the button just
         * dismisses the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        /** 显示输入框，调用方用 findViewById(R.id.dialog_edit) 取输入内容 */
        public Builder setShowEditView(boolean showEditView) {
            this.showEditView = showEditView;
            return this;
        }

        /**
         * Converts dp to pixels, truncating; for example, at density 3, dp(12) is 36 px.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }

        public LinkCustomAlertDialog create() {
            final LinkCustomAlertDialog dialog = new LinkCustomAlertDialog(context);
            // Must come before setContentView, because a window feature cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // The panel draws its own white rounded background; the window background is made
            // transparent below so the corners show.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(12));
            root.setBackground(bg);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // Text parts go in an inner padded column, while the divider and button row go
            // straight into root so they reach the panel edges.
            content.setPadding(dp(20), dp(20), dp(20), dp(16));
            root.addView(content);

            // isEmpty hides a null or empty title, unlike the buttons, which only need non-null
            // text.
            if (!TextUtils.isEmpty(title)) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextColor(COLOR_TITLE);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tvTitle.setGravity(Gravity.CENTER);
                content.addView(tvTitle);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView tvMessage = new TextView(context);
                tvMessage.setText(message);
                tvMessage.setTextColor(messageColor);
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tvMessage.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 12 dp gap above the message appears only when a title sits above it.
                lp.topMargin = TextUtils.isEmpty(title) ? 0 : dp(12);
                content.addView(tvMessage, lp);
            }
            if (showEditView) {
                EditText editText = new EditText(context);
                // The fixed id lets the caller find the field with findViewById after the dialog
                // is created.
                editText.setId(R.id.dialog_edit);
                editText.setSingleLine(true);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(12);
                content.addView(editText, lp);
            }

            // With no button text at all, neither the divider nor the 48 dp button row is added.
            if (positiveText != null || negativeText != null) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
                root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
                if (negativeText != null) {
                    // Each button gets weight 1 and zero width, so two buttons share the row
                    // equally and a single button fills it.
                    buttons.addView(button(dialog, negativeText, cancelColor, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    // The 1 px vertical separator is added only between two buttons, which keeps
                    // negative on the left and positive on the right.
                    if (positiveText != null) {
                        View line = new View(context);
                        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
                        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                if (positiveText != null) {
                    buttons.addView(button(dialog, positiveText, COLOR_POSITIVE, positiveListener, DialogInterface.BUTTON_POSITIVE),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // For example, a 1080 px wide screen gives an 864 px wide dialog; the height wraps
                // the content.
                window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        /**
         * Builds one flat text button; which is passed to the listener so that one listener can
         * serve both buttons.
         */
        private TextView button(final LinkCustomAlertDialog dialog, String text, int color,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> {
                // With a listener, the dialog stays open unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
