/*
 * Keeps the list of search engines and the URL template that turns typed words into a search URL.
 * loadEngines and loadDefaultEngines rebuild the list from the search_engine XML resource.
 * loadEngines may also add one engine whose URL, name, title and icon URL are stored in default
 * shared preferences, but only once its icon file is cached on disk. The current template lives in
 * currentUrlTemplate: it is read lazily from preferences under prefKey and changed by
 * selectEngine. The stored remote engine overrides the default template until markChangeState
 * records a user choice. A context must be supplied through setContext or a load method before any
 * method that reads preferences, resources or files.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Xml;

import com.mx.garralia.utils.BitmapUtils;
import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.MenuItemListener;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SearchEngineManager 
{

    /**
     * Rebuilt by each load call; getEngines hands out this same list.
     */
    private ArrayList<SearchEngineItem> engines = new ArrayList<SearchEngineItem>();
    private final String menuTag = "menu";
    private final String itemTag = "item";
    /**
     * Set only when the remote engine was added with a cached icon; it gates the remote override
     * in getCurrentEngineUrl.
     */
    private boolean hasRemoteEngine = false;
    Context context;
    /**
     * Preference key for the chosen template; it becomes language-specific only after
     * getInstanceWithPrefix has run.
     */
    public static String prefKey = "";
    public static String titleKey = "REMOTE_DEFAULT_SEARCH_ENGINE_TITLE";
    public static String nameKey ="REMOTE_DEFAULT_SEARCH_ENGINE_NAME";
    public static String urlKey = "REMOTE_DEFAULT_SEARCH_ENGINE_URL";
    public static String iconKey = "REMOTE_DEFAULT_SEARCH_ENGINE_ICON";
    /**
     * Boolean preference that, once true, stops the stored remote engine from replacing the
     * default template.
     */
    public static String changeStateKey = "SEARCH_ENGINE_CHANGE_STATE";
    /**
     * Null until first read from preferences by getCurrentEngineUrl or set by selectEngine.
     */
    public String currentUrlTemplate;
    private static final String TAG = SearchEngineManager.class.getSimpleName();
    private static SearchEngineManager instance;
    
    private SearchEngineManager()
    {  
        
    }

    /**
     * Stores the icon for the given url in a file named by the md5 of the url.
     */
    void saveIcon(String iconUrl)
    {
        String fileName = Md5Utils.md5(iconUrl.getBytes());
        BitmapDrawable drawable = (BitmapDrawable) BitmapUtils.loadDrawable(iconUrl);
        if (drawable != null) {
            byte[] data = BitmapUtils.toByteArray(drawable.getBitmap());
            File file = context.getFileStreamPath(fileName);
            try {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(data);
                } finally {
                    stream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the static prefKey from the current system language on every call, which changes
     * the key for every holder of the singleton.
     */
    public static SearchEngineManager getInstanceWithPrefix()
    {
        if (instance == null){
           instance = new SearchEngineManager();
        }
        prefKey = "search_engine_type_2_" + AppEnvironment.systemLanguage();
        return instance;
    }
    
    public static SearchEngineManager getInstance()
    {
        if (instance == null) {
            instance = new SearchEngineManager();
        }
        return instance;
    }
    
    
    public final ArrayList<SearchEngineItem> getEngines() {
        return engines;
    }

    public final void setContext(Context context) 
    {
        this.context = context;
    }
    

    /**
     * Parses the XML items and reports each to callBack, then appends the remote engine with id
     * 100 when a remote URL is stored.
     */
    public final void loadEngines(Context context, MenuItemListener callBack) {
        this.context = context;
        engines.clear();
        XmlResourceParser parser = null;
        try {
            parser = this.context.getResources().getLayout(
                    R.layout.search_engine);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            parseMenu(parser, attrs, callBack);   
            
            String remoteUrl = PreferenceManager
                    .getDefaultSharedPreferences(this.context).getString(
                            urlKey, "");
            
            if (!remoteUrl.equals("")) {
                SearchEngineItem remoteEngineItem = new SearchEngineItem(this);
                remoteEngineItem.id = 100;
                remoteEngineItem.name = PreferenceManager
                        .getDefaultSharedPreferences(this.context).getString(
                                nameKey, "search");
                remoteEngineItem.title = PreferenceManager
                        .getDefaultSharedPreferences(this.context).getString(
                                titleKey, "search");
                remoteEngineItem.url = remoteUrl;
                String iconUrl = PreferenceManager
                        .getDefaultSharedPreferences(this.context)
                        .getString(iconKey, "");
                String iconName = Md5Utils.md5(iconUrl.getBytes());
                // Without a cached icon the remote engine is left out and a ResourceTask is queued
                // with the icon URL instead, so the engine can only appear on a later load.
                if (this.context.getFileStreamPath(iconName).exists()) {
                    String fileName =Md5Utils.md5(iconUrl.getBytes());
                    File file = this.context.getFileStreamPath(fileName);
                    // Source and target densities are both 160, so the decoded bitmap keeps its
                    // stored pixel size.
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inScaled = true;
                    o.inDensity = 160;
                    o.inTargetDensity = 160;

                    Bitmap icon = BitmapFactory.decodeFile(
                            file.getAbsolutePath(), o);
                    remoteEngineItem.icon = new BitmapDrawable(icon);
                    engines.add(remoteEngineItem);
                    callBack.onItemAdded(remoteEngineItem.title,
                            remoteEngineItem.icon, remoteEngineItem.id);
                    hasRemoteEngine = true;
                } else {
                    TaskExecutor.getInstance().execute(new ResourceTask(this, iconUrl));
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The resource parser is closed on every path, including parse failures.
            if (parser != null) {
                parser.close();                 
            }
        }             
    }
    
    /**
     * Same XML parse, but with no callback and no remote engine, giving only the built-in list.
     */
    public final void loadDefaultEngines(Context context) {
        this.context = context;
        engines.clear();
        XmlResourceParser parser = null;
        try {
            parser = this.context.getResources().getLayout(R.layout.search_engine);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            parseMenu(parser, attrs, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {        
            if (parser != null) {
                parser.close();                
            }
        }
    }

    /**
     * Works in two phases: first it skips to the first start tag, which must be menu or a
     * RuntimeException is thrown; then it reads until a menu end tag.
     */
    private void parseMenu(XmlResourceParser parser, AttributeSet attrs, MenuItemListener callBack)
            throws XmlPullParserException, IOException {
        int type = parser.getEventType();
        do {
            if (type == XmlResourceParser.START_TAG) {
                String tagName = parser.getName();
                if (!tagName.equals(menuTag)) {
                    throw new RuntimeException("Expecting gesture_config, got " + tagName);
                }
                type = parser.next();
                break;
            }
            type = parser.next();
        } while (type != XmlResourceParser.END_DOCUMENT);

        String tag = null;
        boolean itemTagNest = false;
        boolean end = false;
        // Only top-level item tags become engines. Any other start tag is remembered in tag, and
        // everything is ignored until the end tag with the same name closes it.
        while (!end) {
            switch (type) {
            case XmlResourceParser.END_DOCUMENT:
                // Reaching the end of the document before a closing menu tag is treated as
                // malformed XML.
                throw new RuntimeException("Unexpected end of document");                    
            case XmlResourceParser.START_TAG:
                if (!itemTagNest) {
                    String name = parser.getName();
                    if (name.equals(itemTag)) {
                        // attrs is a live view over the parser, so these attributes belong to the
                        // item element at the current position. Positions 0 to 4 fill id, name,
                        // title, icon and url, with id -1 when absent.
                        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchEngineMenu);
                        SearchEngineItem item = new SearchEngineItem(this);
                        item.id = a.getResourceId(0, -1);
                        item.name = a.getString(1);
                        item.title = a.getString(2);
                        item.icon = a.getDrawable(3);
                        item.url = a.getString(4);
                        engines.add(item);
                        if (callBack != null) {                               
                            callBack.onItemAdded(item.title, item.icon, item.id);
                        }
                        // Recycled after use, as TypedArray requires.
                        a.recycle();
                    } else {
                        tag = name;
                        itemTagNest = true;
                    }
                }
                
                break;
            case XmlResourceParser.END_TAG:
                String name = parser.getName();
                if (itemTagNest && name.equals(tag)) {
                    itemTagNest = false;
                    tag = null;
                } else if (!name.equals(itemTag)
                        && name.equals(menuTag)) {
                    end = true;
                }
                break;
            default:
                break;
            }
            type = parser.next();
        }
    }

    /**
     * Returns the active template. With nothing stored under prefKey, the template starts as
     * R.string.search_url. If a remote engine was loaded and the change-state flag is false, that
     * default is replaced by the stored remote URL and cached in currentUrlTemplate. After
     * markChangeState, the stored or selected template is returned unchanged.
     */
    private String getCurrentEngineUrl() {
    	if (currentUrlTemplate == null) {
    		currentUrlTemplate = PreferenceManager.getDefaultSharedPreferences(context).getString(
    				prefKey, context.getResources().getString(R.string.search_url));
    	}
    	
    	final String defaultUrl = context.getResources().getString(R.string.search_url);
 	   	String url = defaultUrl;
        boolean states=PreferenceManager.getDefaultSharedPreferences(context).getBoolean(changeStateKey,false);
        if(hasRemoteEngine&&!states)
        {
            url = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    urlKey,context.getResources().getString(R.string.search_url));
        }    
        
        if(!states&&currentUrlTemplate.equals(context.getResources().getString(R.string.search_url)))
        {
            currentUrlTemplate=url;
        }
        return currentUrlTemplate;
    }
    /**
     * Reads only the currentUrlTemplate field, so it returns false until the template was loaded
     * by getCurrentEngineUrl or set by selectEngine. The host comparison is exact and
     * case-sensitive.
     */
    public final boolean isCurrentEngineHost(String host) {
    	if (currentUrlTemplate != null && host != null) {
    		Uri uri = Uri.parse(currentUrlTemplate);
    		if (uri != null && uri.getHost().equals(host)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Takes the first engine with the id, persists its template and list position, and returns its
     * icon. An unknown id changes nothing and returns null.
     */
    public final Drawable selectEngine(int id) {
        for (int i = 0; i < engines.size(); i++) {
            if (id == engines.get(i).id) {
                currentUrlTemplate=engines.get(i).url; 
                PreferenceManager2.getInstance().putString(prefKey,currentUrlTemplate);
                PreferenceManager2.getInstance().putInt("search_engine_item_position",i);
                return engines.get(i).icon;
            }
        }
    	return null;
    }
    
    public static void markChangeState()
    {
        PreferenceManager2.getInstance().putBoolean(changeStateKey, true);       
    }
    
    /**
     * URLEncoder uses form encoding, so "a b" becomes "a+b" and a template ending in "q=%s" yields
     * "q=a+b". Every %s is replaced, null words give an empty query, and if encoding throws the
     * raw words are inserted.
     */
    public final String buildSearchUrl(String words) {
        String encodeWord = null;
        try {
            if (words == null) {
                words = "";
            }
            encodeWord = URLEncoder.encode(words, "UTF-8");
        }catch (UnsupportedEncodingException e) {
                encodeWord = words;
                DebugLog.warn();
                e.printStackTrace();
        }catch (Exception e) {
            encodeWord = words;
            e.printStackTrace();
        }

    	return getCurrentEngineUrl().replace("%s", encodeWord); // NON-NLS
    }
    
    /**
     * Compares the current template exactly against each engine URL; returns null when no loaded
     * engine has that URL.
     */
    public final Drawable getCurrentIcon() {
    	final String currentUrl = getCurrentEngineUrl();
    	for (int i = 0; i < engines.size(); i++) {
    		if (currentUrl.equals(engines.get(i).url)) {
    			return engines.get(i).icon;
    		}
    	}
    	return null;
    }
    /**
     * Builds an item that is not added to engines; its id keeps the default value and its URL
     * comes from R.string.search_url.
     */
    public final SearchEngineItem createGoogleEngine(Context ctx){
    	SearchEngineItem engine = new SearchEngineItem(this);
        engine.name = "google";
        engine.title = "Google";
        engine.icon = ctx.getResources().getDrawable(R.drawable.google_search);
        engine.url = ctx.getString(R.string.search_url);
        return engine;
    }
}
