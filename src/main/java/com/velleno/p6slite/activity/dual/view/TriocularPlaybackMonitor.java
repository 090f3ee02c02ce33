/*
 * Lays out two playback panes, each with a Monitor and a snapshot ("faker") Monitor, and
 * rearranges them on orientation changes. In portrait the panes are stacked at equal height; in
 * landscape the first fills the view and the second becomes a small pane in the top-right corner
 * that can be dragged. In landscape, a double-tap on the small pane swaps the two monitors'
 * channels through DevicesManage, and a single tap on the large pane goes to the callback. Both
 * faker monitors use channel 10003, and only the one in the pane showing channel 1 stays
 * registered for it. setmDid must be called before the first portrait(), which reads mDid once to
 * set up the faker monitors.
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

public class TriocularPlaybackMonitor extends RelativeLayout {

    private static final String TAG = TriocularPlaybackMonitor.class.getSimpleName();
    private Context mContext;
    protected String mDid;
    private boolean isLandscape;// 是否为横屏
    private int mScreenWidth;// 当前手机屏幕宽度
    private int mScreenHeight;// 当前手机屏幕高度
    /**
     * Pane size comes from integer division, so with a width of 1920 the small pane is 640 by 360.
     */
    private int mRate = 3;// 横屏时次级播放窗口宽度为屏幕宽度的几分之一

    private GestureDetector mGestureDetectorSmall;
    private OnPlaybackMonitorCallback callback;
    private GestureDetector mGestureDetectorLarge;

    private RelativeLayout rlFirst;
    private RelativeLayout rlSecond;

    /**
     * Small-pane size and top-left position in pixels, set by landscape() and moved by moveSmall()
     * within the current screen bounds.
     */
    private int mSmallWidth;
    private int mSmallLeft;
    private int mSmallTop;
    private int mSmallHeight;

    protected RelativeLayout rlFirstMonitorContainer;
    protected RelativeLayout rlSecondMonitorContainer;

    // monitor begin
    public Monitor mMonitorLarge;// 主播放窗口
    public Monitor mMonitorSmall;// 次级播放窗口
    /**
     * Snapshot monitors are set to channel 10003 in initFakerMonitor/initSmallFaker, and
     * switchMonitorData moves their listener registration between them.
     */
    public Monitor mMonitorLargeFaker;// 主播放窗口快照
    public Monitor mMonitorSmallFaker;// 次级播放窗口快照
    // monitor end

    public boolean isReverse;// 主次播放窗口是否反转切换

    protected View downSplit;
    protected View upSplit;

    private TextView firstFakerOSD;
    private TextView secondFakerOSD;

    public TriocularPlaybackMonitor(Context context) {
        this(context, null);
    }
    public TriocularPlaybackMonitor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriocularPlaybackMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setCallback(OnPlaybackMonitorCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this layout, and every
        // findViewById below searches that hierarchy.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_playback_monitor_triocular, this, true);
        rlFirst = view.findViewById(R.id.rl_first);
        rlSecond = view.findViewById(R.id.rl_second);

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

        // Both small-pane monitors get the media-overlay z-order because in landscape that pane
        // sits on top of the full-screen first pane.
        mMonitorSmall.setClip("right");
        mMonitorSmall.setZOrderMediaOverlay(true);
        mMonitorSmallFaker.setZOrderMediaOverlay(true);
        // Screen size is read at construction and read again on each landscape() and portrait()
        // call, because the bounds used by moveSmall change with orientation.
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);

        // The detectors are built once here but only attached to the monitors in landscape(); each
        // handler checks isLandscape again, because the touch listeners stay in place after
        // returning to portrait.
        initGestureDetector();
    }

    public Monitor getMonitorFirst() {
        return mMonitorLarge;
    }

    public Monitor getMonitorSecond() {
        return mMonitorSmall;
    }

    private void initGestureDetector() {
        // 小屏双击和移动
        mGestureDetectorSmall = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {// 只允许横屏时候才可以
                    return false;
                }
                // The flag is toggled before the swap so portrait() can tell that a swap is active
                // and undo it.
                isReverse = !isReverse;
                switchMonitorData();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isLandscape) {// 只允许横屏时候才可以
                    return false;
                }

                // Drags are handled only in landscape, when rlSecond is the small pane positioned
                // by its margins.
                moveSmall(e1, e2);
                return true;
            }
        });

        // 大屏单击
        mGestureDetectorLarge = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLandscape) {// 只允许横屏时候才可以
                    return false;
                }
                // Consumes double-taps on the large pane in landscape without acting on them.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtils.e(TAG, "mGestureDetectorUp -> e2.getX(): " + e2.getX() + ", e2.getY(): " + e2.getY());
                // Returning false leaves scrolls on the large pane unhandled by this view.
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLandscape) {// 只允许横屏时候才可以
                    return false;
                }
                // A callback is optional; without one the tap is still consumed in landscape.
                if (callback != null) {
                    callback.onSingleTapUp();
                }
                return true;
            }
        });
    }

    /**
     * 更换主次播放
     */
    protected void switchMonitorData() {
        // Channels are captured before any change, so each monitor is unregistered under its old
        // channel and registered under the other's. Both calls use mMonitorLarge's DID.
        int ch1 = mMonitorLarge.mchannel;
        int ch2 = mMonitorSmall.mchannel;

        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, ch1, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID, ch2, mMonitorSmall);
        // reg
        mMonitorLarge.setMchannel(ch2);
        mMonitorSmall.setMchannel(ch1);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, ch2, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mMonitorLarge.DID, ch1, mMonitorSmall);
        // If the large monitor now shows channel 1, the first faker's container and the upper
        // split are shown and the listener for 10003 moves to the large faker. Otherwise the
        // second-pane faker, its container and the lower split take over. The clips swap along
        // with the channels.
        if(mMonitorLarge.getMchannel() == 1){
            mMonitorSmall.setClip("");
            mMonitorLarge.setClip("right");
            //switch faker
            DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID,10003,mMonitorSmallFaker);
            DevicesManage.getInstance().regAVListener(mMonitorLarge.DID,10003,mMonitorLargeFaker);

            rlFirstMonitorContainer.setVisibility(View.VISIBLE);
            mMonitorLargeFaker.setVisibility(View.VISIBLE);

            rlSecondMonitorContainer.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);

            upSplit.setVisibility(View.VISIBLE);
            downSplit.setVisibility(View.GONE);
        }else {
            mMonitorSmall.setClip("right");
            mMonitorLarge.setClip("");
            //switch faker
            DevicesManage.getInstance().unregAVListener(mMonitorLarge.DID,10003,mMonitorLargeFaker);
            DevicesManage.getInstance().regAVListener(mMonitorLarge.DID,10003,mMonitorSmallFaker);

            rlFirstMonitorContainer.setVisibility(View.GONE);
            mMonitorLargeFaker.setVisibility(View.GONE);

            rlSecondMonitorContainer.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);

            upSplit.setVisibility(View.GONE);
            downSplit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 小屏的移动
     *
     * @param e1
     * @param e2
     */
    private void moveSmall(MotionEvent e1, MotionEvent e2) {
        // Adds the offset from the gesture's first event to the current one. The float result is
        // narrowed to int by the compound assignment.
        mSmallLeft += e2.getX() - e1.getX();
        mSmallTop += e2.getY() - e1.getY();
        // X轴填充限制
        mSmallLeft = Math.max(mSmallLeft, 0);
        mSmallLeft = Math.min(mSmallLeft, mScreenWidth - mSmallWidth);
        // Y轴填充限制
        mSmallTop = Math.max(mSmallTop, 0);
        mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);

        LayoutParams params = (LayoutParams) rlSecond.getLayoutParams();
        // The corner rules set in the layout are removed so the margins alone decide where the
        // dragged pane goes.
        params.removeRule(ALIGN_PARENT_TOP);
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.topMargin = mSmallTop;
        params.leftMargin = mSmallLeft;
        rlSecond.setLayoutParams(params);
    }

    /**
     * 切换横屏
     */
    public void landscape() {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG,"LAND mScreenWidth = "+mScreenWidth +" mScreenHeight = "+mScreenHeight);
        isLandscape = true;
        // 大播放窗口
        LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        rlFirst.setLayoutParams(params);
        // 小播放窗口
        params = (LayoutParams) rlSecond.getLayoutParams();
        // The height keeps a 16:9 ratio of the width. The left margin puts the pane flush with the
        // right edge, and mSmallLeft/mSmallTop start from that same corner so later drags begin
        // there.
        params.height = (mScreenWidth / mRate) * 9 / 16;
        params.width = (mScreenWidth / mRate);
        params.topMargin = 0;
        params.leftMargin = mScreenWidth - params.width;
        rlSecond.setLayoutParams(params);

        LogUtils.e(TAG, "params.height: " + params.height + ", params.width: " + params.width);

        mSmallWidth = params.width;
        mSmallHeight = params.height;
        mSmallLeft = mScreenWidth - mSmallWidth;
        mSmallTop = 0;
        // 是否支持单击放大默认给false
        mMonitorLarge.support_zoom = false;
        mMonitorLargeFaker.support_zoom = false;
        mMonitorLarge.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));
        mMonitorLargeFaker.setOnTouchListener((v, event) -> mGestureDetectorLarge.onTouchEvent(event));

        // 是否支持单击放大默认给false
        mMonitorSmall.support_zoom = false;
        mMonitorSmallFaker.support_zoom = false;
        mMonitorSmall.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
        mMonitorSmallFaker.setOnTouchListener((v, event) -> mGestureDetectorSmall.onTouchEvent(event));
    }

    /**
     * Makes sure the faker monitors are set up only on the first portrait() call.
     */
    private boolean initFakerMonitor = false;
    /**
     * 切换竖屏
     */
    public void portrait() {
        if (!initFakerMonitor) {
            initFakerMonitor = true;
            initFakerMonitor();
        }
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        LogUtils.e(TAG,"portrait mScreenWidth = "+mScreenWidth +" mScreenHeight = "+mScreenHeight);

        isLandscape = false;
        mMonitorLarge.support_zoom = true;
        mMonitorLargeFaker.support_zoom = true;

        mMonitorSmall.support_zoom = true;
        mMonitorSmallFaker.support_zoom = true;
        // Resetting the flag and calling switchMonitorData again puts the channels back in their
        // original order.
        if(isReverse){
            isReverse = false;
            switchMonitorData();
        }
        // Half the screen is used unless that is under 175dp, in which case the height minus 175dp
        // is used. For a 2000 px screen where 175dp is 525 px, offY is 1000, so each pane is 500
        // px high.
        int offY = (mScreenHeight / 2) < ScreenUtils.dip2px(mContext, 175.0F) ? (mScreenHeight - ScreenUtils.dip2px(mContext, 175.0F)) : (mScreenHeight / 2);
        LayoutParams params = (LayoutParams) rlFirst.getLayoutParams();
        params.height = offY / 2;
        params.width = LayoutParams.MATCH_PARENT;
        rlFirst.setLayoutParams(params);

        params = (LayoutParams) rlSecond.getLayoutParams();
        params.height = offY / 2;
        params.width = LayoutParams.MATCH_PARENT;
        // The second pane sits below the first with a 1dp gap, and its left margin is reset after
        // any landscape drag.
        params.topMargin = params.height + ScreenUtils.dip2px(mContext, 1.0F);
        params.leftMargin = 0;
        rlSecond.setLayoutParams(params);
    }

    /**
     * Sets up the first faker on channel 10003 but hidden and unregistered; switchMonitorData
     * registers it when a swap puts channel 1 in the large monitor.
     */
    protected void initFakerMonitor(){
        mMonitorLargeFaker.setDID(mDid);
        mMonitorLargeFaker.setMchannel(10003);
        mMonitorLargeFaker.setFakerChannel(1);
        mMonitorLargeFaker.setClip("left");
        mMonitorLargeFaker.setVisibility(GONE);
        rlFirstMonitorContainer.setVisibility(GONE);
        initSmallFaker();
    }
    /**
     * Unregisters the small faker, clears its drawn frame and blanks both OSD labels.
     * reInitFakerMonitor re-registers it without clearing.
     */
    public void releaseSmallFaker(){
        DevicesManage.getInstance().unregAVListener(mDid,10003,mMonitorSmallFaker);
        mMonitorSmallFaker.clearDrawByBitmap();
        setFakerOSD("");
    }
    public void initSmallFaker(){
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(10003);
        mMonitorSmallFaker.setFakerChannel(1);
        mMonitorSmallFaker.setClip("left");
        // Only the small faker is registered here, which matches the unswapped state where the
        // small monitor holds the other channel.
        DevicesManage.getInstance().regAVListener(mDid,10003,mMonitorSmallFaker);
    }

    public void reInitFakerMonitor(){
        DevicesManage.getInstance().regAVListener(mDid,10003,mMonitorSmallFaker);
    }
    /**
     * Registers the large faker for channel 10003, the same registration switchMonitorData makes
     * when the channels are swapped.
     */
    public void reInitReversFakerMonitor(){
        DevicesManage.getInstance().regAVListener(mDid,10003,mMonitorLargeFaker);
    }

    public String getmDid() {
        return mDid;
    }

    public void setmDid(String mDid) {
        this.mDid = mDid;
    }

    public interface OnPlaybackMonitorCallback {
        void onSingleTapUp();
    }

    /**
     * Both labels always get the same text, since only one faker container is visible at a time.
     */
    public void setFakerOSD(String timeStr) {
        firstFakerOSD.setText(timeStr);
        secondFakerOSD.setText(timeStr);
    }

    public void setFakerOSDVisibility(boolean visibility) {
        firstFakerOSD.setVisibility(visibility?VISIBLE:GONE);
        secondFakerOSD.setVisibility(visibility?VISIBLE:GONE);
    }
}
