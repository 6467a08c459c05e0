package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.mx.core.MxActivity;
import com.mx.core.MxClientView;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.melberio.AccountManager;
import com.mx.melberio.AccountServer;
import com.mx.melberio.OnAccountStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * What the tests share: a host activity, a TLS key (made by keytool) for the HTTPS stand-ins, the
 * sign-in stand-in with the accounts sync1..sync9@mail.example, a real login through AccountManager,
 * and waiting with the main looper running. Host names resolve through -Djdk.net.hosts.file.
 */
public final class SyncFixture {
	public static final String PASSWORD = "sync-secret";
	private static final String[] ACCOUNT_HOSTS = { "login-u.browser-com.example", "sns.user.browser-com.example",
			"profile.user.browser-com.example", "profile-api.user.browser-com.example",
			"online.user.browser-com.example", "profile-api-u.example" };

	/** A host like the browser activity: it writes down what its pages tell it and ask of it. */
	public static class HostActivity extends MxActivity<BrowserPage> implements TabInfo, ClientViewListener {
		public final List<String> events = new ArrayList<String>();
		public final List<String> opened = new ArrayList<String>();
		public final List<Integer> commands = new ArrayList<Integer>();
		public MxClientView activated;
		public int activations;

		/** The page shown in a new tab. */
		public <T extends BrowserPage> T openTab(T page) {
			getViewManager().addTab(page, true);
			return page;
		}

		public ClientViewListener getClientViewListener() {
			return this;
		}

		public void openUrl(String url, boolean newTab) {
			opened.add(url + (newTab ? " in a new tab" : ""));
		}

		@Override
		public void onClientViewActivated(MxClientView view) {
			activated = view;
			activations++;
		}

		@Override
		public boolean handleDefaultCommand(int command, View source) {
			commands.add(command);
			return true;
		}

		public boolean onOverrideUrl(String url) {
			return false;
		}

		public boolean onOverrideUrlForView(MxBrowserClientView view, String url) {
			return false;
		}

		public void onVisitedHistoryUpdated(MxBrowserClientView view) {
			events.add("history " + view.getTitle());
		}

		public void onPageStarted(String url, Bitmap favicon, boolean background) {
			events.add("started " + url + (background ? " behind" : ""));
		}

		public void onPageFinished(MxBrowserClientView view, String url, boolean background) {
			events.add("finished " + url + (background ? " behind" : ""));
		}

		public void onProgressChanged(int progress, boolean background) {
			events.add("progress " + progress + (background ? " behind" : ""));
		}
	}

	private static AccountServer accounts;
	private static SSLContext previousDefault;
	private static SSLSocketFactory previousHttps;

	/** Makes a key for the sign-in hosts and the given ones, and the JVM's TLS default trusting it. */
	public static SSLContext useTls(String... hosts) throws Exception {
		File store = File.createTempFile("sync", ".p12");
		store.delete();
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : ACCOUNT_HOSTS) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
		}
		for (String host : hosts) {
			san.append(",dns:").append(host);
		}
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "sync",
				"-keyalg", "RSA", "-validity", "2", "-dname", "CN=sync stand-ins", "-ext", san.toString())
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(store);
		keys.load(in, "changeit".toCharArray());
		in.close();
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		previousDefault = SSLContext.getDefault();
		previousHttps = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext.setDefault(ssl);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		return ssl;
	}

	public static void restoreTls() {
		SSLContext.setDefault(previousDefault);
		HttpsURLConnection.setDefaultSSLSocketFactory(previousHttps);
	}

	/** useTls, and the sign-in stand-in started; returns the key's context. */
	public static SSLContext startSignIn(String... hosts) throws Exception {
		SSLContext ssl = useTls(hosts);
		accounts = startAccounts(ssl);
		return ssl;
	}

	public static void stopSignIn() {
		accounts.stop();
		restoreTls();
	}

	public static AccountServer startAccounts(SSLContext ssl) throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		for (int i = 1; i <= 9; i++) {
			users.put("sync" + i + "@mail.example", PASSWORD);
		}
		AccountServer server = new AccountServer(address(ACCOUNT_HOSTS[0]), 443, ssl, users);
		server.start();
		return server;
	}

	public static String address(String host) throws Exception {
		return InetAddress.getByName(host).getHostAddress();
	}

	/** Drops the singleton's instance, so that the next getInstance makes a new one. */
	public static void reset(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Sets up the app's environment as the browser's start does. */
	public static void initApp(Application app) {
		PreferenceManager2.getInstance().init(app);
		AppEnvironment.getInstance().init(app);
		AppEnvironment.language = "en";
		AppEnvironment.country = "US";
		AppEnvironment.deviceImei = "356938035643809";
		AppEnvironment.appVersion = "1.0";
		// the app's own folders, whether or not the start above got to them
		AppEnvironment.dataDir = app.getDir("data", 0).getPath() + "/";
		AppEnvironment.tabsDir = app.getDir("tabs", 0).getPath() + "/";
		AccountManager.getInstance().init(app, null, null);
	}

	/** Logs syncN@mail.example in and returns the user id. */
	public static String logIn(int n) throws Exception {
		final boolean[] done = new boolean[1];
		AccountManager.getInstance().setListener(new OnAccountStatusListener() {
			public void onError(int reason) {
			}

			public void onLoginFinished(int reason) {
			}

			public void onUserInfoFinished(int reason) {
				done[0] = true;
			}

			public void onStatusChanged(int status) {
			}
		});
		AccountManager.getInstance().loginWithAccount("sync" + n + "@mail.example", PASSWORD);
		waitUntil("the login", () -> done[0]);
		settle();
		assertTrue(AccountManager.isLoggedIn());
		return AccountManager.getCurrentUserId();
	}

	/** Runs the main looper until done holds. */
	public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the AsyncTasks started so far finish and deliver their results. */
	public static void settle() throws InterruptedException {
		final CountDownLatch passed = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(passed::countDown);
		waitUntil("earlier tasks", () -> passed.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
