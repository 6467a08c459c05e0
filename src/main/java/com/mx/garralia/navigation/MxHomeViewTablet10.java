/*
 * Shows the tablet home as a drag grid of quick dial cards read straight from a database cursor
 * through a TabletQuickDialAdapter. The static helpers read a card's columns from the adapter's
 * Cursor for a position, delete items and rebuild the cursor and adapter. They also inflate a new
 * grid bound to whatever adapter is current, so reloadCursor must run before rebuildGrid for a new
 * query to appear. The constructor registers seven broadcast actions, builds a ThumbnailCapturer
 * and sends 103 to a TabletMessageHandler; later broadcasts and activations send 101. Card bitmaps
 * sit in a static cache that each rebuild or re-query clears.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonEntry;
import com.mx.garralia.addons.AddonInstallerFactory;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.history.HistoryDao;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;
import com.mx.util.DebugLog;
import com.mx.util.LoginValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class MxHomeViewTablet10 extends MxBrowserClientView implements QuickDialCallback,Skinnable{

	/**
	 * This view owns the cursor: reloadCursor closes the previous one before querying again, and
	 * destroy closes the last one.
	 */
	public Cursor cursor;
	TabletQuickDialAdapter adapter;
	ThumbnailCapturer thumbnailCapturer;

	DragGridViewTablet10 gridView;
	
	/**
	 * Static, so shared by all tablet views; cleared by rebuildGrid, refreshCursor and
	 * clearAdapterAndCache.
	 */
	static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	Handler handler = new TabletMessageHandler(this);

	static int getItemSource(MxHomeViewTablet10 tablet, int position) {
		// Each column helper below reads a named column from the Cursor the adapter returns for
		// that position.
		Cursor item = (Cursor) tablet.adapter.getItem(position);
		return item.getInt(item.getColumnIndex("source"));
	}

	static void launchAddon(MxHomeViewTablet10 tablet, String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			AddonEntry entry = AddonInstallerFactory.createEntry(packageName);
			if (entry != null) {
				entry.launch(tablet.getActivity(), null);
			}
		}
	}

	static void startAddon(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			Addon addon = AddonManager.getInstance().getAddon(packageName);
			if (addon != null) {
				addon.start();
			}
		}
	}

	static void deleteItem(MxHomeViewTablet10 tablet, int position) {
		Cursor item = (Cursor) tablet.adapter.getItem(position);
		String title = item.getString(item.getColumnIndex("title"));
		int source = item.getInt(item.getColumnIndex("source"));
		int id = item.getInt(item.getColumnIndex("_id"));
		int quickdialId = item.getInt(item.getColumnIndex("quickdial_id"));
		// Uses the same rule as the phone view: the second argument is false only for source 1
		// with a non-negative quickdialId. Only a non-zero result switches to the deleted message
		// and re-queries; the popup is dismissed and statistics are recorded either way.
		int result = NavigationHelper.deleteQuickDial(id, !(source == 1 && quickdialId >= 0));
		String message = tablet.getResources().getString(R.string.qd_delete_failed);
		if (result != 0) {
			message = tablet.getResources().getString(R.string.qd_deleted);
			tablet.refreshCursor();
		}
		Toast.makeText(tablet.getContext(), message, Toast.LENGTH_SHORT).show();
		tablet.gridView.dismissPopup();
		StatisticsManager.getInstance().recordUiButton(15, 2);
		if (source == 1) {
			StatisticsManager.getInstance().recordEvent(10, title);
		}
	}

	static String getItemUrl(MxHomeViewTablet10 tablet, int position) {
		Cursor item = (Cursor) tablet.adapter.getItem(position);
		return item.getString(item.getColumnIndex("url"));
	}

	static boolean isItemDeletable(MxHomeViewTablet10 tablet, int position) {
		Cursor item = (Cursor) tablet.adapter.getItem(position);
		return item.getInt(item.getColumnIndex("deletable")) > 0;
	}

	static void reloadCursor(MxHomeViewTablet10 tablet) {
		tablet.getActivity();
		NavigationHelper.prepareDatabase();
		// The old cursor is closed only if it is still open. It is then replaced by a fresh query
		// wrapped in a new adapter, and the grid keeps the old adapter until rebuildGrid binds
		// this one.
		if (tablet.cursor != null && !tablet.cursor.isClosed()) {
			tablet.cursor.close();
		}
		tablet.cursor = NavigationHelper.queryQuickDials(AppEnvironment.getInstance().getLanguage());
		tablet.adapter = new TabletQuickDialAdapter(tablet, tablet.getContext(), tablet.cursor);
		DebugLog.logTrace();
	}

	static void rebuildGrid(MxHomeViewTablet10 tablet) {
		if (tablet.gridView != null) {
			// Any drag running on the old grid is cancelled before the reference is dropped.
			tablet.gridView.cancelDrag();
			tablet.gridView = null;
		}
		tablet.getActivity();
		tablet.updateSkin();
		bitmapCache.clear();
		// The layout is inflated with no parent and becomes the content view last, after the
		// listeners, popup and adapter are set on its grid.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(tablet.getContext()).inflate(R.layout.quickdial, null);
		tablet.gridView = (DragGridViewTablet10) layout.findViewById(R.id.qd_tablet_grid);
		tablet.gridView.setOnItemClickListener(new TabletItemClickListener(tablet));
		tablet.gridView.setDragCallback(new TabletDragListener(tablet));
		tablet.gridView.setPopupProvider(new QuickDialMenu(tablet));
		tablet.gridView.createPopup();
		tablet.gridView.setAdapter(tablet.adapter);
		tablet.setContentView(layout);
	}
	
	public MxHomeViewTablet10(MxActivity activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		AppBroadcaster.getInstance().register("com.mx.garralia.user.database.changed", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.user.quickdial.updated", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.user.quickdial.deleted", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.RES_DOWNLOAD", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		AppBroadcaster.getInstance().register("com.mx.action.skin.changed", this);
		mSingleInstance = true;
		int cardWidth = getResources().getDimensionPixelSize(R.dimen.tablet_nav_card_width);
		int cardHeight = getResources().getDimensionPixelSize(R.dimen.tablet_nav_card_height);
		// The capturer renders at card size, with both limits set to the activity's maximum
		// dimension.
		thumbnailCapturer = new ThumbnailCapturer(cardWidth,cardHeight,BackgroundHelper.getMaxDimension(activity),BackgroundHelper.getMaxDimension(activity));
		thumbnailCapturer.setListener(new TabletLayoutListener(this));
		
		// The first load is requested through the handler as 103, after every action is
		// registered.
		handler.sendEmptyMessage(103);
	}

	@Override
	protected void doLoadUrl(String url) {
	}
	
	@Override
	public void onActive() {
		super.onActive();
		handler.sendEmptyMessage(101);
	}
	
	@Override
	public String getTitle() {
		String info = "id: " + this;
		DebugLog.logTrace();
		return getActivity().getResources().getString(R.string.tab_home);
	}
	
	@Override
	public void onResume() {
		DebugLog.logTrace();
		if(handler !=null)
			handler.sendEmptyMessage(101);
	}
	
	@Override
	public void onDeActive()
	{
		DebugLog.logTrace();
		super.onDeActive();
		if(gridView != null)
			gridView.cancelDrag();
		
	}
	
	public void clearAdapterAndCache() {
		if(adapter != null) {
			// Once the adapter is gone, refreshCursor skips its re-query and afterActive skips
			// notifying until reloadCursor builds a new adapter.
			adapter = null;
		}
		
		if(bitmapCache != null) {
			bitmapCache.clear();
		}
	}
	
	@Override
	public void afterActive() {
		super.afterActive();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		LoginValidator.end();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DebugLog.logTrace();
		if(gridView != null) {
			// Pausing dismisses the popup only when it is showing.
			if(gridView.isPopupShowing())
				gridView.dismissPopup();
		}
	}
	
	final void refreshCursor(){
		// The bitmap cache is cleared even without an adapter; when there is one, the new cursor
		// goes to that same adapter rather than a new one.
		bitmapCache.clear();
		if(adapter !=null){
			cursor = NavigationHelper.queryQuickDials(AppEnvironment.getInstance().getLanguage());
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public void destroy() {
		DebugLog.logTrace();
		if(cursor!=null)
			cursor.close();
		// Unregisters this view from every broadcast action after closing the cursor.
		AppBroadcaster.getInstance().unregister(this);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.mx.garralia.RES_DOWNLOAD")){			
			String resid = intent.getStringExtra("resource");
			if(resid !=null && resid.length()>0 && resid.trim().equals("quickdial")){
				NavigationTracker.getInstance().register(context, getClass().getName(), this);
			}
		}else if(action.equals("com.mx.garralia.user.database.changed")){
			DebugLog.logTrace();
			// Unlike the phone view, database changes and addon additions or removals all send 101
			// here.
			handler.sendEmptyMessage(101);
		}else if(action.equals("com.mx.garralia.addon.PACKAGE_ADDED")){
			String pkgName = intent.getStringExtra("package");
			String info2 = "homeview receives add action:" + pkgName;
			DebugLog.logTrace();
			AddonEntry entry = AddonInstallerFactory.createEntry(pkgName);
			if (entry != null) {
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
				handler.sendEmptyMessage(101);
		}else if(action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")){
			DebugLog.logTrace();
			if (handler != null) 
				handler.sendEmptyMessage(101);
		}else if("com.mx.action.skin.changed".equals(intent.getAction())){
			updateSkin();
		}
		else if(action.equals("com.mx.garralia.user.quickdial.updated")){			
			String type = intent.getStringExtra("type");
			if("qd".equals(type)){
				HistoryDao.flushPending();
				handler.sendEmptyMessage(101);
			}
		}
		
		// This check stands apart from the chain above; each deleted URL is removed from history
		// and the quick dial database, then a single 101 is sent.
		if("com.mx.garralia.user.quickdial.deleted".equals(action)){
			ArrayList<CharSequence> urls = intent.getCharSequenceArrayListExtra("extra_quickdial_deleted_urls");
			for(CharSequence seq : urls){
				String url = seq +"";
				HistoryDao.deleteByUrl(url);
				NavigationHelper.removeFromDatabase(getContext(), url);
			}
			handler.sendEmptyMessage(101);
		}

	}

	final void updateSkin() {
		if(PreferenceManager2.getInstance().nightMode)
			BackgroundHelper.apply(getResources(), R.drawable.midnight_bg, this);
		else
			BackgroundHelper.apply(ResourceManager.getInstance().getSkinResources(), ResourceManager.getInstance().getResourceId(R.drawable.float_bg), this);
	}
	
	@Override
	public boolean handleCommand(int id, View src) {
		
		// Every command goes to the activity's default handling, with this view as the target.
		return getActivity().handleDefaultCommand(id,this);

	}
	
	@Override
	public void updateQuickDial() {
		// Runs the update on the UI thread through the activity.
		getActivity().runOnUiThread(new TabletUpdateRunnable(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only to close an open popup; any other key, or Back with no popup
		// showing, goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && gridView != null &&
				gridView.isPopupShowing()){
			gridView.dismissPopup();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/** A card of the tablet home: the dial's picture over its title; it keeps the dial's address, source and screen. */
	static final class QuickDialItemView extends FrameLayout {
		int source;
		String url;
		String screen;
		TextView titleView;
		ImageView thumbnail;

		QuickDialItemView(Context context) {
			super(context);
			// The card layout is inflated into this frame, so the title and thumbnail lookups find
			// its children.
			LayoutInflater.from(context).inflate(R.layout.qd_tablet_card, this);
			titleView = (TextView) findViewById(R.id.qd_card_title);
			thumbnail = (ImageView) findViewById(R.id.qd_card_thumbnail);
		}
	}
}
