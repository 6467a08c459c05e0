/*
 * Id of the single plural-string resource, resolved by count through Resources.getQuantityString.
 */
package com.mx.garralia.kochavb;

public final class R$plurals {
  public static final int matches_found=0x7f0d0000;
}
