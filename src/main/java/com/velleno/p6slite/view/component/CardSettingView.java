/*
 * Settings card row with a label, an optional icon and an optional value text. XML attributes are
 * read in initAttrs and applied once in initView during construction; after that, the setters
 * change the views directly.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class CardSettingView extends BaseComponent {
    private String mValue;


    private ViewGroup rootLayout;
    private ImageView img;
    private TextView tvValue;


    private int mNameColor = 0;


    private int mValueColor = 0;


    private float mNameSize = 0;


    private float mValueSize = 0;


    private boolean isShowValue = true;

    private Drawable imgSrc;


    public CardSettingView(Context context) {
        super(context);
    }


    public CardSettingView(Context context, AttributeSet attrs) {
        // initAttrs and initView run inside super(), before this class's field initializers.
        // Fields declared with a value, such as isShowValue, are reassigned that value after super
        // returns, while mValue and imgSrc keep what initAttrs stored.
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        // The arguments are positions in the CardSettingView styleable array. Colors, sizes and
        // the show flag keep their field defaults unless the attribute is present.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardSettingView);

        mName = a.getString(1);
        if (a.hasValue(2)){
            mNameColor = a.getColor(2, context.getResources().getColor(R.color.color_passenger_flow_tv));
        }
        if (a.hasValue(3)){
            mNameSize = a.getDimension(3, 32);
        }
        mValue = a.getString(4);
        if (a.hasValue(6)){
            mValueColor = a.getColor(6, context.getResources().getColor(R.color.color_tips));
        }
        if (a.hasValue(7)){
            mValueSize = a.getDimension(7, 32);
        }
        if (a.hasValue(5)){
            isShowValue = a.getBoolean(5, true);
        }
        // Null when the attribute is absent, which initView checks before setting the icon.
        imgSrc = a.getDrawable(0);
    }

    @Override
    protected void initView(View rootView) {
        tvValue = rootView.findViewById(R.id.tv_value);
        img = rootView.findViewById(R.id.img);
        if(imgSrc != null) img.setImageDrawable(imgSrc);
        // GONE removes the value from the layout, whereas setShowValue hides it with INVISIBLE and
        // keeps its space.
        tvValue.setVisibility(isShowValue?VISIBLE:GONE);
        tvName.setText(mName);
        tvValue.setText(mValue);
    }

    public void setValue(String value){
        tvValue.setText(value);
    }

    public void setImg(Drawable drawable){
        img.setImageDrawable(drawable);
    }

    public void setShowValue(boolean showValue) {
        if( tvValue != null )
            tvValue.setVisibility(showValue?VISIBLE:INVISIBLE);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_setting_view;
    }
}
