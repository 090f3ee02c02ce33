/*
 * Builds a leaner switch row from its own layout and reads only the name, the prompt and two
 * divider flags from the shared switch_view styleable. initView shows or hides the dividers once
 * and keeps no references to them, so they cannot be changed afterwards. Tapping can be handed to
 * a cover view in place of the switch, and the checked state is read and written straight through
 * swSwitch.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class SwitchViewNoBg extends BaseComponent {
    private boolean hasDivideLine, hasDivideLineDown;
    private String mPrompt;
    private View coverSwitch;
    private Switch swSwitch;
    private TextView tvPrompt;

    public SwitchViewNoBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.switch_view);
        // These indices match those SwitchView uses for the same styleable; the background, size
        // and switch-visibility entries are not read here.
        mName = ta.getString(4);
        mPrompt = ta.getString(7);
        hasDivideLine = ta.getBoolean(0,false);
        hasDivideLineDown = ta.getBoolean(1,false);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_switch_view_no_bg;
    }

    @Override
    protected void initView(View rootView) {
        coverSwitch = rootView.findViewById(R.id.param_switch_cover);
        swSwitch = rootView.findViewById(R.id.param_switch);
        tvPrompt = rootView.findViewById(R.id.param_prompt);

        UIUtils.setVisibility(rootView.findViewById(R.id.switch_view_divide_line),hasDivideLine);
        UIUtils.setVisibility(rootView.findViewById(R.id.switch_view_divide_line_down),hasDivideLineDown);
        setPrompt(mPrompt);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        swSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setPrompt(String prompt) {
        // A null or empty prompt hides the prompt view and leaves its previous text in place.
        UIUtils.setVisibility(tvPrompt, !TextUtils.isEmpty(prompt));
        if (!TextUtils.isEmpty(prompt)) {
            tvPrompt.setText(prompt);
        }
    }

    public void setOnSwitchClickListener(View.OnClickListener listener){
        // With the switch's own clicks disabled, the visible cover becomes the only tap target, so
        // toggling is up to the listener calling setChecked.
        swSwitch.setClickable(false);
        coverSwitch.setVisibility(VISIBLE);
        coverSwitch.setOnClickListener(listener);
    }

    public void setChecked(boolean checked){
        swSwitch.setChecked(checked);
    }

    public boolean isChecked(){
        return swSwitch.isChecked();
    }
}
