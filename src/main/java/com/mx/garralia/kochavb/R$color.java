/*
 * Assigns a compile-time int id to each named color resource of the app, with no methods or shared
 * state. A field holds a resource id, not a color: it must be resolved first, for example with
 * Resources.getColor, because passing the id where an ARGB int is expected would use the id's own
 * bits as the color.
 */
package com.mx.garralia.kochavb;

public final class R$color {
  /**
   * black, light_gray, gray and dark_gray take 0x7f0e000f through 0x7f0e0012 but are declared in a
   * different order, so the ids carry no ordering by shade.
   */
  public static final int black=0x7f0e000f;
  public static final int dark_gray=0x7f0e0012;
  public static final int gray=0x7f0e0011;
  public static final int light_gray=0x7f0e0010;
  /**
   * Username and password colors alternate in id order: username_text 0x7f0e000a, username_edit
   * 0x7f0e000b, password_text 0x7f0e000c, password_edit 0x7f0e000d.
   */
  public static final int password_edit=0x7f0e000d;
  public static final int username_edit=0x7f0e000b;
  public static final int password_text=0x7f0e000c;
  public static final int username_text=0x7f0e000a;
  public static final int white=0x7f0e0005;
  public static final int ssl_text_label=0x7f0e0007;
  public static final int ssl_text_value=0x7f0e0008;
  public static final int bright_foreground_dark=0x7f0e0006;
  public static final int tv_ui=0x7f0e0003;
  public static final int search_editor_selection_color=0x7f0e0001;
  public static final int transparent_background=0x7f0e0000;
  public static final int m_menu_bottom_bg=0x7f0e0013;
  public static final int wg_date_color=0x7f0e0015;
  public static final int wg_text_color=0x7f0e0014;
  public static final int title_gray=0x7f0e000e;
  /**
   * Read-mode backgrounds take 0x7f0e0040 for day, 0x7f0e0041 for night and 0x7f0e0042 for the
   * night cover, each a separate resource, so a day and a night color are never the same constant.
   */
  public static final int readmode_bg_night_cover=0x7f0e0042;
  public static final int readmode_bg_night=0x7f0e0041;
  public static final int readmode_bg_day=0x7f0e0040;
  /**
   * pdialog_bg_color is 0x7f0e0072 and dialog_bg_color 0x7f0e0071; the names differ by one letter
   * but each is its own color.
   */
  public static final int pdialog_bg_color=0x7f0e0072;
  public static final int dialog_bg_color=0x7f0e0071;
  public static final int night_mode_text=0x7f0e0054;
  public static final int night_mode_link=0x7f0e0053;
  public static final int night_mode_bg=0x7f0e0052;
  public static final int readmode_load_text=0x7f0e0043;
  public static final int mxreader_load_text=0x7f0e0044;
  /**
   * Each mxreader item color comes as a day and a _night pair with adjacent ids, day first, for
   * example mxreader_item_time 0x7f0e004b and mxreader_item_time_night 0x7f0e004c.
   */
  public static final int mxreader_item_tilte=0x7f0e0045;
  public static final int mxreader_item_tilte_night=0x7f0e0046;
  public static final int mxreader_item_tilte_hasread=0x7f0e0047;
  public static final int mxreader_item_tilte_hasread_night=0x7f0e0048;
  public static final int mxreader_item_brift=0x7f0e0049;
  public static final int mxreader_item_brift_night=0x7f0e004a;
  public static final int mxreader_item_time=0x7f0e004b;
  public static final int mxreader_item_time_night=0x7f0e004c;
  /**
   * The news list colors differ from that pattern: both day ids (0x7f0e004d, 0x7f0e004e) come
   * before both night ids (0x7f0e004f, 0x7f0e0050).
   */
  public static final int mxreader_news_list_bg=0x7f0e004d;
  public static final int mxreader_news_list_cover_bg=0x7f0e004e;
  public static final int mxreader_news_list_bg_night=0x7f0e004f;
  public static final int mxreader_news_list_cover_bg_night=0x7f0e0050;
  public static final int mxreader_news_icon_bg=0x7f0e0051;
  public static final int browser_container_color=0x7f0e0002;
  public static final int mw_url_color=0x7f0e0009;
  public static final int addon_title=0x7f0e003f;
  public static final int quickdial_add_toppanel_normal=0x7f0e006b;
  public static final int quickdial_listview_divider=0x7f0e006c;
  public static final int quickdial_stroke_normal=0x7f0e006d;
  public static final int quickdial_stroke_select=0x7f0e006e;
  public static final int quickdial_solid_normal=0x7f0e006f;
  public static final int quickdial_solid_select=0x7f0e0070;
  public static final int dialog_list_divider_color=0x7f0e0073;
  public static final int list_divider=0x7f0e0060;
  public static final int preference_summary=0x7f0e007d;
  public static final int preference_title=0x7f0e007b;
  public static final int preference_bg=0x7f0e007c;
  public static final int setting_header_bg=0x7f0e007e;
  public static final int preference_cancel_text_color=0x7f0e007f;
  /**
   * The dialog_preference colors cover 0x7f0e0074 to 0x7f0e007a; dialog_preference_background, the
   * lowest of them, is declared further down.
   */
  public static final int dialog_preference_title=0x7f0e0075;
  public static final int dialog_preference_message=0x7f0e0076;
  public static final int dialog_preference_divider=0x7f0e0077;
  public static final int dialog_preference_posivite_button_bg=0x7f0e0078;
  public static final int dialog_preference_negative_button_bg=0x7f0e0079;
  public static final int dialog_preference_negative_button_text=0x7f0e007a;
  public static final int tb_btn_text=0x7f0e0037;
  public static final int download_error_tips_color=0x7f0e003c;
  public static final int haha_bg_color=0x7f0e0026;
  public static final int dialog_preference_background=0x7f0e0074;
  /**
   * From addr_text_color on, fields are ordered by name rather than by id, so ids jump around:
   * circle_grey 0x7f0e0056 comes after circle_blue 0x7f0e0058.
   */
  public static final int addr_text_color=0x7f0e0055;
  public static final int app_center_class_color=0x7f0e0028;
  public static final int app_center_sort_loading=0x7f0e0029;
  public static final int blank_page_text_color=0x7f0e0018;
  public static final int blankpage_navigation_cols_color=0x7f0e001f;
  public static final int blankpage_navigation_item_color=0x7f0e0021;
  public static final int blankpage_navigation_rows_color=0x7f0e001e;
  public static final int blankpage_navigation_title_color=0x7f0e0020;
  public static final int bm_folder_list_color=0x7f0e001c;
  public static final int bm_folder_list_title_color=0x7f0e001d;
  public static final int bm_item_edit_title_color=0x7f0e0019;
  public static final int bm_item_edit_title_selected_color=0x7f0e001a;
  public static final int bm_item_edit_url_color=0x7f0e001b;
  public static final int circle_black=0x7f0e0057;
  public static final int circle_blue=0x7f0e0058;
  public static final int circle_grey=0x7f0e0056;
  public static final int cloud_text=0x7f0e0036;
  public static final int deeppink=0x7f0e0030;
  public static final int download_item_info=0x7f0e005b;
  public static final int download_item_title=0x7f0e005a;
  public static final int dsnd_device_list_offline_text=0x7f0e005d;
  public static final int dsnd_device_list_online_text=0x7f0e005c;
  /**
   * gesture_color is a color resource id, distinct from the gestureColor attribute id in R$attr;
   * the two name different kinds of resource and cannot stand in for each other.
   */
  public static final int gesture_color=0x7f0e0004;
  public static final int history_group_text_color=0x7f0e0023;
  public static final int history_search_result_bg_color=0x7f0e0025;
  public static final int history_search_result_fg_color=0x7f0e0024;
  public static final int m_menu_account_bar_color_bg=0x7f0e0059;
  public static final int m_menu_text=0x7f0e0034;
  public static final int newsbites_no_favorite_item_text_color=0x7f0e0083;
  public static final int preference_item_normal=0x7f0e0082;
  public static final int preference_item_pressed_bg=0x7f0e0081;
  public static final int preference_item_text=0x7f0e0080;
  public static final int qd_add_title_color=0x7f0e003b;
  public static final int qd_bottom_font_color=0x7f0e0027;
  public static final int qd_emptyview_text=0x7f0e0032;
  /**
   * The qr colors span 0x7f0e0061 to 0x7f0e006a without gaps though listed by name; qr_result_view
   * holds the lowest id.
   */
  public static final int qr_bottom_background=0x7f0e0065;
  public static final int qr_bottom_btn_press=0x7f0e0066;
  public static final int qr_info_bottom_btn_press=0x7f0e0067;
  public static final int qr_info_text=0x7f0e0068;
  public static final int qr_info_text_line=0x7f0e0069;
  public static final int qr_info_text_warning=0x7f0e006a;
  public static final int qr_possible_result_points=0x7f0e0064;
  public static final int qr_result_view=0x7f0e0061;
  public static final int qr_viewfinder_corner=0x7f0e0063;
  public static final int qr_viewfinder_mask=0x7f0e0062;
  public static final int quickdial_item_text_color=0x7f0e002b;
  public static final int quickdial_tab_line_bg=0x7f0e002e;
  public static final int quickdial_tab_text_selected=0x7f0e002d;
  public static final int quickdial_tab_text_unselected=0x7f0e002c;
  public static final int salmon=0x7f0e0031;
  public static final int skin_center_btn_text_download=0x7f0e003d;
  public static final int skin_center_btn_text_use=0x7f0e003e;
  public static final int splash_version_name_color=0x7f0e002a;
  public static final int tabpanel_text_selected=0x7f0e005e;
  public static final int tabpanel_text_unselected=0x7f0e005f;
  public static final int tomato=0x7f0e002f;
  public static final int tp_tab_text=0x7f0e0033;
  public static final int tp_title=0x7f0e0035;
  public static final int webview_error_suggest_color=0x7f0e003a;
  public static final int webview_error_tips_color=0x7f0e0039;
  public static final int webview_error_title_color=0x7f0e0038;
  public static final int wg_mgr_channel_item_title_color=0x7f0e0017;
  public static final int wg_mgr_list_count_color=0x7f0e0016;
  /**
   * wg_rss_weather_color is 0x7f0e0022, well apart from the other wg_ ids, 0x7f0e0014 to
   * 0x7f0e0017.
   */
  public static final int wg_rss_weather_color=0x7f0e0022;
}
