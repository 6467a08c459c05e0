package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The address field: an AutoCompleteTextView whose drop-down lists the SuggestionAdapter's rows for
 * the typed text. Made in code it has its adapter at once; inflated from XML, initAdapter() gives it.
 */
public class AutoCompleteTextEditor extends AutoCompleteTextView {

	public AutoCompleteTextEditor(Context context) {
		super(context);
		initAdapter();
	}

	public AutoCompleteTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initAdapter() {
		setThreshold(1);
		setAdapter(new SuggestionAdapter(getContext(), this));
	}

	/** After the address bar has handled a change: an emptied field drops the pending remote query and the list. */
	public void onTextUpdated() {
		if (length() == 0) {
			SuggestionAdapter adapter = (SuggestionAdapter) getAdapter();
			if (adapter != null) {
				adapter.cancelPending();
			}
			dismissDropDown();
		}
	}
}
