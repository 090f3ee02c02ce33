/*
 * Drives one video view bound to channel 0 of the device id given at construction, through
 * DevicesManage.regAVListener. init builds and registers the view, sets its default image, adds it
 * to the parent and applies the portrait single layout. setMonitorPosition stores the position and
 * reruns showMonitorView, which sizes the view to a 16:9 box from the width in portrait or fills
 * the parent in landscape. getRealMonitorMap exposes the view under key 0, and showOrHideTips
 * toggles the code rate display.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;

import java.util.HashMap;
import java.util.Map;

/**
 * 单通道监控视图的控制类
 */
public class OneMonitorController extends BaseMonitorController {

    private EasyMonitorView monitorView;

    public OneMonitorController(Context context, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(context, parent, did, isShowMonitorName, listener);
    }

    @Override
    public void init() {
        monitorView = createMonitorView(0);
        monitorView.getMonitor().setDID(mDid);
        monitorView.getMonitor().setMchannel(0);

        // The channel is set on the monitor before registering, so the listener is bound to
        // channel 0.
        DevicesManage.getInstance().regAVListener(mDid, 0, monitorView.getMonitor());
        // Default image is chosen for channel 0 before the view is added to the parent.
        setDefaultMonitorImage(monitorView, 0);
        mParent.addView(monitorView);
        monitorViews.add(monitorView);
        // Called after addView, so showMonitorView can read and cast the view's layout params.
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
    }

    @Override
    public void showMonitorView() {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorView.getLayoutParams();
            layoutParams.width = mWidth;
            // Integer 16:9 height, e.g. mWidth 720 gives 6480 / 16 = 405.
            layoutParams.height = mWidth * 9 / 16;
            monitorView.setLayoutParams(layoutParams);
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        mMonitorPosition = monitorPosition;
        showMonitorView();
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> map = new HashMap<>();
        map.put(0, monitorView);
        return map;
    }

    /**
     * 显示和隐藏码率的提示
     */
    @Override
    public void showOrHideTips(boolean show) {
        // monitorViews holds only the single view added in init, so this toggles that one view.
        for (EasyMonitorView easyMonitorView : monitorViews) {
            easyMonitorView.showCodeRate(show);
        }
    }

    @Override
    protected boolean shouldShowSelected() {
        return false;
    }

}
