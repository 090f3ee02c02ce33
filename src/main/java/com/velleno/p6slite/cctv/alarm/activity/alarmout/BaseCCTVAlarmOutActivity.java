/*
 * Shared screen for the alarm output tied to one alarm rule: it shows and edits the output's
 * delay, while subclasses own the on/off switch and the rule model. setUpView reads the extras,
 * lets the subclass load its model through initData, then requests the alarm-output list and the
 * AI capability. The list entry at alarmOutIndex feeds the delay row. Edits pass through a 1 to
 * 600 second dialog, and putAlarmOut writes the whole list back. isTransfer picks the NVRTransfer
 * path with a channel over the direct command path, and leaving the screen returns the subclass's
 * isAlarmOut flag as the result.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;
import android.text.TextUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.List;

public abstract class BaseCCTVAlarmOutActivity extends BaseActivity {

    protected ArrowView arrowView;
    /**
     * Null until the alarm-output request answers; every reader checks it before use.
     */
    private List<AlarmOutInfo> alarmOutInfos;
    protected CollapsibleSwitchLayout collapsibleSwitchLayout;
    protected int mChannel;
    protected String mDid;
    protected boolean isTransfer;
    /**
     * 0 asks for the device capability without a channel; any other value asks by channel, unless
     * isTransfer is set.
     */
    protected int mMethodType;
    /**
     * Which entry of the alarm-output list this screen edits; 0 by default, and 1 also switches
     * the title.
     */
    protected int alarmOutIndex;
    /**
     * Delay value meaning the output stays on; it is compared without regard to case and shown as
     * the "always" string rather than a number of seconds.
     */
    private static final String KEEP_TXT = "keep";

    protected DEV_CAP mDevCap;
    protected AiCap mAiCap;

    private void initTitle(){
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        // Sets the default title, which setUpView may replace for the second output.
        setCommonTitle(getResources().getString(R.string.dev_motion_alarm), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_base_cctvalarm_out;
    }

    @Override
    public void setUpView(){
        initTitle();
        mDid = getIntent().getStringExtra("did");
        // Channel defaults to 1 and is used only on the transfer paths and the by-channel
        // capability path.
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        alarmOutIndex = getIntent().getIntExtra("alarmOutIndex", 0);
        arrowView = findViewById(R.id.arrow_time);
        collapsibleSwitchLayout = findViewById(R.id.switch_layout);
        //第二路报警输出使用对应标题
        if (alarmOutIndex == 1) {
            setCommonTitle(getResources().getString(R.string.alarm_out1), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        }
        // initData runs after the extras are read and before the requests, so the subclass model
        // exists when a response triggers updateUi.
        initData();
        getAlarmOut();
        getAiCap();
    }

    private void getAiCap(){
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        CapCallback cb = new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap ai){
                mAiCap = ai;
                mDevCap = devCap;
                // Capability failures are ignored, so mAiCap and mDevCap stay null and onCapGet is
                // not called.
                onCapGet(mAiCap);
            }

            @Override
            public void onFailed(){

            }
        };

        if (isTransfer){
            aiCapHelper.getTransferCap(mChannel, cb);
        } else {
            if (mMethodType == 0){
                aiCapHelper.getCap(cb);
            } else {
                aiCapHelper.getCapByChannel(mChannel, cb);
            }
        }
    }

    /**
     * Hook for subclasses to react once the capability arrives; the default does nothing.
     */
    protected void onCapGet(AiCap data){
    }

    @Override
    public void setUpListeners(){
        arrowView.setOnClickListener(view -> {
            showDelayEditDialog();
        });
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            clickSwitch();
        });
    }

    abstract protected void clickSwitch ();

    protected abstract void initData();

    protected abstract boolean isAlarmOut ();

    private void getAlarmOut(){
        showCommonDialog();
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, "/Alarm/AlarmOut", new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String xml, Intent intent){
                    dismissCommonDialog();
                    // Both paths parse the same XML into the list and redraw. On transfer failure
                    // the list stays null, so the delay row isn't filled and the delay dialog
                    // won't open.
                    alarmOutInfos = XmlUtils.parseAlarmOutInfoList(xml);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int reason){
                    dismissCommonDialog();
                }
            });
            return;
        }
        new CmdAlarm(mCmdManager).getAlarmOutListByCallback(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXML, Intent intent){
                dismissCommonDialog();
                alarmOutInfos = XmlUtils.parseAlarmOutInfoList(responseXML);
                updateUi();
                return false;
            }
        });
    }

    protected void updateUi(){
        // Example: delay "Keep" shows the always string and "30" shows "30s"; an index past the
        // list end leaves the row unchanged.
        if (alarmOutInfos != null && alarmOutInfos.size() > alarmOutIndex) {
            String delay = alarmOutInfos.get(alarmOutIndex).getDelay();
            if (KEEP_TXT.equalsIgnoreCase(delay)) {
                arrowView.setValue(getResources().getString(R.string.alarm_out_always));
            } else {
                arrowView.setValue(delay + "s");
            }
        }
    }

    protected void showDelayEditDialog(){
        if (alarmOutInfos == null || alarmOutInfos.size() == 0 ) {
            return;
        }
        BottomEditDialog bottomEditDialog = new BottomEditDialog(mContext);
        bottomEditDialog.setTitle(getString(R.string.cctv_delay_time_setting));
        // The prefill is cleared when the stored value is keep, not a number, or outside 1 to 600:
        // "45" stays, while "keep" and "700" become empty.
        String delay = alarmOutInfos.get(alarmOutIndex).getDelay();
        if (!TextUtils.isEmpty(delay)) {
            if (KEEP_TXT.equalsIgnoreCase(delay)) {
                delay = "";
            } else {
                try {
                    int time = Integer.parseInt(delay);
                    if (time < 1 || time > 600) {
                        delay = "";
                    }
                } catch (NumberFormatException e) {
                    delay = "";
                }
            }
        } else {
            delay = "";
        }
        bottomEditDialog.setEditText(delay);
        bottomEditDialog.setEditHint("");
        bottomEditDialog.setTips(getString(R.string.cctv_delay_time_range) + "1~600s");
        bottomEditDialog.setConfirm(getString(R.string.save));
        // Input is checked twice, first as an integer and then for the range 1 to 600; only then
        // is the dialog closed and the text saved. So "0", "abc" and "601" just show the range
        // toast, while "120" is sent.
        bottomEditDialog.setCallback((dialog, input) -> {
            if (TextUtils.isEmpty(input)) {
                showToast(getString(R.string.cctv_delay_time_range) + "1~600s");
            } else {
                int inputValue;
                try {
                    inputValue = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    showToast(getString(R.string.cctv_delay_time_range) + "1~600s");
                    return;
                }
                if (inputValue < 1 || inputValue > 600) {
                    showToast(getString(R.string.cctv_delay_time_range) + "1~600s");
                } else {
                    dialog.dismiss();
                    // The unparsed input string is what gets stored, so "060" is sent as typed
                    // rather than as 60.
                    putAlarmOut(input);
                }
            }
        });
        bottomEditDialog.show();
    }

    protected void putAlarmOut(String delay) {
        if (alarmOutInfos != null && alarmOutInfos.size() > alarmOutIndex) {
            // The entry is changed in place and the full list is serialized, so the other outputs
            // are resent with their current values.
            alarmOutInfos.get(alarmOutIndex).setDelay(delay);
            String xml = PutXMLString.getAlarmOutList(alarmOutInfos);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/Alarm/AlarmOut", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent){
                        saveSuccess();
                        updateUi();
                    }

                    @Override
                    public void onTransferFailed(int callbackId){
                        // A -1001 result is treated as a timeout and only shows a toast; any other
                        // id counts as a save failure.
                        if (callbackId == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
                return;
            }
            new CmdAlarm(mCmdManager).setCmdAlarmOutListByCallback(mDid, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    saveSuccess();
                    updateUi();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    super.onSaveFailure(response, intent);
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected String[] getActions(){
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onBackPressed(){
        // Back goes through clickLeft, so both exits return RESULT_OK with the current isAlarmOut
        // value for the caller.
        clickLeft();
    }

    @Override
    protected void clickLeft(){
        Intent intent = new Intent();
        intent.putExtra("isAlarmOut", isAlarmOut());
        setResult(RESULT_OK, intent);
        finish();
    }
}
