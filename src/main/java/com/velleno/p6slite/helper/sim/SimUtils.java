/*
 * Static helpers that classify SIM cards and judge their plans. Supplier strings are matched
 * either by substring or by whole-string equality, and a device id by its uppercased prefix. The
 * ...HasFlow and ...NotExpired checks each read a supplier-specific info model. A null model is
 * judged differently per type: hasFlow, yiLianHasFlow and tianJiHasFlow return false, while the
 * XunBao and common-card checks and isOrderFreeGot return true.
 */
package com.velleno.p6slite.helper.sim;

import android.text.TextUtils;

import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimUtils {

    public static final String FREE_PRICE_ID = "TBC_CLIENT_LONG_PERIOD_MEAL355_sale_001";
    public static final String FREE_PRICE_ID_SEN_YI_YANG = "TBC_CLIENT_LONG_PERIOD_MEAL459_sale_001";
    public static final String STATUS_USING= "USING";

    /**
     * 是否包含流量
     * @param beiWeiInfo
     * @return
     */
    public static boolean hasFlow(BeiWeiInfo beiWeiInfo) {
        // Only cardStatus is checked, ignoring case, so "using" also counts. Any other status,
        // null included, gives false.
        if (beiWeiInfo == null || beiWeiInfo.respBody == null) {
            return false;
        }
        return STATUS_USING.equalsIgnoreCase(beiWeiInfo.respBody.cardStatus);
    }

    /**
     * 是否已获取免费订购套餐
     * @param beiWeiInfo
     * @return 免费套餐已领与查询订购列表失败，都认为是获得了免费套餐
     */
    public static boolean isOrderFreeGot(BeiWeiInfo beiWeiInfo) {
        // Stops at the first free price ID. An empty list gives false, unlike a null list, which
        // gives true.
        if (beiWeiInfo == null || beiWeiInfo.respBody == null) {
            return true;
        }
        if (beiWeiInfo.respBody.serviceInfos == null) {
            return true;
        }
        for (BeiWeiInfo.RespBodyBean.ServiceInfosBean bean : beiWeiInfo.respBody.serviceInfos) {
            if (isFreePriceId(bean.priceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是需要领取流量卡的套餐
     * @param priceId
     * @return
     */
    public static boolean isFreePriceId(String priceId) {
        if (TextUtils.equals(FREE_PRICE_ID, priceId)) {
            return true;
        }
        if (TextUtils.equals(FREE_PRICE_ID_SEN_YI_YANG, priceId)) {
            return true;
        }
        return false;
    }

    /**
     * Only the leading date is parsed: a string starting with yyyy-MM-dd, or with eight digits,
     * becomes midnight in the default time zone, and SimpleDateFormat.parse ignores trailing text.
     * A string that matches neither pattern keeps the initial new Date(), so the result is the
     * current time. A ParseException gives 0.
     */
    public static long getExpireTime(String strDate) {
        Date date = new Date();
        try {
            if (RegexUtil.matches("(\\d{4})-(\\d{2})-(\\d{2}).*", strDate)) {
                date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(strDate);
            } else if (RegexUtil.matches("(\\d{8}).*", strDate)) {
                date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(strDate);
            }
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isSenYiYang(String did) {
        // The prefix check ignores case, so "iotdee1" and "IOTDEE1" both match. A null did gives
        // false.
        return did != null && did.toUpperCase().startsWith("IOTDEE");
    }

    public static boolean isYunRui(String did) {
        return did != null && did.toUpperCase().startsWith("IOTDFF");
    }

    /**
     * 截取iccid前19位
     * @param iccid
     * @return
     */
    public static String getIccid(String iccid) {
        // When RegexUtil.startWith accepts "[0-9]{19}", a longer value is cut to its first 19
        // characters, so 20 digits become 19. Any other value comes back unchanged.
        if (!RegexUtil.startWith("[0-9]{19}", iccid)) {
            return iccid;
        }
        return iccid != null && iccid.length() > 19 ? iccid.substring(0, 19) : iccid;
    }

    public static boolean isJinRuiBySupplier(String supplier) {
        return supplier != null && supplier.contains("JinRui");
    }

    public static boolean isBeiWeiBySupplier(String supplier) {
        return supplier != null && supplier.contains("BeiWei");
    }

    /**
     * This is a substring test, so any supplier containing "BeiWei-AF" also passes
     * isBeiWeiBySupplier. Wherever both are tested, their order decides the result.
     */
    public static boolean isBeiWeiAnFangBySupplier(String supplier) {
        return supplier != null && supplier.contains("BeiWei-AF");
    }

    public static boolean isSenYiYangBySupplier(String supplier) {
        return supplier != null && supplier.equalsIgnoreCase("BeiWei-SYY");
    }

    public static boolean isYunRuiBySupplier(String supplier) {
        return supplier != null && supplier.equalsIgnoreCase("BeiWei-SG");
    }

    /**
     * 讯宝
     * @param supplier
     * @return
     */
    public static boolean isXunBaoBySupplier(String supplier) {
        return supplier != null && supplier.contains("smartIoT");
    }

    /**
     * isCommonSimBySupplier excludes only the exact value "XRS-TJGJ", so the two checks split the
     * "XRS-TJ" suppliers between them.
     */
    public static boolean isTianJiBySupplier(String supplier) {
        return supplier != null && supplier.contains("XRS-TJGJ");
    }

    /**
     * 亿联
     * @param supplier
     * @return
     */
    public static boolean isYiLianBySupplier(String supplier) {
        return supplier != null && supplier.contains("Easylink");
    }

    /**
     * 优科
     * @param supplier
     * @return
     */
    public static boolean isYouKeBySupplier(String supplier) {
        return supplier != null && supplier.contains("UCloud");
    }

    /**
     * 是否是通用流量卡的运营商
     * @param supplier
     * @return
     */
    public static boolean isCommonSimBySupplier(String supplier) {
       // Mixes substring tests with exact ones. "SW" must match exactly while "SW-XRS" may appear
       // anywhere, so "SW2" gives false. "XRS-TJ1" gives true, but "XRS-TJGJ" gives false.
       if (TextUtils.isEmpty(supplier)) {
           return false;
       }
       if (supplier.contains("ZhongYi")) {
           return true;
       }
       if (supplier.contains("YiMing")) {
           return true;
       }
       if (supplier.contains("QianLaiShan")) {
           return true;
       }
       if (supplier.contains("XRS-TJ") && !supplier.equals("XRS-TJGJ")) {
           return true;
       }
        if (supplier.contains("XRS-MY") || supplier.contains("XRS-MY2")) {
            return true;
        }
        if (supplier.contains("MSWL")) {
            return true;
        }
        if (supplier.contains("SSLY")) {
            return true;
        }
        if (supplier.equals("SW")) {
            return true;
        }
        if (supplier.contains("SW-XRS")) {
            return true;
        }
        if (supplier.contains("XunYou")) {
            return true;
        }
        if (supplier.equalsIgnoreCase("ZXST")) {
            return true;
        }
        if (supplier.contains("Tingteng")) {
            return true;
        }
        if (supplier.contains("LXYC-XRS")) {
            return true;
        }
        if (supplier.contains("LX-XRS")) {
            return true;
        }
        if (supplier.contains("ZDiot")) {
            return true;
        }
        if (supplier.equalsIgnoreCase("ZDiotZY")) {
            return true;
        }
        if (supplier.equalsIgnoreCase("ZDiot-XRS")) {
            return true;
        }
        if (supplier.equalsIgnoreCase("JuZiIot")) {
            return true;
        }
        if (supplier.equalsIgnoreCase("XLZY")) {
            return true;
        }
        return false;
    }

    public static boolean isValidSupplier(String supplier) {
        return !TextUtils.isEmpty(supplier);
    }

    /**
     * Returns false first when TimeUtils.isTimeValid rejects packageEndTime. A packageTraffic of
     * -1 then passes regardless of use. Otherwise packageTraffic minus useTraffic must be above 0:
     * 100 and 40 give true, and 100 and 100 give false.
     */
    public static boolean xunBaoHasFlow(XunBaoInfo info) {
        if (info == null) {
            return true;
        }
        if (!TimeUtils.isTimeValid(info.packageEndTime)) {
            return false;
        }
        if (info.packageTraffic == -1) {
            return true;
        }
        return !(info.packageTraffic - info.useTraffic <= 0);
    }

    public static boolean xunBaoNotExpired(XunBaoInfo info) {
        if (info == null) {
            return true;
        }
        if (!TimeUtils.isTimeValid(info.packageEndTime)) {
            return false;
        }
        return true;
    }

    /**
     * Because getExpireTime returns 0 on a parse failure, an unparsable rate_plan_expire counts as
     * long past and gives false.
     */
    public static boolean yiLianHasFlow(YiLianCardInfo info) {
        if (info == null) {
            return false;
        }
        if (!TextUtils.isEmpty(info.rate_plan_expire)) {
            return getExpireTime(info.rate_plan_expire) - System.currentTimeMillis() >= 0;
        }
        return false;
    }

    /**
     * Null data, a null size or a non-numeric size throws inside the try and gives false. "0"
     * gives false and "1024" gives true.
     */
    public static boolean tianJiHasFlow(TianJiCardInfo info) {
        if (info == null) {
            return false;
        }
        try {
            if (Integer.parseInt(info.data.total_threshold_flow_size) > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Checks the infinite flag, then residual flow, then expiry. An empty expiredTime counts as
     * never expiring.
     */
    public static boolean commonSimHasFlow(CommonSimInfo commonSimInfo) {
        if (commonSimInfo == null) {
            return true;
        }
        if (commonSimInfo.isInfinite() == 1) {
            return true;
        }
        if (!commonSimInfo.hasResidualFlow()) {
            return false;
        }
        return (TextUtils.isEmpty(commonSimInfo.expiredTime) || TimeUtils.isTimeValid(commonSimInfo.expiredTime));
    }

    public static boolean commonSimNotExpired(CommonSimInfo commonSimInfo) {
        if (commonSimInfo == null) {
            return true;
        }
        return TextUtils.isEmpty(commonSimInfo.expiredTime) || TimeUtils.isTimeValid(commonSimInfo.expiredTime);
    }

    public static boolean commonSimHasFlowByImei(CommonSimInfo commonSimInfo) {
        if (commonSimInfo == null) {
            return true;
        }
        // This is the only difference from commonSimHasFlow: a model whose isInfinite, expiredTime
        // and residualFlow are all empty counts as having flow before hasResidualFlow is
        // consulted.
        if (TextUtils.isEmpty(commonSimInfo.isInfinite) && TextUtils.isEmpty(commonSimInfo.expiredTime) && TextUtils.isEmpty(commonSimInfo.residualFlow)) {
            return true;
        }
        if (commonSimInfo.isInfinite() == 1) {
            return true;
        }
        if (!commonSimInfo.hasResidualFlow()) {
            return false;
        }
        return (TextUtils.isEmpty(commonSimInfo.expiredTime) || TimeUtils.isTimeValid(commonSimInfo.expiredTime));
    }

    public static boolean commonSimNotExpiredByImei(CommonSimInfo commonSimInfo) {
        if (commonSimInfo == null) {
            return true;
        }
        return TextUtils.isEmpty(commonSimInfo.expiredTime) || TimeUtils.isTimeValid(commonSimInfo.expiredTime);
    }
}
