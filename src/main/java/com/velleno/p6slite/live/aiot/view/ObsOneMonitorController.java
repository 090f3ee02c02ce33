/*
 * Drives a single video view for one channel of a device that is looked up by id, binding the view
 * to channel 1 through the obs listener registration of DevicesManage. init builds the view,
 * registers it only when the device info was found, adds it to the parent and applies the portrait
 * single layout. setMonitorPosition stores the position and reruns showMonitorView, which resizes
 * the view for that position. getRealMonitorMap exposes the view under key 1, and
 * refreshRealMonitor and release rebind or detach a view on a given channel.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 单通道监控视图的控制类
 */
public class ObsOneMonitorController extends BaseMonitorController {

    private EasyMonitorView monitorView;
    /**
     * Null when the id lookup finds no device; every registration step in this class is skipped
     * then, so the view is shown with nothing bound to it.
     */
    protected DeviceInfo mDeviceInfo;

    public ObsOneMonitorController(Context context, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(context, parent, did, isShowMonitorName, listener);
        // Looked up only here, so the object held is the one found at construction time.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
    }

    @Override
    public void init() {
        // Channel 1 matches the channel registered below and the key returned by
        // getRealMonitorMap.
        curChannel = 1;
        monitorView = createMonitorView(0);
        if (mDeviceInfo != null) {
            monitorView.getMonitor().setDID(mDeviceInfo.deviceId);
            monitorView.getMonitor().setMchannel(1);
            DevicesManage.getInstance().obsRegAVListener(mDeviceInfo.deviceId, 1, monitorView.getMonitor());
        }
        // The view is added to the parent before setMonitorPosition, so it already carries layout
        // params when showMonitorView reads and casts them.
        mParent.addView(monitorView);
        monitorViews.add(monitorView);
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
    }

    @Override
    public void showMonitorView() {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorView.getLayoutParams();
            layoutParams.width = mWidth;
            // 16:9 box from the width with integer division, e.g. mWidth 1080 gives 9720 / 16 =
            // 607.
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
        map.put(1, monitorView);
        return map;
    }

    @Override
    public void refreshRealMonitor(int mChannel, EasyMonitorView monitorView) {
        if (mDeviceInfo != null) {
            monitorView.getMonitor().setMchannel(mChannel);
            monitorView.getMonitor().setDID(mDeviceInfo.deviceId);
            DevicesManage.getInstance().obsRegAVListener(mDeviceInfo.deviceId, mChannel, monitorView.getMonitor());
        }
    }

    @Override
    public void release(EasyMonitorView easyMonitorView, Integer mChannel) {
        // Unregisters only when a view is given and the device was found.
        if (easyMonitorView != null && mDeviceInfo != null) {
            DevicesManage.getInstance().obsUnRegAVListener(mDeviceInfo.deviceId, mChannel, easyMonitorView.getMonitor());
        }
    }

    @Override
    protected boolean shouldShowSelected() {
        return false;
    }
}
