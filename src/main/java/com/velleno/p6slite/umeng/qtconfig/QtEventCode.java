/*
 * Holds the event-code strings passed as the event id to QtTrackAgent.onEventObject and to
 * QTExposureData. The SDK reports the string value, not the constant name. Constants are grouped
 * by page under banner comments, and most come in pairs whose values end in _clk for taps and _exp
 * for exposures. Nothing checks that the values are unique, so a new constant needs a value not
 * already used here; two constants with the same value cannot be told apart in reports.
 */
package com.velleno.p6slite.umeng.qtconfig;

/**
 * QT 事件编码
 */
public class QtEventCode {

    /******************************************************** 首页 ********************************************************/
    /**
     * 首页顶部点击
     */
    public static final String EVENT_HOME_TOP_CLK = "home_top_clk";
    /**
     * 首页顶部曝光
     */
    public static final String EVENT_HOME_TOP_EXPOSURE = "home_top_exposure";

    /**
     * 通用弹框事件
     */
    public static final String COMMON_EVENT_POPUP_CLK = "popup_clk";
    /**
     * Without a suffix, this popup code differs from its click and exposure neighbours only by the
     * missing ending, so keep all three when changing the popup family.
     */
    public static final String COMMON_EVENT_POPUP = "popup";
    /**
     * Exposure partner of the popup click code; the prefix is shared, so rename the whole family
     * together.
     */
    public static final String COMMON_EVENT_POPUP_EXP = "popup_exp";

    /**
     * 首页-banner位点击事件
     */
    public static final String EVENT_HOME_BANNER_CLK = "home_banner_clk";

    /**
     * 首页-banner位曝光事件
     */
    public static final String EVENT_HOME_BANNER_EXP = "home_banner_exp";

    /**
     * 首页-设备列表底部点击事件
     */
    public static final String EVENT_HOME_DEVICE_BOTTOM_CLK = "home_device_bottom_clk";
    /**
     * 首页-设备列表顶部点击事件
     */
    public static final String EVENT_HOME_DEVICE_UP_CLK = "home_device_up_clk";
    /**
     * 首页-设备列表解绑设备曝光事件
     */
    public static final String EVENT_HOME_DEVICE_DELETE_DEVICE_EXP = "home_device_delete_device_exp";
    /**
     * 首页-设备列表曝光事件
     */
    public static final String EVENT_HOME_DEVICE_EXP = "home_device_exp";
    /**
     * 首页-设备列表相册位曝光事件
     */
    public static final String EVENT_HOME_DEVICE_PHOTO_ALBUM_EXP = "home_device_photo_album_exp";
    /**
     * 首页-设备列表预览部分点击事件
     */
    public static final String EVENT_HOME_DEVICE_PRE_CLK = "home_device_pre_clk";
    /**
     * 首页-设备列表wifi设置曝光事件
     */
    public static final String EVENT_HOME_DEVICE_WIFI_SET_EXP = "home_device_wifi_set_exp";
    /**
     * 首页中间添加按钮点击事件
     */
    public static final String EVENT_HOME_MIDDLE_ADD_CLK = "home_middle_add_clk";
    /**
     * 首页中间添加曝光事件
     */
    public static final String EVENT_HOME_MIDDLE_ADD_EXP = "home_middle_add_exp";
    /**
     * 首页教育页点击事件
     */
    public static final String EVENT_HOME_TEACH_CLK = "home_teach_clk";
    /**
     * 首页教育页曝光事件
     */
    public static final String EVENT_HOME_TEACH_EXP = "home_teach_exp";
    /**
     * 首页广告业务上报
     */
    public static final String EVENT_ADS_CLK = "home_ads_clk";

    /**
     * 首页广告业务上报（添加成功）
     */
    public static final String EVENT_ADS_SUCCEED_CLK = "home_ads_succeed_clk";
    /**
     * 首页广告业务上报（beginner tutorial）
     */
    public static final String EVENT_ADS_BEGINNER_TUTORIAL = "home_ads_beginner_tutorial";
    /**
     * 首页广告业务上报（wifi 添加）
     */
    public static final String EVENT_ADS_WIFI_ADD_CLK = "home_ads_wifi_add_clk";

    /******************************************************** 设备管理 ********************************************************/
    /**
     * 设备管理点击事件
     */
    public static final String EVENT_DEVICE_SETTING_CLK = "device_setting_clk";


    /******************************************************** 云服务 ********************************************************/
    /**
     * 云存储、云消息的管理与设置事件
     */
    public static final String EVENT_CS_CS_MANAGEMENT_RENEW_CLK = "cs_cs_management_renew_clk";
    /**
     * Exposure partner of the renew click above. The cs and cm families differ only in their
     * second segment, so a code added to one usually needs a matching code in the other.
     */
    public static final String EVENT_CS_CS_MANAGEMENT_RENEW_EXP = "cs_cs_management_renew_exp";
    /**
     * cm counterpart of the cs renew click, with the same segment layout after the second word.
     */
    public static final String EVENT_CS_CM_MANAGEMENT_RENEW_CLK = "cs_cm_management_renew_clk";
    public static final String EVENT_CS_CM_MANAGEMENT_RENEW_EXP = "cs_cm_management_renew_exp";
    /**
     * Has no cm twin, unlike the renew and mid-button codes around it.
     */
    public static final String EVENT_CS_CS_MANAGEMENT_SWITCH_CLK = "cs_cs_management_switch_clk";
    /**
     * Paired with the cm mid-button code on the next line; the two values differ in one segment
     * only.
     */
    public static final String EVENT_CS_CS_MANAGEMENT_MID_BUTTON_CLK = "cs_cs_management_mid_button_clk";
    public static final String EVENT_CS_CM_MANAGEMENT_MID_BUTTON_CLK = "cs_cm_management_mid_button_clk";
    /**
     * The activated-setting codes follow the pattern cs_<family>_activated_setting_<target>_clk,
     * so the target segment tells them apart.
     */
    public static final String EVENT_CS_CS_ACTIVATED_SETTING_CLK = "cs_cs_activated_setting_clk";
    public static final String EVENT_CS_CM_ACTIVATED_SETTING_CLK = "cs_cm_activated_setting_clk";
    /**
     * Only the cs family has a switch variant of the activated-setting click.
     */
    public static final String EVENT_CS_CS_ACTIVATED_SETTING_SWITCH_CLK = "cs_cs_activated_setting_switch_clk";
    public static final String EVENT_CS_CS_ACTIVATED_SETTING_BUTTON_CLK = "cs_cs_activated_setting_button_clk";
    public static final String EVENT_CS_CM_ACTIVATED_SETTING_BUTTON_CLK = "cs_cm_activated_setting_button_clk";
    /**
     * The constant name says UNACTIVATED but the reported value says noactivated; reports and
     * dashboards see only the value.
     */
    public static final String EVENT_CS_CS_UNACTIVATED_CLK = "cs_cs_noactivated_clk";
    /**
     * Activated counterpart of the code above; the value keeps the shorter activated spelling.
     */
    public static final String EVENT_CS_CS_ACTIVATED_CLK = "cs_cs_activated_clk";
    /**
     * Exposure codes for the combo page exist for both cs and cm, but in this group only cm has a
     * matching combo click code.
     */
    public static final String EVENT_CS_CS_COMBO_PG_EXP = "cs_cs_combo_pg_exp";
    public static final String EVENT_CS_CM_COMBO_PG_EXP = "cs_cm_combo_pg_exp";
    /**
     * Click partner of the cm combo page exposure above.
     */
    public static final String EVENT_CS_CM_COMBO_CLK = "cs_cm_combo_clk";
    public static final String EVENT_CS_CM_ACTIVATED_CLK = "cs_cm_activated_clk";
    /**
     * Same noactivated spelling as the cs version, so both families use one pattern in their
     * reported values.
     */
    public static final String EVENT_CS_CM_NOACTIVATED_CLK = "cs_cm_noactivated_clk";
    /**
     * Its value starts with cloud_service rather than cs, so a filter on the cs_ prefix will not
     * match it.
     */
    public static final String EVENT_CLOUD_SERVICE_CLOUD_STORAGE_COMBO_CLK = "cloud_service_cloud_storage_combo_clk";


    /******************************************************** 视频设备 ********************************************************/
    /**
     * 视频设备--预览、回放与设置
     */
    public static final String EVENT_DP_CS_CLK = "dp_cs_clk";
    /**
     * Exposure partner of the dp_cs click code above.
     */
    public static final String EVENT_DP_CS_EXP = "dp_cs_exp";
    /**
     * Sent by PlaybackEventUtil.playbackTopClickEvent with optional button_name and repay_type
     * keys.
     */
    public static final String EVENT_REPLAY_TOP_CLK = "replay_top_clk";
    /**
     * Both PlaybackEventUtil.replayTopExpEvent and customReplayTopExpEvent send this value, so
     * view-bound and immediate reports share one id.
     */
    public static final String EVENT_REPLAY_TOP_EXP = "replay_top_exp";
    /**
     * Sent by PlaybackEventUtil.playbackCardCsClickEvent with a button_name key.
     */
    public static final String EVENT_REPLAY_CARD_CS_CLK = "replay_card_cs_clk";
    /**
     * Used by both card-replay exposure methods in PlaybackEventUtil, with the fixed exposure name
     * set there.
     */
    public static final String EVENT_REPLAY_CARD_CS_EXP = "replay_card_cs_exp";
    /**
     * Sent by PlaybackEventUtil.playbackObsCsClickEvent with a button_name key.
     */
    public static final String EVENT_REPLAY_CLOUD_CS_CLK = "replay_cloud_cs_clk";
    /**
     * Used by both cloud-replay exposure methods in PlaybackEventUtil; their maps match those sent
     * under the card code.
     */
    public static final String EVENT_REPLAY_CLOUD_CS_EXP = "replay_cloud_cs_exp";
    /**
     * Paired with the switch exposure code on the next line.
     */
    public static final String EVENT_CAMERA_SETTING_SWITCH_CLK = "camera_setting_switch_clk";
    public static final String EVENT_CAMERA_SETTING_SWITCH_EXP = "camera_setting_switch_exp";
    public static final String EVENT_CAMERA_SETTING_CONFIRM_CLK = "camera_setting_confirm_clk";
    /**
     * Click partner of the cs_ur exposure code below.
     */
    public static final String EVENT_CAMERA_SETTING_CS_UR_CLK = "camera_setting_cs_ur_clk";
    public static final String EVENT_CAMERA_SETTING_CS_UR_EXP = "camera_setting_cs_ur_exp";
    /**
     * Sent by PlaybackEventUtil.playbackCsHoverClickEvent, though its value sits under the card
     * prefix.
     */
    public static final String EVENT_REPLAY_CARD_HOVER_CLK = "replay_card_hover_clk";
    /**
     * Used by both hover exposure methods in PlaybackEventUtil with the fixed hover exposure name.
     */
    public static final String EVENT_REPLAY_CARD_HOVER_EXP = "replay_card_hover_exp";


    /******************************************************** 消息 ********************************************************/
    /**
     * 消息页右上角按钮点击
     */
    public static final String EVENT_MESSAGES_UPPER_RIGHT_BUTTON_CLK = "messages_upper_right_button_clk";
    /**
     * 消息页右上角 AI 搜索按钮曝光
     */
    public static final String EVENT_MESSAGES_UPPER_RIGHT_BUTTON_AI_SEA_EXP = "messages_upper_right_button_ai_sea_exp";
    /**
     * 消息页下方设备列表曝光
     */
    public static final String EVENT_MESSAGES_BELOW_DEVICE_EXP = "messages_below_device_exp";
    /**
     * 消息页下方设备列表点击
     */
    public static final String EVENT_MESSAGES_BELOW_DEVICE_CLK = "messages_below_device_clk";
    /**
     * 设备消息页预览下方曝光
     */
    public static final String EVENT_MESSAGES_DEVICE_PREVIEW_BELOW_EXP = "messages_device_preview_below_exp";
    /**
     * 设备消息页预览下方点击
     */
    public static final String EVENT_MESSAGES_DEVICE_PREVIEW_BELOW_CLK = "messages_device_preview_below_clk";
    /**
     * 设备消息页预览下方 AI 曝光
     */
    public static final String EVENT_MESSAGES_DEVICE_PREVIEW_BELOW_CLOUD_AI_EXP = "messages_device_preview_below_cloud_ai_exp";
    /**
     * 设备消息页云服务点击、曝光
     */
    public static final String EVENT_MESSAGES_DEVICE_CS_CLK = "messages_device_cs_clk";
    /**
     * Exposure partner of the device cloud-service click above.
     */
    public static final String EVENT_MESSAGES_DEVICE_CS_EXP = "messages_device_cs_exp";
    /**
     * 设备消息页列表推广点击、曝光
     */
    public static final String EVENT_MESSAGES_DEVICE_LIST_PROMOTION_CLK = "messages_device_list_promotion_clk";
    /**
     * Exposure partner of the list promotion click above.
     */
    public static final String EVENT_MESSAGES_DEVICE_LIST_PROMOTION_EXP = "messages_device_list_promotion_exp";
    /**
     * 设备消息页弹框点击、曝光
     */
    public static final String EVENT_MESSAGES_DEVICE_POPUP_CLK = "messages_device_popup_clk";
    /**
     * Exposure partner of the device popup click above; it is separate from the common popup codes
     * at the top.
     */
    public static final String EVENT_MESSAGES_DEVICE_POPUP_EXP = "messages_device_popup_exp";
    /**
     * 搜索栏文字搜索按钮曝光事件
     */
    public static final String EVENT_MESSAGES_CLOUD_AI_TEXT_SEARCH_BUTTON_EXP = "messages_cloud_ai_text_search_button_exp";
    /**
     * 点击搜索栏文字搜索按钮
     */
    public static final String EVENT_MESSAGES_CLOUD_AI_TEXT_SEARCH_BUTTON_CLK = "messages_cloud_ai_text_search_button_clk";
    /**
     * AI 搜索提示框（我知道了按钮）点击
     */
    public static final String EVENT_MESSAGES_CLOUD_AI_KNOW_CLK = "messages_cloud_ai_know_clk";
    /**
     * AI 搜索提示框（我知道了按钮）曝光
     */
    public static final String EVENT_MESSAGES_CLOUD_AI_KNOW_EXP = "messages_cloud_ai_know_exp";
    /**
     * 设备消息页 AI 按钮点击上报
     */
    public static final String EVENT_MESS_DEV_CLOUD_AI_BUTTON_CLK = "mess_dev_cloud_ai_button_clk";
    /**
     * 设备消息页-搜索栏文字曝光
     */
    public static final String EVENT_MESS_DEV_CLOUD_AI_TEXT_SEARCH_BUTTON_EXP = "mess_dev_cloud_ai_text_search_button_exp";
    /**
     * 设备消息页-搜索栏文字点击上报
     */
    public static final String EVENT_MESS_DEV_CLOUD_AI_TEXT_SEARCH_BUTTON_CLK = "mess_dev_cloud_ai_text_search_button_clk";


    /******************************************************** AI 搜索 ********************************************************/
    /** AI 搜索预览点击事件 */
    public static final String EVENT_MESSAGES_CLOUD_AI_SEARCH_PRE_CLK = "messages_cloud_ai_search_pre_clk";
    /** AI 搜索预览曝光事件 */
    public static final String EVENT_MESSAGES_CLOUD_AI_SEARCH_PRE_EXP = "messages_cloud_ai_search_pre_exp";
    /** AI 搜索确定按钮点击事件 */
    public static final String EVENT_MESSAGES_CLOUD_AI_OKBUTTON_CLK = "messages_cloud_ai_okbutton_clk";


    /**
     * 广告
     */
    public static final String EVENT_AD_FILL_RESULT = "ad_fill_result";
    /**
     * The ad codes have no page prefix and mostly no _clk or _exp suffix; they follow init,
     * request, fill and show step names instead.
     */
    public static final String EVENT_AD_REQUEST_JUDGMENT = "ad_request_judgment";
    public static final String EVENT_AD_REQUEST_RESULT = "ad_request_result";
    public static final String EVENT_AD_SDK_INIT_RESULT = "ad_sdk_init_result";
    public static final String EVENT_AD_SDK_INIT_START = "ad_sdk_init_start";
    /**
     * This is the only ad code in the group without a non_std counterpart; it sits next to
     * ad_show_result.
     */
    public static final String EVENT_AD_SHOW = "ad_show";
    public static final String EVENT_AD_SHOW_RESULT = "ad_show_result";
    /**
     * The non_std group mirrors the standard ad codes by adding a prefix, except for the bare show
     * code.
     */
    public static final String EVENT_NON_STD_AD_FILL_RESULT = "non_std_ad_fill_result";
    public static final String EVENT_NON_STD_AD_REQUEST_JUDGMENT = "non_std_ad_request_judgment";
    public static final String EVENT_NON_STD_AD_REQUEST_RESULT = "non_std_ad_request_result";
    public static final String EVENT_NON_STD_AD_SDK_INIT_RESULT = "non_std_ad_sdk_init_result";
    public static final String EVENT_NON_STD_AD_SDK_INIT_START = "non_std_ad_sdk_init_start";
    public static final String EVENT_NON_STD_AD_SHOW_RESULT = "non_std_ad_show_result";


    /**
     * 我的页按钮点击
     */
    public static final String EVENT_MY_BUTTON_CLK = "my_button_clk";
    /**
     * 我的页按钮曝光
     */
    public static final String EVENT_MY_BUTTON_EXP = "my_button_exp";

    /**
     * 我的-云消息按钮点击
     */
    public static final String EVENT_MY_CLOUD_MESSAGE_BUTTON_CLK = "my_cloud_message_button_clk";

    /**
     * 我的-云存储点击
     */
    public static final String EVENT_MY_CLOUD_STORAGE_CLK = "my_cloud_storage_clk";

    /**
     * 登录、注册
     */
    public static final String EVENT_REGISTER_CLK = "register_clk";
    /**
     * Shares the login prefix with the forget-password code below, unlike register_clk.
     */
    public static final String EVENT_LOGIN_CLK = "login_clk";
    /**
     * Its value starts with login, matching the forget-password page code login_forget_pw_pg.
     */
    public static final String EVENT_LOGIN_FORGET_PW_CLK = "login_forget_pw_clk";


}
