/*
 * Shows a text-entry dialog on top of BasePopupWindow: an optional title row, an edit field with a
 * set input type, hint and preset text, a tips line, and cancel and OK buttons. Each setter stores
 * its value and also pushes it into the view if the view already exists. initData applies the
 * stored values when it finds the views, so setters work before or after the views are built. OK
 * dismisses the dialog and passes the field's current text to the callback, whose type is
 * EditViewPopupWindows.OnEditViewCallback rather than the nested interface.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class VoiceBroadcastPopupWindow extends BasePopupWindow {
    private RelativeLayout line_title;
    private TextView tvTitle;
    private EditText edtValue;
    private TextView tvTips;

    private EditViewPopupWindows.OnEditViewCallback callback;

    private String title;
    private String value;
    private String hint;
    private String tips;

    private int inputType = InputType.TYPE_CLASS_TEXT;

    public VoiceBroadcastPopupWindow(Context context, View layout) {
        super(context, layout);
    }

    public void setCallback(EditViewPopupWindows.OnEditViewCallback mCallback) {
        this.callback = mCallback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_voice_broadcast_view;
    }

    @Override
    protected void initData() {
        // The base title is hidden because this layout has its own title row.
        showBaseTitle(View.GONE);
        line_title = (RelativeLayout) findViewById(R.id.line_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        edtValue = (EditText) findViewById(R.id.edt_value);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        // The input type is applied before the preset text is filled in.
        edtValue.setInputType(inputType); // 设置输入框的输入类型
        // 赋值
        if (TextUtils.isEmpty(title)) {
            line_title.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            line_title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(value)) {
            edtValue.setText(value);
        }
        if (!TextUtils.isEmpty(hint)) {
            edtValue.setHint(hint);
        }
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }
        // 事件处理
        line_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read after dismiss; the EditText object is still held, so its
                // content is still available.
                dismissPopupWindow();
                if (callback != null) {
                    String value = edtValue.getText().toString();
                    callback.onEditView(value);
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // Before initData runs, line_title is null and the title is only stored for later.
        if (line_title != null) {
            if (TextUtils.isEmpty(title)) {
                line_title.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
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
        // An empty hint is stored but never clears a hint already in the view. initData also skips
        // empty values, so an earlier non-empty hint stays visible.
        if (!TextUtils.isEmpty(hint)) {
            if (edtValue != null) {
                edtValue.setHint(hint);
            }
        }
    }

    public void setValue(String value) {
        this.value = value;
        // As with the hint, an empty value leaves any text already in the field unchanged.
        if (!TextUtils.isEmpty(value)) {
            if (edtValue != null) {
                edtValue.setText(value);
            }
        }
    }

    public void setTips(String tips) {
        this.tips = tips;
        if (!TextUtils.isEmpty(tips)) {
            if (tvTips != null) {
                tvTips.setText(tips);
            }
        }
    }


    public interface OnEditViewCallback {
        void onEditView(String value);
    }
}
