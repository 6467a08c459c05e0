/*
 * Builds the suggestion list shown for text typed into the address or search box. query picks a
 * path by the data source string. An empty query yields host prefixes, frequently visited history,
 * bookmarks and top sites. The history source layers local database matches, a search entry and
 * guessed domain completions. The search engine source fetches remote suggestions from a service
 * chosen by the app language. Most helpers append into the same list and check its size against 20
 * first, so earlier steps win the slots and later ones only fill what is left. Top sites parsed
 * from a downloaded JSON file and site favicons are cached in static fields shared by all
 * instances.
 */
package com.mx.garralia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mx.garralia.net.HttpClient;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SuggestionProvider; the only instance state is a Context used for string resources,
 * while the caches are static.
 */
public class UrlSuggestionProvider implements SuggestionProvider {

	private Context context;
	
	public UrlSuggestionProvider(Context context) {
		this.context = context;
	}
	
	private static final String[] likePatterns(String q){
		return new String[]{
				q+"%",
				"%://"+q+"%",
				"%."+q+"%"
		};
	}
	
	@Override
	public List<SuggestionItem> query(String dataSrc, String query) {
	    String logMessage = "query; dataSrc:" + dataSrc + "; queryString:" + query;
	    DebugLog.i();
        String queryString = query;
        
        // A null query is treated as empty, so it takes the default-items branch below.
        if (queryString == null) {
            queryString = "";
        }
		
        List<SuggestionItem> items = new ArrayList<SuggestionItem>();
        Cursor cursor;
        
		// With nothing typed, the list starts with host prefixes and popular local entries; the
		// empty string then makes every top site match by URL, up to the 20-item limit.
		if (TextUtils.isEmpty(queryString)){
			addDefaultItems(items);
			addTopSiteMatches(items, "");
		} else {
			
			// The history source fills the list in a fixed order: frequently visited history, top
			// sites, bookmarks by URL, a search entry, less visited history, domain completions,
			// then looser title or URL matches in history and bookmarks. Most later stages run
			// only while fewer than 20 items are present, so this order sets priority.
			if(dataSrc.equals("content://mx.history")){
				DebugLog.i();
				
				addHistoryByVisits(items, queryString, true);
				addTopSiteMatches(items, queryString); // 编辑的热门地址
				
				// Bookmarks here match only at URL boundaries, using the same three patterns as
				// history.
				if(items.size()<20){
					cursor = DatabaseManager.getInstance().getDatabase().query(
							"bookmark", DbTableNames.BOOKMARK_COLUMNS,
							"type=0 AND ( url LIKE ? OR url LIKE ? OR url LIKE ? ) ",
							likePatterns(queryString),
							null,null, noOrder);
					addBookmarkItems(items, cursor, queryString);
				}
				
				// Text that urlPattern does not match is offered as a search whose url comes from
				// the current search engine. It is inserted at index 2 when more than three items
				// exist, so it sits near the top below the first two matches; otherwise it goes at
				// the end.
				if(!TextUtils.isEmpty(queryString) && !Md5Utils.urlPattern.matcher(queryString).matches()){
	                SuggestionItem searchEntry = new SuggestionItem();
	                searchEntry.title = queryString;
	                searchEntry.subtitle = context.getString(R.string.phrase_search);
	                searchEntry.url = SearchEngineManager.getInstanceWithPrefix().buildSearchUrl(searchEntry.title);
                    searchEntry.iconResId = R.drawable.ic_search;
	                 searchEntry.query = queryString;
	                 if(items.size()>3)
	                	 items.add(2, searchEntry); //  query lookup
	                 else
	                	 items.add(searchEntry); //  query lookup
				}
				// Now the history rows with five or fewer visits that match at URL boundaries.
				addHistoryByVisits(items, queryString, false);
				
				if(items.size()<20){
				    String lowerQuery = queryString.toLowerCase(Locale.getDefault());
					if(lowerQuery.matches("h|ht|htt|http(s)?(:|:/|://)?")){
						if(!lowerQuery.startsWith("https")){
							addAutoCompleteItem(items, "http://", query);
						}
						addAutoCompleteItem(items, "https://", query);
					} else {
						int offset=0;
						String oQuery = lowerQuery;
						if(!lowerQuery.startsWith("http://") && !lowerQuery.startsWith("https://")){
							oQuery="http://"+oQuery;
						} else {
							// oQuery keeps the scheme, lowerQuery is the host part only
							offset = oQuery.indexOf("://")+3;
							lowerQuery = lowerQuery.substring(offset);
						}

						// Completion is attempted only for host-like text: a letter or digit
						// followed by letters, digits, underscores, hyphens or dots.
						boolean canComplete = lowerQuery.matches("[0-9A-Za-z][0-9A-Za-z_\\-\\.]*");
						if (canComplete) {
							if (lowerQuery.matches("^((?!(\\.com\\.?|\\.cn\\.?|\\.info\\.?|\\.org\\.?|\\.net\\.?|/)).)*$")) {
								if(lowerQuery.endsWith(".c")){
									addAutoCompleteItem(items, 
											oQuery+"om", query);
									if (isChineseLocale()) {
										addAutoCompleteItem(items,
												oQuery + "n", query);
										addAutoCompleteItem(items,
												oQuery + "om.cn", query);
									}
								} else if (lowerQuery.endsWith(".co")) {
									addAutoCompleteItem(items, 
											oQuery+"m", query);
									if (isChineseLocale()) {
										addAutoCompleteItem(items,
												oQuery + "m.cn", query);
									}
								} else if (lowerQuery.endsWith(".i")) {
										if(!isChineseLocale())
											addAutoCompleteItem(items,
													oQuery + "nfo", query);
								} else if (lowerQuery.endsWith(".o")) {
									if(!isChineseLocale())
										addAutoCompleteItem(items,
												oQuery + "rg", query);
								} else if (lowerQuery.endsWith(".n")) {
									addAutoCompleteItem(items,
											oQuery + "et", query);
								} else if(!lowerQuery.equals("www.")
										&& lowerQuery
												.matches("^[0-9a-z]" + ".*")) {
									oQuery = oQuery.endsWith(".") ? oQuery
											.substring(0,
													oQuery.length() - 1)
											: oQuery;
									addAutoCompleteItem(items, oQuery
											+ ".com", query);
									addAutoCompleteItem(items, oQuery
											+ ".net", query);

									if (isChineseLocale()) {
										addAutoCompleteItem(items, oQuery
												+ ".cn", query);
										addAutoCompleteItem(items, oQuery
												+ ".com.cn", query);
									} else {
										addAutoCompleteItem(items, oQuery
												+ ".info", query);
										addAutoCompleteItem(items, oQuery
												+ ".org", query);
									}
								}
							} else if (lowerQuery.matches(".*(\\.com)(\\.?)$") && lowerQuery.indexOf('/')==-1) {
								if (isChineseLocale())
								{
									oQuery = oQuery.endsWith(".") ? oQuery
											.substring(0,
													oQuery.length() - 1)
											: oQuery;
									addAutoCompleteItem(items, oQuery
											+ ".cn", query);
								}
							}
						} 
					}
				}
				
				// Broader substring matches on title or URL, most visited first, fill the
				// remaining slots.
				if(items.size()<20){
					cursor = DatabaseManager.getInstance().getDatabase().query(
						"history", DbTableNames.HISTORY_COLUMNS,
						"title LIKE ? OR url LIKE ? ",
						new String[]{"%"+queryString+"%","%"+queryString+"%"},
						null,null, "visits DESC, last_visit DESC");
					addHistoryItems(items, cursor, queryString);
				} 
				
				// Bookmarks matching anywhere in title or URL come last; entries already listed
				// are skipped inside addBookmarkItems.
				if(items.size()<20){
					cursor = DatabaseManager.getInstance().getDatabase().query(
							"bookmark", DbTableNames.BOOKMARK_COLUMNS,
							"type=0 AND ( title LIKE ? OR url LIKE ? ) ",  // 地址栏：搜索书签首先要匹配地址，其次才是标题
							new String[]{"%"+queryString+"%","%"+queryString+"%"},
							null,null, noOrder);
					addBookmarkItems(items, cursor, queryString);
				}
			}
			
			if(dataSrc.equals("content://suggestion.searchengine")){
				DebugLog.i();
				
				if(queryString.startsWith("http://") || queryString.length()>10){
					items = null;
				} else {
					// The remote service follows AppEnvironment.language: "zh" and "ru" have their
					// own services, and any other language uses the Google endpoint.
					if(AppEnvironment.language.equals("zh"))
						addBaiduSuggestions(items, queryString);
					else if(AppEnvironment.language.equals("ru")) 
						addYandexSuggestions(items, queryString);
					else
						addGoogleSuggestions(items, queryString);
				}
			} 
		}
		return items;
	}

	/**
	 * Adds a bare URL suggestion whose title is the URL itself, unless an equal item is already in
	 * the list; unlike the database helpers it does not check the 20-item limit.
	 */
	private static void addAutoCompleteItem(List<SuggestionItem> items,
			String url,String query) {
		String logMessage = "auto complete url: " + url;
		DebugLog.i();

		SuggestionItem item = new SuggestionItem();
		item.url = url;
		item.query = query;
		item.title = url;
		if(!items.contains(item)){
			items.add(item);
		}
	}

	/**
	 * Chinese-locale checks go by the country code from AppEnvironment, compared
	 * case-insensitively with "cn".
	 */
	private static boolean isChineseLocale() {
		return AppEnvironment.getInstance().getCountry().equalsIgnoreCase("cn");
	}

	/**
	 * Copies history rows into suggestions until the cursor is exhausted or the list holds 20
	 * items; the finally block closes any non-null cursor on every exit path.
	 */
	private static void addHistoryItems(List<SuggestionItem> items, Cursor cursor,
			String query) {
		try{
			if(cursor==null)
				return;
			
			final int titleColIdx = cursor.getColumnIndexOrThrow("title");
			final int urlColIdx = cursor.getColumnIndexOrThrow("url");
			final int faviconColIdx = cursor.getColumnIndexOrThrow("favicon");

			boolean hasRow = cursor.moveToFirst();
			while (hasRow
	                && items.size() < 20) {
		        SuggestionItem item = new SuggestionItem();
		        item.title = cursor.getString(titleColIdx);
		        item.url = cursor.getString(urlColIdx);
	        	item.subtitle = item.url;
	        	item.query = query;
	        	// Duplicates are checked before the favicon blob is decoded, so repeated URLs cost
	        	// no bitmap decoding; rows without a stored icon get the history drawable.
	        	if(!items.contains(item)){
	        	byte[] icon = cursor.getBlob(faviconColIdx);
	        	if(icon!=null){
	        		item.setIcon(BitmapFactory.decodeByteArray(icon, 0, icon.length));
	        	} else {
	        		item.setIconRes(R.drawable.history_favicon);
	        	}	

	        	// A row whose URL is exactly the typed text is not listed, since it would only
	        	// repeat the input; with a null query, as for default items, every row passes this
	        	// test.
	        	if(!item.url.equals(item.query)){
		        	items.add(item);
	        	}
		        	
		        	String logMessage = "history url:" + item.url+",query="+item.query;
		        	DebugLog.i();
	        	}
		    
				hasRow = cursor.moveToNext();
			}
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	
	/**
	 * Same flow as addHistoryItems for bookmark rows, with the bookmark drawable as fallback icon
	 * and no check against the typed text.
	 */
	private static void addBookmarkItems(List<SuggestionItem> items, Cursor cursor,
			String query) {
		try{
			if(cursor==null)
				return;
			
			final int titleColIdx = cursor.getColumnIndexOrThrow("title");
			final int urlColIdx = cursor.getColumnIndexOrThrow("url");
			final int faviconColIdx = cursor.getColumnIndexOrThrow("favicon");

			boolean hasRow = cursor.moveToFirst();
			while (hasRow
	                && items.size() < 20) {
		        SuggestionItem item = new SuggestionItem();
		        item.title = cursor.getString(titleColIdx);
		        item.url = cursor.getString(urlColIdx);
	        	item.subtitle = item.url;
	        	item.query = query;
	        	if(!items.contains(item)){

	        	// An empty URL ends the whole scan, not just this row, so later bookmarks from
	        	// this cursor are not added.
	        	if(TextUtils.isEmpty(item.url)){
	        		break;
	        	}

	        	byte[] icon = cursor.getBlob(faviconColIdx);
		        if(icon!=null)
		        	item.setIcon(BitmapFactory.decodeByteArray(icon, 0, icon.length));
		        else
		        	item.setIconRes(R.drawable.bookmark_favicon);
		        items.add(item);
		        String logMessage = "book mark url:" + item.url;
		        DebugLog.i();
			}

				hasRow = cursor.moveToNext();
			}
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	
	/**
	 * A null orderBy leaves row order to SQLite, so bookmark suggestions come in no defined order.
	 */
	private static final String noOrder = null;
	/**
	 * Host prefixes offered when nothing is typed; they become items with a title and no URL.
	 */
	private static String[] hostPrefixes = new String[]{
		"wap.","3g.","m.","www."
	};
	private static String[] schemes=new String[]{
		"http://","https://"
	};
	/**
	 * Builds the empty-query list: the four host prefixes, then history visited more than three
	 * times, most visited first, then all bookmarks of type 0 while slots remain.
	 */
	private static void addDefaultItems(List<SuggestionItem> items){
		if(items.size()<20){

			Cursor cursor;
			for(int i=0; i<hostPrefixes.length; ++i) {
				SuggestionItem item = new SuggestionItem();
				item.query = null; 
				item.title = hostPrefixes[i];
				items.add(item);
			}
			if(items.size()<20){
				
				final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
				cursor=db.query(
						"history", DbTableNames.HISTORY_COLUMNS,
						"visits > 3 ",
						null,
						null, null, 
						"visits DESC, last_visit DESC");
				addHistoryItems(items, cursor, null);
				
				if(items.size()<20){
					cursor = db.query(
							"bookmark", DbTableNames.BOOKMARK_COLUMNS,
							"type=0",
							null,
							null,null, noOrder);
					addBookmarkItems(items, cursor, null);
				}
			}
		}
	}
	
	/**
	 * Adds history rows matching at URL boundaries, split at five visits: byVisits true takes rows
	 * with more than five, false the rest, so the two calls in query never overlap.
	 */
	private static void addHistoryByVisits(List<SuggestionItem> items, String query, boolean byVisits){
		if(items.size()<20){
			Cursor cursor;
			
			final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
			cursor=db.query(
					"history", DbTableNames.HISTORY_COLUMNS,
					byVisits?"visits > 5 AND (url LIKE ? OR url LIKE ? OR url LIKE ? )":"visits <= 5 AND (url LIKE ? OR url LIKE ? OR url LIKE ? )",
					likePatterns(query),
					null, null, 
					"visits DESC, last_visit DESC");
			addHistoryItems(items, cursor, query);
		}
	}
	
	// Top site identify section
	@SuppressWarnings("unused")
    private static class TopSite{
		String title;
		/**
		 * Lowercased keywords split from a semicolon-separated string; null when the file gives
		 * none.
		 */
		String[] keywords;
		String url;
	}
	
	/**
	 * Parsed top sites are held weakly, so the garbage collector may drop them and
	 * addTopSiteMatches then parses the file again.
	 */
	private static WeakReference<TopSite[]> topSitesRef;

	/** Drops the parsed top sites, so that the next query reads the (newly downloaded) file again. */
	static void reloadTopSites() {
		topSitesRef = null;
	}

	/**
	 * Takes the top-site array from the weak reference or loads the file, caching a fresh result;
	 * if loading yields nothing, no top sites are added and the file is read again on the next
	 * call.
	 */
	private static void addTopSiteMatches(List<SuggestionItem> items, String query) {
		if(items.size()<20){
			TopSite[] top = null;
			if(topSitesRef!=null)
				top = topSitesRef.get();
			if(top==null){
				top = loadTopSites();
				if(top!=null)
					topSitesRef=new WeakReference<TopSite[]>(top);
			}
			
			if(top!=null){
				// Search by url
				addTopSitesByUrl(items, top, query);
				// URL matches are added before keyword matches; a site found by both appears once,
				// because addTopSite skips equal items.
				addTopSitesByKeyword(items, top, query);
			}
		}
	}
	
	/**
	 * Matches the query against the site URL at the same three boundaries as likePatterns: at the
	 * start, after "://", or after a dot. The query is not lowercased here.
	 */
	private static void addTopSitesByUrl(List<SuggestionItem> items, TopSite[] top, String query) {
		for (int i = 0; i < top.length 
				&& items.size() < 20; ++i) {
			TopSite ts = top[i];
			if (ts.url.startsWith(query)
					|| ts.url.contains("://" + query)
					|| ts.url.contains("." + query)) {
				addTopSite(items, ts, query);
			}
		}
	}
	/**
	 * Keywords are stored lowercased, so the query is lowercased for a prefix match; a site is
	 * added on its first matching keyword only. Entries left null by a failed parse are skipped.
	 */
	private static void addTopSitesByKeyword(List<SuggestionItem> items, TopSite[] top, String query){
		String q = query.toLowerCase(Locale.getDefault());
		for(int i=0; i<top.length && items.size()<20; ++i){
			
			TopSite ts = top[i];
			if (ts == null || ts.keywords==null)
				continue;
			
			for(String keyword : ts.keywords){
				if (TextUtils.isEmpty(keyword))
					continue;
				
				if(keyword.startsWith(q)){
					addTopSite(items, ts, query);
					break;
				}
			}
		}
	}
	
	private static void addTopSite(List<SuggestionItem> items, TopSite ts, String query){
		SuggestionItem item = new SuggestionItem();
		item.title = ts.title;
		item.subtitle = ts.url;
		item.url = ts.url;
		item.query = query;
		if(!items.contains(item))
		items.add(item);
	}
	
	/**
	 * Fetches completions for the query, parses them, and fills at most the remaining slots, all
	 * sharing one favicon. Network failures end quietly, but any other exception becomes an
	 * IllegalStateException once AppEnvironment is initialized.
	 */
	private static void addGoogleSuggestions(List<SuggestionItem> items,
			String query) {
		if (items.size() >= 20)
			return;

		String apiAddress = "";
		try {
			// Both placeholders are filled: the URL-encoded query and the system language.
			String template = "http://www.google.com.hk/complete/search?hl={lang}&client=android&q={searchTerms}";
			apiAddress = template.replace("{searchTerms}",
					URLEncoder.encode(query, "UTF-8")).replace("{lang}",
					AppEnvironment.systemLanguage());
		} catch (UnsupportedEncodingException e) {
			String logMessage = "getSearchSuggestionFromGoogle; " + e;
			DebugLog.e();
			return;
		}
		
		String suggestStr=null;
		HttpClient client = new HttpClient();
		try {
			suggestStr = client.fetchString(apiAddress, 0);
		} catch (ClientProtocolException e) {
			String logMessage = "getSearchSuggestionFromGoogle; " + e;
			DebugLog.e();
		} catch (IOException e) {
			String logMessage = "getSearchSuggestionFromGoogle; " + e;
			DebugLog.e();
		} catch (Exception e){
			if(AppEnvironment.getInstance().initialized){
			      throw new IllegalStateException("UrlSuggestionProvider error");
			} else {
				e.printStackTrace();
			}
		}

		if (suggestStr == null) {
			return;
		}

		try {
			// The response is a JSON array whose second element holds the suggestion strings; a
			// malformed response is logged and adds nothing.
			JSONArray suggestions = new JSONArray(suggestStr).getJSONArray(1);
			Bitmap icon = loadFavicon("http://www.google.com.hk");
			for (int i = 0; i < suggestions.length()
					&& items.size() < 20; ++i) {
				
				SuggestionItem item = new SuggestionItem();
				item.title=suggestions.getString(i);
				item.subtitle="Google \""+item.title+"\"";
				item.query = query;
				// Each suggestion becomes a search URL with its text URL-encoded; if encoding
				// fails, that suggestion is skipped.
				try {
					item.url="http://www.google.com"
						+"/search?client=YOUR_CLIENT_ID&channel=t8&q=%s"
						.replace(
								"%s", URLEncoder.encode(item.title,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				item.setIcon(icon);
				items.add(item);
			}
		} catch (JSONException e) {
			String logMessage = "parse google suggestion." + e;
			DebugLog.e();
		}
	}
	
	/**
	 * Favicons by site URL, created on first use; weak keys let the garbage collector drop
	 * entries.
	 */
	private static WeakHashMap<String,Bitmap> iconCache;

	/**
	 * Same flow as addGoogleSuggestions, but every fetch error is only logged, and the response is
	 * not parsed as pure JSON.
	 */
	private static void addBaiduSuggestions(List<SuggestionItem> items,
			String query) {
		if (items.size() >= 20)
			return;

		String apiAddress = "";
		try {
			// The time parameter gets the current milliseconds, so each request URL differs.
			String template = "http://m.baidu.col/su?wd={searchTerms}&t={time}&ie=utf-8&from=YOUR_FROM_ID";
			apiAddress = template.replace("{searchTerms}",
					URLEncoder.encode(query, "UTF-8")).replace("{time}",
					Long.toString(System.currentTimeMillis()));
		} catch (UnsupportedEncodingException e) {
			String logMessage = "getSearchSuggestionFromBaidu; " + e;
			DebugLog.e();
			return;
		}
		
		String suggestStr=null;
		HttpClient client = new HttpClient();
		try {
			suggestStr = client.fetchString(apiAddress, 0);
		} catch (Exception e) {
			String logMessage = "getSearchSuggestionFromBaidu; " + e;
			DebugLog.e();
		}

		if (suggestStr == null) {
			return;
		}
		String logMessage = "baidu: "+suggestStr;
		DebugLog.d();

		StringBuilder sb = new StringBuilder(suggestStr);
		// The payload is cut from the first "{" to the last "}", so text wrapped around the object
		// is ignored; for a response like wrap({...}) only {...} is parsed. Without both braces
		// nothing is added.
		int start = sb.indexOf("{"), end = sb.lastIndexOf("}");
		
		if(start<0 || end<0){
			return;
		}

		try {
			String jsonText = sb.substring(start, end + 1);
			JSONObject json = new JSONObject(jsonText);
			// Suggestions are the strings in the object's "s" array.
			JSONArray suggestions = json.getJSONArray("s");
			Bitmap icon = loadFavicon("http://www.baidu.col");
			for (int i = 0; i < suggestions.length()
					&& items.size() < 20; ++i) {
				
				SuggestionItem item = new SuggestionItem();
				item.title=suggestions.getString(i);
				item.subtitle="Baidu \""+item.title+"\"";
				item.query = query;
				try {
					// Tablets get the desktop search host, other devices the mobile one.
					if (AppEnvironment.getInstance().isTablet10()) {
						item.url = "http://www.baidu.col"
								+ "/s?from=YOUR_FROM_ID&word=%s".replace("%s",
								URLEncoder.encode(item.title, "UTF-8"));
					} else {
						item.url = "http://m.baidu.col"
								+ "/s?from=YOUR_FROM_ID&word=%s".replace("%s",
								URLEncoder.encode(item.title, "UTF-8"));
						//设置手机版
					}
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				
				item.setIcon(icon);
				items.add(item);
			}
		} catch (JSONException e) {
			String parseMessage = "getSearchSuggestionFromBaidu; parse baidu suggestion:" + e;
			DebugLog.e();
		}
	}

	/**
	 * Same parse as the Google variant: the second element of the JSON array holds the
	 * suggestions; fetch errors are logged and parse errors printed.
	 */
	private static void addYandexSuggestions(List<SuggestionItem> items, String query) {
		if (items.size() >= 20)
			return;

		String apiAddress = null;
		try {
			String template = "http://suggest.yandex.ru/suggest?part={query}&n=10&nav=yes&mob=1&partner=YOUR_PARTNER_ID";
			apiAddress = template.replace("{query}",
					URLEncoder.encode(query, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String suggestStr=null;
		HttpClient client = new HttpClient();
		try {
			suggestStr = client.fetchString(apiAddress, 0);
		} catch (Exception e) {
			String logMessage = "getSearchSuggestionFromBaidu; " + e;
			DebugLog.e();
		}

		if (suggestStr == null) {
			return;
		}
		String logMessage = "response: "+suggestStr;
		DebugLog.d();
		
		try {
			JSONArray suggestions = new JSONArray(suggestStr).getJSONArray(1);
			Bitmap icon = loadFavicon("http://yandex.ru/");
			for (int i = 0; i < suggestions.length()
					&& items.size() < 20; ++i) {
				SuggestionItem item = new SuggestionItem();
				item.title = suggestions.getString(i);
				item.subtitle = "Яндекс \"" + item.title + "\"";
				item.query = query;
				try {
					item.url = "http://yandex.ru"
							+ "/touchsearch?clid=YOUR_CLID&text=%s".replace("%s",
									URLEncoder.encode(item.title, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				item.setIcon(icon);
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the top-sites file path from ResourceManager and parses its "topsites" array,
	 * returning null when the file is missing, empty, unparsable or lacks that key. The result has
	 * one slot per entry; an entry that fails to parse stays null, and fields absent from an entry
	 * stay null in its TopSite.
	 */
	private static final TopSite[] loadTopSites() {
		TopSite[] items=null;
		
		String json = readTextFile(ResourceManager.getInstance().getResourcePath("topsites")); 
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				if(obj.has("topsites")){
					JSONArray siteArray = obj.getJSONArray("topsites");
					items=new TopSite[siteArray.length()];
					
					for(int i=0; i<siteArray.length(); ++i){
						try {
							TopSite site = new TopSite();
							JSONObject siteObj = siteArray.getJSONObject(i);
							if(siteObj.has("title")) site.title=siteObj.getString("title");
							if(siteObj.has("keywords")) {
								String keywords = siteObj.getString("keywords");
								if(!TextUtils.isEmpty(keywords)){
									site.keywords=keywords.toLowerCase(Locale.getDefault()).split(";");
								}
							}
							if(siteObj.has("url")) site.url=siteObj.getString("url");
						
							items[i]=site;
						} catch (JSONException e) {
							String logMessage = "parse topsites item error:"+e;
							DebugLog.e();
							e.printStackTrace();
						}
					}
				}
				
			} catch (JSONException e) {
				String logMessage = "parse topsites error:"+e;
				DebugLog.e();
				e.printStackTrace();
			}
		}
		
		return items;
	}

	/**
	 * Returns a decoded favicon for siteUrl, fetching siteUrl plus "/favicon.ico" only when the
	 * cache has none. The result is read back from the cache, so a failed fetch returns null and
	 * is tried again on the next call.
	 */
	private static Bitmap loadFavicon(String siteUrl){
		if(iconCache==null)
			iconCache=new WeakHashMap<String,Bitmap>(1);
		
		Bitmap icon = iconCache.get(siteUrl);
		if(icon==null){
			
			byte[] iconBytes=null;
			HttpClient client = new HttpClient();
			String iconUrl = siteUrl+"/favicon.ico"; 
			try {
				iconBytes = client.fetchBytes(iconUrl, 0);
			} catch (Exception e) {
			    String logMessage = "get icon;"+iconUrl;
			    DebugLog.logIconError();
			}

			if(iconBytes!=null){
				icon=BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
				iconCache.put(siteUrl, icon);
			}
			
			icon=iconCache.get(siteUrl);
		}
		
		return icon;
	}
	
	/**
	 * Reads a whole text file through FileReader, so with the platform default charset, in
	 * 1024-character chunks. Returns null for a null path or when opening or reading fails; the
	 * reader is closed whenever it was opened.
	 */
	private static final String readTextFile(String path){
		String text=null;
		
		if(path!=null){
			
			FileReader in=null;
			StringBuffer sb=new StringBuffer();
			try {
				in = new FileReader(path);
				char[] buf = new char[1024];
				int count;
				while((count=in.read(buf))!=-1){
					sb.append(buf, 0, count);
				}
				
				text=sb.toString();
			} catch (FileNotFoundException e) {
			    String logMessage = "read topsites file"+e;
			    DebugLog.logFileError();
			} catch (IOException e) {
			    String logMessage = "read topsites file"+e;
			    DebugLog.logFileError();
			} finally {
				if(in!=null)
					try {
						in.close();
					} catch (IOException e) {
					    String logMessage = "close file reader "+e;
					    DebugLog.logFileError();
					}
			}
		}
		
		return text;
	}
	// Top Sites identify section end
}
