/*
 * Shows the phone home screen as a grid of quick dial tiles. Rows from the quick dial query become
 * QuickDialItemData objects, and a second query attaches each item's carousel entries. A
 * HomeItemHolder adapter then shows the items in the grid. Construction registers the view for
 * seven broadcast actions, starts a background load and only then builds the grid, so the first
 * load runs while the adapter is still null. Broadcasts, lifecycle calls and drag ends become
 * numbered messages sent to a HomeViewHandler. Carousel icons share a static cache keyed by icon
 * address, and onMeasure fits the column count to the measured width.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonEntry;
import com.mx.garralia.addons.AddonInstallerFactory;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.history.HistoryDao;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.core.AppBroadcaster;
import com.mx.core.CoreHelper;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;
import com.mx.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MxHomeView extends MxBrowserHomeChildView implements QuickDialCallback,Skinnable{

	HomeItemHolder adapter;


	/**
	 * Tile colours are picked by database id modulo the eight entries (see queryQuickDialData), so
	 * the same id always gets the same colour.
	 */
	int[] colors = new int[]{Color.parseColor("#7dd379"), Color.parseColor("#45b0e3"), Color.parseColor("#343434"), Color.parseColor("#ff4500"), Color.parseColor("#e51e1e"), Color.parseColor("#00a78d"), Color.parseColor("#0062dc"), Color.parseColor("#ff9000")};
	ArrayList<QuickDialItemData> carousels = new ArrayList<QuickDialItemData>();

	/**
	 * Stays -1 until initGrid reads the spacing dimension; onMeasure then uses it for the padding,
	 * both spacings and the column arithmetic.
	 */
	private float gridSpacing = -1;
	int itemWidth = -1;
	/**
	 * Used only to derive a target cell width from the shorter screen side; the column count
	 * actually set on the grid comes from onMeasure.
	 */
	private int columnCount = 3;

	/**
	 * Static, so every instance shares it; it is keyed by carousel icon address and emptied by
	 * clearCacheAndReload.
	 */
	static HashMap<String, Drawable> drawableCache= new HashMap<String, Drawable>();

	Handler handler = new HomeViewHandler(this);
	
	AdapterView.OnItemClickListener itemClickListener = new HomeItemClickListener(this);

	// Attaches the carousel entries from the database to the matching quick dial items
	static ArrayList loadCarouselData(ArrayList list) {
		long startTime = System.currentTimeMillis();
		Cursor cursor = NavigationHelper.queryCarousels();
		// Every column lookup throws if the carousel query lacks that name, before any row is
		// read.
		int idIndex = cursor.getColumnIndexOrThrow("qd_id");
		int titleIndex = cursor.getColumnIndexOrThrow("carouse_title");
		int urlIndex = cursor.getColumnIndexOrThrow("carouse_url");
		int iconUrlIndex = cursor.getColumnIndexOrThrow("carousel_icon_url");
		int iconIndex = cursor.getColumnIndexOrThrow("carousel_icon");
		int screenIndex = cursor.getColumnIndexOrThrow("carousel_screen");
		int positionIndex = cursor.getColumnIndexOrThrow("carousel_pos");
		while (cursor != null && cursor.moveToNext()) {
			int quickdialId = cursor.getInt(idIndex);
			QuickDialItemData owner = null;
			// Linear search for the item whose quickdialId equals the row's qd_id; a row with no
			// matching item is skipped, so its carousel entry is dropped.
			for (QuickDialItemData candidate : (ArrayList<QuickDialItemData>) list) {
				if (candidate.quickdialId == quickdialId) {
					owner = candidate;
					break;
				}
			}
			if (owner != null) {
				QuickDialCarouselItem carousel = new QuickDialCarouselItem();
				String title = cursor.getString(titleIndex);
				String url = cursor.getString(urlIndex);
				String iconUrl = cursor.getString(iconUrlIndex);
				byte[] icon = cursor.getBlob(iconIndex);
				String screen = cursor.getString(screenIndex);
				int position = cursor.getInt(positionIndex);
				carousel.qdId = quickdialId;
				carousel.url = url;
				carousel.iconUrl = iconUrl;
				carousel.title = title;
				carousel.iconBytes = icon;
				carousel.position = position;
				carousel.screen = screen;
				ArrayList carouselList = owner.carousel;
				// An item's carousel list is created on its first matching row.
				if (carouselList == null) {
					carouselList = new ArrayList();
				}
				carouselList.add(carousel);
				String info = "new carousel for qd id=" + quickdialId + ",title=" + title;
				DebugLog.logDebug();
				// The list is re-sorted after each add using the carousel items' own ordering, so
				// it stays ordered whatever order the cursor returns rows in.
				Collections.sort(carouselList);
				owner.carousel = carouselList;
			}
		}
		cursor.close();
		String info = "getCarousData spendTime = " + (System.currentTimeMillis() - startTime) + "; ThreadInfo="
				+ Thread.currentThread();
		DebugLog.logTrace();
		// Returns the same list it was given, with carousel lists added to its items in place.
		return list;
	}

	static void deleteQuickDial(MxHomeView view, QuickDialItemData item) {
		String title = item.title;
		int source = item.source;
		int id = item.id;
		int quickdialId = item.quickdialId;
		// The second argument is false only for source 1 with a non-negative quickdialId: source 1
		// with id 4 passes false, while source 1 with -1 or source 0 passes true. A non-zero
		// result picks the deleted message, zero the failure one.
		int result = NavigationHelper.deleteQuickDial(id, !(source == 1 && quickdialId >= 0));
		String failMessage = view.getResources().getString(R.string.qd_delete_failed);
		String message = result != 0 ? view.getResources().getString(R.string.qd_deleted) : failMessage;
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
		// Statistics are recorded whether or not the delete succeeded; source 1 items also log
		// their title.
		StatisticsManager.getInstance().recordUiButton(15, 2);
		if (source == 1) {
			StatisticsManager.getInstance().recordEvent(10, title);
		}
	}

	static void launchAddon(MxHomeView view, String packageName) {
		// A null or empty package name, or one with no installer entry, is ignored without any
		// message.
		if (!TextUtils.isEmpty(packageName)) {
			AddonEntry entry = AddonInstallerFactory.createEntry(packageName);
			if (entry != null) {
				entry.launch(view.getContext(), null);
			}
		}
	}

	static void startAddon(String packageName) {
		// A null or empty name, or a package with no registered addon, does nothing.
		if (!TextUtils.isEmpty(packageName)) {
			Addon addon = AddonManager.getInstance().getAddon(packageName);
			if (addon != null) {
				addon.start();
			}
		}
	}

	static void scheduleBackgroundTask(MxHomeView view) {
		CoreHelper.getInstance();
		// Hands a HomeViewTask for this view to CoreHelper.execute and returns without waiting for
		// it.
		CoreHelper.execute(new HomeViewTask(view));
	}

	static void clearCacheAndReload(MxHomeView view) {
		// The cache is static, so clearing it drops icons for every home view instance, not only
		// this one.
		drawableCache.clear();
		DebugLog.logDebug();
		// Before initGrid there is no adapter and nothing is reloaded; otherwise the reload starts
		// on a new thread while the adapter is shown and notified at once.
		if (view.adapter != null) {
			view.reloadData();
			view.adapter.onShow();
			view.adapter.notifyDataSetChanged();
		}
	}

	static ArrayList queryQuickDialData(MxHomeView view) {
		String info = "getData ThreadInfo = " + Thread.currentThread();
		DebugLog.logTrace();
		Cursor cursor = NavigationHelper.queryQuickDials(AppEnvironment.getInstance().getLanguage());
		// Stays null when the query has no rows, so callers get null rather than an empty list.
		ArrayList list = null;
		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int urlIndex = cursor.getColumnIndexOrThrow("url");
		int iconUrlIndex = cursor.getColumnIndexOrThrow("icon_url");
		int quickdialIdIndex = cursor.getColumnIndexOrThrow("quickdial_id");
		int iconIndex = cursor.getColumnIndexOrThrow("icon");
		int titleIndex = cursor.getColumnIndexOrThrow("title");
		int positionIndex = cursor.getColumnIndexOrThrow("position");
		int sourceIndex = cursor.getColumnIndexOrThrow("source");
		int screenIndex = cursor.getColumnIndexOrThrow("screen");
		int deletableIndex = cursor.getColumnIndexOrThrow("deletable");
		if (cursor.getCount() > 0) {
			list = new ArrayList<QuickDialItemData>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(idIndex);
				int position = cursor.getInt(positionIndex);
				String url = cursor.getString(urlIndex);
				String iconUrl = cursor.getString(iconUrlIndex);
				int quickdialId = cursor.getInt(quickdialIdIndex);
				byte[] icon = cursor.getBlob(iconIndex);
				int source = cursor.getInt(sourceIndex);
				String screen = cursor.getString(screenIndex);
				boolean deletable = cursor.getInt(deletableIndex) > 0;
				String title = cursor.getString(titleIndex);
				QuickDialItemData item = new QuickDialItemData();
				item.id = id;
				item.deletable = deletable;
				item.position = position;
				item.screen = screen;
				item.source = source;
				item.url = url;
				item.iconUrl = iconUrl;
				item.title = title;
				item.quickdialId = quickdialId;
				item.iconBytes = icon;
				// The colour comes from the row id: id 13 gives 13 % 8 = 5, so colors[5].
				int colorIndex = id % view.colors.length;
				item.color = view.colors[colorIndex];
				item.status = -1;
				list.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public MxHomeView(Context context) {
		super(context);
		init(context);
		
	}
	
	public MxHomeView(Context context,AttributeSet atts) {
		super(context,atts);
		init(context);
	}

	private void init(Context context) {
		StatisticsReporter.getInstance().record("client_view_quick_dialog");
		AppBroadcaster.getInstance().register("com.mx.garralia.user.database.changed", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.user.quickdial.updated", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.user.quickdial.deleted", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.RES_DOWNLOAD", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		AppBroadcaster.getInstance().register("com.mx.action.skin.changed", this);
		// reloadData runs before initGrid, so this first load finds no adapter to reset.
		reloadData();
		initGrid();
		NavigationTracker.getInstance().register(context, getClass().getName(), this);
	}

	@Override
	public final void onActive() {
		super.onActive();
		if(adapter!=null){
			adapter.onShow();
			// The delayed 106 is sent only once an adapter exists, that is after initGrid.
			handler.sendEmptyMessageDelayed(106, 500);
		}
		DebugLog.logTrace();
	}

	@Override
	public final void onResume() {
		DebugLog.logTrace();
		// Only sends message 101 one second later.
		handler.sendEmptyMessageDelayed(101, 1000);
	}
	@Override
	public final void onDeActive() {
		DebugLog.logTrace();
		super.onDeActive();
		// Leaving the view ends edit mode first, then tells the adapter it is hidden.
		refreshIfVisible();
		if(adapter!=null)
			adapter.onHide();
	}

	final void initGrid(){
		Context context = getContext();
		// The skin is applied and gridSpacing set here, before the first onMeasure needs the
		// spacing.
		this.updateSkin();
		gridSpacing = getResources().getDimension(R.dimen.htablet_nav_cardview_space);
		setOnItemClickListener(itemClickListener);
        setDropListener(new HomeDragListener(this));
        adapter = new HomeItemHolder(this);
		setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Point p = BackgroundHelper.getScreenSize(getContext());
		int width = p.x;
		int height = p.y;
		int dimen = width >= height ? height : width;
        // The target cell width comes from the shorter screen side, so it is the same in both
        // orientations. For an 800x1280 screen with spacing 16 and 3 columns, (800 - 64) / 3 gives
        // 245.
        int cellWidth = (int) ((dimen - gridSpacing * (columnCount+1)) / columnCount);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Counts the columns that fit the measured width: for 1280 px, round((1280 - 16) / 261) =
        // round(4.84) = 5.
        int num = Math.round((measureWidth - gridSpacing) / (cellWidth + gridSpacing));
        // Splits what is left after num + 1 gaps and adds one pixel: (1280 - 96) / 5 + 1 = 237.8,
        // cast to 237.
        itemWidth = (int) ((measureWidth - gridSpacing * (num + 1)) / num + 1);
        String info = "width=" + width + ",height=" + height + ",grid space=" + (int)(this.gridSpacing) + ",item width=" + itemWidth + ",num=" + num;
        DebugLog.logDebug();
        // Padding and both spacings equal the gap, matching the num + 1 gaps counted above.
        setPadding((int) gridSpacing, (int) gridSpacing, (int) gridSpacing, (int) gridSpacing);
        setHorizontalSpacing((int) gridSpacing);
        setVerticalSpacing((int) gridSpacing);
        setColumnWidth(itemWidth);
        setNumColumns(num);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.refreshIfVisible();
	}
	
	public static Drawable getIconDrawable(QuickDialCarouselItem data){
		// A null icon is stored too, so the next lookup gets null again and calls getIcon again.
		// Items with the same iconUrl share one Drawable.
		Drawable drawable = drawableCache.get(data.iconUrl);
		if(drawable==null){
			drawable = data.getIcon();
			drawableCache.put(data.iconUrl, drawable);
		}
		return drawable;
	}

	final void reloadData(){
		if(adapter!=null)
			adapter.reset();
		// Each call starts a fresh thread, so repeated calls can load at the same time.
		new Thread(new LoadDataRunnable(this)).start();
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		String info = "quickdial received action=" + action;
		DebugLog.logEvent();
		if(action.equals("com.mx.garralia.RES_DOWNLOAD")){			
			String resid = intent.getStringExtra("resource");
			// Only a download whose resource id trims to quickdial re-registers this view with
			// NavigationTracker; other resources are ignored.
			if(resid !=null && resid.length()>0 && resid.trim().equals("quickdial")){
				DebugLog.logDebug();
				NavigationTracker.getInstance().register(context, getClass().getName(), this);
			}
		}else if(action.equals("com.mx.garralia.user.database.changed")){
			DebugLog.logTrace();
			handler.sendEmptyMessage(103);
		}else if(action.equals("com.mx.garralia.user.quickdial.updated")){
			String type = intent.getStringExtra("type");
			// Only the qd type flushes pending history and refreshes; other types are ignored.
			if("qd".equals(type)){
				HistoryDao.flushPending();
				handler.sendEmptyMessage(101);
			}
		}
		
		// This check stands apart from the chain above. Each deleted URL is removed from history
		// and from the quick dial database, then a single 101 is sent.
		if("com.mx.garralia.user.quickdial.deleted".equals(action)){
			ArrayList<CharSequence> urls = intent.getCharSequenceArrayListExtra("extra_quickdial_deleted_urls");
			for(CharSequence seq : urls){
				String url = seq +"";
				HistoryDao.deleteByUrl(url);
				NavigationHelper.removeFromDatabase(getContext(), url);
			}
			handler.sendEmptyMessage(101);
		}else if(action.equals("com.mx.garralia.addon.PACKAGE_ADDED")){
			String pkgName = intent.getStringExtra("package");
			String info2 = "homeview receives add action:" + pkgName;
			DebugLog.logTrace();
			AddonEntry entry = AddonInstallerFactory.createEntry(pkgName);
			if (entry != null) {
				// If the package is already present, its entry is reset.
				// Otherwise the addon is inserted, and -1 means the insert failed.
				if (NavigationHelper.isInQuickDial(pkgName)) {
					NavigationHelper.resetPackage(pkgName);
				} else {
					long itemId = NavigationHelper.insertAddon(entry.getInfo().getPackageName(), entry.getInfo().getSignature(), entry.getInfo().getVersionName());
					if (itemId != -1) {
						DebugLog.logTrace();
					}
				}
			}
			if (handler != null) 
				handler.sendEmptyMessage(103);
		}else if(action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")){
			DebugLog.logTrace();
			if (handler != null) 
				handler.sendEmptyMessage(103);
		}else if("com.mx.action.skin.changed".equals(intent.getAction())){
			updateSkin();
		}
	}

	private void updateSkin() {
		// Night mode uses the app's own midnight drawable; otherwise the float background is
		// resolved through the current skin's resources.
		if(PreferenceManager2.getInstance().nightMode)
			BackgroundHelper.apply(getResources(), R.drawable.midnight_bg, this);
		else
			BackgroundHelper.apply(ResourceManager.getInstance().getSkinResources(), ResourceManager.getInstance().getResourceId(R.drawable.float_bg), this);
	}
	
	@Override
	public final boolean handleCommand(int id){
		String info = "handle command id :" + id;
		DebugLog.logDebug();
		// Any command only ends edit mode; returning false leaves the command unhandled for the
		// caller.
		refreshIfVisible();
		return false;
	}


	@Override
	public void updateQuickDial() {
		// Posted to the view's queue, so the refresh runs on the UI thread whichever thread calls
		// back.
		post(new RefreshRunnable(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, Back ends edit mode and is consumed, while Menu ends edit mode but still
		// reaches the superclass; outside edit mode every key goes straight to super.
		if(isEditMode()){
			if(keyCode==KeyEvent.KEYCODE_BACK){
				refreshIfVisible();
				return true;
			}else if(keyCode == KeyEvent.KEYCODE_MENU){
				refreshIfVisible();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final void refreshIfVisible(){
		if(isEditMode()){
			exitEditMode();
		}
	}	

	/** A drag has ended: the tiles are shown again as they are now. */
	static void onDragFinished(MxHomeView view) {
		view.handler.sendEmptyMessage(106);
	}

	final boolean hasData() {
		// True only when carousels holds at least one entry.
		return carousels != null && !carousels.isEmpty();
	}
}
