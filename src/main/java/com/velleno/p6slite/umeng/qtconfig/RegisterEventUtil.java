/*
 * Sends a registration click as the "register_clk" analytics event through QtTrackAgent, but only
 * when ErpCustom.isServerChina() is true; otherwise the call does nothing. The constants are the
 * catalog and account-type values that callers pass in.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.quick.qt.analytics.QtTrackAgent;
import com.velleno.p6slite.MyApplication;

import java.util.HashMap;

/**
 * 注册事件统计
 */
public class RegisterEventUtil {
    //一键注册
    public static final String REGISTER_CATALOG_ONE_CLICK = "一键注册";
    //下一步
    public static final String REGISTER_CATALOG_NEXT = "下一步";
    //手机号
    public static final String REGISTER_TYPE_PHONE = "手机号";
    //邮箱
    public static final String REGISTER_TYPE_EMAIL = "邮箱";

    /**
     * 注册事件统计
     * @param register_type 注册账号类型
     * @param register_catalog 注册点击位置
     * @param startTime 注册开始时间
     * @param register_result 注册结果
     * @param register_fail_reason 注册失败原因
     */
    public static void registerClickEvent(String register_type, String register_catalog,
                                          long startTime, boolean register_result,
                                          String register_fail_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // register_type is left out of the map when null or empty. The other keys are always
            // put, even when their value is null.
            if (!TextUtils.isEmpty(register_type)) {
                hashMap.put("register_type", register_type);
            }
            hashMap.put("register_catalog", register_catalog);
            // The elapsed time is derived from startTime by CustomEventUtil.getDuration, so
            // callers must capture startTime when registration begins, not when it ends.
            hashMap.put("register_duration", CustomEventUtil.getDuration(startTime));
            hashMap.put("register_result", register_result);
            hashMap.put("register_fail_reason", register_fail_reason);
            // Sent with the application-wide context, so it does not depend on any Activity still
            // being alive.
            QtTrackAgent.onEventObject(MyApplication.app, "register_clk", hashMap);
        }
    }
}
