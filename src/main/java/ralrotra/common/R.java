package ralrotra.common;

public final class R {
	public static final class attr {
		public static final int ambientEnabled = 2130772258;
		public static final int btnNext = 2130772363;
		public static final int btnPrev = 2130772362;
		public static final int buttonSize = 2130772300;
		public static final int cameraBearing = 2130772243;
		public static final int cameraMaxZoomPreference = 2130772260;
		public static final int cameraMinZoomPreference = 2130772259;
		public static final int cameraTargetLat = 2130772244;
		public static final int cameraTargetLng = 2130772245;
		public static final int cameraTilt = 2130772246;
		public static final int cameraZoom = 2130772247;
		public static final int circleCrop = 2130772241;
		public static final int colorScheme = 2130772301;
		public static final int imageAspectRatio = 2130772240;
		public static final int imageAspectRatioAdjust = 2130772239;
		public static final int latLngBoundsNorthEastLatitude = 2130772263;
		public static final int latLngBoundsNorthEastLongitude = 2130772264;
		public static final int latLngBoundsSouthWestLatitude = 2130772261;
		public static final int latLngBoundsSouthWestLongitude = 2130772262;
		public static final int liteMode = 2130772248;
		public static final int mapType = 2130772242;
		public static final int scopeUris = 2130772302;
		public static final int uiCompass = 2130772249;
		public static final int uiMapToolbar = 2130772257;
		public static final int uiRotateGestures = 2130772250;
		public static final int uiScrollGestures = 2130772251;
		public static final int uiTiltGestures = 2130772252;
		public static final int uiZoomControls = 2130772253;
		public static final int uiZoomGestures = 2130772254;
		public static final int useViewLifecycle = 2130772255;
		public static final int zOrderOnTop = 2130772256;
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
		public static final int divider_grey = 2131689524;
		public static final int grey_back = 2131689527;
		public static final int grey_background = 2131689528;
		public static final int neutral = 2131689545;
		public static final int transparent_black = 2131689572;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131427371;
		public static final int activity_vertical_margin = 2131427429;
	}

	public static final class drawable {
		public static final int az_next = 2130837610;
		public static final int az_next_over = 2130837611;
		public static final int border_radius = 2130837615;
		public static final int btn_next_states = 2130837628;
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
		public static final int qr_border_radius = 2130837795;
	}

	public static final class id {
		public static final int adjust_height = 2131755073;
		public static final int adjust_width = 2131755074;
		public static final int auto = 2131755053;
		public static final int auxiliary_fields = 2131755408;
		public static final int back = 2131755418;
		public static final int bkg = 2131755154;
		public static final int border = 2131755419;
		public static final int btn_flip = 2131755413;
		public static final int btn_flip_back = 2131755420;
		public static final int company_label = 2131755388;
		public static final int company_logo = 2131755387;
		public static final int container = 2131755144;
		public static final int dark = 2131755086;
		public static final int front = 2131755385;
		public static final int header_field_key = 2131755390;
		public static final int header_field_value = 2131755391;
		public static final int hybrid = 2131755075;
		public static final int icon_only = 2131755083;
		public static final int layout_header = 2131755389;
		public static final int layout_pdf417 = 2131755416;
		public static final int layout_qr = 2131755414;
		public static final int light = 2131755087;
		public static final int lista = 2131755421;
		public static final int none = 2131755031;
		public static final int normal = 2131755033;
		public static final int pdf417 = 2131755417;
		public static final int primaryAndSecondary = 2131755422;
		public static final int primary_fields = 2131755392;
		public static final int qr = 2131755415;
		public static final int satellite = 2131755076;
		public static final int scrollBkg = 2131755386;
		public static final int secondary_fields = 2131755395;
		public static final int secondary_fields_layout1 = 2131755396;
		public static final int secondary_fields_layout2 = 2131755399;
		public static final int secondary_fields_layout3 = 2131755402;
		public static final int secondary_fields_layout4 = 2131755405;
		public static final int standard = 2131755084;
		public static final int terrain = 2131755077;
		public static final int title_bar = 2131755140;
		public static final int txt_auxiliary1_key = 2131755409;
		public static final int txt_auxiliary1_value = 2131755410;
		public static final int txt_auxiliary2_key = 2131755411;
		public static final int txt_auxiliary2_value = 2131755412;
		public static final int txt_key = 2131755475;
		public static final int txt_name = 2131755176;
		public static final int txt_primary_key = 2131755394;
		public static final int txt_primary_value = 2131755393;
		public static final int txt_secondary_key = 2131755424;
		public static final int txt_secondary_key1 = 2131755397;
		public static final int txt_secondary_key2 = 2131755400;
		public static final int txt_secondary_key3 = 2131755403;
		public static final int txt_secondary_key4 = 2131755406;
		public static final int txt_secondary_value = 2131755425;
		public static final int txt_secondary_value1 = 2131755398;
		public static final int txt_secondary_value2 = 2131755401;
		public static final int txt_secondary_value3 = 2131755404;
		public static final int txt_secondary_value4 = 2131755407;
		public static final int txt_value = 2131755476;
		public static final int user_image = 2131755423;
		public static final int wide = 2131755085;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131623942;
	}

	public static final class layout {
		public static final int passbook_coupon = 2130968680;
		public static final int passbook_generic = 2130968681;
		public static final int row_passbook = 2130968700;
	}

	public static final class string {
		public static final int app_name = 2131362092;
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
	}

	public static final class style {
		public static final int big_text = 2131493251;
		public static final int mid_text = 2131493271;
		public static final int small_text = 2131493272;
	}
	
	public static final class styleable {
		public static final int[] LoadingImageView = { 2130772239, 2130772240, 2130772241 };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] MapAttrs = { 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248,
				2130772249, 2130772250, 2130772251, 2130772252, 2130772253, 2130772254, 2130772255, 2130772256,
				2130772257, 2130772258, 2130772259, 2130772260, 2130772261, 2130772262, 2130772263, 2130772264 };
		public static final int MapAttrs_ambientEnabled = 16;
		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraMaxZoomPreference = 18;
		public static final int MapAttrs_cameraMinZoomPreference = 17;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_latLngBoundsNorthEastLatitude = 21;
		public static final int MapAttrs_latLngBoundsNorthEastLongitude = 22;
		public static final int MapAttrs_latLngBoundsSouthWestLatitude = 19;
		public static final int MapAttrs_latLngBoundsSouthWestLongitude = 20;
		public static final int MapAttrs_liteMode = 6;
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_uiCompass = 7;
		public static final int MapAttrs_uiMapToolbar = 15;
		public static final int MapAttrs_uiRotateGestures = 8;
		public static final int MapAttrs_uiScrollGestures = 9;
		public static final int MapAttrs_uiTiltGestures = 10;
		public static final int MapAttrs_uiZoomControls = 11;
		public static final int MapAttrs_uiZoomGestures = 12;
		public static final int MapAttrs_useViewLifecycle = 13;
		public static final int MapAttrs_zOrderOnTop = 14;
		public static final int[] SignInButton = { 2130772300, 2130772301, 2130772302 };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int[] UCarousel = { 2130772362, 2130772363 };
		public static final int UCarousel_btnNext = 1;
		public static final int UCarousel_btnPrev = 0;
	}
}
