/*
 * Handler that turns a delayed message with what 1 into a SuggestionQueryTask for the query in
 * msg.obj, storing it in the adapter for cancellation.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;

final class SuggestionHandler extends Handler {
    final SuggestionAdapter owner;

    SuggestionHandler(SuggestionAdapter adapter) {
        owner = adapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String keyword = (String) msg.obj;
                owner.queryTask = (SuggestionQueryTask) new SuggestionQueryTask(owner).execute(keyword);
        }
    }
}
