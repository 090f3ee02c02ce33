/*
 * A bottom dialog with a title, tips, an extra text line and an input field; its confirm button
 * hands the typed text to a callback. The constructor inflates the layout, pins the window to the
 * bottom, runs BottomDialogEdgeToEdge on the root view, finds the views and wires the buttons.
 * Because of that order the chainable setters can update the views at once, even before show().
 * Confirm does not close the dialog: the callback gets the dialog and can dismiss it.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velleno.p6slite.R;

public class BottomEditDialog extends Dialog {

    private ConstraintLayout rlBack;
    private TextView tvTitle;
    private TextView tvTips;
    private TextView tvConfirm;
    private TextView tv;
    private EditText editText;
    private OnBottomEditDialogCallback callback;

    public BottomEditDialog(Context context) {
        // API 35 and above uses a full-window style, since BottomDialogEdgeToEdge makes the window
        // full screen there.
        super(context, Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : R.style.common_dialog);
        setContentView(R.layout.dialog_bottom_edit_dialog);
        // Sets wrap-content height with bottom gravity; on API 35 and above the apply call just
        // after this replaces the width and height with match-parent.
        changeDialogStyle();
        // The first child of the content frame is the root of the inflated layout, the view that
        // gets padded above the navigation bar.
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        BottomDialogEdgeToEdge.apply(this, root, true);
        rlBack = findViewById(R.id.rl_back);
        tvTitle = findViewById(R.id.tv_title);
        tvTips = findViewById(R.id.tv_tips);
        tvConfirm = findViewById(R.id.btn_confirm);
        tv = findViewById(R.id.tv);
        editText = findViewById(R.id.edit);
        // Focus is requested at construction, so the field already has focus when the dialog
        // appears.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // rl_back closes the dialog without calling the callback.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current text without dismissing the dialog.
                if (callback != null) {
                    callback.onEditTextCallback(BottomEditDialog.this, editText.getText().toString());
                }
            }
        });
    }

    public BottomEditDialog setTitle(String title){
        if(tvTitle!=null){
            tvTitle.setText(title);
        }
        return this;
    }

    public BottomEditDialog setTips(String tips){
        if(tvTips!=null){
            tvTips.setText(tips);
        }
        return this;
    }

    public BottomEditDialog setConfirm(String confirm){
        if(tvConfirm!=null){
            tvConfirm.setText(confirm);
        }
        return this;
    }

    /**
     * Only hides tv by setting it to GONE; no setter here makes it visible again.
     */
    public BottomEditDialog setTvVisibility(){
        if(tv!=null){
            tv.setVisibility(View.GONE);
        }
        return this;
    }

    public BottomEditDialog setTvString(String string){
        if(tv!=null){
            tv.setText(string);
        }
        return this;
    }

    public BottomEditDialog setEditHint(String hint){
        if(editText!=null){
            editText.setHint(hint);
        }
        return this;
    }

    /**
     * A null string becomes empty text, and the cursor moves to the end of non-empty text so
     * typing adds to it.
     */
    public BottomEditDialog setEditText(String str){
        if(editText!=null){
            editText.setText(str == null ? "" : str );
            // Any exception from setSelection is ignored, and the text stays set.
            try {
                int len = editText.getText().length();
                if (len > 0) {
                    editText.setSelection(len);
                }
            } catch (Exception e) {

            }
        }
        return this;
    }

    /**
     * If the window or its attributes are null, the style change is skipped.
     */
    private void changeDialogStyle() {
        Window win = this.getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams params = win.getAttributes();
        if (params == null) {
            return;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
    }

    public BottomEditDialog setCallback(OnBottomEditDialogCallback callback){
        this.callback = callback;
        return this;
    }

    public interface OnBottomEditDialogCallback{
        void onEditTextCallback(BottomEditDialog dialog, String text);
    }

}
