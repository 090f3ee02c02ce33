/*
 * Places the network signal icon of the three-view live screen into a caller-supplied
 * RelativeLayout, just left of the settings button and vertically centred.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.utils.ScreenUtils;

//三目直播信号显示
public class FakerTriocularLiveSignal extends DualLiveSignal {
    protected RelativeLayout layout;

    public FakerTriocularLiveSignal(View rootView, RelativeLayout layout) {
        super(rootView, layout);
        this.layout = layout;
    }


    @Override
    protected void initView() {
        // The parent initView is not called; this creates its own network command helper and a new
        // signal ImageView, added with the params from getParams.
        mCmdNet = new CmdNet(mCmdManager);
        ivSignal = new ImageView(mContext);
        layout.addView(ivSignal, getParams());
    }


    @Override
    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The negative margin pulls the icon 5 dp toward the button it sits beside.
        params.rightMargin = ScreenUtils.dip2px(mContext, -5);
        params.addRule(RelativeLayout.LEFT_OF, R.id.btn_set);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }
}
