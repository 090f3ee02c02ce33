/*
 * Lays out four EasyMonitorView players for one device in four arrangements, and swaps which
 * players show the unclipped key 0 stream and which show the right and left clipped halves
 * registered under keys 10002 and 10003. init builds the players once and then applies the
 * portrait grid. Every later change of arrangement goes through setMonitorPosition, which stores
 * mMonitorPosition and calls showMonitorView. Each show method first calls changeMonitorView to
 * rebind the players, then sizes the groups and players from mWidth or mHeight, and finally resets
 * the drag layout. getRealMonitorMap, fakerMonitorStatus and onClickMonitor all read
 * mMonitorPosition, so they follow whichever pairing the last layout applied.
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
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView.FakerMonitorStatus;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView.MonitorPosition;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class AOVFakerThreeMonitorController extends BaseMonitorController {
    protected DragEnabledLayout mDragLayout;//拖动view

    protected ViewGroup monitorViewGroupDown;//下部分
    protected ViewGroup monitorViewGroupUp;//上部分
    /**
     * Wraps the upper group; the close button hides it and showMonitorView makes it visible again
     * on every relayout.
     */
    protected ViewGroup rlMonitorUp;

    /**
     * Shown only in the landscape float layout; the portrait layouts hide it, and the swapped
     * float layout leaves it as it was.
     */
    private ImageView imgClose;

    public AOVFakerThreeMonitorController(Context mContext, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext, parent, did, isShowMonitorName, listener);
    }

    @Override
    public void init() {
        // With attachToRoot true, the layout is added to mParent and mParent is returned, so the
        // lookups below search inside the parent.
        View monitor = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_easy_aiot_player_view, mParent, true);

        mDragLayout = monitor.findViewById(R.id.drag_layout);
        monitorViewGroupDown = monitor.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = monitor.findViewById(R.id.flow_layout_up);
        rlMonitorUp = monitor.findViewById(R.id.rl_monitor_up);
        imgClose = monitor.findViewById(R.id.img_close_monitor);
        imgClose.setOnClickListener(v -> rlMonitorUp.setVisibility(View.GONE));

        // Builds exactly four players, with 0 and 1 in the lower group and 2 and 3 in the upper
        // one. Every other method indexes monitorViews 0 to 3 by these positions, so this order
        // must be kept.
        for (int i = 0; i < 4; i++) {
            EasyMonitorView monitorView = createMonitorView(i);
            monitorView.getMonitor().setDID(mDid);
            // Only view 0 starts on channel 0 with the tracking-camera name; changeMonitorView
            // rewrites all the names whenever the pairing flips.
            if (i == 0) {
                monitorView.getMonitor().setMchannel(0);
                setDefaultMonitorImage(monitorView, 0);
                showMonitorViewName(monitorView, mContext.getString(R.string.tracking_ball_machine));
            } else {
                showMonitorViewName(monitorView, mContext.getString(R.string.panoramic_gun_machine));
            }

            // View 1 starts hidden; only the swapped landscape layout shows it, splitting the
            // lower area between views 0 and 1.
            if (i == 1) {
                UIUtils.setVisibility(monitorView, false);
            }

            if (i < 2) {
                monitorViewGroupDown.addView(monitorView);
            } else {
                if (i == 2) {
                    setDefaultMonitorImage(monitorView, 0, false);
                } else {
                    setDefaultMonitorImage(monitorView, 0, true);
                }
                // Requests media-overlay Z order for the upper players, which sit over the lower
                // group in both landscape layouts.
                monitorView.getMonitor().setZOrderMediaOverlay(true);
                monitorViewGroupUp.addView(monitorView);
            }

            monitorViews.add(monitorView);
        }

        // The first layout also performs the first channel binding, through
        // changeMonitorView(false).
        setMonitorPosition(MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    @Override
    public void showMonitorView() {
        // Undoes a tap on the close button, so any relayout brings the upper group back.
        if (rlMonitorUp.getVisibility() != View.VISIBLE) {
            rlMonitorUp.setVisibility(View.VISIBLE);
        }

        // Any other position, including MONITOR_LAND_FLOAT_CHANGE, falls through to the swapped
        // landscape layout.
        if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            showPortraitLinear();
        } else if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_GRID) {
            showPortraitGrid();
        } else if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT) {
            showLandscapeFloat();
        } else {
            showLandscapeFloatChange();
        }
    }

    private void showPortraitLinear() {
        changeMonitorView(false);

        // Stacks everything at full width and 16:9: the lower group is one view high, and the
        // upper group below it is two views high. With mWidth 1080, each view is 1080 x 607 (9720
        // / 16, truncated).
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams2.width = mWidth;
        // The height is one view height doubled, so truncation happens first: 607 * 2 = 1214, not
        // 19440 / 16 = 1215.
        layoutParams2.height =  mWidth * 9 / 16 * 2;
        layoutParams2.leftMargin = 0;
        layoutParams2.topMargin = 0;
        // Restores the BELOW rule that the landscape layouts remove, so the upper group returns
        // under the lower one.
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);

        rlMonitorUp.setLayoutParams(layoutParams2);

        int topMargin = ScreenUtils.dip2px(mContext, 20.0f);

        // Sizes all four views, including the hidden view 1.
        for (int i = 0; i < 4; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);

            ViewGroup.LayoutParams layoutParams1 = monitorView.getLayoutParams();
            layoutParams1.width = mWidth;
            layoutParams1.height = mWidth * 9 / 16;

            monitorView.setLayoutParams(layoutParams1);

            monitorView.setMonitorNameTopMargin(topMargin);
        }

        UIUtils.setVisibility(imgClose, false);

        // Every layout method ends by telling the drag layout its orientation and calling
        // restoreChildPosition.
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    private void showPortraitGrid() {
        changeMonitorView(false);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        // Same as the linear layout, except that the upper group is only one view high.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams2.width = mWidth;
        layoutParams2.height =  mWidth * 9 / 16;
        layoutParams2.leftMargin = 0;
        layoutParams2.topMargin = 0;
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);

        rlMonitorUp.setLayoutParams(layoutParams2);

        int topMargin = ScreenUtils.dip2px(mContext, 20.0f);

        for (int i = 0; i < 2; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);

            ViewGroup.LayoutParams layoutParams1 = monitorView.getLayoutParams();
            layoutParams1.width = mWidth;
            layoutParams1.height = mWidth * 9 / 16;

            monitorView.setLayoutParams(layoutParams1);

            monitorView.setMonitorNameTopMargin(topMargin);
        }

        // Views 2 and 3 share the upper row at half width but full 16:9 height, so with mWidth
        // 1080 each is 540 x 607.
        for (int i = 2; i < 4; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);

            ViewGroup.LayoutParams layoutParams1 = monitorView.getLayoutParams();
            layoutParams1.width = mWidth / 2;
            layoutParams1.height = mWidth * 9 / 16;

            monitorView.setLayoutParams(layoutParams1);

            monitorView.setMonitorNameTopMargin(topMargin);
        }

        UIUtils.setVisibility(imgClose, false);

        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }


    //全屏 小窗悬浮
    private void showLandscapeFloat() {
        // View 0 fills the lower area, while views 2 and 3 float over its top edge in a strip that
        // starts one third of mHeight from the left.
        changeMonitorView(false);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        EasyMonitorView monitorView = monitorViews.get(0);
        ViewGroup.LayoutParams layoutParams1 = monitorView.getLayoutParams();
        layoutParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        monitorView.setLayoutParams(layoutParams1);

        monitorView.setMonitorNameTopMargin(ScreenUtils.dip2px(mContext, 40.0f));

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // Sizes come from thirds of mHeight. With mHeight 1920 a third is 640, so the strip is
        // 1280 x 360 (640 * 9 / 16) at left margin 640, and each upper view is 640 wide.
        layoutParams2.width = mHeight / 3 * 2;
        layoutParams2.height = mHeight / 3 * 9 / 16;
        layoutParams2.leftMargin = mHeight / 3;
        layoutParams2.topMargin = 0;
        // Without BELOW, the strip overlaps the lower group instead of sitting under it; the
        // portrait layouts add the rule back.
        layoutParams2.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(layoutParams2);

        for (int i = 2; i < 4; i++) {
            monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams3 = monitorView.getLayoutParams();

            layoutParams3.width = mHeight / 3;
            layoutParams3.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams3);
        }

        UIUtils.setVisibility(imgClose, true);

        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    private void showLandscapeFloatChange() {
        // Views 0 and 1 split the lower area, showing the right and left halves. The upper strip
        // shrinks to one third of mHeight and is pinned at the right edge, holding only view 2
        // because view 3 is hidden.
        changeMonitorView(true);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        for (int i = 0; i < 2; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams1 = monitorView.getLayoutParams();
            // With mHeight 1920, each half is 960 wide.
            layoutParams1.width = mHeight / 2;
            layoutParams1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams1);
        }

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // View 2's own size is not set here, so it keeps the width the previous layout gave it:
        // mHeight / 3 when reached from the float layout. With mHeight 1920 the strip is 640 x 360
        // at left margin 1280.
        layoutParams2.width = mHeight / 3;
        layoutParams2.height = mHeight / 3 * 9 / 16;
        layoutParams2.leftMargin = mHeight - mHeight / 3;
        layoutParams2.topMargin = 0;
        layoutParams2.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(layoutParams2);

        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    @Override
    public void setMonitorPosition(MonitorPosition monitorPosition) {
        // Must be assigned before showMonitorView, which reads mMonitorPosition to choose the
        // layout.
        mMonitorPosition = monitorPosition;
        showMonitorView();
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        // Key 0 maps to whichever view changeMonitorView bound to the unclipped key 0 stream: view
        // 2 when swapped, view 0 otherwise.
        Map<Integer, EasyMonitorView> realMap = new HashMap<>();
        if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            realMap.put(0, monitorViews.get(2));
        } else {
            realMap.put(0, monitorViews.get(0));
        }

        return realMap;
    }

    @Override
    public void onClickMonitor(int position) {
        // In either landscape layout, a tap on view 2 or 3 toggles between the float and swapped
        // layouts and is consumed. Every other tap, and any tap in portrait, goes to the base
        // handler.
        if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT
                || mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            if (position == 2 || position == 3) {
                setMonitorPosition(mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT ? MonitorPosition.MONITOR_LAND_FLOAT_CHANGE : MonitorPosition.MONITOR_LAND_FLOAT);
                return;
            }
        }

        super.onClickMonitor(position);
    }

    private void changeMonitorView(boolean isChange) {
        // Rebinds the players for the normal pairing (false) or the swapped one (true). Each
        // branch first unregisters exactly the registrations the other branch makes, then sets
        // channel and clip, then registers. Throughout, key 0 goes with an empty clip, 10002 with
        // "right" and 10003 with "left".
        Monitor monitor1 = monitorViews.get(0).getMonitor();
        Monitor monitor2 = monitorViews.get(1).getMonitor();
        Monitor monitor3 = monitorViews.get(2).getMonitor();
        Monitor monitor4 = monitorViews.get(3).getMonitor();

        // The listener is told on every call, including the portrait layouts, which pass false.
        if (listener != null) {
            listener.onMonitorLandChanged(isChange);
        }

        if (isChange) {
            // Swapped: views 0 and 1 show the right and left halves under 10002 and 10003, and
            // view 2 takes key 0; view 3 is hidden.
            UIUtils.setVisibility(monitorViews.get(3), false);
            UIUtils.setVisibility(monitor4, false);

            UIUtils.setVisibility(monitorViews.get(1), true);
            UIUtils.setVisibility(monitor2, true);

            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor1);
            DevicesManage.getInstance().unregAVListener(mDid, 10002, monitor3);
            DevicesManage.getInstance().unregAVListener(mDid, 10003, monitor4);

            monitor1.setMchannel(0);
            monitor2.setFakerChannel(0);
            monitor1.setClip("right");

            monitor2.setMchannel(0);
            monitor2.setFakerChannel(0);
            monitor2.setClip("left");

            monitor3.setMchannel(0);
            monitor3.setClip("");

            showMonitorViewName(monitorViews.get(0), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(1), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(2), mContext.getString(R.string.tracking_ball_machine));

            DevicesManage.getInstance().regAVListener(mDid, 10002, monitor1);
            DevicesManage.getInstance().regAVListener(mDid, 10003, monitor2);
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor3);
        } else {
            // Normal: view 0 takes key 0, and views 2 and 3 show the right and left halves; view 1
            // is hidden.
            UIUtils.setVisibility(monitorViews.get(3), true);
            UIUtils.setVisibility(monitor4, true);

            UIUtils.setVisibility(monitorViews.get(1), false);
            UIUtils.setVisibility(monitor2, false);

            DevicesManage.getInstance().unregAVListener(mDid, 10002, monitor1);
            DevicesManage.getInstance().unregAVListener(mDid, 10003, monitor2);
            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor3);

            showMonitorViewName(monitorViews.get(0), mContext.getString(R.string.tracking_ball_machine));
            showMonitorViewName(monitorViews.get(2), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(3), mContext.getString(R.string.panoramic_gun_machine));

            monitor1.setMchannel(0);
            monitor1.setClip("");

            monitor3.setMchannel(0);
            monitor3.setFakerChannel(1);
            monitor3.setClip("right");

            monitor4.setMchannel(1);
            monitor4.setFakerChannel(1);
            monitor4.setClip("left");

            DevicesManage.getInstance().regAVListener(mDid, 0, monitor1);
            DevicesManage.getInstance().regAVListener(mDid, 10002, monitor3);
            DevicesManage.getInstance().regAVListener(mDid, 10003, monitor4);
        }
    }

    @Override
    public void fakerMonitorStatus(int channel, FakerMonitorStatus status, String data) {
        // Only channel 0 is handled. The target pair is the one changeMonitorView bound to 10002
        // and 10003: views 2 and 3 normally, views 0 and 1 when swapped, with monitorView1 always
        // the right half.
        if (channel == 0) {
            EasyMonitorView monitorView1 = monitorViews.get(2);
            EasyMonitorView monitorView2 = monitorViews.get(3);

            if (mMonitorPosition == MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
                monitorView1 = monitorViews.get(0);
                monitorView2 = monitorViews.get(1);
            }
            LogUtils.e("TAG", "channel  " + channel + "   status  " + status + "  data  " + data);
            switch (status) {
                // Re-applies both clips and registers both halves again, with faker channel 0 for
                // each.
                case LOADING:
                    monitorView1.showLoadingProgressBar(true);
                    monitorView1.getMonitor().setMchannel(0);
                    monitorView1.getMonitor().setFakerChannel(0);
                    monitorView1.getMonitor().setClip("right");
                    DevicesManage.getInstance().regAVListener(mDid, 10002, monitorView1.getMonitor());

                    monitorView2.showLoadingProgressBar(true);
                    monitorView2.getMonitor().setMchannel(0);
                    monitorView2.getMonitor().setFakerChannel(0);
                    monitorView2.getMonitor().setClip("left");
                    DevicesManage.getInstance().regAVListener(mDid, 10003, monitorView2.getMonitor());
                    break;
                case OPEN_STEAM_SUCCESS:
                    monitorView1.showLoadingProgressBar(false);
                    monitorView1.showRefresh(false);

                    monitorView2.showLoadingProgressBar(false);
                    monitorView2.showRefresh(false);
                    break;
                case STREAM_TOO_MANY_ONLINE:
                    monitorView1.showTooManyOnline();
                    monitorView1.showLoadingProgressBar(false);

                    monitorView2.showTooManyOnline();
                    monitorView2.showLoadingProgressBar(false);
                    break;
                case FAILED:
                    monitorView1.showLoadingProgressBar(false);
                    monitorView1.showDisconnect();

                    monitorView2.showLoadingProgressBar(false);
                    monitorView2.showDisconnect();
                    break;
                case RELEASE:
                    // Both release paths act on the same two keys the pair was registered under.
                    clearMonitor(monitorView1, 10002);
                    clearMonitor(monitorView2, 10003);
                    break;
                case RELEASE_NOT_CLEAR:
                    clearMonitorNotClearDraw(monitorView1, 10002);
                    clearMonitorNotClearDraw(monitorView2, 10003);
                    break;
                case SHOW_CODE_RATE:
                    // Null data, or any value other than "true" (case ignored), turns both the
                    // code rate and the name off.
                    monitorView1.showCodeRate("true".equalsIgnoreCase(data));
                    monitorView1.showMonitorName("true".equalsIgnoreCase(data));

                    monitorView2.showCodeRate("true".equalsIgnoreCase(data));
                    monitorView2.showMonitorName("true".equalsIgnoreCase(data));
                    break;
                case UPDATE_CODE_RATE:
                    monitorView1.setCodeRate(data);
                    monitorView2.setCodeRate(data);
                    break;
                case UPDATE_FAKER_OSD:
                    // Only the left half, monitorView2, gets the OSD text.
                    monitorView2.setFakerOSD(data);
                    break;
            }
        }
    }

    @Override
    public void refreshRealMonitor(int tabChannel, EasyMonitorView monitorView) {
        // Binds the given view to the device's unclipped key 0 stream, whatever tabChannel is; a
        // null view is ignored.
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(0);
            monitorView.getMonitor().setClip("");
            DevicesManage.getInstance().regAVListener(mDid, 0, monitorView.getMonitor());
        }
    }
}
