/*
 * Inflates a bar layout into itself and passes its body and close view to listener objects, which
 * read the package-visible listener and intent fields set through setListener and setIntent;
 * show() and hide() only switch visibility.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * Message bar shown above a list; clicking it fires the configured intent.
 */
public class TopListViewMessageBox extends FrameLayout {

    private View container;
    private TextView messageText;
    @SuppressWarnings("unused")
    private final long hideDelayMs = 600;
    private View closeView;
    MessageBoxListener listener;
    Intent intent;

    private int pendingX = -1;
    private int pendingY = -1;

    public TopListViewMessageBox(Context context) {
        super(context);

        // Starts hidden, so nothing appears until show() is called.
        setVisibility(View.GONE);
        // With attachToRoot true, inflate returns the root passed in, this box, so container is
        // the box itself and a click anywhere on it reaches the click listener unless a child such
        // as the close view takes it.
        container = LayoutInflater.from(getContext()).inflate(
                R.layout.common_message_box_top_listview, this, true);
        messageText = (TextView) container.findViewById(R.id.getMessageField);
        closeView = container.findViewById(R.id.message_bar_close);
        container.setOnClickListener(new TopListViewMessageBoxClickListener(
                this));
        closeView.setOnClickListener(new TopListViewMessageBoxCloseListener(this));
    }

    public final void setListener(MessageBoxListener listener) {
        this.listener = listener;
    }

    public final void setIntent(Intent intent) {
        this.intent = intent;
    }

    public final void setMessage(CharSequence text) {
        if (messageText != null)
            messageText.setText(text);
    }

    public final void show() {
        setVisibility(View.VISIBLE);
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

}
