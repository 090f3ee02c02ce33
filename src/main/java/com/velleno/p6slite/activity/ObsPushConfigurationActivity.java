/*
 * Shows and manages a device's cloud-storage plan: it takes the device id, plan type and
 * remaining-time text from the launching Intent, shows a status label at once, then asks the
 * server for the device's plan list and refreshes the label from the reply.
 * ObsServerApi.getObsPushList posts its reply to mHandler, which finds the device's purchase
 * record, updates type and obsTime and passes the record to initObsInfo. When the record is signed
 * for auto-renewal, the switch opens a confirmation dialog, and confirming posts a cancel request
 * whose result is shown as a toast. The two rows open the plan web page, and a RESULT_OK return
 * from it reloads the plan list.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云服务配置
 * obs套餐配置
 */
public class ObsPushConfigurationActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linear_obs_status, linear_buy_details;
    private TextView tv_obs_status, tv_plan_status;
    /**
     * Device id from the launching Intent; every server request and web page here is keyed by it,
     * and setUpView finishes the activity when it is empty.
     */
    private String did;
    private long userId = -1;
    private SharedPreferences session;
    /**
     * Plan status code, first from the Intent (default 162) and then from the server reply; 162
     * draws the status in red, and getPackageStatus maps it to an event label.
     */
    private int type;
    private String obsTime;
    private Dialog exitDialog;
    private DeviceInfo deviceInfo;
    private SwitchView svAutoRenewal;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity, and the reply is handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 622 is handled; its Bundle carries the raw reply text under "data",
            // which ObsJsonParser turns into an OBS_GET_DEVICE.
            if (msg.what == 622) {
                Bundle data = msg.getData();
                if (data != null) {
                    String message = data.getString("data");
                    OBS_GET_DEVICE obs = ObsJsonParser.parseOBSGetDevice(message);
                    OBS_GET_DEVICE.DataBean dataBean = obs.getData();
                    if (dataBean != null) {
                        List<OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuy = dataBean.getDateBuy();
                        // Only the first record with codeX 200 and a non-empty did is applied, and
                        // the break stops the scan there; if none matches, the values from the
                        // Intent stay on screen.
                        for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean : dateBuy) {
                            if (dateBuyBean.getCodeX() == 200) {
                                if (!TextUtils.isEmpty(dateBuyBean.getDid())) {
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
                }
            }
        }
    };

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.cloud_configuration));
        Intent intent = getIntent();
        did = intent.getStringExtra("did");
        // Defaults to 162 when the Intent carries no type, so a missing type shows in the red
        // colour.
        type = intent.getIntExtra("type", 162);
        obsTime = intent.getStringExtra("obsTime");
        if (TextUtils.isEmpty(did)) {
            LogUtils.e("Tag", did);
            finish();
            return;
        }
        linear_obs_status = findViewById(R.id.linear_obs_status);
        linear_buy_details = findViewById(R.id.linear_buy_details);
        tv_obs_status = findViewById(R.id.tv_obs_status);
        tv_plan_status = findViewById(R.id.tv_plan_status);
        tv_plan_status.setVisibility(View.GONE);
        // The same colour rule is applied again when the server reply arrives, so the label can
        // change colour after the refresh.
        if (type == 162) {
            tv_obs_status.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_obs_status.setTextColor(getResources().getColor(R.color.get_code));
        }
        tv_obs_status.setText(StringParseUtils.getObsStatus(mContext, type, obsTime));
        svAutoRenewal = findViewById(R.id.auto_renewal_switch);
        // Needs did to be set, because initData looks up the device and starts the plan-list
        // request with it.
        initData();
    }

    @Override
    protected void clickLeft() {
        // -1 is the value of Activity.RESULT_OK, so the caller always sees a success result when
        // the title-bar back button is used.
        setResult(-1);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The result is set before finish so the caller receives RESULT_OK; the key event still
        // goes on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(-1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setUpListeners() {
        linear_obs_status.setOnClickListener(this);
        linear_buy_details.setOnClickListener(this);
    }



    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        String username = session.getString("username", "");
        // The user id is stored under a key built from the saved user name plus "_userId"; -1 is
        // used when either value is missing.
        userId = session.getLong(username + "_userId", -1);
        // The device found here is the one sent with the analytics events in onClick and onResume.
        deviceInfo = FList.getInstance().getDevice(did);
        ObsServerApi.getObsPushList(mContext, did, mHandler);
    }

    /**
     * 设置自动续费
     */
    private void initObsInfo(OBS_GET_DEVICE.DataBean.DateBuyBean dateBuy) {
        if (dateBuy == null) {
            return;
        }
        // signStatus 1 marks a signed auto-renewal agreement; for any other value the method
        // returns before the switch is checked or given a listener.
        boolean isAutoRenewal = dateBuy.signStatus == 1;
        // The visibility helper is called with false before the sign status is checked, so this
        // call runs for every record that is not null.
        UIUtils.setVisibility(svAutoRenewal, false);
        if (!isAutoRenewal) {
            return;
        }
        svAutoRenewal.setChecked(true);
        svAutoRenewal.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record's orderId is captured here and later sent to the cancel request.
                showRenewalDialog(dateBuy.orderId);
            }
        });
    }

    /**
     * 弹框询问
     */
    private void showRenewalDialog(String orderId) {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setShowTitle(false);
        customDialog.setContent(getString(R.string.auto_renewal_cancel));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // The switch is unchecked before the request is sent, so it shows off even if the
                // request then fails; Cancel leaves it checked.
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
     * 调用接口取消自动续费
     */
    private void cancelAgreement(String orderId) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // An empty deviceId is sent when the device is not in FList.
        String deviceId = (deviceInfo != null) ? deviceInfo.deviceId : "";
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("orderId", orderId);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String body) {
                // Cancellation only counts as successful when the reply is JSON with code 200; a
                // reply that cannot be parsed leaves the flag false, so a failure toast is shown.
                boolean isCancelSuccess = false;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    isCancelSuccess = (200 == code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCancelResult(isCancelSuccess);
            }

            @Override
            public boolean onFail(int code, String msg) {
                showCancelResult(false);
                return true;
            }
        };
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/alibaba/cancel-agreement");
        MsgHttp.getInstance().postJson(mContext, url, map, easyCallBack);
    }

    /**
     * 显示取消结果
     */
    private void showCancelResult(boolean isSuccess) {
        if (isSuccess) {
            // On success the switch is passed to the visibility helper with false; on failure it
            // stays as it is, already unchecked by the dialog.
            UIUtils.setVisibility(svAutoRenewal, false);
            showToast(R.string.auto_renewal_cancel_success);
        } else {
            showToast(R.string.auto_renewal_cancel_failed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_obs_status:
                // OBS_TYPE 1 opens the plan-status page and 2 opens the purchase records; each
                // click also sends an event with the current status label.
                showObsWeb(1);
                CloudServiceEventUtil.csCmActivatedSettingButtonClkEvent("套餐状态", getPackageStatus(), deviceInfo);
                break;
            case R.id.linear_buy_details:
                CloudServiceEventUtil.csCmActivatedSettingButtonClkEvent("购买记录", getPackageStatus(), deviceInfo);
                showObsWeb(2);
                break;
        }
    }

    private void showObsWeb(int type) {
        Intent obsWeb = new Intent(mContext, ObsOfflineWebviewActivity.class);
        obsWeb.putExtra("did", did);
        obsWeb.putExtra("OBS_TYPE", type);
        obsWeb.putExtra("isObsPush", true);
        obsWeb.putExtra("historyOpenAi", HistoryOpenAiManager.getInstance().getHistoryOpenAi(did));
        QtPageUtil.collectRefPageName(obsWeb, "cloud_message_setting_pg");
        // Request code 0x1000 is matched in onActivityResult to reload the plan list when the page
        // returns RESULT_OK.
        startActivityForResult(obsWeb, 0x1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_obs_push_configuration;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the web page triggers a new server request; the reply then reaches
        // mHandler again and updates the label and switch.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x1000) {
            ObsServerApi.getObsPushList(mContext, did, mHandler);
        }
    }

    /**
     * Maps the current plan code to the Chinese label sent with click events: 160 and 163 both
     * give "in use", 164 and 165 both give "not opened", 161 gives "auto-renewing" and 162 gives
     * "expired"; any other code gives an empty string.
     */
    private String getPackageStatus() {
        String type = "";
        switch (this.type) {
            case 160:
                type = "使用中";
                break;
            case 161:
                type = "自动续费中";
                break;
            case 162:
                type = "已过期";
                break;
            case 164:
                type = "未开通";
                break;
            case 163:
                type = "使用中";
                break;
            case 165:
                type = "未开通";
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        QtInitConfig.getInstance().onPageStart("cloud_message_setting_pg");
        CloudServiceEventUtil.setObsConfigPageProperty("cloud_message_setting_pg", deviceInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("cloud_message_setting_pg");
    }
}
