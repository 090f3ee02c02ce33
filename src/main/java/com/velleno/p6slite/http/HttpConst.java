/*
 * Holds the path fragments and status codes the HTTP layer uses. getUrl builds a full address by
 * joining ErpCustom.ERP_ROOT, the mutable ERP_INDEX_SERVER, the mutable ERP_API_PREFIX and a
 * relative method path. The root is read on every call rather than cached, and the two mutable
 * statics can be reassigned at runtime, so later calls pick up changes to all three. The defaults
 * match the *_CN pair; the *_EU pair holds another index and prefix of the same shape. The nested
 * classes group endpoint paths by feature. Most begin with "/", but some carry their own service
 * segment, API version, port or format placeholder, so not all of them fit getUrl's prefix.
 */
package com.velleno.p6slite.http;

import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;

public class HttpConst {

    /**
     * Starts empty, so by default the API prefix follows the root directly. It is not final, so
     * any reassignment affects every later getUrl call. A null here would be concatenated as the
     * text "null".
     */
    public static String ERP_INDEX_SERVER = "";
    /**
     * Sits between the index server and the method path in getUrl. Its default is the same string
     * as ERP_PREFIX_CN.
     */
    public static String ERP_API_PREFIX = "/api/mgr/lite/v1";

    /**
     * Same value as the standard HTTP OK status.
     */
    public static final int HTTP_SUCCESS = 200; //请求成功
    /**
     * Negative codes cannot collide with real HTTP status codes, so they can stand for local
     * failures.
     */
    public static final int HTTP_ERROR = -1; //请求失败
    /**
     * String form of HTTP_ERROR, for places that compare codes as text.
     */
    public static final String HTTP_ERROR_STR = "-1";
    /**
     * A second negative code, kept apart from HTTP_ERROR so token expiry can be told apart from
     * other failures.
     */
    public static final int HTTP_TOKEN_ERROR = -2; //token expires

    /**
     * The same literal also appears inside Account.GET_THIRD_PARTY_USER and Device.GET_DEVICE_LIST
     * rather than being referenced from here. Editing this constant leaves those two paths
     * unchanged, so all three must be edited together to stay in step.
     */
    public static final String SN = "4BED294759948BF1AF0F15AF3F09687C";
    public static final String APP_KEY = "";//用于使用企业key时的业务

    /**
     * 用于用户反馈时区分是什么手机
     */
    public static String WELTEREN_MID = "android" + (int) (Math.random() * 10000);

    /**
     * Reads ErpCustom.ERP_ROOT at call time, so a root changed elsewhere shows up on the next
     * call.
     */
    public static String getErpRoot() {
        return ErpCustom.ERP_ROOT;
    }

    /**
     * No separator is inserted between the parts, so the method must supply its own leading slash.
     * Example with defaults: "/face/add" gives ERP_ROOT + "" + "/api/mgr/lite/v1" + "/face/add",
     * which is ERP_ROOT followed by "/api/mgr/lite/v1/face/add".
     */
    public static String getUrl(String method) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the concatenation.
        // The "http" check is a case-sensitive prefix test: any absolute http or https address
        // returns "" instead of being joined onto the root a second time. A relative path that
        // happens to begin with "http" is also rejected.
        if (TextUtils.isEmpty(method) || method.startsWith("http")) {
            return "";
        }
        return ErpCustom.ERP_ROOT + ERP_INDEX_SERVER + ERP_API_PREFIX + method;
    }

    /**
     * If assigned to ERP_INDEX_SERVER and ERP_API_PREFIX, getUrl("/face/add") becomes ERP_ROOT +
     * "/p6scloud-server/api/v1/lite/face/add".
     */
    public static final String ERP_INDEX_EU = "/p6scloud-server";
    public static final String ERP_PREFIX_EU = "/api/v1/lite";


    /**
     * Identical to the default index and prefix above, so assigning this pair restores the default
     * URLs.
     */
    public static final String ERP_INDEX_CN = "";
    public static final String ERP_PREFIX_CN = "/api/mgr/lite/v1";


    /**
     * Each entry is a slash-led path with no service or version segment, which is the form getUrl
     * appends after the prefix.
     */
    public static class FACE {
        public static final String ADD_FACE = "/face/add";
        public static final String UPDATE_FACE = "/face/update";
        public static final String INDEX_FACE = "/face/index";
        public static final String DELETE_FACE = "/face/delete";
        public static final String BIND_DEVICE = "/face/bind-device";
        public static final String UPLOAD_PICTURE = "/face/upload-picture";
        public static final String ADD_GROUP = "/face/add-group";
        public static final String UPDATE_GROUP = "/face/update-group";
        public static final String GROUP_STRUCTURE = "/face/group-structure";
    }

    /**
     * Segments such as "QueryAll" and "LicensePlateOwnnerID" are sent exactly as written,
     * including case, so they must not be normalised.
     */
    public static class CAR {
        public static final String CAR_INDEX = "/cloud/car/index";
        public static final String CAR_ADD = "/cloud/car/add";
        public static final String CAR_UPDATE = "/cloud/car/update";
        public static final String CAR_DELETE = "/cloud/car/delete";
        public static final String CAR_QUERY_ALL = "/cloud/car/QueryAll";
        public static final String CAR_INIT = "/cloud/car/init";
        public static final String CAR_DIFFERENCE = "/cloud/car/tool-difference";
        public static final String LICENSE_PLATE_OWNNER_ID = "/cloud/car/LicensePlateOwnnerID";
    }

    public static class FAQ {
        /**
         * Unlike the other paths, this one has no leading slash. Since getUrl adds no separator,
         * it would run straight onto the end of the prefix.
         */
        public static final String FAQ_URL = "users-center-server/api/v1/system/get-url";
    }

    /**
     * Every path here already contains an "/api/v1" segment. Passed through getUrl, it would
     * follow ERP_API_PREFIX and the result would hold two API segments.
     */
    public static class MALL {
        public static final String AI_ALGO = "/api/v1/app/ai-algo-v2";
        //检查app是否有更新
        public static final String UPDATE_OPEN = "/api/v1/app/update-open";
        //查询app下有哪些算法
        public static final String ALGO_CONFIG = "/api/v1/app/algo-config";
        public static final String DEVICE_ALGO = "/api/v1/app/device-algo";
        //获取订单支付状态
        public static final String PAY_STATUS = "/api/v1/order/pay-status";
        //第三方app登录
        public static final String APP_THIRD_LOGIN = "/api/v1/user/app-third-login";
        //查询支持的算法列表
        public static final String SUPPORT_ALGOS = "/api/v1/app/support-algos";
        //登陆接口
        public static final String APP_LOGIN = "/api/v1/user/app-login";
        public static final String PRE_SALE_STATUS = "/api/v1/app/pre-sale-status";
        public static final String DEVICE_ACTIVITY_PAGE = "/api/v1/activit-home/get-device-activity-page";
        public static final String ACTIVITY_PAGE = "/api/v1/activit-home/get-activity-page";
        public static final String MODIFY_HOME_TIP_INFO = "/api/v1/activit-home/modify-home-tip-info";
    }

    /**
     * Paths begin with their own service segment. Most come as v1 and v2 twins with the same tail,
     * so choosing the constant chooses the API version.
     */
    public static class EVENT {
        public static final String GET_CHARGE_V2 = "/dispose-server/api/v2/msg/get-charge";
        //消息
        public static final String GET_EVENT_V2 = "/dispose-server/api/v2/msg/get-event";
        //删除消息
        public static final String DEL_EVENT_BATCH_V2 = "/dispose-server/api/v2/msg/del-event-batch";
        public static final String DEL_EVENT_V2 = "/dispose-server/api/v2/msg/del-event";
        //设置消息已读
        public static final String READ_EVENT_V2 = "/dispose-server/api/v2/msg/read-event";
        //获取消息的事件类型列表
        public static final String GET_EVENT_TYPE_V2 = "/dispose-server/api/v2/msg/get-type-list";
        //获取消息的人群类型列表
        public static final String GET_EVENT_USER_V2 = "/dispose-server/api/v2/msg/get-user-list";
        //获取消息中目标类型列表
        public static final String GET_TARGET_LIST_V2 = "/dispose-server/api/v2/msg/get-target-list";
        /**
         * v2 twin of GET_DATE_EVENT; the two differ only in the version segment.
         */
        public static final String GET_DATE_EVENT_V2 = "/dispose-server/api/v2/msg/date-event";
        //获取消息数量
        public static final String GET_EVENT_COUNT_V2 = "/dispose-server/api/v2/msg/select-count-time";
        /**
         * v2 twin of GET_READ_COUNT_BY_DIDS.
         */
        public static final String GET_READ_COUNT_BY_DIDS_V2 = "/dispose-server/api/v2/msg/select-count";
        //日报
        public static final String GET_DAILY_REPORT_V2 = "/dispose-server/api/v2/daily-report/list";
        /**
         * Same daily-report service segment as GET_DAILY_REPORT_V2, with a different final action.
         */
        public static final String GET_DAILY_REPORT_SHOW_REPORT_V2 = "/dispose-server/api/v2/daily-report/show-report";
        //日报的有效期
        public static final String GET_DAILY_REPORT_DUE_TIME_V1 = "/message-sale-server/api/v1/order/select-due-time";
        //日报日历
        public static final String GET_DAILY_REPORT_CALENDAR_V2 = "/dispose-server/api/v2/daily-report/calendar";
        //日报推送策略
        public static final String GET_DAILY_REPORT_PUSH_STRATEGY_V2 = "/dispose-server/api/v2/daily-report/get-pushStrategy";
        //设置日报推送策略
        public static final String SET_DAILY_REPORT_PUSH_STRATEGY_V2 = "/dispose-server/api/v2/daily-report/set-pushStrategy";
        //周报
        public static final String GET_WEEKLY_REPORT_V2 = "/dispose-server/api/v2/weekly-report/list";
        //月报
        public static final String GET_MONTH_REPORT_V2 = "/dispose-server/api/v2/month-report/list";
        /**
         * v2-only path; there is no v1 twin in this group.
         */
        public static final String GET_AI_EVENT_TYPE_V2 = "/dispose-server/api/v2/msg/get-aiEventType";
        public static final String GET_PROMOTION_V2 = "/dispose-server/api/v2/msg/get-promotion";
        //获取是否设备支持云智能
        public static final String GET_IS_CLOUD_AI_V2 = "/message-sale-server/api/v2/order/get-isCloudAi";
        /**
         * Uses the same service segment as GET_IS_CLOUD_AI_V2, not the one most of this group
         * shares.
         */
        public static final String GET_CLOUD_DROP_INFO_V2 = "/message-sale-server/api/v2/order/cloud-drop-info";
        /**
         * v1 and v2 counterparts follow; they differ only in the version segment.
         */
        public static final String GET_EVENT_TOTAL_COUNT = "/dispose-server/api/v1/msg/get-event-count";
        public static final String GET_EVENT_TOTAL_COUNT_V2 = "/dispose-server/api/v2/msg/get-event-count";
        public static final String GET_CHARGE = "/dispose-server/api/v1/msg/get-charge";
        //消息
        public static final String GET_EVENT = "/dispose-server/api/v1/msg/get-event";
        //删除消息
        public static final String DEL_EVENT_BATCH = "/dispose-server/api/v1/msg/del-event-batch";
        public static final String DEL_EVENT = "/dispose-server/api/v1/msg/del-event";
        //设置消息已读
        public static final String READ_EVENT = "/dispose-server/api/v1/msg/read-event";
        //获取消息的事件类型列表
        public static final String GET_EVENT_TYPE = "/dispose-server/api/v1/msg/get-type-list";
        //获取消息的人群类型列表
        public static final String GET_EVENT_USER = "/dispose-server/api/v1/msg/get-user-list";
        //获取消息中目标类型列表
        public static final String GET_TARGET_LIST = "/dispose-server/api/v1/msg/get-target-list";
        public static final String GET_DATE_EVENT = "/dispose-server/api/v1/msg/date-event";
        //获取消息数量
        public static final String GET_EVENT_COUNT = "/dispose-server/api/v1/msg/select-count-time";
        /**
         * v1 twin of GET_READ_COUNT_BY_DIDS_V2.
         */
        public static final String GET_READ_COUNT_BY_DIDS = "/dispose-server/api/v1/msg/select-count";
        // 车牌事件
        public static final String GET_PLATE_LIST = "/dispose-server/api/v2/msg/get-plate-list";

        //获取引导搜索的关键字
        public static final String GET_GUESS_KEYWORDS = "/ailargemodel-server/api/v2/guess/keywords";
        //消息搜索
        public static final String GET_SEARCH_MSG = "/ailargemodel-server/api/v2/search/query-msg";
        //获取搜索的日历
        public static final String GET_SEARCH_CALENDAR = "/ailargemodel-server/api/v2/search/calendar";
        /**
         * Login under a separate service segment from the Account login paths, so changing one
         * does not affect the other.
         */
        public static final String MSG_LOGIN = "/message-user-server/api/v2/userCenter/login";
    }

    public static class OBS {
        /**
         * Slash-led relative path with no service segment.
         */
        public static final String GET_OBS_URL = "/get-store-api-url";
    }

    public static class HelpDesk {
        /**
         * Both this path and the two below live under "/cloud/" and end in "-open".
         */
        public static final String GET_DEALER_AK_SK = "/cloud/getDealerAkSk-open";
        public static final String HELP_DESK_URL = "/cloud/lyToken-open";

        public static final String QUERY_HELP_DESK_URL = "/cloud/queryIntellect-open";
    }

    public static class Share {
        /**
         * All paths in this group sit under "/safe/", like many of the Device and Account paths.
         */
        public static final String SHARE_QR = "/safe/device-share-QRcode";
        public static final String SHARE_LINK = "/safe/device-share-link";
        public static final String SHARE_QUERY_INFO = "/safe/get-share-info";
        /**
         * Same string as Device.GET_SHARE_LIST. The two constants are independent, so editing one
         * does not change the other.
         */
        public static final String SHARE_QUERY_LIST = "/safe/get-share-list";
        public static final String SHARE_PERMISSION_MODIFY = "/safe/device-share-modify";
        public static final String SHARE_DELETE_VISITOR = "/safe/device-share-delete";
        public static final String SHARE_SELF_UNBIND = "/safe/device-self-unbind";
        public static final String SHARE_UNBIND_HOST = "/safe/device-host-unbind";
        public static final String SHARE_ADD_HOST = "/safe/device-to-host";
        public static final String SHARE_UNBIND_THIRD = "/safe/user-third-unbind";
        public static final String SHARE_HOST_STATUS = "/safe/get-device-host-status";
        public static final String SHARE_DELETE_INFO = "/safe/device-info-cancel";
        public static final String SHARE_UPDATE_VISITOR = "/safe/visitor-time-modify";
    }

    public static class App {
        /**
         * Relative path with no service or version segment.
         */
        public static final String GET_NEW_VERSION = "/get-new-version"; //检查新版本
        public static final String COLLECT_USER_ERROR = "/safe/collect-user-error";//收集用户授权异常记录
    }

    /**
     * Unlike most other groups, these fields are not final. Any code can reassign them at runtime,
     * and every reader sees the new value.
     */
    public static class Account {
        //登录
        public static String USER_LOGIN_PHONE = "/user-login-phone";
        /**
         * Third-party counterpart of USER_LOGIN_PHONE.
         */
        public static String USER_LOGIN_THIRD = "/user-login-third";
        //登出
        public static String USER_LOGOUT = "/safe/logout";
        //用户信息
        public static String USER_INFO = "/user-info";
        //获取刷新token
        public static String REFRESH_TOKEN = "/refresh-token";
        //注册
        public static String USER_ENROLL_EMAIL = "/user-enroll-email";
        /**
         * USER_ENROLL_EMAIL, USER_ENROLL_THIRD and USER_ENROLL are separate paths, one per
         * registration route.
         */
        public static String USER_ENROLL_THIRD = "/user-enroll-third";
        public static String USER_ENROLL = "/user-enroll";
        //删除用户
        public static String USER_DELETE = "/safe/delete-user";
        //忘记密码
        public static String USER_FORGET_EMAIL_PASSWORD = "/user-forget-email-password";
        /**
         * Phone counterpart of USER_FORGET_EMAIL_PASSWORD.
         */
        public static String USER_FORGET_PHONE_PASSWORD = "/user-forget-phone-password";
        /**
         * Like GET_CT_KEY below, sits under "/cloud/" and ends in "-open", unlike the "/safe/"
         * account paths.
         */
        public static String GET_P6S_DEVID = "/cloud/p6sdevid-open";
        public static String GET_CT_KEY = "/cloud/key-open";

        //发送邮箱验证码
        public static String SEND_EMAIL = "/send-email";
        //发送短信验证码
        public static String SEND_SMS = "/send-sms";

        /**
         * Plain relative path.
         */
        public static String SIMPLE_SIGN = "/simple-sign";

        //登录验证
        public static String LOGIN_VERIFY = "/user-login";
        /**
         * Starts with ":" and a port, then a "#" fragment. It only forms a usable address when
         * appended straight after a bare host; placed after getUrl's prefix, the port would land
         * inside the path.
         */
        public static String IMAGE_CODE = ":2392/#/verify";

        //图片验证码
        public static String GET_IMAGE_CODE = "/get-image-code";

        //检查用户注册状态
        public static String USER_REGISTER_STATUS = "/safe/user-register-status";
        //第三方获取用户信息
        public static String GET_THIRD_PARTY_USER = "/get-third-party-user/4BED294759948BF1AF0F15AF3F09687C";
        //获取APP的banner
        public static String GET_HOME_BANNER_LIST = "/cloud/user/banner-list";
        /**
         * Same tail as GET_HOME_BANNER_LIST without the "/cloud" segment.
         */
        public static String GET_HOME_BANNER_LIST_UA = "/user/banner-list";

        /**
         * Plain relative path.
         */
        public static String GET_AREA_SERVER = "/area-server";

        /**
         * Already holds the same "/p6scloud-server" segment as ERP_INDEX_EU plus its own "/api/v1"
         * segment. It is a complete path under a root, not a suffix for ERP_API_PREFIX.
         */
        public static String PING_OPEN = "/p6scloud-server/api/v1/easy/ping-open";

        //erp获取验证码
        public static String GET_CODE = "/cloud/xphone-open";

        //获取区号
        public static String AREA_CODE = "/get-area-code";

        //获取国家列表
        public static String GET_COUNTRY_LIST = "/countries";

        /**
         * Listed under "/safe/" like the logout and delete paths.
         */
        public static String USER_MIGRATE = "/safe/user-migrate";
    }

    /**
     * Also not final, so these paths can be reassigned at runtime.
     */
    public static class Device {
        /**
         * Embeds the same literal as SN directly, so changing SN leaves this path as it is.
         */
        public static String GET_DEVICE_LIST = "/safe/get-device-list/4BED294759948BF1AF0F15AF3F09687C";    //获取设备列表


        /**
         * Removes one device; DEVICE_UNBIND below is the path for several.
         */
        public static String DEVICE_DELETE = "/safe/device-delete";    //删除设备
        /**
         * Sits under "/cloud/" while its neighbours sit under "/safe/".
         */
        public static String DEVICE_UPUSH_STATUS = "/cloud/updateSubscription";

        //修改设备信息
        public static String MODIFY_DEVICE = "/safe/modify-device";
        //修改设备别名
        public static String DEVICE_ALIAS = "/cloud/postAliasJson";
        //修改设备加密信息
        public static String DEVICE_ENCRYPT = "/safe/device-encrypt";
        //设备共享进入
        public static String DEVICE_SHARE_ENTER = "/safe/device-share-enter";

        //查询设备绑定人信息
        public static String QUERY_HOST = "/safe/get-host";
        //变更设备绑定人
        public static String ADD_TO_HOST = "/safe/add-to-host";
        //修改设备管理员
        public static String DEVICE_TO_TRANSFER = "/safe/device-to-transfer";
        //转移确认
        public static String DEVICE_CONFIRE_TRANSFER = "/safe/device-confire-transfer";
        //共享确认
        public static String DEVICE_CONFIRE_SHARE = "/safe/device-confire-share";

        //添加设备（属性）
        public static String DEVICE_ATTR5_ADD = "/safe/device-attribute-add";
        //修改设备（设备属性）
        public static String DEVICE_ATTR5_MODIFY = "/safe/device-attribute-modify";
        //删除一个设备（属性）
        public static String DEVICE_ATTR5_REMOVE = "/safe/device-attribute-delete";

        //绑定设备
        public static String DEVICE_BIND = "/safe/device-bind";
        /**
         * Listed beside DEVICE_BIND under "/safe/".
         */
        public static String DEVICE_ENCRYPT_ADD = "/safe/encrypt-to-host";
        //对设备进行排序（属性）
        public static String DEVICE_SORT = "/safe/device-sort";

        //删除多个设备列表
        public static String DEVICE_UNBIND = "/safe/device-unbind";

        /**
         * Plain "/safe/" path.
         */
        public static String ADD_DEVICE = "/safe/add-device";

        //查询设备前缀
        public static String DEVICE_PREFIX = "/did-prefix";

        //修改用户密码
        public static String DEVICE_PWD = "/safe/user-modify-password";

        /**
         * Plain "/safe/" path.
         */
        public static String DEVICE_RESET = "/safe/device-reset";


        /**
         * Plain "/safe/" path.
         */
        public static String LOSE_DEVICE = "/safe/lose-device";

        /**
         * Has no "/safe/" segment, unlike DEVICE_SPS and the subscription paths that follow.
         */
        public static String DEVICE_BOT_SUB = "/device-push-url";
        public static String DEVICE_SPS = "/safe/segment-push-url";
        /**
         * Add and cancel subscription share the "/safe/" segment. HttpError matches the cancel
         * path by substring to suppress its error messages.
         */
        public static String DEVICE_SUB_UPLOAD = "/safe/add-subscription";
        public static String DEVICE_SUB_CANCEL = "/safe/cancel-subscription";

        /**
         * Plain "/safe/" path.
         */
        public static String UPGRADE_NOTIFY = "/safe/upgrade-notify";

        //获取共享列表
        public static String GET_SHARE_LIST = "/safe/get-share-list";

        /**
         * Sits under "/cloud/" like DEVICE_UPUSH_STATUS.
         */
        public static String DEVICE_TMP_PWD = "/cloud/device-temp-passwd"; //获取临时密码
    }

    public static class Notice {
        /**
         * All notice paths sit under "/cloud/".
         */
        public static final String GET_NOTICE_INFO = "/cloud/get-notice-info";
        //获取是否开启通知
        public static final String GET_NOTICE_SWITCH = "/cloud/get-notice-switch";
        //设置是否开启通知
        public static final String SET_NOTICE_SWITCH = "/cloud/set-notice-switch";
        //删除消息
        public static final String DELETE_NOTICE = "/cloud/delete-notice";
        //设置是否已读
        public static final String READ_NOTICE = "/cloud/read-notice";
        //设置全部已读
        public static final String READ_ALL_NOTICE = "/cloud/read-all-notice";
    }

    public static class Traffic {
        /**
         * Slash-led path under "/safe/".
         */
        public static final String ORIENT_FLOW = "/safe/config";

        /**
         * Carries its own "/api/.../v1" segments, so it is a full path rather than a suffix for
         * ERP_API_PREFIX.
         */
        public static final String TRAFFIC_STORE_INDEX = "/api/mno/rs/shop/v1/index";
        /**
         * The three "/ZowellERP/" paths here share a leading segment that getUrl does not add.
         */
        public static final String COMMON_SIM_CARD = "/ZowellERP/tool/card-residual-flow";//通用卡查询


        /**
         * Same "/ZowellERP/" leading segment as COMMON_SIM_CARD.
         */
        public static final String BEI_WEI_CARD = "/ZowellERP/fengchao/card-info";//查询贝威卡流量信息
        /**
         * Same "/ZowellERP/" leading segment as COMMON_SIM_CARD.
         */
        public static final String BEI_WEI_CARD_CONFIG = "/ZowellERP/fengchao/config";
        /**
         * Same "/ZowellERP/" leading segment as COMMON_SIM_CARD.
         */
        public static final String BEI_WEI_FREE_ORDER = "/ZowellERP/fengchao/no-password-order";//贝威卡免密支付

        /**
         * Ends in ".json", as do XUN_BAO_CARD_PACKAGE and SIM_IS_UNBIND.
         */
        public static final String XUN_BAO_CARD = "/smartiot/api/v1/getCardInfoFast.json";//查询迅宝流量信息
        /**
         * Ends in ".json" like XUN_BAO_CARD.
         */
        public static final String XUN_BAO_CARD_PACKAGE = "/smartiot/api/v1/getCardPackage.json";
        /**
         * Same "/api/mno/rs/shop/v1" prefix as TRAFFIC_STORE_INDEX.
         */
        public static final String DEVICE_4G_REPORT = "/api/mno/rs/shop/v1/report";
        /**
         * Holds a "%s" placeholder and must be filled, for example with String.format, before use.
         * Sent as is, the placeholder would reach the server literally.
         */
        public static final String SIM_IS_UNBIND = "/auth-server/devicefeature/%s.json";

        /**
         * This path and the two below share the "/api/mno/rs/v1" segment, which lacks the "/shop"
         * part of TRAFFIC_STORE_INDEX.
         */
        public static final String CUSTOMER_BIND_DATA = "/api/mno/rs/v1/customer_bind_data";
        public static final String CUSTOMER_UNBIND_DATA = "/api/mno/rs/v1/customer_unbind_data";
        public static final String GET_IS_INSIDE_CARD = "/api/mno/rs/v1/get_is_inside_card";
    }
}
