/*
 * Drives a pan-tilt control panel for a live view, covering tracking, cruise, presets, zoom, the
 * rocker and the cruise time screen. Data is loaded in a chain: the device capability comes first,
 * then the PTZ capability, which then triggers the cruise time slot fetch and initByCap. initByCap
 * sets up zoom and the rocker and then reports loadFinish. The PTZ speed is fetched in parallel,
 * and mPtz reaches the rocker whichever of the two finishes first. A type field switches the tab
 * between tracking and cruise, and decides which command the shared open and close buttons send.
 */
package com.velleno.p6slite.live.four.controller.ptz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.CruiseTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.cmd.ptz.CmdHumanTrack;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.controller.ptz.LiveAfRockerView;
import com.velleno.p6slite.live.controller.ptz.LiveAfZoom;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.helper.PresetSetHelper;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

public class AfLivePtz extends BaseLiveController {
    private AfLiveCloseListener mAfLiveCloseListener;
    private AfLivePtzListener mAfLivePtzListener;
    protected ImageView ivClose;
    protected TextView tvOpen;
    protected TextView tvClose;
    protected RockerView rockerView;
    protected View layoutPtz;
    protected View layoutAfPtz;
    protected View layoutTriocularPtz;
    protected EditText etPtzPoint;
    protected LiveRockerView mLiveRockerView;
    /**
     * Device capability, set before getPtzCap is called, so it is always present by the time
     * initZoom runs.
     */
    private DEV_CAP mCap;
    /**
     * PTZ speed config from the network, or null until that reply arrives.
     */
    protected PTZCFG mPtz;

    public TextView tvTabPtz;
    public TextView tvTabCruise;
    public TextView tvZoomIn;
    public TextView tvZoomOut;
    public TextView tvPointUse;
    public TextView tvPointSetting;
    public TextView tvRelocation;
    protected View clPoint;
    protected View linePtz;
    protected View lineCruise;
    public TextView tvCruiseTimeSet;


    public static final int TYPE_PTZ = 1;
    public static final int TYPE_CRUISE = 2;
    /**
     * The current tab; tvOpen and tvClose send track commands under TYPE_PTZ and cruise commands
     * under TYPE_CRUISE.
     */
    int type = TYPE_PTZ;
    /**
     * Stays null if the PTZ capability request fails, which makes isAfPtz false and hides features
     * such as tracking.
     */
    private PTZDevCap mPtzCap;
    /**
     * Shared with PresetSetHelper so savePreset can store presets locally.
     */
    public DatabaseManager db = new DatabaseManager(mContext);
    /**
     * Filled only after the PTZ capability succeeds, so it may still be null when the cruise time
     * screen is opened.
     */
    PTZCruiseTimeSlot ptzCruiseTimeSlot;

    public AfLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        tvTabPtz = findViewById(R.id.tv_tab_ptz);
        tvTabCruise = findViewById(R.id.tv_tab_cruise);
        linePtz = findViewById(R.id.line_ptz);
        lineCruise = findViewById(R.id.line_cruise);
        clPoint = findViewById(R.id.cl_point);
        rockerView = findViewById(R.id.live_af_ptz_rocker);
        etPtzPoint = findViewById(R.id.et_ptz_point);
        tvZoomIn = findViewById(R.id.tv_zoom_in);
        tvZoomOut = findViewById(R.id.tv_zoom_out);
        tvPointUse = findViewById(R.id.tv_ptz_point_use);
        tvPointSetting = findViewById(R.id.tv_ptz_point_setting);
        ivClose = findViewById(R.id.iv_close);
        tvOpen = findViewById(R.id.tv_open);
        tvClose = findViewById(R.id.tv_close);
        layoutPtz = findViewById(R.id.layout_dual_live_ptz);
        layoutAfPtz = findViewById(R.id.layout_af_ptz);
        layoutTriocularPtz = findViewById(R.id.layout_triocular_ptz);
        tvRelocation = findViewById(R.id.ptz_relocation_btn);
        tvCruiseTimeSet = findViewById(R.id.btn_time_set);
    }

    @Override
    protected void initData() {
        initCap();
        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed and do not reach the views beneath it.
        layoutAfPtz.setOnClickListener(view -> {

        });
        layoutPtz.setOnClickListener(view -> {

        });
        ivClose.setOnClickListener(view -> {
            // Both layouts are hidden before the listener is told, so the owner sees the panel
            // already closed.
            UIUtils.setVisibility(layoutAfPtz, false);
            UIUtils.setVisibility(layoutPtz, false);
            if (mAfLiveCloseListener != null) {
                mAfLiveCloseListener.close();
            }
        });
        tvOpen.setOnClickListener(view -> {
            if (type == TYPE_PTZ) {
                startTrack();
            } else {
                startCruise();
            }
        });
        tvClose.setOnClickListener(view -> {
            if (type == TYPE_PTZ) {
                stopTrack();
            } else {
                stopCruise();
            }
        });
        tvPointUse.setOnClickListener(view -> {
            usePreset();
        });
        tvPointSetting.setOnClickListener(view -> {
            savePreset();
        });
        tvCruiseTimeSet.setOnClickListener(view -> {
            cruiseTimeSet();
        });
    }

    /**
     * Opens the cruise time editor with the device id and the time slot loaded so far.
     */
    private void cruiseTimeSet( ) {
        Intent intent = new Intent(mContext, CruiseTimeSetActivity.class);
        intent.putExtra("did",mDid);
        intent.putExtra("info", ptzCruiseTimeSlot);
        mContext.startActivity(intent);
    }

    public void setAfLiveCloseListener(AfLiveCloseListener mAfLiveCloseListener) {
        this.mAfLiveCloseListener = mAfLiveCloseListener;
    }

    public void setAfLivePtzListener(AfLivePtzListener mAfLivePtzListener) {
        this.mAfLivePtzListener = mAfLivePtzListener;
    }

    private void initCap() {
        // Starts the capability chain; getPtzCap runs only on success here, so if the device
        // capability fails, initByCap is never reached.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                getPtzCap();
            }
        });
        //获取云台速度
        PTZCFG ptzcfg = PtzSpeedManager.INSTANCE.getPtzSpeedFromCache(mDid);
        if(ptzcfg!=null){
            Drawable ptzViewDra = mContext.getResources().getDrawable(R.drawable.black_center);
            Bitmap ptzViewBitmap = ((BitmapDrawable) ptzViewDra).getBitmap();
            rockerView.setCenterView(ptzViewBitmap);
        }
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptz) {
                mPtz = ptz;
                if (mPtz != null) {
                    // If the rocker is already built, it gets the speed now; otherwise
                    // initRockerView passes mPtz on once it creates the rocker.
                    if(mLiveRockerView!=null)
                        mLiveRockerView.setPtz(mPtz);
                    try {
                        // If Speed is not a number, the speed step is skipped, but the rocker
                        // still gets its center image below.
                        int speed = Integer.parseInt(mPtz.Speed);
                        setPtzSpeed( speed);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Drawable ptzViewDra = mContext.getResources().getDrawable(R.drawable.black_center);
                    Bitmap ptzViewBitmap = ((BitmapDrawable) ptzViewDra).getBitmap();
                    rockerView.setCenterView(ptzViewBitmap);
                }
            }
        });
    }


    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                mPtzCap = cap;
                getPtzCruiseTimeSlot();
                initByCap();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                initByCap();
            }
        });
    }

    private void getPtzCruiseTimeSlot() {
        // Reads the cruise time slot for index 1 and stores the parsed model for cruiseTimeSet.
        new CmdCruise(mCmdManager).getCruiseTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                ptzCruiseTimeSlot = ModelConverter.convertXml(responseXml, PTZCruiseTimeSlot.class);
                return true;
            }
        });
    }


    /**
     * Only an APPUIVersion of 2 selects the AF layout; a null capability counts as not AF.
     */
    public boolean isAfPtz() {
        return mPtzCap != null && mPtzCap.APPUIVersion == 2;
    }

    /**
     * Shows either the AF panel with its PTZ and cruise tabs, starting on PTZ, or the plain PTZ
     * layout. The tab listeners are registered again on each call.
     */
    public void showPtz() {
        if (isAfPtz()) {
            UIUtils.setVisibility(layoutAfPtz, true);
            UIUtils.setVisibility(layoutPtz, false);
            setType(TYPE_PTZ);
            tvTabPtz.setOnClickListener(view -> {
                setType(TYPE_PTZ);
            });
            tvTabCruise.setOnClickListener(view -> {
                setType(TYPE_CRUISE);
            });
        } else {
            UIUtils.setVisibility(layoutAfPtz, false);
            UIUtils.setVisibility(layoutPtz, true);
        }
    }

    /**
     * The triocular variant: in AF mode both the AF and plain layouts are shown and the triocular
     * one is hidden; otherwise the triocular and plain layouts are shown.
     */
    public void showTriocularPtz() {
        if (isAfPtz()) {
            UIUtils.setVisibility(layoutTriocularPtz, false);
            UIUtils.setVisibility(layoutAfPtz, true);
            UIUtils.setVisibility(layoutPtz, true);
            setType(TYPE_PTZ);
            tvTabPtz.setOnClickListener(view -> {
                setType(TYPE_PTZ);
            });
            tvTabCruise.setOnClickListener(view -> {
                setType(TYPE_CRUISE);
            });
        } else {
            UIUtils.setVisibility(layoutTriocularPtz, true);
            UIUtils.setVisibility(layoutAfPtz, false);
            UIUtils.setVisibility(layoutPtz, true);
        }
    }

    private void initZoom() {
        // Both zoom buttons follow one flag, worked out from the device and PTZ capabilities.
        boolean isShow = PtzHelper.isShowZoom(mCap, mPtzCap);
        UIUtils.setVisible(tvZoomIn, isShow);
        UIUtils.setVisibility(tvZoomOut, isShow);
        new LiveAfZoom(mRootView).init();


    }

    /**
     * Called on both success and failure of the PTZ capability request, so mPtzCap may be null in
     * the helpers it calls.
     */
    private void initByCap() {
        initZoom();
        initRockerView();
        if (mAfLivePtzListener != null) {
            mAfLivePtzListener.loadFinish();
        }
    }

    private void showCruiseTime( ) {
        boolean isShow;
        isShow = PtzHelper.isShowCruiseTime(mPtzCap);
        UIUtils.setVisibility(tvCruiseTimeSet, isShow);
    }

    private void initRockerView() {
        // A new LiveAfRockerView is created on each call, and it gets mPtz only if the speed reply
        // has already arrived.
        boolean isShow = PtzHelper.isShowRockerView(mPtzCap);
        UIUtils.setVisibility(rockerView, isShow);
        mLiveRockerView = new LiveAfRockerView(mRootView);
        mLiveRockerView.init();
        if (mPtz != null) {
            mLiveRockerView.setPtz(mPtz);
        }
    }

    /**
     * The track buttons appear only in the PTZ tab and only when the capability reports tracking
     * as supported; a missing capability or Track block hides them.
     */
    private void showTrack() {
        if (mPtzCap == null || mPtzCap.Track == null || !mPtzCap.Track.Support || type != TYPE_PTZ) {
            tvOpen.setVisibility(View.GONE);
            tvClose.setVisibility(View.GONE);
        } else {
            tvOpen.setVisibility(View.VISIBLE);
            tvClose.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Switches the tab's highlight colour, underline, button labels and point section. The cruise
     * tab always shows the open and close buttons, while the PTZ tab leaves that choice to
     * showTrack.
     */
    private void setType(int type) {
        this.type = type;
        if (type == TYPE_PTZ) {
            tvTabPtz.setTextColor(Color.parseColor("#5F8ADE"));
            tvTabCruise.setTextColor(Color.parseColor("#191D25"));
            // The cruise time button is hidden in the PTZ tab; in the cruise tab its visibility
            // comes from showCruiseTime.
            UIUtils.setVisibility(tvCruiseTimeSet, false);
            clPoint.setVisibility(View.GONE);
            tvOpen.setText(R.string.open_track);
            tvClose.setText(R.string.stop_track);
            linePtz.setVisibility(View.VISIBLE);
            lineCruise.setVisibility(View.GONE);
            showTrack();
            showRelocation(true);
        } else {
            tvTabPtz.setTextColor(Color.parseColor("#191D25"));
            tvTabCruise.setTextColor(Color.parseColor("#5F8ADE"));
            showCruiseTime( );
            clPoint.setVisibility(View.VISIBLE);
            tvOpen.setText(R.string.open_cruise);
            tvClose.setText(R.string.stop_cruise);
            tvOpen.setVisibility(View.VISIBLE);
            tvClose.setVisibility(View.VISIBLE);
            linePtz.setVisibility(View.GONE);
            lineCruise.setVisibility(View.VISIBLE);
            showRelocation(false);
        }
    }

    private void showRelocation(boolean isShow) {
        // The relocation button is touched only when PreviewVersion is 1; on other versions it
        // keeps whatever visibility it had.
        if (mDeviceInfo.PreviewVersion == 1) {
            if (isShow) {
                tvRelocation.setVisibility(View.VISIBLE);
            } else {
                tvRelocation.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Stops tracking for index 1. The dialog is closed in both outcomes, and two specific status
     * codes show the low-battery message instead of the generic error.
     */
    private void stopTrack() {
        showCommonDialog();
        new CmdHumanTrack(mCmdManager).stopTrack(mDid, 1, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS rs, Intent extra) {
                dismissCommonDialog();
                showToast(R.string.ptz_stop_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rs, Intent extra) {
                super.onSaveFailure(rs, extra);
                dismissCommonDialog();
                if ( "-1859583998".equals(rs.statusCode ) ||  "-1859583997".equals(rs.statusCode )) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stop_track_error);
                }
            }

        });
    }

    /**
     * Starts tracking for index 1, with the same dialog and error handling as stopTrack.
     */
    private void startTrack() {
        showCommonDialog();
        new CmdHumanTrack(mCmdManager).startTrack(mDid, 1, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS rs, Intent extra) {
                dismissCommonDialog();
                showToast(R.string.ptz_start_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rs, Intent extra) {
                super.onSaveFailure(rs, extra);
                dismissCommonDialog();
                if ("-1859583998".equals(rs.statusCode) || "-1859583997".equals(rs.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_start_track_error);
                }
            }

        });
    }

    /**
     * Stops cruise for index 1, with the same dialog and error handling as the track commands.
     */
    private void stopCruise() {
        showCommonDialog();
        new CmdCruise(mCmdManager).stopCruise(mDid, 1, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS rs, Intent extra) {
                dismissCommonDialog();
                showToast(R.string.ptz_stopcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rs, Intent extra) {
                super.onSaveFailure(rs, extra);
                dismissCommonDialog();
                if ( "-1859583998".equals(rs.statusCode ) ||  "-1859583997".equals(rs.statusCode ) ) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stopcruise_error);
                }
            }

        });
    }

    /**
     * Starts cruise for index 1, with the same dialog and error handling as stopCruise.
     */
    private void startCruise() {
        showCommonDialog();
        new CmdCruise(mCmdManager).startCruise(mDid, 1, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS rs, Intent extra) {
                dismissCommonDialog();
                showToast(R.string.ptz_startcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rs, Intent extra) {
                super.onSaveFailure(rs, extra);
                dismissCommonDialog();
                if ( "-1859583998".equals(rs.statusCode ) ||  "-1859583997".equals(rs.statusCode )) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_startcruise_error);
                }
            }

        });
    }

    /**
     * Calls a preset by number, with no progress dialog. The user enters 1 to 256, and the device
     * receives the value minus one; for example, input 5 is sent as 4.
     */
    private void usePreset() {
        String input = etPtzPoint.getText().toString();
        if (TextUtils.isEmpty(input)) {
            showToast(R.string.hint_input_preset_point);
            return;
        }
        final int point = Integer.parseInt(input);
        if (point < 1 || point > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, point - 1, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS rs, Intent extra) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rs, Intent extra) {
                super.onSaveFailure(rs, extra);
                if ("-1859583998".equals(rs.statusCode) || "-1859583997".equals(rs.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }
            }
        });
    }

    /**
     * Stores a preset under the 1-based number the user typed, first locally and then on the
     * device, each done through PresetSetHelper. Empty input and out-of-range input both show the
     * range tip.
     */
    private void savePreset() {
        String strPoint = etPtzPoint.getText().toString();
        if (TextUtils.isEmpty(strPoint)) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        int point = Integer.parseInt(strPoint);
        if (point < 1 || point > 256) {
            ToastUtil.showToast(mContext.getString(R.string.input_preset_point_num_tips));
            return;
        }
        PresetSetHelper helper = new PresetSetHelper(mContext, mMonitor, mDid, 1, db, mCmdManager, mCmdHandler);
        helper.savePresetToLocal(point);
        helper.savePresetToDevice(point);
    }

    /**
     * Notified when the close icon hides the panel.
     */
    public interface AfLiveCloseListener {
        public void close();
    }

    /**
     * Notified once the capability-driven setup in initByCap has finished.
     */
    public interface AfLivePtzListener {
        public void loadFinish();
    }
}
