/*
 * Lays out and drives one or more EasyMonitorView tiles for a single device id inside a parent
 * ViewGroup. Subclasses build the layout in init and showMonitorView and supply getRealMonitorMap.
 * This base class wires each tile's touches, through createMonitorView, into selection,
 * double-tap, pinch zoom, and either panning of the rendered frame or a swipe that becomes a PTZ
 * direction on the listener. It also binds each tile's Monitor to a channel and registers or
 * unregisters it as an AV listener with DevicesManage. The tap and label helpers read the shared
 * curChannel, monitorViews and name flags.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyFourMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.liveview.Rotate3D;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseMonitorController {
    protected Context mContext;
    protected ViewGroup mParent;
    protected OnMonitorListener listener;
    /**
     * Device id used in every DevicesManage register and unregister call, and passed to
     * MonitorUtils for default images.
     */
    protected String mDid;
    /**
     * When false, showMonitorViewName writes no name and only hides the title of
     * EasyFourMonitorView tiles.
     */
    protected boolean isShowMonitorName;
    /**
     * Screen size is read once in the constructor and is not refreshed afterwards.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * Type code for setOtherData, which does nothing in this base class.
     */
    public static final int OTHER_DATA_TYPE_PTZ = 1;
    public static final String CLIP_LEFT = "left";
    public static final String CLIP_RIGHT = "right";
    public static final String CLIP_NULL = "";
    /**
     * Direction codes that the swipe handlers pass to onPtzChanged; RIGHT is 0, so a listener
     * cannot use 0 to mean "no direction".
     */
    public static final int RIGHT = 0;
    public static final int LEFT = 1;
    public static final int UP = 2;
    public static final int DOWN = 3;
    protected MonitorUtils monitorUtils;
    /**
     * Stays portrait linear until setMonitorPosition is called.
     */
    protected EasyAiotMonitorView.MonitorPosition mMonitorPosition = EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR;
    /**
     * Tiles by position; onClickMonitor compares the list index with the same position i that
     * createMonitorView captured, so the order of this list must match those indexes.
     */
    protected List<EasyMonitorView> monitorViews = new ArrayList<>();
    /**
     * Index into monitorViews for the current tile; nothing in this class changes it, and
     * getCurMonitor needs it to be within the list size.
     */
    protected int curChannel = 0;
    /**
     * Chooses between setMonitorName and setOnlyMonitorName in showMonitorViewName; set by the two
     * tip toggles.
     */
    protected boolean isShowNamed = false;

    /**
     * Only stores the arguments and captures the screen size; no tiles exist until a subclass's
     * init runs.
     */
    public BaseMonitorController(Context context, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        this.mContext = context;
        this.mParent = parent;
        this.listener = listener;
        this.mDid = did;
        this.isShowMonitorName = isShowMonitorName;
        mWidth = ScreenUtils.getScreenWidth(mContext);
        mHeight = ScreenUtils.getScreenHeight(mContext);
        monitorUtils = new MonitorUtils();
    }

    /**
     * Hook for subclasses; the base class ignores the map.
     */
    public void updateNameMap(Map<Integer, String> nameMap) {
    }


    public abstract Map<Integer, EasyMonitorView> getRealMonitorMap();

    /**
     * Wraps the subclass map's values in a new ArrayList, so adding to or removing from the result
     * leaves the map unchanged; the order follows the map's iteration order.
     */
    public List<EasyMonitorView> getOnlineMonitorViews(){
        return new ArrayList<>(getRealMonitorMap().values());
    }

    public abstract void init();

    public abstract void showMonitorView();

    /**
     * Same as the three-argument form with a null message.
     */
    public void fakerMonitorStatus(int channel, EasyAiotMonitorView.FakerMonitorStatus status) {
        fakerMonitorStatus(channel, status, null);
    }

    public void onDoubleClickMonitor(int channel) {

    }

    /**
     * Marks only the tile at pos as selected, and only if shouldShowSelected allows it, and
     * deselects every other tile; the listener hears once, with the tapped tile. A pos outside the
     * list deselects all tiles and notifies no one.
     */
    public void onClickMonitor(int pos) {
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            if (pos == i) {
                easyMonitorView.setSelected(shouldShowSelected());
                if (listener != null) {
                    listener.onMonitorClicked(easyMonitorView);
                }
            } else {
                easyMonitorView.setSelected(false);
            }
        }
    }

    /**
     * Hook for subclasses; the base class ignores all statuses.
     */
    public void fakerMonitorStatus(int channel, EasyAiotMonitorView.FakerMonitorStatus status, String msg) {

    }

    /**
     * Builds a tile whose gestures are read by the detectors created here, with position i
     * captured by every callback; it starts selected only when i equals curChannel and selection
     * display is allowed.
     */
    public EasyMonitorView createMonitorView(final int i) {
        final EasyMonitorView monitorView = new EasyMonitorView(mContext);
        monitorView.getMonitor().setTouchAble(false);
        monitorView.setSelected(shouldShowSelected() && i == curChannel);
        GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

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
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Android passes scroll distances, not velocities, in these two arguments, so for
                // drags onMonitorFling compares per-event distances against the velocity
                // threshold.
                return onMonitorFling(monitorView, i, e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onMonitorFling(monitorView, i, e1, e2, velocityX, velocityY);
            }
        });
        ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the direction of the scale factor reaches the Monitor: 1.2 gives isBigger
                // true, while 0.9 or exactly 1.0 give false, always with a step of 1.
                float indes = detector.getScaleFactor();
                boolean isBigger = indes > 1;
                monitorView.getMonitor().zoomWithoutMotionEvent(isBigger, 1);
                return true;
            }
        });
        // Both detectors see every event, and returning true keeps the whole touch stream on this
        // tile.
        monitorView.setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            // With two or more fingers down, the parent chain is told not to intercept, so a
            // scrolling parent cannot take over a pinch.
            if (event.getPointerCount() > 1) {
                monitorView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        });
        return monitorView;

    }

    /**
     * Subclasses override this to return false when no selection highlight should be drawn.
     */
    protected boolean shouldShowSelected() {
        return true;
    }

    /**
     * In this base class the real channel is the same as the position; subclasses can map them
     * differently.
     */
    protected int getCurRealChannel() {
        return curChannel;
    }

    public int getCurPos() {
        return curChannel;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty or curChannel is outside it.
     */
    protected Monitor getCurMonitor() {
        return monitorViews.get(curChannel).getMonitor();
    }

    /**
     * Always the first tile; throws IndexOutOfBoundsException when no tiles exist.
     */
    protected Monitor getBaseMonitor() {
        return monitorViews.get(0).getMonitor();
    }

    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition position) {
        this.mMonitorPosition = position;
    }

    public EasyAiotMonitorView.MonitorPosition getMonitorPosition() {
        return mMonitorPosition;
    }


    /**
     * Stops frame delivery and resets the frame data, but unlike clearMonitor it leaves the last
     * drawn picture on screen.
     */
    public void clearMonitorNotClearDraw(EasyMonitorView monitorView, int mChannel) {
        DevicesManage.getInstance().unregAVListener(mDid, mChannel, monitorView.getMonitor());
        monitorView.setFakerOSD("");
        monitorView.getMonitor().NotDataTime = 0;
        monitorView.getMonitor().m_yuvDatas = null;
    }

    /**
     * Unregisters first, so no new frame arrives between the reset and the clearDrawByBitmap call.
     */
    public void clearMonitor(EasyMonitorView monitorView, int mChannel) {
        DevicesManage.getInstance().unregAVListener(mDid, mChannel, monitorView.getMonitor());
        monitorView.setFakerOSD("");
        monitorView.getMonitor().NotDataTime = 0;
        monitorView.getMonitor().m_yuvDatas = null;
        monitorView.getMonitor().clearDrawByBitmap();
    }

    public void updateObsMonitor(boolean isFakerRelease) {

    }

    /**
     * An m_rate of exactly 0 makes the gesture a swipe that is checked for PTZ; any other value
     * pans the frame through onScrollDoOne and always consumes the event.
     */
    public boolean onMonitorFling(EasyMonitorView monitorView, int pos, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float m_rate = monitorView.getMonitor().glRenderer.m_rate;
        LogUtils.e("TAG", "onMonitorFling = " + m_rate);
        if (m_rate == 0) {
            return monitorTouchEvent(monitorView, pos, e1, e2, velocityX, velocityY);
        } else {
            onScrollDoOne(monitorView, e1, e2, velocityX, velocityY);
        }
        return true;
    }

    /**
     * The larger axis decides the direction, and a tie goes to the vertical branch. The distance
     * and velocity must both exceed 100. Example: diffX -150, diffY 40 and velocityX -800 go
     * horizontal, then left. Returns false when under the thresholds, so the event is not handled.
     */
    private boolean monitorTouchEvent(EasyMonitorView monitorView, int pos, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    Log.e("TAG", " onFling  onSwipeRight");
                    onSwipeRight(monitorView, pos);
                } else {
                    Log.e("TAG", " onFling  onSwipeLeft");
                    onSwipeLeft(monitorView, pos);
                }
                result = true;
            }
        } else if (Math.abs(diffY) > SWIPE_THRESHOLD
                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            // Screen Y grows downward, so a positive diffY is a downward swipe.
            if (diffY > 0) {
                Log.e("TAG", " onFling  onSwipeBottom");
                onSwipeDown(monitorView, pos);
            } else {
                Log.e("TAG", " onFling  onSwipeTop");
                onSwipeUp(monitorView, pos);
            }
            result = true;
        }
        return result;
    }

    // 判断放大后的画面是否已经边界
    private static boolean isBorder(int type, float m_transX, float m_rate) {
        // The translation is multiplied by 80 and compared with plus or minus m_rate. For example,
        // m_rate 2 and translation 0.03 give 2.4 >= 2, so LEFT and DOWN report a border, while UP
        // and RIGHT need translation*80 <= -2. Any other type returns false.
        switch (type) {
            case BORDER_UP:
                if (m_transX * 80 <= -m_rate) {
                    return true;
                }
                break;
            case BORDER_DOWN:
                if (m_transX * 80 >= m_rate) {
                    return true;
                }
                break;
            case BORDER_LEFT:
                if (m_transX * 80 >= m_rate) {
                    return true;
                }
                break;
            case BORDER_RIGHT:
                if (m_transX * 80 <= -m_rate) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Private codes used only between onScrollDoOne and isBorder.
     */
    private static final int BORDER_UP = 1;
    private static final int BORDER_DOWN = 2;
    private static final int BORDER_LEFT = 3;
    private static final int BORDER_RIGHT = 4;

    private boolean isDistan = false;

    /**
     * Each axis is handled on its own, and motion of 5 or less on an axis is ignored. Otherwise
     * the renderer's translation moves by a fixed 0.04 per event, whatever the magnitude, unless
     * isBorder blocks it. Example: m_rate 2, m_transX 0.02 (1.6 < 2) and x 12 give 0.06; the next
     * event gives 4.8 >= 2, so it stops.
     */
    private void onScrollDoOne(EasyMonitorView monitorView, MotionEvent e1, MotionEvent e2, float x, float y) {
        GLFrameRenderer glRenderer = monitorView.getMonitor().glRenderer;
        float m_rate = glRenderer.m_rate;
        float m_transX = glRenderer.m_transX;
        float m_transY = glRenderer.m_transY;
        if (x > 5) {
            if (isBorder(BORDER_LEFT, m_transX, m_rate)) {
                if (x > 70 && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transX = m_transX + 0.04f;
            }
        } else if (x < -5) {
            if (isBorder(BORDER_RIGHT, m_transX, m_rate)) {
                if (x < -70 && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transX = m_transX - 0.04f;
            }
        }
        if (y > 5) {
            if (isBorder(BORDER_DOWN, m_transY, m_rate)) {
                if (y > 70 && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transY = m_transY + 0.04f;
            }
        } else if (y < -5) {
            if (isBorder(BORDER_UP, m_transY, m_rate)) {
                if (y < -70 && !isDistan) {
                    isDistan = true;
                }
            } else {
                glRenderer.m_transY = m_transY - 0.04f;
            }
        }
    }


    /**
     * Shared by the distance and velocity checks in monitorTouchEvent; the units are pixels, and
     * for flings pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Only the tile at position 0 drives PTZ, in all four swipe handlers; swipes on other tiles
     * are still reported as handled but tell the listener nothing.
     */
    public void onSwipeRight(EasyMonitorView monitorView, int pos) {
        if (listener != null && pos == 0) {
            listener.onPtzChanged(monitorView, RIGHT);
        }
    }

    public void onSwipeLeft(EasyMonitorView monitorView, int pos) {
        if (listener != null && pos == 0) {
            listener.onPtzChanged(monitorView, LEFT);
        }
    }

    public void onSwipeUp(EasyMonitorView monitorView, int pos) {
        if (listener != null && pos == 0) {
            listener.onPtzChanged(monitorView, UP);
        }
    }

    public void onSwipeDown(EasyMonitorView monitorView, int pos) {
        if (listener != null && pos == 0) {
            listener.onPtzChanged(monitorView, DOWN);
        }
    }


    /**
     * DID and channel are set on the Monitor before it is registered, so the Monitor is bound
     * before frames for that channel start. A null view does nothing.
     */
    public void refreshRealMonitor(int mChannel, EasyMonitorView monitorView) {
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(mChannel);
            DevicesManage.getInstance().regAVListener(mDid, mChannel, monitorView.getMonitor());
        }
    }

    /**
     * Only unregisters; the frame data and the drawn picture stay as they are.
     */
    public void release(EasyMonitorView mEasyMonitorView, Integer mChannel) {
        if (mEasyMonitorView != null) {
            DevicesManage.getInstance().unregAVListener(mDid, mChannel, mEasyMonitorView.getMonitor());
        }
    }


    /**
     * Chooses between the two setters by isShowNamed; when names are disabled, only
     * EasyFourMonitorView tiles change.
     */
    protected void showMonitorViewName(EasyMonitorView monitorView, String name) {
        if (isShowMonitorName) {
            if (isShowNamed) {
                monitorView.setMonitorName(name);
            } else {
                monitorView.setOnlyMonitorName(name);
            }
        } else {
            if (monitorView instanceof EasyFourMonitorView) {
                ((EasyFourMonitorView) monitorView).hideTitle();
            }
        }
    }

    /**
     * A 3D flip on mParent from positiveView to negativeView, with depth 100 and duration 200.
     */
    protected void startAnim(EasyMonitorView positiveView, EasyMonitorView negativeView) {
        new Rotate3D.Builder(mContext)
                .bindParentView(mParent)
                .bindPositiveView(positiveView)
                .bindNegativeView(negativeView)
                .setDepthZ(100)
                .setDuration(200)
                .create()
                .transform();
    }


    /**
     * The default image is applied when there is no listener or the listener allows it, and only
     * while monitorUtils exists.
     */
    protected void setDefaultMonitorImage(EasyMonitorView monitorView, int mChannel) {
        if (listener == null || listener.isCanShowDefaultImage()) {
            if (monitorUtils != null) {
                monitorUtils.setDefaultMonitorImage(monitorView, mDid, mChannel);
            }
        }
    }

    /**
     * Same gate as the two-argument form, and it passes the isFaker flag on to MonitorUtils.
     */
    protected void setDefaultMonitorImage(EasyMonitorView monitorView, int mChannel, boolean isFaker) {
        if (listener == null || listener.isCanShowDefaultImage()) {
            if (monitorUtils != null) {
                monitorUtils.setDefaultMonitorImage(monitorView, mDid, mChannel, isFaker);
            }
        }
    }

    public void refreshPtz(int mChannel, boolean isLive) {
    }

    public void setOtherData(int mChannel, int type, String data) {
    }

    /**
     * Stores the flag so that later showMonitorViewName calls pick the matching setter, then
     * toggles both code rate and name on every tile.
     */
    public void showOrHideTips(boolean isNamed) {
        this.isShowNamed = isNamed;
        for (EasyMonitorView easyMonitorView : monitorViews) {
            easyMonitorView.showCodeRate(isNamed);
            easyMonitorView.showMonitorName(isNamed);
        }
    }

    /**
     * Like showOrHideTips, but leaves the code-rate display untouched.
     */
    public void showMonitorName(boolean isNamed) {
        this.isShowNamed = isNamed;
        for (EasyMonitorView easyMonitorView : monitorViews) {
            easyMonitorView.showMonitorName(isNamed);
        }
    }
}
