/*
 * Manages a pair of EasyMonitorView video panes that sit stacked in portrait and become a
 * full-screen pane with a draggable picture-in-picture inset in landscape. landscape() and
 * portrait() rewrite the panes' RelativeLayout params and overlay controls, and move touch
 * handling between the monitors' own zoom and two GestureDetectors. Swapping content never moves
 * views: switchMonitorData exchanges the two Monitors' channel numbers and re-registers their AV
 * listeners with DevicesManage. isReverse records whether that swap is in effect so portrait() can
 * undo it. Taps and flings are forwarded to an optional OnMonitorClickListener.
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

public class OverlayViewHelper {
    private static final String TAG = "OverlayViewHelper";
    private View mRootView; // 最上层的View
    private Context mContext;
    private EasyMonitorView mViewLarge; // 大图View
    private EasyMonitorView mViewSmall; // 小图View
    private Monitor mMonitorLarge; // 大图Monitor
    private Monitor mMonitorSmall; // 小图Monitor
    private int mSmallWidth, mSmallHeight; // 小图的宽高
    private int mScreenWidth, mScreenHeight; // 屏幕的宽高
    private int mSmallLeft, mSmallTop; // 小图View距离左侧及上册的距离
    /**
     * Height of the upper view taken once in the constructor; portrait() reuses it for both views
     * and as the lower view's top margin, so it is 0 if the view had not been laid out yet.
     */
    private int mInitHeight;
    /**
     * Worked example: with mScreenWidth 1920 the inset is 1920 / 3 = 640 wide and 9 * 640 / 16 =
     * 360 high.
     */
    private int mRate = 3; // 小图的宽为屏幕宽度的1/mRate，高按照16：9比例显示
    private GestureDetector mGestureDetectorSmall; // 小图的手势监听器
    private GestureDetector mGestureDetectorLarge; // 大图的手势监听器
    private View rlLand; // 横屏显示的总布局
    private View btnLandscapeBack; // 横屏时显示的返回按钮
    private View live_monitor_border; // 横屏时切小图显示的边框
    private ImageView iv_live_monitor_close; // 横屏显示时小画面的关闭按钮
    private TextView live_monitor_view_name; // 横屏显示时大画面的文字名称
    private ImageView iv_live_monitor_change; // 横屏显示时大画面和小画面内容的切换按钮
    private TextView live_monitor_view_down_name; // 横屏显示时小画面的文字名称
    private final String mDid;
    private boolean isLandscape; // 是否横屏
    /**
     * Flipped on every swap made by a tap, the change button or muzzleDragFinish; portrait() swaps
     * back when it is set.
     */
    private boolean isReverse; // 是否反转内容画面显示
    private OnMonitorClickListener mListener;
    private DualLiveMuzzleController dualLiveMuzzleController;
    private OnViewChangeListener onViewChangeListener;

    /**
     * Looks up the overlay controls in rootView by id and caches both Monitors and the screen size
     * once; later orientation or size changes are not re-read.
     */
    public OverlayViewHelper(EasyMonitorView ViewUp, EasyMonitorView ViewDown, View rootView) {
        mRootView = rootView;
        mViewLarge = ViewUp;
        mViewSmall = ViewDown;
        rlLand = rootView.findViewById(R.id.layout_live_landscape);
        live_monitor_border = rootView.findViewById(R.id.live_monitor_border);
        iv_live_monitor_close = rootView.findViewById(R.id.iv_live_monitor_close);
        live_monitor_view_down_name = rootView.findViewById(R.id.live_monitor_view_down_name);
        live_monitor_view_name = rootView.findViewById(R.id.live_monitor_view_name);
        iv_live_monitor_change = rootView.findViewById(R.id.iv_live_monitor_change);
        btnLandscapeBack = rootView.findViewById(R.id.land_live_back_btn);
        iv_live_monitor_change.setVisibility(View.VISIBLE);

        mMonitorLarge = mViewLarge.getMonitor();
        mMonitorSmall = mViewSmall.getMonitor();
        // The device ID comes from the upper monitor only, and every later listener
        // re-registration uses it for both monitors.
        mDid = mMonitorLarge.getDID();
        mContext = mViewLarge.getContext();
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        mInitHeight = ViewUp.getHeight();

        initGestureDetector();
    }

    private void initGestureDetector() {
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only after the double-tap timeout, so a double tap
                // never also swaps the panes.
                if (isLandscape) {
                    resetZoom();
                    switchMonitorData();
                    // 切换成功
                    isReverse = !isReverse;
                } else if (mListener != null) {
                    // 竖屏状态下，单击的回调直接向上传递
                    mListener.onMonitorClick();
                }

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false in portrait leaves the lower pane fixed in place.
                if (!isLandscape) return false;

                moveSmall(e1, e2);
                return true;
            }

        });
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
                // In portrait the double tap is reported as unhandled; in landscape it is consumed
                // with no action.
                if (!isLandscape) return false;

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtils.e(TAG, "onFling -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // The listener decides whether the fling counts as handled; with no listener set
                // it is always treated as handled.
                return mListener != null ? mListener.onMonitorFling(e1,e2) : true;
            }

        });
    }


    /**
     * 显示横屏状态的控制按钮
     */
    private void showLandControl() {
        if (isLandscape) {
            boolean visible = rlLand.getVisibility() == View.VISIBLE;
            UIUtils.setVisibility(rlLand, !visible);
        }
    }

    /**
     * 切换大图小图监控的channel
     */
    private void switchMonitorData() {
        // Both monitors are unregistered before either is re-registered, so each is detached from
        // its old channel before joining the new one. Example: large on channel 1 and small on 0
        // become large on 0 and small on 1.
        int large = mMonitorLarge.mchannel;
        int small = mMonitorSmall.mchannel;
        DevicesManage.getInstance().unregAVListener(mDid, large, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mDid, small, mMonitorSmall);
        mMonitorLarge.setMchannel(small);
        mMonitorSmall.setMchannel(large);
        DevicesManage.getInstance().regAVListener(mDid, small, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mDid, large, mMonitorSmall);
        if (onViewChangeListener != null) {
            onViewChangeListener.onViewChange();
        }
        // The label and muzzle mode follow the channel the large monitor held before the swap, not
        // the one it holds now.
        if (large == 0) {
            live_monitor_view_name.setText(R.string.panoramic_gun_machine);
            if (dualLiveMuzzleController != null) {
                dualLiveMuzzleController.setLandscapeMuzzle(true);
            }

        } else {
            live_monitor_view_name.setText(R.string.tracking_ball_machine);
            if (dualLiveMuzzleController != null) {
                dualLiveMuzzleController.setLandscapeMuzzle(false);
            }
        }
    }

    private void showCodeRate() {
        LiveCodeRate codeRateSmall = new LiveCodeRate(mRootView, mViewSmall);
        codeRateSmall.init();
        codeRateSmall.setCodeRate();

        LiveCodeRate codeRateLarge = new LiveCodeRate(mRootView, mViewLarge);
        codeRateLarge.init();
        codeRateSmall.setCodeRate();
    }

    /**
     * 小图移动
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        // Adds the offset between the gesture's first down event and the current event to the
        // stored inset position, then clamps it. Example: screen 1920 wide with a 640 inset keeps
        // mSmallLeft within 0..1280.
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        mSmallLeft += x2 - x1;
        mSmallTop += y2 - y1;
        // 距离左侧不能小于0
        mSmallLeft = Math.max(mSmallLeft, 0);
        // 不能大于整个屏幕的宽度去减小图的宽度
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        // 距离上侧屏幕不能小于0
        mSmallTop = Math.max(mSmallTop, 0);
        // 不能大于整个屏幕的高度去减小图的高度
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);
        // The cast needs RelativeLayout params; landscape() checks this only for the large view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmall.getLayoutParams();
        //这两条语句很重要，要不然又靠左上或靠右上显示
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        mViewSmall.setLayoutParams(params);
    }

    /**
     * Sets isLandscape before the parent check, so an early return still leaves gestures treating
     * the screen as landscape.
     */
    public void landscape() {
        isLandscape = true;
        if (!(mViewLarge.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            LogUtils.e(TAG, "View的父控件必须为RelativeLayout");
            return;
        }

        initLargeViewParams(mViewLarge);
        initSmallViewParams(mViewSmall);

        mViewLarge.showCodeRate(true);
        mViewSmall.showCodeRate(true);

        live_monitor_border.setVisibility(View.VISIBLE);
        iv_live_monitor_close.setVisibility(View.VISIBLE);
        // Closing hides the inset view, its monitor, the border and the close button together.
        iv_live_monitor_close.setOnClickListener(view -> {
            // 隐藏小图
            mViewSmall.setVisibility(View.GONE);
            mMonitorSmall.setVisibility(View.GONE);
            live_monitor_border.setVisibility(View.GONE);
            iv_live_monitor_close.setVisibility(View.GONE);
        });
        // Re-shows everything the close button hid before swapping, so it also brings back a
        // closed inset.
        iv_live_monitor_change.setOnClickListener(view -> {
            live_monitor_border.setVisibility(View.VISIBLE);
            iv_live_monitor_close.setVisibility(View.VISIBLE);
            mMonitorSmall.setVisibility(View.VISIBLE);
            mViewSmall.setVisibility(View.VISIBLE);
            mViewSmall.showCodeRate(true);
            switchMonitorData();
            isReverse = !isReverse; // 切换成功
        });
        live_monitor_view_down_name.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) live_monitor_view_name.getLayoutParams();
        // Margins are given in dp and converted to pixels for the current screen density.
        layoutParams.setMargins(ScreenUtils.dip2px(mContext, 40), ScreenUtils.dip2px(mContext, 40), 0, 0);
        live_monitor_view_name.setText(R.string.tracking_ball_machine);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) btnLandscapeBack.getLayoutParams();
        layoutParam.setMargins(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 40), 0, 0);
        // 重置放大状态
        resetZoom();
        // 大图屏蔽双击事件
        mMonitorLarge.support_zoom = false;
        // Installing this listener routes the large monitor's touches through
        // mGestureDetectorLarge.
        mMonitorLarge.setOnTouchListener((v, event) -> {
            return mGestureDetectorLarge.onTouchEvent(event);

        });

        // 小图屏蔽双击事件
        mMonitorSmall.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> {
            return mGestureDetectorSmall.onTouchEvent(event);
        });
    }

    // 重置放大状态
    private void resetZoom() {
        mMonitorLarge.setZoomOut();
        mMonitorSmall.setZoomOut();
    }

    /**
     * Restores zoom support and the stacked layout; the inverse of landscape().
     */
    public void portrait() {
        isLandscape = false;

        mViewLarge.showCodeRate(true);
        mViewSmall.showCodeRate(true);

        mMonitorLarge.support_zoom = true;
        mMonitorSmall.support_zoom = true;
        // 画面已反转时切换回原来的画面
        if (isReverse) {
            // isReverse is cleared first and switchMonitorData then restores the original channels
            // before the layout is rebuilt.
            isReverse = false;
            switchMonitorData();
        }

        resetZoom();

        mViewSmall.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams paramsLarge = (RelativeLayout.LayoutParams) mViewLarge.getLayoutParams();
        paramsLarge.height = mInitHeight;
        paramsLarge.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mViewLarge.setLayoutParams(paramsLarge);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmall.getLayoutParams();
        params.height = mInitHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A top margin equal to the upper view's height places the lower view directly beneath it.
        params.topMargin = mInitHeight;
        params.leftMargin = 0;
        mViewSmall.setLayoutParams(params);

        live_monitor_border.setVisibility(View.GONE);
        iv_live_monitor_close.setVisibility(View.GONE);
        mMonitorSmall.setVisibility(View.VISIBLE);
        live_monitor_view_down_name.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) live_monitor_view_name.getLayoutParams();
        // Portrait uses 20dp margins for the name label, against 40dp in landscape.
        layoutParams.setMargins(ScreenUtils.dip2px(mContext, 20), ScreenUtils.dip2px(mContext, 20), 0, 0);
        live_monitor_view_name.setText(R.string.tracking_ball_machine);
    }

    /**
     * Sizes the inset to 1/mRate of the screen width at 16:9, using integer division, and pins it
     * to the top-right corner. The cached size and position become the starting point and bounds
     * for moveSmall.
     */
    private void initSmallViewParams(View smallView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallView.getLayoutParams();
        int smallWidth = mScreenWidth / mRate;
        params.height = 9 * smallWidth / 16;
        params.width = smallWidth;
        params.topMargin = 0;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        smallView.setLayoutParams(params);
        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);
        mSmallWidth = params.width;
        mSmallHeight = params.height;
        // Matches the top-right alignment rules so a later drag starts from where the inset is
        // drawn; with width 640 on 1920 this is 1280.
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;
        LogUtils.e(TAG, "mSmallLeft: " + mSmallLeft + ", mSmallTop: " + mSmallTop);
    }

    private void initLargeViewParams(View largeView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) largeView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        largeView.setLayoutParams(params);
    }

    public void setOnMonitorClickListener(OnMonitorClickListener listener) {
        mListener = listener;
    }

    public void setDualLiveMuzzleController(DualLiveMuzzleController dualLiveMuzzleController) {
        this.dualLiveMuzzleController = dualLiveMuzzleController;
    }

    /**
     * Callbacks are only invoked when a listener has been set.
     */
    public interface OnMonitorClickListener {
        void onMonitorClick(); // 监控窗口单击

        boolean onMonitorFling(MotionEvent e1, MotionEvent e2);
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Runs the same zoom reset, channel swap and isReverse toggle as a landscape tap on the inset,
     * for callers outside this class.
     */
    public void muzzleDragFinish() {
        // 重置放大状态
        resetZoom();
        switchMonitorData();
        // 切换成功
        isReverse = !isReverse;
    }

    public interface OnViewChangeListener {
        void onViewChange();
    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }
}
