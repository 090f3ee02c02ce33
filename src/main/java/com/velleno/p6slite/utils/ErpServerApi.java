/*
 * Wraps requests to the ERP account and device server through the EasyHttp singleton, building a
 * fresh parameter map on every call. Results reach callers in one of four ways: a Handler message
 * built by sendResult; an EasyCallBack supplied by the caller; a small callback interface
 * (AddHostCallback or FaqUrlCallback); or, for attribute and push-subscription updates, only a log
 * line. Every onFail defined here returns true. Apart from getFaqWebUrl, which builds its own
 * address, every URL comes from HttpConst.getUrl.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.welteren.gcd10000.core.global.ErpCustom;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * ERP 账号/设备服务器的接口（地址为 HttpConst.getUrl(路径)）。
 * 传入 Handler 的接口：请求结束后发送一条消息，what 为 1 表示成功（code 200），0 表示失败；
 * obj 为服务器返回的原始内容（网络错误时为 null）。
 */
public class ErpServerApi {
    private static final String TAG = "ErpServerApi";
    /**
     * Sent as "sn" in attribute, logout and verification requests. The share-link and host-binding
     * calls take sn from the caller instead.
     */
    private static final String APP_SN = "YOUR_APP_SN";

    /**
     * Only sendResult uses these two values; getAreaNew reports through its own pair of what codes
     * below.
     */
    public static final int MSG_SUCCESS = 1;
    public static final int MSG_FAIL = 0;
    /**
     * getAreaNew：获取成功，区号列表（JSON 数组）放在 Bundle 的 "area" 中
     */
    public static final int MSG_GET_AREA_SUCCESS = 43521;
    /**
     * getAreaNew：获取失败
     */
    public static final int MSG_GET_AREA_FAIL = 43522;

    // ------------------------------------------------------------------ 设备属性（attr5）

    /**
     * 给设备添加一个属性
     */
    public static void addAttr5New(Context context, String did, String key, String value) {
        // No result reaches the caller: postAttr only logs success or failure.
        postAttr(context, HttpConst.Device.DEVICE_ATTR5_ADD, did, key, value);
    }

    /**
     * 修改设备已有的属性
     */
    public static void replaceAttrNew(Context context, String did, String key, String value) {
        postAttr(context, HttpConst.Device.DEVICE_ATTR5_MODIFY, did, key, value);
    }

    /**
     * 属性已有值（oldValue 非空）时修改，否则添加
     */
    public static void addOrUpdateAttr5(Context context, String did, String key, String oldValue, String newValue) {
        // An empty or null old value selects add. For example, oldValue "" with newValue "1" calls
        // the add endpoint, while oldValue "0" calls modify.
        if (TextUtils.isEmpty(oldValue)) {
            addAttr5New(context, did, key, newValue);
        } else {
            replaceAttrNew(context, did, key, newValue);
        }
    }

    /**
     * Shared by add and modify, which differ only in the endpoint path. Each log line names the
     * path, did and attribute, so outcomes can be traced per device.
     */
    private static void postAttr(Context context, final String path, final String did, final String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", APP_SN);
        params.put("did", did);
        params.put("attr", key);
        params.put("value", value);
        // Uses the context-taking postJson, not the raw-callback POST used by postToHandler.
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(path), params, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e(TAG, path + " ok did=" + did + " attr=" + key);
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                LogUtils.e(TAG, path + " failed did=" + did + " attr=" + key + " code=" + code);
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ 分享

    /**
     * 生成设备分享链接
     *
     * @param type  分享方式
     * @param share 分享的权限，逗号分隔
     */
    public static void deviceShareLink(Context context, String sn, String did, String type, String share, Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", sn);
        params.put("did", did);
        params.put("type", type);
        params.put("share", share);
        // The reply reaches the handler through sendResult. With a null handler the request is
        // still sent, but no message follows.
        postToHandler(HttpConst.getUrl(HttpConst.Share.SHARE_LINK), params, handler);
    }

    /**
     * 修改访客的分享权限
     */
    public static void deviceShareModify(Context context, String id, String share, String did, String visitor, Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("share", share);
        params.put("did", did);
        params.put("visitor", visitor);
        // Like the other share calls, this one leaves the handler to tell success from failure by
        // msg.what.
        postToHandler(HttpConst.getUrl(HttpConst.Share.SHARE_PERMISSION_MODIFY), params, handler);
    }

    /**
     * 删除访客
     */
    public static void deviceShareDelete(Context context, String did, String visitor, Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("visitor", visitor);
        postToHandler(HttpConst.getUrl(HttpConst.Share.SHARE_DELETE_VISITOR), params, handler);
    }

    /**
     * 拒绝/删除分享消息
     *
     * @param ids 消息 id，多个用逗号分隔
     */
    public static void deviceInfoCancel(Context context, String ids, Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        postToHandler(HttpConst.getUrl(HttpConst.Share.SHARE_DELETE_INFO), params, handler);
    }

    /**
     * 主人解绑设备
     */
    public static void deviceHostUnbind(Context context, String did, Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        postToHandler(HttpConst.getUrl(HttpConst.Share.SHARE_UNBIND_HOST), params, handler);
    }

    /**
     * 自助解绑（验证码校验后）
     */
    public static void selfHelpUnbind(Context context, String did, String code, Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("code", code);
        postToHandler(HttpConst.getUrl(HttpConst.Share.SHARE_SELF_UNBIND), params, handler);
    }

    /**
     * 把设备绑定到当前账号（成为主人），成功时回调服务器返回的 attr1
     */
    public static void deviceToHost(Context context, String sn, String did, final AddHostCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", sn);
        params.put("did", did);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Share.SHARE_ADD_HOST), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String attr1 = "";
                // attr1 is read from the data part of the reply. If that part is not a JSON
                // object, the whole data string becomes attr1. An empty data part yields "".
                String data = LoginDataUtils.getData(result);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        attr1 = new JSONObject(data).optString("attr1", "");
                    } catch (Exception e) {
                        attr1 = data;
                    }
                }
                if (callback != null) callback.onSuccess(attr1);
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                // The numeric failure code is passed to the callback as a string.
                if (callback != null) callback.onFailed(String.valueOf(code), errorMsg);
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ 账号

    /**
     * 退出登录，结束后清除 token；handler 不为空时发送结果消息
     */
    public static void userLogout(Context context, final Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", APP_SN);
        // Unlike the attribute calls, no context is passed. The raw-callback POST feeds the full
        // result to sendResult.
        EasyHttp.getInstance().postJsonWithRawCallback(HttpConst.getUrl(HttpConst.Account.USER_LOGOUT), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // The token is cleared on success and on failure alike, so the local session ends
                // even if the server call fails.
                EasyHttp.getInstance().setToken("");
                sendResult(handler, result);
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                EasyHttp.getInstance().setToken("");
                sendResult(handler, null);
                return true;
            }
        });
    }

    /**
     * 获取注册可选的国家区号列表：成功发送 MSG_GET_AREA_SUCCESS（Bundle "area"），失败发送 MSG_GET_AREA_FAIL
     */
    public static void getAreaNew(Context context, final Handler handler) {
        Map<String, Object> params = new HashMap<>();
        // The language parameter is chosen by LanguageTypeUtils.getObsLanguage, as in the
        // verification and FAQ calls.
        params.put("lang", LanguageTypeUtils.getObsLanguage(context));
        EasyHttp.getInstance().getWithRawCallback(HttpConst.getUrl(HttpConst.Account.AREA_CODE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (handler == null) return;
                // A reply that arrives but carries a non-success code is treated the same as a
                // network failure.
                if (LoginDataUtils.getCodeInt(result) == HttpConst.HTTP_SUCCESS) {
                    Message msg = handler.obtainMessage(MSG_GET_AREA_SUCCESS);
                    Bundle bundle = new Bundle();
                    // The data part goes into the Bundle unparsed, as a string under "area".
                    bundle.putString("area", LoginDataUtils.getData(result));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    // Failure is delivered 3 seconds late, while success is sent at once.
                    handler.sendEmptyMessageDelayed(MSG_GET_AREA_FAIL, 3000);
                }
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                if (handler != null) handler.sendEmptyMessageDelayed(MSG_GET_AREA_FAIL, 3000);
                return true;
            }
        });
    }

    /**
     * 获取短信验证码（需要图片验证码）
     *
     * @param phone    手机号
     * @param imgCode  图片验证码
     * @param uuid     获取图片验证码时的 uuid
     * @param areaCode 区号
     * @param type     验证码用途
     */
    public static void getVerificationCode(Context context, String phone, String imgCode, String uuid, String areaCode, int type, EasyCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", APP_SN);
        params.put("phone", phone);
        params.put("code", imgCode);
        params.put("uuid", uuid);
        params.put("areaCode", areaCode);
        params.put("type", type);
        params.put("lang", LanguageTypeUtils.getObsLanguage(context));
        // The caller's callback receives the outcome directly; nothing is checked or logged here.
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Account.SEND_SMS), params, callBack);
    }

    /**
     * 发送邮箱验证码
     *
     * @param type 验证码用途（0 注册/登录，5 解绑等）
     */
    public static void sendEmail(Context context, String email, int type, EasyCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", APP_SN);
        params.put("email", email);
        params.put("type", type);
        params.put("lang", LanguageTypeUtils.getObsLanguage(context));
        // Same pattern as getVerificationCode, but with no image code or uuid: the caller's
        // callback handles the reply.
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Account.SEND_EMAIL), params, callBack);
    }

    // ------------------------------------------------------------------ 推送订阅

    /**
     * 上传推送订阅信息（厂商推送通道）
     */
    public static void subUpload(Context context, String did, String dbid, String token, String agent) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("dbid", dbid);
        params.put("token", token);
        params.put("agent", agent);
        // Outcome is only logged through postQuiet; nothing reaches the caller.
        postQuiet(context, HttpConst.Device.DEVICE_SUB_UPLOAD, params);
    }

    /**
     * 取消推送订阅
     */
    public static void subCancel(Context context, String did, String dbid, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("dbid", dbid);
        params.put("token", token);
        // Takes the same identifiers as subUpload except agent.
        postQuiet(context, HttpConst.Device.DEVICE_SUB_CANCEL, params);
    }

    // ------------------------------------------------------------------ 其它

    /**
     * 固件强制升级提醒配置
     */
    public static void getUpgradeNotify(Context context, String boardType, EasyCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("boardType", boardType);
        // No code check is made here; the caller's callback gets whatever getWithRawCallback
        // delivers.
        EasyHttp.getInstance().getWithRawCallback(HttpConst.getUrl(HttpConst.Device.UPGRADE_NOTIFY), params, callBack);
    }

    /**
     * 扫描 FAQ 二维码后获取帮助页面地址，失败时回调空字符串
     */
    public static void getFaqWebUrl(Context context, String faqId, final FaqUrlCallback callback) {
        // FAQ pages come from the OBS server when its address is set, otherwise from the ERP root.
        String root = ObsServerApi.OBS_SERVER_IP;
        if (TextUtils.isEmpty(root)) {
            root = ErpCustom.ERP_ROOT;
        }
        // A slash is added only when missing: roots "x" and "x/" both become "x/" followed by
        // FAQ_URL.
        String url = (root.endsWith("/") ? root : root + "/") + HttpConst.FAQ.FAQ_URL;
        Map<String, Object> params = new HashMap<>();
        params.put("id", faqId);
        params.put("lang", LanguageTypeUtils.getObsLanguage(context));
        EasyHttp.getInstance().getWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String webUrl = "";
                // A non-success reply leaves webUrl as "", the same as a network failure, so the
                // callback never receives null.
                if (LoginDataUtils.getCodeInt(result) == HttpConst.HTTP_SUCCESS) {
                    String data = LoginDataUtils.getData(result);
                    try {
                        webUrl = new JSONObject(data).optString("url", "");
                    } catch (Exception e) {
                        // Data that is not a JSON object, such as a bare address string, is used
                        // as the URL as it stands.
                        webUrl = data == null ? "" : data;
                    }
                }
                if (callback != null) callback.onResult(webUrl);
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                if (callback != null) callback.onResult("");
                return true;
            }
        });
    }

    /**
     * Used where callers ignore the outcome: success and failure are only logged with the path.
     */
    private static void postQuiet(Context context, final String path, Map<String, Object> params) {
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(path), params, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e(TAG, path + " ok");
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                LogUtils.e(TAG, path + " failed code=" + code);
                return true;
            }
        });
    }

    private static void postToHandler(String url, Map<String, Object> params, final Handler handler) {
        // The raw-callback POST takes no context. Its result is handed whole to sendResult.
        EasyHttp.getInstance().postJsonWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                sendResult(handler, result);
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                // A network failure passes null, which sendResult turns into MSG_FAIL with a null
                // obj.
                sendResult(handler, null);
                return true;
            }
        });
    }

    private static void sendResult(Handler handler, String result) {
        // A null handler silently drops the result; the request has already been made.
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        // A null result skips parsing and gives MSG_FAIL. A body whose code equals HTTP_SUCCESS
        // gives MSG_SUCCESS; any other code gives MSG_FAIL.
        msg.what = result != null && LoginDataUtils.getCodeInt(result) == HttpConst.HTTP_SUCCESS ? MSG_SUCCESS : MSG_FAIL;
        // The body is attached even on MSG_FAIL, so receivers can read the server's error details.
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * onSuccess may receive "" when the reply carries no data. onFailed gets the numeric code
     * converted to a string.
     */
    public interface AddHostCallback {
        void onSuccess(String attr1);

        void onFailed(String code, String msg);
    }

    /**
     * Receives "" for any failure and never null.
     */
    public interface FaqUrlCallback {
        void onResult(String url);
    }
}
