/*
 * Checkbox row where a tap on the row only ever checks the box and reports that through its own
 * CheckChangeListener, while setChecked changes the box without notifying that listener. An
 * optional prompt text is shown only when it is non-empty.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class CheckViewNew extends BaseComponent {
    private CheckBox checkBox;
    private TextView tvPrompt;
    private String mPrompt;
    private CheckChangeListener checkChangeListener;

    public CheckViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.check_view_new);
        mName=a.getString(0);
        mPrompt=a.getString(1);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_check_view_new;
    }

    @Override
    protected void initView(View rootView) {
        checkBox=rootView.findViewById(R.id.param_check_box);
        tvPrompt=rootView.findViewById(R.id.param_prompt);
        setPrompt(mPrompt);
        setOnClickListener(v -> {
            // A tap on an already checked row does nothing, so onCheck is only called with true.
            // For example, unchecked becomes checked and onCheck(true) is reported.
            if (!checkBox.isChecked()){
                checkBox.setChecked(!checkBox.isChecked());
                if (checkChangeListener!=null){
                    checkChangeListener.onCheck(checkBox.isChecked());
                }
            }
        });
    }

    public void setPrompt(String prompt){
        // Null or empty text hides the prompt and leaves its old text in place; otherwise the
        // prompt is shown and its text replaced.
        UIUtils.setVisibility(tvPrompt,!TextUtils.isEmpty(prompt));
        if (!TextUtils.isEmpty(prompt)) {
            tvPrompt.setText(prompt);
        }
    }


    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }

    public interface CheckChangeListener{
        void onCheck(boolean isCheck);
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }
}
