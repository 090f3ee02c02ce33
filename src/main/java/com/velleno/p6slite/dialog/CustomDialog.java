/*
 * Shows a title, a message and up to two buttons in DialogTheme. onCreate finds the views, wires
 * both buttons and then replays the texts, colour and visibility flags that the setters stored, so
 * settings made before show() are not lost. Without a listener, either button just dismisses the
 * dialog.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * Title/content dialog with confirm and cancel. Both buttons go to the listener, which decides
 * whether to dismiss. Setters store their values and also update the views once they exist, so
 * they work before and after show().
 */
public class CustomDialog extends Dialog {
    /**
     * These stay null until onCreate, which is why every setter checks them before touching a
     * view.
     */
    private TextView btnConfirm, btnCancel, tvContent, tvTitle;
    private View divider;
    private OnCustomDialogListener listener;
    private boolean isShowTitle = true;
    private boolean isShowContent = true;
    private boolean isShowCancel = true;
    private String title;
    private String content;
    private String confirm;
    private String cancel;
    /**
     * This is an Integer rather than an int, so null can mean that no colour was chosen and the
     * layout's colour stays.
     */
    private Integer cancelColor;

    public CustomDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    public void setListener(OnCustomDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_tips);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        divider = findViewById(R.id.view);
        tvContent = findViewById(R.id.tv_content);
        tvTitle = findViewById(R.id.tv_title);

        // The listener receives this dialog so it can dismiss it; while a listener is set, nothing
        // here closes the dialog.
        btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(CustomDialog.this);
            } else {
                dismiss();
            }
        });
        btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(CustomDialog.this);
            } else {
                dismiss();
            }
        });

        // Empty strings keep the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        if (!TextUtils.isEmpty(confirm)) {
            btnConfirm.setText(confirm);
        }
        // The cancel text is checked only for null, not for emptiness, so setCancel("") before
        // show() blanks the button, whereas an empty title, content or confirm text keeps the
        // layout's wording.
        if (cancel != null) {
            btnCancel.setText(cancel);
        }
        if (cancelColor != null) {
            btnCancel.setTextColor(cancelColor);
        }
        // Visibility is always applied from the flags, and both default to shown.
        tvTitle.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        tvContent.setVisibility(isShowContent ? View.VISIBLE : View.GONE);
        // This runs last, after btnCancel and divider have both been assigned.
        updateCancel();
    }

    /**
     * A String argument binds to this overload rather than Dialog.setTitle(CharSequence), so the
     * text goes to tvTitle and not to the window title.
     */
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

    public void setCancelColor(int color) {
        cancelColor = color;
        if (btnCancel != null) {
            btnCancel.setTextColor(color);
        }
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
        if (tvTitle != null) {
            tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
        if (tvContent != null) {
            tvContent.setVisibility(showContent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Leaves only the confirm button.
     */
    public void hideCancel() {
        isShowCancel = false;
        updateCancel();
    }

    /**
     * The divider is hidden or shown together with cancel, so no separator remains beside a lone
     * confirm button. The btnCancel check stands for both views because onCreate assigns them in
     * the same pass; before onCreate only the flag changes.
     */
    private void updateCancel() {
        if (btnCancel != null) {
            btnCancel.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
            divider.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnCustomDialogListener {
        void onConfirm(CustomDialog dialog);

        void onCancel(CustomDialog dialog);
    }
}
