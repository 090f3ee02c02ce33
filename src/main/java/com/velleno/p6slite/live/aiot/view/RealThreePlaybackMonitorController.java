/*
 * Lays out four video views for one device's three channels and switches them between portrait and
 * landscape arrangements. Views 0 and 1 live in the lower container, and views 2 and 3 live in the
 * draggable small window. Only three of the four carry a channel at once, and changeMonitorView
 * decides which by re-channelling them and moving their audio/video listeners. Every mode change
 * goes through setMonitorPosition, which stores the mode and redraws through showMonitorView.
 * Gestures pick the next mode, and curOnePos and preOnePos tell the single-view modes which
 * channel to show and whether to animate.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class RealThreePlaybackMonitorController extends BaseMonitorController {
    // 主画面容器
    protected ViewGroup monitorViewGroupDown;
    /**
     * Holds views 2 and 3. Their Monitor surfaces are marked as media overlays so they draw above
     * the video in the lower container.
     */
    protected ViewGroup monitorViewGroupUp;
    // 小窗画面容器，位于可拖动布局中
    protected ViewGroup rlMonitorUp;
    /**
     * Told by each layout method whether it is in landscape, then asked to put its child back in
     * place, so a window dragged in one mode does not keep its offset in the next.
     */
    protected DragEnabledLayout mDragLayout;
    /**
     * Hides the small window. Only showLandscapeFloat makes it visible, and the next
     * showMonitorView call brings the window back.
     */
    private ImageView imgClose;

    /**
     * Channel shown in the single-view modes. The swipe handlers keep it between 0 and 2.
     */
    protected int curOnePos = 0;
    /**
     * Channel shown before the last swipe, or -1 when the next single-view draw should show
     * curOnePos directly with no transition.
     */
    protected int preOnePos = -1;

    public RealThreePlaybackMonitorController(Context context, ViewGroup parent, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        super(context, parent, did, isShowMonitorName, listener);
    }

    /**
     * Inflates the layout into mParent, builds the four views, and ends by drawing the portrait
     * linear mode. That first draw also runs changeMonitorView(false), which gives the views their
     * default channels and listeners.
     */
    @Override
    public void init() {
        // 加载视图并添加到 mParent 中
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
        mDragLayout = view.findViewById(R.id.drag_layout);
        monitorViewGroupDown = view.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = view.findViewById(R.id.flow_layout_up);
        rlMonitorUp = view.findViewById(R.id.rl_monitor_up);
        imgClose = view.findViewById(R.id.img_close_monitor);
        // Only hides the window. Showing it again is left to showMonitorView.
        imgClose.setOnClickListener(v -> {
            rlMonitorUp.setVisibility(View.GONE);
        });
        // 创建画面
        for (int i = 0; i < 4; i++) {
            // Each view is bound to this device before it is placed. Its channel is set later by
            // changeMonitorView.
            final EasyMonitorView easyMonitorView = createMonitorView(i);
            easyMonitorView.getMonitor().setDID(mDid);
            // View 1 starts hidden because it has no channel in the default assignment.
            // changeMonitorView(true) is what shows it.
            if (i == 1) {
                UIUtils.setVisibility(easyMonitorView, false);
            }
            if (i < 2) {
                monitorViewGroupDown.addView(easyMonitorView);
            } else {
                // Views 2 and 3 sit in the small window above the main video, so their surfaces
                // must be layered on top of it.
                easyMonitorView.getMonitor().setZOrderMediaOverlay(true);
                monitorViewGroupUp.addView(easyMonitorView);
            }
            // The list order gives the view indices 0 to 3 that the rest of the class relies on: 0
            // and 1 below, 2 and 3 in the window.
            monitorViews.add(easyMonitorView);
        }
        // Goes through setMonitorPosition so that the layout code also runs during init.
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
    }

    /**
     * Dispatches on mMonitorPosition. Any mode that is not recognised leaves the views as they
     * are.
     */
    @Override
    public void showMonitorView() {
        // Undoes a press of the close button, so every redraw starts with the small window
        // visible.
        if(rlMonitorUp.getVisibility() != View.VISIBLE){
            rlMonitorUp.setVisibility(View.VISIBLE);
        }
        // Every multi-view mode clears preOnePos. When a single-view mode is entered later by
        // double-tap, it then shows its channel at once instead of animating.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            preOnePos = -1;
            showPortraitLinear();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            preOnePos = -1;
            showPortraitGrid();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            // The single-view modes keep preOnePos, because a swipe sets it just before redrawing
            // so the old and new channel can be animated.
            showPortraitOne();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT) {
            preOnePos = -1;
            showLandscapeFloat();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            preOnePos = -1;
            showLandscapeFloatChange();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            showLandscapeOne();
        }
    }

    /**
     * 竖屏 线性排列
     * 主画面在上，其余两个画面依次排在下方
     */
    private void showPortraitLinear() {
        // Resets to the default channels: 0 on view 0, 1 on view 2, 2 on view 3, and view 1
        // hidden.
        changeMonitorView(false);
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = mWidth;
        // Keeps a 16:9 ratio with integer division. For example, mWidth 1080 gives 1080*9/16 =
        // 607.
        paramsDown.height = mWidth * 9 / 16;
        paramsDown.topMargin = 0;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mWidth;
        // Twice one 16:9 row, enough for views 2 and 3 stacked full width. With mWidth 1080 this
        // is 607*2 = 1214.
        paramsUp.height = mWidth * 9 / 16 * 2;
        paramsUp.leftMargin = 0;
        paramsUp.topMargin = 0;
        // Places the window under the main view instead of floating over it. Both single-view
        // modes remove this rule again.
        paramsUp.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(paramsUp);

        int topMargin = ScreenUtils.dip2px(mContext, 20.0f);
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = mWidth;
            viewParams.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(viewParams);
            easyMonitorView.setMonitorNameTopMargin(topMargin);
            // View 1 is skipped so the hiding done by changeMonitorView is not undone.
            if (i != 1) {
                UIUtils.setVisibility(easyMonitorView, true);
                UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
            }
        }
        // The close button is only offered in the landscape picture-in-picture mode.
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * 竖屏 宫格
     * 主画面在上，其余两个画面在下方并排显示
     */
    private void showPortraitGrid() {
        // Same default channel assignment as the linear mode. Only the sizes below differ.
        changeMonitorView(false);
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = mWidth;
        paramsDown.height = mWidth * 9 / 16;
        paramsDown.topMargin = 0;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mWidth;
        // One row of half-width 16:9 tiles. With mWidth 1080 this is 540*9/16 = 303.
        paramsUp.height = mWidth / 2 * 9 / 16;
        paramsUp.leftMargin = 0;
        paramsUp.topMargin = 0;
        paramsUp.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(paramsUp);

        int topMargin = ScreenUtils.dip2px(mContext, 20.0f);
        // Only view 0 is shown full width here. View 1 is resized but stays hidden.
        for (int i = 0; i < 2; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = mWidth;
            viewParams.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(viewParams);
            easyMonitorView.setMonitorNameTopMargin(topMargin);
            if (i != 1) {
                UIUtils.setVisibility(easyMonitorView, true);
                UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
            }
        }

        topMargin = ScreenUtils.dip2px(mContext, 10.0f);
        // Views 2 and 3 become half-width tiles side by side, for example 540 x 303 each, with a
        // smaller name margin to suit the smaller tile.
        for (int i = 2; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = mWidth / 2;
            viewParams.height = mWidth / 2 * 9 / 16;
            easyMonitorView.setLayoutParams(viewParams);
            easyMonitorView.setMonitorNameTopMargin(topMargin);
            UIUtils.setVisibility(easyMonitorView, true);
            UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
        }

        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * 竖屏 一个画面
     * 只显示当前通道的画面，切换通道时执行切换动画
     */
    private void showPortraitOne() {
        // Does not call changeMonitorView, so views keep whatever channels the previous mode gave
        // them. The view to show is found by its channel, not by its index.
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = mWidth;
        paramsDown.height = mWidth * 9 / 16;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = mWidth;
        paramsUp.height = mWidth * 9 / 16;
        // Dropping the rule lets the window cover the same top area as the lower container, so
        // whichever view holds curOnePos shows in the same place.
        paramsUp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(paramsUp);
        EasyMonitorView fromMonitorView = null;
        EasyMonitorView toMonitorView = null;

        int topMargin = ScreenUtils.dip2px(mContext, 20.0f);
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = mWidth;
            viewParams.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(viewParams);
            easyMonitorView.setMonitorNameTopMargin(topMargin);
            // The view on curOnePos is shown directly when no swipe is pending. Otherwise it
            // becomes the animation target, and the view on preOnePos becomes the source.
            if (easyMonitorView.getMonitor().mchannel == curOnePos) {
                if (preOnePos < 0) {
                    UIUtils.setVisibility(easyMonitorView, true);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
                } else {
                    toMonitorView = easyMonitorView;
                }
            } else {
                // The source view is left as it is so the transition can start from it. Every
                // other view, including the one on channel -1, is hidden.
                if (preOnePos == easyMonitorView.getMonitor().mchannel) {
                    fromMonitorView = easyMonitorView;
                } else {
                    UIUtils.setVisibility(easyMonitorView, false);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
                }
            }
        }
        // startAnim is only called when both channels were found among the views.
        if (fromMonitorView != null && toMonitorView != null) {
            startAnim(fromMonitorView, toMonitorView);
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * 横屏 画中画
     * 1、主画面铺满屏幕
     * 2、其余两个画面显示在可拖动的小窗中，每个小窗宽度为总高度的1/3
     */
    private void showLandscapeFloat() {
        // Uses the default channels, so channel 0 fills the screen and channels 1 and 2 sit in the
        // window.
        changeMonitorView(false);
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsDown.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsDown.topMargin = 0;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        // Only view 0 is sized here. View 1 keeps the hidden state set by changeMonitorView.
        EasyMonitorView easyMonitorView = monitorViews.get(0);
        ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
        viewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        viewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        easyMonitorView.setLayoutParams(viewParams);
        int topMargin = ScreenUtils.dip2px(mContext, 40.0f);
        easyMonitorView.setMonitorNameTopMargin(topMargin);
        UIUtils.setVisibility(easyMonitorView, true);
        UIUtils.setVisibility(easyMonitorView.getMonitor(), true);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // The window is two tiles wide, each a third of mHeight, and starts one tile in. For
        // example, mHeight 2340 gives tiles 780 wide and a window 1560 x 438 with leftMargin 780.
        paramsUp.width = mHeight / 3 * 2;
        paramsUp.height = mHeight / 3 * 9 / 16;
        paramsUp.leftMargin = mHeight / 3;
        paramsUp.topMargin = 0;
        paramsUp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(paramsUp);

        // Each tile takes the full window height, which is already the 16:9 height of one tile.
        for (int i = 2; i < 4; i++) {
            easyMonitorView = monitorViews.get(i);
            viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = mHeight / 3;
            viewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(viewParams);
            UIUtils.setVisibility(easyMonitorView, true);
            UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
        }
        // The only mode that shows the close button and puts the drag layout into landscape.
        UIUtils.setVisibility(imgClose, true);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    /**
     * 横屏 画中画切换
     * 两个画面并排居中显示，通道 0 的画面显示在小窗中
     */
    private void showLandscapeFloatChange() {
        // Swaps channels so channel 0 moves to view 2 in the window, channels 1 and 2 move to
        // views 0 and 1 below, and view 3 is hidden.
        changeMonitorView(true);
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Two half-width 16:9 views side by side, centred by a top margin taken from mWidth. With
        // mHeight 2340 and mWidth 1080: height 1170*9/16 = 658 and topMargin (1080-658)/2 = 211.
        paramsDown.height = mHeight / 2 * 9 / 16;
        paramsDown.topMargin = (mWidth - paramsDown.height) / 2;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        EasyMonitorView easyMonitorView = null;
        // Views 0 and 1 now show channels 1 and 2, each 1170 x 658 in the example above.
        for (int i = 0; i < 2; i++) {
            easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = mHeight / 2;
            viewParams.height = mHeight / 2 * 9 / 16;
            easyMonitorView.setLayoutParams(viewParams);
        }

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        // The window holds a single tile a third of mHeight wide, pushed to the far end. With
        // mHeight 2340 it is 780 x 438 at leftMargin 1560.
        paramsUp.width = mHeight / 3;
        paramsUp.height = mHeight / 3 * 9 / 16;
        paramsUp.leftMargin = mHeight - mHeight / 3;
        paramsUp.topMargin = 0;
        paramsUp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(paramsUp);

        // Visibility of the views and the close button is left to changeMonitorView and the
        // earlier state.
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    /**
     * 横屏 一个画面
     * 只显示当前通道的画面，切换通道时执行切换动画
     */
    private void showLandscapeOne() {
        // Like the portrait single-view mode, but both containers and every view fill the parent
        // with zero margins.
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        paramsDown.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsDown.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsDown.topMargin = 0;
        paramsDown.leftMargin = 0;
        monitorViewGroupDown.setLayoutParams(paramsDown);

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        paramsUp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsUp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsUp.topMargin = 0;
        paramsUp.leftMargin = 0;
        paramsUp.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(paramsUp);

        EasyMonitorView fromMonitorView = null;
        EasyMonitorView toMonitorView = null;
        EasyMonitorView easyMonitorView = null;

        int topMargin = ScreenUtils.dip2px(mContext, 20.0f);
        for (int i = 0; i < 4; i++) {
            easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams viewParams = easyMonitorView.getLayoutParams();
            viewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            viewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(viewParams);
            easyMonitorView.setMonitorNameTopMargin(topMargin);
            // The same selection as in showPortraitOne: show directly when preOnePos is negative,
            // otherwise collect the source and target views for the transition.
            if (easyMonitorView.getMonitor().mchannel == curOnePos) {
                if (preOnePos < 0) {
                    UIUtils.setVisibility(easyMonitorView, true);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
                } else {
                    toMonitorView = easyMonitorView;
                }
            } else {
                if (preOnePos == easyMonitorView.getMonitor().mchannel) {
                    fromMonitorView = easyMonitorView;
                } else {
                    UIUtils.setVisibility(easyMonitorView, false);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
                }
            }
        }
        // Both views must be found for startAnim to run.
        if (fromMonitorView != null && toMonitorView != null) {
            startAnim(fromMonitorView, toMonitorView);
        }

        UIUtils.setVisibility(imgClose, false);
        // Landscape here, but the drag layout is put in non-landscape mode and the close button is
        // hidden, as in the portrait modes.
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Always redraws, even when the mode is unchanged. The swipe handlers rely on this to
     * re-render with a new curOnePos.
     */
    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        EasyAiotMonitorView.MonitorPosition oldPosition = mMonitorPosition;
        mMonitorPosition = monitorPosition;
        showMonitorView();
    }

    /**
     * Builds a fresh map from channel to the view that carries it. This mirrors the two
     * assignments in changeMonitorView.
     */
    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> realMonitorMap = new HashMap<>();
        // Only the swapped landscape mode uses the second assignment. Every other mode is mapped
        // with the default assignment.
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            realMonitorMap.put(0, monitorViews.get(2));
            realMonitorMap.put(1, monitorViews.get(0));
            realMonitorMap.put(2, monitorViews.get(1));
        } else {
            realMonitorMap.put(0, monitorViews.get(0));
            realMonitorMap.put(1, monitorViews.get(2));
            realMonitorMap.put(2, monitorViews.get(3));
        }

        return realMonitorMap;
    }

    /**
     * In either landscape picture-in-picture mode, a tap on view 2 or 3 toggles between the two
     * modes. Any other tap goes to the base class.
     */
    @Override
    public void onClickMonitor(int position) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            // Indices 2 and 3 are the views in the small window. Toggling re-runs
            // changeMonitorView with the opposite flag.
            if (position == 2 || position == 3) {
                setMonitorPosition(mMonitorPosition== EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT ? EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE : EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
                return;
            }
        }
        super.onClickMonitor(position);
    }

    /**
     * 重新分配各画面的通道并重新注册音视频监听
     * @param change 为 true 时通道 0 切换到小窗画面
     */
    protected void changeMonitorView(boolean change) {
        // Reads the four Monitors by list index, so init must have built all four views first.
        Monitor monitor0 = monitorViews.get(0).getMonitor();
        Monitor monitor1 = monitorViews.get(1).getMonitor();
        Monitor monitor2 = monitorViews.get(2).getMonitor();
        Monitor monitor3 = monitorViews.get(3).getMonitor();
        // The listener hears about the swap before any channel changes.
        if (listener != null) {
            listener.onMonitorLandChanged(change);
        }
        if (change){
            // 断开旧通道，修改通道后重新注册
            UIUtils.setVisibility(monitorViews.get(3), false);
            UIUtils.setVisibility(monitor3, false);
            UIUtils.setVisibility(monitorViews.get(1), true);
            UIUtils.setVisibility(monitor1, true);

            // Each Monitor is unregistered from the channel it held in the other assignment. This
            // must happen before setMchannel, so the old registration can still be named by its
            // channel.
            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor0);
            DevicesManage.getInstance().unregAVListener(mDid, 1, monitor2);
            DevicesManage.getInstance().unregAVListener(mDid, 2, monitor3);

            // Channel -1 marks the view with no stream. After this, view 2 carries channel 0 in
            // the window.
            monitor0.setMchannel(1);
            monitor1.setMchannel(2);
            monitor2.setMchannel(0);
            monitor3.setMchannel(-1);
            DevicesManage.getInstance().regAVListener(mDid, 1, monitor0);
            DevicesManage.getInstance().regAVListener(mDid, 2, monitor1);
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor2);
        } else {
            // 断开旧通道，恢复默认通道后重新注册
            UIUtils.setVisibility(monitorViews.get(3), true);
            UIUtils.setVisibility(monitor3, true);
            UIUtils.setVisibility(monitorViews.get(1), false);
            UIUtils.setVisibility(monitor1, false);

            // Removes the swapped registrations before the default channels are restored and
            // registered again.
            DevicesManage.getInstance().unregAVListener(mDid, 1, monitor0);
            DevicesManage.getInstance().unregAVListener(mDid, 2, monitor1);
            DevicesManage.getInstance().unregAVListener(mDid, 0, monitor2);

            // Default: view 0 on channel 0, views 2 and 3 on channels 1 and 2, and view 1 on -1.
            monitor0.setMchannel(0);
            monitor1.setMchannel(-1);
            monitor2.setMchannel(1);
            monitor3.setMchannel(2);
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor0);
            DevicesManage.getInstance().regAVListener(mDid, 1, monitor2);
            DevicesManage.getInstance().regAVListener(mDid, 2, monitor3);
        }
    }

    /**
     * Toggles between the grid and single-view modes in portrait, and between either
     * picture-in-picture mode and single view in landscape. The linear mode ignores double taps.
     */
    @Override
    public void onDoubleClickMonitor(int position) {
        // position indexes monitorViews, so it must be 0 to 3.
        EasyMonitorView monitorView = monitorViews.get(position);
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            // curOnePos is taken from the tapped view before switching, so the single-view mode
            // shows that channel. preOnePos was cleared by the last multi-view draw, so no
            // transition runs.
            curOnePos = monitorView.getMonitor().mchannel;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            if (listener != null) {
                listener.onDoubleClickMonitor(curOnePos);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            curOnePos = monitorView.getMonitor().mchannel;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (listener != null) {
                listener.onDoubleClickMonitor(curOnePos);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT || mMonitorPosition== EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            curOnePos = monitorView.getMonitor().mchannel;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
            if (listener != null) {
                listener.onDoubleClickMonitor(curOnePos);
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            curOnePos = monitorView.getMonitor().mchannel;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
            if (listener != null) {
                listener.onDoubleClickMonitor(curOnePos);
            }
        }
    }

    /**
     * Only acts in a single-view mode, and only when the swiped view is the one showing curOnePos.
     */
    @Override
    public void onSwipeLeft(EasyMonitorView monitorView, int position) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            // Moves to the next channel, capped at 2. For example, curOnePos 1 becomes 2 with
            // preOnePos 1, so the redraw animates from the view on channel 1 to the view on
            // channel 2.
            if (curOnePos < 2 && curOnePos == monitorView.getMonitor().mchannel) {
                preOnePos = curOnePos;
                curOnePos ++;
                for (int i = 0; i < monitorViews.size(); i++) {
                    EasyMonitorView easyMonitorView = monitorViews.get(i);
                    // Marks only the view carrying the new channel as selected.
                    easyMonitorView.setSelected(easyMonitorView.getMonitor().mchannel == curOnePos);
                }
                // Redraws the current mode, which now sees a non-negative preOnePos and animates.
                setMonitorPosition(mMonitorPosition);
            }
        }
    }

    /**
     * Mirror of onSwipeLeft that steps to the previous channel.
     */
    @Override
    public void onSwipeRight(EasyMonitorView monitorView, int position) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            // Stops at channel 0. For example, curOnePos 2 becomes 1 with preOnePos 2.
            if (curOnePos > 0 && curOnePos == monitorView.getMonitor().mchannel) {
                preOnePos = curOnePos;
                curOnePos --;
                for (int i = 0; i < monitorViews.size(); i++) {
                    EasyMonitorView mv = monitorViews.get(i);
                    mv.setSelected(mv.getMonitor().mchannel == curOnePos);
                }
                setMonitorPosition(mMonitorPosition);
            }
        }
    }
}
