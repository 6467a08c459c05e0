package com.mx.garralia.cloud;

import android.app.Activity;
import android.database.Cursor;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.core.TaskExecutor;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.cloud.resend.DSNDDataSender;
import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.garralia.net.HttpJsonClient;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a text, link, image or file: a tap on one of the user's other devices (online ones first)
 * sends it there; or up to five phone numbers are added and it goes to them as a user message.
 * Extras: cloud.data_type (text, link, image or file), cloud.data_content (the text, the link, the
 * image's address or the file's download row), cloud.read_from_cache, current_url.
 */
public class MxCloudSendActivity extends Activity implements DeviceInfoListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	static final String USER_URL = "https://transfile-s.cloud.example/transfile/user";
	/** Contact names by phone number, as syncContacts read them. */
	static final HashMap<String, String> contactNames = new HashMap<String, String>();

	private String type;
	private String content;
	private DeviceManager deviceManager;
	private ArrayAdapter<DeviceInfo> devices;
	private SendTargetAdapter targets;
	private EditText numberInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_send_dialog);
		type = getIntent().getStringExtra("cloud.data_type");
		content = getIntent().getStringExtra("cloud.data_content");
		((TextView) findViewById(R.id.cloud_send_content)).setText(content);
		devices = new ArrayAdapter<DeviceInfo>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				DeviceInfo device = getItem(position);
				row.setText(device.deviceName);
				row.setCompoundDrawablesWithIntrinsicBounds(device.iconResId, 0, 0, 0);
				return row;
			}
		};
		ListView deviceList = (ListView) findViewById(R.id.cloud_send_devices);
		deviceList.setAdapter(devices);
		deviceList.setEmptyView(findViewById(R.id.cloud_send_no_device));
		deviceList.setOnItemClickListener(this);
		targets = new SendTargetAdapter(this);
		((ListView) findViewById(R.id.cloud_send_targets)).setAdapter(targets);
		numberInput = (EditText) findViewById(R.id.cloud_send_number);
		findViewById(R.id.cloud_send_add).setOnClickListener(this);
		findViewById(R.id.cloud_send_to_numbers).setOnClickListener(this);
		deviceManager = DeviceManager.getInstance(this);
		deviceManager.setListener(this);
		showDevices();
	}

	@Override
	protected void onDestroy() {
		deviceManager.setListener(null);
		super.onDestroy();
	}

	@Override
	public void onDeviceInfoChanged(String json) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDevices();
			}
		});
	}

	private void showDevices() {
		devices.clear();
		devices.addAll(deviceManager.getDeviceList());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceInfo device = devices.getItem(position);
		ResendItem item = newItem();
		item.online = device.online;
		item.deviceId = device.deviceId;
		new DSNDDataSender(getApplicationContext()).send(item, new Handler(Looper.getMainLooper()));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cloud_send_add) {
			String number = numberInput.getText().toString();
			if (targets.addItem(new CallLogEntry(contactNames.get(formatTarget(this, number)), number))) {
				numberInput.setText("");
			}
		} else if (targets.getCount() == 0) {
			Toast.makeText(this, R.string.cloud_send_no_target, Toast.LENGTH_SHORT).show();
		} else {
			final ResendItem item = newItem();
			final StringBuilder numbers = new StringBuilder();
			for (CallLogEntry entry : targets.items) {
				numbers.append(numbers.length() > 0 ? "," : "").append(entry.number);
			}
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final boolean sent = sendUserMessage(item, numbers.toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MxCloudSendActivity.this, sent ? R.string.cloud_send_done
									: R.string.cloud_send_failed, Toast.LENGTH_SHORT).show();
							if (sent) {
								finish();
							}
						}
					});
				}
			});
		}
	}

	/** What is sent, as the DataSender takes it; a file is read from its download row. */
	private ResendItem newItem() {
		ResendItem item = new ResendItem();
		item.type = type;
		item.content = content;
		item.userId = AccountManager.getCurrentUserId();
		item.referer = getIntent().getStringExtra("current_url");
		item.useCachePic = getIntent().getBooleanExtra("cloud.read_from_cache", false);
		if ("file".equals(type)) {
			item.uriString = content;
			Cursor c = getContentResolver().query(Uri.parse(content), new String[] { "_data", "title" }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					item.filePath = c.getString(0);
					item.fileName = TextUtils.isEmpty(c.getString(1)) ? new File(item.filePath).getName() : c.getString(1);
				}
				c.close();
			}
		} else if (!"image".equals(type)) {
			item.fileName = BackgroundHelper.formatTimestamp("yyyyMMddHHmmss") + ".txt";
		}
		return item;
	}

	/**
	 * A text or file is uploaded (app "usnd") and goes as the link to its copy, a link or an image's
	 * address as it is; the transfer server passes the message on to the numbers. True when it took it.
	 */
	boolean sendUserMessage(ResendItem item, String numbers) {
		try {
			String link = item.content;
			if ("text".equals(type) || "file".equals(type)) {
				byte[] data = "text".equals(type) ? item.content.getBytes() : Files.readAllBytes(new File(item.filePath).toPath());
				String key = new CloudItemKey(item.fileName, type, item.filePath).toString();
				if (CloudSyncManager.getInstance().upload(item.userId, "usnd", item.fileName, key, data, null, null, null,
						null) != 0) {
					return false;
				}
				link = CloudSyncManager.getFileUrl(item.userId, "usnd", key);
			}
			String body = "action=send&user=" + Uri.encode(item.userId) + "&authapp=" + AppEnvironment.schemePrefix
					+ "&authkey=" + Uri.encode(AccountManager.getHashKey()) + "&nickname="
					+ Uri.encode(AccountManager.getCurrentUser().nickname) + "&to=" + Uri.encode(numbers) + "&type=" + type
					+ "&link=" + Uri.encode(link) + "&message=" + Uri.encode("text".equals(type) ? item.content : "");
			HttpJsonClient client = new HttpJsonClient();
			client.setContentType("application/x-www-form-urlencoded");
			String reply = client.post(USER_URL, body);
			return reply != null && new JSONObject(reply).optInt("result", 1) == 0;
		} catch (Exception e) {
			DebugLog.error();
			return false;
		}
	}

	/** The number without spaces, dashes and brackets; "" when it is not a phone number (5 to 15 digits, maybe after a +). */
	static String formatTarget(MxCloudSendActivity activity, String number) {
		String n = number == null ? "" : number.replaceAll("[\\s\\-()]", "");
		return n.matches("\\+?\\d{5,15}") ? n : "";
	}

	/** Reads the names of the phone's contacts for the number list, and keeps a copy of the contacts in the user's cloud. */
	public static void syncContacts(Context context, String userId) {
		Cursor c;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
		} catch (SecurityException e) {
			return;
		}
		if (c == null) {
			return;
		}
		JSONArray contacts = new JSONArray();
		try {
			while (c.moveToNext()) {
				String number = formatTarget(null, c.getString(1));
				if (number.length() > 0) {
					contactNames.put(number, c.getString(0));
					contacts.put(new JSONObject().put("name", c.getString(0)).put("number", number));
				}
			}
		} catch (Exception e) {
			DebugLog.error();
		}
		c.close();
		if (contacts.length() > 0) {
			byte[] data = contacts.toString().getBytes();
			CloudSyncManager.getInstance().uploadBytes(userId, "usnd", "contacts.json", "contacts.json", data,
					data.length, null, null, null, null);
		}
	}
}
