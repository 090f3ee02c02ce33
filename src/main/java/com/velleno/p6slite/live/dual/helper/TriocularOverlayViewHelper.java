/*
 * Runs a two-pane live view of one device: a large and a small monitor, each with a "faker"
 * overlay monitor, and only the faker that is registered on channel 10003 is shown. landscape()
 * makes the large pane fill its parent, shrinks the small pane to a draggable 16:9 box at the top
 * right, and sends touches through two gesture detectors. Tapping the small pane, the change
 * button or muzzleDragFinish() swaps the two monitors' channels through switchMonitorData, which
 * re-registers AV listeners with DevicesManage and then notifies onViewChange and the listener.
 * isReverse records whether a swap is in effect, and portrait() undoes it before stacking the
 * panes again.
 */
package com.velleno.p6slite.live.dual.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveCodeRate;
import com.velleno.p6slite.live.dual.controller.DualLiveMuzzleController;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class TriocularOverlayViewHelper {
    private static final String TAG = TriocularOverlayViewHelper.class.getSimpleName();
    /**
     * Device id read from the large monitor; every listener registration and removal in
     * switchMonitorData uses it.
     */
    private final String mDid;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mSmallWidth;
    private int mSmallHeight;
    /**
     * Height of the large view, read once when the helper is built; portrait() uses it as the
     * height of both panes and as the small pane's top margin.
     */
    private int mInitHeight;
    /**
     * Top and left position of the small pane in pixels; initSmallViewParams resets them and
     * moveSmall adds to them and clamps them.
     */
    private int mSmallTop;
    private int mSmallLeft;
    /**
     * Divisor of the screen width that gives the small pane's width in landscape.
     */
    private int mRate = 3;
    private View mRootView;
    private EasyMonitorView mViewLarge;
    private EasyMonitorView mViewLargeFaker;
    private EasyMonitorView mViewSmall;
    private EasyMonitorView mViewSmallFaker;
    private RelativeLayout mViewLargeContent;
    private RelativeLayout mViewSmallContent;
    private View rlLand;
    private Monitor  mMonitorLarge;
    private Monitor  mMonitorLargeFaker;
    private Monitor  mMonitorSmall;
    private Monitor  mMonitorSmallFaker;
    private GestureDetector mGestureDetectorSmall, mGestureDetectorLarge;
    private OnMonitorClickListener mListener;
    private boolean                isLandscape;
    private DualLiveMuzzleController dualLiveMuzzleController;
    private ImageView           iv_live_monitor_close;
    private ImageView           iv_live_monitor_change;
    private View                                   live_monitor_border;
    private TextView                                               live_monitor_view_name;
    private TextView                                               live_monitor_view_down_name;
    /**
     * True while the large and small monitors hold each other's channels; it is flipped next to
     * every swap and cleared by landscape() and portrait().
     */
    public boolean isReverse;
    private OnViewChangeListener onViewChangeListener;

    /**
     * rootView must contain every id looked up below. The screen size is read once here, and
     * moveSmall and initSmallViewParams use those stored values.
     */
    public TriocularOverlayViewHelper(View rootView) {
        mRootView = rootView;
        mViewLarge = rootView.findViewById(R.id.live_monitor_view);
        mViewLargeFaker = rootView.findViewById(R.id.live_monitor_view_faker);
        mViewSmall = rootView.findViewById(R.id.live_monitor_view_down);
        mViewSmallFaker = rootView.findViewById(R.id.live_monitor_view_down_faker);
        mViewLargeContent = rootView.findViewById(R.id.live_monitor_view_up_layout_father);
        mViewSmallContent = rootView.findViewById(R.id.live_monitor_view_down_layout_father);

        rlLand = rootView.findViewById(R.id.layout_live_landscape);
        live_monitor_border = rootView.findViewById(R.id.live_monitor_border);
        iv_live_monitor_close = rootView.findViewById(R.id.iv_live_monitor_close);
        iv_live_monitor_change = rootView.findViewById(R.id.iv_live_monitor_change);
        // The change button is shown at once, but it only gets a click handler in landscape().
        iv_live_monitor_change.setVisibility(View.VISIBLE);
        mMonitorLarge = mViewLarge.getMonitor();
        mMonitorLargeFaker = mViewLargeFaker.getMonitor();
        mMonitorSmall = mViewSmall.getMonitor();
        mMonitorSmallFaker = mViewSmallFaker.getMonitor();
        mDid = mMonitorLarge.getDID();

        mContext = mViewLarge.getContext();
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);

        mInitHeight = mViewLarge.getHeight();
        initGestureDetector();
    }

    private void initGestureDetector() {
        // On the small pane, a confirmed single tap swaps the panes in landscape and is passed to
        // the click listener in portrait. Drags move the pane only in landscape; returning false
        // in portrait leaves the scroll unhandled.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isLandscape) {
                    resetZoom();
                    switchMonitorData();
                    isReverse = !isReverse;
                } else {
                    if (mListener != null) {
                        mListener.onMonitorClick();
                    }
                }
                return true;
            }

            // Takes in double taps so they do nothing on the small pane.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isLandscape) {
                    return false;
                }
                moveSmall(e1, e2);
                return true;
            }
        });

        // On the large pane, single taps always go to the click listener and flings go to it only
        // when no swap is in effect.
        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onMonitorClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Either way a double tap starts no action; only the return value changes between
                // orientations.
                if (!isLandscape) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtils.e(TAG, "onFling -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // While swapped the fling is consumed here with true, and the listener never sees
                // it.
                if (mListener != null && !isReverse) {
                    return mListener.onMonitorFling(e1, e2);
                }
                return true;
            }
        });
    }

    /**
     * Turns the landscape control layer on or off, and only while in landscape.
     */
    private void showLandControl() {
        if (isLandscape) {
            boolean isVisible = rlLand.getVisibility() == View.VISIBLE;
            UIUtils.setVisibility(rlLand, !isVisible);
        }
    }

    /**
     * Example: large on channel 0 and small on 1. After the swap the large monitor listens on 1
     * and the small one on 0. Since the large monitor now has channel 1, it gets clip "right", the
     * channel 10003 listener moves to the large faker, and only that faker stays visible.
     */
    private void switchMonitorData() {
        int channel_large = mMonitorLarge.mchannel;
        int channel_small = mMonitorSmall.mchannel;
        // 重新reg
        DevicesManage.getInstance().unregAVListener(mDid, channel_large, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mDid, channel_small, mMonitorSmall);
        mMonitorLarge.setMchannel(channel_small);
        mMonitorSmall.setMchannel(channel_large);
        // Each monitor is registered again on the channel it now holds.
        DevicesManage.getInstance().regAVListener(mDid, channel_small, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mDid, channel_large, mMonitorSmall);

        if (mMonitorLarge.getMchannel() == 1) {
            mMonitorSmall.setClip("");
            mMonitorLarge.setClip("right");

            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorLargeFaker);
            mViewLargeFaker.setVisibility(View.VISIBLE);
            mMonitorLargeFaker.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
        } else {
            mMonitorSmall.setClip("right");
            mMonitorLarge.setClip("");
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorLargeFaker);
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);

            mViewLargeFaker.setVisibility(View.GONE);
            mMonitorLargeFaker.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
        }
        // The subclass hook runs first, then the external listener.
        onViewChange();
        if (onViewChangeListener != null) {
            onViewChangeListener.onViewChange();
        }
    }

    /**
     * Builds a LiveCodeRate for each pane and calls init on both; setCodeRate is called only on
     * the small pane's instance.
     */
    private void showCodeRate() {
        LiveCodeRate liveCodeRate = new LiveCodeRate(mRootView, mViewSmall);
        liveCodeRate.init();
        liveCodeRate.setCodeRate();
        new LiveCodeRate(mRootView, mViewLarge).init();
        liveCodeRate.setCodeRate();
    }

    /**
     * The offset from e1 to e2 is added to the stored position, and the compound assignment cuts
     * the float to an int. The result is clamped to the screen; for example, a width of 1920 with
     * a 640-wide pane keeps left between 0 and 1280.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        mSmallLeft += e2.getX() - e1.getX();
        mSmallTop += e2.getY() - e1.getY();
        // 左边界
        mSmallLeft = Math.max(mSmallLeft, 0);
        // 右边界
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        // 上边界
        mSmallTop = Math.max(mSmallTop, 0);
        // 下边界
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        // The top and right alignment rules must be removed for the margins to place the pane;
        // ALIGN_PARENT_RIGHT would otherwise hold it to the right edge.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;

        mViewSmallContent.setLayoutParams(params);
    }

    /**
     * Clears isReverse without swapping the monitors back. If the parent is not a RelativeLayout
     * it returns early, and isLandscape stays true.
     */
    public void landscape(){
        LogUtils.e("three_", "helper landscape");

        isLandscape = true;
        isReverse = false;

        if (!(mViewLargeContent.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            LogUtils.e(TAG, "View的父控件必须为RelativeLayout");
            return;
        }
        initLargeViewParams(mViewLargeContent);
        initSmallViewParams(mViewSmallContent);
        mViewLarge.showCodeRate(true);
        mViewLargeFaker.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);

        live_monitor_border.setVisibility(View.VISIBLE);
        iv_live_monitor_close.setVisibility(View.VISIBLE);
        // Close hides the small pane, its faker, the border and the close button itself; the
        // change button shows them again.
        iv_live_monitor_close.setOnClickListener(v -> {
            mViewSmall.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.GONE);
            live_monitor_border.setVisibility(View.GONE);
            iv_live_monitor_close.setVisibility(View.GONE);
        });

        iv_live_monitor_change.setOnClickListener(v -> {
            live_monitor_border.setVisibility(View.VISIBLE);
            iv_live_monitor_close.setVisibility(View.VISIBLE);
            mViewSmall.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mViewSmall.showCodeRate(true);
            mViewSmallFaker.showCodeRate(true);
            // Here isReverse is flipped before the swap, but switchMonitorData does not read it,
            // so the order has no effect.
            isReverse = !isReverse;
            switchMonitorData();
        });

        resetZoom();
        // Zoom is turned off on all four monitors. Each monitor and its faker share one detector,
        // so both surfaces behave the same.
        mMonitorLarge.support_zoom = false;
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorLargeFaker.support_zoom = false;
        mMonitorLargeFaker.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorSmall.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));

    }

    /**
     * Zooms out only the two main monitors, not the fakers.
     */
    private void resetZoom() {
        mMonitorLarge.setZoomOut();
        mMonitorSmall.setZoomOut();
    }

    /**
     * A swap still in effect is undone first, so the large pane gets back the channel it had on
     * entering landscape. support_zoom is turned back on only for the main monitors; the fakers
     * keep it off.
     */
    public void portrait() {
        isLandscape = false;
        mViewLarge.showCodeRate(true);
        mViewLargeFaker.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);
        mMonitorLarge.support_zoom = true;
        mMonitorSmall.support_zoom = true;
        if (isReverse) {
            isReverse = false;
            switchMonitorData();
        }
        resetZoom();
        mViewSmall.setVisibility(View.VISIBLE);
        mViewSmallFaker.setVisibility(View.VISIBLE);
        live_monitor_border.setVisibility(View.GONE);
        iv_live_monitor_close.setVisibility(View.GONE);
        // The large pane goes back to full width at the stored height.
        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) mViewLargeContent.getLayoutParams();
        paramsUp.height = mInitHeight;
        paramsUp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mViewLargeContent.setLayoutParams(paramsUp);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        params.height = mInitHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A top margin equal to the large pane's height places the small pane directly below it.
        params.topMargin = mInitHeight;
        params.leftMargin = 0;
        mViewSmallContent.setLayoutParams(params);
    }

    /**
     * Example: screen width 1920 and mRate 3 give a width of 640 and a height of 640*9/16 = 360.
     * The pane starts at left 1280 and top 0, which matches the top-right alignment rules.
     */
    private void initSmallViewParams(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int liveWidth = mScreenWidth / mRate;
        params.height = liveWidth * 9 / 16;
        params.width = liveWidth;
        params.topMargin = 0;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(params);
        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);
        mSmallWidth = params.width;
        mSmallHeight = params.height;
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;
        LogUtils.e(TAG, "mSmallLeft: " + mSmallLeft + ", mSmallTop: " + mSmallTop);
    }

    /**
     * The large pane fills its RelativeLayout parent in both directions.
     */
    private void initLargeViewParams(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    public void setOnMonitorClickListener(OnMonitorClickListener listener) {
        mListener = listener;
    }

    public void setDualLiveMuzzleController(DualLiveMuzzleController dualLiveMuzzleController) {
        this.dualLiveMuzzleController = dualLiveMuzzleController;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Same swap that a tap on the small pane in landscape does: zoom reset, channels switched,
     * isReverse flipped.
     */
    public void muzzleDragFinish() {
        resetZoom();
        switchMonitorData();
        isReverse = !isReverse;
    }


    /**
     * Empty hook for subclasses; switchMonitorData calls it after each swap, before the external
     * listener.
     */
    protected void onViewChange(){

    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }



    /**
     * The large pane's detector returns onMonitorFling's result as its own onFling result.
     */
    public interface OnMonitorClickListener {
        void onMonitorClick();

        boolean onMonitorFling(MotionEvent e1, MotionEvent e2);
    }

    public interface OnViewChangeListener{
        void onViewChange();
    }
}
