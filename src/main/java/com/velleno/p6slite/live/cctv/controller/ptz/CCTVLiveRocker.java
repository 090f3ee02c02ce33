/*
 * Drives a live camera's pan, tilt, zoom and focus controls from a portrait rocker, a landscape
 * rocker and plus/minus buttons in both orientations. initData registers touch handlers and
 * asynchronously loads PTZ capabilities, device capabilities and the PTZ speed config into shared
 * fields, which later decide rocker direction mode, control visibility and command timing. Rocker
 * drags go through a shared listener that keeps one direction flag per move, so each start gets a
 * matching stop. Zoom and focus presses go through DevicesManage.ptzNormal, while rocker moves and
 * taps go through CmdPtz. Tapping the rocker centre opens a speed dialog that saves the new speed
 * to the device.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZoomView;

public class CCTVLiveRocker extends BaseCCTVLivePtz {

    /**
     * Command strings sent to the device as the direction argument; zoom and focus go through
     * ptzStart/ptzStop, the eight pan/tilt values through start/stop/action.
     */
    public static String CMD_ZOOM_IN = "zoomin";
    public static String CMD_ZOOM_OUT = "zoomout";
    public static String CMD_FOCUS_FAR = "focus_far";
    public static String CMD_FOCUS_NEAR = "focus_near";

    public static String CMD_PTZ_UP = "up";
    public static String CMD_PTZ_DOWN = "down";
    public static String CMD_PTZ_LEFT = "left";
    public static String CMD_PTZ_RIGHT = "right";
    public static String CMD_PTZ_LEFT_DOWN = "leftdown";
    public static String CMD_PTZ_LEFT_UP = "leftup";
    public static String CMD_PTZ_RIGHT_DOWN = "rightdown";
    public static String CMD_PTZ_RIGHT_UP = "rightup";

    /**
     * PTZ config loaded in initData; stays null until the speed request succeeds, and both the
     * speed dialog and updatePtzSpeed do nothing while it is null.
     */
    protected PTZCFG mPtzCfg;
    protected RockerView mRockerView;
    protected RockerView mRockerViewLand;
    /**
     * Zero means no speed known yet; getPtzSpeed replaces it with 9 on first read, and it is
     * otherwise set from the loaded config or after a successful speed save.
     */
    protected int mPtzSpeed = 0;

    protected ZoomView layoutZoom;

    /**
     * One flag per continuous rocker move that has been started and not yet stopped; getDirection
     * sets them and the listener's onFinish sends the matching stop and clears them.
     */
    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzUp;
    private boolean isPtzDown;
    private boolean isPtzLeftUp;
    private boolean isPtzRightUp;
    private boolean isPtzLeftDown;
    private boolean isPtzRightDown;

    /**
     * Last zoom multiple parsed from the device; refreshed after each zoom press when the device
     * reports ZoomScalebar.
     */
    private DigitalMultiple mDigitalMultiple;

    protected ConstraintLayout rlRocker;
    protected RelativeLayout rlZoom;
    protected RelativeLayout rlFocus;
    protected ImageView ivFocusPlus;
    protected ImageView ivFocusReduce;
    protected ImageView ivZoomPlus;
    protected ImageView ivZoomReduce;

    /**
     * Landscape copies of the focus and zoom buttons; initFocus and initZoom give each the same
     * callback as its portrait twin, so both orientations send identical commands.
     */
    private ImageView ivFocusPlusLand;
    private ImageView ivFocusReduceLand;
    private ImageView ivZoomPlusLand;
    private ImageView ivZoomReduceLand;

    public CCTVLiveRocker(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The views looked up here must exist in the layout before initData runs, since initData
        // and initRockerView use them without null checks.
        super.initView();
        layoutZoom = findViewById(R.id.layout_zoom);
        rlRocker = findViewById(R.id.layout_rocker);
        mRockerView = findViewById(R.id.live_af_ptz_rocker);
        mRockerViewLand = findViewById(R.id.land_rocker_view);
        rlZoom = findViewById(R.id.rl_ptz_zoom);
        rlFocus = findViewById(R.id.rl_ptz_focus);
        ivFocusPlus = findViewById(R.id.iv_plus_foucus);
        ivFocusReduce = findViewById(R.id.iv_reduce_focus);
        ivZoomPlus = findViewById(R.id.iv_plus);
        ivZoomReduce = findViewById(R.id.iv_reduce);

        ivFocusPlusLand = findViewById(R.id.land_iv_plus_foucus);
        ivFocusReduceLand = findViewById(R.id.land_iv_reduce_focus);
        ivZoomPlusLand = findViewById(R.id.land_iv_plus);
        ivZoomReduceLand = findViewById(R.id.land_iv_reduce);
    }

    @Override
    protected void initData() {
        // Configures the rockers once with whatever capabilities are held now, so they respond
        // before the capability request returns.
        initRockerView();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
                // Reapplies the rocker setup now that mPtzDevCap is known, switching between
                // eight-way and four-way mode as PtzHelper.isShowExtend decides.
                initRockerView();
            }
        });

        // Device capabilities only feed the zoom and focus visibility checks in showUi; nothing
        // here waits for them.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP deviceCap) {
                mDevCap = deviceCap;
            }
        });

        PtzSpeedManager.INSTANCE.getPtzSpeed(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG cfg) {
                mPtzCfg = cfg;
                if (mPtzCfg != null) {
                    // An empty Speed keeps mPtzSpeed at 0, so getPtzSpeed falls back to 9; a
                    // non-numeric value would make parseInt throw.
                    if (!TextUtils.isEmpty(cfg.Speed)) {
                        mPtzSpeed = Integer.parseInt(cfg.Speed);
                    }
                    // The centre image is set only once a config exists, which matches the centre
                    // tap opening the speed dialog only when mPtzCfg is non-null.
                    Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center)).getBitmap();
                    mRockerView.setCenterView(bitmap);
                    mRockerViewLand.setCenterView(bitmap);
                }
            }
        });
        initFocus();
        initZoom();
    }

    /**
     * Each focus button starts a command on touch start and stops one on touch end; the portrait
     * and landscape buttons share one callback object per direction.
     */
    private void initFocus() {
        PtzTouchWrapper.OnPtzTouchCallback plusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusPlusStart();
            }

            @Override
            public void onStop() {
                focusPlusStop();
            }
        };
        new PtzTouchWrapper(ivFocusPlus).setPtzTouchCallback(plusCallback);
        new PtzTouchWrapper(ivFocusPlusLand).setPtzTouchCallback(plusCallback);

        PtzTouchWrapper.OnPtzTouchCallback reduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusReduceStart();
            }

            @Override
            public void onStop() {
                focusReduceStop();
            }
        };
        new PtzTouchWrapper(ivFocusReduce).setPtzTouchCallback(reduceCallback);
        new PtzTouchWrapper(ivFocusReduceLand).setPtzTouchCallback(reduceCallback);
    }

    /**
     * Same press-and-hold pattern as focus; the stop handlers also refresh the zoom multiple after
     * the lens stops.
     */
    private void initZoom() {
        PtzTouchWrapper.OnPtzTouchCallback plusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        };
        new PtzTouchWrapper(ivZoomPlus).setPtzTouchCallback(plusCallback);
        new PtzTouchWrapper(ivZoomPlusLand).setPtzTouchCallback(plusCallback);

        PtzTouchWrapper.OnPtzTouchCallback reduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        };
        new PtzTouchWrapper(ivZoomReduce).setPtzTouchCallback(reduceCallback);
        new PtzTouchWrapper(ivZoomReduceLand).setPtzTouchCallback(reduceCallback);
    }

    /**
     * Both rockers report only on direction changes, not continuously, so getDirection is called
     * once per new direction. Eight-way mode maps diagonals to diagonal commands; four-way mode
     * folds each diagonal onto one side in getDirection and onSingleClick.
     */
    private void initRockerView() {
        mRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, mOnShakeListener);
        } else {
            mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
        }

        // Only the landscape rocker gets setMove(true); the portrait rocker keeps its default.
        mRockerViewLand.setMove(true);
        mRockerViewLand.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            mRockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, mOnShakeListener);
        } else {
            mRockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
        }
    }

    /**
     * Requests the current zoom multiple and shows it in layoutZoom. It reads
     * mDeviceInfo.ScaleStep without a null check, so callers must have device info loaded, as the
     * zoom stop handlers check before calling.
     */
    public void getDigitalMultiple() {
        CmdDeviceDigitalMultiple cmd = new CmdDeviceDigitalMultiple(mCmdManager);
        cmd.getDigitalMultiple(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                return super.onResponseStatus(responsestatus, intent);
            }

            @Override
            protected boolean onResult(String xml, Intent intent) {
                mDigitalMultiple = EasyGson.fromXml(xml, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    // A non-empty ScaleStep selects the double-valued multiple, otherwise the
                    // plain DigitalMultiple field is shown; layoutZoom becomes visible only after
                    // a successful parse.
                    if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                    } else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                    }
                    layoutZoom.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    private void zoomPlusStart() {
        ptzStart(CMD_ZOOM_IN);
        showToast(R.string.zoomin);
    }

    /**
     * Stopping zoom is the point where the lens position is final, so the displayed multiple is
     * fetched here rather than on start.
     */
    private void zoomPlusStop() {
        ptzStop(CMD_ZOOM_IN);
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }

    private void zoomReduceStart() {
        ptzStart(CMD_ZOOM_OUT);
        showToast(R.string.zoomout);
    }

    private void zoomReduceStop() {
        ptzStop(CMD_ZOOM_OUT);
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }

    private void focusPlusStart() {
        ptzStart(CMD_FOCUS_NEAR);
        showToast(R.string.focusnear);
    }

    private void focusPlusStop() {
        ptzStop(CMD_FOCUS_FAR);
    }

    private void focusReduceStart() {
        ptzStart(CMD_FOCUS_FAR);
        showToast(R.string.focusfar);
    }

    private void focusReduceStop() {
        ptzStop(CMD_FOCUS_NEAR);
    }

    @Override
    public void showUi(int orientation) {
        rlRocker.setVisibility(View.VISIBLE);
        UIUtils.setVisibility(mRockerView, PtzHelper.isShowRockerView(mPtzDevCap));
        UIUtils.setVisibility(rlZoom, PtzHelper.isShowZoom(mDevCap, mPtzDevCap));
        UIUtils.setVisibility(rlFocus, PtzHelper.isShowFocus(mDevCap, mPtzDevCap));
    }

    @Override
    public void hideUi() {
        rlRocker.setVisibility(View.GONE);
    }

    /**
     * Zoom and focus path: sends through DevicesManage.ptzNormal on channel 0 with a fixed 500 as
     * the time value, unlike action, which takes its time from capabilities.
     */
    public void ptzStart(String cmd) {
        ptzAction(cmd, "start", 500);
    }

    public void ptzStop(String cmd) {
        ptzAction(cmd, "stop", 500);
    }

    /**
     * direction, speed, time and action are all passed as strings; the speed comes from
     * getPtzSpeed, so a speed of 0 is never sent.
     */
    public void ptzAction(String direction, String action, int time) {
        String speed = getPtzSpeed() + "";
        String varlight = time + "";
        int channelID = 0;
        DevicesManage.getInstance().ptzNormal(mDid, channelID + "", direction, speed, varlight, action);
    }

    @Override
    public int getPtzSpeed() {
        if (mPtzSpeed == 0) {
            mPtzSpeed = 9;
        }
        return mPtzSpeed;
    }

    /**
     * Handles a direction change from either rocker. Before starting a new direction it calls the
     * listener's onFinish, which stops whatever move is active, so at most one flag is true
     * afterwards. A repeat report of the active direction is ignored by the flag check, so no
     * duplicate start is sent.
     */
    private void getDirection(RockerView.Direction direction, RockerView.OnShakeListener onShakeListener) {
        Log.e("tag", "dirction :" + direction.name());
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            switch (direction) {
                case DIRECTION_LEFT:
                    if (!isPtzLeft) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT);
                        isPtzLeft = true;
                    }
                    break;
                case DIRECTION_RIGHT:
                    if (!isPtzRight) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT);
                        isPtzRight = true;
                    }
                    break;
                case DIRECTION_UP:
                    if (!isPtzUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_UP);
                        isPtzUp = true;
                    }
                    break;
                case DIRECTION_DOWN:
                    if (!isPtzDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_DOWN);
                        isPtzDown = true;
                    }
                    break;
                case DIRECTION_UP_LEFT:
                    if (!isPtzLeftUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT_UP);
                        isPtzLeftUp = true;
                    }
                    break;
                case DIRECTION_UP_RIGHT:
                    if (!isPtzRightUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT_UP);
                        isPtzRightUp = true;
                    }
                    break;
                case DIRECTION_DOWN_LEFT:
                    if (!isPtzLeftDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT_DOWN);
                        isPtzLeftDown = true;
                    }
                    break;
                case DIRECTION_DOWN_RIGHT:
                    if (!isPtzRightDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT_DOWN);
                        isPtzRightDown = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Four-way mode folds each diagonal onto a neighbouring side: down-left goes left,
            // up-right goes right, up-left goes up, down-right goes down. For example, a drag to
            // DIRECTION_UP_LEFT sends "up" and sets isPtzUp.
            switch (direction) {
                case DIRECTION_LEFT:
                case DIRECTION_DOWN_LEFT:
                    if (!isPtzLeft) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT);
                        isPtzLeft = true;
                    }
                    break;
                case DIRECTION_RIGHT:
                case DIRECTION_UP_RIGHT:
                    if (!isPtzRight) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT);
                        isPtzRight = true;
                    }
                    break;
                case DIRECTION_UP:
                case DIRECTION_UP_LEFT:
                    if (!isPtzUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_UP);
                        isPtzUp = true;
                    }
                    break;
                case DIRECTION_DOWN:
                case DIRECTION_DOWN_RIGHT:
                    if (!isPtzDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_DOWN);
                        isPtzDown = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void start(String cmd) {
        action(cmd, "start");
    }

    public void stop(String cmd) {
        action(cmd, "stop");
    }

    /**
     * Rocker path: sends the move through CmdPtz on channel 0 with the current speed and
     * getLastTime's value. type is "start" or "stop" from start/stop and null from single taps.
     */
    public void action(String cmd, String type) {
        String speed = getPtzSpeed() + "";
        String lastTime = getLastTime(mPtzDevCap) + "";
        String channelID = "0";
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.ptzAction(mDid, channelID, cmd, speed, lastTime, type, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String s, Intent intent) {
                return false;
            }

            @Override
            public boolean onResponse(String xml, Intent intent) {
                // The outcome is read from the intent's "result" extra, not the XML; either of the
                // two listed codes shows the device_battery_level_is_too_low_ptz message, and
                // every response returns true.
                String statusCode = intent.getStringExtra("result");
                if (!"ok".equals(statusCode) && ("-1859583998".equals(statusCode) || "-1859583997".equals(statusCode))) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
                return true;
            }
        });
    }

    /**
     * Returns 0 when the capabilities report one-step pan/tilt support and 500 otherwise,
     * including when no capabilities are loaded yet. When ptzDevCap is non-null, its PanTile and
     * OneStep must be set, because they are read without checks.
     */
    public static int getLastTime(PTZDevCap ptzDevCap) {
        if (ptzDevCap != null) {
            if (ptzDevCap.PanTile.OneStep.Support) {
                return 0;
            }
        }
        return 500;
    }


    /**
     * Opens the dialog with the effective speed, so an unset speed shows as 9; the chosen value
     * goes to updatePtzSpeed.
     */
    public void showPtzSpeedDialog() {
        PtzSpeedDialog dialog = new PtzSpeedDialog(mContext, getPtzSpeed());
        dialog.setCallback(ptzSpeed -> updatePtzSpeed(ptzSpeed));
        dialog.show();
    }

    private void updatePtzSpeed(int ptzSpeed) {
        // The request XML is built from the loaded config, so without one there is nothing to send
        // and the change is dropped.
        if (mPtzCfg == null) return;
        // A dialog value of 0 is raised to 1 before saving, so 0 never reaches the device, and
        // getPtzSpeed will not treat a saved speed as unset.
        if (ptzSpeed == 0) {
            ptzSpeed = 1;
        }
        // The config object's Speed is changed before the save result is known, while mPtzSpeed
        // changes only on success; after a failure the two can differ until the config is
        // reloaded.
        mPtzCfg.Speed = ptzSpeed + "";
        String requestXml = PutXMLString.getPtzSpeedXml2(mPtzCfg);
        int newSpeed = ptzSpeed;
        new CmdPtz(mCmdManager).putPtzSpeed(mDid, requestXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                showToast(R.string.modify_suc);
                mPtzSpeed = newSpeed;
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                super.onSaveFailure(result, intent);
                String code = result.statusCode;
                // Same two status codes as in action, here read from the save response's
                // statusCode; other failures get only the base class handling.
                if ("-1859583998".equals(code) || "-1859583997".equals(code)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
            }
        });
    }

    /**
     * Shared by both rockers, so the direction flags reflect whichever rocker moved last; onFinish
     * is also called directly from getDirection to stop the previous move.
     */
    private RockerView.OnShakeListener mOnShakeListener = new RockerView.OnShakeListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void direction(RockerView.Direction direction) {
            getDirection(direction, this);
        }

        @Override
        public void onFinish() {
            // Each active flag gets its stop command and is cleared. With getDirection's rule at
            // most one is set, but every flag is checked so that no started move is left running.
            if (isPtzLeft) {
                stop(CMD_PTZ_LEFT);
                isPtzLeft = false;
            }
            if (isPtzRight) {
                stop(CMD_PTZ_RIGHT);
                isPtzRight = false;
            }
            if (isPtzUp) {
                stop(CMD_PTZ_UP);
                isPtzUp = false;
            }
            if (isPtzDown) {
                stop(CMD_PTZ_DOWN);
                isPtzDown = false;
            }
            if (isPtzLeftUp) {
                stop(CMD_PTZ_LEFT_UP);
                isPtzLeftUp = false;
            }
            if (isPtzRightUp) {
                stop(CMD_PTZ_RIGHT_UP);
                isPtzRightUp = false;
            }
            if (isPtzLeftDown) {
                stop(CMD_PTZ_LEFT_DOWN);
                isPtzLeftDown = false;
            }
            if (isPtzRightDown) {
                stop(CMD_PTZ_RIGHT_DOWN);
                isPtzRightDown = false;
            }
        }

        @Override
        public void onSingleClick(RockerView.Direction direction) {
            Log.e("tag", "dirction :" + direction.name());
            if (PtzHelper.isShowExtend(mPtzDevCap)) {
                switch (direction) {
                    case DIRECTION_LEFT:
                        action(CMD_PTZ_LEFT, null);
                        break;
                    case DIRECTION_RIGHT:
                        action(CMD_PTZ_RIGHT, null);
                        break;
                    case DIRECTION_UP:
                        action(CMD_PTZ_UP, null);
                        break;
                    case DIRECTION_DOWN:
                        action(CMD_PTZ_DOWN, null);
                        break;
                    case DIRECTION_UP_LEFT:
                        action(CMD_PTZ_LEFT_UP, null);
                        break;
                    case DIRECTION_UP_RIGHT:
                        action(CMD_PTZ_RIGHT_UP, null);
                        break;
                    case DIRECTION_DOWN_LEFT:
                        action(CMD_PTZ_LEFT_DOWN, null);
                        break;
                    case DIRECTION_DOWN_RIGHT:
                        action(CMD_PTZ_RIGHT_DOWN, null);
                        break;
                    case DIRECTION_CENTER:
                        if (mPtzCfg != null) {
                            showPtzSpeedDialog();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (direction) {
                    case DIRECTION_LEFT:
                    case DIRECTION_DOWN_LEFT:
                        action(CMD_PTZ_LEFT, null);
                        break;
                    case DIRECTION_RIGHT:
                    case DIRECTION_UP_RIGHT:
                        action(CMD_PTZ_RIGHT, null);
                        break;
                    case DIRECTION_UP:
                    case DIRECTION_UP_LEFT:
                        action(CMD_PTZ_UP, null);
                        break;
                    case DIRECTION_DOWN:
                    case DIRECTION_DOWN_RIGHT:
                        action(CMD_PTZ_DOWN, null);
                        break;
                    case DIRECTION_CENTER:
                        if (mPtzCfg != null) {
                            showPtzSpeedDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };


}
