/*
 * Shows the cloud-message package management screen for one device, whose id comes from the
 * launching intent's "did" extra. setUpListeners attaches the click handlers and then calls
 * initData, which sends two GET requests. The purchase-status request decides between the buy
 * entry and the plan and renew views. The plan-list request colours and fills the status row and
 * reads the renewal and auto-renew fields. Each plan row opens ObsOfflineWebviewActivity with an
 * OBS_TYPE code, a RESULT_OK return re-runs only the plan-list request, and both requests are
 * skipped when ObsHttp reports the push root as empty.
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

import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.ObsPushBuyInfo;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceObsPushSettingActivity extends CanBackByBaseActivity implements View.OnClickListener {
    private ArrowView obs_renewals;
    private Button btnRenewals;
    private ArrowView obs_purchased;
    private ArrowView obs_plan_status;
    private SwitchView svAutoRenewal;
    private ArrowView avObsBuy;
    private View llObsPlan;
    private String did;
    /**
     * Request code for every ObsOfflineWebviewActivity launch, so a RESULT_OK from that page
     * refreshes the plan list in onActivityResult.
     */
    private static final int REQUEST_OBS_WEB_VIEW = 0x1000;
    /**
     * Filled from the chosen buy record in initObsInfo; the renew page receives it as
     * "operate_type" only when it is above zero, so the default 0 leaves the extra out.
     */
    private int mOperateType;//续费类型
    /**
     * Empty until getBuyInfo succeeds with data; only the exact value "NOCOMBO" switches
     * showObsBuy to the purchase-entry layout, so an empty value or a failed lookup shows the plan
     * views.
     */
    private String buyStatus = "";
    /**
     * Defaults to 1 until the plan list answers; only a value of 0, together with
     * ObsServerApi.messageAi equal to 1 on a non-NVR device, switches the buy and renew pages to
     * OBS_TYPE 4.
     */
    private int historyOpenAi = 1;
    private ArrowView human_service;
    /**
     * Label from getPackageStatus for the first plan's type, sent with the click analytics events;
     * stays empty until the plan list loads, or when the type has no label.
     */
    private String packageStatus = "";//套餐状态

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.msg_management));
        obs_renewals = findViewById(R.id.obs_renewals);
        btnRenewals = findViewById(R.id.obs_renewals_btn);
        obs_purchased = findViewById(R.id.obs_purchased);
        obs_plan_status = findViewById(R.id.obs_plan_status);
        svAutoRenewal = findViewById(R.id.auto_renewal_switch);
        avObsBuy = findViewById(R.id.obs_buy);
        llObsPlan = findViewById(R.id.ll_obs_plan);
        human_service = findViewById(R.id.human_service);
    }

    @Override
    protected String[] getActions() {
        // Broadcast action this screen registers through the base activity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_obs_push_setting;
    }

    private void initData() {
        Intent intent = getIntent();
        // did must be set before both requests, because each one puts it into its query map.
        did = intent.getStringExtra("did");
        getBuyInfo();
        getObsList(did);
    }

    private void getBuyInfo() {
        // Returns without showing the loading dialog, so the buy and plan views keep their layout
        // defaults.
        if (ObsHttp.isObsPushRootEmpty()) return;
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        // The loading dialog belongs to this request only and is dismissed in both onSuccess and
        // onFail.
        showCommonDialog();
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissCommonDialog();
                BaseBean<ObsPushBuyInfo> baseBean = EasyGson.fromJsonObject(result, ObsPushBuyInfo.class);
                // An unparsable body or missing data still calls showObsBuy with the current
                // buyStatus, which is empty at first, so the plan layout appears.
                if (baseBean == null) {
                    showObsBuy();
                    return;
                }
                ObsPushBuyInfo data = baseBean.getData();
                if (data == null) {
                    showObsBuy();
                    return;
                }
                buyStatus = data.buyStatus;
                showObsBuy();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                showObsBuy();
                return true;
            }
        };
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/order/get-device-now-status");
        MsgHttp.getInstance().get(mContext, url, map, easyCallBack);
    }

    @Override
    public void setUpListeners() {
        obs_renewals.setOnClickListener(this);
        btnRenewals.setOnClickListener(this);
        obs_purchased.setOnClickListener(this);
        obs_plan_status.setOnClickListener(this);
        human_service.setVisibility(human_service.VISIBLE);//默认显示
        human_service.setOnClickListener(this);
        // Loading starts only after every click handler is attached; showObsBuy, reached from the
        // buy callback, sets the handler for avObsBuy itself.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble flags as fast repeats are dropped, so a double tap cannot
        // launch the web page twice.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.obs_renewals:
                case R.id.obs_renewals_btn:
                    // The codes follow showObsWeb's parameter: 0 for renew, 2 for purchased
                    // packages and 1 for package status.
                    showObsWeb(0);
                    CloudServiceEventUtil.csCmManagementRenewClkEvent(FList.getInstance().getDevice(did));
                    break;
                case R.id.obs_purchased:
                    showObsWeb(2);
                    CloudServiceEventUtil.csCmManagementMidButtonClkEvent("已购云消息套餐", packageStatus, FList.getInstance().getDevice(did));
                    break;
                case R.id.obs_plan_status:
                    showObsWeb(1);
                    CloudServiceEventUtil.csCmManagementMidButtonClkEvent("云消息套餐状态", packageStatus, FList.getInstance().getDevice(did));
                    break;
                //在线帮助
                case R.id.human_service:
                    // Opens WebViewHelpAndFeedbackActivity directly; no dialog or call permission
                    // is involved on this path.
                    showCallDialog();
                    CloudServiceEventUtil.csCmManagementMidButtonClkEvent("帮助中心", packageStatus, FList.getInstance().getDevice(did));
                    break;
            }
        }
    }

    CallServiceDialog callServiceDialog;
    private static final int PERMISSION_CALL = 1007;//拨号权限
    private static final int REQUEST_SETTING_CALL = 1008;//拨号权限设置页
    /**
     * Keeps startAppSettings from opening the settings page again until onActivityResult clears it
     * for REQUEST_SETTING_CALL with RESULT_OK.
     */
    private boolean isGoSetttings = false;

    private void showCallDialog() {
        Intent intent = new Intent(this, WebViewHelpAndFeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true when the call permission is already held. Otherwise it calls
     * setCanJumpMainByPause(false), asks for the permission and returns false at once; the outcome
     * arrives later in the callback, which dials only when everything was granted.
     */
    private boolean startCheckCallPermission() {
        if (PermissionUtils.hasCallPhonePermission(this)) {
            return true;
        } else {
            setCanJumpMainByPause(false);
            PermissionUtils.checkCallPhonePermission(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isAllGranted) {
                    callServiceDialog.dismissDialog();
                    if (isAllGranted) {
                        callPhone();
                    }
                }
            });
        }
        return false;
    }

    private void getObsList(String did) {
        if (ObsHttp.isObsPushRootEmpty()) return;
        Map<String, Object> map = new HashMap<>();
        // Sends the single device id under the key "dids".
        map.put("dids", did);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // The same body is parsed twice: ObsParser for plan entries and ObsJsonParser for
                // purchase records.
                List<ObsPlanBean> list = ObsParser.parseObsPlanBean(result);
                if (list != null && list.size() > 0) {
                    // Only the first plan entry is used.
                    ObsPlanBean bean = list.get(0);
                    historyOpenAi = bean.historyOpenAi;
                    // The status text is red when the type is 162 or when the computed status
                    // equals the cloud_openstatus3 string, and uses the get_code colour otherwise.
                    if (bean.getType() == 162
                            || StringParseUtils.getObsStatus(mContext, bean.getType(), bean.getObsTime()).equals(getString(R.string.cloud_openstatus3))) {
                        obs_plan_status.setValueColor(getResources().getColor(R.color.red));
                    } else {
                        obs_plan_status.setValueColor(getResources().getColor(R.color.get_code));
                    }
                    obs_plan_status.setValue(StringParseUtils.getObsStatus(mContext, bean.getType(), bean.getObsTime()));
                    packageStatus = getPackageStatus(bean.getType());
                }
                OBS_GET_DEVICE obs_get_device = ObsJsonParser.parseOBSGetDevice(result);
                if (null != obs_get_device) {
                    OBS_GET_DEVICE.DataBean data = obs_get_device.getData();
                    if (null != data) {
                        // Takes the first record with code 200 and a non-empty did and ignores
                        // later ones; when no record qualifies, the renew button and the switch
                        // keep their current state.
                        for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuy : data.getDateBuy()) {
                            if (200 == dateBuy.getCodeX() && !TextUtils.isEmpty(dateBuy.getDid())) {
                                initObsInfo(dateBuy);
                                break;
                            }
                        }
                    }
                }
            }
        };
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/storages/get-device-buy");
        MsgHttp.getInstance().get(mContext, url, map, easyCallBack);
    }

    /**
     * 显示购买入口或者续费相关信息
     */
    private void showObsBuy() {
        // Compares the exact string "NOCOMBO"; any other value, including an empty one, shows the
        // plan section and the renew button.
        if ("NOCOMBO".equals(buyStatus)) {
            //不显示按钮：续费、已购的云消息套餐，显示按钮：购买云消息套餐
            UIUtils.setVisibility(llObsPlan, false);
            UIUtils.setVisibility(btnRenewals, false);
            UIUtils.setVisibility(avObsBuy, true);
        } else {
            UIUtils.setVisibility(llObsPlan, true);
            UIUtils.setVisibility(btnRenewals, true);
            UIUtils.setVisibility(avObsBuy, false);
        }
        // The handler is replaced on every call, so repeated responses do not stack listeners.
        avObsBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("OBS_TYPE", 0);
                intent.putExtra("isObsPush", true);//推送OBS消息套餐
                QtPageUtil.collectRefPageName(intent,"cloud_message_management_pg");
                // Applies the same OBS_TYPE 4 override as the renew path in showObsWeb.
                if (!isNVR() && ObsServerApi.messageAi == 1 && historyOpenAi == 0) {
                    intent.putExtra("OBS_TYPE", 4);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The existing web page instance is finished before the new one starts, and
                // CLEAR_TOP keeps a single instance on the stack.
                ActivityCollector.finishTarget(ObsOfflineWebviewActivity.class);
                startActivityForResult(intent, REQUEST_OBS_WEB_VIEW);
            }
        });
        // Registers exposure tracking each time showObsBuy runs.
        initQtEvent();
    }

    private void initQtEvent() {
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        // The exposure callback reports the DeviceInfo captured when it was registered, not a
        // fresh lookup.
        CloudServiceEventUtil.csCmManagementRenewExpEvent(btnRenewals, deviceInfo, new QTExposureConfig.Builder()
                .setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        CloudServiceEventUtil.customCsCmManagementRenewExpEvent(deviceInfo);
                    }
                })
                .build());
    }

    /**
     * Returns false when the device is unknown or has fewer than 2 channels. dtype is checked
     * first and gives true when it contains NVR or NBD and not IPC. Otherwise attr5DevType
     * decides: IPC gives false, NVR or NBD gives true, and anything else falls through to false.
     * Matching is case-insensitive through toUpperCase; for example, dtype "nvr-ipc" fails the
     * first test and leaves the decision to attr5DevType.
     */
    public boolean isNVR() {
        DeviceInfo mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (mDeviceInfo == null || mDeviceInfo.channelSize < 2) {
            return false;
        }
        if (null != mDeviceInfo.dtype) {
            if (!mDeviceInfo.dtype.toUpperCase().contains("IPC")
                    && (mDeviceInfo.dtype.toUpperCase().contains("NVR") || mDeviceInfo.dtype.toUpperCase().contains("NBD"))) {
                return true;
            }
        }
        String attr5DevType = mDeviceInfo.getAttr5DevType();
        if (null != attr5DevType) {
            if (attr5DevType.toUpperCase().contains("IPC")) {
                return false;
            } else if (attr5DevType.toUpperCase().contains("NVR") || attr5DevType.toUpperCase().contains("NBD")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act; a web page result refreshes the plan list but not the buy
        // status.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OBS_WEB_VIEW:
                    getObsList(did);
                    break;
                case REQUEST_SETTING_CALL:
                    isGoSetttings = false;
                    startCheckCallPermission();
                    break;
            }
        }
        // Runs for every result, including cancelled ones.
        setCanJumpMain(true);
    }

    private void initObsInfo(OBS_GET_DEVICE.DataBean.DateBuyBean dateBuy) {
        if (null != dateBuy) {
            mOperateType = dateBuy.operateType;
            // The renew button is visible exactly when hideRenew equals 1.
            boolean isRenewals = 1 == dateBuy.hideRenew;
            UIUtils.setVisibility(btnRenewals, isRenewals);
            boolean isAutoRenewal = (1 == dateBuy.signStatus);
            // The switch is hidden whatever signStatus holds; when signStatus is 1 it is still
            // checked and given a handler that offers cancellation.
            UIUtils.setVisibility(svAutoRenewal, false);
            if (isAutoRenewal) {
                svAutoRenewal.setChecked(isAutoRenewal);
                svAutoRenewal.setOnSwitchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRenewalDialog(dateBuy.orderId);
                    }
                });
            }
        }
    }

    private void showRenewalDialog(String orderId) {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setShowTitle(false);
        customDialog.setContent(getString(R.string.auto_renewal_cancel));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // The switch is unchecked before the request answers, and a failed cancel leaves
                // it unchecked while showing only the failure toast.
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
        // Stays an empty string when FList does not know this did; the request is still sent.
        String deviceId = "";
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo != null) {
            deviceId = deviceInfo.deviceId;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("orderId", orderId);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                boolean iscCancelSuccess = false;
                try {
                    JSONObject json = new JSONObject(result);
                    // Counts as success only when the JSON body's code is 200; malformed JSON or
                    // any other code leads to the failure toast.
                    if (200 == json.optInt("code")) {
                        iscCancelSuccess = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCancelResult(iscCancelSuccess);
            }

            @Override
            public boolean onFail(int code, String msg) {
                showCancelResult(false);
                return true;
            }
        };
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/alibaba/cancel-agreement");
        // Sent as a JSON body, unlike the GET requests above.
        MsgHttp.getInstance().postJson(mContext, url, map, easyCallBack);
    }

    private void showCancelResult(boolean isCancelSuccess) {
        if (isCancelSuccess) {
            UIUtils.setVisibility(svAutoRenewal, false);
            showToast(R.string.auto_renewal_cancel_success);
        } else {
            showToast(R.string.auto_renewal_cancel_failed);
        }
    }

    /**
     * @param obsType 0：续费、1：套餐状态、2：已购套餐
     */
    private void showObsWeb(int obsType) {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("OBS_TYPE", obsType);
        intent.putExtra("isObsPush", true);//推送OBS消息套餐
        QtPageUtil.collectRefPageName(intent,"cloud_message_management_pg");
        if (0 == obsType) {
            // operate_type is added only for positive values, so a renew launch before the plan
            // list loads omits it.
            if (mOperateType > 0) {
                intent.putExtra("operate_type", mOperateType);
            }
            if (!isNVR() && ObsServerApi.messageAi == 1 && historyOpenAi == 0) {
                intent.putExtra("OBS_TYPE", 4);
            }
        } else if (1 == obsType) {
            // Only the status page receives historyOpenAi.
            intent.putExtra("historyOpenAi", historyOpenAi);
        }
        ActivityCollector.finishTarget(ObsOfflineWebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_OBS_WEB_VIEW);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CALL: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //用户拒绝后再次授权时弹框提示再次授权
                        boolean permissionAlready = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        Log.e("dev_", permissionAlready + permissions[i]);
                        if (permissionAlready) {
                            return;
                        }
                        setCanJumpMainByPause(false);
                        showPermissionTipsDialog();
                        return;
                    } else {
                        callServiceDialog.dismissDialog();
                        //打电话
                        callPhone();
                    }
                }
                break;

            }
        }
    }

    private void showPermissionTipsDialog() {
        String permissionDetail = getString(R.string.permission_detail6);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content) + "\n1." + permissionDetail)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSettings();
                    }
                })
                .show();
    }

    private void startAppSettings() {
        // Opens the app's system settings page at most once until isGoSetttings is cleared.
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING_CALL);
            isGoSetttings = true;
        }
    }

    private void callPhone() {
        // setCanJumpMain(false) is called before the dialer is shown.
        setCanJumpMain(false);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:4000000000");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Maps plan type codes to the labels sent with analytics events; any type not listed returns
     * an empty string.
     */
    private String getPackageStatus(int type) {
        String packageStatus = "";
        switch (type) {
            case 160:
            case 163:
                packageStatus = "使用中";
                break;
            case 161:
                packageStatus = "自动续费中";
                break;
            case 162:
                packageStatus = "已过期";
                break;
            case 164:
            case 165:
                packageStatus = "未开通";
                break;
        }
        return packageStatus;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported in pairs from onResume and onPause under the same page
        // name.
        QtInitConfig.getInstance().onPageStart("cloud_message_management_pg");
        CloudServiceEventUtil.setObsConfigPageProperty("cloud_message_management_pg", FList.getInstance().getDeviceInfoById(did)) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("cloud_message_management_pg");
    }

    private boolean hasBuy(int type) {
        switch (type) {
            case 160:
            case 161:
            case 162:
            case 163:
                return true;
            default:
                return false;

        }
    }
}
