/*
 * Lays out two playback Monitor views on one device: a first window and a second window, plus one
 * extra Monitor beside each that subscribes to channel 10003 and carries its own OSD label and
 * split line. landscape() makes the first window fill the screen and turns the second into a
 * draggable inset, hooking both to gesture detectors. In landscape, double-tapping the inset calls
 * switchMonitorData, which swaps the two channels through DevicesManage and moves the
 * channel-10003 subscription to the matching side. portrait() stacks both windows at 16:9 height
 * and undoes any swap; its first call configures the extra monitors from mDid, so setmDid must
 * come first.
 */
package com.velleno.p6slite.activity.dual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.dual.view.TriocularPlaybackMonitor;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class TriocularPlaybackMonitor169 extends RelativeLayout {
    private static final String TAG = "LowPowerRealTriocularPlaybackMonitor";
    private Context mContext;
    private Monitor mMonitorLarge;
    private Monitor mMonitorLargeFaker;
    private Monitor mMonitorSmall;
    private Monitor mMonitorSmallFaker;
    private String mDid;
    public boolean isReverse;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Divisor for the landscape inset: the inset is one third of the screen width.
     */
    private int mRate = 3;
    /**
     * mSmallWidth, mSmallHeight, mSmallLeft and mSmallTop hold the inset's current size and
     * margins in pixels. landscape, moveSmall and setLayoutWhenSwitch rewrite them, and moveSmall
     * clamps against them.
     */
    private int mSmallWidth;
    private int mSmallHeight;
    private int mSmallLeft;
    private int mSmallTop;
    private GestureDetector mGestureDetectorSmall;
    private GestureDetector mGestureDetectorLarge;
    private boolean isLandscape;
    /**
     * Set by the first portrait() so that initFakerMonitor runs only once per view.
     */
    private boolean initFakerMonitor = false;

    private RelativeLayout layoutMonitorParent;

    private TextView firstFakerOSD, secondFakerOSD;
    private RelativeLayout rlFirstMonitorContainer, rlSecondMonitorContainer;
    private RelativeLayout rlFirst, rlSecond;
    private View upSplit;
    private View downSplit;

    @Deprecated
    private int smallWidth = 0;

    /**
     * Height of a 16:9 window as wide as the screen, computed in portrait().
     */
    protected int mInitHeight = 0;

    public TriocularPlaybackMonitor169(Context context) {
        this(context, null);
    }

    public TriocularPlaybackMonitor169(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriocularPlaybackMonitor169(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The shorter constructors delegate here, so initView runs once on every construction
        // path.
        initView();
    }

    /**
     * Called only from a single tap on the first window while in landscape.
     */
    private TriocularPlaybackMonitor.OnPlaybackMonitorCallback callback;

    public void setCallback(TriocularPlaybackMonitor.OnPlaybackMonitorCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        // The layout is attached to this view (attachToRoot true), so the findViewById calls below
        // resolve its children directly.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_playback_monitor_lowpower_real_triocular, this, true);
        rlFirst = findViewById(R.id.rl_first);
        rlSecond = findViewById(R.id.rl_second);
        layoutMonitorParent = findViewById(R.id.layout_easy_player);
        rlFirstMonitorContainer = findViewById(R.id.monitor_first_faker_container);
        rlSecondMonitorContainer = findViewById(R.id.monitor_second_faker_container);
        firstFakerOSD = findViewById(R.id.monitor_first_faker_osd);
        secondFakerOSD = findViewById(R.id.monitor_second_faker_osd);
        mMonitorLarge = findViewById(R.id.monitor_first);
        mMonitorLargeFaker = findViewById(R.id.monitor_first_faker);
        mMonitorSmall = findViewById(R.id.monitor_second);
        mMonitorSmallFaker = findViewById(R.id.monitor_second_faker);
        upSplit = findViewById(R.id.triocular_first_split);
        downSplit = findViewById(R.id.triocular_second_split);
        // Both second-window monitors go into the media-overlay layer so the inset is drawn over
        // the full-screen first window in landscape.
        mMonitorSmall.setZOrderMediaOverlay(true); // 显示在上层
        mMonitorSmallFaker.setZOrderMediaOverlay(true);
        // Cached screen size; landscape() and portrait() read it again because rotation changes
        // both values.
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        // The first window's extra monitor stays hidden until a swap puts channel 1 into the first
        // window.
        mMonitorLargeFaker.setVisibility(GONE);
        rlFirstMonitorContainer.setVisibility(GONE);
        initGestureDetector();
    }

    public Monitor getMonitorFirst() {
        return mMonitorLarge;
    }

    public Monitor getMonitorFirstFaker() {
        return mMonitorLargeFaker;
    }

    public Monitor getMonitorSecond() {
        return mMonitorSmall;
    }

    public Monitor getMonitorSecondFaker() {
        return mMonitorSmallFaker;
    }

    private void initGestureDetector() {
        // small
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // landscape() attaches the touch listeners and portrait() never removes them, so
                // this check is what disables dragging after returning to portrait.
                if (!isLandscape) return false;
                moveSmall(e1, e2);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) return false;
                // isReverse is flipped after each swap, so an odd number of double taps leaves it
                // true and portrait() swaps back.
                switchMonitorData();
                isReverse = !isReverse;
                return true;
            }
        });

        // large
        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolling on the first window is only logged; returning false leaves the event
                // unconsumed.
                LogUtils.e(TAG, "mGestureDetectorUp -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) return false;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning false in portrait lets the tap fall through to the Monitor's own
                // handling.
                if (!isLandscape) return false;
                if (null != callback) {
                    callback.onSingleTapUp();
                }
                return true;
            }
        });
    }

    /**
     * 交换大小窗播放的通道
     */
    protected void switchMonitorData() {
        // Each listener is registered per channel, so both monitors are unregistered under their
        // old channels before the swap and registered under the new ones. Example: first on 0 and
        // second on 1 becomes first on 1 and second on 0. Both calls use the first monitor's DID
        // because the two windows show the same device.
        int mchannel = mMonitorLarge.mchannel;
        int mchannel1 = mMonitorSmall.mchannel;
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, mchannel, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, mchannel1, mMonitorSmall);
        mMonitorLarge.setMchannel(mchannel1);
        mMonitorSmall.setMchannel(mchannel);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, mchannel1, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, mchannel, mMonitorSmall);

        // When channel 1 lands in the first window, that window gets the "right" clip and the
        // channel-10003 subscription moves to the first extra monitor. Its container and the upper
        // split line are shown, and the second side's are hidden. The else branch does the
        // reverse.
        if (mMonitorLarge.getMchannel() == 1) {
            mMonitorSmall.setClip("");
            mMonitorLarge.setClip("right");

            // 切换faker的通道订阅
            DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, 10003, mMonitorSmallFaker);
            DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, 10003, mMonitorLargeFaker);
            rlFirstMonitorContainer.setVisibility(VISIBLE);
            mMonitorLargeFaker.setVisibility(VISIBLE);
            rlSecondMonitorContainer.setVisibility(GONE);
            mMonitorSmallFaker.setVisibility(GONE);

            upSplit.setVisibility(VISIBLE);
            downSplit.setVisibility(GONE);

        } else {
            mMonitorSmall.setClip("right");
            mMonitorLarge.setClip("");

            // 切换faker的通道订阅
            DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, 10003, mMonitorLargeFaker);
            DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, 10003, mMonitorSmallFaker);

            rlFirstMonitorContainer.setVisibility(GONE);
            mMonitorLargeFaker.setVisibility(GONE);
            rlSecondMonitorContainer.setVisibility(VISIBLE);
            mMonitorSmallFaker.setVisibility(VISIBLE);

            upSplit.setVisibility(GONE);
            downSplit.setVisibility(VISIBLE);
        }
    }

    /**
     * Resizes both windows for the swapped state. With a 1920-pixel width and mRate 3 in the
     * channel-1 case, the first window becomes 1920*9/16/2 = 540 high, and the inset becomes
     * 640×360 with its left edge shifted right by 640.
     */
    private void setLayoutWhenSwitch() {
        if (mMonitorLarge.getMchannel() == 1) {
            // 交换后窗口为裁切模式，大窗参数
            // 将大屏宽高设置为宽为全屏宽，高度为屏幕宽高比是16:9的视频高度的二分之一
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
            params.height = mScreenWidth * 9 / 16 / 2;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlFirst.setLayoutParams(params);
            // 小窗参数
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
            params1.height = mScreenWidth / mRate * 9 / 16;
            params1.width = mScreenWidth / mRate;
            params1.topMargin = mSmallTop;
            params1.leftMargin = mSmallLeft + params1.width;
            rlSecond.setLayoutParams(params1);
            LogUtils.e(TAG, "params.height: " + params1.height + ", params.width: " + params1.width);
            mSmallWidth = params1.width;
            mSmallHeight = params1.height;
            mSmallLeft += params1.width;
        } else {
            // 交换后窗口为普通模式，大窗参数
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlFirst.setLayoutParams(params);
            // 小窗参数
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
            // 设置为两个1/3大小
            params1.height = mScreenWidth * 2 / mRate * 9 / 16 / 2;
            params1.width = mScreenWidth * 2 / mRate;
            params1.topMargin = mSmallTop;
            params1.leftMargin = Math.max(mSmallLeft - params1.width / 2, 0);
            rlSecond.setLayoutParams(params1);
            LogUtils.e(TAG, "params.height: " + params1.height + ", params.width: " + params1.width);
            mSmallWidth = params1.width;
            mSmallHeight = params1.height;
            mSmallLeft = Math.max(mSmallLeft - params1.width / 2, 0);
        }
    }

    /**
     * Adds the offset between the gesture's down event e1 and the current event e2 to the stored
     * margins. The float result is truncated to int by the compound assignment.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        mSmallLeft += e2.getX() - e1.getX();
        mSmallTop += e2.getY() - e1.getY();

        // Keeps the inset fully on screen. With a 1920×1080 screen and a 640×360 inset, left stays
        // in 0..1280 and top in 0..720.
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        mSmallTop = Math.max(mSmallTop, 0);
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        // Alignment rules from the layout would override the margins, so they are dropped and the
        // inset is placed by margins alone.
        params.removeRule(ALIGN_PARENT_TOP);
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        rlSecond.setLayoutParams(params);
    }

    /**
     * Example: on a 1920-wide screen the inset is 640 wide and 640*9/16 = 360 high, placed at left
     * 1280 and top 0, which is the top-right corner.
     */
    public void landscape() {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "LAND mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);
        // 设置可拖动
        isLandscape = true;
        setMonitorParent(true);
        // 大窗口全屏显示
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // portrait() removes this rule again.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rlFirst.setLayoutParams(params);
        // 小窗口位于屏幕右上方
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        params1.height = mScreenWidth / mRate * 9 / 16;
        params1.width = mScreenWidth / mRate;
        params1.topMargin = 0;
        params1.leftMargin = mScreenWidth - params1.width;
        rlSecond.setLayoutParams(params1);
        LogUtils.e(TAG, "params.height: " + params1.height + ", params.width: " + params1.width);
        mSmallWidth = params1.width;
        mSmallHeight = params1.height;
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;
        // Built-in zoom is turned off in landscape because the touch listeners below take over
        // drag, double tap and single tap.
        mMonitorLarge.support_zoom = false;
        mMonitorLargeFaker.support_zoom = false;
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorLargeFaker.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorSmall.support_zoom = false;
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
    }

    /**
     * The extra monitors are set up only on the first call, using whatever mDid holds at that
     * moment.
     */
    public void portrait() {
        if (!initFakerMonitor) {
            initFakerMonitor = true;
            initFakerMonitor();
        }
        setMonitorParent(false);
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "portrait mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);
        isLandscape = false;
        mMonitorLarge.support_zoom = true;
        mMonitorLargeFaker.support_zoom = true;

        mMonitorSmall.support_zoom = true;
        mMonitorSmallFaker.support_zoom = true;

        // Restores the original channel order so that portrait always starts unswapped.
        if (isReverse) {
            switchMonitorData();
            isReverse = false;
        }

        // Example: a 1080-wide screen gives 1080*9/16 = 607 after integer truncation.
        mInitHeight = mScreenWidth * 9 / 16;

        // 大窗口为宽屏高度，位于窗口顶端
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
        params.height = mInitHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        rlFirst.setLayoutParams(params);
        // 小窗口为宽屏高度，位于大窗口下方
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        params1.height = mInitHeight;
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Places the second window 1 dp below the first, leaving a thin gap.
        params1.topMargin = mInitHeight + ScreenUtils.dip2px(mContext, 1);
        params1.leftMargin = 0;
        rlSecond.setLayoutParams(params1);
    }

    /**
     * 小窗缩略图
     */
    protected void initFakerMonitor() {
        // Both extra monitors get channel 10003, faker channel 1 and the "left" clip. Only the
        // second one is registered with DevicesManage here, so the first stays hidden and
        // unsubscribed until a swap.
        mMonitorLargeFaker.setDID(mDid);
        mMonitorLargeFaker.setMchannel(10003);
        mMonitorLargeFaker.setFakerChannel(1);
        mMonitorLargeFaker.setClip("left");

        mMonitorLargeFaker.setVisibility(GONE);
        rlFirstMonitorContainer.setVisibility(GONE);

        initSmallFaker();
    }

    /**
     * Pairs with reInitFakerMonitor to stop and restart the second extra monitor's channel-10003
     * subscription without reconfiguring it.
     */
    public void releaseSmallFaker() {
        DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);
    }

    public void initSmallFaker() {
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(10003);
        mMonitorSmallFaker.setFakerChannel(1);
        mMonitorSmallFaker.setClip("left");

        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);
    }

    public void reInitFakerMonitor() {
        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);
    }

    public void reInitReversFakerMonitor() {
        // Registers the first extra monitor instead, the one that is active while the channels are
        // swapped.
        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorLargeFaker);
    }

    public String getmDid() {
        return mDid;
    }

    public void setmDid(String mDid) {
        this.mDid = mDid;
    }

    /**
     * 设置faker的osd内容
     */
    public void setFakerOSD(String osdText) {
        // The same text goes to both labels, so whichever extra monitor is visible shows it.
        firstFakerOSD.setText(osdText);
        secondFakerOSD.setText(osdText);
    }

    /**
     * 设置faker的osd是否可见
     */
    public void setFakerOSDVisibility(boolean visible) {
        firstFakerOSD.setVisibility(visible ? VISIBLE : GONE);
        secondFakerOSD.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setMonitorParent(boolean isLandscape) {
    }

    public interface OnPlaybackMonitorCallback {
        void onSingleTapUp();
    }
}
