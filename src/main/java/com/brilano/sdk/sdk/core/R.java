package com.brilano.sdk.sdk.core;

public final class R {
	
    private R() {
    }

    public static final class color {
    	
        public static final int brilano_color_40000000 = 0x7f06022f;
        public static final int brilano_color_73000000 = 0x7f060230;
        public static final int brilano_color_99000000 = 0x7f060231;
        public static final int brilano_color_999999 = 0x7f060232;
        public static final int brilano_color__confirm_dialog_continue = 0x7f060233;
        public static final int brilano_color_cccccc = 0x7f060234;
        public static final int brilano_color_confirm_dialog_line = 0x7f060235;
        public static final int brilano_color_cta_text = 0x7f060236;
        public static final int brilano_color_d9ffffff = 0x7f060237;
        public static final int brilano_color_ff000000 = 0x7f060238;
        public static final int brilano_color_red_packet_glod = 0x7f060239;
        public static final int brilano_color_red_packet_glod2 = 0x7f06023a;
        public static final int brilano_color_reload_button = 0x7f06023b;
        public static final int brilano_color_spread = 0x7f06023c;
        public static final int brilano_dailog_background_color = 0x7f06023d;
        public static final int brilano_splash_background_color = 0x7f06023e;
        public static final int brilano_splash_cta_color_single = 0x7f06023f;

        private color() {
        }
    }

    public static final class dimen {
    	
        public static final int brilano_myoffer_ad_choice_margin_bottom = 0x7f070254;
        public static final int brilano_myoffer_ad_choice_margin_right = 0x7f070255;
        public static final int brilano_myoffer_ad_choice_margin_right_media_view = 0x7f070256;
        public static final int brilano_myoffer_banner_ad_logo_height = 0x7f070257;
        public static final int brilano_myoffer_banner_ad_logo_height_l = 0x7f070258;
        public static final int brilano_myoffer_banner_ad_logo_height_s = 0x7f070259;
        public static final int brilano_myoffer_banner_ad_logo_height_xs = 0x7f07025a;
        public static final int brilano_myoffer_banner_ad_logo_width = 0x7f07025b;
        public static final int brilano_myoffer_banner_ad_logo_width_l = 0x7f07025c;
        public static final int brilano_myoffer_banner_ad_logo_width_s = 0x7f07025d;
        public static final int brilano_myoffer_banner_ad_logo_width_xs = 0x7f07025e;
        public static final int brilano_myoffer_half_screen_button_size = 0x7f07025f;
        public static final int brilano_myoffer_half_screen_desc_size_landscape = 0x7f070260;
        public static final int brilano_myoffer_half_screen_desc_size_portrait = 0x7f070261;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_left_right = 0x7f070262;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 0x7f070263;
        public static final int brilano_myoffer_half_screen_icon_size = 0x7f070264;
        public static final int brilano_myoffer_half_screen_title_size_landscape = 0x7f070265;
        public static final int brilano_myoffer_half_screen_title_size_portrait = 0x7f070266;
        public static final int brilano_myoffer_landscape_banner_cta_max_width = 0x7f070267;
        public static final int brilano_myoffer_landscape_banner_cta_padding_horizontal = 0x7f070268;
        public static final int brilano_myoffer_normal_ad_logo_height = 0x7f070269;
        public static final int brilano_myoffer_normal_ad_logo_width = 0x7f07026a;
        public static final int brilano_myoffer_panel_text_size_large = 0x7f07026b;
        public static final int brilano_myoffer_panel_text_size_middle = 0x7f07026c;
        public static final int brilano_myoffer_panel_text_size_small = 0x7f07026d;
        public static final int brilano_myoffer_splash_cta_height = 0x7f07026e;
        public static final int brilano_myoffer_splash_cta_padding_horizontal = 0x7f07026f;
        public static final int brilano_myoffer_splash_cta_padding_horizontal_v2 = 0x7f070270;
        public static final int brilano_myoffer_splash_cta_text_size = 0x7f070271;
        public static final int brilano_myoffer_spread_max_distance_large = 0x7f070272;
        public static final int brilano_myoffer_spread_max_distance_normal = 0x7f070273;
        public static final int brilano_myoffer_template_margin_bottom = 0x7f070274;
        public static final int brilano_myoffer_template_margin_white = 0x7f070275;

        private dimen() {
        }
    }

    public static final class drawable {
    	
        public static final int brilano_browser_close_icon = 0x7f080b5c;
        public static final int brilano_browser_left_icon = 0x7f080b5d;
        public static final int brilano_core_blue_corner_button_bg = 0x7f080b5e;
        public static final int brilano_core_icon_close = 0x7f080b5f;
        public static final int brilano_core_loading = 0x7f080b60;
        public static final int brilano_core_warn_icon = 0x7f080b61;
        public static final int brilano_interstitial_loading_default = 0x7f080b62;
        public static final int brilano_myoffer_ad_logo_default = 0x7f080b63;
        public static final int brilano_myoffer_arrow_down_v2 = 0x7f080b64;
        public static final int brilano_myoffer_base_close_icon = 0x7f080b65;
        public static final int brilano_myoffer_bg_banner = 0x7f080b66;
        public static final int brilano_myoffer_bg_banner_native = 0x7f080b67;
        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 0x7f080b68;
        public static final int brilano_myoffer_bg_circle_white = 0x7f080b69;
        public static final int brilano_myoffer_bg_feedback_button = 0x7f080b6a;
        public static final int brilano_myoffer_bg_shake_thumb_hint = 0x7f080b6b;
        public static final int brilano_myoffer_close_icon = 0x7f080b6c;
        public static final int brilano_myoffer_feedback_icon = 0x7f080b6d;
        public static final int brilano_myoffer_finger_white_v1 = 0x7f080b6e;
        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 0x7f080b6f;
        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 0x7f080b70;
        public static final int brilano_myoffer_invalid_button_shape = 0x7f080b71;
        public static final int brilano_myoffer_left_white_arrow = 0x7f080b72;
        public static final int brilano_myoffer_native_bg_desc = 0x7f080b73;
        public static final int brilano_myoffer_panel_textview_banner = 0x7f080b74;
        public static final int brilano_myoffer_shake_icon = 0x7f080b75;
        public static final int brilano_myoffer_splash_ad_label_bg = 0x7f080b76;
        public static final int brilano_myoffer_splash_bg_info = 0x7f080b77;
        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 0x7f080b78;
        public static final int brilano_myoffer_splash_bg_skip = 0x7f080b79;
        public static final int brilano_myoffer_video_mute_icon = 0x7f080b7a;
        public static final int brilano_myoffer_video_mute_v2 = 0x7f080b7b;
        public static final int brilano_myoffer_video_no_mute_v2 = 0x7f080b7c;
        public static final int brilano_player_view_placeholder_icon = 0x7f080b7d;

        private drawable() {
        }
    }

    public static final class id {
    	
        public static final int brilano_base_media_ad_close = 0x7f0a144e;
        public static final int brilano_base_media_view_content = 0x7f0a144f;
        public static final int brilano_gdpr_btn_area = 0x7f0a1450;
        public static final int brilano_interstitial_iv_loading = 0x7f0a1451;
        public static final int brilano_interstitial_tv_loading = 0x7f0a1452;
        public static final int brilano_ll_title_desc = 0x7f0a1453;
        public static final int brilano_myoffer_ad_lable = 0x7f0a1454;
        public static final int brilano_myoffer_ad_local_logo = 0x7f0a1455;
        public static final int brilano_myoffer_ad_logo = 0x7f0a1456;
        public static final int brilano_myoffer_ad_logo_container = 0x7f0a1457;
        public static final int brilano_myoffer_banner_ad_desc = 0x7f0a1458;
        public static final int brilano_myoffer_banner_ad_from = 0x7f0a1459;
        public static final int brilano_myoffer_banner_ad_install_btn = 0x7f0a145a;
        public static final int brilano_myoffer_banner_ad_logo_container = 0x7f0a145b;
        public static final int brilano_myoffer_banner_ad_title = 0x7f0a145c;
        public static final int brilano_myoffer_banner_center_line = 0x7f0a145d;
        public static final int brilano_myoffer_banner_center_line2 = 0x7f0a145e;
        public static final int brilano_myoffer_banner_close = 0x7f0a145f;
        public static final int brilano_myoffer_banner_desc = 0x7f0a1460;
        public static final int brilano_myoffer_banner_icon = 0x7f0a1461;
        public static final int brilano_myoffer_banner_icon_container = 0x7f0a1462;
        public static final int brilano_myoffer_banner_root = 0x7f0a1463;
        public static final int brilano_myoffer_banner_self_ad_logo = 0x7f0a1464;
        public static final int brilano_myoffer_banner_self_ad_logo_label = 0x7f0a1465;
        public static final int brilano_myoffer_banner_template_view = 0x7f0a1466;
        public static final int brilano_myoffer_banner_view_id = 0x7f0a1467;
        public static final int brilano_myoffer_btn_close_id = 0x7f0a1468;
        public static final int brilano_myoffer_btn_close_shade_id = 0x7f0a1469;
        public static final int brilano_myoffer_btn_mute_id = 0x7f0a146a;
        public static final int brilano_myoffer_button_group = 0x7f0a146b;
        public static final int brilano_myoffer_center_line1 = 0x7f0a146c;
        public static final int brilano_myoffer_center_line2 = 0x7f0a146d;
        public static final int brilano_myoffer_count_down_view_id = 0x7f0a146e;
        public static final int brilano_myoffer_feedback_ll_id = 0x7f0a146f;
        public static final int brilano_myoffer_fl_invalid_btn = 0x7f0a1470;
        public static final int brilano_myoffer_four_element_container = 0x7f0a1471;
        public static final int brilano_myoffer_four_element_container_subinfo = 0x7f0a1472;
        public static final int brilano_myoffer_function_manage = 0x7f0a1473;
        public static final int brilano_myoffer_guide2click_container = 0x7f0a1474;
        public static final int brilano_myoffer_guide2click_mask = 0x7f0a1475;
        public static final int brilano_myoffer_guide_to_click_finger = 0x7f0a1476;
        public static final int brilano_myoffer_include_4_element = 0x7f0a1477;
        public static final int brilano_myoffer_invalid_btn = 0x7f0a1478;
        public static final int brilano_myoffer_iv_banner_icon = 0x7f0a1479;
        public static final int brilano_myoffer_ll_ad_mute = 0x7f0a147a;
        public static final int brilano_myoffer_ll_title_desc_container = 0x7f0a147b;
        public static final int brilano_myoffer_ll_top_content = 0x7f0a147c;
        public static final int brilano_myoffer_main_resouce_container = 0x7f0a147d;
        public static final int brilano_myoffer_media_ad_bg_blur = 0x7f0a147e;
        public static final int brilano_myoffer_media_ad_container = 0x7f0a147f;
        public static final int brilano_myoffer_media_ad_cta = 0x7f0a1480;
        public static final int brilano_myoffer_media_ad_cta_container = 0x7f0a1481;
        public static final int brilano_myoffer_media_ad_icon = 0x7f0a1482;
        public static final int brilano_myoffer_media_ad_main_image = 0x7f0a1483;
        public static final int brilano_myoffer_media_ad_main_image_container = 0x7f0a1484;
        public static final int brilano_myoffer_panel_cta_layout = 0x7f0a1485;
        public static final int brilano_myoffer_panel_view_blank = 0x7f0a1486;
        public static final int brilano_myoffer_permission_manage = 0x7f0a1487;
        public static final int brilano_myoffer_player_view_cover_icon_id = 0x7f0a1488;
        public static final int brilano_myoffer_player_view_cover_img_id = 0x7f0a1489;
        public static final int brilano_myoffer_player_view_id = 0x7f0a148a;
        public static final int brilano_myoffer_player_view_progress_bar_id = 0x7f0a148b;
        public static final int brilano_myoffer_privacy_agreement = 0x7f0a148c;
        public static final int brilano_myoffer_publisher_name = 0x7f0a148d;
        public static final int brilano_myoffer_rl = 0x7f0a148e;
        public static final int brilano_myoffer_rl_root = 0x7f0a148f;
        public static final int brilano_myoffer_rl_title = 0x7f0a1490;
        public static final int brilano_myoffer_splash_ad_bottom_container = 0x7f0a1491;
        public static final int brilano_myoffer_splash_ad_content_image_area = 0x7f0a1492;
        public static final int brilano_myoffer_splash_ad_cta_layout = 0x7f0a1493;
        public static final int brilano_myoffer_splash_ad_lable = 0x7f0a1494;
        public static final int brilano_myoffer_splash_ad_lable_area = 0x7f0a1495;
        public static final int brilano_myoffer_splash_ad_title = 0x7f0a1496;
        public static final int brilano_myoffer_splash_bg = 0x7f0a1497;
        public static final int brilano_myoffer_splash_desc = 0x7f0a1498;
        public static final int brilano_myoffer_splash_icon = 0x7f0a1499;
        public static final int brilano_myoffer_splash_skip = 0x7f0a149a;
        public static final int brilano_myoffer_splash_skip_area = 0x7f0a149b;
        public static final int brilano_myoffer_splash_skip_shade_area = 0x7f0a149c;
        public static final int brilano_myoffer_template_bg_desc = 0x7f0a149d;
        public static final int brilano_myoffer_title_desc = 0x7f0a149e;
        public static final int brilano_myoffer_tv_banner_desc = 0x7f0a149f;
        public static final int brilano_myoffer_tv_banner_title = 0x7f0a14a0;
        public static final int brilano_myoffer_tv_reward_tip = 0x7f0a14a1;
        public static final int brilano_myoffer_version_name = 0x7f0a14a2;
        public static final int brilano_myoffer_wave_anim_image = 0x7f0a14a3;
        public static final int brilano_myoffer_wave_anim_image2 = 0x7f0a14a4;
        public static final int brilano_policy_agree_view = 0x7f0a14a5;
        public static final int brilano_policy_content_view = 0x7f0a14a6;
        public static final int brilano_policy_loading_view = 0x7f0a14a7;
        public static final int brilano_policy_reject_view = 0x7f0a14a8;
        public static final int brilano_policy_webview_area = 0x7f0a14a9;
        public static final int brilano_tips = 0x7f0a14aa;
        public static final int brilano_tips_area = 0x7f0a14ab;
        public static final int brilano_web_load_fail_refresh = 0x7f0a14ac;

        private id() {
        }
    }

    public static final class layout {
    	
        public static final int brilano_base_myoffer_media_ad_view = 0x7f0d0603;
        public static final int brilano_interstitial_loading_layout = 0x7f0d0604;
        public static final int brilano_myoffer_banner_ad_layout_template = 0x7f0d0605;
        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 0x7f0d0606;
        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 0x7f0d0607;
        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 0x7f0d0608;
        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 0x7f0d0609;
        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 0x7f0d060a;
        public static final int brilano_myoffer_feedback_button = 0x7f0d060b;
        public static final int brilano_myoffer_half_screen_empty_info = 0x7f0d060c;
        public static final int brilano_myoffer_half_screen_horizontal = 0x7f0d060d;
        public static final int brilano_myoffer_half_screen_vertical = 0x7f0d060e;
        public static final int brilano_myoffer_include_4_element = 0x7f0d060f;
        public static final int brilano_myoffer_include_4_element_banner = 0x7f0d0610;
        public static final int brilano_myoffer_include_4_element_with_feedback = 0x7f0d0611;
        public static final int brilano_myoffer_include_guide2click_container = 0x7f0d0612;
        public static final int brilano_myoffer_include_guide2click_mask = 0x7f0d0613;
        public static final int brilano_myoffer_include_invalid_button = 0x7f0d0614;
        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 0x7f0d0615;
        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 0x7f0d0616;
        public static final int brilano_myoffer_media_ad_view = 0x7f0d0617;
        public static final int brilano_myoffer_panel_view_bottom_banner = 0x7f0d0618;
        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 0x7f0d0619;
        public static final int brilano_myoffer_panel_view_empty_info = 0x7f0d061a;
        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 0x7f0d061b;
        public static final int brilano_myoffer_panel_view_endcard_landscape = 0x7f0d061c;
        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 0x7f0d061d;
        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 0x7f0d061e;
        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 0x7f0d061f;
        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 0x7f0d0620;
        public static final int brilano_myoffer_panel_view_horizontal = 0x7f0d0621;
        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 0x7f0d0622;
        public static final int brilano_myoffer_panel_view_letter = 0x7f0d0623;
        public static final int brilano_myoffer_panel_view_vertical = 0x7f0d0624;
        public static final int brilano_myoffer_panel_view_vertical_without_icon = 0x7f0d0625;
        public static final int brilano_myoffer_simple_guide_to_click_cta = 0x7f0d0626;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 0x7f0d0627;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 0x7f0d0628;
        public static final int brilano_myoffer_template_left_image = 0x7f0d0629;
        public static final int brilano_myoffer_template_left_text = 0x7f0d062a;
        public static final int brilano_myoffer_template_text_float = 0x7f0d062b;
        public static final int brilano_myoffer_template_top_image = 0x7f0d062c;
        public static final int brilano_myoffer_template_top_text = 0x7f0d062d;
        public static final int brilano_myoffer_thirdparty_full_screen = 0x7f0d062e;
        public static final int brilano_privace_policy_layout = 0x7f0d062f;
        public static final int brilano_web_load_fail_refresh = 0x7f0d0630;

        private layout() {
        }
    }

    public static final class string {
        public static final int brilano_adx_sdk_check_tips_confirm = 0x7f121163;
        public static final int brilano_adx_sdk_check_tips_miss_adapter = 0x7f121164;
        public static final int brilano_adx_sdk_check_tips_miss_sdk = 0x7f121165;
        public static final int brilano_adx_sdk_check_tips_title = 0x7f121166;
        public static final int brilano_basead_ad_text = 0x7f121167;
        public static final int brilano_basead_click_empty = 0x7f121168;
        public static final int brilano_click_to_get_reward = 0x7f121169;
        public static final int brilano_interstitial_text_loading_default = 0x7f12116a;
        public static final int brilano_interstitial_text_next_play = 0x7f12116b;
        public static final int brilano_location_allow = 0x7f12116c;
        public static final int brilano_location_ask_title = 0x7f12116d;
        public static final int brilano_location_deny = 0x7f12116e;
        public static final int brilano_myoffer_cta_install_now = 0x7f12116f;
        public static final int brilano_myoffer_cta_learn_more = 0x7f121170;
        public static final int brilano_myoffer_intercept_web_file_download = 0x7f121171;
        public static final int brilano_myoffer_panel_funtion = 0x7f121172;
        public static final int brilano_myoffer_panel_permission = 0x7f121173;
        public static final int brilano_myoffer_panel_privacy = 0x7f121174;
        public static final int brilano_myoffer_panel_version = 0x7f121175;
        public static final int brilano_myoffer_shake_full_title = 0x7f121176;
        public static final int brilano_myoffer_shake_full_title_download_type = 0x7f121177;
        public static final int brilano_myoffer_splash_skip_text = 0x7f121178;
        public static final int brilano_reward_in_close = 0x7f121179;
        public static final int brilano_reward_none_for_click = 0x7f12117a;
        public static final int brilano_splash_ad_container_error = 0x7f12117b;
        public static final int brilano_splash_mix_inter_will_close = 0x7f12117c;
        public static final int brilano_web_download_file_cancel = 0x7f12117d;
        public static final int brilano_web_download_file_confirm = 0x7f12117e;
        public static final int brilano_web_download_file_confirm_title = 0x7f12117f;
        public static final int brilano_web_land_page_dialog_stay = 0x7f121180;
        public static final int brilano_web_land_page_dialog_title = 0x7f121181;
        public static final int brilano_web_land_page_dialog_yes = 0x7f121182;
        public static final int brilano_web_load_fail_hint = 0x7f121183;
        public static final int brilano_web_load_fail_refresh = 0x7f121184;

        private string() {
        }
    }

    public static final class style {
        public static final int brilano_myoffer_banner_privacy_text_style = 0x7f130345;
        public static final int brilano_myoffer_half_screen = 0x7f130346;
        public static final int brilano_myoffer_half_screen_fit_by_o = 0x7f130347;
        public static final int brilano_myoffer_single_line = 0x7f130348;
        public static final int brilano_myoffer_single_line_nofontpadding = 0x7f130349;
        public static final int brilano_style_full_screen_translucent_dialog = 0x7f13034a;
        public static final int brilano_system_dialog = 0x7f13034b;

        private style() {
        }
    }
}
