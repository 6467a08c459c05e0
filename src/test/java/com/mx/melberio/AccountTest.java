package com.mx.melberio;

import static com.mx.garralia.SyncFixture.settle;
import static com.mx.garralia.SyncFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.account.AccountActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Log in, auto log-in, log out and register through AccountActivity, AccountManager and
 * ProfileClient against the sign-in stand-in. The code's URLs have fixed host names and no port,
 * and AccountManager rebuilds them on every login, so the stand-in listens on port 443 at the
 * address the hosts file (-Djdk.net.hosts.file) gives those names, with a key SyncFixture makes by keytool.
 * Conscrypt stays off: as a provider it breaks the JDK's TLS (EC parameters it cannot handle).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest {
	private static final String ALICE = "alice@mail.example";
	private static final String ALICE_PASSWORD = "alice-secret";

	private static AccountServer server;

	private Application app;

	/** Records what AccountManager reports. */
	static class Recorder implements OnAccountStatusListener {
		final List<Integer> errors = new ArrayList<Integer>();
		final List<Integer> logins = new ArrayList<Integer>();
		final List<Integer> userInfo = new ArrayList<Integer>();

		public void onError(int reason) {
			errors.add(reason);
		}

		public void onLoginFinished(int reason) {
			logins.add(reason);
		}

		public void onUserInfoFinished(int reason) {
			userInfo.add(reason);
		}

		public void onStatusChanged(int status) {
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		SSLContext ssl = SyncFixture.useTls("login-u.browser-cn.example", "sns.user.browser-cn.example",
				"profile.user.browser-cn.example", "profile-api.user.browser-cn.example",
				"online.user.browser-cn.example", "profile-api-u.cn.example");
		Map<String, String> accounts = new HashMap<String, String>();
		accounts.put(ALICE, ALICE_PASSWORD);
		server = new AccountServer(SyncFixture.address("login-u.browser-com.example"), 443, ssl, accounts);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		SyncFixture.restoreTls();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppEnvironment.language = "en";
		AppEnvironment.country = "US";
		AppEnvironment.deviceImei = "356938035643809";
		AppEnvironment.appVersion = "1.0";
		// what a fresh start finds before any login
		UserInfo anonymous = new UserInfo();
		anonymous.account = "anonymous";
		anonymous.dbName = "mxbrowser_default.db";
		AccountManager.currentUser = anonymous;
		AccountManager.loggedIn = false;
		AccountManager.getInstance().init(app, null, null);
		AccountManager.session.clear();
	}

	private static void type(AccountActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(AccountActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(AccountActivity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	private static AccountActivity logIn(String account, String password) throws InterruptedException {
		final AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		type(a, R.id.account_login_account, account);
		type(a, R.id.account_login_password, password);
		click(a, R.id.account_login_button);
		waitUntil("the user info screen", () -> a.findViewById(R.id.account_user_nickname) != null);
		settle(); // the avatar step
		return a;
	}

	private List<Intent> accountChanges() {
		List<Intent> changes = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals(app.getPackageName() + ".ACOUNT_CHANGE"))
				changes.add(i);
		}
		return changes;
	}

	private JSONObject savedLogin() throws Exception {
		return new JSONObject(AccountManager.readAutoLoginData(app));
	}

	@Test
	public void logInWithAKnownAccount() throws Exception {
		AccountActivity a = logIn(ALICE, ALICE_PASSWORD);

		assertEquals("alice", text(a, R.id.account_user_nickname));
		assertTrue(AccountManager.isLoggedIn());
		String userId = AccountManager.getCurrentUserId();
		assertFalse(userId.isEmpty());
		assertEquals(ALICE, savedLogin().getString("Account"));
		assertEquals(userId, savedLogin().getString("UserID"));
		assertTrue(CookieManager.getInstance().getCookie("http://browser-com.example")
				.contains("MAXAUTH=" + AccountManager.getCurrentMaxauth()));
		Intent change = accountChanges().get(0);
		assertEquals(userId, change.getStringExtra("userid"));
		assertEquals("mxbrowser_USER" + userId + ".db",
				change.getStringExtra(AccountManager.getInstance().getUserDbNameKey()));
	}

	@Test
	public void aWrongPasswordShowsTheError() throws Exception {
		final AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		type(a, R.id.account_login_account, ALICE);
		type(a, R.id.account_login_password, "not-her-password");
		click(a, R.id.account_login_button);
		waitUntil("the error", () -> text(a, R.id.account_login_message).equals("Wrong password"));
		assertTrue(AccountManager.isCurrentAnonymous());

		type(a, R.id.account_login_account, "nobody@mail.example");
		click(a, R.id.account_login_button);
		waitUntil("the error", () -> text(a, R.id.account_login_message).equals("No such account"));
		assertTrue(accountChanges().isEmpty());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		type(a, R.id.account_login_account, ALICE);
		click(a, R.id.account_login_button);
		assertEquals("Enter your password", text(a, R.id.account_login_message));
		type(a, R.id.account_login_account, "  ");
		type(a, R.id.account_login_password, ALICE_PASSWORD);
		click(a, R.id.account_login_button);
		assertEquals("Enter your account", text(a, R.id.account_login_message));
		assertTrue(a.findViewById(R.id.account_login_button).isEnabled());
	}

	@Test
	public void theSavedAccountLogsInAtStart() throws Exception {
		Recorder r = new Recorder();
		AccountManager.getInstance().setListener(r);
		AccountManager.getInstance().loginWithAccount(ALICE, ALICE_PASSWORD);
		waitUntil("the first login", () -> r.userInfo.contains(1));

		// a new start: nobody logged in, the saved account still there
		setUp();
		r.userInfo.clear();
		AccountManager.getInstance().setListener(r);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().initialized = false;
		((MxBrowser) app).init(); // the app's start
		waitUntil("the automatic login", () -> r.userInfo.contains(1));
		assertTrue(AccountManager.isLoggedIn());
		assertEquals(ALICE, AccountManager.getCurrentUser().account);
		assertEquals("alice", AccountManager.getCurrentUser().nickname);
	}

	@Test
	public void logOutClearsTheAccountAndCookies() throws Exception {
		AccountActivity a = logIn(ALICE, ALICE_PASSWORD);
		String maxauth = AccountManager.getCurrentMaxauth();
		click(a, R.id.account_user_logout);
		click(a, R.id.account_logout_ok);

		assertNotNull(a.findViewById(R.id.account_login_button));
		assertTrue(AccountManager.isCurrentAnonymous());
		assertFalse(AccountManager.isLoggedIn());
		assertEquals("anonymous", savedLogin().getString("Account"));
		String cookies = CookieManager.getInstance().getCookie("http://browser-com.example");
		assertFalse(cookies != null && cookies.contains(maxauth));
		List<Intent> changes = accountChanges();
		assertEquals("mxbrowser_default.db", changes.get(changes.size() - 1)
				.getStringExtra(AccountManager.getInstance().getUserDbNameKey()));

		setUp();
		AccountManager.getInstance().autoLogin();
		assertTrue(AccountManager.isCurrentAnonymous());
	}

	@Test
	public void aNewAvatarArrivesWithTheNextLogin() throws Exception {
		logIn(ALICE, ALICE_PASSWORD);
		File picture = File.createTempFile("avatar", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		String link = AccountManager.uploadAvatar(picture.getPath());
		assertTrue(link, link.startsWith("https://profile-api.user.browser-com.example/avatar/"));
		assertEquals("0", AccountManager.modifyAvatar(link));

		Recorder r = new Recorder();
		AccountManager.getInstance().setListener(r);
		AccountManager.getInstance().loginWithAccount(ALICE, ALICE_PASSWORD);
		waitUntil("the avatar", () -> r.userInfo.size() == 2);
		assertEquals(Arrays.asList(1, 22), r.userInfo);
		assertEquals(link, AccountManager.getCurrentUser().avatarUrl);
		assertTrue(new File(AccountManager.getCurrentUser().getAvatarPath()).exists());
	}

	@Test
	public void registerByMailThenLogIn() throws Exception {
		final AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(a, R.id.account_login_register);
		type(a, R.id.account_register_mail_address, ALICE);
		type(a, R.id.account_register_mail_password, "another-secret");
		click(a, R.id.account_register_submit);
		waitUntil("the refusal", () -> text(a, R.id.account_register_message)
				.equals("This email is already registered"));

		type(a, R.id.account_register_mail_address, "bob@mail.example");
		click(a, R.id.account_register_submit);
		waitUntil("the user info screen", () -> a.findViewById(R.id.account_user_nickname) != null);
		assertEquals("bob", text(a, R.id.account_user_nickname));
		assertEquals("bob@mail.example", AccountManager.getCurrentUser().account);
		assertTrue(AccountManager.isLoggedIn());
	}

	@Test
	public void registerByPhoneAfterAnSmsCodeThenLogIn() throws Exception {
		final AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(a, R.id.account_login_register);
		click(a, R.id.account_register_by_phone);
		settle(); // the country lookup
		String[] names = app.getResources().getStringArray(R.array.country_code_country_names);
		((Spinner) a.findViewById(R.id.account_register_country))
				.setSelection(Arrays.asList(names).indexOf("United States"));
		type(a, R.id.account_register_phone_number, "5550001234");
		click(a, R.id.account_register_get_code);
		waitUntil("the code", () -> text(a, R.id.account_register_message)
				.equals("The SMS code has been sent"));
		String code = server.smsCode("US", "5550001234");
		assertNotNull(code);

		type(a, R.id.account_register_phone_password, "phone-secret");
		type(a, R.id.account_register_phone_code, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.account_register_submit);
		waitUntil("the refusal", () -> text(a, R.id.account_register_message).equals("Wrong SMS code"));

		type(a, R.id.account_register_phone_code, code);
		click(a, R.id.account_register_submit);
		waitUntil("the user info screen", () -> a.findViewById(R.id.account_user_nickname) != null);
		assertEquals("5550001234", AccountManager.getCurrentUser().account);
		assertTrue(AccountManager.isLoggedIn());
	}
}
