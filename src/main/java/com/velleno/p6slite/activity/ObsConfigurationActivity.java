/*
 * Activity that shows and edits the cloud-storage settings of one device, named by the "did"
 * intent extra. Device settings are read by sending GET commands through DevicesManage.cmd902. The
 * replies arrive as broadcasts, and the receiver parses them into obsEnable and obsRecord. Changes
 * go back as PUT request strings built by getEnableXml and getPlanXml. A separate HTTP query for
 * purchase data sets the package status text and the auto-renewal switch, and cancelling renewal
 * posts to another endpoint. A 15-second delayed handler message closes the loading dialog when
 * the record-plan reply does not arrive.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.dialog.ObsPlanDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;
import com.velleno.p6slite.model.xmlconfig.OBS_ENABLE;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setUpView binds every view field and must run before setUpListeners, which attaches listeners to
 * those fields. initData is called at the end of setUpView, so it can rely on the bound views.
 */
public class ObsConfigurationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plan kinds shared by showObsView, saveObsRecord and checkRecordType. The two *_RECORD
     * constants form a separate set of values used only for obsVideoType, so their numbers overlap
     * with the plan kinds.
     */
    public static final int TYPE_ALL_DAY = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_CUSTOM = 2;
    public static final int TYPE_ACTIVITY_RECORD = 4;
    public static final int TYPE_ALL_DAY_RECORD = 1;
    /**
     * Read in initData from default preferences under the key username + "_userId". It stays -1
     * when no value is stored.
     */
    private long userId = -1;

    private RelativeLayout layout_day, layout_all_day, layout_custom;
    private CheckBox checkbox_day, checkbox_all_day, checkbox_custom;
    /**
     * Mirrors the switch state. It is flipped on each permitted online click and set to true when
     * a BaseConfig reply reports the enabled status.
     */
    private boolean isObsEnable = false;
    private int obsVideoType = TYPE_ACTIVITY_RECORD;//活动录像
    /**
     * Non-cancelable loading dialog built once in initData and shown while the device replies are
     * pending.
     */
    private Dialog exitDialog;
    /**
     * Plan kind derived from TimeBlock_0 of the latest RecordPlan reply and used to mark the
     * matching row.
     */
    private int obsType = TYPE_ALL_DAY;

    private Switch obs_enable;
    private RelativeLayout obsEnableLayout;
    private LinearLayout ll_obs_record;
    private DeviceInfo deviceInfo;
    private SharedPreferences session;

    private String did;

    /**
     * Both objects stay null until the matching device reply is parsed, and the write paths return
     * without sending while they are null.
     */
    private OBS_ENABLE obsEnable;
    private OBS_RECORD obsRecord;
    private LinearLayout linear_obs_status, linear_buy_details;
    private TextView tv_obs_status, tv_plan_status,tv_obs_tips;

    /**
     * Package status code taken from the "type" extra, defaulting to 162, and later replaced by
     * the purchase query. It picks the status text colour and the label returned by
     * getPackageStatus.
     */
    private int type;
    /**
     * Remaining-time text from the extra or the purchase entry, passed with type to
     * StringParseUtils.getObsStatus.
     */
    private String obsTime;


    private SwitchView svAutoRenewal;

    private static final String OBS_ENABLE_XML = "/Network/CloudStorage/BaseConfig";
    private static final String OBS_RECORD_XML = "/Network/CloudStorage/RecordPlan";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";

    /**
     * What 0 is posted by initData with a 15000 ms delay and removed only when a RecordPlan reply
     * arrives. If it fires, a timeout toast is shown and the loading dialog is dismissed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast(R.string.request_timeout);
                    exitDialog.dismiss();
                    break;
                // Parses purchase JSON carried in the "data" bundle entry with the same entry
                // selection as getObsList, but leaves the status text colour unchanged.
                case 622:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String buyData = data.getString("data");
                        if (!TextUtils.isEmpty(buyData)) {
                            LogUtils.e("TAG", "data = " + buyData);
                            OBS_GET_DEVICE device = ObsJsonParser.parseOBSGetDevice(buyData);
                            OBS_GET_DEVICE.DataBean dataBean = device.getData();
                            if (dataBean != null) {
                                for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean : dataBean.getDateBuy()) {
                                    // The first entry with code 200 and a non-empty did is used,
                                    // and the break ignores any later entries.
                                    if (dateBuyBean.getCodeX() == 200 && !TextUtils.isEmpty(dateBuyBean.getDid())) { //dev ok
                                        type = ObsParser.getObsType(dateBuyBean);
                                        obsTime = dateBuyBean.getRemain();
                                        tv_obs_status.setText(StringParseUtils.getObsStatus(mContext, type, obsTime));
                                        initObsInfo(dateBuyBean);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.cloud_configuration));
        Intent intent = getIntent();
        did = intent.getStringExtra("did");
        // When the extra is missing, type defaults to 162, which selects the red status colour
        // below.
        type = intent.getIntExtra("type", 162);
        obsTime = intent.getStringExtra("obsTime");
        // Without a device id no command can be addressed, so the activity closes before any view
        // is bound.
        if (TextUtils.isEmpty(did)) {
            LogUtils.e("Tag", did);
            finish();
            return;
        }
        obs_enable = (Switch) findViewById(R.id.obs_enable);
        obsEnableLayout = (RelativeLayout) findViewById(R.id.obs_enable_layout);

        ll_obs_record = (LinearLayout) findViewById(R.id.ll_obs_record);
        linear_obs_status = (LinearLayout) findViewById(R.id.linear_obs_status);
        linear_buy_details = (LinearLayout) findViewById(R.id.linear_buy_details);
        tv_obs_status = (TextView) findViewById(R.id.tv_obs_status);
        layout_day = (RelativeLayout) findViewById(R.id.layout_day);
        layout_all_day = (RelativeLayout) findViewById(R.id.layout_all_day);
        layout_custom = (RelativeLayout) findViewById(R.id.layout_custom);
        checkbox_day = (CheckBox) findViewById(R.id.checkbox_day);
        checkbox_all_day = (CheckBox) findViewById(R.id.checkbox_all_day);
        checkbox_custom = (CheckBox) findViewById(R.id.checkbox_custom);
        tv_plan_status = (TextView) findViewById(R.id.tv_plan_status);
        tv_obs_tips=(TextView) findViewById(R.id.tv_obs_tips);
        // The plan status line stays hidden until showPlanStatus receives a value it recognises.
        tv_plan_status.setVisibility(View.GONE);
        if (type == 162) {
            tv_obs_status.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_obs_status.setTextColor(getResources().getColor(R.color.get_code));
        }
        tv_obs_status.setText(StringParseUtils.getObsStatus(mContext, type, obsTime));

        svAutoRenewal = (SwitchView) findViewById(R.id.auto_renewal_switch);

        initData();
    }

    @Override
    protected void clickLeft() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setUpListeners() {
        linear_obs_status.setOnClickListener(this);
        linear_buy_details.setOnClickListener(this);
        layout_day.setOnClickListener(this);
        layout_all_day.setOnClickListener(this);
        layout_custom.setOnClickListener(this);
        obs_enable.setOnClickListener(this);
        // Fires whether the switch changes by a user click or by setChecked in the receiver, so
        // the record section and the tips text always follow the switch state.
        obs_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_obs_record.setVisibility(View.VISIBLE);
                    tv_obs_tips.setVisibility(View.GONE);
                } else {
                    ll_obs_record.setVisibility(View.GONE);
                    tv_obs_tips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        String username = session.getString("username", "");
        // The user id key depends on the stored username, so an empty username yields the key
        // "_userId".
        userId = session.getLong(username + "_userId", -1);
        // The receiver is registered before the GET commands are sent below, so their replies have
        // a listener.
        regFilter();
        deviceInfo = FList.getInstance().getDevice(did);
        // A guest without the settings right cannot toggle the switch. The layout click below
        // explains this with a toast instead.
        if (DeviceUtils.isGuest(deviceInfo.getAttr3()) && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
            obs_enable.setEnabled(false);
        }
        obsEnableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isGuest(deviceInfo.getAttr3()) && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                }
            }
        });
        // Device settings are only requested when status is 1. The loading dialog and the
        // 15-second timeout both depend on that request.
        if (!TextUtils.isEmpty(did) && deviceInfo.getStatus() == 1) {
            DevicesManage.getInstance().cmd902(did, "GET /Network/CloudStorage/BaseConfig", "");
            DevicesManage.getInstance().cmd902(did, "GET /Network/CloudStorage/RecordPlan", "");
            if (exitDialog == null) {
                exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            mHandler.sendEmptyMessageDelayed(0, 15000);
        }
        // The purchase query runs whether or not the device is online.
        getObsList(did);
    }

    private void getObsList(String did) {
        Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        ObsHttp.getInstance().get("/api/v1/storages/get-device-buy", map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                OBS_GET_DEVICE device = ObsJsonParser.parseOBSGetDevice(result);
                OBS_GET_DEVICE.DataBean dataBean = device.getData();
                if (dataBean != null) {
                    for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean : dataBean.getDateBuy()) {
                        if (dateBuyBean.getCodeX() == 200 && !TextUtils.isEmpty(dateBuyBean.getDid())) { //dev ok
                            type = ObsParser.getObsType(dateBuyBean);
                            obsTime = dateBuyBean.getRemain();
                            if (type == 162) {
                                tv_obs_status.setTextColor(getResources().getColor(R.color.red));
                            } else {
                                tv_obs_status.setTextColor(getResources().getColor(R.color.get_code));
                            }
                            tv_obs_status.setText(StringParseUtils.getObsStatus(mContext, type, obsTime));
                            initObsInfo(dateBuyBean);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void initObsInfo(OBS_GET_DEVICE.DataBean.DateBuyBean dateBuy) {
        if (dateBuy == null) {
            return;
        }
        // A signStatus of 1 turns the switch on and attaches the cancel handler. Any other value
        // leaves the switch untouched apart from the visibility call.
        boolean isAutoRenewal = dateBuy.signStatus == 1;
        UIUtils.setVisibility(svAutoRenewal, false);
        if (isAutoRenewal) {
            svAutoRenewal.setChecked(true);
            svAutoRenewal.setOnSwitchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order id is captured from this purchase entry and sent when the user
                    // confirms cancellation.
                    showRenewalDialog(dateBuy.orderId);
                }
            });
        }
    }

    private void showRenewalDialog(final String orderId) {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setShowTitle(false);
        customDialog.setContent(getString(R.string.auto_renewal_cancel));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // The switch is unchecked as soon as the user confirms, before the server replies.
                // The outcome is reported separately by showCancelResult.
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

    private void cancelAgreement(String orderId) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // When the device lookup fails, an empty deviceId is still posted together with the order
        // id.
        String deviceId = deviceInfo != null ? deviceInfo.deviceId : "";
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("orderId", orderId);
        ObsHttp.getInstance().postJson("/api/v1/alibaba/cancel-agreement", params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // Success requires a JSON body whose "code" is 200. A parse error, another code or
                // the onFail path all report failure.
                boolean cancelSuccess = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (200 == code) {
                        cancelSuccess = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCancelResult(cancelSuccess);
            }

            @Override
            public boolean onFail(int errorCode, String errorMsg) {
                showCancelResult(false);
                return true;
            }
        });
    }

    /**
     * On success, the switch is passed to UIUtils.setVisibility with false and a success toast
     * appears. On failure, only a toast is shown.
     */
    private void showCancelResult(boolean cancelSuccess) {
        if (cancelSuccess) {
            UIUtils.setVisibility(svAutoRenewal, false);
            showToast(R.string.auto_renewal_cancel_success);
        } else {
            showToast(R.string.auto_renewal_cancel_failed);
        }
    }

    /**
     * Uses the selected state, not the checked state, to mark exactly one of the three rows. Any
     * other value leaves the rows as they were.
     */
    private void showObsView(int obsType) {
        switch (obsType) {
            case TYPE_ALL_DAY:
                checkbox_all_day.setSelected(true);
                checkbox_day.setSelected(false);
                checkbox_custom.setSelected(false);
                break;
            case TYPE_DAY:
                checkbox_all_day.setSelected(false);
                checkbox_day.setSelected(true);
                checkbox_custom.setSelected(false);
                break;
            case TYPE_CUSTOM:
                checkbox_all_day.setSelected(false);
                checkbox_day.setSelected(false);
                checkbox_custom.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each plan row repeats the guest permission check before saving.
            case R.id.layout_all_day:
                if (DeviceUtils.isGuest(deviceInfo.getAttr3()) && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                } else {
                    saveObsRecord(TYPE_ALL_DAY);
                }
                break;
            case R.id.layout_custom:
                if (DeviceUtils.isGuest(deviceInfo.getAttr3()) && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                } else {
                    saveObsRecord(TYPE_CUSTOM);
                }
                break;
            case R.id.layout_day:
                if (DeviceUtils.isGuest(deviceInfo.getAttr3()) && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                } else {
                    saveObsRecord(TYPE_DAY);
                }
                break;

            case R.id.linear_obs_status:
                // Logs a click event with a fixed label and the getPackageStatus text, then opens
                // the web page with OBS_TYPE 1 for status or 2 for purchase records.
                if (tv_obs_status != null && tv_obs_status.getText()!=null ) {
                    CloudServiceEventUtil.csCsActivatedSettingButtonClkEvent("套餐状态",getPackageStatus(),deviceInfo);
                }
                showObsWeb(1);
                break;
            case R.id.linear_buy_details:
                if (tv_obs_status != null && tv_obs_status.getText()!=null ) {
                    CloudServiceEventUtil.csCsActivatedSettingButtonClkEvent("购买记录",getPackageStatus(),deviceInfo);
                }
                showObsWeb(2);
                break;
            case R.id.obs_enable:
                if (DeviceUtils.isGuest(deviceInfo.getAttr3()) && !DeviceUtils.hasSettingsRight(deviceInfo.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                } else {
                    // When online, the UI toggles first. If no BaseConfig reply has arrived yet
                    // (obsEnable is null), the method returns and nothing is sent to the device.
                    if (deviceInfo != null && deviceInfo.getStatus() == 1) {
                        isObsEnable = !isObsEnable;
                        obs_enable.setChecked(isObsEnable);
                        if (obsEnable == null) {
                            return;
                        }
                        if (obs_enable.isChecked()) {
                            // EnableStatus is sent as the string "true" or "false", matching the
                            // case-insensitive check in the receiver.
                            obsEnable.EnableStatus = "true";
                        } else {
                            obsEnable.EnableStatus = "false";
                        }
                        String xml = getEnableXml(obsEnable);
                        DevicesManage.getInstance().cmd902(did, xml, "");
                        CloudServiceEventUtil.csCsActivatedSettingSwitchClkEvent(isObsEnable,deviceInfo);
                    } else {
                        // An offline device forces the switch off and shows an offline toast.
                        isObsEnable = false;
                        obs_enable.setChecked(isObsEnable);
                        showToast(R.string.device_offline);
                    }
                }
                break;
        }
    }

    private String getPackageStatus() {
        String name="";
        // Maps status codes to fixed label strings for the click events. 160/163 and 164/165 share
        // labels, and any other code gives an empty string.
        switch (type){
            case 160:
            case 163:
                name="使用中";
                break;
            case 161:
                name="自动续费中";
                break;
            case 162:
                name="已过期";
                break;
            case 164:
            case 165:
                name="未开通";
                break;

        }
        return name;
    }

    /**
     * 保存录制设置
     *
     * @param type type 0 全天 1 白天(8-20点) 2 自定义
     */
    public void saveObsRecord(int type) {
        // Needs the RecordPlan reply parsed into obsRecord and returns silently without one. The
        // parameter type shadows the package status field of the same name.
        if (obsRecord == null) {
            return;
        }
        // The row selection updates before sending, and no device reply is awaited.
        showObsView(type);
        switch (type) {
            case TYPE_ALL_DAY:
                // map2Json(0, 24) writes 48 '1' characters into every block, which checkRecordType
                // reads back as TYPE_ALL_DAY.
                map2Json(0, 24);
                break;
            case TYPE_DAY:
                map2Json(8, 20);
                break;
            case TYPE_CUSTOM:
                // The custom plan is sent only from the dialog callback, so this branch returns
                // before the PUT below.
                showCustomDialog();
                return;
        }
        String xml = getPlanXml(obsRecord);
        DevicesManage.getInstance().cmd902(did, xml, "");
    }

    private void showCustomDialog() {
        // The dialog starts from the current TimeBlock_0 string, and its callback writes and sends
        // the chosen hour range.
        final ObsPlanDialog dialog = new ObsPlanDialog(mContext, obsRecord.TimeBlock_0);
        dialog.setCallback(new ObsPlanDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(int start, int end) {
                map2Json(start, end);
                LogUtils.e("tag", "data = " + obsRecord.TimeBlock_0);
                String xml = getPlanXml(obsRecord);
                DevicesManage.getInstance().cmd902(did, xml, "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void map2Json(int start, int end) {
        // The same hour pattern is applied to all seven blocks. StreamMode and RecordMode keep the
        // values parsed from the device reply.
        String s = getCheckData(start, end);
        obsRecord.TimeBlock_0 = s;
        obsRecord.TimeBlock_1 = s;
        obsRecord.TimeBlock_2 = s;
        obsRecord.TimeBlock_3 = s;
        obsRecord.TimeBlock_4 = s;
        obsRecord.TimeBlock_5 = s;
        obsRecord.TimeBlock_6 = s;
    }

    private void showObsWeb(int type) {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        // Request code 4096 is matched in onActivityResult, which reloads the purchase data when
        // the page returns RESULT_OK.
        intent.putExtra("OBS_TYPE", type);
        QtPageUtil.collectRefPageName(intent, "cloud_storage_setting_pg");
        startActivityForResult(intent, 4096);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        // Only this action is handled by the receiver, and replies from other devices are filtered
        // by deviceId.
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_obs_configuration;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is assigned at construction and unregistered when the activity is
        // destroyed.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled web page does not trigger a new
        // purchase query.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 4096) {
            getObsList(did);
        }
    }

    /**
     * Replies are matched to the request by substring: "BaseConfig" in the data XML updates the
     * switch, and "RecordPlan" updates the plan rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                String returnXml = intent.getStringExtra("http");// 返回码(成功/失败/不支持)
                String dev_id = intent.getStringExtra("deviceId");
                if (dev_id != null && dev_id.equals(did)) {
                    // A response rejected by HttpUtils.checkInvalid shows an unsupported toast and
                    // closes the activity.
                    if (!HttpUtils.checkInvalid(returnXml)) {
                        showToast(R.string.mirror_toast_unsupport);
                        finish();
                    }
                    LogUtils.e("dev_", returnXml);
                    String xmlDatas = HttpUtils.getResponseXML(returnXml);
                    String dataXml = HttpUtils.getHttpXmlInfo(xmlDatas);
                    if (dataXml != null) {
                        if (dataXml.contains("BaseConfig")) {//obs
                            exitDialog.dismiss();
                            obsEnable = XmlUtils.parseOBSEnable(xmlDatas);
                            // A "true" status turns the switch on. Any other value leaves the
                            // switch in its current state.
                            if (obsEnable != null && "true".equalsIgnoreCase(obsEnable.EnableStatus)) {
                                isObsEnable = true;
                                obs_enable.setChecked(true);
                            }
                        } else if (dataXml.contains("RecordPlan")) {//录制计划
                            // Only the RecordPlan reply cancels the pending timeout message.
                            mHandler.removeMessages(0);
                            exitDialog.dismiss();
                            obsRecord = XmlUtils.parseOBSRecordPlan(xmlDatas);
                            if (obsRecord != null) {
                                obsType = checkRecordType(obsRecord.TimeBlock_0);
                                // The row update is posted with runOnUiThread so the views are
                                // changed on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showObsView(obsType);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 判断录像计划是哪一类
     */
    public static int checkRecordType(String timeBlock) {
        // Exact string match against two 48-character patterns, each being two characters per
        // hour. All '1' gives TYPE_ALL_DAY, and 16 '0', 24 '1' and 8 '0' give TYPE_DAY. Anything
        // else, including null, gives TYPE_CUSTOM.
        int type = TYPE_CUSTOM;
        String oneDay = "111111111111111111111111111111111111111111111111";
        String day = "000000000000000011111111111111111111111100000000";
        if (oneDay.equals(timeBlock)) {
            type = TYPE_ALL_DAY;
        } else if (day.equals(timeBlock)) {
            type = TYPE_DAY;
        }
        return type;
    }

    /**
     * 获取录制计划数据组（"00" * i + "11" * j + "00" * k）
     *
     * @param start 开始时间节点
     * @param end   结束时间节点
     * @return （"00" * i + "11" * j + "00" * k）
     */
    private static String getCheckData(int start, int end) {
        // For start 8 and end 20, hours 0-7 append "00" (16 chars), hours 8-19 append "11" (24
        // chars) and hours 20-23 append "00" (8 chars), giving the TYPE_DAY pattern. When start >=
        // end, the result is all zeros.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            if (i >= start && i < end) {
                builder.append("11");
            } else {
                builder.append("00");
            }
        }
        return builder.toString();
    }

    /**
     * 修改录制计划时发送的xml数据
     */
    private String getPlanXml(OBS_RECORD obs) {
        // Builds the request line, a blank CRLF line and an XML body. Positional arguments 1-9
        // fill StreamMode, RecordMode and TimeBlock_0 to TimeBlock_6, and a null field is
        // formatted as the text "null".
        return String.format("PUT /Network/CloudStorage/RecordPlan\r\n" +
                        "\r\n" +
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                        "<RecordPlan Version=\"1.0\">\n" +
                        "<StreamMode>%1$s</StreamMode>\n" +
                        "<RecordMode>%2$s</RecordMode>\n" +
                        "<TimeBlockList Version=\"1.0\">\n" +
                        "<TimeBlock_0>%3$s</TimeBlock_0>\n" +
                        "<TimeBlock_1>%4$s</TimeBlock_1>\n" +
                        "<TimeBlock_2>%5$s</TimeBlock_2>\n" +
                        "<TimeBlock_3>%6$s</TimeBlock_3>\n" +
                        "<TimeBlock_4>%7$s</TimeBlock_4>\n" +
                        "<TimeBlock_5>%8$s</TimeBlock_5>\n" +
                        "<TimeBlock_6>%9$s</TimeBlock_6>\n" +
                        "</TimeBlockList>\n" +
                        "</RecordPlan>",
                obs.StreamMode, obs.RecordMode, obs.TimeBlock_0, obs.TimeBlock_1, obs.TimeBlock_2,
                obs.TimeBlock_3, obs.TimeBlock_4, obs.TimeBlock_5, obs.TimeBlock_6);
    }

    private String getEnableXml(OBS_ENABLE obs) {
        // Same request layout as getPlanXml, but the body has no XML declaration and carries only
        // EnableStatus.
        return String.format("PUT /Network/CloudStorage/BaseConfig\r\n" +
                "\r\n" +
                "<BaseConfig Version=\"1.0\">\n" +
                "<EnableStatus>%1$s</EnableStatus>\n" +
                "</BaseConfig>", obs.EnableStatus);
    }

    /**
     * What 629 reads "buyStatus" from the message bundle and passes it to showPlanStatus.
     */
    private Handler obsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 629:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String buyStatus = data.getString("buyStatus");
                        showPlanStatus(buyStatus);
                    }
                    break;
            }
        }
    };

    private void showPlanStatus(String planStatus) {
        // A null or empty status leaves the plan line unchanged. The two known values show their
        // texts, and any other value hides the line.
        if (!TextUtils.isEmpty(planStatus)) {
            switch (planStatus) {
                case "YESCHANGE":
                    tv_plan_status.setVisibility(View.VISIBLE);
                    tv_plan_status.setText(getString(R.string.cloud_server_type2));
                    break;
                case "YESCHANERENEWAL":
                    tv_plan_status.setVisibility(View.VISIBLE);
                    tv_plan_status.setText(getString(R.string.cloud_server_type1));
                    break;
                default:
                    tv_plan_status.setVisibility(View.GONE);
                    break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reports the page start under cloud_storage_setting_pg, and onPause reports the matching
        // end. Page properties are set from deviceInfo.
        QtInitConfig.getInstance().onPageStart("cloud_storage_setting_pg");
        CloudServiceEventUtil.setObsConfigPageProperty("cloud_storage_setting_pg",deviceInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("cloud_storage_setting_pg");
    }
}
