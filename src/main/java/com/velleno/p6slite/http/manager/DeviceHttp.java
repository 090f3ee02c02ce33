/*
 * Device calls to the backend, made through the EasyHttp singleton. Each method fills a parameter
 * map, sends a GET or JSON POST to a URL built by HttpConst.getUrl, and parses the response
 * envelope with LoginDataUtils.getCode and getData. It then reports plain values (code, database
 * id, encrypt string, account, status) to the caller's own callback interface. The add, bind,
 * reset and modify success paths also call uploadDeviceAliasIfNeed, which reads the shared
 * preferences and pushes the device alias to ObsServerApi. addDevice can chain into
 * updateDeviceDBid when the add response carries no usable numeric id.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.interfaces.AddDeviceCallback;
import com.velleno.p6slite.interfaces.AddToHostCallback;
import com.velleno.p6slite.interfaces.BindDeviceCallback;
import com.velleno.p6slite.interfaces.DeviceEncryptCallback;
import com.velleno.p6slite.interfaces.DeviceEncryptHostCallback;
import com.velleno.p6slite.interfaces.DeviceResetCallback;
import com.velleno.p6slite.interfaces.GetDeviceHostStatusCallback;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the calls share no state except what they read from
 * SharedPreferences. Each result arrives asynchronously through the callback passed in.
 */
public class DeviceHttp {

    /**
     * Returns silently at the first failed precondition and never reports an outcome. The checks
     * are: a context and non-empty did, a stored account, push enabled for that account, a stored
     * "u_push" token, and a positive stored user id. Callers run it after a successful server
     * change, so a skipped upload never affects their own callback.
     */
    public static void uploadDeviceAliasIfNeed(Context context, String did, String alias) {
        if (context == null || TextUtils.isEmpty(did)) {
            return;
        }
        // The push flag and the user id come from the default SharedPreferences. The push token is
        // read through SharedPreferenceUtil instead.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String u = UserUtil.getAccount(context);
        if (TextUtils.isEmpty(u)) {
            return;
        }
        // The flag key joins the account with ERP_ROOT, so for account "alice" it is "alice_" +
        // "upush_" + ERP_ROOT. A missing flag defaults to true, which means push counts as enabled
        // until it is explicitly stored as false.
        boolean isUPushOpen = sharedPreferences.getBoolean(u + "_upush_" + ErpCustom.ERP_ROOT, true);
        if (!isUPushOpen) {
            return;
        }
        String uPushToken = SharedPreferenceUtil.getString(context, "u_push");
        if (TextUtils.isEmpty(uPushToken)) {
            return;
        }
        // The id key is built from the stored "username" preference, not from the UserUtil account
        // checked above. For username "bob" the key is "bob_userId".
        String username = sharedPreferences.getString("username", "");
        String userId = username + "_userId";
        long id = sharedPreferences.getLong(userId, -1);
        // The default of -1 when the key is absent, and any stored zero or negative value, both
        // stop the upload here.
        if (id <= 0) {
            return;
        }
        // The payload is a one-entry JSON object mapping the trimmed did to the alias. For did "
        // AB12 " and a null alias it becomes {"AB12":""}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(did.trim(), alias == null ? "" : alias);
        } catch (JSONException e) {
            return;
        }
        // The user id is sent as its decimal string, together with the push token and the
        // serialized did-to-alias object.
        ObsServerApi.uploadDeviceTokenAndAlias(context, String.valueOf(id), uPushToken, jsonObject.toString());
    }

    /**
     * 获取所在的vic_host
     */
    public static void getDeviceHost(Context context, final String did, final QueryHostCallback callBack) {
        // Asks the server which host account the device sits under. The callback receives the
        // parsed code (-1 if the code is not an integer), the account ("" if absent) and the raw
        // response.
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        EasyHttp.getInstance().get(context, HttpConst.getUrl(HttpConst.Device.QUERY_HOST), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("", "result: " + result);
                String code = LoginDataUtils.getCode(result);
                String data = LoginDataUtils.getData(result);
                // newCode stays -1 when the envelope code is missing or not numeric. The callback
                // still fires in that case, so callers must treat -1 as unknown.
                int newCode = -1;
                try {
                    newCode = Integer.parseInt(code);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String account = "";
                // The server may send the literal text "null" as data. It is skipped like an empty
                // value, so account stays "" rather than causing a JSON parse error.
                if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        account = jsonObject.optString("account");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callBack != null) {
                    callBack.onResult(newCode, account, result);
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                if (callBack != null) {
                    // On transport or server failure the account and raw result are both null. A
                    // null account tells failure apart from a successful lookup with no account,
                    // which gives "".
                    callBack.onResult(errCode, null, null);
                }
                return true;
            }
        });
    }

    /**
     * Nothing is sent and the callback is never called when did is empty or the callback is null.
     * Because of this guard the inner handlers can call callback without null checks.
     */
    public static void deviceReset(Context context, String did, String sCode, DeviceResetCallback callback) {
        if (CommonUtils.isEmpty(did) || callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        params.put("did", did);
        params.put("dtype", 1);
        // The alias is the locally stored nickname for this did. The username is always the fixed
        // value "admin".
        params.put("alias", DeviceUtils.getDeviceNickname(did));
        params.put("username", "admin");
        params.put("", "");
        params.put("sCode", sCode);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.DEVICE_RESET), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                // An empty data field, even with a success code, is reported as failure 1000 with
                // an empty message.
                if (CommonUtils.isEmpty(data)) {
                    callback.onFail(1000, "");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        long dbid = jsonObject.optLong("");
                        String encrypt = jsonObject.optString("encrypt");
                        String sCode = jsonObject.optString("sCode");
                        // The alias upload runs before the caller is notified. Because
                        // callback.onSuccess sits inside the same try, an exception it throws is
                        // caught and reported through onFail(1000, ""), so a callback can see both
                        // outcomes.
                        uploadDeviceAliasIfNeed(context, did, DeviceUtils.getDeviceNickname(did));
                        callback.onSuccess(dbid, encrypt, sCode, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(1000, "");
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                callback.onFail(errCode, message);
                // Every failure is passed to the callback first. The return value is false only
                // for error code 3020 and true for all others, the same rule used by addToHost,
                // addDevice, bindDevice and postEncryptAdd.
                return errCode != 3020;
            }
        });
    }

    /**
     * Works like deviceReset but sends no sCode and returns only the database id and encrypt
     * string. It has the same early return on empty did or null callback.
     */
    public static void addToHost(Context context, String did, AddToHostCallback callback) {
        if (CommonUtils.isEmpty(did) || callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        params.put("did", did);
        params.put("dtype", 1);
        params.put("alias", DeviceUtils.getDeviceNickname(did));
        params.put("username", "admin");
        params.put("", "");
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.ADD_TO_HOST), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                if (CommonUtils.isEmpty(data)) {
                    callback.onFail(1000, "");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        long dbid = jsonObject.optLong("");
                        String encrypt = jsonObject.optString("encrypt");
                        // Same order as in deviceReset: the alias upload comes first, and any
                        // exception from it or from the callback becomes onFail(1000, "").
                        uploadDeviceAliasIfNeed(context, did, DeviceUtils.getDeviceNickname(did));
                        callback.onSuccess(dbid, encrypt, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(1000, "");
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                callback.onFail(errCode, message);
                return errCode != 3020;
            }
        });
    }

    /**
     * Uses the same defaults as addToHost and deviceReset: username "admin", an empty password and
     * the stored nickname as alias. Only dtype is supplied by the caller.
     */
    public static void addDeviceDefault(Context context, String did, String dtype, AddDeviceCallback callBack) {
        addDevice(context, did, "admin", "", DeviceUtils.getDeviceNickname(did), dtype, callBack);
    }

    /**
     * Passes a null dtype, so the seven-argument overload leaves the dtype parameter out of the
     * request entirely.
     */
    public static void addDevice(Context context, String did, String username, String password, String alias, AddDeviceCallback callBack) {
        addDevice(context, did, username, password, alias, null, callBack);
    }

    /**
     * 添加设备
     */
    public static void addDevice(final Context context, final String did, String userName, String password, final String alias, String dtype, final AddDeviceCallback callBack) {
        // Registers a device by did with the given credentials and alias. dtype is sent only when
        // it is non-empty.
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        params.put("did", did);
        params.put("username", userName);
        params.put("", password);
        if (!TextUtils.isEmpty(dtype)) {
            params.put("dtype", dtype);
        }
        params.put("alias", alias);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.ADD_DEVICE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("", "result: " + result);
                String code = LoginDataUtils.getCode(result);
                String data = LoginDataUtils.getData(result);
                LogUtils.e("", "data: " + data);
                int newCode = -1;
                int dbid = -1;
                // Both parses share one try. If the code is not numeric, data is never parsed and
                // both stay -1. If only data fails, for example data "abc" with code "200",
                // newCode is 200 and dbid stays -1.
                try {
                    newCode = Integer.parseInt(code);
                    dbid = Integer.parseInt(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On code 200 with a numeric data such as "4711", the callback gets dbid 4711
                // directly. When data gives no id, the id is looked up in a second request
                // instead.
                if (newCode == 200) {
                    uploadDeviceAliasIfNeed(context, did, alias);
                    if (dbid == -1) {
                        // The caller's callback is handed on, so on this path the final result
                        // comes from updateDeviceDBid rather than from this response.
                        updateDeviceDBid(context, did, callBack);
                    } else {
                        if (callBack != null) {
                            callBack.onResult(newCode, dbid, result);
                        }
                    }
                } else {
                    if (callBack != null) {
                        // Non-200 codes, including the -1 from an unparseable code, report a dbid
                        // of 0 along with the raw response.
                        callBack.onResult(newCode, 0, result);
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                if (callBack != null) {
                    callBack.onResult(errCode, 0, null);
                }
                return errCode != 3020;
            }
        });
    }

    /**
     * Fetches the full device list with no parameters and finds the entry whose did matches,
     * ignoring case. It then reports that entry's DBID with code 200.
     */
    public static void updateDeviceDBid(Context context, final String did, final AddDeviceCallback addCallback) {
        EasyHttp.getInstance().get(context, HttpConst.getUrl(HttpConst.Device.GET_DEVICE_LIST), null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String code = LoginDataUtils.getCode(result);
                String data = LoginDataUtils.getData(result);
                if ("200".equals(code)) {
                    List<DeviceInfo> deviceList = LoginDataUtils.getDevices(data);
                    if (addCallback != null) {
                        // The loop stops at the first match. The callback fires at most once on
                        // the success path, and only if a matching did is in the list.
                        for (DeviceInfo deviceInfo : deviceList) {
                            if (deviceInfo.getDid().equalsIgnoreCase(did)) {
                                addCallback.onResult(200, deviceInfo.DBID, result);
                                return;
                            }
                        }
                    }
                } else {
                    if (addCallback != null) {
                        // A non-200 code reports -1 and dbid 0. The raw response goes in the third
                        // argument, where onFail instead passes the error message.
                        addCallback.onResult(-1, 0, result);
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                if (addCallback != null) {
                    addCallback.onResult(errCode, 0, message);
                }
                return true;
            }
        });
    }

    /**
     * 修改单个设备信息
     */
    public static void modifyDevice(Context context, String did, String userName, String password, String alias, String remark, final EasyCallBack callBack) {
        // Updates a device's credentials and alias. The remark is included only when it is
        // non-empty, so an empty remark is not sent as a value.
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        params.put("did", did);
        params.put("username", userName);
        params.put("", password);
        params.put("alias", alias);
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.MODIFY_DEVICE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // The alias upload runs on every success response, whatever the envelope code,
                // because the result is not inspected here.
                uploadDeviceAliasIfNeed(context, did, alias);
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                if (callBack != null) {
                    // The caller's callback decides the failure return value. Without a callback,
                    // the default behaviour of EasyCallBack.onFail applies.
                    return callBack.onFail(errCode, message);
                }
                return super.onFail(errCode, message);
            }
        });
    }

    /**
     * 得到vic_host状态
     */
    public static void getDeviceHostStatus(final Context context, final String did, final GetDeviceHostStatusCallback callback) {
        // Queries the host status for one did from the "/safe/get-device-host-status" path, which
        // is given as a literal string rather than a HttpConst.Device constant.
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        EasyHttp.getInstance().get(context, HttpConst.getUrl("/safe/get-device-host-status"), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                int code = LoginDataUtils.getCodeInt(result);
                String data = LoginDataUtils.getData(result);
                // On code 200 the status is the "status" string from data. It is "" if the key is
                // missing or data is not valid JSON.
                if (200 == code) {
                    String status = "";
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        status = jsonObject.optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onResult(status, result);
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                if (callback != null) {
                    // On failure the status is the string "-1" with a null raw result, which keeps
                    // it apart from the "" a parse problem produces.
                    callback.onResult("-1", null);
                }
                return true;
            }
        });
    }

    /**
     * 绑定设备
     */
    public static void bindDevice(Context context, String did, String dType, String alias, String account, String pwd, final BindDeviceCallback callback) {
        // Binds the device to the given account and password with an explicit dtype and alias. On
        // success the server returns an sCode, an encrypt string and a database id.
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        params.put("did", did);
        params.put("dtype", dType);
        params.put("alias", alias);
        params.put("username", account);
        params.put("", pwd);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.DEVICE_BIND), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // A blank body is treated as failure 500 with an empty message, before any parsing
                // is tried.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onFailed(500, "");
                    }
                    return;
                }
                String data = LoginDataUtils.getData(result);
                String sCode = "";
                String encrypt = "";
                long dbid = 0;
                // getString and getLong throw when a key is missing, and reading stops at the
                // first missing key. If "sCode" is absent, for example, encrypt stays "" and dbid
                // stays 0.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    sCode = jsonObject.getString("sCode");
                    encrypt = jsonObject.getString("encrypt");
                    dbid = jsonObject.getLong("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The alias upload and onSuccess run even when parsing failed above. Callers then
                // receive the default values "" and 0.
                uploadDeviceAliasIfNeed(context, did, alias);
                if (callback != null) {
                    callback.onSuccess(dbid, sCode, encrypt, result);
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                if (callback != null) {
                    callback.onFailed(errCode, message);
                }
                return errCode != 3020;
            }
        });
    }

    /**
     * Fetches the encrypt values for a did. The envelope code is handed to the callback as an
     * unparsed string, next to "newEncrypt" and "oldEncrypt".
     */
    public static void getDeviceEncrypt(Context context, String did, DeviceEncryptCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("", "");
        EasyHttp.getInstance().get(context, HttpConst.getUrl(HttpConst.Device.DEVICE_ENCRYPT), params, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.e("dev_", "getDeviceEncrypt:" + t);
                // An empty response calls onFailed. Unlike the other methods, this callback is
                // used without a null check, so the caller must supply one.
                if (TextUtils.isEmpty(t)) {
                    callback.onFailed();
                } else {
                    String code = LoginDataUtils.getCode(t);
                    String data = LoginDataUtils.getData(t);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optString yields "" for a missing key, so a response lacking either
                        // value still reaches onSuccess.
                        String newEncrypt = jsonObject.optString("newEncrypt");
                        String oldEncrypt = jsonObject.optString("oldEncrypt");
                        callback.onSuccess(code, newEncrypt, oldEncrypt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                callback.onFailed();
                // Every failure calls onFailed and returns true, including code 3020, unlike the
                // POST methods in this class.
                return true;
            }
        });
    }

    /**
     * Adds a device using a caller-supplied encrypt value together with the usual did, dtype,
     * alias and credentials. It reports the new database id and the encrypt string the server
     * returns.
     */
    public static void postEncryptAdd(Context context, String did, String dType, String alias, String username, String password, String encrypt, DeviceEncryptHostCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        params.put("did", did);
        params.put("dtype", dType);
        params.put("alias", alias);
        params.put("username", username);
        params.put("", password);
        params.put("encrypt", encrypt);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.DEVICE_ENCRYPT_ADD), params, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.e("dev_", "postEncryptAdd:" + t);
                // An empty body is reported as onFailed(-1). Server and transport failures pass
                // their own error code instead.
                if (TextUtils.isEmpty(t)) {
                    callback.onFailed(-1);
                } else {
                    String data = LoginDataUtils.getData(t);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The id defaults to -1 when missing, so callers can tell a missing id
                        // from a real one. The returned "encrypt" value may differ from the one
                        // that was sent.
                        long dbid = jsonObject.optLong("", -1);
                        String newEncrypt = jsonObject.optString("encrypt");
                        callback.onSuccess(dbid, newEncrypt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String message) {
                LogUtils.e("dev_", "postEncryptAdd:onFail");
                // The failure code goes to the callback without the message, and the return value
                // follows the same 3020 rule as the other POST methods.
                callback.onFailed(errCode);
                return errCode != 3020;
            }
        });
    }
}
