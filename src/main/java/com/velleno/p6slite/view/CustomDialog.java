package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog whose whole content is the given layout, shown in the given theme. The content view is
 * set in onCreate, so findViewById works once show() has been called.
 */
public class CustomDialog extends Dialog {
    private int mLayoutId;

    public CustomDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        this.mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);
    }
}
