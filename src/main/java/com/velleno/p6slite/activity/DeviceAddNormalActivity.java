/*
 * Adds a camera from an ID, account, password and nickname, which can be typed or prefilled from a
 * QR code, a DID extra or a LAN search. It then polls the device, authenticates it, registers it
 * with the server or the local database, and collects device details before a success dialog
 * routes the user on. In cloud mode onClick either hands a SIM device to ConnectDeviceV2Controller
 * or looks up the host and starts a polling Timer; in local mode it only polls. The Timer and the
 * broadcast receiver react to device state and auth results, which lead to addByQuery, the
 * bind-config path or a local database insert, and each of these ends in subDevice. subDevice
 * starts several device commands: their callbacks count down the shared index field, while
 * getDeviceInfo and getUUID drive indexDialog and isGetUUID, which checkDialog waits on before
 * showing the success dialog.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV2Controller;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV3Controller;
import com.velleno.p6slite.activity.controller.subscribe.CmdSub;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.guide.GuideHomeActivity;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.system.CmdDeviceBindConfig;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.interfaces.AddDeviceCallback;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.BindDeviceCallback;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.DeviceEncryptCallback;
import com.velleno.p6slite.interfaces.DeviceEncryptHostCallback;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.mall.dialog.AddSuccessDialog;
import com.velleno.p6slite.mall.interfaces.AlgoPayCallback;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.BindConfig;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PreSaleStatusInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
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
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save button, the LAN search button and the password eye; the
 * nickname tags get their own listeners in clickNicknameTag. Most fields below are written by
 * asynchronous callbacks and read by later steps of the same add attempt, so dev_uid, loginMode
 * and mIccid must keep the values captured by checkInput and initData while an add is running.
 */
public class DeviceAddNormalActivity extends BaseActivity implements View.OnClickListener {
    public static final String PUT_DIY_MODE = "PUT /System/DIYMode";
    private final static String TAG = "DeviceAddNormalActivity";
    /**
     * Message codes for handler: ADD_PREPARE opens the connecting dialog and arms the 30-second
     * auto-dismiss, ADD_FINISHED closes that dialog, and CONN_FAIL is sent from the polling Timer
     * once it has passed CHECK_MAX_COUNT status checks.
     */
    private static final int ADD_PREPARE = 100;
    private static final int ADD_FINISHED = 120;
    private static final int CONN_FAIL = 130;//设备链接倒计时
    /**
     * Static and public, so every instance shares one value. checkDevStatus overwrites it with 2,
     * or with 1 for low-power devices, before it schedules a Timer. The Timer fails when
     * connDevCount exceeds this value, so 2 means two status checks and failure on the third tick.
     */
    public static int CHECK_MAX_COUNT = 2;//默认是2次
    private EditText etNickname;
    private EditText etID;
    private EditText etUsername;
    private EditText etPassword;
    private String dev_nickname;
    private String dev_uid;
    private String view_acc;
    private String view_pwd;
    private SharedPreferences session;
    private String loginMode;
    private ImageView ivEye;
    private LinearLayout ivEyeLayout;
    private boolean pwdVisiable = false;
    private AddSuccessDialog mAddSuccessDialog;
    private Dialog exitDialog;
    private ObsPlanBean planBean;
    private Timer checkTimer;
    /**
     * Counts Timer ticks in the current polling run. It is zeroed together with cancelling a
     * non-null checkTimer in onClick and queryHost, just before checkDevStatus starts a new Timer.
     */
    private int connDevCount = 0;
    private AlgoMallInfo mAlgoMallInfo;
    private UpgradeController mUpgradeController;
    private DevSubManager subManager;
    /**
     * Can arrive as an intent extra and be replaced by a V2 or V3 QR code. When it is non-empty
     * and IsExternalCard is false, cloud mode takes the 4G connect path and CONN_FAIL takes the 4G
     * branch.
     */
    private String mIccid;
    /**
     * Both values are copied onto the DeviceInfo only when qrCode is non-empty. mDevType stays ""
     * and mV3NetType stays -1 for V1 and V2 codes.
     */
    private String mDevType = "";//二维码中解析出来的数据
    private int mV3NetType = -1;//二维码中解析出来的数据
    private boolean IsExternalCard = false; //是否是外置卡

    /**
     * Set when a RET_AUTH broadcast for this DID reports "WeakPassword". It is copied onto the
     * DeviceInfo in authV2, addByQuery and addByEncrypt, and the success dialog's confirm handler
     * reads it back to choose AddDeviceSuccessActivity.
     */
    private boolean isWeakPassword = false;

    /**
     * mCap, index and info work together in checkIndex. index counts the subDevice requests still
     * outstanding, mCap and info are filled by the capability and channel callbacks, and the
     * channel-split attributes are written when index drops to zero.
     */
    private DEV_CAP mCap;
    private int index = 0;
    private DeviceInfo info;

    /**
     * Holds the raw "DeviceShared" extra of the latest RET_AUTH for this DID, and mAutoBind below
     * holds "AutoBind". Every use compares them with "1", so null or any other value counts as
     * off.
     */
    private String deviceShared;

    private String mAutoBind;

    /**
     * Filled by initCap from the capability's CloudStorage_Support text and passed to
     * DeviceUtils.getSupportCloudByCap in isShowCloud.
     */
    private boolean cloudCap = false;

    private boolean is4GDeviceOffline;
    /**
     * Host name returned by queryHost, kept whatever the response code. A non-empty value makes
     * the shared-device branch, CONN_FAIL and the 4G offline dialog show showHasHostDialog instead
     * of going on with the add.
     */
    private String mHostName;

    /**
     * Raw QR text from the intent. When non-empty it is decoded in initData and later stored on
     * the server under the V3QRCodeInfo attribute.
     */
    private String qrCode;
    /**
     * Device info XML saved by getDeviceInfo. checkDialog passes it to FList.paseCgi to decide
     * whether the algorithm store path applies.
     */
    private String deviceInfoXml;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_nomal;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_device_manual);
        etNickname = (EditText) findViewById(R.id.add_normal_nickname);
        etID = (EditText) findViewById(R.id.add_normal_uid);
        etUsername = (EditText) findViewById(R.id.add_normal_username);
        etPassword = (EditText) findViewById(R.id.add_normal_password);
        ivEye = (ImageView) findViewById(R.id.login_iv_eye);
        ivEyeLayout = (LinearLayout) findViewById(R.id.login_pwd_eye);
        ivEyeLayout.setOnClickListener(this);
        // Filters emoji while the nickname is typed; checkInput also runs UserUtil.filterAlias
        // when the form is saved.
        etNickname.addTextChangedListener(new FilterEmojiTextWatcher(this));
        // Runs after the views are looked up because it writes the DID, account and nickname into
        // them.
        initData();
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.device_add_normal_save_btn).setOnClickListener(this);
        findViewById(R.id.lan_add_btn).setOnClickListener(this);
        // Each tag fills the nickname with a fixed string resource and marks itself as the
        // selected tag.
        clickNicknameTag(R.id.device_nickname_home, R.string.response_home);
        clickNicknameTag(R.id.device_nickname_drawing_room, R.string.response_livingroom);
        clickNicknameTag(R.id.device_nickname_bedroom, R.string.response_bedroom);
        clickNicknameTag(R.id.device_nickname_study_room, R.string.response_study);
        clickNicknameTag(R.id.device_nickname_office, R.string.response_office);
        clickNicknameTag(R.id.device_nickname_door, R.string.device_nickname_door);
        clickNicknameTag(R.id.device_nickname_meeting_room, R.string.device_nickname_meeting_room);
        clickNicknameTag(R.id.device_nickname_front_desk, R.string.device_nickname_front_desk);
    }

    /**
     * setText(int) loads the string resource tagId into the nickname field and replaces anything
     * typed. Both tag rows are cleared first so the clicked tag is the one left selected; typing
     * in the field later does not clear that mark.
     */
    private void clickNicknameTag(int resId, final int tagId) {
        final View selView = findViewById(resId);
        selView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前view设为选中，其它设为未选中
                ViewGroup viewGroup = findViewById(R.id.device_nickname_layout_up);
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    viewGroup.getChildAt(i).setSelected(false);
                }
                viewGroup = findViewById(R.id.device_nickname_layout_down);
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    viewGroup.getChildAt(i).setSelected(false);
                }
                etNickname.setText(tagId);
                selView.setSelected(true);
            }
        });
    }

    /**
     * A scanned QR code takes priority over a DID extra; with neither, the fields stay empty.
     * loginMode comes from the default preferences at key cloud_local, and the save button acts
     * only for "cloud" or "localLogin".
     */
    private void initData() {
        mIccid = getIntent().getStringExtra("iccid");
        qrCode = getIntent().getStringExtra("qrCode");
        String did = getIntent().getStringExtra("DID");
        IsExternalCard = getIntent().getBooleanExtra("IsExternalCard", false);
        if (!TextUtils.isEmpty(qrCode)) {
            parseQrCode(qrCode);
        } else if (!TextUtils.isEmpty(did)) {
            // A DID extra holding a comma list keeps its first element, so "ABC123,XYZ" puts
            // "ABC123" into the ID field.
            if (did.contains(",")) {
                String[] split = did.split(",");
                did = split[0];
            }
            etID.setText(did);
            etUsername.setText("admin");
            etNickname.setText(DIDUtils.getDidMiddleNumber(did));
        }

        session = PreferenceManager.getDefaultSharedPreferences(this);
        loginMode = session.getString("cloud_local", "");
    }

    /**
     * QrCodeHandler.decode calls one of three callbacks according to the QR version. Each fills
     * the ID, sets the account to admin and derives a nickname from the DID. V2 also replaces
     * mIccid, and V3 also maps dType through ConnectDeviceV3Controller.getDType and keeps the
     * network type. A V1 code leaves any iccid extra from the intent in place.
     */
    private void parseQrCode(String qrCode) {
        QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
            @Override
            public void onV1(String did) {
                etID.setText(did);
                //account
                etUsername.setText("admin");
                //dev_nickname
                etNickname.setText(DIDUtils.getDidMiddleNumber(did));
            }

            @Override
            public void onV2(String sourceData, String did, String iccid) {
                mIccid = iccid;
                etID.setText(did);
                //account
                etUsername.setText("admin");
                //dev_nickname
                etNickname.setText(DIDUtils.getDidMiddleNumber(did));
            }

            @Override
            public void onV3(String sourceQrData, String did, String dType, int type, String iccid) {
                etID.setText(did);
                //account
                etUsername.setText("admin");
                //dev_nickname
                etNickname.setText(DIDUtils.getDidMiddleNumber(did));

                mIccid = iccid;
                mDevType = ConnectDeviceV3Controller.getDType(dType);
                mV3NetType = type;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble.isFastDoubleClick reports as too fast return without doing
        // anything.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.device_add_normal_save_btn) {
            // checkInput fills dev_uid, dev_nickname, view_acc and view_pwd, and the later steps
            // of the add read these fields.
            if (checkInput()) {
                if ("cloud".equals(loginMode)) {
                    // A SIM device with an internal card is connected over 4G by
                    // ConnectDeviceV2Controller, which receives the shared exitDialog and command
                    // handler. Other cloud adds look up the current host first and then poll the
                    // device.
                    if (!TextUtils.isEmpty(mIccid) && !IsExternalCard) {
                        showDeviceConnectDialog();
                        new ConnectDeviceV2Controller(this, mCmdManager, exitDialog, mCmdHandler).connect4G(qrCode, dev_uid, mIccid);
                    } else {
                        handler.sendEmptyMessage(ADD_PREPARE);
                        queryHost(dev_uid);
                    }
                } else if ("localLogin".equals(loginMode)) {
                    // Local login skips the host lookup and goes straight to polling.
                    handler.sendEmptyMessage(ADD_PREPARE);
                    // checkDevStatus schedules a Timer only when checkTimer is null, so an earlier
                    // Timer is cancelled and cleared here and its tick count restarted.
                    if (checkTimer != null) {
                        connDevCount = 0;
                        checkTimer.cancel();
                        checkTimer = null;
                    }
                    checkDevStatus(dev_uid);
                }
            }
        } else if (id == R.id.lan_add_btn) {
            // Request code 102 is matched in onActivityResult, which fills the form from the LAN
            // search result.
            startActivityForResult(new Intent(mContext, DeviceLanSearchActivity.class), 102);
        } else if (id == R.id.login_pwd_eye) {//点击显示除密码
            pwdVisiable = !pwdVisiable;
            ivEye.setSelected(pwdVisiable);
            // Switching the transformation method toggles between plain and masked text; the
            // cursor is then moved back to the end of the password.
            if (pwdVisiable) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * Request 101 is checked before resultCode, so it is handled for any result as long as data is
     * present, and it acts only when pay_status is true. After a payment an upgrade can take over:
     * initUpgradeInfo must have reported an available upgrade, the mall info must flag isUpgrade
     * 1, and the device must not report algorithmWarehouse "true". If clickUpgrade returns true
     * the method stops there; otherwise it goes on to jumpBack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            boolean payStatus = data.getBooleanExtra("pay_status", false);
            DeviceInfo deviceInfo = FList.getInstance().getDevice(dev_uid);
            if (payStatus) {
                if (isUpgradeInit && mHasUpgrade && mAlgoMallInfo != null && mAlgoMallInfo.data != null) {
                    if (1 == mAlgoMallInfo.data.isUpgrade) {
                        if (deviceInfo != null) {
                            if (!"true".equals(deviceInfo.algorithmWarehouse)) {
                                // mUpgradeController is set before its callback can mark
                                // isUpgradeInit, so it is non-null whenever this line runs.
                                if (mUpgradeController.clickUpgrade()) return;
                            }
                        }
                    }
                }

                jumpBack(dev_uid);
            }
        } else if (resultCode == RESULT_OK) {
            // The LAN search returns a DID. The nickname here comes from DeviceUtils.getDidNumber,
            // unlike the getDidMiddleNumber used for QR and intent DIDs.
            if (requestCode == 102) {
                String did = data.getStringExtra("DID");
                etID.setText(did);
                etUsername.setText("admin");
                etNickname.setText(DeviceUtils.getDidNumber(did));
            } else {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Action names given to BaseActivity; regFilter registers this activity's own receiver for a
     * separate set that partly overlaps this one.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.RET_MSG_NOTIFY",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_AUTH",
                "com.welteren.gcd10000.RET_AUTHV2",
                "com.welteren.gcd10000.RET_DEVICEINFO",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.GET_DEVICES_STATE"
        };
    }

    /**
     * The receiver is registered each time the screen resumes and removed in onPause, so it does
     * not handle broadcasts that arrive while the screen is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        regFilter();
    }

    /**
     * Pausing closes the connecting dialog and stops and clears the polling Timer; the next save
     * starts polling again with a new Timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Handles GET_SET_CONFIG_BY_HTTP broadcasts, which the receiver passes on without checking the
     * DID. When HttpUtils.checkInvalid returns false, or the XML yields no request URL, the
     * connecting dialog is closed. A DeviceBindConfig reply with an SCode leads to unbindDevice
     * and then bindDevice; without an SCode the add switches to the key flow in
     * getEncryptFromServer. Other request URLs change nothing and leave the connecting dialog
     * open.
     */
    private void getConfigByHttp(Intent intent) {
        String url = intent.getStringExtra("http");
        if (!HttpUtils.checkInvalid(url)) {
            handler.sendEmptyMessage(ADD_FINISHED);
            return;
        }
        String xml = HttpUtils.getResponseXML(url);
        String requestURL = HttpUtils.getHttpXmlInfo(xml);
        if (requestURL == null) {
            handler.sendEmptyMessage(ADD_FINISHED);
            return;
        }
        if (requestURL.contains("DeviceBindConfig")) {
            BindConfig config = XmlUtils.parseBindConfig(xml);
            if (!TextUtils.isEmpty(config.SCode)) {
                unbindDevice(dev_uid, null, config.SCode);
            } else {
                getEncryptFromServer(dev_uid);
            }

        }

    }

    /**
     * Posts the DID and SCode to the unbind endpoint. On success it calls bindDevice with the same
     * dType, which is null when the call comes from getConfigByHttp. A failure shows the generic
     * error dialog and returns true from onFail.
     */
    public void unbindDevice(String did, String dType, String sCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("sCode", sCode);
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Device.DEVICE_UNBIND), params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                bindDevice(did, dType);
            }

            @Override
            public boolean onFail(int code, String msg) {
                showErrorDialog();
                return true;
            }
        });
    }

    /**
     * The DeviceInfo starts with DBID 0 and the values captured by checkInput. On success the
     * server's id, SCode and attr1 replace those placeholders, the entry is added to FList, and
     * the SCode is written back to the device.
     */
    public void bindDevice(final String did, String dType) {
        final DeviceInfo bindDeviceInfo = new DeviceInfo(0L, did, view_acc, view_pwd, dev_nickname);

        DeviceHttp.bindDevice(mContext, did, dType, bindDeviceInfo.getNickName(), bindDeviceInfo.getUsername(), bindDeviceInfo.getPassword(), new BindDeviceCallback() {
            @Override
            public void onSuccess(long DBid, String sCode, String attr1, String attr5) {
                bindDeviceInfo.setAttr1(attr1);
                bindDeviceInfo.setAttr3("0");
                bindDeviceInfo.setsCode(sCode);
                bindDeviceInfo.DBID = DBid;
                bindDeviceInfo.isDeviceShared = TextUtils.equals("1", deviceShared);
                bindDeviceInfo.isAutoBind = TextUtils.equals("1", mAutoBind);
                FList.getInstance().addNormal(bindDeviceInfo);
                // authV2, reached through this call, reads the device back from FList, so
                // addNormal must run before it.
                saveDeviceBindConfig(did, sCode);
            }

            @Override
            public void onFailed(int statusCode, String content) {
                // Status 3020 closes the connecting dialog without showing the error dialog; every
                // other failure shows it.
                if (statusCode == 3020) {
                    dismissDeviceConnectDialog();
                    return;
                }
                showErrorDialog();
            }
        });
    }

    /**
     * Sends the XML built by PutXMLString.getBindConfig to the device. When it is saved, the
     * method authenticates with type OWN; a failure or timeout shows the error dialog.
     */
    private void saveDeviceBindConfig(final String did, String sCode) {
        String bindConfig = PutXMLString.getBindConfig(sCode);
        CmdDeviceBindConfig cmdDeviceBindConfig = new CmdDeviceBindConfig(mCmdManager);
        cmdDeviceBindConfig.save(did, bindConfig, mCmdHandler, new CmdDeviceBindConfig.DeviceBindConfigCallback() {
            @Override
            public void onSuccess() {
                authV2(did, "OWN");
            }

            @Override
            public void onFail(boolean isTimeOut) {
                showErrorDialog();
            }
        });
    }

    /**
     * Needs the DID to be in FList already, which bindDevice arranges; attr1 from the bind reply
     * is passed as the auth key. On "ok" the method fetches the device info XML; other results and
     * timeouts show the error dialog.
     */
    public void authV2(String did, String type) {
        final DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        new CmdConnect(mCmdManager)
                .authV2(
                        deviceInfo.did,
                        deviceInfo.getUsername(),
                        deviceInfo.getPassword(),
                        deviceInfo.getAttr1(),
                        type, new CmdAuthV2Callback(mCmdHandler) {
                            @Override
                            protected boolean onComplete(String result, String sCodeFailed, Intent intent) {
                                if ("ok".equals(result)) {
                                    CmdInfo infoCmd = new CmdInfo(mCmdManager);
                                    infoCmd.getDeviceInfoXml(dev_uid, new CmdSerialCallback(mCmdHandler) {
                                        @Override
                                        protected boolean onResult(String deviceInfoXml, Intent intent) {
                                            // Device info that DeviceUtils.isX27NByCgi recognises
                                            // ends the add with the error dialog even though the
                                            // auth succeeded.
                                            if (DeviceUtils.isX27NByCgi(deviceInfoXml)) {
                                                showErrorDialog();
                                                return true;
                                            }
                                            DeviceUtils.updateInfoWhenAdd(mContext, did, deviceInfoXml);
                                            //is ruis6s
                                            if (DeviceUtils.isRuisionMode(deviceInfoXml)) {
                                                // Wake-up mode 2 is set on the FList entry and also
                                                // saved in preferences under the key did +
                                                // "_wakeup_mode".
                                                DeviceInfo device = FList.getInstance().getDevice(did);
                                                if (device != null) {
                                                    device.setWakeupMode(2);
                                                    SharedPreferenceUtil.putInt(mContext, did + "_wakeup_mode", 2);
                                                }
                                            }

                                            if (TextUtils.equals(mAutoBind, "1")) {
                                                deviceInfo.isAddingByQR = true;
                                            }
                                            deviceInfo.isWeakPassword = isWeakPassword;

                                            // QR type data and the raw QR text are stored only for
                                            // adds that began from a QR code.
                                            if (!TextUtils.isEmpty(qrCode)) {
                                                deviceInfo.dtype = mDevType;
                                                deviceInfo.v3NetType = mV3NetType;
                                                ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "V3QRCodeInfo", qrCode);
                                            }
                                            // A value containing "A9" is stored as an IMEI: the
                                            // text before the first comma is kept and the card
                                            // mode is CloudCardMode, so "A9123,45" stores "A9123".
                                            // Any other value is stored whole as the ICCID with
                                            // PhysicalCardMode.
                                            if (!TextUtils.isEmpty(mIccid)) {
                                                if (mIccid.contains("A9")) {
                                                    deviceInfo.imei = mIccid.split(",")[0];
                                                    ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "imei", deviceInfo.imei);
                                                    deviceInfo.cardworkmode = "CloudCardMode";
                                                } else {
                                                    deviceInfo.iccid = mIccid;
                                                    ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "iccid", mIccid);
                                                    deviceInfo.cardworkmode = "PhysicalCardMode";
                                                }
                                            }
                                            // subDevice starts the follow-up queries, which end by
                                            // opening the success dialog.
                                            subDevice();
                                            return true;
                                        }

                                        @Override
                                        protected void onTimeOut() {
                                            showErrorDialog();
                                            super.onTimeOut();
                                        }
                                    });
                                } else {
                                    showErrorDialog();
                                }
                                return true;
                            }

                            @Override
                            public void onTimeOut() {
                                showErrorDialog();
                            }
                        });
    }

    /**
     * isGetUUID is one of the two gates that checkDialog waits on.
     */
    private boolean enablePush = false;
    private boolean isGetUUID = false;

    /**
     * Reads the P2P list from the device and keeps the entry with id "1". Whether the request
     * returns data, an error status or a timeout, isGetUUID is set and checkDialog runs again, so
     * a failed UUID read does not hold up the success dialog. The UUID is stored only when the
     * reply's deviceId matches dev_uid and the entry has a UUID.
     */
    protected void getUUID() {
        CmdSub cmdHttp = new CmdSub(mCmdManager);
        cmdHttp.getUUID(dev_uid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String deviceInfoXml, Intent intent) {
                String deviceId = intent.getStringExtra("deviceId");
                if (deviceId.equals(dev_uid)) {
                    List<P2PV2> p2pv2List = XmlUtils.parseP2p(deviceInfoXml);
                    P2PV2 p2pv2 = null;
                    for (int i = 0, p2pv2ListSize = p2pv2List.size(); i < p2pv2ListSize; i++) {
                        P2PV2 item = p2pv2List.get(i);
                        if ("1".equals(item.id)) {//单通道的p2p.xml，P2PV2只需要取Id为1
                            p2pv2 = p2pv2List.get(i);
                            break;
                        }
                    }

                    // A "#" anywhere in the UUID turns on enablePush, which affects both the
                    // confirm label in checkDialog and the screen jumpBack opens.
                    if (p2pv2 != null && p2pv2.uuid != null) {
                        if (p2pv2.uuid.contains("#")) {
                            enablePush = true;
                        }
                        ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "uuidpush", p2pv2.uuid);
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
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                isGetUUID = true;
                checkDialog();
                return true;
            }
        });
    }

    /**
     * Reads and trims the four fields into the shared fields, then checks them in order and shows
     * a toast and returns false at the first failure. The account and the nickname are each
     * limited through CommonUtils.isOSDLengthMax with 16. The password is not checked and may be
     * empty.
     */
    private boolean checkInput() {
        dev_nickname = etNickname.getText().toString().trim();
        //防止昵称输入Emoji字符
        dev_nickname = UserUtil.filterAlias(dev_nickname);
        dev_uid = etID.getText().toString().trim();
        view_acc = etUsername.getText().toString().trim();
        view_pwd = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(dev_uid)) {
            showToast(getString(R.string.tips_dev_uid));
            return false;
        }
        // The DID is upper-cased before the format check and the FList duplicate check, so
        // "abc123" and "ABC123" count as the same device.
        dev_uid = dev_uid.toUpperCase();
        if (TextUtils.isEmpty(dev_nickname)) {
            showToast(getString(R.string.tips_camera_name));
            return false;
        }

        if (!DIDUtils.isDID(dev_uid)) {
            showToast(getString(R.string.tips_dev_uid_character));
            return false;
        }
        if (TextUtils.isEmpty(view_acc)) {
            showToast(getString(R.string.add_account_not_null));
            return false;
        }
        if (CommonUtils.isOSDLengthMax(view_acc, 16)) {
            showToast(R.string.account_length_16);
            return false;
        }
        if (CommonUtils.isOSDLengthMax(dev_nickname, 16)) {
            showToast(R.string.name_length_16);
            return false;
        }
        if (FList.getInstance().containsKey(dev_uid)) {
            showToast(getString(R.string.tips_have_add_device));
            return false;
        }
        return true;
    }

    /**
     * Non-200 codes only add a toast, so polling starts on every result. Any earlier Timer is
     * cancelled and its tick count reset before checkDevStatus creates a new one.
     */
    private void queryHost(final String uid) {
        DeviceHttp.getDeviceHost(this, uid, new QueryHostCallback() {
            @Override
            public void onResult(int code, String hostName, String result) {
                if (code == 200) {
                    mHostName = hostName;
                } else if (code == 2001) {
                    showToast(getResources().getString(R.string.param_error));
                } else {
                    showToast(getString(R.string.server_data_exception));
                }
                // The host name is stored for every code, so an error reply can still leave a host
                // that later sends the add to showHasHostDialog.
                mHostName = hostName;
                if (checkTimer != null) {
                    connDevCount = 0;
                    checkTimer.cancel();
                    checkTimer = null;
                }
                checkDevStatus(uid);
            }
        });
    }

    /**
     * Dialog type 166. Either button closes the connecting dialog and the result dialog, and the
     * user stays on this screen.
     */
    private void showErrorDialog() {
        AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, 166);
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onCancel(AddDeviceResultDialog dialog, int type) {
                handler.sendEmptyMessage(ADD_FINISHED);
                dialog.dismiss();
            }

            @Override
            public void onConfirm(AddDeviceResultDialog dialog, int type) {
                handler.sendEmptyMessage(ADD_FINISHED);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dialog type 162, shown when a local-login device reports DeviceShared "1". Cancel leaves
     * through jumpBack with no DID; confirm calls ActivityCollector.finishAll and opens area
     * selection for registration.
     */
    private void showNotRegisterDialog() {
        AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, 162);
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onCancel(AddDeviceResultDialog dialog, int type) {
                jumpBack(null);
            }

            @Override
            public void onConfirm(AddDeviceResultDialog dialog, int type) {
                ActivityCollector.finishAll();
                goRegister();
            }
        });
        dialog.show();
    }

    /**
     * A serviceArea saved in the default preferences overrides the default chosen from the
     * language.
     */
    private void goRegister() {
        // 简体中文默认服务区为1，其它语言为2
        int serviceArea = LanguageTypeUtils.initLanguageActivity(getApplicationContext())
                == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE ? session.getInt("serviceArea", 1)
                : session.getInt("serviceArea", 2);
        Intent intent = new Intent(mContext, SelectRegisterAreaActivity.class);
        intent.putExtra("serviceArea", serviceArea);
        startActivity(intent);
    }


    /**
     * Opens the success flow once both gates are open: indexDialog is back at 0 after the OBS
     * queries in getDeviceInfo, and isGetUUID has been set by getUUID or setNoGoObsView. Each of
     * those callbacks calls this method, so whichever finishes last goes on. indexDialog starts at
     * -1, so calls made before getDeviceInfo has replied return at once.
     */
    private void checkDialog() {

        if (indexDialog == 0) {
            if (isGetUUID) {

                // With OBS on, an AI store URL set and FList.paseCgi returning true, the supported
                // algorithms are fetched (that callback opens the dialog) and the store URL is
                // pushed to the device. Otherwise the dialog opens at once.
                boolean isP6S = FList.paseCgi(this, dev_uid, deviceInfoXml);
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_uid);
                if (ObsServerApi.isObs && !TextUtils.isEmpty(ObsServerApi.aiStoreUrl) && isP6S) {
                    getSupportAlgos(deviceInfo);
                    putAlgoMallCloudUpgradeServerURL(dev_uid);
                } else {
                    showAddSuccessDialog();
                }

                // The confirm label uses the same test as jumpBack: "next" when confirming leads
                // to the cloud guide, "ok" otherwise. In the algorithm path the dialog may not
                // exist yet; then the "next" label that showAddSuccessDialog sets stays.
                if (mAddSuccessDialog != null) {
                    if (!"true".equals(deviceInfo.algorithmWarehouse) && !ErpCustom.isServerAmerica() && (enablePush || isGoObs())) {
                        mAddSuccessDialog.setConfirmText(getResources().getString(R.string.next));
                    } else {
                        mAddSuccessDialog.setConfirmText(getResources().getString(R.string.ok));
                    }
                }
            }
        }
    }


    /**
     * -1 until getDeviceInfo gets a reply; after that, the number of OBS queries still
     * outstanding.
     */
    private int indexDialog = -1;

    /**
     * Closes the connecting dialog and builds a new AddSuccessDialog that carries mAlgoMallInfo,
     * so getSupportAlgos must set that field before calling here. Confirm opens
     * AddDeviceSuccessActivity for weak-password devices that DeviceUtils.isAlgorithmDevice
     * rejects, and otherwise calls jumpBack. Touching outside the dialog does not close it.
     */
    private void showAddSuccessDialog() {
        isUnRegOnPause = false;
        handler.sendEmptyMessage(ADD_FINISHED);

        mAddSuccessDialog = new AddSuccessDialog(mContext, dev_uid, dev_nickname);
        mAddSuccessDialog.mAlgoMallInfo = mAlgoMallInfo;
        mAddSuccessDialog.setOnAddSuccessDialogClickListener(new AddSuccessDialog.OnAddSuccessDialogClick() {
            @Override
            public void onConfirm() {
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_uid);
                if (deviceInfo != null && deviceInfo.isWeakPassword && !DeviceUtils.isAlgorithmDevice(deviceInfo)) {
                    addSuccessWeakPassword();
                } else {
                    jumpBack(dev_uid);
                }
            }

            @Override
            public void onBuy(AlgoMallInfo.AlgoTypeBean algoTypeBean, int isUpgrade) {
                if (1 == isUpgrade) {
                    if (!mHasUpgrade && !isUpgradeInit) {//初始化升级
                        initUpgradeInfo();
                    }
                }
                AlgoRoute.toBuy(DeviceAddNormalActivity.this, dev_uid, algoTypeBean.algoType, algoTypeBean.operateType, -1L);
            }
        });
        mAddSuccessDialog.setConfirmText(getResources().getString(R.string.next));
        mAddSuccessDialog.setCanceledOnTouchOutside(false);
        mAddSuccessDialog.showDialog();
    }

    /**
     * Both are set by the UpgradeController callback. They must both be true, and the mall info
     * must flag an upgrade, before a paid result in onActivityResult hands over to clickUpgrade.
     */
    private boolean isUpgradeInit = false;
    private boolean mHasUpgrade = false;

    /**
     * Sets the FList entry's version to "0", builds the UpgradeController from that entry and
     * starts the firmware check. The callback records whether an upgrade exists, and calls
     * jumpBack when the controller finishes.
     */
    private void initUpgradeInfo() {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(dev_uid);
        info.version = "0";//设置版本为0
        mUpgradeController = new UpgradeController(mContext, dev_uid, info, mCmdManager, mCmdHandler);
        //检查升级
        mUpgradeController.initFirmwareUpdate();
        mUpgradeController.setCheckUpgradeCallback(new UpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String did) {
                isUpgradeInit = true;
                mHasUpgrade = hasUpgrade;
            }

            @Override
            public void onFinish() {
                jumpBack(dev_uid);
            }
        });
    }

    /**
     * Opens AddDeviceSuccessActivity with the DID, the iccid and show=false; this screen stays
     * open underneath.
     */
    private void addSuccessWeakPassword() {
        Intent intent = new Intent(mContext, AddDeviceSuccessActivity.class);
        intent.putExtra("did", dev_uid);
        intent.putExtra("show", false);
        intent.putExtra("iccid", mIccid);
        startActivity(intent);
    }

    /**
     * Runs after the device has been added to FList. getDeviceInfo and getUUID drive checkDialog,
     * while the capability, channel, 4G card and device-info requests count down index through
     * checkIndex. The pre-sale query runs only on OBS servers with an AI store URL.
     */
    private void subDevice() {
        //有算法存储区，则判断售前服务
        if (ObsServerApi.isObs && !TextUtils.isEmpty(ObsServerApi.aiStoreUrl)) {
            getPreSaleStatus();
        }
        //更新服务状态
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_uid);
        if (deviceInfo != null) {
            // Server status and status are both set to 1 before the queries start.
            deviceInfo.setServerStatus(1);//有服务
            deviceInfo.setStatus(1);
        }

        getDeviceInfo();

        isGetUUID = false;
        getUUID();


        // index is 1 for the capability request and goes up after each later send: 2 after the
        // channel request, 3 after the 4G card request, 4 after the device-info request.
        index = 1;

        getDevCap(dev_uid);
        index++;
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getInfo(dev_uid, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String channel = intent.getStringExtra("channel");
                // A reply without a channel extra returns false and leaves index unchanged.
                if (channel == null) {
                    return false;
                }
                info = FList.getInstance().getDeviceInfoById(did);
                info.setChannelSize(Integer.parseInt(channel));

                checkIndex();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkIndex();
            }
        });
        index++;

        //获取4G卡信息
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        // Counts down first, then copies a non-empty ICCID, IMEI and card work mode reported by
        // the device onto the FList entry and the server attributes. These can replace values
        // taken from the QR code.
        cmd4GCardInfo.get4GCardInfo(dev_uid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String deviceInfoXml, Intent intent) {
                checkIndex();
                Card4GInfo card4GInfo = EasyGson.fromXml(deviceInfoXml, Card4GInfo.class);
                String iccid = card4GInfo.iccid;
                String imei = card4GInfo.imei;
                String workmode = card4GInfo.cardWorkMode;
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_uid);
                // "No Sim Card" in any letter case is ignored like an empty ICCID.
                if (!TextUtils.isEmpty(iccid) && !iccid.equalsIgnoreCase("No Sim Card")) {
                    deviceInfo.iccid = iccid;
                    ErpServerApi.addAttr5New(mContext, dev_uid, "iccid", iccid);
                }
                if (!TextUtils.isEmpty(imei)) {
                    deviceInfo.imei = imei;
                    ErpServerApi.addAttr5New(mContext, dev_uid, "imei", imei);
                }
                if (!TextUtils.isEmpty(workmode)) {
                    deviceInfo.cardworkmode = workmode;
                    ErpServerApi.addAttr5New(mContext, dev_uid, "cardworkmode", workmode);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS result, Intent intent) {
                checkIndex();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkIndex();
            }
        });
        index++;
        CmdInfo cmdHttp = new CmdInfo(mCmdManager);
        cmdHttp.getDeviceInfoXml(dev_uid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String deviceInfoXml, Intent intent) {
                checkIndex();
                String json = ModelConverter.xmlToJson(deviceInfoXml);
                if (!TextUtils.isEmpty(json)) {
                    // deviceInfo here is the entry looked up at the start of subDevice. The CGI
                    // JSON is sent to the server Base64-encoded, added the first time and replaced
                    // when the entry already holds one; the entry itself keeps the plain JSON.
                    if (TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                        ErpServerApi.addAttr5New(mContext, dev_uid, "deviceInfoCGI",
                                Base64Util.encode(json.getBytes()));
                    } else {
                        ErpServerApi.replaceAttrNew(mContext, dev_uid, "deviceInfoCGI",
                                Base64Util.encode(json.getBytes()));
                    }
                    deviceInfo.deviceInfoCGI = json;
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                checkIndex();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkIndex();
            }
        });
    }

    /**
     * 获取当前售前服务状态
     */
    private void getPreSaleStatus() {
        // Failures are ignored. On success each returned entry's status is written to the FList
        // device with the matching DID.
        AlgoApi.getPreSaleStatus(mContext, dev_uid, new AlgoPayCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    PreSaleStatusInfo annualFeesResultInfo = EasyGson.fromJson(result, PreSaleStatusInfo.class);
                    if (annualFeesResultInfo != null && annualFeesResultInfo.data != null && annualFeesResultInfo.data.entries != null) {
                        if (annualFeesResultInfo.data.entries.size() >= 1) {
                            for (PreSaleStatusInfo.EntriesBean entriesBean : annualFeesResultInfo.data.entries) {
                                FList.getInstance().getDevice(entriesBean.did).setPreSaleStatus(entriesBean.status);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        });
    }

    //获取当前设备支持的算法
    private void getSupportAlgos(final DeviceInfo deviceInfo) {
        String customerID = "";
        if (deviceInfo.customerID != -1) {
            try {
                customerID = Integer.toHexString(deviceInfo.customerID);
            } catch (Exception e) {
                showAddSuccessDialog();
            }
        }

        if (TextUtils.isEmpty(customerID)) {
            showAddSuccessDialog();
            return;
        }

        AlgoApi.getSupportAlgos(
                this, deviceInfo.boardId,
                deviceInfo.deviceType,
                customerID, deviceInfo.customerVersion,
                deviceInfo.hardWareVersion, deviceInfo.chipID,
                deviceInfo.did, new AlgoAddDeviceCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            // The mall info is kept only when it lists at least one algorithm
                            // type. It is stored before showAddSuccessDialog reads it.
                            AlgoMallInfo info = EasyGson.fromJson(data, AlgoMallInfo.class);
                            if (info != null && info.data != null && info.data.algoType != null) {
                                if (info.data.algoType.size() > 0) {
                                    mAlgoMallInfo = info;
                                }
                            }
                        }
                        showAddSuccessDialog();
                    }

                    @Override
                    public boolean onFail(int code, String msg) {
                        showAddSuccessDialog();
                        return super.onFail(code, msg);
                    }
                });
    }

    /**
     * Besides saving the XML for checkDialog, decides whether cloud-storage offers are looked up.
     * An America server, a device reporting algorithmWarehouse "true", empty converted JSON, an
     * error status or a timeout go to setNoGoObsView. Otherwise indexDialog is set to 0 and raised
     * once per OBS request (display store, then the purchase list), so it goes 0, 1, 2 and the two
     * callbacks bring it back to 0.
     */
    private void getDeviceInfo() {
        CmdInfo cmdHttp = new CmdInfo(mCmdManager);
        cmdHttp.getDeviceInfoXml(dev_uid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String deviceInfoXml, Intent intent) {
                DeviceAddNormalActivity.this.deviceInfoXml = deviceInfoXml;
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_uid);

                String json = ModelConverter.xmlToJson(deviceInfoXml);

                if (ErpCustom.isServerAmerica()) {
                    setNoGoObsView();
                    return true;
                }
                if ("true".equals(deviceInfo.algorithmWarehouse)) {
                    setNoGoObsView();
                    return true;
                }

                if (TextUtils.isEmpty(json)) {
                    setNoGoObsView();
                    return true;
                }

                DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(json, DeviceInfoCGI.class);
                // boardType is parsed as a decimal string and rewritten as "0x" plus its hex
                // digits after StringParseUtils.toUpperCase over the full length; "255" gives the
                // hex "ff" before that step.
                int boardType = Integer.parseInt(deviceInfoCGI.boardType);
                String sBoardType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(boardType), 0, Integer.toHexString(boardType).length());


                indexDialog = 0;
                if (TextUtils.isEmpty(sBoardType) || !sBoardType.startsWith("0x")) {
                    setNoGoObsView();
                } else {
                    indexDialog++;
                    // Europe/YL servers query through ObsServerApi with this context, and other
                    // servers through ObsApi. The parsed display data goes to
                    // DeviceUtils.parseDisplayCloud, and a failure still counts the request as
                    // finished.
                    if (ErpCustom.isServerEuropeOrYL()) {
                        ObsServerApi.queryEuropeDisplayStore(mContext, dev_uid, String.valueOf(sBoardType), new EasyCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e("displayStore", "onSuccess:" + result);
                                DeviceUtils.parseDisplayCloud(ObsJsonParser.parseObsDisplay(result));

                                indexDialog--;
                                checkDialog();
                            }

                            @Override
                            public boolean onFail(int code, String error) {
                                indexDialog--;
                                checkDialog();
                                return true;
                            }
                        });

                    } else {
                        ObsApi.displayStore(dev_uid, String.valueOf(sBoardType), new EasyCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e("displayStore", "onSuccess:" + result);
                                DeviceUtils.parseDisplayCloud(ObsJsonParser.parseObsDisplay(result));
                                indexDialog--;
                                checkDialog();
                            }

                            @Override
                            public boolean onFail(int code, String error) {
                                indexDialog--;
                                checkDialog();
                                return true;
                            }
                        });
                    }


                    // Second OBS request. Its callbacks and the display-store callbacks each
                    // decrement indexDialog, so the gate opens after both have replied.
                    indexDialog++;
                    getObsList(dev_uid);
                }
                return true;
            }

            // An error status or a timeout skips the OBS queries but still lets the success dialog
            // open.
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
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
     * Opens both checkDialog gates and checks again, so the success dialog can open without
     * waiting for getUUID or any OBS query.
     */
    private void setNoGoObsView() {
        indexDialog = 0;
        isGetUUID = true;
        checkDialog();
    }

    /**
     * Fetches purchase data for this one DID and keeps the first plan, whose type isGoObs tests.
     * Success and failure both count the request down in indexDialog.
     */
    private void getObsList(String did) {
        Map<String, Object> map = new HashMap<>();
        map.put("dids", did);

        EasyCallBack callBack = new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                List<ObsPlanBean> planBeans = ObsParser.parseObsPlanBeanByAdd(result);
                if (planBeans != null && planBeans.size() > 0) {
                    planBean = planBeans.get(0);
                }
                indexDialog--;
                checkDialog();
            }

            @Override
            public boolean onFail(int code, String error) {
                indexDialog--;
                checkDialog();
                return true;
            }
        };

        // Europe/YL servers use EasyHttp with the full sale URL from ObsHttp.getObsSaleUrl; others
        // pass the relative path to the ObsHttp client.
        if (ErpCustom.isServerEuropeOrYL()) {
            EasyHttp.getInstance().get(this, ObsHttp.getObsSaleUrl("/api/v1/storages/get-device-buy"),
                    map, callBack);
        } else {
            ObsHttp.getInstance().get("/api/v1/storages/get-device-buy", map, callBack);
        }

    }

    /**
     * Writes the AI store URL into the device. Success, failure and timeout change nothing here
     * beyond what the base callback does.
     */
    private void putAlgoMallCloudUpgradeServerURL(String mDid) {
        String xmlString = PutXMLString.getAlgoMallServerURL(ObsServerApi.aiStoreUrl);
        CmdAlgoCustom cmdHttp = new CmdAlgoCustom(mCmdManager);
        cmdHttp.putAlgoMallServerURL(mDid, xmlString, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
            }
        });

    }

    /**
     * The capability callback counts down index before initCap and the DIYMode check run.
     */
    private void getDevCap(final String did) {
        DeviceCapCallback deviceCapCallback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP result) {
                mCap = result;
                checkIndex();
                initCap(did, result);
                checkDiyModeForDuBai(did, result);
            }
        };
        DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(did, mCmdManager, mCmdHandler, deviceCapCallback);

        // Not counted in index. It sets algorithmWarehouse to "true" or "false" from the support
        // flag, and getDeviceInfo, checkDialog and jumpBack see that value only once this reply
        // has arrived.
        DeviceCapManager.INSTANCE.getAiCap(did, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap result) {
                if (result != null && result.algorithmWarehouse != null) {
                    DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
                    device.algorithmWarehouse = String.valueOf(result.algorithmWarehouse.support);
                    device.transparent = result.algorithmWarehouse.transparent;
                }
            }
        });
    }

    /**
     * Acts only when the saved country code is AE in any letter case and the device reports both
     * DIYMode and StreamBandWidth. Outcomes are only logged, and the add flow does not wait for
     * them.
     */
    private void checkDiyModeForDuBai(String did, DEV_CAP result) {
        String currentCountryCode = SharedPreferenceUtil.getCurCountry(getApplicationContext()).getCountryCode();
        if (currentCountryCode != null && currentCountryCode.equalsIgnoreCase("AE")) {
            if (result.DIYMode && result.StreamBandWidth) {
                // The raw command is the PUT line, a blank line, then the XML body from
                // PutXMLString.getDIYModeRequest(1).
                String cmd = PUT_DIY_MODE + "\r\n\r\n" + PutXMLString.getDIYModeRequest(1);
                DevicesManage.getInstance().cmd902WithCallback(did, cmd, new CmdOriginCallback() {
                    @Override
                    protected boolean onResult(String deviceInfoXml) {
                        Log.d(TAG, "onResult: " + deviceInfoXml);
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
     * Called as each counted subDevice request finishes. Work happens when index reaches 0 and
     * both mCap and info are present; if either is missing nothing is written and the check is not
     * repeated.
     */
    private void checkIndex() {
        index--;
        if (index == 0) {
            if (this.mCap == null) {
                return;
            }

            if (this.info == null) {
                return;
            }

            // Example: a device with splitCh0To2 false, 3 channels and splitCh12To2 true gets
            // devicechannel "5" and the five flag. With splitCh0To2 true, or with 1 or 4 channels,
            // nothing is written.
            if (!this.mCap.splitCh0To2 && this.info.getChannelSize() == 3) {
                if (this.mCap.splitCh12To2) {
                    ErpServerApi.addAttr5New(this, dev_uid, "devicechannel", "5");
                    this.info.setFive(true);
                }

                if (this.mCap.P6SMessageV2) {
                    ErpServerApi.addAttr5New(mContext, this.info.did, "P6SMessageV2", String.valueOf(this.mCap.P6SMessageV2));
                }
            }
        }
    }

    /**
     * Copies capability flags onto the FList entry. A missing result or entry leaves everything
     * unchanged, cloudCap included.
     */
    private void initCap(String did, DEV_CAP result) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        if (result == null || info == null) return;
        info.isUpgrade = result.OneKey;
        info.P6SMessageV2 = String.valueOf(result.P6SMessageV2);
        info.P6SOperations = String.valueOf(result.P6SOperations);
        info.SubscribeByChannel = result.SubscribeByChannel;
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so null or other
            // text gives false.
            cloudCap = Boolean.parseBoolean(result.CloudStorage_Support);
        } catch (Exception e) {
        }
        // The CloudCard and CloudMaxChannel server attributes are written only when the value
        // differs from the entry; an empty channel value is ignored.
        if (result.CloudCardSupport != info.CloudCardSupport) {
            ErpServerApi.addAttr5New(mContext, did, "CloudCard", String.valueOf(result.CloudCardSupport));
            info.CloudCardSupport = result.CloudCardSupport;
        }

        String maxChannel = result.CloudStorage_Channel;
        if (!TextUtils.isEmpty(maxChannel) && !maxChannel.equals(info.getCloudStorageChannel())) {
            ErpServerApi.addAttr5New(mContext, did, "CloudMaxChannel", result.CloudStorage_Channel);
            info.setCloudStorageChannel(maxChannel);
        }
    }

    /**
     * Sets FragmentCamera.isResume and broadcasts ADD_DEVICE_SUCCESS with the DID through the
     * application context.
     */
    private void updateAddDeviceSuccessInfo() {
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", dev_uid);
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * The cloud guide is chosen by the same test that checkDialog uses for the confirm label: no
     * algorithm warehouse, not an America server, and either push support or a qualifying OBS
     * plan. Otherwise the success broadcast is sent and MainActivity is brought forward with
     * FLAG_ACTIVITY_CLEAR_TOP. Both paths finish this activity.
     */
    private void jumpBack(String did) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (!"true".equals(deviceInfo.algorithmWarehouse) && !ErpCustom.isServerAmerica() && (enablePush || isGoObs())) {
            Intent intent = new Intent(this, AddDeviceObsGuideActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("enablePush", enablePush);
            intent.putExtra("mIccid", mIccid);
            intent.putExtra("isGoObs", isGoObs());
            intent.putExtra("nickName", dev_nickname);
            startActivity(intent);
            finish();
        } else {
            updateAddDeviceSuccessInfo();

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // The guide screen opens once, the first time a non-empty DID gets here, and the
            // isShowGuide preference records that it has been shown.
            if (!SharedPreferenceUtil.getBoolean(mContext, "isShowGuide") && !TextUtils.isEmpty(did)) {
                SharedPreferenceUtil.putBoolean(mContext, "isShowGuide", true);
                Intent guideIntent = new Intent(this, GuideHomeActivity.class);
                guideIntent.putExtra("did", did);
                startActivity(guideIntent);
            }
            finish();
        }
    }

    /**
     * True only for a device found in FList that passes isShowCloud, that is on a China server,
     * has no ICCID in mIccid or on the device, or is not a cloud-card device, and that has a plan
     * of type 162 or 164 and above. For example type 163 gives false and 165 gives true.
     */
    private boolean isGoObs() {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_uid);
        if (deviceInfo == null) {
            return false;
        }

        if (isShowCloud(deviceInfo)) {
            if (ErpCustom.isServerChina() || (TextUtils.isEmpty(mIccid) && TextUtils.isEmpty(deviceInfo.iccid)) || !DeviceUtils.isCloudCard(deviceInfo)) {
                if (planBean != null && (planBean.getType() == 162 || planBean.getType() >= 164)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * isServerChina and isServerSgp servers need cap support, OBS enabled and a non-Link DID.
     * Europe/YL and America servers accept a Link DID or cap support, as long as the EU/AM store
     * host is set. Any other server gives false.
     */
    public boolean isShowCloud(final DeviceInfo deviceInfo) {
        if (ErpCustom.isServerChina() || ErpCustom.isServerSgp()) {
            return DeviceUtils.getSupportCloudByCap(cloudCap, deviceInfo) && ObsServerApi.isObs && !LinkDeviceType.isLinkUid(deviceInfo.getDid());
        }
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            return (LinkDeviceType.isLinkUid(deviceInfo.getDid()) || DeviceUtils.getSupportCloudByCap(cloudCap, deviceInfo))
                    && !TextUtils.isEmpty(ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE);
        }

        return false;
    }

    /**
     * Registers the device with the server using the captured fields. Code 200 builds the FList
     * entry with the auth flags, the QR data and the same ICCID/IMEI handling as authV2, then runs
     * subDevice. The failure branches do not send ADD_FINISHED, so the connecting dialog stays
     * until the 30-second runnable closes it.
     */
    private void addByQuery() {
        UserUtil.getAccount(mContext);
        DeviceHttp.addDevice(DeviceAddNormalActivity.this, dev_uid, view_acc, view_pwd, dev_nickname, new AddDeviceCallback() {
            @Override
            public void onResult(int code, long DBid, String attr1) {
                if (code == 200) {
                    LogUtils.e("TAG", "addDevice  " + DBid);
                    DeviceInfo deviceInfo = new DeviceInfo(DBid, dev_uid, view_acc, view_pwd, dev_nickname);
                    if (TextUtils.equals(mAutoBind, "1")) {
                        deviceInfo.isAddingByQR = true;
                    }
                    deviceInfo.isWeakPassword = isWeakPassword;
                    deviceInfo.isDeviceShared = TextUtils.equals("1", deviceShared);
                    deviceInfo.isAutoBind = TextUtils.equals("1", mAutoBind);
                    // The entry is added before dtype and the card fields are set; the same object
                    // is changed afterwards.
                    FList.getInstance().addNormal(deviceInfo);
                    if (!TextUtils.isEmpty(qrCode)) {
                        deviceInfo.dtype = mDevType;
                        deviceInfo.v3NetType = mV3NetType;
                        ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "V3QRCodeInfo", qrCode);
                    }
                    if (!TextUtils.isEmpty(mIccid)) {
                        if (mIccid.contains("A9")) {
                            deviceInfo.imei = mIccid.split(",")[0];
                            ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "imei", deviceInfo.imei);
                            deviceInfo.cardworkmode = "CloudCardMode";
                        } else {
                            deviceInfo.iccid = mIccid;
                            ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "iccid", mIccid);
                            deviceInfo.cardworkmode = "PhysicalCardMode";
                        }
                    }

                    subDevice();
                } else if (code == 2202) {
                    // Code 2202 shows the same toast as the duplicate check in checkInput; other
                    // codes show the message from HttpError.
                    showToast(getString(R.string.tips_have_add_device));
                } else {
                    String msg = HttpError.getErrorMsg(DeviceAddNormalActivity.this, code);
                    showToast(msg);
                }
            }
        });
    }

    /**
     * OK shows showHasHostDialog when a host is known; otherwise it marks the device offline and
     * uploads 4G bind data. Cancel only closes the dialog.
     */
    private void show4GDeviceOfflineDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setTitle(R.string.device_4g_offline);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(mHostName)) {
                    showHasHostDialog(mHostName);
                } else {
                    is4GDeviceOffline = true;
                    bind4GDevice();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uploads bind data for the DID and the account, with begin and end both set to the current
     * time. The connecting dialog closes first. JSON that cannot be parsed is only printed.
     */
    private void bind4GDevice() {
        long begin = System.currentTimeMillis();
        long end = begin;
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    handler.sendEmptyMessage(ADD_FINISHED);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Response code 0 or 5 opens the 4G traffic page; any other code shows a
                    // failure toast.
                    if (code != 0 && code != 5) {
                        showToast(R.string.add_fial);
                        LogUtils.e("rzk", "code: " + code + ", msg : " + msg);
                    } else {
                        to4GTrafficPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        TrafficStoreHttp.uploadBindData(dev_uid, DeviceUtils.getAccount(mContext), begin, end, callBack);
    }

    /**
     * Opens the external SIM page, then treats the add as finished through jumpBack.
     */
    private void to4GTrafficPage() {
        SimRoute.jumpExternalWeb(mContext, dev_uid, mIccid);
        jumpBack(dev_uid);
    }

    /**
     * Created once and reused. It cannot be cancelled by the user, so it closes through dismiss
     * calls such as ADD_FINISHED, onPause or the 30-second runnable.
     */
    private void showDeviceConnectDialog() {
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_device_connecting_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
    }

    private void dismissDeviceConnectDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Registered in onResume. GET_DEVICES_STATE and RET_AUTH drive the polling and auth steps,
     * TOO_MANY_CLIENT aborts the add, and GET_SET_CONFIG_BY_HTTP goes to getConfigByHttp.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
        intentFilter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        intentFilter.addAction("com.welteren.gcd10000.RET_AUTH");
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * Moves the add forward from device broadcasts. The three DID-based cases ignore broadcasts
     * for other devices, comparing without case against the upper-cased dev_uid;
     * GET_SET_CONFIG_BY_HTTP has no such check.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    getConfigByHttp(intent);
                    break;
                case "com.welteren.gcd10000.RET_AUTH":
                    if (did == null || !did.equalsIgnoreCase(dev_uid)) {
                        break;
                    }
                    String result = intent.getStringExtra("result");
                    //DeviceShared-1共享机 0不是共享机
                    deviceShared = intent.getStringExtra("DeviceShared");
                    mAutoBind = intent.getStringExtra("AutoBind");
                    // A weak password is accepted only for the admin account; any other account
                    // gets a toast, and the add stops without disConnDev.
                    if ("WeakPassword".equalsIgnoreCase(result)) {
                        isWeakPassword = true;
                        if (!"admin".equals(view_acc)) {
                            ToastUtil.showToast(mContext, getString(R.string.not_admin_weak_password));
                            handler.sendEmptyMessage(ADD_FINISHED);
                            break;
                        }
                    }

                    // Cloud mode. A shared device with AutoBind "1" asks the device for its
                    // DeviceBindConfig, and getConfigByHttp handles the reply. A shared device
                    // without it is added at once when no host was found; otherwise the host
                    // dialog is shown. A device that is not shared is added on "ok" or
                    // "WeakPassword"; any other result counts as a wrong password and the device
                    // is disconnected.
                    if ("cloud".equals(loginMode)) {
                        if (TextUtils.equals(deviceShared, "1")) {
                            if (TextUtils.equals(mAutoBind, "1")) {
                                DevicesManage.getInstance().cmd902(did, "GET /System/DeviceBindConfig", "");
                            } else {
                                if (TextUtils.isEmpty(mHostName)) {
                                    addByQuery();
                                } else {
                                    handler.sendEmptyMessage(ADD_FINISHED);
                                    showHasHostDialog(mHostName);
                                }
                            }
                        } else {
                            if (TextUtils.equals(result, "ok") || TextUtils.equals(result, "WeakPassword")) {
                                addByQuery();
                            } else {
                                handler.sendEmptyMessage(ADD_FINISHED);
                                showWrongPassword();
                                disConnDev(dev_uid);
                            }
                        }
                    } else if ("localLogin".equals(loginMode)) {
                        // Local login refuses a shared device with the not-registered dialog.
                        // Other devices are stored in the local database and added to FList, and
                        // subDevice follows, without the ICCID handling of the cloud paths.
                        if ("1".equalsIgnoreCase(deviceShared)) {
                            handler.sendEmptyMessage(ADD_FINISHED);
                            showNotRegisterDialog();
                            //未注册状态
                            disConnDev(dev_uid);
                        } else {
                            if ("ok".equals(result) || "WeakPassword".equals(result)) {
                                DatabaseManager manager = new DatabaseManager(mContext);
                                long DBid = manager.addDevice(dev_nickname, dev_uid, view_acc, view_pwd);
                                DeviceInfo deviceInfo = new DeviceInfo(DBid, dev_uid, view_acc, view_pwd, dev_nickname);
                                FList.getInstance().addNormal(deviceInfo);
                                if (!TextUtils.isEmpty(qrCode)) {
                                    deviceInfo.dtype = mDevType;
                                    deviceInfo.v3NetType = mV3NetType;
                                    ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "V3QRCodeInfo", qrCode);
                                }
                                subDevice();
                            } else {
                                handler.sendEmptyMessage(ADD_FINISHED);
                                showWrongPassword();
                                disConnDev(dev_uid);
                            }
                        }
                    }
                    break;
                // Too many clients: the add is aborted, the device disconnected and polling
                // cancelled. checkTimer stays non-null, so the next save clears it and resets the
                // count.
                case "com.welteren.gcd10000.TOO_MANY_CLIENT":
                    if (did == null || !did.equalsIgnoreCase(dev_uid)) {
                        break;
                    }
                    handler.sendEmptyMessage(ADD_FINISHED);
                    showToast(getString(R.string.connstus_connection_too_many));
                    disConnDev(dev_uid);
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    break;
                // status defaults to 2 when the extra is absent. Only 1 starts verification with
                // the entered account and password and stops polling; other values let the Timer
                // keep checking until CONN_FAIL.
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    if (did == null || !did.equalsIgnoreCase(dev_uid)) {
                        break;
                    }
                    // 获取设备状态
                    int status = intent.getIntExtra("status", 2);
                    if (1 == status) {
                        DevicesManage.getInstance().verification(did, view_acc, view_pwd);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * After a 500 ms delay, each tick increments connDevCount and asks for the device state until
     * the count passes CHECK_MAX_COUNT, then sends CONN_FAIL. Normal devices get checks at 0.5 s
     * and 15.5 s and fail at 30.5 s; low-power devices get one check at 0.5 s and fail at 51.5 s.
     * The task runs on the Timer thread, so UI work goes through handler. A null DID or an
     * existing checkTimer schedules nothing.
     */
    private void checkDevStatus(final String did) {
        if (did != null) {
            CHECK_MAX_COUNT = 2;
            int delay = 15000;
            if (SimBindManager.INSTANCE.isLowPowerAll(did)) {//低功耗
                CHECK_MAX_COUNT = 1;
                delay = 51000;
            }
            if (checkTimer == null) {
                checkTimer = new Timer();
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        connDevCount++;
                        if (connDevCount > CHECK_MAX_COUNT) {   // 超过最大检测次数，连接失败，停止请求
                            handler.sendEmptyMessage(CONN_FAIL);
                            if (checkTimer != null) {
                                checkTimer.cancel();
                            }
                        } else {
                            DeviceUtils.checkDeviceStatusByAdd(did);
                        }
                    }
                }, 500, delay);
            }
        }
    }

    private void disConnDev(String did) {
        if (did != null) {
            DevicesManage.getInstance().disconnectDevice(did);
        }
    }

    private void showWrongPassword() {
        ToastUtil.showErrorToast(mContext, getString(R.string.device_connect_wrong_pwd));
    }

    /**
     * Dialog type 163, with the host masked by DeviceUtils.getAccountAfterHideSome. Auto-bind
     * devices get the re-add text instead of the host message. Confirm leaves through jumpBack
     * with no DID; cancel does nothing.
     */
    private void showHasHostDialog(String host) {
        AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, 163);
        host = DeviceUtils.getAccountAfterHideSome(host);
        String text = TextUtils.equals(mAutoBind, "1") ? getString(R.string.device_readd_tip) : (getString(R.string.add_sorry) + host + getString(R.string.add_sorry_content));
        dialog.setContent(text);
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onConfirm(AddDeviceResultDialog dialog, int type) {
                jumpBack(null);
            }

            @Override
            public void onCancel(AddDeviceResultDialog dialog, int type) {

            }
        });
        dialog.show();
    }

    /**
     * A 200 reply with an empty host or the literal text "null" binds the device with an empty
     * dType. A named host, or any other code, shows the host dialog with whatever host came back.
     */
    private void queryHostByNoScode(final String did) {
        DeviceHttp.getDeviceHost(mContext, did, new QueryHostCallback() {
            @Override
            public void onResult(int code, String hostName, String msg) {
                if (code == 200) {
                    if (TextUtils.isEmpty(hostName) || "null".equals(hostName)) {
                        bindDevice(did, "");
                    } else {
                        showHasHostDialog(hostName);
                    }
                } else {
                    showHasHostDialog(hostName);
                }
            }
        });
    }

    /**
     * Fetches the device's new and old keys. A 200 reply with at least one key that is non-empty
     * and not the text "null" resets encryptV2Map and starts one authV2ByEncrypt per usable key,
     * so both can run at once. Code 2213 ends with onEncryptV2Fail; other codes, no usable key or
     * a failed request end with onEncryptNull.
     */
    private void getEncryptFromServer(String did) {
        DeviceHttp.getDeviceEncrypt(mContext, did, new DeviceEncryptCallback() {
            @Override
            public void onSuccess(String code, String encrypt_new, String encrypt_old) {
                if ("200".equalsIgnoreCase(code)) {
                    if ((!TextUtils.isEmpty(encrypt_new) && !"null".equalsIgnoreCase(encrypt_new)) ||
                            (!TextUtils.isEmpty(encrypt_old) && !"null".equalsIgnoreCase(encrypt_old))) {
                        if (encryptV2Map == null) {
                            encryptV2Map = new HashMap<>();
                        } else {
                            encryptV2Map.clear();
                        }

                        if (!TextUtils.isEmpty(encrypt_new) && !"null".equalsIgnoreCase(encrypt_new)) {
                            // Each key is recorded as not yet failed before its auth starts, so
                            // encryptFailOrTimeOut waits for it.
                            encryptV2Map.put(encrypt_new, false);
                            authV2ByEncrypt(did, encrypt_new);
                        }
                        if (!TextUtils.isEmpty(encrypt_old) && !"null".equalsIgnoreCase(encrypt_old)) {
                            encryptV2Map.put(encrypt_old, false);
                            authV2ByEncrypt(did, encrypt_old);
                        }

                    } else {
                        onEncryptNull();
                    }
                } else if ("2213".equalsIgnoreCase(code)) {
                    onEncryptV2Fail();
                } else {
                    onEncryptNull();
                }
            }

            @Override
            public void onFailed() {
                onEncryptNull();
            }
        });
    }

    /**
     * Maps each key's text to whether its auth attempt has failed. With both keys tried, a failed
     * new key leaves {new: true, old: false}, and nothing is reported until the old key fails too.
     */
    Map<String, Boolean> encryptV2Map;

    /**
     * Authenticates as admin with the entered password, the given key and type OWN. On "ok" it
     * checks the device info as authV2 does and then registers through addByEncrypt.
     */
    private void authV2ByEncrypt(String did, String encrypt) {
        new CmdConnect(mCmdManager).authV2(did, "admin", view_pwd, encrypt, "OWN", new CmdAuthV2Callback(mCmdHandler) {
            @Override
            protected boolean onComplete(String result, String sCodeFailed, Intent intent) {
                LogUtils.e("tag", "authV2ByEncrypt :" + result);
                if ("ok".equals(result)) {
                    CmdInfo infoCmd = new CmdInfo(mCmdManager);
                    infoCmd.getDeviceInfoXml(dev_uid, new CmdSerialCallback(mCmdHandler) {
                        @Override
                        protected boolean onResult(String deviceInfoXml, Intent intent) {
                            if (DeviceUtils.isX27NByCgi(deviceInfoXml)) {
                                showErrorDialog();
                                return true;
                            }
                            DeviceUtils.updateInfoWhenAdd(mContext, did, deviceInfoXml);
                            //is ruis6s
                            if (DeviceUtils.isRuisionMode(deviceInfoXml)) {
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                if (deviceInfo != null) {
                                    deviceInfo.setWakeupMode(2);
                                    SharedPreferenceUtil.putInt(mContext, did + "_wakeup_mode", 2);
                                }
                            }
                            addByEncrypt(did, encrypt);
                            return true;
                        }

                        @Override
                        protected void onTimeOut() {
                            showErrorDialog();
                            super.onTimeOut();
                        }
                    });
                } else {
                    // An sCodeFailed of "1" or a timeout marks this key as failed and may end the
                    // add. Any other result closes the connecting dialog and shows the
                    // reset-password toast.
                    if ("1".equals(sCodeFailed)) {
                        encryptV2Map.put(encrypt, true);
                        encryptFailOrTimeOut();
                    } else {
                        handler.sendEmptyMessage(ADD_FINISHED);
                        ToastUtil.showToast(mContext.getString(R.string.device_add_wrong_pwd_reset_tips));
                    }
                }
                return true;
            }

            @Override
            public void onTimeOut() {
                LogUtils.e("tag", "authV2ByEncrypt :onTimeOut");
                encryptV2Map.put(encrypt, true);
                encryptFailOrTimeOut();
            }
        });
    }

    /**
     * The server receives the filtered nickname and the fixed account admin, while the local
     * DeviceInfo keeps the entered account. The key returned by the server becomes attr1. On
     * success the entry goes into FList and subDevice runs; on failure onEncryptAddFail reports
     * the code.
     */
    private void addByEncrypt(String did, String encrypt) {
        String nickName = UserUtil.filterAlias(dev_nickname);
        String password = view_pwd;
        DeviceHttp.postEncryptAdd(mContext, did, "1", nickName, "admin", password, encrypt, new DeviceEncryptHostCallback() {
            @Override
            public void onSuccess(long DBid, String newEncrypt) {
                DeviceInfo deviceInfo = new DeviceInfo(DBid, did, view_acc, view_pwd, dev_nickname);
                deviceInfo.setAttr1(newEncrypt);
                deviceInfo.setAttr3("0");
                deviceInfo.isWeakPassword = isWeakPassword;
                if (!TextUtils.isEmpty(qrCode)) {
                    deviceInfo.dtype = mDevType;
                    deviceInfo.v3NetType = mV3NetType;
                    ErpServerApi.addAttr5New(DeviceAddNormalActivity.this, dev_uid, "V3QRCodeInfo", qrCode);
                }

                deviceInfo.isDeviceShared = TextUtils.equals("1", deviceShared);
                deviceInfo.isAutoBind = TextUtils.equals("1", mAutoBind);
                FList.getInstance().addNormal(deviceInfo);
                subDevice();
            }

            @Override
            public void onFailed(int code) {
                onEncryptAddFail(code);
            }
        });
    }

    /**
     * Returns while any key is still false (pending); once every entry is true, reports the add as
     * failed.
     */
    private void encryptFailOrTimeOut() {
        for (Map.Entry<String, Boolean> entry : encryptV2Map.entrySet()) {
            if (!entry.getValue()) {
                return;
            }
        }
        onEncryptV2Fail();
    }

    public void onEncryptNull() {
        handler.sendEmptyMessage(ADD_FINISHED);
        ToastUtil.showToast(mContext, getString(R.string.device_add_reset_tips));
    }

    public void onEncryptV2Fail() {
        handler.sendEmptyMessage(ADD_FINISHED);
        ToastUtil.showToast(mContext, getString(R.string.device_add_host_tips));
    }

    /**
     * Code -1 closes the dialog without a toast; other codes show the message from HttpError.
     */
    public void onEncryptAddFail(int errorCode) {
        handler.sendEmptyMessage(ADD_FINISHED);
        if (errorCode == -1) {
            return;
        }
        ToastUtil.showToast(mContext, HttpError.getErrorMsg(mContext, errorCode));
    }

    /**
     * Created along with the activity on the main thread, so messages sent from the Timer thread
     * are handled there. ADD_PREPARE removes any pending timeout before posting a new 30-second
     * one, so repeated prepares do not stack. ADD_FINISHED closes the dialog only if it is showing
     * and the activity is not destroyed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_PREPARE:
                    showDeviceConnectDialog();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 30 * 1000);
                    break;
                case ADD_FINISHED:
                    if (exitDialog != null && exitDialog.isShowing() && !isDestroyed()) {
                        exitDialog.dismiss();
                    }
                    break;
                // Polling has run out. A SIM device with an internal card shows the host dialog
                // when a host is known, or uploads 4G bind data otherwise; other devices get a
                // connection-failed toast.
                case CONN_FAIL:
                    LogUtils.e("rzk", "mIccid: " + mIccid);
                    if (!TextUtils.isEmpty(mIccid) && !IsExternalCard) {
                        if (!TextUtils.isEmpty(mHostName)) {
                            handler.sendEmptyMessage(ADD_FINISHED);
                            showHasHostDialog(mHostName);
                        } else {
                            is4GDeviceOffline = true;
                            bind4GDevice();
                        }
                    } else {
                        handler.sendEmptyMessage(ADD_FINISHED);
                        ToastUtil.showFailedToast(mContext, getString(R.string.device_connect_failed));
                    }
                    break;
            }
        }
    };

    /**
     * Posted only by ADD_PREPARE, after showDeviceConnectDialog has created exitDialog, so the
     * dialog exists when this runs. After 30 seconds it closes the dialog if it is still showing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(ADD_FINISHED);
            }
        }
    };
}
