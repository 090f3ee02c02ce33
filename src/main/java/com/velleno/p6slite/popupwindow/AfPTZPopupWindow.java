/*
 * Shows a pan/tilt control panel for one device, with a tab for the rocker, zoom and tracking, and
 * a tab for cruise presets and cruise start/stop. Buttons do not command the camera themselves:
 * each tap is handed to the AfPtzListener that the host sets. The window owns its own CmdManager,
 * which it uses to read speed settings and the cruise schedule for the device id. That receiver is
 * registered in the constructor and released when the window is dismissed. setCap supplies the
 * device capabilities that decide which buttons are visible.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.activity.detect_time.CruiseTimeSetActivity;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

public class AfPTZPopupWindow extends PopupWindow {
    public DatabaseManager db;
    protected TextView tvTabPtz, tvTabCruise;
    protected View linePtz, lineCruise;
    protected View clPoint;
    protected RockerView rockerView;
    protected EditText etPtzPoint;
    protected TextView tvZoomIn, tvZoomOut;
    protected TextView tvPointUse, tvPointSetting;
    protected ImageView ivClose;
    protected TextView tvOpen, tvClose;
    protected TextView tvCruiseTimeSet;

    public static final int TYPE_PTZ = 1;
    public static final int TYPE_CRUISE = 2;
    public static final int TYPE_GUARD = 3;
    public static final int TYPE_MORE_SET_TRACK = 4;
    public static final int TYPE_MORE_SET_CRUISE = 5;
    public static final int TYPE_MORE_SET_SCAN = 6;
    public static final int TYPE_MORE_SET_TRAJECTORY = 7;
    protected int type = TYPE_PTZ;
    AfPtzListener mAfPtzListener;
    protected PTZCFG mPtz;

    protected String mDid;
    protected CmdManager mCmdManager;
    protected Context mContext;

    /**
     * Fields must be set before initView runs, because initView reads mContext and mDid.
     * initListener must come after initView, because it attaches handlers to the views that
     * initView looks up.
     */
    public AfPTZPopupWindow(Context context, View contentView, String did) {
        super(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCmdManager = new CmdManager();
        // The CmdManager listens for this broadcast action so that replies to its requests reach
        // the callbacks used later in this class.
        mCmdManager.regReceiver(context, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mDid = did;
        mContext = context;
        setContentView(contentView);
        initView(contentView);
        initListener();
        setOutsideTouchable(false);
        setFocusable(true);
        db = new DatabaseManager(context);
    }

    public void unRegReceiverOutside() {
        mCmdManager.unRegReceiver();
    }

    protected PTZDevCap ptzDevCap;

    protected void initView(View view) {
        tvTabPtz = view.findViewById(R.id.tv_tab_ptz);
        tvTabCruise = view.findViewById(R.id.tv_tab_cruise);
        linePtz = view.findViewById(R.id.line_ptz);
        lineCruise = view.findViewById(R.id.line_cruise);
        clPoint = view.findViewById(R.id.cl_point);
        View clPtz = view.findViewById(R.id.cl_ptz);
        // Picks the rocker panel height from the screen height, using three bands of converted
        // thresholds.
        int bias730 = ScreenUtils.dip2px(mContext, 730);
        int bias700 = ScreenUtils.dip2px(mContext, 700);
        int bias400 = ScreenUtils.dip2px(mContext, 400);
        int bias350 = ScreenUtils.dip2px(mContext, 350);
        int bias300 = ScreenUtils.dip2px(mContext, 300);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        LinearLayout.LayoutParams a = (LinearLayout.LayoutParams) clPtz.getLayoutParams();
        // For example, a screen as tall as the 730 value or taller gets the 400 height. One
        // between the 700 and 730 values gets 350, and anything shorter gets 300.
        if (screenHeight >= bias730) {
            a.height = bias400;
        } else if (screenHeight >= bias700) {
            a.height = bias350;
        } else {
            a.height = bias300;
        }
        clPtz.setLayoutParams(a);
        rockerView = view.findViewById(R.id.live_af_ptz_rocker);
        etPtzPoint = view.findViewById(R.id.et_ptz_point);
        tvZoomIn = view.findViewById(R.id.tv_zoom_in);
        tvZoomOut = view.findViewById(R.id.tv_zoom_out);
        tvPointUse = view.findViewById(R.id.tv_ptz_point_use);
        tvPointSetting = view.findViewById(R.id.tv_ptz_point_setting);
        ivClose = view.findViewById(R.id.iv_close);
        tvOpen = view.findViewById(R.id.tv_open);
        tvClose = view.findViewById(R.id.tv_close);
        tvCruiseTimeSet = view.findViewById(R.id.btn_time_set);

        // The rocker's centre image is set both when cached speed settings exist and again when
        // the network query returns non-null settings, so the network reply can set it even if the
        // cache was empty.
        PTZCFG ptzFromCache = PtzSpeedManager.INSTANCE.getPtzSpeedFromCache(mDid);
        if (ptzFromCache != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            rockerView.setCenterView(bitmap);
        }
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, mCmdManager, new Handler(), new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                // Only the network result is kept in mPtz; the cached value is used solely to
                // decide the centre image.
                mPtz = ptzcfg;
                if (mPtz != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center);
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    rockerView.setCenterView(bitmap);
                }
            }
        });
    }

    protected void initListener() {
        // Dismissing, including through ivClose, first tells the listener to close PTZ and then
        // unregisters the receiver. After that, this window's CmdManager gets no more replies.
        setOnDismissListener(() -> {
            if (mAfPtzListener != null) {
                mAfPtzListener.closePtz();
            }
            mCmdManager.unRegReceiver();
        });
        ivClose.setOnClickListener(view -> dismiss());
        // The same two buttons mean track on the PTZ tab and cruise on any other type. With no
        // listener set, a tap does nothing.
        tvOpen.setOnClickListener(view -> {
                if (type == TYPE_PTZ  ) {
                    if ( mAfPtzListener != null ) {
                        mAfPtzListener.startTrack();
                    }
                } else {
                    if ( mAfPtzListener != null ) {
                        mAfPtzListener.startCruise();
                    }
                }
        });
        tvClose.setOnClickListener(view -> {
            if (type == TYPE_PTZ  ) {
                if ( mAfPtzListener != null ) {
                    mAfPtzListener.stopTrack();
                }
            } else {
                if ( mAfPtzListener != null ) {
                    mAfPtzListener.stopCruise();
                }
            }
        });
        // Checks the preset number before passing it on: an empty field or a value outside 1 to
        // 256 shows the same hint toast and stops. For example, entering 0 or 300 is rejected,
        // while 12 reaches usePreset(12).
        tvPointUse.setOnClickListener(view -> {
            if (mAfPtzListener == null) {
                return;
            }
            String pointStr = etPtzPoint.getText().toString();
            if (pointStr.isEmpty()) {
                ToastUtil.showToast(mContext.getString(R.string.input_preset_point_num_tips));
                return;
            }
            int point = Integer.parseInt(pointStr);
            if (point < 1 || point > 256) {
                ToastUtil.showToast(mContext.getString(R.string.input_preset_point_num_tips));
                return;
            }
            mAfPtzListener.usePreset(point);
        });
        // Uses the same checks as the use button, but hands the number and this window's
        // DatabaseManager to savePreset.
        tvPointSetting.setOnClickListener(view -> {
            if (mAfPtzListener == null) {
                return;
            }
            String pointStr = etPtzPoint.getText().toString();
            if (pointStr.isEmpty()) {
                ToastUtil.showToast(mContext.getString(R.string.input_preset_point_num_tips));
                return;
            }
            int point = Integer.parseInt(pointStr);
            if (point < 1 || point > 256) {
                ToastUtil.showToast(mContext.getString(R.string.input_preset_point_num_tips));
                return;
            }
            mAfPtzListener.savePreset(point,db);
        });
        tvTabPtz.setOnClickListener(view -> {
            setType(TYPE_PTZ);
        });
        tvTabCruise.setOnClickListener(view -> {
            setType(TYPE_CRUISE);
        });
        tvCruiseTimeSet.setOnClickListener(view -> {
            cruiseTimeSet();
        });
    }

    /**
     * Starts out null and is filled by the cruise time query or by setPtzCruiseTimeSlot. It is
     * passed as the "info" extra whenever the time-set screen opens, even if it is still null.
     */
    PTZCruiseTimeSlot ptzCruiseTimeSlot;
    /**
     * mContext must be a LiveOrBackActivity, because the cast needs it. That activity receives the
     * result under request code 8888.
     */
    private void cruiseTimeSet() {
        Intent intent = new Intent(mContext,CruiseTimeSetActivity.class);
        intent.putExtra("did",mDid);
        intent.putExtra("info",ptzCruiseTimeSlot);
        LiveOrBackActivity activity = ((LiveOrBackActivity) mContext);
        activity.startActivityForResult(intent,8888);
    }
    /**
     * Runs when setCap is called; the reply XML is converted into a PTZCruiseTimeSlot and stored
     * for the next cruiseTimeSet.
     */
    private void getPtzCruiseTimeSlot() {
        CmdCruise cruise = new CmdCruise(mCmdManager);
        cruise.getCruiseTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String cmdResultXML, Intent intent) {
                ptzCruiseTimeSlot = ModelConverter.convertXml(cmdResultXML,PTZCruiseTimeSlot.class);
                return true;
            }
        });
    }
    public void setPtzZoomListener(LiveOrBackActivity.PTZListener ptzListener) {
        tvZoomIn.setOnTouchListener(ptzListener);
        tvZoomOut.setOnTouchListener(ptzListener);
    }

    /**
     * Stores the tab so the open and close buttons know whether to act on tracking or cruise. It
     * then switches the tab colours, underline and preset row. On the PTZ tab the track buttons
     * depend on showTrack. On the cruise tab they are always shown, and the time-set button
     * depends on capabilities.
     */
    private void setType(int type) {
        this.type = type;
        if (type == TYPE_PTZ ) {
            tvTabPtz.setTextColor(Color.parseColor("#5F8ADE"));
            tvTabCruise.setTextColor(Color.parseColor("#191D25"));
            clPoint.setVisibility(View.GONE);
            UIUtils.setVisibility(tvCruiseTimeSet,false);
            tvOpen.setText(R.string.open_track);
            tvClose.setText(R.string.stop_track);
            showTrack();
            linePtz.setVisibility(View.VISIBLE);
            lineCruise.setVisibility(View.GONE);
        } else {
            tvTabPtz.setTextColor(Color.parseColor("#191D25"));
            tvTabCruise.setTextColor(Color.parseColor("#5F8ADE"));
            clPoint.setVisibility(View.VISIBLE);
            showCruiseTime();
            tvOpen.setText(R.string.open_cruise);
            tvClose.setText(R.string.stop_cruise);
            tvOpen.setVisibility(View.VISIBLE);
            tvClose.setVisibility(View.VISIBLE);
            linePtz.setVisibility(View.GONE);
            lineCruise.setVisibility(View.VISIBLE);

            // Moves focus to the preset number field on the cruise tab, where preset entry is
            // shown.
            etPtzPoint.requestFocus();
        }
    }

    /**
     * Shows the open and close buttons only when capabilities are known, Track is present and
     * supported, and the PTZ tab is active. Before setCap, ptzDevCap is null, so the buttons stay
     * hidden.
     */
    private void showTrack() {
        if ( ptzDevCap != null
                && ptzDevCap.Track != null ) {
            if ( ptzDevCap.Track.Support && type == TYPE_PTZ ) {
                tvOpen.setVisibility(View.VISIBLE);
                tvClose.setVisibility(View.VISIBLE);
            } else {
                tvOpen.setVisibility(View.GONE);
                tvClose.setVisibility(View.GONE);
            }
        } else {
            tvOpen.setVisibility(View.GONE);
            tvClose.setVisibility(View.GONE);
        }
    }

    public void setAfPtzListener(AfPtzListener afPtzListener) {
        this.mAfPtzListener = afPtzListener;
    }

    public void setRockerListener(RockerView.OnShakeListener listener) {
        // Callbacks fire on direction changes rather than continuously, using the four-direction
        // mode rotated by 45 degrees.
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, listener);
    }
    /**
     * Stores the capabilities and refreshes track button visibility for the current tab. It also
     * starts the cruise schedule query and applies the zoom visibility rule from PtzHelper.
     */
    public void setCap(DEV_CAP capJx,PTZDevCap ptzDevCap) {
        this.ptzDevCap = ptzDevCap;
        showTrack();
        getPtzCruiseTimeSlot();

        boolean isShow = PtzHelper.isShowZoom(capJx,ptzDevCap);
        UIUtils.setVisible(tvZoomIn, isShow);
        UIUtils.setVisibility(tvZoomOut,isShow);
    }

    private void showCruiseTime() {
        boolean isShow = PtzHelper.isShowCruiseTime(ptzDevCap);
        UIUtils.setVisibility(tvCruiseTimeSet,isShow);
    }

    /**
     * Lets the host replace the stored schedule, for example after the time-set screen returns, so
     * the next opening starts from the new value.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot slot) {
        ptzCruiseTimeSlot = slot;
    }

    protected int getLayoutId() {
        return R.layout.layout_af_ptz;
    }

    /**
     * Implemented by the host to carry out each panel action; every call site checks for a null
     * listener first.
     */
    public interface AfPtzListener {
        void savePreset(int point, DatabaseManager db);

        void usePreset(int point);

        void closePtz();

        void startCruise();

        void stopCruise();

        void startTrack();

        void stopTrack();
    }

}
