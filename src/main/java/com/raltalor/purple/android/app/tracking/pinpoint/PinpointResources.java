/*
 * Holds int identifiers for string resources as constants in the nested PinpointStrings class,
 * with only the two tracking constants assigned in a static initializer. It repeats the names and
 * numbers found in GoogleAnalyticsResources and adds fcm_fallback_notification_channel_label and
 * sign_in_failure_message_format, but not the Google Analytics tracking constants. The classes
 * share no fields, so each keeps its own copy of every number, and the text behind each is fetched
 * through Android's Resources.
 */
package com.raltalor.purple.android.app.tracking.pinpoint;

/**
 * Contains references to resources of the Pinpoint tracking module.
 */
public final class PinpointResources
{
    /**
     * String resource IDs of the Pinpoint tracking module.
     */
    public static final class PinpointStrings
    {
        /**
         * Ordered by name, not by value. These abc_ identifiers occupy 2131296256 to 2131296263,
         * and the search and toolbar entries below carry the run on to 2131296272.
         */
        public static final int abc_action_bar_home_description = 2131296256;
        public static final int abc_action_bar_up_description = 2131296257;
        public static final int abc_action_menu_overflow_description = 2131296258;
        public static final int abc_action_mode_done = 2131296259;
        public static final int abc_activity_chooser_view_see_all = 2131296260;
        public static final int abc_activitychooserview_choose_application = 2131296261;
        public static final int abc_capital_off = 2131296262;
        public static final int abc_capital_on = 2131296263;
        /**
         * Twelve consecutive values, 2131296892 through 2131296903, matching the alphabetical
         * order of the font family names.
         */
        public static final int abc_font_family_body_1_material = 2131296892;
        public static final int abc_font_family_body_2_material = 2131296893;
        public static final int abc_font_family_button_material = 2131296894;
        public static final int abc_font_family_caption_material = 2131296895;
        public static final int abc_font_family_display_1_material = 2131296896;
        public static final int abc_font_family_display_2_material = 2131296897;
        public static final int abc_font_family_display_3_material = 2131296898;
        public static final int abc_font_family_display_4_material = 2131296899;
        public static final int abc_font_family_headline_material = 2131296900;
        public static final int abc_font_family_menu_material = 2131296901;
        public static final int abc_font_family_subhead_material = 2131296902;
        public static final int abc_font_family_title_material = 2131296903;
        public static final int abc_search_hint = 2131296264;
        public static final int abc_searchview_description_clear = 2131296265;
        public static final int abc_searchview_description_query = 2131296266;
        public static final int abc_searchview_description_search = 2131296267;
        public static final int abc_searchview_description_submit = 2131296268;
        public static final int abc_searchview_description_voice = 2131296269;
        public static final int abc_shareactionprovider_share_with = 2131296270;
        public static final int abc_shareactionprovider_share_with_application = 2131296271;
        public static final int abc_toolbar_collapse_description = 2131296272;
        /**
         * Past the abc_ entries the numbers jump around. For example, app_type is 2131296913 while
         * cancel, right after it, is 2131296467. Every field in this class still holds a distinct
         * number.
         */
        public static final int app_type = 2131296913;
        public static final int cancel = 2131296467;
        /**
         * Eighteen consecutive identifiers, 2131296273 through 2131296290, following directly
         * after abc_toolbar_collapse_description.
         */
        public static final int common_google_play_services_enable_button = 2131296273;
        public static final int common_google_play_services_enable_text = 2131296274;
        public static final int common_google_play_services_enable_title = 2131296275;
        public static final int common_google_play_services_install_button = 2131296276;
        public static final int common_google_play_services_install_text = 2131296277;
        public static final int common_google_play_services_install_title = 2131296278;
        public static final int common_google_play_services_notification_channel_name = 2131296279;
        public static final int common_google_play_services_notification_ticker = 2131296280;
        public static final int common_google_play_services_unknown_issue = 2131296281;
        public static final int common_google_play_services_unsupported_text = 2131296282;
        public static final int common_google_play_services_update_button = 2131296283;
        public static final int common_google_play_services_update_text = 2131296284;
        public static final int common_google_play_services_update_title = 2131296285;
        public static final int common_google_play_services_updating_text = 2131296286;
        public static final int common_google_play_services_wear_update_text = 2131296287;
        public static final int common_open_on_phone = 2131296288;
        public static final int common_signin_button_text = 2131296289;
        public static final int common_signin_button_text_long = 2131296290;
        public static final int delete = 2131296486;
        public static final int done = 2131296534;
        public static final int download = 2131296535;
        public static final int edit = 2131296547;

        /**
         * FCM fallback notification channel label.
         */
        public static final int fcm_fallback_notification_channel_label = 2131296302;

        /**
         * Three adjacent keys, 2131296930 to 2131296932. The sender and app ID text is read from
         * the resource table, not held in these fields.
         */
        public static final int gcm_defaultSenderId = 2131296930;
        public static final int gcm_sender_id = 2131296931;
        public static final int google_app_id = 2131296932;
        public static final int hint = 2131296585;
        public static final int kiosk = 2131296682;
        public static final int loading = 2131296694;
        public static final int newsfeed = 2131296758;
        public static final int notices_close = 2131296760;
        public static final int notices_default_style = 2131296950;
        public static final int notices_title = 2131296761;
        public static final int ok = 2131296774;
        public static final int pause = 2131296779;
        /**
         * These start at 2131296977 and run to 2131296979, then resume at 2131296985 and run to
         * 2131296991, so five numbers between the storage category and the storage delete screen
         * are not used here.
         */
        public static final int pref_app_onboarding_shown = 2131296977;
        public static final int pref_category_general = 2131296978;
        public static final int pref_category_storage = 2131296979;
        public static final int pref_screen_storage_delete = 2131296985;
        public static final int pref_screen_storage_move = 2131296986;
        public static final int pref_settings_default_storage = 2131296987;
        public static final int pref_storage_delete = 2131296988;
        public static final int pref_storage_missing_path_warning_shown = 2131296989;
        public static final int pref_storage_move = 2131296990;
        public static final int pref_tracking_enabled = 2131296991;
        public static final int purchase = 2131296783;
        public static final int retry = 2131296798;
        public static final int save = 2131296799;
        /**
         * Although they sit far apart in the alphabetical list,
         * fcm_fallback_notification_channel_label, search_menu_title and
         * status_bar_notification_info_overflow hold 2131296302, 2131296303 and 2131296304 and so
         * form one consecutive run.
         */
        public static final int search_menu_title = 2131296303;

        /**
         * Sign-in failure message format.
         */
        public static final int sign_in_failure_message_format = 2131297002;

        /**
         * The last plain constant. The tracking fields after it differ in that they are assigned
         * in the static block below rather than at their declarations.
         */
        public static final int status_bar_notification_info_overflow = 2131296304;

        /**
         * The SCM version of the Pinpoint tracking module.
         */
        public static final int tracking_pinpoint_scm_version;

        /**
         * The version of the Pinpoint tracking module.
         */
        public static final int tracking_pinpoint_version;

        static {
            // As blank finals set in this block, the two tracking fields are not compile-time
            // constants. Readers fetch 2131297015 and 2131297016 at runtime after class
            // initialization instead of inlining them, and the fields cannot be used as switch
            // labels. Leaving out either assignment, or repeating one, is a compile error.
            tracking_pinpoint_scm_version = 2131297015;
            tracking_pinpoint_version = 2131297016;
        }
    }
}
