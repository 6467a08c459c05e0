/*
 * Shows guide tips as custom toasts and remembers which ones were seen. init keeps the context and
 * loads a per-tip count string from default SharedPreferences. showTip then passes a chain of
 * gates: guide enabled, context set, no tip on screen, portrait, not yet shown this launch, and
 * the stored count or the gesture setting. Only then does it build the toast for the id, show it
 * and queue TipHandler messages that show it again and later release the toastShowing lock. Each
 * shown tip sets its bits in the static shownTips mask and bumps its count character, which is
 * written back to preferences through CoreHelper.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mx.core.CoreHelper;
import com.mx.util.DebugLog;
import com.mx.util.LoginValidator;

/**
 * There is one shared instance, reached through getInstance; toastShowing is package-visible so
 * that TipHandler can clear it.
 */
public final class GuideTipManager {

	private static GuideTipManager instance = null;
	
	/**
	 * These are the what codes of the two delayed messages that showTip queues and TipHandler
	 * dispatches on.
	 */
	static int MSG_SHOW_TIP = 1000;
	static int MSG_RESET_TIP = 1001;
	
	private Context context;
	
	boolean toastShowing = false;
	
	private boolean guideEnabled = true;
	
	// TIP句柄
	private Handler handler = new TipHandler(this);
	
	private GuideTipManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; showTip does
	 * nothing until init has given it a context.
	 */
	public static GuideTipManager getInstance() {
		if (instance == null) {
			instance = new GuideTipManager();
		}
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
		
		// The stored string holds one character per tip index, with '0' meaning never shown; with
		// no saved value, all 32 slots start at '0'.
		String mtip = prefs.getString("max_tip_key", "");
		if (mtip.equals("")) {
			for (int i = 0; i < 32; i++) {
				tipCounts[i] = '0';
			}
		} else {
			tipCounts = mtip.toCharArray();
		}
	}

	public final void showTip(int tipid) {
		String msg = "enableGuide=" + guideEnabled;
		DebugLog.log();
		
		if (!guideEnabled) {
			return;
		}
		
		if (null == context) {
			return;
		}
		
		Configuration conf = context.getResources().getConfiguration();
		boolean portrait = false;
		// Tips go ahead only in portrait orientation.
		if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		}
		
		// 当前TIP已经显示(TOAST已经消失,并不意味着本次启动曾经显示过)
		if (toastShowing) {
			return;
		}
		
		if (!portrait) {
			return;
		}
		
		// 本次启动时曾经显示过的,直接返回
		if ((shownTips & tipid) == tipid) {
			return;
		}
		
		// 非0x80000000开头的TIP都是只显示一次的
		if ((tipid & 0x80000000) != 0x80000000) {
			// 如果以前显示过，直接返回
			if (isTipShown(tipid)) {
				// Recording the tip for this launch lets later calls stop at the shownTips test
				// before the counts are read again.
				shownTips |= tipid;
				return;
			}
		} else {
			// 0xC0000000开头的TIP在用户关闭手势时不显示
			if ((tipid & 0xc0000000) == 0xc0000000) {
				// Example: 0x80000100 & 0xC0000000 gives 0x80000000, so ids 0x80000100 and
				// 0x80000200 skip this check; only ids with both top bits set read cancel_gesture.
				SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(context);
				if (prefs.getBoolean("cancel_gesture", false)) {
					return;
				}
			}
		}
		
		// An id that falls to the default case has no view, so it returns before show().
		final Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		
		// The layout is inflated without a parent; each case below hides or fills its views and
		// decides the gravity, so any case that skips setGravity keeps the toast's default
		// position.
		View tipLayout = LinearLayout.inflate(this.context, R.layout.guide_tip, null);
		TextView title = (TextView) tipLayout.findViewById(R.id.tiptext_title);
		ImageView left = (ImageView) tipLayout.findViewById(R.id.tiptext_image_left);
		ImageView right = (ImageView) tipLayout.findViewById(R.id.tiptext_image_right);
		TextView explain = (TextView) tipLayout.findViewById(R.id.tiptext_title_explain);
		
		title.setSingleLine(false);
		
		switch (tipid) {
		case 0x80000100:
			title.setText(R.string.tip_page_notice);
			right.setVisibility(View.GONE);
			explain.setVisibility(View.GONE);
			toast.setView(tipLayout);
			break;

		case 0x80000200:
			title.setText(R.string.tip_hints_off);
			right.setVisibility(View.GONE);
			explain.setVisibility(View.GONE);
			toast.setView(tipLayout);
			break;

		case 1:
			title.setText(R.string.tip_gesture_title);
			right.setImageResource(R.drawable.tip_icon_close);
			explain.setText(R.string.tip_gesture_close_tab);
			toast.setView(tipLayout);
			// TOP
			toast.setGravity(Gravity.TOP, 0, 90);
			break;

		case 4:
			title.setText("input keywords for search");
			tipLayout.setBackgroundResource(R.drawable.select_menu_up_bg);
			toast.setView(tipLayout);
			// TOP
			toast.setGravity(Gravity.TOP, 0, 90);
			break;

		case 8:
			title.setText(R.string.tip_gesture_title);
			right.setImageResource(R.drawable.tip_icon_new_tab);
			explain.setText(R.string.tip_gesture_new_tab);
			toast.setView(tipLayout);
			// TOP
			toast.setGravity(Gravity.TOP, 0, 90);
			break;

		case 16:
			title.setText(R.string.tip_gesture_title);
			right.setImageResource(R.drawable.tip_icon_next_tab);
			explain.setText(R.string.tip_gesture_next_tab);
			toast.setView(tipLayout);
			// TOP
			toast.setGravity(Gravity.TOP, 0, 90);
			break;

		case 32:
			title.setText(R.string.tip_gesture_title);
			right.setImageResource(R.drawable.tip_icon_pre_tab);
			explain.setText(R.string.tip_gesture_prev_tab);
			toast.setView(tipLayout);
			// TOP
			toast.setGravity(Gravity.TOP, 0, 90);
			break;

		case 64:
			title.setText(R.string.tip_search_bookmarks);
			tipLayout.setBackgroundResource(R.drawable.select_menu_up_bg);
			// TOP
			toast.setGravity(Gravity.TOP, 0, (int) context.getResources().getDimension(R.dimen.search_bookmarks_tip_y));
			toast.setView(tipLayout);
			break;

		case 128:
			left.setVisibility(View.GONE);
			title.setWidth((int) context.getResources().getDimension(R.dimen.bookmark_tip_toast_width));
			title.setGravity(Gravity.CENTER);
			title.setText(R.string.tip_bookmark);
			tipLayout.setBackgroundResource(R.drawable.select_menu_down_bg);
			// BOTTOM
			toast.setGravity(Gravity.BOTTOM, (int) context.getResources().getDimension(R.dimen.bookmark_tip_x), (int) context.getResources().getDimension(R.dimen.bookmark_tip_y));
			toast.setView(tipLayout);
			break;

		case 256:
			left.setVisibility(View.GONE);
			title.setWidth((int) context.getResources().getDimension(R.dimen.replace_the_avatar_toast_width));
			title.setGravity(Gravity.CENTER);
			title.setText(R.string.tip_replace_avatar);
			title.setSingleLine(false);
			tipLayout.setBackgroundResource(R.drawable.select_menu_up_bg);
			// TOP
			toast.setGravity(Gravity.TOP, context.getResources().getDimensionPixelOffset(R.dimen.replace_the_avatar_tip_x), context.getResources().getDimensionPixelOffset(R.dimen.replace_the_avatar_tip_y));
			toast.setView(tipLayout);
			break;

		case 1024:
			title.setText(R.string.tip_address_bar_search);
			tipLayout.setBackgroundResource(R.drawable.select_menu_up_bg);
			// TOP
			toast.setGravity(Gravity.TOP, 0, (int) context.getResources().getDimension(R.dimen.address_bar_search_tip_y));
			toast.setView(tipLayout);
			break;

		case 2048:
			title.setText(R.string.tip_first_open_url);
			// TOP
			toast.setGravity(Gravity.TOP, 0, (int) context.getResources().getDimension(R.dimen.first_open_url_tip_y));
			toast.setView(tipLayout);
			break;

		case 4096:
			title.setText(R.string.tip_gesture_off);
			right.setVisibility(View.GONE);
			explain.setVisibility(View.GONE);
			toast.setView(tipLayout);
			break;

		case 8192:
			title.setText(R.string.tip_gesture_any_page);
			right.setVisibility(View.GONE);
			explain.setVisibility(View.GONE);
			toast.setView(tipLayout);
			break;

		case 16384:
			title.setText(R.string.tip_gesture_title);
			right.setImageResource(R.drawable.tip_icon_undo);
			explain.setText(R.string.tip_gesture_undo);
			toast.setView(tipLayout);
			// TOP
			toast.setGravity(Gravity.TOP, 0, 90);
			break;

		case 32768:
			title.setText(R.string.tip_menu);
			right.setVisibility(View.GONE);
			explain.setVisibility(View.GONE);
			toast.setView(tipLayout);
			// BOTTOM
			toast.setGravity(Gravity.BOTTOM, 0, 90);
			break;

		case 131072:
			title.setText(R.string.tip_page_load);
			// TOP
			toast.setGravity(Gravity.TOP, 0, (int) context.getResources().getDimension(R.dimen.first_open_url_tip_y));
			toast.setView(tipLayout);
			break;

		case 262144:
			left.setVisibility(View.GONE);
			title.setText(R.string.tip_preread);
			tipLayout.setBackgroundResource(R.drawable.select_menu_down_bg);
			// BOTTOM
			toast.setGravity(Gravity.BOTTOM, (int) context.getResources().getDimension(R.dimen.preread_tip_x), (int) context.getResources().getDimension(R.dimen.preread_tip_y));
			toast.setView(tipLayout);
			break;

		case 524288:
			left.setVisibility(View.GONE);
			title.setWidth((int) context.getResources().getDimension(R.dimen.readmode_tip_toast_width));
			title.setGravity(Gravity.CENTER);
			title.setText(R.string.tip_readmode);
			// The x offset below is minus one third of bookmark_tip_x: for example, 60 px gives
			// -20, so this bubble sits left of the bookmark tip at the same y.
			tipLayout.setBackgroundResource(R.drawable.select_menu_down_bg);
			// BOTTOM
			toast.setGravity(Gravity.BOTTOM, (int) (0.0F - context.getResources().getDimension(R.dimen.bookmark_tip_x) / 3.0F), (int) context.getResources().getDimension(R.dimen.bookmark_tip_y));
			toast.setView(tipLayout);
			break;

		case 1048576:
			title.setText(R.string.tip_cloud_help);
			tipLayout.setBackgroundResource(R.drawable.select_menu_up_fav_menu_bg);
			// TOP
			toast.setGravity(Gravity.TOP, (int) context.getResources().getDimension(R.dimen.cloud_help_tip_x), (int) context.getResources().getDimension(R.dimen.cloud_help_tip_y));
			toast.setView(tipLayout);
			break;

		default:
			return;
		}
		
		// 显示Toast
		toast.show();
		// From here on, every showTip call returns early until MSG_RESET_TIP is handled, so tips
		// requested in the meantime are dropped, not queued.
		toastShowing = true;
		
		// After two seconds, TipHandler calls show() again on this same toast.
		handler.sendMessageDelayed(
				handler.obtainMessage(MSG_SHOW_TIP, toast), 2000);

		// After six seconds, TipHandler clears toastShowing and lets the next tip through.
		handler.sendMessageDelayed(
				handler.obtainMessage(MSG_RESET_TIP, toast), 6000);

		// Sets the id's bits in the per-launch mask checked near the top of showTip.
		shownTips |= tipid;
		
		// 需要修改相应的tip计数
		int idx = LoginValidator.getTipIndex(tipid);
		// Counts are digit characters, so one show turns '0' into '1', which isTipShown then reads
		// as shown; both places map the id through LoginValidator.getTipIndex.
		tipCounts[idx]++;
		// The new String copies the array now, so the background write saves exactly this state
		// even if tipCounts changes later.
		final String tiptext = new String(tipCounts);

		// 写到持久化磁盘文件中
		final SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
		
		// The preference write is handed to CoreHelper's execute, so the blocking commit() runs
		// there and not inside showTip.
		CoreHelper.getInstance().execute(new Runnable() {
			public void run() {
				Editor editor = prefs.edit();
				editor.putString("max_tip_key", tiptext);
				editor.commit();
			}
		});
	}

	/**
	 * Clears only the per-launch mask; the persisted counts still keep one-time tips from showing
	 * again.
	 */
	public static void resetShownTips() {
		shownTips = 0;
	}

	// 计数读取失败时按已显示处理
	private boolean isTipShown(int tipid) {
		boolean shown = true;
		try {
			int idx = LoginValidator.getTipIndex(tipid);
			// '0' + 1 is '1', so only a slot below '1', such as the initial '0', counts as never
			// shown.
			if (tipCounts[idx] < ('0' + 1)) {
				shown = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return shown;
	}

	/**
	 * Makes every later showTip call on this instance return at once; nothing in this class turns
	 * the guide back on.
	 */
	public final void disableGuide() {
		this.guideEnabled = false;
	}
	
	// 本次启动时是否已经显示过的TIP提示
	static int shownTips = 0;
	
	// 标志某个TIP是否已经显示过
	private char[] tipCounts = new char[32];
	
	
}
