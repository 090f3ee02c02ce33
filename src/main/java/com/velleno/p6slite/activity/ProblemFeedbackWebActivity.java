/*
 * Opens a help and feedback web page. For non-China servers, start only launches a separate help
 * activity. Otherwise it collects the language, a server-specific token, the account, a region
 * label, the app version and the country code as query parameters. When a device is given, it also
 * adds the device id, serial, firmware version and product code. These go on the store H5
 * problem-feedback route, and start launches this activity with the resulting URL. The page can
 * call back into the app through FeedbackNativeInterface to get the device list as JSON or to open
 * a phone number. The back key steps through the web history before it closes the activity.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.HelpAndFeedbackBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemFeedbackWebActivity extends ObsOfflineWebviewActivity {

    /**
     * Fragment route appended to the store H5 base URL.
     */
    private static final String PATH_PROBLEM_FEEDBACK = "/#/problemFeedback";

    public static void start(Context context, DeviceInfo deviceInfo) {
        if (context == null) {
            return;
        }
        if (!ErpCustom.isServerChina()) {
            context.startActivity(new Intent(context, WebViewHelpAndFeedbackActivity.class));
            return;
        }

        String account = SharedPreferenceUtil.getAccount(context);
        // The country code is stored per account under the account name plus "_country"; when it
        // is empty, the saved current country is used, and "CN" if that is missing too.
        String countryCode = SharedPreferenceUtil.getString(context, account + "_country");
        // bean stays null when a stored code exists, so getRegion then decides from ServiceArea
        // alone.
        CountryBean bean = null;
        if (TextUtils.isEmpty(countryCode)) {
            bean = SharedPreferenceUtil.getCurCountry(context);
            countryCode = bean != null ? bean.getCountryCode() : "CN";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("language", LanguageTypeUtils.getObsLanguage(context));
        params.put("token", getToken());
        params.put("Account", account);
        params.put("Region", getRegion(bean));
        params.put("Versions", "8.2.11");
        params.put("countryCode", countryCode);
        // Device fields are optional; putIfNotEmpty drops empty values so the URL carries no blank
        // keys.
        if (deviceInfo != null) {
            putIfNotEmpty(params, "did", deviceInfo.getDid());
            String deviceSn = deviceInfo.deviceSn;
            String productCode = "";
            // deviceInfoCGI is a JSON string; its serialNum fills in only a missing deviceSn, and
            // its deviceTypeName becomes product_code.
            if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                if (deviceInfoCGI != null) {
                    if (TextUtils.isEmpty(deviceSn)) {
                        deviceSn = deviceInfoCGI.serialNum;
                    }
                    productCode = deviceInfoCGI.deviceTypeName;
                }
            }
            putIfNotEmpty(params, "deviceSn", deviceSn);
            putIfNotEmpty(params, "deviceVersion", deviceInfo.version);
            putIfNotEmpty(params, "product_code", productCode);
        }
        // EasyRequest.getUrl joins the base route and the parameters into the final URL, which is
        // handed over as the "url" extra.
        String urlString = EasyRequest.getUrl(ObsServerApi.storeH5Url + PATH_PROBLEM_FEEDBACK, params);
        Intent intent = new Intent(context, ProblemFeedbackWebActivity.class);
        intent.putExtra("url", urlString);
        context.startActivity(intent);
    }

    private static void putIfNotEmpty(Map<String, Object> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Europe, YL and America servers use the EasyHttp token; every other server uses the token
     * held by ObsOkhttpManager.
     */
    private static String getToken() {
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica())
            return EasyHttp.getInstance().getToken();
        else return ObsOkhttpManager.token;
    }

    private static String getRegion(CountryBean countryBean) {
        // An area code of "98" on the country bean overrides the service area. Otherwise, for
        // example, a null bean with ServiceArea 4 yields "AM-Server", and an unlisted value falls
        // through to the default "CN-Server".
        if (countryBean != null && "98".equalsIgnoreCase(countryBean.getAreaCode()))
            return "YL-Server";
        switch (ErpCustom.ServiceArea) {
            case 1:
            default:
                return "CN-Server";
            case 2:
                return "INT-Server";
            case 3:
                return "EN-Server";
            case 4:
                return "AM-Server";
            case 5:
                return "YL-Server";
        }
    }

    @Override
    protected NativeInterface createNativeInterface() {
        return new FeedbackNativeInterface(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's history and closes the activity only when there is
        // nothing to go back to; the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getWebView() != null && getWebView().canGoBack()) {
                getWebView().goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class FeedbackNativeInterface extends NativeInterface {
        public FeedbackNativeInterface(Context context) {
            super(context);
        }

        @JavascriptInterface
        public String deviceList() {
            // Builds one summary bean per device in the global list and returns them serialized as
            // a JSON array; an empty device list yields an empty array.
            List<DeviceInfo> deviceInfoList = FList.getInstance().list();
            List<HelpAndFeedbackBean> deviceBeans = new ArrayList<>();
            for (DeviceInfo info : deviceInfoList) {
                HelpAndFeedbackBean bean = new HelpAndFeedbackBean();
                bean.setDid(info.getDid());
                bean.setDeviceName(info.getNickName());
                bean.setBoardId(info.boardId);
                bean.setIccid(info.iccid);
                bean.setVersions(info.version);
                bean.setDeviceModel(info.getModel());
                deviceBeans.add(bean);
            }
            return GsonUtils.toJson(deviceBeans);
        }

        @JavascriptInterface
        public void callNumber(String number) {
            // Empty numbers are ignored; otherwise the number is opened as a tel: URI through
            // ACTION_VIEW from this activity.
            if (TextUtils.isEmpty(number)) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
            ProblemFeedbackWebActivity.this.startActivity(intent);
        }
    }
}
