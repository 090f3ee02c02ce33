/*
 * A reduced arrow row inflated from component_arrow_view_no_bg: it reads the same
 * R.styleable.arrow_view indexes as ArrowView except weights, prompt size and the two background
 * flags, and initView applies them to the bound children. There is no root-layout handling, so the
 * background comes only from the layout. Only the two-argument constructor exists, so instances
 * come from XML or from code that supplies an AttributeSet. Colors and sizes of 0 are treated as
 * unset.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class ArrowViewNoBg extends BaseComponent {
    private String mExtra;
    private String mValue;
    private String mPrompt;
    /**
     * 0 marks a color or size as unset.
     */
    private int mNameColor = 0;
    private int mExtraColor = 0;
    private int mValueColor = 0;
    private float mNameSize = 0;
    private float mExtraSize = 0;
    private float mValueSize = 0;
    private boolean hasDivideLine;

    private Drawable imgSrc;
    private ImageView img;
    private TextView tvValue;
    private TextView tvExtra;
    private TextView tvPrompt;

    private View vRedDot;
    private View ivRightArrowIcon;

    /**
     * The only constructor; it needs an AttributeSet.
     */
    public ArrowViewNoBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.arrow_view);

        mName = typedArray.getString(6);
        if (typedArray.hasValue(7)) {
            mNameColor = typedArray.getColor(7, context.getResources().getColor(R.color.add_device_color));
        }
        // Overrides the guarded read, so an absent attribute yields add_device_color for the name.
        mNameColor = typedArray.getColor(7, context.getResources().getColor(R.color.add_device_color));
        if (typedArray.hasValue(8)) {
            // getDimension gives pixels, e.g. 12dp at density 3.0 reads as 36f.
            mNameSize = typedArray.getDimension(8, 32);
        }
        mValue = typedArray.getString(14);
        if (typedArray.hasValue(15)) {
            mValueColor = typedArray.getColor(15, context.getResources().getColor(R.color.add_device_color));
        }
        if (typedArray.hasValue(16)) {
            mValueSize = typedArray.getDimension(16, 32);
        }
        mExtra = typedArray.getString(1);
        if (typedArray.hasValue(2)) {
            mExtraColor = typedArray.getColor(2, context.getResources().getColor(R.color.add_device_color));
        }
        if (typedArray.hasValue(3)) {
            mExtraSize = typedArray.getDimension(3, 32);
        }
        // Only the prompt text is read; initView shows it only when it is non-empty.
        mPrompt = typedArray.getString(11);
        imgSrc = typedArray.getDrawable(4);
        hasDivideLine = typedArray.getBoolean(0, false);
    }

    /**
     * Binds children by id and applies the fields; image and prompt are only ever made visible
     * here.
     */
    @Override
    protected void initView(View view) {
        img = view.findViewById(R.id.image);
        tvValue = view.findViewById(R.id.arrow_view_value);
        tvExtra = view.findViewById(R.id.param_name_extra);
        tvPrompt = view.findViewById(R.id.param_name_prompt);
        vRedDot = view.findViewById(R.id.upgrade_red_dot);
        ivRightArrowIcon = view.findViewById(R.id.arrow_view_right_arrow_icon);
        //设置属性
        setValue(mValue);
        tvExtra.setText(mExtra);
        setTextColor(tvName, mNameColor);
        setTextColor(tvValue, mValueColor);
        setTextColor(tvExtra, mExtraColor);
        setTextSize(tvName, mNameSize);
        setTextSize(tvValue, mValueSize);
        setTextSize(tvExtra, mExtraSize);

        if (imgSrc != null) {
            img.setVisibility(VISIBLE);
            img.setImageDrawable(imgSrc);
        }
        if (!TextUtils.isEmpty(mPrompt)) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(mPrompt);
        }
        // The divider is looked up but not kept, so no method can change its visibility after this
        // call.
        UIUtils.setVisibility(view.findViewById(R.id.arrow_view_divide_line), hasDivideLine);
    }

    /**
     * tvValue is bound in initView, so this must run after it.
     */
    public void setValue(String value) {
        tvValue.setText(value);
    }

    /**
     * Interprets size in sp, unlike the pixel sizes from attributes.
     */
    public void setValueSize(int size) {
        tvValue.setTextSize(size);
    }

    /**
     * 0 leaves the current value color unchanged.
     */
    public void setValueColor(int valueColor) {
        setTextColor(tvValue, valueColor);
    }

    public void showRedDot(boolean show) {
        UIUtils.setVisibility(vRedDot, show);
    }

    public void showRightArrowIcon(boolean showIcon) {
        UIUtils.setVisibility(ivRightArrowIcon, showIcon);
    }

    /**
     * 0 is the unset marker, so fully transparent black cannot be applied.
     */
    private void setTextColor(TextView textView, @ColorInt int color) {
        if (color != 0) {
            textView.setTextColor(color);
        }
    }

    /**
     * Pixel sizes from getDimension, hence COMPLEX_UNIT_PX; 0 keeps the layout size.
     */
    private void setTextSize(TextView textView, float size) {
        if (size != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.component_arrow_view_no_bg;
    }

    /**
     * Replaces the image's params with a plain width and height, dropping XML margins, gravity or
     * weight; assumes a LinearLayout parent.
     */
    public void setImaSize(int w, int h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        img.setLayoutParams(params);
    }
}
