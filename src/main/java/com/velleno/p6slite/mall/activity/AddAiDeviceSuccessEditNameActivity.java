/*
 * Screen shown after a camera is added, where the user names it and may buy or upgrade on-device
 * algorithms. setUpView reads the intent extras, looks up the cached DeviceInfo in FList and
 * starts several device queries. Their callbacks (capabilities, device info, netcard, network
 * config, device info XML, 4G card, UUID, pre-sale status) copy results into that cached entry and
 * report changed attributes to the server through ErpServerApi. The algorithm list is built only
 * after the pre-sale status call returns, whether it succeeds or fails. Confirming a name sends it
 * to the server and then goBackSuccess chooses the next screen, while a CONN_DEVICE broadcast
 * starts a periodic reconnect timer.
 */
package com.velleno.p6slite.mall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.controller.subscribe.CmdSub;
import com.velleno.p6slite.activity.guide.GuideAlarmActivity;
import com.velleno.p6slite.activity.guide.GuideHomeActivity;
import com.velleno.p6slite.activity.guide.GuideHumanActivity;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.callback.CmdDevNetCfgCallback;
import com.velleno.p6slite.cmd.callback.CmdDevNetcardInfoCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.adapter.DownloadableAlgorithmAdapter;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.mall.interfaces.AlgoPayCallback;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PreSaleStatusInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.FilterEmojiTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shares the fields below between the setup queries, the click handlers and the async callbacks;
 * callbacks usually re-read DeviceInfo from FList by did instead of trusting the device field.
 */
public class AddAiDeviceSuccessEditNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_nikename_home;
    private TextView tv_nikename_bedroom;
    private TextView tv_nikename_drawing_room;
    private TextView tv_nikename_drawing_office;
    private TextView tv_nikename_drawing_balcony;
    private TextView tv_nikename_drawing_study_room;
    private TextView btn_success_confirm;
    private EditText edit_nikename;
    private TextView select_nike_name;
    private String did;
    /**
     * Filled on confirm and read again in editDevice's success callback, so it must be set before
     * editDevice runs.
     */
    private String nickName = "";
    private String mIccid;
    private DeviceInfo device;
    /**
     * One entry per algorithm type from mAlgoMallInfo; the adapter is built on this same list, and
     * onActivityResult changes entries in place and then hands it back.
     */
    private List<AiAlgoInfo.DownloadableBean> listBean = new ArrayList<>();
    private DownloadableAlgorithmAdapter downloadableAdapter;
    private RecyclerView downloadableRecyclerView;
    private AlgoMallInfo mAlgoMallInfo;
    /**
     * scanType, addType, referButton and startTime are only passed on to the scan-result event;
     * startTime is 0 when the extra is absent.
     */
    private String scanType;
    private String addType;
    private String referButton;
    private long startTime;
    /**
     * algoType of the last item tapped for buying or details; onActivityResult hides every entry
     * whose algoType equals it, and it stays "" until the first tap.
     */
    private String tag = "";
    /**
     * Together with ErpCustom.isServerAmerica() this picks the guide branch in goBackSuccess.
     */
    private boolean isNetwork = false;
    /**
     * Set to true in getUUID when the channel-1 UUID contains '#'; goBackSuccess then opens the
     * alarm guide instead of the human guide.
     */
    private boolean enablePush = false;
    private LinearLayout llDownloadable;
    /**
     * isUpgradeInit becomes true only when the upgrade check callback fires, and mHasUpgrade holds
     * its result; both must be true before onActivityResult triggers an upgrade.
     */
    private boolean isUpgradeInit = false;
    private boolean mHasUpgrade = false;
    private UpgradeController mUpgradeController;
    /**
     * Either "wireless" or "wire", written by the netcard callback just before getNetCfg, which
     * reads it to pick the matching MAC.
     */
    private String netcardMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_ai_device_result;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.device_add_success));
        isNetwork = getIntent().getBooleanExtra("isNetwork", false);
        did = getIntent().getStringExtra("did");
        mIccid = getIntent().getStringExtra("iccid");
        mAlgoMallInfo = (AlgoMallInfo) getIntent().getSerializableExtra("mAlgoMallInfo");
        scanType = getIntent().getStringExtra("scan_type");
        addType = getIntent().getStringExtra("add_type");
        referButton = getIntent().getStringExtra("refer_button");
        // A missing start_time extra gives 0, which is passed on unchanged to the event report.
        startTime = getIntent().getLongExtra("start_time", 0);
        tv_nikename_home = (TextView) findViewById(R.id.tv_nikename_home);
        tv_nikename_bedroom = (TextView) findViewById(R.id.tv_nikename_bedroom);
        tv_nikename_drawing_room = (TextView) findViewById(R.id.tv_nikename_drawing_room);
        tv_nikename_drawing_office = (TextView) findViewById(R.id.tv_nikename_drawing_office);
        tv_nikename_drawing_balcony = (TextView) findViewById(R.id.tv_nikename_drawing_balcony);
        tv_nikename_drawing_study_room = (TextView) findViewById(R.id.tv_nikename_drawing_study_room);
        edit_nikename = (EditText) findViewById(R.id.edit_nikename);
        edit_nikename.addTextChangedListener(new FilterEmojiTextWatcher(this));
        btn_success_confirm = (TextView) findViewById(R.id.btn_success_confirm);
        downloadableRecyclerView = (RecyclerView) findViewById(R.id.downloadable_algorithm_recyclerView);
        llDownloadable = (LinearLayout) findViewById(R.id.ll_downloadable);
        // When did is null or empty the lookup is skipped and device stays null; the callbacks
        // below still run with that did.
        if (did != null) {
            if (did.length() > 0) {
                device = FList.getInstance().getDeviceInfoById(this.did);
                if (null != device) {
                    device.isCapGet = false;
                }
            }
        }

        // For each capability that differs from the cached device, this reports the attribute to
        // the server with addAttr5New and updates the local copy, so the check passes only once
        // per difference.
        DeviceCapManager.INSTANCE.getDeviceCapFromNetwork(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // Re-reads the entry from FList because the device field may have been set before
                // the entry was refreshed.
                device = FList.getInstance().getDeviceInfoById(did);
                device.AIOTConfigV1 = devCap.AIOTConfigV1;
                // AOV is sent only when the capability reports it and the cached device does not
                // have it yet.
                if (devCap.AOV && !device.isAOV) {
                    ErpServerApi.addAttr5New(mContext, did, "AOV", "true");
                    device.isAOV = true;
                }
                // Reported only when the capability is exactly "true" and the cached value is
                // empty or "false"; for example a cached "false" with capability "true" sends
                // "true" and stores "true".
                if ("true".equals(devCap.HomeNoPlayback) && (TextUtils.isEmpty(device.HomeNoPlayback) || "false".equals(device.HomeNoPlayback))) {
                    ErpServerApi.addAttr5New(mContext, did, "HomeNoPlayback", devCap.HomeNoPlayback);
                    device.HomeNoPlayback = "true";
                }
                // Several branches here can each send a devicechannel value ("3", "4", "333", "8"
                // or "444") in one pass, in the order written.
                if (devCap.splitCh1To2) {
                    if (!device.isTriocular()) {
                        ErpServerApi.addAttr5New(mContext, did, "devicechannel", "3");
                        device.setTriocular(true);
                    }
                }
                // After this assignment the cached and reported values match, so the same
                // comparison further down finds them equal and sends nothing more.
                if (devCap.CloudCardSupport != device.CloudCardSupport) {
                    ErpServerApi.addAttr5New(mContext, did, "CloudCard", devCap.CloudCardSupport + "");
                    device.CloudCardSupport = devCap.CloudCardSupport;
                }
                if (devCap.splitCh0To2) {
                    if (!device.isFakeFour()) {
                        ErpServerApi.addAttr5New(mContext, did, "devicechannel", "4");
                        device.setFakeFour(true);
                    }
                } else {
                    // Runs only without splitCh0To2: a device whose cached channel size is 3 and
                    // is not yet marked real-triocular is reported as "333"; the channel size can
                    // come from the getInfo callback below.
                    if (device.getChannelSize() == 3 && !device.isRealTriocular()) {
                        ErpServerApi.addAttr5New(mContext, did, "devicechannel", "333");
                        device.setRealTriocular(true);
                    }
                }
                // Both versions must equal 2; the else branch below sends "444" every time it is
                // reached, without checking the cached state.
                if (devCap.PreviewVersion == 2 && devCap.PlaybackVersion == 2) {
                    if (devCap.splitCh0123To2) {
                        if (!device.isFakeEight()) {
                            ErpServerApi.addAttr5New(mContext, did, "devicechannel", "8");
                            device.setFakeEight(true);
                        }
                    } else {
                        ErpServerApi.addAttr5New(mContext, did, "devicechannel", "444");
                        device.setRealFour(true);
                    }
                }
                // Only PreviewVersion 1 or 4 is reported and stored; any other value leaves the
                // cached version unchanged.
                if (devCap.PreviewVersion == 1 || devCap.PreviewVersion == 4) {

                    ErpServerApi.addAttr5New(mContext, did, "PreviewVersion", devCap.PreviewVersion + "");
                    device.PreviewVersion = devCap.PreviewVersion;
                }
                if (devCap.ConfigVersion == 2) {
                    ErpServerApi.addAttr5New(mContext, did, "ConfigVersion", devCap.ConfigVersion + "");
                    device.ConfigVersion = devCap.ConfigVersion;
                }

                // P6SMessageV2 is reported to the server but not stored on the cached device.
                if (devCap.P6SMessageV2) {

                    ErpServerApi.addAttr5New(mContext, did, "P6SMessageV2", String.valueOf(devCap.P6SMessageV2));
                }
                if (devCap.CloudCardSupport != device.CloudCardSupport) {
                    ErpServerApi.addAttr5New(mContext, did, "CloudCard", devCap.CloudCardSupport + "");
                    device.CloudCardSupport = devCap.CloudCardSupport;
                }

                // A cloud storage channel is reported only when it is non-empty and differs from
                // the cached one.
                if (!TextUtils.isEmpty(devCap.CloudStorage_Channel) && !devCap.CloudStorage_Channel.equals(device.getCloudStorageChannel())) {

                    ErpServerApi.addAttr5New(mContext, did, "CloudMaxChannel", devCap.CloudStorage_Channel);
                    device.setCloudStorageChannel(devCap.CloudStorage_Channel);
                }

            }
        });
        // Device info reply: without a channel extra the callback returns false; otherwise it
        // marks the cached device online (server status and status 1) and stores type and channel
        // count.
        new CmdConnect(mCmdManager).getInfo(did, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String channel = intent.getStringExtra("channel");
                String devType = intent.getStringExtra("dev_type");
                if (channel == null) {
                    return false;
                }
                DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                info.setServerStatus(1);
                info.setStatus(1);
                info.setAttr5DevType(devType);
                // Integer.parseInt throws NumberFormatException if the channel extra is not
                // numeric.
                info.setChannelSize(Integer.parseInt(channel));
                return true;
            }
        });

        // Any netcard type other than "wifi" counts as wired; getNetCfg is chained here so
        // netcardMode is set before the network config is read.
        new CmdConnect(mCmdManager).getNetcardInfo(did, new CmdDevNetcardInfoCallback() {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                if (intent.getStringExtra("netcardType").equals("wifi")) {
                    netcardMode = "wireless";
                } else {
                    netcardMode = "wire";
                }
                getNetCfg(did);
                return true;
            }
        });

        // The device info XML is turned into JSON. The server gets it Base64-encoded, added when
        // no cached copy exists and replaced otherwise, while the cached device keeps plain JSON.
        // Empty JSON changes nothing.
        new CmdInfo(mCmdManager).getDeviceInfoXml(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent extra) {
                String json = ModelConverter.xmlToJson(result);
                if (!TextUtils.isEmpty(json)) {
                    if (TextUtils.isEmpty(device.deviceInfoCGI)) {
                        String encode = Base64Util.encode(json.getBytes());
                        ErpServerApi.addAttr5New(AddAiDeviceSuccessEditNameActivity.this, did, "deviceInfoCGI", encode);
                    } else {
                        String encode = Base64Util.encode(json.getBytes());
                        ErpServerApi.replaceAttrNew(AddAiDeviceSuccessEditNameActivity.this, did, "deviceInfoCGI", encode);
                    }
                    device.deviceInfoCGI = json;
                }
                return true;
            }
        });
        // checkOEM reports the scan event either at once or after the 4G card query;
        // getPreSaleStatus later builds the algorithm list; getUUID shows the progress dialog,
        // which each of its callbacks dismisses.
        mIccid = getIntent().getStringExtra("iccid");
        checkOEM(mIccid);
        regFilter();
        getDevCap(did);
        getPreSaleStatus();
        getUUID();
    }

    /**
     * An iccid that is non-empty, not "OEM" in any case and contains "A9" reports the scan-result
     * event at once; in every other case the 4G card info is fetched first, its fields are stored,
     * and then the event is reported.
     */
    private void checkOEM(String iccid) {
        if (!TextUtils.isEmpty(iccid) && !"OEM".equalsIgnoreCase(iccid) && iccid.contains("A9")) {
            //上报add_device_scan_result_click_event(扫描结果页成功按钮点击)事件
            adsScanResultClickEventSuccess();
        } else {
            new Cmd4GCardInfo(mCmdManager).get4GCardInfo(did, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String result, Intent extra) {
                    Card4GInfo cardInfo = EasyGson.fromXml(result, Card4GInfo.class);
                    String iccid = cardInfo.iccid;
                    String strImei = cardInfo.imei;
                    String strCardworkmode = cardInfo.cardWorkMode;

                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    // An empty iccid and the literal "No Sim Card" (any case) are both skipped, so
                    // the cached iccid is left as it was.
                    if (!TextUtils.isEmpty(iccid) && !iccid.equalsIgnoreCase("No Sim Card")) {
                        deviceInfo.iccid = iccid;
                        ErpServerApi.addAttr5New(mContext, did, "iccid", iccid);
                    }
                    if (!TextUtils.isEmpty(strImei)) {
                        deviceInfo.imei = strImei;
                        ErpServerApi.addAttr5New(mContext, did, "imei", strImei);
                    }
                    if (!TextUtils.isEmpty(strCardworkmode)) {
                        deviceInfo.cardworkmode = strCardworkmode;
                        ErpServerApi.addAttr5New(mContext, did, "cardworkmode", strCardworkmode);
                    }
                    //上报add_device_scan_result_click_event(扫描结果页成功按钮点击)事件
                    adsScanResultClickEventSuccess();
                    return true;
                }
            });
        }
    }

    /**
     * The event is sent only when both referButton and addType were passed in; scanType may still
     * be null.
     */
    private void adsScanResultClickEventSuccess() {
        if (referButton != null && addType != null) {
            AddDeviceEventUtil.adsScanResultClickEventSuccess(device, "", referButton, scanType, addType, startTime);
        }
    }

    /**
     * Turns each algorithm type from the mall info into a list row. A renewal (isRenewal 1) gets
     * buyButton 3 and is hidden; any other type takes its operateType as buyButton. With no mall
     * data it returns early and leaves the section's visibility as set in the layout.
     */
    private void initAdapter() {
        if (mAlgoMallInfo == null || mAlgoMallInfo.data == null || mAlgoMallInfo.data.algoType == null) {
            return;
        }
        List<AlgoMallInfo.AlgoTypeBean> algoTypeBeans = mAlgoMallInfo.data.algoType;
        // An empty type list hides the whole section instead of showing an empty list.
        if (algoTypeBeans != null && algoTypeBeans.size() > 0) {
            for (AlgoMallInfo.AlgoTypeBean bean : algoTypeBeans) {
                AiAlgoInfo.DownloadableBean downloadableBean = new AiAlgoInfo.DownloadableBean();
                if (bean.isRenewal == 1) {
                    downloadableBean.buyButton = 3;
                } else {
                    downloadableBean.buyButton = bean.operateType;
                }
                downloadableBean.algoType = bean.algoType;
                downloadableBean.buyFlag = false;
                downloadableBean.remainingDays = -1;
                downloadableBean.isGONE = bean.isRenewal == 1;
                listBean.add(downloadableBean);
            }
            downloadableAdapter = new DownloadableAlgorithmAdapter(mContext, listBean, did);
            downloadableAdapter.setmOnItemClickListener(new DownloadableAlgorithmAdapter.OnItemClickListener() {
                @Override
                public void onBuy(int pos) {
                    // The first purchase tap on a device whose mall info has isUpgrade 1 starts
                    // the firmware upgrade check once; isUpgradeInit and mHasUpgrade stop a second
                    // start after the check has answered.
                    if (mAlgoMallInfo != null && mAlgoMallInfo.data != null && 1 == mAlgoMallInfo.data.isUpgrade && !mHasUpgrade && !isUpgradeInit) {
                        isUnRegOnPause = false;
                        initUpgradeInfo();
                    }
                    AiAlgoInfo.DownloadableBean downloadableBean = downloadableAdapter.getItem(pos);
                    tag = downloadableBean.algoType;
                    // Buying always passes comboId -1, while the details tap below uses the first
                    // order's comboId when there is one.
                    long comboId = -1;
                    AlgoRoute.toBuy(AddAiDeviceSuccessEditNameActivity.this, did, downloadableBean.algoType, downloadableBean.buyButton, comboId);
                }

                @Override
                public void onIntroduction(int pos) {
                    AiAlgoInfo.DownloadableBean downloadableBean = downloadableAdapter.getItem(pos);
                    long comboId = -1;
                    if (downloadableBean.orderList != null && downloadableBean.orderList.size() > 0) {
                        comboId = downloadableBean.orderList.get(0).comboId;
                    }
                    tag = downloadableBean.algoType;
                    AlgoRoute.toAlgoDetail(AddAiDeviceSuccessEditNameActivity.this, did, downloadableBean.algoType, downloadableBean.buyButton, comboId);
                }
            });
            // The list itself never scrolls vertically and does not take focus.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            downloadableRecyclerView.setLayoutManager(linearLayoutManager);
            downloadableRecyclerView.setFocusable(false);
            downloadableRecyclerView.setAdapter(downloadableAdapter);
            llDownloadable.setVisibility(View.VISIBLE);
        } else {
            llDownloadable.setVisibility(View.GONE);
        }
    }

    /**
     * The title back button and the system back key both end in goBackSuccess, so leaving without
     * a name still finishes the add flow.
     */
    @Override
    protected void clickLeft() {
        goBackSuccess();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBackSuccess();
    }

    @Override
    public void setUpListeners() {
        tv_nikename_home.setOnClickListener(this);
        tv_nikename_bedroom.setOnClickListener(this);
        tv_nikename_drawing_room.setOnClickListener(this);
        tv_nikename_drawing_office.setOnClickListener(this);
        tv_nikename_drawing_balcony.setOnClickListener(this);
        tv_nikename_drawing_study_room.setOnClickListener(this);
        btn_success_confirm.setOnClickListener(this);
    }

    /**
     * The preset name chips act as a single choice: tapping a new chip deselects the old one,
     * selects the new one and copies its text into the edit box, and tapping the selected chip
     * again toggles its selection and clears the box.
     */
    @Override
    public void onClick(View v) {
        TextView tv_nikename;
        switch (v.getId()) {
            case R.id.tv_nikename_home:
            case R.id.tv_nikename_bedroom:
            case R.id.tv_nikename_drawing_room:
            case R.id.tv_nikename_drawing_office:
            case R.id.tv_nikename_drawing_balcony:
            case R.id.tv_nikename_drawing_study_room:

                if (null == select_nike_name) {
                    select_nike_name = (TextView) v;
                    select_nike_name.setSelected(true);
                    tv_nikename = select_nike_name;
                    edit_nikename.setText(tv_nikename.getText().toString());
                } else {
                    if (!select_nike_name.equals(v)) {
                        select_nike_name.setSelected(false);
                        select_nike_name = (TextView) v;
                        select_nike_name.setSelected(true);
                        tv_nikename = select_nike_name;
                        edit_nikename.setText(tv_nikename.getText().toString());
                    } else {
                        select_nike_name.setSelected(!select_nike_name.isSelected());
                        edit_nikename.setText("");
                    }
                }
                break;

            // An empty box falls back to DIDUtils.getDidMiddleNumber(did). A name too long per
            // isOSDLengthMax with limit 20 shows a toast and stops before any dialog or request.
            // Otherwise the name is filtered and sent with the device's stored username and
            // password.
            case R.id.btn_success_confirm:
                nickName = edit_nikename.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    nickName = DIDUtils.getDidMiddleNumber(did);
                }

                if (CommonUtils.isOSDLengthMax(nickName, 20)) {
                    ToastUtil.showToast(this, getString(R.string.OSD_name_too_long));
                    return;
                }
                nickName = UserUtil.filterAlias(nickName);
                showCommonDialog();
                editDevice(did, device.getUsername(), device.getPassword(), nickName);
                break;
        }
    }

    /**
     * 修改昵称
     */
    private void editDevice(String did, String user, String pwd, final String alias) {
        // On success, the cached entry gets the new name (taken from the nickName field, which
        // holds the same value as alias) and the flow moves on. On failure, the dialog is closed,
        // the status is logged, and the user stays on this screen.
        DeviceHttp.modifyDevice(mContext, did, user, pwd, alias, null,
                new EasyCallBack() {
                    @Override
                    public void onSuccess(String url) {
                        dismissCommonDialog();
                        FList.getInstance().setDevNewInfo(device.getDid(), nickName, device.getUsername(), device.getPassword());
                        goBackSuccess();
                    }

                    @Override
                    public boolean onFail(int status, String msg) {
                        dismissCommonDialog();
                        LocalLogUtil.writeLog(AddAiDeviceSuccessEditNameActivity.this, "Edit Name error status:" + status + "  msg:" + msg);
                        return true;
                    }
                }

        );
    }

    /**
     * 更新添加设备状态
     */
    private void updateAddDeviceSuccessInfo() {
        // Sets the camera fragment's resume flag and broadcasts ADD_DEVICE_SUCCESS with the DID
        // and iccid to the whole app.
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.putExtra("iccid", mIccid);
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * On the America server with isNetwork set, this opens a guide screen and leaves this activity
     * open without sending the success broadcast. In every other case it broadcasts, returns to
     * MainActivity with CLEAR_TOP, shows the home guide only on the first run, and finishes.
     */
    private void goBackSuccess() {
        //刷新之前界面 添加新的设备
        if (ErpCustom.isServerAmerica() && isNetwork) {
            if (enablePush) {
                Intent alarmIntent = new Intent(this, GuideAlarmActivity.class);
                alarmIntent.putExtra("did", did);
                startActivity(alarmIntent);
            } else {
                Intent humanIntent = new Intent(this, GuideHumanActivity.class);
                humanIntent.putExtra("did", did);
                startActivity(humanIntent);
            }
        } else {
            updateAddDeviceSuccessInfo();
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            final boolean isShowGuide = SharedPreferenceUtil.getBoolean(mContext, "isShowGuide");
            if (!isShowGuide) {
                // The flag is saved before the guide starts, so the home guide is shown at most
                // once per install.
                SharedPreferenceUtil.putBoolean(mContext, "isShowGuide", true);
                Intent guideIntent = new Intent(this, GuideHomeActivity.class);
                guideIntent.putExtra("did", did);
                startActivity(guideIntent);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with result data is handled; a successful payment hides every row whose
        // algoType equals tag and refreshes the adapter.
        if (requestCode == 101 && data != null) {
            boolean isPaySuccess = data.getBooleanExtra("pay_status", false);
            if (isPaySuccess) {
                for (int i = 0; i < listBean.size(); i++) {
                    AiAlgoInfo.DownloadableBean bean = listBean.get(i);
                    if (tag.equals(bean.algoType)) {
                        bean.isGONE = true;
                    }
                }
                downloadableAdapter.setList(listBean);
                downloadableAdapter.notifyDataSetChanged();
            }
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
            // The upgrade is triggered only when the check has answered with an update, the mall
            // info has isUpgrade 1, and the cached algorithmWarehouse is not "true".
            if (isUpgradeInit && mHasUpgrade && null != mAlgoMallInfo && null != mAlgoMallInfo.data && 1 == mAlgoMallInfo.data.isUpgrade && null != deviceInfo && !"true".equals(deviceInfo.algorithmWarehouse)) {
                mUpgradeController.clickUpgrade();
            }
        }
    }

    /**
     * Sets the cached version to "0" before building the controller, then records the check result
     * through the callback; onFinish does nothing.
     */
    private void initUpgradeInfo() {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(this.did);
        deviceInfo.version = "0";
        mUpgradeController = new UpgradeController(mContext, this.did, deviceInfo, mCmdManager, mCmdHandler);
        mUpgradeController.setToMain(true);
        mUpgradeController.initFirmwareUpdate();
        mUpgradeController.setCheckUpgradeCallback(new UpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String did) {
                isUpgradeInit = true;
                mHasUpgrade = hasUpgrade;
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * A second capability fetch stores OneKey as isUpgrade, and the AI capability fetch stores
     * algorithmWarehouse (as the string form of support) and transparent when present.
     */
    private void getDevCap(String did) {
        DeviceCapCallback callback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                initCap(did, devCap);
            }
        };
        DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(did, mCmdManager, mCmdHandler, callback);

        DeviceCapManager.INSTANCE.getAiCap(did, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                if (null != aiCap && null != aiCap.algorithmWarehouse) {
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    deviceInfo.algorithmWarehouse = String.valueOf(aiCap.algorithmWarehouse.support);
                    deviceInfo.transparent = aiCap.algorithmWarehouse.transparent;
                }
            }
        });
    }

    private void initCap(String did, DEV_CAP cap) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // A null capability or a device missing from FList leaves isUpgrade untouched.
        if (null != cap && null != deviceInfo) {
            deviceInfo.isUpgrade = cap.OneKey;
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.RET_MSG_NOTIFY",
                "com.welteren.gcd10000.RET_DEVICEINFO",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    /**
     * Guards onDestroy so the receiver registered in regFilter is unregistered at most once.
     */
    private boolean isRegFilter = false;
    /**
     * Timer started by the CONN_DEVICE broadcast; a successful reconnect or onDestroy cancels it
     * and sets it to null.
     */
    private Timer connTask;

    /**
     * 设备重连
     */
    private void connDevice(String did) {
        ReConnectManager.getInstance().init(this, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                if (null != connTask) {
                    connTask.cancel();
                    connTask = null;
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();

            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();

            }
        }).Conn(did);
    }


    /**
     * Sets isRegFilter before registering so onDestroy knows to unregister the receiver.
     */
    private void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONN_DEVICE");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
        if (null != connTask) {
            connTask.cancel();
            connTask = null;
        }
    }

    /**
     * Each CONN_DEVICE broadcast creates a new Timer in connTask whose first run comes 30000 ms
     * later and then repeats every 10000 ms.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CONN_DEVICE")) {
                connTask = new Timer();
                connTask.schedule(new ConnTask(), 30000, 10000);
            }
        }
    };

    class ConnTask extends TimerTask {

        @Override
        public void run() {
            connDevice(did);
        }
    }


    /**
     * Runs only for result "ok" with a known netcardMode. For each network entry it writes a MAC
     * (the entry's own when its type matches the mode, otherwise "") to the device and the server.
     * For example, with mode "wireless" and entries [wire aa, wireless bb], it writes "" and then
     * "bb", so the last entry wins.
     */
    private void getNetCfg(String did) {
        new CmdConnect(mCmdManager).getNetCfg(did, new CmdDevNetCfgCallback() {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String result = intent.getStringExtra("result");
                String netceardType = netcardMode;
                if ("ok".equals(result) && !TextUtils.isEmpty(netceardType)) {
                    List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                    // A missing network list ends the callback without writing any MAC.
                    if (list == null) {
                        return true;
                    }
                    for (NetworkVO networkVO : list) {
                        String mac = "";
                        if ("wireless".equals(netceardType)) {
                            if ("wireless".equals(networkVO.getType())) {
                                mac = networkVO.getMac();
                            }
                        } else {
                            if ("wire".equals(networkVO.getType())) {
                                mac = networkVO.getMac();
                            }
                        }
                        if (device != null) {
                            device.mac = mac;
                        }
                        ErpServerApi.addAttr5New(AddAiDeviceSuccessEditNameActivity.this, did, "mac", mac);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Handles only replies whose deviceId equals did. It takes the first P2P entry with id "1" and
     * sets enablePush when that entry's uuid contains '#'. The result, a response status and a
     * timeout all dismiss the dialog that this call shows.
     */
    protected void getUUID() {
        showCommonDialog();
        new CmdSub(mCmdManager).getUUID(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent extra) {
                dismissCommonDialog();
                String respDid = extra.getStringExtra("deviceId");
                if (respDid.equals(did)) {
                    List<P2PV2> p2ps = XmlUtils.parseP2p(xml);
                    P2PV2 p2PV2 = null;
                    for (P2PV2 v2 : p2ps) {
                        if ("1".equals(v2.id)) {
                            p2PV2 = v2;
                            break;
                        }
                    }
                    if (p2PV2 != null && null != p2PV2.uuid) {
                        if (p2PV2.uuid.contains("#")) {
                            enablePush = true;
                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent extra) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Stores each returned entry's pre-sale status on the device that entry names, not only this
     * did. Success and failure both then call initAdapter, so the algorithm list is built once
     * this request ends either way.
     */
    private void getPreSaleStatus() {
        AlgoApi.getPreSaleStatus(this, did, new AlgoPayCallback() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    PreSaleStatusInfo info = EasyGson.fromJson(data, PreSaleStatusInfo.class);
                    if (null != info && null != info.data && null != info.data.entries && info.data.entries.size() > 0) {
                        for (PreSaleStatusInfo.EntriesBean entriesBean : info.data.entries) {
                            DeviceInfo deviceInfo = FList.getInstance().getDevice(entriesBean.did);
                            deviceInfo.setPreSaleStatus(entriesBean.status);
                        }
                    }
                }
                initAdapter();
            }

            @Override
            public void onFailed(String reason) {
                initAdapter();
            }
        });
    }
}
