/*
 * Lays out one NVR device's channels as a square grid of player tiles: 1, 4, 9 or 16 at a time,
 * with curChannel being the selected channel. Each show method picks the page of channels that
 * contains curChannel and builds fresh tiles for it. It then hands old and new lists to
 * changeMonitor, which removes the old tiles and closes their streams through the callback. After
 * that it resizes the grid and adds the new tiles, opening their streams. Swipes move curChannel
 * by one page. Double taps toggle between a single channel and the last multi-channel layout kept
 * in preType. onMeasure gives each tile an equal share of the width and height.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.four.callback.OnNvrMonitorViewCallback;
import com.velleno.p6slite.live.model.MonitorInfo;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.monitor.MonitorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyNvrMonitorView extends GridLayout {
    private OnNvrMonitorViewCallback callback;
    /**
     * Holds the tiles currently shown, in channel order; it is cleared and refilled on every
     * layout change and emptied by release.
     */
    private final List<MonitorInfo> monitorList = new ArrayList<>();
    private int channelSize;

    private int curChannel;
    private String curDid;
    private boolean isFirst = true;
    private boolean isPlayback = false;
    /**
     * curType is the channels per page; preType keeps the last layout other than ONE so a double
     * tap in single view can go back to it.
     */
    private int curType = TYPE_CHANNEL.FOUR;
    private int preType = TYPE_CHANNEL.FOUR;

    /**
     * Fling directions: RIGHT moves to the previous page and LEFT to the next.
     */
    private final int RIGHT = 0;
    private final int LEFT = 1;
    private MonitorUtils monitorUtils;
    private boolean isLand = false;

    public void setCallback(OnNvrMonitorViewCallback callback) {
        this.callback = callback;
    }

    public static class TYPE_CHANNEL {

        public static final int ONE = 1;

        public static final int FOUR = 4;

        public static final int NINE = 9;

        public static final int HEX = 16;
    }

    private final Context mContext;

    public EasyNvrMonitorView(Context context) {
        this(context, null);
    }

    public EasyNvrMonitorView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        monitorUtils = new MonitorUtils();
    }

    public void init(int channel, String did, int checkedChannel, boolean isPlayback) {
        channelSize = channel;
        curChannel = checkedChannel;
        curDid = did;
        this.isPlayback = isPlayback;
        // Every init starts from the four-channel layout, whatever layout was shown before.
        curType = TYPE_CHANNEL.FOUR;
        showChannelController();
    }

    private void setCurSize(int size) {
        // The value passed is the grid's side length, so 2 gives a 2x2 grid.
        setColumnCount(size);
        setRowCount(size);
    }

    public void showOneChannel() {
        if (curType != TYPE_CHANNEL.ONE) {
            // preType is only updated when leaving another layout, so repeated calls in single
            // view keep the earlier multi-channel layout.
            preType = curType;
        }
        curType = TYPE_CHANNEL.ONE;

        List<MonitorInfo> newMonitors = new ArrayList<>();
        newMonitors.add(createMonitorView(curChannel));
        List<MonitorInfo> oldMonitors = new ArrayList<>(monitorList);
        monitorList.clear();
        // The sort is applied to the new list before it is copied into monitorList and handed to
        // changeMonitor.
        Collections.sort(newMonitors, (o1, o2) -> o1.channel - o2.channel);
        monitorList.addAll(newMonitors);
        changeMonitor(newMonitors, oldMonitors, 1);
    }

    public void showFourChannel() {
        if (curType != TYPE_CHANNEL.FOUR) {
            preType = curType;
        }
        curType = TYPE_CHANNEL.FOUR;

        // Integer division rounds down to the first channel of the page: curChannel 6 gives 6/4*4
        // = 4, so channels 4 to 7 are built.
        int startIndex = curChannel / TYPE_CHANNEL.FOUR * TYPE_CHANNEL.FOUR;
        List<MonitorInfo> newMonitors = new ArrayList<>();
        for (int i = startIndex; i < startIndex + TYPE_CHANNEL.FOUR; i++) {
            newMonitors.add(createMonitorView(i));
        }
        // Keeps curChannel inside the page. For a negative value such as -1, the division gives
        // startIndex 0, so curChannel becomes 0.
        if (curChannel < startIndex || curChannel >= startIndex + TYPE_CHANNEL.FOUR) {
            curChannel = startIndex;
        }
        List<MonitorInfo> oldMonitors = new ArrayList<>(monitorList);
        monitorList.clear();
        monitorList.addAll(newMonitors);
        changeMonitor(newMonitors, oldMonitors, 2);
    }

    public void showNineChannel() {
        if (curType != TYPE_CHANNEL.NINE) {
            preType = curType;
        }
        curType = TYPE_CHANNEL.NINE;

        // Same paging as the four-channel view: curChannel 10 gives 10/9*9 = 9, so channels 9 to
        // 17 are built.
        int startIndex = curChannel / TYPE_CHANNEL.NINE * TYPE_CHANNEL.NINE;
        List<MonitorInfo> newMonitors = new ArrayList<>();
        for (int i = startIndex; i < startIndex + TYPE_CHANNEL.NINE; i++) {
            newMonitors.add(createMonitorView(i));
        }
        if (curChannel < startIndex || curChannel >= startIndex + TYPE_CHANNEL.NINE) {
            curChannel = startIndex;
        }
        List<MonitorInfo> oldMonitors = new ArrayList<>(monitorList);
        monitorList.clear();
        monitorList.addAll(newMonitors);
        changeMonitor(newMonitors, oldMonitors, 3);
    }

    public void showHexChannel() {
        if (curType != TYPE_CHANNEL.HEX) {
            preType = curType;
        }
        curType = TYPE_CHANNEL.HEX;

        List<MonitorInfo> newMonitors = new ArrayList<>();
        // curChannel 20 gives 20/16*16 = 16, so channels 16 to 31 are built.
        int startIndex = curChannel / TYPE_CHANNEL.HEX * TYPE_CHANNEL.HEX;
        for (int i = startIndex; i < startIndex + TYPE_CHANNEL.HEX; i++) {
            newMonitors.add(createMonitorView(i));
        }
        if (curChannel < startIndex || curChannel >= startIndex + TYPE_CHANNEL.HEX) {
            curChannel = startIndex;
        }
        List<MonitorInfo> oldMonitors = new ArrayList<>(monitorList);
        monitorList.clear();
        monitorList.addAll(newMonitors);
        changeMonitor(newMonitors, oldMonitors, 4);
    }

    private MonitorInfo createMonitorView(int channel) {
        EasyMonitorView view = new EasyMonitorView(mContext);
        // Only the tile for the current channel starts selected; onMonitorClick moves the
        // selection later.
        view.setSelected(curChannel == channel);
        return new MonitorInfo(channel, view);
    }

    /**
     * Old streams are closed before new ones are opened, and type is the grid side length (1 to
     * 4), not the channel count.
     */
    private void changeMonitor(List<MonitorInfo> newMonitors, List<MonitorInfo> oldMonitors, int type) {
        for (MonitorInfo info : oldMonitors) {
            removeView(info.monitorView);
            if (callback != null) callback.closeVideoStream(info.monitorView, info.channel);
        }
        // The grid is resized only after the old tiles are removed and before the new ones are
        // added.
        setCurSize(type);
        for (MonitorInfo info : newMonitors) {
            addView(info.monitorView);
            if (callback != null) callback.openVideoStream(info.monitorView, info.channel);
            // Default images are set only during the first layout after construction, and never in
            // playback mode.
            if (isFirst && !isPlayback) {
                monitorUtils.setDefaultMonitorImage(info.monitorView, curDid, info.channel);
            }
        }
        isFirst = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // In landscape, the screen height replaces the measured height, so tiles split the whole
        // screen vertically.
        if (isLand) {
            height = ScreenUtils.getScreenHeight(mContext);
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            // Each tile gets an equal share based on the child count: with 4 children and a
            // 1080x720 area, every tile is 540x360. Other counts leave the layout params
            // unchanged.
            switch (count) {
                case 1:
                    layoutParams.width = width;
                    layoutParams.height = height;
                    break;
                case 4:
                    layoutParams.width = width / 2;
                    layoutParams.height = height / 2;
                    break;
                case 9:
                    layoutParams.width = width / 3;
                    layoutParams.height = height / 3;
                    break;
                case 16:
                    layoutParams.width = width / 4;
                    layoutParams.height = height / 4;
                    break;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    public int getCurChannel() {
        return curChannel;
    }

    public void onFlingDo(int fling) {
        int tCurChannel = curChannel;
        int tCurType = curType;
        // tIsCur is the first channel of the current page, which is the same paging as the show
        // methods.
        int tIsCur = tCurChannel / tCurType * tCurType;
        int tSize = channelSize;
        // Going back requires a page before this one. For example, with type 4 and channel 6, the
        // page start is 4 and 4-4 = 0 >= 0, so curChannel becomes 2 and page 0 to 3 is shown.
        if ((tIsCur - tCurType) >= 0 && fling == RIGHT) {
            curChannel = tCurChannel - tCurType;
            showChannelController();
        } else if (tIsCur < tSize - 1 && (tCurChannel + tCurType) < tSize && fling == LEFT) {
            curChannel = tCurChannel + tCurType;
            showChannelController();
        }
    }

    public void showChannelController() {
        // Rebuilds the grid for the current layout type and curChannel; any other curType value
        // does nothing.
        switch (curType) {
            case TYPE_CHANNEL.ONE:
                showOneChannel();
                break;
            case TYPE_CHANNEL.FOUR:
                showFourChannel();
                break;
            case TYPE_CHANNEL.NINE:
                showNineChannel();
                break;
            case TYPE_CHANNEL.HEX:
                showHexChannel();
                break;
        }
    }

    public void release() {
        List<MonitorInfo> oldMonitors = new ArrayList<>(monitorList);
        monitorList.clear();
        for (MonitorInfo info : oldMonitors) {
            removeView(info.monitorView);
            if (callback != null) callback.closeVideoStream(info.monitorView, info.channel);
        }
    }

    public void setLand(boolean land) {
        isLand = land;
    }

    public List<MonitorInfo> getMonitorList() {
        return monitorList;
    }

    public Monitor getCurMonitor() {
        if (monitorList != null) {
            // Looks up the list by position curChannel, not by channel number. If that position is
            // out of range and exactly one tile is shown, that tile's Monitor is returned;
            // otherwise the result is null.
            if (monitorList.size() > curChannel && monitorList.get(curChannel) != null) {
                return monitorList.get(curChannel).monitorView.getMonitor();
            } else if (monitorList.size() == 1) {
                return monitorList.get(0).monitorView.getMonitor();
            }
        }
        return null;
    }

    public int getCurType() {
        return curType;
    }

    public void onDoubleTap(int i) {
        // curChannel is assigned before the range check, so it keeps i even when the toast is
        // shown and nothing else changes.
        curChannel = i;
        if (curType != TYPE_CHANNEL.ONE) {
            if (curChannel > channelSize) {
                ToastUtil.showToast(mContext.getString(R.string.channel_list_null));
                return;
            }
            showOneChannel();
        } else {
            // From single view, the layout remembered in preType is rebuilt on the page that
            // contains the tapped channel.
            curType = preType;
            showChannelController();
        }
    }

    public void onMonitorClick(int channel) {
        for (MonitorInfo info : monitorList) {
            // Clears the selection on the previously current tile and sets it on the clicked tile
            // in a single pass, then records the new channel.
            if (info.channel == curChannel) {
                info.monitorView.setSelected(false);
            }
            if (info.channel == channel) {
                info.monitorView.setSelected(true);
            }
        }
        curChannel = channel;
    }

    public void showCodeRate(boolean isShow) {
        for (MonitorInfo info : monitorList) {
            info.monitorView.showCodeRate(isShow);
        }
    }

    public void setCurChannel(int channel) {
        curChannel = channel;
    }
}
