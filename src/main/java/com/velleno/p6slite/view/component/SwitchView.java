/*
 * Renders a labelled switch row with an optional prompt line, up to three divider lines and
 * background overrides, all configured from the switch_view styleable. initAttrs fills the flags
 * and texts. initView then looks up the child views and applies those values, so setters that
 * touch the views only work after initView. A cover view over the switch can take its taps,
 * letting a caller decide whether the state should change.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class SwitchView extends BaseComponent {

    private boolean hasDivideLine,hasDivideLineDown, hasDivideLineDownNoMargin;
    private String mPrompt;
    private View coverSwitch, divideLine, divideLineDown, divideLineDownNoMargin;
    private Switch swSwitch;
    private TextView tvPrompt;
    private ViewGroup rootLayout;
    private float mNameSize = 0;
    private boolean hasSwitch = false;

    public SwitchView(Context context) {
        // Instances created in code pass no attributes, so every styled value falls back to the
        // defaults given in initAttrs: a visible switch, no dividers and no prompt.
        super(context, (AttributeSet)null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.switch_view);
        this.mName = ta.getString(4);
        this.mPrompt = ta.getString(7);
        this.hasDivideLine = ta.getBoolean(0, false);
        this.hasDivideLineDown = ta.getBoolean(1, false);
        this.hasDivideLineDownNoMargin = ta.getBoolean(2, false);
        this.noBg = ta.getBoolean(6, false);
        this.setBackground = ta.getBoolean(8, false);
        // The switch itself is shown by default; only an explicit false hides it.
        this.hasSwitch = ta.getBoolean(3, true);
        // mNameSize stays 0 unless the attribute is present. setTextSize treats 0 as the sign to
        // keep the layout's own text size.
        if (ta.hasValue(5)) {
            mNameSize = ta.getDimension(5,32);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.component_switch_view;
    }

    @Override
    protected void initView(View rootView) {
        rootLayout = rootView.findViewById(R.id.switch_view_layout);
        coverSwitch = rootView.findViewById(R.id.param_switch_cover);
        swSwitch = rootView.findViewById(R.id.param_switch);
        tvPrompt = rootView.findViewById(R.id.param_prompt);
        divideLine = rootView.findViewById(R.id.switch_view_divide_line);
        divideLineDown = rootView.findViewById(R.id.switch_view_divide_line_down);
        divideLineDownNoMargin = rootView.findViewById(R.id.switch_view_divide_line_down_no_margin);
        UIUtils.setVisibility(divideLine, this.hasDivideLine);
        UIUtils.setVisibility(divideLineDown, this.hasDivideLineDown);
        UIUtils.setVisibility(divideLineDownNoMargin, this.hasDivideLineDownNoMargin);
        UIUtils.setVisibility(swSwitch, this.hasSwitch);
        this.setPrompt(this.mPrompt);
        // Both background flags can apply at once; setBackground runs second, so its drawable
        // replaces the cleared background.
        if (this.noBg) {
            rootLayout.setBackground(null);
        }

        if (this.setBackground) {
            rootLayout.setBackground(this.getResources().getDrawable(R.drawable.link_custom_dialog_bg));
        }
        setTextSize(tvName,mNameSize);

    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.swSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * A null or empty prompt hides the prompt view without clearing its old text.
     */
    public void setPrompt(String prompt) {
        UIUtils.setVisibility(this.tvPrompt, !TextUtils.isEmpty(prompt));
        if (!TextUtils.isEmpty(prompt)) {
            this.tvPrompt.setText(prompt);
        }

    }

    /**
     * The switch stops taking clicks and the cover on top receives them. A tap no longer toggles
     * the switch by itself, so the listener has to call setChecked to change it.
     */
    public void setOnSwitchClickListener(android.view.View.OnClickListener listener) {
        this.swSwitch.setClickable(false);
        this.coverSwitch.setVisibility(VISIBLE);
        this.coverSwitch.setOnClickListener(listener);
    }

    public void showDivideLine(boolean isShow) {
        UIUtils.setVisibility(this.divideLine, isShow);
    }

    public void showDivideLineDown(boolean isShow) {
        UIUtils.setVisibility(this.divideLineDown, isShow);
    }

    public void showDivideLineDownNoMargin(boolean isShow) {
        UIUtils.setVisibility(this.divideLineDownNoMargin, isShow);
    }

    public void setNoBg() {
        // Does nothing when called before initView has set rootLayout.
        if (this.rootLayout != null) {
            this.rootLayout.setBackground(null);
        }

    }

    public void setChecked(boolean checked) {
        this.swSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return this.swSwitch.isChecked();
    }

    private void setTextSize(TextView textView, float mNameSize) {
        if (mNameSize!=0) {
            // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to
            // avoid scaling it a second time; a 32px dimension stays 32px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameSize);
        }
    }
}
