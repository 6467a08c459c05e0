/*
 * Ids of raw resource files, opened as streams through Resources.openRawResource, one constant per
 * file.
 */
package com.mx.garralia.kochavb;

public final class R$raw {
  public static final int search_engine_identifier = 0x7f060000;
  public static final int sound_receive_push = 0x7f060001;
  public static final int sound_send_failed = 0x7f060002;
  public static final int sound_send_success = 0x7f060003;
}
