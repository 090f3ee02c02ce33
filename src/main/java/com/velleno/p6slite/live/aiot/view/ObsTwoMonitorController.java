/*
 * Lays out two views of one device from a layout resource. View 0 sits in the lower group on
 * channel 0, and view 1 sits in the upper group on channel 1 inside a closable panel within a drag
 * layout. setMonitorPosition records the previous and new positions, and showMonitorView picks a
 * layout from them: portrait stacked, portrait single, landscape with view 1 floating at the top
 * right, or landscape single. Any other position swaps the channels. In landscape float, clicking
 * view 1 toggles to float-change and back. That toggle swaps the two views' channels, and
 * getRealMonitorMap reports the views under swapped keys. changeMonitorView moves the bindings by
 * unregistering the old pairing before registering the new one.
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
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 双通道监控视图的控制类
 */
public class ObsTwoMonitorController extends BaseMonitorController {

    private EasyMonitorView monitorView0;
    private EasyMonitorView monitorView1;
    /**
     * Wraps the upper group and the close button; the close click hides it, and every
     * showMonitorView call makes it visible again before choosing a layout.
     */
    protected ViewGroup rlMonitorUp;
    protected ViewGroup monitorViewGroupUp;
    protected ViewGroup monitorViewGroupDown;
    /**
     * Switched between portrait and landscape mode by setLand, and reset by restoreChildPosition
     * in the stacked and landscape layouts.
     */
    protected DragEnabledLayout mDragLayout;
    private ImageView imgClose;
    /**
     * Position before the latest setMonitorPosition call; showLandscapeFloat reads it to detect a
     * return from float-change.
     */
    private EasyAiotMonitorView.MonitorPosition mPreMonitorPosition = EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID;


    public ObsTwoMonitorController(Context context, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(context, parent, did, isShowMonitorName, listener);
    }

    @Override
    public void init() {
        // With attachToRoot true, inflate returns mParent itself, so the lookups below search the
        // parent, which now holds the inflated content.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
        mDragLayout = rootView.findViewById(R.id.drag_layout);
        monitorViewGroupDown = rootView.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = rootView.findViewById(R.id.flow_layout_up);
        rlMonitorUp = rootView.findViewById(R.id.rl_monitor_up);
        imgClose = rootView.findViewById(R.id.img_close_monitor);
        // Closing only hides the panel; view 1 stays registered on its channel.
        imgClose.setOnClickListener(v -> rlMonitorUp.setVisibility(View.GONE));
        //监控画面0
        monitorView0 = createMonitorView(0);
        monitorView0.getMonitor().setDID(mDid);
        monitorView0.getMonitor().setMchannel(0);
        // Initial binding of view 0 to channel 0; later moves go through changeMonitorView.
        DevicesManage.getInstance().multiReg(mDid, 0, monitorView0.getMonitor());

        monitorViewGroupDown.addView(monitorView0);
        monitorViews.add(monitorView0);
        //监控画面1
        monitorView1 = createMonitorView(1);
        monitorView1.getMonitor().setDID(mDid);
        monitorView1.getMonitor().setMchannel(1);
        DevicesManage.getInstance().multiReg(mDid, 1, monitorView1.getMonitor());
        monitorViewGroupUp.addView(monitorView1);
        monitorViews.add(monitorView1);

        // mPreMonitorPosition receives whatever position the base class held before this first
        // call.
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    @Override
    public void showMonitorView() {
        // The panel is restored before the layout is chosen, so a panel closed by the button comes
        // back on any position change; the single layouts then hide it again.
        if (rlMonitorUp.getVisibility() != View.VISIBLE) {
            rlMonitorUp.setVisibility(View.VISIBLE);
        }
        //竖屏
        if (EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID == mMonitorPosition) {
            showPortraitLinear();
        } else if (EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT == mMonitorPosition) {
            showLandscapeFloat();
        } else if (EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE == mMonitorPosition) {
            showPortraitOne();
        } else if (EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE == mMonitorPosition) {
            showLandscapeOne();
        } else {
            // A position not matched above, such as float-change, only swaps the two views'
            // channels and keeps the current sizes.
            changeMonitorView(true);
        }
    }

    /**
     * 竖屏
     */
    private void showPortraitLinear() {
        ViewGroup.LayoutParams layoutParams = monitorViewGroupDown.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The lower group and the upper panel each get a 16:9 box from the width, e.g. mWidth 1080
        // gives 607 pixels high.
        layoutParams.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        rlLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlLayoutParams.height = mWidth * 9 / 16;
        rlLayoutParams.leftMargin = 0;
        rlLayoutParams.topMargin = 0;
        // The portrait layout stacks the upper panel under the lower group; the landscape float
        // layout removes this rule again.
        rlLayoutParams.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(rlLayoutParams);
        UIUtils.setVisibility(rlMonitorUp, true);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams1 = easyMonitorView.getLayoutParams();
            layoutParams1.width = mWidth;
            layoutParams1.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams1);
        }
        int margin = ScreenUtils.dip2px(mContext, 20f);
        for (EasyMonitorView easyMonitorView : monitorViews) {
            easyMonitorView.setMonitorNameTopMargin(margin);
        }
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
        // Restores the default pairing of view 0 on channel 0 and view 1 on channel 1.
        changeMonitorView(false);
        UIUtils.setVisibility(imgClose, false);
    }

    /**
     * 竖屏一屏
     */
    private void showPortraitOne() {
        ViewGroup.LayoutParams layoutParams = monitorViewGroupDown.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(layoutParams);
        // Only the panel is hidden; view 1 keeps its size and registration.
        UIUtils.setVisibility(rlMonitorUp, false);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams1 = easyMonitorView.getLayoutParams();
            layoutParams1.width = mWidth;
            layoutParams1.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams1);
        }
        changeMonitorView(false);
        UIUtils.setVisibility(imgClose, false);
    }

    /**
     * 横屏
     */
    private void showLandscapeFloat() {
        // Float-change changes only the channel binding and no sizes, so going back to float needs
        // only the pairing restored.
        if (mPreMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            changeMonitorView(false);
            return;
        }

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = easyMonitorView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams layoutParams = monitorViewGroupDown.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // Floating panel is one third of mHeight wide with a 16:9 height and a left margin of two
        // thirds, so its right edge falls at mHeight, e.g. mHeight 1920 gives 640 by 360 at margin
        // 1280.
        rlLayoutParams.width = mHeight / 3;
        rlLayoutParams.height = mHeight / 3 * 9 / 16;
        rlLayoutParams.leftMargin = mHeight / 3 * 2;
        rlLayoutParams.topMargin = 0;
        // Without the BELOW rule left by the portrait layout, the margins place the panel over the
        // lower group.
        rlLayoutParams.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(rlLayoutParams);
        UIUtils.setVisibility(rlMonitorUp, true);
        UIUtils.setVisibility(imgClose, true);
        int margin = ScreenUtils.dip2px(mContext, 40f);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
        changeMonitorView(false);
        // In landscape only view 0 gets the larger 40dp name margin; view 1 keeps its current
        // margin.
        monitorView0.setMonitorNameTopMargin(margin);
    }

    /**
     * 横屏一屏
     */
    private void showLandscapeOne() {
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = easyMonitorView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams layoutParams = monitorViewGroupDown.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(layoutParams);
        UIUtils.setVisibility(rlMonitorUp, false);
        int margin = ScreenUtils.dip2px(mContext, 40f);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
        changeMonitorView(false);
        monitorView0.setMonitorNameTopMargin(margin);
    }

    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        // The old position is saved before showMonitorView runs, so showLandscapeFloat can see
        // where the change came from.
        mPreMonitorPosition = mMonitorPosition;
        mMonitorPosition = monitorPosition;
        showMonitorView();
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> map = new HashMap<>();
        EasyAiotMonitorView.MonitorPosition monitorPosition = mMonitorPosition;
        // Keys are channels: in float-change, view 1 carries channel 0 and view 0 carries channel
        // 1.
        if (monitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            map.put(0, monitorView1);
            map.put(1, monitorView0);
        } else {
            map.put(0, monitorView0);
            map.put(1, monitorView1);
        }
        return map;
    }

    @Override
    public void onClickMonitor(int clickPosition) {
        // Example: in landscape float, clicking view 1 sets float-change, which falls to the swap
        // branch of showMonitorView; a second click sets float with float-change as the previous
        // position, and that only restores the pairing.
        if ((mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE)
                && clickPosition == 1) {
            setMonitorPosition(mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT ?
                    EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE : EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);

        } else {
            super.onClickMonitor(clickPosition);
        }
    }

    /**
     * 两个监控画面的通道互换
     */
    private void changeMonitorView(boolean isChange) {
        Monitor monitor0 = monitorView0.getMonitor();
        Monitor monitor1 = monitorView1.getMonitor();
        if (listener != null) {
            listener.onMonitorLandChanged(isChange);
        }
        // Each branch unregisters the pairing the other branch sets up, sets the new channels on
        // both monitors, and only then registers them.
        if (isChange) {
            DevicesManage.getInstance().multiUnReg(mDid, 0, monitor0);
            DevicesManage.getInstance().multiUnReg(mDid, 1, monitor1);
            monitor0.setMchannel(1);
            monitor1.setMchannel(0);
            DevicesManage.getInstance().multiReg(mDid, 1, monitor0);
            DevicesManage.getInstance().multiReg(mDid, 0, monitor1);
        } else {
            DevicesManage.getInstance().multiUnReg(mDid, 1, monitor0);
            DevicesManage.getInstance().multiUnReg(mDid, 0, monitor1);
            monitor0.setMchannel(0);
            monitor1.setMchannel(1);
            DevicesManage.getInstance().multiReg(mDid, 0, monitor0);
            DevicesManage.getInstance().multiReg(mDid, 1, monitor1);
        }
    }

    @Override
    public void refreshRealMonitor(int mChannel, EasyMonitorView monitorView) {
        if (monitorView != null) {
            // DID and channel are set on the monitor before multiReg so the registration matches
            // the view's binding.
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
}
