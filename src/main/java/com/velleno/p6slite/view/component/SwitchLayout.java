/*
 * Pairs a SwitchView with an ArrowView and keeps the arrow visible only while the switch is on.
 * Both labels come from the switch_layout styleable. initAttrs must run before initView, because
 * initView hands those names to the child views. Callers only see the switch state and the click
 * events. The arrow's visibility is driven from the switch state through both setChecked and the
 * wrapped check listener.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class SwitchLayout extends RelativeLayout {

    private String mSwitchName,mArrowName;
    private Context mContext;
    private SwitchView switchView;
    private ArrowView arrowView;

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(mContext, attrs);
        initView();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.switch_layout);
        // Index 1 feeds the switch label and index 0 the arrow label, by position in the styleable
        // array.
        mSwitchName = ta.getString(1);
        mArrowName = ta.getString(0);
    }

    protected void initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.component_switch_layout,
                this, true);

        switchView = rootView.findViewById(R.id.switch_layout_switch_item);
        arrowView = rootView.findViewById(R.id.switch_layout_arrow_item);
        switchView.setName(mSwitchName);
        arrowView.setName(mArrowName);
    }

    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
        // The caller's listener is wrapped so the arrow's visibility follows every toggle, even
        // when null is passed. Calling this again replaces the earlier wrapper.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setVisibility(arrowView,isChecked);
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView,isChecked);
                }
            }
        });
    }

    public void setOnArrowClickListener(View.OnClickListener listener){
        arrowView.setOnClickListener(listener);
    }

    public void setChecked(boolean checked){
        switchView.setChecked(checked);
        // Visibility is also set here because CompoundButton only fires its listener on a real
        // state change, and no wrapper exists until setOnCheckedChangeListener has been called.
        UIUtils.setVisibility(arrowView,checked);
    }

    public boolean isChecked(){
        return switchView.isChecked();
    }
}
