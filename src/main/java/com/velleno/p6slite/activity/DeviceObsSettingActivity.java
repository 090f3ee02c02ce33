/*
 * Shows and edits one device's cloud-storage settings: an enable switch and a recording schedule
 * read from and written to the device by command, plus plan status, purchase and renewal state
 * read from the cloud-storage server. The device id comes from the launching intent.
 * setUpListeners ends with initData, which fetches device capabilities and then, on success or
 * failure alike, calls getObsData; that queries the device for the switch and schedule and always
 * queries the server through getObsList. Schedule edits happen in separate editor screens whose
 * results come back through onActivityResult and are pushed to the device, while renewal, purchase
 * and status pages open in a web activity. Shared fields such as did, deviceInfo, obsRecord and
 * mOperateType are filled by these replies and read by later clicks.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.detect_time.obs_record.ObsRecordTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cmd.network.CmdObsInfo;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.OBS_ENABLE;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceObsSettingActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Reflects the device's reported enable state; a user tap flips it locally before the new
     * value is sent to the device.
     */
    private SwitchView svObsEnable;//云存储总开关
    private ArrowView obs_renewals;//云存储续费
    private Button btnRenewals;
    private ArrowView obs_purchased;//已购云存储套餐
    private ArrowView obs_plan_status;//套餐状态

    private ArrowView avObsBuy;

    private SwitchView svAutoRenewal;
    private ArrowView arrow_obs_time;//云存储设置时间段

    private ArrowView human_service;//人工服务

    /**
     * Guards startAppSettings so the system settings page is opened only once until its result
     * comes back; onActivityResult clears it for REQUEST_SETTING_CALL.
     */
    private boolean isGoSetttings = false;

    private static final int PERMISSION_CALL = 1007;
    private static final int REQUEST_SETTING_CALL = 1008;//设置



    private DeviceInfo deviceInfo;

    CallServiceDialog callServiceDialog;

    private String did;

    /**
     * Last enable state, either parsed from the device reply or chosen by the user's tap;
     * putObsEnable serialises it as "true" or "false".
     */
    private boolean isObsEnable = false;

    private View llObsPlan;

    /**
     * Recording plan parsed from the device; null until getObsRecordPlan replies, or after a reply
     * that fails to parse, and while null a tap on the time row opens nothing.
     */
    private OBS_RECORD obsRecord;

    /**
     * Request code for the status and purchased-plan web pages; a RESULT_OK return triggers a
     * server refresh.
     */
    private static final int REQUEST_OBS_WEB_VIEW = 0x1000;

    /**
     * Schedule category from checkRecordType: 0 all day, 1 day, 2 night, 3 custom.
     */
    private int obsType = 0;

    private CmdObsInfo cmdObsInfo;

    /**
     * Operate type taken from the server's buy record; showObsWeb forwards it to the renewal page
     * only when it is greater than zero.
     */
    private int mOperateType;
    /**
     * Chooses the schedule editor: true opens ObsRecordTimeActivity with request 248, false opens
     * RecordTimeActivity with the seven-string format; it is only read in this class and starts
     * false.
     */
    private boolean TimeMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_obs_setting;
    }

    @Override
    protected String[] getActions() {
        // Single action string handed to the base activity's getActions hook.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        // Binds every view field used later; setUpListeners relies on these being non-null.
        setCommonTitle(getString(R.string.str116));

        svObsEnable = (SwitchView) findViewById(R.id.obs_enable_switch);
        obs_renewals = (ArrowView) findViewById(R.id.obs_renewals);
        btnRenewals = (Button) findViewById(R.id.obs_renewals_btn);
        obs_purchased = (ArrowView) findViewById(R.id.obs_purchased);
        arrow_obs_time = (ArrowView) findViewById(R.id.arrow_obs_time);
        obs_plan_status = (ArrowView) findViewById(R.id.obs_plan_status);
        svAutoRenewal = (SwitchView) findViewById(R.id.auto_renewal_switch);
        avObsBuy = (ArrowView) findViewById(R.id.obs_buy);
        llObsPlan = findViewById(R.id.ll_obs_plan);
        human_service = (ArrowView) findViewById(R.id.human_service);
    }

    /**
     * Request code for RecordTimeActivity, matched in onActivityResult.
     */
    private static final int RESULT_RECORD_TIME = 0x00A0;

    /**
     * Plan label from getPackageStatus, attached to click analytics; stays empty until the server
     * reply arrives or when the sale type is unknown.
     */
    private String packageStatus = "";

    /**
     * Must run after views are bound, since the replies update them. It builds cmdObsInfo before
     * getObsData needs it, and shows the loading dialog that the device replies dismiss. Both
     * capability callbacks do the same work, so a failed capability fetch does not block loading
     * settings.
     */
    private void initData() {
        did = getIntent().getStringExtra("did");
        deviceInfo = FList.getInstance().getDeviceInfoById(did);
        cmdObsInfo = new CmdObsInfo(mCmdManager);
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP caps) {
                getObsData();//获取云存储信息
                // Called after getObsData in either branch, with the same device id.
                setOfflineDid(did);
            }
            @Override
            public void onFailed() {
                getObsData();//获取云存储信息
                setOfflineDid(did);
            }
        });
    }

    @Override
    public void setUpListeners() {

        arrow_obs_time.setOnClickListener(this);

        obs_renewals.setOnClickListener(this);
        btnRenewals.setOnClickListener(this);
        obs_purchased.setOnClickListener(this);
        obs_plan_status.setOnClickListener(this);
        // The help entry is forced visible here regardless of its layout default.
        human_service.setVisibility(View.VISIBLE);
        human_service.setOnClickListener(this);

        svObsEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest without settings rights gets a toast and nothing is changed; this check
                // runs before the online check.
                if (DeviceUtils.isGuest(deviceInfo.getAttr3())
                        && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                    return;
                }
                // Status 1 is treated as online. The new state is the inverse of the switch's
                // current check; it is shown at once, the schedule row is shown only when enabled,
                // and then the value is sent to the device without waiting for a reply.
                if (deviceInfo != null && deviceInfo.getStatus() == 1) {
                    isObsEnable = !svObsEnable.isChecked();
                    svObsEnable.setChecked(isObsEnable);
                    UIUtils.setVisibility(arrow_obs_time, isObsEnable);
                    putObsEnable();
                    CloudServiceEventUtil.csCsManagementSwitchClkEvent(isObsEnable, deviceInfo);
                } else {
                    showToast(R.string.device_offline);
                }
            }
        });
        // Loading starts last, so every listener is in place before any reply can update the
        // views.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.arrow_obs_time:{
                if (DeviceUtils.isGuest(deviceInfo.getAttr3())
                        && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                    return;
                }
                // The schedule editor needs a loaded plan to edit, so nothing opens until
                // obsRecord is set.
                if (obsRecord != null) {
                    if (TimeMode) {
                        Intent intent = new Intent(this, ObsRecordTimeActivity.class);
                        intent.putExtra("info", obsRecord);
                        intent.putExtra("did", did);
                        // Request 248 returns the edited OBS_RECORD under "info"; onActivityResult
                        // replaces obsRecord with it.
                        startActivityForResult(intent, 248);
                        break;
                    } else {
                        // Seven strings, TimeBlock_0 to TimeBlock_6 in order; the editor returns a
                        // list under "record" that updateRecord reads back in the same order.
                        ArrayList<String> list = getList(obsRecord);
                        Intent intent = new Intent(this, RecordTimeActivity.class);
                        intent.putStringArrayListExtra("record_time", list);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, RESULT_RECORD_TIME);
                    }
                }
                break;
            }
            case R.id.human_service:
                showCallDialog();
                // The analytics call sends a fixed label with the current packageStatus.
                CloudServiceEventUtil.csCsManagementMidButtonClkEvent("帮助中心", packageStatus, deviceInfo);
                break;
            case R.id.obs_renewals:
            case R.id.obs_renewals_btn:
                // Type 0 replaces this page with the renewal page; types 1 and 2 below return here
                // and trigger a refresh.
                showObsWeb(0);
                CloudServiceEventUtil.csCsManagementReNewClkEvent(deviceInfo);
                break;
            case R.id.obs_purchased:
                showObsWeb(2);
                CloudServiceEventUtil.csCsManagementMidButtonClkEvent("已购云存储套餐", packageStatus, deviceInfo);
                break;
            case R.id.obs_plan_status:
                showObsWeb(1);
                CloudServiceEventUtil.csCsManagementMidButtonClkEvent("云存储套餐状态", packageStatus, deviceInfo);
                break;
            default:
                break;
        }
    }

    // 显示帮助中心
    private void showCallDialog() {
        Intent i = new Intent(this, WebViewHelpAndFeedbackActivity.class);
        startActivity(i);
    }

    /**
     * Returns true when the call permission is already held. Otherwise it passes false to
     * setCanJumpMainByPause, starts the request and returns false; the callback dismisses
     * callServiceDialog and dials only when granted.
     */
    private boolean startCheckCallPermission() {
        if (!PermissionUtils.hasCallPhonePermission(this)) {
            setCanJumpMainByPause(false);
            PermissionUtils.checkCallPhonePermission(this, granted -> {
                callServiceDialog.dismissDialog();
                if (granted) {
                    callPhone();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Order must match updateRecord, which writes index 0 to TimeBlock_0 through index 6 to
     * TimeBlock_6.
     */
    private ArrayList<String> getList(OBS_RECORD obs_record) {
        ArrayList<String> list = new ArrayList<>();
        list.add(obs_record.TimeBlock_0);
        list.add(obs_record.TimeBlock_1);
        list.add(obs_record.TimeBlock_2);
        list.add(obs_record.TimeBlock_3);
        list.add(obs_record.TimeBlock_4);
        list.add(obs_record.TimeBlock_5);
        list.add(obs_record.TimeBlock_6);
        return list;
    }

    private void putObsEnable() {
        // The device expects the flag as the text "true" or "false" inside the generated XML.
        String putXMl = PutXMLString.getObsEnable(isObsEnable ? "true" : "false");
        // Uses a fresh CmdObsInfo rather than the cmdObsInfo field; the callback accepts any reply
        // without reading it.
        CmdObsInfo cmdObsInfo = new CmdObsInfo(mCmdManager);
        cmdObsInfo.putObsEnable(did, putXMl, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                return true;
            }
        });

    }

    private void getObsData() {
        // Device commands are sent only when the device is known and its status is 1; the server
        // query after this block runs in every case.
        if (deviceInfo != null && deviceInfo.getStatus() == 1) {
            if (cmdObsInfo != null) {
                //云存储开关状态
                cmdObsInfo.getObsEnable(did, new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String result, Intent intent) {
                        dismissCommonDialog();
                        LogUtils.e("TAG", result);
                        OBS_ENABLE obs_enable = XmlUtils.parseOBSEnable(result);
                        isObsEnable = obs_enable != null && "true".equalsIgnoreCase(obs_enable.EnableStatus);
                        svObsEnable.setChecked(isObsEnable);
                        UIUtils.setVisibility(arrow_obs_time, isObsEnable);
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                        dismissCommonDialog();
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        showToast(R.string.request_timeout);
                        dismissCommonDialog();
                    }
                });

                //录像计划
                cmdObsInfo.getObsRecordPlan(did, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String result, Intent intent) {
                        LogUtils.e("TAG", result);
                        obsRecord = XmlUtils.parseOBSRecordPlan(result);
                        if (obsRecord != null) {
                            if (TimeMode) {
                                showObsViewTimeMode2();
                            } else {
                                obsType = checkRecordType(obsRecord);
                                showObsView(obsType);
                            }
                        }
                        return true;
                    }
                });
            }
        }
        // This runs right after the device commands are sent, before their replies arrive.
        dismissCommonDialog();
        getObsList(did);
    }

    /**
     * 请求服务器云存储信息
     *
     * @param did 设备ID
     */
    private void getObsList(String did) {
        // The server takes the id under "dids"; only this one device is requested.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("dids", did);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String res) {
                List<ObsPlanBean> obsPlanBeanList = ObsParser.parseObsPlanBean(res);
                // Only the first plan entry is used. For example type 162 colours the status red;
                // another type is red only when its status text equals cloud_openstatus3,
                // otherwise get_code colour is used.
                if (obsPlanBeanList != null && obsPlanBeanList.size() > 0) {
                    ObsPlanBean bean = obsPlanBeanList.get(0);
                    if (bean.getType() != 162 && !StringParseUtils.getObsStatus(mContext, bean.getType(), bean.getObsTime()).equals(getString(R.string.cloud_openstatus3))) {
                        obs_plan_status.setValueColor(getResources().getColor(R.color.get_code));
                    } else {
                        obs_plan_status.setValueColor(getResources().getColor(R.color.red));
                    }
                    obs_plan_status.setValue(StringParseUtils.getObsStatus(mContext, bean.getType(), bean.getObsTime()));
                    // Label and buy/renew visibility are both derived from the same sale type.
                    packageStatus = getPackageStatus(bean.getType());
                    showObsBuy(bean.getType());
                }

                OBS_GET_DEVICE obs_get_device = ObsJsonParser.parseOBSGetDevice(res);
                if (obs_get_device != null) {
                    OBS_GET_DEVICE.DataBean data = obs_get_device.getData();
                    if (data != null) {
                        List<OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuy = data.getDateBuy();
                        // The first buy entry with code 200 and a non-empty did drives the renewal
                        // controls; later entries are ignored.
                        for (OBS_GET_DEVICE.DataBean.DateBuyBean bean : dateBuy) {
                            if (bean.getCodeX() == 200 && !TextUtils.isEmpty(bean.getDid())) {
                                //自动续费
                                initObsInfo(bean);
                                break;
                            }
                        }
                    }
                }
            }
        };

        // Europe/YL and America servers go through EasyHttp with a full URL from getObsSaleUrl;
        // all others use ObsHttp with the relative path. Both use the same parameters and
        // callback.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            EasyHttp.getInstance().get(this, ObsHttp.getObsSaleUrl("/api/v1/storages/get-device-buy"), paramsMap, easyCallBack);
        } else {
            ObsHttp.getInstance().get("/api/v1/storages/get-device-buy", paramsMap, easyCallBack);
        }
    }

    /**
     * Sale types 160, 161, 162 and 163 count as bought; any other value, such as 164, 165 or an
     * unknown number, counts as not bought.
     */
    private boolean hasBuy(int saleType) {
        return saleType == 161
                || saleType == 162
                || saleType == 160
                || saleType == 163;
    }

    private void showObsBuy(int saleType) {
        // Bought shows the plan rows and renew button and hides the buy row; not bought does the
        // reverse. For example 164 shows only the buy row.
        boolean hasBuy = hasBuy(saleType);
        UIUtils.setVisibility(llObsPlan, hasBuy);
        UIUtils.setVisibility(btnRenewals, hasBuy);
        UIUtils.setVisibility(avObsBuy, !hasBuy);
        // The buy row closes any open ObsOfflineWebviewActivity, opens it with OBS_TYPE 0 and
        // finishes this page, the same as showObsWeb(0) but without operate_type.
        avObsBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("OBS_TYPE", 0);
                QtPageUtil.collectRefPageName(intent, "cloud_storage_management_pg");
                ActivityCollector.finishTarget(ObsOfflineWebviewActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Exposure tracking is registered every time the server reply is processed.
        initQtEvent();
    }

    private void initQtEvent() {
        // The exposure callback reports a renewal-button exposure event for the current device.
        QTExposureConfig qtExposureConfig = new QTExposureConfig.Builder()
                .setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        CloudServiceEventUtil.customCsCsManagementRenewExpEvent(deviceInfo);
                    }
                })
                .build();
        CloudServiceEventUtil.csCsManagementRenewExpEvent(btnRenewals, deviceInfo, qtExposureConfig);
    }

    /**
     * 判断录像计划类型
     */
    public static int checkRecordType(OBS_RECORD obsRecord) {
        if (obsRecord == null) {
            return 3;
        }
        if (!TextUtils.equals(obsRecord.TimeBlock_0, obsRecord.TimeBlock_1)
                || !TextUtils.equals(obsRecord.TimeBlock_0, obsRecord.TimeBlock_2)
                || !TextUtils.equals(obsRecord.TimeBlock_0, obsRecord.TimeBlock_3)
                || !TextUtils.equals(obsRecord.TimeBlock_0, obsRecord.TimeBlock_4)
                || !TextUtils.equals(obsRecord.TimeBlock_0, obsRecord.TimeBlock_5)
                || !TextUtils.equals(obsRecord.TimeBlock_0, obsRecord.TimeBlock_6)) {
            return 3;
        }

        // all day
        if ("111111111111111111111111111111111111111111111111".equals(obsRecord.TimeBlock_0)) {
            return 0;
        }

        // day
        if ("000000000000000011111111111111111111111100000000".equals(obsRecord.TimeBlock_0)) {
            return 1;
        }

        // night
        if ("111111111111111100000000000000000000000011111111".equals(obsRecord.TimeBlock_0)) {
            return 2;
        }

        return 3;
    }

    /**
     * A schedule-slot list takes priority: AlarmTimeViewModel.getTimeType returns a string
     * resource id, with 0 clearing the label. Without slots it falls back to the seven-block
     * categories.
     */
    private void showObsViewTimeMode2() {
        if (obsRecord.schedTimeSlotBean != null) {
            int type = AlarmTimeViewModel.getTimeType(obsRecord.schedTimeSlotBean.schedTimeSlotList);
            if (type == 0) {
                arrow_obs_time.setValue("");
            } else {
                arrow_obs_time.setValue(getString(type));
            }
        } else {
            obsType = checkRecordType(obsRecord);
            showObsView(obsType);
        }
    }

    /**
     * Values outside 0 to 3 leave the label unchanged.
     */
    private void showObsView(int type) {
        switch (type) {
            case 0:{//全天24小时录像
                arrow_obs_time.setValue(getString(R.string.record_all_day_tip_01));
                break;
            }
            case 1:{//仅白天录像
                arrow_obs_time.setValue(getString(R.string.record_day_tip_01));
                break;
            }
            case 2:{//仅夜晚录像
                arrow_obs_time.setValue(getString(R.string.record_night_tip_01));
                break;
            }
            case 3:{//自定义
                arrow_obs_time.setValue(getString(R.string.record_custom_tip_01));
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_RECORD_TIME) {
                ArrayList<String> mList = data.getStringArrayListExtra("record");
                // Only a full seven-day list is applied: first to obsRecord and the label, then
                // sent to the device.
                if (mList != null && mList.size() == 7) {
                    updateRecord(mList);
                    updateRecordToDevice(obsRecord);
                }
            } else if (requestCode == REQUEST_OBS_WEB_VIEW) {
                getObsList(did);
            }else if (requestCode == 248) {
                // Request 248 updates obsRecord and the label only; this branch sends nothing to
                // the device.
                obsRecord = (OBS_RECORD) data.getSerializableExtra("info");
                showObsViewTimeMode2();
            } else if (requestCode == REQUEST_SETTING_CALL) {//从系统设置处理后的返回
                // Coming back from system settings clears the guard and checks the call permission
                // again.
                isGoSetttings = false;
                startCheckCallPermission();
            }
        }
        setCanJumpMain(true);
    }

    /**
     * Writes into obsRecord, so it must not be null. That holds when the editor was opened from
     * this page, because it opens only with a loaded plan.
     */
    private void updateRecord(ArrayList<String> mList) {
        if (mList == null || mList.size() != 7) {
            return;
        }
        obsRecord.TimeBlock_0 = mList.get(0);
        obsRecord.TimeBlock_1 = mList.get(1);
        obsRecord.TimeBlock_2 = mList.get(2);
        obsRecord.TimeBlock_3 = mList.get(3);
        obsRecord.TimeBlock_4 = mList.get(4);
        obsRecord.TimeBlock_5 = mList.get(5);
        obsRecord.TimeBlock_6 = mList.get(6);

        obsType = checkRecordType(obsRecord);

        showObsView(obsType);
    }

    /**
     * The whole plan is serialised and sent; the callback accepts any reply without reading it.
     */
    private void updateRecordToDevice(OBS_RECORD obsRecord) {
        String putXml = PutXMLString.getObsRecord(obsRecord);
        cmdObsInfo.putObsRecordPlan(did, putXml, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                return true;
            }
        });
    }

    /**
     * hideRenew equal to 1 shows the renew button, other values hide it. signStatus 1 marks an
     * active agreement: the switch is checked and tapping it asks to cancel instead of toggling
     * directly.
     */
    private void initObsInfo(final OBS_GET_DEVICE.DataBean.DateBuyBean buyBean) {
        if (buyBean != null) {
            mOperateType = buyBean.operateType;
            boolean canRenewal = buyBean.hideRenew == 1;
            UIUtils.setVisibility(btnRenewals, canRenewal);
            int signStatus = buyBean.signStatus;
            boolean needDialog = signStatus == 1;//已签约
            UIUtils.setVisibility(svAutoRenewal, false);
            if (needDialog) {//自动续费开关
                svAutoRenewal.setChecked(true);
                svAutoRenewal.setOnSwitchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRenewalDialog(buyBean.orderId);
                    }
                });
            }

        }
    }

    /**
     * Confirming unchecks the switch before the server answers and then sends the cancel request;
     * cancelling only closes the dialog and leaves the switch checked.
     */
    private void showRenewalDialog(String orderId) {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setShowTitle(false);
        customDialog.setContent(getString(R.string.auto_renewal_cancel));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                svAutoRenewal.setChecked(false);
                cancelAgreement(orderId);
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * The server needs the deviceId of the did's DeviceInfo, or an empty string when it is not
     * found, together with the agreement's orderId. Success requires a JSON reply whose "code" is
     * 200; a parse error or a transport failure reports failure.
     */
    private void cancelAgreement(String orderId) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        String key = "deviceId";
        String deviceId = "";
        if (info != null) {
            deviceId = info.deviceId;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(key, deviceId);
        paramsMap.put("orderId", orderId);
        ObsHttp.getInstance().postJson("/api/v1/alibaba/cancel-agreement", paramsMap, new EasyCallBack() {
            @Override
            public void onSuccess(String res) {
                boolean isSuccess = false;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.optInt("code");
                    if (200 == code) {
                        isSuccess = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCancelResult(isSuccess);
            }

            @Override
            public boolean onFail(int code, String errMessage) {
                showCancelResult(false);
                return true;
            }
        });
    }

    /**
     * Success hides the auto-renewal switch; failure only shows a toast and leaves the switch
     * unchecked.
     */
    private void showCancelResult(boolean isSuccess) {
        if (isSuccess) {
            UIUtils.setVisibility(svAutoRenewal, false);
            showToast(R.string.auto_renewal_cancel_success);
        } else {
            showToast(R.string.auto_renewal_cancel_failed);
        }
    }


    /**
     * 打开云存储网页，type 为 0 时关闭当前页面，否则等待返回后刷新
     *
     * @param obsType 网页类型
     */
    private void showObsWeb(int obsType) {
        // OBS_TYPE selects the page: 0 renewal, 1 plan status, 2 purchased plans, matching the
        // click handler.
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("OBS_TYPE", obsType);
        QtPageUtil.collectRefPageName(intent, "cloud_storage_management_pg");
        // operate_type is added only to the renewal page and only when it is positive, so zero or
        // negative values are left out.
        if (obsType == 0) {
            if (mOperateType > 0) {//仅大于0时传入该字段
                intent.putExtra("operate_type", mOperateType);
            }
        }
        if (obsType == 0) {
            ActivityCollector.finishTarget(ObsOfflineWebviewActivity.class);
            startActivity(intent);
            finish();
        } else {
            startActivityForResult(intent, REQUEST_OBS_WEB_VIEW);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALL) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callServiceDialog.dismissDialog();
                    callPhone();
                } else {
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    Log.e("dev_", showRequestPermission + permissions[i]);
                    if (showRequestPermission) {
                        //点击禁止，没有勾选”Don’t ask again”
                        return;
                    } else {
                        //勾选了”Don’t ask again”，引导去设置中开启权限
                        setCanJumpMainByPause(false);
                        showPermissionTipsDialog();
                        return;
                    }
                }
            }

        }
    }

    /**
     * The message joins the generic permission text with a numbered detail line; the positive
     * button opens the app's settings page.
     */
    private void showPermissionTipsDialog() {
        String permission_tips = getString(R.string.permission_detail6);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content) + "\n1." + permission_tips)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startAppSettings();
            }
        }).show();
    }



    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this app's details page in system settings, with the result coming back as
        // REQUEST_SETTING_CALL; repeat calls are ignored until that result resets the flag.
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING_CALL);
            isGoSetttings = true;
        }
    }

    /**
     * 拨打客服电话
     */
    private void callPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        setCanJumpMain(false);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "5550100123");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Maps a sale type to its analytics label: 161 auto-renewing, 160 and 163 in use, 162 expired,
     * 164 and 165 not activated; any other value gives an empty string.
     */
    private String getPackageStatus(int saleType){
        switch (saleType) {
            case 161:
                return "自动续费中";
            case 160:
            case 163:
                return "使用中";
            case 162:
                return "已过期";
            case 164:
            case 165:
                return "未开通";
            default:
                return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name.
        QtInitConfig.getInstance().onPageStart("cloud_storage_management_pg");
        CloudServiceEventUtil.setObsConfigPageProperty("cloud_storage_management_pg", deviceInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("cloud_storage_management_pg");
    }
}
