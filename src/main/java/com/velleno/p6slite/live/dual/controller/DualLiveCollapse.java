/*
 * Toggles a bottom panel of the live screen between collapsed and expanded, driven by the collapse
 * button and views inherited from LiveCollapse. After the first layout pass it starts collapsed
 * and measures how far to slide; each click then flips the shared isCollapsed flag and updates, in
 * turn, the button text, the PTZ area background, the slide of vgBottom and the on-monitor PTZ
 * direction pad. landscape and portrait re-apply the slide offset only while the panel is
 * expanded.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveCollapse;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class DualLiveCollapse extends LiveCollapse {
    private TextView tvCollapse;
    private View llFuncPtz;
    /**
     * Slide distance in pixels: the hidden group's height minus the bottom gap. It is set only in
     * the posted runnable, so it reads 0 until the first layout has run.
     */
    private int mDistance;

    public DualLiveCollapse(View rootView) {
        super(rootView);
    }

    protected void initView() {
        super.initView();
        tvCollapse = findViewById(R.id.dual_live_collapse_btn);
        llFuncPtz = findViewById(R.id.live_func_ptz_layout);
    }

    protected void initData() {
        // Posted so that it runs after layout, when vgHide.getHeight() gives a real height instead
        // of 0. For example, a height of 300 px with a gap that converts to 40 px gives mDistance
        // = 260.
        btnCollapse.post(new Runnable() {
            public void run() {
                isCollapsed = true;
                btnCollapse.setSelected(true);
                mDistance = vgHide.getHeight() - ScreenUtils.dip2px(mContext, LiveScreenAdapt.BOTTOM_INTERVAL);
                setCollapsed();
                changeFuncPtzBg();
                hidePtzDirection();
            }
        });
        btnCollapse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCollapsed = !isCollapsed;
                btnCollapse.setSelected(isCollapsed);
                setCollapsed();
                changeFuncPtzBg();
                // Expanding passes 0 then -mDistance, and collapsing passes the reverse, so the
                // two animations mirror each other.
                if (!isCollapsed) {
                    startAnimation(vgBottom, 0, -mDistance);
                } else {
                    startAnimation(vgBottom, -mDistance, 0);
                }
                hidePtzDirection();
            }
        });

    }

    /**
     * Changes the direction pad only when it exists in the layout and PTZ is selected; the pad is
     * then shown while expanded and hidden while collapsed.
     */
    private void hidePtzDirection() {
        View view = findViewById(R.id.layout_ptz_direction_on_monitor);
        if (view != null && isPtzSel()) {
            UIUtils.setVisibility(view, !isCollapsed);
        }
    }

    private void changeFuncPtzBg() {
        if (isCollapsed) {
            llFuncPtz.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            llFuncPtz.setBackgroundColor(ContextCompat.getColor(mContext, R.color.live_btn_gray));
        }
    }

    /**
     * Only an expanded panel is offset, so only that state is re-applied after a rotation, with
     * the start and end values swapped between the two orientations.
     */
    public void landscape() {
        if (!isCollapsed) {
            animationForInit(vgBottom, -mDistance, 0);
        }
    }

    public void portrait() {
        if (!isCollapsed) {
            animationForInit(vgBottom, 0, -mDistance);
        }
    }

    /**
     * The label names the action a tap will perform: "expand" while collapsed, "close up" while
     * expanded.
     */
    private void setCollapsed() {
        if (isCollapsed) {
            tvCollapse.setText(R.string.expand);
        } else {
            tvCollapse.setText(R.string.close_up);
        }
    }
}
