/*
 * Lays out four camera views for one device, where the first stream is shown twice (views 0 and 1)
 * and the second and third streams fill views 2 and 3. It can show them as a scrollable vertical
 * list with a thumbnail strip, a portrait or landscape grid, or a single view, and it animates
 * between single views when the user swipes. init builds the views, registers them with
 * DevicesManage and picks the portrait grid. From then on, touch gestures, scroll events and
 * status callbacks change the shared fields curPos, prePos, isChangeMonitor and mChangeMonitorView
 * and then re-run showMonitorView. In the list layout, a PTZ action on view 2 or 3 swaps that view
 * with view 1 using translation animations, and the swap is undone when the list scrolls.
 */
package com.velleno.p6slite.live.aiot.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class FakerFourMonitorController extends BaseMonitorController {
    /**
     * Index into monitorViews (0..3) of the focused view. It is not a stream channel;
     * getCurRealChannel converts it.
     */
    protected int curPos = 0;

    /**
     * Index of the view being left during a single-view swipe, or -1 when there is no transition.
     * When it is -1, showPortraitOne and showLandscapeOne show the current view directly instead
     * of animating.
     */
    protected int prePos = -1;

    protected FourScrollView scrollView;

    protected ViewGroup monitorViewGroupDown;

    protected ViewGroup monitorSearchViewGroup;

    private ImageView imgUp, imgDown, imgSearch;
    private ImageView img1, img2, img3, img4;

    /**
     * Stays true until updateImage has built a bitmap for every one of the three streams. While
     * true, thumbnail refreshes keep running.
     */
    private boolean isFirst = true;

    /**
     * One-shot flag. When false, the next setMonitorPosition skips listener.onMonitorDiff, and it
     * is set back to true afterwards.
     */
    private boolean isChangeMonitor = true;

    /**
     * Index of the view currently moved into view 1's slot by changeMonitorByPtz, or -1.
     * onClickMonitor reads it to avoid reporting clicks on that view in the list layout.
     */
    private int curChangePos = -1;

    public FakerFourMonitorController(Context mContext, ViewGroup mParent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext, mParent, did, isShowMonitorName, listener);
    }

    @Override
    public void init() {
        // The layout is attached to mParent right away, because the attach flag is true.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_aiot_four_monitor_view, mParent, true);
        monitorViewGroupDown = (ViewGroup) contentView.findViewById(R.id.flow_layout_down);
        monitorSearchViewGroup = (ViewGroup) contentView.findViewById(R.id.rl_four_linear_search);
        imgUp = (ImageView) contentView.findViewById(R.id.img_up);
        img1 = (ImageView) contentView.findViewById(R.id.img1);
        img2 = (ImageView) contentView
                .findViewById(R.id.img2);
        img3 = (ImageView) contentView
                .findViewById(R.id.img3);
        img4 = (ImageView) contentView
                .findViewById(R.id.img4);
        imgDown = (ImageView) contentView.findViewById(R.id.img_down);
        imgSearch = (ImageView) contentView.findViewById(R.id.img_search);
        scrollView = (FourScrollView) contentView.findViewById(R.id.scrollView);
        // Moves the imgSearch marker in step with the scroll. scrallMax is the total height of
        // four 16:9 full-width views. For example, with mWidth 1080 it is 1080*9/16 = 607 (integer
        // division), times 4 = 2428. At scrollY 1214 the percent is 0.5, so the top margin is 36dp
        // + 18dp converted to px.
        scrollView.setOnScrollListener((scrollX, scrollY, oldX, oldY, isFinish) -> {
            int scrallMax = mWidth * 9 / 16 * 4;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgSearch.getLayoutParams();
            float percent = (float) scrollY / scrallMax;
            layoutParams.topMargin = (int) (percent * ScreenUtils.dip2px(mContext, 72f)) + ScreenUtils.dip2px(mContext, 18f);
            imgSearch.setLayoutParams(layoutParams);
            // During an unfinished scroll, any PTZ swap is undone. refreshPtz with pos 0 always
            // takes the restore branch.
            if (!isFinish) {
                if (mChangeMonitorView != null) {
                    refreshPtz(0, false);
                }
                if (listener != null) {
                    listener.onMonitorDiff();
                }
            }
        });
        imgUp.setOnClickListener(view -> {
            scrollView.fullScroll(View.FOCUS_UP);
        });
        imgDown.setOnClickListener(view -> {
            scrollView.fullScroll(View.FOCUS_DOWN);
        });
        // Exactly four views are created, so every later index from 0 to 3 into monitorViews
        // depends on this loop.
        for (int i = 0; i < 4; i++) {
            EasyFourMonitorView view = createMonitorView(i);
            view.getMonitor().setDID(mDid);
            monitorViewGroupDown.addView(view);
            monitorViews.add(view);
            // Views 0 and 1 call the same overload with first argument 0 and different flags,
            // while views 2 and 3 use another overload. These calls run after the image that
            // createMonitorView already set.
            if (i == 0) {
                setDefaultMonitorImage(view, 0, false);
            } else if (i == 1) {
                setDefaultMonitorImage(view, 0, true);
            } else if (i == 2) {
                setDefaultMonitorImage(view, 1);
            } else {
                setDefaultMonitorImage(view, 2);
            }
        }
        // Must run after the loop, because regMonitor walks monitorViews. The layout is set last,
        // so the first showMonitorView sees views that are already registered.
        regMonitor();
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
    }

    /**
     * Maps views to streams. View 0 gets channel 0 with the "right" clip, and view 1 reads the
     * same channel 0 under the listener key 10002 with the "left" clip. View i for i = 2 or 3 gets
     * channel i-1, with an empty clip.
     */
    private void regMonitor() {
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView view = monitorViews.get(i);
            if (i == 0) {
                view.getMonitor().setMchannel(i);
                view.getMonitor().setClip("right");
                DevicesManage.getInstance().regAVListener(mDid, i, view.getMonitor());
            } else if (i == 1) {
                view.getMonitor().setMchannel(0);
                view.getMonitor().setFakerChannel(0);
                view.getMonitor().setClip("left");
                DevicesManage.getInstance().regAVListener(mDid, 10002, view.getMonitor());
            } else {
                view.getMonitor().setMchannel(i - 1);
                view.getMonitor().setClip("");
                DevicesManage.getInstance().regAVListener(mDid, i - 1, view.getMonitor());
            }
        }
    }

    @Override
    public void showMonitorView() {
        // prePos is reset only for the list and grid layouts. The single-view layouts keep it so
        // that a swipe that set prePos can animate from the old view.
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
        // Each list view is full width and 16:9 tall, so its height is mWidth*9/16. scallHeight is
        // the height of all four stacked views.
        int width = mWidth * 9 / 16;
        int scallHeight = width * 4;
        int realHeight = mHeight - ScreenUtils.dip2px(mContext, 100f) - ScreenUtils.getStatusBarHeight(mContext);
        // proportion is the visible height divided by the total list height. For example, a
        // visible height of 1965 over 2428 gives 0.81, so the marker is 0.81 of 72dp tall. Along
        // with the scroll listener's 18dp + percent*72dp offset, this maps the visible part of the
        // list onto the thumbnail strip.
        float proportion = (float) realHeight / (float) scallHeight;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgSearch.getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.dip2px(mContext, 72f) * proportion);
        layoutParams.topMargin = ScreenUtils.dip2px(mContext, 18f);
        imgSearch.setLayoutParams(layoutParams);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView view = monitorViews.get(i);
            ViewGroup.LayoutParams pl = view.getLayoutParams();
            pl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pl.height = width;
            view.setLayoutParams(pl);
            // Views 0 and 1 both show stream 0, so they share one name.
            if (i == 0 || i == 1) {
                showMonitorViewName(view, mContext.getString(R.string.tracking_ball_machine));
            } else {
                showMonitorViewName(view, mContext.getString(R.string.panoramic_gun_machine));
            }
            UIUtils.setVisibility(view, true);
            UIUtils.setVisibility(view.getMonitor(), true);
        }
        // Refreshes the strip thumbnails each time the list is shown, until isFirst turns false.
        updateImage();
    }

    private void showPortraitGrid() {
        UIUtils.setVisibility(monitorSearchViewGroup, false);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView view = monitorViews.get(i);
            ViewGroup.LayoutParams pl = view.getLayoutParams();
            // Two columns, each a 16:9 picture plus 40dp. With mWidth 1080, 540*9/16 = 303 px plus
            // 40dp.
            pl.width = mWidth / 2;
            pl.height = mWidth / 2 * 9 / 16 + ScreenUtils.dip2px(mContext, 40f);
            view.setLayoutParams(pl);
            // Only views 0 and 2 get a label. Views 1 and 3 get an empty string.
            if (i == 0) {
                ((EasyFourMonitorView) view).setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
            } else if (i == 2) {
                ((EasyFourMonitorView) view).setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine));
            } else {
                ((EasyFourMonitorView) view).setMonitorNameGrid("");
            }
            UIUtils.setVisibility(view, true);
            UIUtils.setVisibility(view.getMonitor(), true);
        }
    }

    /**
     * Shows one view at full width. If prePos is -1, the current view simply becomes visible.
     * Otherwise, the previous view is left as it is and handed to startAnim together with the
     * current one. All other views are hidden.
     */
    private void showPortraitOne() {
        UIUtils.setVisibility(monitorSearchViewGroup, false);
        EasyMonitorView preMonitorView = null;
        EasyMonitorView curMonitorView = null;
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView view = monitorViews.get(i);
            ViewGroup.LayoutParams pl = view.getLayoutParams();
            pl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pl.height = mWidth * 9 / 16 + ScreenUtils.dip2px(mContext, 40f);
            view.setLayoutParams(pl);
            if (i == 0 || i == 1) {
                ((EasyFourMonitorView) view).setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
            } else {
                ((EasyFourMonitorView) view).setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine));
            }

            // If curPos equals prePos, the first branch wins, so no animation source is found and
            // startAnim is not called.
            if (curPos == i) {
                curMonitorView = view;
                if (prePos < 0) {
                    UIUtils.setVisibility(curMonitorView, true);
                    UIUtils.setVisibility(curMonitorView.getMonitor(), true);
                }
            } else if (prePos == i) {
                preMonitorView = view;
            } else {
                UIUtils.setVisibility(view, false);
                UIUtils.setVisibility(view.getMonitor(), false);
            }
        }
        if (preMonitorView != null) {
            startAnim(preMonitorView, curMonitorView);
        }
    }

    private void showLandscapeGrid() {
        UIUtils.setVisibility(monitorSearchViewGroup, false);
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView view = monitorViews.get(i);
            ViewGroup.LayoutParams pl = view.getLayoutParams();
            // Width comes from mHeight and height from mWidth, so the landscape cells use the
            // portrait dimensions swapped.
            pl.width = mHeight / 2;
            pl.height = mWidth / 2;
            view.setLayoutParams(pl);
            if (i == 0 || i == 1) {
                showMonitorViewName(view, mContext.getString(R.string.tracking_ball_machine));
            } else {
                showMonitorViewName(view, mContext.getString(R.string.panoramic_gun_machine));
            }
            UIUtils.setVisibility(view, true);
            UIUtils.setVisibility(view.getMonitor(), true);
        }
    }

    /**
     * Same show, hide and animate rules as showPortraitOne, but each view fills mHeight by mWidth
     * and no names are set.
     */
    private void showLandscapeOne() {
        UIUtils.setVisibility(monitorSearchViewGroup, false);
        EasyMonitorView preMonitorView = null;
        EasyMonitorView curMonitorView = null;
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView view = monitorViews.get(i);
            ViewGroup.LayoutParams pl = view.getLayoutParams();
            pl.width = mHeight;
            pl.height = mWidth;
            view.setLayoutParams(pl);
            if (curPos == i) {
                curMonitorView = view;
                if (prePos < 0) {
                    UIUtils.setVisibility(curMonitorView, true);
                    UIUtils.setVisibility(curMonitorView.getMonitor(), true);
                }
            } else if (prePos == i) {
                preMonitorView = view;
            } else {
                UIUtils.setVisibility(view, false);
                UIUtils.setVisibility(view.getMonitor(), false);
            }
        }
        if (preMonitorView != null) {
            startAnim(preMonitorView, curMonitorView);
        }
    }

    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition position) {
        // The layout is applied before the listener is told, so the listener sees the new
        // arrangement.
        mMonitorPosition = position;
        showMonitorView();
        if (listener != null) {
            if (isChangeMonitor) {
                listener.onMonitorDiff();
            }
        }
        // Reset here so that suppressing onMonitorDiff from setOtherData lasts for one call only.
        isChangeMonitor = true;
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        // Keys are stream channels 0..2, mapped to views 0, 2 and 3. View 1 is left out because it
        // shows stream 0 again.
        Map<Integer, EasyMonitorView> map = new HashMap<>();
        map.put(0, monitorViews.get(0));
        map.put(1, monitorViews.get(2));
        map.put(2, monitorViews.get(3));
        return map;
    }

    @Override
    public void onClickMonitor(int i) {
        // curPos is updated even when no listener is set.
        curPos = i;
        for (int j = 0; j < monitorViews.size(); j++) {
            EasyMonitorView view = monitorViews.get(j);
            if (i == j) {
                view.setSelected(true);
                if (listener != null) {
                    // In the list layout, a click on the view that a PTZ swap moved into slot 1
                    // (curChangePos) is not reported. In other layouts, every click on the chosen
                    // view is reported.
                    if (mMonitorPosition != EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR || curChangePos != i) {
                        listener.onMonitorClicked(view);
                    }
                }
            } else {
                view.setSelected(false);
            }
        }
    }

    @Override
    public void onDoubleClickMonitor(int i) {
        // Toggles between grid and single view in the same orientation. Only the portrait toggles
        // notify listener.onDoubleClickMonitor. In the list layout, only curPos changes.
        curPos = i;
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            if (listener != null) {
                listener.onDoubleClickMonitor(i);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (listener != null) {
                listener.onDoubleClickMonitor(i);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        }
    }

    @Override
    public EasyFourMonitorView createMonitorView(int i) {
        EasyFourMonitorView monitorView = new EasyFourMonitorView(mContext);
        setDefaultMonitorImage(monitorView, i);
        monitorView.getMonitor().setTouchAble(false);
        // curChannel comes from the base class, so at most the view whose index equals it starts
        // out selected.
        monitorView.setSelected(i == curChannel);
        GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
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
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls and flings both go to onMonitorFling, with distances or velocities in
                // the same argument positions.
                return onMonitorFling(monitorView, i, e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onMonitorFling(monitorView, i, e1, e2, velocityX, velocityY);
            }

        });
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // The zoom moves one step per scale callback in the pinch direction, whatever the
                // size of the scale factor.
                boolean isZoomIn = scaleFactor > 1.0f;
                monitorView.getMonitor().zoomWithoutMotionEvent(isZoomIn, 1);
                return true;
            }
        });
        // Every event is passed to both detectors and always consumed. With two or more pointers,
        // the parent is asked not to intercept, so a pinch is not taken by the scroll view.
        monitorView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                monitorView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        });
        return monitorView;
    }

    @Override
    public void onSwipeLeft(EasyMonitorView monitorView, int channel) {
        // Swipes only page between views in the single-view layouts, and only when the swiped view
        // is the current one. For example, with curPos 1, prePos becomes 1 and curPos becomes 2,
        // and the re-layout animates from view 1 to view 2. At the last index (3), the swipe is
        // ignored.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE ||
                mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            if (curPos < monitorViews.size() - 1 && curPos == channel) {
                prePos = curPos;
                curPos += 1;
                setMonitorPosition(mMonitorPosition);
                if (listener != null) {
                    if (isChangeMonitor) {
                        listener.onSwipe(curPos);
                    }
                }
            }
        }
    }

    @Override
    public void onSwipeRight(EasyMonitorView monitorView, int channel) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE ||
                mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            // Mirror of onSwipeLeft. curPos goes down by one and stops at 0.
            if (curPos > 0 && curPos == channel) {
                prePos = curPos;
                curPos -= 1;
                setMonitorPosition(mMonitorPosition);
                if (listener != null) {
                    if (isChangeMonitor) {
                        listener.onSwipe(curPos);
                    }
                }
            }
        }
    }


    /**
     * Converts a view index to a stream channel, using the same mapping as regMonitor: 0 becomes
     * 0, 1 becomes 0, 2 becomes 1 and 3 becomes 2.
     */
    @Override
    protected int getCurRealChannel() {
        if (curPos == 0) {
            return curPos;
        }
        return curPos - 1;
    }

    @Override
    public int getCurPos() {
        return curPos;
    }

    @Override
    protected Monitor getCurMonitor() {
        // If curPos is out of range or holds a null view, the first view's monitor is returned.
        if (curPos < monitorViews.size()) {
            EasyMonitorView view = monitorViews.get(curPos);
            if (view != null) {
                return view.getMonitor();
            }
        }
        return monitorViews.get(0).getMonitor();
    }

    @Override
    public void onSwipeDown(EasyMonitorView monitorView, int channel) {

    }

    @Override
    public void onSwipeUp(EasyMonitorView monitorView, int channel) {

    }

    @Override
    public void refreshRealMonitor(int pos, EasyMonitorView monitorView) {
        // pos is used directly as both channel and listener key. The "right" clip is set only for
        // pos 0, and other positions keep whatever clip they already had.
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(pos);
            if (pos == 0) {
                monitorView.getMonitor().setClip("right");
            }
            DevicesManage.getInstance().regAVListener(mDid, pos, monitorView.getMonitor());
        }
    }

    @Override
    public void setOtherData(int pos, int changeType, String otherData) {
        super.setOtherData(pos, changeType, otherData);
        // changeType 1 in a grid layout opens the single view at pos. isChangeMonitor is cleared
        // first so that setMonitorPosition does not fire onMonitorDiff. In other layouts, nothing
        // changes apart from the super call.
        if (changeType == 1) {
            if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
                curPos = pos;
                isChangeMonitor = false;
                setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID) {
                curPos = pos;
                isChangeMonitor = false;
                setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
            }
        }
    }

    /**
     * The view currently moved into view 1's slot by a PTZ swap. It stays non-null until the
     * restoring animation ends.
     */
    private EasyMonitorView mChangeMonitorView;

    @Override
    public void refreshPtz(int pos, boolean isPtzing) {
        // A new swap starts only when none is active, pos is 2 or 3, and the list layout is
        // showing. Every other case restores the views, and restoring does nothing when no swap is
        // active.
        if (mChangeMonitorView == null) {
            if (pos == 2 || pos == 3) {
                if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
                    changeMonitorByPtz(true);
                } else {
                    changeMonitorByPtz(false);
                }
            } else {
                changeMonitorByPtz(false);
            }
        } else {
            changeMonitorByPtz(false);
        }
    }

    private void changeMonitorByPtz(boolean isChange) {
        if (isChange) {
            // Scrolls the list to the top first, so the swapped views sit at known offsets.
            scrollView.fullScrollController(View.FOCUS_UP);
            int height = mWidth * 9 / 16;
            // Uses curPos, not the pos passed to refreshPtz. With mWidth 1080 and a 607 px slot,
            // view 2 moves up 607 px (one slot), or view 3 moves up 1214 px (two slots), while
            // view 1 moves down by the same distance. This swaps their places in the list.
            int dis = height * (curPos == 2 ? 1 : 2);
            curChangePos = curPos;
            mChangeMonitorView = monitorViews.get(curPos);
            ObjectAnimator animator = ObjectAnimator.ofFloat(monitorViews.get(curPos), "translationY", 0, -dis);
            animator.setDuration(100);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The moved view becomes clickable and focusable only after it has reached
                    // view 1's slot.
                    mChangeMonitorView.setClickable(true);
                    mChangeMonitorView.setFocusable(true);
                }
            });
            animator.start();

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(monitorViews.get(1), "translationY", 0, dis);
            animator2.setDuration(100);
            animator2.start();
        } else {
            if (mChangeMonitorView != null) {
                // curChangePos is cleared at once, but mChangeMonitorView is cleared only when the
                // 100 ms animation ends. Until then, refreshPtz still treats the swap as active.
                curChangePos = -1;
                // Both views animate from their current offsets back to 0, so a restore that
                // starts partway through a swap still lands at the original places.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mChangeMonitorView, "translationY", mChangeMonitorView.getTranslationY(), 0);
                animator.setDuration(100);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mChangeMonitorView = null;
                    }
                });

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(monitorViews.get(1), "translationY", monitorViews.get(1).getTranslationY(), 0);
                animator2.setDuration(100);
                animator2.start();
            }
        }
    }

    @Override
    public void fakerMonitorStatus(int channel, EasyAiotMonitorView.FakerMonitorStatus status, String otherData) {
        // While thumbnails are still pending, any status for a channel whose view already has
        // frame data triggers a refresh. monitorViews.get(channel) assumes channel is a valid view
        // index.
        if (isFirst) {
            if (monitorViews.get(channel).getMonitor().m_yuvDatas != null) {
                updateImage();
            }
        }
        // Only stream 0 has a second view, so only its statuses are mirrored onto view 1. Statuses
        // for other channels change nothing here apart from the thumbnail check.
        if (channel == 0) {
            EasyMonitorView fourthMonitorView = monitorViews.get(1);
            switch (status) {
                case LOADING:
                    fourthMonitorView.showLoadingProgressBar(true);
                    fourthMonitorView.getMonitor().setMchannel(channel);
                    fourthMonitorView.getMonitor().setFakerChannel(channel);
                    // Re-registers view 1 on stream 0 under key 10002 whenever stream 0 starts
                    // loading, with the same settings as regMonitor.
                    DevicesManage.getInstance().regAVListener(mDid, 10002, fourthMonitorView.getMonitor());
                    break;
                case STREAM_TOO_MANY_ONLINE:
                    fourthMonitorView.showTooManyOnline();
                    fourthMonitorView.showLoadingProgressBar(false);
                    break;
                case OPEN_STEAM_SUCCESS:
                    fourthMonitorView.showLoadingProgressBar(false);
                    fourthMonitorView.showRefresh(false);
                    break;
                case FAILED:
                    fourthMonitorView.showLoadingProgressBar(false);
                    fourthMonitorView.showDisconnect();
                    break;
                case RELEASE:
                    clearMonitor(fourthMonitorView, 10002);
                    break;
                case RELEASE_NOT_CLEAR:
                    clearMonitorNotClearDraw(fourthMonitorView, 10002);
                    break;
                case UPDATE_CODE_RATE:
                    fourthMonitorView.setCodeRate(otherData);
                    break;
                case SHOW_CODE_RATE:
                    // Both code rate and name are shown only when otherData equals "true",
                    // ignoring case. Any other value, including null, hides both.
                    fourthMonitorView.showCodeRate("true".equalsIgnoreCase(otherData));
                    fourthMonitorView.showMonitorName("true".equalsIgnoreCase(otherData));
                    break;
                case UPDATE_FAKER_OSD:
                    fourthMonitorView.setFakerOSD(otherData);
                    break;
            }
        }
    }


    /**
     * Builds strip thumbnails from the latest frames. img1 and img2 get the right and left crops
     * of stream 0's frame, which match the clips on views 0 and 1, and img3 and img4 get the
     * frames of views 2 and 3. isFirst turns false only once all three conversions return a
     * bitmap, so later calls do nothing.
     */
    public void updateImage() {
        if (isFirst) {
            Monitor mMonitor = monitorViews.get(0).getMonitor();
            Bitmap reaBitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
            if (reaBitmap != null) {
                Bitmap rightBitmap = BitmapUtils.clipRightBitmap(reaBitmap);
                Bitmap leftBitmap = BitmapUtils.clipLeftBitmap(reaBitmap);
                Glide.with(mContext).load(rightBitmap).into(img1);
                Glide.with(mContext).load(leftBitmap).into(img2);
            }else{
                LogUtils.e("TAG","updateImage =  NULL");
            }
            Monitor mMonitor1 = monitorViews.get(2).getMonitor();
            Bitmap reaBitmap1 = Monitor.convertBitmap(mMonitor1.m_yuvDatas, mMonitor1.m_width, mMonitor1.m_height);
            Glide.with(mContext).load(reaBitmap1).into(img3);

            Monitor mMonitor2 = monitorViews.get(3).getMonitor();
            Bitmap reaBitmap2 = Monitor.convertBitmap(mMonitor2.m_yuvDatas, mMonitor2.m_width, mMonitor2.m_height);
            Glide.with(mContext).load(reaBitmap2).into(img4);
            if(reaBitmap!=null&&reaBitmap1!=null&&reaBitmap2!=null) {
                isFirst = false;
            }
        }
    }

}
