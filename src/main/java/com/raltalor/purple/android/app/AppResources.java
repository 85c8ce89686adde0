/*
 * String resource ids held as named int constants in one nested holder class.
 */
package com.raltalor.purple.android.app;

public final class AppResources {

    /**
     * Each field is a static final int set from a literal, so it is a compile-time constant: javac
     * copies the value into every class that reads it, and a changed value only takes effect in
     * code that is recompiled.
     */
    public static final class StringIds {
        /**
         * Fields are ordered by name, not by value, so values are not contiguous: abc_capital_on
         * is 2131296263 and abc_search_hint is 2131296264, while the font family entries listed
         * between them run from 2131296892 to 2131296903.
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
         * The twelve abc_font_family entries hold consecutive values, from 2131296892 for body_1
         * up to 2131296903 for title.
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
         * No two fields share a value, so each name maps to its own id, and as constants they can
         * serve as switch case labels without duplicate labels.
         */
        public static final int app_type = 2131296913;
        public static final int cancel = 2131296467;
        public static final int delete = 2131296486;
        public static final int done = 2131296534;
        public static final int download = 2131296535;
        public static final int edit = 2131296547;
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
         * The pref_ entries are ints like every other field, which is the type SettingsStore's
         * ById methods take as keyResId.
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
        public static final int search_menu_title = 2131296303;
        public static final int status_bar_notification_info_overflow = 2131296304;
    }
}
