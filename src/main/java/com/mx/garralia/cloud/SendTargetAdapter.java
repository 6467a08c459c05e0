/*
 * Backs MxCloudSendActivity's send-target list, holding at most five CallLogEntry targets. Each
 * target is drawn as a SentItemView whose remove button gets a SendItemClickListener for its
 * position. addItem normalises the number through MxCloudSendActivity.formatTarget. It rejects,
 * with a toast, a full list, a number that formats to empty, or an entry already present, and
 * returns true only when it adds.
 */
package com.mx.garralia.cloud;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.mx.garralia.R;

import java.util.ArrayList;

final class SendTargetAdapter extends BaseAdapter {
    final MxCloudSendActivity activity;
    /**
     * List order is display order, and each item's id is simply its position.
     */
    ArrayList<CallLogEntry> items = new ArrayList<>();

    SendTargetAdapter(MxCloudSendActivity mxCloudSendActivity) {
        this.activity = mxCloudSendActivity;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses the convertView when given; the cast holds because this adapter only ever returns
        // SentItemView rows.
        SentItemView sentItemView = view == null ? new SentItemView(this.activity, this.activity) : (SentItemView) view;
        sentItemView.setId(position);
        CallLogEntry callLogEntry = this.items.get(position);
        // For example, name "Home" and number "123" show "Home  123" with two spaces; a null name
        // shows only the number.
        sentItemView.titleText.setText(callLogEntry.name == null ? callLogEntry.number : callLogEntry.name + "  " + callLogEntry.number);
        // A new listener is bound on every call, so a recycled row never keeps the position of its
        // previous item.
        sentItemView.removeButton.setOnClickListener(new SendItemClickListener(this, position));
        // Clears any row click listener so that only the remove button reacts.
        sentItemView.setOnClickListener(null);
        return sentItemView;
    }

    // At most 5 targets; the number is normalized before it is added.
    public final boolean addItem(CallLogEntry callLogEntry) {
        // The limit is checked first; an entry with an empty number is then rejected silently,
        // with no toast.
        if (getCount() >= 5) {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.cloud_file_send_targets_limit, String.valueOf(5)), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(callLogEntry.number)) {
            // The caller's entry is normalised in place, even if it is rejected afterwards. The
            // duplicate test below uses contains, so it relies on CallLogEntry equality applied to
            // the normalised number.
            callLogEntry.number = MxCloudSendActivity.formatTarget(this.activity, callLogEntry.number);
            if (TextUtils.isEmpty(callLogEntry.number)) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.cloud_sended_target_format_error), Toast.LENGTH_SHORT).show();
            } else if (this.items.contains(callLogEntry)) {
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.cloud_file_send_target_existed), Toast.LENGTH_SHORT).show();
            } else {
                this.items.add(callLogEntry);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }
}
