/*
 * Client for the cloud-storage and sales backend, kept entirely in static members. Configuration
 * calls (getObsEurDeviceURL, getConfig, getConfig2, setObsServerUrl) fill the public static URL
 * and flag fields from server responses. The request methods then read those fields and the shared
 * FList device registry to build parameters. Most request methods first check that an ObsHttp root
 * is set and report OBS_NET_ERROR when it is not, so they depend on the configuration calls having
 * completed. Results reach callers mostly as Handler messages tagged with the 601–640 codes below,
 * otherwise through callback interfaces. Because every setter writes shared statics, whichever
 * response arrives last decides the stored value.
 */
package com.velleno.p6slite.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.WakeupAndQuery;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.controller.functions.ObsConfigPrefix;
import com.velleno.p6slite.activity.controller.login.ObsCallback;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.interfaces.algo.AlgoLoginCallback;
import com.velleno.p6slite.http.interfaces.aucloud.AUCloudDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.http.manager.ObsTokenSaveInterceptor;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.OBS_SERVER_STATUS;
import com.velleno.p6slite.model.SAFE_CONFIG_INFO;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME_NEW;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.model.obsreturn.OBS_ADDUSER;
import com.velleno.p6slite.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.p6slite.model.obsreturn.OBS_COMBO;
import com.velleno.p6slite.model.obsreturn.OBS_DEVICEID;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.obsreturn.OBS_Preview;
import com.velleno.p6slite.umeng.UmInitConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsServerApi {
    /**
     * Values placed in Message.what for callers' Handlers, so a handler's switch must use these
     * exact numbers. Most requests pair a success code with an error code. OBS_NET_ERROR (601) is
     * the common reply when a server root is unset or the transport fails, although some methods
     * report transport failure with their own error code instead.
     */
    public static final int OBS_NET_ERROR = 601;
    public static final int OBS_DEVICEID_SUCCESS = 602;
    public static final int OBS_DEVICEID_ERROR = 603;
    public static final int OBS_STORE_SUCCESS = 604;
    public static final int OBS_STORE_ERROR = 605;
    public static final int OBS_STORE_TIME_OUT = 606;
    public static final int OBS_SERVER_ERROR = 607;
    public static final int OBS_SERVER_SUCCESS = 608;
    public static final int OBS_URL_ERROR = 609;
    public static final int OBS_URL_SUCCESS = 610;
    public static final int OBS_LOGIN_ERROR = 611;
    public static final int OBS_LOGIN_SUCCESS = 612;
    public static final int OTHER_SUCCESS = 613;
    public static final int OTHER_ERROR = 614;
    public static final int OBS_ACTIVE_SUCCESS = 615;
    public static final int OBS_ACTIVE_ERROR = 616;
    public static final int OBS_COMBO_SUCCESS = 617;
    public static final int OBS_COMBO_ERROR = 618;
    public static final int OBS_NO_COMBO = 619;
    public static final int OBS_COMBO_TIMEOUT = 620;
    public static final int OBS_NO_DEVICE_ID = 621;
    public static final int OBS_GET_DEVICE_SUCCESS = 622;
    public static final int OBS_GET_DEVICE_ERROR = 623;
    public static final int OBS_ACTI_SUCCESS = 624;
    public static final int OBS_OFFLINE_PACKAGE_SUCCESS = 625;
    public static final int OBS_OFFLINE_PACKAGE_FAILED = 626;
    public static final int QUERY_PAY_STATUS_FAILED = 627;
    public static final int QUERY_PAY_STATUS_SUCCESS = 628;
    public static final int GET_DEIVCE_NOW_STATUS_SUCCESS = 629;
    public static final int GET_DEIVCE_NOW_STATUS_FAILED = 630;
    public static final int OBS_ACTIVE_EUR_AM_SUCCESS = 631;
    public static final int OBS_PREVIEW_SUCCESS = 632;
    public static final int MALL_ACTIVE_SUCCESS = 633;
    public static final int OBS_ACTI_ERROR = 634;
    public static final int AUTOMATIC_BY_DID_SUCCESS = 635;
    public static final int AUTOMATIC_BY_DID_FAILED = 636;

    public static final int OBS_MESSAGE_ACTI_SUCCESS = 637;
    public static final int OBS_MESSAGE_ACTI_ERROR = 638;
    /**
     * Set to true by getObsEurDeviceURL when a store host arrives, and by getConfig2 when a sale
     * domain is set. Nothing in this class sets it back to false, so once a response turns it on
     * it stays on for the rest of the process.
     */
    public static boolean isObs = false;

    public static final int CLOUD_IMEI_HOME_TIP_SUCCESS = 639;
    public static final int CLOUD_IMEI_HOME_TIP_ERROR = 640;

    /**
     * 是否使用测试地址
     */
    public static boolean isTest = false;

    /**
     * Equals 0, which is also the what value of a freshly obtained Message before any assignment.
     */
    public static final int TIME_OUT = 0;
    /**
     * Service path segments. getObsEurDeviceURL appends OBS_USER_SERVER to ErpCustom.ERP_ROOT.
     * getObsServerStatus matches the same names, without the leading slash, against the serverName
     * fields of the status file.
     */
    public static final String OBS_INDEX_SERVER = "/indexes-server";
    public static final String OBS_STORE_SERVER = "/store-server";
    public static final String OBS_SALE_SERVER = "/sale-server";
    public static final String OBS_USER_SERVER = "/users-center-server";

    /**
     * Endpoint paths that are relative to a service root; the ObsHttp URL helpers or the
     * ErpCustom/HttpConst roots supply the host. Where both a v1 and a v2 path exist, the MsgHttp
     * methods in this class use the v2 path, while the ObsHttp and EasyHttp methods use v1.
     */
    public static final String OBS_LOGOUT = "/api/v1/userCenter/logout";
    public static final String OBS_LOGIN = "/api/v1/userCenter/login";
    public static final String OBS_THIRD_LOGIN = "/api/v1/userCenter/third-login";
    public static final String OBS_GET_ACTIVE = "/api/v1/combo/get-Device-active-hint";
    public static final String OBS_COMBO_STATUS = "/api/v3/device/combo-status";
    public static final String OBS_QUETY_COMBO = "/api/v1/device/app/query-device-combo-status";
    /* 套餐到期时间列表 */
    public static final String OBS_GET_DEVICE_BUY = "/api/v1/storages/get-device-buy";
    public static final String OBS_GET_DEVICE_BUY_V2 = "/api/v2/storages/get-device-buy";
    /* 国外套餐到期时间列表 */
    public static final String OBS_EUROPE_PACKAGE_INFO = "/api/v1/order/query-device-orderinfo";

    public static final String OBS_QUERY_PAY_STATUS = "/api/v1/alipay/querypaystatus";
    public static final String OBS_PUSH_QUERY_PAY_STATUS = "/api/v1/alipay/query-pay-status";
    public static final String OBS_PUSH_QUERY_PAY_STATUS_V2 = "/api/v2/alipay/query-pay-status";

    public static final String STORE_DEV_ID = "/api/v1/storages/register";
    public static final String STORE_DEV_ID_ALL = "/api/v1/storages/register/all";

    public static final String INDEX_CLEAR = "/api/v1/clear/device-index";

    public static final String OBS_QUETY_ACTI = "/api/v1/activit-home/indexHome";
    public static final String OBS_EUROPE_QUETY_ACTI = "/api/v1/activityHome/get-activity-page";
    /**
     * Unlike its neighbours, this path already begins with the sale-server segment.
     */
    public static final String OBS_EUROPE_REMIND_ACTI = "/sale-server/api/v1/activit-home/get-activity-page";

    public static final String DISPLAY_STORE = "/api/v1/deviceType/displayStore";

    public static final String GET_DEVICE_NOW_STATUS = "/api/v1/order/get-device-now-status";
    public static final String GET_DEVICE_NOW_STATUS_V2 = "/api/v2/order/get-device-now-status";

    public static final String GET_CANCEL_AGREEMENT = "/api/v1/alibaba/cancel-agreement";
    public static final String GET_CANCEL_AGREEMENT_V2 = "/api/v2/alibaba/cancel-agreement";

    public static final String AUTOMATIC_BY_DID = "/api/v1/order/automatic-by-did";
    public static final String AUTOMATIC_BY_DID_V2 = "/api/v2/order/automatic-by-did";

    public static final String ADS_INFO = "/api/v1/activit-home/get-device-activity-page";
    public static final String ADS_INFO_V2 = "/api/v2/activit-home/get-device-activity-page";

    public static final String ADS_HAS_SHOWN = "/api/v1/activit-home/modify-home-tip-info";

    public static final String OBS_MESSAGE_QUETY_ACTI = "/api/v1/activit-home/get-activity-page-index";
    public static final String OBS_MESSAGE_QUETY_ACTI_V2 = "/api/v2/activit-home/get-activity-page-index";

    public static final String OBS_EUROPE_TIP_INFO = "/api/v1/activit-home/modify-home-tip-info";
    public static final String OBS_EUROPE_MODIFY_ACTI = "/api/v1/activityHome/modify-home-tip-info";

    public static final String ADS_AREA = "/cloud/advertising-area";
    public static final String ADS_WEIGHT = "/cloud/getAdvertWeight-open";

    //查看套餐是否被禁用
    public static final String CCTV_COMBO_STATUS = "/cloud/combo-status";

    public static final String ERP_OWN_ID = "/p6s/api/mgr/new/queryByOwnTerminalUser";

    /**
     * Non-final, unlike the surrounding paths. getObsPreview requests it with the query parameter
     * addr=advertising.
     */
    public static String GET_OBS_PREVIEW = "/api/v1/activity-home/get-advertising-home"; // ?addr=advertising
    /**
     * Status file fetched relative to OBS_STATUS_ROOT by getObsServerStatus. Its entries carry
     * serverName, status and a start/end time window.
     */
    public static final String OBS_SERVER_STATUS_URL = "/static/opt/main.json";

    public static final String OBS_COMBO_STORE_CLOUD = "/api/v1/combo/storeCloud";

    /**
     * Accepted values for the ability parameter of queryLiveOrBackActivity.
     * queryEuropeCloudBackActivity always sends OBS_ACTIVITY_ABILITY_CLOUD.
     */
    public static final String OBS_ACTIVITY_ABILITY_4G = "4G";
    public static final String OBS_ACTIVITY_ABILITY_CLOUD = "YUN";
    public static final String OBS_ACTIVITY_ABILITY_MSG = "message";
    public static final String OBS_ACTIVITY_ADDR_HOME = "index";
    public static final String OBS_ACTIVITY_ADDR_LIVE = "preview";
    public static final String OBS_ACTIVITY_ADDR_PLAYBACK = "replay";
    public static final String OBS_ACTIVITY_URL = "URL";

    public static String DEVICE_LINK_GET_CLOUD_DATE = "/api/v1/query/calendar";
    public static String DEVICE_LINK_GET_CLOUD_PROGRESS = "/api/v1/index/resource";
    public static String DEVICE_LINK_GET_DEVICE_ID = "/api/v1/storages/get-deviceId";
    public static String DEVICE_LINK_GET_M3U8_FILE = "/api/v1/index/i-index";
    public static String DEVICE_LINK_GET_TS_PICTURE = "/api/v1/picture/get";

    /**
     * In this class these are written only by setObsServerUrl, which copies the ObsOkhttpManager
     * domains. They remain empty until a configuration step has filled those domains and
     * setObsServerUrl has run.
     */
    public static String OBS_SERVER_IP = "";
    public static String OBS_SERVER_IP_STORE = "";

    /**
     * Written by getConfig2 from the matching country's storeMainUrl. While it is empty,
     * getObsServerStatus returns without sending any message.
     */
    public static String OBS_STATUS_ROOT = "";

    /**
     * Written by getObsEurDeviceURL from storeDomainUrl. A non-empty value also turns isObs on.
     */
    public static String OBS_DEVICE_EU_AM_HOST_STORE = "";

    /**
     * Stays null until getObsEurDeviceURL receives a non-empty cctv4gForPlayControl array, so
     * readers must null-check it. New entries are merged in without duplicates, and nothing here
     * removes any, so values from earlier responses persist.
     */
    public static List<String> AEcctv4gPlayList;

    public static final String SALE_ADD_USER = "/api/v1/user/app/add-user";
    public static final String SALE_QUICK_OPEN = "/api/v1/order/app/quick-open";
    public static final String SALE_STORE_STATUS = "/api/v1/order/app/query-device-channel";

    public static final String OBS_CLOUD_DEVICE = "/api/v3/device/query-cloud-device";
    public static final String OBS_CLOUD_DEVICE_All = "/api/v3/device/query-cloud-ipc";

    public static final String OBS_CLOUD_DEVICE_GUIDE_ALL = "/api/v1/activit-home/index-guide";

    /**
     * H5 and service URLs written by the configuration responses. getObsEurDeviceURL, getConfig
     * and getConfig2 each overwrite overlapping subsets, so the stored value depends on which
     * response was handled last.
     */
    public static String messageH5Url = "";
    public static String aiStoreH5Url = "";
    public static String storeH5Url = "";

    public static String messageUrl = "";

    /**
     * Written only by getObsEurDeviceURL, from the same keys as messageUrl and maintenanceUrl.
     * getConfig and getConfig2 update only the unsuffixed fields, so each pair can hold different
     * values afterwards.
     */
    public static String messageUrl2 = "";

    public static String messageSaleUrl = "";

    public static String maintenanceUrl = "";

    public static String maintenanceUrl2 = "";

    public static String p6siotUrl = "";

    public static String pictureVerifyH5 = "";

    public static String helpH5Url = "";

    /**
     * Cloud storage terms, guide and plan list pages. No address is configured for them, so they
     * stay empty (ObsWebViewActivity then shows the store page instead of a term page).
     */
    public static String OBS_TERM = "";
    public static String OBS_GUIDE = "";
    public static String OBS_SALE_LIST = "";

    public static String aiStoreUrl = "";

    /**
     * Base for the per-dealer configuration files. getObsConfPrefix appends the dealer number and
     * ".json", so this must be filled by a configuration call before that method is used.
     */
    public static String obsConfPrefix = "";

    /**
     * Base for the per-dealer playback files fetched by getObsDealerShowPlayback, which builds the
     * URL the same way as obsConfPrefix.
     */
    public static String obsPlayBackPrefix = "";

    /**
     * Starts as "1". The configuration responses replace it with whatever string they carry. In
     * getObsEurDeviceURL, optString yields "" when the key is absent, so a response without the
     * key stores an empty string.
     */
    public static String shouldCheckCountry = "1";

    /**
     * Holds the raw response body from getCloudUpdateServerInfo. Empty bodies leave the earlier
     * value in place.
     */
    public static String cloudUpdateUrl = "";

    public static final String OBS_CLOUD_DEVICE_TF_ALL = "/api/v1/device/app/tf-status";
    public static final String OBS_CLOUD_DEVICE_REGISTER_ALL = "/api/v1/storages/batch-register";

    public static final String ERP_GET_URL = "/api/mgr/userDevice/getApiUrl";
    public static final String CLOUD_IMEI_HOME_TIP = "/cloud/imeiHomeTip";
    public static final String CLOUD_UPDATE_TIP_COUNT = "/cloud/updateTipCount";

    /**
     * 获取服务状态
     */
    public static void getObsServerStatus(final Handler handler) {
        // Without a status root there is no request and the handler never receives a message, so
        // callers should not wait for a reply.
        if (CommonUtils.isEmpty(OBS_STATUS_ROOT)) {
            return;
        }
        // Plain GET through the shared OkhttpManager client rather than through ObsHttp, aimed at
        // OBS_STATUS_ROOT plus the static status path.
        Request request = new Request.Builder()
                .url(OBS_STATUS_ROOT + OBS_SERVER_STATUS_URL)
                .get()
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread. Sending through
        // handler.obtainMessage moves the result onto the handler's own looper thread, where UI
        // code can use it.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported as OBS_SERVER_ERROR with no data bundle, so the
                // handler cannot tell it apart from a maintenance result except by the missing
                // bundle.
                Message message = handler.obtainMessage();
                message.what = OBS_SERVER_ERROR;
                message.sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; string() consumes it. When the parser yields
                // null or an empty list, the message stays OBS_SERVER_SUCCESS and carries no
                // bundle.
                List<OBS_SERVER_STATUS> list = ObsJsonParser.parseOBSServer(response.body().string());
                Message message = handler.obtainMessage();
                message.what = OBS_SERVER_SUCCESS;
                if (list != null && list.size() > 0) {
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < list.size(); i++) {
                        OBS_SERVER_STATUS server = list.get(i);
                        // An entry counts only when its name matches case-insensitively and its
                        // status flag is true. The window string joins the two times with a dash,
                        // so startTime "01:00" and endTime "03:00" give "01:00-03:00".
                        if ("sale-server".equalsIgnoreCase(server.serverName) && server.status) { // 套餐
                            bundle.putBoolean("sale", true);
                            String time = server.startTime + "-" + server.endTime;
                            bundle.putString("sale_time", time);
                        }
                        if ("indexes-server".equalsIgnoreCase(server.serverName) && server.status) {
                            bundle.putBoolean("indexes", true);
                            String time = server.startTime + "-" + server.endTime;
                            bundle.putString("indexes_time", time);
                        }
                        if ("store-server".equalsIgnoreCase(server.serverName) && server.status) { // 云存储
                            bundle.putBoolean("store", true);
                            String time = server.startTime + "-" + server.endTime;
                            bundle.putString("store_time", time);
                        }
                    }
                    message.setData(bundle);

                    // Any active flag turns the reply into OBS_SERVER_ERROR. Example: if only
                    // store-server is active, the bundle holds store=true plus store_time, and
                    // what is OBS_SERVER_ERROR. If no entry is active, the bundle is empty and
                    // what is OBS_SERVER_SUCCESS.
                    if (bundle.getBoolean("sale", false) || bundle.getBoolean("indexes", false)
                            || bundle.getBoolean("store", false)) {
                        message.what = OBS_SERVER_ERROR;
                    } else {
                        message.what = OBS_SERVER_SUCCESS;
                    }
                }
                message.sendToTarget();
            }
        });
    }

    /**
     * Ensures algoLogin starts at most once per process, however often getObsEurDeviceURL
     * succeeds. It is never cleared in this class.
     */
    public static boolean login;

    /**
     * A value of 1 selects the V2 message H5 URL. It is written by getObsEurDeviceURL, getConfig
     * and getConfig2.
     */
    public static int messageAi = 0;

    public static final String OBS_PUSH_SALE_SERVER = "/message-sale-server";

    public static final String OBS_CLOUD_SERVER = "/p6scloud-server";

    /**
     * Copies the current sale and store domains from ObsOkhttpManager into OBS_SERVER_IP and
     * OBS_SERVER_IP_STORE, then hands the sale domain to DevicesManage. getConfig2 assigns those
     * domains first and only then calls this. Calling it before any domain is set copies whatever
     * the domains held at that moment.
     */
    public static void setObsServerUrl() {
        OBS_SERVER_IP = ObsOkhttpManager.fomalSaleDomainUrl;
        OBS_SERVER_IP_STORE = ObsOkhttpManager.fomalStoreDomainUrl;

        DevicesManage.getInstance().initObsServerIp(OBS_SERVER_IP);
    }


    /**
     * 获取服务地址配置
     */
    public static void getObsEurDeviceURL(Context context, final Handler handler) {
        // Reads the store-api configuration under the users-center service. onFail only returns
        // true, so an HTTP failure leaves every field unchanged and sends nothing to the handler.
        // The handler ever receives only what=100.
        EasyHttp.getInstance().get(context, ErpCustom.ERP_ROOT + OBS_USER_SERVER + "/api/v1/system/get-store-api-url", null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "data" holds a nested JSON object. When the key is absent, optString gives
                    // "" and the whole update block is skipped.
                    String data = jsonObject.optString("data");
                    if (data.length() > 0) {
                        JSONObject data1 = new JSONObject(data);
                        OBS_DEVICE_EU_AM_HOST_STORE = data1.optString("storeDomainUrl");
                        messageUrl = data1.optString("messageUrl");
                        obsConfPrefix = data1.optString("obsConfPrefix");
                        obsPlayBackPrefix = data1.optString("obsPlayBackPrefix");
                        messageSaleUrl = data1.optString("messageSaleUrl");
                        maintenanceUrl = data1.optString("maintenanceUrl");

                        Log.e("tanyi", "获取欧服美服设备Host : " + OBS_DEVICE_EU_AM_HOST_STORE);
                        LogUtils.e("tanyi", "获取欧服美服设备Host :" + OBS_DEVICE_EU_AM_HOST_STORE);

                        // Copies the same keys a second time into the suffixed fields, which only
                        // this method writes.
                        messageUrl2 = data1.optString("messageUrl");
                        maintenanceUrl2 = data1.optString("maintenanceUrl");
                        aiStoreUrl = data1.optString("aiStoreUrl");
                        aiStoreH5Url = data1.optString("aiStoreH5Url");
                        helpH5Url = data1.optString("helpH5");
                        shouldCheckCountry = data1.optString("shouldCheckCountry");
                        pictureVerifyH5 = data1.optString("pictureVerifyH5");
                        // Empty strings are dropped before the list goes to SimBindManager. If the
                        // array is absent, nothing is passed. If it is present but empty, an empty
                        // list is passed.
                        JSONArray lowPowerFlowListAll = data1.optJSONArray("lowPowerFlowListAll");
                        if (lowPowerFlowListAll != null) {

                            List<String> itemList = new ArrayList<>();
                            for (int i = 0; i < lowPowerFlowListAll.length(); i++) {
                                String itemString = lowPowerFlowListAll.optString(i);
                                if (!TextUtils.isEmpty(itemString)) {
                                    itemList.add(itemString);
                                }
                            }
                            SimBindManager.INSTANCE.updateLowPowerFlowListAll(context, itemList);
                        }

                        JSONArray cctv4gForPlayControl = data1.optJSONArray("cctv4gForPlayControl");

                        // Entries are merged into AEcctv4gPlayList rather than replacing it. The
                        // list is created on first use, and contains() prevents repeats.
                        if (cctv4gForPlayControl != null && cctv4gForPlayControl.length() > 0) {
                            if (AEcctv4gPlayList == null) {
                                AEcctv4gPlayList = new ArrayList<>();
                            }
                            for (int i = 0; i < cctv4gForPlayControl.length(); i++) {
                                String itemString = cctv4gForPlayControl.optString(i);
                                if (!TextUtils.isEmpty(itemString)) {
                                    if (!AEcctv4gPlayList.contains(itemString)) {
                                        AEcctv4gPlayList.add(itemString);
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(OBS_DEVICE_EU_AM_HOST_STORE)) {
                            isObs = true;
                        }

                        // The flag is set before the login call, so a second configuration
                        // response arriving while the first login is still running does not start
                        // another one.
                        if(!login){
                            login = true;
                            algoLogin(context);
                        }

                        // Defaults to an empty string. The value is stored under "xrs_wakeup" and
                        // passed to WakeupAndQuery even when empty, which replaces any earlier
                        // server value.
                        String xrsWakeupServer = data1.optString("xrsWakeupServer", "");
                        SharedPreferenceUtil.putString(context, "xrs_wakeup", xrsWakeupServer);
                        WakeupAndQuery.initServerInfo(xrsWakeupServer);
                        messageAi = data1.optInt("messageAiStatus");
                        // A status of 1 selects messageH5UrlV2 and notifies the handler with
                        // what=100 through a new Message. Any other value selects messageH5Url and
                        // sends nothing.
                        if (messageAi == 1) {
                            messageH5Url = data1.optString("messageH5UrlV2");
                            Message message3 = new Message();
                            message3.what = 100;
                            handler.sendMessage(message3);
                        } else {
                            messageH5Url = data1.optString("messageH5Url");
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException stops processing at the failing step. Fields assigned before
                    // that point keep their new values, so the configuration can end up partly
                    // updated.
                    e.printStackTrace();
                }

            }

            @Override
            public boolean onFail(int status, String msg) {
                return true;
            }
        });
    }

    /**
     * Starts the login and ignores the outcome: the success callback is empty, and no failure
     * handling is supplied here.
     */
    private static void algoLogin(Context context) {
        AlgoApi.login(context, new AlgoLoginCallback() {
            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Applies the safe-config response. Global values from data come first. Then every country
     * entry whose code equals the given country overrides them, field by field, only where the
     * entry's field is non-empty. Unlike getConfig2, this leaves the ObsOkhttpManager domains,
     * OBS_STATUS_ROOT and isObs untouched. The country argument must not be null, because equals
     * is called on it.
     */
    public static void getConfig(Context context, String country){
        EasyHttp.getInstance().get(context, ErpCustom.ERP_ROOT + "/api/mgr/lite/v1/safe/config", null, new EasyCallBack() {
            @Override
            public boolean onFail(int status, String msg) {
                return true;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    SAFE_CONFIG_INFO info = GsonUtils.fromJson(result, SAFE_CONFIG_INFO.class);

                    if (info != null && info.getData() != null) {
                        ObsServerApi.obsPlayBackPrefix = info.getData().getObsPlayBackPrefix();
                        ObsServerApi.obsConfPrefix = info.getData().getObsConfPrefix();
                        ObsServerApi.messageUrl = info.getData().getMessageUrl();
                        ObsServerApi.maintenanceUrl = info.getData().getMaintenanceUrl();
                        ObsServerApi.p6siotUrl = info.getData().getP6siot();

                        ObsServerApi.helpH5Url = info.getData().getHelpH5();
                        ObsServerApi.shouldCheckCountry = info.getData().getShouldCheckCountry();

                        ObsServerApi.pictureVerifyH5 = info.getData().getPictureVerifyH5();

                        if (info.getData().getCountryList() != null && info.getData().getCountryList().size() > 0) {
                            for (SAFE_CONFIG_INFO.Country country2 : info.getData().getCountryList()) {

                                // Matching entries are applied in list order, so if two entries
                                // share a code, the later one wins for each field it fills.
                                if (country.equals(country2.getCountryCode())) {

                                    // Each country field falls back to the global value when
                                    // empty. Example: global messageUrl "g" with an empty country
                                    // messageUrl stays "g", while a country value "c" replaces it.
                                    ObsServerApi.messageUrl = TextUtils.isEmpty(country2.getMessageUrl()) ? ObsServerApi.messageUrl : country2.getMessageUrl();
                                    ObsServerApi.messageSaleUrl = TextUtils.isEmpty(country2.getMessageSaleUrl()) ? ObsServerApi.messageSaleUrl : country2.getMessageSaleUrl();
                                    ObsServerApi.maintenanceUrl = TextUtils.isEmpty(country2.getMaintenanceUrl()) ? ObsServerApi.maintenanceUrl : country2.getMaintenanceUrl();
                                    ObsServerApi.p6siotUrl = TextUtils.isEmpty(country2.getP6siot()) ? ObsServerApi.p6siotUrl : country2.getP6siot();

                                    ObsServerApi.helpH5Url = TextUtils.isEmpty(country2.getHelpH5()) ? ObsServerApi.helpH5Url : country2.getHelpH5();
                                    ObsServerApi.pictureVerifyH5 = TextUtils.isEmpty(country2.getPictureVerifyH5()) ? ObsServerApi.pictureVerifyH5 : country2.getPictureVerifyH5();

                                    // messageAiStatus is taken from the country entry without any
                                    // fallback. messageH5Url keeps its earlier value when the
                                    // field chosen by that status is empty.
                                    ObsServerApi.messageAi = country2.getMessageAiStatus();
                                    if (ObsServerApi.messageAi == 1) {
                                        ObsServerApi.messageH5Url = TextUtils.isEmpty(country2.getMessageH5UrlV2()) ? ObsServerApi.messageH5Url : country2.getMessageH5UrlV2();
                                    } else {
                                        ObsServerApi.messageH5Url = TextUtils.isEmpty(country2.getMessageH5Url()) ? ObsServerApi.messageH5Url : country2.getMessageH5Url();
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from a null country is printed and dropped.
                    // Values already assigned stay as they are.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Like getConfig, but country entries are applied directly. An empty country messageUrl,
     * maintenanceUrl, H5 URL or domain therefore clears the stored value; only p6siot falls back.
     * The country loop runs only for a non-empty country. The wakeup server is stored whether or
     * not a country matched.
     */
    public static void getConfig2(Context context, String country, ObsCallback obsCallback){
        EasyHttp.getInstance().get(context, ErpCustom.ERP_ROOT + "/api/mgr/lite/v1/safe/config", null, new EasyCallBack() {
            @Override
            public boolean onFail(int status, String msg) {
                return true;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    SAFE_CONFIG_INFO info = GsonUtils.fromJson(result, SAFE_CONFIG_INFO.class);
                    if (info != null && info.getData() != null) {
                        ObsServerApi.messageUrl = info.getData().getMessageUrl();
                        ObsServerApi.maintenanceUrl = info.getData().getMaintenanceUrl();
                        ObsServerApi.p6siotUrl = info.getData().getP6siot();
                        ObsServerApi.shouldCheckCountry = info.getData().getShouldCheckCountry();
                        if (info.getData().getCountryList() != null && info.getData().getCountryList().size() > 0 && !TextUtils.isEmpty(country)) {
                            for (SAFE_CONFIG_INFO.Country country2 : info.getData().getCountryList()) {
                                if (country.equals(country2.getCountryCode())) {
                                    ObsServerApi.aiStoreUrl = country2.getAiStoreUrl();
                                    ObsServerApi.aiStoreH5Url = country2.getAiStoreH5Url();

                                    // The domains are written into ObsOkhttpManager before
                                    // setObsServerUrl runs, because that method reads them from
                                    // there.
                                    ObsOkhttpManager.fomalSaleDomainUrl = country2.saleUrlV2;
                                    ObsOkhttpManager.fomalStoreDomainUrl = country2.getStoreUrl();
                                    // This is the only place in this class that sets the status
                                    // root getObsServerStatus depends on.
                                    OBS_STATUS_ROOT = country2.storeMainUrl;
                                    storeH5Url = country2.getStoreH5UrlNew();

                                    ObsServerApi.messageUrl = country2.getMessageUrl();
                                    ObsServerApi.messageSaleUrl = country2.getMessageSaleUrl();
                                    ObsServerApi.maintenanceUrl = country2.getMaintenanceUrl();
                                    ObsServerApi.p6siotUrl = TextUtils.isEmpty(country2.getP6siot()) ? ObsServerApi.p6siotUrl : country2.getP6siot();
                                    ObsServerApi.messageAi = country2.getMessageAiStatus();
                                    if (ObsServerApi.messageAi == 1) {
                                        ObsServerApi.messageH5Url = country2.getMessageH5UrlV2();
                                    } else {
                                        ObsServerApi.messageH5Url = country2.getMessageH5Url();
                                    }

                                    // isObs is turned on only when the sale domain is non-empty.
                                    // An empty domain leaves the flag as it was, which may already
                                    // be true.
                                    if (!TextUtils.isEmpty(ObsOkhttpManager.fomalSaleDomainUrl)) {
                                        isObs = true;
                                    }

                                    setObsServerUrl();
                                }

                            }
                        }

                        SharedPreferenceUtil.putString(context, "xrs_wakeup", info.getData().getXrsWakeupServerString());
                        WakeupAndQuery.initServerInfo(info.getData().getXrsWakeupServerString());
                    }
                    // Reached whenever parsing did not throw, even if info was null or no country
                    // matched, so obsGetUrlSuccess does not guarantee that the URLs were filled.
                    // HTTP failures never call it.
                    if (obsCallback != null) {
                        obsCallback.obsGetUrlSuccess();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 获取升级地址
     */
    public static void getCloudUpdateServerInfo() {
        // The request URL is DeviceUtils.getUpdateUrl(false) followed by the query
        // algorithmType=TUMBLE. The raw callback receives the body as is.
        String requestString = DeviceUtils.getUpdateUrl(false) + "?algorithmType=TUMBLE";
        EasyHttp.getInstance().getWithRawCallback(requestString, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                cloudUpdateUrl = new StringBuilder(result).toString();
            }
        });

    }

    /**
     * Logs into the OBS user service or reuses a saved token. Credentials are stored in
     * ObsOkhttpManager before any request is made.
     */
    public static void obsLoginByCallback(
            final String sn, final String username, final String pwd,
            final ObsCallback obsCallback) {
        // When no OBS root is set, nothing happens and obsCallback is never invoked, so callers
        // must not rely on a reply in that state.
        if (!ObsHttp.isObsRootEmpty()) {
            ObsOkhttpManager.erpSn = "ERP_SN_PLACEHOLDER";
            ObsOkhttpManager.userName = username;
            ObsOkhttpManager.passwd = pwd;
            String obsToken = ObsTokenSaveInterceptor.getObsToken();
            LogUtils.e("TokenInterceptor", "obsLoginByCallback obsToken: " + obsToken);
            // With no saved token, it posts sn, account and pwd to the login path. With a saved
            // token, it copies the token into ObsOkhttpManager and reports success at once,
            // without any network call.
            if (TextUtils.isEmpty(obsToken)) {
                Map<String, Object> map = new HashMap<>();
                map.put("sn", sn);
                map.put("account", username);
                map.put("pwd", pwd);
                String url = ObsHttp.getObsUserUrl(ObsServerApi.OBS_LOGIN);
                ObsHttp.getInstance().postJson(url, map, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // This success path does not store a token itself. It only tells the
                        // caller that the request succeeded.
                        if (obsCallback != null) {
                            obsCallback.obsLoginSuccess();
                        }
                    }

                    @Override
                    public boolean onFail(int status, String msg) {
                        if (obsCallback != null) {
                            // Failures arrive as OBS_LOGIN_ERROR with an empty message, whatever
                            // the HTTP status was.
                            obsCallback.onFailed(OBS_LOGIN_ERROR, "");
                        }
                        return true;
                    }
                });
            } else {
                ObsOkhttpManager.token = obsToken;
                if (obsCallback != null) {
                    obsCallback.obsLoginSuccess();
                }
            }

        }

    }

    /**
     * Third-party variant of obsLoginByCallback with the same token reuse and the same silence
     * when no root is set. The username is sent as thirdAccount. The account argument is stored in
     * ObsOkhttpManager but is not sent in the request.
     */
    public static void obsThirdLoginByCallback(
            final String sn, final String username, final String account, final ObsCallback obsCallback) {
        if (!ObsHttp.isObsRootEmpty()) {
            ObsOkhttpManager.erpSn = "ERP_SN_PLACEHOLDER";
            ObsOkhttpManager.userName = username;
            ObsOkhttpManager.account = account;
            String obsToken = ObsTokenSaveInterceptor.getObsToken();
            LogUtils.e("TokenInterceptor", "obsThirdLoginByCallback obsToken: " + obsToken);
            if (TextUtils.isEmpty(obsToken)) {
                Map<String, Object> map = new HashMap<>();
                map.put("sn", sn);
                map.put("thirdAccount", username);
                String url = ObsHttp.getObsUserUrl(ObsServerApi.OBS_THIRD_LOGIN);
                ObsHttp.getInstance().postJson(url, map, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        if (obsCallback != null) {
                            obsCallback.obsThirdLoginSuccess();
                        }
                    }

                    @Override
                    public boolean onFail(int status, String msg) {
                        if (obsCallback != null) {
                            obsCallback.onFailed(OBS_LOGIN_ERROR, "");
                        }
                        return true;
                    }
                });
            } else {
                ObsOkhttpManager.token = obsToken;
                if (obsCallback != null) {
                    obsCallback.obsThirdLoginSuccess();
                }
            }
        }

    }

    /**
     * Asks ObsApi for the cloud device id of a did. On success the id is written onto the registry
     * entry for that did, and it is sent as message.obj with the did in the bundle.
     */
    public static void getDevIdByMac(final long userId, final String did, String mac, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        ObsApi.getDeviceId(userId, did, mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                FList.getInstance().getDeviceInfoById(did).deviceId = deviceId;
                Message message = callback.obtainMessage();
                message.what = OBS_DEVICEID_SUCCESS;
                message.obj = deviceId;
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                message.setData(bundle);
                message.sendToTarget();
            }

            @Override
            public void onFail(int code, String message1) {
                Message message = callback.obtainMessage();
                // Codes -1 and 504 both become OBS_NET_ERROR, so transport-level failures and
                // gateway timeouts look the same to the handler. Every other code becomes
                // OBS_DEVICEID_ERROR.
                if (code == -1) {
                    message.what = OBS_NET_ERROR;
                } else if (code == 504) {
                    message.what = OBS_NET_ERROR;
                } else {
                    message.what = OBS_DEVICEID_ERROR;
                }
                message.sendToTarget();
            }
        });
    }

    /**
     * Queries the order status of one device channel. The reply carries no did, so a handler
     * tracking several devices cannot tell which device it belongs to; the did overload below adds
     * one.
     */
    public static void obsGetStoreChannel(final long userId, String deviceId, int channel,
                                           final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("deviceId", deviceId);
        map.put("channel", channel);

        String url = ObsHttp.getObsSaleUrl(SALE_STORE_STATUS);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                OBS_CHANNEL_STATUS status = ObsJsonParser.parseOBSORDER(result);
                Message message = callback.obtainMessage();
                // Mapping: 1008 gives STORE_SUCCESS and 1005 gives STORE_TIME_OUT. 1009, 1003,
                // 1018 and any unlisted code all give STORE_ERROR. The explicit branches do not
                // differ from the else branch.
                if (1008 == status.code) {
                    message.what = OBS_STORE_SUCCESS;
                } else if (1005 == status.code) {
                    message.what = OBS_STORE_TIME_OUT;
                } else if (1009 == status.code) {
                    message.what = OBS_STORE_ERROR;
                } else if (1003 == status.code) {
                    message.what = OBS_STORE_ERROR;
                } else if (1018 == status.code) {
                    message.what = OBS_STORE_ERROR;
                } else {
                    message.what = OBS_STORE_ERROR;
                }
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                Message message = callback.obtainMessage();
                message.what = OBS_NET_ERROR;
                message.sendToTarget();
                return true;
            }
        });
    }

    /**
     * Registers a device for storage and reads back its deviceId. channelNum is added only when
     * the did is in the registry, and it defaults to 1 when the channel string fails to parse
     * (null, "" or "abc").
     */
    public static void getDevIdByMacForJson(final long userId, final String did, String mac, final Handler callback) {

        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("did", did);
        map.put("mac", mac);
        DeviceInfo mSearchDevice = FList.getInstance().getDevice(did);
        if (mSearchDevice != null) {
            int channelCount = 1;
            try {
                channelCount = Integer.parseInt(mSearchDevice.getCloudStorageChannel());
            } catch (Exception e) {

            }
            map.put("channelNum", channelCount);
        }

        ObsHttp.getInstance().postJson(STORE_DEV_ID, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                OBS_DEVICEID deviceid = ObsJsonParser.parseOBSDEVICEID(result);
                Message message = callback.obtainMessage();
                Bundle bundle = new Bundle();
                // Success needs both code 200 and a non-empty deviceId. It writes the id onto the
                // registry entry and sends keys "deviceId" and "did". An error reply still carries
                // "did", but a transport failure does not.
                if (200 == deviceid.code && !TextUtils.isEmpty(deviceid.deviceId)) {
                    FList.getInstance().getDeviceInfoById(did).deviceId = deviceid.deviceId;
                    message.what = OBS_DEVICEID_SUCCESS;
                    bundle.putString("deviceId", deviceid.deviceId);
                    bundle.putString("did", did);
                } else {
                    message.what = OBS_DEVICEID_ERROR;
                    bundle.putString("did", did);
                }
                message.setData(bundle);
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    /**
     * Same request as the userId overload, but the did is echoed in every parsed reply. This
     * version has no 1005 branch, so a 1005 code also becomes STORE_ERROR.
     */
    public static void obsGetStoreChannel(final String did, final long userId, final String deviceId, int channel,
                                           final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("deviceId", deviceId);
        map.put("channel", channel);

        String url = ObsHttp.getObsSaleUrl(SALE_STORE_STATUS);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                OBS_CHANNEL_STATUS status = ObsJsonParser.parseOBSORDER(result);
                Message message = callback.obtainMessage();
                Bundle bundle = new Bundle();
                if (1008 == status.code) {
                    message.what = OBS_STORE_SUCCESS;
                } else if (1009 == status.code) {
                    message.what = OBS_STORE_ERROR;
                } else if (1003 == status.code) {
                    message.what = OBS_STORE_ERROR;
                } else if (1018 == status.code) {
                    message.what = OBS_STORE_ERROR;
                } else {
                    message.what = OBS_STORE_ERROR;
                }
                bundle.putString("did", did);
                message.setData(bundle);
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                Message message = callback.obtainMessage();
                message.what = OBS_NET_ERROR;
                message.sendToTarget();
                return true;
            }
        });
    }

    /**
     * Adds an account to the sale service; the userId travels under the key "id".
     */
    public static void erpObsAddUser(final String did, long userId, String account, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", userId);
        map.put("account", account);
        final String url = ObsHttp.getObsSaleUrl(ObsServerApi.SALE_ADD_USER);
        ObsHttp.getInstance().postJson(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("dev_", "erpObsAddUser:" + result);
                OBS_ADDUSER addUser = ObsJsonParser.parseOBSADDUSER(result);
                Message message = callback.obtainMessage();
                Bundle bundle = new Bundle();
                // Codes 200 and 1002 both count as success. Only success puts the did into the
                // bundle, so an OTHER_ERROR reply carries an empty bundle.
                if (200 == addUser.code || 1002 == addUser.code) {
                    message.what = OTHER_SUCCESS;
                    bundle.putString("did", did);
                } else {
                    message.what = OTHER_ERROR;
                }
                message.setData(bundle);
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    /**
     * Joins the dids with commas and strips the trailing comma, so ["A","B"] becomes "A,B". The
     * list needs at least one element, because deleteCharAt then indexes position -1.
     */
    public static void getObsActive(Context context, final List<String> did, final Handler callback) {

        StringBuilder stringBuilder = new StringBuilder();
        for (String str : did) {
            stringBuilder.append(str).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        getObsActive(context, stringBuilder.toString(), callback);
    }

    /**
     * 上传设备推送 token 和别名
     */
    public static void uploadDeviceTokenAndAlias(Context context, String userId, String deviceToken, String alias, EasyCallBack callback) {

        // Builds the registration body. Each key is accumulated only once here, so accumulate acts
        // like put. The alias must be JSON object text. Otherwise the JSONException is rethrown as
        // a RuntimeException to the caller before any request is sent. phoneSystem is fixed at 2,
        // and country comes from the saved country setting.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("userId", userId);
            jsonObject.accumulate("deviceToken", deviceToken);
            jsonObject.accumulate("appKey", UmInitConfig.UMENG_APPKEY);
            if (!TextUtils.isEmpty(alias)) {
                jsonObject.accumulate("aliasJson", new JSONObject(alias));
            }
            jsonObject.accumulate("phoneSystem", 2);
            String country = SharedPreferenceUtil.getCurCountry(context).getCountryCode();
            jsonObject.accumulate("country", country);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // A null callback is replaced by one that only logs the outcome.
        EasyHttp.getInstance().postJsonToString(context, HttpConst.getUrl(HttpConst.Device.DEVICE_ALIAS), jsonObject.toString(), callback == null ? new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("dev_", "uploadDeviceTokenAndAlias:" + result);
            }

            @Override
            public boolean onFail(int status, String msg) {
                LogUtils.e("dev_", "uploadDeviceTokenAndAlias:" + status);
                return super.onFail(status, msg);
            }
        } : callback);
    }


    public static void uploadDeviceTokenAndAlias(Context context, String userId, String deviceToken, String alias) {
        uploadDeviceTokenAndAlias(context, userId, deviceToken, alias, null);
    }

    public static void updateSubStatus(Context context, String userId, String deviceToken, boolean subscription, EasyCallBack easyCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("deviceToken", deviceToken);
        // The boolean is sent as 1 or 0. The saved country code goes along with the device token.
        map.put("subscription", subscription ? 1 : 0);
        String country = SharedPreferenceUtil.getCurCountry(context).getCountryCode();
        map.put("country", country);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.DEVICE_UPUSH_STATUS), map, easyCallBack);
    }

    /**
     * Builds four comma lists kept in step with the did list. Every non-empty did adds exactly one
     * element to each list, and "%23" (the percent-encoding of '#') marks an unknown value. Empty
     * segments such as the middle of "A,,B" add nothing to the lists, while dids itself is sent
     * unchanged.
     */
    public static void getObsActive(Context context, String did, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder2 = new StringBuilder();
        StringBuilder stringBuilder3 = new StringBuilder();

        StringBuilder versionBuilder = new StringBuilder();
        String[] strings = did.split(",");
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                DeviceInfo mSearchDevice = FList.getInstance().getDevice(str);
                if (mSearchDevice != null) {
                    int channelCount = 1;
                    try {
                        channelCount = Integer.parseInt(mSearchDevice.getCloudStorageChannel());
                    } catch (Exception e) {

                    }
                    // The first element is appended without a comma, later ones with one. Example:
                    // dids "A,B", where A has channel "2" and B is not in the registry, gives
                    // channelNums "2,%23". A null or non-numeric channel makes parseInt throw and
                    // keeps the default 1.
                    stringBuilder2.append(stringBuilder2.length() > 0 ? "," + channelCount : channelCount);
                } else {
                    stringBuilder2.append(stringBuilder2.length() > 0 ? ",%23" : "%23");
                }
                if (mSearchDevice != null && !TextUtils.isEmpty(mSearchDevice.version)) {
                    versionBuilder.append(versionBuilder.length() > 0 ? "," + mSearchDevice.version : mSearchDevice.version);
                } else {
                    versionBuilder.append(versionBuilder.length() > 0 ? ",%23" : "%23");
                }
                if (mSearchDevice != null && !TextUtils.isEmpty(mSearchDevice.deviceInfoCGI)) {
                    // Board types are stored as decimal text and sent as hex. "4660" parses to
                    // 4660, whose hex is "1234", so the value becomes "0x1234". An unparseable
                    // board type adds a placeholder.
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(mSearchDevice.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                        try {
                            int boardType = Integer.parseInt(deviceInfoCGI.boardType);
                            String boardTypeStr = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(boardType), 0, Integer.toHexString(boardType).length());
                            stringBuilder.append(stringBuilder.length() > 0 ? "," + boardTypeStr : boardTypeStr);
                        } catch (Exception e) {
                            stringBuilder.append(stringBuilder.length() > 0 ? ",%23" : "%23");
                        }
                    } else {
                        stringBuilder.append(stringBuilder.length() > 0 ? ",%23" : "%23");
                    }

                    if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.serialNum)) {
                        stringBuilder3.append(stringBuilder3.length() > 0 ? "," + deviceInfoCGI.serialNum : deviceInfoCGI.serialNum);
                    } else {
                        stringBuilder3.append(stringBuilder3.length() > 0 ? ",%23" : "%23");
                    }
                } else {
                    // A device without CGI data gets a placeholder in both the board-type list and
                    // the serial list, which keeps the positions aligned.
                    stringBuilder.append(stringBuilder.length() > 0 ? ",%23" : "%23");
                    stringBuilder3.append(stringBuilder3.length() > 0 ? ",%23" : "%23");
                }
            }

        }
        String areaMark = CountryUtils.getCountry(context);
        final Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        map.put("deviceType", stringBuilder);
        map.put("deviceSn", stringBuilder3);
        map.put("areaMark", areaMark);
        map.put("channelNums", stringBuilder2.toString());
        map.put("deviceVersions", versionBuilder);
        final String url = ObsHttp.getObsSaleUrl(OBS_GET_ACTIVE);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("dev_", "getObsActive:" + result);
                try {
                    OBS_ACTIVE active = ObsJsonParser.parseOBSActive(result);
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    // Success forwards the whole raw response under "data". Any exception while
                    // parsing or building the message is swallowed, and then the handler gets no
                    // message at all.
                    if (active != null && 200 == active.getCode()) {
                        message.what = OBS_ACTIVE_SUCCESS;
                        bundle.putString("data", result);
                        message.setData(bundle);

                    } else {
                        message.what = OBS_ACTIVE_ERROR;
                    }
                    message.sendToTarget();
                } catch (Exception e) {

                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    /**
     * Variant where the caller supplies the deviceType list and the did list is reused as
     * deviceSn. Channel and version lists are built as in getObsActive. It goes through EasyHttp
     * with a context, and onFail sends OBS_NET_ERROR and then returns the superclass result.
     */
    public static void getEuropeObsActive(Context context, String did, String deviceType, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Log.e("tanyi", "气泡 dids " + did);
        Log.e("tanyi", "气泡 deviceTypes " + deviceType);
        final Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        map.put("deviceType", deviceType);
        map.put("deviceSn", did);

        StringBuilder stringBuilder2 = new StringBuilder();
        StringBuilder versionBuilder = new StringBuilder();
        String[] strings = did.split(",");
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                DeviceInfo mSearchDevice = FList.getInstance().getDevice(str);
                if (mSearchDevice != null) {
                    int channelCount = 1;
                    try {
                        channelCount = Integer.parseInt(mSearchDevice.getCloudStorageChannel());
                    } catch (Exception e) {

                    }
                    stringBuilder2.append(stringBuilder2.length() > 0 ? "," + channelCount : channelCount);
                } else {
                    stringBuilder2.append(stringBuilder2.length() > 0 ? ",%23" : "%23");
                }
                if (mSearchDevice != null && !TextUtils.isEmpty(mSearchDevice.version)) {
                    versionBuilder.append(versionBuilder.length() > 0 ? "," + mSearchDevice.version : mSearchDevice.version);
                } else {
                    versionBuilder.append(versionBuilder.length() > 0 ? ",%23" : "%23");
                }
            }

        }
        String areaMark = CountryUtils.getCountry(context);
        map.put("areaMark", areaMark);
        map.put("channelNums", stringBuilder2.toString());
        map.put("deviceVersions", versionBuilder);

        final String url = ObsHttp.getObsSaleUrl(OBS_GET_ACTIVE);
        EasyHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("dev_", "getEuropeObsActive:" + result);

                // No try block here, so a parser exception propagates out of onSuccess instead of
                // being swallowed as in getObsActive.
                OBS_ACTIVE active = ObsJsonParser.parseOBSActive(result);
                Message message = callback.obtainMessage();
                Bundle bundle = new Bundle();
                if (active != null && 200 == active.getCode()) {
                    message.what = OBS_ACTIVE_SUCCESS;
                    bundle.putString("data", result);
                    message.setData(bundle);

                } else {
                    message.what = OBS_ACTIVE_ERROR;
                }
                message.sendToTarget();

            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return super.onFail(status, msg);
            }
        });
    }

    /**
     * Same as the previous overload, except that the caller provides the deviceSn list instead of
     * reusing the dids.
     */
    public static void getEuropeObsActive(Context context, String did, String deviceType, String deviceSn, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        map.put("deviceType", deviceType);
        map.put("deviceSn", deviceSn);

        StringBuilder stringBuilder2 = new StringBuilder();
        StringBuilder versionBuilder = new StringBuilder();
        String[] strings = did.split(",");
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                DeviceInfo mSearchDevice = FList.getInstance().getDevice(str);
                if (mSearchDevice != null) {
                    int channelCount = 1;
                    try {
                        channelCount = Integer.parseInt(mSearchDevice.getCloudStorageChannel());
                    } catch (Exception e) {

                    }
                    stringBuilder2.append(stringBuilder2.length() > 0 ? "," + channelCount : channelCount);
                } else {
                    stringBuilder2.append(stringBuilder2.length() > 0 ? ",%23" : "%23");
                }
                if (mSearchDevice != null && !TextUtils.isEmpty(mSearchDevice.version)) {
                    versionBuilder.append(versionBuilder.length() > 0 ? "," + mSearchDevice.version : mSearchDevice.version);
                } else {
                    versionBuilder.append(versionBuilder.length() > 0 ? ",%23" : "%23");
                }
            }

        }
        String areaMark = CountryUtils.getCountry(context);
        map.put("areaMark", areaMark);
        map.put("channelNums", stringBuilder2.toString());
        map.put("deviceVersions", versionBuilder);

        final String url = ObsHttp.getObsSaleUrl(OBS_GET_ACTIVE);
        EasyHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("dev_", "getEuropeObsActive:" + result);
                OBS_ACTIVE active = ObsJsonParser.parseOBSActive(result);
                Message message = callback.obtainMessage();
                Bundle bundle = new Bundle();
                if (active != null && 200 == active.getCode()) {
                    message.what = OBS_ACTIVE_SUCCESS;
                    bundle.putString("data", result);
                    message.setData(bundle);

                } else {
                    message.what = OBS_ACTIVE_ERROR;
                }
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return super.onFail(status, msg);
            }
        });
    }

    /**
     * Queries the package status of one cloud device id. Reply codes: 200 maps data 1, 2 and 3 to
     * COMBO_SUCCESS, COMBO_TIMEOUT and NO_COMBO; any other response code gives COMBO_ERROR.
     */
    public static void queryCombo(final String did, String deviceID, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceID);
        final String url = ObsHttp.getObsSaleUrl(OBS_QUETY_COMBO);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("dev_", "queryCombo:" + result);
                OBS_COMBO combo = ObsJsonParser.parseOBSCombo(result);
                Message message = callback.obtainMessage();
                Bundle bundle = new Bundle();
                if (200 == combo.getCode()) {
                    switch (combo.getData()) {
                        case 1:
                            message.what = OBS_COMBO_SUCCESS;
                            break;
                        case 2:
                            message.what = OBS_COMBO_TIMEOUT;
                            break;
                        case 3:
                            message.what = OBS_NO_COMBO;
                            break;
                        // For a data value outside 1 to 3, what stays at the obtained value of 0,
                        // while the did is still added to the bundle.
                        default:
                            break;
                    }
                    bundle.putString("did", did);

                } else {
                    message.what = OBS_COMBO_ERROR;
                }
                message.setData(bundle);
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    public static void queryImeiHomeTip(Context context, final Handler handler, List<DeviceInfo> obsDeviceList) {
        // Needs ErpCustom.ERP_ROOT, and reports CLOUD_IMEI_HOME_TIP_ERROR right away when it is
        // empty.
        if (TextUtils.isEmpty(ErpCustom.ERP_ROOT)) {
            handler.sendEmptyMessage(CLOUD_IMEI_HOME_TIP_ERROR);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String username = PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
        // The user id is stored under the username plus "_userId", so username "u1" reads key
        // "u1_userId". If nothing is stored, -1 is sent.
        long userId = PreferenceManager.getDefaultSharedPreferences(context).getLong(username + "_userId", -1);
        map.put("userId", userId);
        EasyCallBack callback = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {

                try {
                    // The parsed OBS_ACTIVE_HOME_NEW goes in message.obj. A parse exception
                    // becomes CLOUD_IMEI_HOME_TIP_ERROR rather than silence.
                    OBS_ACTIVE_HOME_NEW homeNew = ObsJsonParser.parseHomeActivityNew(result);
                    Message message = handler.obtainMessage(CLOUD_IMEI_HOME_TIP_SUCCESS);
                    message.obj = homeNew;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handler.sendEmptyMessage(CLOUD_IMEI_HOME_TIP_ERROR);
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                handler.sendEmptyMessage(CLOUD_IMEI_HOME_TIP_ERROR);
                return true;
            }
        };
        EasyHttp.getInstance().get(context, HttpConst.getUrl(CLOUD_IMEI_HOME_TIP), map, callback);


    }

    /**
     * Reports a shown card tip using the same user-id lookup as queryImeiHomeTip, sent as
     * appUserId with the homeId. It is fire-and-forget and does nothing when ERP_ROOT is empty.
     */
    public static void updateCloudCardTipCount(Context context, long activityId) {
        if (TextUtils.isEmpty(ErpCustom.ERP_ROOT)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String username = PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
        long userId = PreferenceManager.getDefaultSharedPreferences(context).getLong(username + "_userId", -1);
        map.put("appUserId", userId);
        map.put("homeId", activityId);
        EasyCallBack callback = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("obs_", "updateCloudCardTipCount:" + result);
            }
        };
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(CLOUD_UPDATE_TIP_COUNT), map, callback);
    }


    /**
     * Posts a deviceList of per-device string maps. Null devices and empty dids are skipped.
     * Unlike getObsActive, missing values are sent empty or left out rather than as "%23".
     */
    public static void queryActivity(final Handler callback, ArrayList<DeviceInfo> obsDeviceList) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        List<Map<String, String>> mapList = new ArrayList<>();
        for (DeviceInfo deviceInfo : obsDeviceList) {
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDid())) {
                Map<String, String> deviceMap = new HashMap<>();
                deviceMap.put("did", deviceInfo.getDid());

                String deviceType = "";
                if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                        try {
                            int boardType = Integer.parseInt(deviceInfoCGI.boardType);
                            // An unparseable board type leaves deviceType as "", while 4660 gives
                            // "0x1234".
                            deviceType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(boardType), 0, Integer.toHexString(boardType).length());
                        } catch (Exception e) {

                        }
                    }
                }

                deviceMap.put("deviceType", deviceType);
                int channelCount = 1;
                try {
                    // An empty channel string keeps the default of 1 without trying to parse; a
                    // non-numeric one is caught and also stays 1. The value is sent as a string.
                    if (!TextUtils.isEmpty(deviceInfo.getCloudStorageChannel())) {
                        channelCount = Integer.parseInt(deviceInfo.getCloudStorageChannel());
                    }
                } catch (Exception e) {

                }
                deviceMap.put("channelNum", String.valueOf(channelCount));
                String version = deviceInfo.version != null ? deviceInfo.version : "";

                deviceMap.put("deviceVersion", version);

                String serialNum = "";

                if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.serialNum)) {
                        serialNum = deviceInfoCGI.serialNum;
                    }
                }
                // deviceSn is added only when a serial exists, so the server sees the key missing
                // rather than empty.
                if (!TextUtils.isEmpty(serialNum)) {
                    deviceMap.put("deviceSn", serialNum);
                }

                mapList.add(deviceMap);
            }

        }

        Map<String, Object> map = new HashMap<>();
        map.put("deviceList", mapList);

        final String url = ObsHttp.getObsSaleUrl(OBS_QUETY_ACTI);
        ObsHttp.getInstance().postJson(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("obs_", "queryActivity:" + result);
                }
                try {
                    // A parse exception is swallowed and no message is sent. A transport failure
                    // sends OBS_ACTI_ERROR, not OBS_NET_ERROR.
                    OBS_ACTIVE_HOME_NEW homeNew = ObsJsonParser.parseHomeActivityNew(result);
                    Message message = callback.obtainMessage();
                    message.what = OBS_ACTI_SUCCESS;
                    message.obj = homeNew;

                    callback.sendMessage(message);
                } catch (Exception e) {

                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_ACTI_ERROR);
                return true;
            }
        });
    }

    public static void queryMessageActivity(Context context, final Handler callback, String msgDids, String msgSns) {
        // Checks the push root, not the main OBS root, because the request goes through MsgHttp to
        // the push sale service.
        if (ObsHttp.isObsPushRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // dids and sns are sent exactly as the caller joined them; nothing here aligns or checks
        // them.
        map.put("dids", msgDids);
        map.put("sns", msgSns);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("obs_", "queryActivity:" + result);
                }
                try {
                    OBS_ACTIVE_HOME_NEW homeNew = ObsJsonParser.parseHomeActivityNew(result);
                    Message message = callback.obtainMessage();
                    message.what = OBS_MESSAGE_ACTI_SUCCESS;
                    message.obj = homeNew;

                    callback.sendMessage(message);
                } catch (Exception e) {

                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_MESSAGE_ACTI_ERROR);
                return true;
            }
        };
        String url3 = ObsHttp.getObsPushSaleUrl(ObsServerApi.OBS_MESSAGE_QUETY_ACTI_V2);
        MsgHttp.getInstance().postJson(context, url3, map, easyCallBack);

    }

    /**
     * 国外获取活动信息
     *
     * @param context
     * @param callback
     * @param obsDeviceList
     */
    public static void queryEuropeActivity(Context context, final Handler callback, ArrayList<DeviceInfo> obsDeviceList) {
        // Builds the same device list as queryActivity, but sends it through EasyHttp with a
        // context. A transport failure becomes OBS_NET_ERROR.
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        List<Map<String, String>> mapList = new ArrayList<>();
        for (DeviceInfo deviceInfo : obsDeviceList) {
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDid())) {
                Map<String, String> deviceMap = new HashMap<>();
                deviceMap.put("did", deviceInfo.getDid());

                String deviceType = "";
                if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                        try {
                            int boardType = Integer.parseInt(deviceInfoCGI.boardType);
                            deviceType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(boardType), 0, Integer.toHexString(boardType).length());
                        } catch (Exception e) {

                        }
                    }
                }

                deviceMap.put("deviceType", deviceType);
                int channelCount = 1;
                try {
                    if (!TextUtils.isEmpty(deviceInfo.getCloudStorageChannel())) {
                        channelCount = Integer.parseInt(deviceInfo.getCloudStorageChannel());
                    }
                } catch (Exception e) {

                }
                deviceMap.put("channelNum", String.valueOf(channelCount));
                String version = deviceInfo.version != null ? deviceInfo.version : "";

                deviceMap.put("deviceVersion", version);

                String serialNum = "";

                if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.serialNum)) {
                        serialNum = deviceInfoCGI.serialNum;
                    }
                }
                if (!TextUtils.isEmpty(serialNum)) {
                    deviceMap.put("deviceSn", serialNum);
                }

                mapList.add(deviceMap);
            }

        }

        Map<String, Object> map = new HashMap<>();
        map.put("deviceList", mapList);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("obs_", "queryEuropeActivity:" + result);
                }
                // Parsing is not wrapped in a try block here, so any exception escapes onSuccess
                // instead of being swallowed.
                OBS_ACTIVE_HOME_NEW homeNew = ObsJsonParser.parseHomeActivityNew((result));
                Message message = callback.obtainMessage();
                message.what = OBS_ACTI_SUCCESS;
                message.obj = homeNew;

                callback.sendMessage(message);
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return super.onFail(status, msg);
            }
        };
        String url = ObsHttp.getObsSaleUrl(OBS_QUETY_ACTI);
        EasyHttp.getInstance().postJson(context, url, map, easyCallBack);
    }

    /**
     * Asks for the activity shown on a live or playback screen. ability takes one of the
     * OBS_ACTIVITY_ABILITY values. deviceId, deviceType and deviceSn are optional and added only
     * when non-empty.
     */
    public static void queryLiveOrBackActivity(Context context, final Handler callback, String did, String ability,
                                               String deviceId, String deviceType, String deviceSn) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("ability", ability);
        if (!TextUtils.isEmpty(deviceId)) {
            map.put("deviceId", deviceId);
        }
        // "#" 需要转义后再作为参数
        if (!TextUtils.isEmpty(deviceType)) {
            // A raw '#' would begin the URL fragment, so it is percent-encoded first. "A#B"
            // becomes "A%23B".
            map.put("deviceType", deviceType.contains("#") ? deviceType.replace("#", "%23") : deviceType);
        }
        if (!TextUtils.isEmpty(deviceSn)) {
            map.put("deviceSn", deviceSn.contains("#") ? deviceSn.replace("#", "%23") : deviceSn);
        }
        map.put("areaMark", CountryUtils.getCountry(context));
        DeviceInfo mSearchDevice = FList.getInstance().getDevice(did);
        // channelNum and deviceVersion are added only for a did found in the registry. The channel
        // falls back to 1 when it fails to parse.
        if (mSearchDevice != null) {
            int channelCount = 1;
            try {
                channelCount = Integer.parseInt(mSearchDevice.getCloudStorageChannel());
            } catch (Exception e) {

            }
            map.put("channelNum", channelCount);
            if (!TextUtils.isEmpty(mSearchDevice.version)) {
                map.put("deviceVersion", mSearchDevice.version);
            }
        }
        final String url = ObsHttp.getObsSaleUrl(ADS_INFO);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("obs_", "queryLiveOrBackActivity:" + result);
                }
                // The reply is always OBS_ACTIVE_SUCCESS carrying whatever the parser returned,
                // without checking a response code.
                OBS_ACTIVE_SCREEN screen = ObsJsonParser.parseScreenActivity(result);
                Message message = callback.obtainMessage();
                message.what = OBS_ACTIVE_SUCCESS;
                message.obj = screen;
                callback.sendMessage(message);
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    public static void queryEuropeDisplayStore(Context context, String dids, String boardTypes, EasyCallBack easyCallBack) {
        // Returns without calling easyCallBack when no root is set, so the caller gets no reply in
        // that case.
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("did", dids);
        map.put("deviceType", boardTypes);
        EasyHttp.getInstance().postJson(context, ObsHttp.getObsSaleUrl(DISPLAY_STORE), map, easyCallBack);
    }

    /**
     * Cloud-playback variant with the ability fixed to OBS_ACTIVITY_ABILITY_CLOUD. Its reply uses
     * OBS_ACTIVE_EUR_AM_SUCCESS, which lets one handler tell it apart from
     * queryLiveOrBackActivity's OBS_ACTIVE_SUCCESS.
     */
    public static void queryEuropeCloudBackActivity(Context context, final Handler callback, final String deviceId,
                                                    final String did, final String deviceType) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("ability", OBS_ACTIVITY_ABILITY_CLOUD);
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("areaMark", CountryUtils.getCountry(context));
        DeviceInfo mSearchDevice = FList.getInstance().getDevice(did);
        if (mSearchDevice != null) {
            int channelCount = 1;
            try {
                channelCount = Integer.parseInt(mSearchDevice.getCloudStorageChannel());
            } catch (Exception e) {

            }
            map.put("channelNum", channelCount);
            if (!TextUtils.isEmpty(mSearchDevice.version)) {
                map.put("deviceVersion", mSearchDevice.version);
            }
        }
        final String url = ObsHttp.getObsSaleUrl(ADS_INFO);
        EasyHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "活动列表 " + result);
                OBS_ACTIVE_SCREEN screen = ObsJsonParser.parseScreenActivity(result);
                Message message = callback.obtainMessage();
                message.what = OBS_ACTIVE_EUR_AM_SUCCESS;
                message.obj = screen;
                callback.sendMessage(message);
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return super.onFail(status, msg);
            }
        });
    }

    /**
     * Reports that the home tip homeId was shown. The did is added only when non-empty. It is
     * fire-and-forget: no reply reaches the caller.
     */
    public static void receiveActivity(long homeId, String did) {
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("homeId", homeId);
        if (!TextUtils.isEmpty(did)) {
            map.put("did", did);
        }
        final String url = ObsHttp.getObsSaleUrl(ADS_HAS_SHOWN);
        ObsHttp.getInstance().postJson(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("obs_", "receiveActivity:" + result);
                }
            }
        });
    }

    /**
     * Reports through MsgHttp to the v2 modify-home-tip-info path of the push sale service, using
     * the same parameters as receiveActivity.
     */
    public static void receiveMessageActivity(Context context, long homeId, String did) {
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("homeId", homeId);
        if (!TextUtils.isEmpty(did)) {
            map.put("did", did);
        }
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("obs_", "receiveActivity:" + result);
                }
            }
        };
        String url4 = ObsHttp.getObsPushSaleUrl("/api/v2/activit-home/modify-home-tip-info");
        MsgHttp.getInstance().postJson(context, url4, map, easyCallBack);
    }

    public static void receiveEuropeActivity(Context context, long homeId, String did) {
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // homeId is sent as a string here. The did is always put into the map, even when null or
        // empty.
        map.put("homeId", homeId + "");
        map.put("did", did);

        final String url = ObsHttp.getObsSaleUrl(OBS_EUROPE_TIP_INFO);
        EasyHttp.getInstance().postJson(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "receiveEuropeActivity onSuccess " + result);
            }

            @Override
            public boolean onFail(int status, String msg) {
                Log.e("tanyi", "receiveEuropeActivity error " + msg);
                return super.onFail(status, msg);
            }
        });
    }

    @Deprecated
    public static boolean isWeixinAvilible(Context context) {
        // Checks only for the given package name, using isPackageExist.
        return isPackageExist(context, "com.tencent.mm");
    }


    public static boolean isQQAvilible(Context context) {
        // Either of the two package names counts as installed.
        return isPackageExist(context, "com.tencent.mqq") || isPackageExist(context, "com.tencent.mobileqq");
    }

    public static boolean isAliPayInstalled(Context context){
        // Checks whether some activity resolves a VIEW intent for this URI scheme, not whether a
        // package is present. On Android 11 and later the result also depends on the package
        // visibility the app declares.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static boolean isPackageExist(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Any info returned means installed. NameNotFoundException or any RuntimeException from
        // PackageManager means not installed.
        try {
            if (packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * 生成测试用的录像记录列表
     */
    public static List<RecordListVO> getRecordList() {
        List<RecordListVO> records = new ArrayList<>();
        //随机生成 1-10 的事件类型，每条记录时长 1 分钟，相邻记录开始时间间隔 2 分钟
        long date = 1573176066000L;
        // Builds 100 records, with times as millisecond strings. Record i starts at the base time
        // plus i*120000 and ends 60000 later, so record 99 starts 11,880,000 ms after the base.
        for (int i = 0; i < 100; i++) {
            // Math.random() lies in [0,1), so random*10+1 lies in [1,11), and the int cast yields
            // 1 to 10. For example, 0.95 gives 10.5, which becomes 10.
            String eventType = (int) (Math.random() * 10 + 1) + "";
            String startDate = date + "";
            String endDate = date + 60 * 1000 + "";
            RecordListVO a = new RecordListVO("", eventType, startDate, endDate, "");
            date += 120 * 1000;
            records.add(a);
        }
        return records;
    }


    /**
     * Joins the dids with commas and delegates. It needs at least one non-null device, since an
     * empty list would make deleteCharAt index -1.
     */
    public static void getObsList(List<DeviceInfo> mlist, Handler mhandler) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = mhandler.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (DeviceInfo info : mlist) {
            stringBuilder.append(info.getDid()).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        getObsList(stringBuilder.toString(), mhandler);
    }

    public static void getObsList(String did, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        String url = ObsHttp.getObsSaleUrl(OBS_GET_DEVICE_BUY);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.e("rzk", "getObsList: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    // A response code of 200 forwards the whole raw body under "data". A body that
                    // is not JSON is printed and dropped, and no message is sent.
                    if (200 == code) {
                        bundle.putString("data", result);
                        message.what = OBS_GET_DEVICE_SUCCESS;
                        message.setData(bundle);
                    } else {
                        message.what = OBS_GET_DEVICE_ERROR;
                    }
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    /**
     * Same request through EasyHttp with a context. A transport failure sends OBS_GET_DEVICE_ERROR
     * instead of OBS_NET_ERROR.
     */
    public static void getObsEuropeList(Context context, String did, final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        EasyHttp.getInstance().get(context, ObsHttp.getObsSaleUrl(OBS_GET_DEVICE_BUY), map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "云存储模块首页 " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    if (200 == code) {
                        bundle.putString("data", result);
                        message.what = OBS_GET_DEVICE_SUCCESS;
                        message.setData(bundle);
                    } else {
                        message.what = OBS_GET_DEVICE_ERROR;
                    }
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_GET_DEVICE_ERROR);
                return super.onFail(status, msg);
            }
        });
    }

    /**
     * Push-service version of getObsList. It uses the v2 path and adds the language parameter just
     * before sending, and it replies with the same message codes and bundle layout.
     */
    public static void getObsPushList(Context context, String did, final Handler callback) {
        if (ObsHttp.isObsPushRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("dids", did);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.e("rzk", "getObsList: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    if (200 == code) {
                        bundle.putString("data", result);
                        message.what = OBS_GET_DEVICE_SUCCESS;
                        message.setData(bundle);
                    } else {
                        message.what = OBS_GET_DEVICE_ERROR;
                    }
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        };
        String url = ObsHttp.getObsPushSaleUrl(OBS_GET_DEVICE_BUY_V2);
        map.put("lang", LanguageTypeUtils.getObsLanguage(context));
        MsgHttp.getInstance().get(context, url, map, easyCallBack);
    }

    /* 查询支付状态 */
    public static void queryPayStatus(String payOrderID, final Handler callback) {
        // Forwards only the text of the "data" field, not the whole body. optString turns a nested
        // object into its JSON text, so a reply like {"code":200,"data":{"s":1}} stores {"s":1}.
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("payOrderId", payOrderID);
        String url = ObsHttp.getObsSaleUrl(OBS_QUERY_PAY_STATUS);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    if (200 == code) {
                        LogUtils.e("Tag", "queryPayStatus = " + data);
                        bundle.putString("data", data);
                        message.what = QUERY_PAY_STATUS_SUCCESS;
                        message.setData(bundle);
                    } else {
                        message.what = QUERY_PAY_STATUS_FAILED;
                    }
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }

    //查询支付状态
    public static void queryObsPushPayStatus(Context context, String payOrderID, final Handler callback) {
        // Push-service version using the v2 path, with the same reply format as queryPayStatus.
        if (ObsHttp.isObsPushRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("payOrderId", payOrderID);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    if (200 == code) {
                        LogUtils.e("Tag", "queryPayStatus = " + data);
                        bundle.putString("data", data);
                        message.what = QUERY_PAY_STATUS_SUCCESS;
                        message.setData(bundle);
                    } else {
                        message.what = QUERY_PAY_STATUS_FAILED;
                    }
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        };

        String url = ObsHttp.getObsPushSaleUrl(ObsServerApi.OBS_PUSH_QUERY_PAY_STATUS_V2);
        MsgHttp.getInstance().get(context, url, map, easyCallBack);
    }

    /**
     * Asks about automatic renewal for the comma-joined dids. Unlike the pay-status queries, a
     * body that is not JSON also sends AUTOMATIC_BY_DID_FAILED, so the handler always hears back.
     */
    public static void automaticByDid(Context context, String devices, final Handler callback) {
        if (ObsHttp.isObsPushRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("dids", devices);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    Message message = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    if (200 == code) {
                        LogUtils.e("Tag", "queryPayStatus = " + data);
                        bundle.putString("data", data);
                        message.what = AUTOMATIC_BY_DID_SUCCESS;
                        message.setData(bundle);
                    } else {
                        message.what = AUTOMATIC_BY_DID_FAILED;
                    }
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.sendEmptyMessage(AUTOMATIC_BY_DID_FAILED);
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        };

        String url = ObsHttp.getObsPushSaleUrl(ObsServerApi.AUTOMATIC_BY_DID_V2);
        MsgHttp.getInstance().get(context, url, map, easyCallBack);
    }

    public static void queryEquDevice(Context context, final String sn, final Handler callback) {

        // Returns silently when no root is set, so the handler receives nothing in that case.
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", sn);
        String url = ObsHttp.getObsSaleUrl(SALE_STORE_STATUS);

        EasyHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "查询云存储成功 " + result);
                OBS_CHANNEL_STATUS status = ObsJsonParser.parseOBSORDER(result);
                Message message = callback.obtainMessage();
                // message.obj holds the parsed code as an Integer, while the failure path stores a
                // String, so a handler reading obj must accept both types.
                message.obj = status.code;
                message.what = OBS_STORE_SUCCESS;
                callback.sendMessage(message);


            }

            @Override
            public boolean onFail(int status, String msg) {
                // A status above 1000 is treated as a service code and reported as
                // OBS_STORE_SUCCESS. Example: 1005 arrives as obj "1005" with what
                // OBS_STORE_SUCCESS, while 500 arrives as obj "500" with OBS_NET_ERROR.
                if (status > 1000) {
                    Message message = callback.obtainMessage();
                    message.obj = status + "";
                    message.what = OBS_STORE_SUCCESS;
                    callback.sendMessage(message);
                } else {
                    Message message = callback.obtainMessage();
                    message.obj = status + "";
                    message.what = OBS_NET_ERROR;
                    callback.sendMessage(message);
                }
                return true;
            }
        });
    }

    /**
     * Callback version of queryEquDevice. A parsed reply gives onResult with its code and a null
     * parse gives onFail. A transport failure passes its status to onResult, so both kinds of code
     * arrive through the same method. When no root is set, no callback fires.
     */
    public static void queryEquDevice(Context context, final String sn, AUCloudDueCallback queryDueDateCallBack) {

        if (ObsHttp.isObsRootEmpty()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", sn);


        String url = ObsHttp.getObsSaleUrl(SALE_STORE_STATUS);
        EasyHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "查询云存储成功 " + result);
                OBS_CHANNEL_STATUS status = ObsJsonParser.parseOBSORDER(result);
                if (status != null) {
                    queryDueDateCallBack.onResult(status.code);
                } else {
                    queryDueDateCallBack.onFail();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                queryDueDateCallBack.onResult(status);
                return true;
            }
        });
    }

    /**
     * 获取广告预览图片
     */
    public static void getObsPreview(final Handler callback) {
        if (ObsHttp.isObsRootEmpty()) {
            Message message = callback.obtainMessage();
            message.what = OBS_NET_ERROR;
            message.sendToTarget();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("addr", "advertising");
        final String url = ObsHttp.getObsSaleUrl(GET_OBS_PREVIEW);
        ObsHttp.getInstance().get(url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {

                OBS_Preview preview = GsonUtils.fromJson(result, OBS_Preview.class);
                // A message is sent only when a picture URL is present. A missing URL or an
                // unparsed reply sends nothing at all.
                if (preview != null && preview.getData() != null && !TextUtils.isEmpty(preview.getData().getPictureUrl())) {
                    Message message = callback.obtainMessage();
                    message.obj = preview.getData().getPictureUrl();
                    message.what = OBS_PREVIEW_SUCCESS;
                    callback.sendMessage(message);
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.sendEmptyMessage(OBS_NET_ERROR);
                return true;
            }
        });
    }


    /**
     * 设置国家
     */
    public static void setCountry(Context context, final String county) {
        // Sends the chosen country code to the safe set-country endpoint. Both outcomes are
        // ignored, so callers get no confirmation.
        Map<String, Object> map = new HashMap<>();
        map.put("countryCode", county);

        final String url = ErpCustom.ERP_ROOT + "/api/mgr/lite/v1/safe/set-country/ERP_SN_PLACEHOLDER";
        EasyHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public boolean onFail(int status, String msg) {
                return true;
            }
        });
    }

    public static void getObsConfPrefix(Context context, int dealer,ObsConfigPrefix.OnPrefixResult onPrefixResult) {
        // The URL is obsConfPrefix followed by the dealer and ".json", so dealer 12 reads
        // "<prefix>12.json". A parsed reply is cached raw under "OBS_CFG12" before onResult is
        // called. Failures and null parses are silent.
        EasyHttp.getInstance().getWithRawCallback(obsConfPrefix+dealer+".json", null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    OBS_PREFIX prefix = GsonUtils.fromJson(result, OBS_PREFIX.class);
                    if (prefix != null) {
                        SharedPreferenceUtil.putString(context, "OBS_CFG" + dealer,  result);
                        onPrefixResult.onResult(prefix);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                return true;
            }
        });
    }

    public static void getObsDealerShowPlayback(int dealer,EasyCallBack easyCallBack) {
        // Fetches the dealer's playback file, built as obsPlayBackPrefix plus dealer plus ".json",
        // and hands the raw body to the caller's callback unparsed.
        EasyHttp.getInstance().getWithRawCallback(obsPlayBackPrefix+dealer+".json", null, easyCallBack);
    }

}
