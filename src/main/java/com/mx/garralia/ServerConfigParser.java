/*
 * Applies a downloaded server configuration XML. handleEvent routes resource, configuration,
 * version and notification start tags to parse methods, each reading that subtree into a DOM
 * Document. Results go to PreferenceManager2 and are announced through AppBroadcaster or a delayed
 * UpdatePromptHandler message. Versions are compared through ResourceManager.getLocalVersion and
 * saveVersion, and the owning ResourceManager supplies the Context and the silent flag.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.net.NetworkUtils;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;
import com.mx.core.parser.XmlParseHandler;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;
import com.mx.util.Md5Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;

final class ServerConfigParser extends XmlParseHandler {

    /**
     * A null or empty language is rejected because the handleEvent gate and every version key
     * depend on it.
     */
    public ServerConfigParser(ResourceManager resman, String language) {
        resourceManager = resman;
        if (language == null || "".equals(language)) {
            throw new IllegalStateException("language code can\'t be empty");
        }
        this.language = language;
    }

    @Override
    public final void handleEvent(XmlPullParser parser, int event) {
        // End tags, text and other tag names are ignored, and if this language differs from the
        // system language nothing is applied.
        if (event == XmlPullParser.START_TAG && language.equalsIgnoreCase(AppEnvironment.systemLanguage())) {
            final String tag = parser.getName();
            String message = "serverConfigHandler tag = " + tag;
            DebugLog.trace();
            if (tag.equals("resource")) {
                parseResource(parser);
            } else if (tag.equals("configuration")) {
                parseConfiguration(parser);
            } else if (tag.equals("version")) {
                parseVersion(parser);
            } else if (tag.equals("notification")) {
                parseNotification(parser);
            } 
        }
    }

    /**
     * Among the child elements, one named "browser" whose package attribute (default
     * com.mx.garralia) equals this app's package supplies url, version and autoupdate, and the
     * last match wins. One named "message" supplies the changelog URL.
     */
    private void parseVersion(XmlPullParser parser) {
        final Document doc = readDocument(parser);
        final NodeList nodeList = doc.getDocumentElement().getChildNodes();
        String version = null;
        String newUrl = null;
        String messageUrl = null;
        String autoupdate = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            String message = "node=" + node.getNodeType();
            DebugLog.verbose();
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element vec = (Element) node;
                final String name = vec.getAttribute("name");
                if (name.equals("browser")) {
                	
                	String targetPackage = "com.mx.garralia";
                	if (vec.hasAttribute("package")) {
                		targetPackage = vec.getAttribute("package");
                	} 
                	if (!targetPackage.equals(resourceManager.context.getPackageName())) {
                	    continue;
                	}
                	
                    newUrl = vec.getAttribute("url").trim();
                    version = vec.getAttribute("version");
                    autoupdate = vec.getAttribute("autoupdate");
                }
                if (name.equals("message")) {
                    messageUrl = vec.getAttribute("url");
                }
            }
        }
        // Nothing is stored or reported without a matching browser entry. The version attribute
        // must parse as an integer, or parseInt throws NumberFormatException.
        if (newUrl != null) {
            int ver = Integer.parseInt(version);
            PreferenceManager2.getInstance().putInt("new_version", ver);
            PreferenceManager2.getInstance().putString("new_version_url",
                    newUrl);
            // The changelog is fetched and stored even when the offered version is not newer.
            String changelog = NetworkUtils.fetchText(messageUrl);
            PreferenceManager2.getInstance().putString("new_version_changelog", changelog);
            Intent intent = new Intent("com.mx.action.VERSION_UPDATE");
            intent.putExtra("new_version_url", newUrl);
            // Example: offered version 120 against versionCode 118 counts as new, while 118 or
            // lower does not.
            if (ver > AppEnvironment.versionCode) {
                intent.putExtra("has_new_version", true);
                // A silent check prompts only if browser_update_check (default updateCheckDefault)
                // is on and autoupdate isn't "false"; otherwise it reports nothing. A non-silent
                // check broadcasts at once.
                if (resourceManager.silent
                        && PreferenceManager2.getInstance().getBoolean("browser_update_check",
                        PreferenceManager2.getInstance().updateCheckDefault)
                        && (autoupdate == null || !autoupdate.equals("false"))) {
                    intent.putExtra("changelog", changelog);
                    DebugLog.trace();
                    // Posted on the main looper as message 100, 5000 ms ahead, so
                    // UpdatePromptHandler runs it on the UI thread.
                    Handler handler = new UpdatePromptHandler(this, resourceManager.context.getMainLooper(), intent);
                    Message message = handler.obtainMessage(100);
                    handler.sendMessageDelayed(message, 5000);
                } else if (!resourceManager.silent) {
                    AppBroadcaster.getInstance().broadcast(intent);
                }
            } else {
                if (!resourceManager.silent) {
                    intent.putExtra("has_new_version", false);
                    AppBroadcaster.getInstance().broadcast(intent);
                }
            }
        }
    }

    /**
     * Each child element is one notification with a version and a url. When getLocalVersion
     * returns -1, the local version falls back to res.notification.ver. The text is fetched and
     * sent only for a higher server version and a non-empty url, e.g. server 5 over local 4.
     */
    private void parseNotification(XmlPullParser parser) {
        final Document doc = readDocument(parser);
        final NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element vec = (Element) node;
                final String version = vec.getAttribute("version");
                final String url = vec.getAttribute("url");

                int ver = Integer.parseInt(version);
                int oldver = ResourceManager.getLocalVersion(
                        "notification", language);
                if (oldver < 0) {
                    oldver = PreferenceManager2.getInstance().getInt(
                            "res.notification.ver", 0);
                }
                String message = "ver: " + ver + "  oldver: " + oldver;
                DebugLog.trace();
                if (ver > oldver && !TextUtils.isEmpty(url)) {
                    String notification = NetworkUtils.fetchText(url);
                    Intent intent = new Intent("com.mx.garralia.SHOW_NOTIFYCATION");
                    intent.putExtra("notification", notification);
                    AppBroadcaster.getInstance().send(intent);
                }
                // Saved even when nothing was shown, so the same version is not shown again and
                // the language is recorded for later checks.
                ResourceManager.saveVersion("notification", ver, language);
            }
        }

    }

    /**
     * Writes key/value settings by option. "write-if-no-set" writes only when no string is stored,
     * and "write-on-first" writes only on first use. Any other option, including none, always
     * overwrites.
     */
    private static void parseConfiguration(XmlPullParser parser) {
        // Read once before the loop, so every write-on-first entry in this section sees the same
        // first-use state.
        boolean firstuse = PreferenceManager2.getInstance().getBoolean("is_first_use", true);
        final Document doc = XmlParseHandler.readDocument(parser);
        final NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element vec = (Element) node;
                String key = vec.getAttribute("key");
                String value = vec.getAttribute("value");
                String option = vec.getAttribute("option");
                if (option.trim().equalsIgnoreCase("write-if-no-set")) {
                    String oldvalue = PreferenceManager2.getInstance().getString(key,
                            "NOVALUE").trim();
                    if (oldvalue.equalsIgnoreCase("NOVALUE")) {
                        PreferenceManager2.getInstance().putString(key, value);
                    }
                } else if (!option.trim().equalsIgnoreCase("write-on-first")
                        || firstuse) {
                    PreferenceManager2.getInstance().putString(key, value);
                }
            }
        }
        // Clearing the flag here makes any later configuration section treat write-on-first
        // entries as already applied.
        if (firstuse) {
            PreferenceManager2.getInstance().putBoolean("is_first_use", false);
        }
        PreferenceManager2.getInstance().putBoolean("pref_server_config_has_loaded", true);
    }

    /**
     * Each child element names a resource with a version and a url. The local path is filesDir
     * plus the name plus the MD5 of the url, e.g. "topsites" gives filesDir/topsites followed by
     * the hash, so a changed url yields a new, missing file and a fresh download.
     */
    private void parseResource(XmlPullParser parser) {
        final Document doc = XmlParseHandler.readDocument(parser);
        final NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element vec = (Element) node;
                final String resourceKey = vec.getAttribute("name");
                final String version = vec.getAttribute("version");
                final String url = vec.getAttribute("url");

                String message = "resourceKey: " + resourceKey
                        + "  version: " + version;
                DebugLog.trace();
                int ver = Integer.parseInt(version);
                String checkSum = Md5Utils.md5(url);

                String baseDir = AppEnvironment.filesDir + "/";
                String value = baseDir + resourceKey + checkSum;
                // Names that resolve outside filesDir, such as ones containing "../", are skipped
                // before anything is stored.
                if (!isInsideDir(baseDir, value)) {
                    continue;
                }

                // Path and url are recorded before downloading, so getResourcePath returns the new
                // path even if the download below fails.
                PreferenceManager2.getInstance().putString(
                        "res." + resourceKey, value);
                PreferenceManager2.getInstance().putString(
                        "res." + resourceKey + ".url", url);

                int oldver = ResourceManager.getLocalVersion(
                        resourceKey, language);
                if (oldver < 0) {
                    oldver = PreferenceManager2.getInstance().getInt(
                            "res." + resourceKey + ".ver", 0);
                }
                String versionMessage = "ver: " + ver + "  oldver: " + oldver;
                DebugLog.trace();
                // download again when the server version is newer or the local file is missing
                if (ver > oldver || !FileUtils.exists(value)) {
                    Intent messageIntent = new Intent("com.mx.garralia.RES_DOWNLOAD");
                    messageIntent.putExtra("resource", resourceKey);
                    // Only a successful download saves the version and broadcasts RES_DOWNLOAD for
                    // ResourceManager.onReceiveAction. After a failure the old version stays, so
                    // the next configuration tries again.
                    if (NetworkUtils.downloadToFile(url, value, null)) {
                        String successMessage = resourceKey + "  :" + url
                                + "  :" + value + " success";
                        DebugLog.trace();
                        ResourceManager.saveVersion(resourceKey, ver,
                                language);
                        AppBroadcaster.getInstance().broadcast(messageIntent);
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as files2 matching files, the length check rejects the directory
     * itself, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String dir = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    final ResourceManager resourceManager;
    private String language;

}
