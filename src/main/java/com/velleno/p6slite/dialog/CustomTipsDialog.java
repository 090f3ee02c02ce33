/*
 * Shows a message dialog with a title, a content text, a confirm button and an optional cancel
 * button with its divider. Each setter stores its value and, if onCreate has already inflated the
 * views, applies it straight away. onCreate then replays the stored values, so the setters work
 * both before and after the dialog is shown. Confirm only notifies the listener, while cancel
 * dismisses without any callback.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class CustomTipsDialog extends Dialog {
    private TextView btnConfirm, btnCancel, tvContent, tvTitle;
    /**
     * Divider between the buttons; it is shown and hidden together with the cancel button.
     */
    private View view;
    private OnCustomDialogListener listener;
    private boolean isShowTitle = true;
    private boolean isShowContent = true;
    private boolean isShowCancel = false;
    private String title;
    private String content;
    private String confirm;
    private String cancel;
    /**
     * Rich content set through setContent(CharSequence), kept apart from the plain content string.
     */
    private CharSequence text;

    public void setListener(OnCustomDialogListener listener) {
        this.listener = listener;
    }

    public CustomTipsDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_tips);
        this.btnConfirm = findViewById(R.id.btn_confirm);
        this.btnCancel = findViewById(R.id.btn_cancel);
        this.view = findViewById(R.id.view);
        this.tvContent = findViewById(R.id.tv_content);
        this.tvTitle = findViewById(R.id.tv_title);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Confirm does not dismiss the dialog, so the listener must close it if
                    // needed.
                    listener.onConfirm(CustomTipsDialog.this);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Empty or null strings are skipped here, so the layout's own default text stays; the
        // setters, by contrast, apply even empty values when the views exist.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // Runs after the plain content step, so when both content and text were set, text is what
        // gets shown.
        if (text != null) {
            tvContent.setText(text);
        }
        if (!TextUtils.isEmpty(confirm)) {
            btnConfirm.setText(confirm);
        }

        if (isShowTitle) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (isShowContent) {
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (isShowCancel) {
            btnCancel.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        // Only null is skipped here, so an empty cancel string does blank the button, unlike the
        // title and content checks above.
        if (cancel != null) {
            btnCancel.setText(cancel);
        }
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
        if (null != tvTitle) {
            if (showTitle) {
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The divider is toggled inside the same null check as the button, so both always change
     * together.
     */
    public void setShowCancel(boolean showCancel) {
        isShowCancel = showCancel;
        if (null != btnCancel) {
            if (showCancel) {
                btnCancel.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
        if (null != tvContent) {
            if (showContent) {
                tvContent.setVisibility(View.VISIBLE);
            } else {
                tvContent.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void setContent(CharSequence text) {
        this.text = text;
        if (null != tvContent) {
            tvContent.setText(text);
        }
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
        if (btnConfirm != null) {
            btnConfirm.setText(confirm);
        }
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
        if (btnCancel != null) {
            btnCancel.setText(cancel);
        }
    }

    /**
     * The colour is not stored, so calling this before onCreate has no effect; it only works once
     * the dialog has been created.
     */
    public void setCancelColor(int color) {
        if (btnCancel != null) {
            btnCancel.setTextColor(color);
        }
    }

    /**
     * Like setCancelColor, this takes effect only after onCreate, because nothing is kept to
     * replay later.
     */
    public void setCancelStyleNormal() {
        if (btnCancel != null) {
            btnCancel.setTypeface(null, Typeface.NORMAL);
        }
    }

    public interface OnCustomDialogListener {
        void onConfirm(CustomTipsDialog dialog);
    }
}
