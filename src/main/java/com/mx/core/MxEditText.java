package com.mx.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A one-line text field with a clear button at its right end that shows while there is text. */
public class MxEditText extends FrameLayout implements TextWatcher, View.OnClickListener {
	private final EditText editText;
	private final ImageView clearButton;

	public MxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		int buttonSize = (int) (32 * getResources().getDisplayMetrics().density);
		editText = new EditText(context);
		editText.setBackgroundDrawable(null);
		editText.setSingleLine();
		editText.setPadding(editText.getPaddingLeft(), 0, buttonSize, 0);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
		clearButton = new ImageView(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setVisibility(GONE);
		clearButton.setOnClickListener(this);
		addView(clearButton, new LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		editText.addTextChangedListener(this);
	}

	public EditText getEditText() {
		return editText;
	}

	public ImageView getClearButton() {
		return clearButton;
	}

	@Override
	public void onClick(View v) {
		editText.setText("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
	}
}
