package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mx.garralia.R;

/** A tile of the reader grid; SectionAdapter fills it. Only section tiles (not the last, empty one) can be dragged into edit mode. */
final class SectionItemView extends FrameLayout {
	final MxReaderQuickdialClientView view;
	final ViewAnimator iconSwitcher;
	final ImageView iconView;
	final ImageView previousIconView;
	final View titleBar;
	final TextView titleView;
	final TextView showTitleView;
	final TextView unreadCountView;
	final View markView;
	final View deleteButton;
	String sectionId;
	private boolean draggable;

	SectionItemView(MxReaderQuickdialClientView view, Context context) {
		super(context);
		this.view = view;
		inflate(context, R.layout.reader_quickdial_item, this);
		iconSwitcher = (ViewAnimator) findViewById(R.id.reader_qd_icon_switcher);
		iconView = (ImageView) findViewById(R.id.reader_qd_icon);
		previousIconView = (ImageView) findViewById(R.id.reader_qd_previous_icon);
		titleBar = findViewById(R.id.reader_qd_title_bar);
		titleView = (TextView) findViewById(R.id.reader_qd_title);
		showTitleView = (TextView) findViewById(R.id.reader_qd_show_title);
		unreadCountView = (TextView) findViewById(R.id.reader_qd_unread);
		markView = findViewById(R.id.reader_qd_mark);
		deleteButton = findViewById(R.id.reader_qd_delete);
	}

	void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	boolean isDraggable() {
		return draggable;
	}
}
