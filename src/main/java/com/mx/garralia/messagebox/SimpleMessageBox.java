/*
 * Builds a message strip from one layout inflated in the constructor and reused on every show(),
 * which stores the intent and the hosting Activity for the click listeners, fills the text, action
 * button and icon, and attaches the box to the given FrameLayout.
 */
package com.mx.garralia.messagebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

public class SimpleMessageBox extends MessageBoxBase {
    Intent intent = null;
    Activity activity;
    private View view;

    public SimpleMessageBox(Context context) {
        super(context);
        view = View.inflate(context, R.layout.common_message_box_simple, null);
        dismiss();
    }

    public final void show(FrameLayout parent, CharSequence message,
            CharSequence actionText, Intent intent) {
        // Detaching the reused view first lets addView accept it again and stops repeated calls
        // from stacking copies.
        removeAllViews();
        addView(view);
        setVisibility(VISIBLE);
        this.intent = intent;
        activity = (Activity) parent.getContext();

        TextView messageText = (TextView) view
                .findViewById(R.id.message_box_content);
        Button button = (Button) this.findViewById(R.id.fun_action);
        view.setOnClickListener(new SimpleMessageBoxOpenListener(this));

        if (!TextUtils.isEmpty(actionText)) {
            button.setVisibility(VISIBLE);
            button.setEnabled(true);
            button.setText(actionText);
            button.setOnClickListener(new SimpleMessageBoxActionListener(this));
        } else {
            button.setVisibility(GONE);
        }

        view.findViewById(R.id.close_messagebox)
                .setOnClickListener(new SimpleMessageBoxCloseListener(this));

        ImageView iconImage = (ImageView) view
                .findViewById(R.id.message_box_image);
        iconImage.setImageResource(R.drawable.icon);

        // An empty message keeps whatever text an earlier show() set, since the same view is
        // reused.
        if (!TextUtils.isEmpty(message))
            messageText.setText(message);

        // Removing then re-adding puts the box last among the parent's children, so it is drawn on
        // top.
        parent.removeView(this);
        setTag(parent);
        parent.addView(this);
    }
}
