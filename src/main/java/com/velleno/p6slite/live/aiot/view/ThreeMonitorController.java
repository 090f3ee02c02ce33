/*
 * Lays out four live-video views for one device's three channels and switches them among six
 * arrangements: portrait linear, grid and single, and landscape float, swapped float and single.
 * init builds the views, and setMonitorPosition stores an arrangement and redraws it through
 * showMonitorView, which resets or keeps preOnePos and then calls one show method. Each show
 * method first calls changeMonitorView to bind channels to views, then sizes the lower group, the
 * upper panel and the views. Views 0 and 1 sit in the lower group and views 2 and 3 in the upper
 * panel; which channel each view carries depends on whether the swapped landscape mode is active.
 * Taps, double taps, swipes, PTZ refreshes and state updates change curPos, curOnePos or preOnePos
 * and then call setMonitorPosition again, so those fields must be set before that call.
 */
package com.velleno.p6slite.live.aiot.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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

/**
 * Uses monitorViews, mWidth, mHeight, mMonitorPosition, listener and mDid from
 * BaseMonitorController; monitorViews must hold the four views added by init before any other
 * method runs, because indexes 0 to 3 are read directly everywhere.
 */
public class ThreeMonitorController extends BaseMonitorController {

    /**
     * Container holding both view groups; each show method tells it whether the layout is
     * landscape and calls restoreChildPosition on it, and the portrait grid PTZ animation moves it
     * as a whole.
     */
    protected DragEnabledLayout mDragLayout;

    /**
     * Lower group holding views 0 and 1; view 1 is visible only under the swapped binding.
     */
    protected ViewGroup monitorViewGroupDown;
    /**
     * Upper group holding views 2 and 3.
     */
    protected ViewGroup monitorViewGroupUp;
    /**
     * Wrapper around the upper group; its layout params place the floating or stacked panel, and
     * its visibility is what the close button and showMonitorView toggle.
     */
    protected ViewGroup rlMonitorUp;

    /**
     * Index into monitorViews of the selected view; getCurMonitor and getCurRealChannel read it,
     * and changeMonitorView remaps it when channels move between views.
     */
    protected int curPos = 0;

    /**
     * View index shown in the single-view modes.
     */
    protected int curOnePos = 0;
    /**
     * View index shown before a swipe in a single-view mode, so the show method can animate from
     * it to curOnePos; -1 means no animation, and showMonitorView sets it to -1 for every
     * multi-view mode.
     */
    protected int preOnePos = -1;

    /**
     * Close button for the floating panel, made visible only by showLandscapeFloat.
     */
    private ImageView imgClose;
    /**
     * While true, setMonitorPosition sends onMonitorDiff; it is cleared before entering a
     * single-view mode and set again when leaving one.
     */
    private boolean isChangeMonitor = true;

    /**
     * View 3 while the portrait linear PTZ animation has moved it over view 2, otherwise null;
     * refreshPtz treats a non-null value as the swap being active.
     */
    private EasyMonitorView mChangeMonitorView;
    /**
     * Compared with the tapped position in portrait linear mode to decide whether onMonitorClicked
     * is sent; reset to -1 when the PTZ swap is undone.
     */
    private int curChangePos = -1;

    /**
     * Whether the drag layout is currently moved up by the portrait grid PTZ animation, so
     * repeated calls neither move it twice nor animate an unmoved layout back.
     */
    private boolean isGridMonitorChanged = false;

    /**
     * Display names keyed by channel 0 to 2; changeMonitorView and updateNameMap look up each
     * view's name by the channel it carries.
     */
    private Map<Integer, String> mNameMap = new HashMap<>();

    public ThreeMonitorController(Context mContext, ViewGroup mParent, String mDid, boolean isShowMonitorName, OnMonitorListener listener) {
        super(mContext, mParent, mDid, isShowMonitorName, listener);
    }

    /**
     * Inflates the layout into mParent and creates four views bound to mDid in index order, so
     * each monitorViews index equals its creation index. View 0 is labelled as the tracking camera
     * and the others as the panoramic camera until updateNameMap runs. Views 0 and 1 go into the
     * lower group with view 1 hidden, and views 2 and 3 into the upper group with
     * setZOrderMediaOverlay so their surfaces draw above the lower ones. Ends by applying portrait
     * linear mode, which binds the channels and sends onMonitorDiff if a listener is set.
     */
    @Override
    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
        mDragLayout = view.findViewById(R.id.drag_layout);
        monitorViewGroupDown = view.findViewById(R.id.flow_layout_down);
        monitorViewGroupUp = view.findViewById(R.id.flow_layout_up);
        rlMonitorUp = view.findViewById(R.id.rl_monitor_up);
        imgClose = view.findViewById(R.id.img_close_monitor);
        // Hides views 2 and 3 and the upper panel; showMonitorView brings them back the next time
        // any mode is drawn, because it checks the panel's visibility first.
        imgClose.setOnClickListener(v -> {
            for (int i = 2; i < 4; i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                UIUtils.setVisibility(easyMonitorView, false);
                UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
            }
            rlMonitorUp.setVisibility(View.GONE);
        });
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = createMonitorView(i);
            easyMonitorView.getMonitor().setDID(mDid);
            if (i == 0) {
                mNameMap.put(i, mContext.getString(R.string.tracking_ball_machine));
                showMonitorViewName(easyMonitorView, mContext.getString(R.string.tracking_ball_machine));
                setDefaultMonitorImage(easyMonitorView, 0);
            } else {
                mNameMap.put(i, mContext.getString(R.string.panoramic_gun_machine));
                showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
            }
            if (i == 1) {
                UIUtils.setVisibility(easyMonitorView, false);
            }
            if (i < 2) {
                monitorViewGroupDown.addView(easyMonitorView);
            } else {
                // Views 2 and 3 get default images 1 and 2, the same numbers as the channels
                // changeMonitorView(false) gives them.
                setDefaultMonitorImage(easyMonitorView, i - 1);
                easyMonitorView.getMonitor().setZOrderMediaOverlay(true);
                monitorViewGroupUp.addView(easyMonitorView);
            }

            monitorViews.add(easyMonitorView);
        }
        setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
    }

    /**
     * Redraws the current mode. If the close button hid the upper panel, the panel and views 2 and
     * 3 are shown again first. preOnePos survives only into the two single-view modes, so a swipe
     * animation plays only there and a later entry into a single mode starts without one.
     */
    @Override
    public void showMonitorView() {
        if (rlMonitorUp.getVisibility() != View.VISIBLE) {
            rlMonitorUp.setVisibility(View.VISIBLE);
            for (int i = 2; i < 4; i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                UIUtils.setVisibility(easyMonitorView, true);
                UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
            }
        }
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            preOnePos = -1;
            showPortraitLinear();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            preOnePos = -1;
            showPortraitGrid();
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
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
     * Stacks three full-width 16:9 rows: the lower group on top showing view 0, then the upper
     * panel, two rows tall, with views 2 and 3. With mWidth 1080 each row is 1080*9/16 = 607
     * pixels and the panel 607*2 = 1214. View 1 keeps the hidden state changeMonitorView(false)
     * gave it.
     */
    private void showPortraitLinear() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mWidth * 9 / 16;
        layoutParams.topMargin = 0;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams1.width = mWidth;
        layoutParams1.height = mWidth * 9 / 16 * 2;
        layoutParams1.leftMargin = 0;
        layoutParams1.topMargin = 0;
        // The single and landscape modes remove this rule, so it must be added again here to put
        // the panel under the lower group.
        layoutParams1.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(layoutParams1);

        int margin = ScreenUtils.dip2px(mContext, 20);
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = mWidth;
            layoutParams2.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams2);
            easyMonitorView.setMonitorNameTopMargin(margin);

            if (i != 1) {
                UIUtils.setVisibility(easyMonitorView, true);
                UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
            }
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Shows view 0 as a full-width row with views 2 and 3 side by side at half width beneath it,
     * with the whole block centred vertically in mParent.
     */
    private void showPortraitGrid() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mWidth * 9 / 16;
        // Centres the two rows: with parent height 1920 and mWidth 1080 this is (1920 - 607 - 303)
        // / 2 = 505, where 303 is 540*9/16.
        layoutParams.topMargin = (mParent.getHeight() - mWidth * 9 / 16 - mWidth / 2 * 9 / 16) / 2;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams1.width = mWidth;
        layoutParams1.height = mWidth / 2 * 9 / 16;
        layoutParams1.leftMargin = 0;
        layoutParams1.topMargin = 0;
        layoutParams1.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
        rlMonitorUp.setLayoutParams(layoutParams1);

        int margin = ScreenUtils.dip2px(mContext, 20);
        for (int i = 0; i < 2; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = mWidth;
            layoutParams2.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams2);
            easyMonitorView.setMonitorNameTopMargin(margin);

            // Only view 0 is made visible here; view 1 is sized but stays hidden from
            // changeMonitorView(false).
            if (i == 0) {
                UIUtils.setVisibility(easyMonitorView, true);
                UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
            }
        }

        // Names in the half-size views sit closer to the top.
        margin = ScreenUtils.dip2px(mContext, 10);
        for (int i = 2; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = mWidth / 2;
            layoutParams2.height = mWidth / 2 * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams2);
            easyMonitorView.setMonitorNameTopMargin(margin);

            UIUtils.setVisibility(easyMonitorView, true);
            UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Shows the single view curOnePos at full width. Both groups get the same centred top margin
     * and the BELOW rule is removed, so the groups overlap and the chosen view appears in the same
     * place whichever group holds it.
     */
    private void showPortraitOne() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mWidth * 9 / 16;
        layoutParams.topMargin = (mParent.getHeight() - mWidth * 9 / 16 - mWidth / 2 * 9 / 16) / 2;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams1.width = mWidth;
        layoutParams1.height = mWidth * 9 / 16;
        layoutParams1.topMargin = (mParent.getHeight() - mWidth * 9 / 16 - mWidth / 2 * 9 / 16) / 2;
        layoutParams1.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(layoutParams1);

        int margin = ScreenUtils.dip2px(mContext, 20);
        EasyMonitorView preMonitor = null;
        EasyMonitorView curMonitor = null;
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = mWidth;
            layoutParams2.height = mWidth * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams2);
            easyMonitorView.setMonitorNameTopMargin(margin);

            // After a swipe (preOnePos >= 0), the new and old views keep their current visibility
            // and are handed to startAnim; otherwise the chosen view is shown at once. Every other
            // view is hidden.
            if (i == curOnePos) {
                curPos = curOnePos;
                if (preOnePos < 0) {
                    UIUtils.setVisibility(easyMonitorView, true);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
                } else {
                    curMonitor = easyMonitorView;
                }
            } else {
                if (preOnePos == i) {
                    preMonitor = easyMonitorView;
                } else {
                    UIUtils.setVisibility(easyMonitorView, false);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
                }
            }
        }
        // Both are set only when preOnePos is a valid index different from curOnePos.
        if (preMonitor != null && curMonitor != null){
            startAnim(preMonitor, curMonitor);
        }
        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Fills the parent with view 0 and floats the upper panel across the top right with views 2
     * and 3, each a third of mHeight wide; here mHeight serves as the horizontal extent. With
     * mHeight 1920 the panel is 1280 wide, 640*9/16 = 360 tall, and starts 640 from the left edge.
     */
    private void showLandscapeFloat() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        EasyMonitorView mainMonitor = monitorViews.get(0);
        ViewGroup.LayoutParams layoutParamsMain = mainMonitor.getLayoutParams();
        layoutParamsMain.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsMain.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mainMonitor.setLayoutParams(layoutParamsMain);
        mainMonitor.setMonitorNameTopMargin(ScreenUtils.dip2px(mContext, 40));

        UIUtils.setVisibility(mainMonitor, true);
        UIUtils.setVisibility(mainMonitor.getMonitor(), true);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams1.width = mHeight / 3 * 2;
        layoutParams1.height = mHeight / 3 * 9 / 16;
        layoutParams1.leftMargin = mHeight / 3;
        layoutParams1.topMargin = 0;
        layoutParams1.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(layoutParams1);

        for (int i = 2; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = mHeight / 3;
            layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(layoutParams2);

            UIUtils.setVisibility(easyMonitorView, true);
            UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
        }
        // Only this mode shows the close button; the other show methods hide it, except swapped
        // float, which leaves it as it was.
        UIUtils.setVisibility(imgClose, true);
        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Swapped float mode: changeMonitorView(true) binds channels 1 and 2 to views 0 and 1 and
     * channel 0 to view 2, and hides view 3. The lower group becomes one band with views 0 and 1
     * side by side, each half of mHeight wide, and the upper panel shrinks to one slot in the top
     * right corner. Views 2 and 3 are not resized here.
     */
    private void showLandscapeFloatChange() {
        changeMonitorView(true);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = mHeight / 2 * 9 / 16;
        // With mHeight 1920 and mWidth 1080 the band is 960*9/16 = 540 tall and its top margin
        // (1080 - 540) / 2 = 270.
        layoutParams.topMargin = (mWidth - mHeight / 2 * 9 / 16) / 2;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        for (int i = 0; i < 2; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = mHeight / 2;
            layoutParams2.height = mHeight / 2 * 9 / 16;
            easyMonitorView.setLayoutParams(layoutParams2);
        }

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams1.width = mHeight / 3;
        layoutParams1.height = mHeight / 3 * 9 / 16;
        // For mHeight 1920 the slot starts at 1920 - 640 = 1280, so it ends at the right edge.
        layoutParams1.leftMargin = mHeight - mHeight / 3;
        layoutParams1.topMargin = 0;
        layoutParams1.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(layoutParams1);

        mDragLayout.setLand(true);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Landscape counterpart of showPortraitOne: both groups and all four views fill the parent,
     * and the same curOnePos and preOnePos rules choose the visible view and any swipe animation.
     */
    private void showLandscapeOne() {
        changeMonitorView(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        monitorViewGroupDown.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.topMargin = 0;
        layoutParams1.leftMargin = 0;
        layoutParams1.removeRule(RelativeLayout.BELOW);
        rlMonitorUp.setLayoutParams(layoutParams1);

        int margin = ScreenUtils.dip2px(mContext, 20);
        EasyMonitorView preMonitor = null;
        EasyMonitorView curMonitor = null;
        for (int i = 0; i < 4; i++) {
            EasyMonitorView easyMonitorView = monitorViews.get(i);
            ViewGroup.LayoutParams layoutParams2 = easyMonitorView.getLayoutParams();
            layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            easyMonitorView.setLayoutParams(layoutParams2);
            easyMonitorView.setMonitorNameTopMargin(margin);

            if (i == curOnePos) {
                curPos = curOnePos;
                if (preOnePos < 0) {
                    UIUtils.setVisibility(easyMonitorView, true);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
                } else {
                    curMonitor = easyMonitorView;
                }
            } else {
                if (preOnePos == i) {
                    preMonitor = easyMonitorView;
                } else {
                    UIUtils.setVisibility(easyMonitorView, false);
                    UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
                }
            }
        }
        if (preMonitor != null && curMonitor != null){
            startAnim(preMonitor, curMonitor);
        }

        UIUtils.setVisibility(imgClose, false);
        mDragLayout.setLand(false);
        mDragLayout.restoreChildPosition();
    }

    /**
     * Stores the mode first because showMonitorView dispatches on it. Calling this with the
     * current mode just redraws, which the swipe handlers rely on; onMonitorDiff follows the
     * redraw only while isChangeMonitor is true.
     */
    @Override
    public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        this.mMonitorPosition = monitorPosition;
        showMonitorView();
        if (listener != null && isChangeMonitor){
            listener.onMonitorDiff();
        }
    }

    /**
     * Builds a new channel-to-view map for the current binding. Swapped float: channel 0 is view
     * 2, 1 is view 0 and 2 is view 1. Every other mode: channel 0 is view 0, 1 is view 2 and 2 is
     * view 3. The view left without a channel is not included.
     */
    @Override
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        Map<Integer, EasyMonitorView> map = new HashMap<>();
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE){
            map.put(0, monitorViews.get(2));
            map.put(1, monitorViews.get(0));
            map.put(2, monitorViews.get(1));
        }else{
            map.put(0, monitorViews.get(0));
            map.put(1, monitorViews.get(2));
            map.put(2, monitorViews.get(3));
        }
        return map;
    }

    /**
     * Binds the three channels to views for the normal (false) or swapped (true) layout and tells
     * the listener which is active; every show method calls it, so a redraw may unregister and
     * register the same binding again. Each branch unregisters the other binding's listeners, sets
     * channel numbers and names, then registers the new binding. The view left without a channel
     * gets -1 and is hidden: view 3 when swapped, view 1 otherwise.
     */
    private void changeMonitorView(boolean change) {
        Monitor mita = monitorViews.get(0).getMonitor();
        Monitor mitb = monitorViews.get(1).getMonitor();
        Monitor mitc = monitorViews.get(2).getMonitor();
        Monitor mitd = monitorViews.get(3).getMonitor();
        if (listener != null){
            listener.onMonitorLandChanged(change);
        }

        if (change) {
            // curPos follows its channel: view 3 (channel 2) becomes view 1 and view 2 (channel 1)
            // becomes view 0; a tap on view 3 in float mode therefore ends up selecting view 1.
            if (curPos == 3){
                curPos = 1;
            }else if (curPos == 2){
                curPos = 0;
            }
            UIUtils.setVisibility(monitorViews.get(3), false);
            UIUtils.setVisibility(mitd, false);

            UIUtils.setVisibility(monitorViews.get(1), true);
            UIUtils.setVisibility(mitb, true);

            DevicesManage.getInstance().unregAVListener(mDid, 0, mita);
            DevicesManage.getInstance().unregAVListener(mDid, 1, mitc);
            DevicesManage.getInstance().unregAVListener(mDid, 2, mitd);

            // Swapped binding: view 0 carries channel 1, view 1 channel 2, view 2 channel 0.
            mita.setMchannel(1);
            mitb.setMchannel(2);
            mitc.setMchannel(0);
            mitd.setMchannel(-1);

            // Names are looked up by the channel each view now carries.
            showMonitorViewName(monitorViews.get(0), mNameMap.get(1));
            showMonitorViewName(monitorViews.get(1), mNameMap.get(2));
            showMonitorViewName(monitorViews.get(2), mNameMap.get(0));

            DevicesManage.getInstance().regAVListener(mDid, 1, mita);
            DevicesManage.getInstance().regAVListener(mDid, 2, mitb);
            DevicesManage.getInstance().regAVListener(mDid, 0, mitc);
        } else {
            // Under the swapped binding view 2 carried channel 0, which view 0 carries now.
            if (curPos == 2){
                curPos = 0;
            }
            UIUtils.setVisibility(monitorViews.get(3), true);
            UIUtils.setVisibility(mitd, true);

            UIUtils.setVisibility(monitorViews.get(1), false);
            UIUtils.setVisibility(mitb, false);

            DevicesManage.getInstance().unregAVListener(mDid, 1, mita);
            DevicesManage.getInstance().unregAVListener(mDid, 2, mitb);
            DevicesManage.getInstance().unregAVListener(mDid, 0, mitc);

            showMonitorViewName(monitorViews.get(0), mNameMap.get(0));
            showMonitorViewName(monitorViews.get(2), mNameMap.get(1));
            showMonitorViewName(monitorViews.get(3), mNameMap.get(2));

            // Normal binding: view 0 carries channel 0, view 2 channel 1, view 3 channel 2.
            mita.setMchannel(0);
            mitb.setMchannel(-1);
            mitc.setMchannel(1);
            mitd.setMchannel(2);

            DevicesManage.getInstance().regAVListener(mDid, 0, mita);
            DevicesManage.getInstance().regAVListener(mDid, 1, mitc);
            DevicesManage.getInstance().regAVListener(mDid, 2, mitd);
        }
        // Refreshes the selection highlight from the possibly remapped curPos.
        for (int i = 0; i < monitorViews.size(); i++) {
            monitorViews.get(i).setSelected(curPos == i);
        }
    }

    /**
     * Selects the tapped view. In both landscape float modes a tap on view 2 or 3 toggles between
     * float and swapped float instead; curPos is set before the toggle so changeMonitorView can
     * move it to the view carrying the same channel afterwards.
     */
    @Override
    public void onClickMonitor(int pos) {
        curPos = pos;
        if ((mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) && (pos == 3 || pos == 2)) {
            setMonitorPosition(mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT ? EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE : EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            for (int i = 0; i < monitorViews.size(); i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                if (curPos == i) {
                    easyMonitorView.setSelected(true);
                    if (listener != null) {
                        // In portrait linear mode onMonitorClicked is skipped when pos equals
                        // curChangePos; in every other mode each selection is reported.
                        if (curChangePos != pos || mMonitorPosition != EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR){
                            listener.onMonitorClicked(easyMonitorView);
                        }
                    }
                } else {
                    easyMonitorView.setSelected(false);
                }
            }
        }
    }

    /**
     * Maps curPos to its channel under the active binding. Swapped: view 2 gives 0, views 0 and 1
     * give 1 and 2. Normal: view 0 gives 0, views 2 and 3 give 1 and 2, and view 1 gives 0.
     */
    @Override
    protected int getCurRealChannel() {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            if (curPos == 2){
                return 0;
            }else{
                return curPos + 1;
            }
        } else {
            if (curPos == 0) {
                return 0;
            } else {
                return curPos - 1;
            }
        }
    }

    @Override
    public int getCurPos() {
        return curPos;
    }

    /**
     * curPos must be an index from 0 to 3.
     */
    @Override
    protected Monitor getCurMonitor() {
        return monitorViews.get(curPos).getMonitor();
    }

    /**
     * Decides whether a PTZ update should bring a view forward; the condition groups as (no linear
     * swap active and channel 2 in portrait linear) or (portrait grid and channel not -1), and
     * isLand is not read. In portrait linear, any other channel, or a second channel-2 update
     * while swapped, takes the else branch and undoes the swap; other modes reach
     * changeMonitorByPtz, which ignores them.
     */
    @Override
    public void refreshPtz(int channel, boolean isLand) {
        if (mChangeMonitorView == null && (channel == 2 && mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR)
                || (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID && channel != -1)) {
            changeMonitorByPtz(true);
        } else {
            changeMonitorByPtz(false);
        }
    }

    /**
     * Runs the 100 ms PTZ emphasis animations for the two portrait layouts only.
     */
    private void changeMonitorByPtz(boolean show) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            int fromY = 0;
            // One row height, -607 for mWidth 1080: view 3 slides up into view 2's slot while view
            // 2 slides down into view 3's, so channel 2 shows in the upper row.
            int toY = -(mWidth * 9 / 16);
            if (show) {
                mChangeMonitorView = monitorViews.get(3);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mChangeMonitorView, "translationY", fromY, toY);
                animator.setDuration(100);
                animator.start();

                EasyMonitorView easyMonitorView = monitorViews.get(2);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(easyMonitorView, "translationY", 0, -toY);
                animator1.setDuration(100);
                animator1.start();

                mChangeMonitorView.setClickable(true);
                mChangeMonitorView.setFocusable(true);
            } else {
                if (mChangeMonitorView != null) {
                    curChangePos = -1;
                    // Animates back from the current offset, so reversing mid-animation does not
                    // jump; mChangeMonitorView is cleared only when this animation ends, so
                    // refreshPtz still sees the swap as active until then.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mChangeMonitorView, "translationY", mChangeMonitorView.getTranslationY(), 0);
                    animator.setDuration(100);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mChangeMonitorView = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    EasyMonitorView easyMonitorView = monitorViews.get(2);
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(easyMonitorView, "translationY", easyMonitorView.getTranslationY(), 0);
                    animator1.setDuration(100);
                    animator1.start();
                }
            }
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            // isGridMonitorChanged lets show and hide each take effect once per change of state.
            if (show && !isGridMonitorChanged) {
                isGridMonitorChanged = true;
                int toY = mWidth * 9 / 16;
                // Moves the drag layout up by half the parent height minus 1.25 rows: for parent
                // height 1920 and mWidth 1080 that is 960 - 607*5/4 = 960 - 758 = 202 pixels.
                toY = mParent.getHeight() / 2 - toY * 5 / 4;
                ObjectAnimator animator = ObjectAnimator.ofFloat(mDragLayout, "translationY", 0, -toY);
                animator.setDuration(100);
                animator.start();

                mDragLayout.setClickable(true);
                mDragLayout.setFocusable(true);
            } else if (!show && isGridMonitorChanged) {
                isGridMonitorChanged = false;
                // Returns from the current offset to 0, so a reversal mid-animation does not jump.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mDragLayout, "translationY", mDragLayout.getTranslationY(), 0);
                animator.setDuration(100);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    /**
     * Toggles between a multi-view mode and its single-view mode; portrait linear is left as is.
     * Entering a single mode turns the tapped view's channel into the view that carries it under
     * the normal binding used by single modes (0 to 0, 1 to 2, anything else to 3): a double tap
     * on view 1 in swapped float (channel 2) opens view 3. preOnePos is still -1, so no animation
     * plays. Leaving goes to portrait grid or plain landscape float, whichever float mode was used
     * before.
     */
    @Override
    public void onDoubleClickMonitor(int pos) {
        int mchannel = monitorViews.get(pos).getMonitor().getMchannel();
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            if (mchannel == 0) {
                curOnePos = 0;
            } else if (mchannel == 1) {
                curOnePos = 2;
            } else {
                curOnePos = 3;
            }
            isChangeMonitor = false;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            isChangeMonitor = true;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
            if (mchannel == 0) {
                curOnePos = 0;
            } else if (mchannel == 1) {
                curOnePos = 2;
            } else {
                curOnePos = 3;
            }
            isChangeMonitor = false;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
        } else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            isChangeMonitor = true;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        }
    }

    /**
     * In a single-view mode, steps forward through views 0, 2, 3 (channels 0, 1, 2): 0 goes to 2,
     * any other index below 3 goes to 3, and 3 does nothing. preOnePos takes the old index so the
     * redraw animates from it, and the listener gets the new view index. Other modes defer to the
     * base class.
     */
    @Override
    public void onSwipeLeft(EasyMonitorView easyMonitorView, int pos) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            curOnePos = pos;
            if (pos < 3) {
                preOnePos = pos;
                if (pos == 0) {
                    curOnePos = 2;
                } else {
                    curOnePos = 3;
                }
                // The highlight is set before the redraw; the show method then sets curPos to
                // curOnePos.
                for (int i = 0; i < monitorViews.size(); i++) {
                    monitorViews.get(i).setSelected(i == curOnePos);
                }
                setMonitorPosition(mMonitorPosition);
                if (listener != null){
                    listener.onSwipe(curOnePos);
                }
            }
        } else {
            super.onSwipeLeft(easyMonitorView, pos);
        }
    }

    /**
     * Mirror of onSwipeLeft stepping back: 2 goes to 0, any other index above 0 goes to 2, and 0
     * does nothing. It also clears isChangeMonitor so this redraw sends no onMonitorDiff.
     */
    @Override
    public void onSwipeRight(EasyMonitorView easyMonitorView, int pos) {
        if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
            curOnePos = pos;
            if (pos > 0) {
                preOnePos = pos;
                if (pos == 2) {
                    curOnePos = 0;
                } else {
                    curOnePos = 2;
                }
                for (int i = 0; i < monitorViews.size(); i++) {
                    monitorViews.get(i).setSelected(i == curOnePos);
                }
                isChangeMonitor = false;
                setMonitorPosition(mMonitorPosition);
                if (listener != null){
                    listener.onSwipe(curOnePos);
                }
            }
        } else {
            super.onSwipeRight(easyMonitorView, pos);
        }
    }

    /**
     * Replaces the channel-keyed names and relabels all four views by the channel each carries
     * under the active binding; a null or empty map is ignored, and the given map is stored by
     * reference. The channel-less view is labelled too: view 1 with channel 0's name normally,
     * view 3 with channel 0's name when swapped.
     */
    @Override
    public void updateNameMap(Map<Integer, String> nameMap) {
        if (nameMap != null && !nameMap.isEmpty()){
            mNameMap = nameMap;
            for (int i = 0;i < monitorViews.size();i++) {
                EasyMonitorView easyMonitorView = monitorViews.get(i);
                if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE){
                    if (i == 0){
                        showMonitorViewName(easyMonitorView, mNameMap.get(1));
                    }else if (i == 1){
                        showMonitorViewName(easyMonitorView, mNameMap.get(2));
                    }else{
                        showMonitorViewName(easyMonitorView, mNameMap.get(0));
                    }
                }else {
                    if (i == 0 || i == 1) {
                        showMonitorViewName(easyMonitorView, mNameMap.get(0));
                    } else if (i == 2) {
                        showMonitorViewName(easyMonitorView, mNameMap.get(1));
                    } else {
                        showMonitorViewName(easyMonitorView, mNameMap.get(2));
                    }
                }
            }
        }
    }

    /**
     * After the base handling, state 1 in portrait grid or single mode switches to portrait single
     * mode with curOnePos set to the channel value, no swipe animation and no onMonitorDiff.
     */
    @Override
    public void setOtherData(int channel, int state, String msg) {
        super.setOtherData(channel, state, msg);
        if (state == 1 && (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID
         || mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE)) {
            curOnePos = channel;
            preOnePos = -1;
            isChangeMonitor = false;
            setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
        }
    }
}
