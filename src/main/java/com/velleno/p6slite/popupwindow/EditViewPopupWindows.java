/*
 * Shows a popup with an editable text field, an optional title row, a hint, a tips line and a
 * maximum length, and hands the typed text back through a callback. Each setter stores its value
 * in a field and also applies it to the view once initData has looked the views up. initData
 * applies whatever the fields hold at that point, so settings work whether they come before or
 * after it. Clicking the title row only closes the popup, while the btn_cancel button closes it
 * and delivers the current text.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class EditViewPopupWindows extends BasePopupWindow {

    public interface OnEditViewCallback {
        void onEditView(String value);
    }

    /**
     * Maximum number of characters the field accepts, enforced with a LengthFilter; it defaults to
     * 10.
     */
    private int maxEms = 10;
    private String title;
    private String hint;
    private int inputType = EditorInfo.TYPE_CLASS_TEXT;
    private String value;
    private String tips;

    private OnEditViewCallback callback;

    private TextView tvTitle;
    private TextView tvEditType;
    private EditText edtValue;
    private TextView tvTips;
    private View view;
    private RelativeLayout line_title;

    public EditViewPopupWindows(Context context, View anchor) {
        super(context, anchor);
    }

    public void setCallback(OnEditViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        line_title = findViewById(R.id.line_title);
        tvTitle = findViewById(R.id.tv_title);
        tvEditType = findViewById(R.id.edit_value_type);
        edtValue = (EditText) findViewById(R.id.edt_value);
        tvTips = findViewById(R.id.tv_tips);
        view = findViewById(R.id.view);
        edtValue.setInputType(inputType);
        // An empty or null title hides both the title row and the separator view; otherwise both
        // are shown with the text.
        if (TextUtils.isEmpty(title)) {
            view.setVisibility(View.GONE);
            line_title.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            view.setVisibility(View.VISIBLE);
            line_title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(value)) {
            edtValue.setText(value);
        }
        if (!TextUtils.isEmpty(hint)) {
            edtValue.setHint(hint);
        }
        // The filter array is replaced, not appended to, so this single LengthFilter is the only
        // filter on the field.
        edtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxEms)});
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }

        line_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });


        // Dismisses first, then passes the field's text, which may be empty, to the callback if
        // one is set.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (callback != null) {
                    callback.onEditView(edtValue.getText().toString());
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // Before initData has run, the views are null, so only the field is stored and initData
        // shows or hides the row later.
        if (line_title != null && view != null) {
            if (TextUtils.isEmpty(title)) {
                view.setVisibility(View.GONE);
                line_title.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
                view.setVisibility(View.VISIBLE);
                line_title.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (edtValue != null) {
            edtValue.setInputType(inputType);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        // An empty hint is stored but does not clear a hint already on the field.
        if (!TextUtils.isEmpty(hint) && edtValue != null) {
            edtValue.setHint(hint);
        }
    }

    public void setMaxLength(int length) {
        this.maxEms = length;
        if (edtValue != null) {
            edtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    public void setValue(String value) {
        this.value = value;
        if (!TextUtils.isEmpty(value) && edtValue != null) {
            edtValue.setText(value);
        }
    }

    public void setTips(String tips) {
        this.tips = tips;
        if (!TextUtils.isEmpty(tips) && tvTips != null) {
            tvTips.setHint(tips);
        }
    }

    /**
     * Needs initData to have run, since tvEditType is only looked up there; an empty value hides
     * the label and a non-empty one sets its text without changing visibility.
     */
    public void setValueType(String value) {
        if (TextUtils.isEmpty(value)) {
            tvEditType.setVisibility(View.GONE);
        } else {
            tvEditType.setText(value);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_view;
    }
}
