/*
 * Screen that shows and changes a device's one-button-call setting. setUpView reads the device id
 * and fetches the current config behind a progress dialog. The change listener is attached only
 * after the reply or a timeout, so setting the initial state never sends a write. After that, each
 * toggle sends the new state at once, and a toast reports the outcome.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdDeviceOneButtonCall;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

public class OneCallSettingActivity extends CanBackByBaseActivity {

    SwitchView oneCallSwitch;
    String mDid;


    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }


    @Override
    public void setUpView() {
        setCommonTitle(R.string.one_call_setting);
        oneCallSwitch = findViewById(R.id.one_call_switch);
        mDid = getIntent().getStringExtra("did");
        initSwitchState();

    }

    private void initSwitchState() {
        showCommonDialog();
        // The reply XML is parsed into the switch state; on timeout the switch shows off, and the
        // listener is still attached so the user can change it.
        new CmdDeviceOneButtonCall(mCmdManager).getDeviceOneCallCfg(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlRsString, Intent data) {
                dismissCommonDialog();
                oneCallSwitch.setChecked(XmlUtils.parseOneCallSwitchState(xmlRsString));
                setSwitchListener();
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                oneCallSwitch.setChecked(false);
                showToast(R.string.request_timeout);
                setSwitchListener();
            }
        });
    }

    /**
     * Attached after the initial setChecked, so only user toggles reach settingOneCallCfg.
     */
    private void setSwitchListener() {
        oneCallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settingOneCallCfg(isChecked);
        });
    }


    /**
     * Builds the XML from the new state and sends it; success, failure and timeout each only show
     * a toast, and the switch keeps the position the user chose.
     */
    private void settingOneCallCfg(boolean isChecked) {
        new CmdDeviceOneButtonCall(mCmdManager).putDeviceOneCallCfg(mDid, PutXMLString.putOneCallCfg(isChecked),
                new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                        showToast(R.string.ptz_set_success);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                        showToast(R.string.ptz_set_failed);
                    }

                    @Override
                    protected void onTimeOut() {
                        showToast(R.string.request_timeout);
                    }
                });
    }


    @Override
    public void setUpListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_call;
    }


    @Override
    protected void clickLeft() {
        super.clickLeft();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
