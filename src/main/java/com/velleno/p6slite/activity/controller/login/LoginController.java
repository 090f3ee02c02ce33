/*
 * Logs a user in to the account server with either an account and password or a third-party ID,
 * then records the session locally and starts the follow-up cloud storage (OBS) and
 * message-service logins. login() reports onStart, then sends account logins straight away; for a
 * third-party ID it first asks whether the ID is registered and only then posts the third-party
 * login. On success both paths save the token and credentials and write login flags, country, user
 * ID and creation time into the default shared preferences. They then branch by server region:
 * Europe/America servers get the response token and fetch the device URL before the message login,
 * while others fetch the OBS config for the country and log in to OBS. With no callback set, every
 * onFail returns true.
 */
package com.velleno.p6slite.activity.controller.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyHttpClient;
import com.velleno.p6slite.http.EasyLoginCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.MsgApi;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PhoneIdUtil;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 登录页的登录实现：账号密码登录，或第三方账号（QQ/微信/Google）登录。
 * 第三方账号在服务器上不存在时回调 onThirdLoginFailed，由登录页跳转到第三方注册。
 */
public class LoginController {
    private static final String TAG = "LoginController";
    // 应用序列号
    private static final String APP_SN = "YOUR_APP_SN";

    private final Context mContext;
    /**
     * Default shared preferences shared with the rest of the app; per-user values use keys built
     * from an ID, such as "<id>_country", "<id>_userId" and "create_time_<account>".
     */
    private final SharedPreferences session;
    /**
     * Optional listener; every use is null-checked, so a login started without one still saves its
     * session but reports nothing.
     */
    private LoginCallback callback;
    private CountryBean countryBean;

    public LoginController(Context context) {
        mContext = context;
        session = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 登录所选的国家，服务器没有返回国家时使用它
     */
    public void setCountryBean(CountryBean countryBean) {
        this.countryBean = countryBean;
    }

    /**
     * @param thirdLogin 是否第三方账号登录
     * @param username   账号（第三方登录时为第三方的唯一 ID）
     * @param password   密码
     */
    public void login(boolean thirdLogin, String username, String password) {
        // onStart fires before either request is sent, so it precedes every onSuccess, onFailed or
        // onThirdLoginFailed of this login.
        if (callback != null) {
            callback.onStart();
        }
        if (thirdLogin) {
            findThirdUser(username, password);
        } else {
            loginByAccount(username, password);
        }
    }

    private String getSelectedCountryCode() {
        // Returns "" when no country was chosen or its code is null; it is the last fallback after
        // the server's country and the country saved for that user.
        return countryBean != null && countryBean.getCountryCode() != null ? countryBean.getCountryCode() : "";
    }

    /**
     * 查询第三方账号是否已注册，已注册则登录，未注册交给登录页处理
     */
    private void findThirdUser(final String loginId, final String password) {
        // The filtered ID is what both requests send and what loginByThird stores, but
        // onThirdLoginFailed below receives the raw loginId.
        final String finalUsername = UserUtil.filterUsername(loginId);
        Map<String, Object> params = new HashMap<>();
        params.put("attr2", finalUsername);
        params.put("source", 1);
        params.put("clientVersion", SystemUtils.getVersionName(mContext));
        // Any successful answer counts as "registered"; the body is not read, and the same
        // filtered ID and password go on to the real login.
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl(HttpConst.Account.GET_THIRD_PARTY_USER), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                loginByThird(finalUsername, password);
            }

            @Override
            public boolean onFail(int code, String msg) {
                // 网络错误按登录失败处理，其它错误表示该第三方账号还没有注册
                if (code == HttpConst.HTTP_ERROR) {
                    // Only HTTP_ERROR is reported as a login failure; every other code is taken to
                    // mean the ID is unknown and hands off to third-party registration.
                    return callback == null || callback.onFailed(code, msg);
                }
                return callback == null || callback.onThirdLoginFailed(loginId, password);
            }
        });
    }

    /**
     * No password goes to the server here; it is only stored locally and passed to the callback.
     */
    private void loginByThird(final String loginId, final String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", APP_SN);
        params.put("attr2", loginId);
        params.put("source", 1);
        params.put("clientVersion", SystemUtils.getVersionName(mContext));
        if (!TextUtils.isEmpty(PhoneIdUtil.getPhoneId())) {
            params.put("phoneId", PhoneIdUtil.getPhoneId());
        }
        if (!TextUtils.isEmpty(PhoneIdUtil.getAdvertId())) {
            params.put("advertId", PhoneIdUtil.getAdvertId());
        }
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.USER_LOGIN_THIRD), params, new EasyLoginCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                // The token is saved before the body is parsed, so it stays saved even when
                // parsing fails below.
                UserUtil.saveToken(mContext, result);
                String data = LoginDataUtils.getData(result);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws when "account" is absent, which lands in the catch and is
                    // reported as HTTP_ERROR.
                    String account = jsonObject.getString("account");
                    long userId = jsonObject.optLong("userId", -1);
                    String country = jsonObject.optString("country", "");
                    // Country fallback order: server value, then the country saved earlier for
                    // this ID, then the selected country, then "". Example: server sends the text
                    // "null" and "<id>_country" holds "CN", so "CN" is used and written back.
                    if (TextUtils.isEmpty(country) || "null".equals(country)) {
                        country = session.getString(loginId + "_country", getSelectedCountryCode());
                    }
                    SecureCredentialUtil.getInstance(mContext).saveCredentials(loginId, password);
                    SharedPreferences.Editor edit = session.edit();
                    edit.putString("cloud_local", "cloud");
                    edit.putBoolean("autoLogin", true);
                    edit.putBoolean("thirdLogin", true);
                    edit.putBoolean("isCodeLogin", false);
                    edit.putString("account", account);
                    // Country and user ID are keyed by the third-party ID here, while the creation
                    // time is keyed by the server account.
                    edit.putString(loginId + "_country", country);
                    edit.putLong("create_time_" + account, jsonObject.optLong("createTime"));
                    edit.putInt("dealerId", jsonObject.optInt("dealerId", 1));
                    // Only a positive user ID is stored, so a missing one (-1) leaves any earlier
                    // value in place.
                    if (userId > 0) {
                        edit.putLong(loginId + "_userId", userId);
                    }
                    // commit() writes synchronously, so the flags are on disk before the OBS and
                    // message logins start.
                    edit.commit();
                    QtInitConfig.getInstance().qtSignIn(String.valueOf(userId));
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        // Europe/America servers take the login token from the "token" response
                        // header instead of going through OBS.
                        EasyHttpClient.EALoginToken(response.header("token"));
                        getEurDeviceUrlThenMsgLogin();
                    } else {
                        obsThirdLogin(country, loginId, account);
                        ObsServerApi.getConfig(mContext, country);
                    }
                    // Success is reported right after the OBS or message login is started, without
                    // waiting for it to finish.
                    if (callback != null) {
                        callback.saveLoginData(loginId, password);
                        callback.onSuccess();
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "loginByThird: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailed(HttpConst.HTTP_ERROR, e.getMessage());
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                return callback == null || callback.onFailed(code, msg);
            }
        });
    }

    /**
     * 账号密码登录
     */
    private void loginByAccount(String username, final String password) {
        final String loginName = UserUtil.filterUsername(username);
        Map<String, Object> params = new HashMap<>();
        params.put("account", loginName);
        params.put("pwd", password);
        params.put("sn", APP_SN);
        // The stored "mid" is sent when present, otherwise HttpConst.WELTEREN_MID.
        String mid = SharedPreferenceUtil.getString(mContext, "mid", HttpConst.WELTEREN_MID);
        params.put("mid", mid);
        params.put("source", 1);
        params.put("clientVersion", SystemUtils.getVersionName(mContext));
        if (!TextUtils.isEmpty(PhoneIdUtil.getPhoneId())) {
            params.put("phoneId", PhoneIdUtil.getPhoneId());
        }
        if (!TextUtils.isEmpty(PhoneIdUtil.getAdvertId())) {
            params.put("advertId", PhoneIdUtil.getAdvertId());
        }
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.LOGIN_VERIFY), params, new EasyLoginCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                UserUtil.saveToken(mContext, result);
                String userInfo = LoginDataUtils.getData(result);
                try {
                    JSONObject jsonObject = new JSONObject(userInfo);
                    // Falls back to the name the user typed when the server omits "account" or
                    // sends it empty.
                    String account = jsonObject.optString("account", loginName);
                    if (TextUtils.isEmpty(account)) {
                        account = loginName;
                    }
                    long userId = jsonObject.optLong("userId", -1);
                    String country = jsonObject.optString("country", "");
                    if (TextUtils.isEmpty(country) || "null".equals(country)) {
                        // Keys use the server account, but saveLoginData below gets the typed
                        // loginName; the two differ when the server returns another account.
                        country = session.getString(account + "_country", getSelectedCountryCode());
                    }
                    SecureCredentialUtil.getInstance(mContext).saveCredentials(account, password);
                    SharedPreferences.Editor edit = session.edit();
                    edit.putInt("dealerId", jsonObject.optInt("dealerId", 1));
                    edit.putLong("create_time_" + account, jsonObject.optLong("createTime"));
                    edit.putString(account + "_country", country);
                    // Unlike the third-party path, the user ID is stored even when it is -1.
                    edit.putLong(account + "_userId", userId);
                    edit.putString("cloud_local", "cloud");
                    edit.putBoolean("autoLogin", true);
                    edit.putBoolean("thirdLogin", false);
                    edit.putBoolean("isCodeLogin", false);
                    edit.commit();
                    QtInitConfig.getInstance().qtSignIn(String.valueOf(userId));
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        EasyHttpClient.EALoginToken(response.header("token"));
                        getEurDeviceUrlThenMsgLogin();
                    } else {
                        obsLogin(country, account, password);
                        ObsServerApi.getConfig(mContext, country);
                    }
                    if (callback != null) {
                        callback.saveLoginData(loginName, password);
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "loginByAccount: " + e);
                    if (callback != null) {
                        callback.onFailed(HttpConst.HTTP_ERROR, e.getMessage());
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                return callback == null || callback.onFailed(code, msg);
            }
        });
    }

    /**
     * 欧洲/美国服务器：先获取设备服务地址，成功后登录消息服务
     */
    private void getEurDeviceUrlThenMsgLogin() {
        // Bound to the main looper, so MsgApi.login runs on the UI thread; only message code 100
        // starts it, and any other code is ignored.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    MsgApi.login(mContext);
                }
            }
        };
        ObsServerApi.getObsEurDeviceURL(mContext, handler);
    }

    /**
     * 登录至 obs
     */
    private void obsLogin(String country, final String account, final String pwd) {
        // The OBS login and the message login run only after getConfig2 reports a URL;
        // ObsCallback's failure methods are not overridden, so a failure ends the chain silently.
        ObsServerApi.getCloudUpdateServerInfo();
        ObsServerApi.getConfig2(mContext, country, new ObsCallback() {
            @Override
            public void obsGetUrlSuccess() {
                ObsServerApi.obsLoginByCallback(APP_SN, account, pwd, null);
                MsgApi.login(mContext);
            }
        });
    }

    /**
     * obs 第三方登录
     */
    private void obsThirdLogin(String country, final String username, final String account) {
        ObsServerApi.getCloudUpdateServerInfo();
        // Same chain as obsLogin, but it passes the third-party ID and server account instead of a
        // password.
        ObsServerApi.getConfig2(mContext, country, new ObsCallback() {
            @Override
            public void obsGetUrlSuccess() {
                ObsServerApi.obsThirdLoginByCallback(APP_SN, username, account, null);
                MsgApi.login(mContext);
            }
        });
    }
}
