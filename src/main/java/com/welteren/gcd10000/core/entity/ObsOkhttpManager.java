/*
 * Keeps static settings and credentials shared across the app, and runs two calls to the server at
 * ObsPlayManager2.baseUrl. getLoginToken logs in synchronously and returns a decrypted token;
 * obs_auth fetches storage credentials in the background and creates the shared ObsClient. Both
 * return at once when baseUrl is empty. A non-empty account switches login to the third-party
 * endpoint and changes the key used to decrypt the token. OBS_endPoint, OBS_bucket and obsClient
 * are filled only after obs_auth completes, and the listener form reports when that has happened.
 */
package com.welteren.gcd10000.core.entity;

import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsInitListener;
import com.welteren.gcd10000.core.device.ObsPlayManager2;
import com.welteren.gcd10000.core.utils.ObsJsonParser2;
import com.welteren.gcd10000.core.utils.TokenInterceptor;
import com.welteren.gcd10000.core.utils.TripleDesUtils;
import com.obs.services.ObsClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ObsOkhttpManager {

    /**
     * obs的accessKeyId
     */
    public static String OBS_ak = "";
    /**
     * obs的secretKeyId
     */
    public static String OBS_sk = "";
    /**
     * obs的端点
     */
    public static String OBS_endPoint = "";

    /**
     * obs的资源空间
     */
    public static String OBS_bucket = "";

    /***用户名*/
    public static String userName = "";
    /***sale-erp正式服务器*/
    public static String fomalSaleDomainUrl = "";
    /***store-erp正式服务器*/
    public static String fomalStoreDomainUrl = "";

    /**
     * obs测试服务器
     */
    public static String testIpObsUrl = "";

    /**
     * store-erp测试服务器
     */
    public static String testIpStoreUrl = "";

    /**
     * 绑定账号
     */
    public static String account = "";

    /**
     * 绑定密码
     */
    public static String passwd = "";

    /**
     * 解密token所用的key
     */
    public static String OBS_KEY = "OBS_KEY_PLACEHOLDER";
    /**
     * 登录token
     */
    public static String token = "";
    public static String erpSn = "";

    /**
     * 获取obs相关验证的OkHttpClient
     */
    public static OkHttpClient okHttpClient = null;

    /**
     * 出错次数
     */
    public static int errorCount = 0;
    /**
     * Created by the first successful obs_auth and kept afterwards; later responses do not replace
     * it.
     */
    public static ObsClient obsClient;

    static {
        // Shared client used by obs_auth, with 10-second connect and read timeouts and
        // TokenInterceptor on every request.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();
        }
    }


    /**
     * 获取登录后的Token
     */
    public static String getLoginToken(String erpSn, String username, String userPwd) {
        if(TextUtils.isEmpty(ObsPlayManager2.baseUrl)){
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            // On a fresh JSONObject, accumulate acts like put. The body carries the username
            // argument as thirdAccount, or username and userPwd as account and pwd.
            json.accumulate("sn", erpSn);
            if (account.length() > 0) {
                json.accumulate("thirdAccount", username);
            } else {
                json.accumulate("account", username);
                json.accumulate("pwd", userPwd);
            }
        } catch (Exception e) {

        }
        String jsonString = json.toString();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = FormBody.create(JSON, jsonString);
        String url = "";
        if (account.length() > 0) {
            url = ObsPlayManager2.baseUrl + "/users-center-server/api/v1/userCenter/third-login";
        } else {
            url = ObsPlayManager2.baseUrl + "/users-center-server/api/v1/userCenter/login";
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // A new default client is used here, so TokenInterceptor is not applied to the login call.
        OkHttpClient client = new OkHttpClient();
        Call obsDataCall = client.newCall(request);
        try {
            /**
             * 上述接口对应的token
             */
            String token = "";
            // execute blocks until the server answers, so this method must run off the Android
            // main thread. The local token hides the static field, which stays unchanged.
            Response response = obsDataCall.execute();
            if (response != null&&response.isSuccessful()) {
                token = response.header("token");
                if (token != null && token.length() > 0) {
                    // The key is account or, when account is empty, the static userName (not the
                    // username argument), followed by OBS_KEY.
                    String decryToken = account.length() > 0 ? TripleDesUtils.decrypt(token, account + OBS_KEY) : TripleDesUtils.decrypt(token, userName + OBS_KEY);
                    // Decrypted text without a hyphen counts as failure and yields an empty
                    // string, just like a missing header, a non-success status or any exception.
                    if(decryToken.contains("-")){
                        return decryToken;
                    }else{
                        return "";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e1){
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * 获取obs参数的请求
     */
    public static void obs_auth() {
        if(TextUtils.isEmpty(ObsPlayManager2.baseUrl))return;
        Request obsDataRequest = new Request.Builder()
                .url(ObsPlayManager2.baseUrl + "/indexes-server/api/v1/index/auth")
                .build();
        Call call = okHttpClient.newCall(obsDataRequest);
        // Runs on an OkHttp background thread. Network failures are ignored, and a parsed result
        // sets endpoint and bucket only when no client exists yet.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String str = response.body().string();
                OBS_AUTH obs_auth = ObsJsonParser2.parseObsAuth(str);
                if (obs_auth != null && obsClient == null) {
                    obsClient = new ObsClient(obs_auth.accesskey, obs_auth.secretkey, obs_auth.endpoint);
                    OBS_endPoint = obs_auth.endpoint;
                    OBS_bucket = obs_auth.bucket;
                }
            }
        });
    }


    /**
     * 获取obs参数的请求
     */
    public static void obs_auth(ObsInitListener listener) {
        if(TextUtils.isEmpty(ObsPlayManager2.baseUrl))return;
        Request obsDataRequest = new Request.Builder()
                .url(ObsPlayManager2.baseUrl + "/indexes-server/api/v1/index/auth")
                .build();
        Call call = okHttpClient.newCall(obsDataRequest);
        // Same request as obs_auth(). onSuccess fires whenever credentials parse, even if a client
        // already existed; onFail fires only on network failure. If parsing yields null, neither
        // callback fires. Callbacks run on OkHttp's background thread, not the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                OBS_AUTH obs_auth = ObsJsonParser2.parseObsAuth(str);
                if (obs_auth != null) {
                    if (obsClient == null) {
                        obsClient = new ObsClient(obs_auth.accesskey, obs_auth.secretkey, obs_auth.endpoint);
                        OBS_endPoint = obs_auth.endpoint;
                        OBS_bucket = obs_auth.bucket;
                        listener.onSuccess();
                    } else {
                        listener.onSuccess();
                    }
                }
            }
        });
    }

}
