/*
 * Layout controller for three real camera channels in portrait playback. A toggle switches the
 * monitor view between a grid and a linear layout and resizes the container to match. The toggle
 * is shown only when the screen has room for three stacked 16:9 rows plus a margin. The
 * portrait-one size is applied from the activity's double-click handling.
 */
package com.velleno.p6slite.playback.aiot.sdcard.three.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackMonitorFuc;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class RealThreeAiotPlaybackMonitorFuc extends AiotPlaybackMonitorFuc {
    /**
     * The selected state of ivSanPing marks the linear layout; rlSanPing is the tappable toggle
     * around it.
     */
    protected View ivSanPing;
    protected View rlSanPing;
    protected View layout_push;
    protected View layout_playback_func;

    public RealThreeAiotPlaybackMonitorFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        rlSanPing = findViewById(R.id.rl_sanping);
        ivSanPing = findViewById(R.id.iv_sanping);
        layout_playback_func = (findViewById(R.id.layout_playback_func));
        layout_push = (findViewById(R.id.layout_push));
    }

    @Override
    protected void initData() {
        super.initData();
        // Either portrait-grid or portrait-one switches to linear; any other position, including
        // linear, goes back to the grid.
        rlSanPing.setOnClickListener((view) -> {
            if (monitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID || monitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
                monitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
                portraitLinear();
            } else {
                monitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
                portrait();
            }
        });

        //控制三屏显示  是否隐藏三屏切换按钮
        int mscreenWidth = ScreenUtils.getScreenWidth(mContext);
        int mscreenHeight = ScreenUtils.getScreenHeight(mContext);
        int monitorHeight = mscreenWidth * 9 / 16 * 3;
        int temp_height = ScreenUtils.dip2px(mContext, 100);

        LogUtils.e("TAG", "mscreenHeight = " + mscreenHeight + "  monitorHeight = " + monitorHeight + "  " + temp_height);

        // The toggle appears only if three rows leave more than 100dp below them. On a 1080 x 2340
        // screen the rows take 607*3 = 1821 px and leave 519 px, so the toggle shows when 100dp
        // converts to 300 px.
        if (mscreenHeight - monitorHeight > temp_height) {
            rlSanPing.setVisibility(View.VISIBLE);
        } else {
            rlSanPing.setVisibility(View.GONE);
        }
    }

    @Override
    public void portrait() {
        ivSanPing.setSelected(false);
        UIUtils.setVisibility(layout_playback_func, true);
        // INVISIBLE rather than GONE keeps the push row's space in the layout.
        layout_push.setVisibility(DeviceUtils.isPlaybackObsMessage(mDeviceInfo) ? View.VISIBLE : View.INVISIBLE);

        ViewGroup.LayoutParams layoutParams = mMonitorLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // One full 16:9 row plus half a row: a 1080 px width gives 607 + 303 = 910 px.
        layoutParams.height = mScreenWidth * 9 / 16 + mScreenWidth * 9 / 16 / 2;
        mMonitorLayout.setLayoutParams(layoutParams);
    }

    public void portraitLinear() {
        ivSanPing.setSelected(true);
        // Linear mode hides the function and push rows to make room for three full rows, which is
        // 1821 px at a 1080 px width.
        UIUtils.setVisibility(layout_playback_func, false);
        UIUtils.setVisibility(layout_push, false);

        ViewGroup.LayoutParams layoutParams = mMonitorLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = mScreenWidth * 9 / 16 * 3;
        mMonitorLayout.setLayoutParams(layoutParams);
    }

    public void portraitOne() {
        ViewGroup.LayoutParams layoutParams = mMonitorLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = mScreenWidth * 9 / 16; //竖屏  一个窗口高度
        mMonitorLayout.setLayoutParams(layoutParams);
    }

    public void showSanPing(boolean isShow) {
    }
}
