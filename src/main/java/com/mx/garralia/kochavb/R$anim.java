/*
 * Holds one compile-time int id per animation resource of the app, so code can name an animation
 * without a string lookup. The fields share no state and need no call order; each value is only a
 * key that the platform's resource system resolves at run time, for example through
 * AnimationUtils.loadAnimation.
 */
package com.mx.garralia.kochavb;

/**
 * Every initializer is a constant expression, so javac copies the literal into each class that
 * reads it; a changed id here reaches other classes only after they are recompiled.
 */
public final class R$anim {
  /**
   * The ids run consecutively from 0x7f040000 to 0x7f040022 in declaration order, all sharing the
   * upper half 0x7f04 and differing only in the low 16 bits.
   */
  public static final int addr_progress_anim=0x7f040000;
  public static final int circle_loading=0x7f040001;
  public static final int dialog_fade_in=0x7f040002;
  public static final int dialog_fade_out=0x7f040003;
  public static final int down_from_top=0x7f040004;
  public static final int fade_in=0x7f040005;
  public static final int fade_out=0x7f040006;
  public static final int find_dialog_enter=0x7f040007;
  public static final int find_dialog_exit=0x7f040008;
  public static final int fs_show_progress_bg_anim=0x7f040009;
  public static final int menu_popup_window_enter=0x7f04000a;
  public static final int menu_popup_window_exit=0x7f04000b;
  public static final int mw_delete_tip=0x7f04000c;
  public static final int reader_news_list_in=0x7f04000d;
  public static final int rss_readmode_loading=0x7f04000e;
  public static final int umeng_xp_cm_fade_in=0x7f04000f;
  public static final int umeng_xp_cm_fade_out=0x7f040010;
  public static final int umeng_xp_cm_progressbar=0x7f040011;
  public static final int umeng_xp_cm_ptf_slide_in_from_bottom=0x7f040012;
  public static final int umeng_xp_cm_ptf_slide_in_from_top=0x7f040013;
  public static final int umeng_xp_cm_ptf_slide_out_to_bottom=0x7f040014;
  public static final int umeng_xp_cm_ptf_slide_out_to_top=0x7f040015;
  public static final int umeng_xp_cm_push_up_in=0x7f040016;
  public static final int umeng_xp_cm_push_up_out=0x7f040017;
  public static final int umeng_xp_cm_slide_in_from_bottom=0x7f040018;
  public static final int umeng_xp_cm_slide_in_from_left=0x7f040019;
  public static final int umeng_xp_cm_slide_in_from_right=0x7f04001a;
  public static final int umeng_xp_cm_slide_in_from_top=0x7f04001b;
  public static final int umeng_xp_cm_slide_out_from_bottom=0x7f04001c;
  public static final int umeng_xp_cm_slide_out_from_left=0x7f04001d;
  public static final int umeng_xp_cm_slide_out_from_right=0x7f04001e;
  public static final int umeng_xp_cm_slide_out_from_top=0x7f04001f;
  public static final int umeng_xp_cm_zoom_in=0x7f040020;
  public static final int umeng_xp_cm_zoom_out=0x7f040021;
  public static final int up_from_bottom=0x7f040022;
}
