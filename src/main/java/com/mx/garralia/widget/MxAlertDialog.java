package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's alert dialog: a title, a message, a custom view, a list of items and up to three
 * buttons (ids android.R.id.button1 positive, button2 negative, button3 neutral). A button or item
 * calls its listener with the which-value (BUTTON_* or the item position) and then dismisses the
 * dialog; a listener can keep it open by clearing Dialog's mShowing first.
 */
public class MxAlertDialog extends Dialog {

	MxAlertDialog(Builder b) {
		super(b.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * b.context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(b.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad / 2);
		if (b.title != null) {
			TextView title = new TextView(b.context);
			title.setText(b.title);
			title.setTextSize(20);
			title.setPadding(0, 0, 0, pad / 2);
			layout.addView(title);
		}
		if (b.message != null) {
			TextView message = new TextView(b.context);
			message.setText(b.message);
			layout.addView(message);
		}
		if (b.adapter != null) {
			ListView list = new ListView(b.context);
			list.setId(android.R.id.list);
			list.setAdapter(b.adapter);
			list.setOnItemClickListener(new ItemClick(b.itemListener));
			layout.addView(list);
		}
		if (b.view != null) {
			layout.addView(b.view);
		}
		LinearLayout buttons = new ButtonBar(b.context);
		buttons.setGravity(Gravity.RIGHT);
		addButton(buttons, android.R.id.button2, BUTTON_NEGATIVE, b.negativeText, b.negativeListener);
		addButton(buttons, android.R.id.button3, BUTTON_NEUTRAL, b.neutralText, b.neutralListener);
		addButton(buttons, android.R.id.button1, BUTTON_POSITIVE, b.positiveText, b.positiveListener);
		if (buttons.getChildCount() > 0) {
			layout.addView(buttons);
		}
		setContentView(layout);
		setOnCancelListener(b.cancelListener);
	}

	private void addButton(LinearLayout bar, int id, int which, CharSequence text, DialogInterface.OnClickListener listener) {
		if (text != null) {
			Button button = new Button(getContext());
			button.setId(id);
			button.setText(text);
			button.setOnClickListener(new ButtonClick(which, listener));
			bar.addView(button);
		}
	}

	private void choose(DialogInterface.OnClickListener listener, int which) {
		if (listener != null) {
			listener.onClick(this, which);
		}
		dismiss();
	}

	private final class ButtonClick implements View.OnClickListener {
		private final int which;
		private final DialogInterface.OnClickListener listener;

		ButtonClick(int which, DialogInterface.OnClickListener listener) {
			this.which = which;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			choose(listener, which);
		}
	}

	/** A row of buttons that stacks them when the row would squeeze the last one below its size. */
	private static final class ButtonBar extends LinearLayout {
		ButtonBar(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setOrientation(HORIZONTAL);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			View last = getChildAt(getChildCount() - 1);
			if (last != null && last.getMeasuredWidth() < last.getMinimumWidth()) {
				setOrientation(VERTICAL);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	private final class ItemClick implements AdapterView.OnItemClickListener {
		private final DialogInterface.OnClickListener listener;

		ItemClick(DialogInterface.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			choose(listener, position);
		}
	}

	/** Collects the dialog's parts; create() builds the dialog. */
	public static class Builder {
		final Context context;
		CharSequence title;
		CharSequence message;
		View view;
		ListAdapter adapter;
		DialogInterface.OnClickListener itemListener;
		CharSequence positiveText, negativeText, neutralText;
		DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
		DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int resId) {
			return setTitle(context.getText(resId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(context.getText(resId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(resId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(resId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
			neutralText = context.getText(resId);
			neutralListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			return setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items), listener);
		}

		public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			this.adapter = adapter;
			itemListener = listener;
			return this;
		}

		public MxAlertDialog create() {
			return new MxAlertDialog(this);
		}
	}
}
