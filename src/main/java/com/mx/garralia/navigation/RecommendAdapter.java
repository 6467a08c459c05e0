/*
 * List adapter for recommended apps, held as JSON objects in items, which RecommendHandler appends
 * to. Each row shows the name, description, category and new and recommend tags. Rows animate in a
 * direction chosen by bind order. The adapter asks the fragment to load the app icon and the
 * favicon keyed by the row's url.
 */
package com.mx.garralia.navigation;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import com.mx.garralia.R;

final class RecommendAdapter extends BaseAdapter {

	final QuickDialRecommendFragment fragment;
	// item list
	ArrayList<JSONObject> items;
	// last position
	private int lastPosition;

	private RecommendAdapter(QuickDialRecommendFragment fragment) {
		super();
		this.fragment = fragment;
		this.items = new ArrayList<JSONObject>();
		// Starting at -1 means the first row bound, position 0, counts as moving forward and gets
		// the up animation.
		this.lastPosition = -1;
	}

	/**
	 * The byte argument is ignored; it only selects this package-level overload.
	 */
	RecommendAdapter(QuickDialRecommendFragment fragment, byte unused) {
		this(fragment);
	}

	@Override
	public final Object getItem(int position) {
		return getObject(position);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	public final JSONObject getObject(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup group) {
		ItemViewHolder holder;
		// Child views are inflated and cached in a holder only for new rows. Recycled views reuse
		// the holder stored in their tag.
		if (view == null) {
			holder = new ItemViewHolder(fragment, (byte) 0);
			view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.quick_dial_recommend_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.apk_icon);
			holder.appName = (TextView) view.findViewById(R.id.app_name);
			holder.newTag = (TextView) view.findViewById(R.id.new_version);
			holder.recommendTag = (TextView) view.findViewById(R.id.recommend);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.category = (TextView) view.findViewById(R.id.category);
			holder.favIcon = (ImageView) view.findViewById(R.id.fav_icon);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		JSONObject object = items.get(position);
		holder.appName.setText(object.optString("appname"));
		holder.description.setText(object.optString("description"));
		holder.category.setText(object.optString("categorytitle"));
		// Tag text is set on every bind, while visibility flips between VISIBLE and GONE only when
		// needed. This way a recycled row never keeps the previous item's tag state.
		holder.newTag.setText(R.string.new_tag);
		holder.recommendTag.setText(R.string.recommend_tag);
		// new tag
		if (object.optInt("isnew") == 1) {
			if (holder.newTag.getVisibility() == View.GONE)
				holder.newTag.setVisibility(View.VISIBLE);
		} else if (holder.newTag.getVisibility() == View.VISIBLE)
			holder.newTag.setVisibility(View.GONE);
		
		// recommend tag
		if (object.optInt("iscommend") == 1) {
			if (holder.recommendTag.getVisibility() == View.GONE)
				holder.recommendTag.setVisibility(View.VISIBLE);
		} else if (holder.recommendTag.getVisibility() == View.VISIBLE)
			holder.recommendTag.setVisibility(View.GONE);
		// The direction comes from comparing with the last bound position: binding row 5 after row
		// 4 animates up, and binding row 3 after row 4 animates down.
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), position > lastPosition ? R.anim.list_item_animation_up : R.anim.list_item_animation_down));
		lastPosition = position;
		
		// load remote icon
		QuickDialRecommendFragment.displayIcon(fragment, holder.icon, object.optString("icon"));

		// load favicon
		String faviconUrl = object.optString("url");
		//把url解码一下
		faviconUrl = Uri.decode(faviconUrl);
		// The favicon is keyed by the decoded page url, not by the icon field.
		QuickDialRecommendFragment.loadIconWithoutDownload(fragment, holder.favIcon, faviconUrl);

		return view;
	}
}
