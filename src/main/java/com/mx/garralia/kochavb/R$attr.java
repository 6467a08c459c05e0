/*
 * Gives a compile-time int id to each custom XML attribute the app declares. Nothing here runs;
 * the ids are what the platform's attribute lookup, such as a TypedArray from
 * obtainStyledAttributes, uses to find each value.
 */
package com.mx.garralia.kochavb;

public final class R$attr {
  public static final int checkableOn=0x7f010017;
  public static final int strokes=0x7f01002e;
  /**
   * id, orientation, name and title here are the app's own attributes, separate from the
   * platform's android.R.attr fields of the same names; the two never share a value, since
   * platform attribute ids do not start with 0x7f.
   */
  public static final int id=0x7f01002b;
  public static final int orientation=0x7f01002a;
  public static final int name=0x7f01002d;
  public static final int title=0x7f01002c;
  public static final int uncertainGestureColor=0x7f010021;
  public static final int gestureColor=0x7f010020;
  public static final int gestureStrokeWidth=0x7f01001f;
  public static final int gestureOverlayViewStyle=0x7f01001e;
  public static final int disableTitle=0x7f01001a;
  public static final int enableTitle=0x7f010018;
  public static final int enableMessage=0x7f010019;
  public static final int disableMessage=0x7f01001b;
  public static final int tipOnDisable=0x7f01001d;
  public static final int tipOnEnable=0x7f01001c;
  public static final int supportDeviceTypes=0x7f010016;
  public static final int excludeAPIs=0x7f010015;
  public static final int endAPI=0x7f010014;
  public static final int sinceAPI=0x7f010013;
  public static final int dialogTitle=0x7f010035;
  public static final int dialogMessage=0x7f010036;
  public static final int dialogIcon=0x7f010037;
  public static final int positiveButtonText=0x7f010038;
  public static final int icon=0x7f01002f;
  public static final int direction=0x7f01003a;
  public static final int handle=0x7f01003b;
  public static final int content=0x7f01003c;
  public static final int bottomOffset=0x7f01003d;
  public static final int topOffset=0x7f01003e;
  public static final int sid=0x7f010030;
  public static final int negativeButtonText=0x7f010039;
  public static final int sname=0x7f010031;
  public static final int allowSingleTap=0x7f01003f;
  public static final int stitle=0x7f010032;
  public static final int animateOnClick=0x7f010040;
  public static final int sicon=0x7f010033;
  public static final int gestureStrokeType=0x7f010024;
  public static final int surl=0x7f010034;
  public static final int adapterViewBackground=0x7f010041;
  /**
   * headerTextColor, headerBackground, mode and adapterViewBackground each have an id distinct
   * from their ptr-prefixed counterparts (for example mode is 0x7f010044, ptrMode 0x7f010004), so
   * a value set through one is never read through the other.
   */
  public static final int headerTextColor=0x7f010043;
  public static final int headerBackground=0x7f010042;
  public static final int mode=0x7f010044;
  public static final int fadeOffset=0x7f010022;
  public static final int fadeDuration=0x7f010023;
  public static final int eventsInterceptionEnabled=0x7f010028;
  public static final int fadeEnabled=0x7f010029;
  public static final int gestureStrokeSquarenessThreshold=0x7f010026;
  public static final int gestureStrokeLengthThreshold=0x7f010025;
  public static final int gestureStrokeAngleThreshold=0x7f010027;
  /**
   * The ptr-prefixed attributes fill 0x7f010000 through 0x7f010012 in declaration order; the
   * fields above, listed out of id order, continue without gaps up to 0x7f010044, giving 69
   * attribute ids in all.
   */
  public static final int ptrRefreshableViewBackground=0x7f010000;
  public static final int ptrHeaderBackground=0x7f010001;
  public static final int ptrHeaderTextColor=0x7f010002;
  public static final int ptrHeaderSubTextColor=0x7f010003;
  public static final int ptrMode=0x7f010004;
  public static final int ptrShowIndicator=0x7f010005;
  public static final int ptrDrawable=0x7f010006;
  public static final int ptrDrawableStart=0x7f010007;
  public static final int ptrDrawableEnd=0x7f010008;
  public static final int ptrOverScroll=0x7f010009;
  public static final int ptrHeaderTextAppearance=0x7f01000a;
  public static final int ptrSubHeaderTextAppearance=0x7f01000b;
  public static final int ptrAnimationStyle=0x7f01000c;
  public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
  public static final int ptrListViewExtrasEnabled=0x7f01000e;
  public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
  public static final int ptrAdapterViewBackground=0x7f010010;
  public static final int ptrDrawableTop=0x7f010011;
  public static final int ptrDrawableBottom=0x7f010012;
}
