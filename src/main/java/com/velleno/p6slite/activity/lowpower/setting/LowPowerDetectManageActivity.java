/*
 * Shows and edits a low-power camera's detection settings. It reads the device id from the intent
 * and looks up its device info and capabilities. It fetches the device's PeopleDetectV1 config
 * into mPeople, which the detection-area and detection-time rows hand to their sub-screens; their
 * results replace it. Capability data decides which rows are visible: Plan controls the time row,
 * and PTZ Guard support controls the guard-position row for X26N devices only.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.low_power.LowPowerDetectTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;

public class LowPowerDetectManageActivity extends LowPowerBaseActivity {

    private static final int REQUEST_LOW_POWER_DETECT_AREA = 1;

    //检测区域
    private ArrowView avDetectArea;

    //时间设置
    private ArrowView avDetectTime;

    //是否支持巡视点采集
    private ArrowView avGuardPosition;

    private String did;
    private DeviceInfo info;

    private PeopleDetectV1 mPeople;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.detection_setting));

        avDetectArea = findViewById(R.id.low_power_detect_area_layout);
        avDetectTime = findViewById(R.id.low_power_detect_time_layout);
        avGuardPosition = findViewById(R.id.low_power_guard_position_layout);
    }

    @Override
    public void setUpListeners() {
        // The id must be read here before initData, because every command and lookup below uses
        // it; initData also needs the row views that setUpView assigned.
        did = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(did);

        initData();
    }

    private void initData() {
        DEV_CAP cap = FList.getInstance().getCap(did);
        // A missing capability record hides the time row, just as Plan == false does.
        if (cap != null && cap.Plan) {
            avDetectTime.setVisibility(View.VISIBLE);
        } else {
            avDetectTime.setVisibility(View.GONE);
        }

        avDetectArea.setOnClickListener(view -> clickDetectArea());

        avDetectTime.setOnClickListener(view -> clickDetectTime());

        avGuardPosition.setOnClickListener(view -> clickGuardPosition());

        // The loading dialog is closed only in the people-detect result handler. While the request
        // is pending, the dialog covers the screen.
        showCommonDialog();

        initPeopleDetect();

        getPtzCap();
    }

    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(did, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    // For devices that are not X26N, the guard row keeps whatever visibility the
                    // layout gives it, whatever the PTZ capabilities say.
                    if (DeviceUtils.isX26NDevice(info)) {
                        if (ptzCap.Guard.Support) {
                            avGuardPosition.setVisibility(View.VISIBLE);
                        } else {
                            avGuardPosition.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void clickDetectArea() {
        // Taps are ignored until the config has loaded, since the sub-screen needs the object to
        // edit. A failed parse leaves these rows inert.
        if (mPeople == null) return;

        Intent intent = new Intent(this, LowPowerDetectAreaActivity.class);
        intent.putExtra("did", did);
        // The config goes out under the key "people", and onActivityResult reads the edited copy
        // back under the same key.
        intent.putExtra("people", mPeople);
        startActivityForResult(intent, REQUEST_LOW_POWER_DETECT_AREA);
    }

    private void clickDetectTime() {
        if (mPeople == null) return;

        Intent intent = new Intent(this, LowPowerDetectTimeActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("info", mPeople);
        // 249 is the request code that onActivityResult matches for the detection-time result,
        // which comes back under the key "info".
        startActivityForResult(intent, 249);
    }

    private void clickGuardPosition() {
        // This screen starts the guard-position screen without a request code, so it receives no
        // result from it.
        Intent intent1 = new Intent(mContext, LowPowerNursingPositionActivity.class);
        intent1.putExtra("did", did);
        mContext.startActivity(intent1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the time result refreshes the time row's label. An area result just replaces
        // mPeople.
        if (requestCode == REQUEST_LOW_POWER_DETECT_AREA && resultCode == Activity.RESULT_OK) {
            mPeople = (PeopleDetectV1) data.getSerializableExtra("people");
        } else if (requestCode == 249 && resultCode == Activity.RESULT_OK && data != null) {
            mPeople = (PeopleDetectV1) data.getSerializableExtra("info");
            initDetectTime();
        }
    }

    private void initPeopleDetect() {
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent sourceIntent) {
                dismissCommonDialog();
                // If parsing returns null, mPeople stays null, the time label is not set, and both
                // sub-screen rows ignore taps.
                mPeople = EasyGson.fromXml(responseXml, PeopleDetectV1.class);
                if (mPeople == null) {
                    return true;
                }
                initDetectTime();
                return true;
            }
        });
    }

    private void initDetectTime() {
        // With no config or no schedule block, the label is cleared rather than left stale.
        if (mPeople == null || mPeople.schedTimeSlotBean == null) {
            avDetectTime.setValue("");
            return;
        }
        // getTimeType returns 0 when it has no label for the slot list; otherwise it returns a
        // string resource id, which getString turns into the row's text.
        int timeType = AlarmTimeViewModel.getTimeType(mPeople.schedTimeSlotBean.schedTimeSlotList);
        if (timeType == 0) {
            avDetectTime.setValue("");
        } else {
            avDetectTime.setValue(getString(timeType));
        }
    }

    private void savePeople() {
        // The config is written back with the low-power XML builder and the same second argument,
        // 1, that initPeopleDetect reads with. The outcome is only reported as a toast.
        String xml = PutXMLString.getLowPowerPeopleXmlV1(mPeople);
        new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(did, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent sourceIntent) {
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent sourceIntent) {
                super.onSaveFailure(response, sourceIntent);
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_detect_manage;
    }
}
