package com.mx.garralia.skin.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.core.AppBroadcaster;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The skin center at mx://skin: DIY skins made from pictures, applied, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinCenterTest {

	static class Recorder implements Skinnable {
		final List<String> got = new ArrayList<String>();

		@Override
		public void onReceiveAction(Context context, Intent intent) {
			got.add(intent.getAction());
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MxBrowserActivity activity;
	private MxSkinCenterClientView view;
	private DiySkinPage page;
	private GridView grid;
	private final Recorder skinChanged = new Recorder();

	@Before
	public void setUp() throws Exception {
		SyncFixture.reset(DatabaseManager.class);
		// each test is a new start of the app, with a device's android id
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().initialized = false;
		((MxBrowser) RuntimeEnvironment.getApplication()).init();
		AppBroadcaster.getInstance().register("com.mx.action.skin.changed", skinChanged);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppEnvironment.diySkinDir = tmp.newFolder("diy").getPath() + "/";

		// the skin center as the browser opens it, in a tab of its window
		activity = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MxBrowserActivity.class)).setup().get();
		idle();
		activity.openHomeUrl("mx://skin", true);
		view = (MxSkinCenterClientView) activity.getViewManager().getCurrentPage();
		idle();
		page = (DiySkinPage) view.pages.get(0);
		grid = page.getGridView();
	}

	@After
	public void tearDown() {
		view.destroy();
		AppBroadcaster.getInstance().unregister(skinChanged);
	}

	/** Runs what the main thread has to do, with a frame's time for the views' layout. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(what, done.getAsBoolean());
	}

	private byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private File picture(String name, int color) throws IOException {
		File file = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(color));
		}
		return file;
	}

	private View cell(int position) {
		idle();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private void tap(int position) {
		grid.performItemClick(cell(position), position, grid.getItemIdAtPosition(position));
		idle();
	}

	/** Taps the last cell, chooses "local picture" and returns the gallery's pick of the file. */
	private void choosePicture(File file, int resultCode) throws InterruptedException {
		int count = grid.getAdapter().getCount();
		tap(count - 1);
		ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		assertEquals(2, sources.getCount());
		sources.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(activity).receiveResult(pick.intent, resultCode, new Intent().setData(Uri.fromFile(file)));
		if (resultCode == Activity.RESULT_OK) {
			waitUntil("the new skin's cell", () -> grid.getAdapter().getCount() == count + 1);
		}
		idle();
	}

	private SkinItem item(int position) {
		return (SkinItem) cell(position).getTag();
	}

	private static Drawable background() {
		return ResourceManager.getInstance().getDrawable(R.drawable.bg_clear);
	}

	private static boolean showsText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (showsText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Long-presses the cell, picks Delete in its menu and returns the question that follows. */
	private Dialog askDelete(int position) {
		View cell = cell(position);
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position)));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView();
		assertEquals(1, items.getCount());
		items.performItemClick(null, 0, R.id.diy_skin_delete);
		idle();
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		assertTrue(showsText(question.getWindow().getDecorView(), activity.getString(R.string.delete_skin_confirm)));
		return question;
	}

	@Test
	public void aPictureFromTheGalleryBecomesASkinThatATapApplies() throws Exception {
		// the skin center opens on the DIY grid: only the cell that adds a skin
		assertEquals("Skin center", view.getTitle());
		assertEquals(1, grid.getAdapter().getCount());
		assertNull(cell(0).getTag());

		File red = picture("red.jpg", Color.RED);
		choosePicture(red, Activity.RESULT_OK);
		assertEquals(activity.getString(R.string.download_skin_start), ShadowToast.getTextOfLatestToast());

		// the picture was copied into the DIY folder, with its thumbnail beside it
		SkinItem skin = item(0);
		File copy = new File(skin.imageUrl);
		assertEquals(new File(AppEnvironment.diySkinDir), copy.getParentFile());
		assertTrue(copy.isFile());
		assertEquals(new File(copy.getParentFile(), "thumbnail_" + copy.getName()).getPath(), skin.thumbnail);
		assertTrue(new File(skin.thumbnail).isFile());
		assertEquals(2, skin.kind);
		assertEquals(View.GONE, ((SkinItemView) cell(0)).indicator.getVisibility());

		// until a skin is applied, the window background is the default one
		assertFalse(background() instanceof BitmapDrawable);
		skinChanged.got.clear();

		// the window's cover layer shows over the change, fades and hides
		View cover = activity.getMainFrame().findViewById(100);
		List<Integer> coverDrawn = new ArrayList<>();
		cover.getViewTreeObserver().addOnPreDrawListener(() -> {
			if (cover.getAnimation() != null) {
				coverDrawn.add(cover.getVisibility());
			}
			return true;
		});
		tap(0);
		assertTrue(coverDrawn.contains(View.VISIBLE));
		assertEquals(View.INVISIBLE, cover.getVisibility());
		assertTrue(skinChanged.got.contains("com.mx.action.skin.changed"));
		Bitmap shown = ((BitmapDrawable) background()).getBitmap();
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
		assertEquals(View.VISIBLE, ((SkinItemView) cell(0)).indicator.getVisibility());
	}

	@Test
	public void aCancelledPickAddsNoSkin() throws Exception {
		choosePicture(picture("blue.jpg", Color.BLUE), Activity.RESULT_CANCELED);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(0, new File(AppEnvironment.diySkinDir).list().length);
	}

	@Test
	public void aLongPressDeletesASkinOnlyAfterTheUserAgrees() throws Exception {
		choosePicture(picture("green.jpg", Color.GREEN), Activity.RESULT_OK);
		tap(0);
		assertTrue(background() instanceof BitmapDrawable);
		SkinItem skin = item(0);

		// Cancel keeps the skin
		askDelete(0).findViewById(android.R.id.button2).performClick();
		idle();
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(new File(skin.imageUrl).isFile());

		// OK deletes its row and files; it was in use, so the default background comes back
		skinChanged.got.clear();
		askDelete(0).findViewById(android.R.id.button1).performClick();
		idle();
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(new File(skin.imageUrl).exists());
		assertFalse(new File(skin.thumbnail).exists());
		assertTrue(skinChanged.got.contains("com.mx.action.skin.changed"));
		assertFalse(background() instanceof BitmapDrawable);
	}

	@Test
	public void withoutStorageATapShowsTheHintInstead() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(0);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertNotNull(hint);
		assertTrue(showsText(hint.getWindow().getDecorView(), activity.getString(R.string.sdcard_cannot_use_hint)));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		hint.findViewById(android.R.id.button1).performClick();
		assertEquals(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theDefaultPicturesAreFetchedOnceAndBecomeSkins() throws Exception {
		DiyPictureServer server = new DiyPictureServer("127.0.0.1", 0);
		server.add("sea.jpg", jpeg(Color.BLUE));
		server.add("sand.jpg", jpeg(Color.YELLOW));
		server.start();
		try {
			String list = "http://127.0.0.1:" + server.getPort() + "/diypic/list";
			new DiyPicDownloadTask(page, activity, list, new DiyPicDownloadCallback(page)).run();
		} finally {
			server.stop();
		}
		assertTrue(activity.getSharedPreferences("skin", Context.MODE_PRIVATE).getBoolean("diypic_is_downloaded", false));
		assertTrue(new File(DiyPicLoadTask.defaultPictureDir(), "sea.jpg").isFile());
		// the page's own load task, while the pictures are on their way to the table, adds none of them again
		new DiyPicLoadTask(page).run();
		waitUntil("the default skins", () -> grid.getAdapter().getCount() == 3);
		Thread.sleep(100);
		idle();
		assertEquals(3, grid.getAdapter().getCount());
		Cursor rows = SkinDatabase.query();
		assertEquals(2, rows.getCount());
		rows.close();

		// loading again finds nothing new
		new DiyPicLoadTask(page).run();
		Thread.sleep(100);
		idle();
		assertEquals(3, grid.getAdapter().getCount());
	}
}
