/*
 * Dispatches integer message codes to a news client view on the thread of this handler's looper.
 * Code 1 loads the channel given in arg1, and code 4 refreshes the channels. Codes 2, 3, 5 and 6
 * switch the content view to loading, content, error and empty. Any other code is only logged.
 */
package com.mx.garralia.navigation.reader;

import android.os.Handler;
import android.os.Message;

import com.mx.util.DebugLog;

final class ReaderChannelHandler extends Handler {
    final MxReaderChannelNewsClientView view;

    ReaderChannelHandler(MxReaderChannelNewsClientView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // For code 1 the sender must put the channel number in arg1; nothing else in the
                // message is read.
                int channel = msg.arg1;
                view.loadChannel(channel);
                break;

            case 6:
                view.contentView.showEmpty();
                break;

            case 2:
                view.contentView.showLoading();
                break;

            case 3:
                view.contentView.showContent();
                break;

            case 4:
                DebugLog.info();
                channel = msg.arg1;
                MxReaderChannelNewsClientView.refreshChannels(view);
                break;

            case 5:
                view.contentView.showError();
                break;

            default:
                DebugLog.info();
                break;
        }
    }

}
