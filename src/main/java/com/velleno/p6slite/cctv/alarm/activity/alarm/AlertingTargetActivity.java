/*
 * Edits which targets raise electronic-fence alarms, and the retention time, on the config object
 * passed in the "obj" extra. Each change is saved to the device at once. setUpView reads the
 * intent and looks up views, then getAiCap requests capabilities and hides target rows the device
 * lacks. setUpListeners binds three checkbox groups to the person, motor-vehicle and
 * non-motor-vehicle values of alarmTarget. Each toggle writes its value, sends the whole config
 * and refreshes the retention row. Leaving returns the edited config to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CheckBoxBinaryConverter;

import java.util.List;

public class AlertingTargetActivity extends BaseActivity {
    private LinearLayout ll_person, ll_motorVehicle, ll_nonMotorVehicle;
    private CheckBox cb_person_traffic_in, cb_person_exit, cb_person_retention;
    private CheckBox cb_motorVehicle_traffic_in, cb_motorVehicle_exit, cb_motorVehicle_retention;
    private CheckBox cb_non_motorVehicle_traffic_in, cb_non_motorVehicle_exit, cb_non_motorVehicle_retention;
    private LinearLayout ll_retention_time;
    private TextView tv_time_range;
    /**
     * There is one converter per target row, and each maps its three boxes (traffic-in, exit,
     * retention) to and from one int stored in alarmTarget. They are created only in
     * setUpListeners, so they stay null when no config was passed.
     */
    private CheckBoxBinaryConverter personConverter;
    private CheckBoxBinaryConverter motorVehicleConverter;
    private CheckBoxBinaryConverter nonMotorVehicleConverter;
    /**
     * This is the config being edited. Every save uses it, and it is returned as the result on
     * back. It is null when the launching intent has no "obj" extra, and then no listeners are
     * bound.
     */
    private ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo;
    private int mChannel = 1;
    private boolean isTransfer = false;
    protected int mMethodType = 0;
    private String mDid;
    /**
     * These are filled by the capability callback. Until it arrives both are null, and saves fall
     * through to the method-type branches.
     */
    private AiCap mAiCap;
    private DEV_CAP mDevCap;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Replaces the base status bar view with a white ImmersionBar status bar.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.alerting_target), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        // Absent extras default to channel 1, method type 0 and no transfer.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");


        cb_person_traffic_in = findViewById(R.id.cb_person_traffic_in);
        cb_person_exit = findViewById(R.id.cb_person_exit);
        cb_person_retention = findViewById(R.id.cb_person_retention);
        cb_motorVehicle_traffic_in = findViewById(R.id.cb_motorVehicle_traffic_in);
        cb_motorVehicle_exit = findViewById(R.id.cb_motorVehicle_exit);
        cb_motorVehicle_retention = findViewById(R.id.cb_motorVehicle_retention);
        cb_non_motorVehicle_traffic_in = findViewById(R.id.cb_non_motorVehicle_traffic_in);
        cb_non_motorVehicle_exit = findViewById(R.id.cb_non_motorVehicle_exit);
        cb_non_motorVehicle_retention = findViewById(R.id.cb_non_motorVehicle_retention);
        ll_retention_time = findViewById(R.id.ll_retention_time);
        tv_time_range = findViewById(R.id.tv_time_range);
        ll_person = findViewById(R.id.ll_person);
        ll_motorVehicle = findViewById(R.id.ll_motorVehicle);
        ll_nonMotorVehicle = findViewById(R.id.ll_nonMotorVehicle);


        // Called last, so every row view is already looked up when the capability callback changes
        // visibility.
        getAiCap();

    }

    /**
     * Requests AI capabilities by one of three routes and shows only the target rows that the
     * fence's detectTarget flags allow.
     */
    private void getAiCap() {
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        CapCallback capCallback = new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap, AiCap aiCap) {
                mAiCap = aiCap;
                mDevCap = dev_cap;
                // If aiCap, smartDetect, electronicFence or detectTarget is missing, all three
                // rows are hidden, the same as a failed request.
                if (null != aiCap && null != aiCap.smartDetect && null != aiCap.smartDetect.electronicFence && aiCap.smartDetect.electronicFence.detectTarget != null) {
                    if (aiCap.smartDetect.electronicFence.detectTarget.human) {
                        ll_person.setVisibility(View.VISIBLE);
                    } else {
                        ll_person.setVisibility(View.GONE);

                    }
                    if (aiCap.smartDetect.electronicFence.detectTarget.car) {
                        ll_motorVehicle.setVisibility(View.VISIBLE);
                    } else {
                        ll_motorVehicle.setVisibility(View.GONE);
                    }
                    if (aiCap.smartDetect.electronicFence.detectTarget.nonMotorVehicle) {
                        ll_nonMotorVehicle.setVisibility(View.VISIBLE);
                    } else {
                        ll_nonMotorVehicle.setVisibility(View.GONE);
                    }
                } else {
                    ll_person.setVisibility(View.GONE);
                    ll_motorVehicle.setVisibility(View.GONE);
                    ll_nonMotorVehicle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                ll_person.setVisibility(View.GONE);
                ll_motorVehicle.setVisibility(View.GONE);
                ll_nonMotorVehicle.setVisibility(View.GONE);
            }
        };
        // Transfer takes priority. With isTransfer true, the channel-based transfer query is used
        // whatever mMethodType holds. Method type 0 uses the query without a channel, and any
        // other value uses the per-channel one.
        if (isTransfer) {
            aiCapHelper.getTransferCap(mChannel, capCallback);
        } else if (0 == mMethodType) {
            aiCapHelper.getCap(capCallback);
        } else {
            aiCapHelper.getCapByChannel(mChannel, capCallback);
        }
    }


    @Override
    public void setUpListeners() {
        // Precondition: setUpView must already have assigned the checkbox and layout fields,
        // because the converters are built from them here.
        if (null != mElectronicDenceUIDesignCfgInfo) {
            // A config without alarmTarget gets a fresh one, so the three converters can read and
            // write its fields.
            if (null == mElectronicDenceUIDesignCfgInfo.alarmTarget) {
                mElectronicDenceUIDesignCfgInfo.alarmTarget = new ElectronicDenceUIDesignCfgInfo.AlarmTarget();
            }
            personConverter = new CheckBoxBinaryConverter(cb_person_traffic_in, cb_person_exit, cb_person_retention);
            // The stored value is loaded before the listener is attached, so this load cannot
            // reach the listener below and trigger a save.
            personConverter.setFromDecimal(mElectronicDenceUIDesignCfgInfo.alarmTarget.person);
            personConverter.setOnSelectionChangeListener(new CheckBoxBinaryConverter.OnSelectionChangeListener() {
                @Override
                public void onSelectionChanged(int decimalValue, String binaryValue, List<Integer> selectedIndices) {
                    // The new value is stored before the save so the XML built there includes it.
                    // checkSelect runs after sending, so the retention row follows the boxes
                    // whatever the save result.
                    mElectronicDenceUIDesignCfgInfo.alarmTarget.person = decimalValue;
                    setElectronicDenceUIDesignCfg();
                    checkSelect();
                }
            });


            motorVehicleConverter = new CheckBoxBinaryConverter(cb_motorVehicle_traffic_in, cb_motorVehicle_exit, cb_motorVehicle_retention);
            motorVehicleConverter.setFromDecimal(mElectronicDenceUIDesignCfgInfo.alarmTarget.motorVehicle);
            motorVehicleConverter.setOnSelectionChangeListener(new CheckBoxBinaryConverter.OnSelectionChangeListener() {
                @Override
                public void onSelectionChanged(int decimalValue, String binaryValue, List<Integer> selectedIndices) {
                    mElectronicDenceUIDesignCfgInfo.alarmTarget.motorVehicle = decimalValue;
                    setElectronicDenceUIDesignCfg();
                    checkSelect();
                }
            });


            nonMotorVehicleConverter = new CheckBoxBinaryConverter(cb_non_motorVehicle_traffic_in, cb_non_motorVehicle_exit, cb_non_motorVehicle_retention);
            nonMotorVehicleConverter.setFromDecimal(mElectronicDenceUIDesignCfgInfo.alarmTarget.nonMotorVehicle);
            nonMotorVehicleConverter.setOnSelectionChangeListener(new CheckBoxBinaryConverter.OnSelectionChangeListener() {
                @Override
                public void onSelectionChanged(int decimalValue, String binaryValue, List<Integer> selectedIndices) {
                    mElectronicDenceUIDesignCfgInfo.alarmTarget.nonMotorVehicle = decimalValue;
                    setElectronicDenceUIDesignCfg();
                    checkSelect();
                }
            });

            ll_retention_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditTimeDialog();
                }
            });
            // Shows the stored retention time in seconds, e.g. 30 as "30s", and sets the row's
            // first visibility from the loaded boxes.
            tv_time_range.setText(mElectronicDenceUIDesignCfgInfo.intrusionDuration + "s");
            checkSelect();
        }


    }

    /**
     * The retention-time row is shown while at least one of the three retention boxes is checked.
     * For example, motor-vehicle retention alone keeps it visible, while all three off hides it.
     */
    private void checkSelect() {
        if (cb_person_retention.isChecked() || cb_motorVehicle_retention.isChecked() || cb_non_motorVehicle_retention.isChecked()) {
            ll_retention_time.setVisibility(View.VISIBLE);
        } else {
            ll_retention_time.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole config, not just the changed field. It shows a progress dialog that every
     * success, failure and timeout callback dismisses.
     */
    private void setElectronicDenceUIDesignCfg() {
        showCommonDialog();
        // The V2 XML form is built for every route below, including the command without a channel
        // and the V1 command.
        String cmdValue = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
        // Transfer mode writes to the V2 path for mChannel through NVRTransfer instead of the
        // direct commands.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel,
                    "/System/ElectronicDenceUIDesignCfgV2",
                    cmdValue,
                    new TransferPutCallback(mCmdHandler) {

                        @Override
                        public void onTransferSuccess(Intent data) {
                            dismissCommonDialog();
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errorStatus) {
                            dismissCommonDialog();
                            // Status -1001 gets the timeout toast; any other status goes through
                            // saveFailed.
                            if (errorStatus == -1001) {
                                showToast(R.string.request_timeout);
                            } else {
                                saveFailed();
                            }
                        }
                    });
        } else {
            CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                    dismissCommonDialog();
                    saveFailed();
                }

                @Override
                protected void onTimeOut() {
                    dismissCommonDialog();
                    saveFailed();
                }
            };

            // Picks the direct command. Fence version 2 uses the V2 commands, passing the channel
            // only when the device reports MultiChannelCap. Otherwise method type 0 sends without
            // a channel and any other value uses V1 with mChannel. For example, with caps not
            // loaded yet and mMethodType 1, the V1 command with the channel is used.
            if (null != mAiCap && null != mAiCap.smartDetect && null != mAiCap.smartDetect.electronicFence && mAiCap.smartDetect.electronicFence.version == 2) {
                if (null != mDevCap && mDevCap.MultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, cmdValue, callback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, cmdValue, callback);
                }
            } else if (0 == mMethodType) {
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, cmdValue, callback);
            } else {
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, cmdValue, callback);
            }
        }

    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onBackPressed() {
        // Returns the edited config under "obj" with RESULT_OK on every exit, including the title
        // back button via clickLeft. The value is null if none was passed in.
        Intent intent = new Intent();
        intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    /**
     * Asks for a whole number of seconds from 0 to 600. Invalid input keeps the dialog open and
     * shows the range toast.
     */
    protected void showEditTimeDialog() {
        BottomEditDialog bottomEditDialog = new BottomEditDialog(mContext);
        bottomEditDialog.setTitle(getString(R.string.retention_time_set));
        bottomEditDialog.setTips(getString(R.string.retention_time_range) + "0~600s");
        bottomEditDialog.setEditHint("");
        bottomEditDialog.setEditText(mElectronicDenceUIDesignCfgInfo.intrusionDuration + "");

        bottomEditDialog.setConfirm(getString(R.string.save));
        bottomEditDialog.setCallback((dialog, text) -> {
            if (TextUtils.isEmpty(text)) {
                showToast(getString(R.string.retention_time_range) + "0~600s");
                return;
            }
            int time;
            try {
                time = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // Non-numeric or overflowing input is treated as out of range
                showToast(getString(R.string.retention_time_range) + "0~600s");
                return;
            }
            // Both bounds are inclusive: "0" and "600" pass, while "601" and "-1" are rejected
            // with the range toast.
            if (time >= 0 && time <= 600) {
                // The dialog closes before the value is stored and sent, so a failed save is
                // reported by the save callbacks, not here.
                dialog.dismiss();
                mElectronicDenceUIDesignCfgInfo.intrusionDuration = time;
                tv_time_range.setText(mElectronicDenceUIDesignCfgInfo.intrusionDuration + "s");
                setElectronicDenceUIDesignCfg();
            } else {
                showToast(getString(R.string.retention_time_range) + "0~600s");
            }
        });

        bottomEditDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alerting_target;
    }

}
