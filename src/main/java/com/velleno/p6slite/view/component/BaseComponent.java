/*
 * Base for setting-row views: each subclass names a layout, which is inflated into this
 * RelativeLayout, and the shared name label and root are handed to the subclass's initView. With
 * attributes, the subclass's initAttrs runs first, so parsed values are ready when initView reads
 * them.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public abstract class BaseComponent extends RelativeLayout {
    protected TextView tvName;
    protected String mName;
    protected Context mContext;

    protected abstract int getLayout();

    protected abstract void initView(View view);

    public BaseComponent(Context context) {
        super(context);
        init(context);
    }

    public BaseComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init(context);
        // tvName stays null when the layout has no param_name view. The name is then skipped here,
        // but a later setName call would throw.
        if (tvName != null) {
            setName(mName);
        }
    }

    protected void initAttrs(Context context, AttributeSet attrs) {

    }

    protected void init(Context context) {
        this.mContext=context;
        View rootView= LayoutInflater.from(context).inflate(getLayout(),this,true);
        tvName=rootView.findViewById(R.id.param_name);
        initView(rootView);
    }

    public void setName(String name){
        tvName.setText( name);
    }

    protected boolean setBackground;
    protected boolean noBg;

}
