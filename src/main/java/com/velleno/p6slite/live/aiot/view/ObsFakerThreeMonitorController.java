/*
 * Lays out four monitor views for one device in six display modes, and when the mode changes it
 * rebinds which monitor draws which stream. init builds the views (0 and 1 in the lower group, 2
 * and 3 in an overlay group) and enters portrait grid. Every later change goes through
 * setMonitorPosition, which stores mMonitorPosition and calls showMonitorView. Each layout method
 * first calls changeMonitorView, which moves the DevicesManage registrations between two bindings.
 * getRealMonitorMap, fakerMonitorStatus and onClickMonitor therefore read mMonitorPosition to find
 * which view shows which channel.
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
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class ObsFakerThreeMonitorController extends BaseMonitorController{
    /**
     * Holds monitor views 2 and 3; it sits inside rlMonitorUp, which is the container the layout
     * methods size, position and hide.
     */
    protected ViewGroup monitorViewGroupUp;
    /**
     * Holds monitor views 0 and 1, sized 16:9 at full width in portrait modes and stretched to
     * fill the parent in landscape ones.
     */
    protected ViewGroup monitorViewGroupDown;
    //用于横竖屏均可拖动
    protected DragEnabledLayout mDragLayout;
    protected ViewGroup rlMonitorUp;
    /**
     * Shown only in the landscape float mode; tapping it hides rlMonitorUp until the next
     * showMonitorView call makes it visible again.
     */
    private ImageView imgClose;
    public ObsFakerThreeMonitorController(Context mContext, ViewGroup mParent, String mDid, boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext, mParent, mDid, isShowMonitorName, listener);
    }

    @Override
    public void init() {
        // With attachToRoot true the layout is added to mParent and the returned root is mParent
        // itself, so the lookups below search the whole parent.
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
        mDragLayout = root.findViewById(R.id.drag_layout);
        monitorViewGroupDown = root.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = root.findViewById(R.id.flow_layout_up);
        rlMonitorUp = root.findViewById(R.id.rl_monitor_up);
        imgClose = root.findViewById(R.id.img_close_monitor);
        imgClose.setOnClickListener(
                v -> rlMonitorUp.setVisibility(View.GONE)
        );
        // Exactly four views are created, and every method below addresses them by list index:
        // views 0 and 2 carry the real channels, views 1 and 3 are the two places the faker
        // registration can go.
        for (int i = 0; i < 4; i++) {
            EasyMonitorView monitorView = createMonitorView(i);
            monitorView.getMonitor().setDID(mDid);
            // View 1 starts hidden; changeMonitorView shows it only in the landscape float change
            // mode.
            if (i == 1) {
                UIUtils.setVisibility(monitorView, false);
            }
            if (i < 2) {
                monitorViewGroupDown.addView(monitorView);
            } else {
                // Views 2 and 3 sit over the lower group, so their monitors are flagged as media
                // overlays to draw above views 0 and 1.
                monitorView.getMonitor().setZOrderMediaOverlay(true);
                monitorViewGroupUp.addView(monitorView);
            }
            monitorViews.add(monitorView);
        }
        // Sets the starting mode and runs the first layout pass, which also makes the first
        // channel registrations through changeMonitorView(false).
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    @Override
    public void showMonitorView() {
        // Re-shows the overlay container in case the close button hid it; the two single-view
        // modes hide it again.
        if (rlMonitorUp.getVisibility() != View.VISIBLE) {
            rlMonitorUp.setVisibility(View.VISIBLE);
        }
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            showPortraitLinear();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            showPortraitGrid();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT) {
            showLandscapeFloat();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            showPortraitOne();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            showLandscapeOne();
        } else {
            // Every other value, including MONITOR_LAND_FLOAT_CHANGE, lands here.
            showLandscapeFloatChange();
        }
    }


    private void showPortraitOne(){
        // Channels are bound as in the normal layout, then only view 0 is kept visible at full
        // width; this mode does not update the drag layout.
        changeMonitorView(false);
        ViewGroup.LayoutParams layoutParams = monitorViewGroupDown.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 16:9 height from the width with integer division, e.g. mWidth 1080 gives 1080*9/16 =
        // 607.
        layoutParams.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(layoutParams);
        UIUtils.setVisibility(rlMonitorUp, false);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams itemLayoutParams = monitorView.getLayoutParams();
            itemLayoutParams.width = mWidth;
            itemLayoutParams.height = mWidth * 9 / 16;
            monitorView.setLayoutParams(itemLayoutParams);
            if (i == 0) {
                UIUtils.setVisibility(monitorView, true);
                UIUtils.setVisibility(monitorView.getMonitor(), true);
            } else {
                UIUtils.setVisibility(monitorView, false);
                UIUtils.setVisibility(monitorView.getMonitor(), false);
            }
        }
        UIUtils.setVisibility(imgClose, false);
    }

    private void showLandscapeOne(){
        changeMonitorView(false);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams);
            if (i == 0) {
                UIUtils.setVisibility(monitorView, true);
                UIUtils.setVisibility(monitorView.getMonitor(), true);
            } else {
                UIUtils.setVisibility(monitorView,false);
                UIUtils.setVisibility(monitorView.getMonitor(), false);
            }
        }
        ViewGroup.LayoutParams monitorViewGroupDownLp = monitorViewGroupDown.getLayoutParams();
        monitorViewGroupDownLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDownLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(monitorViewGroupDownLp);
        UIUtils.setVisibility(rlMonitorUp, false);
        // Each multi-view or landscape mode ends by passing the orientation to the drag layout and
        // calling restoreChildPosition, after the container sizes are set.
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    private void showPortraitLinear() {
        changeMonitorView(false);

        RelativeLayout.LayoutParams monitorViewGroupDownLp = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        monitorViewGroupDownLp.width = mWidth;
        monitorViewGroupDownLp.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(monitorViewGroupDownLp);
        //这里是需要修改Up的layout的addRule
        RelativeLayout.LayoutParams monitorViewGroupUpLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        monitorViewGroupUpLp.width = mWidth;
        // Two stacked 16:9 tiles for views 2 and 3, e.g. 1080 wide gives 607*2 = 1214; the
        // doubling comes after the division, so one tile's rounding is doubled.
        monitorViewGroupUpLp.height = mWidth * 9 / 16 * 2;
        // Margins are zeroed because the landscape float modes shift this container sideways with
        // leftMargin.
        monitorViewGroupUpLp.leftMargin=0;
        monitorViewGroupUpLp.topMargin=0;
        // Places the overlay container under the lower group; the landscape float modes remove
        // this rule so it floats over view 0.
        monitorViewGroupUpLp.addRule(RelativeLayout.BELOW,R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(monitorViewGroupUpLp);
        int topMargin = ScreenUtils.dip2px(mContext, 20);
        for (int i = 0; i < 4; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            layoutParams.width = mWidth;
            layoutParams.height = mWidth * 9 / 16;
            monitorView.setLayoutParams(layoutParams);
            monitorView.setMonitorNameTopMargin(topMargin);
            // View 1 is skipped so it stays hidden as changeMonitorView(false) left it, though its
            // size is still updated.
            if (i != 1) {
                UIUtils.setVisibility(monitorView, true);
                UIUtils.setVisibility(monitorView.getMonitor(), true);
            }
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    private void showPortraitGrid() {
        changeMonitorView(false);

        RelativeLayout.LayoutParams monitorViewGroupDownLp = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        monitorViewGroupDownLp.width = mWidth;
        monitorViewGroupDownLp.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(monitorViewGroupDownLp);

        //这里是需要修改Up的layout的addRule
        RelativeLayout.LayoutParams monitorViewGroupUpLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        monitorViewGroupUpLp.width = mWidth;
        monitorViewGroupUpLp.height = mWidth * 9 / 16;
        monitorViewGroupUpLp.leftMargin=0;
        monitorViewGroupUpLp.topMargin=0;
        monitorViewGroupUpLp.addRule(RelativeLayout.BELOW,R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(monitorViewGroupUpLp);

        int topMargin = ScreenUtils.dip2px(mContext, 20);
        for (int i = 0; i < 2; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            layoutParams.width = mWidth ;
            layoutParams.height = mWidth * 9 / 16;
            monitorView.setLayoutParams(layoutParams);
            monitorView.setMonitorNameTopMargin(topMargin);
            if (i != 1) {
                UIUtils.setVisibility(monitorView, true);//只有第二个monitor（faker）是隐藏的，其他需要显示
                UIUtils.setVisibility(monitorView.getMonitor(), true);
            }
        }
        for (int i = 2; i < 4; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            // Views 2 and 3 share the single 16:9 row side by side, e.g. 1080 wide gives two 540 x
            // 607 tiles.
            layoutParams.width = mWidth / 2;
            layoutParams.height = mWidth * 9 / 16;
            monitorView.setLayoutParams(layoutParams);
            monitorView.setMonitorNameTopMargin(topMargin);
            UIUtils.setVisibility(monitorView, true);
            UIUtils.setVisibility(monitorView.getMonitor(), true);
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    private void showLandscapeFloat() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams monitorViewGroupDownLp = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        monitorViewGroupDownLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDownLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(monitorViewGroupDownLp);

        EasyMonitorView monitorView = monitorViews.get(0);
        ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorView.setLayoutParams(layoutParams);
        // View 0 fills the screen here, so its name label is placed lower (40dp against 20dp in
        // the portrait modes).
        monitorView.setMonitorNameTopMargin(ScreenUtils.dip2px(mContext, 40));
        UIUtils.setVisibility(monitorView, true);
        UIUtils.setVisibility(monitorView.getMonitor(), true);
        RelativeLayout.LayoutParams monitorViewGroupUpLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // The floating strip is two thirds of mHeight wide and starts one third in, so it ends at
        // mHeight; e.g. mHeight 1080 gives width 720, leftMargin 360, height 360*9/16 = 202, and
        // views 2 and 3 are 360 wide each.
        monitorViewGroupUpLp.width = mHeight / 3 * 2;
        monitorViewGroupUpLp.height = mHeight / 3 * 9 / 16;
        monitorViewGroupUpLp.leftMargin = mHeight / 3;
        monitorViewGroupUpLp.topMargin=0;
        // Removing BELOW lets the strip sit at the top over view 0 instead of under the lower
        // group.
        monitorViewGroupUpLp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(monitorViewGroupUpLp);
        for (int i = 2; i < 4; i++) {
            monitorView = monitorViews.get(i);
            layoutParams = monitorView.getLayoutParams();
            layoutParams.width = mHeight / 3;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams);
            UIUtils.setVisibility(monitorView, true);
            UIUtils.setVisibility(monitorView.getMonitor(), true);
        }
        // Only this mode offers the close button for the floating strip.
        UIUtils.setVisibility(imgClose, true);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    private void showLandscapeFloatChange() {
        // Only this mode uses the other binding: view 1 takes the faker slot and view 3 is hidden,
        // so view 2 floats alone.
        changeMonitorView(true);

        RelativeLayout.LayoutParams monitorViewGroupDownLp = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        monitorViewGroupDownLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDownLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(monitorViewGroupDownLp);


        for (int i = 0; i < 2; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            // Views 0 and 1 each take half of mHeight, e.g. 540 each for 1080, side by side in the
            // lower group.
            layoutParams.width = mHeight / 2;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams);
            UIUtils.setVisibility(monitorView, true);
            UIUtils.setVisibility(monitorView.getMonitor(), true);
        }
        RelativeLayout.LayoutParams monitorViewGroupUpLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        monitorViewGroupUpLp.width = mHeight / 3;
        monitorViewGroupUpLp.height = mHeight / 3 * 9 / 16;
        // The floating container is one third wide and pushed to the far end, e.g. mHeight 1080
        // gives width 360, leftMargin 720, height 202; view 2's own size is left as an earlier
        // mode set it.
        monitorViewGroupUpLp.leftMargin = mHeight - mHeight / 3;
        monitorViewGroupUpLp.topMargin=0;
        monitorViewGroupUpLp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(monitorViewGroupUpLp);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition position) {
        // The mode must be stored before showMonitorView, because the dispatcher and every channel
        // lookup read mMonitorPosition.
        mMonitorPosition = position;
        showMonitorView();
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> monitorViewMap = new HashMap<>();
        // Maps each real channel number to the view registered for it, mirroring
        // changeMonitorView: in float change view 2 has channel 0 and view 0 has channel 1,
        // otherwise the reverse.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            monitorViewMap.put(0, monitorViews.get(2));
            monitorViewMap.put(1, monitorViews.get(0));
        } else {
            monitorViewMap.put(0, monitorViews.get(0));
            monitorViewMap.put(1, monitorViews.get(2));
        }
        return monitorViewMap;
    }

    @Override
    public void onClickMonitor(int pos) {
        // In both landscape float modes a tap on view 2 or 3 toggles between the two modes,
        // swapping which views are large; any other tap goes to the base handler.
        if ((mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT ||
                mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) && (pos == 2 || pos == 3)) {
            setMonitorPosition(mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT ?
                    EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE : EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            super.onClickMonitor(pos);
        }
    }

    private void changeMonitorView(boolean change) {
        Monitor monitor0 = monitorViews.get(0).getMonitor();
        Monitor monitor1 = monitorViews.get(1).getMonitor();
        Monitor monitor2 = monitorViews.get(2).getMonitor();
        Monitor monitor3 = monitorViews.get(3).getMonitor();
        // The listener hears about every layout pass, with true only for the float change mode.
        if (listener != null) {
            listener.onMonitorLandChanged(change);
        }

        if (change) {
            UIUtils.setVisibility(monitorViews.get(3), false);
            UIUtils.setVisibility(monitor3, false);
            UIUtils.setVisibility(monitorViews.get(1), true);
            UIUtils.setVisibility(monitor1, true);


            // Drops the registrations the other branch made before any channel changes, so each
            // unregister uses the same channel and monitor pair as the earlier register.
            DevicesManage.getInstance().multiUnReg(mDid, 0, monitor0);
            DevicesManage.getInstance().multiUnReg(mDid, 1, monitor2);
            DevicesManage.getInstance().multiUnReg(mDid, 10003, monitor3);

            // Channel 1 is drawn by two monitors here: view 0 gets the right clip of the real
            // stream, and view 1 gets the left clip through the faker registration under 10003.
            monitor0.setMchannel(1);
            monitor0.setClip("right");
            monitor1.setMchannel(1);
            monitor1.setFakerChannel(1);
            monitor1.setClip("left");
            monitor2.setMchannel(0);

            // Result of this branch: channel 0 on view 2, channel 1 on view 0, faker on view 1.
            DevicesManage.getInstance().multiReg(mDid, 1, monitor0);
            DevicesManage.getInstance().multiReg(mDid, 10003, monitor1);
            DevicesManage.getInstance().multiReg(mDid, 0, monitor2);
        } else {
            UIUtils.setVisibility(monitorViews.get(3), true);//只有第二个monitor（faker）是隐藏的，其他需要显示
            UIUtils.setVisibility(monitor3, true);
            UIUtils.setVisibility(monitorViews.get(1), false);
            UIUtils.setVisibility(monitor1, false);
            // Undoes the float change binding: channel 0 returns to view 0, the right clip of
            // channel 1 to view 2, and the left clip through the faker registration to view 3.
            DevicesManage.getInstance().multiUnReg(mDid, 1, monitor0);
            DevicesManage.getInstance().multiUnReg(mDid, 10003, monitor1);
            DevicesManage.getInstance().multiUnReg(mDid, 0, monitor2);

            monitor0.setMchannel(0);
            monitor2.setMchannel(1);
            monitor2.setClip("right");
            monitor3.setMchannel(1);
            monitor3.setFakerChannel(1);
            monitor3.setClip("left");

            DevicesManage.getInstance().multiReg(mDid, 0, monitor0);
            DevicesManage.getInstance().multiReg(mDid, 1, monitor2);
            DevicesManage.getInstance().multiReg(mDid, 10003, monitor3);
        }
    }

    @Override
    public void fakerMonitorStatus(int channel, EasyAiotMonitorView.FakerMonitorStatus status, String data) {
        // Only faker status for channel 1 is handled; calls for other channels do nothing.
        if (channel == 1) {
            EasyMonitorView monitorView = monitorViews.get(3);
            // The target follows changeMonitorView: view 3 normally, view 1 in the float change
            // mode.
            if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
                monitorView = monitorViews.get(1);//faker的View是monitor_1
            }
            LogUtils.e("TAG", "channel  " + channel + "   status  " + status + "  data  " + data);
            switch (status) {
                // Loading re-applies the faker channel settings and registers under 10003 again,
                // so a restarted faker stream reaches whichever view holds the faker slot.
                case LOADING: {
                    monitorView.showLoadingProgressBar(true);
                    monitorView.getMonitor().setMchannel(1);
                    monitorView.getMonitor().setFakerChannel(1);
                    DevicesManage.getInstance().multiReg(mDid, 10003, monitorView.getMonitor());
                }
                break;
                case OPEN_STEAM_SUCCESS:
                    monitorView.showLoadingProgressBar(false);
                    monitorView.showRefresh(false);
                    break;
                case STREAM_TOO_MANY_ONLINE:
                    monitorView.showTooManyOnline();
                    monitorView.showLoadingProgressBar(false);
                    break;
                case FAILED:
                    monitorView.showLoadingProgressBar(false);
                    monitorView.showDisconnect();
                    break;
                // Both release cases pass 10003, so the faker registration is removed rather than
                // the one for channel 1.
                case RELEASE:
                    clearMonitor(monitorView, 10003);
                    break;
                case RELEASE_NOT_CLEAR:
                    clearMonitorNotClearDraw(monitorView, 10003);
                    break;
                case SHOW_CODE_RATE:
                    // Any data other than "true" in any letter case, including null, hides both
                    // the code rate and the monitor name.
                    monitorView.showCodeRate("true".equalsIgnoreCase(data));
                    monitorView.showMonitorName("true".equalsIgnoreCase(data));
                    break;
                case UPDATE_CODE_RATE:
                    monitorView.setCodeRate(data);
                    break;
                case UPDATE_FAKER_OSD:
                    monitorView.setFakerOSD(data);
                    break;
            }
        }
    }

    @Override
    public void refreshRealMonitor(int channel, EasyMonitorView monitorView) {
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(channel);
            // Gives channel 1 the same right clip that changeMonitorView sets for it, leaving the
            // left part to the faker view.
            if (channel == 1) {
                monitorView.getMonitor().setClip("right");
            }
            DevicesManage.getInstance().multiReg(mDid, channel, monitorView.getMonitor());
        }

    }

    @Override
    public void release(EasyMonitorView easyMonitorView, Integer channel) {
        // A null view is ignored; otherwise the given channel and monitor pair is unregistered.
        if (easyMonitorView != null) {
            DevicesManage.getInstance().multiUnReg(mDid, channel, easyMonitorView.getMonitor());
        }
    }

}
