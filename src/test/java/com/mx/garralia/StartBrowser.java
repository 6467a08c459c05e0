package com.mx.garralia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.mx.garralia.navigation.UserDataServer;
import com.mx.core.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the browser: `mvn -q test -Dtest=StartBrowser [-Durl=ADDRESS]`. Launches the browser
 * window as the launcher does (or with ACTION_VIEW on the address), lets start-up run, prints
 * what the window shows and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

	@Test
	public void start() throws Exception {
		// The stand-ins (stubs/server) of the server configuration and of the quick dial backup that start-up talks to.
		ConfigServer config = new ConfigServer(InetAddress.getByName(Uri.parse(AppEnvironment.configUrl).getHost()).getHostAddress(), 80);
		config.start();
		UserDataServer backup = new UserDataServer(InetAddress.getByName("mm.sync-intl.example").getHostAddress(), 80);
		backup.start();

		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

		String url = System.getProperty("url", "");
		Intent intent = url.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClass(RuntimeEnvironment.getApplication(), MxBrowserActivity.class);
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewManager<BrowserPage> manager = activity.getViewManager();
		for (int i = 0; i < manager.getCount(); i++) {
			BrowserPage page = (BrowserPage) manager.getTab(i).getPage();
			System.out.println((i == manager.getCurrentIndex() ? "* tab " : "  tab ") + i + ": "
					+ page.getUrl() + " \"" + page.getTitle() + "\"");
		}
		BrowserPage current = manager.getCurrentPage();
		System.out.println("address: " + (current == null ? null : current.getUrl()));
		System.out.println("title: " + (current == null ? null : current.getTitle()));
		System.out.println("view: " + (current == null ? null : current.getClass().getName()));

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File out = new File("target/screen.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("screen: " + out.getAbsolutePath());
		config.stop();
		backup.stop();
	}
}
