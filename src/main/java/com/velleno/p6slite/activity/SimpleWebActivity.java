/*
 * Shows a web page in a WebView, but first probes its URL with a separate HTTP request. setUpView
 * reads the url, title and optional EuropeTitle extras, picks a localized title and configures the
 * WebView. It then hands the url to checkUrl, which sends an asynchronous OkHttp GET and loads the
 * page on the UI thread only when the probe returns 200. MyWebViewClient keeps link navigation
 * inside the same WebView. MyWebChromeClient drives the progress bar through its parent class and
 * treats error-like page titles as a failed load.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.OkhttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleWebActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;

    private ProgressBar progressBar;

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        progressBar = findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.login_web);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String europeTitle = intent.getStringExtra("EuropeTitle");
        // A non-empty EuropeTitle is a JSON object of per-language titles, and it takes precedence
        // over the plain title extra. For example, {"en_US":"Help"} gives "Help" whenever the
        // language is not Simplified Chinese. If the chosen key is absent or the JSON fails to
        // parse, no title is set at all.
        if (TextUtils.isEmpty(europeTitle)) {
            setCommonTitle(title);
        } else {
            try {
                JSONObject object = new JSONObject(europeTitle);
                if (LanguageTypeUtils.initLanguageActivity(getApplicationContext())
                    == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                    if (object.has("zh_CN")) {
                        setCommonTitle(object.getString("zh_CN"));
                    }
                } else {
                    if (object.has("en_US")) {
                        setCommonTitle(object.getString("en_US"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Settings are applied before any load, so the first page already runs with JavaScript,
        // DOM storage and zoom enabled.
        initWeb();
        if (TextUtils.isEmpty(url)) {
            setErrorPage(webView);
        } else {
            // The clients are attached after checkUrl is queued. The page load itself is posted
            // back to the UI thread from the OkHttp callback, so it runs only after setUpView
            // returns and both clients are in place.
            checkUrl(url);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChromeClient());
        }
    }

    private void initWeb() {
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
        // resources.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);    //根据WebView大小，自适应HTML页面
    }

    private void checkUrl(String url) {
        Request request = new Request.Builder()
                .url(url).get().build();

        Call call = OkhttpManager.okHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's worker threads, so both callbacks hop back with
        // runOnUiThread before touching the WebView.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setErrorPage(webView);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully and discarded, and only the status code decides the
                // outcome. A 200 loads the page, while any other code, such as 404, neither loads
                // the page nor calls setErrorPage.
                response.body().string();
                final int code = response.code();
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });
    }

    /**
     * This nested class shadows the platform WebChromeClient name inside the activity, so
     * MyWebChromeClient below extends it and inherits its progress-bar handling.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value re-shows a hidden bar and sets its
            // progress, so a new navigation after a finished one makes the bar reappear.
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            } else {
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view,newProgress);
        }
    }

    private void setErrorPage(WebView web) {
    }

    @Override
    public void setUpListeners() {
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.d("WebView", "开始访问网页");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.d("WebView", "访问网页结束");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onClick(View v) {

    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Delegating to super keeps the nested WebChromeClient's progress-bar updates.
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.e("Web",view.getTitle()+"   url = "+view.getUrl() );
            // Error detection relies only on the page title, using case-sensitive substring
            // checks. A title such as "Error 404" matches, while "error" written in lowercase
            // alone does not.
            if (title.contains("404") || title.contains("500") || title.contains("Error")
                || title.contains("找不到网页") || title.contains("网页无法打开")) {
                view.loadUrl("about:blank");// 避免出现默认的错误界面
                setErrorPage(view);
            } else {
                setTitle(title);
            }

        }
    }

}
