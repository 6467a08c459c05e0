/*
 * Maps each array resource of the app to a compile-time int id; the fields have no behavior and
 * are used wherever code loads an array, such as through Resources.getStringArray or getIntArray.
 */
package com.mx.garralia.kochavb;

public final class R$array {
  public static final int pref_text_size_choices=0x7f0c0000;
  public static final int pref_text_size_values=0x7f0c0001;
  /**
   * Declaration order does not follow id order: pref_sync_choices is 0x7f0c0003 while
   * pref_sync_values below is 0x7f0c0002, so use the names and never derive one id from a neighbor
   * by adding 1.
   */
  public static final int pref_sync_choices=0x7f0c0003;
  public static final int pref_sync_values=0x7f0c0002;
  public static final int pref_default_text_encoding_choices=0x7f0c0004;
  public static final int pref_default_text_encoding_values=0x7f0c0005;
  public static final int pref_default_zoom_choices=0x7f0c0006;
  public static final int pref_default_hide_underline_choices=0x7f0c0007;
  public static final int pref_default_hide_underline_values=0x7f0c0008;
  public static final int pref_default_zoom_values=0x7f0c0009;
  public static final int pref_flash_controls_choices=0x7f0c000a;
  public static final int pref_flash_controls_values=0x7f0c000b;
  public static final int pref_open_link_choices=0x7f0c000c;
  public static final int pref_open_link_values=0x7f0c000d;
  public static final int browser_screen_orientation_choices=0x7f0c000e;
  public static final int browser_screen_orientation_values=0x7f0c000f;
  public static final int pref_ua_choices=0x7f0c0010;
  /**
   * ua_selection_choices sits between pref_ua_choices and pref_ua_values and has its own id,
   * 0x7f0c0011.
   */
  public static final int ua_selection_choices=0x7f0c0011;
  public static final int pref_ua_values=0x7f0c0012;
  public static final int pref_gesture_setting_choices=0x7f0c0013;
  public static final int pref_gesture_setting_values=0x7f0c0014;
  public static final int add_to_choices=0x7f0c0015;
  public static final int country_code_country_names=0x7f0c0016;
  public static final int country_code_country_shorts=0x7f0c0017;
  public static final int country_code_country_tel_codes=0x7f0c0018;
  public static final int stylepreviewlist=0x7f0c0019;
  public static final int stylenamelist=0x7f0c001a;
  public static final int styletypelist=0x7f0c001b;
  /**
   * columnlist takes 0x7f0c001d and rowlist 0x7f0c001c, again out of declaration order.
   */
  public static final int columnlist=0x7f0c001d;
  public static final int rowlist=0x7f0c001c;
  public static final int layoutidlist=0x7f0c001e;
  public static final int minWidth=0x7f0c001f;
  public static final int minHeight=0x7f0c0020;
  public static final int country_code=0x7f0c0021;
}
