/*
 * Logs a user back in from stored session data without user input, reporting through a
 * LoginCallback. init reads the saved login type, service area, username and secured password,
 * optionally refreshes the country list to re-root the server, then takes either the third-party
 * path (findByattr2Task, then loginByThird) or the account path (loginByAccount). On success each
 * path saves the token and user fields into the default SharedPreferences, calls
 * QtInitConfig.qtSignIn, starts the OBS or message login for the active server region and loads
 * SIM binding info before calling onSuccess. setCallback must be called before init for any
 * callback to be delivered.
 */
package com.velleno.p6slite.activity.controller.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.MsgApi;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PhoneIdUtil;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录实现
 */
public class AutoLoginController {
    // 应用序列号
    private static final String APP_SN = "YOUR_APP_SN";

    private Context mContext;
    private SharedPreferences session;
    /**
     * Stored flag that selects the third-party path in init; a successful account login writes it
     * back as false.
     */
    private boolean thirdLogin;
    /**
     * -1 when no area was saved; passed to ErpCustom.setRoot at the start of init.
     */
    private int serviceArea;
    private String username;
    /**
     * Read from SecureCredentialUtil rather than from session; on the third-party path it is
     * passed on as the access-token argument.
     */
    private String password;
    /**
     * Optional; every notification checks it for null, so without one, results are simply not
     * reported.
     */
    private LoginCallback callback;

    public AutoLoginController(Context mContext) {
        this.mContext = mContext;
        // The app's default SharedPreferences serves as the session store for every read and write
        // in this class.
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * With changeCountryFlag true, the stored country is checked against the saved service area
     * and login starts at once; with false, the country list is refreshed from the server first
     * and login starts only from that callback.
     */
    public void init(boolean changeCountryFlag) {
        if (callback != null) {
            callback.onStart();
        }
        thirdLogin = session.getBoolean("thirdLogin", false);
        serviceArea = session.getInt("serviceArea", -1);
        // Applied before any request, so the saved area stays in effect even when the country
        // refresh below fails.
        ErpCustom.setRoot(serviceArea);
        username = session.getString("username", "");
        // 从安全存储获取密码
        SecureCredentialUtil secureCredentialUtil = SecureCredentialUtil.getInstance(mContext);
        password = secureCredentialUtil.getPassword();
        if (changeCountryFlag) {
            CountryBean curCountry = SharedPreferenceUtil.getCurCountry(mContext);
            if (curCountry != null) {
                curCountry = LoginActivity.checkCountryBean(serviceArea, curCountry);
                SharedPreferenceUtil.updateCurCountry(mContext, curCountry);
            }
            if (thirdLogin) {
                findByattr2Task(username, password);
            } else {
                loginByAccount(username, password);
            }
        } else {
            //查询国家列表更新国家
            CountryUtils.UpdateCountryListForServer(mContext, null, new CountryUtils.OnCountryCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        //根据国家动态设置serviceArea
                        CountryBean curCountry = SharedPreferenceUtil.getCurCountry(mContext);
                        if (curCountry != null) {
                            int serverAreaTemp = CountryUtils.getServerArea(curCountry);
                            // Re-roots only when the country maps to a different area; the
                            // serviceArea field and the stored value are not updated, so the next
                            // init starts from the saved area again.
                            if (serverAreaTemp != serviceArea) {
                                ErpCustom.setRoot(serverAreaTemp);
                            }
                        }
                    }
                    // Reached whether or not the country refresh succeeded, so login proceeds
                    // either way.
                    if (thirdLogin) {
                        findByattr2Task(username, password);
                    } else {
                        loginByAccount(username, password);
                    }
                }
            });
        }
    }

    /**
     * Checks that a third-party user exists for the filtered id; only on success does it continue
     * to loginByThird, while a failure is forwarded to the callback and reported as consumed by
     * returning true.
     */
    private void findByattr2Task(String attr2, String mAccessToken) {
        String finalUsername = UserUtil.filterUsername(attr2);
        Map<String, Object> params = new HashMap<>();
        params.put("attr2", finalUsername);
        params.put("source", 1);
        params.put("clientVersion", SystemUtils.getVersionName(mContext));
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl(HttpConst.Account.GET_THIRD_PARTY_USER), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // Passes the already filtered name, so loginByThird filters it a second time.
                loginByThird(finalUsername, mAccessToken);
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
                return true;
            }
        });
    }

    private void loginByThird(String loginId, String attr2) {
        String finalUsername = UserUtil.filterUsername(loginId);
        Map<String, Object> params = new HashMap<>();
        // Phone and advertising ids below are added only when non-empty.
        params.put("sn", APP_SN);
        params.put("attr2", finalUsername);
        params.put("source", 1);
        if (!TextUtils.isEmpty(PhoneIdUtil.getPhoneId())) {
            params.put("phoneId", PhoneIdUtil.getPhoneId());
        }
        if (!TextUtils.isEmpty(PhoneIdUtil.getAdvertId())) {
            params.put("advertId", PhoneIdUtil.getAdvertId());
        }
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.USER_LOGIN_THIRD), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                UserUtil.saveToken(mContext, result);
                String data = LoginDataUtils.getData(result);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws when account is missing, which lands in the JSONException
                    // branch and reports onFailed(-1, message).
                    String account = jsonObject.getString("account");
                    long userId = jsonObject.optLong("userId", -1);
                    String country = jsonObject.optString("country", "");
                    int dealerId = jsonObject.optInt("dealerId", 1);
                    // A non-empty country saves country, create time, dealerId and userId (userId
                    // only when positive) and signs in; an empty country instead reuses the last
                    // country stored for this name, defaulting to "CN", and saves none of these.
                    if (!TextUtils.isEmpty(country)) {
                        SharedPreferences.Editor edit = session.edit();
                        edit.putString(finalUsername + "_country", country);
                        edit.putLong("create_time_" + account, jsonObject.optLong("createTime"));
                        edit.putInt("dealerId",dealerId);
                        if (userId > 0) {
                            edit.putLong(finalUsername + "_userId", userId);
                        }
                        // commit writes synchronously, so the values are in place before the OBS
                        // and SIM steps below run.
                        edit.commit();
                        QtInitConfig.getInstance().qtSignIn(String.valueOf(userId));
                    } else {
                        country = session.getString(finalUsername + "_country", "CN");
                    }
                    // The OBS login and config fetch run only when isServerChina or isServerSgp is
                    // true; other regions go straight to SIM binding.
                    if (ErpCustom.isServerChina() || ErpCustom.isServerSgp()) {
                        obsThirdLogin(country, finalUsername, account);
                        ObsServerApi.getConfig(mContext, country);
                    }
                    SimBindManager.INSTANCE.initBindInfoFromNetwork(mContext);
                    // 回调登录成功
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(-1, e.getMessage());
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                // Defers to EasyCallBack's default handling; LoginCallback is not notified of this
                // failure.
                return super.onFail(code, msg);
            }
        });
    }

    /**
     * obs第三方登录
     *
     * @param country  国家
     * @param username 用户名
     * @param account  账号
     */
    private void obsThirdLogin(String country, final String username, String account) {
        // The OBS third-party login and MsgApi.login run only after getConfig2 reports success
        // through obsGetUrlSuccess.
        ObsServerApi.getCloudUpdateServerInfo();
        ObsServerApi.getConfig2(mContext, country, new ObsCallback() {
            @Override
            public void obsGetUrlSuccess() {
                super.obsGetUrlSuccess();
                ObsServerApi.obsThirdLoginByCallback(APP_SN, username, account, null);
                MsgApi.login(mContext);
            }

            // Empty, so an OBS failure does not change the login result already reported to
            // LoginCallback.
            @Override
            public void onFailed(int code, String errorMsg) {

            }

            @Override
            public void obsThirdLoginSuccess() {

            }
        });
    }

    /**
     * 账号密码登录
     *
     * @param attr2    用户名
     * @param mAccount 密码
     */
    private void loginByAccount(String attr2, String mAccount) {
        // The filtered name is what gets sent, but the account returned by the server is what keys
        // the preferences saved below.
        final String loginName = UserUtil.filterUsername(attr2);
        // The stored password is kept so obsLogin can reuse it for the OBS account.
        final String token = mAccount;
        final Map<String, Object> params = new HashMap<>();
        params.put("account", loginName);
        params.put("pwd", mAccount);
        params.put("sn", APP_SN);
        // Falls back to HttpConst.WELTEREN_MID when no "mid" is stored.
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
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.LOGIN_VERIFY), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A null body is treated like a network error: shows the check_network toast
                    // and reports onFailed(-1, "").
                    if (result == null) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.check_network));
                        if (callback != null) {
                            callback.onFailed(-1, "");
                        }
                        return;
                    }
                    UserUtil.saveToken(mContext, result);
                    String userInfo = LoginDataUtils.getData(result);
                    // If the data is null or shorter than two characters, nothing is stored and
                    // neither onSuccess nor onFailed is called.
                    if (userInfo != null && userInfo.length() > 1) {
                        JSONObject jsonObject = new JSONObject(userInfo);
                        //成功
                        long userId = jsonObject.optLong("userId", -1);
                        SharedPreferences.Editor edit = session.edit();
                        String country = jsonObject.optString("country", "");
                        // Defaults to 1 when absent, the same dealer ObsConfigPrefix always
                        // includes.
                        int dealerId = jsonObject.optInt("dealerId",1);
                        edit.putInt("dealerId",dealerId);
                        String account = jsonObject.optString("account");
                        // 保存用户名到安全存储
                        SecureCredentialUtil.getInstance(mContext).saveUsername(account);
                        edit.putLong("create_time_" + account, jsonObject.optLong("createTime"));
                        if (!TextUtils.isEmpty(country)) {
                            edit.putString(account + "_country", country);
                        } else {
                            country = session.getString(account + "_country", "CN");
                        }
                        // Written even when userId is -1, unlike the third-party path, which
                        // stores only positive ids.
                        edit.putLong(account + "_userId", userId);
                        edit.putString("cloud_local", "cloud");
                        // Marks this as an account auto-login, neither third-party nor code login,
                        // so the next init takes the loginByAccount route.
                        edit.putBoolean("autoLogin", true);
                        edit.putBoolean("thirdLogin", false);
                        edit.putBoolean("isCodeLogin", false);
                        edit.commit();
                        QtInitConfig.getInstance().qtSignIn(String.valueOf(userId));
                        // Europe/YL and America servers resolve a device URL and log in to
                        // messaging when the handler receives what == 100; other regions log in to
                        // OBS with the saved password and fetch config.
                        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                            // Created without an explicit Looper, so it binds to the looper of the
                            // thread running this callback.
                            Handler handler = new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 100){
                                        MsgApi.login(mContext);
                                    }
                                }
                            };
                            ObsServerApi.getObsEurDeviceURL(mContext,handler);
                        } else {
                            obsLogin(country, account, token);
                            ObsServerApi.getConfig(mContext, country);
                        }
                        SimBindManager.INSTANCE.initBindInfoFromNetwork(mContext);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure, is logged and reported as
                    // onFailed(-1, message).
                    LogUtils.e("TAG", e.toString());
                    if (callback != null) {
                        callback.onFailed(-1, e.getMessage());
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
                // Returns true to mark the failure as handled after forwarding it.
                return true;
            }
        });
    }

    /**
     * 登录至obs
     *
     * @param country 国家
     * @param account 账号
     * @param pwd     密码
     */
    private void obsLogin(String country, final String account, final String pwd) {
        ObsServerApi.getCloudUpdateServerInfo();
        // As with the third-party path, the OBS login and MsgApi.login wait for obsGetUrlSuccess,
        // and failures are ignored.
        ObsServerApi.getConfig2(mContext, country, new ObsCallback() {
            @Override
            public void obsGetUrlSuccess() {
                super.obsGetUrlSuccess();
                ObsServerApi.obsLoginByCallback(APP_SN, account, pwd, null);
                MsgApi.login(mContext);
            }

            @Override
            public void obsLoginSuccess() {
            }

            @Override
            public void onFailed(int code, String errorMsg) {

            }
        });
    }
}
