/*
 * Holds the process-wide ERP server selection and the links to agreement and privacy documents.
 * setRoot switches region: it picks a base URL into ERP_ROOT and lets a system property override
 * it. It then writes matching path prefixes into HttpConst, records the region in ServiceArea and
 * re-initialises two HTTP managers. The isServer* predicates only read ServiceArea, so they
 * reflect the last setRoot call, or China before any call.
 */
package com.welteren.gcd10000.core.global;

import android.content.Context;

import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;

public class ErpCustom {

    public static final boolean testErp = false;
    /**
     * erp 企业版服务器
     */
    public final static String SCHEME = "https://";
    public final static String SERVER_INTERNAL = "https://erp-cn.vendor.example/erp";//国内服务器
    public final static String SERVER_INTERNAL_TEST = "https://test-erp-cn.vendor.example/erp";//国内测试服务器
    public final static String SERVER_INTERNATIONAL = "https://erp-sgp.vendor.example/erp";//新加坡服务器
    public final static String SERVER_INTERNATIONAL_TEST = "https://test-erp-sgp.vendor.example/erp";//新加坡测试服务器
    public final static String SERVER_EUROPE = "https://store-euro.vendor.example:8089";//欧洲独享服务器
    public final static String SERVER_AMERICA = "https://store-us.vendor.example:8089";//美国独享服务器

    public final static String SERVER_YL = "https://store-yl.partner.example:8089";//YL 独享服务器
    public final static String SERVER_EUROPE_TEST = "https://store-euro-test.vendor.example:8089";//欧洲测试服务器
    public final static String SERVER_AMERICA_TEST = "https://store-us-test.vendor.example:8089";//美国测试服务器
    public final static String SERVER_YL_TEST = "https://store-yl-test.partner.example:8089";//YL 测试服务器

    /**
     * Current region, one of the SERVICE_* codes; it starts at 1, so the predicates report China
     * before setRoot runs.
     */
    public static int ServiceArea = 1;
    public final static int SERVICE_CHINA = 1;
    public final static int SERVICE_WORLD = 2;
    public final static int SERVICE_EUROPE = 3;
    public final static int SERVICE_AMERICA = 4;
    public final static int SERVICE_YL = 5;

    /**
     * Taken from the system property when it is set, otherwise the China server; setRoot later
     * replaces it.
     */
    public static String ERP_ROOT = System.getProperty("p6s.server.root", SERVER_INTERNAL);


    public static void setRoot(int service) {
        // Reset on every call, so switching region always leaves ObsServerApi out of test mode.
        ObsServerApi.isTest = false;
        if (SERVICE_YL == service) {
            ERP_ROOT = SERVER_YL;
        } else if (SERVICE_AMERICA == service) {
            // 美国服务器
            ERP_ROOT = SERVER_AMERICA;
        } else if (SERVICE_EUROPE == service) {
            // 欧洲服务器
            ERP_ROOT = SERVER_EUROPE;
        } else {
            // Any code other than 3, 4 or 5 reaches here, and every value except 2 falls back to
            // the China server.
            if (SERVICE_WORLD == service) {
                // 新加坡服务器
                ERP_ROOT = SERVER_INTERNATIONAL;
            } else {
                // 国内服务器
                ERP_ROOT = SERVER_INTERNAL;
            }
        }
        // The property wins over the region choice: with p6s.server.root set, setRoot(4) keeps the
        // property value in ERP_ROOT, while the prefixes and ServiceArea still follow region 4.
        ERP_ROOT = System.getProperty("p6s.server.root", ERP_ROOT);

        // There is no default branch, so for a code outside 1 to 5 ERP_ROOT becomes the China
        // server but the prefixes and ServiceArea keep their previous values.
        switch (service) {
            case SERVICE_CHINA:
                HttpConst.ERP_INDEX_SERVER = "";
                HttpConst.ERP_API_PREFIX = "/api/mgr/lite/v1";
                ServiceArea = 1;
                break;
            case SERVICE_WORLD:
                HttpConst.ERP_INDEX_SERVER = "";
                HttpConst.ERP_API_PREFIX = "/api/mgr/lite/v1";
                ServiceArea = 2;
                break;
            case SERVICE_EUROPE:
                HttpConst.ERP_INDEX_SERVER = "/p6scloud-server";
                HttpConst.ERP_API_PREFIX = "/api/v1/lite";
                ServiceArea = 3;
                break;
            case SERVICE_AMERICA:
                HttpConst.ERP_INDEX_SERVER = "/p6scloud-server";
                HttpConst.ERP_API_PREFIX = "/api/v1/lite";
                ServiceArea = 4;
                break;
            case SERVICE_YL:
                HttpConst.ERP_INDEX_SERVER = "/p6scloud-server";
                HttpConst.ERP_API_PREFIX = "/api/v1/lite";
                ServiceArea = 5;
                break;


        }
        // Runs only after ERP_ROOT, the prefixes and ServiceArea have been assigned for the new
        // region.
        TrafficStoreHttp.init(false);
        BeiWeiHttp.init(false);
    }

    /**
     * 是否为非国内服务器
     *
     * @return true为非国内服务器
     */
    public static boolean isServerNotChina() {
        return ServiceArea != SERVICE_CHINA;
    }

    public static boolean isServerChina() {
        return ServiceArea == 1;
    }

    /**
     * Same answer as isServerChina: only region 1 counts as having the OBS server.
     */
    public static boolean isHaveObsServer() {
        return ServiceArea == 1;
    }

    public static boolean isServerSgp() {
        return ServiceArea == SERVICE_WORLD;
    }

    /**
     * True for region 3 or 5; isServerEuropeOnly is the check that excludes YL.
     */
    public static boolean isServerEuropeOrYL() {
        return ServiceArea == SERVICE_EUROPE || isServerYL();
    }

    public static boolean isServerEuropeOnly() {
        return ServiceArea == 3;
    }

    public static boolean isServerAmerica() {
        return ServiceArea == 4;
    }

    public static boolean isServerYL() {
        return ServiceArea == 5;
    }


    /**
     * Evaluated once at class load, so whatever JinRuiUtils.getStr() returns at that point is
     * fixed into these constants.
     */
    public static final String TERMS_SERVICE_EN_PORT = JinRuiUtils.getStr() + "docs.cloud.example/app_en_userAgreement.html";

    /**
     * 注销协议
     */
    public static final String LOGOFF_NOTICE_CN = JinRuiUtils.getStr() + "docs.cloud.example/cn/cancel_world_rbs.html";
    public static final String LOGOFF_NOTICE_EN = JinRuiUtils.getStr() + "docs.cloud.example/en/cancel_worldInternet.html";


    /**
     * 服务协议
     */
    public final static String TERMS_SERVICE_DEFAULT_CN = JinRuiUtils.getStr() + "docs.cloud.example/cn/app_cn_userAgreement.html";

    /**
     * 隐私政策
     */
    public final static String PRIVACY_DEFAULT_CN = JinRuiUtils.getStr() + "docs.cloud.example/cn/privacy_cn.html";

    public final static String TERMS_SERVICE_DEFAULT = JinRuiUtils.getStr() + "docs.cloud.example/app_cn_userAgreement.html";

    public final static String PRIVACY_DEFAULT = JinRuiUtils.getStr() + "www.cloud.example/privacy.html";

    /**
     * America and Europe-only get fixed links; every other region, YL included, gets a link built
     * from the language code, e.g. a language of en gives .../en/privacy_en.html.
     */
    public static String getPrivacyUrl(Context context) {
        if (isServerAmerica()) {
            return "http://docs.cloud.example/en/privacy_na.html";
        }
        if (isServerEuropeOnly()) {
            return "http://docs.cloud.example/en/privacy_eu.html";
        }
        final String local = LanguageTypeUtils.getLanguage(context);
        return JinRuiUtils.getStr() + "docs.cloud.example/" + local + "/privacy_" + local + ".html";
    }

}
