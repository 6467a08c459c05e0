/*
 * Describes groups of attributes as pairs: each int[] lists one group's attribute IDs in ascending
 * order, and each Group_attr int is a position in that group's array, so a TypedArray obtained for
 * the array is read at that position. The arrays are read at run time, while the index ints are
 * compile-time constants copied into callers. One attribute ID can sit in several arrays, so an
 * index is valid only against the array its prefix names.
 */
package com.mx.garralia.kochavb;

public final class R$styleable {
    /**
     * Eleven IDs, 2130771987 through 2130771997 in steps of one; the first four match
     * ConfirmPreference, ExEditTextPreference and ExListPreference element for element, so
     * sinceAPI, endAPI, excludeAPIs and supportDeviceTypes keep indices 0 to 3 in all four groups.
     */
    public static final int[] ConfirmCheckablePreference = {2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997};
    /**
     * Indices are listed by name, not by position: checkableOn = 4 selects the fifth ID,
     * 2130771991, and the largest index, tipOnDisable = 10, is the last slot of the eleven.
     */
    public static final int ConfirmCheckablePreference_checkableOn = 4;
    public static final int ConfirmCheckablePreference_disableMessage = 8;
    public static final int ConfirmCheckablePreference_disableTitle = 7;
    public static final int ConfirmCheckablePreference_enableMessage = 6;
    public static final int ConfirmCheckablePreference_enableTitle = 5;
    public static final int ConfirmCheckablePreference_endAPI = 1;
    public static final int ConfirmCheckablePreference_excludeAPIs = 2;
    public static final int ConfirmCheckablePreference_sinceAPI = 0;
    public static final int ConfirmCheckablePreference_supportDeviceTypes = 3;
    public static final int ConfirmCheckablePreference_tipOnDisable = 10;
    public static final int ConfirmCheckablePreference_tipOnEnable = 9;
    public static final int[] ConfirmPreference = {2130771987, 2130771988, 2130771989, 2130771990};
    public static final int ConfirmPreference_endAPI = 1;
    public static final int ConfirmPreference_excludeAPIs = 2;
    public static final int ConfirmPreference_sinceAPI = 0;
    public static final int ConfirmPreference_supportDeviceTypes = 3;
    public static final int[] DialogCheckBoxPreference = {2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
    public static final int DialogCheckBoxPreference_dialogIcon = 2;
    public static final int DialogCheckBoxPreference_dialogMessage = 1;
    public static final int DialogCheckBoxPreference_dialogTitle = 0;
    public static final int DialogCheckBoxPreference_negativeButtonText = 4;
    public static final int DialogCheckBoxPreference_positiveButtonText = 3;
    public static final int[] ExEditTextPreference = {2130771987, 2130771988, 2130771989, 2130771990};
    public static final int ExEditTextPreference_endAPI = 1;
    public static final int ExEditTextPreference_excludeAPIs = 2;
    public static final int ExEditTextPreference_sinceAPI = 0;
    public static final int ExEditTextPreference_supportDeviceTypes = 3;
    public static final int[] ExListPreference = {2130771987, 2130771988, 2130771989, 2130771990};
    public static final int ExListPreference_endAPI = 1;
    public static final int ExListPreference_excludeAPIs = 2;
    public static final int ExListPreference_sinceAPI = 0;
    public static final int ExListPreference_supportDeviceTypes = 3;
    /**
     * GestureInflater and MxMenu share their first two IDs, 2130772011 and 2130772012, as id at 0
     * and title at 1; at index 2 GestureInflater holds name (2130772013) and MxMenu holds icon
     * (2130772015).
     */
    public static final int[] GestureInflater = {2130772011, 2130772012, 2130772013, 2130772014};
    public static final int GestureInflater_id = 0;
    public static final int GestureInflater_name = 2;
    public static final int GestureInflater_strokes = 3;
    public static final int GestureInflater_title = 1;
    /**
     * Twelve IDs from 2130771999 to 2130772010; orientation = 11 is the last valid index, and
     * index order ignores names, e.g. gestureStrokeWidth is 0 while gestureColor is 1.
     */
    public static final int[] GestureOverlayView = {2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010};
    public static final int GestureOverlayView_eventsInterceptionEnabled = 9;
    public static final int GestureOverlayView_fadeDuration = 4;
    public static final int GestureOverlayView_fadeEnabled = 10;
    public static final int GestureOverlayView_fadeOffset = 3;
    public static final int GestureOverlayView_gestureColor = 1;
    public static final int GestureOverlayView_gestureStrokeAngleThreshold = 8;
    public static final int GestureOverlayView_gestureStrokeLengthThreshold = 6;
    public static final int GestureOverlayView_gestureStrokeSquarenessThreshold = 7;
    public static final int GestureOverlayView_gestureStrokeType = 5;
    public static final int GestureOverlayView_gestureStrokeWidth = 0;
    public static final int GestureOverlayView_orientation = 11;
    public static final int GestureOverlayView_uncertainGestureColor = 2;
    /**
     * The only array holding an ID outside the 2130771968 to 2130772036 span used by every other
     * group here; it has one slot, so 0 is its only valid index.
     */
    public static final int[] HelloGallery = {16842828};
    public static final int HelloGallery_android_galleryItemBackground = 0;
    public static final int[] MultiDirectionSlidingDrawer = {2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032};
    public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
    public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
    public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
    public static final int MultiDirectionSlidingDrawer_content = 2;
    public static final int MultiDirectionSlidingDrawer_direction = 0;
    public static final int MultiDirectionSlidingDrawer_handle = 1;
    public static final int MultiDirectionSlidingDrawer_topOffset = 4;
    public static final int[] MxMenu = {2130772011, 2130772012, 2130772015};
    public static final int MxMenu_icon = 2;
    public static final int MxMenu_id = 0;
    public static final int MxMenu_title = 1;
    /**
     * Twenty-three IDs in two runs: 2130771968 to 2130771986 fill indices 0 to 18, and 2130772033
     * to 2130772036 fill 19 to 22.
     */
    public static final int[] PullToRefresh = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130772033, 2130772034, 2130772035, 2130772036};
    public static final int PullToRefresh_adapterViewBackground = 19;
    public static final int PullToRefresh_headerBackground = 20;
    public static final int PullToRefresh_headerTextColor = 21;
    /**
     * mode = 22 reads the last ID, 2130772036, apart from ptrMode = 4, which reads 2130771972; the
     * unprefixed adapterViewBackground, headerBackground, headerTextColor and mode all sit in the
     * second run.
     */
    public static final int PullToRefresh_mode = 22;
    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    public static final int PullToRefresh_ptrDrawable = 6;
    public static final int PullToRefresh_ptrDrawableBottom = 18;
    public static final int PullToRefresh_ptrDrawableEnd = 8;
    public static final int PullToRefresh_ptrDrawableStart = 7;
    public static final int PullToRefresh_ptrDrawableTop = 17;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrOverScroll = 9;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    /**
     * The five IDs are consecutive from 2130772016, so sicon = 3 reads 2130772019 and surl = 4
     * reads 2130772020.
     */
    public static final int[] SearchEngineMenu = {2130772016, 2130772017, 2130772018, 2130772019, 2130772020};
    public static final int SearchEngineMenu_sicon = 3;
    public static final int SearchEngineMenu_sid = 0;
    public static final int SearchEngineMenu_sname = 1;
    public static final int SearchEngineMenu_stitle = 2;
    public static final int SearchEngineMenu_surl = 4;
    /**
     * One-element array; index 0 reads 2130771998, the ID between ConfirmCheckablePreference's
     * last and GestureOverlayView's first.
     */
    public static final int[] Theme = {2130771998};
    public static final int Theme_gestureOverlayViewStyle = 0;
}
