/*
 * Holds one quick dial's stored data and drives its carousel rotation. The JSON constructor reads
 * id, version and an info array whose strings become carousel items numbered from position 1. On
 * first use, getCurrentItem or advanceCarousel builds a cached list holding the dial itself plus
 * its carousel items, sorted by position. carouselIndex then walks that list cyclically. The cache
 * is never rebuilt, so carousel changes made after the first call are not reflected.
 */
package com.mx.garralia.navigation;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import com.mx.util.DebugLog;

public final class QuickDialItemData {
	public int id;
	public boolean deletable;
	public boolean showInDial;
	public String screen;
	int supportSdk;
	int supportFrom;
	public String url;
	public String title;
	public String iconUrl;
	public byte[] iconBytes;
	public String align;
	public String language;
	public int sort;
	public int position;
	public int source;
	public int flag;
	public boolean userModified;
	public boolean deleted;
	// the browser's id of the dial (column quickdial_id)
	public int quickdialId;
	public int color;
	public ArrayList<QuickDialCarouselItem> carousel;
	public int group;
	public int status;
	public int rank;
	public int version;
	private ArrayList<QuickDialCarouselItem> sortedItems; // item & carousel sorted list
	/**
	 * Index into sortedItems. A value of -1 means nothing has been chosen yet, so the first
	 * getCurrentItem call advances the index to 0.
	 */
	private int carouselIndex;

	public QuickDialItemData() {
		showInDial = false;
		screen = "normal";
		source = 2;
		flag = 0;
		userModified = false;
		id = -1;
		deletable = true;
		version = 0;
		carouselIndex = -1;
		title = "";
		url = "";
		iconUrl = "";
	}

	/**
	 * Only id, version and carousel are read here. Unlike the no-arg constructor, this one leaves
	 * title, url and iconUrl null. Any parse failure is rethrown unchecked.
	 */
	public QuickDialItemData(String content) {
		showInDial = false;
		id = -1;
		deletable = true;
		screen = "normal";
		source = 2;
		flag = 0;
		userModified = false;
		version = 0;
		carouselIndex = -1;
		try {
			JSONObject jsonObj = new JSONObject(content);
			id = jsonObj.getInt("id");
			version = jsonObj.getInt("ver");
			JSONArray carouselArray = jsonObj.getJSONArray("info");
			int length = carouselArray.length();
			int i = 0;
			while (i < length) {
				// The list is created lazily, so an empty info array leaves carousel null, which
				// hasCarousel reports as no carousel.
				if (carousel == null)
					carousel = new ArrayList<QuickDialCarouselItem>();
				QuickDialCarouselItem carouselItem = new QuickDialCarouselItem(id, version, i + 1, carouselArray.getString(i));
				carousel.add(carouselItem);
				i++;
			}
		} catch (Exception exception) {
			throw sneakyThrow(exception);
		}
	}

	@Override
	public final String toString() {
		return (new StringBuilder("QuickDialItemData [id=")).append(id).append(", title=").append(title).append(", url=").append(url).append(", iconUrl=").append(iconUrl).append(", deletable=")
				.append(deletable).append(", screen=").append(screen).append(", align=").append(align).append(", language=").append(language).append(", supportFrom=").append(supportFrom)
				.append(", supportSdk=").append(supportSdk)
				.append(", position=").append(position).append(", sort=").append(sort).append(", source=").append(source).append(", flag=").append(flag).append(", userModified=")
				.append(userModified).append(", version=").append(version).append(", carousel=").append(carousel).append("]").toString();
	}

	/**
	 * Built once, from the dial's own entry at position 0 plus its carousel items, then sorted.
	 * With three carousel items at positions 1 to 3, the list holds four entries with the dial
	 * first.
	 */
	private void buildCarouselList() {
		if (sortedItems == null) {
			sortedItems = new ArrayList<QuickDialCarouselItem>();
			QuickDialCarouselItem carouselItem = QuickDialCarouselItem.fromItemData(this);
			sortedItems.add(carouselItem);
			if (carousel != null) {
				sortedItems.addAll(carousel); //列表项不一定排好序
			}
			Collections.sort(sortedItems);
		}
	}

	public final QuickDialCarouselItem getCurrentItem() {
		buildCarouselList();
		QuickDialCarouselItem result;
		if (carouselIndex >= 0 && carouselIndex < sortedItems.size())
			result = sortedItems.get(carouselIndex);
		else
			result = advanceCarousel();
		return result;
	}

	/**
	 * Wraps to 0 after the last entry, so with size 3 the index runs 0, 1, 2, 0. A dial without a
	 * carousel always stays at 0.
	 */
	public final QuickDialCarouselItem advanceCarousel() {
		buildCarouselList();
		int carouselSize = sortedItems.size();
		if (carouselIndex + 1 < carouselSize)
			carouselIndex++;
		else
			carouselIndex = 0;
		QuickDialCarouselItem carouselItem = sortedItems.get(carouselIndex);
		StringBuilder debugInfo = new StringBuilder("qd ");
		debugInfo.append(title).append(" move to next carousel ").append(carouselItem.title);
		DebugLog.debug();
		return carouselItem;
	}

	public final boolean hasCarousel() {
		boolean result;
		if (carousel != null && carousel.size() > 0)
			result = true;
		else
			result = false;
		return result;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
