/*
 * Builds a two-channel live preview for one device, with the channel 0 view in the lower container
 * and the channel 1 view in the upper container, and switches between a stacked portrait layout
 * and a landscape layout where the upper view floats as a small window. setMonitorPosition records
 * the previous and new position and then calls showMonitorView, which resizes the containers. In
 * the swapped landscape mode the two Monitor objects trade channels, and their audio/video
 * listener registrations in DevicesManage are moved with them. getRealMonitorMap and
 * getCurRealChannel translate between view position and real channel so callers reach the right
 * stream.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView.MonitorPosition;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 双预览模式
 */
public class TwoMonitorController extends BaseMonitorController {
    protected DragEnabledLayout mDragLayout;
    protected ViewGroup monitorViewGroupDown, monitorViewGroupUp;
    protected ViewGroup rlMonitorUp;
    private EasyMonitorView monitorView0, monitorView1;
    private ImageView imgClose;
    /**
     * Channel number to display name, used whenever a view's channel changes; filled in init and
     * replaced wholesale by updateNameMap.
     */
    private Map<Integer, String> mNameMap = new HashMap<>();
    /**
     * Position before the latest setMonitorPosition call; showLandscapeFloat reads it to tell a
     * return from the swapped mode apart from a fresh switch to landscape.
     */
    private MonitorPosition mPreMonitorPosition = MonitorPosition.MONITOR_PORTRAIT_GRID;

    public TwoMonitorController(Context mContext, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext, parent, did, isShowMonitorName, listener);
    }

    @Override
    public void init() {
        // The layout is attached to mParent directly, so contentView is the parent and every
        // lookup below searches inside it.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
        mDragLayout = contentView.findViewById(R.id.drag_layout);
        monitorViewGroupDown = contentView.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = contentView.findViewById(R.id.flow_layout_up);
        rlMonitorUp = contentView.findViewById(R.id.rl_monitor_up);

        imgClose = contentView.findViewById(R.id.img_close_monitor);
        // Closing hides only the floating upper window and its monitor; showMonitorView makes them
        // visible again the next time the layout is refreshed.
        imgClose.setOnClickListener(view -> {
            UIUtils.setVisibility(monitorView1, false);
            UIUtils.setVisibility(monitorView1.getMonitor(), false);
            rlMonitorUp.setVisibility(View.GONE);
        });

        //定义预览控件
        monitorView0 = createMonitorView(0);
        // The DID and channel must be set before regAVListener so the monitor is registered under
        // the same device and channel it will play.
        monitorView0.getMonitor().setDID(mDid); //设置播放设备的did
        monitorView0.getMonitor().setMchannel(0); //设置播放的通道
        DevicesManage.getInstance().regAVListener(mDid, 0, monitorView0.getMonitor()); //监听通道的音视频状态
        showMonitorViewName(monitorView0, mContext.getString(R.string.tracking_ball_machine)); //显示通道名称
        mNameMap.put(0, mContext.getString(R.string.tracking_ball_machine));
        setDefaultMonitorImage(monitorView0, 0);
        monitorViewGroupDown.addView(monitorView0);
        // monitorViews order matters: index 0 is this view and index 1 is monitorView1, and
        // curChannel is used as an index into this list.
        monitorViews.add(monitorView0);

        //定义预览二控件
        monitorView1 = createMonitorView(1);
        monitorView1.getMonitor().setDID(mDid); //设置播放设备的did
        monitorView1.getMonitor().setMchannel(1); //设置播放的通道
        DevicesManage.getInstance().regAVListener(mDid, 1, monitorView1.getMonitor()); //监听通道的音视频状态
        showMonitorViewName(monitorView1, mContext.getString(R.string.panoramic_gun_machine)); //显示通道名称
        mNameMap.put(1, mContext.getString(R.string.panoramic_gun_machine));
        setDefaultMonitorImage(monitorView1, 1);
        monitorViewGroupUp.addView(monitorView1);
        monitorViews.add(monitorView1);

        //切换方向
        setMonitorPosition(MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    @Override
    public void showMonitorView() {
        // Restores the upper window if the close button hid it, so every layout change starts with
        // both views visible.
        if (rlMonitorUp.getVisibility() != View.VISIBLE) {
            rlMonitorUp.setVisibility(View.VISIBLE);
            UIUtils.setVisibility(monitorView1, true);
            UIUtils.setVisibility(monitorView1.getMonitor(), true);
        }

        if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_GRID) {
            showPortraitLinear();
        } else if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT) {
            showLandscapeFloat();
        } else {
            // Any other position, such as MONITOR_LAND_FLOAT_CHANGE, keeps the landscape layout as
            // it is and only swaps the channels between the two views.
            changeMonitorView(true);
        }
    }

    private void showPortraitLinear() {
        ViewGroup.LayoutParams downParamas = monitorViewGroupDown.getLayoutParams();
        downParamas.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fixed 16:9 height derived from mWidth; for example, mWidth 1080 gives 1080 * 9 / 16 =
        // 607 pixels with integer division.
        downParamas.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(downParamas);

        RelativeLayout.LayoutParams upParamas = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        upParamas.width = ViewGroup.LayoutParams.MATCH_PARENT;
        upParamas.height = mWidth * 9 / 16;
        upParamas.leftMargin = 0;
        upParamas.topMargin = 0;
        // Stacks the upper container under the lower one; showLandscapeFloat removes this rule so
        // the window can float.
        upParamas.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(upParamas);

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams params = monitorView.getLayoutParams();
            params.width = mWidth;
            params.height = mWidth * 9 / 16;
            monitorView.setLayoutParams(params);
        }

        int maginBottom = ScreenUtils.dip2px(mContext, 20);
        for (EasyMonitorView monitorView : monitorViews) {
            monitorView.setMonitorNameTopMargin(maginBottom);
        }

        //view恢复初始拖动前位置
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
        // Portrait always shows channel 0 on top of channel 1 in their default views, which undoes
        // a landscape swap.
        changeMonitorView(false);
        UIUtils.setVisibility(imgClose, false);
    }

    private void showLandscapeFloat() {
        // When coming back from the swapped mode the float layout is already in place, so only the
        // channels are swapped back.
        if (mPreMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            changeMonitorView(false);
            return;
        }

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams params = monitorView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(params);
        }

        ViewGroup.LayoutParams downParamas = monitorViewGroupDown.getLayoutParams();
        downParamas.width = ViewGroup.LayoutParams.MATCH_PARENT;
        downParamas.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(downParamas);

        RelativeLayout.LayoutParams upParamas = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // The floating window is one third of mHeight wide, 16:9 tall, and pushed right by two
        // thirds of mHeight; with mHeight 1080 it is 360 by 202 at left 720, so its right edge
        // lands at 1080.
        upParamas.width = mHeight / 3;
        upParamas.height = (mHeight / 3) * 9 / 16;
        upParamas.leftMargin = (mHeight / 3) * 2;
        upParamas.topMargin = 0;
        upParamas.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(upParamas);

        UIUtils.setVisibility(imgClose, true);

        int maginBottom = ScreenUtils.dip2px(mContext, 40);

        mDragLayout.setLand(true);
        //view恢复初始拖动前位置
        mDragLayout.restoreChildPosition();
        //通道切换
        changeMonitorView(false);
        // Only the full-size channel 0 view gets the larger 40 dp name margin; the floating view
        // keeps its previous value.
        monitorView0.setMonitorNameTopMargin(maginBottom);
    }

    @Override
    public void setMonitorPosition(MonitorPosition monitorPosition) {
        // Must be saved before overwriting mMonitorPosition, because showMonitorView and
        // showLandscapeFloat compare against it.
        mPreMonitorPosition = mMonitorPosition;
        mMonitorPosition = monitorPosition;
        //刷新通道游览控制器
        showMonitorView();

        //通道窗口变化
        if (listener != null) {
            // Tells the listener the window arrangement changed, after the new layout is applied.
            listener.onMonitorDiff();
        }
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> map = new HashMap<>();
        if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            map.put(0, monitorView1);
            map.put(1, monitorView0);
        } else {
            map.put(0, monitorView0);
            map.put(1, monitorView1);
        }
        return map;
    }

    @Override
    public void onClickMonitor(int pos) {
        // Stores the tapped view position, not the channel; getCurRealChannel translates it.
        curChannel = pos;

        // In either landscape mode, tapping position 1 (the floating window) toggles between
        // normal and swapped, which puts that channel in the large view; other taps go to the base
        // handling.
        if ((mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT
                || mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE)
                && pos == 1) {
            //左右切换
            setMonitorPosition(mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT
                    ? MonitorPosition.MONITOR_LAND_FLOAT_CHANGE : MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            super.onClickMonitor(pos);
        }
    }

    /**
     * Reassigns channels between the two monitors; isChange true gives monitor0 channel 1 and
     * monitor1 channel 0, and false restores the default mapping.
     */
    private void changeMonitorView(boolean isChange) {
        Monitor monitor0 = monitorView0.getMonitor();
        Monitor monitor1 = monitorView1.getMonitor();
        if (listener != null) {
            listener.onMonitorLandChanged(isChange);
        }

        if (isChange) {
            // Listeners are removed under the mapping the monitors are assumed to hold before the
            // change, and before setMchannel alters the channel they were registered with.
            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor0);
            DevicesManage.getInstance().unregAVListener(mDid, 1, monitor1);

            monitor0.setMchannel(1);
            monitor1.setMchannel(0);
            // Names are looked up by the monitor's new channel, so each view's label follows its
            // stream.
            showMonitorViewName(monitorView0, mNameMap.get(monitor0.mchannel));
            showMonitorViewName(monitorView1, mNameMap.get(monitor1.mchannel));
            DevicesManage.getInstance().regAVListener(mDid, 1, monitor0); //监听通道的音视频状态
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor1); //监听通道的音视频状态
        } else {
            DevicesManage.getInstance().unregAVListener(mDid, 1, monitor0);
            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor1);

            monitor0.setMchannel(0);
            monitor1.setMchannel(1);
            showMonitorViewName(monitorView0, mNameMap.get(monitor0.mchannel));
            showMonitorViewName(monitorView1, mNameMap.get(monitor1.mchannel));
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor0); //监听通道的音视频状态
            DevicesManage.getInstance().regAVListener(mDid, 1, monitor1); //监听通道的音视频状态
        }
    }

    @Override
    public void updateNameMap(Map<Integer, String> map) {
        // A null or empty map is ignored, so the current names stay in place.
        if (map == null || map.isEmpty()) {
            return;
        }
        // The caller's map itself is kept, so later changes the caller makes to it affect later
        // name lookups.
        mNameMap = map;
        showMonitorViewName(monitorView0, mNameMap.get(monitorView0.getMonitor().mchannel));
        showMonitorViewName(monitorView1, mNameMap.get(monitorView1.getMonitor().mchannel));
    }

    @Override
    protected int getCurRealChannel() {
        if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            return curChannel == 0 ? 1 : 0;
        }

        return curChannel;
    }

    @Override
    public int getCurPos() {
        // Returns the view position without the swap translation that getCurRealChannel applies.
        return curChannel;
    }

    @Override
    protected Monitor getCurMonitor() {
        // Picks the monitor by view position, so in the swapped mode position 0 still returns
        // monitorView0's monitor, which then plays channel 1.
        return monitorViews.get(curChannel).getMonitor();
    }
}
