package com.galvemex.mobilecore;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 2130968665;
        public static final int circleCrop = 2130968709;
        public static final int colorScheme = 2130968736;
        public static final int font = 2130968817;
        public static final int fontProviderAuthority = 2130968819;
        public static final int fontProviderCerts = 2130968820;
        public static final int fontProviderFetchStrategy = 2130968821;
        public static final int fontProviderFetchTimeout = 2130968822;
        public static final int fontProviderPackage = 2130968823;
        public static final int fontProviderQuery = 2130968824;
        public static final int fontStyle = 2130968825;
        public static final int fontWeight = 2130968827;
        public static final int imageAspectRatio = 2130968856;
        public static final int imageAspectRatioAdjust = 2130968857;
        public static final int scopeUris = 2130969048;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int hd_advertises_name = 2131034115;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099697;
        public static final int common_google_signin_btn_text_dark_default = 2131099698;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099699;
        public static final int common_google_signin_btn_text_dark_focused = 2131099700;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099701;
        public static final int common_google_signin_btn_text_light = 2131099702;
        public static final int common_google_signin_btn_text_light_default = 2131099703;
        public static final int common_google_signin_btn_text_light_disabled = 2131099704;
        public static final int common_google_signin_btn_text_light_focused = 2131099705;
        public static final int common_google_signin_btn_text_light_pressed = 2131099706;
        public static final int common_google_signin_btn_tint = 2131099707;
        public static final int notification_action_color_filter = 2131099774;
        public static final int notification_icon_bg_color = 2131099775;
        public static final int primary_text_default_material_dark = 2131099803;
        public static final int ripple_material_light = 2131099808;
        public static final int secondary_text_default_material_dark = 2131099809;
        public static final int secondary_text_default_material_light = 2131099810;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165268;
        public static final int compat_button_inset_vertical_material = 2131165269;
        public static final int compat_button_padding_horizontal_material = 2131165270;
        public static final int compat_button_padding_vertical_material = 2131165271;
        public static final int compat_control_corner_material = 2131165272;
        public static final int notification_action_icon_size = 2131165385;
        public static final int notification_action_text_size = 2131165386;
        public static final int notification_big_circle_margin = 2131165387;
        public static final int notification_content_margin_start = 2131165388;
        public static final int notification_large_icon_height = 2131165389;
        public static final int notification_large_icon_width = 2131165390;
        public static final int notification_main_column_padding_top = 2131165391;
        public static final int notification_media_narrow_margin = 2131165392;
        public static final int notification_right_icon_size = 2131165393;
        public static final int notification_right_side_padding_top = 2131165394;
        public static final int notification_small_icon_background_padding = 2131165395;
        public static final int notification_small_icon_size_as_large = 2131165396;
        public static final int notification_subtext_size = 2131165397;
        public static final int notification_top_pad = 2131165398;
        public static final int notification_top_pad_large_text = 2131165399;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230833;
        public static final int common_google_signin_btn_icon_dark = 2131230834;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230835;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230836;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230837;
        public static final int common_google_signin_btn_icon_disabled = 2131230838;
        public static final int common_google_signin_btn_icon_light = 2131230839;
        public static final int common_google_signin_btn_icon_light_focused = 2131230840;
        public static final int common_google_signin_btn_icon_light_normal = 2131230841;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230842;
        public static final int common_google_signin_btn_text_dark = 2131230843;
        public static final int common_google_signin_btn_text_dark_focused = 2131230844;
        public static final int common_google_signin_btn_text_dark_normal = 2131230845;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230846;
        public static final int common_google_signin_btn_text_disabled = 2131230847;
        public static final int common_google_signin_btn_text_light = 2131230848;
        public static final int common_google_signin_btn_text_light_focused = 2131230849;
        public static final int common_google_signin_btn_text_light_normal = 2131230850;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230851;
        public static final int googleg_disabled_color_18 = 2131230910;
        public static final int googleg_standard_color_18 = 2131230911;
        public static final int notification_action_background = 2131231005;
        public static final int notification_bg = 2131231006;
        public static final int notification_bg_low = 2131231007;
        public static final int notification_bg_low_normal = 2131231008;
        public static final int notification_bg_low_pressed = 2131231009;
        public static final int notification_bg_normal = 2131231010;
        public static final int notification_bg_normal_pressed = 2131231011;
        public static final int notification_icon_background = 2131231012;
        public static final int notification_template_icon_bg = 2131231013;
        public static final int notification_template_icon_low_bg = 2131231014;
        public static final int notification_tile_bg = 2131231015;
        public static final int notify_panel_notification_icon_bg = 2131231016;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296305;
        public static final int action_divider = 2131296307;
        public static final int action_image = 2131296308;
        public static final int action_text = 2131296315;
        public static final int actions = 2131296316;
        public static final int adjust_height = 2131296319;
        public static final int adjust_width = 2131296320;
        public static final int async = 2131296344;
        public static final int auto = 2131296345;
        public static final int blocking = 2131296352;
        public static final int chronometer = 2131296433;
        public static final int dark = 2131296461;
        public static final int forever = 2131296526;
        public static final int icon = 2131296589;
        public static final int icon_group = 2131296590;
        public static final int icon_only = 2131296591;
        public static final int info = 2131296605;
        public static final int italic = 2131296617;
        public static final int light = 2131296640;
        public static final int line1 = 2131296642;
        public static final int line3 = 2131296643;
        public static final int none = 2131296711;
        public static final int normal = 2131296712;
        public static final int notification_background = 2131296715;
        public static final int notification_main_column = 2131296716;
        public static final int notification_main_column_container = 2131296717;
        public static final int right_icon = 2131296774;
        public static final int right_side = 2131296778;
        public static final int standard = 2131296845;
        public static final int text = 2131296891;
        public static final int text2 = 2131296892;
        public static final int time = 2131296920;
        public static final int title = 2131296921;
        public static final int wide = 2131296998;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493023;
        public static final int notification_action_tombstone = 2131493024;
        public static final int notification_template_custom_big = 2131493025;
        public static final int notification_template_icon_group = 2131493026;
        public static final int notification_template_part_chronometer = 2131493027;
        public static final int notification_template_part_time = 2131493028;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755078;
        public static final int common_google_play_services_enable_button = 2131755129;
        public static final int common_google_play_services_enable_text = 2131755130;
        public static final int common_google_play_services_enable_title = 2131755131;
        public static final int common_google_play_services_install_button = 2131755132;
        public static final int common_google_play_services_install_text = 2131755133;
        public static final int common_google_play_services_install_title = 2131755134;
        public static final int common_google_play_services_notification_channel_name = 2131755135;
        public static final int common_google_play_services_notification_ticker = 2131755136;
        public static final int common_google_play_services_unknown_issue = 2131755137;
        public static final int common_google_play_services_unsupported_text = 2131755138;
        public static final int common_google_play_services_update_button = 2131755139;
        public static final int common_google_play_services_update_text = 2131755140;
        public static final int common_google_play_services_update_title = 2131755141;
        public static final int common_google_play_services_updating_text = 2131755142;
        public static final int common_google_play_services_wear_update_text = 2131755143;
        public static final int common_open_on_phone = 2131755144;
        public static final int common_signin_button_text = 2131755145;
        public static final int common_signin_button_text_long = 2131755146;
        public static final int hd_classic_mac_address_left = 2131755469;
        public static final int hd_classic_mac_address_right = 2131755470;
        public static final int hd_remote_access_port = 2131755471;
        public static final int hd_remote_access_server = 2131755472;
        public static final int hd_serial_number_left = 2131755473;
        public static final int hd_serial_number_right = 2131755474;
        public static final int status_bar_notification_info_overflow = 2131756115;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820915;
        public static final int TextAppearance_Compat_Notification_Info = 2131820916;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820917;
        public static final int TextAppearance_Compat_Notification_Time = 2131820918;
        public static final int TextAppearance_Compat_Notification_Title = 2131820919;
        public static final int Widget_Compat_NotificationActionContainer = 2131821095;
        public static final int Widget_Compat_NotificationActionText = 2131821096;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968817, 2130968825, 2130968826,
                2130968827, 2130969214};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = {2130968709, 2130968856, 2130968857};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130968665, 2130968736, 2130969048};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }
}
