package com.meituan.android.common.analyse;

public final class R {

    /**
     * Attribute declarations.
     */
    public static final class attr {
        /**
         * Name of the font provider's authority.
         */
        public static final int fontProviderAuthority = 2130772269;
        /**
         * Certificates of the font provider.
         */
        public static final int fontProviderCerts = 2130772272;
        /**
         * Value that is used to set how font should be fetched.
         */
        public static final int fontProviderFetchStrategy = 2130772273;
        /**
         * Value that is used instead of the default fetch timeout if given.
         */
        public static final int fontProviderFetchTimeout = 2130772274;
        /**
         * Package name of the font provider.
         */
        public static final int fontProviderPackage = 2130772270;
        /**
         * Query string for the font provider.
         */
        public static final int fontProviderQuery = 2130772271;
        /**
         * Reference to the font file.
         */
        public static final int font = 2130772276;
        /**
         * Value for font style.
         */
        public static final int fontStyle = 2130772275;
        /**
         * Value for font weight.
         */
        public static final int fontWeight = 2130772277;
    }

    /**
     * Boolean declarations.
     */
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    /**
     * Color declarations.
     */
    public static final class color {
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624110;
        public static final int notification_material_background_media_default_color = 2131624111;
        public static final int primary_text_default_material_dark = 2131624157;
        public static final int ripple_material_light = 2131624168;
        public static final int secondary_text_default_material_dark = 2131624169;
        public static final int secondary_text_default_material_light = 2131624170;
    }

    /**
     * Dimension declarations.
     */
    public static final class dimen {
        public static final int notification_top_pad_large_text = 2131362024;
        public static final int notification_small_icon_size_as_large = 2131362021;
        public static final int compat_button_inset_horizontal_material = 2131361952;
        public static final int compat_button_padding_horizontal_material = 2131361954;
        public static final int compat_button_inset_vertical_material = 2131361953;
        public static final int notification_action_icon_size = 2131362014;
        public static final int notification_small_icon_background_padding = 2131362020;
        public static final int compat_button_padding_vertical_material = 2131361955;
        public static final int notification_large_icon_width = 2131362018;
        public static final int notification_subtext_size = 2131362022;
        public static final int notification_big_circle_margin = 2131362016;
        public static final int notification_content_margin_start = 2131361822;
        public static final int notification_top_pad = 2131362023;
        public static final int notification_media_narrow_margin = 2131361824;
        public static final int compat_control_corner_material = 2131361956;
        public static final int notification_large_icon_height = 2131362017;
        public static final int notification_main_column_padding_top = 2131361823;
        public static final int notification_right_icon_size = 2131362019;
        public static final int notification_right_side_padding_top = 2131361820;
        public static final int notification_action_text_size = 2131362015;
    }

    /**
     * Drawable declarations.
     */
    public static final class drawable {
        public static final int notification_bg_normal_pressed = 2130837789;
        public static final int notification_bg_normal = 2130837788;
        public static final int notification_action_background = 2130837783;
        public static final int notification_bg = 2130837784;
        public static final int notification_bg_low_normal = 2130837786;
        public static final int notification_bg_low = 2130837785;
        public static final int notification_icon_background = 2130837790;
        public static final int notification_template_icon_low_bg = 2130838008;
        public static final int notification_tile_bg = 2130837791;
        public static final int notify_panel_notification_icon_bg = 2130837792;
        public static final int notification_template_icon_bg = 2130838007;
        public static final int notification_bg_low_pressed = 2130837787;
    }

    /**
     * ID declarations.
     */
    public static final class id {
        public static final int status_bar_latest_event_content = 2131690373;
        public static final int action_text = 2131690370;
        public static final int line1 = 2131689492;
        public static final int action_container = 2131690368;
        public static final int notification_background = 2131690382;
        public static final int async = 2131689590;
        public static final int end_padder = 2131690385;
        public static final int blocking = 2131689591;
        public static final int time = 2131690379;
        public static final int text = 2131689506;
        public static final int notification_main_column = 2131690377;
        public static final int action0 = 2131690371;
        public static final int forever = 2131689592;
        public static final int cancel_action = 2131690372;
        public static final int action_image = 2131690369;
        public static final int icon = 2131689638;
        public static final int normal = 2131689535;
        public static final int text2 = 2131689507;
        public static final int icon_group = 2131690384;
        public static final int info = 2131690381;
        public static final int italic = 2131689593;
        public static final int notification_main_column_container = 2131690376;
        public static final int title = 2131689510;
        public static final int actions = 2131690383;
        public static final int right_side = 2131690378;
        public static final int action_divider = 2131690375;
        public static final int line3 = 2131689493;
        public static final int right_icon = 2131689799;
        public static final int chronometer = 2131690380;
        public static final int media_actions = 2131690374;
    }

    /**
     * Integer declarations.
     */
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131558414;
        public static final int cancel_button_image_alpha = 2131558405;
    }

    /**
     * Layout declarations.
     */
    public static final class layout {
        public static final int notification_template_media = 2130968768;
        public static final int notification_media_action = 2130968759;
        public static final int notification_template_icon_group = 2130968766;
        public static final int notification_template_big_media = 2130968761;
        public static final int notification_template_media_custom = 2130968769;
        public static final int notification_media_cancel_action = 2130968760;
        public static final int notification_template_big_media_custom = 2130968762;
        public static final int notification_template_part_chronometer = 2130968770;
        public static final int notification_template_big_media_narrow_custom = 2130968764;
        public static final int notification_template_part_time = 2130968771;
        public static final int notification_template_custom_big = 2130968765;
        public static final int notification_action = 2130968757;
        public static final int notification_template_big_media_narrow = 2130968763;
        public static final int notification_template_lines_media = 2130968767;
        public static final int notification_action_tombstone = 2130968758;
    }

    /**
     * Strings declarations.
     */
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131296276;
        public static final int app_name = 2131296297;
    }

    /**
     * Styles declarations.
     */
    public static final class style {
        public static final int TextAppearance_Compat_Notification_Media = 2131427474;
        public static final int Widget_Compat_NotificationActionText = 2131427481;
        public static final int TextAppearance_Compat_Notification_Title = 2131427477;
        public static final int TextAppearance_Compat_Notification_Time = 2131427475;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427478;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427637;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427638;
        public static final int Widget_Compat_NotificationActionContainer = 2131427480;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427476;
        public static final int TextAppearance_Compat_Notification_Info = 2131427472;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427473;
        public static final int TextAppearance_Compat_Notification = 2131427471;
    }

    /**
     * Styleable attribute arrays and their indices.
     */
    public static final class styleable {
        /**
         * Attributes that are used with the FontFamily tag.
         */
        public static final int[] FontFamily = {
                2130772269/* attr.fontProviderAuthority */,
                2130772270/* attr.fontProviderPackage */,
                2130772271/* attr.fontProviderQuery */,
                2130772272/* attr.fontProviderCerts */,
                2130772273/* attr.fontProviderFetchStrategy */,
                2130772274/* attr.fontProviderFetchTimeout */
        };
        /**
         * Index of fontProviderAuthority in FontFamily.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * Index of fontProviderCerts in FontFamily.
         */
        public static final int FontFamily_fontProviderCerts = 3;
        /**
         * Index of fontProviderFetchStrategy in FontFamily.
         */
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        /**
         * Index of fontProviderFetchTimeout in FontFamily.
         */
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        /**
         * Index of fontProviderPackage in FontFamily.
         */
        public static final int FontFamily_fontProviderPackage = 1;
        /**
         * Index of fontProviderQuery in FontFamily.
         */
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {2130772275/* attr.fontStyle */, 2130772276/* attr.font */, 2130772277/* attr.fontWeight */};
        /**
         * Index of font in FontFamilyFont.
         */
        public static final int FontFamilyFont_font = 1;
        /**
         * Index of fontStyle in FontFamilyFont.
         */
        public static final int FontFamilyFont_fontStyle = 0;
        /**
         * Index of fontWeight in FontFamilyFont.
         */
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
