package com.raldavik.glue;

public final class R {
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689747;
        public static final int TextAppearance_Compat_Notification_Info = 2131689748;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689749;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689750;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689751;
        public static final int TextAppearance_Compat_Notification_Media = 2131689752;
        public static final int TextAppearance_Compat_Notification_Time = 2131689753;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689754;
        public static final int TextAppearance_Compat_Notification_Title = 2131689755;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689756;
        public static final int Widget_Compat_NotificationActionContainer = 2131689866;
        public static final int Widget_Compat_NotificationActionText = 2131689867;
    }
    public static final class drawable {
        public static final int notification_action_background = 2131165554;
        public static final int notification_bg = 2131165555;
        public static final int notification_bg_low = 2131165556;
        public static final int notification_bg_low_normal = 2131165557;
        public static final int notification_bg_low_pressed = 2131165558;
        public static final int notification_bg_normal = 2131165559;
        public static final int notification_bg_normal_pressed = 2131165560;
        public static final int notification_icon_background = 2131165561;
        public static final int notification_template_icon_bg = 2131165562;
        public static final int notification_template_icon_low_bg = 2131165563;
        public static final int notification_tile_bg = 2131165564;
        public static final int notify_panel_notification_icon_bg = 2131165567;
    }
    public static final class layout {
        public static final int notification_action = 2131361972;
        public static final int notification_action_tombstone = 2131361973;
        public static final int notification_media_action = 2131361975;
        public static final int notification_media_cancel_action = 2131361976;
        public static final int notification_template_big_media = 2131361977;
        public static final int notification_template_big_media_custom = 2131361978;
        public static final int notification_template_big_media_narrow = 2131361979;
        public static final int notification_template_big_media_narrow_custom = 2131361980;
        public static final int notification_template_custom_big = 2131361981;
        public static final int notification_template_icon_group = 2131361982;
        public static final int notification_template_lines_media = 2131361983;
        public static final int notification_template_media = 2131361984;
        public static final int notification_template_media_custom = 2131361985;
        public static final int notification_template_part_chronometer = 2131361986;
        public static final int notification_template_part_time = 2131361987;
    }
    public static final class id {
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230749;
        public static final int actions = 2131230750;
        public static final int async = 2131230780;
        public static final int blocking = 2131230804;
        public static final int chronometer = 2131230909;
        public static final int end_padder = 2131231023;
        public static final int forever = 2131231082;
        public static final int icon = 2131231222;
        public static final int icon_group = 2131231223;
        public static final int info = 2131231248;
        public static final int italic = 2131231251;
        public static final int line1 = 2131231322;
        public static final int line3 = 2131231323;
        public static final int media_actions = 2131231358;
        public static final int normal = 2131231413;
        public static final int notification_background = 2131231415;
        public static final int notification_main_column = 2131231421;
        public static final int notification_main_column_container = 2131231422;
        public static final int right_icon = 2131231578;
        public static final int right_side = 2131231580;
        public static final int status_bar_latest_event_content = 2131231705;
        public static final int tag_transition_group = 2131231730;
        public static final int text = 2131231731;
        public static final int text2 = 2131231732;
        public static final int time = 2131231751;
        public static final int title = 2131231753;
        public static final int cancel_action = 2131230835;
        public static final int action0 = 2131230729;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int notification_action_icon_size = 2131099796;
        public static final int notification_action_text_size = 2131099797;
        public static final int notification_big_circle_margin = 2131099798;
        public static final int notification_content_margin_start = 2131099799;
        public static final int notification_large_icon_height = 2131099800;
        public static final int notification_large_icon_width = 2131099801;
        public static final int notification_main_column_padding_top = 2131099802;
        public static final int notification_media_narrow_margin = 2131099803;
        public static final int notification_right_icon_size = 2131099804;
        public static final int notification_right_side_padding_top = 2131099805;
        public static final int notification_small_icon_background_padding = 2131099806;
        public static final int notification_small_icon_size_as_large = 2131099807;
        public static final int notification_subtext_size = 2131099808;
        public static final int notification_top_pad = 2131099809;
        public static final int notification_top_pad_large_text = 2131099810;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131034397;
        public static final int notification_icon_bg_color = 2131034398;
        public static final int notification_material_background_media_default_color = 2131034399;
        public static final int primary_text_default_material_dark = 2131034415;
        public static final int ripple_material_light = 2131034426;
        public static final int secondary_text_default_material_dark = 2131034427;
        public static final int secondary_text_default_material_light = 2131034428;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296259;
        public static final int status_bar_notification_info_maxnum = 2131296267;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }
    public static final class attr {
        public static final int font = 2130903192;
        public static final int fontProviderAuthority = 2130903194;
        public static final int fontProviderCerts = 2130903195;
        public static final int fontProviderFetchStrategy = 2130903196;
        public static final int fontProviderFetchTimeout = 2130903197;
        public static final int fontProviderPackage = 2130903198;
        public static final int fontProviderQuery = 2130903199;
        public static final int fontStyle = 2130903200;
        public static final int fontWeight = 2130903201;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624239;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130903192, 2130903200, 2130903201 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
