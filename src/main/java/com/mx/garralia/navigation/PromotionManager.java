/*
 * Holds one process-wide map of promotions keyed by their id as a string, backed by a JSON array
 * stored under new_promotions in the stats preferences. Server fetches and push messages fill the
 * map through handleServerPromotions and loadLocalPromotions, and savePromotions writes back only
 * ads that have not expired. PromotionAlarmTask then either posts each due promotion at once or
 * schedules an alarm for it. notifyPromotion builds the notification from downloaded or
 * server-configured icons and records what follows from it. The static checks decide whether a
 * push may be shown, based on the hour window, the user's push setting and a repeating RSS display
 * window.
 */
package com.mx.garralia.navigation;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.MxReceiver;
import com.mx.garralia.cloud.push.BroadcastMessageInfo;
import com.mx.garralia.cloud.push.PushWebSocketClient;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.net.NetworkUtils;
import com.mx.garralia.navigation.reader.RssNewsReaderActivity;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;
import com.mx.util.Reflect;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionManager {

    /**
     * Set once by getInstance; because the field is volatile, the double-checked lock gives other
     * threads a fully built instance.
     */
    private static volatile PromotionManager instance;
    Context context;
    /**
     * Keys are item.id + "", so id 42 is stored under "42". Background tasks write this map and
     * PromotionShowTask reads it on the main thread.
     */
    HashMap<String, Promotion> promotions = new HashMap<String, Promotion>();

    /**
     * Schedules an RTC_WAKEUP broadcast to MxReceiver that carries the promotion id. The request
     * code is time.hashCode(), so cancel-then-set replaces any alarm already set for the same
     * millisecond, and FLAG_UPDATE_CURRENT swaps in the new id extra. Two promotions due at the
     * same time therefore share one alarm.
     */
    static void registerSingleAlarm(Context context, AlarmManager manager,
            Long time, int id) {
        String logMessage = "Promotioner registerSingleAlarm register " + time;
        DebugLog.debug();
        Intent intent = new Intent(
                "com.mx.garralia.action.promotions.notify");
        intent.setClass(context, MxReceiver.class);
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                time.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
        manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    private PromotionManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance and keeps its context; later calls ignore their
     * argument.
     */
    public static PromotionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PromotionManager.class) {
                if (instance == null) {
                    instance = new PromotionManager(context);
                }
            }
        }
        return instance;
    }

    final SharedPreferences getPreferences() {
        return CloudUtils.getStatsPreferences(context, true);
    }

    /**
     * Downloads the icon when the promotion has no local path but has an http(s) URL, or when its
     * recorded file is gone. On success it records the path and saves the whole map, which also
     * stores any other pending changes. On failure nothing changes, so the next call tries again.
     */
    void cacheIcon(Promotion item) {
        if ((item.iconPath == null && item.iconUrl != null && item.iconUrl.startsWith("http")) || 
                (item.iconPath != null && !FileUtils.exists(item.iconPath))) {
            // Named by id, so id 42 gives cacheDirPath() followed by 42.png, and a new download
            // overwrites that promotion's old icon.
            String cacheName = AppEnvironment.getInstance().cacheDirPath()
                    + item.id + ".png";
            boolean downloadFlag = NetworkUtils.download(item.iconUrl, cacheName, null);
            if (downloadFlag) {
                item.iconPath = cacheName;
                promotions.put(item.id + "", item);
                savePromotions(promotions);
            }
        }
    }

    public final void fetchPromotions(Context context) {
    	// An id of -1 and a null request mean no push message is waiting for a reply.
    	runFetchTask(context, -1, null);
    }
    
    private void runFetchTask(Context context, int adid, BroadcastMessageInfo request) {
    	// When background work is refused nothing runs: no alarms are re-registered and no push
    	// request is answered.
    	if (BackgroundHelper.canRunBackgroundTask(context)) {
            DebugLog.debug();
            new PromotionSyncTask(this, context, request, adid).execute();
        }
    }

    /**
     * Parses the push body as one promotion. An unknown id starts a server fetch that answers the
     * request later, and a known id is answered at once. A parse or other failure is only logged,
     * and the request gets no reply from this method.
     */
    public final void onPushMessage(BroadcastMessageInfo request) {
        try {
        	// ensure promotions list is loaded
        	loadLocalPromotions("[]");
        	String logMessage = "push message:" + request.msgContent;
        	DebugLog.info();
            JSONObject jO = new JSONObject(request.msgContent);
            Promotion item = new Promotion(jO);
            // The "[]" default makes an empty store parse as no promotions. Each call re-reads the
            // stored list and replaces in-memory entries with the newly parsed objects.
            Promotion existingItem = promotions.get(item.id + "");
            if (existingItem == null) {
            	DebugLog.info();
                // The request goes along with the fetch so that PromotionSyncTask can report the
                // outcome.
                runFetchTask(context, item.id, request);
            } else {
            	DebugLog.info();
                request.dealFlag = 1;
                request.dealDesc = "ad existed";
                PushWebSocketClient
                        .getInstance(context).postBroadcast(request);
            }
        } catch (Exception e) {
        	String errorMessage = "" + e.getMessage();
        	DebugLog.error();
        }
    }

    /**
     * Fills in the query URL and returns only once the response is in, so it is called from
     * PromotionSyncTask's background step. Any exception is printed and null is returned, which
     * the caller treats like an empty response.
     */
    static String requestPromotions() {
    	DebugLog.debug();
        String requestURL = "https://promotions.%host%.example/promotion/query.php?source_type=%source_type%&channelid=%channelid%&version_code=%version_code%&country=%country%&language=%language%&dvc_id=%device_id%&uid=%uid%&vname=%version_name%";
        String languageHost = "cn";
        // A null or "zh" language picks the cn host and any other language picks com; the
        // remaining placeholders go to replaceUrlPlaceholders.
        boolean zh = AppEnvironment.language == null
                || AppEnvironment.language.equals("zh");
        if (!zh) {
            languageHost = "com";
        }
        requestURL = requestURL
                .replace("%host%",
                        languageHost)
                .replace(
                        "%device_id%",
                        AppEnvironment.deviceId())
                .replace(
                        "%uid%",
                        AccountManager.getInstance().getCurrentUserId())
                .replace(
                        "%version_name%",
                        AppEnvironment.appVersion);
        String url = AppEnvironment.getInstance().replaceUrlPlaceholders(
                requestURL);
        String requestResult = null;
        HttpClient client = new HttpClient();
        try {
            requestResult = client
                    .getResponse(
                            url,
                            3);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logMessage = "request url = " + url + ",result=" + requestResult;
        DebugLog.debug();

        return requestResult;
    }

    public final void showPromotion(Context context, final int adid) {
        new PromotionShowTask(this, context, adid).execute();
    }

    /**
     * Merges a server JSON array into the map: a known id is updated in place and a new one is
     * created. Each merged entry has cacheIcon run and a "rcv" event reported. A malformed entry
     * ends the loop with a printed JSONException, and entries merged before it stay. The caller
     * does the saving.
     */
    synchronized void handleServerPromotions(String content) {
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jO = array.getJSONObject(i);
                String id = jO.getString("id");
                Promotion item = promotions.get(id);
                if (item == null) {
                    item = new Promotion(jO);
                } else {
                    item.update(jO);
                }
                promotions.put(item.id + "", item);
                cacheIcon(item);
                StatisticsReporter.getInstance().reportEvent("rcv", item.id + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses def when nothing is stored, and a null or empty result loads nothing. Parsed items
     * replace in-memory entries with the same id, and cacheIcon runs on each item, which may
     * download an icon and save the map.
     */
    synchronized void loadLocalPromotions(String def) {
        String content = getPreferences().getString(
                "new_promotions", def);
        String logMessage = "Promotioner initLocalPromotions promotions= " + content;
        DebugLog.debug();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray array = new JSONArray(content);
                for (int i = 0; i < array.length(); i++) {
                    Promotion item = new Promotion(array.getJSONObject(i));
                    promotions.put(item.id + "", item);
                    cacheIcon(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds new_promotions from scratch, so items whose source is not "ad" are never stored.
     * For example, an ad whose endTimeMillis is one second in the past is dropped at the next
     * save. commit() blocks until the write is done.
     */
    void savePromotions(HashMap<String, Promotion> items) {
        JSONArray array = new JSONArray();
        Iterator<String> it = items.keySet().iterator();
        while (it.hasNext()) {
            String i = it.next();
            Promotion item = items.get(i);
            boolean shouldSave = "ad"
                    .equals(item.source);
            if (shouldSave) {
                // only ads with an end time that has not passed yet are kept
                shouldSave = false;
                if (!TextUtils.isEmpty(item.endTime)) {
                    shouldSave = System.currentTimeMillis() < item.endTimeMillis;
                }
                if (shouldSave) {
                    array.put(item.toJson());
                }
            }
        }
        String logMessage = "Promotioner writeToFile = " + array;
        DebugLog.debug();
        getPreferences().edit()
                .putString("new_promotions",
                        array.toString()).commit();
    }

    /**
     * Deletes the file but leaves iconPath set, so a later cacheIcon call finds the file missing
     * and downloads it again.
     */
    private static void deleteIcon(Promotion item) {
        if (item == null || TextUtils.isEmpty(item.iconPath)) {
            return;
        }
        File file = new File(item.iconPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Posts one promotion's notification and then does the bookkeeping for its source, with
     * downloads and preference writes on the calling thread. The context argument serves the
     * NotificationManager and the content intent, while the builder, the icons and the delete
     * intent use the stored context.
     */
    public final void notifyPromotion(Context context, Promotion item) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this.context);
        builder.setSmallIcon(R.drawable.notify_icon).setAutoCancel(true)
                .setTicker(item.title).setWhen(System.currentTimeMillis())
                .setContentTitle(item.title).setContentText(item.text);

        String localFilePath = item.iconPath;
        // A promotion with an icon URL whose file is missing gets a download attempt.
        // localFilePath is read again because cacheIcon may have set it.
        if (!TextUtils.isEmpty(item.iconUrl) && !FileUtils.exists(localFilePath)) {
            cacheIcon(item);
            localFilePath = item.iconPath;
        }
        // get server icon
        if (TextUtils.isEmpty(localFilePath)) {
        	SharedPreferences pref = CloudUtils
					.getDefaultPreferences(PromotionManager.this.context);
            // Without a promotion icon, the large icon falls back to the server-configured URL,
            // cached as notify_icon.jpg. last_notify_icon records which URL that file came from.
            String serverIcon = pref.getString("notify_icon", "");
            String serverIconLast = pref
                    .getString(
                            "last_notify_icon",
                            "");
            String iconLog = "server config icon url=" + serverIcon;
            DebugLog.debug();
            File notificationIcon = new File(
                    PromotionManager.this.context.getFilesDir(),
                    "notify_icon.jpg");
            if (!TextUtils.isEmpty(serverIcon)) {
				// The file is reused only while the configured URL matches its source; otherwise
				// it is downloaded again, and a failed download falls back to the app icon.
				if (serverIcon.equals(serverIconLast)
						&& notificationIcon.exists()) {
					localFilePath = notificationIcon.getAbsolutePath();
				} else {
					if (NetworkUtils.download(serverIcon,
							notificationIcon.getAbsolutePath(), null)) {
						pref.edit().putString(
								"last_notify_icon",
								serverIcon).commit();
						localFilePath = notificationIcon
								.getAbsolutePath();
						DebugLog.debug();
					} else {
						localFilePath = null;
					}
				}
			} else {
				// An empty config deletes the cached file and stores the empty URL, so a later
				// non-empty config always downloads.
				if (notificationIcon.exists()) {
					notificationIcon.delete();
				}
				pref.edit()
						.putString(
								"last_notify_icon",
								serverIcon).commit();
				localFilePath = null;
			}
        }
        Bitmap bitmap = null;
        // Scaled to the platform's large-icon width in pixels on both sides; a failed decode
        // leaves bitmap null, so the app icon is used.
        if (FileUtils.exists(localFilePath)) {
            int largeIconSize = (int) this.context.getResources().getDimension(
                    android.R.dimen.notification_large_icon_width);
            String sizeLog = "promotion large icon size=" + largeIconSize;
            DebugLog.info();
            bitmap = BitmapUtils.decodeScaled(localFilePath,
                    largeIconSize, largeIconSize);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(PromotionManager.this.context
                    .getResources(), R.drawable.icon);
        }
        builder.setLargeIcon(bitmap);
        
        // The small corner icon follows the same reuse-or-download scheme with its own keys and
        // file. A failed download leaves the path null, and the corner view is then hidden.
        SharedPreferences pref = CloudUtils.getDefaultPreferences(this.context);
        String serverIcon = pref.getString("notify_icon_small", "");
        String serverIconLast = pref
                .getString(
                        "last_notify_icon_small",
                        "");
        String smallIconLog = "server config small icon url=" + serverIcon;
        DebugLog.debug();
        File notificationIcon = new File(
                this.context.getFilesDir(),
                "notify_icon_small.jpg");// for custom notification icon
        
        String notificationIconFilePath = null;
		if (!TextUtils.isEmpty(serverIcon)) {
			if (serverIcon.equals(serverIconLast) && notificationIcon.exists()) {
				notificationIconFilePath = notificationIcon.getAbsolutePath();
			} else {
				if (NetworkUtils.download(serverIcon,
						notificationIcon.getAbsolutePath(), null)) {
					pref.edit().putString(
							"last_notify_icon_small",
							serverIcon).commit();
					notificationIconFilePath = notificationIcon.getAbsolutePath();
					DebugLog.debug();
				}
			}
		} else {
			if (notificationIcon.exists()) {
				notificationIcon.delete();
			}
			pref.edit()
					.putString(
							"last_notify_icon_small",
							serverIcon).commit();
			notificationIconFilePath = null;
		}
        
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // Type 2 opens the RSS reader with the URL as an extra and handle_type push. Any other
        // type opens the browser with the URL as intent data and handle_type local.
        if (item.type == 2) {
            intent = new Intent(context, RssNewsReaderActivity.class);
            intent.setAction("com.mx.garralia.action.promotions.notify");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("handle_type", "push");
            intent.putExtra("url", item.url);
            intent.putExtra("title", item.title);
            intent.putExtra("id", item.id);
            intent.putExtra("source", item.source);
            intent.putExtra("extra", item.extra);
            intent.putExtra("msgId", item.msgId);
            intent.putExtra("notify_time", System.currentTimeMillis());
            intent.putExtra("active_user", isActiveUser(this.context));
        } else {
            intent = new Intent(context, MxBrowserActivity.class);
            intent.setAction("com.mx.garralia.action.promotions.notify");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("handle_type", "local");
            intent.setData(Uri.parse(item.url));
            intent.putExtra("title", item.title);
            intent.putExtra("id", item.id);
            intent.putExtra("source", item.source);
            intent.putExtra("extra", item.extra);
            intent.putExtra("msgId", item.msgId);
            intent.putExtra("notify_time", System.currentTimeMillis());
            intent.putExtra("active_user", isActiveUser(this.context));
        }
        // Request code item.id gives each promotion its own PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an earlier one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                item.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String itemLog = "Promotioner notifyItem promotion item = " + item
                + "; time = "
                + BackgroundHelper.currentTimeString();
        DebugLog.debug();
        builder.setContentIntent(pendingIntent);

        // Set delete intent
        Intent deleteIntent = new Intent(intent);
        deleteIntent
                .setAction("com.mx.garralia.action.promotions.notify.delete");
        deleteIntent.setClass(this.context, MxReceiver.class);
        // The request code is item.id here too, so each notification keeps its own delete extras.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                this.context, item.id, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(deletePendingIntent);

        Notification notification = builder.getNotification();
        // Any failure in this block, such as the internal id not being found, is only logged, and
        // the notification is still posted unchanged.
        try {
            // the notification layout's right icon view is looked up from the internal R class
            Class<?> clazz = Class.forName("com.android.internal.R$id");
            Integer smallIconId = (Integer)Reflect.getStaticFieldValue(clazz, "right_icon");
            Bitmap smallIconBitmap = null;
            if (notificationIconFilePath != null) {
                smallIconBitmap = BitmapUtils.loadBitmap(this.context,
                        notificationIconFilePath);
            }
            if (smallIconBitmap != null) {
            	notification.contentView.setImageViewBitmap(smallIconId,
                        smallIconBitmap);
            } else {
            	notification.contentView.setViewVisibility(smallIconId,
                        View.GONE);
            }
        } catch (Exception e) {
            String errorMessage = "" + e.getMessage();
            DebugLog.error();
        }
        // Offset by 32768, so promotion 42 posts as 32810, and a repeat for the same id replaces
        // the shown notification.
        nm.notify(32768
                + item.id, notification);
        BackgroundHelper.playSound(this.context,
                R.raw.sound_receive_push);
        // Ads are marked notified and saved in the background, so PromotionAlarmTask schedules no
        // further alarm for them. The icon file is then deleted and an "ntf" event is reported.
        if ("ad".equals(item.source)) {
            item.notified = true;
            this.promotions.put(item.id + "", item);
            new PromotionSaveTask(this, this.context, this.promotions)
                    .execute();
            deleteIcon(item);
            StatisticsReporter.getInstance().reportEvent("ntf", item.id + "");
        } else if ("rss_push"
                .equals(item.source)) {
            deleteIcon(item);
            Context c = this.context;
        	SharedPreferences pushPref = CloudUtils.getDefaultPreferences(c);
    		// The RSS received count kept here is what resetRssPushWindow copies into the stats
    		// preferences.
    		int receivedCount = pushPref.getInt("push_rss_received_count", 0);
    		SharedPreferences prefStats = CloudUtils.getStatsPreferences(c,
    				true);
    		pushPref
    				.edit()
    				.putInt("push_rss_received_count", receivedCount + 1)
    				.commit();
        }
        // Runs for every source, including sources that are neither ad nor rss_push.
        StatisticsReporter.getInstance().reportPushEvent(item.msgId, item.id + "", "notify",
                isActiveUser(this.context), item.source, null, -1);
    }

    /**
     * Uses the device's default time zone; a formatting failure gives an empty string.
     */
    static String formatTime(long time) {
        Timestamp ts = new Timestamp(time);
        String tsStr = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            tsStr = dateFormat.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    synchronized final void registerAlarms(Context context) {
        DebugLog.debug();
        new PromotionAlarmTask(this, context).execute();
    }

    /**
     * Ads are checked against the hour window only. Outside it the request is marked -1 with a
     * reason and reported as unwanted.
     */
    public static boolean shouldNotifyAd(Context c, BroadcastMessageInfo request) {
        boolean flag = isValidNotifyTime(c);
        if (!flag) {
            request.dealFlag = -1;
            request.dealDesc = "not valid time";
            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", isActiveUser(c), "ad", "timeinvalid", -1);
        }
        return flag;
    }
    
    /**
     * Reads push_notify_hours as "start-end" with a default of 8-23 and accepts start <= hour <
     * end, so 22:59 passes and 23:00 does not. A value that does not split into exactly two parts
     * falls back to 8 and 23, and a non-numeric part makes Integer.valueOf throw. A range like
     * 22-6 matches no hour.
     */
    static boolean isValidNotifyTime(Context c) {
        boolean flag = false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        SharedPreferences pref = CloudUtils.getDefaultPreferences(c);
        String setValue = pref.getString("push_notify_hours", 
        		"8-23");
		String[] split = setValue.split("-");
		int hourStart = (split.length == 2) ? Integer.valueOf(split[0]) : 8;
		int hourEnd = (split.length == 2) ? Integer.valueOf(split[1]) : 23;
        if (hour >= hourStart && hour < hourEnd) {
            flag = true;
        }
        String logMessage = "isValidNotifyTime valid=" + flag;
        DebugLog.verbose();
        return flag;
    }
    
    /**
     * When the push is refused, sets the request's deal flag and reason and reports an unwanted
     * event. Any exception is only logged, and whatever flag holds at that point is returned.
     */
    public static boolean shouldNotifyRssPush(Context c, BroadcastMessageInfo request) {
        boolean flag = false;
        try {
        	JSONObject jO = new JSONObject(request.msgContent);
        	// With ft "nact", users counted by isActiveUser are refused outright; other users
        	// still need the push setting on and an allowed hour.
        	boolean rssPushNotPopupIfBrowserIsInForeground = "nact".equals(jO.optString("ft"));
        	if (rssPushNotPopupIfBrowserIsInForeground) {
        		if (!isActiveUser(c)) {
        			PreferenceManager2 pref = PreferenceManager2.getInstance();
        			flag = pref.isPushNotifyEnabled();
        			if (!flag) {
        				request.dealFlag = 1;
        	            request.dealDesc = "notify setting off";
        	            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", false, "rss_push", "setoff", -1);
        			} else {
        				flag = flag & isValidNotifyTime(c);
        				if (!flag) {
        					request.dealFlag = -1;
        		            request.dealDesc = "not valid time";
        		            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", false, "rss_push", "timeinvalid", -1);
        				}
        			}
        	        DebugLog.verbose();
        		} else {
        			DebugLog.verbose();
    	        	request.dealFlag = 1;
    	            request.dealDesc = "active user";
    	            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", true, "rss_push", null, -1);
        		}
        	} else {
	            // Otherwise the push setting, the hour window and the RSS display window below
	            // must each allow the push.
	            PreferenceManager2 pref = PreferenceManager2.getInstance();
	            flag = pref.isPushNotifyEnabled();
	            if (flag) {
	            	flag = isValidNotifyTime(c);
	            	if (!flag) {
	            		request.dealFlag = -1;
	    	            request.dealDesc = "not valid time";
	    	            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", isActiveUser(c), "rss_push", "timeinvalid", -1);
	            	} else {
		            	SharedPreferences pushPref = CloudUtils.getDefaultPreferences(c);
		            	boolean shouldNotify = false;
		            	// The window runs for push_rss_limit_days (default 7, or 604,800,000 ms)
		            	// from push_rss_begin_time and restarts after push_rss_reset_days (default
		            	// 30). With the defaults, day 3 shows, day 10 does not, and day 31 shows
		            	// and moves the start to now.
		            	long promotion_shown_first_time = pushPref.getLong("push_rss_begin_time", -1);
		        		long promotion_day_to_show = Integer.valueOf(pushPref.getString("push_rss_limit_days", "7"));
		        		long showDuration = promotion_day_to_show * 24L * 3600L * 1000;
		        		long promotion_day_to_reset = Integer.valueOf(pushPref.getString("push_rss_reset_days", "30"));
		        		long resetDuration = 24L * promotion_day_to_reset * 3600L * 1000;
		        		long current = System.currentTimeMillis();
		        		if (promotion_shown_first_time > 0) {
		        			long pastDuration = current - promotion_shown_first_time;
		        			if (pastDuration <= showDuration) {
		        				// still in show duration
		        				shouldNotify = true;
		        			} else if (pastDuration >= resetDuration) {
		        				// need to reset
		        				shouldNotify = true;
		    					resetRssPushWindow(c);
		        			}
		        		} else {
		        			// No stored start (the -1 default) counts as a fresh window, so the
		        			// push shows and the window starts now.
		        			shouldNotify = true;
		        			resetRssPushWindow(c);
		        		}
		        		String logMessage = "shouldNotifyPushFromUser result: notify=" + shouldNotify;
		        		DebugLog.info();
		        		// flag was already true here, so only the window check can refuse, and
		        		// that refusal is recorded as user not interested.
		        		flag = flag & shouldNotify;
	            		if (!flag) {
	            			request.dealFlag = 1;
	    		            request.dealDesc = "user not interested";
	    		            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", isActiveUser(c), "rss_push", "other", -1);
	            		}
	            	}
	            } else {
	            	request.dealFlag = 1;
		            request.dealDesc = "notify setting off";
		            StatisticsReporter.getInstance().reportPushEvent(request.msgId, "0", "unwanted", isActiveUser(c), "rss_push", "setoff", -1);
	            }
        	}
        } catch (Exception e) {
        	String errorMessage = "" + e.getMessage();
        	DebugLog.error();
        }
        String resultLog = "shouldNotifyPushRSS result: notify=" + flag;
        DebugLog.verbose();
        return flag;
    }
    
    /**
     * True when getDaysSinceLaunch is at most push_rss_limit_days; for example, day 5 passes with
     * the default of 7.
     */
    private static boolean isActiveUser(Context c) {
    	SharedPreferences pushPref = CloudUtils.getDefaultPreferences(c);
		long promotion_day_to_show = Integer.valueOf(pushPref.getString("push_rss_limit_days", "7"));
    	return StatisticsManager.getInstance().getDaysSinceLaunch() <= promotion_day_to_show;
    }
    
	/**
	 * Starts a new display window now and copies the running RSS received count into the stats
	 * preferences as push_last_open_count.
	 */
	public static void resetRssPushWindow(Context c) {
		SharedPreferences pushPref = CloudUtils.getDefaultPreferences(c);
		pushPref.edit().putLong("push_rss_begin_time", System.currentTimeMillis()).commit();
		int receivedCount = pushPref.getInt("push_rss_received_count", 0);
		SharedPreferences prefStats = CloudUtils.getStatsPreferences(c,
				true);
		prefStats
				.edit()
				.putInt("push_last_open_count", receivedCount)
				.commit();
	}

}
