/*
 * Copies a prebuilt SQLite file from the app assets into the app's database directory when no
 * readable copy exists there, then opens it read-write and turns category and placemark rows into
 * CatOrPlace items. One shared instance lives in CommonStateParams.dbConnection. createDataBase
 * must run before openDataBase, and openDataBase before any fetch method, since every fetch reads
 * myDataBase. Query text comes from createCategoryQuery and createPlacemarkQuery, and the matching
 * parse methods read the result columns back by position. FetchCompleteData fills the shared
 * search list once, under a static lock.
 */
package com.belmeno.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmeno.CatOrPlace;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens the bundled SQLite file read-write and builds the category and placemark lists from it.
 * Every result column is read by position, so each index constant below must match its column's
 * position in the matching column array.
 */
public class DBConnection extends SQLiteOpenHelper {
	
	// for placemark table
	private static final int PLACEMARK_ID = 0;
	/**
	 * Each value serves twice: createPlacemarkQuery uses it to pick the SELECT entry, and
	 * parseCursorToGetPlacemark uses it to read the cursor column. This works because the entries
	 * are appended in exactly this ascending order.
	 */
	private static final int PLACEMARK_Name = 1;
	private static final int PLACEMARK_Icon = 2;
	private static final int PLACEMARK_kind = 3;
	private static final int PLACEMARK_Description = 4;
	private static final int PLACEMARK_KML = 5;
	private static final int PLACEMARK_Options = 6;
	private static final int PLACEMARK_Contact_Phone = 7;
	private static final int PLACEMARK_Contact_Email = 8;
	private static final int PLACEMARK_Appmapvisible = 9;
	private static final int PLACEMARK_RestoMenuUrl = 10;
	private static final int PLACEMARK_Appmapitinerary = 11;
	private static final int PLACEMARK_CITY = 12;
	private static final int PLACEMARK_CATEGORY_ID = 13;
	private static final int PLACEMARK_DOD = 14;
	private static final int PLACEMARK_PLAPPVISIBILITY = 15;
	private static final int PLACEMARK_BANNER  = 16;
	private static final int PLACEMARK_BOOKING_URL =17;
	private static final int PLACEMARK_ANNUAL_CLOSE_DATE = 18;
	private static final int PLACEMARK_DAILY_HOUR_BUSINESS = 19;
	private static final int PLACEMARK_LOCAL_SALE_URL = 20;
	private static final int PLACEMARK_LOCAL_SALE_DISTANCE = 21;
	private static final int PLACEMARK_PARENT_Name = 22;
	private static final int PLACEMARK_PARENT_Icon = 23;
	private static final int PLACEMARK_PARENT_Background = 24;
	private static final int PLACEMARK_PARENT_Description = 25;
	private static final int PLACEMARK_SPECIAL_KML_URI = 26;
	private static final int PLACEMARK__TMP = 27;
	
	// for category table
	private static final int CATEGORY_ID = 0;
	/**
	 * Used the same way by createCategoryQuery and parseCursorToGetCategory. Inserting a column
	 * means renumbering every later constant here and adding the entry at the same position in
	 * COLUMN_CATEGORY_ARRAY.
	 */
	private static final int CATEGORY_Name = 1;
	private static final int CATEGORY_Icon = 2;
	private static final int CATEGORY_kind = 3;
	private static final int CATEGORY_Description = 4;
	private static final int CATEGORY_KML = 5;
	private static final int CATEGORY_Options = 6;
	private static final int CATEGORY_ShowInSearchResult = 7;
	private static final int CATEGORY_OWNER_ID = 8;
	private static final int CATEGORY_Background = 9;
	private static final int CATEGORY_PARENT_Name = 10;
	private static final int CATEGORY_PARENT_Icon = 11;
	private static final int CATEGORY_PARENT_Background = 12;
	private static final int CATEGORY_PARENT_Description = 13;
	private static final int CATEGORY__TMP= 14;

	
	/**
	 * The constructor overwrites this with the directory the platform reports for DB_NAME, plus a
	 * trailing slash. The field is static, so all instances share whichever value was set last.
	 */
	private static String DB_PATH = "/data/data/com.belmeno/databases/";

	/**
	 * Names both the helper's database and the file the asset is copied into. The asset itself is
	 * read under a different name in copyDataBase.
	 */
	private static String DB_NAME = "ourlocaldbBelmeno";
	
	/**
	 * Static, so FetchCompleteData calls on different DBConnection instances still exclude each
	 * other.
	 */
	private static Object mutex=new Object();
	
	
	
	private static final String COLUMN_CATEGORY_orderby = "c1.Name";
	
	/**
	 * c1 is the category being listed and c2 is its owner category, so the owner* aliases carry
	 * the parent's fields.
	 */
	private static final String[] COLUMN_CATEGORY_ARRAY = {
		"c1.ID as ID",
		"c1.Name as Name",
		"c1.Icon as Icon",
		"c1.kind as kind",
		"c1.Description as Description",
		"c1.KML as KML",
		"c1.Options as Options",
		"c1.ShowInSearchResult as ShowInSearchResult",
		"c1.Owner_ID as Owner_ID",
		"c1. Background as Background",
		"c2.Name as ownerName",
		"c2.Icon as ownerIcon",
		"c2.Background as ownerBackground",
		"c2.Description as ownerDescription",
		"c1._tmp as _tmp"
		
	};
	
	private static final String COLUMN_PLACEMARK_orderby ="placemark.Name";
	
	/**
	 * Each placemark row is joined with city for the city name and with category for the owner's
	 * name, icon, background and description.
	 */
	private static final String[] COLUMN_PLACEMARK_ARRAY = {
		"placemark.ID as ID", 	//0
		"placemark.Name as Name", 		//1
		"placemark.Icon as Icon", 		//2
		"placemark.kind as kind", 		//3
		"placemark.Description as Description", //4
		"placemark.KML as KML", 	//5
		"placemark.Options as Options", 	//6
		"placemark.Contact_Phone as Contact_Phone",	//7
		"placemark.Contact_Email as Contact_Email",			//8
		"placemark.Appmapvisible as Appmapvisible", 		//9
		"placemark.RestoMenuUrl as RestoMenuUrl", 		//10
		"placemark.Appmapitinerary as Appmapitinerary", //11
		"city.Name as City", 					//12
		"placemark.Category_id as Category_id", 			//13
		"placemark.DoD as DoD", 					//14
		"placemark.PlAppVisibility as PlAppVisibility",//15
		"placemark.Banner as Banner",   	//16
		"placemark.BookingUrl as BookingUrl", //17
		"placemark.AnnualCloseDate as AnnualCloseDate",//18
		"placemark.DailyHourBusiness as DailyHourBusiness",//19
		"placemark.LocalSaleUrl as LocalSaleUrl", //20
		"placemark.LocalSaleDistance as LocalSaleDistance",//21
		"category.Name as ownerName", //22
		"category.Icon as ownerIcon",//23
		"category.Background as ownerBackground",//24
		"category.Description as ownerDescription",//25
		"placemark.SpecialKmlUri as SpecialKmlUri",//26
		"placemark._tmp as _tmp"
	};

	private final Context myContext;

	/**
	 * Null until openDataBase succeeds; every fetch method dereferences it without a check.
	 */
	private SQLiteDatabase myDataBase;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBConnection(Context context) {

		// Version 1, together with the empty onCreate and onUpgrade, means the helper never builds
		// or migrates a schema. The schema comes entirely from the copied asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// The parent directory of the database path, plus "/", so that DB_PATH + DB_NAME is the
		// full file path used by the copy, the probe and the open.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Does nothing when a shared connection already exists. The new connection is not opened here,
	 * so callers still need openDataBase before fetching.
	 */
	public static void createNewConnection(Context context) {
		if (CommonStateParams.dbConnection == null)
			try {
				CommonStateParams.dbConnection = new DBConnection(context);
				// This will copy over main db file if it not already existing.
				CommonStateParams.dbConnection.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public SQLiteDatabase getConnection(){
		return myDataBase;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// Existence here means the file can be opened read-only; a corrupt file counts as missing
		// and is replaced.
		boolean dbExist = checkDataBaseExists();

		if (!dbExist) {

			
			// Lets the helper create the database file and its directory, so the FileOutputStream
			// in copyDataBase has a place to write. The copy then overwrites the file with the
			// asset bytes.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {

				// A copy failure becomes an Error, not an IOException. The catch in
				// createNewConnection therefore does not handle it, and it propagates to whoever
				// triggered the connection.
				throw new Error("Error copying database");

			}
		}
	}

	/**
	 * Returns true only if SQLite can open the file read-only. A missing or unreadable file throws
	 * SQLiteException, which is swallowed, leaving checkDB null so false is returned. A successful
	 * probe handle is closed at once.
	 */
	private boolean checkDataBaseExists() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {}
		if (checkDB != null)
			checkDB.close(); 
		return checkDB == null ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 */
	private void copyDataBase() throws IOException {

		InputStream myInput = myContext.getAssets().open("belmeno.sqlite");

		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = new FileOutputStream(outFileName);

		// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream. Example: a
		// 2500-byte asset is written as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Needs the file at DB_PATH + DB_NAME to exist already, because the read-write flag alone does
	 * not create it. Call createDataBase first.
	 */
	public void openDataBase() throws SQLException {
		
		// Reuses an open handle, so calling this more than once does not leak connections. The
		// file is opened read-write, as the live boats are written to it.
		if (myDataBase == null || !myDataBase.isOpen()) { // Only open a new instance if no current
			// instance
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
	}

	/**
	 * Closes the handle opened by openDataBase, then lets the helper close any handle it opened
	 * itself through getReadableDatabase.
	 */
	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty because the tables arrive with the copied asset file rather than being created
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
	// fetches all places that have a banner
	public void fetchBannersData(List<CatOrPlace> itemList) {
	
		// Passes false for residentCheck, so resident-only categories are not excluded even when
		// visitor personalization is on. Each item's owner is built from the joined category
		// columns, and results are appended to itemList in placemark name order.
		Cursor cursor = myDataBase.rawQuery(createPlacemarkQuery("category.Usedinsmartphone=1 and Banner is not null",false), null);//Placemarks
	
		if (cursor.moveToFirst()) {
			do {
				CatOrPlace item = parseCursorToGetPlacemark(cursor, null);
				itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
	}
	
	/**
	 * Synchronized on the class, so two threads entering here cannot both create the shared
	 * connection. The database is opened only when this call creates the connection. If the
	 * instance was created elsewhere through createNewConnection, the handle returned stays null
	 * until openDataBase is called.
	 */
	public static synchronized SQLiteDatabase getDatabaseInstance(Context context) {
		if (CommonStateParams.dbConnection == null) {
			createNewConnection(context);
			CommonStateParams.dbConnection.openDataBase();
		}
		return CommonStateParams.dbConnection.myDataBase;
	}
	
	
	public void fetchBookmarkData( List<CatOrPlace> itemList) {

		// The bookmarked IDs are inserted verbatim between the parentheses of the IN list, so the
		// string must already be comma-separated placemark IDs.
		String ids = BookmarkDAO.getAllPlacemarksAsString();

		Cursor cursor = myDataBase.rawQuery(
				createPlacemarkQuery("category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.ID in ("
						+ ids + ")", true), null);// Placemarks
		// Only those in search result

		if (cursor.moveToFirst()) {
			do {
				CatOrPlace item = parseCursorToGetPlacemark(cursor, null);
				itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

	}
	// fetches all categories and placemarks belonging to the specified parent
	public void fetchCategoryData(String parentid, CatOrPlace owner, List<CatOrPlace> itemList) {

		// Child categories of parentid are appended first, then the placemarks filed directly
		// under it, each group in name order. The caller's list therefore shows sub-categories
		// before places.
		Cursor cursor = myDataBase.rawQuery(createCategoryQuery("c1.Owner_ID=" + parentid), null); // Categories
		if (cursor.moveToFirst()) {
			do {
				CatOrPlace item = parseCursorToGetCategory(cursor, owner);

				itemList.add(item);
			} while (cursor.moveToNext());
			// loaded is set only when at least one row came back. An owner with no children in
			// either query stays not loaded.
			if (owner != null)
				owner.loaded = true;
		}
		cursor.close();
		// Reuses the cursor variable; the category cursor was closed just above. This query
		// applies the visitor resident filter.
		cursor = myDataBase.rawQuery(createPlacemarkQuery("Category_id=" + parentid, true), null);// Placemarks

		if (cursor.moveToFirst()) {
			do {
				CatOrPlace item = parseCursorToGetPlacemark(cursor, owner);
				itemList.add(item);
			} while (cursor.moveToNext());
			if (owner != null)
				owner.loaded = true;
		}
		cursor.close();
	}

	/**
	 * Returns null when no category has that id, or when the base filters of createCategoryQuery
	 * exclude it (for example, its own owner row is missing).
	 */
	public CatOrPlace fetchParentCategoryData(String id) {

		Cursor cursor = myDataBase.rawQuery(createCategoryQuery("c1.id=" + id), null); // Categories
		CatOrPlace item = null;
		if (cursor.moveToFirst()) {
			item = parseCursorToGetCategory(cursor, null);

		}
		cursor.close();
		return item;

	}
	
	/**
	 * Builds the shared search list only while it is null or empty, so later calls return at once.
	 * All categories passing the base filter, plus the searchable placemarks, go into one local
	 * list. That list is sorted together and assigned to the shared field only once complete.
	 */
	public void FetchCompleteData() {
		synchronized (mutex) {
	
			if (CommonStateParams.searchList == null || CommonStateParams.searchList.isEmpty()) {
					ArrayList<CatOrPlace> arrList = new ArrayList<CatOrPlace>();
					// No extra condition is passed, so every category used on the smartphone that
					// has an owner row is included.
					Cursor cursor = myDataBase.rawQuery(createCategoryQuery(null), null); // Categories
					if (cursor.moveToFirst()) {
						do {
							arrList.add(parseCursorToGetCategory(cursor, null));
						} while (cursor.moveToNext());
					}
					cursor.close();
					cursor = myDataBase.rawQuery(
							createPlacemarkQuery(" category.ShowInSearchResult = 1 and category.Usedinsmartphone=1", true), null);// Placemarks
											// Only those in search result
					if (cursor.moveToFirst()) {
						do {
							arrList.add(parseCursorToGetPlacemark(cursor, null));
						} while (cursor.moveToNext());
					}
					cursor.close();
					CatOrPlace.CatOrPlaceComparator catorPlaceComparator = new CatOrPlace.CatOrPlaceComparator();
					// Categories and placemarks are interleaved by CatOrPlaceComparator here. The
					// order from the two queries is not kept.
					Collections.sort(arrList, catorPlaceComparator);
					CommonStateParams.searchList = arrList;
				}
				return;
			}
		}
	
	
	
	
	public void fetchChildCheckboxesOfParent(String ownerId, List<String> listIds){
		// ownerId is placed straight into the SQL. Matching children are added depth-first: for A
		// with children B and D, where B has child C, a call for A adds B, C, D in that order.
		// Only categories whose Kind contains both plcb and checkbox and whose Usedinsmartphone is
		// nonzero are followed.
		String queryString = "select p.ID from (select ID,Owner_ID from category where Kind like '%plcb%' and Kind like '%checkbox%' and Usedinsmartphone<>0) p where p.Owner_ID ="+ownerId;
		Cursor cursor = myDataBase.rawQuery(queryString, null); //Checkboxes	
		if(cursor.moveToFirst()){
			do{
				listIds.add(cursor.getString(0));
				fetchChildCheckboxesOfParent(cursor.getString(0),listIds);
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	public void fetchPermanentChildCheckboxesOfParent(List<String> listIds){
		// Adds every permanent checkbox category, each followed by its checkbox descendants
		// through fetchChildCheckboxesOfParent. A permanent category that is also a descendant of
		// another permanent one is therefore added twice.
		String queryString = "select p.ID from (select ID,Owner_ID from category where Kind like '%plcb%' and Kind like '%checkbox%'and Kind like '%permanent%'  and Usedinsmartphone<>0) p";
		Cursor cursor = myDataBase.rawQuery(queryString, null); //Checkboxes	
		if(cursor.moveToFirst()){
			do{
				listIds.add(cursor.getString(0));
				fetchChildCheckboxesOfParent(cursor.getString(0),listIds);
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	// fetches the placemarks of all stored checkbox categories
	public void fetchAllCheckboxPlacemarkData(List<CatOrPlace> list){
		// Category IDs from CheckboxDAO fill the IN list. Only searchable placemarks used on the
		// smartphone are appended, and each gets an owner built from the joined category columns.
		Cursor cursor = myDataBase.rawQuery(createPlacemarkQuery(" category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.Category_id in ("+CheckboxDAO.getAllCheckboxsAsString()+" )", true), null); //Placemarks Only those in search result
		if(cursor.moveToFirst()){
			do{
				CatOrPlace item  = parseCursorToGetPlacemark(cursor, null); 
				list.add(item);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
	}
	/**
	 * Walks the tree below owner depth-first. It appends owner's own placemarks, then recurses
	 * into each child category in name order. Each child CatOrPlace is built with owner as its
	 * owner, so placemarks found deeper get the intermediate category as their owner. owner must
	 * be non-null because owner.Id is read.
	 */
	public void fetchAllPlacemarkData(List<CatOrPlace> list, CatOrPlace owner){
		fetchAllplacemarks(list, owner);
		Cursor cursor = myDataBase.rawQuery(createCategoryQuery("c1.Owner_ID="+owner.Id), null); //Categories
		if(cursor.moveToFirst()){
			do{
				fetchAllPlacemarkData(list, parseCursorToGetCategory(cursor,owner));
			}while(cursor.moveToNext());
		}
		cursor.close();		
	}
	private void fetchAllplacemarks(List<CatOrPlace> list, CatOrPlace owner){
		Cursor cursor = myDataBase.rawQuery(createPlacemarkQuery(" category.ShowInSearchResult = 1 and category.Usedinsmartphone=1 and placemark.Category_id ="+owner.Id, true), null); //Placemarks Only those in search result
		if(cursor.moveToFirst()){
			do{
				CatOrPlace item  = parseCursorToGetPlacemark(cursor, owner); 
				list.add(item);
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	public String createPlacemarkQuery(String where, boolean residentCheck) {
		
		StringBuffer sbQuery = new StringBuffer();
		sbQuery.append("SELECT ");
		sbQuery.append(COLUMN_PLACEMARK_ARRAY[PLACEMARK_ID]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Name]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Icon]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_kind]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Description]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_KML]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Options]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Contact_Phone]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Contact_Email]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Appmapvisible]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_RestoMenuUrl]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_Appmapitinerary]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_CITY]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_CATEGORY_ID]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_DOD]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_PLAPPVISIBILITY]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_BANNER]);  
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_BOOKING_URL]);  
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_ANNUAL_CLOSE_DATE]);  
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_DAILY_HOUR_BUSINESS]);  
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_LOCAL_SALE_URL]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_LOCAL_SALE_DISTANCE]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Name]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Icon]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Background]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_PARENT_Description]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK_SPECIAL_KML_URI]);
		sbQuery.append( "," + COLUMN_PLACEMARK_ARRAY[PLACEMARK__TMP]);
	
		// Comma joins act as inner joins, so a placemark whose category or city row is missing is
		// dropped.
		sbQuery.append(" FROM  placemark,city,category ");
		sbQuery.append( "where  placemark.Category_id = category.ID and city.id=placemark.City");// Get the city name of placemark
		// Skip placemarks hidden in every app edition
		sbQuery.append( " and REPLACE(placemark.PlAppVisibility, ' ', '') <> '{\"global\":\"0\",\"free\":\"0\",\"pro\":\"0\",\"ultim\":\"0\",\"alturl\":\"\"}'");
		// The caller's clause is appended after " and " only when non-empty, so it may refer to
		// the placemark, city and category tables.
		if(!CommonUtil.isEmptyString(where)) {
			sbQuery.append( " and ");
			sbQuery.append(where);
		}
		// Resident-only categories are excluded only when the caller asks for it and visitor
		// personalization is also on.
		if(residentCheck && CommonStateParams.PERSONALIZE_VISITOR)
			sbQuery.append(" and category.AppResident=0");
			
		sbQuery.append(" order by "); 
		sbQuery.append(COLUMN_PLACEMARK_orderby);

		return sbQuery.toString();
	}

	public CatOrPlace parseCursorToGetPlacemark(Cursor cursor, CatOrPlace owner) {

		CatOrPlace item = new CatOrPlace();
		item.splitName(cursor.getString(PLACEMARK_Name));
		item.splitDescription(cursor.getString(PLACEMARK_Description));//A placemark can have text descriptions in multiple languages.
		item.Type = cursor.getString(PLACEMARK_kind);
		item.isPlacemark = true;
		
		item.ownerId = cursor.getString(PLACEMARK_CATEGORY_ID);
		item.IsInSearch = true;// This is done so that all placemarks are
								// ready for search operation.
								// Only those are loaded which are in search
								// result.
		item.Icon = cursor.getString(PLACEMARK_Icon);
		item.Id = cursor.getString(PLACEMARK_ID);
		// Only the exact text "1" counts as true. A NULL column would make getString return null
		// and equals throw, so both flags must always hold a value.
		item.appMapItinerary = cursor.getString(PLACEMARK_Appmapitinerary).equals(
				"1");
		item.appMapVisible = cursor.getString(PLACEMARK_Appmapvisible).equals("1");
		item.Contact_email = cursor.getString(PLACEMARK_Contact_Email);
		item.Contact_phone = cursor.getString(PLACEMARK_Contact_Phone);
		item.splitMenuUrl(cursor.getString(PLACEMARK_RestoMenuUrl));
		item.Banner = cursor.getString(PLACEMARK_BANNER);
		
		item.splitCity(cursor.getString(PLACEMARK_CITY));
		item.dod = cursor.getString(PLACEMARK_DOD);
		item.Options = cursor.getString(PLACEMARK_Options);
		item.splitBookingUrl(cursor.getString(PLACEMARK_BOOKING_URL));
		item.annualclosedate = cursor.getString(PLACEMARK_ANNUAL_CLOSE_DATE);
		item.dailyHourBusiness = cursor.getString(PLACEMARK_DAILY_HOUR_BUSINESS);
		item.localSaleUrl = cursor.getString(PLACEMARK_LOCAL_SALE_URL);
		item.localSaleDistance = cursor.getString(PLACEMARK_LOCAL_SALE_DISTANCE);
		item.specialKmUri = cursor.getString(PLACEMARK_SPECIAL_KML_URI);
		// A passed owner is shared as is. Otherwise a separate parent object is built from the
		// joined category columns, with false as its last argument.
		if(owner != null)
			item.owner = owner;
		else
			item.owner = new CatOrPlace(item.ownerId, cursor.getString(PLACEMARK_PARENT_Name), cursor.getString(PLACEMARK_PARENT_Description),
					cursor.getString(PLACEMARK_PARENT_Icon), cursor.getString(PLACEMARK_PARENT_Background), false);
		
		return item;

	}
	
	
	public String createCategoryQuery(String where) {
		
		StringBuffer sbQuery = new StringBuffer();
		sbQuery.append("SELECT ");
		sbQuery.append(COLUMN_CATEGORY_ARRAY[CATEGORY_ID]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_Name]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_Icon]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_kind]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_Description]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_KML]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_Options]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_ShowInSearchResult]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_OWNER_ID]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_Background]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Name]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Icon]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Background]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY_PARENT_Description]);
		sbQuery.append( "," + COLUMN_CATEGORY_ARRAY[CATEGORY__TMP]);
			
		// Self-join on the owner link. A category whose Owner_ID matches no category row never
		// appears in any result.
		sbQuery.append(" FROM category c1, category c2");
		// The Usedinsmartphone filter applies to c1 only, so a listed category may have an owner
		// that is itself hidden.
		sbQuery.append( " where c1.Usedinsmartphone=1  and c1.Owner_ID=c2.ID");
		
		if(!CommonUtil.isEmptyString(where)) {
			sbQuery.append( " and ");
			sbQuery.append(where);
		}
		// Unlike placemarks, categories have no per-call opt-out. This filter is applied whenever
		// visitor personalization is on.
		if(CommonStateParams.PERSONALIZE_VISITOR)
			sbQuery.append(" and  c1.AppResident=0");
		sbQuery.append(" order by "); 
		sbQuery.append(COLUMN_CATEGORY_orderby);

		return sbQuery.toString();
	}
	
	public CatOrPlace parseCursorToGetCategory(Cursor cursor, CatOrPlace owner) {

		CatOrPlace item = new CatOrPlace();
		item.splitName(cursor.getString(CATEGORY_Name));
		item.splitDescription(cursor.getString(CATEGORY_Description));//A category can have text descriptions in multiple langauages.
		item.Type = cursor.getString(CATEGORY_kind);
		item.isPlacemark = false;
		item.ownerId = cursor.getString(CATEGORY_OWNER_ID);
		
		// Same rule as the placemark flags: only "1" counts as true, and a NULL ShowInSearchResult
		// would throw.
		item.IsInSearch = (cursor.getString(CATEGORY_ShowInSearchResult).equals("1"))?true:false;
		item.Icon = cursor.getString(CATEGORY_Icon);
		item.Id = cursor.getString(CATEGORY_ID);
		item.background = cursor.getString(CATEGORY_Background);
		if(owner!=null)
			item.owner = owner;
		else
			item.owner = new CatOrPlace(item.ownerId, cursor.getString(CATEGORY_PARENT_Name), cursor.getString(CATEGORY_PARENT_Description),
				cursor.getString(CATEGORY_PARENT_Icon), cursor.getString(CATEGORY_PARENT_Background), false);
		return item;

	}


}
