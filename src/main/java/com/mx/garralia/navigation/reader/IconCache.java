/*
 * Supplies list icons for one reader section and keeps decoded bitmaps per item id behind soft
 * references, so the garbage collector can reclaim them under memory pressure. If loadIcon has no
 * usable bitmap, it returns ReaderAdapter.defaultIcon at once and also stores that default in the
 * map. It starts an IconLoadTask only if the list is not busy and no load is already pending. The
 * task reports back through handler, an IconHandler built around this cache and the adapter.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.os.Handler;

import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

final class IconCache {

    final ReaderAdapter adapter;

    /**
     * Maps item id to icon; an entry that holds the default icon, or one already cleared, counts
     * as a miss in loadIcon.
     */
    HashMap<Integer, SoftReference<Bitmap>> iconCache;
    HashSet<Integer> pendingTaskIds;
    String sectionId;
    final Handler handler;

    public IconCache(ReaderAdapter readerAdapter, String sectionId) {

        adapter = readerAdapter;
        pendingTaskIds = new HashSet();
        this.sectionId = sectionId;
        handler = new IconHandler(this, readerAdapter);
        iconCache = new HashMap();

    }

    public final void clearIconCache() {

        DebugLog.debug();
        DebugLog.debug();
        int size = 0;
        // Asks the executor to cancel a task for each cached id and counts the successes.
        // pendingTaskIds is left untouched, so loadIcon starts no new task for ids already in it.
        for (Integer key : iconCache.keySet()) {
            if (TaskExecutor.getInstance().cancelTask(key)) {
                size++;
            }
        }
        DebugLog.debug();
        iconCache.clear();
    }

    public final Bitmap loadIcon(int itemId, String sid) {
        Bitmap bm = ReaderAdapter.defaultIcon;
        SoftReference<Bitmap> rf = iconCache.get(Integer.valueOf(itemId));
        if ((rf != null) && (rf.get() != null) && (ReaderAdapter.defaultIcon != rf.get())) {
            DebugLog.trace();
            bm = rf.get();
        } else {
            if (ReaderAdapter.listBusy) {
                DebugLog.trace();

                return bm;
            }
            DebugLog.trace();

            DebugLog.debug();

            // Start a load task only once per item; show the default icon meanwhile
            if (!pendingTaskIds.contains(Integer.valueOf(itemId))) {
                DebugLog.debug();
                pendingTaskIds.add(Integer.valueOf(itemId));
                new IconLoadTask(this, sid).execute(new Integer[]{itemId});

            } else {
                DebugLog.debug();
            }

            bm = ReaderAdapter.defaultIcon;
            rf = new SoftReference(bm);
            iconCache.put(Integer.valueOf(itemId), rf);
        }
        return bm;
    }
}
