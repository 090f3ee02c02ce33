/*
 * Lays out eight monitor views for one device, with each of its four channels shown across two
 * views. Even-indexed views are set to channel i/2 with the "right" clip under that channel's own
 * listener id; odd-indexed views are set to the same channel with the "left" clip under listener
 * ids 10002 to 10005. init builds and registers the views, and every later layout change goes
 * through setMonitorPosition, which stores the mode and calls showMonitorView to resize and show
 * or hide views. curPos, prePos and mapClick are shared by the double-click, swipe and status
 * handlers to track the focused view, the view a landscape swipe came from, and the enlarged view
 * in the upper (0 to 3) and lower (4 to 7) groups.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView.FakerMonitorStatus;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView.MonitorPosition;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class FakerEightMonitorController extends BaseMonitorController {


    /**
     * Container inside the inflated layout that holds all eight views in index order.
     */
    protected ViewGroup monitorViewGroupDown;
    /**
     * Index (0 to 7) of the view that single-view modes enlarge; double-clicks, swipes and
     * setOtherData set it.
     */
    protected int curPos = 0;
    /**
     * View a landscape swipe moved away from, or -1 when there was none; showLandscapeOne animates
     * only when it is 0 or more.
     */
    protected int prePos = -1;

    /**
     * Enlarged view index per group, keyed "up" for views 0 to 3 and "down" for views 4 to 7; -1
     * means the group is shown at half width.
     */
    private Map<String, Integer> mapClick = new HashMap<>();

    public FakerEightMonitorController(Context context, ViewGroup parent, String did, boolean isShowNamed, OnMonitorListener listener) {
        super(context, parent, did, isShowNamed, listener);
    }

    @Override
    public void init() {
        // Both groups start with nothing enlarged, which showPortraitOne reads as "restore to half
        // width".
        mapClick.put("up", -1);
        mapClick.put("down", -1);

        // With attachToRoot true, inflate returns mParent, so the lookup searches the parent's
        // whole tree for the container.
        monitorViewGroupDown = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_aiot_four_monitor_view, mParent, true).findViewById(R.id.flow_layout_down);

        for (int i = 0; i < 8; i++) {
            EasyMonitorView easyMonitorView = createMonitorView(i);
            easyMonitorView.getMonitor().setDID(mDid);
            monitorViewGroupDown.addView(easyMonitorView);
            monitorViews.add(easyMonitorView);

            // Views 2k and 2k+1 both get channel k's default image and differ only in the flag;
            // for example i = 5 gives channel 2 with true.
            if (i % 2 == 0) {
                setDefaultMonitorImage(easyMonitorView, i / 2, false);
            } else {
                setDefaultMonitorImage(easyMonitorView, i / 2, true);
            }
        }

        // Must follow the loop, because regMonitor walks the filled monitorViews list by index.
        regMonitor();
        // 设置默认模式
        setMonitorPosition(MonitorPosition.MONITOR_PORTRAIT_GRID);
    }


    private void regMonitor() {
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            // Even views take their own channel: view 6 becomes channel 3 and registers under id
            // 3.
            if (i == 0 || i == 2 || i == 4 || i == 6) {
                easyMonitorView.getMonitor().setMchannel(i / 2);
                easyMonitorView.getMonitor().setClip("right");
                DevicesManage.getInstance().regAVListener(mDid, i / 2, easyMonitorView.getMonitor());
            } else if (i == 1) {
                easyMonitorView.getMonitor().setMchannel(0);
                easyMonitorView.getMonitor().setFakerChannel(0);
                easyMonitorView.getMonitor().setClip("left");
                DevicesManage.getInstance().regAVListener(mDid, 10001 + 1, easyMonitorView.getMonitor());
            } else if (i == 3) {
                easyMonitorView.getMonitor().setMchannel(1);
                easyMonitorView.getMonitor().setFakerChannel(1);
                easyMonitorView.getMonitor().setClip("left");
                DevicesManage.getInstance().regAVListener(mDid, 10001 + 2, easyMonitorView.getMonitor());
            } else if (i == 5) {
                easyMonitorView.getMonitor().setMchannel(2);
                easyMonitorView.getMonitor().setFakerChannel(2);
                easyMonitorView.getMonitor().setClip("left");
                DevicesManage.getInstance().regAVListener(mDid, 10001 + 3, easyMonitorView.getMonitor());
            } else if (i == 7) {
                easyMonitorView.getMonitor().setMchannel(3);
                easyMonitorView.getMonitor().setFakerChannel(3);
                easyMonitorView.getMonitor().setClip("left");
                DevicesManage.getInstance().regAVListener(mDid, 10001 + 4, easyMonitorView.getMonitor());
            }
        }
    }

    @Override
    public void showMonitorView() {
        // Each mode except landscape single clears prePos, so entering landscape single from a
        // grid shows the view without animation, while swipes inside landscape single keep prePos
        // for the animation.
        if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_GRID) {
            prePos = -1;
            // 竖屏 多窗口
            showPortraitGrid();
        } else if (mMonitorPosition == MonitorPosition.MONITOR_LAND_GRID) {
            prePos = -1;
            // 横屏 多窗口
            showLandscapeGrid();
        } else if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_ONE) {
            prePos = -1;
            // 竖屏 放大单个窗口
            showPortraitOne();
        } else if (mMonitorPosition == MonitorPosition.MONITOR_LAND_ONE) {
            // 横屏 显示单个窗口
            showLandscapeOne();
        }
    }

    /**
     * Two columns at a 16:9 ratio; with mWidth = 1080 each view is 540 by 303.
     */
    private void showPortraitGrid() {
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams monitorLp = monitorView.getLayoutParams();
            monitorLp.width = mWidth / 2;
            // Evaluated left to right as ((mWidth / 2) * 9) / 16, so rounding happens after the
            // half is taken.
            monitorLp.height = mWidth / 2 * 9 / 16;
            monitorView.setLayoutParams(monitorLp);

            UIUtils.setVisibility(monitorView.getMonitor(), true);
            UIUtils.setVisibility(monitorView, true);
        }
    }

    private void showPortraitOne() {
        // Only the group holding curPos is looked at; curPos 6 reads the "down" entry.
        Integer mapPos = mapClick.get(curPos <= 3 ? "up" : "down");
        // A missing entry or any index of 0 or more enlarges curPos; only a negative value
        // restores the group to half width.
        if (mapPos == null) {
            // 放大全屏
            scaleMonitorView(curPos, true);
        } else if (mapPos < 0) {
            // 缩小为一半
            scaleMonitorView(curPos, false);
        } else {
            // 放大全屏
            scaleMonitorView(curPos, true);
        }
    }

    /**
     * 在上半组或下半组中，将点击的窗口放大到全宽并隐藏同组其它窗口，或将同组窗口还原为一半宽度
     */
    private void scaleMonitorView(int curClick, boolean isFullScreen) {
        // Only the group containing curClick is touched, so enlarging view 5 leaves views 0 to 3
        // at whatever size and visibility they had.
        if (curClick <= 3) {
            for (int i = 0; i <= 3; i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                // m_rate is zeroed on each view of the group, whether it ends up shown or hidden.
                easyMonitorView.getMonitor().glRenderer.m_rate = 0;
                ViewGroup.LayoutParams lp = easyMonitorView.getLayoutParams();
                if (i == curClick) {
                    if (isFullScreen) {
                        lp.width = mWidth;
                        // Full-width height keeps 16:9; with mWidth = 1080 the view becomes 1080
                        // by 607.
                        lp.height = lp.width * 9 / 16;
                        easyMonitorView.setLayoutParams(lp);
                        easyMonitorView.setVisibility(View.VISIBLE);
                        easyMonitorView.getMonitor().setVisibility(View.VISIBLE);
                    } else {
                        lp.width = mWidth / 2;
                        lp.height = lp.width * 9 / 16;
                        easyMonitorView.setLayoutParams(lp);
                        easyMonitorView.setVisibility(View.VISIBLE);
                        easyMonitorView.getMonitor().setVisibility(View.VISIBLE);
                    }
                } else {
                    // In full-width mode the group's other views are set to GONE, so the enlarged
                    // view is the only one left in that group.
                    if (isFullScreen) {
                        easyMonitorView.setVisibility(View.GONE);
                        easyMonitorView.getMonitor().setVisibility(View.GONE);
                    } else {
                        easyMonitorView.setVisibility(View.VISIBLE);
                        easyMonitorView.getMonitor().setVisibility(View.VISIBLE);
                        lp.width = mWidth / 2;
                        lp.height = lp.width * 9 / 16;
                        easyMonitorView.setLayoutParams(lp);
                    }
                }

            }
        } else {
            // Lower group runs from view 4 to the end of the list, mirroring the upper-group logic
            // above.
            for (int i = 4; i < monitorViews.size(); i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                easyMonitorView.getMonitor().glRenderer.m_rate = 0;
                ViewGroup.LayoutParams lp = easyMonitorView.getLayoutParams();
                if (i == curClick) {
                    if (isFullScreen) {
                        lp.width = mWidth;
                        lp.height = lp.width * 9 / 16;
                        easyMonitorView.setLayoutParams(lp);
                        easyMonitorView.setVisibility(View.VISIBLE);
                        easyMonitorView.getMonitor().setVisibility(View.VISIBLE);
                    } else {
                        lp.width = mWidth / 2;
                        lp.height = lp.width * 9 / 16;
                        easyMonitorView.setLayoutParams(lp);
                        easyMonitorView.setVisibility(View.VISIBLE);
                        easyMonitorView.getMonitor().setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isFullScreen) {
                        easyMonitorView.setVisibility(View.GONE);
                        easyMonitorView.getMonitor().setVisibility(View.GONE);
                    } else {
                        easyMonitorView.setVisibility(View.VISIBLE);
                        easyMonitorView.getMonitor().setVisibility(View.VISIBLE);

                        lp.width = mWidth / 2;
                        lp.height = lp.width * 9 / 16;
                        easyMonitorView.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * Width comes from mHeight / 3 and height from mWidth / 3, the two base sizes swapped compared
     * with the portrait grid.
     */
    private void showLandscapeGrid() {
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams monitorLp = monitorView.getLayoutParams();
            monitorLp.width = mHeight / 3;
            monitorLp.height = mWidth / 3;
            monitorView.setLayoutParams(monitorLp);

            UIUtils.setVisibility(monitorView.getMonitor(), true);
            UIUtils.setVisibility(monitorView, true);
        }
    }

    /**
     * Every view is sized to the full area, then only curPos stays visible; after a swipe the
     * outgoing and incoming views go to startAnim instead of being shown directly.
     */
    private void showLandscapeOne() {
        EasyMonitorView preMonitor = null;
        EasyMonitorView anMonitor = null;
        for (int i = 0; i < monitorViews.size(); i++) {
            EasyMonitorView monitorView = monitorViews.get(i);
            ViewGroup.LayoutParams monitorLp = monitorView.getLayoutParams();
            monitorLp.width = mHeight;
            monitorLp.height = mWidth;
            monitorView.setLayoutParams(monitorLp);
            if (curPos == i) {
                // Without a previous view, curPos is shown at once; otherwise its visibility is
                // left to startAnim.
                if (prePos < 0) {
                    UIUtils.setVisibility(monitorView, true);
                    UIUtils.setVisibility(monitorView.getMonitor(), true);
                } else {
                    anMonitor = monitorView;
                }

            } else if (prePos == i) {
                // The view being swiped away from is neither hidden nor shown here, so startAnim
                // can move it out.
                preMonitor = monitorView;
            } else {
                // All other views are hidden together with their inner monitor.
                UIUtils.setVisibility(monitorView, false);
                UIUtils.setVisibility(monitorView.getMonitor(), false);
            }
        }
        // Animation runs only when prePos matched a view in the loop; anMonitor is then the curPos
        // view.
        if (preMonitor != null) {
            startAnim(preMonitor, anMonitor);
        }
    }

    @Override
    public void setMonitorPosition(MonitorPosition monitorPosition) {
        // 更新监控界面大小，切换为横屏或者竖屏时候 需要改变画面的大小
        this.mMonitorPosition = monitorPosition;
        // Runs on every call, even when the mode is unchanged, which is how double-clicks and
        // swipes redraw the current mode.
        showMonitorView();
    }

    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        // Keys are channel numbers and values are the even-indexed views, which carry each
        // channel's own listener; odd views are left out.
        Map<Integer, EasyMonitorView> fakerMonitorViewMap = new HashMap<>();
        fakerMonitorViewMap.put(0, monitorViews.get(0));
        fakerMonitorViewMap.put(1, monitorViews.get(2));
        fakerMonitorViewMap.put(2, monitorViews.get(4));
        fakerMonitorViewMap.put(3, monitorViews.get(6));
        return fakerMonitorViewMap;
    }

    @Override
    public void onDoubleClickMonitor(int pos) {
        // Set before branching, so the grid-to-single switches enlarge the view that was
        // double-clicked.
        this.curPos = pos;
        if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_GRID) {
            // From the portrait grid, the clicked group records pos and the other group is reset;
            // double-clicking view 2 gives up = 2, down = -1, so view 2 fills the width and views
            // 0, 1 and 3 disappear.
            if (pos < 4) {
                mapClick.put("up", pos);
                mapClick.put("down", -1);
            } else {
                mapClick.put("up", -1);
                mapClick.put("down", pos);
            }
            setMonitorPosition(MonitorPosition.MONITOR_PORTRAIT_ONE);
        } else if (mMonitorPosition == MonitorPosition.MONITOR_LAND_GRID) {
            setMonitorPosition(MonitorPosition.MONITOR_LAND_ONE);
        } else if (mMonitorPosition == MonitorPosition.MONITOR_PORTRAIT_ONE) {
            // In portrait single mode a double-click toggles within its group: the enlarged view
            // shrinks the group back to halves (entry becomes -1), any other view becomes the
            // enlarged one.
            Integer upNum = mapClick.get("up");
            Integer downNum = mapClick.get("down");
            if (upNum != null && pos < 4) {
                mapClick.put("up", upNum == pos ? -1 : pos);
            }
            if (downNum != null && pos >= 4) {
                mapClick.put("down", downNum == pos ? -1 : pos);
            }
            // The mode stays portrait single even when a group is restored to halves; the redraw
            // applies the new mapClick entry.
            setMonitorPosition(MonitorPosition.MONITOR_PORTRAIT_ONE);
            // Only this branch forwards the double-click to the listener.
            if (listener != null) {
                listener.onDoubleClickMonitor(pos);
            }
        } else if (mMonitorPosition == MonitorPosition.MONITOR_LAND_ONE) {
            // Landscape single returns to the landscape grid, which shows all eight views again.
            setMonitorPosition(MonitorPosition.MONITOR_LAND_GRID);
        }
    }

    @Override
    public void setOtherData(int pos, int type, String data) {
        super.setOtherData(pos, type, data);
        // Type 1 jumps straight to view 0 enlarged in portrait; the "down" entry is left as it
        // was.
        if (type == 1) {
            // 直接显示第一个摄像机
            this.curPos = 0;
            mapClick.put("up", 0);
            setMonitorPosition(MonitorPosition.MONITOR_PORTRAIT_ONE);
        }
    }

    @Override
    public void onSwipeLeft(EasyMonitorView monitorView, int pos) {
        if (mMonitorPosition == MonitorPosition.MONITOR_LAND_ONE) {
            // Stops at the last view, so swiping left on view 7 does nothing.
            if (curPos < monitorViews.size() - 1) {
                // Only a swipe on the view currently shown moves the focus.
                if (curPos == pos) {
                    this.prePos = this.curPos;
                    // The pre-increment already advances curPos, so the assignment adds one in
                    // total, not two.
                    this.curPos = ++this.curPos;
                    LogUtils.e("TAG", "onSwipeLeft == " + this.curPos);
                    setMonitorPosition(mMonitorPosition);
                }
            }
        }
    }

    @Override
    public void onSwipeRight(EasyMonitorView monitorView, int pos) {
        if (mMonitorPosition == MonitorPosition.MONITOR_LAND_ONE) {
            // Stops at view 0, so swiping right on the first view does nothing.
            if (curPos > 0) {
                if (curPos == pos) {
                    this.prePos = this.curPos;
                    // As in onSwipeLeft, curPos moves back by exactly one.
                    this.curPos = --this.curPos;
                    LogUtils.e("TAG", "onSwipeRight == " + this.curPos);
                    setMonitorPosition(mMonitorPosition);
                }
            }
        }
    }

    @Override
    public void fakerMonitorStatus(int pos, FakerMonitorStatus status, String data) {
        // Only channels 0 to 3 are handled; any other pos is ignored.
        if (pos == 0 || pos == 1 || pos == 2 || pos == 3) {
            // Status for channel pos goes to the odd view after its even view, for example pos 2
            // goes to view 5 with id 10004.
            EasyMonitorView monitorView = monitorViews.get(pos * 2 + 1);
            // pos = 0 对应 实际 1 ； pos = 1 对应 实际值 2 ... 以此类推
            int chan = 10001 + pos + 1;
            switch (status) {
                // Loading re-registers the odd view under the same channel and id that regMonitor
                // used, so the stream can be reopened after a release.
                case LOADING:
                    monitorView.showLoadingProgressBar(true);
                    monitorView.getMonitor().setMchannel(pos);
                    monitorView.getMonitor().setFakerChannel(pos);
                    DevicesManage.getInstance().regAVListener(mDid, chan, monitorView.getMonitor());
                    break;
                case FAILED:
                    monitorView.showLoadingProgressBar(false);
                    monitorView.showDisconnect();
                    break;
                case OPEN_STEAM_SUCCESS:
                    monitorView.showLoadingProgressBar(false);
                    monitorView.showRefresh(false);
                    break;
                case STREAM_TOO_MANY_ONLINE:
                    monitorView.showTooManyOnline();
                    monitorView.showLoadingProgressBar(false);
                    break;
                case RELEASE:
                    // Both release cases pass the shared id; they differ only in which base-class
                    // helper is called.
                    clearMonitor(monitorView, chan);
                    break;
                case RELEASE_NOT_CLEAR:
                    clearMonitorNotClearDraw(monitorView, chan);
                    break;
                case SHOW_CODE_RATE:
                    // Any text other than "true", compared without case, hides the code rate.
                    monitorView.showCodeRate("true".equalsIgnoreCase(data));
                    break;
                case UPDATE_CODE_RATE:
                    monitorView.setCodeRate(data);
                    break;
                case UPDATE_FAKER_OSD:
                    monitorView.setFakerOSD(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void refreshRealMonitor(int pos, EasyMonitorView monitorView) {
        // A null view is ignored; otherwise the view is set up like an even view in regMonitor and
        // registered under the channel's own id.
        if (monitorView != null) {
            monitorView.getMonitor().setDID(mDid);
            monitorView.getMonitor().setMchannel(pos);
            monitorView.getMonitor().setClip("right");
            DevicesManage.getInstance().regAVListener(mDid, pos, monitorView.getMonitor());
        }
    }

    @Override
    public void showOrHideTips(boolean isShowNamed) {
        this.isShowNamed = isShowNamed;
        // Applies to all eight views, so both halves of each channel follow the same setting.
        for (EasyMonitorView monitorView : monitorViews) {
            monitorView.showCodeRate(isShowNamed);
        }
    }

    /**
     * Vertical swipes have no effect in any mode.
     */
    @Override
    public void onSwipeUp(EasyMonitorView monitorView, int pos) {
    }

    @Override
    public void onSwipeDown(EasyMonitorView monitorView, int pos) {
    }
}
