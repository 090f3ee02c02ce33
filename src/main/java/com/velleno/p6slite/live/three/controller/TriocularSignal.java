/*
 * Adds the network signal icon to the title bar of the live screen, built in code and placed left
 * of the view with id btn_set.
 */
package com.velleno.p6slite.live.three.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.utils.ScreenUtils;

public class TriocularSignal extends DualLiveSignal {
    public TriocularSignal(View rootView, View titleLayout) {
        super(rootView, titleLayout);
    }

    @Override
    protected void initView() {
        // The signal ImageView is created here rather than found in the layout, then added to the
        // title with the params below.
        rvTitle = findViewById(R.id.layout_title);
        mCmdNet = new CmdNet(mCmdManager);
        ivSignal = new ImageView(mContext);
        rvTitle.addView(ivSignal, getParams());
    }

    @Override
    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A right margin of -5 dp lets the icon extend 5 dp toward the btn_set view it sits left
        // of.
        params.rightMargin = ScreenUtils.dip2px(mContext, -5);
        params.addRule(RelativeLayout.LEFT_OF, R.id.btn_set);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }
}
