/*
 * Maps each XML resource name to an integer ID; the 36 IDs run from 2131034112 to 2131034147 in
 * steps of one, in ascending name order, so bookmark_contextmenu_folder takes the first and
 * toolbar_fav_menu the last. As static final int constants set by literals, the values are copied
 * into classes that use them when those classes compile.
 */
package com.mx.garralia.kochavb;

public final class R$xml {
    public static final int bookmark_contextmenu_folder = 2131034112;
    public static final int bookmark_contextmenu_item = 2131034113;
    public static final int bookmark_contextmenu_sort = 2131034114;
    public static final int browser_address_function_menu = 2131034115;
    public static final int browser_contextmenu_blank = 2131034116;
    public static final int browser_contextmenu_image = 2131034117;
    public static final int browser_contextmenu_link = 2131034118;
    public static final int browser_contextmenu_local_blank = 2131034119;
    public static final int browser_contextmenu_searchengine = 2131034120;
    public static final int browser_contextmenu_selected_text = 2131034121;
    public static final int browser_preferences_v8 = 2131034122;
    public static final int cloud_func_menu = 2131034123;
    public static final int cloud_wechat_menu = 2131034124;
    public static final int cm_exists_apps = 2131034125;
    public static final int cm_update_exists_apps = 2131034126;
    public static final int diy_skin_contextmenu = 2131034127;
    /**
     * The three fragment_preference_screen_ entries (2131034128 to 2131034130) and the three
     * preference_screen_ entries (2131034140 to 2131034142) share suffixes yet have separate IDs,
     * so each name refers to its own resource.
     */
    public static final int fragment_preference_screen_advanced = 2131034128;
    public static final int fragment_preference_screen_page_display = 2131034129;
    public static final int fragment_preference_screen_security = 2131034130;
    public static final int gestureconfig = 2131034131;
    public static final int history_contextmenu = 2131034132;
    public static final int history_contextmenu2 = 2131034133;
    public static final int homescreen_widget = 2131034134;
    public static final int more_app_contextmenu = 2131034135;
    /**
     * nav_web_contextmenu_link comes before navigation_contextmenu because '_' sorts before 'i' by
     * character code, keeping the ascending name order the consecutive IDs follow.
     */
    public static final int nav_web_contextmenu_link = 2131034136;
    public static final int navigation_contextmenu = 2131034137;
    public static final int preference_headers = 2131034138;
    public static final int preference_others = 2131034139;
    public static final int preference_screen_advanced = 2131034140;
    public static final int preference_screen_page_display = 2131034141;
    public static final int preference_screen_security = 2131034142;
    public static final int quickdial_contextmenu = 2131034143;
    public static final int skin_contextmenu = 2131034144;
    public static final int sync_tab_contextmenu = 2131034145;
    public static final int tab_contextmenu = 2131034146;
    public static final int toolbar_fav_menu = 2131034147;
}
