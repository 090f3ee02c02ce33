/*
 * Classifies the SIM card of each device by the supplier that a flow service reports for its ICCID
 * or IMEI, fetches details specific to that supplier, and caches the result per card key in
 * mCardMap. getCardInfo serves a cached entry whose type is positive through getCardInfoFromCache.
 * Otherwise getCardInfoFromNetwork picks a path by ErpCustom.isServerChina: outside that region it
 * may query both the full ICCID and its first 19 characters, then falls back to an IMEI lookup or
 * marks the card external; inside it hands the supplier to one init method. Each init method calls
 * the SimCallback and records its outcome through a set...Card method, which edits the cached
 * object returned by buildSimCardInfo. The ...ByAdd variants run the same lookups but report
 * onExternal where the plain ones report onFail, and skip caching some negative outcomes. indexMap
 * and ylCheckSet count pending parallel lookups so that a fallback runs only after every one of
 * them has failed.
 */
package com.velleno.p6slite.helper.sim;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.http.manager.CommonSimHttp;
import com.velleno.p6slite.http.manager.CommonSimHttp.CommonSimInfoCallback;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.http.manager.P6SFlowHttp.P6SFlowCallback;
import com.velleno.p6slite.http.manager.TianJiHttp;
import com.velleno.p6slite.http.manager.TianJiHttp.TianJiCallback;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.http.manager.XunBaoHttp;
import com.velleno.p6slite.http.manager.YiLianHttp;
import com.velleno.p6slite.interfaces.BeiWeiInfoCallback;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.P6SFlowInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.velleno.p6slite.helper.sim.SimUtils.isBeiWeiBySupplier;
import static com.velleno.p6slite.helper.sim.SimUtils.isCommonSimBySupplier;
import static com.velleno.p6slite.helper.sim.SimUtils.isJinRuiBySupplier;
import static com.velleno.p6slite.helper.sim.SimUtils.isTianJiBySupplier;
import static com.velleno.p6slite.helper.sim.SimUtils.isXunBaoBySupplier;
import static com.velleno.p6slite.helper.sim.SimUtils.isYiLianBySupplier;
import static com.velleno.p6slite.helper.sim.SimUtils.isYouKeBySupplier;

/**
 * A single enum constant gives one instance for the whole process. Every lookup, every HTTP
 * callback and every caller therefore reads and writes the same maps and sets declared below.
 */
public enum SimManager {
    INSTANCE;

    /**
     * Returns the sole enum constant, so every caller shares the same cache.
     */
    public static SimManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by whatever string the caller used as the card key. getCardInfo uses
     * DeviceUtils.getIccidOrImei, and the IMEI paths use the device IMEI. Values are mutated in
     * place: each set...Card method fetches the existing object through buildSimCardInfo, changes
     * some fields and puts it back. Fields written earlier, such as supplier, indexUrl or
     * isUnbind, therefore survive a later change of type.
     */
    private Map<String, SimCardInfo> mCardMap = new HashMap<>();
    /**
     * No method here adds entries. getmCardBindGet hands out this same map, so every caller works
     * on one shared instance.
     */
    private Map<String, Boolean> mCardBindGet = new HashMap<>();

    /**
     * Card type codes stored in SimCardInfo. getCardInfo treats only a positive type as a resolved
     * cache entry, and getCardTypeBySupplier returns 0 for a supplier it does not know. The values
     * are not contiguous: TYPE_XLZY is 32.
     */
    public static final int TYPE_EXTERNAL = 1;
    public static final int TYPE_JIN_RUI = 2;
    public static final int TYPE_BEI_WEI = 3;
    public static final int TYPE_XUN_BAO = 4;
    public static final int TYPE_ZHONG_YI = 5;
    public static final int TYPE_YI_MING = 6;
    public static final int TYPE_QIAN_LAI_SHAN = 7;
    public static final int TYPE_TIAN_JI = 8;
    public static final int TYPE_MIAO_YUE = 9;
    public static final int TYPE_MING_SHI = 10;
    public static final int TYPE_SHENG_SHI = 11;
    public static final int TYPE_SHANG_WEN = 12;
    public static final int TYPE_XUN_YOU = 13;
    public static final int TYPE_ZHONG_XIN_SHI_TONG = 14;
    public static final int TYPE_TING_TENG = 15;
    public static final int TYPE_YI_LIAN = 16;
    public static final int TYPE_LIU_XIN = 17;
    public static final int TYPE_TIAN_JI_INTERNATIONAL = 18;
    public static final int TYPE_SHANG_WEN_BY_RUISION = 19;
    public static final int TYPE_LIU_XIN_RUISION = 20;
    public static final int TYPE_YOU_KE = 21;
    public static final int TYPE_ZDIOT = 22;

    public static final int TYPE_ZDIOT_ZY = 23;

    public static final int TYPE_ZDIOT_XRS = 24;
    public static final int TYPE_JU_ZI = 25;
    public static final int TYPE_XLZY = 32;

    ///SW
    public static final String SUPPLIER_SHANG_WEN = "SW";
    ///LXYC
    public static final String SUPPLIER_LIU_XIN = "LXYC-XRS";
    //MSWL
    public static final String SUPPLIER_MING_SHI = "MSWL";
    //LX
    public static final String SUPPLIER_LIU_XIN_RUISION = "LX-XRS";
    //--XRS-TJ
    public static final String SUPPLIER_TIAN_JI = "XRS-TJ";
    /**
     * Supplier codes as they come back from the flow service. getCardTypeBySupplier compares them
     * with exact switch cases, so any difference in case or suffix makes the match fail.
     */
    public static final String SUPPLIER_TIAN_JI_INTERNATIONAL = "XRS-TJGJ";
    //ZhongYi
    public static final String SUPPLIER_ZHONG_YI = "ZhongYi";
    //smartIoT
    public static final String SUPPLIER_XUN_BAO = "smartIoT";
    ////Tingteng
    public static final String SUPPLIER_TING_TENG = "Tingteng";
    ////XRS-MY XRS-MY2
    public static final String SUPPLIER_MIAO_YUE = "XRS-MY";
    /**
     * Both MIAO_YUE codes fall into the same case and yield TYPE_MIAO_YUE (9).
     */
    public static final String SUPPLIER_MIAO_YUE2 = "XRS-MY2";

    ///XunYou
    public static final String SUPPLIER_XUN_YOU = "XunYou";
    ///JinRui
    public static final String SUPPLIER_JIN_RUI = "JinRui";
    ///QianLaiShan
    public static final String SUPPLIER_QIAN_LAI_SHAN = "QianLaiShan";
    ///YiMing
    public static final String SUPPLIER_YI_MING = "YiMing";
    ///SSLY
    public static final String SUPPLIER_SHENG_SHI = "SSLY";
    ///UCloud
    public static final String SUPPLIER_YOU_KE_INTERNATIONAL = "UCloud";
    /**
     * SUPPLIER_YOU_KE_INTERNATIONAL, declared just above, is the only code matched by contains
     * rather than equality. SW-XRS has a case of its own and maps to TYPE_SHANG_WEN_BY_RUISION
     * (19), not to TYPE_SHANG_WEN (12).
     */
    public static final String SUPPLIER_SHANG_WEN_BY_RUISION = "SW-XRS";

    public static final String SUPPLIER_BEI_WEI_AF = "BeiWei-AF";
    public static final String SUPPLIER_SEN_YI_YANG = "BeiWei-SYY";
    public static final String SUPPLIER_BEI_WEI = "BeiWei";
    public static final String SUPPLIER_YUN_RUI = "BeiWei-SG";
    public static final String SUPPLIER_ZHONG_XIN_SHI_TONG = "ZXST";
    public static final String SUPPLIER_YI_LIAN_INTERNATIONAL = "Easylink";
    public static final String SUPPLIER_ZDIOT_XRS = "ZDiot-XRS";
    public static final String SUPPLIER_XLZY = "XLZY";
    //ZDiot
    public static final String SUPPLIER_ZDIOT = "ZDiot";
    /**
     * ZDiot and ZDiotZY are separate exact cases. A ZDiotZY supplier gets TYPE_ZDIOT_ZY (23), not
     * TYPE_ZDIOT (22).
     */
    public static final String SUPPLIER_ZDIOT_ZY = "ZDiotZY";
    public static final String SUPPLIER_JU_ZI = "JuZiIot";


    /**
     * Public mutable field of the singleton that callers set and read. No method in this class
     * touches it.
     */
    public String clickIccid = "";
    /**
     * Counts the international ICCID lookups still outstanding for one callback: 1, or 2 when the
     * ICCID has 20 characters and its 19-character prefix is queried too. checkIndex decrements
     * the count on each failure. The entry is removed when the count reaches zero or when a TianJi
     * or YiLian detail request succeeds. The key is the callback object itself.
     */
    public HashMap<SimCallback, Integer> indexMap = new HashMap<>();
    /**
     * Holds the ICCID strings whose lookup failed on the IMEI or cloud-card branch. The set is
     * shared by every device, and checkYLIndex empties it completely once it triggers the IMEI
     * fallback.
     */
    public Set<String> ylCheckSet = new HashSet<>();

    /**
     * The key is derived from the device found by did, and that derived key, not the iccid
     * argument, goes to both the cache and the network path.
     */
    public void getCardInfo(String did, String iccid, SimCallback callback) {
        String getIccidOrImei = DeviceUtils.getIccidOrImei(FList.getInstance().getDevice(did));

        // Only an entry with a positive type counts as resolved. An entry that holds just a
        // supplier or an unbind flag sends the request to the network again.
        if (mCardMap.get(getIccidOrImei) != null && mCardMap.get(getIccidOrImei).getCardType() > 0) {
            getCardInfoFromCache(getIccidOrImei, callback);
        } else {
            getCardInfoFromNetwork(did, getIccidOrImei, callback);
        }
    }

    /**
     * Empties only the card cache. indexMap, ylCheckSet and mCardBindGet keep their contents.
     */
    public void cacheClear() {
        mCardMap.clear();
    }

    /**
     * Replays a cached result without network access and does nothing when callback is null. The
     * common-SIM test comes first because the common supplier types have no case in the switch. A
     * cached card of type TYPE_XUN_YOU with isCommonSim set, for example, returns through
     * onCommonSim.
     */
    private void getCardInfoFromCache(String iccid, SimCallback callback) {
        if (null == callback) {
            return;
        }
        SimCardInfo cardInfo = mCardMap.get(iccid);
        if (isCommonSim(iccid)) {
            callback.onCommonSim(cardInfo.commonSimInfo);
            return;
        }
        // Reached only for entries that are external or not flagged as common SIM. Any type
        // without a case here, such as a non-common entry of type TYPE_TIAN_JI, is reported as
        // onFail.
        switch (cardInfo.getCardType()) {
            case TYPE_EXTERNAL:
                callback.onExternal();
                break;
            case TYPE_JIN_RUI:
                callback.onJinRui(cardInfo.isHaveSurplusFlow);
                break;
            case TYPE_BEI_WEI:
                callback.onBeiWei(cardInfo.beiWeiInfo);
                break;
            case TYPE_XUN_BAO:
                callback.onXunBao(cardInfo.xunBaoInfo);
                break;
            case TYPE_TIAN_JI_INTERNATIONAL:
                callback.onTianJi(cardInfo.tianJiCardInfo);
                break;
            case TYPE_YI_LIAN:
                callback.onYiLian(cardInfo.yiLianInfo);
                break;
            default:
                callback.onFail();
                break;
        }
    }

    /**
     * Has three branches. Outside the China server, devices with IMEI or cloud-card support try a
     * YiLian ICCID lookup and then fall back to IMEI; all other international devices accept only
     * TianJi or YiLian and are otherwise external. On the China server the supplier picks one init
     * method.
     */
    public void getCardInfoFromNetwork(String did, String iccid, SimCallback callback) {
        if (!ErpCustom.isServerChina()) {
            DeviceInfo info = FList.getInstance().getDevice(did);
            // The DeviceInfo comes from FList, so setting iccidFirst below changes the device
            // object that FList returns for did.
            if (DeviceUtils.isImeiDevice(info) || info.CloudCardSupport) {
                // With no ICCID, or the literal text "No Sim Card" in any case, the ICCID lookups
                // are skipped and the card is resolved by the device IMEI.
                if (TextUtils.isEmpty(iccid) || iccid.equalsIgnoreCase("No Sim Card")) {
                    getInternationalCardInfoByImei(did, info.imei, callback);
                    return;
                }
                // Only a YiLian supplier continues on the ICCID. Any other supplier sends the card
                // to the IMEI lookup.
                P6SFlowHttp.getInternationalCardInfo(iccid, new P6SFlowCallback() {
                    @Override
                    public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                        if (isYiLianBySupplier(supplier)) {
                            info.iccidFirst = true;
                            getDeviceSupportedCardInfo(indexUrl, supplier, did, iccid, callback);
                            return;
                        }
                        getInternationalCardInfoByImei(did, info.imei, callback);
                    }

                    @Override
                    public void onFail(int status, String msg) {
                        // Records which variant failed. checkYLIndex runs the IMEI fallback only
                        // once every variant queried for this ICCID is in the set.
                        ylCheckSet.add(iccid);
                        checkYLIndex(did, iccid, info.imei, callback);
                    }
                });
                //删除后一位
                if (iccid.length() == 20) {
                    // Sent without waiting for the full-ICCID request, so both requests are in
                    // flight together. Each success handler runs its own continuation, and each
                    // failure adds its own string to ylCheckSet.
                    P6SFlowHttp.getInternationalCardInfo(iccid.substring(0, 19), new P6SFlowCallback() {
                        @Override
                        public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                            if (isYiLianBySupplier(supplier)) {
                                info.iccidFirst = true;
                                // The device query uses the 19-character prefix, while the cache
                                // key and all later callbacks keep the full 20-character ICCID.
                                getYiLianDeviceSupportedCardInfo(indexUrl, supplier, did, iccid, callback);
                                return;
                            }
                            getInternationalCardInfoByImei(did, info.imei, callback);
                        }

                        @Override
                        public void onFail(int status, String msg) {
                            // Adds the truncated string, which is the second key that checkYLIndex
                            // requires for a 20-character ICCID.
                            ylCheckSet.add(iccid.substring(0, 19));
                            checkYLIndex(did, iccid, info.imei, callback);
                        }
                    });
                }
                // Keeps IMEI and cloud-card devices out of the generic international branch below,
                // which does not use indexMap.
                return;
            }
            // Number of ICCID variants queried. It becomes 2 when the 19-character prefix is also
            // queried, so checkIndex reports external only after that many failures.
            int indexNum = 1;
            P6SFlowHttp.getInternationalCardInfo(iccid, new P6SFlowCallback() {
                @Override
                public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {

                    // Only TianJi and YiLian suppliers have detail paths outside China. Any other
                    // supplier is reported and cached as external right away.
                    if (isTianJiBySupplier(supplier) || isYiLianBySupplier(supplier)) {
                        getDeviceSupportedCardInfo(indexUrl, supplier, did, iccid, callback);
                    } else {
                        if (callback != null) {
                            callback.onExternal();
                        }
                        setExternalCard(iccid);
                    }
                }

                @Override
                public void onFail(int status, String msg) {
                    // A failure does not give up at once. checkIndex decrements the pending count
                    // and declares the card external only at zero.
                    checkIndex(iccid, callback);
                }
            });
            //删除后一位
            if (iccid.length() == 20) {
                indexNum = 2;
                P6SFlowHttp.getInternationalCardInfo(iccid.substring(0, 19), new P6SFlowCallback() {
                    @Override
                    public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                        if (isTianJiBySupplier(supplier) || isYiLianBySupplier(supplier)) {
                            // The prefix variant goes through getYiLianDeviceSupportedCardInfo,
                            // which queries the device by the first 19 characters but caches under
                            // the full ICCID.
                            getYiLianDeviceSupportedCardInfo(indexUrl, supplier, did, iccid, callback);
                        } else {
                            if (callback != null) {
                                callback.onExternal();
                            }
                            setExternalCard(iccid);
                        }
                    }

                    @Override
                    public void onFail(int status, String msg) {
                        checkIndex(iccid, callback);
                    }
                });
            }
            // Stored after both requests have been started. A failure handler that finds no entry
            // for its callback makes checkIndex call onShowDialog(false) instead of counting down.
            indexMap.put(callback, indexNum);
            return;
        }
        // China server path: a single ICCID lookup whose supplier picks exactly one of the
        // branches below.
        P6SFlowHttp.getCardInfo(iccid, new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                // Reuses any cached object so that flags such as isUnbind survive. supplier and
                // indexUrl are stored before the detail request, so the later set...Card calls,
                // which also go through buildSimCardInfo, keep them.
                SimCardInfo cardInfo = buildSimCardInfo(iccid);
                cardInfo.indexUrl = indexUrl;
                cardInfo.supplier = supplier;
                mCardMap.put(iccid, cardInfo);
                // The first supplier test that matches wins. The order matters only if SimUtils
                // classifies one supplier under more than one of these tests.
                if (isJinRuiBySupplier(supplier)) {
                    initJinRuiInfo(iccid, callback);
                    return;
                }
                if (isBeiWeiBySupplier(supplier)) {
                    initBeiWeiInfo(did, iccid, flowInfo, callback);
                    return;
                }
                if (isXunBaoBySupplier(supplier)) {
                    initXunBaoInfo(did, iccid, callback);
                    return;
                }
                if (isCommonSimBySupplier(supplier)) {
                    initCommonSimInfo(iccid, supplier, callback);
                    return;
                }
                if (isTianJiBySupplier(supplier)) {
                    initTianJiInfo(supplier, indexUrl, iccid, callback);
                    return;
                }
                if (isYiLianBySupplier(supplier)) {
                    initYiLianInfo(supplier, iccid, callback);
                    return;
                }
                // A supplier none of the tests above recognise gets a second opinion from
                // SimFromNetwork rather than failing.
                getCardInfoFromThirdServer(did, iccid, callback);
            }

            @Override
            public void onFail(int status, String msg) {
                // Nothing is cached on this failure, so the next getCardInfo call queries the
                // network again.
                if (null != callback) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Although the parameter is named iccid, callers pass the device IMEI, which also becomes the
     * cache key. Only a YouKe supplier leads to card details. A failed lookup, like any other
     * supplier, is reported and cached as external.
     */
    private void getInternationalCardInfoByImei(String did, String iccid, SimCallback callback) {
        P6SFlowHttp.getInternationalCardInfoByImei(iccid, new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                if (isYouKeBySupplier(supplier)) {
                    getDeviceSupportedCardInfoByImei(indexUrl, supplier, did, iccid, callback);
                } else {
                    if (callback != null) {
                        callback.onExternal();
                    }
                    setExternalCard(iccid);
                }
            }

            @Override
            public void onFail(int status, String msg) {
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }
        });
    }

    /**
     * iccid is always the full string. For 20 characters the fallback needs both the full ICCID
     * and its first 19 characters in ylCheckSet; otherwise the full one is enough. Example: the
     * first failure adds the 20-character string and nothing happens; the second adds the prefix,
     * both are present, the IMEI lookup runs once and the set is emptied.
     */
    private void checkYLIndex(String did, String iccid, String imei, SimCallback callback) {
        //删除后一位
        if (iccid.length() == 20) {
            if (ylCheckSet.contains(iccid) && ylCheckSet.contains(iccid.substring(0, 19))) {
                getInternationalCardInfoByImei(did, imei, callback);
                // Emptying the set after the fallback keeps a later, late failure for the same
                // ICCID from starting a second IMEI lookup. Entries left by other ICCIDs are
                // dropped as well.
                ylCheckSet.clear();
            }
        } else {
            if (ylCheckSet.contains(iccid)) {
                getInternationalCardInfoByImei(did, imei, callback);
                ylCheckSet.clear();
            }
        }
    }

    /**
     * Counts down the pending lookups for this callback. Example: indexNum 2 with both requests
     * failing gives 1 after the first failure, so nothing happens, and 0 after the second, so the
     * card is reported and cached as external and the entry is dropped. Any value other than 0
     * leaves the count stored and waits.
     */
    private void checkIndex(String iccid, SimCallback callback) {
        if (!indexMap.containsKey(callback)) {
            callback.onShowDialog(false);
            return;
        }
        int index = indexMap.get(callback) - 1;
        indexMap.put(callback, index);
        switch (index) {
            case 0:
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
                indexMap.remove(callback);
                break;
            default:
        }
    }

    /**
     * Second-stage query that confirms the supplier for this device. The confirmed supplier, not
     * the one from the first lookup, decides between the TianJi and YiLian init paths. Anything
     * else, including a failure, is reported and cached as external.
     */
    private void getDeviceSupportedCardInfo(String indexUrl, String supplier, String did,
                                            String iccid, SimCallback callback) {
        P6SFlowHttp.getDeviceSupportedCardInfo(indexUrl, supplier, MyApplication.app, did, iccid, new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                if (isTianJiBySupplier(supplier)) {
                    initTianJiInfo(supplier, indexUrl, iccid, callback);
                    return;
                }
                if (isYiLianBySupplier(supplier)) {
                    initYiLianInfo(supplier, iccid, callback);
                    return;
                }
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }

            @Override
            public void onFail(int status, String msg) {
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }
        });
    }

    /**
     * Builds the purchase page URL for a YouKe card, caches it, and then loads the card details by
     * IMEI. Here iccid holds the IMEI passed down from getInternationalCardInfoByImei.
     */
    private void getDeviceSupportedCardInfoByImei(String indexUrl, String supplier, String did, String iccid, SimCallback callback) {
        P6SFlowHttp.getDeviceSupportedCardInfoByImei(indexUrl, supplier, MyApplication.app, did, iccid, new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                if (isYouKeBySupplier(supplier)) {
                    // Transaction number made of a fixed prefix, a 14-digit local timestamp and a
                    // six-digit random suffix. nextInt(900000) returns 0 to 899999, and adding
                    // 100000 keeps the suffix between 100000 and 999999, so it always has six
                    // digits.
                    String streamNo = "Ruision" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + (new Random().nextInt(900000) + 100000);
                    String lang = LanguageTypeUtils.getYouKeLangTypeV2();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.app);
                    String country;
                    // The registration country is stored per user under the key
                    // "<username>_country". An empty username yields the key "_country".
                    String username = preferences.getString("username", "");
                    DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                    if (deviceInfo != null && DeviceUtils.isGuest(deviceInfo.attr3)) {
                        //游客模式使用设备countryCode
                        if (!TextUtils.isEmpty(deviceInfo.countryCode)) {
                            country = deviceInfo.countryCode;
                        } else {
                            country = preferences.getString(username + "_country", "");
                            // The stored value can be the literal text "null", which is treated
                            // like an empty value, and the country of the current app setting is
                            // used instead.
                            if (TextUtils.isEmpty(country) || "null".equals(country)) {
                                country = SharedPreferenceUtil.getCurCountry(MyApplication.app).getCountryCode();
                            }
                        }
                    } else {
                        //获取用户注册国家和地区，异常默认使用手机地区
                        country = preferences.getString(username + "_country", "");
                        if (TextUtils.isEmpty(country) || "null".equals(country)) {
                            country = SharedPreferenceUtil.getCurCountry(MyApplication.app).getCountryCode();
                        }
                    }
                    // placeCode receives the country followed by a registerCountry parameter with
                    // the same value. For example, country "DE" gives "DE&registerCountry=DE".
                    String registerCountryStr = "&registerCountry=" + country;
                    // A template returned by the server has its placeholders replaced, with {imei}
                    // taking this IMEI. When no template came back, a built-in default URL with
                    // the same query fields is used.
                    if (!TextUtils.isEmpty(indexUrl)) {
                        indexUrl = indexUrl.replace("{streamNo}", streamNo).replace("{imei}", iccid).replace("{projectConfig}", "Ruision").replace("{langType}", lang).replace("{placeCode}", country + registerCountryStr).replace("{deviceName}", did).replace("{endString}", "true");
                    } else {
                        indexUrl = "https://websaas2flowmall.ukelink.net/?streamNo=" + streamNo + "&imei=" + iccid + "&projectConfig=Ruision&langType=" + lang + "&placeCode=" + country + registerCountryStr + "&deviceName=" + did + "&endString=true";
                    }
                    // The URL and supplier are cached before the detail request, so
                    // setCommonSimCard later keeps them on the same object.
                    SimCardInfo cardInfo = buildSimCardInfo(iccid);
                    cardInfo.indexUrl = indexUrl;
                    cardInfo.supplier = supplier;
                    mCardMap.put(iccid, cardInfo);
                    initCommonSimInfoByImei(iccid, supplier, did, callback);
                    return;
                }
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }

            @Override
            public void onFail(int status, String msg) {
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }
        });
    }

    /**
     * Same as getDeviceSupportedCardInfo except that the device query sends only the first 19
     * characters. Callers reach it only with 20-character ICCIDs, so substring cannot run past the
     * end. The full ICCID stays the cache key.
     */
    private void getYiLianDeviceSupportedCardInfo(String indexUrl, String supplier, String did,
                                                  String iccid, SimCallback callback) {
        P6SFlowHttp.getDeviceSupportedCardInfo(indexUrl, supplier, MyApplication.app, did, iccid.substring(0, 19), new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                if (isTianJiBySupplier(supplier)) {
                    initTianJiInfo(supplier, indexUrl, iccid, callback);
                    return;
                }
                if (isYiLianBySupplier(supplier)) {
                    initYiLianInfo(supplier, iccid, callback);
                    return;
                }
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }

            @Override
            public void onFail(int status, String msg) {
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }
        });
    }

    /**
     * Used by the add flow when the full 20-character ICCID lookup failed. It retries with the
     * 19-character prefix, and any failure ends as external.
     */
    private void getYiLianCardInfo(String did, String iccid, SimCallback callback) {
        P6SFlowHttp.getInternationalCardInfo(iccid.substring(0, 19), new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {

                if (isTianJiBySupplier(supplier) || isYiLianBySupplier(supplier)) {
                    getYiLianDeviceSupportedCardInfo(indexUrl, supplier, did, iccid, callback);
                } else {
                    if (callback != null) {
                        callback.onExternal();
                    }
                    setExternalCard(iccid);
                }
            }

            @Override
            public void onFail(int status, String msg) {
                if (callback != null) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }
        });
    }

    /**
     * Caches a YiLian entry with no details and calls onYiLian(null) at once, so the caller gets
     * an answer before the detail request returns. The details (a token on the China server, a web
     * URL elsewhere) only update the cache and clear the indexMap entry; the callback is not
     * called again. A failure leaves the empty entry in place.
     */
    private void initYiLianInfo(String supplier, String iccid, SimCallback callback) {
        setYiLianCard(supplier, iccid, null);
        callback.onYiLian(null);
        if (ErpCustom.isServerChina()) {
            YiLianHttp.getToken(iccid, new YiLianHttp.YiLianCallback() {
                @Override
                public void onSuccess(YiLianCardInfo info) {
                    indexMap.remove(callback);
                    setYiLianCard(supplier, iccid, info);
                }

                @Override
                public void onFail(int status, String msg) {
                }
            });
        } else {
            YiLianHttp.getForeignWebUrl(iccid, new YiLianHttp.YiLianCallback() {
                @Override
                public void onSuccess(YiLianCardInfo info) {
                    indexMap.remove(callback);
                    setYiLianCard(supplier, iccid, info);
                }

                @Override
                public void onFail(int status, String msg) {
                }
            });
        }
    }

    /**
     * Follows the YiLian pattern: a TianJi entry without details is cached and reported straight
     * away, and a later success only fills in the details and clears the indexMap entry. indexUrl
     * must be non-null because setTianJiCard replaces {iccid} in it.
     */
    private void initTianJiInfo(String supplier, String indexUrl, String iccid, SimCallback callback) {
        setTianJiCard(supplier, indexUrl, iccid, null);
        callback.onTianJi(null);
        TianJiHttp.getCardInfo(iccid, new TianJiCallback() {
            @Override
            public void onSuccess(TianJiCardInfo info) {
                indexMap.remove(callback);
                setTianJiCard(supplier, indexUrl, iccid, info);
            }

            @Override
            public void onFail(int status, String msg) {
            }
        });
    }

    /**
     * Hands unrecognised suppliers to SimFromNetwork and relays its answer. Its onFail is turned
     * into onExternal, so the caller never receives onFail from this path, and every outcome is
     * cached.
     */
    private void getCardInfoFromThirdServer(String did, String iccid, SimCallback callback) {
        new SimFromNetwork().getCardTypeFromNetwork(did, iccid, new SimCallback() {
            @Override
            public void onExternal() {
                if (null != callback) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                if (null != callback) {
                    callback.onJinRui(isHaveSurplusFlow);
                }
                setJuiRuiCard(iccid, isHaveSurplusFlow);
            }

            @Override
            public void onBeiWei(BeiWeiInfo info) {
                if (null != callback) {
                    callback.onBeiWei(info);
                }
                setBeiWeiCard(iccid, info);
            }

            @Override
            public void onFail() {
                if (null != callback) {
                    callback.onExternal();
                }
                setExternalCard(iccid);
            }
        });
    }

    /**
     * The card is cached as JinRui in every outcome. A card that the check reports as external
     * still goes to the caller as JinRui with surplus flow. A failed check calls onFail but caches
     * surplus flow as true, so a later getCardInfo served from the cache reports onJinRui(true).
     */
    private void initJinRuiInfo(String iccid, SimCallback callback) {
        TrafficStoreHttp.checkInsideCard(iccid, new TrafficStoreHttp.InsideCardCallback() {
            @Override
            public void onSuccess(boolean isExternal, boolean isHaveSurplusFlow) {
                if (!isExternal) {
                    callback.onJinRui(isHaveSurplusFlow);
                    setJuiRuiCard(iccid, isHaveSurplusFlow);
                    return;
                }
                callback.onJinRui(true);
                setJuiRuiCard(iccid, true);
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onFail();
                setJuiRuiCard(iccid, true);
            }
        });
    }

    /**
     * Even a card that BeiWeiHttp reports as not BeiWei, or a failed request, is cached as
     * TYPE_BEI_WEI with null details. A later cache hit therefore calls onBeiWei(null).
     */
    private void initBeiWeiInfo(String did, String iccid, P6SFlowInfo flowInfo, SimCallback callback) {
        BeiWeiHttp.getCardInfoWithAppId(did, iccid, flowInfo, new BeiWeiHttp.BeiWeiCallback() {
            @Override
            public void onSuccess(boolean isBeiWeiCard, BeiWeiInfo beiWeiInfo) {
                if (isBeiWeiCard) {
                    callback.onBeiWei(beiWeiInfo);
                    setBeiWeiCard(iccid, beiWeiInfo);
                } else {
                    callback.onBeiWei(null);
                    setBeiWeiCard(iccid, null);
                }
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onFail();
                setBeiWeiCard(iccid, null);
            }
        });
    }

    /**
     * On failure the card is still cached as TYPE_XUN_BAO with null details, after onFail has been
     * called.
     */
    private void initXunBaoInfo(String did, String iccid, SimCallback callback) {
        XunBaoHttp.getCardInfo(did, iccid, new XunBaoHttp.XunBaoCallback() {
            @Override
            public void onSuccess(XunBaoInfo info) {
                callback.onXunBao(info);
                setXunBaoCard(iccid, info);
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onFail();
                setXunBaoCard(iccid, null);
            }
        });
    }

    /**
     * Differs from initXunBaoInfo only in reporting a failure as onExternal, which is the
     * convention of the add flow.
     */
    private void initXunBaoInfoByAdd(String did, String iccid, SimCallback callback) {
        XunBaoHttp.getCardInfo(did, iccid, new XunBaoHttp.XunBaoCallback() {
            @Override
            public void onSuccess(XunBaoInfo info) {
                callback.onXunBao(info);
                setXunBaoCard(iccid, info);
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onExternal();
                setXunBaoCard(iccid, null);
            }
        });
    }

    /**
     * Calls the callback before caching. During onCommonSim, getSimCardInfo may not yet show this
     * card as a common SIM, and a TYPE_XUN_YOU residualFlow is still unset.
     */
    public void initCommonSimInfo(String iccid, String supplier, SimCallback callback) {
        CommonSimHttp.getCardDetailInfo(iccid, supplier, new CommonSimInfoCallback() {
            @Override
            public void onSuccess(CommonSimInfo info) {
                callback.onCommonSim(info);
                setCommonSimCard(iccid, supplier, info);
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onFail();
                setCommonSimCard(iccid, supplier, null);
            }
        });
    }

    /**
     * Caches before calling back, the reverse of initCommonSimInfo. setCommonSimCard has already
     * set an empty TYPE_XUN_YOU residualFlow to "0" when the callback sees the info object.
     */
    public void initCommonSimInfoByImei(String iccid, String supplier, String did, SimCallback callback) {
        P6SFlowHttp.getImeiCardDetailInfo(iccid, supplier, did, new CommonSimInfoCallback() {
            @Override
            public void onSuccess(CommonSimInfo info) {
                setCommonSimCard(iccid, supplier, info);
                callback.onCommonSim(info);
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onFail();
                setCommonSimCard(iccid, supplier, null);
            }
        });
    }

    /**
     * Same as initCommonSimInfo except that a failure is reported as onExternal. The card is still
     * cached as a common SIM with null info.
     */
    public void initCommonSimInfoByAdd(String iccid, String supplier, SimCallback callback) {
        CommonSimHttp.getCardDetailInfo(iccid, supplier, new CommonSimInfoCallback() {
            @Override
            public void onSuccess(CommonSimInfo info) {
                callback.onCommonSim(info);
                setCommonSimCard(iccid, supplier, info);
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onExternal();
                setCommonSimCard(iccid, supplier, null);
            }
        });
    }

    /**
     * Lookup for the add flow. It does not use indexMap, so only one international ICCID request
     * is in flight. A 20-character ICCID is retried with its prefix only after the full lookup has
     * failed.
     */
    public void getCardInfoFromNetworkByAdd(String did, String iccid, SimCallback callback) {
        if (!ErpCustom.isServerChina()) {
            // Input containing "A9" is treated as a comma-separated value whose first field is
            // looked up as an IMEI.
            if (iccid.contains("A9")) {
                getInternationalCardInfoByImei(did, iccid.split(",")[0], callback);
                return;
            }
            P6SFlowHttp.getInternationalCardInfo(iccid, new P6SFlowCallback() {
                @Override
                public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                    if (isTianJiBySupplier(supplier) || isYiLianBySupplier(supplier)) {
                        getDeviceSupportedCardInfo(indexUrl, supplier, did, iccid, callback);
                    } else {
                        if (callback != null) {
                            callback.onExternal();
                        }
                        setExternalCard(iccid);
                    }
                }

                @Override
                public void onFail(int status, String msg) {
                    if (iccid.length() == 20) {
                        getYiLianCardInfo(did, iccid, callback);
                        return;
                    }
                    // Neither ICCID variant applies, so the card is reported external without
                    // being cached.
                    callback.onExternal();
                }
            });
            return;
        }
        P6SFlowHttp.getCardInfo(iccid, new P6SFlowCallback() {
            @Override
            public void onSuccess(String indexUrl, String supplier, P6SFlowInfo flowInfo) {
                // Unlike getCardInfoFromNetwork, this builds a fresh object, so any cached flags
                // for this ICCID, such as isUnbind, are replaced.
                SimCardInfo cardInfo = new SimCardInfo();
                cardInfo.indexUrl = indexUrl;
                cardInfo.supplier = supplier;
                mCardMap.put(iccid, cardInfo);
                if (isJinRuiBySupplier(supplier)) {
                    initJinRuiInfoByAdd(iccid, callback);
                    return;
                }
                if (isBeiWeiBySupplier(supplier)) {
                    initBeiWeiInfoByAdd(did, iccid, flowInfo, callback);
                    return;
                }
                if (isXunBaoBySupplier(supplier)) {
                    initXunBaoInfoByAdd(did, iccid, callback);
                    return;
                }
                if (isCommonSimBySupplier(supplier)) {
                    initCommonSimInfoByAdd(iccid, supplier, callback);
                    return;
                }
                if (isTianJiBySupplier(supplier)) {
                    initTianJiInfo(supplier, indexUrl, iccid, callback);
                    return;
                }
                if (isYiLianBySupplier(supplier)) {
                    initYiLianInfo(supplier, iccid, callback);
                    return;
                }
                getCardInfoFromThirdServer(did, iccid, callback);
            }

            @Override
            public void onFail(int status, String msg) {
                // On the China server a failed supplier lookup still goes to SimFromNetwork here,
                // whereas getCardInfoFromNetwork reports onFail.
                getCardInfoFromThirdServer(did, iccid, callback);
            }
        });
    }

    /**
     * Only a card the check confirms as its own is cached as JinRui. An external result and a
     * failure both go to the caller as onExternal, and nothing is cached.
     */
    private void initJinRuiInfoByAdd(String iccid, SimCallback callback) {
        TrafficStoreHttp.checkInsideCard(iccid, new TrafficStoreHttp.InsideCardCallback() {
            @Override
            public void onSuccess(boolean isExternal, boolean isHaveSurplusFlow) {
                if (!isExternal) {
                    callback.onJinRui(isHaveSurplusFlow);
                    setJuiRuiCard(iccid, isHaveSurplusFlow);
                    return;
                }
                callback.onExternal();
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onExternal();
            }
        });
    }

    /**
     * A card that is not BeiWei and a failed request both go to the caller as onExternal without
     * caching, unlike initBeiWeiInfo.
     */
    private void initBeiWeiInfoByAdd(String did, String iccid, P6SFlowInfo flowInfo, SimCallback callback) {
        BeiWeiHttp.getCardInfoWithAppId(did, iccid, flowInfo, new BeiWeiHttp.BeiWeiCallback() {
            @Override
            public void onSuccess(boolean isBeiWeiCard, BeiWeiInfo beiWeiInfo) {
                if (isBeiWeiCard) {
                    callback.onBeiWei(beiWeiInfo);
                    setBeiWeiCard(iccid, beiWeiInfo);
                } else {
                    callback.onExternal();
                }
            }

            @Override
            public void onFail(int index, String msg) {
                callback.onExternal();
            }
        });
    }

    // ============================ 设置SIM卡信息 ============================

    private SimCardInfo buildSimCardInfo(String iccid) {
        // Returns the cached object, or a new one that is stored only when the caller puts it into
        // the map. Because callers edit the returned object, earlier fields stay unless they are
        // overwritten.
        SimCardInfo cardInfo;
        cardInfo = mCardMap.get(iccid);
        if (null == cardInfo) {
            cardInfo = new SimCardInfo();
        }
        return cardInfo;
    }

    /**
     * Sets the JinRui type and its surplus-flow flag on the shared cached object.
     */
    private void setJuiRuiCard(String iccid, boolean isHaveSurplusFlow) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.setCardType(TYPE_JIN_RUI);
        cardInfo.isHaveSurplusFlow = isHaveSurplusFlow;
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * On the China server indexUrl is replaced by a fixed payment link built from the ICCID, cut
     * to 19 characters when it is longer. A 20-character ICCID puts its first 19 characters in the
     * link while the cache key stays the full 20. Elsewhere any indexUrl already cached is kept.
     */
    private void setYiLianCard(String supplier, String iccid, YiLianCardInfo yiLianCardInfo) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.cardType = TYPE_YI_LIAN;
        cardInfo.yiLianInfo = yiLianCardInfo;
        cardInfo.supplier = supplier;
        String tmpIccid = iccid;
        if (!TextUtils.isEmpty(iccid) && iccid.length() > 19 && ErpCustom.isServerChina()) {
            tmpIccid = iccid.substring(0, 19);
        }
        if (ErpCustom.isServerChina()) {
            cardInfo.indexUrl = "https://www.easylink-iot.com/easypay/?mid=10002&iccid=" + tmpIccid;
        }
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * A total_threshold_flow_size of "1024" gives true and "0" gives false. Null details, or a
     * value that is not a number, throw inside the try, and isHaveSurplusFlow then keeps its
     * earlier value. {iccid} in the template is replaced by the full ICCID.
     */
    private void setTianJiCard(String supplier, String indexUrl, String iccid, TianJiCardInfo cardInfo) {
        SimCardInfo simCardInfo = buildSimCardInfo(iccid);
        simCardInfo.cardType = TYPE_TIAN_JI_INTERNATIONAL;
        simCardInfo.tianJiCardInfo = cardInfo;
        simCardInfo.supplier = supplier;
        try {
            simCardInfo.isHaveSurplusFlow = Integer.parseInt(cardInfo.data.total_threshold_flow_size) > 0;
        } catch (Exception e) {
        }
        simCardInfo.indexUrl = indexUrl.replace("{iccid}", iccid);
        mCardMap.put(iccid, simCardInfo);
    }

    /**
     * beiWeiInfo may be null. isBeiWei still returns true for such an entry because it checks only
     * the type.
     */
    private void setBeiWeiCard(String iccid, BeiWeiInfo beiWeiInfo) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.setCardType(TYPE_BEI_WEI);
        cardInfo.beiWeiInfo = beiWeiInfo;
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * xunBaoInfo may be null. The type alone marks the card as XunBao for isXunBao and the cache
     * switch.
     */
    private void setXunBaoCard(String iccid, XunBaoInfo xunBaoInfo) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.setCardType(TYPE_XUN_BAO);
        cardInfo.xunBaoInfo = xunBaoInfo;
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * Only the type changes, so an isCommonSim flag set earlier stays on the object. isCommonSim
     * still returns false, because it checks for TYPE_EXTERNAL first.
     */
    public void setExternalCard(String iccid) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.setCardType(TYPE_EXTERNAL);
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * The type comes from the supplier code. A supplier not in the switch gets 0, which
     * getCardInfo does not accept as a resolved cache hit. An empty residualFlow on a TYPE_XUN_YOU
     * card is set to "0" on the info object itself, so the caller's object changes too.
     */
    private void setCommonSimCard(String iccid, String supplier, CommonSimInfo info) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.isCommonSim = true;
        cardInfo.setCardType(getCardTypeBySupplier(supplier));
        cardInfo.commonSimInfo = info;
        if (cardInfo.getCardType() == TYPE_XUN_YOU && info != null && TextUtils.isEmpty(info.residualFlow)) {
            info.residualFlow = "0";
        }
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * Creates the entry if none exists. Such an entry carries only this flag, so getCardInfo still
     * goes to the network for it.
     */
    public void setSimUnbind(String iccid, boolean value) {
        SimCardInfo cardInfo = buildSimCardInfo(iccid);
        cardInfo.isUnbind = value;
        mCardMap.put(iccid, cardInfo);
    }

    /**
     * supplier must not be null, because a switch on a null String throws NullPointerException.
     * Any supplier containing SUPPLIER_YOU_KE_INTERNATIONAL becomes TYPE_YOU_KE (21), even after
     * an exact case has matched. An unknown code yields 0.
     */
    private int getCardTypeBySupplier(String supplier) {
        int cardType;
        switch (supplier) {
            case SimManager.SUPPLIER_XUN_YOU:
                cardType = TYPE_XUN_YOU;
                break;
            case SimManager.SUPPLIER_YI_MING:
                cardType = TYPE_YI_MING;
                break;
            case SimManager.SUPPLIER_QIAN_LAI_SHAN:
                cardType = TYPE_QIAN_LAI_SHAN;
                break;
            case SimManager.SUPPLIER_TIAN_JI:
                cardType = TYPE_TIAN_JI;
                break;
            case SimManager.SUPPLIER_MIAO_YUE:
            case SimManager.SUPPLIER_MIAO_YUE2:
                cardType = TYPE_MIAO_YUE;
                break;
            case SUPPLIER_MING_SHI:
                cardType = TYPE_MING_SHI;
                break;
            case SimManager.SUPPLIER_SHENG_SHI:
                cardType = TYPE_SHENG_SHI;
                break;
            case SimManager.SUPPLIER_SHANG_WEN:
                cardType = TYPE_SHANG_WEN;
                break;
            case SUPPLIER_LIU_XIN:
                cardType = TYPE_LIU_XIN;
                break;
            case SUPPLIER_LIU_XIN_RUISION:
                cardType = TYPE_LIU_XIN_RUISION;
                break;
            case SimManager.SUPPLIER_TING_TENG:
                cardType = TYPE_TING_TENG;
                break;
            case SUPPLIER_ZDIOT_XRS:
                cardType = TYPE_ZDIOT_XRS;
                break;
            case SUPPLIER_ZHONG_XIN_SHI_TONG:
                cardType = TYPE_ZHONG_XIN_SHI_TONG;
                break;
            case SUPPLIER_ZDIOT:
                cardType = TYPE_ZDIOT;
                break;
            case SUPPLIER_JU_ZI:
                cardType = TYPE_JU_ZI;
                break;
            case SUPPLIER_ZDIOT_ZY:
                cardType = TYPE_ZDIOT_ZY;
                break;
            case SUPPLIER_XLZY:
                cardType = TYPE_XLZY;
                break;
            case SimManager.SUPPLIER_ZHONG_YI:
                cardType = TYPE_ZHONG_YI;
                break;
            case SUPPLIER_SHANG_WEN_BY_RUISION:
                cardType = TYPE_SHANG_WEN_BY_RUISION;
                break;
            default:
                cardType = 0;
                break;
        }
        if (supplier.contains(SUPPLIER_YOU_KE_INTERNATIONAL)) {
            cardType = TYPE_YOU_KE;
        }
        return cardType;
    }

    /**
     * Returns null for a null or empty key without touching the map, and null for a key that has
     * no entry.
     */
    public SimCardInfo getSimCardInfo(String iccid) {
        if (TextUtils.isEmpty(iccid)) {
            return null;
        }
        return mCardMap.get(iccid);
    }

    /**
     * Null when the card has no entry or no BeiWei details; the card type is not checked.
     */
    public BeiWeiInfo getBeiWeiInfo(String iccid) {
        BeiWeiInfo beiWeiInfo = null;
        SimCardInfo simCardInfo = mCardMap.get(iccid);
        if (simCardInfo != null && simCardInfo.beiWeiInfo != null) {
            beiWeiInfo = simCardInfo.beiWeiInfo;
        }
        return beiWeiInfo;
    }

    /**
     * Null when the card has no entry or no YiLian details, which holds until the detail request
     * in initYiLianInfo has succeeded.
     */
    public YiLianCardInfo getYiLianInfo(String iccid) {
        YiLianCardInfo info = null;
        SimCardInfo simCardInfo = mCardMap.get(iccid);
        if (simCardInfo != null && simCardInfo.yiLianInfo != null) {
            info = simCardInfo.yiLianInfo;
        }
        return info;
    }

    /**
     * 获取背威信息
     *
     * @param did
     * @param iccid
     * @param callback
     */
    public void getBeiWeiInfo(String did, String iccid, BeiWeiInfoCallback callback) {
        // A cached entry is answered at once, and a network request with a null callback then
        // refreshes the cache. The refresh may remove the entry if the card is no longer BeiWei,
        // and the caller is not told.
        if (mCardMap.get(iccid) != null && mCardMap.get(iccid).beiWeiInfo != null) {
            if (callback != null) {
                callback.onResult(true, mCardMap.get(iccid).beiWeiInfo);
            }
            //校验更新
            getBeiWeiInfoFromNetwork(did, iccid, null);
            return;
        }
        getBeiWeiInfoFromNetwork(did, iccid, callback);
    }

    /**
     * A confirmed BeiWei card gets a brand-new cache object, which drops supplier, indexUrl and
     * isUnbind. A negative answer or a failure removes the entry entirely, so the next getCardInfo
     * goes back to the network.
     */
    public void getBeiWeiInfoFromNetwork(String did, String iccid, BeiWeiInfoCallback callback) {
        BeiWeiHttp.getCardInfoWithAppId(did, iccid, null, new BeiWeiHttp.BeiWeiCallback() {
            @Override
            public void onSuccess(boolean isBeiWeiCard, BeiWeiInfo info) {

                if (callback != null) {
                    callback.onResult(isBeiWeiCard, info);
                }
                if (isBeiWeiCard) {
                    SimCardInfo simCardInfo = new SimCardInfo();
                    simCardInfo.setCardType(SimManager.TYPE_BEI_WEI);
                    simCardInfo.beiWeiInfo = info;
                    mCardMap.put(iccid, simCardInfo);
                } else {
                    if (mCardMap.containsKey(iccid)) {
                        mCardMap.remove(iccid);
                    }
                }
            }

            @Override
            public void onFail(int index, String msg) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
                if (mCardMap.containsKey(iccid)) {
                    mCardMap.remove(iccid);
                }
            }
        });
    }

    /**
     * Like the other is... checks below, this reads only the cached type and is false when the
     * ICCID has no entry.
     */
    public boolean isJinRui(String iccid) {
        if (!mCardMap.containsKey(iccid)) {
            return false;
        }
        return mCardMap.get(iccid).getCardType() == TYPE_JIN_RUI;
    }

    public boolean isBeiWei(String iccid) {
        if (!mCardMap.containsKey(iccid)) {
            return false;
        }
        return mCardMap.get(iccid).getCardType() == TYPE_BEI_WEI;
    }

    public boolean isYiLian(String iccid) {
        if (!mCardMap.containsKey(iccid)) {
            return false;
        }
        return mCardMap.get(iccid).getCardType() == TYPE_YI_LIAN;
    }

    public boolean isTianJi(String iccid) {
        if (!mCardMap.containsKey(iccid)) {
            return false;
        }
        return mCardMap.get(iccid).getCardType() == TYPE_TIAN_JI_INTERNATIONAL;
    }

    /**
     * Becomes true only after setCommonSimCard has cached a supplier equal to
     * SUPPLIER_ZHONG_XIN_SHI_TONG.
     */
    public boolean isZhongXing(String iccid) {
        if (!mCardMap.containsKey(iccid)) {
            return false;
        }
        return mCardMap.get(iccid).getCardType() == TYPE_ZHONG_XIN_SHI_TONG;
    }

    public boolean isXunBao(String iccid) {

        if (!mCardMap.containsKey(iccid)) {
            return false;
        }
        return mCardMap.get(iccid).getCardType() == TYPE_XUN_BAO;
    }

    /**
     * An external type overrides a leftover isCommonSim flag. Without that check, a card that was
     * common before setExternalCard would still go to onCommonSim in getCardInfoFromCache.
     */
    public boolean isCommonSim(String iccid) {
        if (mCardMap.containsKey(iccid)) {
            SimCardInfo info = mCardMap.get(iccid);
            if (info.getCardType() == TYPE_EXTERNAL) {
                return false;
            }
            return info.isCommonSim;
        } else {
            return false;
        }
    }

    /**
     * Returns the live map itself, so changes made by callers are shared through the singleton.
     */
    public Map<String, Boolean> getmCardBindGet() {
        return mCardBindGet;
    }

}
