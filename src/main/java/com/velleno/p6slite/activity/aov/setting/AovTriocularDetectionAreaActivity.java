/*
 * Configures a detection polygon for each channel of a three-channel device that is shown as a
 * grid of three monitors. On start it snapshots the grid constraints, binds the same tap gestures
 * to each monitor cell and each area overlay, selects the first cell, and fetches the polygon of
 * every supported channel. A single tap selects a cell with a green border. A double tap toggles
 * fullscreen for that cell, refetches its polygon and only then shows its drawing overlay. Save
 * and clear act only on the fullscreen channel and write its polygon back to the device, and all
 * three polygons are returned to the caller; a cell index i maps to channel i + 1.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.area.BaseCCTVGridAreaActivity;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AOV 三目通道警戒区域配置页
 * 复用 BaseCCTVGridAreaActivity 的三目布局和监视器加载能力，区域配置复用 PolygonConfig
 */
public class AovTriocularDetectionAreaActivity extends BaseCCTVGridAreaActivity {

    /**
     * Channel numbers sent to the device; cell index 0..2 maps to these, e.g. index 2 gives
     * CHANNEL_3.
     */
    private static final int CHANNEL_1 = 1;
    private static final int CHANNEL_2 = 2;
    private static final int CHANNEL_3 = 3;
    /**
     * Latest fetched or edited polygon per channel; stays null until a fetch answers or
     * ensurePolygon creates an empty one, and is handed back in setBackResult.
     */
    private PolygonConfig mPolygon1;
    private PolygonConfig mPolygon2;
    private PolygonConfig mPolygon3;
    /**
     * Drawing overlays created in getAreaViewList; they stay GONE except the one for the
     * fullscreen channel.
     */
    private PolygonDragView mAreaView1;
    private PolygonDragView mAreaView2;
    private PolygonDragView mAreaView3;

    /**
     * Grid container whose constraints are swapped for fullscreen; if the layout has no such view,
     * toggleFullscreen returns early and fullscreen never happens.
     */
    private ConstraintLayout mGridContent;
    /** 初始网格约束集，用于退出全屏时恢复 */
    private ConstraintSet mGridNormalSet;
    /** 当前是否处于全屏模式（选中单路后隐藏其他路，只显示该路全屏） */
    private boolean mIsFullscreen;
    /** 当前被放大的监视器索引，-1 表示未放大 */
    private int mFullscreenIndex = -1;
    /** 当前选中的监视器索引，用于单击选中高亮与双击放大 */
    private int mSelectedIndex = 0;

    @Override
    protected List<Integer> getChannelList() {
        return Arrays.asList(CHANNEL_1, CHANNEL_2, CHANNEL_3);
    }

    @Override
    public void setUpView() {
        super.setUpView();
        mGridContent = findViewById(R.id.layout_monitor_area_aiot_grid3_content);
        if (mGridContent != null) {
            // The snapshot is taken before any fullscreen change, so restoreGridConstraints
            // returns to exactly this layout.
            mGridNormalSet = new ConstraintSet();
            mGridNormalSet.clone(mGridContent);
        }
        initGesture();
        if (mGridContent != null) {
            // Posted to the container's queue so the initial selection border is applied after the
            // current setup has run.
            mGridContent.post(() -> selectMonitor(0));
        }
    }

    /** 给三个监视器单元和区域绘制层绑定同一套手势（单击选中、双击放大） */
    private void initGesture() {
        // Bounded by the shorter list so index i is valid for both rlAreaList and mMonitorList.
        int count = Math.min(rlAreaList.size(), mMonitorList.size());
        for (int i = 0; i < count; i++) {
            final int index = i;
            // One detector per cell, shared by the monitor and the cell container, so a tap on
            // either resolves to the same index.
            GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    selectMonitor(index);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    handleDoubleTap(index);
                    return true;
                }
            });
            Monitor monitor = mMonitorList.get(i);
            if (monitor != null) {
                // support_zoom is cleared on the monitor before its touch listener is replaced by
                // the detector.
                monitor.support_zoom = false;
                // The monitor's touch result is the detector's result, so events the detector
                // consumes stop at the monitor.
                monitor.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
            }
            ViewGroup rlArea = rlAreaList.get(i);
            if (rlArea != null) {
                // Returning false lets the event keep its normal dispatch after the detector has
                // seen it.
                rlArea.setOnTouchListener((v, event) -> {
                    gestureDetector.onTouchEvent(event);
                    return false;
                });
            }
        }
    }

    /** 选中指定索引的监视器并更新高亮 */
    private void selectMonitor(int index) {
        // An out-of-range index is ignored and the previous selection and border stay.
        if (index < 0 || index >= rlAreaList.size()) return;
        mSelectedIndex = index;
        updateSelectedBorder();
    }

    /** 给当前选中的单元添加绿色描边，其他单元清除 */
    private void updateSelectedBorder() {
        float density = getResources().getDisplayMetrics().density;
        // One density-independent pixel, rounded and never below 1 px; e.g. density 2.75 gives 3
        // px, density 0.4 rounds to 0 and is raised to 1.
        int strokeWidth = Math.max(1, Math.round(density));
        for (int i = 0; i < rlAreaList.size(); i++) {
            ViewGroup rlArea = rlAreaList.get(i);
            if (rlArea == null) continue;
            // Every cell gets a fresh foreground; unselected cells get a transparent one with no
            // stroke, which removes an earlier highlight.
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            if (i == mSelectedIndex) {
                border.setStroke(strokeWidth, Color.GREEN);
            }
            rlArea.setForeground(border);
        }
    }

    /** 双击放大：选中并进入/退出全屏 */
    private void handleDoubleTap(int index) {
        selectMonitor(index);
        if (index >= 0 && index < mMonitorList.size()) {
            Monitor monitor = mMonitorList.get(index);
            if (monitor != null) {
                // setZoomOut is called on the tapped monitor before the layout is changed.
                monitor.setZoomOut();
            }
        }
        // Toggles whatever the current state is; in fullscreen only the enlarged cell is visible,
        // so a double tap there exits.
        toggleFullscreen(index);
    }

    @Override
    protected void initData() {
        if (tvTips != null) {
            tvTips.setText(getString( R.string.g94w_operate_area_tip1));
        }
        // Each supported channel is fetched with its own loading indicator; an unsupported channel
        // keeps a null polygon.
        if (isPolygonRegionSupported(CHANNEL_1)) {
            getPolygon(CHANNEL_1);
        }
        if (isPolygonRegionSupported(CHANNEL_2)) {
            getPolygon(CHANNEL_2);
        }
        if (isPolygonRegionSupported(CHANNEL_3)) {
            getPolygon(CHANNEL_3);
        }
    }

    @Override
    protected List<View> getAreaViewList() {
        // List order is index 0, 1, 2, i.e. channels 1, 2, 3, matching the cell order used
        // everywhere else.
        List<View> viewList = new ArrayList<>();
        mAreaView1 = buildAreaView("AreaView1", CHANNEL_1);
        mAreaView2 = buildAreaView("AreaView2", CHANNEL_2);
        mAreaView3 = buildAreaView("AreaView3", CHANNEL_3);
        viewList.add(mAreaView1);
        viewList.add(mAreaView2);
        viewList.add(mAreaView3);
        // Overlays start hidden and are shown only in fullscreen through setSingleAreaViewVisible.
        setAllAreaViewVisibility(View.GONE);
        attachGestureToAreaViews();
        return viewList;
    }

    /** 给区域绘制层绑定手势，使单击选中、双击放大 */
    private void attachGestureToAreaViews() {
        attachGestureToAreaView(mAreaView1, 0);
        attachGestureToAreaView(mAreaView2, 1);
        attachGestureToAreaView(mAreaView3, 2);
    }

    private void attachGestureToAreaView(PolygonDragView areaView, final int index) {
        // Indexes are checked against getMonitorCount, which is 3 here.
        if (areaView == null || index < 0 || index >= getMonitorCount()) return;
        GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                selectMonitor(index);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                handleDoubleTap(index);
                return true;
            }
        });
        // Returning false leaves the overlay's own touch handling, adding and dragging points,
        // active alongside the gestures.
        areaView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });
    }

    private PolygonDragView buildAreaView(String tag, int channel) {
        PolygonDragView areaView = new PolygonDragView(mContext);
        areaView.setViewTag(tag);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 8-point limit matches the upper bound that collectAndValidate enforces.
        areaView.setMaxPoint(8);
        areaView.setAddPointOnSingleTapConfirmed(true);
        // Point editing is enabled only when the channel supports polygon regions.
        areaView.setTouchEnabled(isPolygonRegionSupported(channel));
        areaView.setLayoutParams(layoutParams);
        return areaView;
    }

    /** 设置三个区域绘制层的显隐 */
    private void setAllAreaViewVisibility(int visibility) {
        if (mAreaView1 != null) mAreaView1.setVisibility(visibility);
        if (mAreaView2 != null) mAreaView2.setVisibility(visibility);
        if (mAreaView3 != null) mAreaView3.setVisibility(visibility);
    }

    private void setSingleAreaViewVisible(int index) {
        // Hides all overlays first, so at most the requested one ends up visible.
        setAllAreaViewVisibility(View.GONE);
        PolygonDragView areaView = getAreaViewByIndex(index);
        if (areaView == null) return;
        int channel = index + 1;
        // For an unsupported channel the overlays stay hidden.
        if (!isPolygonRegionSupported(channel)) return;
        areaView.setVisibility(View.VISIBLE);
        PolygonConfig polygon = getPolygonByIndex(index);
        if (polygon != null) {
            // Points are applied through post so they land after the visibility change has been
            // processed by the view.
            areaView.post(() -> areaView.updatePoints(polygon.Point));
        }
    }

    private PolygonDragView getAreaViewByIndex(int index) {
        if (index == 0) return mAreaView1;
        if (index == 1) return mAreaView2;
        if (index == 2) return mAreaView3;
        return null;
    }

    private PolygonConfig getPolygonByIndex(int index) {
        if (index == 0) return mPolygon1;
        if (index == 1) return mPolygon2;
        if (index == 2) return mPolygon3;
        return null;
    }

    private void getPolygon(int channel) {
        getPolygon(channel, true, null);
    }

    private void getPolygon(int channel, boolean showLoading, Runnable onFinish) {
        if (showLoading) {
            beginLoading();
        }
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, channel, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent callbackIntent) {
                // A reply that does not convert becomes an empty PolygonConfig, so the channel's
                // field is non-null after any answered fetch.
                PolygonConfig polygon = ModelConverter.convertXml(result, PolygonConfig.class);
                if (polygon == null) {
                    polygon = new PolygonConfig();
                }
                setPolygonByChannel(channel, polygon);
                updateViewPointsByChannel(channel, polygon);
                if (showLoading) {
                    endLoading();
                }
                // onFinish runs on the result, timeout and response-status paths alike, so the
                // fullscreen overlay is shown even when the fetch fails.
                if (onFinish != null) {
                    onFinish.run();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (showLoading) {
                    endLoading();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent callbackIntent) {
                boolean result = super.onResponseStatus(status, callbackIntent);
                if (showLoading) {
                    endLoading();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
                return result;
            }
        });
    }

    private void setPolygonByChannel(int channel, PolygonConfig polygon) {
        if (channel == CHANNEL_1) {
            mPolygon1 = polygon;
        } else if (channel == CHANNEL_2) {
            mPolygon2 = polygon;
        } else if (channel == CHANNEL_3) {
            mPolygon3 = polygon;
        }
    }

    private void updateViewPointsByChannel(int channel, PolygonConfig polygon) {
        // A channel other than 1 to 3 yields no view and the update is skipped.
        PolygonDragView areaView = channel == CHANNEL_1 ? mAreaView1 : (channel == CHANNEL_2 ? mAreaView2 : (channel == CHANNEL_3 ? mAreaView3 : null));
        if (areaView == null || polygon == null) return;
        areaView.post(() -> areaView.updatePoints(polygon.Point));
    }

    /**
     * 切换全屏：选中单路全屏显示，再次触发则退出恢复三路网格
     */
    private void toggleFullscreen(int index) {
        // A null mGridNormalSet means setUpView found no grid container, so nothing can be
        // toggled.
        if (mGridContent == null || mGridNormalSet == null || index < 0 || index >= rlAreaList.size()) return;
        int channel = index + 1;
        if (!mIsFullscreen) {
            // 进入全屏：该路独占屏幕
            setFullscreenConstraints(index);
            setOtherCellsVisibility(index, View.GONE);
            setDividerVisibility(View.GONE);
            mIsFullscreen = true;
            mFullscreenIndex = index;
            setAllAreaViewVisibility(View.GONE);
            // While the refetch runs the loading indicator is shown and no overlay is visible; the
            // overlay appears in the completion callback.
            getPolygon(channel, true, () -> setSingleAreaViewVisible(index));
        } else {
            // 退出全屏：恢复三路网格
            restoreGridConstraints();
            setOtherCellsVisibility(-1, View.VISIBLE);
            setDividerVisibility(View.VISIBLE);
            setAllAreaViewVisibility(View.GONE);
            // 重新给三个单元绑定手势，确保退出全屏后双击仍能触发放大
            initGesture();
            // Recomputes the border for mSelectedIndex, which the double tap set to the cell that
            // was enlarged.
            updateSelectedBorder();
            mIsFullscreen = false;
            mFullscreenIndex = -1;
        }
    }

    /** 切换分割线显隐（全屏时隐藏，网格展示时显示） */
    private void setDividerVisibility(int visibility) {
        View dividerVertical = findViewById(R.id.grid3_divider_vertical);
        if (dividerVertical != null) {
            dividerVertical.setVisibility(visibility);
        }
        View dividerHorizontal = findViewById(R.id.grid3_divider_horizontal);
        if (dividerHorizontal != null) {
            dividerHorizontal.setVisibility(visibility);
        }
    }

    /** 设置非目标监视器的显隐 */
    private void setOtherCellsVisibility(int exceptIndex, int visibility) {
        int count = rlAreaList.size();
        for (int i = 0; i < count; i++) {
            ViewGroup cell = rlAreaList.get(i);
            if (cell == null) continue;
            // An exceptIndex of -1 matches no cell, so the visibility applies to all of them.
            if (exceptIndex >= 0 && i == exceptIndex) {
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(visibility);
            }
        }
    }

    /** 将指定索引的单元约束为填满整个容器 */
    private void setFullscreenConstraints(int index) {
        ViewGroup cell = rlAreaList.get(index);
        if (cell == null) return;
        ConstraintSet set = new ConstraintSet();
        // Starts from the current layout, not from mGridNormalSet, and then replaces only this
        // cell's constraints.
        set.clone(mGridContent);
        int cellId = cell.getId();
        // All constraints of the cell are dropped, then it is pinned to the four parent edges with
        // size 0 (match constraint), so it fills the container.
        set.clear(cellId);
        set.connect(cellId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(cellId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(cellId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(cellId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.constrainWidth(cellId, 0);
        set.constrainHeight(cellId, 0);
        set.applyTo(mGridContent);
    }

    /** 恢复初始网格约束 */
    private void restoreGridConstraints() {
        mGridNormalSet.applyTo(mGridContent);
    }

    @Override
    public void onBackPressed() {
        if (mIsFullscreen) {
            // In fullscreen the back key returns to the grid instead of leaving the screen.
            toggleFullscreen(mFullscreenIndex);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getMonitorCount() {
        return 3;
    }

    @Override
    protected void initArea() {
    }

    @Override
    protected void clearArea() {
        // Clearing applies only to the fullscreen channel, and only if it supports polygon
        // regions.
        if (!mIsFullscreen || mFullscreenIndex < 0) return;
        int channel = mFullscreenIndex + 1;
        if (!isPolygonRegionSupported(channel)) return;
        PolygonDragView areaView = getAreaViewByIndex(mFullscreenIndex);
        PolygonConfig polygon = ensurePolygon(channel);
        clearAreaView(areaView);
        // Coordinates are zeroed in place and the line count set to 0, then the zeroed polygon is
        // written to the device at once.
        resetPolygon(polygon);
        setPolygonByChannel(channel, polygon);
        beginLoading();
        putPolygon(channel, polygon, this::saveSuccess);
    }

    private void clearAreaView(PolygonDragView areaView) {
        if (areaView != null) {
            areaView.clear();
        }
    }

    private void resetPolygon(PolygonConfig polygon) {
        if (polygon == null) return;
        // The point list keeps its length with every entry at (0, 0); PolygonLineNum 0 is what
        // marks the area as empty.
        if (polygon.Point != null) {
            for (PolygonConfig.PointBean point : polygon.Point) {
                if (point == null) continue;
                point.PosX = 0;
                point.PosY = 0;
            }
        }
        polygon.PolygonLineNum = 0;
    }

    @Override
    protected void saveArea() {
        if (!mIsFullscreen || mFullscreenIndex < 0) return;
        int channel = mFullscreenIndex + 1;
        if (!isPolygonRegionSupported(channel)) return;
        PolygonDragView areaView = getAreaViewByIndex(mFullscreenIndex);
        PolygonConfig polygon = ensurePolygon(channel);
        // The polygon is sent only after validation passes; a failed check has already shown its
        // toast.
        if (collectAndValidate(areaView, polygon, channel)) {
            beginLoading();
            putPolygon(channel, polygon, this::saveSuccess);
        }
    }

    private PolygonConfig ensurePolygon(int channel) {
        if (channel == CHANNEL_1) {
            if (mPolygon1 == null) mPolygon1 = new PolygonConfig();
            return mPolygon1;
        }
        if (channel == CHANNEL_2) {
            if (mPolygon2 == null) mPolygon2 = new PolygonConfig();
            return mPolygon2;
        }
        // Any channel other than 1 or 2 falls through to the third polygon.
        if (mPolygon3 == null) mPolygon3 = new PolygonConfig();
        return mPolygon3;
    }

    private boolean collectAndValidate(PolygonDragView areaView, PolygonConfig polygon, int channel) {
        if (areaView == null || polygon == null) return false;
        List<Point> points = areaView.getAllPoint();
        // A null point list is reported as overlapping area.
        if (points == null) {
            showToast(R.string.area_overlap);
            return false;
        }
        // Accepted range is 3 to 8 points; e.g. 2 points or 9 points are rejected with different
        // messages.
        if (points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return false;
        }
        if (points.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return false;
        }
        // The existing list is cleared and refilled, so the stored polygon object is updated
        // rather than replaced.
        if (polygon.Point == null) {
            polygon.Point = new ArrayList<>();
        } else {
            polygon.Point.clear();
        }
        for (Point point : points) {
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            // Coordinates are truncated toward zero, e.g. 120.7 becomes 120.
            pointBean.PosX = (int) point.getX();
            pointBean.PosY = (int) point.getY();
            polygon.Point.add(pointBean);
        }
        // A closed polygon has as many edges as points, e.g. 4 points give 4 lines.
        polygon.PolygonLineNum = points.size();
        setPolygonByChannel(channel, polygon);
        return true;
    }

    private void putPolygon(int channel, PolygonConfig polygon, Runnable onSuccess) {
        // A null polygon is sent as an empty configuration.
        String xml = PutXMLString.getRegionalProtectionXml(polygon == null ? new PolygonConfig() : polygon);
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDid, channel, xml, 
                new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent callbackIntent) {
                // Only status code "0" counts as success; any other code and a timeout both end in
                // saveFailed.
                if (TextUtils.equals(status.statusCode, "0")) {
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    saveFailed();
                }
                return true;
            }
        
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        // Entries may be null for channels that were never fetched or edited.
        intent.putExtra("polygon1", mPolygon1);
        intent.putExtra("polygon2", mPolygon2);
        intent.putExtra("polygon3", mPolygon3);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_detection_area_cctv_three;
    }
}
