/*
 * Shows two playback panes, each with a main Monitor and a companion faker Monitor in its own
 * container, plus two split views whose visibility follows the current arrangement. portrait()
 * stacks the panes at full width. landscape() makes the first pane fill the view and the second a
 * small overlay in the top-right corner, and routes touches to two gesture detectors. In
 * landscape, a double tap on the small pane swaps channels between the panes, a drag moves it, and
 * a single tap on the large pane goes to the callback. isReverse records a swap in effect, and
 * portrait() undoes it.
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

public class RealTriocularPlaybackMonitor extends RelativeLayout {
    private static final String TAG = RealTriocularPlaybackMonitor.class.getSimpleName();
    private RelativeLayout rlFirst;
    private RelativeLayout rlSecond;
    private RelativeLayout rlFirstMonitorContainer;
    private RelativeLayout rlSecondMonitorContainer;
    private Monitor mMonitorLarge;
    private Monitor mMonitorLargeFaker;
    private Monitor mMonitorSmall;
    private Monitor mMonitorSmallFaker;
    private String mDid;
    /**
     * True while the panes hold swapped channels after a landscape double tap; portrait() swaps
     * back and clears it, and moveSmall() reads it to pick the clamp width.
     */
    private boolean isReverse;
    /**
     * Divisor of the screen width for the landscape overlay: with 3, one unit of the second pane
     * is a third of the screen wide, and two units are two thirds.
     */
    private int mRate = 3;
    private TextView firstFakerOSD;
    private TextView secondFakerOSD;
    private boolean initFakerMonitor = false;

    /**
     * Screen width divided by mRate, recomputed by landscape() and switchMonitorData().
     */
    private int smallWidth = 0;
    private boolean isLandscape;
    private GestureDetector mGestureDetectorSmall;
    private GestureDetector mGestureDetectorLarge;
    private Context mContext;
    private int mScreenWidth;
    /**
     * Current left and top margins of the second pane, changed by dragging and reset whenever the
     * layout is rebuilt.
     */
    private int mSmallLeft;
    private int mSmallTop;
    /**
     * Size of the second pane as laid out by landscape(); moveSmall() uses the height to keep the
     * pane on screen.
     */
    private int mSmallWidth;
    private int mSmallHeight;
    private int mScreenHeight;

    private View upSplit, downSplit;

    private OnPlaybackMonitorCallback callback;
    public RealTriocularPlaybackMonitor(Context context) {
        this(context, null);
    }

    public RealTriocularPlaybackMonitor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealTriocularPlaybackMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }
    public void setCallback(OnPlaybackMonitorCallback callback) {
        this.callback = callback;
    }



    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_playback_monitor_triocular, this, true);
        rlFirst = view.findViewById(R.id.rl_first);
        rlSecond = view.findViewById(R.id.rl_second);
        rlFirstMonitorContainer = view.findViewById(R.id.monitor_first_faker_container);
        rlSecondMonitorContainer = view.findViewById(R.id.monitor_second_faker_container);
        firstFakerOSD = view.findViewById(R.id.monitor_first_faker_osd);
        secondFakerOSD = view.findViewById(R.id.monitor_second_faker_osd);
        mMonitorLarge =  view.findViewById(R.id.monitor_first);
        mMonitorLargeFaker =  view.findViewById(R.id.monitor_first_faker);
        mMonitorSmall =  view.findViewById(R.id.monitor_second);
        mMonitorSmallFaker =  view.findViewById(R.id.monitor_second_faker);
        upSplit = view.findViewById(R.id.triocular_first_split);
        downSplit = view.findViewById(R.id.triocular_second_split);
        // Monitor is drawn through SurfaceView surfaces, so the second pane's surfaces are lifted
        // above the first pane's to stay visible where the landscape overlay covers it.
        mMonitorSmall.setZOrderMediaOverlay(true);
        mMonitorSmallFaker.setZOrderMediaOverlay(true);
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);

        // The first faker starts hidden; only switchMonitorData() shows it again, when the first
        // monitor ends up on channel 1.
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

    public interface OnPlaybackMonitorCallback {

        void onSwitchMonitorData();

        void onSingleTapUp();
    }
    private void initGestureDetector() {
        // Small pane: a double tap swaps channels with the first pane and a drag moves it, both
        // only in landscape; returning false in portrait leaves the touch unconsumed.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) return false;
                switchMonitorData();
                // Each double tap toggles the flag, so two taps bring both panes back to their
                // starting channels.
                isReverse = !isReverse;
                if (callback != null) {
                    callback.onSwitchMonitorData();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isLandscape) return false;
                moveSmall(e1, e2);
                return true;
            }
        });

        // Large pane: in landscape a double tap is consumed with no action and a single tap goes
        // to the callback; scrolls are only logged and never consumed.
        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) return false;

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                LogUtils.e(TAG, "mGestureDetectorUp -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());

                return false;
            }


            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLandscape) return false;

                if (callback != null) {
                    callback.onSingleTapUp();
                }

                return true;
            }
        });
    }

    /**
     * Exchanges channels between the first and second monitors and between their fakers,
     * re-registering each with DevicesManage under its new channel, then rebuilds visibility and
     * pane geometry. All four registrations use the first monitor's DID.
     */
    private void switchMonitorData() {
        int largeChannel = mMonitorLarge.mchannel;
        int largeFakerChannel = mMonitorLargeFaker.mchannel;
        int smallChannel = mMonitorSmall.mchannel;
        int smallFakerChannel = mMonitorSmallFaker.mchannel;
        // Old channels are read into locals first because setMchannel overwrites them, and each
        // unregistration must use the channel the monitor was registered with.
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, largeChannel, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, largeFakerChannel, mMonitorLargeFaker);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, smallChannel, mMonitorSmall);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, smallFakerChannel, mMonitorSmallFaker);
        mMonitorLarge.setMchannel(smallChannel);
        mMonitorLargeFaker.setMchannel(smallFakerChannel);
        mMonitorSmall.setMchannel(largeChannel);
        mMonitorSmallFaker.setMchannel(largeFakerChannel);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, smallChannel, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, smallFakerChannel, mMonitorLargeFaker);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, largeChannel, mMonitorSmall);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, largeFakerChannel, mMonitorSmallFaker);
        // The branch depends only on the channel now on the first monitor: channel 1 shows the
        // first faker container and upper split, and any other channel shows the second faker
        // container and lower split.
        if (mMonitorLarge.getMchannel() == 1) {
            rlFirstMonitorContainer.setVisibility(VISIBLE);
            mMonitorLargeFaker.setVisibility(VISIBLE);
            rlSecondMonitorContainer.setVisibility(GONE);
            mMonitorSmallFaker.setVisibility(GONE);
            upSplit.setVisibility(VISIBLE);
            downSplit.setVisibility(GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
            // Half of a 16:9 height at full width, centered; with a 1920 px screen 9 * 1920 / 16 =
            // 1080, then / 2 = 540.
            params.height = 9 * mScreenWidth / 16 / 2;
            params.width = LayoutParams.MATCH_PARENT;

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlFirst.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
            // One unit in the top-right corner: 1920 / 3 = 640 wide, 640 * 9 / 16 = 360 high, left
            // margin 1920 - 640 = 1280.
            smallWidth = mScreenWidth / mRate;
            params.height = smallWidth * 9 / 16;
            params.width = smallWidth;
            // The position resets to the top edge, dropping any earlier drag.
            mSmallTop = 0;
            params.topMargin = 0;
            mSmallLeft = mScreenWidth - smallWidth;
            params.leftMargin = mSmallLeft;
            rlSecond.setLayoutParams(params);
        } else {
            rlFirstMonitorContainer.setVisibility(GONE);
            mMonitorLargeFaker.setVisibility(GONE);
            rlSecondMonitorContainer.setVisibility(VISIBLE);
            mMonitorSmallFaker.setVisibility(VISIBLE);
            upSplit.setVisibility(GONE);
            downSplit.setVisibility(VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            rlFirst.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
            smallWidth = mScreenWidth / mRate;
            params.height = smallWidth * 9 / 16;
            // Two units wide, as landscape() lays it out: with 1920 px the pane is 1280 by 360 at
            // left margin 640.
            params.width = smallWidth * 2;
            mSmallTop = 0;
            params.topMargin = 0;
            mSmallLeft = mScreenWidth - smallWidth * 2;
            params.leftMargin = mSmallLeft;
            rlSecond.setLayoutParams(params);
        }
    }

    /**
     * Adds the offset between the gesture's first event and the current event to the stored
     * margins. It then clamps the result to the screen and writes it back as the second pane's
     * margins.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        mSmallLeft += e2.getX() - e1.getX();
        mSmallTop += e2.getY() - e1.getY();
        mSmallLeft = Math.max(mSmallLeft, 0);
        // The right limit follows the pane width: one unit when reversed, two otherwise; with 1920
        // px and mRate 3 the maximum left margin is 1280 or 640.
        mSmallLeft = Math.min(mSmallLeft, isReverse ? mScreenWidth - smallWidth : mScreenWidth - smallWidth * 2);
        mSmallTop = Math.max(mSmallTop, 0);
        // mSmallHeight is set only by landscape(), which is also the only mode where the drag
        // gesture acts.
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        // Alignment rules are removed so the margins alone fix the pane's position.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        rlSecond.setLayoutParams(params);
    }

    /**
     * Lays out the overlay: the first pane fills the view and the second becomes a 16:9 strip two
     * units wide at the top right. Touches on all four monitors are then handed to the gesture
     * detectors.
     */
    public void landscape() {
        // Screen size is re-read because it changes with orientation.
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "LAND mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);
        isLandscape = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        rlFirst.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        smallWidth = mScreenWidth / mRate;
        params.height = smallWidth * 9 / 16;
        params.width = smallWidth * 2;
        params.topMargin = 0;
        params.leftMargin = mScreenWidth - smallWidth * 2;
        rlSecond.setLayoutParams(params);
        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);
        mSmallWidth = params.width;
        mSmallHeight = params.height;
        // Equals the left margin set above, since mSmallWidth is the same two-unit width.
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;

        // support_zoom is cleared here and set again in portrait(), while the touch listeners
        // below feed the gesture detectors.
        mMonitorLarge.support_zoom = false;
        mMonitorLargeFaker.support_zoom = false;
        mMonitorLarge.setOnTouchListener((view, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorLargeFaker.setOnTouchListener((view, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorSmall.support_zoom = false;
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmall.setOnTouchListener((view, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.setOnTouchListener((view, event) -> mGestureDetectorSmall.onTouchEvent(event));
    }

    /**
     * Stacks the panes at full width: the first at a 16:9 height, the second at half of that just
     * below it. While initFakerMonitor is false, as on the first call, the fakers are set up from
     * mDid, so setmDid() has to come before that for them to get the device id.
     */
    public void portrait() {
        if (!initFakerMonitor) {
            initFakerMonitor();
        }

        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "portrait mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);
        isLandscape = false;
        mMonitorLarge.support_zoom = true;
        mMonitorLargeFaker.support_zoom = true;
        mMonitorSmall.support_zoom = true;
        mMonitorSmallFaker.support_zoom = true;
        // A swap left over from landscape is undone so the panes return to their starting channels
        // before the portrait layout.
        if (isReverse) {
            switchMonitorData();
            isReverse = false;
        }
        // With a 1080 px width: 9 * 1080 / 16 = 607 after integer division, and the second pane
        // below gets 9 * 1080 / 32 = 303.
        int large_height = 9 * mScreenWidth /16;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
        params.height = large_height;
        params.width = LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        params.leftMargin = 0;
        // Clears the centering rule that switchMonitorData() may have added.
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        rlFirst.setLayoutParams(params);

        int small_height = 9* mScreenWidth /32;
        params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        params.height = small_height;
        params.width = LayoutParams.MATCH_PARENT;
        // the second monitor sits below the first one
        params.topMargin = large_height + ScreenUtils.dip2px(mContext, 1);
        params.leftMargin = 0;
        rlSecond.setLayoutParams(params);
    }

    /**
     * Gives both fakers the current device id; the first faker gets channel -1 and stays hidden,
     * and the second gets channel 2 through initSmallFaker().
     */
    private void initFakerMonitor() {
        mMonitorLargeFaker.setDID(mDid);
        mMonitorLargeFaker.setMchannel(-1);
        mMonitorLargeFaker.setVisibility(GONE);
        rlFirstMonitorContainer.setVisibility(GONE);
        initSmallFaker();
    }

    public void initSmallFaker() {
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(2);

    }

    /**
     * Only clears the second faker's drawn bitmap; its DID and channel are left as they are.
     */
    public void releaseSmallFaker() {
        mMonitorSmallFaker.clearDrawByBitmap();
    }

    public String getmDid() {
        return mDid;
    }

    public void setmDid(String mDid) {
        this.mDid = mDid;
    }

}
