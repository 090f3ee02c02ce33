/*
 * Hosts the playback video panes in one RelativeLayout and switches their layout between portrait
 * and landscape. Both modes work on the same views and on one group of fields: the small window's
 * position and size, and the flags isFirst, tag and isReverse. portrait() stacks the views
 * vertically and turns zoom on. landscape() makes the first pane full screen and floats the small
 * group and the rl_monitor6 overlay in a top-right window of one third the screen width. In
 * landscape, touch goes through gesture detectors: single taps go to the callback, double taps
 * swap views via switchMonitorData(), and drags move the floating window through moveSmall(). The
 * faker monitors are registered with DevicesManage under mDid, so setmDid() must be called before
 * initSmallFaker()/initSmallFaker2(), and the same mDid must be used when releaseSmallFaker()
 * unregisters them.
 */
package com.velleno.p6slite.activity.five;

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
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class FivePlaybackMonitor extends RelativeLayout {
    private static final String TAG = "FivePlaybackMonitor";
    private final Context mContext;
    private OnPlaybackMonitorCallback callback;
    protected RelativeLayout rlFirstMonitorContainer, rlSecondMonitorContainer;
    public Monitor mMonitorSmall, mMonitorSmallFaker, mMonitorLarge, mMonitorLargeFaker, mMonitorThree, mMonitorThreeFaker;
    protected EasyMonitorView mViewSmall, mViewSmallFaker, mViewLarge, mViewThree, mViewThreeFaker;
    protected View upSplit, downSplit;
    protected String mDid;
    private RelativeLayout rlFirst, rlSecond, rl_three, rl_small, rl_monitor6;
    private RelativeLayout iv_live_monitor_close, iv_live_monitor_close2;
    private TextView firstFakerOSD, secondFakerOSD, threeFakerOSD;
    private TextView tv_monitor6;
    /**
     * Sides of the screen turned sideways: the width comes from the screen-height getter and the
     * height from the screen-width getter (see initView). moveSmall clamps the floating window
     * against these bounds.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mInitHeight;
    private int mSmallWidth;
    private int mSmallHeight;
    /**
     * Current margins of the floating small window in landscape; drags change them and moveSmall
     * clamps them to stay inside the screen bounds.
     */
    private int mSmallLeft = 0;
    private int mSmallTop = 0;
    /**
     * Divisor of the screen width that gives the floating window's width; its height is then taken
     * at 16:9.
     */
    private int mRate = 3;

    private GestureDetector mGestureDetectorSmall;
    private GestureDetector mGestureDetectorLarge6;
    private GestureDetector mGestureDetectorLarge;
    private boolean isLandscape;
    public boolean isReverse;
    /**
     * Guards initFakerMonitor() so that it runs only on the first call to portrait().
     */
    private boolean initFakerMonitor = false;
    /**
     * True until initSmallViewParams has anchored the window at top-right once; portrait() sets it
     * back to true so the next landscape() anchors it again.
     */
    private boolean isFirst = true;
    /**
     * Chooses the branch of switchMonitorData: true means the next call expands the small group to
     * full screen and shows the overlay; false means it shrinks the group back.
     */
    private boolean tag = true;

    public FivePlaybackMonitor(Context context) {
        this(context, null);
    }

    public FivePlaybackMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public FivePlaybackMonitor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCallback(OnPlaybackMonitorCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_playback_monitor_five, this, true);
        rlFirst = view.findViewById(R.id.rl_first);
        rlSecond = view.findViewById(R.id.rl_second);
        rl_three = view.findViewById(R.id.rl_three);
        rl_small = view.findViewById(R.id.rl_small);
        rl_monitor6 = view.findViewById(R.id.rl_monitor6);
        rlFirstMonitorContainer = view.findViewById(R.id.monitor_first_faker_container);
        rlSecondMonitorContainer = view.findViewById(R.id.monitor_second_faker_container);
        firstFakerOSD = view.findViewById(R.id.monitor_first_faker_osd);
        secondFakerOSD = view.findViewById(R.id.monitor_second_faker_osd);
        threeFakerOSD = view.findViewById(R.id.monitor_three_faker_osd);
        tv_monitor6 = view.findViewById(R.id.tv_monitor6);

        mViewLarge = view.findViewById(R.id.monitor6);
        // mMonitorLarge comes from the monitor_first view, while mMonitorLargeFaker comes from
        // monitor6 (mViewLarge), which lives inside the rl_monitor6 overlay.
        mMonitorLarge = ((EasyMonitorView) view.findViewById(R.id.monitor_first)).getMonitor();
        mMonitorLargeFaker = mViewLarge.getMonitor();
        mViewSmall = view.findViewById(R.id.monitor_second);
        mViewSmallFaker = view.findViewById(R.id.monitor_second_faker);
        mViewThree = view.findViewById(R.id.monitor_three);
        mViewThreeFaker = view.findViewById(R.id.monitor_three_faker);
        mMonitorSmall = mViewSmall.getMonitor();
        mMonitorSmallFaker = mViewSmallFaker.getMonitor();
        mMonitorThree = mViewThree.getMonitor();
        mMonitorThreeFaker = mViewThreeFaker.getMonitor();

        upSplit = view.findViewById(R.id.triocular_first_split);
        downSplit = view.findViewById(R.id.triocular_second_split);
        iv_live_monitor_close = view.findViewById(R.id.iv_live_monitor_close);
        iv_live_monitor_close2 = view.findViewById(R.id.iv_live_monitor_close2);

        mMonitorSmall.setClip("right");
        mMonitorSmall.setZOrderMediaOverlay(true);
        mMonitorSmallFaker.setZOrderMediaOverlay(true);
        mMonitorThree.setClip("right");
        mMonitorThree.setZOrderMediaOverlay(true);
        mMonitorThreeFaker.setZOrderMediaOverlay(true);

        // The getters are crossed on purpose so the stored values describe the landscape
        // orientation, whichever way the device was held at construction.
        mScreenWidth = ScreenUtils.getScreenHeight(mContext);
        mScreenHeight = ScreenUtils.getScreenWidth(mContext);
        // Height of a full-width 16:9 pane in portrait; for example, a 1080 px short side gives
        // 1080*9/16 = 607.
        mInitHeight = mScreenHeight * 9 / 16;
        initGestureDetector();
        initMonitor6();
    }

    private void initMonitor6() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_monitor6.getLayoutParams();
        // For example, 2340 / 3 = 780 px wide and 780*9/16 = 438 px high, pinned to the top-right
        // corner.
        int width = mScreenWidth / mRate;
        params.height = width * 9 / 16;
        params.width = width;
        params.topMargin = 0;
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        rl_monitor6.setLayoutParams(params);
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

    public Monitor getMonitorThree() {
        return mMonitorThree;
    }

    public Monitor getMonitorThreeFaker() {
        return mMonitorThreeFaker;
    }


    private void initGestureDetector() {
        // Used by the small and third monitors and their fakers. Every handler ignores the gesture
        // unless the view is in landscape.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                if (callback != null) {
                    callback.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                // While the overlay is showing, a double tap on the small views does nothing; only
                // the overlay's own detector can swap back.
                if (rl_monitor6.getVisibility() == VISIBLE)
                    return false;
                isReverse = !isReverse;
                switchMonitorData();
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

        // Used by the large faker inside the rl_monitor6 overlay. Unlike the small detector, its
        // double tap always swaps.
        mGestureDetectorLarge6 = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                if (callback != null) {
                    callback.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                isReverse = !isReverse;
                switchMonitorData();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                if (!isLandscape) {
                    return false;
                }
                moveSmall(e1, e2);
                return true;
            }
        });

        // Used by the full-screen first monitor: taps reach the callback, but double taps and
        // drags do not change the layout.
        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                if (callback != null) {
                    callback.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                // Consumes the double tap without swapping views.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                LogUtils.e(TAG, "mGestureDetectorUp -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // Returning false leaves the scroll unconsumed, so the first monitor cannot be
                // dragged.
                return false;
            }
        });
    }

    private void initSmallViewParams(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int width = mScreenWidth / mRate;
        params.height = width * 9 / 16;
        params.width = width;
        params.topMargin = 0;
        // The first placement anchors the window at top-right with rules. Later placements remove
        // the rules and use only the stored margins, so the window stays where it was dragged.
        if (isFirst) {
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
        } else {
            params.removeRule(ALIGN_PARENT_TOP);
            params.removeRule(ALIGN_PARENT_RIGHT);
        }

        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;

        view.setLayoutParams(params);

        // Records the window size and the margins that match the top-right anchor. Later rule-free
        // placements and moveSmall clamping start from the same spot, e.g. left = 2340 - 780 =
        // 1560.
        if (isFirst) {
            isFirst = false;
            mSmallWidth = params.width;
            mSmallHeight = params.height;
            mSmallLeft = mScreenWidth - mSmallWidth;
            mSmallTop = 0;
        }
        // The second and third panes each take half the window height, so together they fill the
        // floating window.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        rlParams.height = mSmallHeight / 2;
        rlParams.width = mSmallWidth;
        rlSecond.setLayoutParams(rlParams);

        RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) rl_three.getLayoutParams();
        rlParams2.height = mSmallHeight / 2;
        rlParams2.width = mSmallWidth;
        rl_three.setLayoutParams(rlParams2);
    }

    protected void switchMonitorData() {
        // Collapse branch: puts the small group back into its floating window at the stored
        // margins and hides the overlay with its large faker.
        if (!tag) {
            initSmallViewParams(rl_small);
            rl_monitor6.setVisibility(GONE);
            mViewLarge.setVisibility(GONE);
            mMonitorLargeFaker.setVisibility(GONE);
            iv_live_monitor_close.setVisibility(VISIBLE);
            iv_live_monitor_close2.setVisibility(GONE);
        } else {
            // Expand branch: the small group fills the parent, and each of its two panes takes
            // half of the current screen height. The overlay comes back on top at its own floating
            // position.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_small.getLayoutParams();
            lp.topMargin = 0;
            lp.leftMargin = 0;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rl_small.setLayoutParams(lp);

            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
            rlParams.height = ScreenUtils.getScreenHeight(mContext) / 2;
            rlParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlSecond.setLayoutParams(rlParams);

            RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) rl_three.getLayoutParams();
            rlParams2.height = ScreenUtils.getScreenHeight(mContext) / 2;
            rlParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rl_three.setLayoutParams(rlParams2);

            rl_monitor6.setVisibility(VISIBLE);
            mViewLarge.setVisibility(VISIBLE);
            mMonitorLargeFaker.setVisibility(VISIBLE);
            iv_live_monitor_close.setVisibility(GONE);
            iv_live_monitor_close2.setVisibility(VISIBLE);
        }
        // Flipping after each call makes repeated double taps alternate between the two branches.
        tag = !tag;
    }

    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        // Adds the offset from the gesture's first touch to the current one. The compound
        // assignment truncates the float sum back to int.
        mSmallLeft += e2.getX() - e1.getX();
        mSmallTop += e2.getY() - e1.getY();

        // Keeps the window fully on screen; with a 2340 px width and a 780 px window, left stays
        // within 0..1560.
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);

        mSmallTop = Math.max(mSmallTop, 0);
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);

        // The small group is moved only while it is floating; when the overlay is visible, the
        // group fills the screen and only the overlay moves.
        if (rl_monitor6.getVisibility() != VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_small.getLayoutParams();
            layoutParams.removeRule(ALIGN_PARENT_TOP);
            layoutParams.removeRule(ALIGN_PARENT_RIGHT);
            layoutParams.topMargin = mSmallTop;
            layoutParams.leftMargin = mSmallLeft;
            rl_small.setLayoutParams(layoutParams);
        }
        // The overlay always follows the same margins, so both floating windows share one
        // position.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_monitor6.getLayoutParams();
        layoutParams.removeRule(ALIGN_PARENT_TOP);
        layoutParams.removeRule(ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = mSmallTop;
        layoutParams.leftMargin = mSmallLeft;
        rl_monitor6.setLayoutParams(layoutParams);
    }

    /**
     * 横屏模式
     */
    public void landscape() {
        // The reverse state is cleared on entry, but tag is not, so the next double tap follows
        // whatever switchMonitorData state is left.
        isLandscape = true;
        isReverse = false;
        LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        rlFirst.setLayoutParams(params);
        mSmallTop = 0;
        initSmallViewParams(rl_small);
        initMonitor6();

        // Zoom is turned off in landscape; portrait() turns it back on for every monitor.
        mMonitorLarge.support_zoom = false;
        mMonitorLargeFaker.support_zoom = false;
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorLargeFaker.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));

        mMonitorSmall.support_zoom = false;
        mMonitorSmallFaker.support_zoom = false;
        mMonitorThree.support_zoom = false;
        mMonitorThreeFaker.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorThree.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorThreeFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));

        // This replaces the listener set just above, because a view keeps only one touch listener;
        // the large faker therefore uses mGestureDetectorLarge6.
        mMonitorLargeFaker.setOnTouchListener((view1, motionEvent1) -> mGestureDetectorLarge6.onTouchEvent(motionEvent1));
        iv_live_monitor_close.setVisibility(VISIBLE);
        // Hides every view and monitor of the second and third panes, and this button with them;
        // they come back only in portrait().
        iv_live_monitor_close.setOnClickListener((v) -> {
            mViewSmall.setVisibility(GONE);
            mViewSmallFaker.setVisibility(GONE);
            mViewThree.setVisibility(GONE);
            mViewThreeFaker.setVisibility(GONE);

            mMonitorSmall.setVisibility(GONE);
            mMonitorSmallFaker.setVisibility(GONE);
            mMonitorThree.setVisibility(GONE);
            mMonitorThreeFaker.setVisibility(GONE);
            iv_live_monitor_close.setVisibility(GONE);
        });
        // Hides the overlay's large view and monitor.
        iv_live_monitor_close2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewLarge.setVisibility(GONE);
                mMonitorLargeFaker.setVisibility(GONE);
                iv_live_monitor_close2.setVisibility(GONE);
            }
        });
    }

    /**
     * 竖屏模式
     */
    public void portrait() {
        // Forces the next landscape() to anchor the floating window at top-right again.
        isFirst = true;
        if (!initFakerMonitor) {
            initFakerMonitor = true;
            initFakerMonitor();
        }
        isLandscape = false;
        mMonitorLarge.support_zoom = true;
        mMonitorLargeFaker.support_zoom = true;
        mMonitorSmall.support_zoom = true;
        mMonitorSmallFaker.support_zoom = true;
        mMonitorThree.support_zoom = true;
        mMonitorThreeFaker.support_zoom = true;
        // If the views are swapped, switchMonitorData is called once more to flip them back before
        // the portrait layout is applied.
        if (isReverse) {
            isReverse = false;
            switchMonitorData();
        }
        LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        params.height = mInitHeight;
        params.width = LayoutParams.MATCH_PARENT;
        rlFirst.setLayoutParams(params);


        // The small group sits directly under the first pane, with the same height (topMargin =
        // mInitHeight).
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_small.getLayoutParams();
        lp.height = mInitHeight;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.topMargin = mInitHeight;
        lp.leftMargin = 0;
        rl_small.setLayoutParams(lp);

        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        rlParams.height = mInitHeight / 2;
        rlParams.width = LayoutParams.MATCH_PARENT;
        rlSecond.setLayoutParams(rlParams);

        RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) rl_three.getLayoutParams();
        rlParams2.height = mInitHeight / 2;
        rlParams2.width = LayoutParams.MATCH_PARENT;
        rl_three.setLayoutParams(rlParams2);

        // The close buttons only work in landscape, and all small views hidden there are shown
        // again.
        iv_live_monitor_close.setVisibility(GONE);
        iv_live_monitor_close2.setVisibility(GONE);
        mViewSmall.setVisibility(VISIBLE);
        mViewSmallFaker.setVisibility(VISIBLE);
        mViewThree.setVisibility(VISIBLE);
        mViewThreeFaker.setVisibility(VISIBLE);

        mMonitorSmall.setVisibility(VISIBLE);
        mMonitorSmallFaker.setVisibility(VISIBLE);
        mMonitorThree.setVisibility(VISIBLE);
        mMonitorThreeFaker.setVisibility(VISIBLE);
    }

    /**
     * Subclasses can override this; here it only hides the first faker container.
     */
    protected void initFakerMonitor() {
        rlFirstMonitorContainer.setVisibility(View.GONE);
    }

    public void releaseSmallFaker() {
        // Channels and listeners must match those used when registering (10003 for the small
        // faker, 10004 for the third), with the same mDid.
        DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);
        DevicesManage.getInstance().unregAVListener(mDid, 10004, mMonitorThreeFaker);
        mMonitorSmallFaker.clearDrawByBitmap();
        mMonitorThreeFaker.clearDrawByBitmap();
        setSecondOSD("");
        setThreeOSD("");
    }

    public void initSmallFaker() {
        // Binds the faker to mDid on channel 10003 as faker channel 1 with left clipping, then
        // starts receiving audio/video from DevicesManage.
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(10003);
        mMonitorSmallFaker.setFakerChannel(1);
        mMonitorSmallFaker.setClip("left");
        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);
    }

    public void initSmallFaker2() {
        // Same setup as initSmallFaker, but for the third faker on channel 10004 as faker channel
        // 2.
        mMonitorThreeFaker.setDID(mDid);
        mMonitorThreeFaker.setMchannel(10004);
        mMonitorThreeFaker.setFakerChannel(2);
        mMonitorThreeFaker.setClip("left");
        DevicesManage.getInstance().regAVListener(mDid, 10004, mMonitorThreeFaker);
    }

    public void reInitFakerMonitor() {
        // Registers only the small faker again, with the settings applied earlier by
        // initSmallFaker.
        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);
    }

    public void reInitReversFakerMonitor() {
        // Registers the overlay's large faker on channel 10003, the channel initSmallFaker uses
        // for the small faker.
        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorLargeFaker);
    }

    public String getmDid() {
        return mDid;
    }

    public void setmDid(String mDid) {
        this.mDid = mDid;
    }


    public void setOneOSD(String txt) {

    }

    public void setSecondOSD(String txt) {
        mViewSmallFaker.setFakerOSD(txt);
    }

    public void setThreeOSD(String txt) {
        mViewThreeFaker.setFakerOSD(txt);
    }

    public void setFakerOSDVisibility(boolean visible) {
        firstFakerOSD.setVisibility(visible ? View.VISIBLE : View.GONE);
        secondFakerOSD.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 回放事件监听
     */
    public interface OnPlaybackMonitorCallback {
        /**
         * Fired on a single tap in landscape by any of the three gesture detectors.
         */
        void onSingleTapUp();
    }
}
