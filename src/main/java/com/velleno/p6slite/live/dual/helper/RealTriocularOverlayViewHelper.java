/*
 * Arranges two paired monitor views, a large one and a small one, each with a companion "faker"
 * view, inside a RelativeLayout. The constructor resolves the views and their Monitor objects and
 * records the screen size and the large view's starting height. landscape() makes the small
 * content a draggable overlay in the top-right corner and sends touches on all four monitors
 * through two gesture detectors. portrait() puts the views back into a stacked layout. Swapping,
 * done by switchMonitorData and triggered by taps, the change button or muzzleDragFinish,
 * exchanges channels between the large and small monitor pairs and toggles isReverse.
 */
package com.velleno.p6slite.live.dual.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveCodeRate;
import com.velleno.p6slite.live.dual.controller.DualLiveMuzzleController;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class RealTriocularOverlayViewHelper {
    private static final String TAG = "RealTriocularOverlayViewHelper";
    private Context mContext;
    private View mRootView;
    private EasyMonitorView mViewLarge;
    private EasyMonitorView mViewLargeFaker;
    private RelativeLayout mViewLargeContent;
    private Monitor mMonitorLarge;
    private Monitor mMonitorLargeFaker;
    private EasyMonitorView mViewSmall;
    private EasyMonitorView mViewSmallFaker;
    private RelativeLayout mViewSmallContent;
    private Monitor mMonitorSmall;
    private Monitor mMonitorSmallFaker;
    private final String mDid;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Read from getHeight() in the constructor, which is 0 if the view has not been laid out yet;
     * portrait() writes it back as the large content height and as the small content's top margin.
     */
    private int mInitHeight;
    private int mSmallWidth;
    private int mSmallHeight;
    /**
     * Left and top margins of the small overlay in landscape; initSmallViewParams resets them and
     * moveSmall updates and clamps them.
     */
    private int mSmallLeft;
    private int mSmallTop;
    private boolean isLandscape;
    /**
     * True while the large and small monitors show each other's channels relative to when
     * landscape() was entered; every swap toggles it, and portrait() swaps back when it is set.
     */
    private boolean isReverse;
    private OnMonitorClickListener mListener;
    private GestureDetector mGestureDetectorSmall;
    private GestureDetector mGestureDetectorLarge;
    /**
     * Divisor of the screen width for the overlay width; with a 1080 px screen the overlay is 360
     * px wide and 360*9/16 = 202 px high.
     */
    private int mRate = 3;
    private View rlLand;

    public void setDualLiveMuzzleController(DualLiveMuzzleController dualLiveMuzzleController) {
        this.dualLiveMuzzleController = dualLiveMuzzleController;
    }

    private DualLiveMuzzleController dualLiveMuzzleController;
    private View live_monitor_border;
    private ImageView iv_live_monitor_close;
    private ImageView iv_live_monitor_change;

    /**
     * Needs every referenced view id to exist in the given view. The device id is taken from the
     * large monitor and reused for all four listener registrations, so the four monitors must
     * belong to the same device.
     */
    public RealTriocularOverlayViewHelper(View view) {
        mRootView = view;
        mViewLarge = view.findViewById(R.id.live_monitor_view);
        mViewLargeFaker = view.findViewById(R.id.live_monitor_view_faker);
        mViewSmall = view.findViewById(R.id.live_monitor_view_down);
        mViewSmallFaker = view.findViewById(R.id.live_monitor_view_down_faker);
        mViewLargeContent = view.findViewById(R.id.live_monitor_view_up_layout_father);
        mViewSmallContent = view.findViewById(R.id.live_monitor_view_down_layout_father);
        rlLand = view.findViewById(R.id.layout_live_landscape);

        live_monitor_border = view.findViewById(R.id.live_monitor_border);
        iv_live_monitor_close = view.findViewById(R.id.iv_live_monitor_close);
        iv_live_monitor_change = view.findViewById(R.id.iv_live_monitor_change);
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
        // Comes last because the detectors are built with mContext, which is only assigned above.
        initGestureDetector();
    }

    private void initGestureDetector() {
        // Small-monitor gestures: in landscape a confirmed single tap swaps the two pairs and a
        // scroll drags the overlay; in portrait a tap is forwarded as a click and scrolls are not
        // consumed.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e2) {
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

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Consuming the double tap means the second tap of a pair never becomes a
                // confirmed single tap, so a quick double tap does not swap twice.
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
        // Large-monitor gestures: single taps always reach the listener, whatever the orientation.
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
                // Returning false in portrait leaves the double tap unconsumed.
                if (!isLandscape) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtils.e(TAG, "onFling -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // Flings are handed to the listener only while not swapped; when swapped they are
                // still consumed but ignored.
                if (mListener != null && !isReverse) {
                    return mListener.onMonitorFling(e1, e2);
                }
                return true;
            }
        });
    }

    private void showLandControl() {
        if (isLandscape) {
            boolean visibility = rlLand.getVisibility() == View.VISIBLE;
            UIUtils.setVisibility(rlLand, !visibility);
        }
    }

    /**
     * Reads all four channels into locals before any setMchannel call, because the setters
     * overwrite the values needed for the cross assignment. Every monitor is unregistered under
     * its old channel before being registered under the new one, so no monitor stays attached to
     * its previous stream.
     */
    private void switchMonitorData() {
        int mchannel = mMonitorLarge.mchannel;
        int mchannel1 = mMonitorLargeFaker.mchannel;
        int mchannel2 = mMonitorSmall.mchannel;
        int mchannel3 = mMonitorSmallFaker.mchannel;
        DevicesManage.getInstance().unregAVListener(mDid, mchannel, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mDid, mchannel1, mMonitorLargeFaker);
        DevicesManage.getInstance().unregAVListener(mDid, mchannel2, mMonitorSmall);
        DevicesManage.getInstance().unregAVListener(mDid, mchannel3, mMonitorSmallFaker);

        mMonitorLarge.setMchannel(mchannel2);
        mMonitorLargeFaker.setMchannel(mchannel3);
        mMonitorSmall.setMchannel(mchannel);
        mMonitorSmallFaker.setMchannel(mchannel1);
        DevicesManage.getInstance().regAVListener(mDid, mchannel2, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mDid, mchannel3, mMonitorLargeFaker);
        DevicesManage.getInstance().regAVListener(mDid, mchannel, mMonitorSmall);
        DevicesManage.getInstance().regAVListener(mDid, mchannel1, mMonitorSmallFaker);
        // Channel 1 decides which faker is shown. For example, if the large monitor had 0 and the
        // small monitor had 1, after the swap the large side has 1, so the large faker becomes
        // visible and the small faker is hidden.
        if (mMonitorLarge.getMchannel() == 1) {
            mViewLargeFaker.setVisibility(View.VISIBLE);
            mMonitorLargeFaker.setVisibility(View.VISIBLE);

            mViewSmallFaker.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
        } else {
            mViewLargeFaker.setVisibility(View.GONE);
            mMonitorLargeFaker.setVisibility(View.GONE);

            mViewSmallFaker.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
        }
        // Fires after every swap, including the swap-back done by portrait().
        if (onViewChangeListener != null) {
            onViewChangeListener.onViewChange();
        }
    }

    private void showCodeRate() {
        LiveCodeRate rate = new LiveCodeRate(mRootView, mViewSmall);
        rate.init();
        rate.setCodeRate();
        new LiveCodeRate(mRootView, mViewLarge).init();
        rate.setCodeRate();
    }


    /**
     * mSmallLeft and mSmallTop are ints, so the compound additions of float offsets truncate the
     * fractional part. For example, with a 1080 px screen and a 360 px overlay, left stays within
     * 0..720, and a drag taking it to 750 is clamped to 720.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        //限制小图的区域在大图之内，即：
        // 0<= mSmallLeft <= mScreenWidth - mSmallWidth
        // 0<=mSmallTop <= mScreenHeight - mSmallHeight
        mSmallLeft += e2.getX() - e1.getX();
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);

        mSmallTop += e2.getY() - e1.getY();
        mSmallTop = Math.max(mSmallTop, 0);
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        // initSmallViewParams pins the overlay with ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT; those
        // rules would override the margins set below, so they are dropped before positioning by
        // margins.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;

        mViewSmallContent.setLayoutParams(params);
    }

    /**
     * The orientation flags are set before the parent check, so they change even when the method
     * returns early.
     */
    public void landscape() {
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

        // Close hides only the small pair and its frame; the channels are left as they are.
        iv_live_monitor_close.setOnClickListener(view -> {
            mViewSmall.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.GONE);
            live_monitor_border.setVisibility(View.GONE);
            iv_live_monitor_close.setVisibility(View.GONE);
        });
        // The change button first makes the small pair visible again, in case close hid it, then
        // toggles isReverse and swaps.
        iv_live_monitor_change.setOnClickListener(view -> {
            live_monitor_border.setVisibility(View.VISIBLE);
            iv_live_monitor_close.setVisibility(View.VISIBLE);
            mViewSmall.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mViewSmall.showCodeRate(true);
            mViewSmallFaker.showCodeRate(true);
            isReverse = !isReverse;
            switchMonitorData();
        });
        // Zoom is reset before zooming is disabled, so neither monitor is left zoomed with no way
        // to undo it by gesture.
        resetZoom();

        mMonitorLarge.support_zoom = false;
        // Both monitors of each pair share one detector, so the visible monitor of a pair reacts
        // the same way whichever one it is.
        mMonitorLarge.setOnTouchListener((view, motionEvent) -> mGestureDetectorLarge.onTouchEvent(motionEvent));
        mMonitorLargeFaker.support_zoom = false;
        mMonitorLargeFaker.setOnTouchListener((view, motionEvent) -> mGestureDetectorLarge.onTouchEvent(motionEvent));
        mMonitorSmall.support_zoom = false;
        mMonitorSmall.setOnTouchListener((view, motionEvent) -> mGestureDetectorSmall.onTouchEvent(motionEvent));
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmallFaker.setOnTouchListener((view, motionEvent) -> mGestureDetectorSmall.onTouchEvent(motionEvent));
    }

    /**
     * Only the large and small monitors are reset; the faker monitors are not touched.
     */
    private void resetZoom() {
        mMonitorLarge.setZoomOut();
        mMonitorSmall.setZoomOut();
    }

    public void portrait() {
        isLandscape = false;
        mViewLarge.showCodeRate(true);
        mViewLargeFaker.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);

        mMonitorLarge.support_zoom = true;
        mMonitorSmall.support_zoom = true;
        // Undoing an active swap here means portrait always shows the original channel assignment,
        // whatever swaps happened in landscape.
        if (isReverse) {
            switchMonitorData();
        }
        resetZoom();
        mViewSmall.setVisibility(View.VISIBLE);
        mViewSmallFaker.setVisibility(View.VISIBLE);
        live_monitor_border.setVisibility(View.GONE);
        iv_live_monitor_close.setVisibility(View.GONE);
        RelativeLayout.LayoutParams largeViewParams = (RelativeLayout.LayoutParams) mViewLargeContent.getLayoutParams();
        largeViewParams.height = mInitHeight;
        largeViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mViewLargeContent.setLayoutParams(largeViewParams);

        RelativeLayout.LayoutParams smallViewParams = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        // Keeps the small view's current measured height, and the top margin of mInitHeight stacks
        // it directly below the large content.
        smallViewParams.height = mViewSmall.getHeight();
        smallViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        smallViewParams.topMargin = mInitHeight;
        smallViewParams.leftMargin = 0;
        mViewSmallContent.setLayoutParams(smallViewParams);

    }

    /**
     * Sizes the overlay as screen width divided by mRate at 16:9 and pins it top-right. The stored
     * left margin equals screen width minus overlay width, so the first drag in moveSmall starts
     * from the pinned position.
     */
    private void initSmallViewParams(View view) {
        RelativeLayout.LayoutParams smallViewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int smallWidth = mScreenWidth / mRate;
        smallViewParams.height = smallWidth * 9 / 16;
        smallViewParams.width = smallWidth;
        smallViewParams.topMargin = 0;
        smallViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        smallViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(smallViewParams);
        LogUtils.e(TAG, "params.height: " + smallViewParams.height + ", params.width: " + smallViewParams.width);
        mSmallWidth = smallViewParams.width;
        mSmallHeight = smallViewParams.height;
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;
        LogUtils.e(TAG, "mSmallLeft: " + mSmallLeft + ", mSmallTop: " + mSmallTop);
    }

    /**
     * Makes the large content fill its parent, leaving the small overlay drawn on top of it.
     */
    private void initLargeViewParams(View view) {
        RelativeLayout.LayoutParams largeViewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        largeViewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        largeViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(largeViewParams);
    }

    public void setOnMonitorClickListener(OnMonitorClickListener listener) {
        mListener = listener;
    }

    public interface OnMonitorClickListener {
        void onMonitorClick();

        boolean onMonitorFling(MotionEvent e1, MotionEvent e2);
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Performs the same swap as a landscape tap on the small monitor, but without checking the
     * orientation.
     */
    public void muzzleDragFinish()  {
        resetZoom();
        switchMonitorData();
        isReverse = !isReverse;
    }


    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }

    private OnViewChangeListener onViewChangeListener;

    /**
     * Called at the end of every switchMonitorData call.
     */
    public interface OnViewChangeListener {
        void onViewChange();
    }
}
