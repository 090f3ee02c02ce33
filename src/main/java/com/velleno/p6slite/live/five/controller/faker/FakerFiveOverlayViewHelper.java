/*
 * Lays out and drives a live monitor screen made of a large monitor view, four small monitor views
 * and a sixth monitor in its own container. landscape() and portrait() are the two entry points.
 * They resize containers through RelativeLayout.LayoutParams and toggle visibility, code-rate
 * display and zoom. In landscape, touch listeners route each Monitor's events into one of three
 * GestureDetectors. Taps flip isReverse and call switchMonitorData, which alternates on its own
 * tag flag between a small floating window and an expanded lower block, and drags reposition the
 * window through moveSmall. The window's size and position live in shared fields that landscape(),
 * initSmallViewParams and moveSmall read and update.
 */
package com.velleno.p6slite.live.five.controller.faker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * 监视器OverLayViewHelper
 */
public class FakerFiveOverlayViewHelper {
    private static final String TAG = "FakerFiveOverlayViewHelper";

    /**
     * 上下文.
     */
    protected Context mContext;
    /**
     * 屏幕宽度.
     */
    private int mScreenWidth;
    /**
     * 屏幕高度.
     */
    private int mScreenHeight;
    /**
     * 小窗口宽度.
     */
    private int mSmallWidth;
    /**
     * 小窗口高度.
     */
    private int mSmallHeight;

    /**
     * Portrait height of the large area and of the lower block beneath it: 9/16 of mScreenHeight,
     * computed once in the constructor.
     */
    private int mInitHeight;

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }

    protected OnViewChangeListener onViewChangeListener;

    /**
     * 比例
     */
    private int mRate = 3;

    /**
     * 小窗口位置.
     */
    private int mSmallLeft = 0, mSmallTop = 0;

    protected TextView tvMonitorName1,tvMonitorName3;
    /**
     * Each EasyMonitorView supplies a Monitor through getMonitor() in the constructor; the Monitor
     * gets zoom flags and touch listeners, while the view gets visibility and code-rate calls.
     */
    protected EasyMonitorView mViewLarge;
    protected EasyMonitorView mViewSmall;
    protected EasyMonitorView mViewSmallFaker,mViewSmall2,mViewSmallFaker2,monitor6;
    protected Monitor mMonitorLarge;
    protected Monitor mMonitorSmall;
    protected Monitor mMonitorSmallFaker,mMonitorSmall2,mMonitorSmallFaker2;
    protected RelativeLayout mViewLargeContent;
    /**
     * layout_live_monitor_down is the small window that can be dragged in landscape;
     * mViewSmallContent and mViewSmallContent2 are each sized to half its height, and rl_monitor6
     * holds the sixth monitor.
     */
    protected RelativeLayout layout_live_monitor_down,mViewSmallContent,mViewSmallContent2,rl_monitor6;
    /**
     * iv_live_monitor_close hides the four small monitors and iv_live_monitor_close2 hides the
     * sixth; their click handlers are attached in landscape().
     */
    private RelativeLayout iv_live_monitor_close,iv_live_monitor_close2;
    private ImageView iv_live_monitor_change;
    /**
     * 横屏按钮.
     */
    protected View btnLandscape;

    /**
     * 竖屏时布局.
     */
    protected View layoutPortView;
    /**
     * 是否横屏.
     */
    private boolean isLandscape;
    /**
     * 是否交换了大小屏幕.
     */
    public boolean isReverse;
    /**
     * Device id taken from the large monitor only, fixed for the life of this helper.
     */
    protected final String mDid;

    private LinearLayout llMonitorSmall;

    private Monitor mMonitor6;

    /**
     * Every id looked up here must exist under rootView, and each EasyMonitorView must return a
     * Monitor, because getMonitor() and getDID() results are dereferenced at once.
     */
    public FakerFiveOverlayViewHelper(View rootView) {
        /* 获取控件：横屏时，屏幕上浮动控件. */
        tvMonitorName1 = rootView.findViewById(R.id.live_monitor_view_name1);
        tvMonitorName3 = rootView.findViewById(R.id.live_monitor_view_name3);
        mViewLarge = (EasyMonitorView) rootView.findViewById(R.id.live_monitor_view);
        mViewSmall = (EasyMonitorView) rootView.findViewById(R.id.live_monitor_view_down);
        mViewSmallFaker = (EasyMonitorView) rootView.findViewById(R.id.live_monitor_view_down_faker);
        mViewSmall2 = (EasyMonitorView) rootView.findViewById(R.id.live_monitor_view_down2);
        mViewSmallFaker2 = (EasyMonitorView) rootView.findViewById(R.id.live_monitor_view_down_faker2);
        mViewLargeContent = rootView.findViewById(R.id.live_monitor_view_up_layout_father);
        mViewSmallContent = rootView.findViewById(R.id.live_monitor_view_down_layout_father);
        mViewSmallContent2 = rootView.findViewById(R.id.live_monitor_view_down_layout_father2);
        layout_live_monitor_down = rootView.findViewById(R.id.layout_live_monitor_down);
        monitor6 = (EasyMonitorView) rootView.findViewById(R.id.monitor6);
        rl_monitor6 = (RelativeLayout) rootView.findViewById(R.id.rl_monitor6);
        btnLandscape = rootView.findViewById(R.id.btn_live_landscape);
        layoutPortView = rootView.findViewById(R.id.live_bottom_layout);

        llMonitorSmall = rootView.findViewById(R.id.live_monitor_view_down_layout);
        live_monitor_border = rootView.findViewById(R.id.live_monitor_border);
        iv_live_monitor_close = rootView.findViewById(R.id.iv_live_monitor_close);
        iv_live_monitor_close2 = rootView.findViewById(R.id.iv_live_monitor_close2);
        iv_live_monitor_change = rootView.findViewById(R.id.iv_live_monitor_change);

        // The change button is made visible in both orientations, but its click handler is
        // attached only in landscape().
        iv_live_monitor_change.setVisibility(View.VISIBLE); //更换监控目标

        // 查找小窗口对应的监视器
        mMonitorLarge = mViewLarge.getMonitor();
        mMonitorSmall = mViewSmall.getMonitor();
        mMonitor6 = monitor6.getMonitor();
        mMonitorSmallFaker = mViewSmallFaker.getMonitor();
        mMonitorSmall2 = mViewSmall2.getMonitor();
        mMonitorSmallFaker2 = mViewSmallFaker2.getMonitor();
        // Read only from the large monitor.
        mDid = mMonitorLarge.getDID();

        // 获取信息.
        mContext = mViewLarge.getContext();
        // The pair is taken crosswise: mScreenWidth receives getScreenHeight and mScreenHeight
        // receives getScreenWidth, and every size derived later uses these crossed values.
        mScreenWidth = ScreenUtils.getScreenHeight(mContext);
        mScreenHeight = ScreenUtils.getScreenWidth(mContext);

        // Integer arithmetic: for example, 1080*9/16 = 607, with the .5 dropped.
        mInitHeight = mScreenHeight*9/16;

        // 初始化手势.
        initGestureDetector();
        // 初始化 小窗口位置信息.
        initMonitor6();
    }

    /**
     * Sizes rl_monitor6 to a third of mScreenWidth at 16:9 and pins it to the parent's top-right
     * corner, so 1920 gives 640 by 360. landscape() calls it again, which restores the anchoring
     * rules that moveSmall removes.
     */
    private void initMonitor6() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_monitor6.getLayoutParams();
        int width = mScreenWidth / mRate;
        int height = width * 9 / 16;
        params.height = height;
        params.width = width;
        params.topMargin = 0;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_monitor6.setLayoutParams(params);
    }

    /**
     * While true, the next initSmallViewParams anchors the window top-right and records its size
     * and start position; that call sets it to false and portrait() sets it back to true.
     */
    private boolean isFirst = true;
    /**
     * The small detector serves the four small monitors, Large6 the sixth and Large the large
     * monitor; they act only on events passed in by the touch listeners set in landscape().
     */
    private GestureDetector mGestureDetectorSmall, mGestureDetectorLarge;

    private GestureDetector mGestureDetectorLarge6;
    private View live_monitor_border;

    private void initGestureDetector() {
        // 手势
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In landscape with the sixth container showing, a tap is only reported to the
                // listener. Otherwise it resets zoom, flips isReverse and toggles the layout. In
                // portrait, a tap is always only reported.
                if (isLandscape) {
                    if (rl_monitor6.getVisibility() == View.VISIBLE){
                        if (mListener != null) {
                            mListener.onMonitorClick();
                        }
                        return true;
                    }
                    resetZoom();
                    isReverse = !isReverse;
                    switchMonitorData();
                } else {
                    if (mListener != null) {
                        mListener.onMonitorClick();
                    }
                }
                return true;
            }
            // Double taps are consumed; a single tap is acted on only in onSingleTapConfirmed,
            // which GestureDetector delays until a double tap is ruled out.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // In portrait, returning false makes onTouchEvent, and so the touch listener,
                // report the drag as unhandled.
                if (!isLandscape) {
                    return false;
                }
                // 6画面模式中，禁止拖动小窗口
                if (rl_monitor6.getVisibility() == View.VISIBLE){
                    return true;
                }
                moveSmall(e1, e2);
                return true;
            }
        });
        // Unlike the small detector, a landscape tap here always switches. A drag always goes to
        // moveSmall, which moves only rl_monitor6 while that container is visible.
        mGestureDetectorLarge6 = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isLandscape) {
                    resetZoom();
                    isReverse = !isReverse;
                    switchMonitorData();
                } else {
                    if (mListener != null) {
                        mListener.onMonitorClick();
                    }
                }
                return true;
            }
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
                // Double taps are consumed only in landscape; in portrait, false leaves them
                // unhandled.
                if (!isLandscape){
                    return false;
                }else {
                    return true;
                }
            }


            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtils.e(TAG, "onFling -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());

                // A fling reaches the listener only when not reversed, and the listener's answer
                // becomes the consumed result. When reversed or with no listener, the fling is
                // reported as consumed without any action.
                if (null != mListener && !isReverse) {
                    return mListener.onMonitorFling(e1, e2);
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Picks the next branch of switchMonitorData and flips after every call. true expands the
     * lower block and shows the sixth monitor, while false shrinks it back. landscape() resets it
     * to true, and isReverse has no effect on it.
     */
    private boolean tag = true;

    /**
     * Each call switches to the other arrangement, so two calls in a row return to where they
     * started.
     */
    protected void switchMonitorData(){
        //根据bool值交换小画面和大画面 rl_live_monitor_down
        if (!tag) {
            //切换大画面模式
            initSmallViewParams(layout_live_monitor_down);
            // When shrinking back to the floating window, the sixth monitor is hidden and the
            // visible close button changes to the first one.
            rl_monitor6.setVisibility(View.GONE);
            mMonitor6.setVisibility(View.GONE);
            iv_live_monitor_close.setVisibility(View.VISIBLE);
            iv_live_monitor_close2.setVisibility(View.GONE);

        } else {
            //重置小画面和大画面

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_live_monitor_down.getLayoutParams();
            // Expanded state: the lower block fills the parent, and each content container is half
            // the reported screen height, so 1080 gives 540 each.
            layoutParams.topMargin  = 0;
            layoutParams.leftMargin = 0;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            layout_live_monitor_down.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
            layoutParams2.height = ScreenUtils.getScreenHeight(mContext) / 2;
            layoutParams2.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            mViewSmallContent.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mViewSmallContent2.getLayoutParams();
            layoutParams3.height = ScreenUtils.getScreenHeight(mContext) / 2;
            layoutParams3.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            mViewSmallContent2.setLayoutParams(layoutParams3);

            // The sixth container is shown again; the small detector's taps and drags check this
            // visibility.
            rl_monitor6.setVisibility(View.VISIBLE);
            mMonitor6.setVisibility(View.VISIBLE);
            iv_live_monitor_close.setVisibility(View.GONE);
            iv_live_monitor_close2.setVisibility(View.VISIBLE);

        }
        tag = !tag;
    }


    /**
     * 小画面
     * @param e1 MotionEvent
     * @param e2 MotionEvent
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        // e1 stays the down event for the whole drag, so each onScroll adds the full offset since
        // the finger went down, not just the last step. For example, left 1280 and a drag 100 px
        // to the left gives 1180.
        mSmallLeft = (int) (mSmallLeft + (e2.getX() - e1.getX()));
        mSmallTop  = (int) (mSmallTop + (e2.getY() - e1.getY()));
        // Clamps the window onto the screen: left within [0, mScreenWidth - mSmallWidth] and top
        // within [0, mScreenHeight - mSmallHeight]. With 1920 and 640, the left limit is 1280.
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallTop  = Math.max(mSmallTop, 0);

        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        mSmallTop  = Math.min(mSmallTop, mScreenHeight - mSmallHeight);
        // The lower block moves only while the sixth container is hidden, but rl_monitor6 is moved
        // on every call, so the two share one stored position.
        if (rl_monitor6.getVisibility() != View.VISIBLE){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_live_monitor_down.getLayoutParams();
            // Dropping the anchoring rules makes the margins position the view from the parent's
            // top-left corner.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.topMargin = mSmallTop;
            layoutParams.leftMargin = mSmallLeft;
            layout_live_monitor_down.setLayoutParams(layoutParams);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_monitor6.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        rl_monitor6.setLayoutParams(params);
    }

    /**横屏模式. */
    public void landscape() {
        LogUtils.e("three_", "helper landscape");
        // Clearing isReverse and setting tag to true makes the first switch in landscape expand to
        // the multi-view layout.
        isLandscape = true;
        isReverse = false;

        //处理标签页
        tag = true;

        // The flags above are already set when this early return happens, and the layout,
        // listeners and zoom are then left unchanged.
        if (!(mViewLargeContent.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            LogUtils.e(TAG, "View的父控件必须为RelativeLayout");
            return;
        }
        //横屏隐藏全屏按钮
        UIUtils.setVisibility(btnLandscape, false);
        // 大画面全屏显示
        initLargeViewParams(mViewLargeContent);
        // 初始化小画面位置.
        mSmallTop = 0;
        // If isFirst is still false because landscape() ran again without portrait(), the window
        // keeps its last left position but moves back to the top.
        initSmallViewParams(layout_live_monitor_down);
        initMonitor6();

        //处理显示码率
        mViewLarge.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);
        mViewSmall2.showCodeRate(true);
        mViewSmallFaker2.showCodeRate(true);

        //显示画面border
        live_monitor_border.setVisibility(View.VISIBLE);
        //显示关闭小窗口按钮
        iv_live_monitor_close.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier handler, so repeated landscape() calls leave one
        // handler per button. This one hides all four small views and their monitors, the border
        // and the button itself.
        iv_live_monitor_close.setOnClickListener(v -> {
            mViewSmall.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.GONE);
            mViewSmall2.setVisibility(View.GONE);
            mViewSmallFaker2.setVisibility(View.GONE);
            mMonitorSmall.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
            mMonitorSmall2.setVisibility(View.GONE);
            mMonitorSmallFaker2.setVisibility(View.GONE);
            //需要隐藏边框
            live_monitor_border.setVisibility(View.GONE);
            iv_live_monitor_close.setVisibility(View.GONE);
        });
        // Hides monitor6 and its Monitor but leaves rl_monitor6 visible, so the small detector
        // still behaves as if six-view mode were on.
        iv_live_monitor_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monitor6.setVisibility(View.GONE);
                mMonitor6.setVisibility(View.GONE);
                iv_live_monitor_close2.setVisibility(View.GONE);
            }
        });

        //显示更换监控目标
        iv_live_monitor_change.setOnClickListener(v -> {
            //显示画面border
            live_monitor_border.setVisibility(View.VISIBLE);
            //显示关闭小窗口按钮
            iv_live_monitor_close.setVisibility(View.VISIBLE);
            //显示多画面
            mViewSmall.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mViewSmall2.setVisibility(View.VISIBLE);
            mViewSmallFaker2.setVisibility(View.VISIBLE);
            mMonitorSmall.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
            mMonitorSmall2.setVisibility(View.VISIBLE);
            mMonitorSmallFaker2.setVisibility(View.VISIBLE);

            // Restores everything that either close button hid, then flips isReverse and toggles
            // the layout.
            monitor6.setVisibility(View.VISIBLE);
            mMonitor6.setVisibility(View.VISIBLE);

            mViewSmall.showCodeRate(true);
            mViewSmallFaker.showCodeRate(true);
            mViewSmall2.showCodeRate(true);
            mViewSmallFaker2.showCodeRate(true);
            //切换画面
            isReverse = !isReverse;
            switchMonitorData();
        });
        // Zoom is reset before support_zoom is turned off, so the monitors start unzoomed.
        resetZoom();
        // 关闭缩放并设置手势监听
        mMonitorLarge.support_zoom = false;
        // The large monitor uses the tap and fling detector, the four small monitors share the
        // drag detector, and the sixth monitor uses Large6.
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorSmall.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmall2.support_zoom = false;
        mMonitorSmall2.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker2.support_zoom = false;
        mMonitorSmallFaker2.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));

        mMonitor6.support_zoom = false;
        mMonitor6.setOnTouchListener((v, event) -> mGestureDetectorLarge6.onTouchEvent(event));
    }

    /** 大小屏幕恢复到无放大的默认状态. */
    private void resetZoom() {
        // Only the large, first small and second small monitors are zoomed out; the two faker
        // monitors and the sixth are left as they are.
        mMonitorLarge.setZoomOut();
        mMonitorSmall.setZoomOut();
        mMonitorSmall2.setZoomOut();
    }


    /** 竖屏模式. */
    public void portrait() {
        // Makes the next landscape() re-anchor the window top-right and recompute its size and
        // start position.
        isFirst = true;
        isLandscape = false;

        //显示码率
        mViewLarge.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);
        mViewSmall2.showCodeRate(true);
        mViewSmallFaker2.showCodeRate(true);

        // 竖屏支持缩放.
        mMonitorLarge.support_zoom = true;
        // Zoom is turned back on for these three only; the faker monitors and the sixth keep the
        // false value set in landscape().
        mMonitorSmall.support_zoom = true;
        mMonitorSmall2.support_zoom = true;

        // 恢复未交换的大小画面.
        if (isReverse) {
            isReverse = false;
            switchMonitorData();
        }
        // 恢复缩放
        resetZoom();
        //显示副屏幕
        mViewSmall.setVisibility(View.VISIBLE);
        mViewSmallFaker.setVisibility(View.VISIBLE);

        mViewSmall2.setVisibility(View.VISIBLE);
        mViewSmallFaker2.setVisibility(View.VISIBLE);

        mMonitorSmall.setVisibility(View.VISIBLE);
        mMonitorSmallFaker.setVisibility(View.VISIBLE);

        mMonitorSmall2.setVisibility(View.VISIBLE);
        mMonitorSmallFaker2.setVisibility(View.VISIBLE);

        //隐藏画面border
        live_monitor_border.setVisibility(View.GONE);
        //隐藏关闭窗口按钮
        iv_live_monitor_close.setVisibility(View.GONE);
        iv_live_monitor_close2.setVisibility(View.GONE);

        // 将大画面全屏显示区域恢复
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewLargeContent.getLayoutParams();
        // The large area is mInitHeight tall; the lower block has the same height and sits just
        // below it through topMargin = mInitHeight. Each content container gets half, so 607 gives
        // 303.
        params.height = mInitHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mViewLargeContent.setLayoutParams(params);
        // 小画面区域恢复.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_live_monitor_down.getLayoutParams();
        layoutParams.height = mInitHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = mInitHeight;
        layoutParams.leftMargin = 0;
        layout_live_monitor_down.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        layoutParams2.height = mInitHeight / 2;
        layoutParams2.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        mViewSmallContent.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mViewSmallContent2.getLayoutParams();
        layoutParams3.height = mInitHeight / 2;
        layoutParams3.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        mViewSmallContent2.setLayoutParams(layoutParams3);
    }
    /**
     * 初始化小布局.
     * @param view
     */
    private void initSmallViewParams(View view) {
        // Width is mScreenWidth / mRate and height is that width at 16:9, so 1920 gives 640 by
        // 360.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int width = mScreenWidth / mRate;
        int height = width * 9 / 16;

        params.height = height;
        params.width  = width;
        // On the first call the window is pinned top-right; later calls drop the rules so the
        // stored margins place it from the top-left.
        if (isFirst) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        view.setLayoutParams(params);
        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);

        // The first call records the size and sets left to 1920 - 640 = 1280 and top to 0. This
        // matches the top-right anchor, so drags in moveSmall start from where the window actually
        // appears.
        if (isFirst) {
            isFirst = false;
            // 设置默认小窗口位置在右上角.
            mSmallWidth = params.width;
            mSmallHeight = params.height;
            mSmallLeft = mScreenWidth - mSmallWidth;
            mSmallTop = 0;
        }

        LogUtils.e(TAG, "mSmallLeft: " + mSmallLeft + ", mSmallTop: " + mSmallTop);

        // Each content container takes the recorded window width and half its height, so 640 by
        // 360 gives 640 by 180 each.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        layoutParams2.height = mSmallHeight / 2;
        layoutParams2.width  = mSmallWidth;
        mViewSmallContent.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mViewSmallContent2.getLayoutParams();
        layoutParams3.height = mSmallHeight / 2;
        layoutParams3.width  = mSmallWidth;
        mViewSmallContent2.setLayoutParams(layoutParams3);

    }

    /**
     * 大布局.
     * @param view
     */
    private void initLargeViewParams(View view) {
        // Makes the large area fill its RelativeLayout parent in both directions for landscape.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }


    /**
     * May be null; every call site checks before using it.
     */
    private OnMonitorClickListener mListener;

    public void setOnMonitorClickListener(OnMonitorClickListener listener) {
        mListener = listener;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    protected void onViewChange(){};

    /** 监视器的Touch监听器. */
    public interface OnMonitorClickListener {
        /** 监视器点击事件.  */
        void onMonitorClick();

        /** 监视器滑动事件.
         * @param e1 GestureDetector.e1
         * @param e2 GestureDetector.e2
         * @return true: 消费事件，false: 事件未被消费
         */
        boolean onMonitorFling(MotionEvent e1, MotionEvent e2);
    }

    public interface OnViewChangeListener{
         void onViewChange();

    }

}
