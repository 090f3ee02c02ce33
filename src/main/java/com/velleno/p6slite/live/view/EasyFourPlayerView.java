/*
 * Hosts four camera monitor views in one layout and switches them among three arrangements: one
 * channel at full size, a two-by-two grid, and a scrolling column with a thumbnail strip whose
 * marker follows the scroll position. init wires each monitor's touch handling, then
 * showChannelController dispatches on curType to one of the show methods. Those methods set
 * curType, keep the previous arrangement in preType, relabel the monitors through
 * updateMonitorView and report to the callback. onMeasure then sizes every child from curType.
 * Taps select a channel, double taps toggle single mode, and in single mode drags either change
 * channel or pan a zoomed image.
 */
package com.velleno.p6slite.live.view;

import static com.velleno.p6slite.live.view.EasyFourPlayerView.TYPE_CHANNEL.FOUR_GRID;
import static com.velleno.p6slite.live.view.EasyFourPlayerView.TYPE_CHANNEL.FOUR_LINEAR;
import static com.velleno.p6slite.live.view.EasyFourPlayerView.TYPE_CHANNEL.ONE;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.four.controller.realAndFaker.ptz.FourLivePtz;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.liveview.Rotate3D;

import java.util.ArrayList;
import java.util.List;

public class EasyFourPlayerView extends RelativeLayout {

    /**
     * Swipe direction codes passed from onFlingDoOne to onFlingDoOneLeftOrRight; RIGHT means the
     * finger moved right, which steps to the lower channel.
     */
    private static final int RIGHT = 0;
    private static final int LEFT = 1;
    private static final int UP = 3;
    private static final int DOWN = 4;

    /**
     * Edge identifiers for isBorder: BORDER_LEFT and BORDER_DOWN test the positive translation
     * limit, BORDER_RIGHT and BORDER_UP the negative one.
     */
    private static final int BORDER_UP = 1;
    private static final int BORDER_DOWN = 2;
    private static final int BORDER_LEFT = 3;
    private static final int BORDER_RIGHT = 4;

    /**
     * Holds exactly four entries, added in initView in channel order, so list position equals
     * channel number; createMonitorView, onFlingDoOneLeftOrRight and startAnim rely on
     * get(channel).
     */
    private final List<FourMonitorInfo> monitorList = new ArrayList<>();

    private final Context mContext;
    private OnMonitorViewCallback callback;


    /**
     * Holds one of the TYPE_CHANNEL values. preType keeps the last arrangement that differed from
     * the current one, so a double tap in single mode can return to it.
     */
    private int curType = FOUR_GRID;
    private int preType = FOUR_GRID;

    /**
     * Index 0 to 3 into monitorList; set by taps, double taps, swipes, init and setCurChannel.
     */
    private int curChannel;

    private RelativeLayout rlMonitorView;
    private RelativeLayout rlFourSearch;

    private ImageView imgUp;
    private ImageView imgDown;

    private ImageView img1;
    private ImageView imgSearch;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;

    /**
     * Read in init; showFourLinearChannel derives the column height and marker scale from them, so
     * init has to run before that method.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Touch mode shared by all four monitors' listeners: 1 after a first-finger down sends events
     * to the gesture detector, 2 after a second finger sends them to the pinch detector. It keeps
     * its value until the next down event on any monitor.
     */
    private int mode = 0;

    private boolean isLand = false;
    private boolean isReal = false;
    private FourLivePtz  fourPtz;

    private boolean channelTitleSupported = false;

    /**
     * Pixel height of the four-row column, set in showFourLinearChannel. The scroll listener
     * divides by it, so it stays 0 until column mode has been shown once.
     */
    private int monitorSize = 0;

    /**
     * Cleared by updateImage only after all three frame conversions it needs succeed, so the
     * thumbnails are regenerated on every call until then.
     */
    private boolean isFirst = true;

    private EasyFourMonitorView monitorView1;

    private EasyFourMonitorView monitorView2;

    private EasyFourMonitorView monitorView3;

    private EasyFourMonitorView monitorView4;

    private FourScrollView scrollView;

    /**
     * Visible column height divided by monitorSize; sizes the marker over the thumbnail strip.
     */
    private float scale = 1;

    public EasyFourPlayerView(Context context) {
        this(context, null);
    }

    public void setCallback(OnMonitorViewCallback callback) {
        this.callback = callback;
    }

    public EasyFourPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    private void initView() {
        // Inflates with this view as the parent and attaches the result, so v is this view and
        // each lookup searches the inflated layout.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_four_player_view, this, true);
        rlMonitorView = v.findViewById(R.id.rl_four_monitor_view);
        rlFourSearch = v.findViewById(R.id.rl_four_linear_search);
        imgUp = v.findViewById(R.id.img_up);
        img1 = v.findViewById(R.id.img1);
        img2 = v.findViewById(R.id.img2);
        img3 = v.findViewById(R.id.img3);
        img4 = v.findViewById(R.id.img4);
        imgDown = v.findViewById(R.id.img_down);
        imgSearch = v.findViewById(R.id.img_search);
        scrollView = v.findViewById(R.id.scrollView);
        // Moves the marker over the strip in step with the column: the scroll fraction scrollY /
        // monitorSize is mapped onto a 72dp strip and offset by 18dp. Example: with monitorSize
        // 2400 and scrollY 600 the fraction is 0.25, so the top margin becomes 18dp plus 0.25 ×
        // 72dp, which is 36dp.
        scrollView.setOnScrollListener((scrollX, scrollY, oldScrollX, oldScrollY, isUser) -> {
            RelativeLayout.LayoutParams params = (LayoutParams) imgSearch.getLayoutParams();
            params.topMargin = ((int)((float) scrollY / (float) monitorSize * (float) ScreenUtils.dip2px(mContext, 72)))  + ScreenUtils.dip2px(mContext,18);
            imgSearch.setLayoutParams(params);
        });
        // Arrow buttons jump the column to its top or bottom; the scroll listener then repositions
        // the marker.
        imgUp.setOnClickListener(v1 -> scrollView.fullScroll(FOCUS_UP));
        imgDown.setOnClickListener(v12 -> scrollView.fullScroll(FOCUS_DOWN));
        monitorView1 = v.findViewById(R.id.monitor_view1);
        monitorView2 = v.findViewById(R.id.monitor_view2);
        monitorView3 = v.findViewById(R.id.monitor_view3);
        monitorView4 = v.findViewById(R.id.monitor_view4);
        // The channel number given here must match the list position, because later code looks
        // entries up with monitorList.get(channel).
        monitorList.add(new FourMonitorInfo(0,monitorView1));
        monitorList.add(new FourMonitorInfo(1,monitorView2));
        monitorList.add(new FourMonitorInfo(2,monitorView3));
        monitorList.add(new FourMonitorInfo(3,monitorView4));
    }

    /**
     * Wires touch handling on all four monitors, stores the starting channel and shows either
     * single or grid mode. createMonitorView runs before curChannel is assigned, so its selected
     * state uses the curChannel value held before this call. Screen size is captured here for
     * column mode.
     */
    public void init(int channel, boolean isOneChannel) {
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        for (FourMonitorInfo info : monitorList) {
            createMonitorView(info.channel);
        }
        curChannel = channel;
        // Both branches only set curType and let showChannelController pick the show method.
        if (isOneChannel) {
            curType = ONE;
            showChannelController();
        } else {
            curType = FOUR_GRID;
            showChannelController();
        }
    }

    /**
     * A LivePtz that is not a FourLivePtz makes this cast throw ClassCastException.
     */
    public void initPtzObj(LivePtz ptz) {
        this.fourPtz  = (FourLivePtz) ptz;
    }


    /**
     * Shows only curChannel, at the size onMeasure gives single mode. That monitor is raised with
     * setZOrderMediaOverlay(true) and made visible at both the wrapper and inner Monitor level;
     * the others are lowered and set to GONE at both levels.
     */
    public void showOneChannel() {
        // Records the previous arrangement only when it differs, so repeated calls keep preType
        // pointing at the grid or column the user came from.
        if (curType != ONE) {
            preType = curType;
        }
        curType = ONE;
        // setMonitorSize reads curType, so curType must be assigned first.
        setMonitorSize();
        UIUtils.setVisibility(rlFourSearch, false);
        for (FourMonitorInfo info : monitorList) {
            if (info.channel == curChannel) {
                info.monitorView.getMonitor().setZOrderMediaOverlay(true);
                info.monitorView.setVisibility(VISIBLE);
                info.monitorView.getMonitor().setVisibility(VISIBLE);
                updateMonitorView(info);
            } else {
                info.monitorView.getMonitor().setZOrderMediaOverlay(false);
                info.monitorView.setVisibility(GONE);
                info.monitorView.getMonitor().setVisibility(GONE);
            }
        }
        if (callback != null) {
            callback.onMonitorChanged(curChannel, ONE);
        }
    }

    /**
     * Arranges the monitors two by two. Views 2 to 4 are positioned by rules against the parent
     * edges and monitor_view1, and onMeasure halves the width and height of each child in this
     * mode.
     */
    public void showFourGridChannel() {
        if (curType != FOUR_GRID) {
            preType = curType;
        }
        curType = FOUR_GRID;
        setMonitorSize();
        UIUtils.setVisibility(rlFourSearch, false);
        // view2
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorView2.getLayoutParams();
        // Removes the BELOW rule that column mode puts on view 2, so it can sit beside view 1.
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        monitorView2.setLayoutParams(layoutParams);
        // view3
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) monitorView3.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.monitor_view1);
        monitorView3.setLayoutParams(layoutParams3);
        // view4
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) monitorView4.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams4.addRule(RelativeLayout.BELOW, R.id.monitor_view1);
        monitorView4.setLayoutParams(layoutParams4);

        // Shows both the wrapper views and their inner Monitor views, because showOneChannel hides
        // both levels.
        monitorView1.setVisibility(VISIBLE);
        monitorView2.setVisibility(VISIBLE);
        monitorView3.setVisibility(VISIBLE);
        monitorView4.setVisibility(VISIBLE);
        monitorView1.getMonitor().setVisibility(VISIBLE);
        monitorView2.getMonitor().setVisibility(VISIBLE);
        monitorView3.getMonitor().setVisibility(VISIBLE);
        monitorView4.getMonitor().setVisibility(VISIBLE);

        // Relabels every monitor, since grid mode uses setMonitorNameGrid unless isLand is set.
        for (FourMonitorInfo info : monitorList) {
            updateMonitorView(info);
        }

        if (callback != null) {
            callback.onMonitorChanged(curChannel, FOUR_GRID);
        }
    }

    /**
     * Stacks the four monitors in a scrolling column and shows the thumbnail strip. onMeasure
     * gives each child the screen width and a 16:9 height in this mode, which is what monitorSize
     * totals.
     */
    public void showFourLinearChannel() {
        if (curType != FOUR_LINEAR) {
            preType = curType;
        }
        UIUtils.setVisibility(rlFourSearch, true);
        curType = FOUR_LINEAR;
        setMonitorSize();
        // Column height is four 16:9 rows at screen width, with integer division before the
        // multiplication. Example: a 1080 px wide screen gives 1080 × 9 / 16 = 607 per row and
        // 2428 in total.
        monitorSize = mScreenWidth * 9 / 16 * 4;
        // Visible share of the column: screen height minus 100dp and the status bar, over the
        // column height. Example: 2340 px tall at 3x density with a 90 px status bar gives (2340 −
        // 300 − 90) / 2428 ≈ 0.80.
        scale = (float) (mScreenHeight - ScreenUtils.dip2px(mContext,100) - ScreenUtils.getStatusBarHeight(mContext))/ (float)monitorSize;
        RelativeLayout.LayoutParams params = (LayoutParams) imgSearch.getLayoutParams();
        // The marker takes the same share of the 72dp strip, so marker and strip mirror viewport
        // and column; at 3x density 0.80 × 216 px is about 173 px.
        params.height = (int) ((float)ScreenUtils.dip2px(mContext, 72) * scale);
        // Places the marker at the top of the strip, the position the scroll listener computes for
        // scrollY 0.
        params.topMargin = ScreenUtils.dip2px(mContext,18);
        imgSearch.setLayoutParams(params);

        monitorView1.setVisibility(VISIBLE);
        monitorView2.setVisibility(VISIBLE);
        monitorView3.setVisibility(VISIBLE);
        monitorView4.setVisibility(VISIBLE);
        monitorView1.getMonitor().setVisibility(VISIBLE);
        monitorView2.getMonitor().setVisibility(VISIBLE);
        monitorView3.getMonitor().setVisibility(VISIBLE);
        monitorView4.getMonitor().setVisibility(VISIBLE);

        // view2
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) monitorView2.getLayoutParams();
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.monitor_view1);
        monitorView2.setLayoutParams(layoutParams2);

        // view3
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) monitorView3.getLayoutParams();
        layoutParams3.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.monitor_view2);
        monitorView3.setLayoutParams(layoutParams3);

        // view4
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) monitorView4.getLayoutParams();
        layoutParams3.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams4.addRule(RelativeLayout.BELOW, R.id.monitor_view3);
        monitorView4.setLayoutParams(layoutParams4);


        for (FourMonitorInfo info : monitorList) {
            updateMonitorView(info);
        }

        if (callback != null) {
            callback.onMonitorChanged(curChannel, FOUR_LINEAR);
        }
    }

    /**
     * Returns the list entry for channel after installing its touch handling; init ignores the
     * return value. setTouchAble(false) is called on the inner Monitor, and the listener set here
     * returns true for every event, so these gestures decide what each touch does.
     */
    private FourMonitorInfo createMonitorView(int channel) {
        FourMonitorInfo info = monitorList.get(channel);
        info.monitorView.setSelected(curChannel == channel);
        info.monitorView.mMonitor.setTouchAble(false);
        // Single tap selects the channel, double tap toggles single mode; scroll and fling act
        // only in single mode and return false otherwise.
        GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                updateMonitorSelected(channel);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapClick(channel);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (curType == ONE) {
                    // When the renderer's m_rate is 0 the drag is handled as a channel swipe; any
                    // other rate pans the image instead.
                    float m_rate = info.monitorView.getMonitor().glRenderer.m_rate;
                    LogUtils.e("TAG", "onScroll = " + m_rate);
                    if (m_rate == 0.0f) {
                        onFlingDoOne(e1, e2);
                    } else {
                        onScrollDoOne(info, e1, e2, distanceX, distanceY);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (curType == ONE) {
                    float m_rate = info.monitorView.getMonitor().glRenderer.m_rate;
                    LogUtils.e("TAG", "onFling = " + m_rate);
                    // A fling changes channel only when m_rate is 0; with another rate onScroll
                    // has handled the movement.
                    if (m_rate == 0.0f) {
                        onFlingDoOne(e1, e2);
                    }
                    return true;
                }
                return false;
            }
        });

        // Passes only the direction of each pinch step, with factor > 1 meaning the fingers moved
        // apart, and a fixed 1 as the second argument; the size of the scale factor is not passed
        // on.
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                boolean zoomEnlarge = factor > 1;
                info.monitorView.getMonitor().zoomWithoutMotionEvent(zoomEnlarge, 1);
                return true;
            }
        });

        // After ACTION_DOWN only the gesture detector gets events; after a second finger goes down
        // only the scale detector does, and only in single mode, until the next ACTION_DOWN.
        // Returning true consumes every event, including those neither detector received.
        info.monitorView.setOnTouchListener((v, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = 2;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mode = 1;
                    break;
            }

            if (mode == 1) {
                gestureDetector.onTouchEvent(event);
            }

            if (mode == 2 && curType == ONE) {
                scaleDetector.onTouchEvent(event);
            }
            return true;
        });
        return info;
    }

    /**
     * Set to true by onScrollDoOne when a drag of more than 70 px in one event pushes against an
     * edge.
     */
    private boolean isDistan = false;


    /**
     * Pans the zoomed image by a fixed 0.04 per scroll event on each axis instead of by finger
     * distance, ignoring moves of 5 px or less. GestureDetector reports distance as previous minus
     * current position, so a finger moving left gives a positive distanceX and raises m_transX.
     */
    private void onScrollDoOne(FourMonitorInfo info, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The border checks use the translation read here, at the start of the event, while the
        // writes go straight to the renderer's fields.
        GLFrameRenderer glRenderer = info.monitorView.getMonitor().glRenderer;
        float m_rate = glRenderer.m_rate;
        float m_transX = glRenderer.m_transX;
        float m_transY = glRenderer.m_transY;

        if (distanceX > 5) {
            if (!isBorder(BORDER_LEFT, m_transX, m_rate)) {
                glRenderer.m_transX += 0.04f;
            } else {
                if (distanceX > 70 && !isDistan) {
                    isDistan = true;
                }
            }
        } else if (distanceX < -5) {
            if (!isBorder( BORDER_RIGHT, m_transX, m_rate)) {
                glRenderer.m_transX -= 0.04f;
            } else {
                if (distanceX < -70 && !isDistan) {
                    isDistan = true;
                }
            }
        }

        if (distanceY > 5) {
            if (!isBorder(BORDER_DOWN, m_transY, m_rate)) {
                glRenderer.m_transY += 0.04f;
            } else {
                if (distanceY > 70 && !isDistan) {
                    isDistan = true;
                }
            }
        } else if (distanceY < -5) {
            if (!isBorder(BORDER_UP, m_transY, m_rate)) {
                glRenderer.m_transY -= 0.04f;
            } else {
                if (distanceY < -70 && !isDistan) {
                    isDistan = true;
                }
            }
        }
    }

    /**
     * Compares the translation times 80 with the zoom rate. Example: with rate 4, m_transX goes 0
     * to 0.04 (3.2 < 4, not a border) and then to 0.08 (6.4 ≥ 4, border), so panning stops within
     * one 0.04 step past rate / 80.
     */
    private static boolean isBorder(int type, float cur, float rate) {
        switch (type) {
            case BORDER_LEFT:
                if (80 * cur >= rate) {
                    return true;
                }
                break;
            case BORDER_RIGHT:
                if (80 * cur <= -rate) {
                    return true;
                }
                break;
            case BORDER_UP:
                if (80 * cur <= -rate) {
                    return true;
                }
                break;
            case BORDER_DOWN:
                if (80 * cur >= rate) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Sets one monitor's label. In real mode it also refreshes the PTZ rocker for curChannel, once
     * per call, so the loops elsewhere refresh it four times. Column mode or landscape uses
     * setMonitorName; other cases use setMonitorNameGrid.
     */
    private void updateMonitorView(FourMonitorInfo monitor) {
        if (isReal) {
            if (fourPtz != null) {
                fourPtz.updateRockerView(curChannel);
            }
            // Numbered from 1, so channel 0 shows the string followed by 1.
            String nameChannel =  mContext.getString(R.string.panoramic_gun_machine) + (monitor.channel + 1);
            if (channelTitleSupported) {
                if (curType == FOUR_LINEAR || isLand) {
                    monitor.monitorView.setMonitorName(nameChannel);
                } else {
                    monitor.monitorView.setMonitorNameGrid(nameChannel );
                }
            } else {
                // Without title support, channel 0 gets the tracking string and channels 1 to 3
                // get the panoramic string plus their own index, 1 to 3.
                if (curType == FOUR_LINEAR || isLand) {
                    if (monitor.channel == 0) {
                        monitor.monitorView.setMonitorName(mContext.getString(R.string.tracking_ball_machine));

                    }else {
                        monitor.monitorView.setMonitorName(mContext.getString(R.string.panoramic_gun_machine) + monitor.channel);
                    }
                } else {
                    if (curType == FOUR_GRID) {
                        if (monitor.channel == 0) {
                            monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
                        }else {
                            monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine) + monitor.channel);
                        }
                    } else {
                        if (monitor.channel == 0) {
                            monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
                        }else {
                            monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine) + monitor.channel);
                        }
                    }
                }
            }
        } else {
            // Not real: in column or landscape, channels 0 and 1 get the tracking string and 2 and
            // 3 the panoramic one.
            if (curType == FOUR_LINEAR || isLand) {
                if (monitor.channel == 0 || monitor.channel == 1) {
                    monitor.monitorView.setMonitorName(mContext.getString(R.string.tracking_ball_machine));
                } else {
                    monitor.monitorView.setMonitorName(mContext.getString(R.string.panoramic_gun_machine));
                }
            } else {
                // In the grid only channels 0 and 2 get a label; channels 1 and 3 get an empty
                // one.
                if (curType == FOUR_GRID) {
                    if (monitor.channel == 0) {
                        monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
                    }else if (monitor.channel == 2) {
                        monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine));
                    }else {
                        monitor.monitorView.setMonitorNameGrid("");
                    }
                } else {
                    if (monitor.channel == 0 || monitor.channel == 1) {
                        monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
                    }else {
                        monitor.monitorView.setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine));
                    }
                }
            }
        }
    }

    /**
     * Fills the thumbnail strip from current frames. The channel 0 frame is clipped into a right
     * piece for img1 and a left piece for img2, channels 2 and 3 go to img3 and img4, and channel
     * 1 is not used. Runs only while isFirst is set.
     */
    public void updateImage() {
        if (isFirst) {
            if (monitorList != null && monitorList.size() == 4) {
                Monitor view1 = monitorList.get(0).monitorView.getMonitor();
                Bitmap bitmap = Monitor.convertBitmap(view1.m_yuvDatas, view1.m_width, view1.m_height);

                //View1 -> img1 右边
                //View1 -> img2 左边
                if (bitmap != null) {
                    Bitmap rightBitmap = BitmapUtils.clipRightBitmap(bitmap);
                    Bitmap leftBitmap = BitmapUtils.clipLeftBitmap(bitmap);
                    Glide.with(mContext).load(rightBitmap).into(img1);
                    Glide.with(mContext).load(leftBitmap).into(img2);
                } else {
                    LogUtils.e("TAG", "updateImage =  NULL");
                }

                //View3 -> img3
                Monitor view3 = monitorList.get(2).monitorView.getMonitor();
                Bitmap bitmap3 = Monitor.convertBitmap(view3.m_yuvDatas, view3.m_width, view3.m_height);
                Glide.with(mContext).load(bitmap3).into(img3);

                //View4 -> img4
                Monitor view4 = monitorList.get(3).monitorView.getMonitor();
                Bitmap bitmap4 = Monitor.convertBitmap(view4.m_yuvDatas, view4.m_width, view4.m_height);
                Glide.with(mContext).load(bitmap4).into(img4);


                // isFirst is cleared only when all three conversions returned bitmaps; otherwise
                // the next call rebuilds every thumbnail.
                if (bitmap != null && bitmap3 != null && bitmap4 != null) {
                    isFirst = false;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (isLand) {
            measuredHeight = ScreenUtils.getScreenHeight(mContext);
        }

        int childCount = rlMonitorView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = rlMonitorView.getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) childAt.getLayoutParams();
            if (curType == ONE) {
                layoutParams.width = measuredWidth;
                layoutParams.height = measuredHeight;
            } else if (curType == FOUR_GRID) {
                layoutParams.width = measuredWidth / 2;
                layoutParams.height = measuredHeight / 2;
            } else {
                layoutParams.width = ScreenUtils.getScreenWidth(mContext);
                layoutParams.height = (layoutParams.width * 9) / 16;
            }
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    public int getCurChannel() {
        return curChannel;
    }

    /**
     * Handles a drag as a channel change only when horizontal movement dominates and exceeds 20 px
     * either way; shorter or mostly vertical drags do nothing. It also returns early when
     * DoubleClickAble.isFastDoubleClick() reports true.
     */
    public void onFlingDoOne(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null || DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        float distanceY = e2.getY() - e1.getY();
        float distanceX = e2.getX() - e1.getX();
        int action = -1;
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            //水平方向 滑动切换
            if (distanceX > 20) {
                action = RIGHT;
                onFlingDoOneLeftOrRight(action);
            } else if (distanceX < -20) {
                action = LEFT;
                onFlingDoOneLeftOrRight(action);
            }
        }
    }

    /**
     * Keeps the channel within 0 to 3, so a right swipe on channel 0 or a left swipe on channel 3
     * does nothing. The outgoing view is captured before curChannel changes so startAnim can
     * rotate from it to the new one.
     */
    private void onFlingDoOneLeftOrRight(int action) {
        LogUtils.e("TAG", "action = " + action);
        EasyFourMonitorView monitorView = monitorList.get(curChannel).monitorView;
        if (curChannel > 0 && action == RIGHT) {
            curChannel--;
            startAnim(monitorView);
        } else if (curChannel < 3 && action == LEFT) {
            curChannel++;
            startAnim(monitorView);
        }
    }


    /**
     * Rotates from the outgoing view passed in to the view of the new curChannel over 200 ms at
     * depth 100, then relabels only the new channel. The callback is not notified here.
     */
    private void startAnim(EasyMonitorView monitorView) {
        FourMonitorInfo info = monitorList.get(curChannel);
        EasyFourMonitorView monitorView1 = info.monitorView;
        Rotate3D rotate3D = new Rotate3D.Builder(mContext)
                .bindParentView(rlMonitorView)
                .bindPositiveView(monitorView)
                .bindNegativeView(monitorView1)
                .setDepthZ(100)
                .setDuration(200)
                .create();

        rotate3D.transform();
        updateMonitorView(info);
    }

    /**
     * If already in grid mode this only relabels. Otherwise curType is set before
     * showFourGridChannel, so that method leaves preType unchanged.
     */
    public void showPortraitGridChannel() {
        isLand = false;
        if (curType != FOUR_GRID) {
            curType = FOUR_GRID;
            showFourGridChannel();
        } else {
            for (FourMonitorInfo info : monitorList) {
                updateMonitorView(info);
            }
        }
    }

    /**
     * Same as the portrait case with isLand set, which switches labels to setMonitorName and makes
     * onMeasure use the screen height.
     */
    public void showLandGridChannel() {
        isLand = true;
        if (curType != FOUR_GRID) {
            curType = FOUR_GRID;
            showFourGridChannel();
        } else {
            for (FourMonitorInfo info : monitorList) {
                updateMonitorView(info);
            }
        }
        this.invalidate();
    }

    /**
     * Only portrait single mode passes true to showOneMonitor; landscape single mode and both
     * four-channel modes pass false.
     */
    private void setMonitorSize() {
        for (FourMonitorInfo info : monitorList) {
            if (!isLand && curType == ONE) {
                LogUtils.e("tag", "showOneMonitor : " + info.channel);
                info.monitorView.showOneMonitor(true);
            } else {
                info.monitorView.showOneMonitor(false);
            }
        }
    }

    /**
     * A curType outside the three TYPE_CHANNEL values leaves the view unchanged.
     */
    public void showChannelController() {
        switch (curType) {
            case ONE:
                showOneChannel();
                break;
            case FOUR_GRID:
                showFourGridChannel();
                break;
            case FOUR_LINEAR:
                showFourLinearChannel();
                break;
        }
    }

    /**
     * Calls clearDrawByBitmap on each of the four monitors.
     */
    public void release() {
        for (FourMonitorInfo info : monitorList) {
            info.monitorView.mMonitor.clearDrawByBitmap();
        }
    }

    /**
     * Only stores the flag; labels change at the next updateMonitorView call.
     */
    public void setReal(boolean real) {
        isReal = real;
    }

    /**
     * Relabels all four monitors at once so the new naming scheme is visible without a mode
     * change.
     */
    public void setChannelTitleSupported(boolean channelTitleSupported) {
        this.channelTitleSupported = channelTitleSupported;
        for (FourMonitorInfo info : monitorList) {
            updateMonitorView(info);
        }
        invalidate();
    }

    /**
     * Only stores the flag; unlike showLandGridChannel it relabels nothing, and onMeasure and
     * labels pick it up later.
     */
    public void setLand(boolean land) {
        isLand = land;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this view.
     */
    public List<FourMonitorInfo> getMonitorList() {
        return monitorList;
    }

    /**
     * With the four entries built in initView, this returns the Monitor for curChannel, or null
     * when curChannel is outside 0 to 3.
     */
    public Monitor getCurMonitor() {
        if (monitorList != null && monitorList.size() > curChannel && monitorList.get(curChannel) != null) {
            return monitorList.get(curChannel).monitorView.getMonitor();
        } else if (monitorList.size() == 1) {
            return monitorList.get(0).monitorView.getMonitor();
        }
        return null;
    }

    public int getCurType() {
        return curType;
    }

    /**
     * These values are stored in curType and sent to onMonitorChanged.
     */
    public static class TYPE_CHANNEL {
        public static final int ONE = 1;
        public static final int FOUR_GRID = 4;
        public static final int FOUR_LINEAR = 9;
    }

    //对事件的双击事件进行处理
    public void onDoubleTapClick(int channel) {
        // Column mode ignores double taps. In grid mode the tapped channel opens alone; in single
        // mode the view returns to preType.
        if (curType == FOUR_LINEAR) {
            return;
        }
        curChannel = channel;
        if (curType != ONE) {
            if (channel > 4) {
                ToastUtil.showToast(mContext.getString(R.string.channel_list_null));
                return;
            }
            showOneChannel();
        }else {
          // Example: grid, double tap on channel 2, single mode with preType grid; a second double
          // tap restores the grid with channel 2 still selected.
          curType =  preType;
          showChannelController();
        }
    }

    //点击触发事件
    private void updateMonitorSelected(int channel) {
        // Changes only the selection, not the arrangement; the callback is told a click happened
        // but not which channel.
        curChannel = channel;
        for (FourMonitorInfo info : monitorList) {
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
     * Applies to all four monitors, and isCodeRateVisible reads channel 0's state as the shared
     * value.
     */
    public void showCodeRate(boolean show) {
        for (FourMonitorInfo info : monitorList) {
            info.monitorView.showCodeRate(show);
        }
    }

    public boolean isCodeRateVisible() {
        if (monitorList != null && !monitorList.isEmpty()) {
            return monitorList.get(0).monitorView.isCodeRateVisible();
        }
        return false;
    }

    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }

    /**
     * Brings channel 0 up alone from the grid or from single mode on another channel; column mode
     * and single mode on channel 0 are left unchanged.
     */
    public void showPtz() {
        if (curType == FOUR_GRID || (curType == ONE && curChannel != 0)) {
            setCurChannel(0);
            showOneChannel();
        }
    }

    /**
     * Passes the flag unchanged to all four monitors.
     */
    public void hideMonitorName(boolean visiable) {
        monitorView1.setMonitorNameVisiable(visiable);
        monitorView2.setMonitorNameVisiable(visiable);
        monitorView3.setMonitorNameVisiable(visiable);
        monitorView4.setMonitorNameVisiable(visiable);
    }

    /**
     * Each monitor toggles its own state, so monitors in different states stay out of step.
     */
    public void showOrHideView() {
        monitorView1.hideOrShowMonitor();
        monitorView2.hideOrShowMonitor();
        monitorView3.hideOrShowMonitor();
        monitorView4.hideOrShowMonitor();
    }
}
