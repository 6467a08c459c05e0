package com.mx.garralia.navigation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mx.garralia.R;

import java.util.HashMap;

/**
 * The home grid's adapter: a tile (CarouselItemView, with its CarouselController) for each dial of
 * the home view, then the "+" tile. In edit mode deletable tiles show their delete badge; the tile
 * being dragged stays hidden while its floating copy follows the finger.
 */
final class HomeItemHolder extends BaseAdapter {
	final MxHomeView homeView;

	private final HashMap<CarouselItemView, CarouselController> controllers = new HashMap<CarouselItemView, CarouselController>();
	private int dragPosition = -1;
	private boolean shown;

	HomeItemHolder(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final int getCount() {
		return homeView.carousels.size() + 1;
	}

	@Override
	public final Object getItem(int position) {
		return position < homeView.carousels.size() ? homeView.carousels.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CarouselItemView view = (CarouselItemView) convertView;
		if (view == null) {
			view = new CarouselItemView(homeView, homeView.getContext());
			controllers.put(view, new CarouselController(homeView));
		}
		// an item that has slid aside keeps its place only until it shows its new data
		Animation animation = view.getAnimation();
		if (animation != null && animation.hasEnded()) {
			view.clearAnimation();
		}
		view.index = position;
		view.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
		CarouselController controller = controllers.get(view);
		if (position == homeView.carousels.size()) {
			// the "+" tile opens the add screen; it is not dragged
			controller.stop();
			controller.item = null;
			view.setTag(null);
			view.setToggled(false);
			view.container.setBackgroundColor(homeView.getResources().getColor(R.color.qd_add_tile_bg));
			view.icon.setVisibility(View.VISIBLE);
			view.switcher.setVisibility(View.GONE);
			view.title.setText(R.string.qd_add_tile);
			view.deleteIcon.setVisibility(View.GONE);
			return view;
		}
		QuickDialItemData item = homeView.carousels.get(position);
		view.setTag(item);
		view.setToggled(true);
		view.container.setBackgroundColor(item.color);
		view.icon.setVisibility(View.GONE);
		view.switcher.setVisibility(View.VISIBLE);
		if (controller.item != item) {
			controller.stop();
			controller.reset();
			controller.bind(item, view);
			if (shown) {
				controller.start();
			}
		}
		QuickDialCarouselItem current = item.getCurrentItem();
		// the icon cache is keyed by icon address, which dials added here without one do not have
		((ImageView) view.switcher.getCurrentView()).setImageDrawable(
				TextUtils.isEmpty(current.iconUrl) ? current.getIcon() : MxHomeView.getIconDrawable(current));
		view.title.setText(current.title);
		if (homeView.isEditMode() && item.deletable) {
			view.deleteIcon.setVisibility(View.VISIBLE);
			view.deleteIcon.setOnClickListener(new RemoveItemClickListener(this, item));
		} else {
			view.deleteIcon.setVisibility(View.GONE);
			view.deleteIcon.setOnClickListener(null);
		}
		return view;
	}

	/** The tile at the position is being dragged (-1: none); a drag puts the grid in edit mode. */
	final void setDragPosition(int position) {
		dragPosition = position;
		if (position >= 0) {
			homeView.enterEditMode();
		}
		notifyDataSetChanged();
	}

	/** Forgets the tile of an earlier drag. */
	final void clearDragState() {
		dragPosition = -1;
		refreshDragState();
	}

	/** Shows every tile shown on screen again, except the one being dragged. */
	final void refreshDragState() {
		int first = homeView.getFirstVisiblePosition();
		for (int i = 0; i < homeView.getChildCount(); i++) {
			homeView.getChildAt(i).setVisibility(first + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/** The grid is shown: the tiles' carousels run. */
	final void onShow() {
		shown = true;
		for (CarouselController controller : controllers.values()) {
			controller.reset();
			controller.start();
		}
	}

	/** The grid is hidden: the carousels stop. */
	final void onHide() {
		shown = false;
		for (CarouselController controller : controllers.values()) {
			controller.stop();
		}
	}

	/** Stops the carousels of the dials shown so far, as new dials are being loaded. */
	final void reset() {
		for (CarouselController controller : controllers.values()) {
			controller.stop();
			controller.reset();
		}
	}
}
