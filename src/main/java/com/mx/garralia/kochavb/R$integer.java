/*
 * Compile-time ids for integer resources, read through Resources.getInteger at run time.
 */
package com.mx.garralia.kochavb;

public final class R$integer {
  public static final int navigation_landscape_cols=0x7f0b0001;
  public static final int navigation_portrait_cols=0x7f0b0002;
  public static final int ga_dispatchPeriod=0x7f0b0000;
}
