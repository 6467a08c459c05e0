/*
 * Drop-down picker built on a LinearLayout. A text view shows the current choice, a hidden
 * placeholder text view with the new-folder label sits beside it, and a PopupWindow holds a
 * ListView of choices. Clicks on the text view go to SpinnerClickListener and row clicks go to
 * SpinnerItemClickListener, both given this spinner. hidePopup closes the popup and shows the
 * selected text again.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.R;

public class MxSpinner extends LinearLayout {

	TextView selectedTextView;
	PopupWindow popup;
	TextView placeholderView;
	private ListView dropdownList;
	private int paddingLeft;

	/**
	 * Stored by setOnItemClickListener, but this class never calls it; the list's row clicks go to
	 * SpinnerItemClickListener.
	 */
	AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Restores the closed state: placeholder hidden and selected text visible.
	 */
	void hidePopup() {
		popup.dismiss();
		placeholderView.setVisibility(View.GONE);
		selectedTextView.setVisibility(View.VISIBLE);
	}

	public final void setText(String text) {
		selectedTextView.setText(text);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	public MxSpinner(Context context) {
		this(context, null);
	}

	/**
	 * Builds its own single-line text view with left padding and a down arrow on the right.
	 * setupPopup must follow initPlaceholder because it adds both views.
	 */
	public MxSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		paddingLeft = context.getResources().getDimensionPixelSize(
				R.dimen.bookmark_list_fav_folder_title_padding_left);
		selectedTextView = new TextView(context);
		selectedTextView.setPadding(paddingLeft, 0, 0, 0);
		selectedTextView.setGravity(Gravity.CENTER_VERTICAL);
		selectedTextView.setTextColor(context.getResources().getColor(
				R.color.black));
		selectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.dialog_panel_down_btn),
				null);
		selectedTextView.setLines(1);
		initPlaceholder(context);
		setupPopup();
	}
	
	/**
	 * Starts GONE and uses paddingLeft, which is still 0 when the TextView constructor is used.
	 */
	private void initPlaceholder(Context context){
		placeholderView = new TextView(context);
		placeholderView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.add_panel_add_btn),
				null);
		placeholderView.setText(R.string.menu_new_folder);
		placeholderView.setPadding(paddingLeft, 0, 0, 0);
		placeholderView.setGravity(Gravity.CENTER_VERTICAL);
		placeholderView.setTextColor(context.getResources().getColor(
				R.color.black));
		placeholderView.setLines(1);
		placeholderView.setVisibility(View.GONE);
	}

	/**
	 * Uses the caller's text view as it is, without the padding, color or arrow that the other
	 * constructor applies.
	 */
	public MxSpinner(TextView selectedView, Context context) {
		super(context);
		selectedTextView = selectedView;
		initPlaceholder(context);
		setupPopup();
	}

	private void setupPopup() {
		FrameLayout frameLayout = new SpinnerFrameLayout(MxSpinner.this,
				getContext());

		// The popup is focusable, full width and as tall as its content.
		popup = new PopupWindow(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		dropdownList = new ListView(getContext());
		dropdownList.setCacheColorHint(Color.TRANSPARENT);
		dropdownList.setDivider(null);
		dropdownList.setBackgroundResource(R.drawable.background_screen);
		dropdownList.setOnItemClickListener(new SpinnerItemClickListener(
				MxSpinner.this));
		frameLayout.setPadding(
				getContext().getResources().getDimensionPixelSize(
						R.dimen.dropdown_padding_lr),
				0,
				getContext().getResources().getDimensionPixelSize(
						R.dimen.dropdown_padding_lr), 0);
		frameLayout.addView(dropdownList, new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The selected view and the placeholder both get weight 1, and the placeholder stays gone
		// until it is made visible.
		selectedTextView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		selectedTextView.setOnClickListener(new SpinnerClickListener(
				MxSpinner.this));

		addView(selectedTextView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		addView(placeholderView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Call only after construction, because dropdownList is created in setupPopup.
	 */
	public final void setAdapter(ListAdapter adapter) {
		dropdownList.setAdapter(adapter);
	}
}
