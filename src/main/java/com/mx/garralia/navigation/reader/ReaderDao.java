/*
 * Static data access over ReaderConfig.getDatabase() for two tables. The reader table has one row
 * per section and language, holding position, status, icons and counts; reader_item holds the
 * articles filed under a section id. Some section queries and updates are limited to
 * ReaderConfig.getLanguage(). Others, such as deletes, resets, replacements, image updates and the
 * active-section query, match a section id or status in every language. New and reactivated
 * sections are placed after the highest position found in any language, and parent ids of system
 * sections are memoized in a static map shared by all callers.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.database.Cursor;

import com.mx.garralia.DbTableNames;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReaderDao {

    /**
     * Only system section ids, as ReaderUtils.isSystemSection defines them, are stored here.
     * replaceSection rewrites parent_id without touching this map.
     */
    private static HashMap<String, String> parentIdCache = new HashMap();

    /**
     * Copies the section's fields plus the given position into a new reader row; insertOrThrow
     * raises SQLException instead of returning -1 when the insert fails.
     */
    private static synchronized void insertSectionAt(ReaderSection section, int pos) {
        ContentValues cv = new ContentValues();

        cv.put("title", section.title);
        cv.put("section_id", section.sectionId);
        cv.put("description", section.description);
        cv.put("icon_url", section.iconUrl);
        cv.put("status", section.status);
        cv.put("parent_id", section.parentId);
        cv.put("position", pos);
        cv.put("language", section.language);
        cv.put("sort_id", section.sortId);
        ReaderDao.insertRow("reader", cv);
    }

    public static synchronized void insertSection(ReaderSection section) {
        // Appends at the end: if positions 1, 2 and 5 exist in any language, the new section gets
        // position 6.
        ReaderDao.insertSectionAt(section, ReaderDao.getMaxPosition() + 1);
    }

    public static void updateSectionInfo(ReaderSection section) {
        ContentValues cv = new ContentValues();

        cv.put("title", section.title);
        cv.put("description", section.description);
        cv.put("icon_url", section.iconUrl);
        // Dropping the stored icon blob makes the row show up again in querySectionsWithoutIcon,
        // as long as icon_url is not null.
        cv.putNull("icon");
        cv.put("sort_id", section.sortId);
        // Only the current-language row is touched; status, position and parent are left
        // unchanged.
        updateRows("reader", cv, "section_id=? and language=?",
                new String[]{section.sectionId, ReaderConfig.getLanguage()});
    }

    /**
     * Sets status and position together on the current-language row; activateSection builds on
     * this.
     */
    public static void updateSectionStatusAndPosition(String id, int status, int position) {
        ContentValues cv = new ContentValues();

        cv.put("status", status);
        cv.put("position", position);
        updateRows("reader", cv, "section_id=? and language=?",
                new String[]{id, ReaderConfig.getLanguage()});
    }

    public static void updateSectionStatus(String sectionId, int status) {
        ContentValues cv = new ContentValues();

        cv.put("status", status);
        updateRows("reader", cv, "section_id=? and language=?",
                new String[]{sectionId, ReaderConfig.getLanguage()});
    }

    public static ArrayList<String> getSectionIds() {
        Cursor cursor = queryTable("reader", DbTableNames.readerColumns,
                "language=?", new String[]{ReaderConfig.getLanguage()}, "position asc");

        ArrayList sectionIds = new ArrayList();

        // Ids that begin with "default" are left out; the rest keep their position order.
        while (cursor.moveToNext()) {
            String sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
            if (!sectionId.startsWith("default")) {
                sectionIds.add(sectionId);
            }
        }
        cursor.close();
        return sectionIds;
    }

    public static void deleteSection(String sectionId) {
        // Removes the section in every language; its reader_item rows are not deleted here.
        ReaderDao.deleteRows("reader", "section_id=?", new String[]{sectionId});
    }

    /**
     * Renames the section's rows in every language from sectionId to section.sectionId and clears
     * the shown title and image. It then deletes the items still filed under the old id.
     */
    public static void replaceSection(String sectionId, ReaderSection section) {

        ContentValues cv = new ContentValues();
        cv.put("section_id", section.sectionId);
        cv.put("title", section.title);
        cv.put("show_title", "");
        cv.putNull("show_img");
        cv.put("description", section.description);
        cv.put("parent_id", section.parentId);
        ReaderDao.updateRows("reader", cv, "section_id=?", new String[]{sectionId});
        ReaderDao.deleteRows("reader_item", "section_id=?", new String[]{sectionId});
    }

    public static void updateSectionPosition(String sectionId, int position) {
        ContentValues cv = new ContentValues();
        cv.put("position", position);
        // Unlike the other section updates, this also matches rows whose language is null.
        ReaderDao.updateRows("reader", cv, "section_id=? and (language=? or language is null )",
                new String[]{sectionId, ReaderConfig.getLanguage()});
    }

    /**
     * A non-system id is returned unchanged, as its own parent. For a system id the map is checked
     * first; on a miss, the first row for that id in any language supplies parent_id. When no row
     * exists, null is stored, but a stored null looks like a miss, so the query runs again on the
     * next call.
     */
    public static String getCachedParentId(String sectionId) {
        String parent = sectionId;
        if (ReaderUtils.isSystemSection(sectionId)) {
            parent = parentIdCache.get(sectionId);
            if (parent == null) {
                Cursor c = querySectionById(sectionId);

                if (c.moveToFirst()) {
                    parent = c.getString(c.getColumnIndex("parent_id"));
                }

                parentIdCache.put(sectionId, parent);
                c.close();
            }
        }

        return parent;
    }

    public static void cacheParentId(String sectionId, String parentId) {
        if (ReaderUtils.isSystemSection(sectionId)) {
            parentIdCache.put(sectionId, parentId);
        }
    }

    /**
     * Returns the section to status 0 in every language, with no unread count, shown title or
     * image. It then deletes all the section's items through raw SQL with a bound parameter.
     */
    public static void resetSection(String sectionId) {
        ContentValues cv = new ContentValues();
        cv.put("status", 0);
        cv.put("show_title", "");
        cv.put("unread_count", 0);
        cv.putNull("show_img");
        ReaderDao.updateRows("reader", cv, "section_id=?", new String[]{sectionId});

        String sql = "delete from reader_item where section_id=?";
        ReaderConfig.getDatabase().execSQL(sql, new Object[]{sectionId});
    }

    public static void activateSection(String sectionId) {
        // Status 1 is what queryActiveSections filters on, and the section moves behind every
        // existing position.
        ReaderDao.updateSectionStatusAndPosition(sectionId, 1, ReaderDao.getMaxPosition() + 1);
    }

    /**
     * Active sections from every language, in position order, built with sectionFromCursor.
     */
    public static ArrayList<ReaderSection> getActiveSections() {
        ArrayList sec = new ArrayList();
        Cursor c = queryActiveSections();
        if ((c != null) && (c.getCount() > 0)) {
            while (c.moveToNext()) {
                sec.add(ReaderDao.sectionFromCursor(c));
            }
        }
        c.close();
        return sec;
    }

    /**
     * Fills only id, parent, title, status, icon URL and language; description and sort id keep
     * the values of a new ReaderSection.
     */
    private static ReaderSection sectionFromCursor(Cursor sectionCursor) {
        ReaderSection section = new ReaderSection();
        section.sectionId = sectionCursor.getString(sectionCursor.getColumnIndex("section_id"));
        section.parentId = sectionCursor.getString(sectionCursor.getColumnIndex("parent_id"));
        section.title = sectionCursor.getString(sectionCursor.getColumnIndex("title"));
        section.status = sectionCursor.getInt(sectionCursor.getColumnIndex("status"));
        section.iconUrl = sectionCursor.getString(sectionCursor.getColumnIndex("icon_url"));
        section.language = sectionCursor.getString(sectionCursor.getColumnIndex("language"));
        return section;
    }

    /**
     * Items come in display order: top_news rows first, then the highest item_id first; an empty
     * section gives an empty list.
     */
    public static ArrayList<ReaderItem> getSectionItems(String sectionId) {
        ArrayList contentList = new ArrayList();
        ReaderItem item = null;

        Cursor cursor = queryItems(sectionId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = ReaderDao.itemFromCursor(cursor);
                contentList.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return contentList;
    }

    /**
     * has_read is stored as an integer and any nonzero value reads as true; top_news is not copied
     * into the item.
     */
    private static ReaderItem itemFromCursor(Cursor cursor) {
        ReaderItem item = new ReaderItem();
        item.itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        item.id = cursor.getInt(cursor.getColumnIndex("_id"));
        item.sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.info = cursor.getString(cursor.getColumnIndex("info"));
        item.creator = cursor.getString(cursor.getColumnIndex("creator"));
        item.itemUpdated = cursor.getLong(cursor.getColumnIndex("item_updated"));
        item.fromUri = cursor.getString(cursor.getColumnIndex("from_uri"));
        item.infoType = cursor.getString(cursor.getColumnIndex("info_type"));
        item.brief = (cursor.getString(cursor.getColumnIndex("brief")));
        item.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        item.iconPath = cursor.getString(cursor.getColumnIndex("icon_path"));
        item.hasRead = (cursor.getInt(cursor.getColumnIndex("has_read")) != 0);
        item.oldSectionId = (cursor.getString(cursor.getColumnIndex("old_section_id")));
        return item;
    }

    public static synchronized boolean hasSection(String secId, String language) {
        return findSection(secId, language) != null;
    }

    /**
     * Returns the first row for that id and language, or null when none exists.
     */
    public static ReaderSection findSection(String id, String language) {
        ReaderSection sec = null;
        Cursor c = queryTable("reader", DbTableNames.readerColumns, "section_id=? and language=?",
                new String[]{id, language}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                sec = ReaderDao.sectionFromCursor(c);
            }
            c.close();
        }
        return sec;
    }

    public static synchronized boolean hasItem(int itemId, String sectionId) {
        return findItem(sectionId, itemId) != null;
    }

    public static ReaderItem findItem(String sectionId, int itemId) {
        // itemId is an int, so concatenating it yields a bare number in the where clause; only the
        // section id is bound.
        Cursor cursor = queryTable("reader_item", DbTableNames.readerItemColumns,
                "item_id="
                + itemId + " and section_id=?", new String[]{sectionId}, null);

        ReaderItem item = null;
        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
            item = ReaderDao.itemFromCursor(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * True when the section already holds an item taken from that source URI.
     */
    public static boolean hasItemFromUri(String sid, String uri) {
        Cursor cursor = queryTable("reader_item", DbTableNames.readerItemColumns,
                "section_id=? and from_uri=?", new String[]{sid, uri}, null);

        boolean hasItem = false;
        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
            hasItem = true;
        }
        cursor.close();
        return hasItem;
    }

    public static void deleteItemsByUri(String sectionId, String uri) {
        String where = "section_id=? and from_uri=?";

        deleteRows("reader_item", where, new String[]{sectionId, uri});
    }

    public static String getItemInfoType(int itemId, String sectionId) {
        Cursor cursor = queryTable("reader_item", DbTableNames.readerItemColumns,
                "item_id="
                + itemId + " and section_id=?", new String[]{sectionId}, null);

        // This value is returned when no item row matches.
        String infoType = "1";
        if (cursor.moveToFirst()) {
            infoType = cursor.getString(cursor.getColumnIndex("info_type"));
        }
        cursor.close();
        return infoType;
    }

    /**
     * Matches the reader row by its _id column rather than by section id.
     */
    public static void setSectionIcon(int sectionRowId, byte[] iconAsBytes) {
        ContentValues cv = new ContentValues();

        cv.put("icon", iconAsBytes);
        ReaderDao.updateRows("reader", cv, " _id=" + sectionRowId);
    }

    /**
     * Sets or clears show_img and sets show_title on every language row of the section. A topNewId
     * of -1 leaves the items' top_news flags alone.
     */
    public static void updateSectionImage(String sectionId, byte[] imgCacheBytes, String title, int topNewId) {
        ContentValues cv = new ContentValues();
        if (imgCacheBytes != null) {
            cv.put("show_img", imgCacheBytes);
        } else {
            cv.putNull("show_img");
        }
        cv.put("show_title", title);
        ReaderDao.updateRows("reader", cv, "section_id=?", new String[]{sectionId});

        //更新topNews标记
        if (topNewId != -1) {
            // The section-wide reset has to run before the single row is set, or it would wipe
            // that row's new flag. topNewId is matched against _id, not item_id.
            ContentValues cv2 = new ContentValues();
            cv2.put("top_news", 0);
            updateRows("reader_item", cv2, "section_id=?", new String[]{sectionId});
            cv2.put("top_news", 1);
            updateRows("reader_item", cv2, "_id=" + topNewId);
        }
    }

    /**
     * Children of parentId sorted by sort_id and then title; when filterByLanguage is false, rows
     * of every language are included.
     */
    public static synchronized Cursor querySections(String parentId, boolean filterByLanguage) {
        String sql = "parent_id=?";
        String[] args = new String[]{parentId};
        if (filterByLanguage) {
            sql = sql + " and language=?";
            args = new String[]{parentId, ReaderConfig.getLanguage()};
        }
        return ReaderDao.queryTable("reader", DbTableNames.readerColumns,
                sql, args, "sort_id asc ,title asc");
    }

    /**
     * Current-language sections that have an icon_url but no stored icon blob.
     */
    public static synchronized Cursor querySectionsWithoutIcon() {
        return ReaderDao.queryTable("reader", DbTableNames.readerColumns,
                " icon is null and icon_url is not null and language=?",
                new String[]{ReaderConfig.getLanguage()}, null);
    }

    /**
     * No language filter: active rows of every language, in position order.
     */
    public static synchronized Cursor queryActiveSections() {
        return ReaderDao.queryTable("reader", DbTableNames.readerColumns, " status=1",
                "position asc");
    }

    /**
     * Unfiltered, so it may return one row per language of the id.
     */
    public static synchronized Cursor querySectionById(String id) {
        return querySectionByIdFiltered(id, false);
    }

    /**
     * Ordering by position puts the lowest-positioned row first when several languages share the
     * id, and getCachedParentId reads that first row.
     */
    public static synchronized Cursor querySectionByIdFiltered(String sectionId, boolean filterByLanguage) {
        String languageQuery = "";
        String[] args = new String[]{sectionId};
        if (filterByLanguage) {
            languageQuery = " and language=?";
            args = new String[]{sectionId, ReaderConfig.getLanguage()};
        }

        return ReaderDao.queryTable("reader", DbTableNames.readerColumns, "section_id=?"
                + languageQuery, args,
                "position asc");
    }

    public static synchronized Cursor queryItems(String sectionId) {
        return ReaderDao.queryTable("reader_item", DbTableNames.readerItemColumns, "section_id=?",
                new String[]{sectionId}, "top_news desc,item_id desc");
    }

    /**
     * Same rows as queryItems, but top_news is ignored, so the order is purely by descending
     * item_id.
     */
    public static synchronized Cursor queryItemsNewestFirst(String sectionId) {
        return ReaderDao.queryTable("reader_item", DbTableNames.readerItemColumns, "section_id=?",
                new String[]{sectionId}, "item_id desc");
    }

    /**
     * IconLoadTask reads the icon path from the first row of this cursor and closes it.
     */
    public static synchronized Cursor queryItem(String sectionId, int itemId) {

        return ReaderDao.queryTable("reader_item", DbTableNames.readerItemColumns, " item_id=" + itemId
                + " AND section_id=?", new String[]{sectionId}, null);
    }

    /**
     * Groups reader_item by section_id. The aggregate column is looked up under the literal name
     * max(item_id), so the projection text and the lookup must stay identical. Sections without
     * items are absent from the map.
     */
    public static synchronized HashMap<String, Integer> getMaxItemIds() {
        Cursor cursor = queryTableOrdered("reader_item", new String[]{"section_id", "max(item_id)"}, null, " section_id ", null);

        HashMap idMap = new HashMap();

        while (cursor.moveToNext()) {
            idMap.put(cursor.getString(cursor.getColumnIndex("section_id")), cursor.getInt(cursor.getColumnIndex("max(item_id)")));
        }

        cursor.close();
        return idMap;
    }

    /**
     * For each section, reads at most ReaderConfig.getItemLimit() + 1 items in display order, so a
     * limit of 10 reads 11 rows.
     */
    public static synchronized HashMap<String, Integer> getFirstItemIds(ArrayList<ReaderSection> sections) {
        HashMap idMap = new HashMap();

        for (ReaderSection sec : sections) {
            String sql = "section_id=?";
            String limit = "" + (ReaderConfig.getItemLimit() + 1);
            Cursor c = ReaderConfig.getDatabase().query("reader_item", DbTableNames.readerItemColumns, sql, new String[]{sec.sectionId}, null, null, "top_news desc,item_id desc", limit);
            ReaderItem item = new ReaderItem();
            // Prefer the first item of info type "2"; otherwise fall back to the last one read
            while (c.moveToNext()) {
                item = ReaderDao.itemFromCursor(c);
                if ("2".equals(item.infoType)) {
                    idMap.put(sec.sectionId, item.itemId);
                    break;
                }
            }
            // If no type "2" item was found, item holds the last row read; for an empty section it
            // holds a new ReaderItem's itemId. The fallback is skipped when the loop above already
            // stored an id.
            if (idMap.get(sec.sectionId) == null) {
                idMap.put(sec.sectionId, item.itemId);
            }
            c.close();
        }
        return idMap;
    }

    /**
     * Items always start unread; insertOrThrow fails the call with SQLException instead of quietly
     * skipping the row.
     */
    public static synchronized void insertItem(ReaderItem item) {
        ContentValues cv = new ContentValues();

        cv.put("title", item.title);
        cv.put("item_id", item.itemId);
        cv.put("from_uri", item.fromUri);
        cv.put("icon_url", item.iconUrl);
        cv.put("info", item.info);
        cv.put("brief", item.brief);
        cv.put("creator", item.creator);
        cv.put("item_updated", Long.valueOf(item.itemUpdated));
        cv.put("section_id", item.sectionId);
        cv.put("info_type", item.infoType);
        cv.put("old_section_id", item.oldSectionId);
        cv.put("top_news", item.topNews);
        cv.put("has_read", Integer.valueOf(0));
        ReaderDao.insertRow("reader_item", cv);
    }

    /**
     * IconLoadTask passes an empty path here when the stored file no longer decodes.
     */
    public static void setItemIconPath(String sectionId, int itemId, String path) {
        ContentValues cv = new ContentValues();

        cv.put("icon_path", path);
        ReaderDao.updateRows("reader_item", cv, "section_id=? and item_id=" + itemId,
                new String[]{sectionId});
    }

    /**
     * Marks the item read in this section only; the same item_id under another section is
     * unaffected.
     */
    public static void markItemRead(int itemId, String sectionId) {
        ContentValues cv = new ContentValues();
        cv.put("has_read", 1);
        ReaderDao.updateRows("reader_item", cv, " item_id="
                + itemId + " and section_id=?", new String[]{sectionId});
    }

    /**
     * Applies caller-built values to one item of the section; the caller decides which columns
     * change.
     */
    public static void updateItem(int itemId, String sectionId, ContentValues cv) {
        ReaderDao.updateRows("reader_item", cv, " item_id="
                + itemId + " and section_id=?", new String[]{sectionId});
    }

    /**
     * Returns the highest position across every language; insertSection and activateSection add
     * one to it.
     */
    private static synchronized int getMaxPosition() {
        Cursor cur = ReaderDao.queryTable("reader", new String[]{"Max(position)"}, null, null);

        int max = 0;
        if (cur.moveToFirst()) {
            max = cur.getInt(cur.getColumnIndex("Max(position)"));
        }
        cur.close();
        return max;
    }

    /**
     * where is passed unbound, so callers must build the complete clause; the number of deleted
     * rows is returned.
     */
    public static int deleteItemsWhere(String table, String where) {
        return ReaderDao.deleteRows(table, where);
    }

    public static void execRawSql(String sql) {
        ReaderConfig.getDatabase().execSQL(sql);
    }

    /**
     * Package-visible form with no bound arguments, so where must be complete SQL.
     */
    static void updateRows(String table, ContentValues values, String where) {
        ReaderConfig.getDatabase().update(table, values, where, null);
    }

    private static void updateRows(String table, ContentValues values, String where, String[] whereArgs) {
        ReaderConfig.getDatabase().update(table, values, where, whereArgs);
    }

    private static void insertRow(String table, ContentValues values) {
        ReaderConfig.getDatabase().insertOrThrow(table, null, values);
    }

    private static int deleteRows(String table, String where) {
        return ReaderConfig.getDatabase().delete(table, where, null);
    }

    private static int deleteRows(String table, String where, String[] whereArgs) {
        return ReaderConfig.getDatabase().delete(table, where, whereArgs);
    }

    private static Cursor queryTable(String table, String[] columns, String where, String[] whereArgs, String order) {
        return ReaderConfig.getDatabase().query(table, columns, where, whereArgs, null, null, order);
    }

    /**
     * Package-visible form with no bound arguments; ReaderUtils.countUnread uses it.
     */
    static Cursor queryTable(String table, String[] columns, String where, String order) {
        return ReaderDao.queryTableOrdered(table, columns, where, null, order);
    }

    /**
     * groupBy allows aggregates per group, as getMaxItemIds does per section_id.
     */
    private static Cursor queryTableOrdered(String table, String[] columns,
            String where, String groupBy, String order) {
        return ReaderConfig.getDatabase().query(table, columns, where, null, groupBy, null, order);
    }
}
