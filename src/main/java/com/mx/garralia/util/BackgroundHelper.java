package com.mx.garralia.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.utils.DataUrlUtils;
import com.mx.util.AesCipher;

/**
 * The app's grab-bag of static helpers: screen, dates, network and background state, app state,
 * backgrounds, sounds, toasts, sharing and files. Several names for one job call each other.
 */
public final class BackgroundHelper {

	/** The AES key of the stats.example/v4/enc sender (ActivationTracker uses the same one). */
	private static final String STATS_KEY = "AES_KEY_PLACEHOLDER";

	// Screen

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** The longer side of the screen in pixels. */
	public static int getMaxDimension(Context context) {
		return Math.max(getScreenWidth(context), getScreenHeight(context));
	}

	/** "width*height" in pixels. */
	public static String getResolution(Activity activity) {
		return getScreenWidth(activity) + "*" + getScreenHeight(activity);
	}

	/** ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) in landscape, otherwise SCREEN_ORIENTATION_PORTRAIT. */
	public static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	// Dates

	public static String formatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String formatDate(String pattern, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(timeZone);
		return format.format(new Date());
	}

	public static String formatTimestamp(String pattern) {
		return formatDate(pattern);
	}

	/** The current moment as epoch milliseconds in digits (the same in every time zone). */
	public static String formatTime(TimeZone timeZone) {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getCurrentTime() {
		return formatDate("yyyy-MM-dd HH:mm:ss");
	}

	public static String currentTimeString() {
		return getCurrentTime();
	}

	// Network and background state

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** Whether the active network is the CMWAP APN, which needs the 10.0.0.172 proxy. */
	public static boolean useWapProxy() {
		return "cmwap".equalsIgnoreCase(AppEnvironment.getInstance().getNetworkExtraInfo());
	}

	/** Whether the system lets the app use data in the background (Data Saver, or the old background data setting). */
	@SuppressWarnings("deprecation")
	public static boolean isBackgroundAllowed(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return cm.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
		}
		return cm.getBackgroundDataSetting();
	}

	public static boolean isEnabled(Context context) {
		return isBackgroundAllowed(context);
	}

	public static boolean isSwitchEnabled(Context context) {
		return isBackgroundAllowed(context);
	}

	public static boolean canRunBackgroundTask(Context context) {
		return isBackgroundAllowed(context);
	}

	// App state

	public static boolean isAppForeground(Context context, String packageName) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean isAppBackground(Context context) {
		return !isAppForeground(context, context.getPackageName());
	}

	/** Whether the top activity of the front task is the named class. */
	@SuppressWarnings("deprecation")
	public static boolean isActivityOnTop(Context context, String className) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& className.equals(tasks.get(0).topActivity.getClassName());
	}

	/** The installed APK's path, which tells a preloaded (/system) copy from a user install. */
	public static String getAppLocation(Context context) {
		return context.getApplicationInfo().sourceDir;
	}

	/** Channel ids are digits, like 6200889000. */
	public static boolean isStandardChannel(String channelId) {
		return channelId != null && channelId.matches("\\d+");
	}

	/** Query-string form of a request: AES, Base64, then URL-encoded. */
	public static String encodeRequestData(String data) throws Exception {
		byte[] encrypted = AesCipher.encrypt(data, STATS_KEY);
		return Uri.encode(new String(Base64.encode(encrypted, Base64.NO_WRAP), "UTF-8"));
	}

	// Views

	public static void setBackground(Resources res, int drawableId, View view) {
		view.setBackground(res.getDrawable(drawableId));
	}

	public static void setBackgroundResource(Resources res, int drawableId, View view) {
		setBackground(res, drawableId, view);
	}

	public static void apply(Resources res, int drawableId, View view) {
		setBackground(res, drawableId, view);
	}

	// Sound and messages

	/** Plays a raw sound resource once. */
	public static void playSound(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return; // the sound could not be opened
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	public static void alert(Context context, int rawId) {
		playSound(context, rawId);
	}

	/** Shows a short toast; posted to the main thread since callers run on the push socket's thread. */
	public static void showToast(final Context context, final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Sharing and opening

	public static void shareText(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}

	/** The text on the clipboard, where the web view's text selection is copied. */
	public static String getSelectedText(Context context) {
		ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? null : text.toString();
	}

	/** Opens the URL in the browser (in a new tab when asked) and closes the calling screen. */
	public static void openUrl(String url, boolean newTab, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(activity.getPackageName());
		intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, newTab);
		activity.startActivity(intent);
		activity.finish();
	}

	// Files

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Writes the bitmap to the path, PNG for a .png name and JPEG otherwise. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Saves a data:image/...;base64 URL at the path plus the image type as extension ("png", "jpeg"); returns that path. */
	public static String decodeImageFile(String dataUrl, String pathNoExt) {
		String mime = dataUrl.substring(dataUrl.indexOf(':') + 1, dataUrl.indexOf(';'));
		return DataUrlUtils.saveToFile(dataUrl, pathNoExt + "." + mime.substring(mime.indexOf('/') + 1));
	}
}
