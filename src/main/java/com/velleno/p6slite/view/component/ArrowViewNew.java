/*
 * The same kind of arrow row as ArrowView, inflated from component_arrow_view_new, without a
 * stored divider reference, prompt size, setViable, showDivideLine, getName or setPrompt.
 * initAttrs fills fields from R.styleable.arrow_view indexes, and initView binds the child views
 * and applies those fields, so initView relies on initAttrs having run. A color or size of 0 means
 * the layout's own value is kept, and the setters touch child views directly, so they need
 * initView to have run.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class ArrowViewNew extends BaseComponent {
    private String mExtra;
    private String mValue;
    private String mPrompt;
    /**
     * 0 marks a color or size as unset for setTextColor and setTextSize.
     */
    private int mNameColor = 0;
    private int mExtraColor = 0;
    private int mValueColor = 0;
    private float mNameSize = 0;
    private float mExtraSize = 0;
    private float mValueSize = 0;
    /**
     * Weights are applied in initView only when above 0.
     */
    private float mLeftWeight = 0;
    private float mNameWeight = 0;
    private boolean hasDivideLine;

    private Drawable imgSrc;
    private ImageView img;
    private TextView tvValue;
    private TextView tvExtra;
    private TextView tvPrompt;

    private ViewGroup rootLayout;
    private View vRedDot, vCCTVRedDot;
    private View ivRightArrowIcon;

    /**
     * Constructor for building the row in code without XML attributes.
     */
    public ArrowViewNew(Context context) {
        this(context, null);
    }

    public ArrowViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        // The numbers below are positions within R.styleable.arrow_view.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.arrow_view);

        mName = typedArray.getString(6);
        if (typedArray.hasValue(7)) {
            mNameColor = typedArray.getColor(7, context.getResources().getColor(R.color.add_device_color));
        }
        // Overrides the guarded read above; with the attribute absent, mNameColor becomes
        // add_device_color and is applied in initView.
        mNameColor = typedArray.getColor(7, context.getResources().getColor(R.color.add_device_color));
        if (typedArray.hasValue(8)) {
            // getDimension returns scaled pixels, e.g. a 14sp attribute at scale 3.0 reads as 42f.
            mNameSize = typedArray.getDimension(8, 32);
        }
        mValue = typedArray.getString(14);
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
        mExtra = typedArray.getString(1);
        if (typedArray.hasValue(2)) {
            mExtraColor = typedArray.getColor(2, context.getResources().getColor(R.color.add_device_color));
        }
        if (typedArray.hasValue(3)) {
            mExtraSize = typedArray.getDimension(3, 32);
        }
        // No prompt size is read, so the prompt always keeps its layout text size.
        mPrompt = typedArray.getString(11);
        imgSrc = typedArray.getDrawable(4);
        hasDivideLine = typedArray.getBoolean(0, false);
        // Inherited flags; initView applies noBg first and setBackground after it.
        noBg = typedArray.getBoolean(10, false);
        setBackground = typedArray.getBoolean(13, false);
    }

    /**
     * Binds the children and applies the attribute fields; image and prompt are only made visible
     * here, never hidden.
     */
    @Override
    protected void initView(View view) {
        rootLayout = view.findViewById(R.id.arrow_view_layout);
        img = view.findViewById(R.id.image);
        tvValue = view.findViewById(R.id.arrow_view_value);
        tvExtra = view.findViewById(R.id.param_name_extra);
        tvPrompt = view.findViewById(R.id.param_name_prompt);
        vRedDot = view.findViewById(R.id.upgrade_red_dot);
        vCCTVRedDot = view.findViewById(R.id.cctv_upgrade_red_dot);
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
        // An empty prompt counts as absent, leaving the prompt in its layout state.
        if (!TextUtils.isEmpty(mPrompt)) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(mPrompt);
        }
        UIUtils.setVisibility(view.findViewById(R.id.arrow_view_divide_line), hasDivideLine);
        // With both flags true the dialog background set further down replaces this null
        // background.
        if (noBg) {
            rootLayout.setBackground(null);
        }
        // The cast needs LinearLayout parents for these views; setLayoutParams makes the new
        // weight take effect.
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
     * tvValue is bound in initView, so this fails if called before it.
     */
    public void setValue(String value) {
        tvValue.setText(value);
    }

    public String getValue() {
        return tvValue.getText().toString();
    }

    public void setExtra(String extra) {
        tvExtra.setText(extra);
    }

    /**
     * Uses sp units through TextView.setTextSize(float), not the pixel units of the attribute
     * path.
     */
    public void setValueSize(int size) {
        tvValue.setTextSize(size);
    }

    /**
     * Passing 0 leaves the current color unchanged.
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
        return R.layout.component_arrow_view_new;
    }

    /**
     * Uses RelativeLayout params for this layout's image; the new params carry no rules or
     * margins, so any alignment from the XML is dropped.
     */
    public void setImaSize(int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        img.setLayoutParams(params);
    }

    /**
     * Makes the name bold; needs tvName bound.
     */
    public void setTypeface() {
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
