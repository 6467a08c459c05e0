package com.mx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.mx.garralia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxMenuTest {

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Fills the long-press menu from the bookmark sort menu and records the chosen item. */
	static class Listener implements MxMenuListener {
		MxPopupMenu menu;
		final List<String> clicks = new ArrayList<String>();

		@Override
		public boolean onCreateMxContextMenu(MxPopupMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			this.menu = menu;
			new MxMenuInflater(view.getContext()).inflate(R.xml.bookmark_contextmenu_sort, menu);
			return true;
		}

		@Override
		public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
			clicks.add(item.getItemId() + "@" + ((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		}
	}

	@Test
	public void inflaterReadsTheMenuItemsWithIdsAndTitles() {
		Activity activity = activity();
		MxPopupMenu menu = new MxPopupMenu(new FrameLayout(activity), null, 200);
		MxMenuInflater inflater = new MxMenuInflater(activity);
		inflater.inflate(R.xml.bookmark_contextmenu_sort, menu);
		assertEquals(3, menu.items.size());
		assertEquals(R.id.bookmark_sort_title, menu.items.get(0).getId());
		assertEquals("By title", menu.items.get(0).title.toString());
		assertEquals(R.id.bookmark_sort_visits, menu.items.get(2).getItemId());
		assertEquals("Most visited", menu.items.get(2).title.toString());

		// inflating again before each show (bookmarks) keeps one item per id
		inflater.inflate(R.xml.bookmark_contextmenu_sort, menu);
		assertEquals(3, menu.items.size());
		menu.removeItem(R.id.bookmark_sort_modified);
		assertEquals(2, menu.items.size());
	}

	@Test
	public void addItemTakesTheStringNamedLikeTheId() {
		MxPopupMenu menu = new MxPopupMenu(new FrameLayout(activity()), null, 200);
		menu.addItem(R.id.bookmark_sort_visits);
		assertEquals("Most visited", menu.findItem(R.id.bookmark_sort_visits).title.toString());
	}

	@Test
	public void longPressedRowOpensTheMenuAndTheChosenItemReachesTheListener() {
		Activity activity = activity();
		MxListView list = new MxListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		Listener listener = new Listener();
		list.setMenuListener(listener);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(list.getChildAt(1).showContextMenu());
		assertTrue(listener.menu.isShowing());
		listener.menu.list.performItemClick(null, 1, 0);
		assertEquals("[" + R.id.bookmark_sort_modified + "@1]", listener.clicks.toString());
		assertFalse(listener.menu.isShowing());
	}
}
