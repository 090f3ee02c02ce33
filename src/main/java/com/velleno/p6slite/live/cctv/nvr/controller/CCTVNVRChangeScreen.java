/*
 * Drives the landscape layout button for a multi-pane NVR monitor view. initData wires the button
 * and calls updateMonitor once so the icon matches the view's current pane count. Each click
 * cycles the layout through 1, 4, 9 and 16 panes. updateMonitor also pushes the pane count into
 * the function adapter's selection when an adapter was given.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.CCTVLiveFuncAdapter;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;

public class CCTVNVRChangeScreen extends BaseLiveController {

    private EasyCCTVNvrMonitorView monitorView;

    private ImageView ivLandScreen;

    private CCTVLiveFuncAdapter liveFuncAdapter;

    public CCTVNVRChangeScreen(View rootView, CCTVLiveFuncAdapter liveFuncAdapter) {
        super(rootView);
        this.liveFuncAdapter = liveFuncAdapter;
    }

    @Override
    protected void initView() {
        super.initView();
        monitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
        ivLandScreen = (ImageView) findViewById(R.id.land_liveview_motion_iv);
    }

    @Override
    protected void initData() {
        super.initData();
        ivLandScreen.setOnClickListener(v -> clickChangeScreen());
        ivLandScreen.setVisibility(View.VISIBLE);
        updateMonitor();
    }

    /**
     * Picks the icon from the monitor view's current pane count. Any value other than 1, 4 or 9
     * gets the 16-pane icon. The adapter is optional and is skipped when null.
     */
    public void updateMonitor() {
        int curType = monitorView.getCurType();
        if (curType == 1) {
            ivLandScreen.setImageResource(R.mipmap.hp_1);
        } else if (curType == 4) {
            ivLandScreen.setImageResource(R.mipmap.hp_4);
        }else if (curType == 9) {
            ivLandScreen.setImageResource(R.mipmap.hp_9);
        } else {
            ivLandScreen.setImageResource(R.mipmap.hp_16);
        }
        if (liveFuncAdapter != null) {
            liveFuncAdapter.setChangeSrceenSel(curType);
        }
    }

    /**
     * Steps through the layouts in a fixed cycle: 1 goes to 4, 4 to 9, 9 to 16. Any other value,
     * including 16, wraps to 1.
     */
    public void clickChangeScreen() {
        int curType = monitorView.getCurType();
        int nextType;
        if (curType == 1) {
            nextType = 4;
        } else if (curType == 4) {

            nextType = 9;
        } else if (curType == 9) {
            nextType = 16;
        }else {
            nextType = 1;
        }
        updateMonitor();
        monitorView.changeMonitorType(nextType);
    }
}
