/*
 * Compound view that inflates sleep_switch_layout into itself and wraps the SwitchView inside it.
 * It passes the switch its label from XML and exposes the switch's checked state and listener. The
 * constructor reads the attributes before inflating because initView applies mSwitchName to the
 * switch.
 */
package com.velleno.p6slite.activity.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.component.SwitchView;

public class SleepSwitchLayout extends RelativeLayout {

    private Context mContext;
    private SwitchView switchView;
    private String mSwitchName;

    public SleepSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(context, attrs);
        initView();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switch_layout);
        // Index 1 of the switch_layout styleable supplies the label, and getString returns null
        // when that attribute is absent. recycle releases the TypedArray after reading.
        mSwitchName = a.getString(1);
        a.recycle();
    }

    protected void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sleep_switch_layout, this, true);
        switchView = view.findViewById(R.id.switch_layout_switch_item);
        switchView.setName(mSwitchName);
    }

    /**
     * The caller's listener is wrapped, so a null listener is accepted and simply receives
     * nothing.
     */
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }

            }
        });
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }
}
