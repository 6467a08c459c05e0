/*
 * Singleton that syncs open browser tabs. init() starts the "tbsc" sync on the local tabs
 * directory, marks itself ready only when startSync returns 0, and broadcasts readiness. Each tab
 * is uploaded as a one-element JSON array holding url, title and a current flag. The server path
 * is built from the device id, the package-name hash and the tab id. Uploads, deletes and full
 * syncs run on TaskExecutor, and every entry point returns early until init() has succeeded.
 * close() clears the flag and stops the sync.
 */
package com.mx.garralia.cloud.tabsync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.BrowserPage;
import com.mx.garralia.cloud.CloudSyncManager;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;
import com.mx.core.Tab;
import com.mx.core.TabGroup;
import com.mx.core.TabPage;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TabSyncManager
{
  /**
   * Created eagerly, so the static entry points can use it without a null check.
   */
  private static final TabSyncManager instance = new TabSyncManager();
  TabSyncCallback callback;
  private boolean initialized;
  String deviceId;
  /**
   * The package name's hashCode, which can be negative, so the path segment may carry a '-'.
   */
  int packageHash = 0;

  private TabSyncManager() {}
  
  public static TabSyncManager getInstance()
  {
    return instance;
  }
  
  /**
   * Returns at once after a successful init. A failed start leaves initialized false, so a later
   * call tries again. The context is only used for its package name.
   */
  public final boolean init(Context context)
  {
    if (this.initialized) {
      return this.initialized;
    }
    this.packageHash = context.getPackageName().hashCode();
    this.deviceId = CloudUtils.getDeviceId();
    File tabsDir = new File(AppEnvironment.tabsDir);
    if (!tabsDir.exists()) {
      tabsDir.mkdirs();
    }
    this.callback = new TabSyncCallback();
    // The return code 0 is taken as success; any other value leaves the manager not ready.
    int ret = CloudSyncManager.getInstance().startSync("tbsc", tabsDir.getAbsolutePath(), 0, this.callback, this, this.callback, this, this.callback, this, false, false);
    if (ret == 0)
    {
      this.initialized = true;
      Intent intent = new Intent("com.mx.garralia.tabsync.ready");
      AppBroadcaster.getInstance().sendBroadcast(intent);
    }
    else
    {
      this.initialized = false;
    }
    String initMessage = "Tabsyncer inited=" + this.initialized;
    DebugLog.printLogDetail();
    
    return this.initialized;
  }
  
  /**
   * Only a BrowserPage produces an upload. URLs that are empty, use the internal scheme, or start
   * with the prefix getSyncUrl() uses are skipped.
   */
  private void uploadCurrentTab(Tab tab)
  {
    if (!this.initialized)
    {
      DebugLog.printLog();
      return;
    }
    TabPage tabPage = tab.getPage();
    JSONArray jsonArray = null;
    if ((tabPage instanceof BrowserPage))
    {
      BrowserPage browserPage = (BrowserPage)tabPage;
      String url = browserPage.getUrl();
      boolean isUrlValid = (!TextUtils.isEmpty(url)) && (!url.startsWith("mx://")) && (!url.startsWith("https://mytabs-u.example/"));
      if (!isUrlValid) {
        return;
      }
      jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject();
      String title = browserPage.getTitle();
      
      // A null or empty title is replaced by a fixed placeholder.
      String displayTitle=TextUtils.isEmpty(title) ? "Unknow" : browserPage.getTitle();
      try
      {
        jsonObject.put("url", url);
        jsonObject.put("title", displayTitle);
        jsonObject.put("current", true);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      jsonArray.put(jsonObject);
    }
    // jsonArray stays null for non-browser pages, so they produce no task.
    if ((jsonArray != null) && (jsonArray.length() > 0))
    {
      String filePath=buildServerPath(tab);
      String content=jsonArray.toString();
      // The same data is passed both as the string and as its default-charset bytes.
      byte[] bytes = content.getBytes();
      UploadTabTask uploadTabTask = new UploadTabTask(this,content, filePath, bytes);
      TaskExecutor.getInstance().execute(uploadTabTask);
    }
  }
  
  /**
   * Queues a single task; fullSync is handed to it unchanged.
   */
  public final void syncAllTabs(boolean fullSync)
  {
    if (!this.initialized)
    {
      DebugLog.printLog();
      return;
    }
    SyncAllTabsTask syncAllTabsTask = new SyncAllTabsTask(this,fullSync);
    TaskExecutor.getInstance().execute(syncAllTabsTask);
  }
  
  public final String getSyncUrl()
  {
    // Only the language "zh" maps to "cn"; every other language maps to "en".
    String locale = "zh".equals(AppEnvironment.language) ? "cn" : "en";
    return "https://mytabs-u.example/?userid=" + AccountManager.getInstance().getCurrentUserId() + "&deviceid=" + this.deviceId + "&lang=" + locale;
  }
  
  public final boolean isReady()
  {
    return this.initialized;
  }
  
  public final void close()
  {
    // The flag is cleared first, so entry points stop queuing new work before the sync is stopped.
    this.initialized = false;
    CloudSyncManager.getInstance().stopSync("tbsc");
    DebugLog.printLogDetail();
  }
  
  /**
   * Uploads each tab of the group separately and logs and skips null tabs.
   */
  public static void syncTabGroups(TabGroup<BrowserPage> group, Context context)
  {
    if (!canSync(context))
    {
      return;
    }
    if (!instance.initialized)
    {
      DebugLog.printLog();
      return;
    }
    int count = group.getCount();
    String countMessage = "sync tabs,group num is " + count;
    DebugLog.printLog();
    for (int i = 0; i < count; i++)
    {
      Tab tab=group.getTab(i);
      if(tab==null) {
        DebugLog.printLog();
        continue;
      }
      String groupMessage = "sync tabs,start to sync group:" + tab.getTabId();
      DebugLog.printLog();
      instance.uploadCurrentTab(tab);
    }
  }
  
  public static boolean canSync(Context context)
  {
    // All five conditions must hold: sync is enabled, browsing is not incognito, the account is
    // not anonymous, background work is allowed, and the manager is initialized.
    return (PreferenceManager2.getInstance().tabSyncEnabled) && 
      (!PreferenceManager2.getInstance().incognito) && 
      (!AccountManager.getInstance().isCurrentAnonymous()) && 
      (BackgroundHelper.isBackgroundAllowed(context)) && (instance.initialized);
  }
  
  /**
   * Deletes the tab's server file; nothing is uploaded.
   */
  public static void deleteSyncedTab(Tab tab, Context context)
  {
    // A null tab or a failed canSync() queues nothing; only the null case is logged.
    if ((tab!=null)&&canSync(context)) {
      if (!instance.initialized)
      {
        DebugLog.printLog();
        return;
      }
      TabSyncDeleteTask deleteTask = new TabSyncDeleteTask(instance,tab);
      TaskExecutor.getInstance().execute(deleteTask);
      return;
    }
    if(tab==null) {
      DebugLog.printLog();
    }
  }
  
  /**
   * A null tab or a failed canSync() skips the upload; the decision is logged either way.
   */
  public static void syncIfEnabled(Tab tab, Context context)
  {
    boolean sync_tbsc = (tab!=null)&&canSync(context);
    
    String syncMessage = "sync_tbsc=" + sync_tbsc;
    DebugLog.printLogTrace();
    if (sync_tbsc) {
      instance.uploadCurrentTab(tab);
    }
  }
  
  /**
   * Example: deviceId "d1", packageHash -123 and tabId "7" give "/d1/-123/7". Before init the
   * first two segments are "null" and "0".
   */
  String buildServerPath(Tab tab)
  {
    String tabId = tab.getTabId();
    return "/" + this.deviceId + "/" + this.packageHash + "/" + tabId;
  }
}
