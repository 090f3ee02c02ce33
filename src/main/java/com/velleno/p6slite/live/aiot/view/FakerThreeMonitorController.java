/*
 * Drives a four-tile live view for one device, whose monitors are registered with DevicesManage
 * under the keys 0, 1 and 10002, with the key-1 and key-10002 streams cut into "right" and "left"
 * clips. init inflates the layout, builds four EasyMonitorView tiles into a lower and an upper
 * group, and then selects the portrait grid. setMonitorPosition stores the mode and calls
 * showMonitorView, which picks one of four layout methods. Each layout method first calls
 * changeMonitorView to rebind the monitors, then sizes the groups and tiles from mWidth or
 * mHeight. Every method relies on monitorViews holding exactly the four tiles in the order init
 * adds them.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FakerThreeMonitorController extends BaseMonitorController {
    /**
     * Container for both tile groups; setLand and restoreChildPosition are called on it after
     * every relayout.
     */
    protected DragEnabledLayout mDragLayout;
    /**
     * The lower group holds tiles 0 and 1 and the upper group holds tiles 2 and 3.
     */
    protected ViewGroup monitorViewGroupDown, monitorViewGroupUp;
    /**
     * Wrapper around the upper group; this is what gets hidden, shown, sized and repositioned as a
     * whole.
     */
    protected ViewGroup rlMonitorUp;
    private ImageView imgClose;
    /**
     * Index into monitorViews of the tile clicked last; it also drives getCurRealChannel and
     * getCurMonitor.
     */
    protected int curPos = 0;

    public FakerThreeMonitorController(Context mContext, ViewGroup viewGroup, String did, boolean isShowName, OnMonitorListener onMonitorListener) {
        super(mContext, viewGroup, did, isShowName, onMonitorListener);
    }

    @Override
    public void init() {
        // With attachToRoot set to true, inflate returns mParent itself, so the lookups below
        // search the whole parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
        mDragLayout = view.findViewById(R.id.drag_layout);
        monitorViewGroupDown = view.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = view.findViewById(R.id.flow_layout_up);
        rlMonitorUp = view.findViewById(R.id.rl_monitor_up);
        imgClose = view.findViewById(R.id.img_close_monitor);
        // Closing hides tiles 2 and 3, their monitors and their wrapper; showMonitorView brings
        // them back on the next relayout.
        imgClose.setOnClickListener((View v) -> {
            for (int i = 2; i < 4; i++) {
                EasyMonitorView monitorView = monitorViews.get(i);
                UIUtils.setVisibility(monitorView, false);
                UIUtils.setVisibility(monitorView.getMonitor(), false);
            }
            rlMonitorUp.setVisibility(View.GONE);
        });
        // Builds the tiles in a fixed order: 0 and 1 go into the lower group and 2 and 3 into the
        // upper group. Tile 1 starts hidden because it is only used in the swapped landscape mode.
        for (int i = 0; i < 4; i++) {
            EasyMonitorView monitorView = createMonitorView(i);
            monitorView.getMonitor().setDID(mDid);
            if (i == 0) {
                setDefaultMonitorImage(monitorView, 0);
                showMonitorViewName(monitorView, mContext.getString(R.string.tracking_ball_machine));
            } else {
                showMonitorViewName(monitorView, mContext.getString(R.string.panoramic_gun_machine));
            }
            if (i == 1) {
                UIUtils.setVisibility(monitorView, false);
            }
            if (i < 2) {
                monitorViewGroupDown.addView(monitorView);
            } else {
                if (i == 2) {
                    setDefaultMonitorImage(monitorView, 1);
                } else {
                    setDefaultMonitorImage(monitorView, 1);
                }
                // Requests media-overlay Z order for the upper monitors so they draw above the
                // lower tiles when the groups overlap in landscape.
                monitorView.getMonitor().setZOrderMediaOverlay(true);
                monitorViewGroupUp.addView(monitorView);
            }
            monitorViews.add(monitorView);
        }
        // Besides laying out, this first call runs changeMonitorView(false), which does the
        // initial channel registration for tiles 0, 2 and 3.
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    @Override
    public void showMonitorView() {
        // Undoes the close button: the upper panel and tiles 2 and 3 become visible again before
        // any layout is applied.
        if (rlMonitorUp.getVisibility() != View.VISIBLE) {
            rlMonitorUp.setVisibility(View.VISIBLE);
            for (int i = 2; i < 4; i++) {
                EasyMonitorView monitorView = monitorViews.get(i);
                UIUtils.setVisibility(monitorView, true);
                UIUtils.setVisibility(monitorView.getMonitor(), true);
            }
        }
        // Any mode other than the three named ones, in practice MONITOR_LAND_FLOAT_CHANGE, falls
        // to the swapped landscape layout.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            showPortraitLinear();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            showPortraitGrid();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT) {
            showLandscapeFloat();
        } else {
            showLandscapeFloatChange();
        }
    }

    /**
     * Stacks the tiles in one column, each mWidth wide at 16:9. For example, with mWidth 1080 each
     * tile is 1080*9/16 = 607 px tall, and the upper wrapper is 607*2 = 1214 px tall so that tiles
     * 2 and 3 fit one under the other.
     */
    private void showPortraitLinear() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = mWidth;
        paramsDown.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mWidth;
        paramsUp.height = (mWidth * 9 / 16) * 2;
        paramsUp.leftMargin = 0;
        paramsUp.topMargin = 0;
        // The BELOW rule places the upper panel under the lower group; the landscape layouts
        // remove it so the panel can float on top.
        paramsUp.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(paramsUp);

        int textTopDip = ScreenUtils.dip2px(mContext, 20);
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
            params.width = mWidth;
            params.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(params);
            easyMonitorView.setMonitorNameTopMargin(textTopDip);
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Same layout as the linear one, except that the upper wrapper is one tile tall and tiles 2
     * and 3 sit side by side at half width. For example, with mWidth 1080 each of them is 540 px
     * wide and 607 px tall.
     */
    private void showPortraitGrid() {
        changeMonitorView(false);

        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = mWidth;
        paramsDown.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mWidth;
        paramsUp.height = mWidth * 9 / 16;
        paramsUp.leftMargin = 0;
        paramsUp.topMargin = 0;
        paramsUp.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(paramsUp);

        int textTopDip = ScreenUtils.dip2px(mContext, 20);
        for (int i = 0; i < 2; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
            params.width = mWidth;
            params.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(params);
            easyMonitorView.setMonitorNameTopMargin(textTopDip);
        }

        for (int i = 2; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
            params.width = mWidth / 2;
            params.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(params);
            easyMonitorView.setMonitorNameTopMargin(textTopDip);
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Tile 0 fills the screen and the upper wrapper floats across the top right. With mHeight 1920
     * the wrapper is 640*2 = 1280 px wide, 640*9/16 = 360 px tall and offset 640 px from the left,
     * and tiles 2 and 3 are 640 px wide each. This assumes mHeight is the long side in landscape.
     */
    private void showLandscapeFloat() {
        changeMonitorView(false);

        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsDown.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        EasyMonitorView easyMonitorView = monitorViews.get(0);
        ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        easyMonitorView.setLayoutParams(params);
        easyMonitorView.setMonitorNameTopMargin(ScreenUtils.dip2px(mContext, 40));

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mHeight / 3 * 2;
        paramsUp.height = mHeight / 3 * 9 / 16;
        paramsUp.leftMargin = mHeight / 3;
        paramsUp.topMargin = 0;
        // Without this removal, the BELOW rule left from a portrait layout would still push the
        // floating panel under the full-screen group.
        paramsUp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(paramsUp);

        for (int i = 2; i < 4; i++) {
            EasyMonitorView easyMonitorView1 = monitorViews.get(i);
            ViewGroup.LayoutParams params1 = easyMonitorView1.getLayoutParams();
            params1.width = mHeight / 3;
            params1.height = ViewGroup.LayoutParams.MATCH_PARENT;

            easyMonitorView1.setLayoutParams(params1);
        }
        UIUtils.setVisibility(imgClose, true);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Swapped landscape: changeMonitorView(true) moves the key-10002 stream to tile 1, and tiles 0
     * and 1 split the screen in half. The single visible upper tile sits in the top-right corner.
     * With mHeight 1920 each lower tile is 960 px wide, and the wrapper is 640 by 360 px at left
     * margin 1920 - 640 = 1280.
     */
    private void showLandscapeFloatChange() {
        changeMonitorView(true);
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsDown.height = ViewGroup.LayoutParams.MATCH_PARENT;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        for (int i = 0; i < 2; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
            params.width = mHeight / 2;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(params);
        }

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mHeight / 3;
        paramsUp.height = mHeight / 3 * 9 / 16;
        paramsUp.leftMargin = mHeight - mHeight / 3;
        paramsUp.topMargin = 0;
        paramsUp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(paramsUp);

        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        // The mode must be stored before showMonitorView, because that method dispatches on
        // mMonitorPosition; the listener is told only after the relayout.
        mMonitorPosition = monitorPosition;
        showMonitorView();
        if (listener != null) {
            listener.onMonitorDiff();
        }
    }

    @Override
    public void refreshPtz(int channel, boolean isLand) {

    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> map = new HashMap<>();
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            map.put(0, monitorViews.get(2));
            map.put(1, monitorViews.get(0));
        } else {
            map.put(0, monitorViews.get(0));
            map.put(1, monitorViews.get(2));
        }
        return map;
    }

    @Override
    public List<EasyMonitorView> getOnlineMonitorViews() {
        List<EasyMonitorView> list = new ArrayList<>();
        Map<Integer, EasyMonitorView> map = getRealMonitorMap();
        list.addAll(map.values());
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            list.add(monitorViews.get(1));
        } else {
            list.add(monitorViews.get(3));
        }
        return list;
    }

    /**
     * 跨通道切换方向
     */
    private void changeMonitorView(boolean isChangeChannel) {
        Monitor monitor1 = monitorViews.get(0).getMonitor();
        Monitor monitor2 = monitorViews.get(1).getMonitor();
        Monitor monitor3 = monitorViews.get(2).getMonitor();
        Monitor monitor4 = monitorViews.get(3).getMonitor();

        if (listener != null) {
            listener.onMonitorLandChanged(isChangeChannel);
        }
        if (isChangeChannel) {
            // Swapped arrangement: tile 1 replaces tile 3 as the faker-channel "left" view, tile 0
            // takes the key-1 "right" clip and tile 2 takes key 0.
            UIUtils.setVisibility(monitorViews.get(3), false);
            UIUtils.setVisibility(monitor4, false);
            UIUtils.setVisibility(monitorViews.get(1), true);
            UIUtils.setVisibility(monitor2, true);

            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor1);
            DevicesManage.getInstance().unregAVListener(mDid, 1, monitor3);
            DevicesManage.getInstance().unregAVListener(mDid, 10002, monitor4);

            monitor1.setMchannel(1);
            monitor1.setFakerChannel(-1);
            monitor1.setClip("right");

            monitor2.setMchannel(1);
            monitor2.setFakerChannel(1);
            monitor2.setClip("left");

            monitor3.setMchannel(0);
            monitor3.setFakerChannel(-1);
            monitor3.setClip("");

            showMonitorViewName(monitorViews.get(0), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(1), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(2), mContext.getString(R.string.tracking_ball_machine));

            DevicesManage.getInstance().regAVListener(mDid, 1, monitor1);
            DevicesManage.getInstance().regAVListener(mDid, 10002, monitor2);
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor3);

        } else {
            // Normal arrangement: tile 0 shows key 0, tile 2 shows the key-1 "right" clip and tile
            // 3 shows the key-10002 "left" clip, while tile 1 is hidden.
            UIUtils.setVisibility(monitorViews.get(3), true);
            UIUtils.setVisibility(monitor4, true);
            UIUtils.setVisibility(monitorViews.get(1), false);
            UIUtils.setVisibility(monitor2, false);

            DevicesManage.getInstance().unregAVListener(mDid, 1, monitor1);
            DevicesManage.getInstance().unregAVListener(mDid, 10002, monitor2);
            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor3);

            showMonitorViewName(monitorViews.get(0), mContext.getString(R.string.tracking_ball_machine));
            showMonitorViewName(monitorViews.get(2), mContext.getString(R.string.panoramic_gun_machine));
            showMonitorViewName(monitorViews.get(3), mContext.getString(R.string.panoramic_gun_machine));

            monitor1.setMchannel(0);
            monitor1.setFakerChannel(-1);
            monitor1.setClip("");
            monitor3.setMchannel(1);
            monitor3.setFakerChannel(-1);
            monitor3.setClip("right");
            monitor4.setMchannel(1);
            monitor4.setFakerChannel(1);
            monitor4.setClip("left");

            DevicesManage.getInstance().regAVListener(mDid, 0, monitor1);
            DevicesManage.getInstance().regAVListener(mDid, 1, monitor3);
            DevicesManage.getInstance().regAVListener(mDid, 10002, monitor4);
        }
    }

    @Override
    public void fakerMonitorStatus(int channel, EasyAiotMonitorView.FakerMonitorStatus status, String data) {
        // Only status for channel 1 is handled, and it is applied to the tile carrying the
        // key-10002 stream, whose index depends on the mode as in getOnlineMonitorViews.
        if (channel != 1) return;
        EasyMonitorView immediateMonitorView = null;
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            immediateMonitorView = monitorViews.get(1);
        } else {
            immediateMonitorView = monitorViews.get(3);
        }
        LogUtils.e("TAG", "channel  " + channel + "   status  " + status + "  data  " + data);
        switch (status) {
            case LOADING:
                immediateMonitorView.showLoadingProgressBar(true);
                // On loading, the monitor's channel settings are reset and it is registered again
                // under key 10002, so a restarted stream reaches this tile.
                immediateMonitorView.getMonitor().setMchannel(1);
                immediateMonitorView.getMonitor().setFakerChannel(1);
                DevicesManage.getInstance().regAVListener(mDid, 10002, immediateMonitorView.getMonitor());
                break;
            case OPEN_STEAM_SUCCESS:
                immediateMonitorView.showLoadingProgressBar(false);
                immediateMonitorView.showRefresh(false);
                break;
            case STREAM_TOO_MANY_ONLINE:
                immediateMonitorView.showTooManyOnline();
                immediateMonitorView.showLoadingProgressBar(false);
                break;
            case FAILED:
                immediateMonitorView.showLoadingProgressBar(false);
                immediateMonitorView.showDisconnect();
                break;
            case RELEASE:
                clearMonitor(immediateMonitorView, 10002);
                break;
            case RELEASE_NOT_CLEAR:
                clearMonitorNotClearDraw(immediateMonitorView, 10002);
                break;
            case SHOW_CODE_RATE:
                // Any data other than "true" (compared ignoring case, including null) hides both
                // the code rate and the name.
                immediateMonitorView.showCodeRate("true".equalsIgnoreCase(data));
                immediateMonitorView.showMonitorName("true".equalsIgnoreCase(data));
                break;
            case UPDATE_CODE_RATE:
                immediateMonitorView.setCodeRate(data);
                break;
            case UPDATE_FAKER_OSD:
                immediateMonitorView.setFakerOSD(data);
                break;
        }
    }

    @Override
    public void refreshRealMonitor(int curRealChannel, EasyMonitorView monitorView) {
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(curRealChannel);
            if (curRealChannel == 1) {
                monitorView.getMonitor().setClip("right");
            }
            DevicesManage.getInstance().regAVListener(mDid, curRealChannel, monitorView.getMonitor());
        }
    }

    @Override
    public void onClickMonitor(int position) {
        curPos = position;
        // In either landscape mode, clicking an upper tile (position 2 or 3) toggles between the
        // two landscape modes instead of selecting it. curPos is still updated above.
        if ((mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE)
                && (position == 2 || position == 3)) {
            setMonitorPosition(mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT
                    ? EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE
                    : EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            // Any other click selects exactly the clicked tile, deselects the rest and reports
            // only the selected tile to the listener.
            for (int i = 0; i < monitorViews.size(); i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                if (curPos == i) {
                    easyMonitorView.setSelected(true);
                    if (listener != null) {
                        listener.onMonitorClicked(easyMonitorView);
                    }
                } else {
                    easyMonitorView.setSelected(false);
                }
            }
        }
    }

    @Override
    protected int getCurRealChannel() {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            if (curPos == 2) {
                return 0;
            }
            return 1;
        }
        if (curPos == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getCurPos() {
        return curPos;
    }

    @Override
    protected Monitor getCurMonitor() {
        // curPos must be a valid index from 0 to 3; it starts at 0 and is only set through
        // onClickMonitor.
        EasyMonitorView easyMonitorView = monitorViews.get(curPos);
        return easyMonitorView.getMonitor();
    }

}
