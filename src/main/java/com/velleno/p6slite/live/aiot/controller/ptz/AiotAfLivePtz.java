/*
 * Drives the AF PTZ panel in the live view: it binds the panel widgets, loads device and PTZ
 * capabilities, and switches between a PTZ tab (human-track start/stop) and a cruise tab (cruise
 * start/stop, preset use and save, cruise schedule). Capability loading is a chain: initCap
 * fetches the device capability, whose success fetches the PTZ capability, whose success or
 * failure runs initByCap to set up zoom and rocker and then call AfLivePtzListener.loadFinish.
 * Speed config arrives on a separate callback and reaches the rocker controller whichever of the
 * two finishes first. mPtzCap decides which layout showPtz and showTriocularPtz reveal, so they
 * pick the AF layout only after it has loaded. Track and cruise commands show the common dialog
 * until the reply and then toast the outcome.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.Intent;
import android.content.res.Resources;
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

public class AiotAfLivePtz extends BaseAiotLivePtzController {
    /**
     * Speed config from the network callback; null until it arrives, and initRockerView hands it
     * to the rocker only if it is already set.
     */
    protected PTZCFG mPtz;
    public TextView tvZoomIn;
    public TextView tvZoomOut;

    protected View layoutPtz;
    protected View layoutAfPtz;
    public TextView tvPointUse;
    public TextView tvPointSetting;
    public TextView tvTabPtz;
    public TextView tvTabCruise;
    protected View clPoint;
    protected View linePtz;
    protected View lineCruise;

    protected TextView tvOpen;
    protected TextView tvClose;
    protected ImageView ivClose;
    protected RockerView rockerView;

    /**
     * Created in initRockerView; null before capabilities load, which is why the speed callback
     * checks it before calling setPtz.
     */
    protected AiotLiveRockerView mLiveRockerView;
    private DEV_CAP mCap;
    private AfLiveCloseListener mAfLiveCloseListener;
    protected EditText etPtzPoint;
    public TextView tvCruiseTimeSet;
    /**
     * PTZ capability; stays null if the fetch fails or has not returned, which makes isAfPtz false
     * and hides the track buttons.
     */
    private PTZDevCap mPtzCap;
    private AfLivePtzListener mAfLivePtzListener;
    protected View layoutTriocularPtz;
    public TextView tvRelocation;
    public AiotAfLivePtz(View rootView) {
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
        tvRelocation  = findViewById(R.id.ptz_relocation_btn);
        tvCruiseTimeSet = findViewById(R.id.btn_time_set);
    }

    /**
     * Values for type: which tab is selected, and so whether tvOpen and tvClose act on tracking or
     * on cruising.
     */
    public static final int TYPE_PTZ = 1;
    public static final int TYPE_CRUISE = 2;

    /**
     * Read by the open/close handlers and showTrack; changed only through setType so the tab UI
     * stays in step with it.
     */
    int type = TYPE_PTZ;

    public DatabaseManager db = new DatabaseManager(mContext);

    @Override
    protected void initData() {
        // Starts the asynchronous capability and speed loads; the listeners below are bound before
        // those replies come back.
        initCap();
        // Registering a click listener makes the panel clickable, so taps inside it are consumed
        // rather than passed to views beneath.
        layoutAfPtz.setOnClickListener(v -> {

        });
        layoutPtz.setOnClickListener(v -> {

        });
        // Hides both panel layouts before telling the close listener, so the listener sees them
        // already hidden.
        ivClose.setOnClickListener(v -> {
            UIUtils.setVisibility(layoutAfPtz, false);
            UIUtils.setVisibility(layoutPtz, false);
            if (mAfLiveCloseListener != null) {
                mAfLiveCloseListener.close();
            }
        });

        // The same button drives tracking on the PTZ tab and cruising on the cruise tab; setType
        // relabels it to match.
        tvOpen.setOnClickListener(v -> {
            if (type == TYPE_PTZ) {
                startTrack();
            } else {
                startCruise();
            }
        });

        tvClose.setOnClickListener(v -> {
            if (type == TYPE_PTZ) {
                stopTrack();
            } else {
                stopCruise();
            }
        });

        tvPointUse.setOnClickListener(v -> usePreset());
        tvPointSetting.setOnClickListener(v -> savePreset());

        tvCruiseTimeSet.setOnClickListener(v -> {
            cruiseTimeSet();
        });

    }

    /**
     * Opens the cruise schedule screen with the device id and the slot read by
     * getPtzCruiseTimeSlot; that slot is still null if the read has not returned or the PTZ
     * capability fetch failed, since only its success triggers the read.
     */
    private void cruiseTimeSet() {
        Intent intent = new Intent(mContext, CruiseTimeSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", ptzCruiseTimeSlot);
        mContext.startActivity(intent);
    }

    public void setAfLiveCloseListener(AfLiveCloseListener afLiveCloseListener) {
        mAfLiveCloseListener = afLiveCloseListener;
    }

    public void setAfLivePtzListener(AfLivePtzListener mAfLivePtzListener) {
        this.mAfLivePtzListener = mAfLivePtzListener;
    }

    /**
     * The device capability callback chains into getPtzCap, so mCap is set before initZoom reads
     * it.
     */
    private void initCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                getPtzCap();
            }
        });

        // A cached speed only swaps the rocker's center image; mPtz is still set only by the
        // network callback below.
        if (PtzSpeedManager.INSTANCE.getPtzSpeedFromCache(mDid) != null) {
            Resources resources = mContext.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.black_center);
            Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
            rockerView.setCenterView(bitmap);
        }

        // This read may finish before or after initByCap; both paths push mPtz into the rocker
        // controller, here if the controller exists and in initRockerView if mPtz is already set.
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                mPtz = ptzcfg;
                if (mPtz != null) {
                    if (mLiveRockerView != null) {
                        mLiveRockerView.setPtz(mPtz);
                    }
                    // A non-numeric Speed string is logged and setPtzSpeed is skipped, but the
                    // center image below is still updated.
                    try {
                        int speed = Integer.parseInt(mPtz.Speed);
                        setPtzSpeed(speed);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Resources resources = mContext.getResources();
                    Drawable drawable = resources.getDrawable(R.drawable.black_center);
                    Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
                    rockerView.setCenterView(bitmap);
                }
            }
        });
    }

    /**
     * Cruise schedule read from the device; passed as-is to the schedule screen and null until
     * read.
     */
    PTZCruiseTimeSlot ptzCruiseTimeSlot;

    /**
     * Both outcomes call initByCap so zoom, rocker and loadFinish happen even without a PTZ
     * capability; only success fetches the cruise schedule.
     */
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

    /**
     * Parses the reply XML into ptzCruiseTimeSlot, overwriting any earlier value.
     */
    private void getPtzCruiseTimeSlot() {
        new CmdCruise(mCmdManager).getCruiseTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent in) {
                ptzCruiseTimeSlot = ModelConverter.convertXml(xml, PTZCruiseTimeSlot.class);
                return true;
            }
        });
    }

    /**
     * The AF layout is chosen only when the PTZ capability has loaded with APPUIVersion 2; any
     * other value, or no capability yet, gives false.
     */
    public boolean isAfPtz() {
        return mPtzCap != null && mPtzCap.APPUIVersion == 2;
    }

    /**
     * Resets to the PTZ tab on each show and rebinds both tab listeners; when isAfPtz is false it
     * hides only the AF layout and leaves layoutPtz as it was.
     */
    public void showPtz() {
        if (isAfPtz()) {
            UIUtils.setVisibility(layoutAfPtz, true);
            UIUtils.setVisibility(layoutPtz, false);
            setType(TYPE_PTZ);
            tvTabPtz.setOnClickListener(v -> setType(TYPE_PTZ));
            tvTabCruise.setOnClickListener(v -> setType(TYPE_CRUISE));
        } else {
            UIUtils.setVisibility(layoutAfPtz, false);
        }
    }

    /**
     * Checks whichever layout isAfPtz selects, so the answer can change once the capability loads.
     */
    public boolean isShowPtz() {
        if (isAfPtz()) {
            return layoutAfPtz != null && layoutAfPtz.getVisibility() == View.VISIBLE;
        }
        return layoutPtz != null && layoutPtz.getVisibility() == View.VISIBLE;
    }

    /**
     * The AF case shows both the AF and dual layouts and hides the triocular one; otherwise the
     * triocular and dual layouts are shown and the AF one hidden.
     */
    public void showTriocularPtz() {
        if (isAfPtz()) {
            UIUtils.setVisibility(layoutTriocularPtz, false);
            UIUtils.setVisibility(layoutAfPtz, true);
            UIUtils.setVisibility(layoutPtz, true);
            setType(TYPE_PTZ);
            tvTabPtz.setOnClickListener(v -> setType(TYPE_PTZ));
            tvTabCruise.setOnClickListener(v -> setType(TYPE_CRUISE));
        } else {
            UIUtils.setVisibility(layoutTriocularPtz, true);
            UIUtils.setVisibility(layoutAfPtz, false);
            UIUtils.setVisibility(layoutPtz, true);
        }
    }

    private void initZoom() {
        // PtzHelper decides from both capabilities; mPtzCap may be null here after a failed fetch.
        boolean showZoom = PtzHelper.isShowZoom(mCap, mPtzCap);
        UIUtils.setVisible(tvZoomIn, showZoom);
        UIUtils.setVisibility(tvZoomOut, showZoom);
        // A new zoom controller is built on every initByCap run, binding press handlers to the
        // zoom buttons in mRootView.
        AiotLiveZoom liveZoom = new AiotLiveAfZoom(mRootView);
        liveZoom.init();
    }

    /**
     * Runs once per getPtzCap outcome; loadFinish tells the listener that isAfPtz now reflects the
     * loaded capability.
     */
    private void initByCap() {
        initZoom();
        initRockerView();
        if (mAfLivePtzListener != null) {
            mAfLivePtzListener.loadFinish();
        }
    }

    /**
     * Called only for the cruise tab; the PTZ tab hides the schedule button directly.
     */
    private void showCruiseTime() {
        boolean showCruiseTime = PtzHelper.isShowCruiseTime(mPtzCap);
        UIUtils.setVisibility(tvCruiseTimeSet, showCruiseTime);
    }

    /**
     * Replaces mLiveRockerView with a fresh controller and gives it mPtz if the speed callback has
     * already delivered it.
     */
    private void initRockerView() {
        boolean showRockerView = PtzHelper.isShowRockerView(mPtzCap);
        UIUtils.setVisibility(rockerView, showRockerView);
        mLiveRockerView = new AiotLiveAfRockerView(mRootView);
        mLiveRockerView.init();
        if (mPtz != null) {
            mLiveRockerView.setPtz(mPtz);
        }
    }

    /**
     * Track buttons show only on the PTZ tab and only when the capability reports Track support; a
     * null capability or null Track hides them.
     */
    private void showTrack() {
        if (mPtzCap != null && mPtzCap.Track != null && mPtzCap.Track.Support && type == TYPE_PTZ) {
            tvOpen.setVisibility(View.VISIBLE);
            tvClose.setVisibility(View.VISIBLE);
        } else {
            tvOpen.setVisibility(View.GONE);
            tvClose.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one tab's whole state: highlight colors, underline, button labels, preset panel,
     * schedule button and relocation button. Example: TYPE_CRUISE shows clPoint and both
     * open/close buttons unconditionally, while TYPE_PTZ hides clPoint and leaves the buttons to
     * showTrack.
     */
    private void setType(int type) {
        this.type = type;
        if (type == TYPE_PTZ) {
            tvTabPtz.setTextColor(Color.parseColor("#5F8ADE"));
            tvTabCruise.setTextColor(Color.parseColor("#191D25"));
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
            showCruiseTime();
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

    /**
     * Only devices with PreviewVersion 1 have tvRelocation toggled; for others its visibility is
     * left untouched.
     */
    private void showRelocation(boolean isShow){
        if(mDeviceInfo.PreviewVersion == 1){
            if(isShow){
                tvRelocation.setVisibility(View.VISIBLE);
            }else{
                tvRelocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each track and cruise command follows the same pattern: show the common dialog, send,
     * dismiss it in both callbacks, then toast.
     */
    private void stopTrack() {
        showCommonDialog();
        new CmdHumanTrack(mCmdManager).stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_stop_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS respones, Intent intent) {
                super.onSaveFailure(respones, intent);
                dismissCommonDialog();
                // Two listed status codes map to the device_battery_level_is_too_low_ptz message;
                // any other failure gets the command's own error toast.
                if("-1859583998".equals(respones.statusCode) || "-1859583997".equals(respones.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_stop_track_error);
                }
            }
        });
    }

    private void startTrack() {
        showCommonDialog();
        new CmdHumanTrack(mCmdManager).startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_start_track_suc);
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS respones, Intent intent) {
                super.onSaveFailure(respones, intent);
                dismissCommonDialog();
                if("-1859583998".equals(respones.statusCode) || "-1859583997".equals(respones.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_start_track_error);
                }
            }
        });
    }

    private void stopCruise() {
        showCommonDialog();
        new CmdCruise(mCmdManager).stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_stopcruise_suc);
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS respones, Intent intent) {
                super.onSaveFailure(respones, intent);
                dismissCommonDialog();
                if("-1859583998".equals(respones.statusCode) || "-1859583997".equals(respones.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_stopcruise_error);
                }
            }
        });
    }

    private void startCruise() {
        showCommonDialog();
        new CmdCruise(mCmdManager).startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_startcruise_suc);
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS respones, Intent intent) {
                super.onSaveFailure(respones, intent);
                dismissCommonDialog();
                if("-1859583998".equals(respones.statusCode) || "-1859583997".equals(respones.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_startcruise_error);
                }
            }
        });
    }

    /**
     * Shows no dialog, only toasts; the typed point number must be in 1 to 256.
     */
    private void usePreset() {
        String point = etPtzPoint.getText().toString();
        if (TextUtils.isEmpty(point)) {
            showToast(R.string.hint_input_preset_point);
            return;
        }
        int n = Integer.parseInt(point);
        if (n < 1 || n > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        // The device takes a zero-based index: typing 5 sends 4, and 256 sends 255.
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, n - 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS respones, Intent intent) {
                super.onSaveFailure(respones, intent);
                if("-1859583998".equals(respones.statusCode) || "-1859583997".equals(respones.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_call_failed);
                }
            }
        });
    }

    /**
     * Unlike usePreset, an empty field gives the range tip rather than the input hint, and the
     * out-of-range tip goes through ToastUtil.
     */
    private void savePreset() {
        String string = etPtzPoint.getText().toString();
        if (TextUtils.isEmpty(string)) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        int parseInt = Integer.parseInt(string);
        if (parseInt < 1 || parseInt > 256) {
            ToastUtil.showToast(mContext.getString(R.string.input_preset_point_num_tips));
            return;
        }
        // The helper gets the one-based number unchanged (typing 5 passes 5), and the local save
        // through db is called before the device save.
        PresetSetHelper presetSetHelper = new PresetSetHelper(mContext, mMonitorView.getBaseMonitor(), mDid, 1, db, mCmdManager, mCmdHandler);
        presetSetHelper.savePresetToLocal(parseInt);
        presetSetHelper.savePresetToDevice(parseInt);
    }

    /**
     * Implemented by the owner of this panel; close runs from the close icon.
     */
    public interface AfLiveCloseListener {
        void onShowMultiChannelPtz(int channel, boolean isShow);

        void close();
    }

    /**
     * loadFinish fires from initByCap after zoom and rocker are set up, whether the PTZ capability
     * fetch succeeded or failed.
     */
    public interface AfLivePtzListener {
        void loadFinish();
    }
}
