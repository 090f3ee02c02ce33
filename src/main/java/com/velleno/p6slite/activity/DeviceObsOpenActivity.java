/*
 * Walks a logged-in user through enabling cloud storage for one device. A tap on the open button
 * either starts the full chain or only re-sends the storage setting. The full chain registers the
 * user with the sale server, asks the device for its network cards, and registers the device's MAC
 * with the store server to get a storage ID. It then pushes that ID to the device with a PUT
 * /Network/CloudStorage command. Server replies arrive on OkHttp threads and device replies arrive
 * as broadcasts; errors go to a Handler, and a 10-second runnable reports a timeout while the
 * progress dialog is still showing.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_ADDUSER;
import com.velleno.p6slite.model.obsreturn.OBS_DEVICEID;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceObsOpenActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutTerm, layoutInstrument;
    private ImageView ivOpen, ivBack;
    /**
     * Request code for the package web page; onActivityResult matches on it to decide whether to
     * close this screen.
     */
    private static final int REQUEST_CODE = 10;
    /**
     * Message codes handled by the Handler below; OkHttp callbacks and the timeout runnable send
     * them instead of touching the UI themselves.
     */
    private static final int TIME_OUT = 0;
    private static final int NET_ERROR = 1;
    private static final int OTHER_ERROR = 3;
    private static final int OBS_NOT_OPEN = 4;
    /**
     * Device being configured, resolved once in setUpListeners; every later step reads and updates
     * its deviceId, xmlDeviceId and mac.
     */
    private DeviceInfo dev;
    /**
     * Stays -1 when no "position" extra is given, which makes setUpListeners fall back to the
     * "did" extra.
     */
    private int position = -1;
    private String did = "";
    /**
     * Stays -1 until read from preferences; setUpListeners closes the screen if no stored id is
     * found.
     */
    private long userId = -1;
    private String deviceId = "";
    private String userName = "";
    /**
     * Written on OkHttp callback threads and read by the OTHER_ERROR case to show the server's
     * error code.
     */
    private OBS_ADDUSER user = null;
    private OBS_DEVICEID deviceidObj = null;
    private static final String TYPE_WIRELESS = "wireless";
    private static final String TYPE_WIRE = "wire";
    @Override
    protected int getLayoutId() {
        // The layout is set in setUpView through setContentView(Bundle), not through this id.
        return 0;
    }

    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_dev_obs_open);
    }

    @Override
    public void setUpView() {
        // The Bundle cast picks the local overload that inflates fragment_dev_obs_open; a bare
        // null would not resolve to one overload.
        setContentView((Bundle) null);
        layoutTerm = findViewById(R.id.obs_term);
        layoutInstrument = findViewById(R.id.obs_instrument);
        ivOpen = findViewById(R.id.obs_open_btn);
        ivBack = findViewById(R.id.obs_open_back);
        // Every language other than Simplified Chinese gets the English button image.
        if(LanguageTypeUtils.initLanguageActivity(this) != LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
            ivOpen.setBackgroundResource(R.drawable.obs_open_btn_en);
        }
    }

    @Override
    public void setUpListeners() {
        // Registration happens before the early finish() returns below, so onDestroy's
        // unregisterReceiver always has a matching registration.
        regFilter();
        position = getIntent().getIntExtra("position", -1);
        // A list index takes priority; the device id extra is used only when no valid position was
        // passed.
        if (position >= 0) {
            dev = FList.getInstance().get(position);
        } else {
            did = getIntent().getStringExtra("did");
            if(did != null){
                dev = FList.getInstance().getDeviceInfoById(did);
            }
        }
        if (dev == null) {
            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.param_error));
            finish();
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Cloud storage needs cloud login mode, a stored user name and a stored user id, and each
        // missing piece closes the screen with the same toast.
        if (!"cloud".equalsIgnoreCase(sharedPreferences.getString("cloud_local", ""))) {
            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.is_not_login));
            finish();
            return;
        }
        userName = sharedPreferences.getString("username", "");
        if (userName.length() <= 0) {
            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.is_not_login));
            finish();
            return;
        }
        // The id is stored per user under "<userName>_userId", for example "demo_userId" for user
        // name "demo".
        userId = sharedPreferences.getLong(userName + "_userId", -1);
        if (userId <= -1) {
            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.is_not_login));
            finish();
            return;
        }
        // The progress dialog is built once and cannot be cancelled, so only the Handler or the
        // device-reply branch of the receiver dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(DeviceObsOpenActivity.this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        ivBack.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
        layoutTerm.setOnClickListener(this);
        layoutInstrument.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.obs_open_back:
                finish();
                break;
            case R.id.obs_term:
                Intent intentTerm = new Intent(DeviceObsOpenActivity.this, ObsWebViewActivity.class);
                intentTerm.putExtra("termUrls", ObsServerApi.OBS_TERM);
                // Both document pages get the current server token so the web view can load them
                // for this session.
                intentTerm.putExtra("token", ObsOkhttpManager.token);
                startActivity(intentTerm);
                break;
            case R.id.obs_instrument:
                Intent intentPdf = new Intent(DeviceObsOpenActivity.this, ObsWebViewActivity.class);
                intentPdf.putExtra("termUrls", ObsServerApi.OBS_GUIDE);
                intentPdf.putExtra("token", ObsOkhttpManager.token);
                startActivity(intentPdf);
                break;
            case R.id.obs_open_btn:
                // status 1 means the device is online
                if (1 != dev.getStatus()) {
                    ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.device_offline));
                    return;
                }
                // With no storage ID, the full chain starts after confirmation; with an ID but no
                // device-side copy, only the configuration is pushed; with both, the device is
                // already set up.
                if (dev.deviceId == null || dev.deviceId.length() == 0) {
                    showObsOpenDialog();
                } else if (dev.xmlDeviceId == null || dev.xmlDeviceId.length() == 0) {
                    exitDialog.show();
                    // Removing any pending runnable first leaves only one 10-second timeout
                    // pending, counted from this tap.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 10000);
                    // The command string is the request line plus a blank line, followed by the
                    // XML body.
                    String json = PUT902 + getDeviceIdXml(dev.deviceId);
                    DevicesManage.getInstance().cmd902(dev.getDid(), json, "");
                } else {
                    ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.obs_open_success));
                }
                break;
        }
    }

    private void showObsOpenDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.obs_open))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog and timeout are armed before the request, so a reply
                        // that never comes still ends in a timeout toast.
                        exitDialog.show();
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 10000);
                        // Only userId and userName carry data; the contact and social id arguments
                        // are passed empty.
                        erpObsAddUser(userId, userName, "", "", "", "", "");
                        dialog.dismiss();
                    }
                }).show();
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Used only by the network-config branch, which continues only when it equals "ok".
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String str = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // The local deviceId here is the broadcast's device serial and hides the field
                    // of the same name; replies for other devices are ignored.
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        LogUtils.e("dev_", str);
                        // If checkInvalid rejects the reply, the progress dialog closes and the
                        // screen is finished with an unsupported-feature toast.
                        if (!HttpUtils.checkInvalid(str)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.mirror_toast_unsupport));
                            finish();
                        }
                        String xmlStr = HttpUtils.getResponseXML(str);
                        String tag = HttpUtils.getHttpXmlInfo(xmlStr);
                        // Replies with no recognisable XML tag are ignored, leaving the dialog for
                        // the timeout to close.
                        if (tag == null) {
                            return;
                        }
                        if (tag.contains("ResponseStatus")) {
                            RESPONSESTATUS status = XmlUtils.parseResponse(xmlStr);
                            // Only the status for the CloudStorage PUT ends this flow; status
                            // replies to other requests pass through untouched.
                            if (status.requestURL.endsWith("/Network/CloudStorage")) {
                                exitDialog.dismiss();
                                if ("0".equals(status.statusCode)) {
                                    // Copying the ID marks the device side as configured, so a
                                    // later tap on the open button only shows the success toast.
                                    dev.xmlDeviceId = dev.deviceId;
                                    ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.obs_open_sycn_dev));
                                    Intent intentWebView = new Intent(DeviceObsOpenActivity.this, ObsWebViewActivity.class);
                                    intentWebView.putExtra("did", dev.getDid());//序列号
                                    intentWebView.putExtra("deviceId", dev.deviceId);//存储ID
                                    intentWebView.putExtra("operateType", "1");//进入套餐页
                                    intentWebView.putExtra("token", ObsOkhttpManager.token);
                                    // Simplified Chinese maps to zhCN, Traditional Chinese to
                                    // zhTW, and every other language to enUS.
                                    if (LanguageTypeUtils.initLanguageActivity(DeviceObsOpenActivity.this) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                                        intentWebView.putExtra("language", "zhCN");//进入中文
                                    } else if (LanguageTypeUtils.initLanguageActivity(DeviceObsOpenActivity.this) == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
                                        intentWebView.putExtra("language", "zhTW");//进入中文
                                    } else {
                                        intentWebView.putExtra("language", "enUS");//进入英文
                                    }
                                    intentWebView.putExtra("url", ObsServerApi.OBS_SALE_LIST);
                                    // Started for a result so that onActivityResult can close this
                                    // screen when the web page returns.
                                    startActivityForResult(intentWebView, REQUEST_CODE);
                                } else {
                                    ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.channel_status_unsupport));
                                }
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    intent.getStringExtra("netcardType");
                    // This reply arrives after the sale server accepted the user; asking for the
                    // network configuration brings the next RET_GET_NETCFG broadcast.
                    DevicesManage.getInstance().getNetcfg(dev.getDid());
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        List<NetworkVO> objs = (List<NetworkVO>) intent.getSerializableExtra("network");
                        String mac = null;
                        if (objs == null) {
                            return;
                        }
                        // The wireless MAC is tried first, for example a list of a wired card with
                        // MAC A and a wireless card with MAC B registers B.
                        for (NetworkVO o : objs) {
                            if (TYPE_WIRELESS.equals(o.getType())) {
                                mac = o.getMac();
                                dev.mac = mac;
                                getDevIdByMac(userId, dev.getDid(), mac);
                                break;
                            }
                        }
                        // The wired card is used only when no wireless MAC was found or it was
                        // empty.
                        if (mac == null || mac.length() == 0) {
                            for (NetworkVO o : objs) {
                                if (TYPE_WIRE.equals(o.getType())) {
                                    mac = o.getMac();
                                    dev.mac = mac;
                                    getDevIdByMac(userId, dev.getDid(), mac);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the thread that created the activity, so OkHttp callbacks reach the UI through
     * sendEmptyMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // Each case acts only while the progress dialog is showing, so a message
                    // arriving after success or an earlier error shows nothing.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case NET_ERROR:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.network_exception));
                        exitDialog.dismiss();
                    }
                    break;
                case OTHER_ERROR:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        // The device-id reply is checked first because it comes later in the chain
                        // than the add-user reply; the toast reads like "<fail> <code label>:500"
                        // for code 500.
                        if(deviceidObj != null){
                            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.obs_open_fail) + " " + getString(R.string.obs_store_code) + ":" + deviceidObj.code);
                        } else if(user != null){
                            ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.obs_open_fail) + " " + getString(R.string.obs_store_code) + ":" + user.code);
                        }
                    }
                    break;
                case OBS_NOT_OPEN:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(DeviceObsOpenActivity.this, getString(R.string.obs_open_fail));
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The timeout fires 10 seconds after the last tap or confirm and reports only if the
            // dialog is still up.
            if (exitDialog != null && exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private Dialog exitDialog;
    private static final String PUT902 = "PUT /Network/CloudStorage\r\n\r\n";

    public static String getDeviceIdXml(String deviceId) {
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<CloudStorage Version=\"1.0\">\n" +
                "<DeviceID>%1$s</DeviceID>\n" +
                "<DomainName>%2$s</DomainName>\n" +
                "</CloudStorage>";
        // %1$s receives the storage ID and %2$s the store server address, so an ID of "abc" gives
        // <DeviceID>abc</DeviceID>.
        return String.format(str, deviceId, ObsServerApi.OBS_SERVER_IP_STORE);
    }

    private void erpObsAddUser(long userId, String account, String mobilePhone, String emailAddress, String qqOpenId, String weixinopenId, String weiboOpenId) {
        LogUtils.e("erpObsAddUser_", "token set:" + (ObsOkhttpManager.token != null));
        JSONObject json = new JSONObject();
        try {
            // On a fresh JSONObject, accumulate behaves like put, giving {"id":…,"account":…}.
            json.accumulate("id", userId);
            json.accumulate("account", account);
        } catch (Exception e) {
            LogUtils.e("fragCam",e.toString());
        }
        String strs = json.toString();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The body is sent as a JSON string with a UTF-8 JSON media type, not as form fields.
        RequestBody body = FormBody.create(mediaType, strs);
        String jsonUrl = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/user/app/add-user";
        Request request = new Request.Builder().url(jsonUrl).post(body).build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures go through the Handler because this callback runs on an OkHttp
                // thread.
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String info = response.body().string();
                LogUtils.e("dev_", "erpObsAddUser:" + info);
                user = ObsJsonParser.parseOBSADDUSER(info);
                // Codes 200 and 1002 both let the flow continue; any other code is reported with
                // its number through OTHER_ERROR.
                if (200 == user.code || 1002 == user.code) {
                    // Asks the device for its network cards, which brings a RET_GET_NETWORK_INFO
                    // broadcast back to the receiver.
                    DevicesManage.getInstance().getNetcardInfo(dev.getDid());
                } else {
                    handler.sendEmptyMessage(OTHER_ERROR);
                }
            }
        });
    }

    private void getDevIdByMac(long userId, String areaId, String mac) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("userId", userId);
            // The areaId argument carries the device serial and is sent as "did" next to the
            // chosen MAC.
            json.accumulate("did", areaId);
            json.accumulate("mac", mac);
        } catch (Exception e) {
        }
        String strs = json.toString();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = FormBody.create(mediaType, strs);
        String jsonUrl = ObsServerApi.OBS_SERVER_IP_STORE + "/store-server/api/v1/storages/register";
        Request request = new Request.Builder().url(jsonUrl).post(body).build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String info = response.body().string();
                LogUtils.e("dev_", "getDevIdByMac:"+info);
                deviceidObj = ObsJsonParser.parseOBSDEVICEID(info);
                // Success needs code 200 and a non-empty storage ID; anything else is reported
                // with deviceidObj.code.
                if (200 == deviceidObj.code && deviceidObj.deviceId.length() > 0) {
                    deviceId = deviceidObj.deviceId;
                    // The ID is stored on the shared device object so the open button and
                    // onActivityResult can see it.
                    dev.deviceId = deviceId;
                    String json = PUT902 + getDeviceIdXml(dev.deviceId);
                    // The configuration is sent to the device straight from this callback; its
                    // reply comes back as a GET_SET_CONFIG_BY_HTTP broadcast.
                    DevicesManage.getInstance().cmd902(dev.getDid(), json, "");
                } else {
                    handler.sendEmptyMessage(OTHER_ERROR);
                }
            }
        });
    }


    private void obsGetStoreChannel(long userId, String areaId, int channel) {
        // Builds a GET query with userId, deviceId and channel taken straight from the arguments.
        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/order/app/query-device-channel?userId=" + userId + "&deviceId=" + areaId + "&channel=" + channel;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String info = response.body().string();
                // Only code 1008 leads to pushing the storage setting; any other code closes the
                // dialog and finishes the screen.
                if (1008 == ObsJsonParser.parseOBSORDER(info).code) {
                    String json = PUT902 + getDeviceIdXml(dev.deviceId);
                    DevicesManage.getInstance().cmd902(dev.getDid(), json, "");
                } else {
                    exitDialog.dismiss();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // The result code is not read; the screen closes only when the device has a
                // storage ID, otherwise the user stays here.
                if(dev != null && dev.deviceId != null && dev.deviceId.length() > 0){
                    finish();
                }
                break;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");//网卡
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");//Network
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set at construction and never cleared, so this pairs with the
        // registration in setUpListeners.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 判断是否安装微信
     */
    public static boolean isWeixinAvilible(Context cxt) {
        final PackageManager packageManager = cxt.getPackageManager();// 获取packagemanager
        // Flag 0 asks for no extra package details, since only package names are compared here.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Matching is by exact package name; a null package list gives false.
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }
}
