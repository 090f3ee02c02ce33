/*
 * Moves the monitor and bottom panel up or down with translationY to reveal or cover the vgHide
 * area. The monitor shifts by half the hide height and the bottom panel by the full height.
 * initCollapseStatus runs once after layout. It may shrink the button rows and the bottom panel
 * when the screen is too short, then applies the shifted-up position. The collapse button toggles
 * between that shifted position and zero with a 300 ms slide. landscape and portrait jump between
 * the same two positions when not collapsed.
 */
package com.velleno.p6slite.live.controller;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class LiveCollapse extends BaseLiveController {
    protected ViewGroup vgMonitor, vgBottom, vgHide;
    protected View btnCollapse;
    /**
     * False means shifted up (monitor by -h/2, bottom by -h); true means both views rest at
     * translation 0.
     */
    protected boolean isCollapsed = false;
    private boolean isGotMonitorRatio = false;

    public LiveCollapse(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        vgMonitor = findViewById(R.id.layout_live_monitor);
        vgBottom = findViewById(R.id.live_bottom_layout);
        vgHide = findViewById(R.id.live_hide_btn_layout);
        btnCollapse = findViewById(R.id.btn_live_collapse);
    }

    @Override
    protected void initData() {
        btnCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCollapsed = !isCollapsed;
                btnCollapse.setSelected(isCollapsed);

                if (!isCollapsed) {
                    // Offsets use vgHide's current height; for h = 301 the monitor moves to -301 /
                    // 2 = -150 and the bottom panel to -301.
                    startAnimation(vgMonitor, 0, -vgHide.getHeight() / 2);
                    startAnimation(vgBottom, 0, -vgHide.getHeight());
                } else {
                    startAnimation(vgMonitor, -vgHide.getHeight() / 2, 0);
                    startAnimation(vgBottom, -vgHide.getHeight(), 0);
                }
            }
        });
    }

    public void initCollapseStatus() {
        // The flag makes this run only once; post defers the work until the views have been laid
        // out and report real heights.
        if (isGotMonitorRatio) return;
        isGotMonitorRatio = true;
        btnCollapse.post(new Runnable() {
            @Override
            public void run() {
                int hideHeight = checkHideSize();
                btnCollapse.setSelected(false);
                animationForInit(vgMonitor, 0, -hideHeight / 2);
                animationForInit(vgBottom, 0, -hideHeight);
            }
        });
    }


    /**
     * 屏幕高过小不适配处理
     */
    private int checkHideSize() {
        View root = findViewById(R.id.layout_live_root);
        View llShowBtn = findViewById(R.id.live_show_btn_layout);
        View llFuncBtn = findViewById(R.id.layout_live_ptz_func_btn);
        //可以显示的高度
        int screenHeigh = root.getHeight() - vgMonitor.getHeight();
        //需要显示内容的高度
        int bottomHeight = getMinHeight(llShowBtn, llFuncBtn);

        int showBtnLayoutHeight = llShowBtn.getHeight();
        // When content needs more than that space, both button rows lose half the overflow each;
        // with 800 px free and 900 px needed, each row shrinks by 50 px.
        if (bottomHeight > screenHeigh) {
            int showMin = (bottomHeight - screenHeigh) / 2;
            // These casts require the rows' parents to be LinearLayouts and their heights to be
            // fixed pixel values.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llShowBtn.getLayoutParams();
            params.height = params.height - showMin;
            llShowBtn.setLayoutParams(params);
            showBtnLayoutHeight = params.height;

            LinearLayout.LayoutParams funcParams = (LinearLayout.LayoutParams) llFuncBtn.getLayoutParams();
            funcParams.height = funcParams.height - showMin;
            llFuncBtn.setLayoutParams(funcParams);
        }

        // An oversized bottom panel is clipped to the free height and pushed down by a negative
        // margin equal to the hide height; with 800 px free and a 200 px button row, hide height
        // is 600 and bottomMargin is -600.
        if (vgBottom.getHeight() > screenHeigh) {
            int hideHeight = screenHeigh - showBtnLayoutHeight;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vgBottom.getLayoutParams();
            params.height = screenHeigh;
            params.bottomMargin = -(hideHeight);
            vgBottom.setLayoutParams(params);

            LinearLayout.LayoutParams hideParams = (LinearLayout.LayoutParams) vgHide.getLayoutParams();
            hideParams.height = hideHeight;
            vgHide.setLayoutParams(hideParams);
            return hideHeight;
        } else {
            return vgHide.getHeight();
        }
    }

    private int getMinHeight(View llShowBtn, View llFuncBtn) {
        ViewGroup layoutPTZ = findViewById(R.id.layout_live_ptz);
        // layout_live_ptz is expected to have at least three children; the second counts 30 dp
        // less than its measured height.
        int height1 = ScreenUtils.getMeasureHeight(layoutPTZ.getChildAt(0));
        int height2 = ScreenUtils.getMeasureHeight(layoutPTZ.getChildAt(1))
                - ScreenUtils.dip2px(mContext, 30);
        int height3 = ScreenUtils.getMeasureHeight(layoutPTZ.getChildAt(2));

        return height1 + height2 + height3 + llShowBtn.getHeight() + llFuncBtn.getHeight();
    }

    protected void animationForInit(View view, int start, int end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", start, end);
        // A 1 ms duration makes this an almost immediate jump rather than a visible slide.
        animator.setDuration(1);
        animator.start();
    }

    protected void startAnimation(View view, int start, int end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", start, end);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Landscape resets both views to 0 and portrait reapplies the shifted offsets; both do nothing
     * while collapsed.
     */
    public void landscape() {
        if (!isCollapsed) {
            animationForInit(vgMonitor, -vgHide.getHeight() / 2, 0);
            animationForInit(vgBottom, -vgHide.getHeight(), 0);
        }
    }

    public void portrait() {
        if (!isCollapsed) {
            animationForInit(vgMonitor, 0, -vgHide.getHeight() / 2);
            animationForInit(vgBottom, 0, -vgHide.getHeight());
        }
    }
}
