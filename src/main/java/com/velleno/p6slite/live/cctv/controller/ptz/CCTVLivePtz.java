/*
 * Hosts the CCTV live PTZ panel and switches between its sub-panels. Five sub-controllers built on
 * the same root view share one OnAfPtzCallback. Through it they show or dismiss the common
 * progress dialog, report a new panel type, and report preset additions and deletions. A reported
 * type is stored in type, and updateUi then hides and shows the sub-panels that belong to it.
 * Preset changes refresh the preset sub-panel with an image URL from OnAfPtzListener, or with null
 * after a delete.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class CCTVLivePtz extends BaseLiveController {
    public static final int TYPE_PTZ = 1;
    public static final int TYPE_CRUISE = 2;
    public static final int TYPE_GUARD = 3;
    public static final int TYPE_MORE_SET_TRACK = 4;
    public static final int TYPE_MORE_SET_CRUISE = 5;
    public static final int TYPE_MORE_SET_SCAN = 6;
    public static final int TYPE_MORE_SET_TRAJECTORY = 7;
    /**
     * Holds one of the TYPE_ constants above; 1 is TYPE_PTZ, the state showPtz and hidePtz reset
     * to.
     */
    protected int type = 1;
    protected ImageView ivClose;
    protected View mLayoutPtz;
    protected OnAfPtzListener mOnAfPtzListener;
    protected CCTVLivePtzFuc afh4WPtz;
    protected CCTVLiveRocker afh4WRocker;
    protected CCTVLivePreset afh4WPreset;
    protected CCTVLiveMoreSet afh4WMoreSet;
    protected CCTVLiveLandPtz afh4WLand;

    public void setOnAfPtzListener(OnAfPtzListener listener) {
        mOnAfPtzListener = listener;
    }

    public CCTVLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The Handler binds to the Looper of the thread that runs initView.
        mCmdHandler = new Handler();
        mLayoutPtz = findViewById(R.id.layout_cctv_live_ptz);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        initLayoutSize();
        initData();
    }

    protected void initLayoutSize() {
        View view = findViewById(R.id.cl_ptz);
        int widthFull = ScreenUtils.getScreenWidth(mContext);
        int heightFull = ScreenUtils.getScreenHeight(mContext);
        // Height left after a full-width 16:9 area, 140dp and the status bar; e.g. a
        // 1080-pixel-wide screen gives 1080*9/16 = 607 pixels for the 16:9 part, using integer
        // division.
        int realHeight = heightFull - widthFull * 9 / 16 - ScreenUtils.dip2px(mContext, 140) - ScreenUtils.getStatusBarHeight(mContext);
        int h405 = ScreenUtils.dip2px(mContext, 380);
        // Cast requires cl_ptz to sit inside a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

        // Never shorter than 380dp, even when the computed remainder is smaller or negative.
        params.height = realHeight < h405 ? h405 : realHeight;
        view.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        // An empty click listener makes the panel consume taps so they do not reach views
        // underneath.
        mLayoutPtz.setOnClickListener(v -> {});
        ivClose.setOnClickListener(v -> hidePtz());
        initController();
    }

    protected void initController() {
        // One callback instance is shared by all five sub-controllers, so any of them can change
        // the panel type or drive the dialog.
        BaseCCTVLivePtz.OnAfPtzCallback callback = new BaseCCTVLivePtz.OnAfPtzCallback() {

            @Override
            public void showDialog() {
                showCommonDialog();
            }

            @Override
            public void dismissDialog() {
                dismissCommonDialog();
            }

            @Override
            public void onAfPtzChange(int type) {
                // Changing type is the only way sub-controllers switch panels; updateUi reads it
                // immediately.
                CCTVLivePtz.this.type = type;
                updateUi();
            }

            @Override
            public void onAddPreset(int position) {
                if (mOnAfPtzListener != null) {
                    // Nothing is refreshed when no OnAfPtzListener is set, since the image URL
                    // comes from it.
                    afh4WPreset.updatePresetUI(position, mOnAfPtzListener.getPresetImageUrl(position));
                }

            }

            @Override
            public void onDeletePreset(int position) {
                if (mOnAfPtzListener != null) {
                    // Null image clears the deleted slot in the preset panel.
                    afh4WPreset.updatePresetUI(position, null);
                }
            }
        };


        afh4WPtz = new CCTVLivePtzFuc(mRootView);
        afh4WPtz.setCallback(callback);
        afh4WPtz.init();
        afh4WRocker = new CCTVLiveRocker(mRootView);
        afh4WRocker.setCallback(callback);
        afh4WRocker.init();
        afh4WPreset = new CCTVLivePreset(mRootView);
        afh4WPreset.setCallback(callback);
        afh4WPreset.init();
        afh4WMoreSet = new CCTVLiveMoreSet(mRootView);
        afh4WMoreSet.setCallback(callback);
        afh4WMoreSet.init();
        // Must follow afh4WPreset.init so the more-settings panel gets the preset controller that
        // already exists.
        afh4WMoreSet.setAfh4WPresetController(afh4WPreset.getAfh4WPresetController());
        afh4WLand = new CCTVLiveLandPtz(mRootView);
        afh4WLand.setCallback(callback);
        afh4WLand.init();
    }

    public void showPtz() {
        // Opening always starts on the direction/rocker view regardless of the last shown panel.
        type = 1;
        UIUtils.setVisibility(mLayoutPtz, true);
        updateUi();
    }

    public void hidePtz() {
        // Only the land and preset sub-panels are hidden here; the others stay as they were inside
        // the now-hidden container.
        type = 1;
        UIUtils.setVisibility(mLayoutPtz, false);
        if (afh4WLand!=null){
            afh4WLand.hideUi();
        }

        if (afh4WPreset!=null){
            afh4WPreset.hideUi();
        }
    }

    /**
     * Each handled branch hides two sub-panels and shows two; the rocker stays visible for
     * TYPE_PTZ and the more-settings types, and is hidden only for TYPE_GUARD.
     */
    public void updateUi(){
        switch (type){
            case TYPE_PTZ:
                afh4WPreset.hideUi();
                afh4WMoreSet.hideUi();

                afh4WPtz.showUi(type);
                afh4WRocker.showUi(type);
                break;
            // TYPE_CRUISE and any value without a case leave all sub-panels as they are.
            case TYPE_CRUISE:
                break;
            case TYPE_GUARD:
                afh4WRocker.hideUi();
                afh4WMoreSet.hideUi();

                afh4WPtz.hideUi();
                afh4WPreset.showUi(type);
                break;
            case TYPE_MORE_SET_TRACK:
            case TYPE_MORE_SET_CRUISE:
            case TYPE_MORE_SET_SCAN:
            case TYPE_MORE_SET_TRAJECTORY:
                afh4WPtz.hideUi();
                afh4WPreset.hideUi();

                afh4WRocker.showUi(type);
                afh4WMoreSet.showUi(type);
                break;
        }
    }

    /**
     * Time slots are only forwarded to the more-settings panel; calls before initController has
     * run are ignored.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot timeSlot) {
        if (afh4WMoreSet != null) {
            afh4WMoreSet.setPtzCruiseTimeSlot(timeSlot);
        }
    }

    public void setPtzTrackTimeSlot(PTZTrackTimeSlot timeSlot) {
        if (afh4WMoreSet != null) {
            afh4WMoreSet.setPtzTrackTimeSlot(timeSlot);
        }
    }

    /**
     * Supplies preset thumbnails by zero-based position and is used by the shared callback above.
     */
    public interface OnAfPtzListener {
        void closePtz();

        String getPresetImageUrl(int position);

    }
}
