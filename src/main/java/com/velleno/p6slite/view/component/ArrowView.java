/*
 * A settings-style row showing a name, a value, extra text, an optional prompt and icon, red dots,
 * a right arrow and a divider, configured first from XML attributes and then through setters.
 * initAttrs reads indexes of R.styleable.arrow_view into fields, and initView binds the children
 * of component_arrow_view and applies those fields to them, so initView depends on initAttrs
 * having run first. A color or size of 0 means the layout's own value is kept. Most setters use
 * the child views without a null check and must run after initView; setViable, setNoBg and getName
 * check for null instead.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class ArrowView extends BaseComponent {
    private         String      mExtra;
    private         String      mValue;
    private         String      mPrompt;
    /**
     * Colors and sizes start at 0, which setTextColor and setTextSize treat as unset; sizes hold
     * pixels as returned by getDimension.
     */
    private         int         mNameColor   = 0;
    private         int         mExtraColor = 0;
    private         int         mValueColor = 0;
    private         float       mNameSize = 0;
    private         float       mExtraSize = 0;
    private         float       mValueSize = 0;
    /**
     * Defaults to 0 like the other sizes, so the prompt keeps its layout size unless index 12 has
     * a value.
     */
    private         float       mPromptSize;
    /**
     * Layout weights; initView applies only values above 0, so 0 keeps the weight from the XML.
     */
    private         float       mLeftWeight  = 0;
    private         float       mNameWeight  = 0;
    /**
     * Initial divider visibility; showDivideLine can change it afterwards.
     */
    private         boolean     hasDivideLine;

    private         Drawable    imgSrc;
    private ImageView           img;
    private TextView            tvValue;
    private TextView            tvExtra;
    private TextView            tvPrompt;

    private         ViewGroup   rootLayout;
    private         View vRedDot, vCCTVRedDot;
    private         View        ivRightArrowIcon;
    private         View        divideLine;

    /**
     * Constructor for building the row from code with no XML attributes; text, colors and sizes
     * then come from the setters.
     */
    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        // The numbers below are positions within R.styleable.arrow_view; where a hasValue check
        // guards a read, the fallback passed to getColor or getDimension is never used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.arrow_view);

        mName           = typedArray.getString(6);
        if (typedArray.hasValue(7)) {
            mNameColor = typedArray.getColor(7, context.getResources().getColor(R.color.add_device_color));
        }
        // Reads index 7 again regardless of the check above, with add_device_color as fallback, so
        // mNameColor holds add_device_color whenever the attribute is absent and initView applies
        // it.
        mNameColor = typedArray.getColor(7, context.getResources().getColor(R.color.add_device_color));
        if (typedArray.hasValue(8)) {
            // getDimension returns pixels already scaled by density, e.g. 16dp at density 2.0
            // reads as 32f, which setTextSize later applies with COMPLEX_UNIT_PX.
            mNameSize = typedArray.getDimension(8, 32);
        }
        mValue          = typedArray.getString(14);
        if (typedArray.hasValue(15)) {
            mValueColor = typedArray.getColor(15, context.getResources().getColor(R.color.add_device_color));
        }
        if (typedArray.hasValue(16)) {
            mValueSize = typedArray.getDimension(16, 32);
        }
        if (typedArray.hasValue(5)) {
            mLeftWeight = typedArray.getFloat(5, 0f);
        }
        if (typedArray.hasValue(9)) {
            mNameWeight = typedArray.getFloat(9, 0f);
        }
        mExtra         = typedArray.getString(1);
        if (typedArray.hasValue(2)) {
            mExtraColor = typedArray.getColor(2, context.getResources().getColor(R.color.add_device_color));
        }
        if (typedArray.hasValue(3)) {
            mExtraSize = typedArray.getDimension(3, 32);
        }
        mPrompt = typedArray.getString(11);
        if (typedArray.hasValue(12)) {
            mPromptSize = typedArray.getDimension(12, 14);
        }
        imgSrc          = typedArray.getDrawable(4);
        hasDivideLine   = typedArray.getBoolean(0, false);
        // noBg and setBackground are inherited fields; initView clears the root background for the
        // first and sets the dialog drawable for the second.
        noBg            = typedArray.getBoolean(10, false);
        setBackground   = typedArray.getBoolean(13, false);
    }
    /**
     * Hides with GONE, so a hidden row takes no space; before initView has set rootLayout this
     * does nothing.
     */
    public void setViable(boolean isViable){
        if (rootLayout != null){
            rootLayout.setVisibility(isViable ? VISIBLE : GONE);
        }
    }
    /**
     * Runtime counterpart of hasDivideLine, using the divider reference stored in initView.
     */
    public void showDivideLine(boolean isShow){
        UIUtils.setVisibility(divideLine, isShow);
    }

    /**
     * Binds the children and applies the attribute fields; the image and prompt are only ever made
     * visible here, never hidden, so their hidden state comes from the layout.
     */
    @Override
    protected void initView(View view) {
        rootLayout          = view.findViewById(R.id.arrow_view_layout);
        img                 = view.findViewById(R.id.image);
        tvValue             = view.findViewById(R.id.arrow_view_value);
        tvExtra             = view.findViewById(R.id.param_name_extra);
        tvPrompt            = view.findViewById(R.id.param_name_prompt);
        vRedDot             = view.findViewById(R.id.upgrade_red_dot);
        vCCTVRedDot         = view.findViewById(R.id.cctv_upgrade_red_dot);
        ivRightArrowIcon    = view.findViewById(R.id.arrow_view_right_arrow_icon);
        divideLine          = view.findViewById(R.id.arrow_view_divide_line);
        //设置属性
        setValue(mValue);
        // Set even when mExtra is null, which leaves the extra text empty.
        tvExtra.setText(mExtra);
        setTextColor(tvName, mNameColor);
        setTextColor(tvValue, mValueColor);
        setTextColor(tvExtra, mExtraColor);
        setTextSize(tvName, mNameSize);
        setTextSize(tvValue, mValueSize);
        setTextSize(tvExtra, mExtraSize);
        setTextSize(tvPrompt, mPromptSize);
        if (imgSrc != null) {
            img.setVisibility(VISIBLE);
            img.setImageDrawable(imgSrc);
        }
        // Uses isEmpty, so an empty prompt string leaves the prompt in its layout state, unlike
        // setPrompt.
        if (!TextUtils.isEmpty(mPrompt)) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(mPrompt);
        }
        UIUtils.setVisibility(view.findViewById(R.id.arrow_view_divide_line), hasDivideLine);
        // If noBg and setBackground are both true, the later setBackground block runs last and the
        // dialog background wins.
        if (noBg) {
            rootLayout.setBackground(null);
        }
        // The cast requires the view's params to be LinearLayout.LayoutParams, i.e. a LinearLayout
        // parent; setLayoutParams is what makes the changed weight take effect.
        if (mLeftWeight > 0) {
            View leftLayout = view.findViewById(R.id.arrow_view_name_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
            params.weight = mLeftWeight;
            leftLayout.setLayoutParams(params);
        }
        if (mNameWeight > 0) {
            View nameLayout = view.findViewById(R.id.param_name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameLayout.getLayoutParams();
            params.weight = mNameWeight;
            nameLayout.setLayoutParams(params);
        }
        if (setBackground) {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.link_custom_dialog_bg));
        }
    }

    public void setNoBg() {
        if (rootLayout != null) {
            rootLayout.setBackground(null);
        }
    }

    /**
     * tvValue exists only after initView, so calling this earlier fails; initView itself calls it
     * with the XML value.
     */
    public void setValue(String value) {
        tvValue.setText(value);
    }

    /**
     * Returns the displayed text, so it reflects later setValue calls rather than the XML value.
     */
    public String getValue() {
        return tvValue.getText().toString();
    }
    /**
     * Returns an empty string instead of failing when the name view is not bound.
     */
    public String getName(){
        if (tvName != null) {
            return tvName.getText().toString();
        }
        return "";
    }

    public void setExtra(String extra) {
        tvExtra.setText(extra);
    }

    /**
     * Unlike the attribute sizes, this uses TextView.setTextSize(float), which is in sp, so 14
     * means 14sp, not 14 pixels.
     */
    public void setValueSize(int size) {
        tvValue.setTextSize(size);
    }

    /**
     * Goes through setTextColor, so passing 0 leaves the current color unchanged.
     */
    public void setValueColor(int valueColor) {
        setTextColor(tvValue, valueColor);
    }

    public void showRedDot(boolean show) {
        UIUtils.setVisibility(vRedDot, show);
    }

    public void showCCTVRedDot(boolean show) {
        UIUtils.setVisibility(vCCTVRedDot, show);
    }

    public void showRightArrowIcon(boolean showIcon) {
        UIUtils.setVisibility(ivRightArrowIcon, showIcon);
    }

    /**
     * Only null is skipped: an empty string still shows the prompt with no text, and nothing here
     * hides it again.
     */
    public void setPrompt(String prompt) {
        mPrompt = prompt;
        if (mPrompt != null) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(prompt);
        }
    }

    /**
     * 0 is the unset marker, so fully transparent black (0x00000000) can never be applied through
     * this helper.
     */
    private void setTextColor(TextView textView, @ColorInt int color) {
        if (color != 0) {
            textView.setTextColor(color);
        }
    }

    /**
     * 0 means unset and keeps the layout size; other values are pixels, hence COMPLEX_UNIT_PX.
     */
    private void setTextSize(TextView textView, float size) {
        if (size != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.component_arrow_view;
    }

    /**
     * Replaces the image's layout params entirely, dropping any weight or margins from the XML and
     * adding only a 14dp right margin; the params type assumes a LinearLayout parent.
     */
    public void setImaSize(int w, int h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.setMargins(0, 0, (int) BannerUtils.dp2px(14), 0);
        img.setLayoutParams(params);
    }

    /**
     * Makes the name bold; needs tvName to be bound.
     */
    public void setTypeface() {
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
