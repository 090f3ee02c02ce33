/*
 * Shows a given layout resource as a dialog pinned to the bottom of the screen at full width and
 * content height, with a window animation. It then passes the inflated layout's root view to
 * BottomDialogEdgeToEdge.apply.
 */
package com.velleno.p6slite.linkwill.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;

public class LinkBottomDialogView extends Dialog {

    private Context mContext;
    private int mLayout;
    private boolean mIsCancelabel = true;

    public LinkBottomDialogView(Context context, int layout, boolean iscancelable) {
        super(context, R.style.LinkBottomDialogStyleEdgeToEdge);
        this.mLayout = layout;
        this.mContext = context;
        mIsCancelabel = iscancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById call below, which takes the first child of the content
        // frame as the root of this layout.
        setContentView(mLayout);

        setCancelable(mIsCancelabel);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);      //设置窗口动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Writing the attributes back applies the new width and height.
        window.setAttributes(lp);   //设置生效


        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        BottomDialogEdgeToEdge.apply(this, rootView, true);
    }
}
