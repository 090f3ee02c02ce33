/*
 * Holds a service lookup response: a status part with message and code, and a body with card
 * identifiers, totals, an expiry string and a list of service entries. Two checks read the body:
 * hasToBeActive scans the service entries for a pending status, and timeBiggerThan7 turns the
 * expiry string into milliseconds through SimUtils and compares it with the current time.
 */
package com.velleno.p6slite.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.helper.sim.SimUtils;

import java.util.List;

/***
 * 贝为云返回信息
 */
public class BeiWeiInfo {
    @SerializedName("respBody")
    public RespBodyBean respBody;

    @SerializedName("respStatus")
    public RespStatusBean respStatus;

    public static class RespBodyBean {
        @SerializedName("serviceExpired")
        public String serviceExpired;

        @SerializedName("serviceInfos")
        public List<ServiceInfosBean> serviceInfos;

        @SerializedName("total")
        public double total;

        @SerializedName("seqId")
        public String seqId;

        @SerializedName("iccid")
        public String iccid;

        @SerializedName("msisdn")
        public String msisdn;

        @SerializedName("cardStatus")
        public String cardStatus;

        @SerializedName("exportType")
        public String exportType;

        @SerializedName("used")
        public double used;


        public static class ServiceInfosBean {

            @SerializedName("serviceName")
            public String serviceName;


            @SerializedName("serviceType")
            public String serviceType;

            @SerializedName("serviceId")
            public String serviceId;
            @SerializedName("total")
            public double total;
            @SerializedName("used")
            public double used;
            @SerializedName("serviceStartTime")
            public String serviceStartTime;

            @SerializedName("serviceEndTime")
            public String serviceEndTime;

            @SerializedName("serviceStatus")
            public String serviceStatus;

            @SerializedName("serviceCreateTime")
            public String serviceCreateTime;
            @SerializedName("exhaustedTime")
            public String exhaustedTime;

            @SerializedName("goodsId")
            public String goodsId;

            @SerializedName("priceId")
            public String priceId;
        }
    }

    public static class RespStatusBean {
        @SerializedName("msg")
        public String msg;

        @SerializedName("code")
        public String code;
    }

    /**
     * Returns true as soon as one entry's serviceStatus equals TOBE_ACTIVE ignoring case, so
     * statuses [ACTIVE, tobe_active] give true at the second entry; a null body, a null or empty
     * list, or no match gives false.
     */
    public boolean hasToBeActive() {
        if (respBody != null) {
            if (respBody.serviceInfos != null && !respBody.serviceInfos.isEmpty()) {
                for (RespBodyBean.ServiceInfosBean serviceInfo : respBody.serviceInfos) {
                    // Calling equalsIgnoreCase on the literal means an entry with a null
                    // serviceStatus fails the match instead of throwing.
                    if ("TOBE_ACTIVE".equalsIgnoreCase(serviceInfo.serviceStatus)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 距到期不足7天且未过期时返回false，其余情况返回true
    public boolean timeBiggerThan7() {
        if (respBody != null) {
            if (!TextUtils.isEmpty(respBody.serviceExpired)) {
                long time = SimUtils.getExpireTime(respBody.serviceExpired);
                long cur = System.currentTimeMillis();
                // Seven days is 604,800,000 ms, which fits in an int; an expiry three days ahead
                // leaves 259,200,000 ms, so this returns false, while an expiry already past fails
                // time > cur and falls through to true.
                if (time - cur < 7 * 24 * 60 * 60 * 1000 && time > cur) {
                    return false;
                }
            } else {
                // An empty or null expiry string returns true here, as a null body does at the
                // end.
                return true;
            }
        }
        return true;
    }
}
