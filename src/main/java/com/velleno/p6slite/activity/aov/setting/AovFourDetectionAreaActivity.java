/*
 * The activity shows four camera channels in a 2x2 grid and lets the user edit one polygon
 * detection region per channel. Channels 1 to 4 map to indexes 0 to 3, and each channel has a
 * PolygonConfig field for its region and a PolygonDragView overlay. A single tap selects a cell
 * and draws a green border around it; a double tap expands that cell to fill the grid, re-fetches
 * its polygon, and then shows only that cell's overlay. Save and clear act only in fullscreen, on
 * the expanded channel, and send its polygon to the device.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.app.Activity;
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
 * AOV四分屏区域检测
 */
public class AovFourDetectionAreaActivity extends BaseCCTVGridAreaActivity {

    /**
     * Channel ids are 1-based, and every index-to-channel step in the class adds one, so index 2
     * is channel 3.
     */
    private static final int CHANNEL_1 = 1;
    private static final int CHANNEL_2 = 2;
    private static final int CHANNEL_3 = 3;
    private static final int CHANNEL_4 = 4;

    /**
     * Last known region of each channel: null until it is fetched or created by ensurePolygon, and
     * replaced as a whole by setPolygonByChannel.
     */
    private PolygonConfig mPolygon1;
    private PolygonConfig mPolygon2;
    private PolygonConfig mPolygon3;
    private PolygonConfig mPolygon4;

    /**
     * Built in getAreaViewList and kept hidden, except the overlay of the expanded cell in
     * fullscreen.
     */
    private PolygonDragView mAreaView1;
    private PolygonDragView mAreaView2;
    private PolygonDragView mAreaView3;
    private PolygonDragView mAreaView4;

    private ConstraintLayout mGridContent;
    /**
     * Snapshot of the normal grid constraints, taken before any fullscreen change;
     * restoreGridConstraints reapplies it to get back the 2x2 layout.
     */
    private ConstraintSet mGridNormalSet;
    private boolean mIsFullscreen;
    /**
     * Stays -1 while not fullscreen, otherwise holds index 0 to 3 of the expanded cell;
     * toggleFullscreen changes it together with mIsFullscreen.
     */
    private int mFullscreenIndex = -1;
    /**
     * Starts at 0, so the first cell gets the green border when the view first shows.
     */
    private int mSelectedIndex = 0;

    @Override
    protected List<Integer> getChannelList() {
        return Arrays.asList(CHANNEL_1, CHANNEL_2, CHANNEL_3, CHANNEL_4);
    }

    @Override
    public void setUpView() {
        super.setUpView();
        // The clone must be taken here, while the grid is still in its normal layout; if the view
        // is missing, both stay null and toggleFullscreen returns at once.
        mGridContent = findViewById(R.id.layout_monitor_area_aiot_grid4_content);
        if (mGridContent != null) {
            mGridNormalSet = new ConstraintSet();
            mGridNormalSet.clone(mGridContent);
        }
        initGesture();
        if (mGridContent != null) {
            // Posted, so the border is drawn in a later message, after the rest of the setup.
            mGridContent.post(this::updateSelectedBorder);
        }
    }

    /**
     * 初始化手势识别（单击/双击）
     */
    private void initGesture() {
        // Uses the shorter list so each index is valid in both; each cell gets its own detector,
        // with the loop index copied into a final variable for the listeners.
        final int count = Math.min(rlAreaList.size(), mMonitorList.size());
        for (int i = 0; i < count; i++) {
            final int index = i;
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
                // The monitor's listener returns the detector's result and so consumes the taps it
                // handles, while the cell listener below returns false and lets the event go on.
                monitor.support_zoom = false;
                monitor.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
            }

            ViewGroup cell = rlAreaList.get(i);
            if (cell != null) {
                cell.setOnTouchListener((v, event) -> {
                    gestureDetector.onTouchEvent(event);
                    return false;
                });
            }
        }
    }

    /**
     * Out-of-range indexes are ignored; otherwise every border is redrawn.
     */
    private void selectMonitor(int index) {
        if (index < 0 || index >= rlAreaList.size()) {
            return;
        }
        mSelectedIndex = index;
        updateSelectedBorder();
    }

    private void updateSelectedBorder() {
        // One density unit in pixels, at least 1: density 2.75 rounds to 3 px, and 0.75 rounds to
        // 1 px.
        int strokeWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        for (int i = 0; i < rlAreaList.size(); i++) {
            ViewGroup cell = rlAreaList.get(i);
            if (cell == null) {
                continue;
            }
            // Each cell gets a fresh transparent foreground and only the selected one gets a
            // stroke, so the border of the previous selection disappears.
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            if (i == mSelectedIndex) {
                border.setStroke(strokeWidth, Color.GREEN);
            }
            cell.setForeground(border);
        }
    }

    /**
     * Selecting first makes the expanded cell the selected one too; the monitor's zoom is reset
     * before the grid layout changes.
     */
    private void handleDoubleTap(int index) {
        selectMonitor(index);
        if (index >= 0 && index < mMonitorList.size()) {
            Monitor monitor = mMonitorList.get(index);
            if (monitor != null) {
                monitor.setZoomOut();
            }
        }
        toggleFullscreen(index);
    }

    /**
     * Left empty: the overlays are built in getAreaViewList and filled by getPolygon.
     */
    @Override
    protected void initArea() {
    }

    @Override
    protected void initData() {
        if (tvTips != null) {
            tvTips.setText(getString(R.string.g94w_operate_area_tip1));
        }
        // Each supported channel is fetched by its own request, and each request starts and ends
        // the loading state on its own.
        if (isPolygonRegionSupported(CHANNEL_1)) {
            getPolygon(CHANNEL_1);
        }
        if (isPolygonRegionSupported(CHANNEL_2)) {
            getPolygon(CHANNEL_2);
        }
        if (isPolygonRegionSupported(CHANNEL_3)) {
            getPolygon(CHANNEL_3);
        }
        if (isPolygonRegionSupported(CHANNEL_4)) {
            getPolygon(CHANNEL_4);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_detection_area_cctv_four;
    }

    @Override
    protected void clearArea() {
        // Acts only in fullscreen, on the expanded channel; for example, index 1 maps to channel
        // 2.
        if (!mIsFullscreen || mFullscreenIndex < 0) {
            return;
        }
        int channel = mFullscreenIndex + 1;
        if (!isPolygonRegionSupported(channel)) {
            return;
        }
        PolygonDragView areaView = getAreaViewByIndex(mFullscreenIndex);
        PolygonConfig polygon = ensurePolygon(channel);
        // The overlay is emptied and the stored polygon zeroed before the zeroed polygon is sent,
        // so the screen and the field agree even if the send fails.
        clearAreaView(areaView);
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

    /**
     * The point list keeps its length but every coordinate becomes 0 and null entries are skipped;
     * the line count is then set to 0.
     */
    private void resetPolygon(PolygonConfig polygon) {
        if (polygon == null) {
            return;
        }
        if (polygon.Point != null) {
            for (PolygonConfig.PointBean pointBean : polygon.Point) {
                if (pointBean == null) {
                    continue;
                }
                pointBean.PosX = 0;
                pointBean.PosY = 0;
            }
        }
        polygon.PolygonLineNum = 0;
    }

    @Override
    protected void saveArea() {
        // Same fullscreen and support checks as clearArea; nothing is sent unless
        // collectAndValidate passes.
        if (!mIsFullscreen || mFullscreenIndex < 0) {
            return;
        }
        int channel = mFullscreenIndex + 1;
        if (!isPolygonRegionSupported(channel)) {
            return;
        }
        PolygonDragView areaView = getAreaViewByIndex(mFullscreenIndex);
        PolygonConfig polygon = ensurePolygon(channel);
        if (!collectAndValidate(areaView, polygon, channel)) {
            return;
        }
        beginLoading();
        putPolygon(channel, polygon, this::saveSuccess);
    }

    /**
     * Creates the config on first use; any channel that is not 1, 2 or 3 falls through to polygon
     * 4.
     */
    private PolygonConfig ensurePolygon(int channelId) {
        if (channelId == CHANNEL_1) {
            if (mPolygon1 == null) {
                mPolygon1 = new PolygonConfig();
            }
            return mPolygon1;
        }
        if (channelId == CHANNEL_2) {
            if (mPolygon2 == null) {
                mPolygon2 = new PolygonConfig();
            }
            return mPolygon2;
        }
        if (channelId == CHANNEL_3) {
            if (mPolygon3 == null) {
                mPolygon3 = new PolygonConfig();
            }
            return mPolygon3;
        }
        if (mPolygon4 == null) {
            mPolygon4 = new PolygonConfig();
        }
        return mPolygon4;
    }

    /**
     * Needs 3 to 8 points: 2 points show the three-point tip and 9 points show the maximum tip; a
     * null list from the view shows the overlap message. The existing point list is cleared and
     * reused, and each coordinate is cut to int, so 120.7 becomes 120.
     */
    private boolean collectAndValidate(PolygonDragView areaView, PolygonConfig polygon, int channelId) {
        if (areaView == null || polygon == null) {
            return false;
        }
        List<Point> allPoint = areaView.getAllPoint();
        if (allPoint == null) {
            showToast(R.string.area_overlap);
            return false;
        }
        if (allPoint.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return false;
        }
        if (allPoint.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return false;
        }
        if (polygon.Point == null) {
            polygon.Point = new ArrayList<>();
        } else {
            polygon.Point.clear();
        }
        for (Point point : allPoint) {
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            pointBean.PosX = (int) point.getX();
            pointBean.PosY = (int) point.getY();
            polygon.Point.add(pointBean);
        }
        // The line count equals the point count because the polygon is closed, so 5 points give 5
        // edges.
        polygon.PolygonLineNum = allPoint.size();
        setPolygonByChannel(channelId, polygon);
        return true;
    }

    /**
     * A null polygon is replaced by an empty one before building the XML; only a status code of
     * exactly "0" runs the success callback, while any other code or a timeout calls saveFailed.
     */
    private void putPolygon(int channelId, PolygonConfig polygon, Runnable successCallback) {
        if (polygon == null) {
            polygon = new PolygonConfig();
        }
        String requestXml = PutXMLString.getRegionalProtectionXml(polygon);
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDid, channelId, requestXml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (TextUtils.equals(responseStatus.statusCode, "0")) {
                    if (successCallback != null) {
                        successCallback.run();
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
        // Any of the four extras can be null if that channel was never fetched or edited.
        Intent intent = new Intent();
        intent.putExtra("polygon1", mPolygon1);
        intent.putExtra("polygon2", mPolygon2);
        intent.putExtra("polygon3", mPolygon3);
        intent.putExtra("polygon4", mPolygon4);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected int getMonitorCount() {
        return 4;
    }

    @Override
    protected List<View> getAreaViewList() {
        List<View> areaViewList = new ArrayList<>();

        // Touch is enabled only for channels that support polygon regions, so the overlays of
        // other channels stay read-only.
        mAreaView1 = buildAreaView("AreaView1", CHANNEL_1);
        mAreaView2 = buildAreaView("AreaView2", CHANNEL_2);
        mAreaView3 = buildAreaView("AreaView3", CHANNEL_3);
        mAreaView4 = buildAreaView("AreaView4", CHANNEL_4);

        areaViewList.add(mAreaView1);
        areaViewList.add(mAreaView2);
        areaViewList.add(mAreaView3);
        areaViewList.add(mAreaView4);

        // All overlays start hidden; only toggleFullscreen, through setSingleAreaViewVisible,
        // shows one.
        setAllAreaViewVisibility(View.GONE);
        attachGestureToAreaViews();
        return areaViewList;
    }

    /**
     * 将手势识别挂到各 AreaView 上
     */
    private void attachGestureToAreaViews() {
        // Index i maps to mAreaView(i+1), matching getAreaViewByIndex.
        attachGestureToAreaView(mAreaView1, 0);
        attachGestureToAreaView(mAreaView2, 1);
        attachGestureToAreaView(mAreaView3, 2);
        attachGestureToAreaView(mAreaView4, 3);
    }

    /**
     * 为单个 PolygonDragView 添加手势识别
     */
    private void attachGestureToAreaView(PolygonDragView areaView, int index) {
        // The index must also exist in mMonitorList, so overlays beyond the monitor count get no
        // gesture handling.
        if (areaView == null || index < 0 || index >= mMonitorList.size()) {
            return;
        }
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
        areaView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            // 返回 false 让 ACTION_DOWN 继续传递，PolygonDragView 仍能正常接收后续触摸事件
            return false;
        });
    }

    private PolygonDragView buildAreaView(String viewTag, int channelId) {
        PolygonDragView areaView = new PolygonDragView(mContext);
        areaView.setViewTag(viewTag);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Eight points is the same upper bound that collectAndValidate enforces.
        areaView.setMaxPoint(8);
        areaView.setAddPointOnSingleTapConfirmed(true);
        areaView.setTouchEnabled(isPolygonRegionSupported(channelId));
        areaView.setLayoutParams(params);
        return areaView;
    }

    private void setAllAreaViewVisibility(int visibility) {
        if (mAreaView1 != null) {
            mAreaView1.setVisibility(visibility);
        }
        if (mAreaView2 != null) {
            mAreaView2.setVisibility(visibility);
        }
        if (mAreaView3 != null) {
            mAreaView3.setVisibility(visibility);
        }
        if (mAreaView4 != null) {
            mAreaView4.setVisibility(visibility);
        }
    }

    /**
     * Hides all overlays, then shows only this one if its channel is supported; the stored points
     * are posted so they are applied after the view has become visible.
     */
    private void setSingleAreaViewVisible(int index) {
        setAllAreaViewVisibility(View.GONE);
        PolygonDragView areaView = getAreaViewByIndex(index);
        if (areaView != null && isPolygonRegionSupported(index + 1)) {
            areaView.setVisibility(View.VISIBLE);
            PolygonConfig polygon = getPolygonByIndex(index);
            if (polygon != null) {
                areaView.post(() -> areaView.updatePoints(polygon.Point));
            }
        }
    }

    /**
     * Returns null for any index outside 0 to 3, and callers check for that.
     */
    private PolygonDragView getAreaViewByIndex(int index) {
        if (index == 0) {
            return mAreaView1;
        }
        if (index == 1) {
            return mAreaView2;
        }
        if (index == 2) {
            return mAreaView3;
        }
        if (index == 3) {
            return mAreaView4;
        }
        return null;
    }

    /**
     * Same 0 to 3 mapping as getAreaViewByIndex, but it may return null before a fetch.
     */
    private PolygonConfig getPolygonByIndex(int index) {
        if (index == 0) {
            return mPolygon1;
        }
        if (index == 1) {
            return mPolygon2;
        }
        if (index == 2) {
            return mPolygon3;
        }
        if (index == 3) {
            return mPolygon4;
        }
        return null;
    }

    /**
     * Variant used at startup: shows the loading state and runs no follow-up.
     */
    private void getPolygon(final int channelId) {
        getPolygon(channelId, true, null);
    }

    /**
     * Loading starts only when isGlobal is true and ends on each of the three outcomes; doAfter
     * runs after a result, a timeout or a status reply alike, so the fullscreen overlay appears
     * even when the fetch fails. A reply that does not parse is stored as an empty config.
     */
    private void getPolygon(final int channelId, final boolean isGlobal, final Runnable doAfter) {
        if (isGlobal) {
            beginLoading();
        }
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, channelId, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                PolygonConfig polygon = ModelConverter.convertXml(result, PolygonConfig.class);
                if (polygon == null) {
                    polygon = new PolygonConfig();
                }
                setPolygonByChannel(channelId, polygon);
                updateViewPointsByChannel(channelId, polygon);
                if (isGlobal) {
                    endLoading();
                }
                if (doAfter != null) {
                    doAfter.run();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (isGlobal) {
                    endLoading();
                }
                if (doAfter != null) {
                    doAfter.run();
                }
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                // The base class handles the status first, and its result is passed through after
                // the cleanup.
                boolean handled = super.onResponseStatus(responseStatus, intent);
                if (isGlobal) {
                    endLoading();
                }
                if (doAfter != null) {
                    doAfter.run();
                }
                return handled;
            }
        });
    }

    /**
     * Channels outside 1 to 4 are ignored here, unlike ensurePolygon, which maps them to polygon
     * 4.
     */
    private void setPolygonByChannel(int channelId, PolygonConfig polygon) {
        if (channelId == CHANNEL_1) {
            mPolygon1 = polygon;
            return;
        }
        if (channelId == CHANNEL_2) {
            mPolygon2 = polygon;
            return;
        }
        if (channelId == CHANNEL_3) {
            mPolygon3 = polygon;
            return;
        }
        if (channelId == CHANNEL_4) {
            mPolygon4 = polygon;
        }
    }

    private void updateViewPointsByChannel(int channelId, PolygonConfig polygon) {
        PolygonDragView areaView = null;
        if (channelId == CHANNEL_1) {
            areaView = mAreaView1;
        } else if (channelId == CHANNEL_2) {
            areaView = mAreaView2;
        } else if (channelId == CHANNEL_3) {
            areaView = mAreaView3;
        } else if (channelId == CHANNEL_4) {
            areaView = mAreaView4;
        }
        if (areaView != null && polygon != null) {
            // Copied into a local that is never reassigned so the lambda can capture it.
            PolygonDragView view = areaView;
            areaView.post(() -> view.updatePoints(polygon.Point));
        }
    }

    /**
     * Entering fullscreen rewrites the constraints, hides the other cells and dividers, and shows
     * the overlay only after the fetch; leaving restores the snapshot, shows every cell again,
     * rebuilds the gestures and redraws the borders.
     */
    private void toggleFullscreen(int index) {
        if (mGridContent == null || mGridNormalSet == null || index < 0 || index >= rlAreaList.size()) {
            return;
        }
        int channelId = index + 1;
        if (!mIsFullscreen) {
            setFullscreenConstraints(index);
            setOtherCellsVisibility(index, View.GONE);
            setDividerVisibility(View.GONE);
            // The flags are set before the fetch starts, so saveArea and clearArea already target
            // this channel while its polygon loads.
            mIsFullscreen = true;
            mFullscreenIndex = index;
            setAllAreaViewVisibility(View.GONE);
            getPolygon(channelId, true, () -> setSingleAreaViewVisible(index));
        } else {
            restoreGridConstraints();
            setOtherCellsVisibility(-1, View.VISIBLE);
            setDividerVisibility(View.VISIBLE);
            setAllAreaViewVisibility(View.GONE);
            // The cell and monitor listeners are replaced with fresh detectors each time
            // fullscreen is left.
            initGesture();
            updateSelectedBorder();
            mIsFullscreen = false;
            mFullscreenIndex = -1;
        }
    }

    private void setDividerVisibility(int visibility) {
        View ve = findViewById(R.id.grid4_divider_vertical);
        if (ve != null) {
            ve.setVisibility(visibility);
        }
        View vh = findViewById(R.id.grid4_divider_horizontal);
        if (vh != null) {
            vh.setVisibility(visibility);
        }
    }

    /**
     * A visibleIndex of -1 matches no cell, so otherVisibility is applied to every cell.
     */
    private void setOtherCellsVisibility(int visibleIndex, int otherVisibility) {
        int size = rlAreaList.size();
        for (int i = 0; i < size; i++) {
            ViewGroup cell = rlAreaList.get(i);
            if (cell == null) {
                continue;
            }
            if (visibleIndex >= 0 && i == visibleIndex) {
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(otherVisibility);
            }
        }
    }

    /**
     * Starts from the current constraints, clears the target's constraints, pins all four of its
     * sides to the parent and sets its size to 0, which ConstraintLayout treats as
     * match-constraints, so the cell fills the grid.
     */
    private void setFullscreenConstraints(int targetIndex) {
        ViewGroup target = rlAreaList.get(targetIndex);
        if (target == null) {
            return;
        }
        ConstraintSet cs = new ConstraintSet();
        cs.clone(mGridContent);
        int tid = target.getId();
        cs.clear(tid);
        cs.connect(tid, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        cs.connect(tid, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        cs.connect(tid, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(tid, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.constrainWidth(tid, 0);
        cs.constrainHeight(tid, 0);
        cs.applyTo(mGridContent);
    }

    private void restoreGridConstraints() {
        mGridNormalSet.applyTo(mGridContent);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back returns to the grid instead of closing the screen; a second back
        // press closes it.
        if (mIsFullscreen) {
            toggleFullscreen(mFullscreenIndex);
        } else {
            super.onBackPressed();
        }
    }

}
