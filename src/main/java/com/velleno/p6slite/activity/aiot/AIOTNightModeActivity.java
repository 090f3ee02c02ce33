/*
 * Edits one night-light channel of a camera's IR-cut configuration, either the infrared light or
 * the white light, picked by the "type" extra (white by default). The config is fetched once as
 * XML into mIrCut. initIrCutMode redraws the mode row, time rows, slider label and face switch
 * from it, and the slider, switch, time picker and mode picker each write straight into mIrCut and
 * then redraw. Nothing reaches the device until Save serialises the whole mIrCut and puts it back,
 * so edits made before that live only in memory. In auto mode the slider edits a threshold;
 * otherwise it edits a brightness and the start and stop times are shown.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.NightModePopupWindows;
import com.velleno.p6slite.popupwindow.TimeSelectPopupWindow;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

public class AIOTNightModeActivity extends BaseActivity implements View.OnClickListener {

    private ArrowView arrowMode;
    private ArrowView arrowOpenTime;
    private ArrowView arrowCloseTime;
    private SeekBar seekBar;
    private SwitchView switchView;
    private TextView btnSave;
    private TextView tvProgress;
    private TextView tvLight;
    /**
     * Null until the fetch result is parsed. Every control writes into this one object, and onSave
     * sends all of it.
     */
    private IRCUT mIrCut;
    private String mDid;
    /**
     * Values of the "type" extra; they choose which group of IRCUT fields every branch below reads
     * and writes.
     */
    public static final int TYPE_VarInfraredWorkMode = 0;
    public static final int TYPE_VarWhiteControlMode = 1;
    private int mModeType = TYPE_VarWhiteControlMode;


    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.config_ircut_night_model));
        arrowMode = findViewById(R.id.arrow_mode);
        arrowOpenTime = findViewById(R.id.arrow_start_time);
        arrowCloseTime = findViewById(R.id.arrow_end_time);
        seekBar = findViewById(R.id.var_white_brightness_seek_bar);
        tvProgress = findViewById(R.id.var_white_brightness);
        seekBar = findViewById(R.id.var_white_brightness_seek_bar);
        switchView = findViewById(R.id.see_face_switch_view);
        btnSave = findViewById(R.id.btn_save);
        tvLight = findViewById(R.id.tv_light_progress);
        // The same 0 to 100 range is used for both thresholds and brightness values.
        seekBar.setMax(100);
        mDid = getIntent().getStringExtra("did");
        mModeType = getIntent().getIntExtra("type", TYPE_VarWhiteControlMode);
        getData();
    }


    private void getData() {
        CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
        // The result comes back asynchronously, so the views stay unfilled until onResult runs.
        cmdIrCutFilter.getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmldata, Intent intent) {
                // If the XML does not convert, mIrCut stays null, initIrCutMode draws nothing, and
                // the listeners ignore input.
                mIrCut = ModelConverter.convertXml(xmldata, IRCUT.class);
                initIrCutMode();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status reply instead of config data just closes the progress dialog and leaves
                // mIrCut unset.
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }


    private void initIrCutMode() {
        // Each channel branch uses the same rule. A mode equal to "auto" (case ignored) hides the
        // time rows and shows the threshold. Any other value, including null, shows the time rows
        // and the brightness.
        if (mIrCut != null) {
            switch (mModeType){
                case TYPE_VarInfraredWorkMode:
                    if ("auto".equalsIgnoreCase(mIrCut.VarInfraredWorkMode)) {
                        arrowMode.setValue(getString(R.string.auto_light_mode));
                        arrowCloseTime.setVisibility(View.GONE);
                        arrowOpenTime.setVisibility(View.GONE);
                        tvLight.setText(getString(R.string.turn_on_sensitivity));
                        seekBar.setProgress(mIrCut.VariableInfraredThreshold);
                        tvProgress.setText(mIrCut.VariableInfraredThreshold + "");
                    } else {
                        arrowMode.setValue(getString(R.string.time_light_mode));
                        arrowCloseTime.setVisibility(View.VISIBLE);
                        arrowOpenTime.setVisibility(View.VISIBLE);
                        tvLight.setText(getString(R.string.light_brightness));
                        seekBar.setProgress(mIrCut.VarInfraredBrightness);
                        tvProgress.setText(mIrCut.VarInfraredBrightness + "");
                    }
                    // Both times are written even when their rows are hidden, so they are already
                    // current if the user switches to timed mode.
                    arrowOpenTime.setValue(TimeUtils.formatByHHmm(mIrCut.VarRedModeStartTime));
                    arrowCloseTime.setValue(TimeUtils.formatByHHmm(mIrCut.VarRedModeStopTime));
                    break;
                case TYPE_VarWhiteControlMode:
                    if ("auto".equalsIgnoreCase(mIrCut.VarWhiteControlMode)) {
                        arrowMode.setValue(getString(R.string.auto_light_mode));
                        arrowCloseTime.setVisibility(View.GONE);
                        arrowOpenTime.setVisibility(View.GONE);
                        tvLight.setText(getString(R.string.turn_on_sensitivity));
                        seekBar.setProgress(mIrCut.VariableWhiteThreshold);
                        tvProgress.setText(mIrCut.VariableWhiteThreshold + "");
                    } else {
                        arrowMode.setValue(getString(R.string.time_light_mode));
                        arrowCloseTime.setVisibility(View.VISIBLE);
                        arrowOpenTime.setVisibility(View.VISIBLE);
                        tvLight.setText(getString(R.string.light_brightness));
                        seekBar.setProgress(mIrCut.VarWhiteBrightness);
                        tvProgress.setText(mIrCut.VarWhiteBrightness + "");
                    }
                    arrowOpenTime.setValue(TimeUtils.formatByHHmm(mIrCut.VarWhiteModeStartTime));
                    arrowCloseTime.setValue(TimeUtils.formatByHHmm(mIrCut.VarWhiteModeStopTime));
                    break;

            }
            // Only the exact value "facenoexposure" shows the switch as on; any other ImageMode
            // shows it as off.
            switchView.setChecked(TextUtils.equals(mIrCut.ImageMode, "facenoexposure"));
        }
    }

    @Override
    public void setUpListeners() {
        arrowMode.setOnClickListener(this);
        arrowCloseTime.setOnClickListener(this);
        arrowOpenTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(progress + "");
                // config not loaded yet
                if (mIrCut == null) return;
                // The value goes to the field that matches the current channel and mode. For
                // example, on the white channel in auto mode, dragging to 40 sets
                // VariableWhiteThreshold to 40. SeekBar also reports setProgress calls from
                // initIrCutMode (fromUser false), and those just write back the value that was
                // already there.
                switch (mModeType) {
                    case TYPE_VarWhiteControlMode:
                        if ("auto".equalsIgnoreCase(mIrCut.VarWhiteControlMode)) {
                            mIrCut.VariableWhiteThreshold = progress;
                        } else {
                            mIrCut.VarWhiteBrightness = progress;
                        }
                        break;
                    case TYPE_VarInfraredWorkMode:
                        if ("auto".equalsIgnoreCase(mIrCut.VarInfraredWorkMode)){
                            mIrCut.VariableInfraredThreshold = progress;
                        }else {
                            mIrCut.VarInfraredBrightness = progress;
                        }
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                if (mIrCut == null) return;
                // Only two values are ever written, so any other ImageMode from the device becomes
                // "normal" once the switch is turned off.
                if (status) {
                    mIrCut.ImageMode = "facenoexposure";
                } else {
                    mIrCut.ImageMode = "normal";
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Drops taps that come too soon after the last one, so a fast double tap cannot open two
        // pop-ups or send two saves.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.arrow_start_time:
                selectTimeDialog(true);
                break;
            case R.id.arrow_end_time:
                selectTimeDialog(false);
                break;
            case R.id.arrow_mode:
                selectNightModeDialog();
                break;
            case R.id.btn_save:
                onSave();
                break;
        }
    }

    private void selectTimeDialog(boolean isStart) {
        // Stays "" if mModeType matches neither constant.
        String times = "";
        switch (mModeType){
            case TYPE_VarInfraredWorkMode:
                times = isStart ? mIrCut.VarRedModeStartTime : mIrCut.VarRedModeStopTime;
                break;
            case TYPE_VarWhiteControlMode:
                times = isStart ? mIrCut.VarWhiteModeStartTime : mIrCut.VarWhiteModeStopTime;
                break;
        }
        // The pop-up starts at the stored time formatted as HH:mm and is anchored to the mode row.
        TimeSelectPopupWindow timeSelectPopupWindow = new TimeSelectPopupWindow(mContext, isStart, arrowMode, TimeUtils.formatByHHmm(times));
        timeSelectPopupWindow.setCallback(new TimeSelectPopupWindow.OnSelectTimeCallback() {
            @Override
            public void onSelectTime(String time) {
                // The picked time gets ":00" appended, so a value such as "22:30" goes to formatT
                // as "22:30:00". It is stored in the start or stop field of the current channel.
                switch (mModeType){
                    case TYPE_VarInfraredWorkMode:
                        if (isStart) {
                            mIrCut.VarRedModeStartTime = TimeUtils.formatT(time + ":00");
                        } else {
                            mIrCut.VarRedModeStopTime = TimeUtils.formatT(time + ":00");
                        }
                        break;
                    case TYPE_VarWhiteControlMode:
                        if (isStart) {
                            mIrCut.VarWhiteModeStartTime = TimeUtils.formatT(time + ":00");
                        } else {
                            mIrCut.VarWhiteModeStopTime = TimeUtils.formatT(time + ":00");
                        }
                        break;
                }

                // Redraws at once so the arrow rows show the new time. The device is not updated
                // until Save.
                initIrCutMode();
            }
        });
        timeSelectPopupWindow.show();
    }

    private void selectNightModeDialog() {
        // Index 0 marks auto in the pop-up and 1 marks any other mode, the same auto test
        // initIrCutMode uses.
        int index = 0;
        switch (mModeType){
            case TYPE_VarInfraredWorkMode:
                if (mIrCut.VarInfraredWorkMode.equalsIgnoreCase("auto")) {
                    index = 0;
                } else {
                    index = 1;
                }
                break;
            case TYPE_VarWhiteControlMode:
                if (mIrCut.VarWhiteControlMode.equalsIgnoreCase("auto")) {
                    index = 0;
                } else {
                    index = 1;
                }
                break;
        }
        NightModePopupWindows nightModePopupWindows = new NightModePopupWindows(mContext, arrowMode);
        nightModePopupWindows.updateUi(index);
        nightModePopupWindows.setCallback(new NightModePopupWindows.OnNightModeCallback() {
            @Override
            public void onSelectMode(int index) {
                // Choice 0 sets the channel's mode to "auto". Choice 1 sets the white channel's
                // control mode to "custom" and its work mode to "timing", or sets the infrared
                // work mode to "timing".
                switch (index){
                    case 0:{
                        if (mModeType == TYPE_VarWhiteControlMode) {
                            mIrCut.VarWhiteControlMode = "auto";
                        } else {
                            mIrCut.VarInfraredWorkMode = "auto";
                        }
                    }
                    break;
                    case 1:{
                        if (mModeType == TYPE_VarWhiteControlMode) {
                            mIrCut.VarWhiteControlMode = "custom";
                            mIrCut.VarWhiteWorkMode = "timing";
                        } else {
                            mIrCut.VarInfraredWorkMode = "timing";
                        }
                    }
                    break;
                }
                // Redrawing here shows or hides the time rows and switches the slider between
                // threshold and brightness for the new mode.
                initIrCutMode();
            }
        });
        nightModePopupWindows.show();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_night_mode;
    }


    private void onSave() {
        // Without loaded config there is nothing to send, and no progress dialog is shown.
        if (mIrCut == null) return;
        showCommonDialog();
        // The whole IRCUT object is sent, so every in-memory edit from the slider, switch, times
        // and mode goes out in this one request.
        String xml = PutXMLString.putIrcutXML(mIrCut);
        CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
        cmdIrCutFilter.putIrCutFilter(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent response) {
                dismissCommonDialog();
                // Status "0" means success. This one specific code opens a dialog with the
                // night-vision config error title and a single OK button. Any other code shows the
                // generic failure toast.
                if ("0".equals(status.statusCode)) {
                    showToast(R.string.modify_suc);
                } else if ("-1858535324".equals(status.statusCode)) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
                    builder.setTitle(R.string.CGINightVisionConfigError);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // On timeout the edits stay in mIrCut, so pressing Save again resends them.
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });
    }
}
