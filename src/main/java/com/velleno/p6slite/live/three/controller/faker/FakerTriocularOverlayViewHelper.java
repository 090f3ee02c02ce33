/*
 * Coordinates the live-view layout of several EasyMonitorView panels for one device: a large upper
 * picture, a small lower picture, their faker counterparts and a portrait three-screen view. The
 * constructor looks up the views and Monitors from the root and reads the device id from the large
 * monitor. landscape() and portrait() resize the parent layouts, arm gesture detectors and toggle
 * visibility. switchMonitorData() swaps the channels of the large and small monitors through
 * DevicesManage and moves the channel 10003 listener between the faker monitors, and
 * changeToThreeScreen() moves that same listener to the three-screen view. Callers hear about taps
 * and flings through OnMonitorClickListener and about swaps and three-screen changes through
 * OnViewChangeListener.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FakerTriocularOverlayViewHelper {


    private static final String TAG = "FakerTriocularOverlayViewHelper";

    //上层
    protected TextView tvMonitorName1;
    //下层
    protected TextView tvMonitorName3;

    protected EasyMonitorView mViewLarge; //大画面控件（上层）
    protected EasyMonitorView mViewLargeFaker; //大画面虚拟控件（上层）

    protected EasyMonitorView mViewSmall; //小画面控件（下层）
    protected EasyMonitorView mViewSmallFaker; //小画面虚拟控件（下层）

    protected EasyMonitorView mMonitorThreeFaker; //三画面虚拟控件（竖屏）

    protected LinearLayout mViewLandLargeContent; //横屏时的大画面控件的父控件
    protected RelativeLayout mViewLargeContent; //大画面控件的父控件
    protected RelativeLayout mViewSmallContent; //小画面控件的父控件

    protected RelativeLayout mThreeLayoutContent; //三画面布局的父控件(竖屏)

    protected View btnLandscape; //横屏按钮

    protected View layoutPortView; //除画面外的区域，竖屏时区域
    protected View rlThreeBtn; //三画面按钮父布局
    protected View btnThreeCollapse;//三画面折叠按钮布局
    protected ImageView imgThreeCollapse;//三画面折叠按钮

    protected int mInitHeight; //控件的初始化高度
    protected int mSmallInitHeight; //小画面的初始化高度

    protected int mSmallLeft; //小画面控件在父控件的左侧偏移量
    protected int mSmallTop; //小画面控件在父控件的顶部偏移量

    /**
     * In this class these two values are set only in the constructor, mScreenHeight from
     * ScreenUtils.getScreenWidth and mScreenWidth from ScreenUtils.getScreenHeight, and are not
     * refreshed afterwards.
     */
    protected int mScreenHeight; //屏幕宽度(横屏下为高度)
    protected int mScreenWidth; //屏幕高度(横屏下为宽度)

    protected int mSmallWidth; //小画面控件宽度
    protected int mSmallHeight; //小画面控件高度

    /**
     * Divisor for the landscape small picture: initSmallViewParams makes it mScreenWidth / mRate
     * wide, a third with the default of 3.
     */
    protected int mRate = 3; //小画面视图占屏幕比例

    private boolean isLandscape; //是否在横屏下

    private GestureDetector mGestureDetectorSmall;
    private GestureDetector mGestureDetectorLarge;

    protected Monitor mMonitorLarge; //大画面Monitor（上层）
    protected Monitor mMonitorLargeFaker; //大画面虚拟Monitor（上层）

    protected Monitor mMonitorSmall; //小画面Monitor（下层）
    protected Monitor mMonitorSmallFaker; //小画面虚拟Monitor（下层）

    /**
     * True while the large and small monitors carry each other's channels. In this class every
     * switchMonitorData call is paired with a flip of this flag, portrait() swaps back when it is
     * set, and while it is set flings on the large view are not forwarded.
     */
    public boolean isReverse;
    private LinearLayout llMonitorSmall;
    private View live_monitor_border;

    private ImageView iv_live_monitor_close;
    private ImageView iv_live_monitor_change;

    /**
     * Toggled by the collapse button and forced to true when the screen has too little room below
     * the three pictures.
     */
    protected boolean isThreeCollapse;//三画面折叠状态

    /**
     * Device id read from the large monitor at construction and passed to every DevicesManage
     * register and unregister call here.
     */
    protected final String mDid;

    protected Context mContext;
    /**
     * mInitHeight must be computed before getSmallInitHeight runs, since a subclass may override
     * that hook to build on it; the gesture detectors need mContext, so they are created after it
     * is read.
     */
    public FakerTriocularOverlayViewHelper(View root) {
        tvMonitorName1 = root.findViewById(R.id.live_monitor_view_name1);
        tvMonitorName3 = root.findViewById(R.id.live_monitor_view_name3);
        mViewLarge = root.findViewById(R.id.live_monitor_view);
        mViewLargeFaker = root.findViewById(R.id.live_monitor_view_faker);
        mViewSmall = root.findViewById(R.id.live_monitor_view_down);
        mViewSmallFaker = root.findViewById(R.id.live_monitor_view_down_faker);

        mMonitorThreeFaker = root.findViewById(R.id.live_monitor_view_three);

        mViewLandLargeContent = root.findViewById(R.id.live_monitor_view_up_layout);
        mViewLargeContent = root.findViewById(R.id.live_monitor_view_up_layout_father);
        mViewSmallContent = root.findViewById(R.id.live_monitor_view_down_layout_father);
        mThreeLayoutContent = root.findViewById(R.id.rl_three);
        btnLandscape = root.findViewById(R.id.btn_live_landscape);
        layoutPortView = root.findViewById(R.id.live_bottom_layout);
        rlThreeBtn = root.findViewById(R.id.rl_three_btn);
        btnThreeCollapse = root.findViewById(R.id.btn_three_collapse);
        imgThreeCollapse = root.findViewById(R.id.img_three_collapse);
        llMonitorSmall = root.findViewById(R.id.live_monitor_view_down_layout);
        live_monitor_border = root.findViewById(R.id.live_monitor_border);
        iv_live_monitor_close = root.findViewById(R.id.iv_live_monitor_close);
        iv_live_monitor_change = root.findViewById(R.id.iv_live_monitor_change);
        iv_live_monitor_change.setVisibility(View.VISIBLE);
        mMonitorLarge = mViewLarge.getMonitor();
        mMonitorLargeFaker = mViewLargeFaker.getMonitor();

        mMonitorSmall = mViewSmall.getMonitor();
        mMonitorSmallFaker = mViewSmallFaker.getMonitor();

        mDid = mMonitorLarge.getDID();

        mContext = mViewLarge.getContext();
        mScreenWidth = ScreenUtils.getScreenHeight(mContext);
        mScreenHeight = ScreenUtils.getScreenWidth(mContext);
        // With getScreenWidth returning 1080, mInitHeight is 1080 * 9 / 16 = 607 after integer
        // division, a 16:9 height for the full width.
        mInitHeight = mScreenHeight * 9 / 16;
        mSmallInitHeight = getSmallInitHeight();

        initGestureDetector();

        // The button only flips the flag; showThreeCollapse applies it to the content and the
        // button row.
        btnThreeCollapse.setOnClickListener(v -> {
            isThreeCollapse = !isThreeCollapse;
            showThreeCollapse();
        });
    }

    /**
     * Hook for the small picture's portrait height; the base version copies mInitHeight, so both
     * pictures get the same height, and it writes the field as well as returning it.
     */
    protected int getSmallInitHeight() {
        mSmallInitHeight = mInitHeight;
        return mSmallInitHeight;
    }

    /**
     * Passes isThreeCollapse to UIUtils.setVisibility for the three-screen content and marks the
     * arrow selected to match. When collapsed, the button row drops its ALIGN_PARENT_BOTTOM rule;
     * otherwise it is pinned to the bottom of its parent.
     */
    protected void showThreeCollapse() {
        UIUtils.setVisibility(mThreeLayoutContent, isThreeCollapse);
        imgThreeCollapse.setSelected(isThreeCollapse);
        if (isThreeCollapse) {
            RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) rlThreeBtn.getLayoutParams();
            btnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlThreeBtn.setLayoutParams(btnLayoutParams);
        } else {
            RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) rlThreeBtn.getLayoutParams();
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlThreeBtn.setLayoutParams(btnLayoutParams);
        }
    }

    private void initGestureDetector() {
        // Drives the small picture. Because onDoubleTap is overridden, GestureDetector holds
        // onSingleTapConfirmed until the double-tap timeout passes, so a double tap never triggers
        // a swap.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In landscape a tap swaps the pictures: both main monitors are zoomed out before
                // the flag and the channels flip. In portrait the tap goes to the listener
                // instead.
                if (isLandscape) {
                    resetZoom();
                    isReverse = !isReverse;
                    switchMonitorData();
                } else {
                    if (mListener != null)
                        mListener.onMonitorClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging applies only in landscape, where the small picture floats over the
                // large one; returning false in portrait leaves the event unconsumed.
                if (!isLandscape) {
                    return false;
                }
                moveSmall(e1, e2);

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });

        // Drives the large picture: taps reach the listener in either orientation, and double taps
        // are consumed only in landscape.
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
                if (!isLandscape) {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtils.e(TAG, "onFling -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // Flings are forwarded only while the pictures are not swapped, and the listener's
                // return value becomes the detector's; while reversed the fling is consumed and
                // dropped.
                if (mListener != null && !isReverse) {
                    return mListener.onMonitorFling(e1, e2);
                }
                return true;
            }
        });
    }

    /**
     * Swaps channels between the large and small monitors. Both listeners are removed under their
     * old channels before setMchannel runs, because unregAVListener is keyed by channel; each is
     * then registered under its new one. Two calls restore the original pairing, which portrait()
     * relies on.
     */
    protected void switchMonitorData() {
        int channelLarge = mMonitorLarge.mchannel;
        int channelSmall = mMonitorSmall.mchannel;

        DevicesManage.getInstance().unregAVListener(mDid, channelLarge, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mDid, channelSmall, mMonitorSmall);

        mMonitorLarge.setMchannel(channelSmall);
        mMonitorSmall.setMchannel(channelLarge);

        DevicesManage.getInstance().regAVListener(mDid, channelSmall, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mDid, channelLarge, mMonitorSmall);

        // Example: large on 0 and small on 1 before the call leaves large on 1, so this branch
        // gives the large monitor clip "right", puts R.string.panoramic_gun_machine on the upper
        // name, and moves channel 10003 to the large faker, showing it and hiding the small faker.
        // Any other channel takes the mirror branch.
        if (mMonitorLarge.getMchannel() == 1) {
            mMonitorSmall.setClip("");
            mMonitorLarge.setClip("right");
            tvMonitorName3.setText(mContext.getString(R.string.tracking_ball_machine));
            tvMonitorName1.setText(mContext.getString(R.string.panoramic_gun_machine));


            DevicesManage.getInstance().unregAVListener(mDid,10003, mMonitorSmallFaker);
            DevicesManage.getInstance().regAVListener(mDid,10003, mMonitorLargeFaker);
            mViewLargeFaker.setVisibility(View.VISIBLE);
            mMonitorLargeFaker.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
        } else {
            mMonitorSmall.setClip("right");
            mMonitorLarge.setClip("");
            tvMonitorName1.setText(mContext.getString(R.string.tracking_ball_machine));
            tvMonitorName3.setText(mContext.getString(R.string.panoramic_gun_machine));

            DevicesManage.getInstance().unregAVListener(mDid,10003, mMonitorLargeFaker);
            DevicesManage.getInstance().regAVListener(mDid,10003, mMonitorSmallFaker);
            mViewLargeFaker.setVisibility(View.GONE);
            mMonitorLargeFaker.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
        }

        // The subclass hook runs before the external listener, so layout changes made by a
        // subclass are already applied when the listener fires.
        onViewChange();
        if (onViewChangeListener != null) {
            onViewChangeListener.onViewChange();
        }
    }

    /**
     * 切换横屏前是否为三画面
     */
    protected boolean tmpThreeMode = false;

    /**
     * 切换竖屏三画面
     * 三画面：隐藏小画面虚拟视图，显示三画面视图
     * 非三画面：隐藏三画面视图，显示小画面虚拟视图
     */
    public void changeToThreeScreen(boolean isThree) {
        // Sizes are measured fresh from ScreenUtils on each call rather than taken from the cached
        // fields. Example: a 1080 x 2340 screen gives smallScreenHeight 607 and spaceHeight 2340 -
        // 1821 = 519; if dip2px turns 100dp into 300px the space fits and the content stays shown.
        // On 1080 x 1920 the space is 99, so the content starts collapsed behind the collapse
        // button.
        int screenHeight = ScreenUtils.getScreenHeight(mContext);

        int smallScreenHeight = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        int spaceHeight = screenHeight - smallScreenHeight * 3;//三个画面之外剩余的高度
        int threeLayoutHeight = ScreenUtils.dip2px(mContext, 100.0F);//三画面底部布局 最小高度

        if (isThree) {
            //取消小画面虚拟视图监听，并添加三画面视图
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorThreeFaker.getMonitor());
            //隐藏小画面视图
            UIUtils.setVisibility(mViewSmallFaker, false);
            UIUtils.setVisibility(mMonitorSmallFaker, false);
            UIUtils.setVisibility(btnLandscape, false);
            UIUtils.setVisibility(layoutPortView, false);
            UIUtils.setVisibility(mMonitorThreeFaker, true);
            UIUtils.setVisibility(rlThreeBtn, true);
            // Subclass hook, run after the three-screen views are shown and before their heights
            // are set.
            changeSmallWhenThree();
            if (spaceHeight < threeLayoutHeight) {
                UIUtils.setVisibility(mThreeLayoutContent, false);
                RelativeLayout.LayoutParams threeParams = (RelativeLayout.LayoutParams) mMonitorThreeFaker.getLayoutParams();
                //设置第三画面视图 高度
                threeParams.height = smallScreenHeight;
                mMonitorThreeFaker.setLayoutParams(threeParams);
                //设置三画面布局高度
                RelativeLayout.LayoutParams threeContentParams = (RelativeLayout.LayoutParams) mThreeLayoutContent.getLayoutParams();
                threeContentParams.height = threeLayoutHeight;
                threeContentParams.addRule(RelativeLayout.BELOW, -1);
                mThreeLayoutContent.setLayoutParams(threeContentParams);
                UIUtils.setVisibility(btnThreeCollapse, true);
                UIUtils.setVisibility(mThreeLayoutContent, false);
                // The flag is set directly and then applied through showThreeCollapse, so the next
                // press of the collapse button starts from the collapsed state.
                this.isThreeCollapse = true;
                showThreeCollapse();
            } else {
                //设置三画面视图 高度
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMonitorThreeFaker.getLayoutParams();
                params.height = smallScreenHeight;
                mMonitorThreeFaker.setLayoutParams(params);
                // With enough room the collapse button is hidden and the content stays shown, and
                // isThreeCollapse keeps whatever value it had.
                UIUtils.setVisibility(btnThreeCollapse, false);
                UIUtils.setVisibility(mThreeLayoutContent, true);
            }
        } else {
            //隐藏三画面视图并添加小画面虚拟视图
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorThreeFaker.getMonitor());
            // Mirror of the three-screen registration: channel 10003 returns to the small faker
            // monitor, and the landscape button and bottom area come back.
            DevicesManage.getInstance().regAVListener(mDid,10003, mMonitorSmallFaker);
            UIUtils.setVisibility(rlThreeBtn, false);
            UIUtils.setVisibility(mViewSmallFaker, true);
            UIUtils.setVisibility(mMonitorSmallFaker, true);
            UIUtils.setVisibility(btnLandscape, true);
            UIUtils.setVisibility(layoutPortView, true);
            UIUtils.setVisibility(mMonitorThreeFaker, false);
            UIUtils.setVisibility(mThreeLayoutContent, false);
        }
        // Fires on every call, including the one landscape() makes to leave three-screen mode.
        if (onViewChangeListener != null) {
            onViewChangeListener.onChangeThreeScreen(isThree);
        }
    }

    /**
     * Adds the offset of the current scroll event from the gesture's down event to the stored
     * position, narrowing the float sum to int, then clamps it to the screen. Example: with
     * mScreenWidth 2340 and mSmallWidth 780, a left of 1560 plus 200 becomes 1760 and is clamped
     * back to 1560. The rules that pin the view top-right are removed so the margins alone place
     * it.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        mSmallLeft += (e2.getX() - e1.getX());
        mSmallTop += (e2.getY() - e1.getY());
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        mSmallTop = Math.max(mSmallTop, 0);
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        mViewSmallContent.setLayoutParams(params);
    }

    private OnMonitorClickListener mListener;

    public void setOnMonitorClickListener(OnMonitorClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks for monitor taps and flings; the result of onMonitorFling is returned from the
     * large detector's onFling.
     */
    public interface OnMonitorClickListener {
        void onMonitorClick();
        boolean onMonitorFling(MotionEvent e1, MotionEvent e2);
    }

    /**
     * Three-screen mode is read from the button row's visibility, which changeToThreeScreen shows
     * for true and hides for false, so no separate flag is kept.
     */
    public boolean checkIsThree() {
        return rlThreeBtn.getVisibility() == View.VISIBLE;
    }

    /**
     * 切换至横屏设置
     * 切换前 记录是否为三画面，并关闭三画面
     *      关闭三画面 隐藏三画面视图
     *      添加小画面虚拟视图
     */
    public void landscape() {
        LogUtils.e("three_", "helper landscape");
        // The flags and the position are reset before the layout check, so they change even when
        // the method returns early.
        isLandscape = true;
        isReverse = false;
        mSmallLeft = 0;
        mSmallTop = 0;

        // The casts below need RelativeLayout parameters; otherwise it logs and stops before any
        // view is changed.
        if(!(mViewLargeContent.getLayoutParams() instanceof RelativeLayout.LayoutParams)){
            LogUtils.e(TAG, "View的父控件必须为RelativeLayout");
            return;
        }

        // Must be read before changeToThreeScreen(false) hides rlThreeBtn, or it would always
        // record false and portrait() could not restore three-screen mode.
        tmpThreeMode = checkIsThree();
        //关闭三画面
        changeToThreeScreen(false);

        UIUtils.setVisibility(btnLandscape, false);

        // The large parent fills the screen, and the small one becomes a top-right overlay sized
        // by initSmallViewParams.
        initLargeViewParams(mViewLargeContent);

        //init small view
        initSmallViewParams(mViewSmallContent);
        mViewLarge.showCodeRate(true);
        mViewLargeFaker.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);
        live_monitor_border.setVisibility(View.VISIBLE);
        iv_live_monitor_close.setVisibility(View.VISIBLE);
        // The close button hides both small views, their monitors, the border and itself; the
        // small picture returns only through the change button or portrait().
        iv_live_monitor_close.setOnClickListener(view -> {
            mViewSmall.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.GONE);

            mMonitorSmall.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
            live_monitor_border.setVisibility(View.GONE);
            iv_live_monitor_close.setVisibility(View.GONE);
        });
        // The change button shows the small picture again and swaps channels, so each press
        // alternates which feed is large.
        iv_live_monitor_change.setOnClickListener(view -> {
            live_monitor_border.setVisibility(View.VISIBLE);
            iv_live_monitor_close.setVisibility(View.VISIBLE);
            mViewSmall.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.VISIBLE);

            mMonitorSmall.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
            mViewSmall.showCodeRate(true);
            mViewSmallFaker.showCodeRate(true);
            isReverse = !isReverse;
            switchMonitorData();
        });
        // Zoom is reset on the two main monitors, and support_zoom is cleared on all four; each
        // touch listener returns the detector's result as its consumed flag.
        resetZoom();

        mMonitorLarge.support_zoom = false;
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));

        mMonitorLargeFaker.support_zoom = false;
        mMonitorLargeFaker.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));

        mMonitorSmall.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));

        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
    }

    private void resetZoom(){
        mMonitorLarge.setZoomOut();
        mMonitorSmall.setZoomOut();
    }

    /**
     * Undoes landscape(): if the pictures are swapped, it clears isReverse and swaps again so the
     * large view returns to its first channel, then restores visibility and stacks the small
     * parent below the large one by using mInitHeight as its top margin.
     */
    public void portrait() {
        isLandscape = false;
        mViewLarge.showCodeRate(true);
        mViewLargeFaker.showCodeRate(true);
        mViewSmall.showCodeRate(true);
        mViewSmallFaker.showCodeRate(true);
        // Only the two main monitors get support_zoom back; the faker monitors keep the false
        // value set by landscape().
        mMonitorLarge.support_zoom = true;
        mMonitorSmall.support_zoom = true;
        if (isReverse) {
            isReverse = false;
            switchMonitorData();
        }
        resetZoom();

        mViewSmall.setVisibility(View.VISIBLE);
        mViewSmallFaker.setVisibility(View.VISIBLE);

        mMonitorSmall.setVisibility(View.VISIBLE);
        mMonitorSmallFaker.setVisibility(View.VISIBLE);
        live_monitor_border.setVisibility(View.GONE);
        iv_live_monitor_close.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewLargeContent.getLayoutParams();
        layoutParams.height = mInitHeight;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mViewLargeContent.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewSmallContent.getLayoutParams();
        params.height = mSmallInitHeight;

        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.topMargin = mInitHeight;
        params.leftMargin = 0;
        mViewSmallContent.setLayoutParams(params);

        // Reopens three-screen mode when landscape() found it active; tmpThreeMode is not cleared
        // here.
        if(tmpThreeMode){
            changeToThreeScreen(true);
        }
    }

    /**
     * Empty hook for subclasses, run after every channel swap and before the external listener.
     */
    protected void onViewChange(){

    }

    /**
     * Empty hook for subclasses, run when three-screen mode is entered.
     */
    protected void changeSmallWhenThree(){

    }

    /**
     * Sizes the landscape small picture as a 16:9 box pinned top-right, mScreenWidth / mRate wide.
     * Example: mScreenWidth 2340 gives width 780, height 780 * 9 / 16 = 438, and a stored left of
     * 1560, so moveSmall starts from the pinned spot.
     */
    protected void initSmallViewParams(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int rate = mRate;
        final int width = mScreenWidth / rate;
        final int height = width * 9 / 16;
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.topMargin = 0;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(layoutParams);
        LogUtils.e(TAG, "params.height: " + layoutParams.height + ", " + "params.width: " + layoutParams.width);
        mSmallWidth = layoutParams.width;
        mSmallHeight = layoutParams.height;
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;
        LogUtils.e(TAG, "mSmallLeft: " + mSmallLeft + ", " + "mSmallTop: " + mSmallTop);
    }

    /**
     * For landscape the large parent fills its parent in both directions; portrait() restores the
     * fixed height.
     */
    private void initLargeViewParams(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    protected OnViewChangeListener onViewChangeListener;
    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }

    /**
     * Notified after each channel swap and after each three-screen switch.
     */
    public interface OnViewChangeListener {
        void onViewChange();
        void onChangeThreeScreen(boolean isThree);
    }
}
