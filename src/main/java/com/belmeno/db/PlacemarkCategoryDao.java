/*
 * Reads categories and placemarks from the app's SQLite database and turns each row into a
 * CatOrPlace, or a SearchCatOrPlace for search rows. Two builders, createCategoryQuery and
 * createPlacemarkQuery, produce SELECT text with a fixed column order, and the parse methods read
 * each cursor by those same positions. Each fetch method gets the database from DBConnection, runs
 * rawQuery, walks the cursor, closes it in a finally block and appends results to a list the
 * caller owns. Some methods walk the category tree recursively to find checkbox or descendant
 * categories. FetchCompleteData builds the shared search list in CommonStateParams once, under a
 * lock, and then re-enables the search controls on the main thread.
 */
package com.belmeno.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.belmeno.CatOrPlace;
import com.belmeno.ListingActivity;
import com.belmeno.SearchCatOrPlace;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.common.KMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static except fetchParentCategoryData, which needs an instance to call.
 */
public class PlacemarkCategoryDao {
    private final static String COLUMN_PLACEMARK_orderby = "placemark.Name";
    /**
     * Positions in COLUMN_PLACEMARK_ARRAY. Because createPlacemarkQuery selects the columns in
     * this order, they are also the cursor column indexes that parseCursorToGetPlacemark and
     * parseCursorToGetSearchCategory read. Adding or moving a column means keeping the array,
     * these constants and the builder in step.
     */
    private final static int PLACEMARK_ID = 0;
    private final static int PLACEMARK_Name = 1;
    private final static int PLACEMARK_Icon = 2;
    private final static int PLACEMARK_kind = 3;
    private final static int PLACEMARK_Description = 4;
    private final static int PLACEMARK_KML = 5;
    private final static int PLACEMARK_Options = 6;
    private final static int PLACEMARK_Contact_Phone = 7;
    private final static int PLACEMARK_Contact_Email = 8;
    private final static int PLACEMARK_Appmapvisible = 9;
    private final static int PLACEMARK_RestoMenuUrl = 10;
    private final static int PLACEMARK_Appmapitinerary = 11;
    private final static int PLACEMARK_CITY = 12;
    private final static int PLACEMARK_CATEGORY_ID = 13;
    private final static int PLACEMARK_DOD = 14;
    private final static int PLACEMARK_PLAPPVISIBILITY = 15;
    private final static int PLACEMARK_BANNER = 16;
    private final static int PLACEMARK_BOOKING_URL = 17;
    private final static int PLACEMARK_ANNUAL_CLOSE_DATE = 18;
    private final static int PLACEMARK_DAILY_HOUR_BUSINESS = 19;
    private final static int PLACEMARK_LOCAL_SALE_URL = 20;
    private final static int PLACEMARK_LOCAL_SALE_DISTANCE = 21;
    private final static int PLACEMARK_PARENT_Name = 22;
    private final static int PLACEMARK_PARENT_Icon = 23;
    private final static int PLACEMARK_PARENT_Background = 24;
    private final static int PLACEMARK_PARENT_Description = 25;
    private final static int PLACEMARK_SPECIAL_KML_URI = 26;
    private final static String COLUMN_CATEGORY_orderby = "c1.Name";
    /**
     * Positions in COLUMN_CATEGORY_ARRAY and, through createCategoryQuery's select order, the
     * cursor indexes read by parseCursorToGetCategory and by the category branch of
     * parseCursorToGetSearchCategory.
     */
    private final static int CATEGORY_ID = 0;
    private final static int CATEGORY_Name = 1;
    private final static int CATEGORY_Icon = 2;
    private final static int CATEGORY_kind = 3;
    private final static int CATEGORY_Description = 4;
    private final static int CATEGORY_KML = 5;
    private final static int CATEGORY_Options = 6;
    private final static int CATEGORY_ShowInSearchResult = 7;
    private final static int CATEGORY_OWNER_ID = 8;
    private final static int CATEGORY_Background = 9;
    private final static int CATEGORY_PARENT_Name = 10;
    private final static int CATEGORY_PARENT_Icon = 11;
    private final static int CATEGORY_PARENT_Background = 12;
    private final static int CATEGORY_PARENT_Description = 13;
    private final static int CATEGORY_OPTIONS = 14;
    private final static int CATEGORY_PARENT_OPTIONS = 15;
    private static final String WEATHER_TYPE = "634536389404764632";
    /**
     * c1 is the category being listed and c2 is the row its Owner_ID points at, so the owner
     * aliases carry the parent category's values. Description and Background are filled from
     * c1.Name and c1.Icon, and the parent's background and description come from c2.Icon and
     * c2.Name.
     */
    private final static String[] COLUMN_CATEGORY_ARRAY = {"c1.ID as ID",
            "c1.Name as Name", "c1.Icon as Icon", "c1.kind as kind",
            "c1.Name as Description", "c1.KML as KML", "c1.Options as Options",
            "c1.ShowInSearchResult as ShowInSearchResult", "c1.Owner_ID as Owner_ID", "c1.Icon as Background",
            "c2.Name as ownerName", "c2.Icon as ownerIcon", "c2.Icon as ownerBackground",
            "c2.Name as ownerDescription", "c1.Options as Options", "c2.Options as ownerOptions"};
    /**
     * The Icon, kind and owner columns come from the placemark's own category row, not from a
     * parent of that category, so a placemark's fallback owner is the category it belongs to.
     */
    private final static String[] COLUMN_PLACEMARK_ARRAY = {"placemark.ID as ID",
            "placemark.Name as Name", "category.Icon as Icon",
            "category.kind as kind", "placemark.Description as Description",
            "placemark.KML as KML", "placemark.Options as Options",
            "placemark.Contact_Phone as Contact_Phone",
            "placemark.Contact_Email as Contact_Email",
            "placemark.Contact_Email as Contact_Email1", "placemark.RestoMenuUrl as RestoMenuUrl",
            "placemark.Appmapitinerary as AppmapitineraryBackground", "city.Name as City", "placemark.Category_id as Category_id",
            "placemark.DoD as DoD", "placemark.PlAppVisibility1 as PlAppVisibility1",
            "placemark.Banner as Banner", "placemark.BookingUrl as BookingUrl", "placemark.AnnualCloseDate as AnnualCloseDate",
            "placemark.DailyHourBusiness as DailyHourBusiness", "placemark.LocalSaleUrl as LocalSaleUrl", "placemark.LocalSaleDistance as LocalSaleDistance"
            , "category.Name as ownerName", "category.Icon as ownerIcon", "category.Icon as ownerBackground",
            "category.Name as ownerDescription", "placemark.SpecialKmlUri as SpecialKmlUri"};
    /**
     * Static lock shared by every caller of FetchCompleteData, so only one thread can build
     * CommonStateParams.searchList at a time.
     */
    private static Object mutex = new Object();

    /**
     * Appends every placemark that passes the base filters of createPlacemarkQuery and also has a
     * Banner and Usedinsmartphone equal to '1'. Rows come in placemark name order, and each item
     * builds its owner from its own row.
     */
    public static void fetchBannersData(List<CatOrPlace> itemList, Activity ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        CatOrPlace item = null;
        Cursor cursor = null;
        cursor = dbObj.rawQuery(
                createPlacemarkQuery(" Banner is not null and Usedinsmartphone = '1' ", false),
                null);
        try {
            // moveToFirst returns false on an empty result, so nothing is appended and the list is
            // left as it was.
            if (cursor.moveToFirst()) {
                do {
                    item = parseCursorToGetPlacemark(cursor, null);
                    itemList.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when parsing a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public static void fetchBookmarkData(List<CatOrPlace> itemList, Activity ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        CatOrPlace item = null;
        Cursor cursor = null;
        // The bookmark ids are pasted into the IN list as they are, so the string must be a
        // comma-separated list of placemark ids.
        String placemarkIds = BookmarkDAO.getAllPlacemarksAsString();
        cursor = dbObj
                .rawQuery(
                        createPlacemarkQuery(" category.Usedinsmartphone=1 and placemark.ID in (" + placemarkIds + ")",
                                true), null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    item = parseCursorToGetPlacemark(cursor, null);
                    itemList.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Appends the children of parentid in a fixed order: sorted child categories first, then
     * sorted placemarks of that category, then one held-back category last. For example, child
     * categories B and A, placemark P and the held-back category X give [A, B, P, X] when the
     * comparator orders by name.
     */
    public static void fetchCategoryData(String parentid, CatOrPlace owner, List<CatOrPlace> itemList, Activity ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        // Asks for the database a second time when the first call returns null. If both calls
        // return null, nothing is appended and owner.loaded is left alone.
        if (dbObj == null) {
            dbObj = DBConnection.getDatabaseInstance(ctx);
        }
        if (dbObj != null) {
            Cursor cursor = null;
            // this category is always listed last
            CatOrPlace trailingItem = null;
            CatOrPlace item = null;
            cursor = dbObj
                    .rawQuery(createCategoryQuery("c1.Owner_ID=" + parentid),
                            null);
            List<CatOrPlace> categorList = new ArrayList<CatOrPlace>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        item = parseCursorToGetCategory(cursor, owner);
                        // The held-back category is matched by its exact id, ignoring case, and is
                        // kept out of the sort so it can be appended after everything else.
                        if (item.Id.equalsIgnoreCase("1353687397354")) {
                            trailingItem = item;
                        } else {
                            categorList.add(item);
                        }

                    } while (cursor.moveToNext());
                    // owner.loaded is set only when at least one row was read. An empty category
                    // leaves the flag unchanged.
                    if (owner != null) {
                        owner.loaded = true;
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Categories and placemarks are sorted in separate lists so that every category comes
            // before every placemark, whatever the comparator decides between the two kinds.
            CatOrPlace.CatOrPlaceComparator catorPlaceComparator = new CatOrPlace.CatOrPlaceComparator();
            Collections.sort(categorList, catorPlaceComparator);
            itemList.addAll(categorList);

            // For parentid "0" the placemark query is skipped, so the top level lists only
            // categories plus the held-back one.
            if (!parentid.equals("0")) {
                cursor = dbObj
                        .rawQuery(createPlacemarkQuery("Category_id="
                                        + parentid,
                                true), null);
                List<CatOrPlace> placemarkList = new ArrayList<CatOrPlace>();
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            placemarkList
                                    .add(parseCursorToGetPlacemark(cursor, owner));
                        } while (cursor.moveToNext());
                        if (owner != null) {
                            owner.loaded = true;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                Collections.sort(placemarkList, catorPlaceComparator);
                itemList.addAll(placemarkList);
            }
            if (trailingItem != null)
                itemList.add(trailingItem);
        }
    }

    /**
     * Returns true when parentid has at least one child category that passes createCategoryQuery's
     * filters. A child with Usedinsmartphone other than 1 is not counted, and because of the join
     * with the owner row, a parentid with no category row of its own always gives false.
     */
    public static boolean checkCategoryData(String parentid, Activity context) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(context);
        Cursor cursor = null;
        boolean ret = false;
        cursor = dbObj
                .rawQuery(createCategoryQuery("c1.Owner_ID=" + parentid), null);
        try {
            if (cursor.moveToFirst()) {
                ret = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns the category whose ID equals id, with its owner built from the joined parent
     * columns. It returns null when no row matches, for example when the category is filtered out
     * by Usedinsmartphone.
     */
    public CatOrPlace fetchParentCategoryData(String id, Activity context) {

        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(context);
        Cursor cursor = null;

        CatOrPlace item = null;

        cursor = dbObj.rawQuery(createCategoryQuery("c1.id=" + id), null);

        try {
            if (cursor.moveToFirst()) {
                item = parseCursorToGetCategory(cursor, null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    public static void FetchCompleteData(Activity ctx) {
        // The emptiness check sits inside the lock. A second thread waits for the first one to
        // finish and then returns early, because searchList is already filled.
        synchronized (mutex) {
            if (CommonStateParams.searchList != null
                    && !CommonStateParams.searchList.isEmpty()) {
                return;
            }
            // Categories with ShowInSearchResult=1 are read and sorted first. Then the placemarks
            // of categories that are shown in search and used on the smartphone are read and
            // sorted. The published list holds all categories followed by all placemarks.
            ArrayList<CatOrPlace> arrList = new ArrayList<CatOrPlace>();
            ArrayList<CatOrPlace> arrListCategory = new ArrayList<CatOrPlace>();
            SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
            Cursor cursor = null;
            cursor = dbObj.rawQuery(
                    createCategoryQuery(" c1.ShowInSearchResult=1 "), null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        arrListCategory
                                .add(parseCursorToGetCategory(cursor, null));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            CatOrPlace.CatOrPlaceComparator catorPlaceComparator = new CatOrPlace.CatOrPlaceComparator();
            Collections.sort(arrListCategory, catorPlaceComparator);
            dbObj = DBConnection.getDatabaseInstance(ctx);
            cursor = dbObj
                    .rawQuery(
                            createPlacemarkQuery(
                                    " category.ShowInSearchResult = 1 and category.Usedinsmartphone=1",
                                    true), null);
            ArrayList<CatOrPlace> arrListPlacemark = new ArrayList<CatOrPlace>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        arrListPlacemark
                                .add(parseCursorToGetPlacemark(cursor, null));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            CatOrPlace.CatOrPlaceComparator catorPlaceComparator1 = new CatOrPlace.CatOrPlaceComparator();
            // An exception thrown by the comparator is ignored, so the placemarks are still
            // published even if sorting fails.
            try {
                Collections.sort(arrListPlacemark, catorPlaceComparator1);
            } catch (Exception e) {

            }
            arrList.addAll(arrListCategory);
            arrList.addAll(arrListPlacemark);
            // searchList is assigned before the UI is re-enabled, so the search field only becomes
            // usable once the data is in place.
            CommonStateParams.searchList = arrList;
            try {

                // Android views must be changed on the main thread, so the menu alpha and the
                // search field's enabled state are set through a Handler on the main looper. Any
                // exception from that update, such as a static view that is still null, is
                // swallowed.
                Handler refresh = new Handler(Looper.getMainLooper());
                refresh.post(new Runnable() {
                    public void run() {
                        try {
                            ListingActivity.myMenu.setAlpha(255.0F);
                            ListingActivity.et_search.setEnabled(true);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {

            }

            try {
                // System.gc is only a request; the runtime may ignore it.
                System.gc();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Builds the same category-then-placemark list as FetchCompleteData, but it does not lock,
     * leaves CommonStateParams and the UI alone, and returns the list. Its placemark query keeps
     * only the Usedinsmartphone condition, so placemarks of categories hidden from search are
     * included too.
     */
    public static ArrayList<CatOrPlace> FetchCompleteDataForTest(Activity ctx) {
        ArrayList<CatOrPlace> arrList = new ArrayList<CatOrPlace>();
        ArrayList<CatOrPlace> arrListCategory = new ArrayList<CatOrPlace>();
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = null;
        cursor = dbObj.rawQuery(createCategoryQuery(" c1.ShowInSearchResult=1 "), null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    arrListCategory.add(parseCursorToGetCategory(cursor, null));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        CatOrPlace.CatOrPlaceComparator catorPlaceComparator = new CatOrPlace.CatOrPlaceComparator();
        Collections.sort(arrListCategory, catorPlaceComparator);
        dbObj = DBConnection.getDatabaseInstance(ctx);
        cursor = dbObj
                .rawQuery(
                        createPlacemarkQuery(
                                " category.Usedinsmartphone=1",
                                true), null);
        ArrayList<CatOrPlace> arrListPlacemark = new ArrayList<CatOrPlace>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    arrListPlacemark
                            .add(parseCursorToGetPlacemark(cursor, null));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(arrListPlacemark, catorPlaceComparator);
        arrList.addAll(arrListCategory);
        arrList.addAll(arrListPlacemark);
        return arrList;
    }


    /**
     * Depth-first walk that appends the id of each checkbox child category of ownerId and then,
     * right after it, that child's own checkbox descendants. For example, owner 1 with children 2
     * and 3, where 2 has child 4, gives [2, 4, 3].
     */
    public static void fetchChildCheckboxesOfParent(String ownerId, List<String> listIds, Activity ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        // A child counts only if its Kind contains both "plcb" and "checkbox" and Usedinsmartphone
        // is not 0. The walk descends only through categories that count, so checkbox categories
        // below a non-checkbox child are not reached.
        String sql = "select p.ID from (select ID,Owner_ID from category where Kind like '%plcb%' and Kind like '%checkbox%' and Usedinsmartphone<>0) p where p.Owner_ID =" + ownerId;
        Cursor cursor = dbObj.rawQuery(sql,
                null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    listIds.add(cursor.getString(0));
                    // The recursion stops only at a category with no qualifying children. The
                    // current cursor stays open while the deeper levels run, so one cursor is open
                    // per level.
                    fetchChildCheckboxesOfParent(cursor.getString(0), listIds, ctx);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes no parent id: it appends the ID of every category whose Kind contains "plcb",
     * "checkbox" and "permanent" and whose Usedinsmartphone is not 0, in whatever order the query
     * returns them.
     */
    public static void fetchPermanentChildCheckboxesOfParent(List<String> listIds, Activity ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        String sql = "select p.ID from (select ID,Owner_ID from category where Kind like '%plcb%' and Kind like '%checkbox%'and Kind like '%permanent%'  and Usedinsmartphone<>0) p";
        Cursor cursor = dbObj.rawQuery(sql,
                null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    listIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the placemarks whose category is in the comma-separated list returned by
     * CheckboxDAO.getAllCheckboxsAsString. They come in placemark name order, and each one's owner
     * is built from its own row.
     */
    public static void fetchAllCheckboxPlacemarkData(List<CatOrPlace> list, Activity ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = dbObj
                .rawQuery(
                        createPlacemarkQuery(" category.Usedinsmartphone=1 and placemark.Category_id in (" + CheckboxDAO.getAllCheckboxsAsString() + " )",
                                true), null);
        CatOrPlace item = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    item = parseCursorToGetPlacemark(cursor, null);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Breadth-first walk of the category tree with no Usedinsmartphone filter. Each call reads one
     * whole level, adds every child id and its owner id to set, and recurses with that level's
     * ids. For example, root 7 with children 10 and 11, where 10 has child 20, gives {7, 10, 11}
     * from the root, then 20 from "10,11", then no rows from "20", where the walk stops.
     */
    private static void fetchOnlyChilds(HashSet<String> set, Activity ctx, String ids, boolean root) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        String qry = "select id,owner_id from category where owner_id in (" + ids + ")";
        // Only the first call gets a single id, so it is compared with = instead of IN.
        if (root) {
            qry = "select id,owner_id from category where owner_id =" + ids;
        }
        Cursor cursor = dbObj.rawQuery(qry, null);
        StringBuffer next_ids = new StringBuffer();
        // Each id after the first is added after a comma. For example, children 5 and 9 produce
        // "5,9". (A "-1" seed would bring back the root, whose owner is -1, at every level.)
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String ownerId = cursor.getString(1);
                    set.add(id);
                    // Adding the owner id too is harmless because the set drops duplicates; every
                    // owner id is already there as the seed or as a child from the level before.
                    set.add(ownerId);
                    if (next_ids.length() > 0)
                        next_ids.append(",");
                    next_ids.append(id);
                } while (cursor.moveToNext());
                // The recursive call is made only when the level returned rows, and an empty level
                // is what ends the walk.
                fetchOnlyChilds(set, ctx, next_ids.toString(), false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends every placemark in the owner's category or in any category below it, keeping only
     * those whose category is shown in search and used on the smartphone. A null owner starts from
     * "-1", the owner id of the top-level categories.
     */
    public static void fetchAllPlacemarkData(List<CatOrPlace> list, CatOrPlace owner, Activity ctx) {
        String id = null;
        if (owner == null) {
            id = "-1";
        } else {
            id = owner.Id;
        }
        HashSet<String> set = new HashSet<String>();
        set.add(id);
        fetchOnlyChilds(set, ctx, id, true);
        // now set will have all ids so iterate and make list as string ids
        Iterator<String> iterator = set.iterator();
        StringBuffer ids = new StringBuffer();
        // Starting the list with "-1" means the IN list is never empty and each later id can
        // simply be preceded by a comma. For example, the set {7, 10} gives "-1,7,10", though the
        // order of the set's ids is not fixed.
        ids.append("-1");
        while (iterator.hasNext()) {
            ids.append(",");
            ids.append(iterator.next());
        }
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = dbObj
                .rawQuery(
                        createPlacemarkQuery(
                                " category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.Category_id in (" + ids + ")",
                                true), null);
        CatOrPlace item = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    // When owner is not null, every placemark gets that same owner object, even a
                    // placemark found several levels deeper; with a null owner, each item builds
                    // its owner from its row.
                    item = parseCursorToGetPlacemark(cursor, owner);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the placemarks directly in the owner's category through fetchAllplacemarks. Then,
     * for each child category, it calls fetchAllPlacemarkData, which gathers that child's whole
     * subtree. Each child is parsed with the given owner as its owner.
     */
    public static void fetchAllPlacemarkData_old(List<CatOrPlace> list, CatOrPlace owner, Activity ctx) {
        String id = null;
        if (owner == null) {
            id = "-1";
        } else {
            id = owner.Id;
        }
        fetchAllplacemarks(list, owner, ctx);
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = dbObj
                .rawQuery(createCategoryQuery(" c1.Owner_ID=" + id), null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    fetchAllPlacemarkData(list, parseCursorToGetCategory(
                            cursor, owner), ctx);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Appends only the placemarks whose category is a direct child of the owner. Placemarks
     * attached to the owner itself, or to deeper levels, are not included.
     */
    public static void fetchAllPlacemarkData1(List<CatOrPlace> list, CatOrPlace owner, Activity ctx) {
        String id = null;
        if (owner == null) {
            id = "-1";
        } else {
            id = owner.Id;
        }

        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = dbObj
                .rawQuery(
                        createPlacemarkQuery(
                                " category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.Category_id in (select " + COLUMN_CATEGORY_ARRAY[CATEGORY_ID] +
                                        " from  category c1, category c2  where c1.Usedinsmartphone=1  and c1.Owner_ID=c2.ID and c1.Owner_ID=" + id + "  order by c1.Name)",
                                true), null);
        CatOrPlace item = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    item = parseCursorToGetPlacemark(cursor, owner);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends every placemark that has a local sale URL and non-zero visibility. It selects the
     * columns of createPlacemarkQuery, which parseCursorToGetPlacemark reads by position.
     */
    public static void fetchAllSaleData(List<CatOrPlace> list, Context ctx) {
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = dbObj
                .rawQuery(createPlacemarkQuery(" placemark.LocalSaleUrl NOT NULL " +
                        " and placemark.PlAppVisibility1<>0 ", false), null);
        CatOrPlace item = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    // owner is null, so each sale item's owner is built from the category columns
                    // of its own row.
                    item = parseCursorToGetPlacemark(cursor, null);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Appends the placemarks whose Category_id equals the owner's id, or "-1" when owner is null,
     * keeping only those whose category is shown in search and used on the smartphone. Child
     * categories are not visited.
     */
    private static void fetchAllplacemarks(List<CatOrPlace> list, CatOrPlace owner, Activity ctx) {
        String id = null;
        if (owner == null) {
            id = "-1";
        } else {
            id = owner.Id;
        }
        SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
        Cursor cursor = dbObj
                .rawQuery(
                        createPlacemarkQuery(
                                " category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.Category_id =" + id,
                                true), null);
        CatOrPlace item = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    item = parseCursorToGetPlacemark(cursor, owner);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the placemark SELECT in COLUMN_PLACEMARK_ARRAY order over placemark, city and
     * category, which are joined by the placemark's Category_id and City. The result is ordered by
     * placemark name. residentCheck does not change the text produced.
     */
    public static String createPlacemarkQuery(String where, boolean residentCheck) {
        // Build Query StringBuffer
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("SELECT ");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_ID]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Name]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Icon]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_kind]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Description]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_KML]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Options]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Contact_Phone]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Contact_Email]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Appmapvisible]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_RestoMenuUrl]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_Appmapitinerary]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_CITY]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_CATEGORY_ID]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_DOD]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_PLAPPVISIBILITY]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_BANNER]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_BOOKING_URL]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_ANNUAL_CLOSE_DATE]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_DAILY_HOUR_BUSINESS]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_LOCAL_SALE_URL]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_LOCAL_SALE_DISTANCE]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Name]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Icon]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Background]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Description]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_SPECIAL_KML_URI]);

        // These base conditions apply to every placemark query. Placemarks with PlAppVisibility1
        // equal to 0, with no matching city row, or with a Description containing "ftp:" are never
        // returned.
        sbQuery.append(" FROM  placemark,city,category  where  placemark.Category_id = category.ID" +
                "  and placemark.PlAppVisibility1<>0 " +
                "and city.id=placemark.City " +
                "and (Description IS NULL OR Description not like '%ftp:%')");
        // An empty where adds nothing. Otherwise it is joined with " and ", so "Category_id=5"
        // gives "... and Category_id=5 order by placemark.Name". The caller must pass a complete
        // SQL condition, because the text is inserted as it is.
        if (!CommonUtil.isEmptyString(where)) {
            sbQuery.append(" and ");
            sbQuery.append(where);
        }
        sbQuery.append(" order by ");
        sbQuery.append(COLUMN_PLACEMARK_orderby);

        return sbQuery.toString();
    }


    /**
     * Turns one row of a createPlacemarkQuery cursor into a placemark item. The cursor must
     * already be positioned on a row and use that column order.
     */
    public static CatOrPlace parseCursorToGetPlacemark(Cursor cursor, CatOrPlace owner) {
        CatOrPlace item = new CatOrPlace();
        item.splitName(cursor.getString(PLACEMARK_Name));
        // dod is read before the KML because KMLParser.runParse takes it as its second argument.
        item.dod = cursor.getString(PLACEMARK_DOD);
        item.kmlBean = KMLParser.runParse(cursor.getString(PLACEMARK_KML), item.dod);
        // appMapVisible is derived from the parsed KML value, not from a column: is = 0.5 gives
        // true and is = 0.1 gives false.
        item.appMapVisible = item.kmlBean.is > .1 ? true : false;
        // The null check comes first so the later toString and numeric comparison never run on a
        // null. For example, ls = 0.05 sets lsNotPresent, and ls = 2.0 leaves it as it was.
        if ((item.kmlBean.ls == null) || CommonUtil.isEmptyString(item.kmlBean.ls.toString()) || (item.kmlBean.ls <= .1)) {
            item.lsNotPresent = true;
        }
        item.splitDescription(cursor.getString(PLACEMARK_Description));
        item.Type = cursor.getString(PLACEMARK_kind);
        item.isPlacemark = true;
        item.IsInSearch = true;
        item.Icon = cursor
                .getString(PLACEMARK_Icon);
        item.Id = cursor.getString((PLACEMARK_ID));
        item.ownerId = cursor.getString(PLACEMARK_CATEGORY_ID);
        // The Appmapitinerary column must not be NULL here, because equals is called on it; only
        // the exact string "1" gives true.
        item.appMapItinerary = cursor.getString(PLACEMARK_Appmapitinerary).equals("1") ? true : false;
        item.Contact_email = cursor.getString(PLACEMARK_Contact_Email);
        item.Contact_phone = cursor.getString(PLACEMARK_Contact_Phone);
        item.splitMenuUrl(cursor.getString(PLACEMARK_RestoMenuUrl));
        item.Banner = cursor.getString(PLACEMARK_BANNER);
        item.splitCity(cursor.getString(PLACEMARK_CITY));
        item.Options = cursor.getString(PLACEMARK_Options);
        item.splitBookingUrl(cursor.getString(PLACEMARK_BOOKING_URL));
        item.annualclosedate = cursor.getString(PLACEMARK_ANNUAL_CLOSE_DATE);
        item.dailyHourBusiness = cursor.getString(PLACEMARK_DAILY_HOUR_BUSINESS);
        item.localSaleUrl = cursor.getString(PLACEMARK_LOCAL_SALE_URL);
        item.localSaleDistance = cursor.getString(PLACEMARK_LOCAL_SALE_DISTANCE);

        item.specialKmUri = cursor.getString(PLACEMARK_SPECIAL_KML_URI);
        // A given owner is shared as it is. Otherwise a new owner is built from the category's id,
        // name, description, icon and background columns of the row, with false as the last
        // argument.
        if (owner != null) {
            item.owner = owner;
        } else {
            item.owner = new CatOrPlace(item.ownerId,
                    cursor.getString(PLACEMARK_PARENT_Name),
                    cursor.getString(PLACEMARK_PARENT_Description),
                    cursor.getString(PLACEMARK_PARENT_Icon),
                    cursor.getString(PLACEMARK_PARENT_Background), false);
        }
        // Icons that are empty, "{}" or "{null}" fall back to the owner's icon, so this must run
        // after item.owner is set.
        if (CommonUtil.isEmptyString(item.Icon) || item.Icon.equals("{}") || item.Icon.equals("{null}")) {
            item.Icon = item.owner.Icon;
        }
        return item;
    }

    /**
     * Builds the category SELECT in COLUMN_CATEGORY_ARRAY order, ordered by c1.Name. An empty
     * where leaves only the base conditions; any other where is appended after " and " exactly as
     * given.
     */
    public static String createCategoryQuery(String where) {
        // Build Query StringBuffer
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("SELECT ");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_ID]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_Name]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_Icon]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_kind]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_Description]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_KML]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_Options]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_ShowInSearchResult]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_OWNER_ID]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_Background]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Name]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Icon]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Background]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Description]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_OPTIONS]);
        sbQuery.append(",");
        sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_OPTIONS]);
        // The self-join pairs each category c1 with its owner row c2. A category whose Owner_ID
        // matches no category row is left out, and only c1 must have Usedinsmartphone=1.
        sbQuery.append(" FROM category c1, category c2");
        sbQuery.append(" where c1.Usedinsmartphone=1 ");
        sbQuery.append(" and ");
        sbQuery.append("c1.Owner_ID=c2.ID ");
        if (!CommonUtil.isEmptyString(where)) {
            sbQuery.append(" and ");
            sbQuery.append(where);
        }
        sbQuery.append(" order by ");
        sbQuery.append(COLUMN_CATEGORY_orderby);

        return sbQuery.toString();
    }

    /**
     * Turns one row of a createCategoryQuery cursor into a category item. The cursor must be
     * positioned on a row and use that column order.
     */
    public static CatOrPlace parseCursorToGetCategory(Cursor cursor, CatOrPlace owner) {
        CatOrPlace item = new CatOrPlace();
        item.splitName(cursor.getString(CATEGORY_Name));
        // Position 4 is aliased from c1.Name, so the description is split from the category's
        // name.
        item.splitDescription(cursor.getString(CATEGORY_Description));
        item.Type = cursor.getString(CATEGORY_kind);
        item.isPlacemark = false;
        item.ownerId = cursor.getString(CATEGORY_OWNER_ID);
        // Only the exact string "1" counts as shown in search, and a NULL in that column would
        // fail on equals.
        item.IsInSearch = cursor.getString(CATEGORY_ShowInSearchResult).equals("1") ? true : false;

        item.Icon = cursor.getString(CATEGORY_Icon);
        item.Id = cursor.getString(CATEGORY_ID);
        item.background = cursor.getString(CATEGORY_Background);
        // The literal comes first, so a NULL Options column gives false instead of throwing; only
        // the exact value "weather" marks a weather category.
        item.WEATHER_CATEGORY = "weather".equals(cursor.getString(CATEGORY_OPTIONS));

        if (owner != null) {
            item.owner = owner;
        } else {
            item.owner = new CatOrPlace(item.ownerId,
                    cursor.getString(CATEGORY_PARENT_Name),
                    cursor.getString(CATEGORY_PARENT_Description),
                    cursor.getString(CATEGORY_PARENT_Icon),
                    cursor.getString(CATEGORY_PARENT_Background), false);
        }
        // Unlike placemarks, only an empty icon falls back to the owner's icon here; "{}" and
        // "{null}" are kept as they are.
        if (CommonUtil.isEmptyString(item.Icon)) {
            item.Icon = item.owner.Icon;
        }
        return item;
    }

    /**
     * isPlacemark must match the builder that made the cursor: true expects createPlacemarkQuery's
     * column order and false expects createCategoryQuery's. The category branch fills only the
     * name, id and icon.
     */
    public static SearchCatOrPlace parseCursorToGetSearchCategory(Cursor cursor, boolean isPlacemark) {
        SearchCatOrPlace item = new SearchCatOrPlace();
        if (isPlacemark) {
            item.splitName(cursor.getString(PLACEMARK_Name));
            item.isPlacemark = isPlacemark;
            item.Id = cursor.getString(PLACEMARK_ID);
            item.dod = cursor.getString(PLACEMARK_DOD);
            item.kmlbean = KMLParser.runParse(cursor.getString(PLACEMARK_KML), item.dod);
            item.type = cursor.getString(PLACEMARK_kind);
            item.icon = cursor.getString(PLACEMARK_Icon);
            item.Id = cursor.getString(PLACEMARK_ID);
            item.owner_id = cursor.getString(PLACEMARK_CATEGORY_ID);
            item.splitCity(cursor.getString(PLACEMARK_CITY));
            item.options = cursor.getString(PLACEMARK_Options);
            item.specailKmlUri = cursor.getString(PLACEMARK_SPECIAL_KML_URI);
            item.splitOwnerName(cursor.getString(PLACEMARK_PARENT_Name));
            // A missing placemark icon is taken straight from the parent icon column of the same
            // row, since this item has no owner object.
            if (CommonUtil.isEmptyString(item.icon) || item.icon.equals("{}") || item.icon.equals("{null}")) {
                item.icon = cursor.getString(PLACEMARK_PARENT_Icon);
            }
        }
        // category search
        else {
            item.splitName(cursor.getString(CATEGORY_Name));
            item.isPlacemark = false;
            item.Id = cursor.getString(CATEGORY_ID);
            item.icon = cursor.getString(CATEGORY_Icon);
            // For categories the fallback reads c2.Icon, the owner category's icon.
            if (CommonUtil.isEmptyString(item.icon) || item.icon.equals("{}") || item.icon.equals("{null}")) {
                item.icon = cursor.getString(CATEGORY_PARENT_Icon);
            }
        }
        return item;
    }

    /**
     * Both arguments are comma-separated id lists, and an empty string skips that query. The
     * result holds the matching search-visible categories in name order, followed by the matching
     * placemarks in name order.
     */
    public static List<CatOrPlace> findDataById(String categoryid, String placemarksId, Context ctx) {
        List<CatOrPlace> catOrPlaces = new ArrayList<CatOrPlace>();
        Cursor cursor = null;
        if (!"".equals(categoryid)) {
            SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
            // Only categories with ShowInSearchResult=1 are returned, so an id in the list can
            // silently produce no item.
            cursor = dbObj.rawQuery(createCategoryQuery(" c1.ShowInSearchResult=1 and c1.ID in (" + categoryid + ")"), null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        catOrPlaces.add(parseCursorToGetCategory(cursor, null));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (!"".equals(placemarksId)) {
            // Placemarks must also pass the category conditions and createPlacemarkQuery's base
            // filters, so fewer items than ids may come back.
            SQLiteDatabase dbObj = DBConnection.getDatabaseInstance(ctx);
            cursor = dbObj
                    .rawQuery(
                            createPlacemarkQuery(
                                    " category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.ID in (" + placemarksId + ")",
                                    true), null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        catOrPlaces.add(parseCursorToGetPlacemark(cursor, null));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return catOrPlaces;
    }
}
