/*
 * A variant arrow row with two value texts and an icon next to them, inflated from
 * component_arrow_view_no_bg2. initAttrs reads the shared R.styleable.arrow_view indexes, and
 * initView binds the children, puts the XML value into the first value text only, and styles both
 * value texts with one color and one size. The second text and the icon are filled only through
 * setValue2 and setValueIv, which, like setValue1, need initView to have run. Colors and sizes of
 * 0 mean the layout's value is kept.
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

public class ArrowViewNoBg2 extends BaseComponent {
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
    /**
     * img shows the attribute drawable; tvIv is the icon beside the values, set by setValueIv.
     */
    private ImageView img,tvIv;
    private TextView tvValue1;
    private TextView tvValue2;
    private TextView tvExtra;
    private TextView tvPrompt;

    private View vRedDot;
    private View ivRightArrowIcon;

    /**
     * The only constructor; it needs an AttributeSet.
     */
    public ArrowViewNoBg2(Context context, AttributeSet attrs) {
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
            // Pixels from getDimension, e.g. 16dp at density 2.0 reads as 32f.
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
        // Only the prompt text is read; there is no prompt size in this row.
        mPrompt = typedArray.getString(11);
        imgSrc = typedArray.getDrawable(4);
        hasDivideLine = typedArray.getBoolean(0, false);
    }

    /**
     * Binds children by id and applies the attribute fields to them.
     */
    @Override
    protected void initView(View view) {
        img = view.findViewById(R.id.image);
        tvValue1 = view.findViewById(R.id.arrow_tv1);
        tvValue2 = view.findViewById(R.id.arrow_tv2);
        tvIv = view.findViewById(R.id.arrow_tv_iv);
        tvExtra = view.findViewById(R.id.param_name_extra);
        tvPrompt = view.findViewById(R.id.param_name_prompt);
        vRedDot = view.findViewById(R.id.upgrade_red_dot);
        ivRightArrowIcon = view.findViewById(R.id.arrow_view_right_arrow_icon);
        //设置属性
        setValue1(mValue);
        tvExtra.setText(mExtra);
        setTextColor(tvName, mNameColor);
        // Both value texts share mValueColor and mValueSize; there is no attribute to style them
        // apart.
        setTextColor(tvValue1, mValueColor);
        setTextColor(tvValue2, mValueColor);
        setTextColor(tvExtra, mExtraColor);
        setTextSize(tvName, mNameSize);
        setTextSize(tvValue1, mValueSize);
        setTextSize(tvValue2, mValueSize);
        setTextSize(tvExtra, mExtraSize);

        if (imgSrc != null) {
            img.setVisibility(VISIBLE);
            img.setImageDrawable(imgSrc);
        }
        if (!TextUtils.isEmpty(mPrompt)) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(mPrompt);
        }
        // The divider is not kept in a field, so its visibility is fixed after this call.
        UIUtils.setVisibility(view.findViewById(R.id.arrow_view_divide_line), hasDivideLine);
    }
    /**
     * Sets the first value text; tvValue1 exists only after initView.
     */
    public void setValue1(String value) {
        tvValue1.setText(value);
    }
    /**
     * The second value text has no attribute, so this is its only source of text.
     */
    public void setValue2(String value) {
        tvValue2.setText(value);
    }
    /**
     * Uses setBackgroundResource, so the resource fills the view's background and is stretched to
     * its bounds rather than drawn as image content.
     */
    public void setValueIv(int resId) {
        tvIv.setBackgroundResource(resId);
    }



    public void showRedDot(boolean show) {
        UIUtils.setVisibility(vRedDot, show);
    }

    public void showRightArrowIcon(boolean showIcon) {
        UIUtils.setVisibility(ivRightArrowIcon, showIcon);
    }

    /**
     * 0 is the unset marker, so a fully transparent color cannot be set this way.
     */
    private void setTextColor(TextView textView, @ColorInt int color) {
        if (color != 0) {
            textView.setTextColor(color);
        }
    }

    /**
     * Attribute sizes are pixels, hence COMPLEX_UNIT_PX; 0 keeps the layout size.
     */
    private void setTextSize(TextView textView, float size) {
        if (size != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.component_arrow_view_no_bg2;
    }

    /**
     * Replaces the image's params with a plain width and height, dropping XML margins or weight;
     * assumes a LinearLayout parent.
     */
    public void setImaSize(int w, int h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        img.setLayoutParams(params);
    }
}
