/*
 * Shows a full-screen popup holding a WebView that loads a server-hosted image verification page,
 * and passes the page's events back to the app. showImageCode stores the activity, listener and
 * popup in static fields and shows the activity's loading dialog. It then builds the page URL from
 * the server root, language, region, phone and send type, and loads it; onPageFinished hides the
 * dialog again. The page calls NativeInterface: sliderReslt stores the result, and closeverify
 * dismisses the popup and, when close is false, hands the stored result to the listener. Because
 * this state is static, a second call replaces the first call's activity, listener, WebView and
 * popup.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.LocaleList;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpToken;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ImageCodeUtils {
    private static Activity mActivity;
    private static WebView webView;
    private static ImageCodeListen mlisten;
    private static PopupWindow window;


    /**
     * mActivity must be a BaseActivity, because the dialog calls cast it. et supplies the window
     * token for hiding the keyboard and is the anchor for the popup.
     */
    public static void showImageCode(Activity mActivity, EditText et, String phone, SendType sendType, String areaCode, ImageCodeListen listen) {
        mlisten = listen;
        ImageCodeUtils.mActivity = mActivity;
        // The loading dialog is shown through runOnUiThread, and onPageFinished dismisses it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    ((BaseActivity) mActivity).showCommonDialog();
            }
        });
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.layout_image_code, null);
        // The static webView is replaced on every call, so it must be assigned before initWeb
        // runs.
        webView= view.findViewById(R.id.webView);
        window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The popup is full size and shown at the bottom of et's window; focusable lets it take
        // key input.
        window.showAtLocation(et, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // initWeb must run before loadUrl, so that the JS bridge and WebViewClient are in place
        // for the first page.
        initWeb();
        String region = getRegion();
        String langType = getLangType();
        int stype = sendType.getSendType(sendType);
        // The ERP root is cut just after its first "com", which drops any path; if "com" is
        // absent, indexOf is -1 and only the first two characters remain. signType is fixed at 1,
        // and stype comes from the SendType mapping.
        String url = HttpConst.getErpRoot().substring(0, HttpConst.getErpRoot().indexOf("com") + 3) + HttpConst.Account.IMAGE_CODE+"?language="+langType+"&region="+region+"&phone="+phone+"&areaCode="+areaCode+"&sendType="+stype+"&signType="+1+"&sn="+"YOUR_SN";
        // A color of 0 makes the background fully transparent, so the popup's own layout shows
        // through; software rendering is forced for this view.
        webView.setBackgroundColor(0); // 设置背景色
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        webView.loadUrl(url);
    }

    /**
     * Maps ServiceArea values 2 to 5 to region names; any other value, including 1, gives
     * "CN-Server".
     */
    public static String getRegion(){
        switch (ErpCustom.ServiceArea){
            //境外
            case 2:
                return "INT-Server";
            case 3:
                return "EN-Server";
            //美
            case 4:
                return "AM-Server";
            case 5:
                return "YL-Server";
            default:
                return "CN-Server";//境内
        }
    }

    public static String getLangType(){
        // A saved value of 0 means follow the system locale. Values without a case, such as 3,
        // fall to "en".
        switch (SharedPreferenceUtil.getInt(MyApplication.app,"system_lang")) {
            case 0:
                Locale locale = LocaleList.getDefault().get(0);
                if ("zh".equals(locale.getLanguage())) {
                    String country = locale.getCountry();
                    // Chinese is Traditional when the country is TW or HK, or when the app's
                    // user_agreement string is in Traditional script; otherwise it is Simplified.
                    if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || MyApplication.app.getResources().getString(R.string.user_agreement).contains("協議")) {
                        return "zh-Hant";
                    }
                    return "zh-Hans";
                } else if ("en".equals(locale.getLanguage())) {
                    return "en";
                } else if ("fi".equals(locale.getLanguage())) {
                    return "fi-FI";
                } else if ("ko".equals(locale.getLanguage())) {
                    return "ko";
                } else if ("fr".equals(locale.getLanguage())) {
                    return "fr";
                } else if ("pt".equals(locale.getLanguage())) {
                    return "pt-BR";//葡萄牙语
                } else if ("th".equals(locale.getLanguage())) {
                    return "th-TH";//泰语
                } else if ("es".equals(locale.getLanguage())) {
                    return "es";
                } else if ("pl".equals(locale.getLanguage())) {
                    return "pl";//波兰语
                } else if ("in".equals(locale.getLanguage()) || "id".equals(locale.getLanguage())) {
                    return "id";//印尼语
                } else if ("ar".equals(locale.getLanguage())) {
                    return "ar";//阿拉伯语
                } else if ("de".equals(locale.getLanguage())) {
                    return "de";//德语
                } else if ("it".equals(locale.getLanguage())) {
                    return "it";//意大利语
                } else if ("ru".equals(locale.getLanguage())) {
                    return "ru";//俄语
                } else if ("ja".equals(locale.getLanguage())) {
                    return "ja";//日语
                } else if ("vi".equals(locale.getLanguage())) {
                    return "vi";//越南语
                } else if ("tr".equals(locale.getLanguage())) {
                    return "tr";//土耳其语
                } else if ("fa".equals(locale.getLanguage())) {
                    return "fa-IR";//伊朗语
                } else if ("he".equals(locale.getLanguage())) {
                    return "he-IL";//希伯来语
                } else {
                    return "en";
                }
            case 1:
                //简体中文
                return "zh-Hans";
            case 2:
                //繁体中文
                return "zh-Hant";
            case 4:
                return "fi-FI";
            case 5:
                return "ko";
            case 6:
                //法语
                return "fr";
            case 7:
                //葡萄牙语
                return "pt-BR";
            case 8:
                //泰语
                return "th-TH";
            case 9:
                return "es";
            case 10:
                //波兰语
                return "pl";
            case 11:
                //印尼语
                return "id";
            case 12:
                //阿拉伯语
                return "ar";
            case 13:
                //德语
                return "de";
            case 14:
                //意大利语
                return "it";
            case 15:
                //俄语
                return "ru";
            case 16:
                //日语
                return "ja";
            case 17:
                //越南语
                return "vi";
            case 18:
                //土耳其语
                return "tr";
            case 19:
                //伊朗语
                return "fa-IR";
            case 20:
                //希伯来语
                return "he-IL";
            default:
                return "en";
        }
    }

    /**
     * Configures the static webView for the verification page: JavaScript, DOM storage, zoom
     * without on-screen controls, wide viewport, the "AndroidNative" bridge and a client that
     * handles SSL errors and page completion.
     */
    private static void initWeb() {
        //启用支持JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        //开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //允许http和https混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //注册供JS调用的接口
        webView.addJavascriptInterface(new NativeInterface(), "AndroidNative");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            //接收到错误
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            //ssl证书验证，由用户决定是否继续
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {


                // An SSL error is left to the user: the dialog's continue button calls
                // handler.proceed and cancel calls handler.cancel. The dialog uses the static
                // mActivity, so it belongs to the most recent showImageCode caller.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                String message;
                // Only the primary error decides the message; any other error code gives the
                // generic text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;

                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    default:
                        message = "Unknown SSL error.";
                        break;
                }
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton(mActivity.getString(R.string.video_continue), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }

                });
                builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();


            }
            // Runs after each page load finishes, including one that ended with an error, so the
            // loading dialog does not stay on screen.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mActivity).dismissCommonDialog();
                    }
                });
            }
        });
    }

    public interface ImageCodeListen{
        void onSuccess(String result);
    }

    public static class NativeInterface {
        private String result;

        /**
         * Ignores url and always returns the same fixed string.
         */
        @JavascriptInterface
        public String jumpvideo2(String url) {
            return "Android data";
        }

        //获取时区
        @JavascriptInterface
        public String apptimezone() {
            // getRawOffset is in milliseconds and leaves out daylight saving. UTC+8 gives
            // "+28800000", and any negative offset returns "".
            TimeZone currentTimeZone = Calendar.getInstance().getTimeZone();
            int zoneOffset = currentTimeZone.getRawOffset();
            if (zoneOffset >= 0) {
                return "+" + zoneOffset;
            }
            return "";
        }
        /**
         * token过期，重新登录获取最新token
         */
        @JavascriptInterface
        public String apperrortoken() {
            Log.e("obsWebView","apperrortoken");
            // Europe, YL and America servers log in again through HttpToken. Other servers get a
            // token from ObsOkhttpManager using its stored serial, user name and password. The
            // call is synchronous and returns the token straight to the page.
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                return HttpToken.reLoginSync();
            } else
                return ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);

        }

        @JavascriptInterface
        public void debugtoken(String token) {

        }

        /**
         * Bridge methods run off the UI thread, so the dismiss is posted to it. The listener is
         * called directly on the bridge thread and may run before the popup closes; result is null
         * if sliderReslt was never called.
         */
        @JavascriptInterface
        public void closeverify(boolean close) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                }
            });
            if(!close)
                mlisten.onSuccess(result);
        }
        /**
         * 接收滑块验证结果
         */
        @JavascriptInterface
        public void sliderReslt(String result) {
            // Stored on this NativeInterface instance. initWeb creates a new instance for each
            // popup, so the result belongs only to the current verification.
            this.result = result;
        }
    }

    public enum SendType { REGISTER, FORGET_PWD,CODE_LOGIN,MODIFY_PWD,UNBIND,THIRD_REGISTER,RESIGN;
        /**
         * Uses the argument, not the receiver; showImageCode passes the same constant, so
         * CODE_LOGIN gives 3. REGISTER and any constant without a case give 1.
         */
        public  int getSendType(SendType sendType){
            switch (sendType) {
                case FORGET_PWD:
                    return 2;
                case CODE_LOGIN:
                    return 3;
                case MODIFY_PWD:
                    return 4;
                case UNBIND:
                    return 5;
                case THIRD_REGISTER:
                    return 6;
                case RESIGN:
                    return 7;
                default:
                    return 1;
            }
        }
    }
}
