/*
 * Dialog that inflates a layout id given at construction and, once created, stretches its window
 * to the full screen width while its height follows the content.
 */
package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public class CommonFullDialog extends Dialog {

    private Context context;
    private int mLayoutId = 0;

    public CommonFullDialog(Context context) {
        super(context);
    }

    public CommonFullDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        this.context = context;
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on first show, so the layout id must already be set through the
        // three-argument constructor.
        setContentView(mLayoutId);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹窗占屏幕宽度
        }
    }
}
