/*
 * Lays out four camera views for one device in five arrangements: a portrait column with a
 * thumbnail strip, portrait and landscape 2x2 grids, and portrait and landscape single views.
 * Taps, double taps, swipes and pinches on each view change the selection, the layout or the zoom.
 * init inflates the layout, builds the four views, binds them to channels 0 to 3 and starts in the
 * portrait grid. Each later layout change goes through setMonitorPosition, which stores the mode
 * and calls showMonitorView. curPos and prePos are shared by the single-view modes and the swipe
 * handlers, so the previous view can be animated out as the new one comes in.
 */
package com.velleno.p6slite.live.aiot.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyFourMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.live.view.FourScrollView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 四宫图显示控制器
 */
public class FourMonitorController extends BaseMonitorController {

    /**
     * monitorViewGroupDown holds the four views; monitorSearchViewGroup is the thumbnail strip,
     * made visible only in the portrait column mode.
     */
    protected ViewGroup monitorViewGroupDown , monitorSearchViewGroup;
    /**
     * img1 to img4 receive frame snapshots from updateImage; imgSearch is a marker whose top
     * margin tracks the scroll position; imgUp and imgDown scroll the column to either end.
     */
    private ImageView imgUp,img1,img2,img3,img4,imgDown,imgSearch;

    protected FourScrollView scrollView;

    /**
     * Index of the selected or singly shown view, 0 to 3; it is also returned as the real channel
     * by getCurRealChannel.
     */
    protected int curPos = 0;
    //用于单个显示时，切换左右时，前一个显示的画面位置
    protected int prePos = -1;

    /**
     * isFirst stays true until all four snapshots decode to non-null bitmaps. When isChangeMonitor
     * is false, the next setMonitorPosition skips onMonitorDiff and then sets it back to true, so
     * the mute lasts one call.
     */
    private boolean isFirst = true , isChangeMonitor = true;

    /**
     * mChangeMonitorView is the view slid upward by changeMonitorByPtz, and it is non-null while a
     * slide is in effect; mChangeMonitorView1 is the view pushed down to make room for it.
     */
    private EasyMonitorView mChangeMonitorView , mChangeMonitorView1;

    /**
     * Index of the slid view while a slide is in effect, -1 otherwise; onClickMonitor checks it in
     * column mode to skip the click callback for that view.
     */
    private int curChangePos = -1;

    /**
     * Display name per view index; updateNameMap replaces the whole map.
     */
    private Map<Integer, String> mNameMap = new HashMap<>();

    public FourMonitorController(Context mContext, ViewGroup parent, String did,
                                 boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext,parent,did,isShowMonitorName,listener);
    }




    @Override
    public void init() {
        // With attachToRoot true, inflate returns mParent itself, so the lookups below search the
        // whole parent.
        View videoView = LayoutInflater.from(mContext).inflate(R.layout.layout_aiot_four_monitor_view, mParent,true);
        monitorViewGroupDown = videoView.findViewById(R.id.flow_layout_down);
        monitorSearchViewGroup = videoView.findViewById(R.id.rl_four_linear_search);
        imgUp = videoView.findViewById(R.id.img_up);
        img1 = videoView.findViewById(R.id.img1);
        img2 = videoView.findViewById(R.id.img2);
        img3 = videoView.findViewById(R.id.img3);
        img4 = videoView.findViewById(R.id.img4);
        imgDown = videoView.findViewById(R.id.img_down);
        imgSearch = videoView.findViewById(R.id.img_search);
        scrollView = videoView.findViewById(R.id.scrollView);

        // Android 35 及以上通过布局变化监听刷新横屏四宫图尺寸，确保布局尺寸变化后画面大小正确
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Runs on every layout pass of the scroll view but reacts only when its width or
            // height changed, because updateLandscapeMonitorSize sizes the views from the scroll
            // view's measured size.
            scrollView.addOnLayoutChangeListener((v, left, top, right, bottom,
                                                   oldLeft, oldTop, oldRight, oldBottom) -> {
                boolean widthChanged = (right - left) != (oldRight - oldLeft);
                boolean heightChanged = (bottom - top) != (oldBottom - oldTop);
                if (widthChanged || heightChanged) {
                    updateLandscapeMonitorSize();
                }
            });
        }

        scrollView.setOnScrollListener((l, t, oidl, oidt, startScroll) -> {

            // Full column height is four full-width 16:9 views; with mWidth 1080 each view is
            // 1080*9/16 = 607 px, so the total is 2428.
            int totalHeight = (mWidth * 9 / 16) * 4;
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgSearch.getLayoutParams();
            // Maps the scroll fraction onto a 72dp track that starts 18dp down; scrolled 1214 of
            // 2428 gives 0.5 * 72dp + 18dp = 54dp.
            param.topMargin = (int)((float)t / (float)totalHeight  * ScreenUtils.dip2px(mContext, 72)) + ScreenUtils.dip2px(mContext, 18);
            imgSearch.setLayoutParams(param);


            // Once scrolling stops, refreshPtz(0, false) takes its revert branch and undoes any
            // active slide, and the listener is told the layout changed.
            if (!startScroll) {
                if (mChangeMonitorView != null) {
                    refreshPtz(0 , false);
                }
                if (listener != null) {
                    listener.onMonitorDiff();
                }
            }

        });

        imgUp.setOnClickListener((v) -> {
            scrollView.fullScroll(View.FOCUS_UP);
        });

        imgDown.setOnClickListener(v -> {
            scrollView.fullScroll(View.FOCUS_DOWN);
        });

        // Builds exactly four views; each index is both the list position and, through regMonitor,
        // the channel. Index 0 is named with the tracking-ball string, and indexes 1 to 3 with the
        // panoramic-gun string plus the index.
        for (int i = 0; i < 4 ; i++) {

            EasyFourMonitorView monitorView = createMonitorView(i);

            //绑定设备ID
            monitorView.getMonitor().setDID(mDid);

            monitorViewGroupDown.addView(monitorView);
            monitorViews.add(monitorView);

            if (i == 0) {
                mNameMap.put(i , mContext.getString(R.string.tracking_ball_machine));
            } else {
                mNameMap.put(i , mContext.getString(R.string.panoramic_gun_machine) + i);
            }

        }

        // Must come after the loop, because regMonitor walks monitorViews to assign channels.
        regMonitor();

        // Starts in the portrait grid; since isChangeMonitor starts true, this first call also
        // fires onMonitorDiff.
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    /**
     * Gives each view's Monitor its list index as channel and registers it with DevicesManage as
     * the AV listener for that channel of mDid.
     */
    protected void regMonitor() {

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            monitorView.getMonitor().setMchannel(i);
            //注册通道
            DevicesManage.getInstance().regAVListener(mDid, i, monitorView.getMonitor());
        }

    }

    @Override
    public void showMonitorView() {
        // The three multi-view modes reset prePos to -1 so that a later switch to a single view
        // shows it directly; the single modes keep prePos so a swipe's previous view can be
        // animated out.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            prePos = -1;
            showPortraitLinear();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            prePos = -1;
            showPortraitGrid();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID) {
            prePos = -1;
            showLandscapeGrid();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            showPortraitOne();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            showLandscapeOne();
        }
    }

    private void showPortraitLinear() {
        UIUtils.setVisibility(monitorSearchViewGroup, true);
        int rate = 9;
        int totalHeight = (mWidth * rate / 16) * 4;

        // leftHeight is the screen height less 100dp and the status bar; the marker height is 72dp
        // scaled by leftHeight over the full column height, e.g. 1214 / 2428 gives a 36dp marker.
        int leftHeight = mHeight - ScreenUtils.dip2px(mContext, 100) -  ScreenUtils.getStatusBarHeight(mContext);

        float scale = (float) leftHeight / (float) totalHeight;

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgSearch.getLayoutParams();
        param.height = (int)(ScreenUtils.dip2px(mContext, 72) * scale);
        param.topMargin = ScreenUtils.dip2px(mContext, 18);
        imgSearch.setLayoutParams(param);

        for (int i = 0; i < monitorViews.size(); i++) {

            EasyMonitorView monitorView = monitorViews.get(i);

            ViewGroup.LayoutParams lp = monitorView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Every view in the column is full width at a 16:9 height.
            lp.height = mWidth * rate / 16;
            monitorView.setLayoutParams(lp);

            showMonitorViewName(monitorView , mNameMap.get(i));
            UIUtils.setVisibility(monitorView , true);
            UIUtils.setVisibility(monitorView.getMonitor() , true);
        }

        // Only takes effect until the first time all four snapshots decode.
        updateImage();
    }

    private void showPortraitGrid() {
        UIUtils.setVisibility(monitorSearchViewGroup, false);
        for (int i = 0; i < monitorViews.size(); i++) {

            EasyMonitorView monitorView = monitorViews.get(i);

            ViewGroup.LayoutParams lp = monitorView.getLayoutParams();
            // Two views per row at half width, each 16:9 tall plus 40dp of extra height.
            lp.width = mWidth / 2;
            lp.height = (mWidth / 2) * 9 / 16 + ScreenUtils.dip2px(mContext, 40);
            monitorView.setLayoutParams(lp);

            ((EasyFourMonitorView) monitorView).setMonitorNameGrid(mNameMap.get(i));
            UIUtils.setVisibility(monitorView , true);
            UIUtils.setVisibility(monitorView.getMonitor() , true);
        }
    }



    /**
     * Sizes every view full width and hides all but the current and the previous one. If prePos is
     * negative, the current view is simply shown; otherwise both views go to startAnim. Example: a
     * left swipe from 1 to 2 sets prePos 1 and curPos 2, so views 0 and 3 are hidden and startAnim
     * receives view 1 and view 2.
     */
    private void showPortraitOne() {

        UIUtils.setVisibility(monitorSearchViewGroup, false);
        EasyMonitorView preMonitorView = null;
        EasyMonitorView curMonitorView = null;

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);

            ViewGroup.LayoutParams lp = monitorView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (mWidth * 9) / 16 + ScreenUtils.dip2px(mContext, 40);
            monitorView.setLayoutParams(lp);

            ((EasyFourMonitorView) monitorView).setMonitorNameGrid(mNameMap.get(i));

            if (curPos != i) {
                if (prePos == i) {
                    preMonitorView = monitorView;
                } else {
                    UIUtils.setVisibility(monitorView , false);
                    UIUtils.setVisibility(monitorView.getMonitor() , false);
                }
            } else {
                if (prePos < 0) {
                    UIUtils.setVisibility(monitorView , true);
                    UIUtils.setVisibility(monitorView.getMonitor() , true);
                } else {
                    curMonitorView = monitorView;
                }
            }
        }

        // startAnim runs only when prePos matched a view other than the current one, that is,
        // after a swipe.
        if (preMonitorView != null) {
            startAnim(preMonitorView, curMonitorView);
        }
    }

    private void showLandscapeGrid() {
        UIUtils.setVisibility(monitorSearchViewGroup, false);
        for (int i = 0; i < monitorViews.size(); i++) {

            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams lp = monitorView.getLayoutParams();
            // Each cell takes half of mHeight as width and half of mWidth as height; on API 35 and
            // up, updateLandscapeMonitorSize then replaces these with sizes measured from the
            // scroll view.
            lp.width  = mHeight / 2;
            lp.height = mWidth / 2;
            monitorView.setLayoutParams(lp);

            showMonitorViewName(monitorView , mNameMap.get(i));
            UIUtils.setVisibility(monitorView , true);
            UIUtils.setVisibility(monitorView.getMonitor() , true);
        }

        updateLandscapeMonitorSize();
    }

    /**
     * 根据当前可滚动区域大小，动态调整横屏四宫图的尺寸
     */
    private void updateLandscapeMonitorSize() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        boolean isGrid = mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID;
        boolean isOne = mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE;
        if (!isGrid && !isOne) {
            return;
        }

        int availableWidth = scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
        int availableHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams lp = monitorView.getLayoutParams();

            // 宫格模式下宽高各占 1/2，单个显示时占满可用区域
            int targetWidth = isGrid ? ((i % 2 == 0) ? (availableWidth / 2) : (availableWidth - (availableWidth / 2))) : availableWidth;
            int targetHeight = isGrid ? ((i < 2) ? (availableHeight / 2) : (availableHeight - (availableHeight / 2))) : availableHeight;

            // Sets params only on a real change, since setLayoutParams requests a new layout and
            // this method runs from the scroll view's layout listener.
            if (lp.width != targetWidth || lp.height != targetHeight) {
                lp.width = targetWidth;
                lp.height = targetHeight;
                monitorView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Works like showPortraitOne but sizes each view to mHeight by mWidth, and refreshes the
     * measured landscape sizes before any animation starts.
     */
    private void showLandscapeOne() {

        UIUtils.setVisibility(monitorSearchViewGroup, false);
        EasyMonitorView preMonitorView = null;
        EasyMonitorView curMonitorView = null;

        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams lp = monitorView.getLayoutParams();
            lp.width  = mHeight;
            lp.height = mWidth;
            monitorView.setLayoutParams(lp);

            showMonitorViewName(monitorView , mNameMap.get(i));

            if (curPos != i) {
                if (prePos == i) {
                    preMonitorView = monitorView;
                } else {
                    UIUtils.setVisibility(monitorView , false);
                    UIUtils.setVisibility(monitorView.getMonitor() , false);
                }
            } else {
                if (prePos < 0) {
                    UIUtils.setVisibility(monitorView , true);
                    UIUtils.setVisibility(monitorView.getMonitor() , true);
                } else {
                    curMonitorView = monitorView;
                }
            }
        }

        updateLandscapeMonitorSize();

        if (preMonitorView != null) {
            startAnim(preMonitorView, curMonitorView);
        }
    }

    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        // The mode is stored before showMonitorView reads it, and isChangeMonitor is reset even
        // when the callback is skipped.
        mMonitorPosition = monitorPosition;
        showMonitorView();
        if (listener != null && isChangeMonitor) {
            listener.onMonitorDiff();
        }
        isChangeMonitor = true;
    }

    @Override
    public void fakerMonitorStatus(int channel, EasyAiotMonitorView.FakerMonitorStatus status, String msg) {
        // 四宫图暂不处理
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        // Maps channels 0 to 3 to the views at the same list index, matching the channels set in
        // regMonitor.
        Map<Integer , EasyMonitorView> map = new HashMap<>();
        map.put(0 , monitorViews.get(0));
        map.put(1 , monitorViews.get(1));
        map.put(2 , monitorViews.get(2));
        map.put(3 , monitorViews.get(3));

        return map;
    }


    @Override
    public void onDoubleClickMonitor(int position) {
        // curPos is set first, so a switch into a single view shows the tapped view. A double tap
        // toggles grid and single in each orientation; only the portrait toggles notify the
        // listener, and in the column mode only curPos changes.
        curPos =  position;
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            if (listener != null) {
                listener.onDoubleClickMonitor(position);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (listener != null) {
                listener.onDoubleClickMonitor(position);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        }

    }


    /**
     * Converts each view's current YUV frame into a bitmap and loads it into the matching
     * thumbnail. Once all four bitmaps are non-null, isFirst turns false and later calls do
     * nothing, so the thumbnails are not refreshed again.
     */
    public void updateImage() {
        if (isFirst) {
            Monitor m1 = monitorViews.get(0).getMonitor();
            Bitmap bitmap1 = Monitor.convertBitmap(m1.m_yuvDatas, m1.m_width, m1.m_height);
            Glide.with(mContext).load(bitmap1).into(img1);

            Monitor m2 = monitorViews.get(1).getMonitor();
            Bitmap bitmap2 = Monitor.convertBitmap(m2.m_yuvDatas, m2.m_width, m2.m_height);
            Glide.with(mContext).load(bitmap2).into(img2);

            Monitor m3 = monitorViews.get(2).getMonitor();
            Bitmap bitmap3 = Monitor.convertBitmap(m3.m_yuvDatas, m3.m_width, m3.m_height);
            Glide.with(mContext).load(bitmap3).into(img3);


            Monitor m4 = monitorViews.get(3).getMonitor();
            Bitmap bitmap4 = Monitor.convertBitmap(m4.m_yuvDatas, m4.m_width, m4.m_height);
            Glide.with(mContext).load(bitmap4).into(img4);

            if (bitmap1 != null && bitmap2 != null && bitmap3 != null && bitmap4 != null) {
                isFirst = false;
            }
        }
    }

    @Override
    public EasyFourMonitorView createMonitorView(int i) {

        EasyFourMonitorView monitorView = new EasyFourMonitorView(mContext);
        setDefaultMonitorImage(monitorView , i);
        monitorView.getMonitor().setTouchAble(false); //关闭camera自带的用户交互处理
        // The view starts selected when its index equals curChannel.
        monitorView.setSelected(i == curChannel);


        // Each listener captures its own index i, so every gesture is reported for the view it was
        // made for.
        final GestureDetector mGesture = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickMonitor(i);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleClickMonitor(i);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return onMonitorFling(monitorView , i, e1, e2,  velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll passes scroll distances where onFling passes velocities; both go to
                // onMonitorFling.
                return onMonitorFling(monitorView , i, e1, e2,  distanceX, distanceY);
            }
        });

        ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(
                mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                //获取scale
                float scaleFactor = detector.getScaleFactor();
                // Each scale event zooms one step, in when the fingers spread (factor above 1) and
                // out otherwise; the size of the factor is ignored.
                boolean b =  scaleFactor > 1;
                monitorView.getMonitor().zoomWithoutMotionEvent(b, 1);
                return true;
            }
        });

        // Both detectors see every event, and returning true consumes all touches on the view.
        monitorView.setOnTouchListener((v, event) -> {
            mGesture.onTouchEvent(event); //双击、滑动事件识别
            mScaleGestureDetector.onTouchEvent(event); //缩放事件识别
            if (event.getPointerCount() > 1) {
                // 多指事件拦截 子view 自己来处理
                monitorView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        });

        return monitorView;
    }

    @Override
    protected int getCurRealChannel() {
        return curPos;
    }

    @Override
    public int getCurPos() {
        return curPos;
    }

    @Override
    protected Monitor getCurMonitor() {
        // Falls back to view 0 when curPos is beyond the list.
        if (curPos < monitorViews.size()) {
            EasyMonitorView monitorView = monitorViews.get(curPos);
            if (monitorView != null) {
                return monitorView.getMonitor();
            }
        }

        return monitorViews.get(0).getMonitor();
    }

    @Override
    public void onSwipeUp(EasyMonitorView monitorView, int position) {
    }

    @Override
    public void onSwipeDown(EasyMonitorView monitorView, int position) {
    }

    @Override
    public void onSwipeLeft(EasyMonitorView monitorView, int position) {
        // In a single-view mode, advances to the next view, but only when the swiped view is the
        // one shown and it is not the last; with curPos 3 the method returns at once. prePos keeps
        // the old index so the show path can animate it out.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            //单个显示时，手势切换不同的player

            if (curPos >= monitorViews.size() - 1) return;
            if (curPos == position) {
                prePos = curPos;
                curPos = curPos + 1;
                for (int i = 0; i < monitorViews.size(); i++) {
                    EasyMonitorView positionMonitorView = monitorViews.get(i);
                    positionMonitorView.setSelected(i == curPos);
                }
                // Reapplying the same mode reruns the show path for the new curPos and fires
                // onMonitorDiff.
                setMonitorPosition(mMonitorPosition);

                // isChangeMonitor is true here, because setMonitorPosition has just reset it.
                if (listener != null && isChangeMonitor) {
                    listener.onSwipe(curPos);
                }
            }

        }
    }

    @Override
    public void onSwipeRight(EasyMonitorView monitorView, int position) {

        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            //单个显示时，手势切换不同的player
            if (curPos <= 0) return;
            // Mirror of onSwipeLeft: moves to the previous view unless curPos is already 0.
            if (curPos == position) {
                prePos = curPos;
                curPos = curPos - 1;
                for (int i = 0; i < monitorViews.size(); i++) {
                    EasyMonitorView positionMonitorView = monitorViews.get(i);
                    positionMonitorView.setSelected(i == curPos);
                }
                setMonitorPosition(mMonitorPosition);
                if (listener != null && isChangeMonitor) {
                    listener.onSwipe(curPos);
                }
            }
        }
    }

    @Override
    public void setOtherData(int channel, int type, String data) {
        super.setOtherData(channel, type, data);
        // Type 1 in either portrait grid or portrait single mode jumps straight to a single view
        // of the given channel, with no animation since prePos is -1, and with onMonitorDiff muted
        // for that switch. Other types go only to super.
        if (type == 1) {
            if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID
                    || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
                curPos = channel;
                prePos = -1;
                isChangeMonitor = false;
                setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            }
        }
    }


    @Override
    public void refreshPtz(int channel, boolean isLand) {
        //竖排显示且当前没有通道被移动时，通道 2 或 3 触发移动，否则还原

        if (mChangeMonitorView == null && ((channel == 2) || (channel == 3))) {

            if (mMonitorPosition != EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) return;
            changeMonitorByPtz(true);
        } else {
            changeMonitorByPtz(false);
        }
    }

    private void changeMonitorByPtz(boolean b) {
        if (b) {
            // Scrolls the column to its top first, since the offsets below are whole row heights.
            scrollView.fullScrollController(View.FOCUS_UP);
            int curHeight = mWidth * 9 / 16;
            int space = curHeight;
            // If the space left below two rows is at least 280dp, the view at curPos rises to row
            // 1 and view 1 moves down; otherwise it rises to row 0 and view 0 moves down. Example:
            // mWidth 1080 and mHeight 2340 at density 3 give 2340 - 1214 - 150 = 976 >= 840, so
            // curPos 3 rises 1214 px while view 1 drops by the same amount.
            if (mHeight -  curHeight * 2 - ScreenUtils.dip2px(mContext, 50) >= ScreenUtils.dip2px(mContext, 280)) {
                space = curHeight * (curPos == 2 ? 1 : 2);
                mChangeMonitorView1 = monitorViews.get(1);
            } else {
                space = curHeight * (curPos == 2 ? 2 : 3);
                mChangeMonitorView1 = monitorViews.get(0);
            }
            curChangePos = curPos;
            mChangeMonitorView = monitorViews.get(curPos);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mChangeMonitorView, "translationY", 0,
                    -space);
            animator.setDuration(100);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Makes the slid view clickable and focusable once it reaches its new place.
                    mChangeMonitorView.setClickable(true);
                    mChangeMonitorView.setFocusable(true);
                }
            });
            animator.start();

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(mChangeMonitorView1, "translationY", 0,
                    space);
            animator1.setDuration(100);
            animator1.start();

        } else {
            // Animates both views from their current offset back to 0. mChangeMonitorView is
            // cleared only when its animation ends, so refreshPtz calls during those 100 ms still
            // see a slide and revert again.
            if (mChangeMonitorView != null) {
                curChangePos = -1;
                ObjectAnimator animator = ObjectAnimator.ofFloat(mChangeMonitorView, "translationY", mChangeMonitorView.getTranslationY(),
                        0);
                animator.setDuration(100);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mChangeMonitorView = null;
                    }
                });

                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mChangeMonitorView1, "translationY", mChangeMonitorView1.getTranslationY(),
                        0);
                animator1.setDuration(100);
                animator1.start();
            }
        }
    }


    @Override
    public void onClickMonitor(int position) {
        // Makes the tapped view current and the only selected one, then reports the click.
        curPos = position;

        for (int i = 0 ; i < monitorViews.size() ; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            if (position == i) {
                monitorView.setSelected(true);
                if (listener != null) {
                    if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR && curChangePos == position) {
                        // Skips only the callback for the slid view in column mode; the view was
                        // already marked selected.
                        continue;
                    }
                    listener.onMonitorClicked(monitorView);
                }
            } else {
                monitorView.setSelected(false);
            }
        }
    }

    @Override
    public void updateNameMap(Map<Integer, String> pMap) {
        // A null or empty map is ignored and the old names stay; otherwise the map is replaced
        // whole, so any index missing from it passes null to the name setters.
        if (pMap == null || pMap.isEmpty()) return;
        mNameMap = pMap;

        for (int i = 0 ; i < monitorViews.size() ; i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
                ((EasyFourMonitorView) monitorView).setMonitorNameGrid(mNameMap.get(i));
            } else {
                showMonitorViewName(monitorView, mNameMap.get(i));
            }
        }
    }
}
