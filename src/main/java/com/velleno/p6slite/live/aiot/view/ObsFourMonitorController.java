/*
 * Binds each of the four monitor views to the device channel equal to its index. While
 * updateObsMonitor has set single-view mode, it blocks the base controller's double-click and
 * swipe handling.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class ObsFourMonitorController extends FourMonitorController{
    /**
     * Set only through updateObsMonitor; while true, the double-click and both swipe handlers
     * below do nothing.
     */
    private boolean isOnlyOneMonitor = false;

    public ObsFourMonitorController(Context mContext, ViewGroup mParent, String mDid, boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext, mParent, mDid, isShowMonitorName, listener);
    }

    @Override
    protected void regMonitor() {
        // View i is bound to channel i, so list order decides what each view plays; e.g. the third
        // view plays channel 2.
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            monitorView.getMonitor().setMchannel(i);
            DevicesManage.getInstance().multiReg(mDid, i, monitorView.getMonitor());
        }
    }

    @Override
    public void clearMonitor(EasyMonitorView easyMonitorView, int channel) {
        // Unlike release, this also blanks the view's faker OSD text and resets NotDataTime and
        // m_yuvDatas on its monitor after unregistering.
        DevicesManage.getInstance().multiUnReg(mDid, channel, easyMonitorView.getMonitor());
        easyMonitorView.setFakerOSD("");
        easyMonitorView.getMonitor().NotDataTime = 0;
        easyMonitorView.getMonitor().m_yuvDatas = null;
    }

    @Override
    public void refreshRealMonitor(int curChannel, EasyMonitorView monitorView) {
        // A null view is ignored; the device id is set again before the monitor is registered on
        // the given channel.
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(curChannel);
            DevicesManage.getInstance().multiReg(mDid, curChannel, monitorView.getMonitor());
        }
    }

    @Override
    public void release(EasyMonitorView easyMonitorView, Integer channel) {
        if (easyMonitorView != null)
            DevicesManage.getInstance().multiUnReg(mDid, channel, easyMonitorView.getMonitor());
    }

    /**
     * 判断OBS界面开启一个画面
     */
    @Override
    public void updateObsMonitor(boolean isOnlyOneMonitor)
    {
        this.isOnlyOneMonitor = isOnlyOneMonitor;
    }

    @Override
    public void onDoubleClickMonitor(int pos) {
        if (!isOnlyOneMonitor)
            super.onDoubleClickMonitor(pos);
    }

    @Override
    public void onSwipeLeft(EasyMonitorView easyMonitorView, int pos) {
        if (!isOnlyOneMonitor)
            super.onSwipeLeft(easyMonitorView,pos);
    }

    @Override
    public void onSwipeRight(EasyMonitorView easyMonitorView, int pos) {
        if (!isOnlyOneMonitor)
            super.onSwipeRight(easyMonitorView,pos);
    }
}
