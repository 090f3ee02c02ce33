/*
 * Runs a PTZ control popup whose panel is split among four controllers (AFH4WPtz, AFH4WRocker,
 * AFH4WPreset, AFH4WMoreSet). All four share the root view, the command manager and one Handler.
 * initView sizes the panel, builds the controllers through initController, and then looks up the
 * close button. Each controller reports back through one shared OnAfPtzCallback. That callback
 * forwards dialog and preset events to the outer OnAfPtzListener, or stores a new type and calls
 * updateUi, which picks the visible controllers. Each show resets type to 1, and each dismissal
 * notifies the listener and unregisters the command manager's receiver.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.popupwindow.AfPTZPopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class AfH4WPTZPopupWindow extends AfPTZPopupWindow {
    protected View mRootView;
    protected DEV_CAP mDevCap;
    /**
     * Created in initView and handed to every controller, so all of their capability lookups share
     * this one Handler.
     */
    protected Handler mCmdHandler;
    protected OnAfPtzListener mOnAfPtzListener;

    /**
     * These stay null until initController runs, which is why the time-slot setters check
     * afh4WMoreSet before using it.
     */
    protected AFH4WPtz afh4WPtz;
    protected AFH4WRocker afh4WRocker;
    protected AFH4WPreset afh4WPreset;
    protected AFH4WMoreSet afh4WMoreSet;

    public void setOnAfPtzListener(OnAfPtzListener onAfPtzListener) {
        mOnAfPtzListener = onAfPtzListener;
    }

    public AfH4WPTZPopupWindow(Context mContext, View parent, String did) {
        super(mContext, parent, did);
    }

    protected void initLayoutSize() {
        // Panning instead of resizing keeps the fixed panel height below and moves the window when
        // a keyboard opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        View ptzView = findViewById(R.id.cl_ptz);
        // Space left below the 16:9 video, but at least 380dp
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int videoHeight = screenWidth * 9 / 16;
        // Example: a 1080x2340 screen gives videoHeight 1080*9/16 = 607 (integer division). If
        // dip2px gives 420 for 140dp and the status bar is 72, realHeight = 2340-607-420-72 =
        // 1241. That is above a 380dp floor of 1140, so 1241 is kept.
        int realHeight = screenHeight - videoHeight - ScreenUtils.dip2px(mContext, 140) - ScreenUtils.getStatusBarHeight(mContext);
        int dp = ScreenUtils.dip2px(mContext, 380);
        if (realHeight < dp) {
            realHeight = dp;
        }
        // The cast needs cl_ptz to sit directly in a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) ptzView.getLayoutParams();

        linearLayoutParams.height = realHeight;

        ptzView.setLayoutParams(linearLayoutParams);
    }

    protected void initData() {
        initController();
    }

    @Override
    protected void initListener() {
        ivClose.setOnClickListener(view -> dismiss());
        // Cleanup lives in the dismiss listener rather than the close button, so it runs however
        // the popup gets dismissed.
        setOnDismissListener(() -> {
            if (mOnAfPtzListener != null) {
                mOnAfPtzListener.closePtz();
            }
            // Runs on every dismissal, whether or not a listener is set.
            mCmdManager.unRegReceiver();
        });
    }

    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    protected void initView(View rootView) {
        // Must be stored first, because initLayoutSize, findViewById and every controller built in
        // initData read mRootView.
        this.mRootView = rootView;
        mCmdHandler = new Handler();
        initLayoutSize();
        initData();
        ivClose = (ImageView) findViewById(R.id.iv_close);
    }

    protected void initController() {
        // A single callback instance is shared by all four controllers, so a type change from any
        // of them goes through the same updateUi.
        BaseAfPtz.OnAfPtzCallback onAfPtzCallback = new BaseAfPtz.OnAfPtzCallback() {
            @Override
            public void showDialog() {
                if (mOnAfPtzListener != null) {
                    mOnAfPtzListener.showDialog();
                }
            }

            @Override
            public void dismissDialog() {
                if (mOnAfPtzListener != null) {
                    mOnAfPtzListener.dismissDialog();
                }
            }

            @Override
            public void onAfPtzChange(int type) {
                // type is the field inherited from AfPTZPopupWindow; the qualifier is needed
                // inside this anonymous class.
                AfH4WPTZPopupWindow.this.type = type;
                updateUi();
            }

            @Override
            public void onAddPreset(int index) {
                // Without a listener there is no image URL to fetch, so the preset UI is not
                // updated at all.
                if (mOnAfPtzListener != null) {
                    String presetUrl = mOnAfPtzListener.getPresetImageUrl(index);
                    afh4WPreset.updatePresetUI(index, presetUrl);
                }
            }

            @Override
            public void onDeletePreset(int index) {
                if (mOnAfPtzListener != null) {
                    // Passing null as the URL clears that preset's image. Like adding, this only
                    // happens when a listener is set.
                    afh4WPreset.updatePresetUI(index, null);
                }
            }
        };
        // Each init first runs initView, then starts asynchronous capability lookups, so a
        // controller's capability fields may still be null right after init returns.
        afh4WPtz = new AFH4WPtz(mContext, mDid, mCmdManager, mCmdHandler, mRootView);
        afh4WPtz.setCallback(onAfPtzCallback);
        afh4WPtz.init();

        afh4WRocker = new AFH4WRocker(mContext, mDid, mCmdManager, mCmdHandler, mRootView);
        afh4WRocker.setCallback(onAfPtzCallback);
        afh4WRocker.init();

        afh4WPreset = new AFH4WPreset(mContext, mDid, mCmdManager, mCmdHandler, mRootView);
        afh4WPreset.setCallback(onAfPtzCallback);
        afh4WPreset.init();

        afh4WMoreSet = new AFH4WMoreSet(mContext, mDid, mCmdManager, mCmdHandler, mRootView);
        afh4WMoreSet.setCallback(onAfPtzCallback);
        afh4WMoreSet.init();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Every opening discards the previous view and starts on type 1, the AFH4WPtz plus rocker
        // layout.
        type = 1;
        updateUi();
    }

    /**
     * Mapping: 1 shows AFH4WPtz and the rocker; 3 shows only the presets; 4 to 7 show the rocker
     * and more-settings. Any other value, such as 2, leaves visibility unchanged. Each case hides
     * controllers before showing others. initController must have run, or these calls throw
     * NullPointerException.
     */
    public void updateUi() {
        switch (type) {
            case 1:
                afh4WPreset.hideUi();
                afh4WMoreSet.hideUi();
                afh4WPtz.showUi(type);
                afh4WRocker.showUi(type);
                break;
            case 3:
                afh4WRocker.hideUi();
                afh4WMoreSet.hideUi();
                afh4WPtz.hideUi();
                afh4WPreset.showUi(type);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                afh4WPtz.hideUi();
                afh4WPreset.hideUi();
                afh4WRocker.showUi(type);
                afh4WMoreSet.showUi(type);
                break;
        }
    }

    @Override
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        // The null check covers time slots that arrive before initView has built the controllers.
        if (afh4WMoreSet != null) {
            afh4WMoreSet.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
        }
    }

    public void setPtzTrackTimeSlot(PTZTrackTimeSlot ptzTrackTimeSlot) {
        if (afh4WMoreSet != null) {
            afh4WMoreSet.setPtzTrackTimeSlot(ptzTrackTimeSlot);
        }
    }

    /**
     * Implemented by the popup's owner. getPresetImageUrl supplies the image shown for a newly
     * added preset index.
     */
    public interface OnAfPtzListener {
        void showDialog();

        void dismissDialog();

        void closePtz();

        String getPresetImageUrl(int index);
    }
}
