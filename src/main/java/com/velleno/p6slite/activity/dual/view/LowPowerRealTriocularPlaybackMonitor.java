/*
 * Hosts a two-pane playback view for one device: a large monitor and a small monitor, each paired
 * with a second "faker" monitor in its own container, inside the rlFirst and rlSecond panes. The
 * host calls landscape() or portrait() on rotation. Landscape makes rlFirst fill the view and
 * turns rlSecond into a draggable window a third of the screen wide, while portrait stacks both
 * panes at 16:9, one under the other. In landscape, gesture detectors on the small monitors swap
 * the two panes' channels on double tap and move the window on drag, and single taps on the large
 * monitors go to the callback. setmDid should come before the first portrait() call, because that
 * call binds the fakers to mDid once.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class LowPowerRealTriocularPlaybackMonitor extends RelativeLayout {
    private static final String TAG = LowPowerRealTriocularPlaybackMonitor.class.getSimpleName();

    private String mDid;
    private Monitor mMonitorSmall, mMonitorLarge;
    private RelativeLayout rlFirst, rlSecond, layoutMonitorParent;
    private View upSplit, downSplit;
    private Context mContext;

    private RelativeLayout rlFirstMonitorContainer, rlSecondMonitorContainer;
    private TextView firstFakerOSD, secondFakerOSD;

    private int mScreenHeight, mScreenWidth;

    private GestureDetector mGestureDetectorSmall, mGestureDetectorLarge;

    /**
     * Divisor of the screen width that gives the small window's landscape width. With 3 and a 1920
     * px wide screen, the window is 640 px wide and 360 px high.
     */
    private int mRate = 3;

    @Deprecated
    private int smallWidth = 0;

    /**
     * Height of each pane in portrait, set there to the 16:9 height of the full screen width.
     */
    protected int mInitHeight = 0;
    /**
     * Set only by landscape() and portrait(). While it is false, every gesture handler except the
     * large monitors' scroll returns false, so touches in portrait reach no swap, drag or tap
     * logic.
     */
    private boolean isLandscape;
    /**
     * Current position and size of the small window in pixels, matching rlSecond's margins after
     * landscape() and moveSmall(); the size bounds the clamping of a drag.
     */
    private int mSmallLeft;
    private int mSmallTop;
    private int mSmallWidth;
    private int mSmallHeight;

    private OnPlaybackMonitorCallback callback;

    public void setCallback(OnPlaybackMonitorCallback callback) {
        this.callback = callback;
    }

    public LowPowerRealTriocularPlaybackMonitor(Context context) {
        this(context, null);
    }

    public LowPowerRealTriocularPlaybackMonitor(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LowPowerRealTriocularPlaybackMonitor(Context context, AttributeSet attributeSet, int defaultStyleAttr) {
        super(context, attributeSet, defaultStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * After each swap, exactly one faker and its container are visible, chosen by whether the
     * large monitor now holds channel 1.
     */
    private Monitor mMonitorSmallFaker, mMonitorLargeFaker;

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_playback_monitor_lowpower_real_triocular, this, true);
        rlFirst = view.findViewById(R.id.rl_first);
        rlSecond = view.findViewById(R.id.rl_second);

        layoutMonitorParent = view.findViewById(R.id.layout_easy_player);
        rlFirstMonitorContainer = view.findViewById(R.id.monitor_first_faker_container);
        rlSecondMonitorContainer = view.findViewById(R.id.monitor_second_faker_container);
        firstFakerOSD = view.findViewById(R.id.monitor_first_faker_osd);
        secondFakerOSD = view.findViewById(R.id.monitor_second_faker_osd);


        mMonitorLarge = view.findViewById(R.id.monitor_first);
        mMonitorLargeFaker = view.findViewById(R.id.monitor_first_faker);
        mMonitorSmall = view.findViewById(R.id.monitor_second);
        mMonitorSmallFaker = view.findViewById(R.id.monitor_second_faker);

        upSplit = view.findViewById(R.id.triocular_first_split);
        downSplit = view.findViewById(R.id.triocular_second_split);

        //置顶
        mMonitorSmall.setZOrderMediaOverlay(true);
        mMonitorSmallFaker.setZOrderMediaOverlay(true);

        // Sizes are read here and again in landscape() and portrait(), since rotation swaps width
        // and height.
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);

        // The large faker starts hidden with its container; the small faker keeps its layout
        // visibility until a swap.
        mMonitorLargeFaker.setVisibility(GONE);
        rlFirstMonitorContainer.setVisibility(GONE);

        initGestureDetector();
    }

    /**
     * After a double-tap swap this monitor carries the small pane's previous channel, so callers
     * should read its channel rather than assume one.
     */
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
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape)
                    return false;
                // The swap runs before isReverse flips and before the callback, so the callback
                // sees the new channels and flag.
                switchMonitorData();
                isReverse = !isReverse;
                if (callback != null) {
                    callback.onSwitchMonitorData();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isLandscape)
                    return false;
                // e1 is the gesture's down event, so the offset passed on is the whole distance
                // since touch-down, not distanceX/distanceY for this step.
                moveSmall(e1, e2);
                return true;
            }

        });

        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape)
                    return false;
                // Consumes the double tap without acting on it, so the large monitors do nothing
                // on a double tap in landscape.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                LogUtils.e(TAG, "mGestureDetectorUp -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // Not consumed; the large monitors do not react to drags.
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLandscape)
                    return false;
                if (callback != null) {
                    callback.onSingleTapUp();
                }
                return true;
            }

        });
    }

    /**
     * True after an odd number of double-tap swaps. portrait() swaps again and clears it, because
     * a second swap restores the original channels.
     */
    public boolean isReverse;

    private void switchMonitorData() {
        // All four channels are read before any change, because the setMchannel calls below
        // overwrite the values the swap needs.
        int channel1 = mMonitorLarge.mchannel;
        int channel1Faker = mMonitorLargeFaker.mchannel;
        int channel2 = mMonitorSmall.mchannel;
        int channel2Faker = mMonitorSmallFaker.mchannel;

        // Listeners are removed with the DID and channel they were registered under, before those
        // channels change. All four calls use the large monitor's DID, so both panes are treated
        // as the same device.
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, channel1, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, channel1Faker, mMonitorLargeFaker);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, channel2, mMonitorSmall);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, channel2Faker, mMonitorSmallFaker);

        //交换通道
        mMonitorLarge.setMchannel(channel2);
        mMonitorLargeFaker.setMchannel(channel2Faker);
        mMonitorSmall.setMchannel(channel1);
        mMonitorSmallFaker.setMchannel(channel1Faker);

        LogUtils.e("monitor_", channel2 + " " + channel2Faker + " " + channel1 + " " + channel1Faker);

        // Re-registers under the swapped channels, so each monitor now receives its counterpart's
        // stream. Example: large 1 and small 2 become large 2 and small 1.
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, channel2, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, channel2Faker, mMonitorLargeFaker);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, channel1, mMonitorSmall);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, channel1Faker, mMonitorSmallFaker);

        // Example: with the large monitor now on 2, the second container, the small faker and
        // downSplit show.
        if (mMonitorLarge.getMchannel() == 1) {
            rlFirstMonitorContainer.setVisibility(VISIBLE);
            mMonitorLargeFaker.setVisibility(VISIBLE);
            rlSecondMonitorContainer.setVisibility(GONE);
            mMonitorSmallFaker.setVisibility(GONE);
            upSplit.setVisibility(View.VISIBLE);
            downSplit.setVisibility(View.GONE);
        } else {
            rlFirstMonitorContainer.setVisibility(GONE);
            mMonitorLargeFaker.setVisibility(GONE);
            rlSecondMonitorContainer.setVisibility(VISIBLE);
            mMonitorSmallFaker.setVisibility(VISIBLE);
            upSplit.setVisibility(View.GONE);
            downSplit.setVisibility(View.VISIBLE);
        }
    }

    private void setLayoutWhenSwitch() {
        if (mMonitorLarge.getMchannel() == 1) {//左右切换
            RelativeLayout.LayoutParams params = (LayoutParams) rlSecond.getLayoutParams();
            int w = mScreenWidth / mRate;
            params.height = (w * 9 / 16);
            params.width = w;
            params.topMargin = mSmallTop;
            params.leftMargin = mSmallLeft + w;
            rlSecond.setLayoutParams(params);
            LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);
            mSmallWidth = params.width;
            mSmallHeight = params.height;

            mSmallLeft += w;
        } else {
            RelativeLayout.LayoutParams params = (LayoutParams) rlSecond.getLayoutParams();
            int w = mScreenWidth * 2 / mRate;
            params.height = (w * 9 / 16) / 2;
            params.width = w;
            params.topMargin = mSmallTop;
            params.leftMargin = Math.max(mSmallLeft - w / 2, 0);
            rlSecond.setLayoutParams(params);
            LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);
            mSmallWidth = params.width;
            mSmallHeight = params.height;

            mSmallLeft = Math.max(mSmallLeft - w / 2, 0);
        }
    }

    /**
     * Adds the drag offset to the stored position and clamps it inside the screen. With a
     * 1920x1080 screen and a 640x360 window, left stays in 0..1280 and top in 0..720. The compound
     * assignment narrows the float offset to int.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        mSmallLeft += e2.getX() - e1.getX();
        mSmallTop += e2.getY() - e1.getY();
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        mSmallTop = Math.max(mSmallTop, 0);
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);
        RelativeLayout.LayoutParams params = (LayoutParams) rlSecond.getLayoutParams();
        // Alignment rules are dropped so the position comes only from the two margins set next.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        rlSecond.setLayoutParams(params);
    }

    /**
     * Sets every layout value outright rather than adjusting it, so it can run again on each
     * rotation; it also installs the touch listeners.
     */
    public void landscape() {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "LAND mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);
        isLandscape = true;

        setMonitorParent(true);

        LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        // -1 is MATCH_PARENT, so the first pane fills the view.
        params.height = -1;
        params.width = -1;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rlFirst.setLayoutParams(params);

        params = (LayoutParams) rlSecond.getLayoutParams();
        // Places the window at the top-right corner. A 1920 px width gives w 640, height 360 and
        // leftMargin 1280.
        int w = mScreenWidth / mRate;
        params.height = (w * 9 / 16);
        params.width = w;
        params.topMargin = 0;
        params.leftMargin = mScreenWidth - w;
        rlSecond.setLayoutParams(params);
        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);
        mSmallWidth = params.width;
        mSmallHeight = params.height;

        // Start position for moveSmall, matching the margins just set.
        mSmallLeft = mScreenWidth - w;
        mSmallTop = 0;

        // Zoom is turned off while the detectors take the touches, and portrait() turns it back
        // on.
        mMonitorLarge.support_zoom = false;
        mMonitorLargeFaker.support_zoom = false;
        // Each listener returns the detector's result, so an event is consumed only when a handler
        // above returns true.
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorLargeFaker.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));

        mMonitorSmall.support_zoom = false;
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
    }

    /**
     * Binds the fakers on the first call only. It then clears isLandscape and undoes an odd number
     * of swaps, so portrait shows each channel in its starting pane.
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

        if (isReverse) {
            switchMonitorData();
            isReverse = false;
        }

        // Example: a 1080 px wide screen gives 1080*9/16 = 607 px per pane after integer division.
        mInitHeight = mScreenWidth * 9 / 16;
        LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        params.height = mInitHeight;
        params.width = -1;
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        rlFirst.setLayoutParams(params);

        params = (LayoutParams) rlSecond.getLayoutParams();
        params.height = mInitHeight;
        params.width = -1;
        // Puts the second pane just below the first with a one-dp gap; leftMargin 0 discards any
        // landscape drag position.
        params.topMargin = mInitHeight + ScreenUtils.dip2px(mContext, 1);
        params.leftMargin = 0;
        rlSecond.setLayoutParams(params);
    }

    private void setMonitorParent(boolean isLand) {
    }

    /**
     * Binds both fakers to mDid: the large faker gets channel -1 and is hidden with its container,
     * and the small faker gets channel 2.
     */
    private void initFakerMonitor() {
        mMonitorLargeFaker.setDID(mDid);
        mMonitorLargeFaker.setMchannel(-1);
        mMonitorLargeFaker.setVisibility(GONE);
        rlFirstMonitorContainer.setVisibility(GONE);

        initSmallFaker();
    }

    /**
     * Keeps initFakerMonitor to the first portrait() call.
     */
    private boolean initFakerMonitor;

    /**
     * Being public, it can also rebind the small faker to the current mDid and channel 2 outside
     * the first portrait() call.
     */
    public void initSmallFaker() {
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(2);

    }

    public void releaseSmallFaker() {
        mMonitorSmallFaker.clearDrawByBitmap();
    }

    public String getmDid() {
        return mDid;
    }

    /**
     * Only the faker setup reads this, so a value set after the first portrait() reaches the small
     * faker only if initSmallFaker runs again.
     */
    public void setmDid(String mDid) {
        this.mDid = mDid;
    }

    /**
     * Receives landscape gesture events: onSwitchMonitorData after a double-tap swap, with
     * isReverse already updated, and onSingleTapUp for a tap on a large monitor.
     */
    public interface OnPlaybackMonitorCallback {
        void onSwitchMonitorData();

        void onSingleTapUp();
    }
}
