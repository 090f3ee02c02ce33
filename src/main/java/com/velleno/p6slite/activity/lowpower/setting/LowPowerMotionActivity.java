/*
 * Edits a low-power camera's PIR motion detection: an on/off switch and a three-level sensitivity.
 * At setup it fetches the motion config into pirDetect and the people-detection config into
 * people. Both controls write the whole pirDetect back through putMotion. After a write that
 * disables motion succeeds, people detection is also switched off if it was on.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.ArrayList;
import java.util.List;

public class LowPowerMotionActivity extends LowPowerBaseActivity {

    //移动侦测
    private CollapsibleSwitchLayout mMotionLayout;

    // 灵敏度
    private ArrowView arrowSensitive;

    private String did;
    private DeviceInfo info;

    /**
     * This stays null until getMotion's response parses; the switch and sensitivity handlers send
     * nothing while it is null.
     */
    private PIR_DETECT pirDetect;
    private CmdPeopleDetect cmdPeopleDetect;
    /**
     * This stays null until getPeopleDetect's response parses; putMotion skips the
     * people-detection cascade while it is null.
     */
    private PEOPLE people;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.motion_detection));

        mMotionLayout = findViewById(R.id.motion_detection_layout);
        arrowSensitive = findViewById(R.id.motion_detection_sensitive);

        cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);

        did = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(did);
        // An unknown device loads neither config, so both controls stay inert.
        if (info != null) {
            getMotion();
            getPeopleDetect();
        }
    }

    @Override
    public void setUpListeners() {
        arrowSensitive.setOnClickListener(v -> showSensitiveDialog());

        mMotionLayout.setOnSwitchClickListener(v -> {
            // collapse is given the new state before checked is flipped, matching getMotion, which
            // passes the enable flag to both. For example, a switch that was on gets
            // collapse(false) and then setChecked(false).
            mMotionLayout.collapse(!mMotionLayout.isChecked());
            mMotionLayout.setChecked(!mMotionLayout.isChecked());

            // The switch flips on screen even before the config has loaded, but nothing is sent
            // until pirDetect exists.
            if (pirDetect == null) return;
            pirDetect.enable = mMotionLayout.isChecked();
            putMotion();
        });
    }

    private void getMotion() {
        showCommonDialog();
        new CmdMotion(mCmdManager).getMotionPir(did,1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent sourceIntent) {
                // The dialog is also dismissed in onTimeOut, so it closes whether the device
                // answers or not.
                dismissCommonDialog();
                LogUtils.e("tag", responseXml);
                pirDetect = XmlUtils.parsePirDetect(responseXml);

                if (pirDetect != null) {
                    mMotionLayout.setChecked(pirDetect.enable);
                    mMotionLayout.collapse(pirDetect.enable);
                    // Device values map to labels as low to near, middle to mid and high to far.
                    // Any other value leaves the row text unchanged.
                    switch (pirDetect.senstive) {
                        case "middle":
                            arrowSensitive.setValue(mContext.getString(R.string.link_camera_distance_mid));
                            break;

                        case "low":
                            arrowSensitive.setValue(mContext.getString(R.string.link_camera_distance_nearly));
                            break;

                        case "high":
                            arrowSensitive.setValue(mContext.getString(R.string.link_camera_distance_far));
                            break;
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });

    }

    private void getPeopleDetect() {
        cmdPeopleDetect.getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent sourceIntent) {
                LogUtils.e("TAG", "getPeopleDetect = " + responseXml);
                // The result may be null, and putMotion checks for that before using it.
                people = XmlUtils.parsePeople(responseXml);
                return true;
            }
        });
    }

    private void putMotion() {
        String xml = PutXMLString.getPirDetect(pirDetect);
        LogUtils.e("TAG", xml);
        new CmdMotion(mCmdManager).putMotionPir(did, 1, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent sourceIntent) {
                // Only a response whose status code is "0" counts as success. A null response or
                // any other code shows the failure toast.
                if (response != null && response.statusCode.equals("0")) {
                    showToast(mContext.getString(R.string.ptz_set_success));
                    // Example: the user turns motion off while people.Enable is true. After the
                    // motion write succeeds, Enable is set to false locally and sent with
                    // putPeopleDetect.
                    if (!pirDetect.enable && people != null && people.Enable) {
                        people.Enable = false;
                        putPeopleDetect();
                    }
                } else {
                    showToast(mContext.getString(R.string.ptz_set_failed));
                }
                return false;
            }
        });
    }

    private void putPeopleDetect() {
        // The write's response is ignored, so people.Enable stays false locally even if the device
        // rejects it.
        String xml = PutXMLString.getPeopleXmlV1(people);
        cmdPeopleDetect.putPeopleDetectV1ByCmdId(did, 1, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent sourceIntent) {
                return true;
            }
        });
    }

    private void showSensitiveDialog() {
        // config not loaded yet
        if (pirDetect == null) return;

        // The list order, high then middle then low, is the index order that the callback's which
        // switches on. The entry matching the current value is marked selected.
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.link_camera_distance_far), pirDetect.senstive.equalsIgnoreCase("high")));
        list.add(new SelectBean(getString(R.string.link_camera_distance_mid), pirDetect.senstive.equalsIgnoreCase("middle")));
        list.add(new SelectBean(getString(R.string.link_camera_distance_nearly), pirDetect.senstive.equalsIgnoreCase("low")));

        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, arrowSensitive);
        selectPopupWindow.setList(false, list);
        selectPopupWindow.setCallback(which -> {
            selectPopupWindow.dismissPopupWindow();

            switch (which) {
                case 0:
                    arrowSensitive.setValue(mContext.getString(R.string.link_camera_distance_far));
                    pirDetect.senstive = "high";
                    break;

                case 1:
                    arrowSensitive.setValue(mContext.getString(R.string.link_camera_distance_mid));
                    pirDetect.senstive = "middle";
                    break;

                case 2:
                    arrowSensitive.setValue(mContext.getString(R.string.link_camera_distance_nearly));
                    pirDetect.senstive = "low";
                    break;
            }

            // Every pick is written to the device, including picking the value already set.
            putMotion();
        });
        selectPopupWindow.show();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_motion;
    }
}
