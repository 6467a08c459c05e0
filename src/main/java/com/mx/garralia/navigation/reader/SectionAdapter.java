/*
 * Binds the reader's section grid from the shared static sectionIdList and sectionInfoMap of
 * MxReaderQuickdialClientView, plus one trailing empty placeholder. Each real cell shows the
 * section's icon (its own, or a standard one for the section or its parent), titles, unread badge,
 * mark and delete button, and an icon flagged as changed is flipped from the old to the new image
 * once. The view's editing mode changes recycling, hides the highlighted cell and the badge, and
 * shows delete buttons.
 */
package com.mx.garralia.navigation.reader;

import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ViewAnimator;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.util.DebugLog;

final class SectionAdapter extends BaseAdapter {

	SectionAdapter(MxReaderQuickdialClientView view)
	{
		this.view = view;
	}

	/**
	 * While editing, the cell at this position is hidden; -1, the start value, hides none.
	 */
	public void setHighlightPosition(int position) {
		highlightPosition = position;
	}

	@Override
	public int getCount() {
		// The extra slot is the empty placeholder drawn when position equals the list size.
		return MxReaderQuickdialClientView.sectionIdList.size() + 1;
	}

	/**
	 * Items carry no objects or ids; cells find their data by position in sectionIdList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped, since the base observable rejects them with an exception.
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionItemView holder = null;
		// Views are never reused while editing, so each cell is built fresh; otherwise only
		// SectionItemView instances are recycled.
		if (convertView == null || !(convertView instanceof SectionItemView)
				|| view.isEditing())
			holder = new SectionItemView(view,
					view.getContext());
		else
			holder = (SectionItemView) convertView;

		// Resets visibility left over from a recycled view before this position's rules apply.
		holder.setVisibility(View.VISIBLE);
		holder.titleBar.setVisibility(View.VISIBLE);

		// While editing, the highlighted item is hidden.
		if (position == highlightPosition && view.isEditing()) {
            holder.setVisibility(View.INVISIBLE);
		} else {
            holder.setVisibility(View.VISIBLE);
        }

		// The placeholder slot: round background, no title, badge, mark or delete button, not
		// draggable, id 1001, and hidden while editing.
		if (position >= MxReaderQuickdialClientView.sectionIdList
				.size()) {
			holder.titleBar.setVisibility(View.INVISIBLE);
			holder.unreadCountView.setVisibility(View.GONE);
			holder.iconView
					.setImageResource(R.drawable.mx_browser_round_bg);
			holder.previousIconView
					.setImageResource(R.drawable.mx_browser_round_bg);
			holder.markView.setVisibility(View.GONE);
			holder.setContentDescription(view.getResources()
					.getString(R.string.mx_quickdial_null));
			holder.deleteButton.setVisibility(View.GONE);
            if (view.isEditing()) {
                holder.setVisibility(View.INVISIBLE);
            } else {
                holder.setVisibility(View.VISIBLE);
            }
			holder.setDraggable(false);
			holder.setId(1001);
		} else {
			holder.titleBar.setVisibility(View.INVISIBLE);
			// Real cells take id -1, which keeps them apart from the placeholder's 1001.
			holder.setId(-1);
			String sectionId = MxReaderQuickdialClientView.sectionIdList
					.get(position);
			SectionInfo info = MxReaderQuickdialClientView.sectionInfoMap
					.get(sectionId);
			// A section missing from the map gets a SectionInfo made on the spot; it is not stored
			// here.
			if (info == null) {
				info = view.createSectionInfo(sectionId);
			}
			info.toString();
			DebugLog.verbose();
			String title = info.title;
			String showTitle = info.showTitle;
			holder.sectionId = sectionId;
			// Without a downloaded icon, system sections use their own standard bitmap and others
			// their parent's, falling back to rss_icon_default.
			if (info.icon == null) {
				String parentId = info.parentId;
				String parentIdForBg;
				if (ReaderUtils.isSystemSection(sectionId)) {
					parentIdForBg = sectionId;
				} else {
					parentIdForBg = parentId;
				}
				BitmapDrawable groupIcon = null;
				groupIcon = view.getStdBitmap(parentIdForBg);
				if (groupIcon != null)
					holder.iconView.setImageDrawable(groupIcon);
				else {
					holder.iconView
							.setImageResource(R.drawable.rss_icon_default);
					String message = "!!!!!!!!!!!!!! rss_icon_default is applied to section:"
							+ sectionId;
					DebugLog.verbose();
				}
				holder.iconView.setVisibility(View.VISIBLE);
				holder.previousIconView.setVisibility(View.INVISIBLE);
			} else {
				// A changed icon is shown by flipping from the previous icon to the new one inside
				// iconSwitcher.
				if (info.iconChanged) {
					holder.previousIconView.setVisibility(View.VISIBLE);

					if (info.previousIcon != null) {
						holder.previousIconView
								.setImageDrawable(info.previousIcon);
					} else {
						BitmapDrawable oldIcon = null;
						// The old icon comes from the section's resource id in sectionIconMap when
						// non-zero, else the parent's standard bitmap, else rss_icon_default.
						if (MxReaderQuickdialClientView.sectionIconMap
								.get(sectionId) != null
								&& MxReaderQuickdialClientView.sectionIconMap
										.get(sectionId).intValue() != 0) {
							oldIcon = (BitmapDrawable) view
									.getResources()
									.getDrawable(
											MxReaderQuickdialClientView.sectionIconMap
													.get(sectionId).intValue());
						} else {
							oldIcon = view
									.getStdBitmap(info.parentId);
						}
						if (oldIcon != null)
							holder.previousIconView
									.setImageDrawable(oldIcon);
						else {
							holder.previousIconView
									.setImageResource(R.drawable.rss_icon_default);
							String message = "!!!!!!!!!!!!!! rss_icon_default is applied to section:"
									+ sectionId;
							DebugLog.verbose();
						}
					}

					// Fixes the child order: previous icon at index 0 and new icon at index 1,
					// which the flip below steps between.
					holder.iconSwitcher.removeAllViews();
					holder.iconSwitcher.addView(holder.previousIconView);
					holder.iconSwitcher.addView(holder.iconView);

					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconView
							.setImageDrawable(info.icon);

					// Only above ICE_CREAM_SANDWICH; on older systems the new icon is set without
					// the flip.
					if (AppEnvironment.sdkInt > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// 实现从左向右滑动或从右向左滑动的动画
						ViewAnimator container = holder.iconSwitcher;
						com.anim.effects.util.AnimationFactory.FlipDirection type = com.anim.effects.util.AnimationFactory.FlipDirection.LEFT_RIGHT;

						View previousView = container.getCurrentView();
						int currentIndex = container.getDisplayedChild();
						int viewCount = container.getChildCount();
						// With two children the next index is 1 from 0 and wraps to 0 from 1; a
						// wrap reverses the flip direction.
						int nextIndex = (currentIndex + 1) % viewCount;

						View nextView = container.getChildAt(nextIndex);
						String message = "sectionId=" + previousView.hashCode()
								+ ",to=" + nextView.hashCode();
						DebugLog.verbose();
						if (nextIndex < currentIndex) {
							type = type.theOtherDirection();
						}
						AnimationSet[] ass = new AnimationSet[2];
						// Both flips turn about the centre of the view being hidden.
						float centerX = previousView.getWidth() / 2.0f, centerY = previousView
								.getHeight() / 2.0f;

						// Out Animation.
						Animation anim = new com.anim.effects.util.AnimationFactory.FlipAnimation(
								com.anim.effects.util.AnimationFactory.FlipDirection.getStartDegreeForFirstView(), type.getEndDegreeForFirstView(),
								centerX, centerY,
								com.anim.effects.util.AnimationFactory.ScaleUpDownEnum.SCALE_DOWN);
						anim.setDuration(500);
						anim.setFillAfter(true);
						anim.setInterpolator(new AccelerateInterpolator());
						AnimationSet as1 = new AnimationSet(true);
						as1.addAnimation(anim);
						ass[0] = as1;

						// In Animation.
						anim = new com.anim.effects.util.AnimationFactory.FlipAnimation(
								type.getStartDegreeForSecondView(), com.anim.effects.util.AnimationFactory.FlipDirection.getEndDegreeForSecondView(), centerX,
								centerY, com.anim.effects.util.AnimationFactory.ScaleUpDownEnum.SCALE_UP);
						anim.setDuration(500);
						anim.setFillAfter(true);
						anim.setInterpolator(new AccelerateInterpolator());
						// The in-flip waits for the 500 ms out-flip, so the swap takes 1000 ms in
						// all.
						anim.setStartOffset(500);
						AnimationSet as2 = new AnimationSet(true);
						as2.addAnimation(anim);
						ass[1] = as2;

						container.setOutAnimation(ass[0]);
						container.setInAnimation(ass[1]);

						container.showNext();
					}

					// Clearing the flag and storing the info back keeps later rebinds of this cell
					// from replaying the flip.
					info.iconChanged = false;
					MxReaderQuickdialClientView.sectionInfoMap
							.put(sectionId, info);
				} else {
					holder.iconView
							.setImageDrawable(info.icon);
					holder.iconView.setVisibility(View.VISIBLE);
				}
			}

			if (info.marked) {
				holder.markView.setVisibility(View.VISIBLE);
			} else {
				holder.markView.setVisibility(View.GONE);
			}

			holder.titleView.setText(title);
			holder.showTitleView.setText(showTitle);

			// With both titles empty the title bar stays visible but loses its background.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(showTitle)) {
				holder.titleBar.setBackgroundDrawable(null);
				holder.titleBar.setVisibility(View.VISIBLE);
			} else {
				holder.titleBar
						.setBackgroundResource(R.drawable.mx_browser_sectionbg);
				holder.titleBar.setVisibility(View.VISIBLE);
			}
			// The unread badge needs a positive count and is hidden while editing.
			if (info.unreadCount > 0 && !view.isEditing()) {
				holder.unreadCountView.setText("" + info.unreadCount);
				holder.unreadCountView.setVisibility(View.VISIBLE);
			} else {
				holder.unreadCountView.setVisibility(View.GONE);
			}

			// Outside editing the delete button is INVISIBLE, keeping its space; for
			// reader_bookmark it is always GONE.
			holder.deleteButton.setVisibility(view.isEditing() ? View.VISIBLE : View.INVISIBLE);
			if (sectionId
					.equals("reader_bookmark"))
				holder.deleteButton.setVisibility(View.GONE);
			// The position tag is set for DeleteButtonClickListener to read.
			holder.deleteButton.setTag(position);
			holder.deleteButton
					.setOnClickListener(new DeleteButtonClickListener(this));
			holder.setDraggable(true);
		}

		return holder;
	}

	final MxReaderQuickdialClientView view;
	private int highlightPosition = -1;
}
