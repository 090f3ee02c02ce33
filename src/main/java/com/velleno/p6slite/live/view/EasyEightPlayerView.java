/*
 * Lays out eight video tiles in a grid and lets the user select, enlarge, pan, zoom and swipe
 * between them. initView inflates the layout and fills monitorList with the tiles in channel order
 * 0 to 7. init must then be called to read the screen size, attach gesture handling to every tile
 * and apply the portrait grid. In portrait, double-tapping expands a tile to full width within its
 * half (channels 0–3 or 4–7), tracked in mapDoubleClick. In landscape, double-tapping fills the
 * screen with one tile, tracked by curZoomInDex. Pan and swipe gestures read and write the GL
 * renderer's m_rate, m_transX and m_transY fields.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.eight.realAndFaker.ptz.EightLiveDirectionOnMonitor;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.liveview.Rotate3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructors only inflate the tiles; callers must call init with the starting channel before
 * layout or gesture calls, because the screen size and the touch listeners are set there.
 */
public class EasyEightPlayerView extends RelativeLayout {
    private Context mContext;
    /**
     * Used directly as an index into monitorList by getCurMonitor, so it has to stay within 0 to
     * 7.
     */
    private int curChannel;//当前通道
    /**
     * PTZ overlays for channels 0 and 1, created only by showPtz in the portrait grid and set back
     * to null by hidePtz, which is why every use is null-checked.
     */
    private EightLiveDirectionOnMonitor liveDirectionOnMonitor1;
    private EightLiveDirectionOnMonitor liveDirectionOnMonitor2;


    /**
     * Layout modes held in curType: the portrait grid, or the landscape grid with single-tile
     * zoom.
     */
    public static class TYPE_CHANNEL {
        public static final int EIGHT_GRID = 1;
        public static final int EIGHT_GRID_LAND = 2;
    }

    /**
     * Read in init; landscape layouts use mScreenHeight for tile width and mScreenWidth for tile
     * height, the reverse of portrait.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private EasyMonitorView monitorView1;
    private EasyMonitorView monitorView2;
    private EasyMonitorView monitorView3;
    private EasyMonitorView monitorView4;
    private EasyMonitorView monitorView5;
    private EasyMonitorView monitorView6;
    private EasyMonitorView monitorView7;
    private EasyMonitorView monitorView8;
    /**
     * Container handed to Rotate3D as the parent of the swipe flip animation.
     */
    private ViewGroup rlMonitorView;
    /**
     * Notified after a confirmed single tap changes the selection; may be null.
     */
    private OnMonitorViewCallback callback;

    public void setCallback(OnMonitorViewCallback callback) {
        this.callback = callback;
    }

    public EasyEightPlayerView(Context context) {
        this(context, null);
    }
    public EasyEightPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EasyEightPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // With attachToRoot true the inflated children become children of this view, so the
        // lookups below find them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_eight_player_view,this,true);
        rlMonitorView = view.findViewById(R.id.rl_four_monitor_view);
        monitorView1 = view.findViewById(R.id.monitor_view1);
        monitorView2 = view.findViewById(R.id.monitor_view2);
        monitorView3 = view.findViewById(R.id.monitor_view3);
        monitorView4 = view.findViewById(R.id.monitor_view4);
        monitorView5 = view.findViewById(R.id.monitor_view5);
        monitorView6 = view.findViewById(R.id.monitor_view6);
        monitorView7 = view.findViewById(R.id.monitor_view7);
        monitorView8 = view.findViewById(R.id.monitor_view8);
        // List position equals channel number; createMonitorView, scaleMonitorView and startAnim
        // index monitorList by channel, so this order must be kept.
        monitorList.add(new EightMonitorInfo(0,monitorView1));
        monitorList.add(new EightMonitorInfo(1,monitorView2));
        monitorList.add(new EightMonitorInfo(2,monitorView3));
        monitorList.add(new EightMonitorInfo(3,monitorView4));
        monitorList.add(new EightMonitorInfo(4,monitorView5));
        monitorList.add(new EightMonitorInfo(5,monitorView6));
        monitorList.add(new EightMonitorInfo(6,monitorView7));
        monitorList.add(new EightMonitorInfo(7,monitorView8));
    }

    private int curType = TYPE_CHANNEL.EIGHT_GRID;// 1 竖屏八画面 2 横屏八画面
    /**
     * Field initializers run before the constructor body calls initView, so this list already
     * exists when initView fills it.
     */
    private List<EightMonitorInfo> monitorList = new ArrayList<>();
    /**
     * Installs gesture handling on each tile through createMonitorView, then stores the selected
     * channel and resets to the portrait grid.
     */
    public void init(int curSelChannel) {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        for (EightMonitorInfo info: monitorList) {
            createMonitorView(info.channel);
        }
        curChannel = curSelChannel;
        curType = TYPE_CHANNEL.EIGHT_GRID;
        showChannelController();
    }

    /**
     * Reapplies the layout for curType; any other value leaves the layout unchanged.
     */
    public void showChannelController() {
        switch (curType) {
            case TYPE_CHANNEL.EIGHT_GRID:
                showEightGridChannel();
                break;
            case TYPE_CHANNEL.EIGHT_GRID_LAND:
                showEightGridLandChannel();
                break;
        }
    }

    /**
     * "up" holds the expanded channel among 0–3 and "down" the one among 4–7, with -1 when that
     * half shows its normal grid.
     */
    private Map<String,Integer> mapDoubleClick = new HashMap<>();
    /**
     * Makes every tile half the screen width at 16:9, e.g. width 1080 gives 540 by 303 after
     * integer division. It also clears both expansion slots and the landscape zoom index.
     */
    public void showEightGridChannel() {
        curType = TYPE_CHANNEL.EIGHT_GRID;
        mapDoubleClick.put("up",-1);
        mapDoubleClick.put("down",-1);
        curZoomInDex = -1;//还原curZoomInDex
        for (EightMonitorInfo info:monitorList) {
            info.monitorView.setVisibility(VISIBLE);
            info.monitorView.getMonitor().setVisibility(VISIBLE);
            // Resetting m_rate to 0 marks the tile as unzoomed, which the landscape scroll handler
            // treats as "swipe to switch" instead of "pan".
            info.monitorView.getMonitor().glRenderer.m_rate = 0.0f;
            ViewGroup.LayoutParams layoutParams = info.monitorView.getLayoutParams();
            layoutParams.width = mScreenWidth / 2;
            layoutParams.height = layoutParams.width * 9 / 16;
            info.monitorView.setLayoutParams(layoutParams);
        }
    }

    public int getCurChannel() {
        return this.curChannel;
    }

    /**
     * Fails with an index error if curChannel is outside the eight list positions.
     */
    public Monitor getCurMonitor() {
        return monitorList.get(curChannel).monitorView.mMonitor;
    }

    /**
     * Each tile gets a third of the screen in both swapped dimensions, e.g. mScreenHeight 1920 and
     * mScreenWidth 1080 give 640 by 360.
     */
    public void showEightGridLandChannel() {
        curType = TYPE_CHANNEL.EIGHT_GRID_LAND;
        mapDoubleClick.put("up",-1);
        mapDoubleClick.put("down",-1);
        curZoomInDex = -1;//还原curZoomInDex
        for (EightMonitorInfo info:monitorList) {
            info.monitorView.setVisibility(VISIBLE);
            info.monitorView.getMonitor().setVisibility(VISIBLE);
            info.monitorView.getMonitor().glRenderer.m_rate = 0.0f;
            ViewGroup.LayoutParams layoutParams = info.monitorView.getLayoutParams();
            layoutParams.width = mScreenHeight / 3;
            layoutParams.height = mScreenWidth / 3;
            info.monitorView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Works only in the portrait grid. Both overlays are created even if their tile is small, so
     * scaleMonitorView can show them later. Each one is shown at once only if its tile's height
     * equals the full-width 16:9 height, e.g. 1080 * 9 / 16 = 607, meaning the tile is currently
     * expanded.
     */
    public void showPtz(View view) {
        if (curType == TYPE_CHANNEL.EIGHT_GRID) {
            liveDirectionOnMonitor1 = new EightLiveDirectionOnMonitor(view,0);
            liveDirectionOnMonitor1.init();
            if (monitorView1 != null) {
                ViewGroup.LayoutParams layoutParams = monitorView1.getLayoutParams();
                if (layoutParams.height == mScreenWidth * 9 / 16) {
                    liveDirectionOnMonitor1.show(true);
                }
            }

            liveDirectionOnMonitor2 = new EightLiveDirectionOnMonitor(view,1);
            liveDirectionOnMonitor2.init();
            if (monitorView2 != null) {
                ViewGroup.LayoutParams layoutParams = monitorView2.getLayoutParams();
                if (layoutParams.height == mScreenWidth * 9 / 16) {
                    liveDirectionOnMonitor2.show(true);
                }
            }
        }
    }

    /**
     * After this, scaleMonitorView skips all overlay calls because both fields are null.
     */
    public void hidePtz() {
        if (liveDirectionOnMonitor1 != null) {
            liveDirectionOnMonitor1.show(false);
            liveDirectionOnMonitor1 = null;
        }
        if (liveDirectionOnMonitor2 != null) {
            liveDirectionOnMonitor2.show(false);
            liveDirectionOnMonitor2 = null;
        }
    }


    /**
     * Shared by all tiles: ACTION_DOWN sets 1 and ACTION_POINTER_DOWN sets 2, and the value stays
     * until the next down event.
     */
    private int mode = 0; //初始状态  // 1代表的单指   // 2代表的多指

    /**
     * Wires one tile's gestures: taps, drags and flings go to a GestureDetector, and two-finger
     * pinches go to a ScaleGestureDetector. The listeners capture channel and info, so each tile
     * acts on its own channel.
     */
    private EightMonitorInfo createMonitorView(int channel) {
        EightMonitorInfo info = monitorList.get(channel);
        info.monitorView.setSelected(curChannel == channel);
        info.monitorView.mMonitor.setTouchAble(false);

        // onSingleTapConfirmed fires only once a tap is known not to be part of a double tap, so
        // selection and expansion do not both fire on one double tap.
        final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                updateMonitorSelected(channel);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Updates curChannel without refreshing the selection highlight or calling the
                // callback.
                curChannel = channel;
                if (curType == TYPE_CHANNEL.EIGHT_GRID_LAND) {
                    onDoubleClickLand(channel);
                } else {
                    onDoubleClickPortrait(channel);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // In the portrait grid only the tile recorded as expanded in either half pans;
                // other tiles return false and ignore the drag.
                if (curType == TYPE_CHANNEL.EIGHT_GRID) {
                    Integer up = mapDoubleClick.get("up");
                    Integer down = mapDoubleClick.get("down");
                    if (up != null && down != null) {
                        if (channel == up.intValue() || channel == down.intValue()) {
                            onScrollDoOne(info, e1, e2, distanceX, distanceY);
                            return true;
                        }
                    }

                } else {//放大模式
                    // In landscape only the full-screen tile reacts. At m_rate 0 a drag switches
                    // to a neighbouring channel through onFlingDoOne; otherwise it pans the zoomed
                    // picture.
                    if(curZoomInDex == channel) {
                        float m_rate = info.monitorView.getMonitor().glRenderer.m_rate;
                        LogUtils.e("TAG","onScroll = "+m_rate);
                        if (m_rate == 0.0f) {
                            onFlingDoOne(info,e1,e2);
                        } else {
                            onScrollDoOne(info,e1,e2,distanceX,distanceY);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocities are passed in place of distances, so any fling faster than 5 px/s on
                // an axis counts as one pan step on that axis.
                if (curType == TYPE_CHANNEL.EIGHT_GRID) {
                    Integer up = mapDoubleClick.get("up");
                    Integer down = mapDoubleClick.get("down");
                    if (up != null && down != null) {
                        if (channel == up.intValue() || channel == down.intValue()) {
                            onScrollDoOne(info, e1, e2, velocityX, velocityY);
                            return true;
                        }
                    }
                } else {//放大模式
                    if(curZoomInDex == channel) {
                        float m_rate = info.monitorView.getMonitor().glRenderer.m_rate;
                        LogUtils.e("TAG","onScroll = "+m_rate);
                        if (m_rate == 0.0f) {
                            onFlingDoOne(info, e1, e2);
                        } else {
                            onScrollDoOne(info, e1, e2, velocityX, velocityY);
                        }
                        return true;
                    }
                }
                return false;
            }
        });


        final ScaleGestureDetector detector1 = new ScaleGestureDetector(mContext,new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                /*
                 * 当前两个手指的间距除以上一次两个手指的间距得到一个比例,大于1即为变大,小于1即为变小
                 */
                float scaleFactor = detector.getScaleFactor();
                // A factor of 1.03 gives true (zoom in); a factor of exactly 1.0 or lower gives
                // false.
                boolean isDesc = scaleFactor > 1.0f ? true : false;
                info.monitorView.getMonitor().zoomWithoutMotionEvent(isDesc, 1);
                return true;
            }
        });


        // Every event is consumed. Once a second finger lands, the rest of that gesture goes only
        // to the scale detector until the next ACTION_DOWN sets mode back to 1.
        info.monitorView.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = 2;
                    break;
            }
            if(mode == 1){
                detector.onTouchEvent(motionEvent);
            }
            if (mode == 2) {
                detector1.onTouchEvent(motionEvent);
            }
            return true;
        });

        return info;

    }

    /**
     * Highlights only the tapped tile, then tells the callback.
     */
    private void updateMonitorSelected(int channel) {
        curChannel = channel;
        for (EightMonitorInfo info:monitorList) {
            if (info.channel == curChannel) {
                info.monitorView.setSelected(true);
            } else {
                info.monitorView.setSelected(false);
            }
        }
        if (callback != null) {
            callback.onMonitorClick();
        }
    }

    /**
     * Picks the slot by half. If the slot is -1, it records the channel and expands the tile; if
     * it already holds this channel, it clears the slot and restores the grid; otherwise it
     * records the new channel and expands it. Example: double-tapping 5 with down at -1 sets down
     * to 5, and a second double tap sets it back to -1. The other half's slot is untouched.
     */
    public void onDoubleClickPortrait(int channel) {
        Integer integer = mapDoubleClick.get(channel > 3 ? "down" : "up");
        if (integer != null && integer < 0) {
            mapDoubleClick.put(channel > 3 ? "down" : "up",channel);
            scaleMonitorView(channel,true);
        } else if (integer != null && integer == channel ) {
            mapDoubleClick.put(channel > 3 ? "down" : "up",-1);
            scaleMonitorView(channel,false);
        } else {
            mapDoubleClick.put(channel > 3 ? "down" : "up",channel);
            scaleMonitorView(channel,true);
        }
    }

    /**
     * Reads only the first tile; this matches the others as long as showCodeRate, which sets all
     * tiles alike, is the only way the state is changed.
     */
    public boolean isCodeRateVisible() {
        if (monitorList != null && !monitorList.isEmpty()) {
            return monitorList.get(0).monitorView.isCodeRateVisible();
        }
        return false;
    }

    public void showCodeRate(boolean isVisible) {
        for (EightMonitorInfo info:monitorList) {
            info.monitorView.showCodeRate(isVisible);
        }
    }

    /**
     * Channel shown full screen in landscape, or -1. It is also moved by swipes and read by
     * startAnim as a list index.
     */
    private int curZoomInDex = -1;

    /**
     * Toggles single-tile zoom. Example: with curZoomInDex at -1, double-tapping 2 sizes tile 2 to
     * mScreenHeight by mScreenWidth and hides the others. Double-tapping 2 again returns every
     * tile to thirds and resets the index to -1.
     */
    private void onDoubleClickLand(int index) {
        boolean isShow = true;
        if (curZoomInDex != index) {
            curZoomInDex = index;
        } else {
            isShow = false;
        }
        for (int i = 0; i < monitorList.size(); i++) {
            EightMonitorInfo eightMonitorInfo = monitorList.get(i);
            final EasyMonitorView monitorView = eightMonitorInfo.monitorView;
            // Every tile's zoom is reset, so the new layout starts unzoomed.
            monitorView.getMonitor().glRenderer.m_rate = 0.0f;
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            if (i == index) {
                if (isShow) {
                    layoutParams.width = mScreenHeight;
                    layoutParams.height = mScreenWidth;
                    monitorView.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = mScreenHeight / 3;
                    layoutParams.height = mScreenWidth / 3;
                    monitorView.setLayoutParams(layoutParams);
                    curZoomInDex = -1;//还原curZoomInDex
                }
            } else {
                if (isShow) {
                    monitorView.setVisibility(GONE);
                    monitorView.getMonitor().setVisibility(GONE);
                } else {
                    monitorView.setVisibility(VISIBLE);
                    monitorView.getMonitor().setVisibility(VISIBLE);
                    layoutParams.width = mScreenHeight / 3;
                    layoutParams.height = mScreenWidth / 3;
                    monitorView.setLayoutParams(layoutParams);
                }
            }
        }
    }
    /**
     * Changes only the half that holds channel, leaving the other half's four tiles as they are.
     * When isHalf is true, channel goes full width at 16:9 and its three siblings are hidden; when
     * false, all four return to half width and become visible.
     */
    private void scaleMonitorView(int channel,boolean isHalf) {
        if (channel <= 3) {
            for (int i = 0; i <= 3; i++) {
                EightMonitorInfo eightMonitorInfo = monitorList.get(i);
                final EasyMonitorView monitorView = eightMonitorInfo.monitorView;
                monitorView.getMonitor().glRenderer.m_rate = 0.0f;
                ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                if (i == channel) {
                    if (isHalf) {
                        layoutParams.width = mScreenWidth;
                        layoutParams.height = layoutParams.width * 9 / 16;
                        monitorView.setLayoutParams(layoutParams);
                        // Expanding channel 0 or 1 shows its own overlay. Expanding 2 or 3 hides
                        // overlay 1 if it exists, and otherwise overlay 2.
                        if (i == 0 && liveDirectionOnMonitor1 != null) {
                            liveDirectionOnMonitor1.show(true);
                        } else if (i == 1 && liveDirectionOnMonitor2 != null) {
                            liveDirectionOnMonitor2.show(true);
                        } else {
                            if (liveDirectionOnMonitor1 != null) {
                                liveDirectionOnMonitor1.show(false);
                            } else if (liveDirectionOnMonitor2 != null){
                                liveDirectionOnMonitor2.show(false);
                            }
                        }
                    } else {
                        layoutParams.width = mScreenWidth / 2;
                        layoutParams.height = layoutParams.width * 9 / 16;
                        monitorView.setLayoutParams(layoutParams);
                        if (i == 0 && liveDirectionOnMonitor1 != null) {
                            liveDirectionOnMonitor1.show(false);
                        }
                        if (i == 1 && liveDirectionOnMonitor2 != null) {
                            liveDirectionOnMonitor2.show(false);
                        }
                    }
                } else {
                    if (isHalf) {
                        monitorView.setVisibility(GONE);
                        monitorView.getMonitor().setVisibility(GONE);
                    } else {
                        monitorView.setVisibility(VISIBLE);
                        monitorView.getMonitor().setVisibility(VISIBLE);
                        layoutParams.width = mScreenWidth / 2;
                        layoutParams.height = layoutParams.width * 9 / 16;
                        monitorView.setLayoutParams(layoutParams);
                    }
                }
            }
        } else {
            // The bottom half runs from index 4 to the end of the list and has no PTZ overlays.
            for (int i = 4; i <  monitorList.size(); i++) {
                EightMonitorInfo eightMonitorInfo = monitorList.get(i);
                final EasyMonitorView monitorView = eightMonitorInfo.monitorView;
                monitorView.getMonitor().glRenderer.m_rate = 0.0f;
                ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                if (i == channel) {
                    if (isHalf) {
                        layoutParams.width = mScreenWidth;
                        layoutParams.height = layoutParams.width * 9 / 16;
                        monitorView.setLayoutParams(layoutParams);
                    } else {
                        layoutParams.width = mScreenWidth / 2;
                        layoutParams.height = layoutParams.width * 9 / 16;
                        monitorView.setLayoutParams(layoutParams);
                    }
                } else {
                    if (isHalf) {
                        monitorView.setVisibility(GONE);
                        monitorView.getMonitor().setVisibility(GONE);
                    } else {
                        monitorView.setVisibility(VISIBLE);
                        monitorView.getMonitor().setVisibility(VISIBLE);
                        layoutParams.width = mScreenWidth / 2;
                        layoutParams.height = layoutParams.width * 9 / 16;
                        monitorView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers change this view's tiles.
     */
    public List<EightMonitorInfo> getMonitorList() {
        return monitorList;
    }

    /**************************自定义拖拽左右切换****************************/

    private static final int LEFT = 1;
    /**
     * These name the finger's direction: RIGHT means it moved right by more than 20 px, which
     * steps to the previous channel.
     */
    private static final int RIGHT = 0;

    /**
     * Ignores null events and repeats too fast for DoubleClickAble. The horizontal move must
     * exceed the vertical one and pass 20 px. Example: x from 300 to 180 with a y change of 30
     * gives littleX -120, so LEFT moves to the next channel.
     */
    public void onFlingDoOne(EightMonitorInfo info, MotionEvent e1, MotionEvent e2) {
        /*判断不能出现空指针，不是快速双击时间出现*/
        if (null == e1 || null == e2 || DoubleClickAble.isFastDoubleClick()) return;
        float littleX;
        float littleY;
        /*水平距离大于垂直距离时左右切换画面*/
        float endY = e2.getY();
        float startY = e1.getY();
        littleY = endY - startY;
        float absLittleY = Math.abs(littleY);

        float endX = e2.getX();
        float startX = e1.getX();
        littleX = endX - startX;
        float absLittleX = Math.abs(littleX);
        if (absLittleX > absLittleY) {
            if (littleX > 20) {
                onFlingDoOneLeftOrRight(info,RIGHT);
            } else if (littleX < -20) {
                onFlingDoOneLeftOrRight(info,LEFT);

            }
        }

    }
    /**
     * Edge identifiers passed to isBorder; LEFT and DOWN test the positive limit, RIGHT and UP the
     * negative one.
     */
    private static final int BORDER_UP = 1;
    private static final int BORDER_DOWN = 2;
    private static final int BORDER_LEFT = 3;
    private static final int BORDER_RIGHT = 4;
    /**
     * Stops at the ends: RIGHT on channel 0 or LEFT on channel 7 does nothing. curZoomInDex must
     * be set before startAnim, because startAnim reads it to find the target tile.
     */
    private void onFlingDoOneLeftOrRight(EightMonitorInfo info,int action) {
        LogUtils.e("TAG","action = "+action);
        if (info.channel > 0 && action == RIGHT) {
            curZoomInDex = info.channel - 1;
            startAnim(info.monitorView);
        } else if (info.channel < 7 && action == LEFT) {
            curZoomInDex = info.channel + 1;
            startAnim(info.monitorView);
        }
    }


    /**
     * Gives the target tile full-screen size and zero zoom first, then flips from the current tile
     * to the target inside rlMonitorView with a depth of 100 over 200 ms.
     */
    private void startAnim(EasyMonitorView monitorView) {
        EightMonitorInfo eightMonitorInfo = monitorList.get(curZoomInDex);
        EasyMonitorView monitorView1 = eightMonitorInfo.monitorView;
        ViewGroup.LayoutParams layoutParams = monitorView1.getLayoutParams();
        monitorView1.getMonitor().glRenderer.m_rate = 0.0f;
        layoutParams.width = mScreenHeight;
        layoutParams.height = mScreenWidth;
        monitorView1.setLayoutParams(layoutParams);

        new Rotate3D.Builder(mContext)
                .bindParentView(rlMonitorView)
                .bindPositiveView(monitorView)
                .bindNegativeView(monitorView1)
                .setDepthZ(100)
                .setDuration(200)
                .create()
                .transform();
    }

    /**
     * Set to true when a drag step of over 70 px hits a border.
     */
    private boolean isDistan = false;

    /**
     * Each call moves the picture a fixed 0.04 per axis, whatever the distance, once the distance
     * passes a ±5 dead zone. The border check uses the translations read before the change. Since
     * GestureDetector gives distance as previous minus current position, a finger moving left
     * gives positive distanceX and raises m_transX.
     */
    private void onScrollDoOne(EightMonitorInfo info,MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        GLFrameRenderer glRenderer = info.monitorView.getMonitor().glRenderer;
        float rate = glRenderer.m_rate;
        float m_transX = glRenderer.m_transX;
        float m_transY = glRenderer.m_transY;
        if (distanceX > 5) {
            if (!isBorder(BORDER_LEFT,m_transX,rate)) {
                glRenderer.m_transX += 0.04f;
            } else if (distanceX > 70 && !isDistan) {
                isDistan = true;
            }
        } else if (distanceX < -5) {
            if (!isBorder(BORDER_RIGHT,m_transX,rate)) {
                glRenderer.m_transX -= 0.04f;
            }else if (distanceX < -70 && !isDistan) {
                isDistan = true;
            }
        }


        if (distanceY > 5) {
            if (!isBorder(BORDER_DOWN,m_transY,rate)) {
                glRenderer.m_transY += 0.04f;
            } else if (distanceY > 70 && !isDistan) {
                isDistan = true;
            }
        } else if (distanceY < -5) {
            if (!isBorder(BORDER_UP,m_transY,rate)) {
                glRenderer.m_transY -= 0.04f;
            } else if (distanceY < -70 && !isDistan) {
                isDistan = true;
            }
        }
    }


    /**
     * Scales the translation by 80 and compares it with the zoom rate. Example: rate 2 and
     * translation 0.04 give 3.2, which is at least 2, so the left or down edge is reached. At rate
     * 0 with translation 0, every direction counts as a border, so an unzoomed picture never pans.
     */
    private static boolean isBorder(int action, float currentPoint, float rate) {
        boolean result = false;
        float borderRate = currentPoint * 80f;
        switch (action) {
            case BORDER_LEFT:
                if (borderRate >= rate) {
                    result = true;
                }
                break;
            case BORDER_RIGHT:
                if (borderRate <= -rate) {
                    result = true;
                }
                break;
            case BORDER_UP:
                if (borderRate <= -rate) {
                    result = true;
                }
                break;
            case BORDER_DOWN:
                if (borderRate >= rate) {
                    result = true;
                }
                break;
        }
        return result;
    }
}
