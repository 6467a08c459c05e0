/*
 * Background job that reads the stored icon path of one item and decodes the file. It reports to
 * the owning IconCache's handler with Message objects whose arg1 is the item id. A decoded bitmap
 * is sent as what 2, and an empty stored path as what 1. A file that does not decode has its path
 * reset to the empty string in the database, and no bitmap message is sent. A what 3 message
 * follows as the last message in every case.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.mx.util.DebugLog;

final class IconLoadTask extends AsyncTask {

    final IconCache owner;

    final String sectionId;

    IconLoadTask(IconCache iconCache, String sid) {
        super();
        owner = iconCache;
        sectionId = sid;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast holds because IconCache.loadIcon passes an Integer[] as the whole varargs
        // array.
        return loadIconForItem((Integer[]) params);
    }

    private Bitmap loadIconForItem(Integer... params) {
        Bitmap bitmap;

        int itemID = params[0].intValue();

        DebugLog.debug();

        String iconPath = "";

        Cursor c = ReaderDao.queryItem(sectionId, itemID);
        try {
            // Errors while reading are only printed; iconPath then stays empty and the item takes
            // the what 1 path.
            if ((c != null) && (c.moveToFirst())) {
                iconPath = c.getString(ReaderAdapter.iconPathColumn);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        DebugLog.debug();
        DebugLog.debug();
        Message m;

        if (!TextUtils.isEmpty(iconPath)) {

            bitmap = BitmapFactory.decodeFile(iconPath);

            if (bitmap == null) {
                // Unreadable file: forget the stored path
                ReaderDao.setItemIconPath(sectionId, itemID, "");
            } else {
                DebugLog.debug();

                m = new Message();
                m.what = 2;
                m.arg1 = itemID;
                m.obj = bitmap;
                owner.handler.sendMessage(m);
                DebugLog.debug();

            }
        } else {
            m = new Message();
            m.what = 1;
            m.arg1 = itemID;
            m.obj = iconPath;
            owner.handler.sendMessage(m);
        }

        m = new Message();
        m.what = 3;
        m.arg1 = itemID;
        owner.handler.sendMessage(m);
        return null;
    }
}
