/*
 * Collects one line of text in a themed dialog and returns it trimmed through
 * OnChangeAlarmOutNameListener. The title, confirm label and length limit are kept in fields
 * because the views do not exist until onCreate, which applies whatever was stored. A null or
 * empty title or confirm label keeps the layout's own text, and a limit of 0 adds no filter.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * Name input dialog (alarm output name, face group name). Confirm with a non-empty name passes the
 * trimmed text to the listener and closes; an empty name keeps the dialog open. Setters work
 * before and after show().
 */
public class ChangeAlarmOutNameDialog extends Dialog {
    private final String mName;
    private OnChangeAlarmOutNameListener mListener;
    private EditText edtName;
    private TextView tvTitle, btnConfirm, btnCancel;
    private String mTitle;
    private String mConfirm;
    /**
     * A value of 0 or less means onCreate installs no length filter.
     */
    private int mMaxLength = 0;

    public ChangeAlarmOutNameDialog(Context context, String name) {
        super(context, R.style.DialogTheme);
        mName = name;
    }

    public void setListener(OnChangeAlarmOutNameListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_alarm_out_name);
        tvTitle = findViewById(R.id.tv_title);
        edtName = findViewById(R.id.edt_name);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mConfirm)) {
            btnConfirm.setText(mConfirm);
        }
        // The filter is installed before the initial text is set, so a longer starting name is cut
        // as well: with a limit of 4, "Front door" becomes "Fron".
        if (mMaxLength > 0) {
            edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }
        if (mName != null) {
            edtName.setText(mName);
            // The cursor goes to the end of the text, which may have been cut, so typing appends
            // to it.
            edtName.setSelection(edtName.getText().length());
        }
        btnCancel.setOnClickListener(v -> dismiss());
        btnConfirm.setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as empty: "  " leaves the dialog open,
            // while " Gate " is passed on as "Gate".
            String name = edtName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // The dialog closes before the callback runs, and it still closes when no listener is
            // set.
            dismiss();
            if (mListener != null) {
                mListener.onNameChanged(name);
            }
        });
    }

    /**
     * A String argument binds to this overload rather than Dialog.setTitle(CharSequence), so the
     * text goes to the layout's title view, not to the window title.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (btnConfirm != null) {
            btnConfirm.setText(confirm);
        }
    }

    /**
     * After show() the filter is replaced at once; before show() only the field is stored, and
     * onCreate skips values of 0 or less.
     */
    public void setEdtMaxLength(int maxLength) {
        mMaxLength = maxLength;
        if (edtName != null) {
            edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * Input box background and hint. Only takes effect after show().
     */
    public void setEdt(Drawable background, String hint) {
        if (edtName != null) {
            edtName.setBackground(background);
            edtName.setHint(hint);
        }
    }

    /**
     * Only takes effect after show().
     */
    public void setCancelColor(int color) {
        if (btnCancel != null) {
            btnCancel.setTextColor(color);
        }
    }

    public interface OnChangeAlarmOutNameListener {
        void onNameChanged(String name);
    }
}
