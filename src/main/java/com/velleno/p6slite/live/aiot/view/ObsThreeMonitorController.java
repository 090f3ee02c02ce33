/*
 * Reuses the three-view playback controller and changes how channels 0 to 2 are mapped onto its
 * views. changeMonitorView(true) hides view 3, shows view 1 and binds views 0, 1 and 2 to channels
 * 1, 2 and 0. changeMonitorView(false) shows view 3 again, hides view 1 and binds views 0, 2 and 3
 * to channels 0, 1 and 2. Both branches also relabel the views. Double click and swipe gestures
 * reach the parent class only while updateObsMonitor has not switched on single-monitor mode.
 * clearMonitor, refreshRealMonitor and release attach or detach one view through multiReg and
 * multiUnReg.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class ObsThreeMonitorController extends RealThreePlaybackMonitorController {

    public ObsThreeMonitorController(Context context, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(context, parent, did, isShowMonitorName, listener);
    }

    /**
     * 改变监控视图
     */
    @Override
    protected void changeMonitorView(boolean isChange) {
        // Indexes 0 to 3 are read unconditionally, so monitorViews must hold at least four views
        // before this runs.
        Monitor monitor0 = monitorViews.get(0).getMonitor();
        Monitor monitor1 = monitorViews.get(1).getMonitor();
        Monitor monitor2 = monitorViews.get(2).getMonitor();
        Monitor monitor3 = monitorViews.get(3).getMonitor();

        // The listener hears about the switch before any channel is rebound.
        if (listener != null) {
            listener.onMonitorLandChanged(isChange);
        }
        if (isChange) {
            UIUtils.setVisibility(monitorViews.get(3), false);
            UIUtils.setVisibility(monitor3, false);
            UIUtils.setVisibility(monitorViews.get(1), true);
            UIUtils.setVisibility(monitor1, true);
            // Views 0, 2 and 3 are detached from channels 0, 1 and 2, which is the binding the
            // false branch sets up, before the new channels are assigned.
            DevicesManage.getInstance().multiUnReg(mDid, 0, monitor0);
            DevicesManage.getInstance().multiUnReg(mDid, 1, monitor2);
            DevicesManage.getInstance().multiUnReg(mDid, 2, monitor3);
            // New mapping is view 0 on channel 1, view 1 on channel 2 and view 2 on channel 0;
            // each channel is set on its monitor before multiReg is called for it.
            monitor0.setMchannel(1);
            monitor1.setMchannel(2);
            monitor2.setMchannel(0);
            showMonitorViewName(monitorViews.get(0), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(1), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(2), mContext.getString(R.string.tracking_ball_machine));
            DevicesManage.getInstance().multiReg(mDid, 1, monitor0);
            DevicesManage.getInstance().multiReg(mDid, 2, monitor1);
            DevicesManage.getInstance().multiReg(mDid, 0, monitor2);
        } else {
            UIUtils.setVisibility(monitorViews.get(3), true);
            UIUtils.setVisibility(monitor3, true);
            UIUtils.setVisibility(monitorViews.get(1), false);
            UIUtils.setVisibility(monitor1, false);
            // Undoes the true branch's binding (views 0, 1 and 2 on channels 1, 2 and 0) before
            // restoring views 0, 2 and 3 to channels 0, 1 and 2.
            DevicesManage.getInstance().multiUnReg(mDid, 1, monitor0);
            DevicesManage.getInstance().multiUnReg(mDid, 2, monitor1);
            DevicesManage.getInstance().multiUnReg(mDid, 0, monitor2);
            showMonitorViewName(monitorViews.get(0), mContext.getString(R.string.tracking_ball_machine));
            showMonitorViewName(monitorViews.get(2), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(3), mContext.getString(R.string.panoramic_gun_machine));
            monitor0.setMchannel(0);
            monitor2.setMchannel(1);
            monitor3.setMchannel(2);
            DevicesManage.getInstance().multiReg(mDid, 0, monitor0);
            DevicesManage.getInstance().multiReg(mDid, 1, monitor2);
            DevicesManage.getInstance().multiReg(mDid, 2, monitor3);
        }
    }

    /**
     * 清除监控视图
     */
    @Override
    public void clearMonitor(EasyMonitorView easyMonitorView, int mChannel) {
        // Besides detaching, clears the OSD text, resets NotDataTime to 0 and drops the held YUV
        // frame data, so the view does not keep showing stale content.
        DevicesManage.getInstance().multiUnReg(mDid, mChannel, easyMonitorView.getMonitor());
        easyMonitorView.setFakerOSD("");
        easyMonitorView.getMonitor().NotDataTime = 0;
        easyMonitorView.getMonitor().m_yuvDatas = null;
    }

    @Override
    public void refreshRealMonitor(int mChannel, EasyMonitorView monitorView) {
        if (monitorView != null) {
            // DID and channel are set on the monitor before it is registered, so multiReg sees the
            // new binding.
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(mChannel);
            DevicesManage.getInstance().multiReg(mDid, mChannel, monitorView.getMonitor());
        }
    }

    @Override
    public void release(EasyMonitorView easyMonitorView, Integer mChannel) {
        if (easyMonitorView != null) {
            DevicesManage.getInstance().multiUnReg(mDid, mChannel, easyMonitorView.getMonitor());
        }
    }

    /**
     * 单屏监控的时候，隐藏双击下滑功能
     */
    private boolean isOnlyOneMonitor = false;
    /**
     * Stores the flag read by the gesture overrides below; true stops double click and left or
     * right swipes from reaching the parent class.
     */
    @Override
    public void updateObsMonitor(boolean isOnlyOneMonitor) {
        this.isOnlyOneMonitor = isOnlyOneMonitor;
    }

    @Override
    public void onDoubleClickMonitor(int clickPosition) {
        // For example, after updateObsMonitor(true) a double click does nothing until
        // updateObsMonitor(false) is called.
        if (!isOnlyOneMonitor) {
            super.onDoubleClickMonitor(clickPosition);
        }
    }

    @Override
    public void onSwipeLeft(EasyMonitorView easyMonitorView, int clickPosition) {
        if (!isOnlyOneMonitor) {
            super.onSwipeLeft(easyMonitorView, clickPosition);
        }
    }

    @Override
    public void onSwipeRight(EasyMonitorView easyMonitorView, int clickPosition) {
        if (!isOnlyOneMonitor) {
            super.onSwipeRight(easyMonitorView, clickPosition);
        }
    }

}
