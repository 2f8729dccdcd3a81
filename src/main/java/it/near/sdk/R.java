package it.near.sdk;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772300;
        public static final int circleCrop = 2130772241;
        public static final int colorScheme = 2130772301;
        public static final int imageAspectRatio = 2130772240;
        public static final int imageAspectRatioAdjust = 2130772239;
        public static final int scopeUris = 2130772302;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131689594;
        public static final int common_google_signin_btn_text_dark_default = 2131689496;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689497;
        public static final int common_google_signin_btn_text_dark_focused = 2131689498;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689499;
        public static final int common_google_signin_btn_text_light = 2131689595;
        public static final int common_google_signin_btn_text_light_default = 2131689500;
        public static final int common_google_signin_btn_text_light_disabled = 2131689501;
        public static final int common_google_signin_btn_text_light_focused = 2131689502;
        public static final int common_google_signin_btn_text_light_pressed = 2131689503;
        public static final int common_google_signin_btn_tint = 2131689596;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837668;
        public static final int common_google_signin_btn_icon_dark = 2130837669;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837670;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837671;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837672;
        public static final int common_google_signin_btn_icon_disabled = 2130837673;
        public static final int common_google_signin_btn_icon_light = 2130837674;
        public static final int common_google_signin_btn_icon_light_focused = 2130837675;
        public static final int common_google_signin_btn_icon_light_normal = 2130837676;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837677;
        public static final int common_google_signin_btn_text_dark = 2130837678;
        public static final int common_google_signin_btn_text_dark_focused = 2130837679;
        public static final int common_google_signin_btn_text_dark_normal = 2130837680;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837681;
        public static final int common_google_signin_btn_text_disabled = 2130837682;
        public static final int common_google_signin_btn_text_light = 2130837683;
        public static final int common_google_signin_btn_text_light_focused = 2130837684;
        public static final int common_google_signin_btn_text_light_normal = 2130837685;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837686;
        public static final int googleg_disabled_color_18 = 2130837706;
        public static final int googleg_standard_color_18 = 2130837707;
        public static final int icon_geo_default_24dp;
        public static final int icon_push_default_24dp;

        static {
            icon_geo_default_24dp = 2130837714;
            icon_push_default_24dp = 2130837715;
        }
    }

    public static final class id {
        public static final int adjust_height = 2131755073;
        public static final int adjust_width = 2131755074;
        public static final int auto = 2131755053;
        public static final int dark = 2131755086;
        public static final int icon_only = 2131755083;
        public static final int light = 2131755087;
        public static final int none = 2131755031;
        public static final int standard = 2131755084;
        public static final int wide = 2131755085;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623942;
    }

    public static final class string {
        public static final int API_BASE_URL;
        public static final int common_google_play_services_enable_button = 2131361811;
        public static final int common_google_play_services_enable_text = 2131361812;
        public static final int common_google_play_services_enable_title = 2131361813;
        public static final int common_google_play_services_install_button = 2131361814;
        public static final int common_google_play_services_install_text = 2131361815;
        public static final int common_google_play_services_install_title = 2131361816;
        public static final int common_google_play_services_notification_ticker = 2131361817;
        public static final int common_google_play_services_unknown_issue = 2131361818;
        public static final int common_google_play_services_unsupported_text = 2131361819;
        public static final int common_google_play_services_update_button = 2131361820;
        public static final int common_google_play_services_update_text = 2131361821;
        public static final int common_google_play_services_update_title = 2131361822;
        public static final int common_google_play_services_updating_text = 2131361823;
        public static final int common_google_play_services_wear_update_text = 2131361824;
        public static final int common_open_on_phone = 2131361825;
        public static final int common_signin_button_text = 2131361826;
        public static final int common_signin_button_text_long = 2131361827;
        public static final int geofence_transition_dwell;
        public static final int geofence_transition_entered;
        public static final int geofence_transition_exited;
        public static final int geofence_transition_invalid_type;
        public static final int unknown_geofence_transition;

        static {
            API_BASE_URL = 2131362079;
            geofence_transition_dwell = 2131362111;
            geofence_transition_entered = 2131362112;
            geofence_transition_exited = 2131362113;
            geofence_transition_invalid_type = 2131362114;
            unknown_geofence_transition = 2131362172;
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }
}
