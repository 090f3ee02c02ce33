/*
 * Builds the OkHttp clients used by the app and holds the interceptors that stamp, refresh and
 * retry their requests. Both builders share one static dispatcher and connection pool, so
 * concurrency limits and idle connections are pooled across every client built here. Both builders
 * place the token interceptor ahead of a retry interceptor, so each request the token step sends
 * can get up to four attempts. The token interceptor and EALoginToken both read and write the
 * token kept on the EasyHttp singleton. When ErpCustom reports the Europe-or-YL or America server,
 * a 401 triggers a synchronous re-login and one resend, and a token header on the final response
 * can replace the stored token.
 */
package com.velleno.p6slite.http;

import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.logging.HttpLoggingInterceptor;

public class EasyHttpClient {
    // 请求连接,读,写超时时间
    public static final int CONNECT_TIMEOUT = 30 ;
    public static final int READ_TIMEOUT = 10 ;
    public static final int WRITE_TIMEOUT = 10 ;

    // 线程池最大并发请求数
    public static final int MAX_REQUESTS = 128;
    // 单服务器最大并发请求数
    public static final int MAX_REQUESTS_PER_HOST = 16;

    public static final int MAX_IDLE_CONNECTIONS = 32;

    /**
     * Static, so every OkHttpClient built by any instance shares one set of limits: at most 128
     * in-flight async calls overall and 16 per host, with extra calls waiting in the dispatcher
     * queue.
     */
    private static final Dispatcher DISPATCHER = createDispatcher();
    /**
     * Keeps up to 32 idle connections and evicts each after 5 idle minutes, so clients from build
     * and buildWithNoLog reuse the same sockets.
     */
    private static final ConnectionPool CONNECTION_POOL =
            new ConnectionPool(MAX_IDLE_CONNECTIONS, 5, TimeUnit.MINUTES);

    /**
     * Overwritten on each build call, so it holds only the most recently built client.
     */
    protected OkHttpClient mClient;

    /**
     * 线程池管理器,用于控制请求的并发数
     *
     * @return 线程池管理器
     */
    private static Dispatcher createDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(MAX_REQUESTS);
        dispatcher.setMaxRequestsPerHost(MAX_REQUESTS_PER_HOST);
        return dispatcher;
    }

    /**
     * 构建OkHttpClient
     *
     * @return OkHttpClient
     */
    public OkHttpClient build() {
        // Application interceptors run in the order added: logging, then token, then retry. The
        // retry step therefore retries whatever the token step sends, including the re-login
        // resend.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor pass requests through without logging anything, so
        // apart from that extra step the client matches buildWithNoLog.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // 构建OkHttpClient
        mClient = new OkHttpClient.Builder()
                .dispatcher(DISPATCHER)
                .connectionPool(CONNECTION_POOL)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS) // 连接超时
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS) // 读取超时
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS) // 写超时
                .followRedirects(true)
                .addInterceptor(logInterceptor)//日志拦截
                .addInterceptor(getTokenInterceptor())//token拦截
                .addInterceptor(new RetryInterceptor(3))
                .build();
        return mClient;
    }

    /**
     * Same settings as build but without the logging interceptor; EasyHttpNoLog gets its client
     * from here.
     */
    public OkHttpClient buildWithNoLog() {
        // 构建OkHttpClient
        mClient = new OkHttpClient.Builder()
                .dispatcher(DISPATCHER)
                .connectionPool(CONNECTION_POOL)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS) // 连接超时
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS) // 读取超时
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS) // 写超时
                .followRedirects(true)
                .addInterceptor(getTokenInterceptor())//token拦截
                .addInterceptor(new RetryInterceptor(3))
                .build();
        return mClient;
    }



    /**
     * Both builders call this, so a subclass that overrides it changes token handling for every
     * client it builds.
     */
    protected Interceptor getTokenInterceptor() {
        return new TokenInterceptor();
    }


    private boolean containsHost(String host){
        if(TextUtils.isEmpty(host)) {
            return false;
        }
        for (String url : SERVER_URLS) {
            if(url.contains(host)) {
                return true;
            }
        }
        return false;
    }

    private static String[] SERVER_URLS = {
            "https://test-erp-cn.service.example/api",
            "https://test-erp-sgp.service.example/api",
            "https://erp-cn.service.example/api",
            "https://erp-sgp.service.example/api"
    };

    /**
     * Decrypts a login token with DES, using the saved account name plus a fixed suffix as the
     * key, then stores the result on the EasyHttp singleton. An empty token or no saved account
     * leaves the stored token untouched. So does any exception during decryption, which is only
     * logged.
     */
    public static void EALoginToken(String token) {
        if(TextUtils.isEmpty(token)) {
            return;
        }
        String account = SharedPreferenceUtil.getAccount(MyApplication.app.getApplicationContext());
        if(TextUtils.isEmpty(account)) {
            return;
        }
        try {
            token = DESUtils.decrypt(token, account + "YOUR_TOKEN_KEY_SUFFIX");
            // If the decrypted value has no '-', the stored token is cleared to empty. If it has
            // one and a token is already stored, the two are combined through
            // DESUtils.replaceTokenByTimestamp. If it has one and nothing is stored, the decrypted
            // value is stored as is.
            if(!token.contains("-")) {
                // 非登录用token丢弃
                token = "";
                EasyHttp.getInstance().setToken(token);
            } else if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(EasyHttp.getInstance().getToken())) {
                token = DESUtils.replaceTokenByTimestamp(EasyHttp.getInstance().getToken(), token);
                EasyHttp.getInstance().setToken(token);
            }else {
                EasyHttp.getInstance().setToken(token);
            }
            LogUtils.e("intercepter_"," new token set, empty:" + TextUtils.isEmpty(token));
        } catch (Exception e) {
            LogUtils.e("intercepter_",e.toString());
            e.printStackTrace();
        }
    }

    class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            LogUtils.e("rzk","has token: " + !TextUtils.isEmpty(EasyHttp.getInstance().getToken()));
            // Servers other than Europe-or-YL and America get the current token appended with
            // addHeader and skip all refresh handling. The path below uses header, which replaces
            // any existing token header, and sets it only when a token is stored.
            if(!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
                Request build = chain.request().newBuilder()
                        .addHeader("token", EasyHttp.getInstance().getToken()).build();
                return chain.proceed(build);
            }
            Request build = chain.request();
            LogUtils.e("intercept_","url:" + build.url().url());
            if(!TextUtils.isEmpty(EasyHttp.getInstance().getToken())) {
                build = build.newBuilder().header("token",
                        EasyHttp.getInstance().getToken()).build();
                LogUtils.e("intercepter_","request add TokenInterceptor.token");
            }
            Response response = chain.proceed(build);
            if(response != null) {
                    // mTokenErrorCount lives on the EasyHttp singleton and is shared by all
                    // requests. Each 401 adds one and any other first-response status resets it to
                    // 0. Once it passes 15, which is the 16th 401 in a row, the 401 is returned
                    // without a re-login.
                    if(401 == response.code()) {
                        EasyHttp.getInstance().mTokenErrorCount ++;
                        if(EasyHttp.getInstance().mTokenErrorCount > 15) {
                            // 超过限制
                            return response;
                        }

                        LogUtils.e("intercepter_","relogin prepare" + build.url().url());
                        // reLoginSync blocks this OkHttp thread until the re-login returns. Its
                        // result is decoded with the current token and the saved account, and the
                        // resend is built from the original request with only the new token header
                        // set.
                        String src = HttpToken.reLoginSync() ;
                        String newtoken = DevicesManage.getInstance().decodeAEToken(src,EasyHttp.getInstance().getToken(),SharedPreferenceUtil.getAccount(MyApplication.app.getApplicationContext()));
                        LogUtils.e("intercepter_","reLogin token received:" + !TextUtils.isEmpty(newtoken));
                        // 重新登录后用新token重发请求
                        Request request1 = chain.request().newBuilder().header("token", newtoken).build();
                        // 重发前释放旧响应
                        response.close();
                        // The resend's result replaces the 401 for the token-header handling
                        // below. If it is again a 401, it is returned as is, with no further
                        // re-login.
                        response = chain.proceed(request1);
                    } else {
                        EasyHttp.getInstance().mTokenErrorCount = 0;
                    }
                // Whichever response is returned, the resend included, may carry a refreshed token
                // in its token header. Only a non-empty decoded value overwrites the stored token,
                // so without one the current token stays.
                String src = response.header("token");
                LogUtils.e("intercepter_"," src token received:" + !TextUtils.isEmpty(src));
                String newToken = DevicesManage.getInstance().decodeAEToken(src,EasyHttp.getInstance().getToken(),SharedPreferenceUtil.getAccount(MyApplication.app.getApplicationContext()));
                if(!TextUtils.isEmpty(newToken)) {
                    LogUtils.e("intercepter_"," new token set");
                    EasyHttp.getInstance().setToken(newToken);
                }
            }
            return response;
        }
    }

    class RetryInterceptor implements Interceptor {

        /**
         * The wait before attempt i is 500 * i ms, so with 3 retries the waits are 500, 1000 and
         * 1500 ms, 3 s in total.
         */
        private static final long RETRY_DELAY_MS = 500;
        private final int maxRetryCount;

        public RetryInterceptor(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = null;
            IOException lastException = null;


            // A maxRetryCount of 3 gives up to 4 attempts (i = 0..3). Each wait uses Thread.sleep,
            // which blocks the calling thread; for async calls that is a dispatcher thread.
            for (int i = 0; i <= maxRetryCount; i++) {
                // 延迟重试
                if (i > 0) {
                    LogUtils.e("rzk","mRetryTime: " + i + " url:" + request.url());
                    long delay = RETRY_DELAY_MS * i;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and reports the interruption as an
                        // IOException, so callers see it as a failed call.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Interrupted during retry delay");
                    }
                }

                try {
                    response = chain.proceed(request);
                    // 检查响应是否成功
                    if (response != null && response.isSuccessful()) {
                        return response;
                    }

                    // 对于非成功响应，服务端错误(5xx)时重试
                    if (response != null && i < maxRetryCount && response.code() >= 500) {
                        // Only a 5xx with attempts left is retried. A 4xx such as 401, a 3xx, or a
                        // 5xx on the last attempt goes back to the caller unchanged. The discarded
                        // response is closed so the chain can proceed again and its connection can
                        // be reused.
                        response.close();
                        continue;
                    }

                    return response;

                } catch (IOException e) {
                    lastException = e;
                    LogUtils.e("rzk","mRetry e: " + e);
                    // A retryable exception on the last attempt, or any non-retryable IOException,
                    // is rethrown at once.
                    if (i < maxRetryCount && shouldRetry(e)) {
                        continue;
                    } else {
                        throw e;
                    }
                }
            }
            if (response == null) {
                if (lastException == null) {
                    throw new IOException("Request failed after " + maxRetryCount + " retries");
                }
                throw lastException;
            }

            return response;
        }

        /**
         * SocketTimeoutException is an InterruptedIOException, so connect and read timeouts pass
         * the first test. The message check also catches other exceptions whose text mentions
         * "timeout", and SSLException makes handshake failures retryable.
         */
        private boolean shouldRetry(IOException e) {
            return e instanceof InterruptedIOException ||
                    e instanceof UnknownHostException ||
                    e instanceof ConnectionShutdownException ||
                    e instanceof SSLException ||
                    (e.getMessage() != null && e.getMessage().contains("timeout"));
        }
    }


}
