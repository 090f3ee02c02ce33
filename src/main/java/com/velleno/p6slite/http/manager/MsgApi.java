/*
 * Logs the current user in to the message service, whose host is read from
 * ObsServerApi.messageSaleUrl, by posting JSON through the MsgHttp singleton. Which credentials
 * are sent depends on UserUtil.isThirdLogin: third-party users send the stored "username"
 * preference as thirdAccount, while others send their account and the password from
 * SecureCredentialUtil. The response is only parsed, and failures are absorbed, so login returns
 * nothing and reports no outcome to its caller.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgApi {

    public static void login(Context context) {
        String account = UserUtil.getAccount(context);
        Map<String, Object> param = new HashMap<>();
        param.put("sn", "YOUR_APP_SN");
        if (UserUtil.isThirdLogin(context)) {
            param.put("thirdAccount", SharedPreferenceUtil.getString(context, "username"));
        } else {
            param.put("account", account);
            param.put("pwd", SecureCredentialUtil.getInstance(context).getPassword());
        }
        String host = ObsServerApi.messageSaleUrl;
        String url = host + "/message-user-server/api/v2/userCenter/login";
        // url is a host joined to a path, so it is never empty; the startsWith check is what stops
        // the call. If messageSaleUrl is null, Java string concatenation gives
        // "null/message-user-server/...", which fails the check, and an empty host gives a path
        // that also fails.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) return;
        MsgHttp.getInstance().postJson(context, url, param, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optJSONObject("data") != null) {
                        // The login status is read but not used further
                        object.optJSONObject("data").optBoolean("loginStatus");
                    }
                } catch (JSONException e) {
                    // A malformed response body is only printed; because login has no callback, no
                    // caller learns of it.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int errno, String errmsg) {
                // Every failure is absorbed silently by returning true, with no logging and no
                // retry here.
                return true;
            }
        });
    }
}
