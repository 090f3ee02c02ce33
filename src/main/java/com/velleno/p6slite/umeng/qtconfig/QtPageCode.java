package com.velleno.p6slite.umeng.qtconfig;

/**
 * QT 页面编码
 */
public class QtPageCode {

    /******************************************************** 首页 ********************************************************/
    /**
     * 首页
     */
    public static final String CODE_HOME_PG = "home_pg";
    /**
     * home-广告
     */
    public static final String CODE_ADS_PG = "home_ads_pg";
    /**
     * home-广告（wifi 添加中）
     */
    public static final String CODE_ADS_WIFI_ADDING_PG = "home_ads_wifi_adding_pg";
    /**
     * home-广告（添加成功）
     */
    public static final String CODE_ADS_SUCCEED_PG = "home_ads_succeed_pg";
    /**
     * home-广告（set camera 界面）
     */
    public static final String CODE_ADS_SET_CAMERA_PG = "home_ads_set_camera_pg";
    /**
     * home-广告（wifi 添加）
     */
    public static final String CODE_ADS_WIFI_ADD_PG = "home_ads_wifi_add_pg";
    /**
     * home-广告-beginner tutorial
     */
    public static final String CODE_ADS_BEGINNER_TUTORIAL_PG = "home_ads_beginner_tutorial_pg";

    /******************************************************** 消息 ********************************************************/
    /**
     * 消息列表页
     */
    public static final String CODE_MESSAGES_PG = "messages_pg";
    /**
     * 设备消息页
     */
    public static final String CODE_MESSAGES_DEVICE_PG = "messages_device_pg";
    /**
     * AI 搜索页
     */
    public static final String CODE_MESSAGES_CLOUD_AI_SEARCH_PG = "messages_cloud_ai_search_pg";


    /******************************************************** 我的 ********************************************************/
    /**
     * 我的
     */
    public static final String CODE_MY_PG = "my_pg";
    /**
     * 我的-云存储
     */
    public static final String CODE_MY_CLOUD_STORAGE_PG = "my_cloud_storage_pg";
    /**
     * 我的-云消息
     */
    public static final String CODE_MY_CLOUD_MESSAGE_PG = "my_cloud_message_pg";

    /******************************************************** 云中心 ********************************************************/
    /**
     * 云服务
     */
    public static final String CODE_CLOUD_SERVICE_PG = "cloud_service_pg";
    /**
     * 云服务-云存储
     */
    public static final String CODE_CLOUD_SERVICE_CLOUD_STORAGE_PG = "cloud_service_cloud_storage_pg";
    /**
     * 云服务-云消息
     */
    public static final String CODE_CLOUD_SERVICE_CLOUD_MESSAGE_PG = "cloud_service_cloud_message_pg";

    /******************************************************** 云存储 ********************************************************/
    /**
     * 云存储设置页
     */
    public static final String CODE_CLOUD_STORAGE_SETTING_PG = "cloud_storage_setting_pg";
    /**
     * 云存储服务管理
     */
    public static final String CODE_CLOUD_STORAGE_MANAGEMENT_PG = "cloud_storage_management_pg";

    /******************************************************** 云消息 ********************************************************/
    /**
     * 云消息设置页
     */
    public static final String CODE_CLOUD_MESSAGE_SETTING_PG = "cloud_message_setting_pg";

    /**
     * 云消息服务管理
     */
    public static final String CODE_CLOUD_MESSAGE_MANAGEMENT_PG = "cloud_message_management_pg";

    /******************************************************** 账户 ********************************************************/
    /**
     * 登录页
     */
    public static final String CODE_LOGIN_PG = "login_pg";

    /******************************************************** 注册 ********************************************************/
    /**
     * 注册页
     */
    public static final String CODE_REGISTER_PG = "register_pg";
    /**
     * 注册下一步页
     */
    public static final String CODE_REGISTER_NEXT_PG = "register_next_pg";
    /**
     * 验证码
     */
    public static final String CODE_VERIFICATION_CODE_PG = "login_verification_code_pg";
    /**
     * 忘记密码
     */
    public static final String CODE_LOGIN_FORGET_PW_PG = "login_forget_pw_pg";


    /******************************************************** 设备 ********************************************************/
    /**
     * 设备预览
     */
    public static final String CODE_DEVICE_PREVIEW_PG = "device_preview_pg";
    /**
     * 设备管理
     */
    public static final String CODE_DEVICE_SETTING_PG = "device_setting_pg";


    /******************************************************** 视频设备 ********************************************************/
    /**
     * 视频设备：视频回放
     */
    public static final String CODE_REPLAY_PG = "replay_pg";
    /**
     * 视频设备：设置page
     */
    public static final String CODE_CAMERA_SETTING_PG = "camera_setting_pg";

}
