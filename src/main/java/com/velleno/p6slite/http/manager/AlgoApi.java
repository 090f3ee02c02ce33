/*
 * Static request helpers for the algorithm store. Each method builds a parameter map, resolves an
 * endpoint path through ObsHttp, sends it with the shared AlgoHttp instance as a GET or JSON POST,
 * and passes the raw or parsed reply to a callback. When FList holds a record for the did, device
 * fields such as firmware version, board id and customer id are read from it. getAlgoToken runs
 * login first and reads the token from AlgoHttp only in the login success branch. A null callback
 * is tolerated everywhere; in the two pay-status methods it skips the request entirely.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.interfaces.algo.AlgoActivityCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoLoginCallback;
import com.velleno.p6slite.mall.interfaces.AlgoPayCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgoApi {


    /**
     * Logs in to the user service and reports success only when the reply's data object has
     * loginStatus true. A missing data object counts as false and yields onFail(-1, fixed
     * message). Nothing is sent, and the callback never fires, when the resolved URL is empty or
     * does not start with http.
     */
    public static void login(Context context, AlgoLoginCallback callback) {
        String account = UserUtil.getAccount(context);
        Map<String, Object> map = new HashMap<>();
        String url = "/api/v1/user/app-login";
        map.put("sn", "YOUR_ALGO_APP_SN");
        // Third-party accounts send the stored username preference to the third-login endpoint;
        // all other accounts send the account and the stored password to the plain login endpoint.
        if (UserUtil.isThirdLogin(context)) {
            String thirdAccount = SharedPreferenceUtil.getString(context, "username");
            map.put("thirdAccount", thirdAccount);
            url = "/api/v1/user/app-third-login";
        } else {
            map.put("account", account);
            map.put("pwd", SecureCredentialUtil.getInstance(context).getPassword());
        }

        // The path is resolved after the branch, so whichever endpoint the branch chose is the one
        // that gets expanded.
        url = ObsHttp.getAlgoUserUrl(url);
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {

            AlgoHttp.getInstance().postJson(context, url, map, new EasyCallBack() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean loginStatus = false;
                        JSONObject objData = object.optJSONObject("data");
                        if (objData != null) {
                            loginStatus = objData.optBoolean("loginStatus");
                        }

                        if (callback != null) {
                            if (loginStatus) {
                                callback.onSuccess();
                            } else {
                                callback.onFail(-1, "算法商城登陆失败");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onFail(int i, String s) {
                    if (callback != null) {
                        callback.onFail(i, s);
                    }
                    return true;
                }
            });

        }
    }



    /**
     * 获取首页信息
     *
     * @param context
     * @param callback
     */
    public static void getActivityPage(Context context, AlgoActivityCallback callback) {

        // Fetches the home activity page with no query parameters. The reply is parsed by
        // ObsJsonParser and passed on only when parsing gives a non-null result, so a body that
        // parses to null reaches neither onSuccess nor onFail.
        String url = "/api/v1/activit-home/get-activity-page";
        url = ObsHttp.getAlgoStoreUrl(url);
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            AlgoHttp.getInstance().get(context, url, null, new EasyCallBack() {
                @Override
                public void onSuccess(String s) {
                    OBS_ACTIVE_HOME activeHome = ObsJsonParser.parseHomeActivity(s);
                    if (callback != null && activeHome != null) {
                        callback.onSuccess(activeHome);
                    }
                }


                @Override
                public boolean onFail(int i, String s) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Requests the algorithm configuration for one device and order and hands the raw reply string
     * to the callback. Without an FList record for mDid, only the five caller-supplied values are
     * sent.
     */
    public static void getAlgoConfig(Context context, String algoType, String mDid, String deviceType, String chipID, long orderAggreId, AlgoAddDeviceCallback callback) {
        String url = "/api/v1/app/algo-config";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("algoType", algoType);
        map.put("did", mDid);
        map.put("deviceType", deviceType);
        map.put("chipId", chipID);
        map.put("orderAggreId", orderAggreId);
        DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
        if (deviceInfo != null) {
            String version = deviceInfo.version;
            if (!TextUtils.isEmpty(version)) {
                // A version with exactly two dash-separated parts keeps only the first 8
                // characters of the second part: A-0123456789 becomes A-01234567. Versions of any
                // other shape are sent unchanged.
                String[] ip = version.split("-");
                if(ip != null && ip.length == 2 && !TextUtils.isEmpty(ip[1]) && ip[1].length() > 8){
                    version = ip[0] + "-" + ip[1].substring(0,8);
                }
                map.put("softwareVersion", version);
            }
            // customerID is sent as lowercase hex without padding, so 255 becomes ff.
            String customer = Integer.toHexString(deviceInfo.customerID);
            map.put("boardId", deviceInfo.boardId);
            map.put("customer", customer);
            map.put("versionId", deviceInfo.customerVersion);
        }

        AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {

            @Override
            public void onSuccess(String s) {
                LogUtils.e("rzk", "result: " + s);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public boolean onFail(int i, String s) {
                if (callback != null) {
                    callback.onFail(i, s);
                }
                return true;
            }
        });
    }


    /**
     * 获取设备活动页
     *
     * @param context
     * @param mDid
     * @param deviceType
     * @param deviceSn
     * @param chipID
     * @param currentChannel
     * @param callback
     */
    public static void getDeviceActivityPage(Context context, String mDid, String deviceType, String deviceSn, String chipID, int currentChannel, AlgoCallback callback) {
        // Requests the activity page for one device channel and adds the country from CountryUtils
        // as areaMark. Only the success body reaches the AlgoCallback, which has no failure
        // method.
        String url = "/api/v1/activit-home/get-device-activity-page";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        map.put("deviceType", deviceType);
        map.put("deviceSn", deviceSn);
        map.put("chipId", chipID);
        map.put("currentChannel", currentChannel);
        map.put("areaMark", CountryUtils.getCountry(context));
        DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
        if (deviceInfo != null) {
            // channelNum is floored at 1, so a device that reports 0 or a negative channel count
            // is sent as 1.
            map.put("channelNum", deviceInfo.getChannelSize() <= 0 ? 1 : deviceInfo.getChannelSize());
            String version = deviceInfo.version;
            if (!TextUtils.isEmpty(version)) {
                // Unlike softwareVersion in the other device requests, deviceVersion is sent
                // whole, without the 8-character trim.
                map.put("deviceVersion", deviceInfo.version);
            }
        }

        AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {

            @Override
            public void onSuccess(String s) {
                LogUtils.e("rzk", "result: " + s);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });
    }

    /**
     * 更新算法开启状态
     *
     * @param context
     * @param algoType
     * @param chipID
     * @param orderAggreId
     * @param openStatus
     * @param callback
     */
    public static void updateOpen(Context context, String algoType, String chipID, long orderAggreId, boolean openStatus, AlgoCallback callback) {
        // Sends the new open state of an algorithm as a JSON POST. openStatus goes in the body as
        // a boolean and orderAggreId as a long. Only a success reply reaches the callback.
        String url = "/api/v1/app/update-open";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("algoType", algoType);
        map.put("chipId", chipID);
        map.put("orderAggreId", orderAggreId);
        map.put("openStatus", openStatus);

        AlgoHttp.getInstance().postJson(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("rzk", "result: " + s);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });
    }


    /**
     * Uses the same FList device fields and version trim as getAlgoConfig, but without algoType
     * and orderAggreId, and passes the raw reply to the callback.
     */
    public static void getAiAlgo(Context context, String mDid, String deviceType, String chipID, AlgoAddDeviceCallback callback) {
        String url = "/api/v1/app/ai-algo-v2";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        map.put("deviceType", deviceType);
        map.put("chipId", chipID);
        DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
        if (deviceInfo != null) {
            String version = deviceInfo.version;
            if (!TextUtils.isEmpty(version)) {
                String[] ip = version.split("-");
                if(ip != null && ip.length == 2 && !TextUtils.isEmpty(ip[1]) && ip[1].length() > 8){
                    version = ip[0] + "-" + ip[1].substring(0,8);
                }
                map.put("softwareVersion", version);
            }
            String customer = Integer.toHexString(deviceInfo.customerID);
            map.put("boardId", deviceInfo.boardId);
            map.put("customer", customer);
            map.put("versionId", deviceInfo.customerVersion);
        }

        AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {

            @Override
            public void onSuccess(String s) {
                LogUtils.e("rzk", "result: " + s);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public boolean onFail(int i, String s) {
                if (callback != null) {
                   return callback.onFail(i, s);
                }
                return true;
            }
        });
    }

    /**
     * Asks which algorithms a device supports. Every identifier comes from the caller rather than
     * from FList, and the raw reply or the failure code and message are forwarded.
     */
    public static void getSupportAlgos(Context context, String boardId, String deviceType, String customer, String versionId, String firmwareVersion, String chipId, String did
            , AlgoAddDeviceCallback callback) {
        String url = "/api/v1/app/support-algos";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("boardId", boardId);
        map.put("deviceType", deviceType);
        map.put("customer", customer);
        map.put("versionId", versionId);
        map.put("firmwareVersion", firmwareVersion);
        map.put("chipId", chipId);
        map.put("did", did);

        AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {

            @Override
            public void onSuccess(String s) {
                LogUtils.e("rzk", "result: " + s);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public boolean onFail(int i, String s) {
                if (callback != null) {
                    callback.onFail(i, s);
                }
                return true;
            }
        });
    }


    /**
     * dids is sent as a single didList value, so joining several dids is up to the caller. Only a
     * success reply is forwarded.
     */
    public static void getDeviceAlgo(Context context, String dids, String lang, AlgoCallback callback) {
        String url = "/api/v1/app/device-algo";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("didList", dids);
        map.put("lang", lang);

        AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {

            @Override
            public void onSuccess(String s) {
                LogUtils.e("rzk", "result: " + s);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });
    }

    /**
     * chipId is left out of the body when it is null or empty, so the request then carries homeId
     * alone.
     */
    public static void modifyHomeTipInfo(Context context, long homeId, String chipId, AlgoCallback callback) {
        String url = "/api/v1/activit-home/modify-home-tip-info";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("homeId", homeId);
        if (!TextUtils.isEmpty(chipId)) {
            map.put("chipId", chipId);
        }

        AlgoHttp.getInstance().postJson(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });
    }

    /**
     * Chains login and token lookup. On a failed login nothing reaches callBack, because the
     * AlgoLoginCallback default onFail is empty.
     */
    public static void getAlgoToken(Context context, EasyCallBack callBack) {
        AlgoApi.login(context, new AlgoLoginCallback() {
            @Override
            public void onSuccess() {
                String token = AlgoHttp.getInstance().getToken();
                if(callBack != null){
                    callBack.onSuccess(token);
                }
            }
        });

    }

    /**
     * Queries the pay state of one order. A payStatus of 1 in the data object calls onSuccess with
     * the data JSON text; any other value, including a missing one read as 0 by optInt, calls
     * onFailed with it.
     */
    public static void queryAlgoPayStatus(Context context, String payOrderId, AlgoPayCallback callback) {
        if (callback == null) {
            return;
        }

        String url = "/api/v1/order/pay-status";
        url = ObsHttp.getAlgoStoreUrl(url);
        Map<String, Object> map = new HashMap<>();
        map.put("payOrderId", payOrderId);
        AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // optString returns an empty string when data is absent. The null check
                        // then passes, new JSONObject throws, and the catch falls through to
                        // onFailed(null) below.
                        String data = object.optString("data");
                        if (data != null) {
                            JSONObject objectData = new JSONObject(data);
                            int payStatus = objectData.optInt("payStatus");
                            if (payStatus == 1) {
                                callback.onSuccess(data);
                            } else {
                                callback.onFailed(data);
                            }
                            // Returning here keeps a decided reply from also reaching the
                            // onFailed(null) fallback below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onFailed(null);
                }
            }

            @Override
            public boolean onFail(int i, String s) {
                if (callback != null) {
                    callback.onFailed(null);
                }
                return true;
            }
        });
    }

    /**
     * Asks for the pre-sale state of the dids in didStrArray and passes the raw reply to onSuccess
     * without parsing it. A transport failure gives onFailed(null).
     */
    public static void getPreSaleStatus(Context context, String didStrArray, AlgoPayCallback callback) {
        if (callback == null) {
            return;
        }
        // This check tests the base ObsServerApi.aiStoreUrl, not the resolved url. When it fails,
        // no request is made and the callback never fires.
        if(!TextUtils.isEmpty(ObsServerApi.aiStoreUrl) && ObsServerApi.aiStoreUrl.startsWith("http")){
            String url = "/api/v1/app/pre-sale-status";
            url = ObsHttp.getAlgoStoreUrl(url);
            Map<String, Object> map = new HashMap<>();
            map.put("didStrArray", didStrArray);
            AlgoHttp.getInstance().get(context, url, map, new EasyCallBack() {
                @Override
                public void onSuccess(String s) {
                    if (callback != null) {
                        callback.onSuccess(s);
                    }
                }

                @Override
                public boolean onFail(int i, String s) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    return true;
                }
            });
        }

    }

}
