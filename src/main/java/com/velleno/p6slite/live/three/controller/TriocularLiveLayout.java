/*
 * Lays out five monitor views for three video channels (0, 1 and 2) of one device and moves each
 * channel's AV listener to whichever view shows it. Four arrangements are used: a portrait stack,
 * a side-by-side portrait row, and a normal and a reversed landscape layout. initView finds the
 * views, and initData wires the listeners and schedules initLayoutData, which measures the root
 * once and calls initPortrait; landscape, portrait and switchLandMonitor later reuse those stored
 * sizes. Portrait uses monitors 1-3. Normal landscape shows channel 0 full screen with 1 and 2 in
 * a draggable pair (monitors 4 and 5), while reversed landscape puts 1 and 2 side by side with
 * channel 0 in one draggable window (monitor 5). Each change reports a MonitorChangeType to the
 * optional listener, and gesture detectors on the monitors turn taps, drags and flings into layout
 * changes or PTZ commands.
 */
package com.velleno.p6slite.live.three.controller;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.three.RealTriocularConstant;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * Relies on inherited mRootView, mContext, mDid, mChannel, mDeviceInfo, mMonitor, findViewById,
 * getPtzSpeed and showToast, none of which are declared here.
 */
public class TriocularLiveLayout extends BaseLiveController {
    protected View layoutTitle;
    protected View layoutLandBottom;
    protected ViewGroup vgBottom;
    protected ViewGroup rlMonitor;
    /**
     * Collapse toggle state; false means vgBottom sits at translationY m100dPx, true means it has
     * been animated back to 0.
     */
    protected boolean isCollapsed = false;
    protected View btnCollapse;
    protected ImageView imgCollapse;
    private View layoutPtz;
    protected PTZDevCap mPtzCap;
    protected LinearLayout rlMonitorTop;
    protected LinearLayout rlMonitorBottom;
    /**
     * 100dp in pixels, used both as the minimum function-list height and as the collapse slide
     * distance; it stays 0 until the delayed task in initLayoutData runs.
     */
    private int m100dPx = 0;
    /**
     * Divisor for the small landscape window width: with mScreenHeight 2340, smallWidth is 2340 /
     * 3 = 780.
     */
    private int mRate = 3;
    /**
     * Root size captured once when the portrait layout is first built, so in landscape
     * mScreenHeight is used as the horizontal span and mScreenWidth as the vertical one;
     * mMonitorHeight is the 16:9 height for the full portrait width.
     */
    protected int mScreenHeight, mMonitorHeight, mScreenWidth;
    protected boolean isHorizontal = false;
    /**
     * True when landscape shows channels 1 and 2 large and channel 0 in the small window;
     * initPortrait clears it.
     */
    private boolean isReverse;
    public EasyMonitorView mMonitorView4;
    public EasyMonitorView mMonitorView5;
    public EasyMonitorView mMonitorView3;
    public EasyMonitorView mMonitorView2;
    public EasyMonitorView mMonitorView1;
    protected ViewGroup rvListFunc;
    protected View layoutLandscape, layoutLandControlBar;
    private GestureDetector mGestureDetectorSmall, mGestureDetectorLarge;
    private boolean isLandscape;
    private ImageView btnMonitor1Close;
    /**
     * Size of one small landscape window; the top container is one or two of these wide depending
     * on isReverse.
     */
    private int smallWidth;
    private int smallHeight;
    /**
     * Mirror the top container's margins so moveSmall can add drag offsets to them and clamp the
     * result.
     */
    private int mSmallTop;
    private int mSmallLeft;
    private ImageView iv_live_monitor_change;
    private OnMonitorClickListener mListener;
    private TextView tvMonitor5;
    private TextView tvMonitor1;

    public TriocularLiveLayout(View v) {
        super(v);
    }

    @Override
    protected void initView() {
        super.initView();
        vgBottom = findViewById(R.id.layout_bottom);
        rvListFunc = findViewById(R.id.live_func_btn_list);
        rlMonitor = findViewById(R.id.layout_live_monitor);
        rlMonitorBottom = findViewById(R.id.layout_monitor_bottom);
        rlMonitorTop = findViewById(R.id.layout_monitor_top);
        layoutTitle = findViewById(R.id.layout_title);
        mMonitorView1 = findViewById(R.id.monitor1);
        mMonitorView2 = findViewById(R.id.monitor2);
        mMonitorView3 = findViewById(R.id.monitor3);
        mMonitorView4 = findViewById(R.id.monitor4);
        mMonitorView5 = findViewById(R.id.monitor5);
        btnCollapse = findViewById(R.id.btn_live_collapse);
        imgCollapse = findViewById(R.id.img_collapse);
        layoutPtz = findViewById(R.id.layout_dual_live_ptz);
        // PTZ capabilities read from cache for this device; handlerFling checks them before
        // letting swipes steer the camera.
        mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        layoutLandscape = findViewById(R.id.layout_live_landscape);
        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);
        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        tvMonitor1 = findViewById(R.id.live_monitor_view_name_1);
        tvMonitor5 = findViewById(R.id.live_monitor_view_name_5);
        btnMonitor1Close = findViewById(R.id.btn_monitor_close);
        iv_live_monitor_change = findViewById(R.id.iv_live_monitor_change);
        iv_live_monitor_change.setVisibility(View.VISIBLE);
        // Creates the three detectors that the monitor touch listeners set in initData call.
        initGestureDetector();
    }

    @Override
    protected void initData() {
        super.initData();
        // Returns at once; the sizing and the first initPortrait run 100 ms later on the root
        // view.
        initLayoutData();
        btnCollapse.setOnClickListener(v -> {
            // Matches the initial state set by animationForInit: expanding slides vgBottom from 0
            // down to m100dPx, collapsing slides it back to 0.
            isCollapsed = !isCollapsed;
            imgCollapse.setSelected(isCollapsed);
            if (!isCollapsed)
                startAnimation(vgBottom, 0, m100dPx);
            else
                startAnimation(vgBottom, m100dPx, 0);

        });
        btnMonitor1Close.setOnClickListener(v -> {
            // Only hides the small landscape pair; the channel registrations of monitors 4 and 5
            // are left as they are.
            rlMonitorTop.setVisibility(View.GONE);
            mMonitorView4.hide();
            mMonitorView5.hide();
        });
        iv_live_monitor_change.setOnClickListener(v -> {
            switchLandMonitor();
        });

        // Each monitor forwards touches to a detector: monitor 1 to the large one (tap, fling to
        // PTZ), 2 and 3 to the portrait one (tap only), 4 and 5 to the small one (tap to swap
        // layouts, drag).
        mMonitorView1.getMonitor().support_zoom = false;
        mMonitorView1.getMonitor().setOnTouchListener((view, motionEvent) -> mGestureDetectorLarge.onTouchEvent(motionEvent));

        mMonitorView2.getMonitor().support_zoom = false;
        mMonitorView2.getMonitor().setOnTouchListener((view, motionEvent) -> mGestureDetectorSmallPortrait.onTouchEvent(motionEvent));

        mMonitorView3.getMonitor().support_zoom = false;
        mMonitorView3.getMonitor().setOnTouchListener((view, motionEvent) -> mGestureDetectorSmallPortrait.onTouchEvent(motionEvent));

        mMonitorView4.getMonitor().support_zoom = false;
        mMonitorView4.getMonitor().setOnTouchListener((view, motionEvent) -> mGestureDetectorSmall.onTouchEvent(motionEvent));

        mMonitorView5.getMonitor().support_zoom = false;
        mMonitorView5.getMonitor().setOnTouchListener((view, motionEvent) -> mGestureDetectorSmall.onTouchEvent(motionEvent));
    }

    protected void initLayoutData() {
        // The root view reports 0 width and height until it has been laid out, so measuring is
        // posted with a 100 ms delay; everything sized from these fields depends on this task
        // having run.
        mRootView.postDelayed(() -> {
            mScreenWidth = mRootView.getWidth();
            mScreenHeight = mRootView.getHeight();
            // Example: a width of 1080 gives 1080 * 9 / 16 = 607 with integer division.
            mMonitorHeight = mScreenWidth * 9 / 16;
            m100dPx = ScreenUtils.dip2px(mContext, 100);
            // With mScreenHeight 2340 and mRate 3, smallWidth is 780 and smallHeight 438; a left
            // of 2340 - 780 = 1560 pins the window to the right edge.
            smallWidth = mScreenHeight / mRate;
            smallHeight = smallWidth * 9 / 16;
            mSmallTop = 0;
            mSmallLeft = mScreenHeight - smallWidth;
            initPortrait();
        }, 100);
    }

    /**
     * Set by initPortrait when three monitors and the function list do not fit; the PTZ show and
     * hide methods only touch btnCollapse in that case.
     */
    private boolean isShowCollapsed = false;

    private void initPortrait() {
        // Portrait never uses the reversed layout, so the flag is cleared for the next landscape
        // call.
        isReverse = false;
        rlMonitorBottom.setVisibility(View.VISIBLE);
        rlMonitorTop.setVisibility(View.GONE);
        mMonitorView1.show();
        mMonitorView2.show();
        mMonitorView3.show();
        mMonitorView4.hide();
        mMonitorView5.hide();

        // Monitors 4 and 5 are unregistered by their current mchannel, which changeMonitorData
        // keeps equal to the channel it registered them for; channels 0, 1 and 2 then go to
        // monitors 1, 2 and 3.
        DevicesManage.getInstance().unregAVListener(mDid, mMonitorView4.getMonitor().mchannel, mMonitorView4.getMonitor());
        DevicesManage.getInstance().unregAVListener(mDid, mMonitorView5.getMonitor().mchannel, mMonitorView5.getMonitor());
        DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorView1.getMonitor());
        DevicesManage.getInstance().regAVListener(mDid, 1, mMonitorView2.getMonitor());
        DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorView3.getMonitor());

        ViewGroup.LayoutParams layoutParamsMoniot = rlMonitor.getLayoutParams();

        RelativeLayout.LayoutParams layoutParamsMoniotBottom = (RelativeLayout.LayoutParams) rlMonitorBottom.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsMoniot1 = (RelativeLayout.LayoutParams) mMonitorView1.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsMoniot2 = mMonitorView2.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsMoniot3 = mMonitorView3.getLayoutParams();
        // Monitor 1's title sits 40dp from the top in the stacked layout; changeMonitorOrientation
        // moves it to 15dp for the side-by-side row.
        RelativeLayout.LayoutParams layoutParamsMonitorName1 = (RelativeLayout.LayoutParams) tvMonitor1.getLayoutParams();
        layoutParamsMonitorName1.topMargin= ScreenUtils.dip2px(mContext, 40);
        tvMonitor1.setLayoutParams(layoutParamsMonitorName1);
        ViewGroup.LayoutParams layoutParamsBtnList = rvListFunc.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsLayoutPtz = layoutPtz.getLayoutParams();

        layoutParamsMoniotBottom.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParamsMoniotBottom.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParamsMoniotBottom.leftMargin = 0;
        // Places monitors 2 and 3 directly under monitor 1, which is mMonitorHeight tall.
        layoutParamsMoniotBottom.topMargin = mMonitorHeight;
        rlMonitorBottom.setLayoutParams(layoutParamsMoniotBottom);
        rlMonitorBottom.setOrientation(LinearLayout.VERTICAL);
        layoutParamsMoniot1.leftMargin = 0;
        layoutParamsMoniot1.topMargin = 0;
        layoutParamsMoniot1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsMoniot1.height = mMonitorHeight;
        mMonitorView1.setLayoutParams(layoutParamsMoniot1);
        // PTZ panel fills the space below two monitors, but is at least 300dp high
        if (mScreenHeight - mMonitorHeight * 2 > ScreenUtils.dip2px(mContext, 300)) {
            // Example: a height of 2340 with a monitor height of 607 leaves 2340 - 1214 = 1126,
            // which is used if it exceeds the 300dp value.
            layoutParamsLayoutPtz.height = mScreenHeight - mMonitorHeight * 2;
        } else {
            layoutParamsLayoutPtz.height = ScreenUtils.dip2px(mContext, 300);
        }
        layoutPtz.setLayoutParams(layoutParamsLayoutPtz);

        LogUtils.e("TAG", "mScreenHeight: " + mScreenHeight + "   " + (mMonitorHeight * 3 + m100dPx));
        // If three monitors and the function list fit, no collapse button is needed
        if (mScreenHeight >= mMonitorHeight * 3 + m100dPx) {
            // Example: with 100dp = 300 px, 607 * 3 + 300 = 2121 fits in 2340, so the monitor area
            // is 1821 high and the list gets 2340 - 1821 = 519.
            layoutParamsMoniot.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot.height = mMonitorHeight * 3;
            rlMonitor.setLayoutParams(layoutParamsMoniot);

            layoutParamsBtnList.height = mScreenHeight - mMonitorHeight * 3;
            rvListFunc.setLayoutParams(layoutParamsBtnList);

            layoutParamsMoniot2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot2.height = mMonitorHeight;
            mMonitorView2.setLayoutParams(layoutParamsMoniot2);

            layoutParamsMoniot3.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot3.height = mMonitorHeight;
            mMonitorView3.setLayoutParams(layoutParamsMoniot3);
            isShowCollapsed = false;
            btnCollapse.setVisibility(View.GONE);
        } else {
            // Without room, the monitor area fills the parent, the list is fixed at 100dp and
            // vgBottom is offset by 100dp, so the collapse button is shown.
            layoutParamsMoniot.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlMonitor.setLayoutParams(layoutParamsMoniot);

            layoutParamsMoniot2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot2.height = mMonitorHeight;
            mMonitorView2.setLayoutParams(layoutParamsMoniot2);

            layoutParamsMoniot3.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot3.height = mMonitorHeight;
            mMonitorView3.setLayoutParams(layoutParamsMoniot3);

            layoutParamsBtnList.height = m100dPx;
            rvListFunc.setLayoutParams(layoutParamsBtnList);

            // A 1 ms animation sets the starting offset at once, matching isCollapsed false.
            animationForInit(vgBottom, 0, m100dPx);
            isShowCollapsed = true;
            btnCollapse.setVisibility(View.VISIBLE);
        }

        // Sent after every portrait rebuild, including the first one from initLayoutData.
        if (mListener != null) mListener.onMonitorChange(RealTriocularConstant.MonitorChangeType.PROTRAIT);
    }

    protected void animationForInit(View v, int x, int y) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", x, y);
        animator.setDuration(1);
        animator.start();
    }

    protected void startAnimation(View v, int x, int y) {
        // A 300 ms slide used by the collapse button; both helpers animate translationY between
        // the given values and leave the layout size unchanged.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", x, y);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Toggles portrait between monitors 2 and 3 stacked and side by side, and returns the new
     * isHorizontal; it reuses the stored sizes, so initPortrait must have run.
     */
    public boolean changeMonitorOrientation() {
        isHorizontal = !isHorizontal;
        ViewGroup.LayoutParams layoutParamsMoniot2 = mMonitorView2.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsMoniot3 = mMonitorView3.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsMonitorName1 = (RelativeLayout.LayoutParams) tvMonitor1.getLayoutParams();
        if (isHorizontal) {
            layoutParamsMonitorName1.topMargin = ScreenUtils.dip2px(mContext, 15);
            tvMonitor1.setLayoutParams(layoutParamsMonitorName1);
            rlMonitorBottom.setOrientation(LinearLayout.HORIZONTAL);
            // Example: a width of 1080 gives each view 540 x 405, a 4:3 box.
            layoutParamsMoniot2.width = mScreenWidth / 2;
            layoutParamsMoniot2.height = layoutParamsMoniot2.width * 3 / 4;
            mMonitorView2.setLayoutParams(layoutParamsMoniot2);

            layoutParamsMoniot3.width = layoutParamsMoniot2.width;
            layoutParamsMoniot3.height = layoutParamsMoniot2.height;
            mMonitorView3.setLayoutParams(layoutParamsMoniot3);
            if (mListener != null) mListener.onMonitorChange(RealTriocularConstant.MonitorChangeType.THREE_SCREEN);
        } else {
            layoutParamsMonitorName1.topMargin = ScreenUtils.dip2px(mContext, 40);
            tvMonitor1.setLayoutParams(layoutParamsMonitorName1);
            rlMonitorBottom.setOrientation(LinearLayout.VERTICAL);
            // Stacked again: both views go back to the full width and mMonitorHeight.
            layoutParamsMoniot2.width = mScreenWidth;
            layoutParamsMoniot2.height = mMonitorHeight;
            mMonitorView2.setLayoutParams(layoutParamsMoniot2);
            if (mScreenHeight >= mMonitorHeight * 3 + m100dPx) {
                layoutParamsMoniot3.width = mScreenWidth;
                layoutParamsMoniot3.height = mMonitorHeight;
                mMonitorView3.setLayoutParams(layoutParamsMoniot3);
            } else {
                layoutParamsMoniot3.width = mScreenWidth;
                layoutParamsMoniot3.height = mMonitorHeight;
                mMonitorView3.setLayoutParams(layoutParamsMoniot3);
            }
            if (mListener != null) mListener.onMonitorChange(RealTriocularConstant.MonitorChangeType.PROTRAIT);
        }
        return isHorizontal;
    }

    public void restoreMonitorWhenReLogin() {
        // In landscape only the channel registrations for the current isReverse are redone; in
        // portrait the whole portrait layout is rebuilt.
        if (isLandscape) {
            changeMonitorData(isReverse);
        } else {
            portrait();
        }
    }

    public void landscape() {
        // Builds the normal landscape arrangement; changeMonitorData then applies isReverse, which
        // initPortrait leaves false.
        isLandscape = true;
        rlMonitorBottom.setVisibility(View.GONE);
        rlMonitorTop.setVisibility(View.VISIBLE);
        tvMonitor5.setText(mContext.getString(R.string.panoramic_gun_machine));
        RelativeLayout.LayoutParams layoutParamsMonitorName1 = (RelativeLayout.LayoutParams) tvMonitor1.getLayoutParams();
        layoutParamsMonitorName1.topMargin = ScreenUtils.dip2px(mContext, 40);
        tvMonitor1.setLayoutParams(layoutParamsMonitorName1);
        // The cast requires mContext to be an Activity.
        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        UIUtils.setVisibility(layoutTitle, false);
        UIUtils.setVisibility(vgBottom, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        ViewGroup.LayoutParams layoutParamsMoniot = rlMonitor.getLayoutParams();
        layoutParamsMoniot.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParamsMoniot.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlMonitor.setLayoutParams(layoutParamsMoniot);

        RelativeLayout.LayoutParams layoutParamsMoniotTop = (RelativeLayout.LayoutParams) rlMonitorTop.getLayoutParams();
        mSmallTop = 0;
        layoutParamsMoniotTop.topMargin = 0;
        // The top container holds monitors 4 and 5 side by side, so it is two small widths wide
        // and pinned right: with 2340 and 780 it gets left 780 and width 1560.
        mSmallLeft = mScreenHeight - smallWidth * 2;
        layoutParamsMoniotTop.leftMargin = mSmallLeft;
        layoutParamsMoniotTop.width = smallWidth * 2;
        layoutParamsMoniotTop.height = smallHeight;
        rlMonitorTop.setLayoutParams(layoutParamsMoniotTop);

        RelativeLayout.LayoutParams layoutParamsMoniot1 = (RelativeLayout.LayoutParams) mMonitorView1.getLayoutParams();
        layoutParamsMoniot1.topMargin = 0;
        layoutParamsMoniot1.leftMargin = 0;
        layoutParamsMoniot1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsMoniot1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMonitorView1.setLayoutParams(layoutParamsMoniot1);

        // Only heights are set for monitors 4 and 5; their widths stay as already set.
        ViewGroup.LayoutParams layoutParamsMoniot4 = mMonitorView4.getLayoutParams();
        layoutParamsMoniot4.height = smallHeight;
        mMonitorView4.setLayoutParams(layoutParamsMoniot4);

        ViewGroup.LayoutParams layoutParamsMoniot5 = mMonitorView5.getLayoutParams();
        layoutParamsMoniot5.height = smallHeight;
        mMonitorView5.setLayoutParams(layoutParamsMoniot5);

        changeMonitorData(isReverse);
        if (mListener != null) mListener.onMonitorChange(RealTriocularConstant.MonitorChangeType.LANDSCAPE);
    }

    @Override
    public boolean isLandscape() {
        return isLandscape;
    }

    public void portrait() {
        // Resets the collapse state and hides the PTZ panel before initPortrait, which reuses the
        // stored dimensions rather than measuring again.
        isLandscape = false;
        isCollapsed = false;
        imgCollapse.setSelected(false);
        UIUtils.setVisibility(layoutPtz, false);
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        UIUtils.setVisibility(layoutTitle, true);
        UIUtils.setVisibility(vgBottom, true);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandBottom, false);
        UIUtils.setVisibility(layoutLandControlBar, false);
        initPortrait();
    }


    public void switchLandMonitor() {
        // Flips between the two landscape arrangements; called by the change button and by a
        // single tap on monitor 4 or 5 in landscape.
        isReverse = !isReverse;
        rlMonitorTop.setVisibility(View.VISIBLE);
        rlMonitorBottom.setVisibility(View.VISIBLE);
        if (isReverse) {
            // In the reversed layout, the bottom container fills the screen as a horizontal row
            // for monitors 2 and 3. The top container shrinks to one small width for monitor 5,
            // which changeMonitorData moves to channel 0.
            tvMonitor5.setText(mContext.getString(R.string.tracking_ball_machine));

            RelativeLayout.LayoutParams layoutParamsMoniot = (RelativeLayout.LayoutParams) rlMonitorBottom.getLayoutParams();
            layoutParamsMoniot.topMargin = 0;
            layoutParamsMoniot.leftMargin = 0;
            layoutParamsMoniot.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rlMonitorBottom.setLayoutParams(layoutParamsMoniot);
            rlMonitorBottom.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams layoutParamsMoniotTop = (RelativeLayout.LayoutParams) rlMonitorTop.getLayoutParams();
            mSmallTop = 0;
            layoutParamsMoniotTop.topMargin = 0;
            mSmallLeft = mScreenHeight - smallWidth;
            layoutParamsMoniotTop.leftMargin = mSmallLeft;
            layoutParamsMoniotTop.width = smallWidth;
            layoutParamsMoniotTop.height = smallHeight;
            rlMonitorTop.setLayoutParams(layoutParamsMoniotTop);

            ViewGroup.LayoutParams layoutParamsMoniot2 = mMonitorView2.getLayoutParams();
            layoutParamsMoniot2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Height of a 16:9 view half the landscape width: 2340 / 2 = 1170, and 1170 * 9 / 16 =
            // 658.
            layoutParamsMoniot2.height = ((mScreenHeight / 2) * 9 / 16);
            mMonitorView2.setLayoutParams(layoutParamsMoniot2);

            ViewGroup.LayoutParams layoutParamsMoniot3 = mMonitorView3.getLayoutParams();
            layoutParamsMoniot3.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot3.height = ((mScreenHeight / 2) * 9 / 16);
            mMonitorView3.setLayoutParams(layoutParamsMoniot3);
            changeMonitorData(isReverse);
            if (mListener != null) mListener.onMonitorChange(RealTriocularConstant.MonitorChangeType.REVERSE);
        } else {
            // Back to normal landscape with the same top container and monitor sizes as
            // landscape(); the bottom container stays visible, but changeMonitorData hides
            // monitors 2 and 3.
            tvMonitor5.setText(mContext.getString(R.string.panoramic_gun_machine));
            RelativeLayout.LayoutParams layoutParamsMoniotTop = (RelativeLayout.LayoutParams) rlMonitorTop.getLayoutParams();
            mSmallTop = 0;
            layoutParamsMoniotTop.topMargin = 0;
            mSmallLeft = mScreenHeight - smallWidth * 2;
            layoutParamsMoniotTop.leftMargin = mSmallLeft;
            layoutParamsMoniotTop.width = smallWidth * 2;
            layoutParamsMoniotTop.height = smallHeight;
            rlMonitorTop.setLayoutParams(layoutParamsMoniotTop);

            RelativeLayout.LayoutParams layoutParamsMoniot1 = (RelativeLayout.LayoutParams) mMonitorView1.getLayoutParams();
            layoutParamsMoniot1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsMoniot1.topMargin = 0;
            layoutParamsMoniot1.leftMargin = 0;
            mMonitorView1.setLayoutParams(layoutParamsMoniot1);

            ViewGroup.LayoutParams layoutParamsMoniot4 = mMonitorView4.getLayoutParams();
            layoutParamsMoniot4.height = smallHeight;
            mMonitorView4.setLayoutParams(layoutParamsMoniot4);

            ViewGroup.LayoutParams layoutParamsMoniot5 = mMonitorView5.getLayoutParams();
            layoutParamsMoniot5.height = smallHeight;
            mMonitorView5.setLayoutParams(layoutParamsMoniot5);

            changeMonitorData(isReverse);
            if (mListener != null) mListener.onMonitorChange(RealTriocularConstant.MonitorChangeType.LANDSCAPE);
        }
    }


    /**
     * Callback for monitor taps and for each layout change; setListener installs it, and every
     * call site checks it for null.
     */
    public interface OnMonitorClickListener {
        void onMonitorClick();

        void onMonitorChange(RealTriocularConstant.MonitorChangeType type);
    }


    private void initGestureDetector() {
        // Used by monitors 4 and 5.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In landscape a tap resets zoom on monitors 1-3 and swaps the layout; in portrait
                // it is forwarded as a click.
                if (isLandscape) {
                    resetZoom();
                    switchLandMonitor();
                } else {
                    if (mListener != null) {
                        mListener.onMonitorClick();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps are consumed and do nothing.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging moves the window only in landscape; returning false in portrait leaves
                // the event unhandled.
                if (!isLandscape) {
                    return false;
                }
                moveSmall(e1, e2);
                return true;
            }
        });

        // Used by monitor 1.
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
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings steer PTZ only when not reversed, when monitor 1 is shown; in the
                // reversed layout they are consumed without action.
                if (!isReverse) {
                    return handlerFling(e1, e2);
                }
                return true;
            }
        });

        // Used by monitors 2 and 3: taps are forwarded, and double taps are consumed.
        mGestureDetectorSmallPortrait = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onMonitorClick();
                }
                return true;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
    }

    private GestureDetector mGestureDetectorSmallPortrait;

    // Drags the small monitor window, keeping it inside the screen
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        // Adds the offset between the gesture's first event and the current one to the stored
        // position. It then clamps left to 0 through the landscape width minus the container
        // width, and top to 0 through mScreenWidth - smallHeight. Example: at 2340 x 1080 the
        // normal layout allows left 0-780 and top 0-642.
        RelativeLayout.LayoutParams layoutParamsMoniot1 = (RelativeLayout.LayoutParams) rlMonitorTop.getLayoutParams();
        mSmallLeft += (e2.getX() - e1.getX());
        mSmallTop += (e2.getY() - e1.getY());
        if (mSmallTop < 0) {
            mSmallTop = 0;
        }
        if (mSmallLeft < 0) {
            mSmallLeft = 0;
        }
        mSmallLeft = Math.min(mSmallLeft, isReverse ? mScreenHeight - smallWidth : mScreenHeight - smallWidth * 2);
        mSmallTop = Math.min(mSmallTop, mScreenWidth - smallHeight);
        layoutParamsMoniot1.topMargin = mSmallTop;
        layoutParamsMoniot1.leftMargin = mSmallLeft;
        rlMonitorTop.setLayoutParams(layoutParamsMoniot1);
    }

    private void resetZoom() {
        // Returns monitors 1-3 to the unzoomed view before the layouts are switched.
        mMonitorView1.getMonitor().setZoomOut();
        mMonitorView2.getMonitor().setZoomOut();
        mMonitorView3.getMonitor().setZoomOut();
    }

    public void showPtzControl() {
        // The collapse button is hidden while the PTZ panel shows and restored on hide, but only
        // in the layout where initPortrait made it visible.
        if (isShowCollapsed) UIUtils.setVisibility(btnCollapse, false);
        UIUtils.setVisibility(layoutPtz, true);
    }

    public void hidePtzControl() {
        UIUtils.setVisibility(layoutPtz, false);
        if (isShowCollapsed) UIUtils.setVisibility(btnCollapse, true);
    }

    public void initAfPtz() {
        // Fixes the PTZ panel at 450dp; the next initPortrait call replaces this with its own
        // computed height.
        ViewGroup.LayoutParams layoutParamsMoniot1 = layoutPtz.getLayoutParams();
        layoutParamsMoniot1.height = ScreenUtils.dip2px(mContext, 450);
        layoutPtz.setLayoutParams(layoutParamsMoniot1);
    }

    public void setListener(OnMonitorClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReverse() {
        return isReverse;
    }

    public boolean handlerFling(MotionEvent e1, MotionEvent e2) {
        // Swipes are consumed without action when m_rate of mMonitor's renderer is non-zero, when
        // the cached capabilities do not show the rocker, or when PTZ access is missing.
        if (mMonitor.glRenderer.m_rate != 0.0f || !PtzHelper.isShowRockerView(mPtzCap)) {
            return true;
        }
        if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
            return true;
        }
        // The larger axis wins, and moves of 20 px or less are ignored. Example: diffX 80 and
        // diffY -30 send CMD_PTZ_LEFT; diffX 10 and diffY 15 send nothing.
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (diffX > 20) {
                action(LiveRockerView.CMD_PTZ_LEFT, null);
                showToast(R.string.ptzleft);
            } else if (diffX < -20) {
                action(LiveRockerView.CMD_PTZ_RIGHT, null);
                showToast(R.string.ptzright);
            }
        } else {
            if (diffY > 20) {
                action(LiveRockerView.CMD_PTZ_UP, null);
                showToast(R.string.ptzup);
            } else if (diffY < -20) {
                action(LiveRockerView.CMD_PTZ_DOWN, null);
                showToast(R.string.ptzdown);
            }
        }
        return true;
    }

    public void action(String value, String extern) {
        // Sends one PTZ command for mChannel, with speed and duration as strings; extern is passed
        // through and is null for fling commands.
        String channel = "" + this.mChannel;
        String speed = "" + getPtzSpeed();
        String lasttime = "" + LiveRockerView.getLastTime(mPtzCap);
        DevicesManage.getInstance().ptzNormal(mDid, channel, value, speed, lasttime, extern);
    }


    // Moves channels 0-2 between the monitor views used by the normal and reversed landscape layouts
    private void changeMonitorData(boolean isReversed) {
        // Each branch first unregisters the views the other branch registered, then registers its
        // own; when reversed, channel 0 goes to monitor 5 and channels 1 and 2 go to monitors 2
        // and 3.
        if (isReversed) {
            mMonitorView1.hide();
            mMonitorView4.hide();
            mMonitorView2.show();
            mMonitorView3.show();
            mMonitorView5.show();

            DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorView1.getMonitor());
            DevicesManage.getInstance().unregAVListener(mDid, 1, mMonitorView4.getMonitor());
            DevicesManage.getInstance().unregAVListener(mDid, 2, mMonitorView5.getMonitor());
            // mchannel is set to match this registration so initPortrait can later unregister
            // monitor 5 by its mchannel.
            mMonitorView5.getMonitor().setMchannel(0);
            DevicesManage.getInstance().regAVListener(mDid, 1, mMonitorView2.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorView3.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorView5.getMonitor());
        } else {
            // In the normal layout, channel 0 is on monitor 1 and channels 1 and 2 are on monitors
            // 4 and 5, with mchannel updated to match.
            mMonitorView1.show();
            mMonitorView4.show();
            mMonitorView5.show();
            mMonitorView2.hide();
            mMonitorView3.hide();

            DevicesManage.getInstance().unregAVListener(mDid, 1, mMonitorView2.getMonitor());
            DevicesManage.getInstance().unregAVListener(mDid, 2, mMonitorView3.getMonitor());
            DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorView5.getMonitor());
            mMonitorView4.getMonitor().setMchannel(1);
            mMonitorView5.getMonitor().setMchannel(2);
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorView1.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 1, mMonitorView4.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorView5.getMonitor());
        }
    }

}
