/*
 * Button-like row with an icon to the left of a text label. Both come from XML attributes at
 * construction, and this class offers no setter to change them afterwards.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class LeftImageButton extends LinearLayout {
    private String mName;
    private TextView tvContent;
    private ImageView ivIcon;
    private int imgId;

    public LeftImageButton(Context context) {
        // With no attrs, obtainStyledAttributes yields no values, so the label is null and imgId
        // falls back to -1.
        this(context,null);
    }

    public LeftImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView= inflater.inflate(R.layout.component_left_image_btn, this, true);
        initView(rootView);

    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.left_image_btn);
        mName=a.getString(1);
        // -1 marks a missing icon attribute; initView still passes it to setImageResource.
        imgId =a.getResourceId(0,-1);
    }

    protected void initView(View view) {
        ivIcon =view.findViewById(R.id.btn_image);
        tvContent=view.findViewById(R.id.btn_content);
        ivIcon.setImageResource(imgId);
        tvContent.setText(mName);
    }
}
