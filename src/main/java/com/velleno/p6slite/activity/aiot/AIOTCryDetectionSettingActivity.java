/*
 * Shows and edits a device's AI cry-detection settings: an on/off switch and a three-step
 * sensitivity selector. setUpView reads the device id and channel from the intent and finds the
 * views. setUpListeners wires the controls and then requests the current config, which is parsed
 * from XML into cryDetectBean. Each control change edits that bean and immediately sends the full
 * config back as XML, so there is no separate save step. Changes made before the config has loaded
 * are not sent, because updateData checks the bean for null.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.ai.CmdAiCryDetectCfg;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CryDetectBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.SegmentView;
import com.velleno.p6slite.view.component.SegmentLayout;
import com.velleno.p6slite.view.component.SwitchView;

public class AIOTCryDetectionSettingActivity extends BaseActivity {

    private SwitchView swCryDetection;
    private SegmentLayout slCryDetectionSensitive;


    private int mChannel;

    private String mDid;
    private CryDetectBean cryDetectBean;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.ai_cry_call_detection));

        mDid = getIntent().getStringExtra("did");
        // Defaults to 1 when the intent has no channel extra.
        mChannel = getIntent().getIntExtra("channel", 1);

        swCryDetection = findViewById(R.id.cry_detection_switch);
        slCryDetectionSensitive = findViewById(R.id.cry_detection_sensitive);
    }

    @Override
    public void setUpListeners() {
        // Flips the bean's flag rather than reading the switch state. It then redraws, which also
        // shows or hides the sensitivity selector, and pushes the change to the device.
        swCryDetection.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cryDetectBean != null) {
                    cryDetectBean.enable = !cryDetectBean.enable;
                    updateView();
                    updateData();
                }
            }
        });

        // The three segments use indexes 0 to 2, which map to low, middle and high in the switch
        // below.
        slCryDetectionSensitive.setSegmentNum(3);
        slCryDetectionSensitive.setOnSelectedListener(new SegmentView.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                if (cryDetectBean != null) {
                    // For example, index 1 stores "middle". Any other index leaves the value
                    // unchanged, but the config is still sent.
                    switch (index) {
                        case 0:
                            cryDetectBean.senstive = "low";
                            break;
                        case 1:
                            cryDetectBean.senstive = "middle";
                            break;
                        case 2:
                            cryDetectBean.senstive = "high";
                            break;
                    }
                }
                // Runs even when the bean is null, in which case updateData does nothing.
                updateData();
            }
        });

        // The load starts only after both listeners are attached, so the switch and selector are
        // ready to react once the bean arrives.
        initData();
    }

    private void initData() {
        CmdAiCryDetectCfg manager = new CmdAiCryDetectCfg(mCmdManager);
        // On timeout only the base handling runs. The bean stays null, so the controls send
        // nothing.
        manager.getAiCryDetectCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                cryDetectBean = ModelConverter.convertXml(xmlString, CryDetectBean.class);
                updateView();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }


    private void updateView() {
        if (cryDetectBean != null) {
            swCryDetection.setChecked(cryDetectBean.enable);
            // INVISIBLE hides the selector while keeping its layout space.
            if (cryDetectBean.enable) {
                slCryDetectionSensitive.setVisibility(View.VISIBLE);
            } else {
                slCryDetectionSensitive.setVisibility(View.INVISIBLE);
            }

            // A switch on a String throws NullPointerException when senstive is null. Any value
            // other than the three known strings leaves the selected segment as it was.
            switch (cryDetectBean.senstive){
                case "low":
                    slCryDetectionSensitive.setSegmentIndex(0);
                    break;
                case "middle":
                    slCryDetectionSensitive.setSegmentIndex(1);
                    break;
                case "high":
                    slCryDetectionSensitive.setSegmentIndex(2);
                    break;

            }
        }
    }


    private void updateData() {
        if (cryDetectBean != null) {
            String xmlStr = PutXMLString.getCryDetectXml(cryDetectBean);
            CmdAiCryDetectCfg manager = new CmdAiCryDetectCfg(mCmdManager);
            // Unlike the get request, this callback is built without mCmdHandler.
            manager.putAiCryDetectCfg(mDid, xmlStr, new ResponseStatusCallback() {
                @Override
                public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    // The status code is compared to "0" without regard to case. Any other code
                    // shows the failure toast.
                    if ("0".equalsIgnoreCase(response.statusCode)) {
                        ToastUtil.showToast(getString(R.string.ptz_set_success));
                    } else {
                        ToastUtil.showToast(getString(R.string.ptz_set_failed));
                    }
                    return false;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    // On timeout the dialog is dismissed after the timeout toast.
                    ToastUtil.showToast(getString(R.string.request_timeout));
                    dismissCommonDialog();
                }
            });
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_a_i_o_t_cry_detection_setting;
    }

}
