/*
 * Labelled checkbox row whose name and optional divider come from XML. Callers drive the box
 * through setChecked and receive changes through a standard checked-change listener.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class CheckView extends BaseComponent {
    private CheckBox checkBox;
    private boolean hasDivideLine;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.check_view);
        mName=a.getString(1);
        // The divider stays hidden unless this attribute is set to true.
        hasDivideLine = a.getBoolean(0, false);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_check_view;
    }

    @Override
    protected void initView(View rootView) {
        checkBox=rootView.findViewById(R.id.param_check_box);
        View divideLine = rootView.findViewById(R.id.check_view_divide_line);
        UIUtils.setVisibility(divideLine,hasDivideLine);
    }


    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }

    /**
     * CheckBox calls this listener when its state actually changes, including changes made through
     * setChecked, so setting an initial value can trigger a callback.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener){
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
    }
}
