/*
 * Shows and edits three AI detection features of one device, identified by the did extra: face
 * snapshot, license-plate car snapshot and electronic fence. On setup it opens a loading dialog
 * and asks for the device capability, which then triggers the AI capability request. It also
 * fetches each feature's configuration as XML. Capabilities decide which rows are visible, and
 * each fetched config sets its switch. Tapping a row flips its switch, copies the new state into
 * both the feature's Enable and its push-trigger Enable, serializes the model back to XML and
 * sends it, with a toast for success, failure or timeout.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.ai.AiElectronic;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

public class AiManagerActivity extends BaseActivity {
    /**
     * Device id from the launching intent, passed to every capability and config request.
     */
    private String did;
    /**
     * Configs parsed from the device. Each stays null until its get request returns, and while the
     * face or car config is null, taps on that row do nothing.
     */
    private AiFace aiFace;
    private AiCarSnap aiCarSnap;
    private AiElectronic aiElectronic;
    private CmdAi cmdAi;

    protected ConstraintLayout layoutPeople;
    protected ConstraintLayout layoutCar;
    protected ConstraintLayout layoutElectronic;
    private Switch switchPeople;
    private Switch switchCar;
    private Switch switchElectronic;
    protected TextView tvTips;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.ai_smart_setting));
        did = getIntent().getStringExtra("did");
        layoutPeople = findViewById(R.id.layout_people);
        layoutCar = findViewById(R.id.layout_car);
        layoutElectronic = findViewById(R.id.layout_electronic);
        switchPeople = findViewById(R.id.switch_people);
        switchCar = findViewById(R.id.switch_car);
        switchElectronic = findViewById(R.id.switch_electronic);
        tvTips = findViewById(R.id.tv_tips);
        // cmdAi must exist before the get calls below use it.
        cmdAi = new CmdAi(mCmdManager);
        // One dialog covers all the requests, and the first config response or timeout to arrive
        // closes it.
        showCommonDialog();
        getDevCap();
        getElectronicDetect();
        getPeopleDetect();
        getCarDetect();
    }

    @Override
    public void setUpListeners() {
        layoutElectronic.setOnClickListener(view -> {
            switchElectronic.setChecked(!switchElectronic.isChecked());
            if (aiElectronic != null){
                // Enable and the push trigger always take the switch's value together.
                aiElectronic.Enable = switchElectronic.isChecked();
                aiElectronic.Trigger.Push.Enable = switchElectronic.isChecked();
                putElectronicDetect();
            }
        });
        layoutPeople.setOnClickListener(view -> {
            if (aiFace != null){
                switchPeople.setChecked(!switchPeople.isChecked());
                // The face and car snapshot switches are kept mutually exclusive on screen:
                // turning one on unchecks the other.
                if (switchPeople.isChecked()){
                    switchCar.setChecked(false);
                }
                aiFace.Enable = switchPeople.isChecked();
                aiFace.Trigger.Push.Enable = switchPeople.isChecked();
                putPeopleDetect();
            }
        });
        layoutCar.setOnClickListener(view -> {
            if (aiCarSnap != null){
                switchCar.setChecked(!switchCar.isChecked());
                // Same exclusion as the people row, in the other direction.
                if (switchCar.isChecked()){
                    switchPeople.setChecked(false);
                }
                aiCarSnap.Enable = switchCar.isChecked();
                aiCarSnap.Trigger.Push.Enable = switchCar.isChecked();
                putCarDetect();
            }
        });
    }

    private void getDevCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // The device capability decides row visibility: LPR controls the car row and
                // faceSnapshot the people row. The AI capability is requested only after a
                // non-null device capability arrives.
                if (devCap != null){
                    UIUtils.setVisibility(layoutCar, devCap.LPR);
                    UIUtils.setVisibility(layoutPeople, devCap.faceSnapshot);
                    getAiCap();
                }
            }
        });
    }

    private void getAiCap() {
        DeviceCapManager.INSTANCE.getAiCap(did, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap AiCap) {
                if (AiCap != null){
                    // The fence row shows only when the AI capability reports electronic fence
                    // support.
                    UIUtils.setVisibility(layoutElectronic, AiCap.smartDetect.electronicFence.support);
                }
            }
        });
    }

    private void getElectronicDetect(){
        cmdAi.getAiElectronicDetectCfg(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                LogUtils.e("TAG","getElectronicDetect = "+response);
                // If the XML cannot be converted, aiElectronic stays null and the switch keeps its
                // current state.
                aiElectronic = ModelConverter.convertXml(response, AiElectronic.class);
                if (aiElectronic != null){
                    switchElectronic.setChecked(aiElectronic.Enable);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    private void putElectronicDetect() {
        // The XML is built from the model after the tap has updated its two Enable flags.
        String xml = PutXMLString.getAiElectronicDetectXml(aiElectronic);
        LogUtils.e("TAG","putElectronicDetect = "+xml);
        showCommonDialog();
        cmdAi.putAiElectronicDetectCfg(did, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                // Success means a non-null status whose code is the string "0". Any other code, or
                // a null status, shows the failure toast.
                if (responseStatus != null && responseStatus.statusCode.equals("0")){
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    private void getPeopleDetect(){
        cmdAi.getAiFaceDetectCfg(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                LogUtils.e("TAG","getPeopleDetect = "+response);
                // If the XML cannot be converted, aiFace stays null, so the people row ignores
                // taps.
                aiFace = ModelConverter.convertXml(response, AiFace.class);
                if (aiFace != null){
                    switchPeople.setChecked(aiFace.Enable);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A timeout on this fetch closes the dialog without a toast.
                dismissCommonDialog();
            }
        });
    }

    private void putPeopleDetect() {
        String xml = PutXMLString.getAiFaceDetectXml(aiFace);
        LogUtils.e("TAG","putPeopleDetect = "+xml);
        showCommonDialog();
        cmdAi.putAiFaceDetectCfg(did, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                if (responseStatus != null && responseStatus.statusCode.equals("0")){
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }


    private void getCarDetect(){
        cmdAi.getAiCarSnapDetectCfg(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                LogUtils.e("TAG","getCarDetect = "+response);
                // If the XML cannot be converted, aiCarSnap stays null, so the car row ignores
                // taps.
                aiCarSnap = ModelConverter.convertXml(response, AiCarSnap.class);
                if (aiCarSnap != null){
                    switchCar.setChecked(aiCarSnap.Enable);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // As with the face fetch, a timeout here only closes the dialog.
                dismissCommonDialog();
            }
        });
    }

    private void putCarDetect() {
        String xml = PutXMLString.getAiCarDetectXml(aiCarSnap);
        LogUtils.e("TAG","putCarDetect = "+xml);
        showCommonDialog();
        cmdAi.putAiCarSnapDetectCfg(did, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                // Same success rule as the other saves: a non-null status with code "0".
                if (responseStatus != null && responseStatus.statusCode.equals("0")){
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected String[] getActions() {
        // The single action name this screen hands to its base activity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_setting;
    }
}
