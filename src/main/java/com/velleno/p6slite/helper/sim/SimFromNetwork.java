/*
 * Runs two card-type lookups at the same time for one ICCID or IMEI and merges their answers into
 * one callback. Each response records its outcome in its own status field, then reads the other
 * side's field to decide whether to report now or leave the report to the other side. A status of
 * 0 means that side hasn't answered yet.
 */
package com.velleno.p6slite.helper.sim;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.model.BeiWeiInfo;

public class SimFromNetwork {
    private static final int FAIL = -1;//接口失败
    private static final int INTERNAL = 1;//内部卡
    private static final int EXTERNAL = 2;//外部卡

    /**
     * Shared by both response handlers. Each holds FAIL, INTERNAL or EXTERNAL once its lookup
     * answers, and 0 before.
     */
    private int mJinRuiStatus;
    private int mBeiWeiStatus;

    //同时查询是否为贝为卡或金瑞卡
    public void getCardTypeFromNetwork(String did, String iccidOrImei, SimCallback callback) {
        BeiWeiHttp.getCardInfoWithAppId(did, iccidOrImei, null, new BeiWeiHttp.BeiWeiCallback() {
            @Override
            public void onSuccess(boolean isBeiWei, BeiWeiInfo BeiWeiInfo) {
                // Once the other lookup has found an internal card, this answer is ignored so it
                // can't override that result.
                if (mJinRuiStatus != INTERNAL) {
                    if (isBeiWei) {
                        mBeiWeiStatus = INTERNAL;
                        BeiWeiInfo beiWeiInfo = EasyGson.initBean(BeiWeiInfo, com.velleno.p6slite.model.BeiWeiInfo.class);
                        callback.onBeiWei(beiWeiInfo);
                    } else {
                        mBeiWeiStatus = EXTERNAL;
                        // An external answer reports onExternal only if the other side also said
                        // external, and onFail if the other side failed. While the other side is
                        // still at 0 nothing is reported, and its own answer will decide.
                        if (mJinRuiStatus == EXTERNAL) {
                            callback.onExternal();
                        } else if (mJinRuiStatus == FAIL) {
                            callback.onFail();
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (mJinRuiStatus != INTERNAL) {
                    mBeiWeiStatus = FAIL;
                    // The failure is reported only once the other side has answered without
                    // finding an internal card.
                    if (mJinRuiStatus == EXTERNAL || mJinRuiStatus == FAIL) {
                        callback.onFail();
                    }
                }
            }
        });

        TrafficStoreHttp.checkInsideCard(iccidOrImei, new TrafficStoreHttp.InsideCardCallback() {
            @Override
            public void onSuccess(boolean isExternalCard, boolean hasFindTrafficPackage) {
                if (mBeiWeiStatus != INTERNAL) {
                    if (!isExternalCard) {
                        mJinRuiStatus = INTERNAL;
                        callback.onJinRui(hasFindTrafficPackage);
                    } else {
                        mJinRuiStatus = EXTERNAL;
                        if (mBeiWeiStatus == EXTERNAL) {
                            callback.onExternal();
                        } else if (mBeiWeiStatus == FAIL) {
                            callback.onFail();
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (mBeiWeiStatus != INTERNAL) {
                    mJinRuiStatus = FAIL;
                    if (mBeiWeiStatus == EXTERNAL || mBeiWeiStatus == FAIL) {
                        callback.onFail();
                    }
                }
            }
        });
    }
}
