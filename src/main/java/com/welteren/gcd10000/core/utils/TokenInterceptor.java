/*
 * An OkHttp interceptor that keeps a shared login token in ObsOkhttpManager's static fields. It
 * adds the current token to each request, proceeds, and on a 401 logs in again and retries once,
 * with a shared cap on failures. It also takes any encrypted "token" header from the response,
 * decrypts it, and stores it as the current token. Because the token and the error counter are
 * static, every request through this interceptor reads and updates the same state.
 */
package com.welteren.gcd10000.core.utils;

import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor
{

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        LogUtils2.logError("TokenInterceptor", "request url:" + request.url().url());
        if (null != ObsOkhttpManager.token && ObsOkhttpManager.token.length() > 0)
        {
            // The header is added only when a non-empty token is stored. Otherwise the request
            // goes out unchanged.
            request = request.newBuilder().header("token", ObsOkhttpManager.token).build();
            LogUtils2.logError("TokenInterceptor", "request token: ***");
        }

        Response response = null;
        IOException failure;
        try
        {
            // The IOException is held rather than thrown, so the refresh logic is skipped and the
            // exception is rethrown at the end.
            response = chain.proceed(request);
            failure = null;
        }
        catch (IOException e)
        {
            failure = e;
        }

        // Refresh and token updates happen only when a response exists and a device serial is
        // stored.
        if (response != null && !TextUtils.isEmpty(ObsOkhttpManager.erpSn))
        {
            // token失效时重新登录，失败次数过多则不再重试
            if (401 == response.code())
            {
                // errorCount is a static counter increased on every 401, and nothing here resets
                // it. From the 16th 401 onward, the 401 is returned without a re-login.
                if (++ObsOkhttpManager.errorCount > 15)
                {
                    return response;
                }
                LogUtils2.logError("TokenInterceptor", "reLogin prepare" + request.url().url());
                // Logs in again synchronously on the calling thread to get a fresh token.
                String loginToken = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName,
                        ObsOkhttpManager.passwd);
                // When both tokens are non-empty, newerVersion keeps whichever has the higher
                // counter. Otherwise the login result replaces the stored token, even if it is
                // empty.
                if (!StringUtils2.isEmpty(loginToken) && !StringUtils2.isEmpty(ObsOkhttpManager.token))
                {
                    ObsOkhttpManager.token = TripleDesUtils.newerVersion(ObsOkhttpManager.token, loginToken);
                }
                else
                {
                    ObsOkhttpManager.token = loginToken;
                }
                LogUtils2.logError("TokenInterceptor", "reLogin token: ***");
                // The retry is built from the original request, with the login token itself as the
                // header.
                Request retryRequest = chain.request().newBuilder().header("token", loginToken).build();
                // Closes the 401 response before proceeding again, which releases its body.
                response.close();
                response = chain.proceed(retryRequest);
            }

            // 服务端返回的新token是加密的，需要解密后更新
            String newToken = response.header("token");
            if (newToken != null && newToken.length() > 0)
            {
                try
                {
                    String decryptedToken;
                    if (ObsOkhttpManager.account.length() > 0)
                    {
                        // The key is the account plus OBS_KEY, or the user name plus OBS_KEY when
                        // the account is empty.
                        decryptedToken = TripleDesUtils.decrypt(newToken, ObsOkhttpManager.account + ObsOkhttpManager.OBS_KEY);
                    }
                    else
                    {
                        decryptedToken = TripleDesUtils.decrypt(newToken, ObsOkhttpManager.userName + ObsOkhttpManager.OBS_KEY);
                    }
                    LogUtils2.logInfo("TokenInterceptor", "new token: ***");
                    // A decrypted value containing "-" is merged by counter. Any other value is
                    // dropped, and the token is replaced by a fresh login. A null result makes
                    // contains throw, and the catch below prints it and leaves the token as it
                    // was.
                    if (decryptedToken.contains("-"))
                    {
                        if (!StringUtils2.isEmpty(decryptedToken) && !StringUtils2.isEmpty(ObsOkhttpManager.token))
                        {
                            ObsOkhttpManager.token = TripleDesUtils.newerVersion(ObsOkhttpManager.token, decryptedToken);
                        }
                        else
                        {
                            ObsOkhttpManager.token = decryptedToken;
                        }
                    }
                    else
                    {
                        ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn,
                                ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
                    }
                    LogUtils2.logError("TokenInterceptor", "update ObsOkhttpManager.token: ***");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        //  判空处理
        if (response == null)
        {
            // A null response here means proceed threw, so failure holds that IOException.
            throw failure;
        }

        return response;
    }

}
