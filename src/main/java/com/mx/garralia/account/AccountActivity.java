package com.mx.garralia.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mx.core.CoreHelper;
import com.mx.garralia.R;
import com.mx.melberio.AccountManager;
import com.mx.melberio.OnAccountStatusListener;
import com.mx.melberio.ProfileClient;
import com.mx.melberio.ProfileListener;
import com.mx.melberio.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The account screen: log in, register by email or by phone (after an SMS code), the signed-in
 * user's profile with the avatar, and log-out. After a log-in the result is RESULT_OK and carries the
 * "callback" extra it was started with (an address such as mx://tab) for the caller to open.
 */
public class AccountActivity extends Activity implements View.OnClickListener,
		OnAccountStatusListener, ProfileListener {

	private static final int PICK_AVATAR = 1;

	/** The layout on screen. */
	private int screen;
	private String[] countryNames;
	private String[] countryShorts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.account_title);
		countryNames = getResources().getStringArray(R.array.country_code_country_names);
		countryShorts = getResources().getStringArray(R.array.country_code_country_shorts);
		AccountManager.getInstance().init(getApplicationContext(), null, null);
		AccountManager.getInstance().setListener(this);
		ProfileClient.getInstance().setListener(this);
		showHome();
	}

	@Override
	protected void onDestroy() {
		AccountManager.getInstance().setListener(null);
		ProfileClient.getInstance().setListener(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (screen == R.layout.account_register_view || screen == R.layout.account_logout_confirm_view)
			showHome();
		else
			super.onBackPressed();
	}

	private void showHome() {
		if (AccountManager.isCurrentAnonymous())
			showLogin();
		else
			showUserInfo();
	}

	private void show(int layout, int... buttons) {
		setContentView(layout);
		screen = layout;
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
	}

	private void showLogin() {
		show(R.layout.account_login_view, R.id.account_login_button, R.id.account_login_register);
	}

	private void showRegister(boolean byPhone) {
		show(R.layout.account_register_view, R.id.account_register_by_mail,
				R.id.account_register_by_phone, R.id.account_register_submit);
		FrameLayout form = (FrameLayout) findViewById(R.id.account_register_form);
		if (!byPhone) {
			getLayoutInflater().inflate(R.layout.account_register_mail, form);
			return;
		}
		getLayoutInflater().inflate(R.layout.account_register_phone, form);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.account_register_phone_dropdown_item, countryNames);
		adapter.setDropDownViewResource(R.layout.account_register_phone_dropdown_item);
		((Spinner) findViewById(R.id.account_register_country)).setAdapter(adapter);
		findViewById(R.id.account_register_get_code).setOnClickListener(this);
		ProfileClient.getInstance().requestCountryName();
	}

	private void showUserInfo() {
		show(R.layout.account_user_info_view, R.id.account_user_avatar, R.id.account_user_logout);
		UserInfo user = AccountManager.getCurrentUser();
		setText(R.id.account_user_nickname, TextUtils.isEmpty(user.nickname) ? user.account : user.nickname);
		setText(R.id.account_user_account, user.account);
		showAvatar();
	}

	private void showAvatar() {
		Bitmap avatar = BitmapFactory.decodeFile(AccountManager.getCurrentUser().getAvatarPath());
		ImageView view = (ImageView) findViewById(R.id.account_user_avatar);
		if (view != null && avatar != null)
			view.setImageBitmap(avatar);
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	/** Sets the text of a view of the screen shown; nothing when that screen has no such view. */
	private void setText(int id, CharSequence text) {
		TextView view = (TextView) findViewById(id);
		if (view != null)
			view.setText(text);
	}

	private void setEnabled(int id, boolean enabled) {
		View view = findViewById(id);
		if (view != null)
			view.setEnabled(enabled);
	}

	private String country() {
		return countryShorts[((Spinner) findViewById(R.id.account_register_country)).getSelectedItemPosition()];
	}

	private void login(String account, String password) {
		setText(R.id.account_login_message, "");
		setEnabled(R.id.account_login_button, false);
		AccountManager.getInstance().loginWithAccount(account, password);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.account_login_button) {
			login(text(R.id.account_login_account), text(R.id.account_login_password));
		} else if (id == R.id.account_login_register || id == R.id.account_register_by_mail) {
			showRegister(false);
		} else if (id == R.id.account_register_by_phone) {
			showRegister(true);
		} else if (id == R.id.account_register_get_code) {
			setText(R.id.account_register_message, "");
			ProfileClient.getInstance().requestVerifyCode(text(R.id.account_register_phone_number), country());
		} else if (id == R.id.account_register_submit) {
			setText(R.id.account_register_message, "");
			if (findViewById(R.id.account_register_country) == null)
				ProfileClient.getInstance().register(text(R.id.account_register_mail_address),
						text(R.id.account_register_mail_password), "email");
			else
				ProfileClient.getInstance().register(text(R.id.account_register_phone_number),
						text(R.id.account_register_phone_password), "mobile", country(),
						text(R.id.account_register_phone_code));
		} else if (id == R.id.account_user_avatar) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_AVATAR);
		} else if (id == R.id.account_user_logout) {
			show(R.layout.account_logout_confirm_view, R.id.account_logout_ok, R.id.account_logout_cancel);
		} else if (id == R.id.account_logout_ok) {
			AccountManager.getInstance().logout();
			showLogin();
		} else if (id == R.id.account_logout_cancel) {
			showUserInfo();
		}
	}

	/** What a code from AccountManager or ProfileClient tells the user. */
	private String message(int code) {
		switch (code) {
		case -1:
			return getString(R.string.account_err_server);
		case 11:
			return getString(R.string.account_err_account_empty);
		case 12:
			return getString(R.string.account_err_password_empty);
		case 15:
			return getString(R.string.account_err_network);
		case 40:
			return getString(R.string.account_registered);
		case 42:
			return getString(R.string.account_err_email_exists);
		case 48:
			return getString(R.string.account_err_params);
		case 49:
			return getString(R.string.account_err_mobile);
		case 50:
			return getString(R.string.account_err_mobile_exists);
		case 51:
			return getString(R.string.account_err_code_limit);
		case 52:
			return getString(R.string.account_err_system);
		case 53:
			return getString(R.string.account_err_code);
		case 54:
			return getString(R.string.account_err_password);
		case 55:
			return getString(R.string.account_err_email);
		case 57:
			return getString(R.string.account_code_sent);
		case 58:
		case 59:
			return getString(R.string.account_err_country);
		case 60:
			return getString(R.string.account_err_code_expired);
		case 102:
			return getString(R.string.account_err_no_such_account);
		case 103:
			return getString(R.string.account_err_wrong_password);
		default:
			return getString(R.string.account_err_failed, code);
		}
	}

	@Override
	public void onError(int reason) {
		setText(R.id.account_login_message, message(reason));
		setEnabled(R.id.account_login_button, true);
	}

	@Override
	public void onStatusChanged(int status) {
		if (30 == status)
			setText(R.id.account_login_message, getString(R.string.account_logging_in));
	}

	@Override
	public void onLoginFinished(int reason) {
		if (1 != reason)
			onError(reason);
	}

	@Override
	public void onUserInfoFinished(int reason) {
		if (22 == reason) {
			showAvatar();
		} else if (1 == reason) {
			String callback = getIntent().getStringExtra("callback");
			setResult(RESULT_OK, new Intent().putExtra("callback", callback));
			if (callback != null)
				finish();
			else
				showUserInfo();
		} else if (23 != reason) {
			setText(R.id.account_login_message, getString(R.string.account_err_user_info));
			setEnabled(R.id.account_login_button, true);
		}
	}

	@Override
	public void onResult(int code) {
		setText(R.id.account_register_message, message(code));
	}

	@Override
	public void onProgress(int progress) {
		if (43 == progress || 44 == progress)
			setEnabled(R.id.account_register_submit, 44 == progress);
	}

	@Override
	public void onRegistered(String account, String password) {
		showLogin();
		setText(R.id.account_login_account, account);
		setText(R.id.account_login_password, password);
		login(account, password);
	}

	@Override
	public void onCountryName(String name) {
		Spinner countries = (Spinner) findViewById(R.id.account_register_country);
		for (int i = 0; countries != null && i < countryNames.length; i++) {
			if (countryNames[i].equalsIgnoreCase(name))
				countries.setSelection(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		final Bitmap picked;
		final File file = new File(getCacheDir(), "avatar.png");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			picked = BitmapFactory.decodeStream(in);
			in.close();
			save(picked, file);
		} catch (Exception e) {
			setText(R.id.account_user_message, getString(R.string.account_err_avatar));
			return;
		}
		CoreHelper.execute(new Runnable() {
			@Override
			public void run() {
				String link = AccountManager.uploadAvatar(file.getPath());
				boolean changed = "0".equals(AccountManager.modifyAvatar(link));
				if (changed) {
					UserInfo user = AccountManager.getCurrentUser();
					user.avatarUrl = link;
					try {
						save(picked, new File(user.getAvatarPath()));
					} catch (Exception e) {
						changed = false;
					}
				}
				final boolean done = changed;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setText(R.id.account_user_message, done ? "" : getString(R.string.account_err_avatar));
						showAvatar();
					}
				});
			}
		});
	}

	private static void save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
