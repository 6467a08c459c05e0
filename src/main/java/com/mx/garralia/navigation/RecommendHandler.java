/*
 * Applies the recommend fragment's background results on the handler's thread, branching on
 * message codes the fragment defines. Content messages merge new JSON items into the adapter. Icon
 * messages set bitmaps or loading backgrounds. Add, end-of-list, error and empty messages show
 * toasts, set the loaded-all state or post UI tasks.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mx.garralia.R;
import com.mx.util.DebugLog;

final class RecommendHandler extends Handler {

	final QuickDialRecommendFragment fragment;
	
	RecommendHandler(QuickDialRecommendFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message message) {

		// show content
		if(QuickDialRecommendFragment.MSG_CONTENT == message.what) {
			DebugLog.trace();
			// The next page is scheduled before merging, so it still happens if reading the array
			// throws below.
			fragment.scheduleNextPage();

			JSONArray items = (JSONArray)message.obj;
			try {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					// Items the fragment's containsJson already finds are skipped, so a page
					// delivered twice adds nothing. A single notify covers the whole batch.
					if(!QuickDialRecommendFragment.containsJson(fragment.adapter.items, item)) {
						fragment.adapter.items.add(item);
					}
				}
				
				fragment.adapter.notifyDataSetChanged();

			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		} 
		// show icon
		else if(QuickDialRecommendFragment.MSG_ICON == message.what) {
			DebugLog.trace();

			// obj is a two-element array holding the target ImageView, then the bitmap or null,
			// and null clears the image.
			Object[] args = (Object[])message.obj;
			Bitmap bmp = (args[1] != null)?  (Bitmap)args[1] : null;
			((ImageView)args[0]).setImageBitmap(bmp);
		} 
		// show loading
		else if(QuickDialRecommendFragment.MSG_SHOW_LOADING == message.what) {
			DebugLog.trace();

			// Here the second element is a Boolean that chooses between the two reloading
			// backgrounds.
			Object[] args = (Object[])message.obj;
			ImageView icon = (ImageView)args[0];
			Boolean showLoading = (Boolean)args[1];
			if (showLoading) 
				icon.setBackgroundResource(R.drawable.nav_reloading);
			else
				icon.setBackgroundResource(R.drawable.nav_reloading_1);
		} 
		// added to quick dial
		else if(QuickDialRecommendFragment.MSG_ADDED == message.what) {
			DebugLog.trace();
			QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.toast_added_to_quickdial_success);
			NavigationHelper.onQuickDialAdded();
			DialRssSync.getInstance().setNeedUploadDial(true);
		} 
		// no next page
		else if(QuickDialRecommendFragment.MSG_ALL_LOADED == message.what) {
			DebugLog.trace();
			QuickDialRecommendFragment.markLoadedAll(fragment);
		} 
		else if(QuickDialRecommendFragment.MSG_SCROLL_LOADING == message.what) {
			DebugLog.trace();
		} 
		// show error
		else if(QuickDialRecommendFragment.MSG_ERROR == message.what) {
			// An error ends paging. With no items yet, the fragment posts its UI task; otherwise a
			// load-more-failed toast appears and the existing rows stay.
			QuickDialRecommendFragment.markLoadedAll(fragment);
			if(fragment.adapter.items.size() == 0)
				QuickDialRecommendFragment.postUiTask(fragment);
			else
				QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.toast_load_more_failed);
			DebugLog.trace();
		} 
		// show empty 
		else if(QuickDialRecommendFragment.MSG_EMPTY == message.what) {
			QuickDialRecommendFragment.postUiUpdate(fragment);
		} 
		// show no more
		else if(QuickDialRecommendFragment.MSG_NO_MORE == message.what) {
			QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.toast_been_reach_end);
			DialRssSync.getInstance().setNeedUploadDial(true);
		}
	}
}
