package com.mx.garralia.navigation.reader;

import android.text.Html;
import android.text.TextUtils;

import com.mx.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reader entry. Public fields are filled from a JSON object by populate(); any field that
 * populate() does not reach keeps the default shown here.
 */
public final class ReaderItem {
	public int count = 0;
	public String fromUri = null;
	public String info = null;
	public String icon = null;
	public String title = null;
	public String creator = null;
	public String summary = null;
	public String note = null;
	public String sectionId = null;
	public String infoType = null;
	public long updatedMillis = 0L;
	public int id = 0;
	public String extra = null;
	public String json = null;
	public boolean showRefreshView = false;
	public boolean flag = false;
	public String notifyIcon;
	public int viewTag;
	// The reader_item row: id above is its _id, itemId the server's item id.
	public int itemId;
	public long itemUpdated;
	public String brief;
	public String iconUrl;
	public String iconPath;
	public String oldSectionId;
	public boolean hasRead;
	public int topNews;

	public ReaderItem() {

	}

	/**
	 * Builds the item from a JSON string; the section id is read from the
	 * JSON itself.
	 * 
	 * @param apiResult
	 *            item as a JSON string
	 * @param infoType
	 *            type of the item
	 */
	public ReaderItem(String apiResult, String infoType) {
		// JSONException is checked. sneakyThrow lets a parse failure on the raw string leave this
		// constructor unwrapped, without a throws clause.
		try {
			JSONObject jsonObject = new JSONObject(apiResult);
			this.populate(jsonObject, jsonObject.optString("section_id"),
					infoType);
		} catch (Throwable ex) {
			throw ReaderItem.<RuntimeException>sneakyThrow(ex);
		}
	}

	public ReaderItem(JSONObject jsonObject, String sectionId, String infoType) {
		this.populate(jsonObject, sectionId, infoType);
	}

	/*
	 * fills the fields from the given JSON object
	 */
	private void populate(JSONObject jsonObject, String sectionId, String infoType) {
		String message = "construct jsonObject = " + jsonObject;
		DebugLog.info();
		// A missing required key ("title", "id", "fromuri", "info", "updated", "creator") stops
		// filling at that key. Earlier fields stay set, later ones keep their defaults, and the
		// exception is only printed.
		try {
			this.title = jsonObject.getString("title");
			this.id = jsonObject.getInt("id");
			this.fromUri = jsonObject.getString("fromuri");
			this.info = jsonObject.getString("info");

			/*
			 * plain-text summary of the content, cut to 300 characters.
			 */
			this.summary = Html.fromHtml(this.info).toString().replace("\uFFFC", "")
					.replace("\n\n", "").replace("\n", "")
					.replaceAll("\\s{1,}", " ");

			// The limit applies after whitespace runs are collapsed. A 450-character result keeps
			// characters 0 to 299.
			if (this.summary.length() > 300) {
				this.summary = this.summary.substring(0, 300);
			}

			// convert seconds to milliseconds
			this.updatedMillis = jsonObject.getLong("updated")*1000;

			this.sectionId = sectionId;
			this.infoType = infoType;

			// icon may not exist in jsonObject.
			if (jsonObject.has("icon")) {
				// If the key is absent, icon stays null. An empty value is also turned into null,
				// so null is the single "no icon" case.
				this.icon = jsonObject.getString("icon");

				if (TextUtils.isEmpty(this.icon))
					this.icon = null;
			}

			// creator
			this.creator = jsonObject.getString("creator");

			// TextUtils.isEmpty covers null and "", so creator is always non-null once this line
			// runs.
			if (TextUtils.isEmpty(this.creator))
				this.creator = "";

			// optString gives "" rather than null when the key is missing.
			this.notifyIcon = jsonObject.optString("notify_icon");

			// Only reached when every required key was read, so a null json means the item was
			// filled only in part.
			this.json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return String.format("ReaderItemObject [mTitle=%s, mId=%s, mFromUri=%s, mIcon=%s, mInfo=%s, " +
		"mCreator=%s, mUpdated=%s, mSectionId=%s, isShowRefreshView=%s]", this.title,
				this.id, this.fromUri, this.icon, this.info, this.creator,
				this.updatedMillis, this.sectionId, this.showRefreshView);
	}

	// Rethrows the exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased and unchecked, so the original throwable passes through as is. The
		// RuntimeException return type lets callers write "throw sneakyThrow(ex)".
		throw (T) thrown;
	}
}
