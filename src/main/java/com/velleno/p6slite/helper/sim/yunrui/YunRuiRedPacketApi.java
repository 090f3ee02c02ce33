/*
 * Decides whether a card qualifies for a red packet. It first fetches card info from P6SFlowHttp,
 * and if the supplier is BeiWei or that call fails, it queries BeiWeiHttp for the card status and
 * service expiry. The registered callback fires only when the status is STOP and expiry is more
 * than 30 days past. A failure, another supplier or any other status produces no call at all.
 */
package com.velleno.p6slite.helper.sim.yunrui;

import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.P6SFlowInfo;
import com.velleno.p6slite.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YunRuiRedPacketApi {
    private YunRuiStatusCallback callback;

    public void getYunRuiInfo(String did, String iccid) {
        P6SFlowHttp.getCardInfo(iccid, new P6SFlowHttp.P6SFlowCallback() {
            @Override
            public void onSuccess(String cardActUrl, String supplier, P6SFlowInfo flowInfo) {
                // A successful lookup with a non-BeiWei supplier ends here, without a BeiWei
                // query.
                if (SimUtils.isBeiWeiBySupplier(supplier)) {
                    initBeiWeiInfo(did, iccid, flowInfo);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the BeiWei query still runs, passing null instead of flow info.
                initBeiWeiInfo(did, iccid);
            }
        });
    }

    private void initBeiWeiInfo(String did, String iccid) {
        BeiWeiHttp.getCardInfoWithAppId(did, iccid, null, new BeiWeiHttp.BeiWeiCallback() {
            @Override
            public void onSuccess(boolean result, BeiWeiInfo data) {
                if (result && data != null && data.respBody != null) {
                    checkYunRuiStatus(data.respBody.cardStatus, data.respBody.serviceExpired);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void initBeiWeiInfo(String did, String iccid, P6SFlowInfo flowInfo) {
        BeiWeiHttp.getCardInfoWithAppId(did, iccid, flowInfo, new BeiWeiHttp.BeiWeiCallback() {
            @Override
            public void onSuccess(boolean result, BeiWeiInfo data) {
                if (result && data != null && data.respBody != null) {
                    checkYunRuiStatus(data.respBody.cardStatus, data.respBody.serviceExpired);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void checkYunRuiStatus(String cardStatus, String serviceExpired) {
        // The comparison ignores case, so stop or Stop also count.
        boolean isServiceStopped = cardStatus != null && "STOP".equalsIgnoreCase(cardStatus);
        boolean isServiceExpired = isExpired30Days(serviceExpired);
        if (isServiceStopped && isServiceExpired) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    private boolean isExpired30Days(String serviceExpired) {
        if (serviceExpired == null) {
            return false;
        }
        // TimeUtils picks the pattern from the string itself; null input or a parse failure
        // returns false.
        SimpleDateFormat format = TimeUtils.getDateFormat(serviceExpired);
        long expired;
        long current;
        try {
            Date date = format.parse(serviceExpired);
            expired = date.getTime();
            current = new Date().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // 30 days is 2,592,000,000 ms, which is above the int range, so the trailing 1000L makes
        // the product long. The test is strict: expiry 31 days ago qualifies, but exactly 30 does
        // not.
        return current - expired > 30 * 24 * 3600 * 1000L;
    }

    public void setYunRuiStatusCallback(YunRuiStatusCallback callback) {
        this.callback = callback;
    }

    public interface YunRuiStatusCallback {
        void onSuccess();
    }
}
