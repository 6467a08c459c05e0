/*
 * Helpers for the reader feature. They fill URL templates that use %name% placeholders and parse
 * section ids of the form base_index. They set or cancel the repeating offline-download alarm and
 * rewrite article HTML so each image's source moves to a data-src attribute while src points at a
 * local default image. They also build icon file paths and count unread sections. Every built URL
 * finally passes through AppEnvironment's replaceUrlPlaceholders. The HTML rewrite depends on
 * extractImages skipping sources that begin with "images", which is where the default image paths
 * start.
 */
package com.mx.garralia.navigation.reader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DbTableNames;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;
import com.mx.util.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReaderUtils {

    /**
     * replaceAll reads each %name% as a regex, and each one matches literally; count and fromId
     * become decimal text.
     */
    public static String buildArticleUrl(String url, String sectionId, int count, int fromId, String summary, String order) {
        url = url.replaceAll("%device_id%", CloudUtils.getDeviceId());
        url = url.replaceAll("%section_id%", sectionId);
        url = url.replaceAll("%domain%", ReaderConfig.getDomain());
        url = url.replaceAll("%length%", count + "");
        url = url.replaceAll("%id%", fromId + "");
        url = url.replaceAll("%version%", AppEnvironment.appVersion);
        url = url.replaceAll("%order%", order);
        url = url.replaceAll("%summary%", summary);
        return AppEnvironment.getInstance().replaceUrlPlaceholders(url);
    }

    public static String buildDetailUrl(String sectionId, int articleId, String from) {
        // %domain% goes through plain replace; the other placeholders go through replaceAll.
        String url = ReaderConfig.detailUrlTemplate.replace("%domain%", ReaderConfig.getDomain());
        url = url.replaceAll("%id%", articleId + "");
        url = url.replaceAll("%section_id%", sectionId);
        url = url.replaceAll("%device_id%", CloudUtils.getDeviceId());
        url = url.replaceAll("%from%", from);
        return AppEnvironment.getInstance().replaceUrlPlaceholders(url);
    }

    public static String appendImageSize(String url, String wraptocontent) {
        if ((url != null) && (url.indexOf("?") > 0)) {
            url = url + "&imgsize=" + wraptocontent;
        }
        return url;
    }

    /**
     * True for ids listed in ReaderConfig.systemSectionIds and for "reader_bookmark".
     */
    public static boolean isSystemSection(String id) {
        boolean isSystem = false;
        for (int i = 0; i < ReaderConfig.systemSectionIds.length; i++) {
            if (ReaderConfig.systemSectionIds[i].equals(id)) {
                isSystem = true;
                break;
            }
        }

        if (id.equals("reader_bookmark")) {
            isSystem = true;
        }
        return isSystem;
    }

    /**
     * Keeps the part before the first underscore: "news_2" gives "news" and "a_b_c" gives "a". An
     * id that starts with '_' or has no underscore is returned whole.
     */
    public static String baseSectionId(String sectionId) {
        if (sectionId.indexOf("_") > 0) {
            sectionId = sectionId.split("_")[0];
        }
        return sectionId;
    }

    /**
     * Parses the part after the first underscore: "news_2" gives 2, and "news" gives 0. "news_x"
     * fails to parse, and "news_" splits into a single element; both end in the catch and give 0.
     */
    public static int sectionIndex(String sectionId) {
        int index = 0;
        if (sectionId.indexOf("_") > 0) {
            try {
                index = Integer.parseInt(sectionId.split("_")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    public static void scheduleOfflineDownload(Context cxt) {
        Intent intent = new Intent("com.mx.garralia.action.rss.offlinedownload");
        intent.putExtra("reader_auto_update_strategy", ReaderConfig.getAutoUpdateStrategy());
        // FLAG_UPDATE_CURRENT makes the extra always carry the current strategy.
        PendingIntent offlineIntent = PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        if (isAutoOfflineEnabled(cxt)) {
            long cycle = ReaderConfig.getUpdateInterval();
            // The first run comes half a cycle from now: a cycle of 3600000 ms fires first 1800000
            // ms from now, then every 3600000 ms.
            long initialDelay = System.currentTimeMillis() + cycle / 2L;
            // Any earlier alarm is cancelled before the repeating one is set, so only one is ever
            // scheduled.
            am.cancel(offlineIntent);
            am.setRepeating(AlarmManager.RTC_WAKEUP, initialDelay, cycle, offlineIntent);
        } else {
            // With auto offline download off, this removes any alarm set earlier for the same
            // broadcast.
            am.cancel(offlineIntent);
            DebugLog.trace();
        }
    }

    /**
     * Initializes the shared PreferenceManager2 with the given context if nothing has done so yet;
     * the setting defaults to on.
     */
    public static boolean isAutoOfflineEnabled(Context context) {
        if (PreferenceManager2.getInstance().getContext() == null) {
            PreferenceManager2.getInstance().init(context);
        }
        return PreferenceManager2.getInstance().getBoolean("pref_rss_auto_offline_download", true);
    }

    public static ArrayList<String[]> extractImages(String html) {
        ArrayList urlList = new ArrayList();
        HashSet<String> seen = new HashSet<String>();
        // Only self-closing img tags ("/>") are matched.
        Pattern imgPattern = Pattern.compile("<img\\s[^>]*?/>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

        // The lookbehind accepts one character from the class (whitespace, '|', 'd', 'a', 't' or
        // '-'), so both " src=" and "data-src=" match; the quote class likewise accepts ', | or ".
        Pattern srcPattern = Pattern.compile("(?<=[\\s|data-])src=['|\"](.*?)['|\"]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

        Matcher m1 = imgPattern.matcher(html);
        int index = 0;
        while (m1.find()) {
            // Counts tags, not URLs, so two sources in the third tag both carry index 3.
            index++;
            String img = m1.group();
            DebugLog.debug();
            Matcher m2 = srcPattern.matcher(img);
            while (m2.find()) {
                String url = m2.group(1);
                if (!TextUtils.isEmpty(url)
                        && (!url.startsWith("images")) && (!url.startsWith("content://")) && seen.add(url)) {
                    urlList.add(new String[]{url, index + ""});
                }

            }

        }

        return urlList;
    }

    public static String rewriteImageSources(String html, String language) {
        String defImage = defaultImagePath(language);
        ArrayList<String[]> imageList = extractImages(html);
        for (String[] urlInfo : imageList) {
            // Backslashes in the URL are doubled because replaceAll reads a backslash in the
            // replacement as an escape character. The new src starts with "images", so a later
            // extractImages pass skips it.
            String newImg = "src=\"" + defImage + "\"" + " data-src=\"" + urlInfo[0].replace("\\", "\\\\") + "\" " + " index=\"" + urlInfo[1] + "\" ";

            String reg = "\\bsrc=['\"]" + Md5Utils.escapeRegex(urlInfo[0]) + "['\"]";

            try {
                // Every occurrence of this source is rewritten at once, which is why extractImages
                // drops duplicates. If the call throws, html keeps the rewrites made so far and
                // the loop goes on.
                html = html.replaceAll(reg, newImg);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return html;
    }

    /**
     * Any language other than "cn" (case ignored), null included, gets the English image.
     */
    public static String defaultImagePath(String language) {
        String defImage = "images/default_en.png";
        if ("cn".equalsIgnoreCase(language)) {
            defImage = "images/default_zh.png";
        }
        return defImage;
    }

    /**
     * A sectionId of "news" with fromId 42 gives AppEnvironment.readerDir followed by "news-42".
     */
    public static String buildCacheDir(String sectionId, int fromId) {
        return AppEnvironment.readerDir + sectionId + "-" + fromId;
    }

    /**
     * The extension comes from Md5Utils.getFileExtension applied to the md5 text, with everything
     * from '?' on cut off. The file name is suffix, an underscore, Md5Utils.md5 of the URL's UTF-8
     * bytes, then that extension. iconUrlMd5 alone becomes the name only when the encoding
     * exception is caught.
     */
    public static String buildIconFilePath(String sectionId, int fromId, String url, String suffix) {
        String iconUrlMd5 = Md5Utils.md5(url);
        String extension = Md5Utils.getFileExtension(iconUrlMd5);
        int index = extension.indexOf('?');
        if (index >= 0) {
            extension = extension.substring(0, index);
        }
        String name = iconUrlMd5;
        try {
            name = suffix + "_" + Md5Utils.md5(url.getBytes("utf-8")) + extension;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String iconPath = buildCacheDir(sectionId, fromId) + "/" + name;
        return iconPath;
    }

    public static String getIconPathOrDefault(String sectionId, int itemId, String iconUrl, String name) {
        String iconPath = "";

        String def = defaultImagePath(ReaderConfig.getDomain());

        iconPath = buildIconFilePath(sectionId, itemId, iconUrl, name);
        // itemId fills the fromId part of the directory; when the file is missing, the default
        // image path is returned instead.
        if (!FileUtils.exists(iconPath)) {
            iconPath = def;
        }
        return iconPath;
    }

    /**
     * Updates the section's row in every language.
     */
    public static void updateUnreadCount(String sectionId, int count) {
        ContentValues cv = new ContentValues();
        cv.put("unread_count", Integer.valueOf(count));
        ReaderConfig.getDatabase().update("reader", cv, "section_id=?", new String[]{sectionId});
    }

    public static int countUnread() {
        // Counts rows, not distinct ids, so an active section with unread items in two languages
        // counts twice.
        Cursor c = ReaderDao.queryTable("reader", DbTableNames.readerColumns, "unread_count > 0 AND status = 1", null);
        if (c == null) {
            return 0;
        }
        int count = c.getCount();
        c.close();
        return count;
    }
}
