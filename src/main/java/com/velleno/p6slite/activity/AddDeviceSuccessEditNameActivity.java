/*
 * Runs the last screen of adding a device. The user names the new device here while the screen
 * gathers facts about it and decides whether the flow goes on to the cloud-storage and guide
 * screens or ends at the home screen. setUpView starts several device requests: capabilities,
 * basic info, network card, 4G card, push UUID and the device-info XML. Their callbacks store
 * results on the shared DeviceInfo from FList and upload them as server attributes through
 * ErpServerApi. Three counters coordinate the replies: index gates the five-channel check, while
 * dialogIndex and indexDialog close the loading dialog and, with isGetUUID, set the confirm
 * button's label. Confirm renames the device on the server, then goBackSuccess routes to the next
 * screen.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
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
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.FilterEmojiTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses mCmdManager, mCmdHandler, mContext and the common dialog methods from BaseActivity. The
 * device replies update the fields below, which carry state between the asynchronous callbacks.
 */
public class AddDeviceSuccessEditNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request line of the DIY-mode command; checkDiyModeForDuBai follows it with an empty line and
     * the XML body.
     */
    public static final String PUT_DIY_MODE = "PUT /System/DIYMode";
    private Button btn_success_confirm;
    private Button btn_success_cancel;
    private TextView tv_nikename_home;
    private TextView tv_nikename_bedroom;
    private TextView tv_nikename_drawing_room;
    private TextView tv_nikename_drawing_office;
    private TextView tv_nikename_drawing_balcony;
    private TextView tv_nikename_drawing_study_room;
    private EditText edit_nikename;
    private String did;
    private DeviceInfo device;
    private TextView tv_tips;
    /**
     * Count of pending replies (capabilities and basic info) that must both arrive before
     * checkIndex runs its channel check; setUpView sets it to 1, then raises it to 2.
     */
    private int index = 0;

    /**
     * Broadcast action sent by updateAddDeviceSuccessInfo when the flow ends at the home screen.
     */
    public static final String ADD_DEVICE_SUCCESS = "ADD_DEVICE_SUCCESS";
    /**
     * The preset name chip now chosen, or null before any chip is tapped; onClick uses it to move
     * the selected state between chips.
     */
    private TextView select_nike_name;
    /**
     * Becomes true once the push UUID request has answered, timed out or returned a status;
     * checkDialog sets no button label before that.
     */
    private boolean isGetUUID = false;
    /**
     * Parsed from the capability's CloudStorage_Support in initCap and read by isShowCloud, so it
     * stays false until that callback has run.
     */
    private boolean cloudCap = false;
    /**
     * Name sent to the server on confirm; editDevice's success handler reads this field, not its
     * own parameter, when updating FList.
     */
    private String nickName = "";
    private boolean isNetwork = false;
    /**
     * Set by getUUID when the push channel's UUID contains '#'. It picks the alarm or the human
     * guide and counts toward the cloud step.
     */
    private boolean enablePush = false;
    private String scanType;
    private String addType;
    private String referButton;
    private long startTime;
    /**
     * First storage plan returned by getObsList; isGoObs checks its type.
     */
    private ObsPlanBean planBean;
    private static final String TAG = "AddDeviceSuccessEditNam";
    private DEV_CAP mCap;
    /**
     * Outstanding requests holding the loading dialog open; getDeviceInfo and checkOEM add one
     * each and checkDismissCommonDialog removes one.
     */
    private int dialogIndex = 0;
    /**
     * Pending cloud lookups. -1 means none were started; from 0 up it counts the displayStore and
     * plan requests still out. checkDialog acts when it is 0 or still -1.
     */
    private int indexDialog = -1;
    private String mIccid;
    /**
     * Set in the capability callback when the device has config version 2, is low power and lacks
     * AOV.
     */
    private boolean jumpLowPowerSet = false;

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.RET_MSG_NOTIFY",
                "com.welteren.gcd10000.RET_DEVICEINFO",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    /**
     * Copied from the capability's CloudCardSupport; when true it alone sends the flow on to the
     * cloud guide.
     */
    private boolean isCloudCardSupport;

    /**
     * 'wireless' when the device reports a wifi card, otherwise 'wire'. It is set before getNetCfg
     * runs, so that method can pick the matching MAC.
     */
    private String netcardMode;

    /**
     * The left title button is hidden in setUpView, and this handler does nothing.
     */
    @Override
    protected void clickLeft() {

    }

    /**
     * Without a super call the system back key does nothing, so the user leaves only through the
     * confirm or cancel button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_success_edit_name;
    }

    /**
     * Reads the intent extras first, because every request below is keyed by did.
     */
    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.device_add_success));
        showLeft(false);
        Intent intent = getIntent();
        did = intent.getStringExtra("did");
        isNetwork = intent.getBooleanExtra("isNetwork", false);
        scanType = intent.getStringExtra("scan_type");
        addType = intent.getStringExtra("add_type");
        referButton = intent.getStringExtra("refer_button");
        startTime = intent.getLongExtra("start_time", 0);
        if (!TextUtils.isEmpty(did)) {
            device = FList.getInstance().getDeviceInfoById(did);
            if (device != null) {
                // Clears isCapGet on the stored device before the capability requests below run.
                device.isCapGet = false;
            }
        }
        //获取CAP能力
        index = 1;
        // Capability reply. index is 1 here and the ++ after this call makes it 2, so checkIndex
        // reaches 0 only after both this callback and the getInfo callback have run.
        DeviceCapManager.INSTANCE.getDeviceCapFromNetwork(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                checkDiyModeForDuBai(cap);
                checkIndex();
                device = FList.getInstance().getDeviceInfoById(did);
                device.AIOTConfigV1 = cap.AIOTConfigV1;
                // Most attributes below are uploaded only when the capability differs from the
                // device's current state, and the in-memory device is updated at the same time, so
                // both stay in step.
                if (cap.AOV && !device.isAOV) {
                    //cap下来才知道AOV功能，需要更新下
                    ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "AOV", "true");
                    device.isAOV = true;

                }
                isCloudCardSupport = cap.CloudCardSupport;
                getDeviceInfo();
                // Uploaded only when the capability says 'true' and the device value is empty or
                // 'false'.
                if ("true".equals(cap.HomeNoPlayback) && (TextUtils.isEmpty(device.HomeNoPlayback) || "false".equals(device.HomeNoPlayback))) {
                    ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "HomeNoPlayback", cap.HomeNoPlayback);
                    device.HomeNoPlayback = "true";
                }
                // devicechannel values set here: '3' when channel 1 is split in two, '4' when
                // channel 0 is split, '333' for a three-channel device without that split, '8' or
                // '444' under preview and playback version 2, and '5' later in checkIndex.
                if (cap.splitCh1To2 && !device.isTriocular()) {
                    ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "devicechannel", "3");
                    device.setTriocular(true);
                }

                if (cap.splitCh0To2 && !device.isFakeFour()) {
                    ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "devicechannel", "4");
                    device.setFakeFour(true);
                } else if (!cap.splitCh0To2 && device.getChannelSize() == 3
                        && !device.isRealTriocular()) {
                    ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "devicechannel", "333");
                    device.setRealTriocular(true);
                }
                // Both versions must be 2. Then a split of channels 0 to 3 sets the eight-channel
                // flag; otherwise the device is marked real four-channel, and that attribute is
                // uploaded on each capability reply.
                if (cap.PreviewVersion == 2 && cap.PlaybackVersion == 2) {
                    if (cap.splitCh0123To2) {
                        if(!device.isFakeEight()) {
                            ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "devicechannel", "8");
                            device.setFakeEight(true);
                        }

                    } else {
                        ErpServerApi.addAttr5New(mContext, did, "devicechannel", "444");
                        device.setRealFour(true);
                    }
                }
                // Only preview versions 1 and 4 are stored; other values leave the device as it
                // is.
                if (cap.PreviewVersion == 1 || cap.PreviewVersion == 4) {
                    ErpServerApi.addAttr5New(mContext, did, "PreviewVersion", cap.PreviewVersion + "");
                    device.PreviewVersion = cap.PreviewVersion;
                }
                if (cap.ConfigVersion == 2) {
                    ErpServerApi.addAttr5New(mContext, did, "ConfigVersion", cap.ConfigVersion + "");
                    device.ConfigVersion = cap.ConfigVersion;
                    if (cap.isLowPower && !cap.AOV) {
                        jumpLowPowerSet = true;
                    }
                }
                if (cap.P6SMessageV2) {
                    ErpServerApi.addAttr5New(mContext, did, "P6SMessageV2", String.valueOf(cap.P6SMessageV2));
                }
                if (cap.CloudCardSupport != device.CloudCardSupport) {
                    ErpServerApi.addAttr5New(mContext, did, "CloudCard", cap.CloudCardSupport + "");
                    device.CloudCardSupport = cap.CloudCardSupport;
                }

                // Skips an empty channel value and uploads CloudMaxChannel only when it differs
                // from the stored one.
                if (!TextUtils.isEmpty(cap.CloudStorage_Channel) && !cap.CloudStorage_Channel.equals(device.getCloudStorageChannel())) {
                    ErpServerApi.addAttr5New(mContext, did, "CloudMaxChannel", cap.CloudStorage_Channel);
                    device.setCloudStorageChannel(cap.CloudStorage_Channel);
                }
            }
        });
        index++;
        CmdConnect ccp = new CmdConnect(mCmdManager);
        // Basic info reply. A null channel returns false and leaves index unchanged. Otherwise it
        // marks the device online in both status fields, stores the type and channel count, then
        // counts down index. The channel must be a decimal string, since it goes through
        // Integer.parseInt.
        ccp.getInfo(did, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String channel = intent.getStringExtra("channel");
                String dev_type = intent.getStringExtra("dev_type");
                if (channel == null) {
                    return false;
                }
                DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
                device.setServerStatus(1);
                device.setStatus(1);
                device.setAttr5DevType(dev_type);
                device.setChannelSize(Integer.parseInt(channel));
                checkIndex();
                return true;
            }
        });
        // Network card reply picks the MAC type and then chains getNetCfg, so netcardMode is set
        // before the config callback reads it.
        ccp.getNetcardInfo(did, new CmdDevNetcardInfoCallback() {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String netcardInfo = intent.getStringExtra("netcardType");
                if (netcardInfo.equals("wifi")) {
                    netcardMode = "wireless";
                } else {
                    netcardMode = "wire";
                }
                getNetCfg(did);
                return true;
            }
        });
        initCap();
        // Opens the loading dialog; checkDismissCommonDialog and checkDialog close it later, once
        // their counters allow.
        showCommonDialog();
        boolean isShowTips = intent.getBooleanExtra("show", false);
        // An ICCID passed in this extra can let checkOEM skip the 4G card query.
        mIccid = intent.getStringExtra("iccid");
        checkOEM(mIccid);
        tv_nikename_home = findViewById(R.id.tv_nikename_home);
        tv_nikename_bedroom = findViewById(R.id.tv_nikename_bedroom);
        tv_nikename_drawing_room = findViewById(R.id.tv_nikename_drawing_room);
        tv_nikename_drawing_office = findViewById(R.id.tv_nikename_drawing_office);
        tv_nikename_drawing_balcony = findViewById(R.id.tv_nikename_drawing_balcony);
        tv_nikename_drawing_study_room = findViewById(R.id.tv_nikename_drawing_study_room);
        edit_nikename = findViewById(R.id.edit_nikename);
        // Filters emoji as the user types a name.
        edit_nikename.addTextChangedListener(new FilterEmojiTextWatcher(this));
        btn_success_confirm = findViewById(R.id.btn_success_confirm);
        btn_success_cancel = findViewById(R.id.btn_success_cancel);
        tv_tips = findViewById(R.id.tv_tips);
        if (isShowTips) {
            tv_tips.setVisibility(View.VISIBLE);
        } else {
            tv_tips.setVisibility(View.GONE);
        }
        //获取p6能力
        isGetUUID = false;
        // isGetUUID was reset just before this request, so checkDialog waits for its reply.
        getUUID();
        refreshDevice();
    }

    /**
     * ADS配网成功刷新列表
     */
    protected void refreshDevice() {
        // Broadcasts FIND_DEVICE with the DID, so receivers can reload this device.
        Intent i = new Intent();
        i.putExtra("DID", did);
        i.setAction("com.welteren.gcd10000.FIND_DEVICE");
        MyApplication.app.sendBroadcast(i);
    }

    /**
     * Called from the capability callback after isCloudCardSupport is set, because the cloud
     * decision here reads it. It fetches the device-info XML, stores its JSON form, and, when
     * cloud checks apply, starts two lookups tracked by indexDialog.
     */
    private void getDeviceInfo() {
        dialogIndex++;
        CmdInfo info = new CmdInfo(mCmdManager);
        info.getDeviceInfoXml(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String request, Intent data) {
                // The raw XML goes to FList.paseCgi. The JSON form is stored on the server
                // Base64-encoded: added when the device has none yet, replaced after that.
                FList.paseCgi(mContext, did, request);
                String json = ModelConverter.xmlToJson(request);
                if (!TextUtils.isEmpty(json)) {
                    if (TextUtils.isEmpty(device.deviceInfoCGI)) {
                        ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "deviceInfoCGI", Base64Util.encode(json.getBytes()));
                    } else {
                        ErpServerApi.replaceAttrNew(AddDeviceSuccessEditNameActivity.this, did, "deviceInfoCGI", Base64Util.encode(json.getBytes()));
                    }
                    device.deviceInfoCGI = json;
                }
                // Cloud lookups run only with non-empty JSON, and only when the device supports
                // cloud cards or, off the American server, algorithmWarehouse is not 'true'.
                // Otherwise the button falls back to 'complete'.
                if ((isCloudCardSupport || !ErpCustom.isServerAmerica() && !"true".equals(device.algorithmWarehouse)) && ((!TextUtils.isEmpty(json)))) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(json, DeviceInfoCGI.class);
                    // boardType is read as a decimal number and written in hex; for example '255'
                    // gives 'ff'. That whole string (0 to its length) passes through
                    // StringParseUtils.toUpperCase and gets a '0x' prefix.
                    int hexType = Integer.parseInt(deviceInfoCGI.boardType);
                    String hexTypeStr = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(hexType), 0, Integer.toHexString(hexType).length());
                    // Starting at 0 moves indexDialog off -1. This +1 and the one before
                    // getObsList mean the button is set only after both lookups have answered,
                    // whether they succeed or fail.
                    indexDialog = 0;
                    if (!TextUtils.isEmpty(hexTypeStr) && hexTypeStr.startsWith("0x")) {
                        indexDialog += 1;
                        // Europe and YL servers use their own display-store query. Both paths
                        // parse the response into the display cloud settings and count down
                        // indexDialog on success or failure.
                        if (ErpCustom.isServerEuropeOrYL()) {
                            ObsServerApi.queryEuropeDisplayStore(mContext, did, hexTypeStr.toString(), new EasyCallBack() {
                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.e("displayStore", "onSuccess:" + response);
                                    DeviceUtils.parseDisplayCloud(ObsJsonParser.parseObsDisplay(response));
                                    indexDialog -= 1;
                                    checkDialog();
                                }

                                @Override
                                public boolean onFail(int errorNo, String strMsg) {
                                    indexDialog -= 1;
                                    checkDialog();
                                    return true;
                                }
                            });

                        } else {
                            ObsApi.displayStore(did, hexTypeStr.toString(), new EasyCallBack() {
                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.e("displayStore", "onSuccess:" + response);
                                    DeviceUtils.parseDisplayCloud(ObsJsonParser.parseObsDisplay(response));
                                    indexDialog -= 1;
                                    checkDialog();
                                }

                                @Override
                                public boolean onFail(int errorNo, String strMsg) {
                                    indexDialog -= 1;
                                    checkDialog();
                                    return true;
                                }
                            });
                        }
                        indexDialog += 1;
                        getObsList(did);
                    } else {
                        setNoGoObsView();
                    }
                } else {
                    setNoGoObsView();
                }
                return true;
            }

            // A status reply or timeout ends the info step without cloud lookups: it frees one
            // dialog slot and shows 'complete'.
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent data) {
                setNoGoObsView();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                setNoGoObsView();
            }
        });
    }

    /**
     * 针对迪拜某个机型需求，添加配网成功后，多一条PUT  /System/DIYMode操作
     */
    private void checkDiyModeForDuBai(DEV_CAP cap) {
        // Acts only for country code 'AE' (case ignored) on devices with both DIYMode and
        // StreamBandWidth. The request is the PUT line, an empty line made by two CRLFs, then the
        // XML from getDIYModeRequest(1). Its replies are only logged.
        String countryCode = SharedPreferenceUtil.getCurCountry(getApplicationContext()).getCountryCode();
        if (countryCode != null && countryCode.equalsIgnoreCase("AE")) {
            if (cap.DIYMode && cap.StreamBandWidth) {
                String xml = PUT_DIY_MODE + "\r\n\r\n" +
                        PutXMLString.getDIYModeRequest(1);
                DevicesManage.getInstance().cmd902WithCallback(did, xml, new CmdOriginCallback() {
                    @Override
                    protected boolean onResult(String request) {
                        Log.d(TAG, "onResult: " + request);
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status) {
                        if (status != null && status.requestURL.equals("/System/DIYMode")) {
                            Log.d(TAG, "onResponseStatus: requestURL=" + status.requestURL + ",statusCode=" + status.statusCode);
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        Log.d(TAG, "onTimeOut: ");
                        super.onTimeOut();
                    }
                });
            }
        }
    }

    /**
     * Frees one dialog slot and shows 'complete' with cancel visible, the same end state as
     * checkDialog's non-cloud branch.
     */
    private void setNoGoObsView() {
        checkDismissCommonDialog();
        //没能力进云直接就是完成
        btn_success_confirm.setText(getResources().getString(R.string.face_tailoring_complete));
        btn_success_cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses only when the counter drops to exactly 0. For example, with the info XML and card
     * query both pending it goes 2, 1, 0 and closes on the second reply.
     */
    private void checkDismissCommonDialog() {
        dialogIndex--;
        if (dialogIndex == 0) {
            dismissCommonDialog();
        }
    }

    /**
     * Once both replies are in, a three-channel device whose channel 0 is not split but whose
     * channels 1 and 2 are split gets devicechannel '5'. Nothing happens if mCap or device is
     * null.
     */
    private void checkIndex() {
        index--;
        if (index == 0) {
            if (mCap != null && device != null && !mCap.splitCh0To2 && device.getChannelSize() == 3
                    && mCap.splitCh12To2) {
                ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "devicechannel", "5");
                device.setFive(true);
            }
        }
    }

    /**
     * Whichever comes last, the final lookup or the UUID reply, triggers the label. Because &&
     * binds tighter, cloud-card support alone gives 'next' with cancel hidden; this matches the
     * route goBackSuccess takes. Otherwise it shows 'complete' with cancel. At -1 no lookups were
     * started, so it only closes the dialog.
     */
    private void checkDialog() {
        if (indexDialog == 0 && isGetUUID) {
            dismissCommonDialog();
            if (isCloudCardSupport || !("true".equals(device.algorithmWarehouse)) && ((!ErpCustom.isServerAmerica()) && (enablePush || isGoObs()))) {
                btn_success_confirm.setText(getResources().getString(R.string.next));
                btn_success_cancel.setVisibility(View.INVISIBLE);
            } else {
                btn_success_confirm.setText(getResources().getString(R.string.face_tailoring_complete));
                btn_success_cancel.setVisibility(View.VISIBLE);
            }
        } else if (indexDialog == -1) {
            dismissCommonDialog();
        }
    }

    /**
     * An ICCID that is non-empty, not 'OEM' and contains 'A9' skips the 4G card query and only
     * logs the success event; otherwise the query takes a dialog slot.
     */
    private void checkOEM(String iccid) {
        if (!TextUtils.isEmpty(iccid) && !"OEM".equalsIgnoreCase(iccid) && iccid.contains("A9")) {
            adsScanResultClickEventSuccess();
            return;
        }
        dialogIndex++;
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        cmd4GCardInfo.get4GCardInfo(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String request, Intent data) {
                checkDismissCommonDialog();
                Card4GInfo card4GInfo = EasyGson.fromXml(request, Card4GInfo.class);
                String iccid = card4GInfo.iccid;
                String imei = card4GInfo.imei;
                String cardworkmode = card4GInfo.cardWorkMode;
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                // 'No Sim Card' counts as no ICCID. Each non-empty field is saved on the device
                // and uploaded as its own attribute.
                if (!TextUtils.isEmpty(iccid) && !iccid.equalsIgnoreCase("No Sim Card")) {
                    deviceInfo.iccid = iccid;
                    ErpServerApi.addAttr5New(mContext, did, "iccid", iccid);
                }
                if (!TextUtils.isEmpty(imei)) {
                    deviceInfo.imei = imei;
                    ErpServerApi.addAttr5New(mContext, did, "imei", imei);
                }
                if (!TextUtils.isEmpty(cardworkmode)) {
                    deviceInfo.cardworkmode = cardworkmode;
                    ErpServerApi.addAttr5New(mContext, did, "cardworkmode", cardworkmode);
                }
                adsScanResultClickEventSuccess();
                return true;
            }

            // A status reply frees the dialog slot but, unlike success and timeout, logs no
            // success event.
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent data) {
                checkDismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkDismissCommonDialog();
                adsScanResultClickEventSuccess();
            }
        });
    }

    /**
     * The event needs both referButton and addType from the intent; if either is missing, nothing
     * is logged.
     */
    private void adsScanResultClickEventSuccess() {
        if (referButton != null && addType != null) {
            AddDeviceEventUtil.adsScanResultClickEventSuccess(device, "", referButton, scanType, addType, startTime);
        }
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
        btn_success_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_success_cancel:
                goBackSuccess();
                break;
            case R.id.btn_success_confirm:
                // An empty name falls back to the middle part of the DID from DIDUtils. A name
                // that fails isOSDLengthMax with limit 20 stops here with a toast.
                nickName = edit_nikename.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    nickName = DIDUtils.getDidMiddleNumber(did);
                }
                if (CommonUtils.isOSDLengthMax(nickName, 20)) {
                    ToastUtil.showToast(AddDeviceSuccessEditNameActivity.this, getString(R.string.OSD_name_too_long));
                    return;
                }
                // Logs the 'next' click only when the cloud path will follow, using the same
                // condition as the button label.
                if (isCloudCardSupport || !"true".equals(device.algorithmWarehouse) && !ErpCustom.isServerAmerica() && (enablePush || isGoObs())) {
                    if (edit_nikename != null && edit_nikename.getText() != null) {
                        AddDeviceEventUtil.adsSuccessClickEvent(device, "下一步", scanType, addType, edit_nikename.getText().toString());
                    } else {
                        AddDeviceEventUtil.adsSuccessClickEvent(device, "下一步", scanType, addType, "");
                    }
                }
                // Alias filtering comes after the length check and the event, so the event records
                // the raw text from the box.
                nickName = UserUtil.filterAlias(nickName);
                showCommonDialog();
                editDevice(did, device.getUsername(), device.getPassword(), nickName);
                break;

            case R.id.tv_nikename_bedroom:
            case R.id.tv_nikename_home:
            case R.id.tv_nikename_drawing_room:
            case R.id.tv_nikename_drawing_office:
            case R.id.tv_nikename_drawing_balcony:
            case R.id.tv_nikename_drawing_study_room:
                // The first tap selects a chip and copies its text. Tapping another chip moves the
                // selection. Tapping the same chip again flips its selected state and clears the
                // text box.
                if (select_nike_name == null) {
                    select_nike_name = (TextView) v;
                    select_nike_name.setSelected(true);
                    edit_nikename.setText(select_nike_name.getText().toString());
                } else if (!select_nike_name.equals(v)) {
                    select_nike_name.setSelected(false);
                    select_nike_name = (TextView) v;
                    select_nike_name.setSelected(true);
                    edit_nikename.setText(select_nike_name.getText().toString());
                } else {
                    select_nike_name.setSelected(!select_nike_name.isSelected());
                    edit_nikename.setText("");
                }
                break;
        }
    }

    /**
     * Sends the new name with the existing credentials. On success it updates FList using the
     * nickName field and routes on; on failure it closes the dialog and writes a local log, so the
     * user stays on this screen.
     */
    private void editDevice(String did, String username, String password, String nickName) {
        DeviceHttp.modifyDevice(mContext, did, username, password, nickName, null, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                dismissCommonDialog();
                FList.getInstance().setDevNewInfo(
                        device.getDid(),
                        AddDeviceSuccessEditNameActivity.this.nickName,
                        device.getUsername(),
                        device.getPassword());
                goBackSuccess();
            }

            @Override
            public boolean onFail(int errorNo, String strMsg) {
                dismissCommonDialog();
                LocalLogUtil.writeLog(AddDeviceSuccessEditNameActivity.this, "Edit Name error status:" + errorNo
                        + "  msg:" + strMsg);
                return true;
            }
        });
    }

    /**
     * @description 更新首页在线数据的
     */
    private void updateAddDeviceSuccessInfo() {
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.putExtra("iccid", mIccid);
        intent.setAction(ADD_DEVICE_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * On the American server with isNetwork, it opens the alarm guide when push is enabled,
     * otherwise the human guide, and does not finish this screen. Otherwise the non-cloud case
     * returns to MainActivity with CLEAR_TOP, shows GuideHomeActivity only the first time (tracked
     * by the isShowGuide preference) and finishes. The cloud case opens AddDeviceObsGuideActivity
     * with the collected values.
     */
    private void goBackSuccess() {
        if (ErpCustom.isServerAmerica() && isNetwork) {
            if (enablePush) {
                Intent intent = new Intent(this, GuideAlarmActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, GuideHumanActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
            }
        } else {
            // This is the exact negation of the 'next' condition in checkDialog, so the button
            // label matches the screen the user reaches.
            if (!isCloudCardSupport && ("true".equals(device.algorithmWarehouse) || ErpCustom.isServerAmerica() || (!enablePush && !isGoObs()))) {
                updateAddDeviceSuccessInfo();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (!SharedPreferenceUtil.getBoolean(mContext, "isShowGuide")) {
                    SharedPreferenceUtil.putBoolean(mContext, "isShowGuide", true);
                    Intent intent1 = new Intent(this, GuideHomeActivity.class);
                    intent1.putExtra("did", did);
                    startActivity(intent1);
                }
                finish();
            } else {
                Intent intent = new Intent(this, AddDeviceObsGuideActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("enablePush", enablePush);
                intent.putExtra("mIccid", mIccid);
                intent.putExtra("isGoObs", isGoObs());
                intent.putExtra("nickName", nickName);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Requires that cloud is shown for the device, then either a China server, no known ICCID, or
     * a device that is not a cloud card. The fetched plan's type must be 162 or at least 164; for
     * example, type 163 or no plan gives false.
     */
    private boolean isGoObs() {
        if (isShowCloud(device)) {
            if (ErpCustom.isServerChina() ||
                    (TextUtils.isEmpty(mIccid) && TextUtils.isEmpty(device.iccid)) ||
                    !DeviceUtils.isCloudCard(device)
            ) {
                if (planBean != null && (planBean.getType() == 162 || planBean.getType() >= 164)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * China and Singapore need cloud support from capabilities, ObsServerApi.isObs and a non-Link
     * UID. Europe/YL and America accept a Link UID or cloud support, plus a configured store host.
     * Any other server gives false.
     */
    public boolean isShowCloud(DeviceInfo deviceInfo) {
        boolean showCloud = false;
        if (ErpCustom.isServerChina() || ErpCustom.isServerSgp()) {
            showCloud = DeviceUtils.getSupportCloudByCap(cloudCap, deviceInfo) && ObsServerApi.isObs && !LinkDeviceType.isLinkUid(deviceInfo.getDid());
        } else if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            showCloud = (LinkDeviceType.isLinkUid(deviceInfo.getDid()) || DeviceUtils.getSupportCloudByCap(cloudCap, deviceInfo)) && !TextUtils.isEmpty(ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE);
        }
        return showCloud;
    }

    /**
     * Runs only when the result is 'ok' and netcardMode is known. Each list entry overwrites
     * device.mac and uploads it, and an entry of the other type gives an empty MAC, so the value
     * left is the last entry's.
     */
    private void getNetCfg(String deviceId) {
        CmdConnect ccp = new CmdConnect(mCmdManager);
        ccp.getNetCfg(deviceId, new CmdDevNetCfgCallback() {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String result = intent.getStringExtra("result");
                String netCardMode = netcardMode;
                String mac = "";
                if ("ok".equals(result) && !TextUtils.isEmpty(netCardMode)) {
                    @SuppressWarnings("unchecked")
                    List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                    if (list == null) {
                        return true;
                    }
                    for (NetworkVO vo : list) {
                        mac = "";
                        if ("wireless".equals(netCardMode)) {
                            if ("wireless".equals(vo.getType())) {
                                mac = vo.getMac();
                            }
                        } else {
                            if ("wire".equals(vo.getType())) {
                                mac = vo.getMac();
                            }
                        }
                        if (device != null)
                            device.mac = mac;
                        ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "mac", mac);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Looks for the P2P entry with id '1'. Its uuid is uploaded as uuidpush and turns on
     * enablePush if it contains '#'. A reply for another device ID is skipped, but each of the
     * three outcomes sets isGetUUID and calls checkDialog.
     */
    protected void getUUID() {
        CmdSub sub = new CmdSub(mCmdManager);
        sub.getUUID(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String request, Intent data) {
                String responsePushDeviceId = data.getStringExtra("deviceId");
                if (responsePushDeviceId.equals(did)) {
                    List<P2PV2> list = XmlUtils.parseP2p(request);
                    P2PV2 pushP2pV2 = null;
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        P2PV2 p2p = list.get(i);
                        if ("1".equals(p2p.id)) {
                            pushP2pV2 = list.get(i);
                            break;
                        }
                    }
                    if (pushP2pV2 != null && pushP2pV2.uuid != null) {
                        if (pushP2pV2.uuid.contains("#")) {
                            enablePush = true;
                        }
                        ErpServerApi.addAttr5New(AddDeviceSuccessEditNameActivity.this, did, "uuidpush", pushP2pV2.uuid);
                    }
                }
                isGetUUID = true;
                checkDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                isGetUUID = true;
                checkDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent data) {
                isGetUUID = true;
                checkDialog();
                return true;
            }
        });
    }

    /**
     * Asks for the purchased storage plans of this DID. Europe/YL and America use the sale host
     * through EasyHttp; other servers use ObsHttp. Only the first plan is kept, and both outcomes
     * count down indexDialog.
     */
    private void getObsList(String did) {
        Map<String, Object> content = new HashMap<>();
        content.put("dids", did);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                List<ObsPlanBean> packageList = ObsParser.parseObsPlanBeanByAdd(response);
                if (packageList != null && packageList.size() > 0) {
                    planBean = packageList.get(0);
                }
                indexDialog -= 1;
                checkDialog();
            }

            @Override
            public boolean onFail(int errorNo, String strMsg) {
                indexDialog -= 1;
                checkDialog();
                return true;
            }
        };
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            EasyHttp.getInstance().get(this, ObsHttp.getObsSaleUrl("/api/v1/storages/get-device-buy"), content, easyCallBack);
        } else {
            ObsHttp.getInstance().get("/api/v1/storages/get-device-buy", content, easyCallBack);
        }
    }

    //CAP 能力
    private void initCap() {
        // Stores the upgrade and message flags on the device and sets cloudCap.
        // Boolean.parseBoolean gives true only for 'true' in any letter case, so null or other
        // text leaves it false. AI capabilities are fetched below with no callback.
        DeviceCapCallback callback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (cap != null && deviceInfo != null) {
                    deviceInfo.isUpgrade = cap.OneKey;
                    deviceInfo.P6SMessageV2 = cap.P6SMessageV2 + "";
                    deviceInfo.P6SOperations = cap.P6SOperations + "";
                    try {
                        cloudCap = Boolean.parseBoolean(cap.CloudStorage_Support);
                    } catch (Exception e) {
                    }
                }
            }
        };
        DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(did, mCmdManager, mCmdHandler, callback);
        DeviceCapManager.INSTANCE.getAiCap(did, mCmdManager, mCmdHandler, null);
    }


    /**
     * The page-start event here is paired with the page-end event in onPause, under the same page
     * name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        QtInitConfig.getInstance().onPageStart("home_ads_succeed_pg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("home_ads_succeed_pg");
    }

}
