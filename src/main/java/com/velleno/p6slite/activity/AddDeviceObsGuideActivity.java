/*
 * Final step of adding a camera: the user chooses push alerts, a cloud-storage plan or a 4G data
 * service, then the screen leaves for the main screen. After the views are built, setUpListeners
 * shows a progress dialog and asks for the device capabilities. If the capabilities report
 * cloud-card support, a remote JSON config decides whether the 4G section replaces the
 * cloud-storage section; otherwise the cloud-storage section is shown. The confirm button then
 * opens the 4G web flow, the cloud-storage web page, or goBackSuccess, which broadcasts the added
 * device and returns to MainActivity. The isSub, isByObs and isGo4G flags carry the user's choices
 * from the switch listeners and the loaders to that click handler.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.guide.GuideHomeActivity;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.model.CloudCardInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.cloud.CloudManager;
import com.velleno.p6slite.utils.cloud.model.CloudStoreRequestBean;
import com.velleno.p6slite.view.BulletTextView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceObsGuideActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Action of the broadcast sent by updateAddDeviceSuccessInfo; any receiver must register this
     * exact string.
     */
    public final static String ADD_DEVICE_SUCCESS = "ADD_DEVICE_SUCCESS";
    private String did;
    /**
     * Read from the intent; it sets whether the push row is visible and which confirm event
     * variant qtConfirmEvent sends.
     */
    private boolean enablePush;
    private String nickName;
    private LinearLayout ll_push, ll3;
    //是否订阅推送
    private boolean isSub = true;
    //是否订阅obs
    private boolean isByObs = true;
    private Switch alarm_switch , obs_switch;
    /**
     * Only forwarded in the success broadcast as the "iccid" extra; the 4G flow uses dev.iccid
     * instead.
     */
    private String mIccid;
    //设备是否支持obs
    private boolean isGoObs = false;
    private Button btn_success_confirm;
    /**
     * Can be null if the device list has no entry for did yet; onResume tries the lookup again.
     */
    private DeviceInfo dev;

    /**
     * Passed to SimRoute.toCommonWeb and matched in onActivityResult to finish this screen after
     * the 4G page.
     */
    public static final int REQUEST_CODE_4G = 1001;
    private LinearLayout ll_4g;
    private Switch sw_4g;
    /**
     * Set to true only by show4GDataService; once true, the confirm button always takes the 4G
     * branch, whatever obs_switch says.
     */
    private boolean isGo4G = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_obs_guide;
    }
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.RET_MSG_NOTIFY",
                "com.welteren.gcd10000.RET_DEVICEINFO",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.add_cloud_tip11));
        // The back arrow is hidden, and clickLeft and onBackPressed are empty, so the screen is
        // left only through confirm or the pages it opens.
        showLeft(false);
        did = getIntent().getStringExtra("did");
        enablePush = getIntent().getBooleanExtra("enablePush", false);
        mIccid = getIntent().getStringExtra("mIccid");
        isGoObs = getIntent().getBooleanExtra("isGoObs", false);
        nickName = getIntent().getStringExtra("nickName");
        dev = FList.getInstance().getDevice(did);
        btn_success_confirm = findViewById(R.id.btn_success_confirm);
        ll_4g = findViewById(R.id.ll_4g);
        sw_4g = findViewById(R.id.sw_4g);
        // This switch only relabels the confirm button; its checked state is read when confirm is
        // pressed.
        sw_4g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    btn_success_confirm.setText(getResources().getString(R.string.ok));
                }else {
                    btn_success_confirm.setText(getResources().getString(R.string.face_tailoring_complete));
                }
            }
        });
        alarm_switch = findViewById(R.id.alarm_switch);
        obs_switch = findViewById(R.id.obs_switch);

        // Both switches are checked before their listeners are attached, so the start state
        // matches isSub and isByObs being true and sends no click events.
        alarm_switch.setChecked(true);
        alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSub = b;
                // dev may still be null here; it is passed to the event util as is.
                AddDeviceEventUtil.cameraSettingSwitchClickEvent("推送", b, dev);
            }
        });

        obs_switch.setChecked(true);
        obs_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isByObs = b;
                AddDeviceEventUtil.cameraSettingSwitchClickEvent("云存储方案", b, dev);
                // OK when a cloud-storage page will follow, the completion label when confirm will
                // go straight back to the main screen.
                if (isByObs){
                    btn_success_confirm.setText(getResources().getString(R.string.ok));
                }else {
                    btn_success_confirm.setText(getResources().getString(R.string.face_tailoring_complete));
                }
            }
        });

        ll3 = findViewById(R.id.ll3);
        ll_push = findViewById(R.id.ll_push);
        // Push settings are offered only when the previous screen passed enablePush=true; the
        // default is hidden.
        if (enablePush) {
            ll_push.setVisibility(View.VISIBLE);
        } else {
            ll_push.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(nickName)){
            TextView tv_name = findViewById(R.id.tv_name);
            tv_name.setText(nickName);
        }
        BulletTextView tv1 = findViewById(R.id.tv1);
        BulletTextView tv2 = findViewById(R.id.tv2);
        BulletTextView tv3 = findViewById(R.id.tv3);
        StringBuilder sb = new StringBuilder();
        // The highlight covers only the inserted "80%": if tip1 has 10 characters, start1 is 10
        // and end1 is 13.
        int start1 = getResources().getString(R.string.add_cloud_tip1).length();
        int end1 = start1 + "80%".length();

        sb.append(getResources().getString(R.string.add_cloud_tip1))
                .append("80%")
                .append(getResources().getString(R.string.add_cloud_tip3));
        tv1.setTextWithHighlight(sb.toString(), start1, end1);

        StringBuilder sb2 = new StringBuilder();
        sb2.append(getResources().getString(R.string.add_cloud_tip4))
                .append(getResources().getString(R.string.add_cloud_tip5));
        int start2 = getResources().getString(R.string.add_cloud_tip4).length();
        // The highlight runs from the end of tip4 to the end of the text, so all of tip5 is
        // marked: with tip4 of 12 and tip5 of 8 characters, the range is 12 to 20.
        int end2 = sb2.toString().length();
        tv2.setTextWithHighlight(sb2.toString(), start2, end2);
        // The range 0 to 0 is empty, so tip7 is shown with no highlight.
        tv3.setTextWithHighlight(getResources().getString(R.string.add_cloud_tip7), 0, 0);
        // This link opens the cloud-storage page with OBS_TYPE 3 and OBS_NEXT 0, while the confirm
        // path sends OBS_TYPE 0 with no OBS_NEXT.
        findViewById(R.id.ll_go_obs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddDeviceObsGuideActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("isAddObs", true);
                intent.putExtra("OBS_TYPE", 3);
                intent.putExtra("OBS_NEXT", 0);
                QtPageUtil.collectRefPageName(intent, "camera_setting_pg");
                startActivity(intent);
                AddDeviceEventUtil.cameraSettingCsUrClickEvent(dev);
            }
        });
        initQtEvent();
    }

    private void initQtEvent() {
        // With no device there is nothing to attach to the events, so no exposure tracking is set
        // up.
        if (dev == null) return;
        // The callback reads isChecked when the view is exposed, so the event reports the switch
        // state at that moment, not at setup.
        AddDeviceEventUtil.cameraSettingSwitchExpEvent("推送", alarm_switch.isChecked(), dev,
                alarm_switch, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        AddDeviceEventUtil.customCameraSettingSwitchExpEvent("推送", alarm_switch.isChecked(), dev);
                    }
                }).build());
        AddDeviceEventUtil.cameraSettingSwitchExpEvent("云存储方案", obs_switch.isChecked(), dev,
                obs_switch, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        AddDeviceEventUtil.customCameraSettingSwitchExpEvent("云存储方案", obs_switch.isChecked(), dev);
                    }
                }).build());
    }

    @Override
    public void setUpListeners() {
        // Loading starts here, after the confirm listener is set; the dialog it opens is dismissed
        // on each outcome of the capability and config calls.
        btn_success_confirm.setOnClickListener(this);
        getDeviceCap();
    }

    private void getDeviceCap(){
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                // A null capability result counts as no cloud-card support and leads to the
                // cloud-storage section.
                if (dev_cap != null && dev_cap.CloudCardSupport){
                    get4GDataService();
                }else {
                    showObsService();
                    dismissCommonDialog();
                }
            }

            @Override
            public void onFailed() {
                // On failure the dialog is dismissed and neither section is chosen, so ll3 and
                // ll_4g keep their layout visibility.
                super.onFailed();
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void clickLeft() {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_success_confirm:
                qtConfirmEvent();
                // The 4G mode takes priority over the cloud-storage choice.
                if (isGo4G){
                    // goto4GWeb reads dev.did and dev.iccid, so it runs only when the device was
                    // found; otherwise the flow finishes as a plain success.
                    if (sw_4g.isChecked() && dev != null){
                        goto4GWeb();
                    }else {
                        goBackSuccess();
                    }
                    return;
                }else if (isByObs && isGoObs){
                    Intent intentToObsWebView = new Intent(AddDeviceObsGuideActivity.this, ObsOfflineWebviewActivity.class);
                    intentToObsWebView.putExtra("did", did);
                    intentToObsWebView.putExtra("isAddObs", true);
                    intentToObsWebView.putExtra("OBS_TYPE", 0);

                    QtPageUtil.collectRefPageName(intentToObsWebView, "camera_setting_pg");
                    startActivity(intentToObsWebView);
                }else{
                    goBackSuccess();
                }
                break;
            default:
                break;
        }
    }

    private void qtConfirmEvent() {
        boolean enablePush = this.enablePush;
        // The cloud-storage section counts as shown only while ll3 is visible, so in 4G mode it
        // counts as hidden.
        boolean showObsInfo = ll3.getVisibility() == View.VISIBLE;
        // The first argument counts the sections shown: 2 for push and cloud storage, 0 for
        // neither, 1 for one of them; a hidden section's label is sent as "NOTEMPTY".
        if (enablePush && showObsInfo){
            AddDeviceEventUtil.cameraSettingConfirmClickEvent(2, "推送",
                    alarm_switch.isChecked(), "云存", obs_switch.isChecked(), dev);
        }else if (!enablePush && !showObsInfo){
            AddDeviceEventUtil.cameraSettingConfirmClickEvent(0, "NOTEMPTY",
                    alarm_switch.isChecked(), "NOTEMPTY", obs_switch.isChecked(), dev);
        }else if (enablePush){
            AddDeviceEventUtil.cameraSettingConfirmClickEvent(1, "推送",
                    alarm_switch.isChecked(), "NOTEMPTY", obs_switch.isChecked(), dev);
        }else {
            AddDeviceEventUtil.cameraSettingConfirmClickEvent(1, "NOTEMPTY",
                    alarm_switch.isChecked(), "云存", obs_switch.isChecked(), dev);
        }
    }

    private void goto4GWeb() {
        showCommonDialog();
        // The web route opens only from onCommonSim, which also dismisses the dialog; its result
        // is handled in onActivityResult.
        SimManager.getInstance().getCardInfo(dev.did, dev.iccid, new SimCallback() {
            @Override
            public void onCommonSim(CommonSimInfo commonSimInfo) {
                dismissCommonDialog();
                // Uses the did field together with the device's own iccid, not mIccid from the
                // intent.
                SimRoute.toCommonWeb(AddDeviceObsGuideActivity.this, did, dev.iccid, REQUEST_CODE_4G);
            }
        });
    }

    private void goBackSuccess() {
        updateAddDeviceSuccessInfo();
        Intent intentToMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above a MainActivity already in the task, which
        // includes this screen.
        intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentToMain);
        // The guide opens only the first time: the flag is stored before the guide starts, so
        // later additions skip it.
        if (!SharedPreferenceUtil.getBoolean(mContext, "isShowGuide")) {
            SharedPreferenceUtil.putBoolean(mContext, "isShowGuide", true);
            Intent guideIntent = new Intent(this, GuideHomeActivity.class);
            guideIntent.putExtra("did", did);
            startActivity(guideIntent);
        }
        finish();
    }
    /**
     * 更新信息
     */
    private void updateAddDeviceSuccessInfo() {
        // The static flag is set before the broadcast is sent to the camera fragment.
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.putExtra("iccid", mIccid);
        intent.putExtra("isSub", isSub);
        intent.setAction(ADD_DEVICE_SUCCESS);
        // Sent through the application context, so it does not depend on this activity.
        MyApplication.app.sendBroadcast(intent);
    }

    private void showObsService() {
        // Only devices marked as supporting cloud storage get the section and a cloud-store query.
        if (isGoObs){
            ll3.setVisibility(View.VISIBLE);
            CloudStoreRequestBean bean = new CloudStoreRequestBean();
            bean.deviceList = new ArrayList<>();
            CloudStoreRequestBean.DeviceBean deviceBean = new CloudStoreRequestBean.DeviceBean();
            deviceBean.did = dev.did;
            // Defaults to 1: a value that fails to parse keeps 1, while "4" gives 4.
            int channelNum = 1;
            try {
                channelNum = Integer.parseInt(dev.getCloudStorageChannel());
            } catch (Exception e) {
                // keep the default channel count
            }
            deviceBean.channelNum = channelNum;
            deviceBean.deviceVersion = dev.version;
            deviceBean.deviceType = dev.deviceType;
            bean.deviceList.add(deviceBean);
            // The request holds exactly one device, the one being added.
            CloudManager.getInstance().getCloudStore(mContext, bean);
        }else {
            ll3.setVisibility(View.GONE);
        }
    }

    private void show4GDataService() {
        // The 4G section replaces the cloud-storage section; the two are never shown together by
        // these methods.
        ll_4g.setVisibility(View.VISIBLE);
        ll3.setVisibility(View.GONE);
        isGo4G = true;
    }

    private void get4GDataService(){
        // The config lists the countries where 4G data is offered and per-dealer default switch
        // states.
        EasyHttp.getInstance().getWithRawCallback("https://cloud-config.example:2390/static/cloudCard.json", null, new EasyCallBack() {
            @Override
            public void onSuccess(String json) {
                // The dialog is closed before parsing, so an early return or an exception leaves
                // no dialog.
                dismissCommonDialog();
                try {
                    CloudCardInfo info = GsonUtils.fromJson(json, CloudCardInfo.class);
                    // A null config returns without calling either show method.
                    if (info == null){
                        return;
                    }
                    List<String> cloudCard = info.cloudCard;
                    String loginCountry = LocalManageUtil.getLoginCountry(MyApplication.app);
                    // The 4G section is shown only if the user's login country is in the list; for
                    // example, the list ["A","B"] with login country "B" matches.
                    if (cloudCard != null && cloudCard.contains(loginCountry)){
                        show4GDataService();
                        for (CloudCardInfo.DataServiceBean bean :
                                info.dataService) {
                            if (bean == null){
                                continue;
                            }else if (bean.dealerId == dev.dealerId){
                                // IMEI devices use the unpluggedCard value and others use
                                // insertCard; a value of 1 turns the switch on.
                                if (DeviceUtils.isImeiDevice(dev)){
                                    sw_4g.setChecked( bean.unpluggedCard == 1);
                                }else {
                                    sw_4g.setChecked(bean.insertCard == 1);
                                }
                                break;
                            }
                        }
                    }else {
                        showObsService();
                    }
                } catch (Exception e){
                    // A parse or runtime error is only logged, so no section is chosen.
                    Log.d("AddDeviceObsGuideActivity", "onSuccess: e=" + e);
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                dismissCommonDialog();
                // Any HTTP failure falls back to the cloud-storage section.
                showObsService();
                return super.onFail(status, msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        QtInitConfig.getInstance().onPageStart("camera_setting_pg");
        // Retries the lookup in case the device was not yet in the list when setUpView ran.
        if (dev == null){
            dev = FList.getInstance().getDevice(did);
        }
        // The page property is set even when dev is still null.
        AddDeviceEventUtil.setCameraSetPageProperty(dev, "扫一扫");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("camera_setting_pg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // The result code and data are ignored; returning from the 4G page always goes to
            // MainActivity and closes this screen.
            case REQUEST_CODE_4G:
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
