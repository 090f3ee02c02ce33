/*
 * A RelativeLayout that shows the channels of one NVR as EasyMonitorView tiles inside a
 * FlowLayout, in grids of 1, 4, 9 or 16 tiles. One of the init overloads builds a tile for every
 * channel, or for every online channel, and registers each tile's Monitor with DevicesManage.
 * Layout changes, double taps, swipes and changeMonitorType all end in showChannelController. That
 * method picks a show method for the current type, which reports the change to the callback, opens
 * or closes streams by diffing against allOpenStreamList, resizes and shows or hides tiles, and
 * pads a short last page with placeholders. mCurPos, curType and preType are shared by every
 * tile's touch handlers, so a gesture on any tile moves the same selection and paging state.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.os.Build;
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
import com.welteren.gcd10000.core.global.DevicesManage;
import com.nex3z.flowlayout.FlowLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.cctv.nvr.callback.OnMonitorViewCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;

import java.util.ArrayList;
import java.util.List;

public class EasyCCTVNvrMonitorView extends RelativeLayout {
    private Context mContext;
    private FlowLayout flowLayout;
    /**
     * Swipe directions: RIGHT means the finger moved right, which pages backward; LEFT pages
     * forward.
     */
    private final static int RIGHT = 0;
    private final static int LEFT = 1;
    /**
     * Edge codes passed to isBorder when panning a zoomed picture.
     */
    private final static int BORDER_UP = 1;
    private final static int BORDER_DOWN = 2;
    private final static int BORDER_LEFT = 3;
    private final static int BORDER_RIGHT = 4;

    private boolean isDistan = false;
    /**
     * One tile per created channel, in creation order; a list index is the "position" that
     * mCurPos, openOrCloseStream and the callbacks use, which differs from the channel number when
     * built from an online list.
     */
    private List<EasyMonitorView> monitorViewList = new ArrayList<EasyMonitorView>();
    /**
     * Placeholder layouts added to fill the current page; they are removed from flowLayout at the
     * start of every addAndRemoveMonitorView call.
     */
    private List<RelativeLayout> monitorNeedRemoveList = new ArrayList<>();

    /**
     * Screen size captured in init; every tile size below is derived from these two values.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    public final static int NVR_TYPE_ONE = 1;
    public final static int NVR_TYPE_FOUR = 4;
    public final static int NVR_TYPE_NINE = 9;
    public final static int NVR_TYPE_HEX = 16;
    /**
     * Channel count reported by the device; paging limits use it, so a page can start past the end
     * of monitorViewList when only online channels were created.
     */
    private int mChannelSize;

    /**
     * Index into monitorViewList of the selected tile (not a channel number); paging can set it to
     * a page start beyond the list size.
     */
    private int mCurPos = 0;


    /**
     * preType remembers the last multi-tile grid so that toggling out of the single view returns
     * to it; showChannelFour, Nine and Hex set both fields.
     */
    private int curType = NVR_TYPE_FOUR;
    private int preType = NVR_TYPE_FOUR;
    /**
     * Fallback returned by getCurMonitor when mCurPos has no tile.
     */
    private Monitor mCloseMonitor;

    public EasyCCTVNvrMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * When true, and the tile renderer's m_rate is 0, drags go to the PTZ listener and a double
     * tap no longer toggles the layout.
     */
    private boolean isShowPtz=false;

    public void setShowPtz(boolean showPtz) {
        isShowPtz = showPtz;
    }

    public EasyCCTVNvrMonitorView(Context context) {
        this(context, null);
    }

    public void setCallback(OnMonitorViewCallback callback) {
        this.callback = callback;
    }

    private OnMonitorViewCallback callback;
    private OnPtzGestureListener onPtzGestureListener;
    /**
     * Reset on each ACTION_DOWN; once the listener returns true, further drag events in the same
     * touch are not forwarded.
     */
    private boolean isPtzGestureHandled;

    /**
     * Receives the start and current events of a drag; returning true stops further calls until
     * the next finger-down.
     */
    public interface OnPtzGestureListener {
        boolean onGesture(MotionEvent event1, MotionEvent event2);
    }

    public void setOnPtzGestureListener(OnPtzGestureListener listener) {
        this.onPtzGestureListener = listener;
    }

    private void initView() {
        // The layout is inflated with attachToRoot true, so its views become children of this
        // RelativeLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_nvr_player_view, this, true);

        flowLayout = view.findViewById(R.id.flow_layout);
        // On API 35+ a resize of flowLayout re-runs the landscape grid sizing, because that sizing
        // reads flowLayout's measured width and height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            flowLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                boolean sizeChanged = (right - left) != (oldRight - oldLeft)
                        || (bottom - top) != (oldBottom - oldTop);
                if (sizeChanged) {
                    updateLandscapeGridSize();
                }
            });
        }
        mCloseMonitor = new Monitor(mContext);
    }

    //更新高度
    public void updateMonitorSize(final int channel, final float liveXYRatio) {
        // Only resizes the single-tile view in portrait. The height keeps the stream's aspect
        // ratio across the full screen width, e.g. width 1080 and ratio 1.5 give 720. The check
        // compares the channel argument with a position.
        if (curType != NVR_TYPE_ONE) return;
        if (channel == mCurPos && !isLand) {
            //更新为全屏观看
            EasyMonitorView monitorView = monitorViewList.get(mCurPos);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            layoutParams.height = (int) (mScreenWidth / liveXYRatio);
            monitorView.setLayoutParams(layoutParams);
        }
    }

    public void changeMonitorType(int type) {
        curType = type;
        // Paging by page starts can leave mCurPos past the list; the single view needs a real
        // tile, so it falls back to position 0.
        if (type == NVR_TYPE_ONE && mCurPos >= monitorViewList.size()) {
            mCurPos = 0;
        }
        showChannelController();
    }

    public int getCurChannel() {
        // With no tile at mCurPos, returns the first channel below mChannelSize that is not in the
        // online list, e.g. 8 channels with online [0,1,2,5] gives 3. If every channel is online,
        // or the list is empty, it returns the position itself.
        if (mCurPos >= monitorViewList.size()) {
            if (mOnlineList != null && mOnlineList.size() > 0) {
                for (int i = 0; i < mChannelSize; i++) {
                    if (!mOnlineList.contains(i)) {
                        return i;
                    }
                }
            }
            return mCurPos;
        }
        return monitorViewList.get(mCurPos).mMonitor.mchannel;
    }

    public int getChannel(int pos) {
        // Positions past the list map to channel 0.
        if (pos >= monitorViewList.size()) return 0;
        return monitorViewList.get(pos).mMonitor.mchannel;
    }

    public int getCurType() {
        return curType;
    }

    public Monitor getCurMonitor() {
        if (mCurPos >= monitorViewList.size()) return mCloseMonitor;
        return monitorViewList.get(mCurPos).getMonitor();
    }

    public void init(DeviceInfo deviceInfo) {
        // A null deviceInfo leaves the view empty. Calling init again appends further tiles to
        // those already present.
        if (null != deviceInfo) {
            int channelSize = deviceInfo.channelSize;
            mScreenWidth = ScreenUtils.getScreenWidth(mContext);
            mScreenHeight = ScreenUtils.getScreenHeight(mContext);
            mChannelSize = channelSize;
            MonitorUtils monitorUtils = new MonitorUtils();
            for (int i = 0; i < channelSize; i++) {
                final EasyMonitorView monitorView = createMonitorView(i);
                monitorViewList.add(monitorView);
                flowLayout.addView(monitorView);
                DevicesManage.getInstance().regAVListener(deviceInfo.getDid(), i, monitorView.getMonitor());
                ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                // Default portrait 2x2 tile: half the screen width at 16:9, e.g. width 1080 gives
                // 540 wide and 1080*9/16=607, /2=303 high.
                layoutParams.width = mScreenWidth / 2;
                layoutParams.height = mScreenWidth * 9 / 16 / 2;
                monitorView.setLayoutParams(layoutParams);
                // Only the first four channels start visible and get a default image, matching the
                // initial four-tile curType.
                if (i < NVR_TYPE_FOUR) {
                    monitorView.show();
                    monitorUtils.setDefaultMonitorImage(monitorView, deviceInfo.getDid(), i);
                } else {
                    monitorView.hide();
                }
            }
        }
    }

    private List<Integer> mOnlineList = new ArrayList<>();

    public void init(DeviceInfo deviceInfo, List<Integer> mOnlineChannelList) {
        if (null != deviceInfo) {
            int channelSize = deviceInfo.channelSize;
            mScreenWidth = ScreenUtils.getScreenWidth(mContext);
            mScreenHeight = ScreenUtils.getScreenHeight(mContext);
            mChannelSize = channelSize;
            // Keeps a copy of the online channels for getCurChannel's fallback.
            mOnlineList.clear();
            mOnlineList.addAll(mOnlineChannelList);
            MonitorUtils monitorUtils = new MonitorUtils();
            int count = 0;
            // Tiles are created only for online channels, so position i holds channel
            // mOnlineChannelList.get(i).
            for (Integer mchannel : mOnlineChannelList) {
                final EasyMonitorView monitorView = createMonitorView(mchannel);
                monitorViewList.add(monitorView);
                flowLayout.addView(monitorView);
                ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                layoutParams.width = mScreenWidth / 2;
                layoutParams.height = mScreenWidth * 9 / 16 / 2;
                monitorView.setLayoutParams(layoutParams);
                DevicesManage.getInstance().regAVListener(deviceInfo.getDid(), mchannel, monitorView.getMonitor());
                // count caps the visible tiles at the first four online channels.
                if (count < NVR_TYPE_FOUR) {
                    count++;
                    monitorUtils.setDefaultMonitorImage(monitorView, deviceInfo.getDid(), mchannel);
                    monitorView.show();
                } else {
                    monitorView.hide();
                }
            }
        }
    }

    /**
     * 创建一个播放模块
     *
     * @param channel 通道号
     */
    private EasyMonitorView createMonitorView(final int channel) {
        final EasyMonitorView monitorView = new EasyMonitorView(mContext);
        // Compares a position with a channel number; the two only coincide when tiles were built
        // for every channel.
        monitorView.setSelected(mCurPos == channel);
        monitorView.mMonitor.setMchannel(channel);
        monitorView.mMonitor.setTouchAble(false);

        // Single taps are confirmed only after the double-tap timeout, so a double tap never also
        // fires onMonitorClick.
        GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                updateMonitorSelected(channel);
                if (callback != null) {
                    callback.onMonitorClick(channel);
                }
                return true;
            }


            @Override
            public boolean onDoubleTap(MotionEvent e) {
                updateMonitorSelected(channel);
                if (!isShowPtz) {
                    onDoubleTapDo();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Checks run in order: PTZ first when m_rate is 0, then in grids any drag pages,
                // and in the single view it pages at m_rate 0 and otherwise pans the picture.
                if (isShowPtz && monitorView.getMonitor().glRenderer.m_rate == 0) {
                    handlePtzGesture(e1, e2);
                    return false;
                }
                if (curType != NVR_TYPE_ONE) {
                    onFlingDoOne(e1, e2);
                } else {
                    float m_rate = monitorView.getMonitor().glRenderer.m_rate;
                    LogUtils.e("TAG", "onScroll = " + m_rate);
                    if (m_rate == 0) {
                        onFlingDoOne(e1, e2);
                    } else {
                        onScrollDoOne(monitorView, e1, e2, distanceX, distanceY);
                    }
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Same routing as onScroll, but the fling velocities are passed to onScrollDoOne
                // in place of distances, so the same 5 and 70 thresholds apply to them.
                if (isShowPtz && monitorView.getMonitor().glRenderer.m_rate == 0) {
                    handlePtzGesture(e1, e2);
                } else if (curType != NVR_TYPE_ONE) {
                    onFlingDoOne(e1, e2);
                } else {
                    float m_rate = monitorView.getMonitor().glRenderer.m_rate;
                    LogUtils.e("TAG", "onScroll = " + m_rate);
                    if (m_rate == 0) {
                        onFlingDoOne(e1, e2);
                    } else {
                        onScrollDoOne(monitorView, e1, e2, velocityX, velocityY);
                    }
                }
                return false;
            }
        });


        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fScale = detector.getScaleFactor();
                // Each scale callback zooms one step in when the factor exceeds 1 and one step out
                // otherwise, whatever the size of the change.
                monitorView.getMonitor().zoomWithoutMotionEvent(fScale > 1.0f, 1);
                return true;
            }
        });
        monitorView.setOnTouchListener((v, event) -> {
            // mode becomes 1 on the first finger and 2 on a second one, and stays 2 until the next
            // ACTION_DOWN, so the rest of a pinch goes only to the scale detector and never pages
            // or pans.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    mode = 2;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    mode = 1;
                    isPtzGestureHandled = false;
                    break;
                }
                default:
                    break;
            }
            if (mode == 1) {
                detector.onTouchEvent(event);
            }
            if (mode == 2) {
                scaleGestureDetector.onTouchEvent(event);
            }
            // Consuming every event keeps the whole touch sequence on this tile so the detectors
            // see matching down and up events.
            return true;
        });
        return monitorView;
    }

    private void handlePtzGesture(MotionEvent e1, MotionEvent e2) {
        if (!isPtzGestureHandled && onPtzGestureListener != null) {
            isPtzGestureHandled = onPtzGestureListener.onGesture(e1, e2);
        }
    }

    /**
     * Shared by all tiles' touch listeners; only the tile receiving the current sequence updates
     * it.
     */
    private int mode = 0;

    public void onFlingDoOne(MotionEvent e1, MotionEvent e2) {
        // A swipe pages only when the horizontal movement dominates and exceeds 20 px, e.g. a move
        // of x 100 to 150 with y changing 10 gives 50 and goes RIGHT (previous page). Calls are
        // skipped while DoubleClickAble.isFastDoubleClick() returns true.
        if (null != e1 && null != e2 && !DoubleClickAble.isFastDoubleClick()) {
            float verticalMinDistance = e2.getY() - e1.getY();
            float horizontalMinDistance = e2.getX() - e1.getX();
            float temp = Math.abs(verticalMinDistance);
            if (Math.abs(horizontalMinDistance) > temp) {
                if (horizontalMinDistance > 20) {
                    onFlingDoOneLeftOrRight(RIGHT);
                } else {
                    if (horizontalMinDistance < -20) {
                        onFlingDoOneLeftOrRight(LEFT);
                    }
                }
            }
        }
    }

    private void onFlingDoOneLeftOrRight(int type) {
        // Grids move whole pages. maxIndex is the last page index, ceil(size/type)-1, e.g. 10
        // channels in four view: 10/4=2 and the remainder is non-zero, so 2 with pages at 0, 4 and
        // 8. From mCurPos 5 (page 1), LEFT sets 8.
        switch (curType) {
            case NVR_TYPE_ONE: {
                // The single view steps one position, bounded by mChannelSize rather than the list
                // size.
                if (type == RIGHT && mCurPos > 0) {
                    mCurPos--;
                } else if (type == LEFT && mCurPos < mChannelSize - 1) {
                    mCurPos++;
                }
                break;
            }
            case NVR_TYPE_FOUR: {
                int index = mCurPos / NVR_TYPE_FOUR;
                int maxIndex = (mChannelSize / NVR_TYPE_FOUR) - (mChannelSize % NVR_TYPE_FOUR == 0 ? 1 : 0);
                if (type == RIGHT && index > 0) {
                    mCurPos = (index - 1) * NVR_TYPE_FOUR;
                } else if (type == LEFT && index < maxIndex) {
                    mCurPos = (index + 1) * NVR_TYPE_FOUR;
                }
                break;
            }
            case NVR_TYPE_NINE: {
                int index = mCurPos / NVR_TYPE_NINE;
                int maxIndex = (mChannelSize / NVR_TYPE_NINE) - (mChannelSize % NVR_TYPE_NINE == 0 ? 1 : 0);
                if (type == RIGHT && index > 0) {
                    mCurPos = (index - 1) * NVR_TYPE_NINE;
                } else if (type == LEFT && index < maxIndex) {
                    mCurPos = (index + 1) * NVR_TYPE_NINE;
                }
                break;
            }
            case NVR_TYPE_HEX: {
                int index = mCurPos / NVR_TYPE_HEX;
                int maxIndex = (mChannelSize / NVR_TYPE_HEX) - (mChannelSize % NVR_TYPE_HEX == 0 ? 1 : 0);
                if (type == RIGHT && index > 0) {
                    mCurPos = (index - 1) * NVR_TYPE_HEX;
                } else if (type == LEFT && index < maxIndex) {
                    mCurPos = (index + 1) * NVR_TYPE_HEX;
                }
                break;
            }
        }
        // Re-applies the layout even when the position did not change at the first or last page.
        showChannelController();
    }

    private void onScrollDoOne(EasyMonitorView monitorView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        GLFrameRenderer glRenderer = monitorView.getMonitor().glRenderer;
        // Moves under 5 are ignored; at a border, a move over 70 sets isDistan. Otherwise each
        // call shifts the picture by a fixed 0.04, whatever the distance.
        int std_dis = 5;
        int big_distance = 70;
        //方向控制
        float scale = 0.04f;
        // Values are read once before any shift, so each axis moves at most one step per call.
        float m_rate = glRenderer.m_rate;
        float m_transX = glRenderer.m_transX;
        float m_transY = glRenderer.m_transY;
        if (distanceX > std_dis) {
            // GestureDetector distances are previous minus current position, so a positive
            // distanceX is a finger moving left and raises m_transX.
            if (isBorder(BORDER_LEFT, m_transX, m_rate)) {
                if (distanceX > big_distance && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transX += scale;
            }
        } else if (distanceX < -std_dis) {
            if (isBorder(BORDER_RIGHT, m_transX, m_rate)) {
                if (distanceX < -big_distance && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transX -= scale;
            }
        }

        //向上为负数distance，向下为正数distance
        if (distanceY > std_dis) {
            if (isBorder(BORDER_DOWN, m_transY, m_rate)) {
                if (distanceY > big_distance && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transY += scale;
            }
        } else if (distanceY < -std_dis) {
            if (isBorder(BORDER_UP, m_transY, m_rate)) {
                if (distanceY < -big_distance && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transY -= scale;
            }
        }
    }

    /**
     * 判断当前是否已达界线
     *
     * @param dr    方向
     * @param trans 变化值
     * @param scale 缩放倍数
     */
    private static boolean isBorder(int dr, float trans, float scale) {
        // The offset is multiplied by 80 and compared with the zoom rate, e.g. rate 2 and m_transX
        // 0.03 give 2.4 >= 2, so the left border is reached; at 0.02 (1.6) another 0.04 step is
        // allowed.
        trans *= 80;
        switch (dr) {
            case BORDER_UP:
                return trans <= -scale;
            case BORDER_DOWN:
                return trans >= scale;
            case BORDER_LEFT:
                return trans >= scale;
            case BORDER_RIGHT:
                return trans <= -scale;
            default:
                return false;
        }
    }

    private void onDoubleTapDo() {
        // Toggles between the single view and the last grid kept in preType.
        if (curType == NVR_TYPE_ONE) {
            curType = preType;
        } else {
            curType = NVR_TYPE_ONE;
        }
        showChannelController();
    }

    private void updateMonitorSelected(int channel) {
        // Highlights only the tile showing that channel and moves mCurPos to its position; if no
        // tile matches, all are cleared and mCurPos keeps its value.
        for (int i = 0; i < monitorViewList.size(); i++) {
            EasyMonitorView monitor = monitorViewList.get(i);
            if (monitor.getMonitor().mchannel == channel) {
                mCurPos = i;
                monitor.setSelected(true);
            } else {
                monitor.setSelected(false);
            }
        }
    }

    private boolean isLand = false;

    public void setLand(boolean isLand) {
        // Only stored; the size takes effect on the next show method or landscape grid update.
        this.isLand = isLand;
    }

    public void showChannelController() {
        // Any other type value does nothing.
        switch (curType) {
            case NVR_TYPE_ONE: {
                showChannelOne();
                break;
            }
            case NVR_TYPE_FOUR: {
                showChannelFour();
                break;
            }
            case NVR_TYPE_NINE: {
                showChannelNine();
                break;
            }
            case NVR_TYPE_HEX: {
                showChannelHex();
                break;
            }
        }
    }

    public void showChannelOne() {
        curType = NVR_TYPE_ONE;
        // Not needed for correctness, since openOrCloseStream clears this list again first.
        needOpenStreamList.clear();
        if (callback != null) {
            // The callback runs before streams are switched, with the position, type and channel
            // as they are at entry.
            callback.onMonitorChanged(mCurPos, curType, getCurChannel());
        }
        //处理流
        openOrCloseStream(mCurPos, 1);
        //正常显示
        for (int i = 0; i < monitorViewList.size(); i++) {
            EasyMonitorView monitorView = monitorViewList.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            // Every tile is made to fill the parent, but only the one at mCurPos is shown. If
            // mCurPos has no tile, all are hidden and one placeholder is added.
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            monitorView.setLayoutParams(layoutParams);
            if (mCurPos == i) {
                monitorView.show();
            } else {
                monitorView.hide();
            }
        }
        addAndRemoveMonitorView(mCurPos, 1);
    }

    public void showChannelFour() {
        curType = preType = NVR_TYPE_FOUR;
        if (callback != null) {
            callback.onMonitorChanged(mCurPos, NVR_TYPE_FOUR, getCurChannel());
        }

        // Rounds down to the first position of the page, e.g. mCurPos 6 gives 4.
        int basePosition = (mCurPos / NVR_TYPE_FOUR) * NVR_TYPE_FOUR;
        //处理流
        openOrCloseStream(basePosition, NVR_TYPE_FOUR);
        //正常显示
        for (int i = 0; i < monitorViewList.size(); i++) {
            EasyMonitorView monitorView = monitorViewList.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            // In landscape the width is derived from mScreenHeight and the height from
            // mScreenWidth, without the 16:9 ratio; on API 35+ updateLandscapeGridSize then
            // overrides these sizes.
            if (isLand) {
                layoutParams.width = mScreenHeight / 2;
                layoutParams.height = mScreenWidth / 2;
            } else {
                layoutParams.width = mScreenWidth / 2;
                layoutParams.height = mScreenWidth * 9 / 16 / 2;
            }
            monitorView.setLayoutParams(layoutParams);
            // Tiles outside the page are hidden but keep their layout params, so only visibility
            // changes when paging.
            if (i >= basePosition && i < basePosition + NVR_TYPE_FOUR) {
                monitorView.show();
            } else {
                monitorView.hide();
            }
        }
        addAndRemoveMonitorView(basePosition, NVR_TYPE_FOUR);
    }

    private void showChannelNine() {
        curType = preType = NVR_TYPE_NINE;
        if (callback != null) {
            callback.onMonitorChanged(mCurPos, NVR_TYPE_NINE, getCurChannel());
        }
        // E.g. mCurPos 10 gives page start 9 in the nine-tile grid.
        int basePosition = (mCurPos / NVR_TYPE_NINE) * NVR_TYPE_NINE;
        //处理流
        openOrCloseStream(basePosition, NVR_TYPE_NINE);
        //正常显示
        for (int i = 0; i < monitorViewList.size(); i++) {
            EasyMonitorView monitorView = monitorViewList.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            if (isLand) {
                layoutParams.width = mScreenHeight / 3;
                layoutParams.height = mScreenWidth / 3;
            } else {
                layoutParams.width = mScreenWidth / 3;
                layoutParams.height = mScreenWidth * 9 / 16 / 3;
            }
            monitorView.setLayoutParams(layoutParams);
            if (i >= basePosition && i < basePosition + NVR_TYPE_NINE) {
                monitorView.show();
            } else {
                monitorView.hide();
            }
        }
        addAndRemoveMonitorView(basePosition, NVR_TYPE_NINE);
    }

    private List<Integer> allOpenStreamList = new ArrayList<>();
    private List<Integer> needOpenStreamList = new ArrayList<>();

    private void openOrCloseStream(int startPosition, int type) {
        // Works on positions, not channel numbers. Only positions below both mChannelSize and the
        // list size are wanted, and only those not already open get onOpenStream.
        needOpenStreamList.clear();
        for (int i = startPosition; i < startPosition + type; i++) {
            if (i < mChannelSize && i < monitorViewList.size()) {
                needOpenStreamList.add(i);
                //打开
                if (!allOpenStreamList.contains(i)) {
                    if (callback != null) {
                        callback.onOpenStream(monitorViewList.get(i), i);
                    }
                }
            }
        }
        //关闭不需要打开的流，回收流资源
        for (Integer closeChannel : allOpenStreamList) {
            if (!needOpenStreamList.contains(closeChannel)) {
                if (callback != null) {
                    callback.onCloseStream(closeChannel);
                }
            }
        }
        // Replaces the record so the next call diffs against exactly what is open now.
        allOpenStreamList.clear();
        allOpenStreamList.addAll(needOpenStreamList);
    }

    private void showChannelHex() {
        curType = preType = NVR_TYPE_HEX;
        if (callback != null) {
            callback.onMonitorChanged(mCurPos, NVR_TYPE_HEX, getCurChannel());
        }
        // E.g. mCurPos 20 gives page start 16 in the sixteen-tile grid.
        int basePosition = (mCurPos / NVR_TYPE_HEX) * NVR_TYPE_HEX;
        //处理流
        openOrCloseStream(basePosition, NVR_TYPE_HEX);
        //正常显示
        for (int i = 0; i < monitorViewList.size(); i++) {
            EasyMonitorView monitorView = monitorViewList.get(i);
            ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
            if (isLand) {
                layoutParams.width = mScreenHeight / 4;
                layoutParams.height = mScreenWidth / 4;
            } else {
                layoutParams.width = mScreenWidth / 4;
                layoutParams.height = mScreenWidth * 9 / 16 / 4;
            }
            monitorView.setLayoutParams(layoutParams);
            if (i >= basePosition && i < basePosition + NVR_TYPE_HEX) {
                monitorView.show();
            } else {
                monitorView.hide();
            }
        }
        addAndRemoveMonitorView(basePosition, NVR_TYPE_HEX);
    }

    /**
     * 音频切换更新
     */
    public void updateSpeakChange() {
        // Same toggle as a double tap: single view to preType, or any grid to single.
        if (curType == NVR_TYPE_ONE) {
            curType = preType;
        } else {
            curType = NVR_TYPE_ONE;
        }
        showChannelController();
    }

    /**
     * 空白占位布局处理
     *
     * @param basePosition 起始坐标
     * @param type         当前模式
     */
    private void addAndRemoveMonitorView(int basePosition, int type) {
        // Old placeholders must go first, otherwise they would pile up after the tiles on every
        // layout change.
        for (int i = 0; i < monitorNeedRemoveList.size(); i++) {
            flowLayout.removeView(monitorNeedRemoveList.get(i));
        }
        monitorNeedRemoveList.clear();

        int count = 0; //需要添加的数量
        // Counts empty cells on the page, e.g. 10 tiles in four view at start 8 gives 8+4-10=2; a
        // start at or past the list end fills the whole page.
        if (basePosition < monitorViewList.size()) {
            if (basePosition + type > monitorViewList.size()) { //超出大小，需要填充的数量为 当前坐标+当前显示模式类型 - 实际列表大小
                count = (basePosition + type - monitorViewList.size());
            }
        } else {
            count = type;
        }
        for (int i = 0; i < count; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            relativeLayout.setBackground(mContext.getDrawable(R.drawable.bg_monitor_not_open_stream));
            //手势监听器
            GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (callback != null) {
                        callback.onMonitorClick(-1);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    onFlingDoOne(e1, e2);
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    onFlingDoOne(e1, e2);
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });
            relativeLayout.setOnTouchListener((v, event) -> {
                detector.onTouchEvent(event);
                return true;
            });
            monitorNeedRemoveList.add(relativeLayout);
            // addView appends, so placeholders follow every real tile and fill the end of the
            // current page.
            flowLayout.addView(relativeLayout);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // The single-view placeholder is screen width at 16:9 rather than MATCH_PARENT like
            // the tiles.
            if (type == 1) {
                layoutParams.width = mScreenWidth;
                layoutParams.height = mScreenWidth * 9 / 16;
            } else if (type == 4) {
                if (isLand) {
                    layoutParams.width = mScreenHeight / 2;
                    layoutParams.height = mScreenWidth / 2;
                } else {
                    layoutParams.width = mScreenWidth / 2;
                    layoutParams.height = mScreenWidth * 9 / 16 / 2;
                }
            } else if (type == 9) {
                if (isLand) {
                    layoutParams.width = mScreenHeight / 3;
                    layoutParams.height = mScreenWidth / 3;
                } else {
                    layoutParams.width = mScreenWidth / 3;
                    layoutParams.height = mScreenWidth * 9 / 16 / 3;
                }
            } else if (type == 16) {
                if (isLand) {
                    layoutParams.width = mScreenHeight / 4;
                    layoutParams.height = mScreenWidth / 4;
                } else {
                    layoutParams.width = mScreenWidth / 4;
                    layoutParams.height = mScreenWidth * 9 / 16 / 4;
                }
            }
            relativeLayout.setLayoutParams(layoutParams);
        }
        // Runs last so placeholders are sized together with the visible tiles in landscape on API
        // 35+.
        updateLandscapeGridSize();
    }

    /**
     * Android 15+ 横屏时按显示模式强制设置规整的宫格尺寸。
     */
    private void updateLandscapeGridSize() {
        // Runs only on API 35+ in landscape; the single view leaves columns at 0 and returns.
        // Sizing waits until flowLayout has a positive inner size, which the layout-change
        // listener supplies later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && isLand) {
            int columns = 0;
            if (curType == NVR_TYPE_FOUR) {
                columns = 2;
            } else if (curType == NVR_TYPE_NINE) {
                columns = 3;
            } else if (curType == NVR_TYPE_HEX) {
                columns = 4;
            }
            int availableWidth = flowLayout.getWidth() - flowLayout.getPaddingLeft() - flowLayout.getPaddingRight();
            int availableHeight = flowLayout.getHeight() - flowLayout.getPaddingTop() - flowLayout.getPaddingBottom();
            if (columns <= 0 || availableWidth <= 0 || availableHeight <= 0) {
                return;
            }
            int visibleIndex = 0;
            // Children whose visibility is GONE take no cell, so tiles and placeholders of the
            // current page are numbered in order into a square grid of columns by columns.
            for (int i = 0; i < flowLayout.getChildCount(); i++) {
                View child = flowLayout.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                int col = visibleIndex % columns;
                int row = visibleIndex / columns;
                // Edges are computed by multiplying before dividing, so rounding spreads evenly
                // and the cells add up exactly, e.g. width 2000 in 3 columns gives edges 0, 666,
                // 1333 and 2000.
                int left = availableWidth * col / columns;
                int right = availableWidth * (col + 1) / columns;
                int top = availableHeight * row / columns;
                int bottom = availableHeight * (row + 1) / columns;
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                int width = right - left;
                int height = bottom - top;
                // Unchanged sizes are skipped so this method, also called from the layout-change
                // listener, does not request another layout pass needlessly.
                if (layoutParams.width != width || layoutParams.height != height) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    child.setLayoutParams(layoutParams);
                }
                visibleIndex++;
            }
        }
    }

    /**
     * Returns the live list; changes made by a caller affect this view's positions.
     */
    public List<EasyMonitorView> getMonitorViewList() {
        return monitorViewList;
    }
}
