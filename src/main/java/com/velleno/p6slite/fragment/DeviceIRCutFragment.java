/*
 * Loads a camera's day/night (IR-cut) settings, shows only the night-mode controls the device
 * reports it supports, and sends the edited settings back. initData registers a broadcast
 * receiver, sends GET requests for device capabilities, the IR-cut filter and motion settings, and
 * shows a wait dialog with a 12-second timeout. Replies arrive through the receiver, which fills
 * mDeviceCap, mLightCap, ircut and move; initViewsByData builds the controls only once every
 * required piece is present. Spinner, switch and seek bar listeners write edits straight into the
 * shared ircut and move objects, while threshold edits wait in per-mode fields. callback checks
 * the input, PUTs the IR-cut XML, and only after the device accepts it does the receiver PUT the
 * motion settings.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.cmd.CmdImages;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.dialog.SelectTimePopupWindow;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.DeviceCapUtils;
import com.velleno.p6slite.model.xmlconfig.DEVICE_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceCapXmlHandler;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The apply button and the two schedule time fields send their clicks to onClick; callback() is
 * the single save entry point, and the apply button reaches it too.
 */
public class DeviceIRCutFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Set from mActivity in initData.
     */
    protected Activity activity;
    /**
     * Legacy normal-mode spinner; its entries line up by index with oldModeArray, and its listener
     * in initData keeps curOldMode in step with the selection.
     */
    protected Spinner spOldNormalMode;
    protected Spinner spNightMode;
    protected Spinner spImageMode;
    protected Spinner spIrcutMode;
    protected Spinner spIntelliSharp;
    protected View layoutSB;
    protected RelativeLayout rl_ircut_normal_old_mode;
    protected RelativeLayout rl_ircut_normal_mode;
    protected Button frag_dev_email_apply;

    protected View llNormal;
    protected SeekBar sbNormalSharp;
    protected SeekBar sbNormalSwitch;
    protected View llSwitchTime;
    protected View llImageMode;
    protected View llIntelliSensitive;
    protected View llIntelliDelay;
    protected EditText etIntelliDelay;
    protected TextView tvIntelliDelayTime;
    protected View llThreshold;
    protected View llReverse;
    protected View llIrcutLed;
    protected View llIntelligent;
    protected View llIrCutTime;
    protected View llIrCutSensitive;

    protected View llNormalWhiteLightOnThreshold;
    protected SeekBar sbNormalWhiteLightOnThreshold;
    protected TextView tvNormalWhiteLightOnThreshold;
    protected View llNormalWhiteLightOffThreshold;
    protected SeekBar sbNormalWhiteLightOffThreshold;
    protected TextView tvNormalWhiteLightOffThreshold;
    protected View llColorWorkMode;
    protected View llCustomTime;
    protected Spinner spColorWorkMode;
    protected TextView tvCustomStartTime;
    protected TextView tvCustomStopTime;
    protected View llVariableWorkMode;
    protected View llVarInfraredBrightness;
    protected View llVarWhitedBrightness;
    protected SeekBar sbVarInfraredBrightness;
    protected TextView tvVarInfraredBrightness;
    protected SeekBar sbVarWhiteBrightness;
    protected TextView tvVarWhiteBrightness;
    protected Spinner spVariableWorkMode;
    protected TextView tvVariableWorkMode;
    protected View llVarWhiteControlMethod;
    protected Spinner spVarWhiteControlMethod;
    protected View llVarWhiteThresholdMode;
    protected View llVarWhiteTimingMode;
    protected View llVarWhiteThresholdLightOn;
    protected View llVarWhiteThresholdLightOff;
    protected SeekBar sbVarWhiteLightOnThreshold;
    protected TextView tvVarWhiteLightOnThreshold;
    protected SeekBar sbVarWhiteLightOffThreshold;
    protected TextView tvVarWhiteLightOffThreshold;
    protected View llVarWhiteTimeStart;
    protected TextView tvVarWhiteStartTime;
    protected View llVarWhiteTimeStop;
    protected TextView tvVarWhiteStopTime;
    protected Switch sbIrcutReverse;
    protected Switch sbIrcutLed;
    protected SeekBar sbThreshold;
    protected TextView tvNormalSharp;
    protected TextView tvNormalSwitch;
    protected TextView tvStartTime;
    protected TextView tvEndTime;
    protected TextView tvThreshold;
    /**
     * IR-cut configuration parsed from the device reply; it stays null until that reply arrives.
     * Listeners change it in place, and callback turns this same object into XML, so whatever it
     * holds at save time is what gets sent.
     */
    protected IRCUT ircut;


    /**
     * Looked up from FList by position in initData; its device id filters incoming broadcasts and
     * addresses every request.
     */
    protected DeviceInfo dev;
    /**
     * Motion settings parsed from the device reply; only senstive is edited here, and the object
     * is PUT only after the IR-cut PUT succeeds.
     */
    protected MOVE move;
    /**
     * Device capabilities; requested only while null. When LightCapability is set, the light
     * capability reply is merged into it before any view is built.
     */
    protected DEVICE_CAP mDeviceCap;
    /**
     * Light capability reply; initViewsByData waits for it only when mDeviceCap.LightCapability is
     * true.
     */
    protected LightCapBean mLightCap;
    /**
     * Protocol mode values in the same order as the night spinner's labels, so a spinner position
     * is also an index into this list.
     */
    protected ArrayList<String> nightCapList;
    /**
     * Protocol values for the normal sub-mode spinner, kept in the same order as its labels.
     */
    protected List<String> irCutModeList;
    /**
     * Image mode protocol values kept in the same order as the image spinner's labels; cleared and
     * refilled by initImageMode.
     */
    protected List<String> mImageModeList = new ArrayList<>();
    /**
     * Sensitivity protocol values kept in the same order as the intelligent sensitivity spinner's
     * labels.
     */
    protected List<String> mSensitiveList = new ArrayList<>();

    /**
     * Index of the device in FList; setPosition must be called before initData runs.
     */
    protected int position;

    /**
     * Filled by getTime and splidTime from "HH:mm"-style strings.
     */
    protected int startH, startM;
    protected int endH, endM;
    /**
     * The four night modes share sbThreshold, so its value is kept here per mode (chosen by
     * ircut.Mode when the bar moves). getPutData copies back only the buffer of the mode being
     * saved.
     */
    protected int mColorNightThreshold;
    protected int mIntelliThreshold;
    protected int mVarInfraredThreshold;
    protected int mVarWhiteThreshold;
    /**
     * Index 0 is auto and index 1 is custom, matching the order of the label arrays from
     * resources; the variable infrared and variable white work mode spinners reuse this array too.
     */
    protected String[] colorWorkModeArray = {WORK_MODE_AUTO, WORK_MODE_CUSTOM};
    protected String[] varWhiteWorkModeArray = {WORK_MODE_AUTO, WORK_MODE_CUSTOM};
    /**
     * Index 0 is threshold and index 1 is timing, matching the variable white control method label
     * array.
     */
    protected String[] varWhiteControlMethodArray = {WORK_MODE_THRESHOLD, WORK_MODE_TIMING};
    /**
     * Normal sub-mode protocol values; initIrCutMode pairs index i here with label i of the
     * dev_ircut_mode resource array.
     */
    protected String[] ircutModeArray = {NORMAL_PASSIVE, NORMAL_ACTIVE, NORMAL_DAY, NORMAL_NIGHT, NORMAL_TIME};
    protected String[] intelliModeArray = {"lowest", "lower", "low", "middle", "high", "highest"};

    /**
     * Shared schedule times for the normal "time" sub-mode; the pickers in onClick edit them and
     * getPutData copies them into ircut.DayStartTime and DayEndTime on every save.
     */
    protected String startTime = "00:00:00";
    protected String endTime = "00:00:00";

    /**
     * One wait dialog reused for both loading and saving; a complete load, a failed or finished
     * save, an invalid reply or the timeout dismisses it.
     */
    protected Dialog exitDialog;


    protected static final String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Sent as the request tag and matched with contains against the reply's root tag. The receiver
     * checks this tag first, so any reply tag containing it goes to the capability branch.
     */
    protected static final String GET_DEVCAP_XML = "Device";

    protected static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    /**
     * Matched with contains against the IR-cut reply's root tag in the receiver; used here exactly
     * as spelled.
     */
    protected static final String GET_IRCUT_XML = "IrCutFillter";

    protected static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    /**
     * Matched against the requestURL of a ResponseStatus reply to tell that the IR-cut PUT has
     * finished.
     */
    protected static final String PUT_IRCUT_XML = "/IrCutFilter";
    protected static final String GET_INTELLI = "GET /Pictures/1/Motion";
    protected static final String GET_INTELLI_XML = "Motion";

    protected static final String PUT_INTELLI = "PUT /Pictures/1/Motion";
    /**
     * Matched against the requestURL of a ResponseStatus reply to tell that the motion PUT, the
     * last step of a save, has finished.
     */
    protected static final String PUT_INTELLI_xml = "/Motion";
    /**
     * A status reply for this URL makes the receiver request the IR-cut filter again.
     */
    protected static final String PUT_DEVCAP_XML = "/System/DeviceCap";

    protected static final int SET_IRCUT_PREPARE = 1;
    /**
     * The message id that the handler treats as a timed-out request.
     */
    protected static final int TIME_OUT = 0;
    protected static final String RESULT_OK = "ok";
    protected static final String OLD_IRCUT_MODE_UNSUPPORT = "unsupport";
    protected static final int INTELLI_DELAY_TIME_MIN = 10;
    /**
     * Upper bound of the switch time seek bar; the value shown and stored is progress + 3, so the
     * range is 3 to 15.
     */
    protected static final int NORMAL_SWITCH_MAX = 12;
    public static final String IMAGE_MODE_NORMAL = "normal";
    public static final String IMAGE_MODE_FACE = "facenoexposure";
    public static final String IMAGE_MODE_LICENCEPLATE = "licenseplate";

    /**
     * Night mode values as stored in ircut.Mode; most comparisons ignore case.
     */
    public static final String MODE_INTELLIGENT = "intelligent";
    public static final String MODE_COLOR = "color";
    /**
     * This value contains a space, unlike the other mode values.
     */
    public static final String MODE_NORMAL_WHITE = "normal white"; //普通白光
    public static final String MODE_NORMAL_INFRARED = "normal_infrared";//普通红外
    public static final String MODE_STAR_LIGHT = "starlightnightvision";//星光夜视
    public static final String MODE_VAR_WHITE = "variablewhitelight";
    public static final String MODE_VAR_INFRARED = "variableinfraredlight";

    /**
     * Normal infrared sub-modes; while normal mode is selected, ircut.Mode holds one of these
     * rather than MODE_NORMAL_INFRARED.
     */
    public static final String NORMAL_PASSIVE = "passivity";
    public static final String NORMAL_ACTIVE = "initiative";
    public static final String NORMAL_DAY = "day";
    public static final String NORMAL_NIGHT = "night";
    public static final String NORMAL_TIME = "time";

    /**
     * Values written to ircut.IrCutReverse by the reverse switch; a reported value of "true" is
     * turned into REVERSE_OPEN when the views are built.
     */
    public static final String REVERSE_OPEN = "reverse";
    public static final String REVERSE_CLOSE = "positive";


    protected static final String WORK_MODE_AUTO = "auto";
    protected static final String WORK_MODE_CUSTOM = "custom";
    protected static final String WORK_MODE_THRESHOLD = "threshold";
    protected static final String WORK_MODE_TIMING = "timing";
    /**
     * The intelligent delay range starts at 3 to 600 seconds; with light capability,
     * initIntelliDelay replaces it with the device's range. The clamp and the save check both use
     * it.
     */
    protected int mIntelliDelayMin = 3;
    protected int mIntelliDelayMax = 600;
    /**
     * True when the normal infrared entry was added, which always puts it at index 0 of the night
     * spinner.
     */
    protected boolean showNormalNight;

    /**
     * Filled in initData with auto, day, night and time, in the order of the dev_ircut_mode_old
     * labels.
     */
    protected String[] oldModeArray;
    protected String curOldMode = "";


    protected String curPutTag = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and binds views. Listeners and contents are set later in
        // initData and in the init methods, which run once the device data has arrived.
        View view = inflater.inflate(R.layout.fragment_dev_ircut_new, container, false);
        llNormal = view.findViewById(R.id.ircut_normal_layout);
        llImageMode = view.findViewById(R.id.ircut_image_mode_layout);
        llIntelliSensitive = view.findViewById(R.id.ircut_intelli_sensitive_layout);
        llIntelliDelay = view.findViewById(R.id.ircut_intelli_delay_layout);
        llThreshold = view.findViewById(R.id.ircut_threshold_layout);
        llIrcutLed = view.findViewById(R.id.ircut_led_layout);
        llIntelligent = view.findViewById(R.id.ircut_intelli_layout);
        llIrCutTime = view.findViewById(R.id.frag_dev_ircut_time);
        layoutSB = view.findViewById(R.id.ircut_normal_sb_layout);
        llIrCutSensitive = view.findViewById(R.id.ircut_sensitive_layout);
        llSwitchTime = view.findViewById(R.id.ircut_switch_time_layout);
        llReverse = view.findViewById(R.id.ircut_reverse_layout);

        spNightMode = view.findViewById(R.id.ircut_night_mode);
        spImageMode = view.findViewById(R.id.ircut_image_model);
        spIrcutMode = view.findViewById(R.id.ircut_mode);
        spIntelliSharp = view.findViewById(R.id.ircut_intelli_sharp);
        spOldNormalMode = (Spinner) view.findViewById(R.id.ircut_normal_old_mode);

        sbNormalSharp = (SeekBar) view.findViewById(R.id.ircut_normal_sharp_sb);
        sbNormalSwitch = (SeekBar) view.findViewById(R.id.ircut_normal_switch_sb);
        sbThreshold = (SeekBar) view.findViewById(R.id.ircut_threshold_seek_bar);

        etIntelliDelay = (EditText) view.findViewById(R.id.ircut_intelli_et);
        tvIntelliDelayTime = (TextView) view.findViewById(R.id.ircut_intelli_delay_time_text);
        tvNormalSharp = (TextView) view.findViewById(R.id.ircut_normal_sharp_tv);
        tvNormalSwitch = (TextView) view.findViewById(R.id.ircut_normal_switch_tv);
        tvStartTime = (TextView) view.findViewById(R.id.frag_dev_ircut_time_start);
        tvEndTime = (TextView) view.findViewById(R.id.frag_dev_ircut_time_end);
        tvThreshold = (TextView) view.findViewById(R.id.ircut_threshold_value);
        sbIrcutReverse = (Switch) view.findViewById(R.id.sb_ircut_reverse);
        sbIrcutLed = (Switch) view.findViewById(R.id.sb_ircut_led);
        frag_dev_email_apply = (Button) view.findViewById(R.id.frag_dev_email_apply);

        llNormalWhiteLightOnThreshold = view.findViewById(R.id.normal_white_light_on_threshold_layout);
        sbNormalWhiteLightOnThreshold = (SeekBar) view.findViewById(R.id.normal_white_light_on_threshold_seek_bar);
        tvNormalWhiteLightOnThreshold = (TextView) view.findViewById(R.id.normal_white_light_on_threshold);
        llNormalWhiteLightOffThreshold = view.findViewById(R.id.normal_white_light_off_threshold_layout);
        sbNormalWhiteLightOffThreshold = (SeekBar) view.findViewById(R.id.normal_white_light_off_threshold_seek_bar);
        tvNormalWhiteLightOffThreshold = (TextView) view.findViewById(R.id.normal_white_light_off_threshold);

        llColorWorkMode = view.findViewById(R.id.color_work_mode_layout);
        spColorWorkMode = (Spinner) view.findViewById(R.id.color_work_mode_spinner);

        llCustomTime = view.findViewById(R.id.color_custom_mode_time_layout);
        tvCustomStartTime = (TextView) view.findViewById(R.id.color_custom_mode_start_time);
        tvCustomStopTime = (TextView) view.findViewById(R.id.color_custom_mode_stop_time);

        llVariableWorkMode = view.findViewById(R.id.variable_work_mode_layout);
        spVariableWorkMode = (Spinner) view.findViewById(R.id.variable_work_mode_spinner);
        llVarInfraredBrightness = view.findViewById(R.id.var_infrared_brightness_layout);
        sbVarInfraredBrightness = (SeekBar) view.findViewById(R.id.var_infrared_brightness_seek_bar);
        tvVarInfraredBrightness = (TextView) view.findViewById(R.id.var_infrared_brightness);
        tvVariableWorkMode = (TextView) view.findViewById(R.id.variable_work_mode);
        llVarWhitedBrightness = view.findViewById(R.id.var_white_brightness_layout);
        sbVarWhiteBrightness = (SeekBar) view.findViewById(R.id.var_white_brightness_seek_bar);
        tvVarWhiteBrightness = (TextView) view.findViewById(R.id.var_white_brightness);
        llVarWhiteControlMethod = view.findViewById(R.id.var_white_control_method_layout);
        spVarWhiteControlMethod = (Spinner) view.findViewById(R.id.var_white_control_method_spinner);

        llVarWhiteThresholdMode = view.findViewById(R.id.var_white_threshold_mode_layout);
        llVarWhiteThresholdLightOn = view.findViewById(R.id.var_white_threshold_light_on_layout);
        llVarWhiteThresholdLightOff = view.findViewById(R.id.var_white_threshold_light_off_layout);
        sbVarWhiteLightOnThreshold = (SeekBar) view.findViewById(R.id.var_white_light_on_threshold_seek_bar);
        tvVarWhiteLightOnThreshold = (TextView) view.findViewById(R.id.var_white_light_on_threshold);
        sbVarWhiteLightOffThreshold = (SeekBar) view.findViewById(R.id.var_white_light_off_threshold_seek_bar);
        tvVarWhiteLightOffThreshold = (TextView) view.findViewById(R.id.var_white_light_off_threshold);

        llVarWhiteTimingMode = view.findViewById(R.id.var_white_timing_mode_layout);
        llVarWhiteTimeStart = view.findViewById(R.id.var_white_time_start_layout);
        llVarWhiteTimeStop = view.findViewById(R.id.var_white_time_stop_layout);
        tvVarWhiteStartTime = (TextView) view.findViewById(R.id.var_white_start_time);
        tvVarWhiteStopTime = (TextView) view.findViewById(R.id.var_white_stop_time);
        return view;
    }

    /**
     * 获取摄像机xml
     */
    protected void sendCmd() {
        // Capabilities are requested only while unknown, so calling this again does not fetch them
        // twice. HVR and NVR devices need the channel-specific request.
        if (mDeviceCap == null) {
            if (DeviceUtils.isHVR(dev) || DeviceUtils.isNVR(dev)) {
                CmdSystem.getDeviceCap(dev.getDid(), curChannel, GET_DEVCAP_XML);
            } else {
                CmdSystem.getDeviceCap(dev.getDid(), GET_DEVCAP_XML);
            }
        }

        // Replies come back asynchronously through the receiver. The IR-cut request goes out
        // before the motion request because the motion branch needs ircut to be parsed already.
        CmdImages.getIrCutFilter(dev.getDid(), curChannel, GET_IRCUT_XML);

        CmdPictures.getMotion(dev.getDid(), curChannel, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

    }

    @Override
    protected void initData() {
        activity = mActivity;
        // Needs position from setPosition; the resulting dev supplies the device id used by every
        // request and by the broadcast filter.
        dev = FList.getInstance().get(position);
        // The receiver is registered before any request goes out, so no early reply is missed.
        regFilter();
        sendCmd();

        oldModeArray = new String[]{WORK_MODE_AUTO, NORMAL_DAY, NORMAL_NIGHT, NORMAL_TIME};
        spOldNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener's position parameter hides the position field; here it indexes
                // oldModeArray, so the spinner labels must have the same length and order.
                curOldMode = oldModeArray[position];
                // Position 3 is the "time" entry, which shows the schedule row filled from the
                // current startTime and endTime.
                if (3 == position) {
                    llIrCutTime.setVisibility(View.VISIBLE);

                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                } else {
                    llIrCutTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        frag_dev_email_apply.setOnClickListener(this);

        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        // Created once and reused, so a later save shows the same dialog.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();

        // After 12 seconds the runnable posts TIME_OUT if the dialog is still up; initViewsByData
        // dismisses it first when all data arrives in time.
        handler.postDelayed(runnable, 12000);

        // The adapter is set after the listener, so the listener sees the Spinner's first reported
        // selection and curOldMode starts as auto.
        spOldNormalMode.setAdapter(new ArrayAdapter<>(getActivity()
                , R.layout.simple_spinner_item
                , getResources().getStringArray(R.array.dev_ircut_mode_old)));

    }

    @Override
    public void onClick(View v) {
        // Each time picker starts from the current value, and its result replaces startTime or
        // endTime and the shown text. Nothing is sent until callback, where getPutData copies both
        // into ircut.
        switch (v.getId()) {
            case R.id.frag_dev_email_apply:
                callback();
                break;
            case R.id.frag_dev_ircut_time_start:
                SelectTimePopupWindow dialog = new SelectTimePopupWindow(getActivity(), startTime);
                dialog.setCallback(new SelectTimePopupWindow.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        startTime = time;
                        tvStartTime.setText(startTime);
                    }
                });
                dialog.show(tvStartTime);
                break;
            case R.id.frag_dev_ircut_time_end:
                SelectTimePopupWindow stopDialog = new SelectTimePopupWindow(getActivity(), endTime);
                stopDialog.setCallback(new SelectTimePopupWindow.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        endTime = time;
                        tvEndTime.setText(endTime);
                    }
                });
                stopDialog.show(tvEndTime);
                break;
            default:
                break;
        }
    }

    /**
     * 查看是否数据齐全
     */
    private void initViewsByData() {
        // Called after every reply, so it does nothing until capabilities, IR-cut and motion data
        // are all present, plus the light capability data when LightCapability is set. The reply
        // that completes the set builds the views, and a later reply rebuilds them.
        if (mDeviceCap == null
                || ircut == null
                || move == null
                || (mDeviceCap.LightCapability && mLightCap == null)) {
            return;
        }

        // The wait dialog is closed only here, once everything needed to build the controls is
        // present.
        exitDialog.dismiss();
        initNightMode();
        initImageMode();
        initIrCutReverse();
        initIrCutLed();
        // The threshold buffers are filled from ircut here, after the night mode spinner and its
        // listener have been set up.
        initThreshold();
    }

    protected void initNightMode() {
        // A new list on each call, so rebuilding the views does not add duplicate entries.
        nightCapList = new ArrayList<>();
        showNightMode();

        spNightMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setGravity(Gravity.CENTER);
                // Every mode-specific section is hidden first; the branches below then show only
                // what the selected mode uses.
                llNormal.setVisibility(View.GONE);
                llNormalWhiteLightOnThreshold.setVisibility(View.GONE);
                llNormalWhiteLightOffThreshold.setVisibility(View.GONE);
                llIntelligent.setVisibility(View.GONE);
                llThreshold.setVisibility(View.GONE);
                llColorWorkMode.setVisibility(View.GONE);
                llVariableWorkMode.setVisibility(View.GONE);


                // Normal infrared, when offered, is always first, so position 0 opens the normal
                // panel. initIrCutMode then sets ircut.Mode to a normal sub-mode, and the return
                // skips storing MODE_NORMAL_INFRARED.
                if (showNormalNight && position == 0) {
                    llNormal.setVisibility(View.VISIBLE);
                    initIrCutMode();
                    return;
                }

                String mode = nightCapList.get(position);
                // Normal white shows its on and off threshold rows only when the matching
                // capability flags are set.
                if (MODE_NORMAL_WHITE.equalsIgnoreCase(mode)) {
                    UIUtils.setVisibility(llNormalWhiteLightOnThreshold, mDeviceCap.NormalWhiteOpenLight);
                    UIUtils.setVisibility(llNormalWhiteLightOffThreshold, mDeviceCap.NormalWhiteCloseLight);

                    initNormalWhiteThreshold();

                } else if (MODE_COLOR.equalsIgnoreCase(mode)) {
                    // Color mode shows its work mode row only when WarmLight is reported;
                    // initColorWorkMode still loads the threshold.
                    llColorWorkMode.setVisibility(mDeviceCap.WarmLight ? View.VISIBLE : View.GONE);
                    initColorWorkMode();

                } else if (MODE_INTELLIGENT.equalsIgnoreCase(mode)) {
                    llIntelligent.setVisibility(View.VISIBLE);
                    initIntelligent();

                } else if (MODE_VAR_INFRARED.equalsIgnoreCase(mode)) {
                    // Variable infrared sets up the shared work mode spinner, then the threshold
                    // bar.
                    llVariableWorkMode.setVisibility(mDeviceCap.VarInfrared.WorkMode ? View.VISIBLE : View.GONE);
                    initVarInfraredWorkMode();

                    llThreshold.setVisibility(View.VISIBLE);
                    // Without light capability the threshold floor is 1, so a stored 0 becomes 1
                    // before it is shown. This matches the floor in the initThreshold listener.
                    if (!mDeviceCap.LightCapability && ircut.VariableInfraredThreshold <= 1) {
                        ircut.VariableInfraredThreshold = 1;
                    }
                    sbThreshold.setProgress(ircut.VariableInfraredThreshold);


                    // With light capability, auto mode keeps the threshold row and manual mode
                    // shows it only if ManualThreshold is set; with neither flag the row stays
                    // visible as set above.
                    if (mDeviceCap.LightCapability) {
                        if (mDeviceCap.VarInfrared.Auto) {
                            llThreshold.setVisibility(View.VISIBLE);

                        } else if (mDeviceCap.VarInfrared.Manual) {
                            UIUtils.setVisibility(llThreshold, mDeviceCap.VarInfrared.ManualThreshold);
                        }
                    }

                } else if (MODE_VAR_WHITE.equalsIgnoreCase(mode)) {
                    // Variable white uses the same spinner and threshold bar as variable infrared,
                    // but with its own control mode values.
                    llVariableWorkMode.setVisibility(mDeviceCap.VarWhite.ControlMode ? View.VISIBLE : View.GONE);
                    initVarWhiteControlMode();

                    llThreshold.setVisibility(View.VISIBLE);
                    if (!mDeviceCap.LightCapability && ircut.VariableWhiteThreshold <= 1) {
                        ircut.VariableWhiteThreshold = 1;
                    }
                    sbThreshold.setProgress(ircut.VariableWhiteThreshold);

                    if (mDeviceCap.LightCapability) {
                        // With light capability, a custom control mode hides the threshold row
                        // again.
                        resetVarWhiteThreshold();
                    }
                }

                if (ircut != null) {
                    // Storing the selection here also decides which threshold buffer the shared
                    // seek bar writes to, and which one getPutData copies back.
                    ircut.Mode = mode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    protected void resetVarWhiteThreshold() {
        // Exact, case-sensitive match against "custom".
        if (TextUtils.equals(ircut.VarWhiteControlMode, WORK_MODE_CUSTOM)) {
            llThreshold.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化智能模式下界面
     */
    private void initIntelligent() {
        // The threshold row appears only if the device reports an intelligent night threshold;
        // without light capability the value is raised to at least 1 before the bar shows it.
        if (mDeviceCap.IntelligentNightThreshold) {
            llThreshold.setVisibility(View.VISIBLE);
            if (!mDeviceCap.LightCapability && ircut.IntelligentThreshold <= 1) {
                ircut.IntelligentThreshold = 1;
            }
            sbThreshold.setProgress(ircut.IntelligentThreshold);
        }

        // Only with light capability are the sensitivity and delay rows switched on capability
        // flags; otherwise they keep their current visibility.
        if (mDeviceCap.LightCapability) {
            UIUtils.setVisibility(llIntelliSensitive, mDeviceCap.IntelligentNightSensitivity);
            UIUtils.setVisibility(llIntelliDelay, mDeviceCap.IntelligentNightDelayTime);
        }

        initSensitive();
        initIntelliDelay();
    }

    /**
     * Both bars run 0 to 100, start from ircut, and write each move straight back. With light
     * capability, getPutData later requires the on value to be greater than the off value.
     */
    private void initNormalWhiteThreshold() {
        sbNormalWhiteLightOnThreshold.setMax(100);
        sbNormalWhiteLightOnThreshold.setProgress(ircut.NormalWhiteLightOnLimit);
        tvNormalWhiteLightOnThreshold.setText(ircut.NormalWhiteLightOnLimit + "");
        sbNormalWhiteLightOnThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalWhiteLightOnThreshold.setText(progress + "");
                if (ircut != null) {
                    ircut.NormalWhiteLightOnLimit = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbNormalWhiteLightOffThreshold.setMax(100);
        sbNormalWhiteLightOffThreshold.setProgress(ircut.NormalWhiteLightOffLimit);
        tvNormalWhiteLightOffThreshold.setText(ircut.NormalWhiteLightOffLimit + "");
        sbNormalWhiteLightOffThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalWhiteLightOffThreshold.setText(progress + "");
                if (ircut != null) {
                    ircut.NormalWhiteLightOffLimit = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 显示mode
     */
    protected void showNightMode() {
        // Labels and protocol values are added in pairs, so index i of normalNights matches index
        // i of nightCapList. The order is fixed: normal infrared, normal white, color,
        // intelligent, variable infrared, variable white.
        List<String> normalNights = new ArrayList<>();

        // Normal infrared is offered unless the capability text is "false" in any case; a null
        // value also shows it, since equalsIgnoreCase(null) returns false.
        showNormalNight = !"false".equalsIgnoreCase(mDeviceCap.NormalInfrared);
        if (showNormalNight) {
            normalNights.add(getString(R.string.config_ircut_night_normal));
            nightCapList.add(MODE_NORMAL_INFRARED);
        }

        // Normal white also requires light capability.
        if (mDeviceCap.LightCapability && mDeviceCap.NormalWhite) {
            normalNights.add(getString(R.string.ordinary_white_light));
            nightCapList.add(MODE_NORMAL_WHITE);
        }
        if (mDeviceCap.ColorNight) {
            normalNights.add(getString(R.string.config_ircut_night_color));
            nightCapList.add(MODE_COLOR);
        }
        if (mDeviceCap.IntelligentNight) {
            normalNights.add(getString(R.string.config_ircut_night_intelligence));
            nightCapList.add(MODE_INTELLIGENT);
        }
        if (mDeviceCap.VarInfrared.Support) {
            normalNights.add(getString(R.string.dev_ircut_red));
            nightCapList.add(MODE_VAR_INFRARED);
        }
        if (mDeviceCap.VarWhite.Support) {
            normalNights.add(getString(R.string.dev_ircut_white));
            nightCapList.add(MODE_VAR_WHITE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, normalNights);
        spNightMode.setAdapter(adapter);
        // The device's current mode is preselected. A normal sub-mode such as "day" is not in the
        // list, so it falls back to index 0, which is normal infrared when offered.
        if (nightCapList.contains(ircut.Mode)) {
            spNightMode.setSelection(nightCapList.indexOf(ircut.Mode));
        } else if (showNormalNight) {
            spNightMode.setSelection(0);
        }

        // With light capability the spinner stays enabled. Without it, the spinner is enabled only
        // when color and intelligent are both supported or both variable lights are supported;
        // otherwise it is locked on the selection made above.
        spNightMode.setEnabled(true);
        if (!mDeviceCap.LightCapability) {//没有灯
            if ((mDeviceCap.ColorNight && mDeviceCap.IntelligentNight)
                    || (mDeviceCap.VarWhite.Support && mDeviceCap.VarInfrared.Support)) {
                spNightMode.setEnabled(true);
            } else {
                spNightMode.setEnabled(false);
            }
        }
    }


    private void initImageMode() {
        // The shared list is cleared so a rebuild starts empty.
        mImageModeList.clear();
        List<String> imageList = new ArrayList<>();

        // The row appears only when image modes are enabled and at least one of the three is
        // supported.
        if (mDeviceCap.imageMode.enable && (mDeviceCap.imageMode.Normal || mDeviceCap.imageMode.FaceNoExposure
                || mDeviceCap.imageMode.LicensePlate)) {
            llImageMode.setVisibility(View.VISIBLE);
        } else {
            llImageMode.setVisibility(View.GONE);
        }

        if (mDeviceCap.imageMode.Normal) {
            imageList.add(getString(R.string.light_standard_mode));
            mImageModeList.add(IMAGE_MODE_NORMAL);
        }
        if (mDeviceCap.imageMode.FaceNoExposure) {
            imageList.add(getString(R.string.dev_ircut_face));
            mImageModeList.add(IMAGE_MODE_FACE);
        }
        if (mDeviceCap.imageMode.LicensePlate) {
            imageList.add(getString(R.string.dev_ircut_car));
            mImageModeList.add(IMAGE_MODE_LICENCEPLATE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, imageList);
        spImageMode.setAdapter(adapter);
        // Preselects the device's current image mode; an unknown value leaves the Spinner's
        // default selection.
        if (mImageModeList.contains(ircut.ImageMode)) {
            spImageMode.setSelection(mImageModeList.indexOf(ircut.ImageMode));
        }
        spImageMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setGravity(Gravity.CENTER);
                if (ircut != null) {
                    ircut.ImageMode = mImageModeList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 智能模式
     */
    private void initSensitive() {
        // Labels and protocol values are built in pairs from the motion sensitivity flags, from
        // highest down to lowest.
        List<String> modes = new ArrayList<>();
        mSensitiveList.clear();

        if (mDeviceCap.motionSensitive.Highest) {
            modes.add(getString(R.string.dev_stream_quality_0));
            mSensitiveList.add("highest");
        }
        if (mDeviceCap.motionSensitive.Higher) {
            modes.add(getString(R.string.dev_stream_quality_1));
            mSensitiveList.add("higher");
        }
        if (mDeviceCap.motionSensitive.High) {
            modes.add(getString(R.string.High));
            mSensitiveList.add("high");
        }
        if (mDeviceCap.motionSensitive.Middle) {
            modes.add(getString(R.string.dev_alarm_move_mid));
            mSensitiveList.add("middle");
        }
        if (mDeviceCap.motionSensitive.Low) {
            modes.add(getString(R.string.low));
            mSensitiveList.add("low");
        }
        if (mDeviceCap.motionSensitive.Lower) {
            modes.add(getString(R.string.dev_stream_quality_4));
            mSensitiveList.add("lower");
        }
        if (mDeviceCap.motionSensitive.Lowest) {
            modes.add(getString(R.string.dev_stream_quality_5));
            mSensitiveList.add("lowest");
        }

        // With light capability the flag-based list is dropped and replaced by a contiguous slice
        // of a fixed seven-level table (index 0 highest, 6 lowest). For example, Min 2 and Max 4
        // give high, middle and low. Bounds outside 0..6 throw IndexOutOfBoundsException.
        if (mDeviceCap.LightCapability) {
            modes.clear();
            mSensitiveList.clear();

            List<String> localModes = new ArrayList<>();
            List<String> localSensitive = new ArrayList<>();
            localModes.add(getString(R.string.dev_stream_quality_0));
            localModes.add(getString(R.string.dev_stream_quality_1));
            localModes.add(getString(R.string.High));
            localModes.add(getString(R.string.dev_alarm_move_mid));
            localModes.add(getString(R.string.low));
            localModes.add(getString(R.string.dev_stream_quality_4));
            localModes.add(getString(R.string.dev_stream_quality_5));

            localSensitive.add("highest");
            localSensitive.add("higher");
            localSensitive.add("high");
            localSensitive.add("middle");
            localSensitive.add("low");
            localSensitive.add("lower");
            localSensitive.add("lowest");

            for (int i = mDeviceCap.IntelligentNightSensitivityMin; i <= mDeviceCap.IntelligentNightSensitivityMax; i++) {
                modes.add(localModes.get(i));
                mSensitiveList.add(localSensitive.get(i));
            }
        }

        // With no levels left the row is hidden; the empty adapter is still set below.
        if (mSensitiveList.size() == 0) {
            llIntelliSensitive.setVisibility(View.GONE);
        }

        spIntelliSharp.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, modes));
        // The device's current level is preselected when it is one of the offered values.
        if (mSensitiveList.contains(move.senstive)) {
            spIntelliSharp.setSelection(mSensitiveList.indexOf(move.senstive));
        }

        spIntelliSharp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (move != null) {
                    move.senstive = mSensitiveList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 正常模式
     */
    private void initIrCutMode() {
        // modeArray holds labels and irCutModeList holds protocol values. Without light capability
        // all five are offered as index-matched pairs; with it, only the flagged ones are kept,
        // and passive is the fallback if none is flagged.
        LogUtils.e("rzk", "ircut mode: " + ircut.Mode);
        String[] modeArray = getResources().getStringArray(R.array.dev_ircut_mode);

        irCutModeList = new ArrayList<String>(Arrays.asList(this.ircutModeArray));
        if (mDeviceCap.LightCapability) {
            List<String> modes = new ArrayList<>();
            irCutModeList.clear();
            if (mDeviceCap.AutoPassive) {
                modes.add(modeArray[0]);
                irCutModeList.add(ircutModeArray[0]);
            }
            if (mDeviceCap.AutoActive) {
                modes.add(modeArray[1]);
                irCutModeList.add(ircutModeArray[1]);
            }
            if (mDeviceCap.Day) {
                modes.add(modeArray[2]);
                irCutModeList.add(ircutModeArray[2]);
            }
            if (mDeviceCap.Night) {
                modes.add(modeArray[3]);
                irCutModeList.add(ircutModeArray[3]);
            }
            if (mDeviceCap.Plan) {
                modes.add(modeArray[4]);
                irCutModeList.add(ircutModeArray[4]);
            }
            if (modes.isEmpty()) {
                modes.add(modeArray[0]);
                irCutModeList.add(ircutModeArray[0]);
            }
            modeArray = modes.toArray(new String[modes.size()]);
        }

        spIrcutMode.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, modeArray));
        if (irCutModeList == null || irCutModeList.size() == 0) {
            return;
        }
        // When ircut.Mode is not a normal sub-mode (for example "intelligent" just before the user
        // picked normal), index 0 is selected and its value, such as "passivity", is written to
        // ircut.Mode at once.
        if (irCutModeList.contains(ircut.Mode)) {
            spIrcutMode.setSelection(irCutModeList.indexOf(ircut.Mode));
        } else {
            spIrcutMode.setSelection(0);
            if (ircut != null) {
                ircut.Mode = irCutModeList.get(0);
            }
        }
        spIrcutMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String mode = irCutModeList.get(position);
                // Day, night and time hide sensitivity and switch time. Passive shows switch time
                // only, and active shows both; each loads its own stored switch time through
                // showIrCutSwitchTime.
                if (TextUtils.equals(mode, NORMAL_DAY) || TextUtils.equals(mode, NORMAL_NIGHT)
                        || TextUtils.equals(mode, NORMAL_TIME)) {
                    llIrCutSensitive.setVisibility(View.GONE);
                    llSwitchTime.setVisibility(View.GONE);
                } else if (TextUtils.equals(mode, NORMAL_PASSIVE)) {
                    llIrCutSensitive.setVisibility(View.GONE);
                    llSwitchTime.setVisibility(View.VISIBLE);
                    showIrCutSwitchTime(NORMAL_PASSIVE);
                } else if (TextUtils.equals(mode, NORMAL_ACTIVE)) {
                    llIrCutSensitive.setVisibility(View.VISIBLE);
                    llSwitchTime.setVisibility(View.VISIBLE);
                    showIrCutSwitchTime(NORMAL_ACTIVE);
                }
                // Only the "time" sub-mode shows the day schedule row.
                if (TextUtils.equals(mode, NORMAL_TIME)) {
                    llIrCutTime.setVisibility(View.VISIBLE);

                } else {
                    llIrCutTime.setVisibility(View.GONE);
                }

                if (ircut != null) {
                    ircut.Mode = mode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Sensitivity runs 0 to 100 and is written straight into ircut.Sensitivity.
        sbNormalSharp.setMax(100);
        sbNormalSharp.setProgress(ircut.Sensitivity);
        tvNormalSharp.setText(ircut.Sensitivity + "");
        sbNormalSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalSharp.setText(progress + "");
                if (ircut != null) {
                    ircut.Sensitivity = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbNormalSwitch.setMax(NORMAL_SWITCH_MAX);
        // The bar works in offset units: progress 5 shows and stores 8, and the maximum progress
        // 12 gives 15.
        sbNormalSwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress += 3;
                tvNormalSwitch.setText(progress + "");
                if (ircut != null) {
                    ircut.SwitchTime = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The schedule fields start from the device's day times; getPutData writes startTime and
        // endTime back on every save, whichever mode is active.
        startTime = ircut.DayStartTime;
        endTime = ircut.DayEndTime;
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
    }

    /**
     * Chooses the stored switch time for the sub-mode, raises it to at least 3 and makes it the
     * value to send. The bar takes the value minus 3, so a stored 1 becomes 3 and progress 0.
     */
    private void showIrCutSwitchTime(String mode) {
        int progress = 3;
        if (TextUtils.equals(NORMAL_ACTIVE, mode)) {
            progress = Math.max(ircut.InitiveSwitchTime, 3);
        } else if (TextUtils.equals(NORMAL_PASSIVE, mode)) {
            progress = Math.max(ircut.PassivitySwitchTime, 3);
        }
        ircut.SwitchTime = progress;

        tvNormalSwitch.setText(progress + "");
        sbNormalSwitch.setProgress(progress - 3);
    }

    /**
     * 显示是否反转
     */
    private void initIrCutReverse() {
        // The reverse row is hidden for four-devices; the value checks below can still hide it.
        if (DeviceUtils.isFourDevice(dev)) {
            llReverse.setVisibility(View.GONE);
        } else {
            llReverse.setVisibility(View.VISIBLE);
        }

        // "true" is shown as checked and stored as REVERSE_OPEN, "positive" is shown unchecked,
        // and any other value hides the row and leaves the field unchanged. The listener is added
        // only after this, so the initial setChecked does not rewrite the field.
        if ("true".equalsIgnoreCase(ircut.IrCutReverse)) {
            sbIrcutReverse.setChecked(true);
            ircut.IrCutReverse = REVERSE_OPEN;
        } else if (REVERSE_CLOSE.equalsIgnoreCase(ircut.IrCutReverse)) {
            sbIrcutReverse.setChecked(false);
        } else {
            llReverse.setVisibility(View.GONE);
        }
        sbIrcutReverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ircut == null) {
                    return;
                }
                if (isChecked) {
                    ircut.IrCutReverse = REVERSE_OPEN;
                } else {
                    ircut.IrCutReverse = REVERSE_CLOSE;
                }
            }
        });
    }

    /**
     * 禁用led
     */
    private void initIrCutLed() {
        // The LED row shows only when DisableIrLed is reported. The switch state starts from
        // ircut.EnableLight, set before the listener so the initial value is not rewritten.
        llIrcutLed.setVisibility(mDeviceCap.DisableIrLed ? View.VISIBLE : View.GONE);
        sbIrcutLed.setChecked(ircut.EnableLight);
        sbIrcutLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ircut != null) {
                    ircut.EnableLight = isChecked;
                }
            }
        });
    }


    private void initThreshold() {
        // One 0–100 bar serves color, intelligent, variable infrared and variable white. The
        // listener sends each value to the buffer for the mode in ircut.Mode, and getPutData
        // copies only that buffer into ircut.
        sbThreshold.setMax(100);
        mColorNightThreshold = ircut.ColorNightThreshold;
        mIntelliThreshold = ircut.IntelligentThreshold;
        mVarInfraredThreshold = ircut.VariableInfraredThreshold;
        mVarWhiteThreshold = ircut.VariableWhiteThreshold;

        sbThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without light capability the floor is 1: a progress of 0 is both shown and
                // stored as 1.
                if (!mDeviceCap.LightCapability && progress == 0) {
                    progress = 1;
                }
                tvThreshold.setText(progress + "");
                if (ircut == null) {
                    return;
                }

                if (MODE_COLOR.equalsIgnoreCase(ircut.Mode)) {
                    mColorNightThreshold = progress;

                } else if (MODE_INTELLIGENT.equalsIgnoreCase(ircut.Mode)) {
                    mIntelliThreshold = progress;

                } else if (MODE_VAR_INFRARED.equalsIgnoreCase(ircut.Mode)) {
                    mVarInfraredThreshold = progress;

                } else if (MODE_VAR_WHITE.equalsIgnoreCase(ircut.Mode)) {
                    mVarWhiteThreshold = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initColorWorkMode() {
        // Labels come from resources and values from colorWorkModeArray, index-matched. With light
        // capability, only auto and custom entries whose flags are set remain.
        String[] modeArray = getResources().getStringArray(R.array.dev_ircut_color_work_mode);

        final List<String> modes = new ArrayList<>(Arrays.asList(this.colorWorkModeArray));
        if (mDeviceCap.LightCapability) {
            List<String> localModes = new ArrayList<>();
            modes.clear();
            if (mDeviceCap.ColorNightAuto) {
                localModes.add(modeArray[0]);
                modes.add(colorWorkModeArray[0]);
            }
            if (mDeviceCap.ColorNightPlan) {
                localModes.add(modeArray[1]);
                modes.add(colorWorkModeArray[1]);
            }

            modeArray = localModes.toArray(new String[localModes.size()]);
        }

        spColorWorkMode.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, modeArray));
        // A stored work mode that is not offered falls back to the first entry.
        if (modes.contains(ircut.ColorWorkmode)) {
            spColorWorkMode.setSelection(modes.indexOf(ircut.ColorWorkmode));
        } else {
            spColorWorkMode.setSelection(0);
        }
        spColorWorkMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String mode = modes.get(position);
                // Custom shows the custom time range and hides the threshold. Auto hides the range
                // and shows the threshold only if ColorNightAutoThreshold is reported.
                if (TextUtils.equals(mode, WORK_MODE_CUSTOM)) {
                    llCustomTime.setVisibility(View.VISIBLE);
                    llThreshold.setVisibility(View.GONE);
                } else {
                    llCustomTime.setVisibility(View.GONE);
                    UIUtils.setVisibility(llThreshold, mDeviceCap.ColorNightAutoThreshold);
                }

                if (ircut != null) {
                    ircut.ColorWorkmode = mode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (mDeviceCap.ColorNightAuto) {
            // The threshold bar starts from the color value only when auto is supported, with a
            // floor of 1 without light capability.
            if (!mDeviceCap.LightCapability && ircut.ColorNightThreshold <= 1) {
                ircut.ColorNightThreshold = 1;
            }
            sbThreshold.setProgress(ircut.ColorNightThreshold);
        }

        // The stored time is turned into display text by TimeUtils.format, and a picked time is
        // turned back by formatT before it is stored in ircut.
        tvCustomStartTime.setText(TimeUtils.format(ircut.CustomStartTime));
        tvCustomStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = tvCustomStartTime.getText().toString().trim();
                // If the field is empty, no picker opens, since the picker is seeded from the
                // shown text.
                if (TextUtils.isEmpty(startTime)) {
                    return;
                }
                SelectTimePopupWindow dialog = new SelectTimePopupWindow(getActivity(), startTime);
                dialog.setCallback(new SelectTimePopupWindow.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        tvCustomStartTime.setText(time);
                        ircut.CustomStartTime = TimeUtils.formatT(time);
                    }
                });
                dialog.show(tvCustomStartTime);
            }
        });
        tvCustomStopTime.setText(TimeUtils.format(ircut.CustomStopTime));
        tvCustomStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stopTime = tvCustomStopTime.getText().toString().trim();
                if (TextUtils.isEmpty(stopTime)) {
                    return;
                }
                SelectTimePopupWindow dialog = new SelectTimePopupWindow(getActivity(), stopTime);
                dialog.setCallback(new SelectTimePopupWindow.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        tvCustomStopTime.setText(time);
                        ircut.CustomStopTime = TimeUtils.formatT(time);
                    }
                });
                dialog.show(tvCustomStopTime);
            }
        });

    }

    private void initVarInfraredWorkMode() {
        // This spinner is shared with variable white, so the variable white control method row is
        // hidden and the adapter and listener below replace the variable white ones.
        llVarWhiteControlMethod.setVisibility(View.GONE);

        String[] modeArray = getResources().getStringArray(R.array.dev_ircut_variable_work_mode);

        final List<String> modes = new ArrayList<>(Arrays.asList(this.colorWorkModeArray));
        if (mDeviceCap.LightCapability) {
            List<String> localModes = new ArrayList<>();
            modes.clear();
            if (mDeviceCap.VarInfrared.Auto) {
                localModes.add(modeArray[0]);
                modes.add(colorWorkModeArray[0]);
            }
            if (mDeviceCap.VarInfrared.Manual) {
                localModes.add(modeArray[1]);
                modes.add(colorWorkModeArray[1]);
            }

            modeArray = localModes.toArray(new String[localModes.size()]);
        }

        spVariableWorkMode.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, modeArray));
        if (modes.contains(ircut.VarInfraredWorkMode)) {
            spVariableWorkMode.setSelection(modes.indexOf(ircut.VarInfraredWorkMode));
        } else {
            spVariableWorkMode.setSelection(0);
        }
        spVariableWorkMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no supported work modes the adapter is empty, and the listener does
                // nothing.
                if (modes.size() == 0) {
                    return;
                }
                final String mode = modes.get(position);
                // Custom shows the infrared brightness row unless light capability is present
                // without ManualRedLight; auto always hides it.
                if (TextUtils.equals(mode, WORK_MODE_CUSTOM)) {
                    llVarInfraredBrightness.setVisibility(View.VISIBLE);
                    if (mDeviceCap.LightCapability && !mDeviceCap.VarInfrared.ManualRedLight) {
                        llVarInfraredBrightness.setVisibility(View.GONE);
                    }
                } else {
                    llVarInfraredBrightness.setVisibility(View.GONE);
                }

                if (ircut != null) {
                    ircut.VarInfraredWorkMode = mode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Without light capability brightness runs from 2 to 100, so the bar runs 0 to 98 with an
        // offset of 2: a stored 50 sits at progress 48, and progress 0 stores 2.
        if (mDeviceCap.LightCapability) {
            sbVarInfraredBrightness.setMax(100);
            sbVarInfraredBrightness.setProgress(ircut.VarInfraredBrightness);
        } else {//不支持灯光能力时亮度为2-100
            sbVarInfraredBrightness.setMax(98);
            sbVarInfraredBrightness.setProgress(ircut.VarInfraredBrightness - 2);
        }
        tvVarInfraredBrightness.setText(ircut.VarInfraredBrightness + "");
        sbVarInfraredBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!mDeviceCap.LightCapability) {//不支持灯光能力时亮度为2-100
                    progress += 2;
                }
                tvVarInfraredBrightness.setText(progress + "");
                if (ircut != null) {
                    ircut.VarInfraredBrightness = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initVarWhiteControlMode() {
        // Shares spVariableWorkMode with variable infrared, so the infrared brightness row is
        // hidden and this adapter and listener replace the infrared ones.
        llVarInfraredBrightness.setVisibility(View.GONE);
        String[] modeArray = getResources().getStringArray(R.array.dev_ircut_variable_work_mode);

        final List<String> modes = new ArrayList<>(Arrays.asList(this.colorWorkModeArray));
        if (mDeviceCap.LightCapability) {
            List<String> localModes = new ArrayList<>();
            modes.clear();
            if (mDeviceCap.VarWhite.Auto) {
                localModes.add(modeArray[0]);
                modes.add(colorWorkModeArray[0]);
            }
            if (mDeviceCap.VarWhite.Manual) {
                localModes.add(modeArray[1]);
                modes.add(colorWorkModeArray[1]);
            }

            modeArray = localModes.toArray(new String[localModes.size()]);
        }

        spVariableWorkMode.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, modeArray));
        if (modes.contains(ircut.VarWhiteControlMode)) {
            spVariableWorkMode.setSelection(modes.indexOf(ircut.VarWhiteControlMode));
        } else {
            spVariableWorkMode.setSelection(0);
        }
        spVariableWorkMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (modes.size() == 0) {
                    return;
                }
                String mode = modes.get(position);
                // Custom shows the control method row (threshold or timing) and hides the shared
                // threshold bar; auto reverses this.
                if (TextUtils.equals(mode, WORK_MODE_CUSTOM)) {
                    llVarWhiteControlMethod.setVisibility(View.VISIBLE);
                    llThreshold.setVisibility(View.GONE);
                } else {
                    llVarWhiteControlMethod.setVisibility(View.GONE);
                    llThreshold.setVisibility(View.VISIBLE);
                }

                if (ircut != null) {
                    ircut.VarWhiteControlMode = mode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

//白光灯
        sbVarWhiteBrightness.setMax(100);
        sbVarWhiteBrightness.setProgress(ircut.VarWhiteBrightness);
        tvVarWhiteBrightness.setText(ircut.VarWhiteBrightness + "");
        sbVarWhiteBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVarWhiteBrightness.setText(progress + "");
                if (ircut != null) {
                    ircut.VarWhiteBrightness = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // With light capability the brightness row appears only if manual threshold or manual plan
        // white light is reported; without light capability it always appears.
        if (mDeviceCap.LightCapability && !mDeviceCap.VarWhite.ManualThresholdWhiteLight
                && !mDeviceCap.VarWhite.ManualPlanWhiteLight) {
            llVarWhitedBrightness.setVisibility(View.GONE);
        } else {
            llVarWhitedBrightness.setVisibility(View.VISIBLE);
        }

        initVarWhiteControlMethod();
    }

    protected void initVarWhiteControlMethod() {
        // Labels come from resources and values from varWhiteControlMethodArray, index-matched;
        // with light capability only ManualThreshold and ManualPlan entries remain.
        String[] modeArray = getResources().getStringArray(R.array.dev_ircut_var_white_control_method);

        final List<String> modes = new ArrayList<>(Arrays.asList(this.varWhiteControlMethodArray));
        if (mDeviceCap.LightCapability) {
            List<String> localModes = new ArrayList<>();
            modes.clear();
            if (mDeviceCap.VarWhite.ManualThreshold) {
                localModes.add(modeArray[0]);
                modes.add(varWhiteControlMethodArray[0]);
            }
            if (mDeviceCap.VarWhite.ManualPlan) {
                localModes.add(modeArray[1]);
                modes.add(varWhiteControlMethodArray[1]);
            }

            modeArray = localModes.toArray(new String[localModes.size()]);
        }

        spVarWhiteControlMethod.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, modeArray));
        if (modes.contains(ircut.VarWhiteWorkMode)) {
            spVarWhiteControlMethod.setSelection(modes.indexOf(ircut.VarWhiteWorkMode));
        } else {
            spVarWhiteControlMethod.setSelection(0);
        }
        spVarWhiteControlMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (modes.size() == 0) {
                    return;
                }
                String mode = modes.get(position);
                // Switches between the threshold on/off panel and the timing panel; the stored
                // VarWhiteWorkMode also decides whether getPutData checks the on/off order.
                if (TextUtils.equals(mode, WORK_MODE_THRESHOLD)) {
                    llVarWhiteThresholdMode.setVisibility(View.VISIBLE);
                    llVarWhiteTimingMode.setVisibility(View.GONE);

                } else {
                    llVarWhiteThresholdMode.setVisibility(View.GONE);
                    llVarWhiteTimingMode.setVisibility(View.VISIBLE);
                }

                if (ircut != null) {
                    ircut.VarWhiteWorkMode = mode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With light capability each on/off row follows its own capability flag; without it, both
        // keep their current visibility.
        if (mDeviceCap.LightCapability) {
            UIUtils.setVisibility(llVarWhiteThresholdLightOn, mDeviceCap.VarWhite.ManualThresholdOpen);
            UIUtils.setVisibility(llVarWhiteThresholdLightOff, mDeviceCap.VarWhite.ManualThresholdClose);
        }

        // Both bars run 0 to 100 and write straight into ircut. The on value must end up greater
        // than the off value for a light-capable save to pass.
        sbVarWhiteLightOnThreshold.setMax(100);
        sbVarWhiteLightOnThreshold.setProgress(ircut.VarWhiteLightOnThreshold);
        tvVarWhiteLightOnThreshold.setText(ircut.VarWhiteLightOnThreshold + "");
        sbVarWhiteLightOnThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVarWhiteLightOnThreshold.setText(progress + "");
                if (ircut != null) {
                    ircut.VarWhiteLightOnThreshold = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbVarWhiteLightOffThreshold.setMax(100);
        sbVarWhiteLightOffThreshold.setProgress(ircut.VarWhiteLightOffThreshold);
        tvVarWhiteLightOffThreshold.setText(ircut.VarWhiteLightOffThreshold + "");
        sbVarWhiteLightOffThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVarWhiteLightOffThreshold.setText(progress + "");
                if (ircut != null) {
                    ircut.VarWhiteLightOffThreshold = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        initVarWhiteTimeMode();
    }

    protected void initVarWhiteTimeMode() {
        // Same pattern as the color custom times: format for display, formatT when storing the
        // picked time.
        tvVarWhiteStartTime.setText(TimeUtils.format(ircut.VarWhiteModeStartTime));
        tvVarWhiteStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = tvVarWhiteStartTime.getText().toString().trim();
                if (TextUtils.isEmpty(startTime)) {
                    return;
                }
                SelectTimePopupWindow dialog = new SelectTimePopupWindow(getActivity(), startTime);
                dialog.setCallback(new SelectTimePopupWindow.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        tvVarWhiteStartTime.setText(time);
                        ircut.VarWhiteModeStartTime = TimeUtils.formatT(time);
                    }
                });
                dialog.show(tvVarWhiteStartTime);
            }
        });
        tvVarWhiteStopTime.setText(TimeUtils.format(ircut.VarWhiteModeStopTime));
        tvVarWhiteStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stopTime = tvVarWhiteStopTime.getText().toString().trim();
                if (stopTime == null) {
                    return;
                }
                SelectTimePopupWindow dialog = new SelectTimePopupWindow(getActivity(), stopTime);
                dialog.setCallback(new SelectTimePopupWindow.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        tvVarWhiteStopTime.setText(time);
                        ircut.VarWhiteModeStopTime = TimeUtils.formatT(time);
                    }
                });
                dialog.show(tvVarWhiteStopTime);
            }
        });
    }

    /**
     * 智能模式延时
     */
    private void initIntelliDelay() {
        String delayTime;
        // With light capability the allowed range comes from the device and is shown as
        // "min~max(s)"; otherwise the default 3 to 600 is kept.
        if (mDeviceCap.LightCapability) {
            mIntelliDelayMax = mDeviceCap.IntelligentNightDelayTimeMax;
            mIntelliDelayMin = mDeviceCap.IntelligentNightDelayTimeMin;

            delayTime = mIntelliDelayMin + "~" + mIntelliDelayMax + "(s)";
            tvIntelliDelayTime.setText(delayTime);
        }

        // The stored delay is clamped into range before it is shown. For example, with 10 to 300,
        // a stored 5 becomes 10 and 400 becomes 300.
        if (ircut.ColorLastTime > mIntelliDelayMax) {
            ircut.ColorLastTime = mIntelliDelayMax;

        } else if (ircut.ColorLastTime < mIntelliDelayMin) {
            ircut.ColorLastTime = mIntelliDelayMin;
        }
        etIntelliDelay.setText(ircut.ColorLastTime + "");
    }

    private void regFilter() {
        // The same action carries every reply this fragment handles: capability, light capability,
        // IR-cut, motion and PUT status.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // The broadcast carries the raw HTTP response under "http" and the device id
                    // under "deviceId"; replies for other devices are ignored.
                    String content = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that fails the validity check closes the dialog, shows an
                    // unsupported toast and finishes the activity.
                    if (!HttpUtils.checkInvalid(content)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    // The root tag decides the branch. If no tag is found, the XML is passed
                    // through getValidXml and the tag is read again.
                    String xml = HttpUtils.getResponseXML(content);
                    String tag = HttpUtils.getHttpXmlInfo(xml);
                    LogUtils.e("dev_", "ircut:" + xml);
                    if (tag == null) {
                        xml = HttpUtils.getValidXml(xml);
                        tag = HttpUtils.getHttpXmlInfo(xml);
                    }
                    if (tag != null) {
                        // The checks use contains and run in this order, so the first match wins.
                        if (tag.contains(GET_DEVCAP_XML)) {
                            // The capability XML is first adjusted for the current channel. With
                            // light capability, the light capability request is sent, and its
                            // reply has the "Channel" tag; without it, the views can be built now.
                            xml = DeviceCapXmlHandler.handleCapXml(xml, curChannel);
                            mDeviceCap = DeviceCapUtils.getDeviceCap(xml);
                            if (mDeviceCap != null && mDeviceCap.LightCapability) {
                                if (DeviceUtils.isHVR(dev) || DeviceUtils.isNVR(dev)) {
                                    CmdSystem.getLightCap(dev.getDid(), curChannel, "Channel");
                                } else {
                                    CmdSystem.getLightCap(dev.getDid(), "Channel");
                                }
                            } else {
                                initViewsByData();
                            }
                        } else if (tag.contains("Channel")) {
                            // The light capability reply is merged into the existing mDeviceCap,
                            // so it must follow a capability reply; building waits for this merge.
                            mLightCap = ModelConverter.convertXml(xml, LightCapBean.class);
                            mDeviceCap = DeviceCapUtils.convertToDeviceCap(mDeviceCap, mLightCap);
                            initViewsByData();

                        } else if (tag.contains(GET_IRCUT_XML)) {
                            ircut = ModelConverter.convertXml(xml, IRCUT.class);
                            initViewsByData();

                        } else if (tag.contains(GET_INTELLI_XML)) {
                            // The motion reply needs ircut already parsed. If it comes first, a
                            // parameter error closes the activity, which is why sendCmd asks for
                            // IR-cut before motion.
                            move = XmlUtils.parseMove(xml);
                            if (ircut == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();
                                return;
                            }
                            initViewsByData();

                        } else if (tag.contains("ResponseStatus")) {
                            RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                            // The request URL tells which PUT finished. A successful IR-cut PUT
                            // (status "0") chains the motion PUT and leaves the dialog up; a
                            // failure closes it with a toast.
                            if (response.requestURL.contains(PUT_IRCUT_XML)) {
                                if ("0".equals(response.statusCode)) {
                                    CmdPictures.putMotion(dev.getDid(), curChannel, IrcutUtils.getMoveXML(move), "ResponseStatus");
                                } else {
                                    exitDialog.dismiss();
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (response.requestURL.contains(PUT_INTELLI_xml)) {
                                // The motion PUT ends the save: the dialog closes and a success or
                                // failure toast is shown.
                                exitDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (response.requestURL.contains(PUT_DEVCAP_XML)) {
                                // After a capability PUT the IR-cut filter is requested again; its
                                // reply re-enters the IR-cut branch and rebuilds the views.
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, GET_IRCUT);
                            }
                        }
                    }
                    break;
            }
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that creates
     * the fragment; both the load and save timeouts come through here.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // The toast appears only if the dialog is still up, so a load or save that has
                    // already finished stays quiet.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    }
                    break;
            }
        }
    };

    /**
     * Posted with a delay by initData (12 s) and callback (10 s); it sends TIME_OUT only if the
     * dialog is still showing.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver set up in regFilter, so replies no longer reach this fragment
        // after it is destroyed.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void getTime(String start, String end) {
        // Splits "H:m[:s]" strings into the hour and minute fields, then rewrites startTime and
        // endTime as two-digit "HH:mm". For example, "7:5:00" gives 07:05. Input without a colon
        // throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return;
        }
        String[] starttime = start.split(":");
        String sh = starttime[0];
        String sm = starttime[1];
        String[] endtime = end.split(":");
        String endh = endtime[0];
        String endm = endtime[1];
        startH = Integer.parseInt(sh);
        startM = Integer.parseInt(sm);
        endH = Integer.parseInt(endh);
        endM = Integer.parseInt(endm);

        startTime = String.format(Locale.ENGLISH, "%02d:%02d", startH, startM);
        endTime = String.format(Locale.ENGLISH, "%02d:%02d", endH, endM);
    }

    @Override
    public void callback() {
        // Before the IR-cut data has arrived there is nothing to save, so this does nothing.
        if (ircut == null) {
            return;
        }
        if (!getPutData()) {
            return;
        }
        //save data
        LogUtils.e("DeviceIRCutFragment", "getIrcutXML: " + IrcutUtils.getIrcutXML(ircut));
        // The IR-cut PUT goes first; its success status makes the receiver send the motion PUT,
        // which ends the save.
        CmdImages.putIrCutFilter(dev.getDid(), curChannel, IrcutUtils.getIrcutXML(ircut), PUT_IRCUT_XML);

        exitDialog.show();
        // Any pending timeout, including the one from loading, is cancelled before a new 10-second
        // one is posted.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    /**
     * 获取设置的值
     */
    private boolean getPutData() {
        // Only the active mode gets its buffered threshold back; the other modes keep the values
        // loaded from the device.
        if (MODE_COLOR.equalsIgnoreCase(ircut.Mode)) {
            ircut.ColorNightThreshold = mColorNightThreshold;

        } else if (MODE_INTELLIGENT.equalsIgnoreCase(ircut.Mode)) {
            ircut.IntelligentThreshold = mIntelliThreshold;

        } else if (MODE_VAR_INFRARED.equalsIgnoreCase(ircut.Mode)) {
            ircut.VariableInfraredThreshold = mVarInfraredThreshold;

        } else if (MODE_VAR_WHITE.equalsIgnoreCase(ircut.Mode)) {
            ircut.VariableWhiteThreshold = mVarWhiteThreshold;
        }


        // This check uses an exact, case-sensitive match. An empty field or a value outside the
        // range shows the range toast and stops the save; for example, 700 with 3 to 600 is
        // rejected.
        if (TextUtils.equals(ircut.Mode, MODE_INTELLIGENT)) {
            String msg = String.format(getString(R.string.threshold_range_tips), mIntelliDelayMin, mIntelliDelayMax);
            if (TextUtils.isEmpty(etIntelliDelay.getText().toString())) {
                showToast(msg);
                return false;
            } else {
                int time = Integer.parseInt(etIntelliDelay.getText().toString());
                if (time > mIntelliDelayMax || time < mIntelliDelayMin) {
                    showToast(msg);
                    return false;
                } else {
                    ircut.ColorLastTime = time;
                }
            }
        }

        // With light capability the on threshold must be strictly above the off threshold: 50 on
        // and 50 off is rejected. Variable white is checked only in threshold control, normal
        // white always.
        if (mDeviceCap.LightCapability) {
            if (MODE_VAR_WHITE.equalsIgnoreCase(ircut.Mode)
                    && TextUtils.equals(ircut.VarWhiteWorkMode, WORK_MODE_THRESHOLD)) {
                if (ircut.VarWhiteLightOnThreshold <= ircut.VarWhiteLightOffThreshold) {
                    showToast(R.string.on_light_value_off_light_value);
                    return false;
                }
            } else if (MODE_NORMAL_WHITE.equalsIgnoreCase(ircut.Mode)) {
                if (ircut.NormalWhiteLightOnLimit <= ircut.NormalWhiteLightOffLimit) {
                    showToast(R.string.on_light_value_off_light_value);
                    return false;

                }
            }
        }

        // The shared schedule times are written on every successful check, whatever mode is
        // selected.
        ircut.DayStartTime = startTime;
        ircut.DayEndTime = endTime;
        return true;
    }


    /**
     * 分离时间
     */
    private void splidTime(String starttime, String endtime) {
        // Like getTime, but it returns quietly on null input or a string without a colon, and it
        // leaves startTime and endTime unchanged. For example, "08:30" gives hour 8 and minute 30.
        if (starttime == null || endtime == null) {
            return;
        }
        String[] sTime = starttime.split(":");
        String[] eTime = endtime.split(":");
        if (sTime.length <= 1 || eTime.length <= 1) {
            return;
        }
        startH = Integer.parseInt(sTime[0]);
        startM = Integer.parseInt(sTime[1]);

        endH = Integer.parseInt(eTime[0]);
        endM = Integer.parseInt(eTime[1]);
    }
}
