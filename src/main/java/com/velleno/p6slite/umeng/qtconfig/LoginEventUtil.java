/*
 * Records login-page and forgot-password analytics through QtTrackAgent, gated on
 * ErpCustom.isServerChina(). Public success and fail wrappers fix the result flag and route to one
 * private builder per event. The single* methods send only a button label under the same event
 * name. Login clicks are tagged with the login_pg page, while forgot-password clicks carry no
 * page.
 */
package com.velleno.p6slite.umeng.qtconfig;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.quick.qt.analytics.QtTrackAgent;
import com.velleno.p6slite.MyApplication;

import java.util.HashMap;

public class LoginEventUtil {

    /**
     * Values for the catalog argument of the login events, reported as written.
     */
    public static final String LOGIN_CATALOG_PWD = "密码登录";
    public static final String LOGIN_CATALOG_VERIFICATION_CODE = "验证码登录";
    public static final String LOGIN_CATALOG_THIRD = "第三方登录";

    /**
     * Values for the type argument, used by both the login and the forgot-password events.
     */
    public static final String LOGIN_TYPE_PHONE = "手机号";

    public static final String LOGIN_TYPE_EMAIL = "邮箱";
    public static final String LOGIN_TYPE_QQ = "QQ";
    public static final String LOGIN_TYPE_WECHAT = "微信";

    public static final String LOGIN_BUTTON_NAME_REGISTER = "新用户注册";
    public static final String LOGIN_BUTTON_NAME_FORGET_PWD = "忘记密码";
    public static final String LOGIN_BUTTON_NAME_LOGIN = "登录";

    /**
     * time is turned into login_duration by CustomEventUtil.getDuration, and the result flag
     * decides whether a failure reason key exists at all.
     */
    private static void loginClickEvent(String buttonName, String type, String catalog,long time, boolean result, String failReason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            maps.put("login_type", type); //登录类型
            maps.put("login_catalog", catalog); //登录分类
            maps.put("login_duration", CustomEventUtil.getDuration(time)); //登录时长
            maps.put("login_result", result); //登录结果
            // On success the key is left out entirely, so the empty string passed by
            // loginClickEventSuccess never reaches the event.
            if (!result) {
                //失败
                maps.put("login_fail_reason", failReason); //失败原因
            }
            QtTrackAgent.onEventObject(MyApplication.app, "login_clk", maps, "login_pg");//登录页面按钮点击事件
        }
    }

    public static void loginClickEventSuccess(String buttonName, String type, String catalog, long time) {
        loginClickEvent(buttonName, type, catalog, time, true,"");
    }

    /**
     * failReason is stored as given, including null or empty, because result is false.
     */
    public static void loginClickEventFail(String buttonName, String type, String catalog, long time, String failReason) {
        loginClickEvent(buttonName, type, catalog, time, false, failReason);
    }

    /**
     * Same event and page as loginClickEvent, but with button_name alone and no type, catalog,
     * duration or result keys.
     */
    public static void singleLoginClickEvent(String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "login_clk", maps, "login_pg");//登录页面按钮点击事件
        }
    }

    public static final String FORGET_PWD_BUTTON_NAME_NEXT = "下一步";
    public static final String FORGET_PWD_BUTTON_NAME_PWD_RESET = "完成密码重置";

    /**
     * Unlike loginClickEvent, fail_reason is always written, so a successful reset reports it as
     * an empty string.
     */
    private static void forgetPwdClickEvent(String buttonName, String type, long time, boolean result, String failReason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            maps.put("login_type", type); //登录类型
            maps.put("fpw_duration", CustomEventUtil.getDuration(time));//忘记密码时长
            maps.put("result", result);//忘记密码结果
            maps.put("fail_reason", failReason);//失败原因
            QtTrackAgent.onEventObject(MyApplication.app, "login_forget_pw_clk", maps);//忘记密码点击事件
        }
    }

    public static void forgetPwdClickEventSuccess(String buttonName, String type, long time) {
        forgetPwdClickEvent(buttonName, type, time, true, "");
    }

    public static void forgetPwdClickEventFail(String buttonName, String type, long time, String failReason) {
        forgetPwdClickEvent(buttonName, type, time, false, failReason);
    }

    /**
     * Sends only button_name under login_forget_pw_clk, with no type, duration or result.
     */
    public static void singleForgetPwdClickEvent(String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName);//按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "login_forget_pw_clk", maps);//忘记密码点击事件
        }
    }
}
