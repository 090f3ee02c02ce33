/*
 * Logs in to the algo service when needed and keeps its token current. The interceptor attaches
 * the stored token to each request and, on a 401, logs in again and retries once. It then decrypts
 * the token header of the final response and stores it in AlgoHttp.
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AlgoHttpClient extends EasyHttpClient {

    @Override
    protected Interceptor getTokenInterceptor() {
        return new AlgoHttpClient.AlgoTokenInterceptor();
    }

    /**
     * Builds the login body: third-party users send their stored username and others send account
     * and password, each to its own path. It blocks on the network, as AlgoHttp.getAlgoToken does.
     */
    public static String getAlgoToken() {
        Context context = MyApplication.app.getApplicationContext();
        String account = UserUtil.getAccount(context);
        Map<String, Object> map = new HashMap<>();
        map.put("sn", "YOUR_ALGO_SN");
        String path;
        if (UserUtil.isThirdLogin(context)) {
            String userName = SharedPreferenceUtil.getString(context, "username");
            map.put("thirdAccount", userName);
            path = "/api/v1/user/app-third-login";

        } else {
            map.put("account", account);
            map.put("pwd", SecureCredentialUtil.getInstance(context).getPassword());
            path = "/api/v1/user/app-login";

        }
        String algoUrl = ObsHttp.getAlgoUserUrl(path);
        return decryptToken(AlgoHttp.getInstance().getAlgoToken(algoUrl, map), account);
    }

    /**
     * The DES key is the account followed by ALGO_KEY. Returns an empty string for empty input, a
     * decryption exception, a null result or a result without a hyphen.
     */
    public static String decryptToken(String secretStr, String account) {
        String temporalToken = "";
        if (!TextUtils.isEmpty(secretStr)) {
            try {
                temporalToken = DESUtils.decrypt(secretStr, account + AlgoHttp.ALGO_KEY);
                if (temporalToken == null || !temporalToken.contains("-")) {
                    temporalToken = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temporalToken;
    }

    private String getAccount() {
        return UserUtil.getAccount(MyApplication.app.getApplicationContext());
    }

    class AlgoTokenInterceptor implements Interceptor {

        /**
         * Counts 401 responses across all requests through this interceptor and is reset only when
         * it passes 15.
         */
        private int mRetryTimes;
        @Override
        public Response intercept(Chain chain) throws IOException {
            String tempToken = AlgoHttp.getInstance().getToken();
            Response response = getResponse(chain, tempToken);
            if (response != null) {
                if (401 == response.code()) {
                    // On the sixteenth 401 since the last reset, the 401 is returned without a new
                    // login and the counter starts over.
                    if (++mRetryTimes > 15) {
                        mRetryTimes = 0;
                        return response;
                    }
                    tempToken = getAlgoToken();
                    // The first response is closed before the retry so its connection is released.
                    response.close();
                    response = getResponse(chain, tempToken);
                }
                String secretStr = response.header("token");
                // A response without a token header decrypts to an empty string, which setToken
                // ignores, so the stored token stays.
                tempToken = decryptToken(secretStr, getAccount());
                AlgoHttp.getInstance().setToken(tempToken);
            }
            return response;
        }

        private Response getResponse(Chain chain, String tempToken) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // With no token, the original request goes out unchanged.
            if (!TextUtils.isEmpty(tempToken)) {
                builder.header("token", tempToken);
                request = builder.build();
            }
            return chain.proceed(request);
        }
    }
}
