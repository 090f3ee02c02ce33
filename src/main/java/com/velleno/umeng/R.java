package com.velleno.umeng;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int com_facebook_close = 2131231632;
        public static final int umeng_socialize_back_icon = 2131234040;
        public static final int umeng_socialize_btn_bg = 2131234041;
        public static final int umeng_socialize_copy = 2131234042;
        public static final int umeng_socialize_copyurl = 2131234043;
        public static final int umeng_socialize_delete = 2131234044;
        public static final int umeng_socialize_edit_bg = 2131234045;
        public static final int umeng_socialize_facebook = 2131234046;
        public static final int umeng_socialize_fav = 2131234047;
        public static final int umeng_socialize_fbmessage = 2131234048;
        public static final int umeng_socialize_menu_default = 2131234049;
        public static final int umeng_socialize_more = 2131234050;
        public static final int umeng_socialize_qq = 2131234051;
        public static final int umeng_socialize_qzone = 2131234052;
        public static final int umeng_socialize_share_music = 2131234053;
        public static final int umeng_socialize_share_video = 2131234054;
        public static final int umeng_socialize_share_web = 2131234055;
        public static final int umeng_socialize_wechat = 2131234057;
        public static final int umeng_socialize_wxcircle = 2131234058;

        private drawable() {
        }
    }

    public static final class id {
        public static final int com_facebook_fragment_container = 2131362993;
        public static final int com_facebook_login_activity_progress_bar = 2131362994;
        public static final int progress_bar_parent = 2131366317;
        public static final int root = 2131366700;
        public static final int socialize_image_view = 2131367195;
        public static final int socialize_text_view = 2131367196;
        public static final int umeng_back = 2131368279;
        public static final int umeng_del = 2131368280;
        public static final int umeng_image_edge = 2131368284;
        public static final int umeng_share_btn = 2131368285;
        public static final int umeng_share_icon = 2131368286;
        public static final int umeng_socialize_follow = 2131368287;
        public static final int umeng_socialize_follow_check = 2131368288;
        public static final int umeng_socialize_share_bottom_area = 2131368289;
        public static final int umeng_socialize_share_edittext = 2131368290;
        public static final int umeng_socialize_share_titlebar = 2131368291;
        public static final int umeng_socialize_share_word_num = 2131368292;
        public static final int umeng_socialize_titlebar = 2131368293;
        public static final int umeng_title = 2131368294;
        public static final int umeng_web_title = 2131368295;
        public static final int webView = 2131368448;

        private id() {
        }
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2131559012;
        public static final int com_facebook_login_fragment = 2131559013;
        public static final int socialize_share_menu_item = 2131559994;
        public static final int umeng_socialize_oauth_dialog = 2131560049;
        public static final int umeng_socialize_share = 2131560050;

        private layout() {
        }
    }

    public static final class string {
        public static final int com_facebook_dialogloginactivity_ok_button = 2131887328;
        public static final int com_facebook_image_download_unknown_error = 2131887329;
        public static final int com_facebook_internet_permission_error_message = 2131887330;
        public static final int com_facebook_internet_permission_error_title = 2131887331;
        public static final int com_facebook_like_button_liked = 2131887332;
        public static final int com_facebook_like_button_not_liked = 2131887333;
        public static final int com_facebook_loading = 2131887334;
        public static final int com_facebook_loginview_cancel_action = 2131887335;
        public static final int com_facebook_loginview_log_in_button = 2131887336;
        public static final int com_facebook_loginview_log_in_button_long = 2131887337;
        public static final int com_facebook_loginview_log_out_action = 2131887338;
        public static final int com_facebook_loginview_log_out_button = 2131887339;
        public static final int com_facebook_loginview_logged_in_as = 2131887340;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131887341;
        public static final int com_facebook_requesterror_password_changed = 2131887342;
        public static final int com_facebook_requesterror_permissions = 2131887343;
        public static final int com_facebook_requesterror_reconnect = 2131887344;
        public static final int com_facebook_send_button_text = 2131887345;
        public static final int com_facebook_share_button_text = 2131887346;
        public static final int com_facebook_tooltip_default = 2131887347;
        public static final int messenger_send_button_text = 2131889108;
        public static final int umeng_socialize_sharetodouban = 2131891404;
        public static final int umeng_socialize_sharetolinkin = 2131891405;
        public static final int umeng_socialize_sharetorenren = 2131891406;
        public static final int umeng_socialize_sharetosina = 2131891407;
        public static final int umeng_socialize_sharetotencent = 2131891408;
        public static final int umeng_socialize_sharetotwitter = 2131891409;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131952177;
        public static final int umeng_socialize_popup_dialog = 2131952485;

        private style() {
        }
    }
}
