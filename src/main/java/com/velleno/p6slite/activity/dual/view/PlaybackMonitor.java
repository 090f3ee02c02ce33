/*
 * Lays out two video surfaces and switches them between a portrait arrangement and a landscape
 * one. In portrait they are stacked, or the first alone fills a 16:9 strip. In landscape the first
 * fills the view and the second becomes a small draggable window in the top-right corner.
 * landscape() and portrait() re-read the screen size, rewrite the layout params and set the flags
 * the gesture listeners check. A double tap on the small window swaps the channels the two
 * monitors show by re-registering them with DevicesManage. A single tap on the large one reaches
 * the callback.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class PlaybackMonitor extends RelativeLayout {
    private static final String TAG = PlaybackMonitor.class.getSimpleName();

    private Context mContext;

    private RelativeLayout rlFirst;
    private RelativeLayout rlSecond;
    private Monitor monitorFirst;
    private Monitor monitorSecond;

    //横屏小窗宽度比例
    private int mRate = 3;
    private int mScreenWidth, mScreenHeight;
    /**
     * Set only in landscape() and used by moveSmall() to clamp the small window; both are zero
     * until landscape() has run.
     */
    private int mSmallWidth, mSmallHeight;
    private boolean isLandscape;
    /**
     * True while the two monitors show each other's original channels; flipped on every double tap
     * of the small window and undone by portrait().
     */
    private boolean isReverse;

    private OnPlaybackMonitorCallback callback;

    public PlaybackMonitor(Context context) {
        this(context, null);
    }

    public PlaybackMonitor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setCallback(OnPlaybackMonitorCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_playback_monitor, this, true);
        rlFirst = view.findViewById(R.id.rl_first);
        rlSecond = view.findViewById(R.id.rl_second);

        monitorFirst = view.findViewById(R.id.monitor_first);
        monitorSecond = view.findViewById(R.id.monitor_second);
        // Asks for the second surface to be drawn above the first, which matters once it overlaps
        // the full-size one in landscape.
        monitorSecond.setZOrderMediaOverlay(true);

        // Only initial values; landscape() and portrait() read them again because width and height
        // change with rotation.
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);

        initGestureDetector();
    }

    public Monitor getMonitorFirst() {
        return monitorFirst;
    }

    public Monitor getMonitorSecond() {
        return monitorSecond;
    }

    private GestureDetector mGestureDetectorLarge;
    private GestureDetector mGestureDetectorSmall;

    private void initGestureDetector() {
        // Small window: double tap swaps the channels and scrolling drags it. Both handlers return
        // false in portrait, so the touch listener reports the gesture as unhandled there.
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                switchMonitorData();
                // Toggled after the swap, so two double taps bring back the original assignment
                // and leave isReverse false.
                isReverse = !isReverse;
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

        // Large surface: in landscape a double tap is consumed without any action, a single tap
        // goes to the callback, and scrolling is only logged and never consumed.
        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtils.e(TAG, "mGestureDetectorUp -> " + "e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                return false;
            }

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
        });
    }

    /**
     * Unregistration must happen while each monitor still holds its old channel, because the
     * unregister calls take that channel. The swap then registers each monitor under the other's
     * old channel. Both monitors are looked up with monitorFirst.DID. Zoom is reset on both
     * afterwards.
     */
    private void switchMonitorData() {
        int mchannel1 = this.monitorFirst.mchannel;
        int mchannel2 = this.monitorSecond.mchannel;
        //解注册监听后，调换监听通道，再重新注册监听
        if (isMultiPlayback) {
            DevicesManage.getInstance().multiUnReg(monitorFirst.DID, mchannel1, monitorFirst);
            DevicesManage.getInstance().multiUnReg(monitorFirst.DID, mchannel2, monitorSecond);
        } else {
            DevicesManage.getInstance().unregAVListener(monitorFirst.DID, mchannel1, monitorFirst);
            DevicesManage.getInstance().unregAVListener(monitorFirst.DID, mchannel2, monitorSecond);
        }
        // With the first monitor on channel 0 and the second on channel 1, this leaves the first
        // on 1 and the second on 0.
        monitorFirst.setMchannel(mchannel2);
        monitorSecond.setMchannel(mchannel1);
        if (isMultiPlayback) {
            DevicesManage.getInstance().multiReg(monitorFirst.DID, mchannel2, monitorFirst);
            DevicesManage.getInstance().multiReg(monitorFirst.DID, mchannel1, monitorSecond);
        } else {
            DevicesManage.getInstance().regAVListener(monitorFirst.DID, mchannel2, monitorFirst);
            DevicesManage.getInstance().regAVListener(monitorFirst.DID, mchannel1, monitorSecond);
        }
        monitorFirst.setZoomOut();
        monitorSecond.setZoomOut();
    }

    /**
     * The offset is the distance from the gesture's down event e1 to e2, applied to the window's
     * current left and top. currentRight and currentBottom actually hold the proposed new left and
     * top. They are clamped to between 0 and the screen size minus the small window's size.
     * Example: screen 1920 wide, window 640 wide, left 1280, moveX 100. The proposed left of 1380
     * exceeds 1280, so moveX becomes 0.
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        int moveX = (int) (e2.getX() - e1.getX());
        int moveY = (int) (e2.getY() - e1.getY());

        int currentLeft = rlSecond.getLeft();
        int currentTop = rlSecond.getTop();

        int currentRight = currentLeft + moveX;
        int currentBottom = currentTop + moveY;

        if (currentRight < 0) {
            moveX = -currentLeft;
        } else if (currentRight > mScreenWidth - mSmallWidth) {
            moveX = mScreenWidth - mSmallWidth - currentLeft;
        }

        if (currentBottom < 0) {
            moveY = -currentTop;
        } else if (currentBottom > mScreenHeight - mSmallHeight) {
            moveY = mScreenHeight - mSmallHeight - currentTop;
        }

        // This shifts the drawn position without changing the layout params. Setting the margins
        // again in landscape() puts the window back in the corner.
        rlSecond.offsetLeftAndRight(moveX);
        rlSecond.offsetTopAndBottom(moveY);
    }

    /**
     * 全屏
     */
    public void landscape() {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "LAND mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);

        isLandscape = true;

        RelativeLayout.LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlFirst.setLayoutParams(params);


        params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        // Example: a 1920-wide screen with mRate 3 gives 640 by 360 (640*9/16). A left margin of
        // 1280 places the window against the right edge at the top.
        int width = mScreenWidth / mRate;
        int height = width * 9 / 16;
        params.height = height;
        params.width = width;
        //按参考线布局
        params.topMargin = 0;
        params.leftMargin = mScreenWidth - width;
        rlSecond.setLayoutParams(params);
        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);

        mSmallWidth = params.width;
        mSmallHeight = params.height;

        // Zoom is turned off so touches reach the gesture detectors. portrait() turns zoom back on
        // but leaves these listeners set, and there their handlers return false.
        monitorFirst.support_zoom = false;
        monitorFirst.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));

        monitorSecond.support_zoom = false;
        monitorSecond.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
    }

    /**
     * 竖屏
     */
    public void portrait() {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG, "portrait mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);

        isLandscape = false;

        monitorFirst.support_zoom = true;
        monitorSecond.support_zoom = true;
        // Restores the original channel assignment before the portrait layout is built.
        if (isReverse) {
            isReverse = false;
            switchMonitorData();
        }

        int height;
        RelativeLayout.LayoutParams params;
        // Half the screen height is used, unless that is less than 175 dp. In that case it becomes
        // the screen height minus 175 dp. Each row then gets half of that height, and the second
        // sits below the first through its top margin. Example: screen height 800 with 175 dp
        // equal to 525 px gives 400 < 525, so height is 275 and each row 137.
        if (monitorSecond.getVisibility() == View.VISIBLE) {
            height = mScreenHeight / 2;
            if(height < ScreenUtils.dip2px(mContext,175)) {
                height = mScreenHeight - ScreenUtils.dip2px(mContext,175);
            }

            params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
            params.height = height / 2;
            params.width = LayoutParams.FILL_PARENT;
            rlFirst.setLayoutParams(params);


            params = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
            params.height = height / 2;
            params.width = LayoutParams.FILL_PARENT;
            params.topMargin = params.height;
            params.leftMargin = 0;
            rlSecond.setLayoutParams(params);
        } else {
            // With the second monitor hidden, the first gets a 16:9 strip, e.g. 1080 wide gives
            // 607 high.
            height = mScreenWidth * 9 / 16;
            params = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
            params.height = height;
            params.width = LayoutParams.FILL_PARENT;
            rlFirst.setLayoutParams(params);
        }
    }

    /**
     * Fired only by a single tap on the large surface while in landscape.
     */
    public interface OnPlaybackMonitorCallback {
        void onSingleTapUp();
    }

    public boolean isMultiPlayback() {
        return isMultiPlayback;
    }

    /**
     * Read when a swap happens, to choose between the multi register calls and the AV listener
     * calls.
     */
    public void setMultiPlayback(boolean multiPlayback) {
        isMultiPlayback = multiPlayback;
    }

    private boolean isMultiPlayback = false;
}
