/*
 * Form for adding a quick-dial entry by hand, with a title field and a URL field that suggests
 * entries as the user types. Clicking the add button checks the title first and then the URL. It
 * normalizes the URL and hands the pair to AddManuallyTask on CoreHelper's queue. Picking a
 * suggestion fills the fields, and hiding the page clears any error marks.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.R;
import com.mx.garralia.SuggestionItem;
import com.mx.garralia.SuggestionAdapter;
import com.mx.core.CoreHelper;
import com.mx.util.DebugLog;

public class QuickDialAddManuallyFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	EditText titleEditText;
	private AutoCompleteTextEditor urlEditText;
	/**
	 * Handler bound to this fragment, for AddManuallyHandler to post results back to.
	 */
	Handler handler = new AddManuallyHandler(this);

	/**
	 * Does nothing when context is null, such as after the fragment has lost its activity.
	 */
	static void showToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dial_add, null);
		titleEditText = (EditText) root.findViewById(R.id.quickdial_title);
		titleEditText.setBackgroundResource(R.drawable.edittext_b);
		urlEditText = (AutoCompleteTextEditor) root
				.findViewById(R.id.quickdial_url);
		// The adapter must exist before the next line casts it to SuggestionAdapter and turns off
		// its header row.
		urlEditText.initAdapter();
		((SuggestionAdapter) urlEditText.getAdapter()).setHasHeader(false);
		urlEditText.setOnItemClickListener(this);
		View addButton = root.findViewById(R.id.quickdial_add);
		addButton.setBackgroundResource(R.drawable.btn_confirm_c);
		addButton.setOnClickListener(this);
		root.setOnTouchListener(new AddManuallyTouchListener(this));
		return root;
	}

	@Override
	public void onClick(View v) {
		DebugLog.debug();
		String urlString, titleString;

		titleString = titleEditText.getText().toString().trim();
		// Only the first empty field is flagged, and it gets focus, so the user fixes one field at
		// a time.
		if (TextUtils.isEmpty(titleString)) {
			titleEditText.setError(getString(R.string.carousel_title_empty));
			titleEditText.requestFocus();
			return;
		}
		urlString = urlEditText.getText().toString().trim();
		if (TextUtils.isEmpty(urlString)) {
			urlEditText.setError(getString(R.string.carousel_url_empty));
			urlEditText.requestFocus();
			return;
		}
		if (!urlString.startsWith("mx://")) {
			if (!urlString.startsWith("http")) {
				urlString = "http://" + urlString;
			}
		}
		CoreHelper.getInstance();
		CoreHelper.enqueue(new AddManuallyTask(this, titleString, urlString));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SuggestionItem suggestion = ((SuggestionItem) urlEditText
				.getAdapter().getItem(position));
		// A suggestion with a URL fills both fields and moves focus to the title. A suggestion
		// without one puts its title text into the URL field.
		if (!TextUtils.isEmpty(suggestion.url)) {
			titleEditText.setText(suggestion.title);
			urlEditText.setText(suggestion.url);
			titleEditText.requestFocus();
		} else {
			urlEditText.setText(suggestion.title);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		String tag = "setUserVisibleHint isVisibleToUser=" + isVisibleToUser;
		DebugLog.debug();
		// Errors set by onClick are cleared when the page goes out of view, so they don't linger
		// when the user returns.
		if (!isVisibleToUser) {
			if (titleEditText != null) {
				titleEditText.setError(null);
			}
			if (titleEditText != null) {
				urlEditText.setError(null);
			}
		}
	}
}
