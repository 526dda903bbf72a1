/*
 * Reads and writes the LiveBoats table and joins it with the boats and boattype tables to build
 * CatOrPlace items for the live ship map. Writes go through insertIntoLiveBoats, an upsert keyed
 * on Name, and clearLiveBoatData. Reads come in two shapes: boattype rows become category items,
 * and live boats matched to a boat by name or MMSI become placemark items with coordinates and
 * their boat type's icon. The recursive check and uncheck helpers walk the category tree and
 * record each category in LiveCheckboxDAO.
 */
package com.belmeno.db;

import android.app.Activity;
import android.database.Cursor;

import com.belmeno.CatOrPlace;
import com.belmeno.beans.KMLBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveBoatsDAO {

	/**
	 * Upserts by Name. When a row with this Name exists, its other columns are overwritten;
	 * otherwise a new row is inserted. The update's argument array puts Name last to match the
	 * WHERE placeholder.
	 */
	public static void insertIntoLiveBoats(String Name, String Description, String Longitude, String Latitude,
			String Range, String StyleUrl, String MMSI, Activity context) {
		if (findByNameLiveBoat(context, Name)) {
			DBConnection.getDatabaseInstance(context)
					.execSQL(
							"update LiveBoats set Description=?,Longitude=?,Latitude=?,Range=?,StyleUrl=?,MMSI=? where Name = ? ",
							new String[] { Description, Longitude, Latitude, Range, StyleUrl, MMSI, Name });
		} else {
			DBConnection.getDatabaseInstance(context)
					.execSQL(
							"insert into LiveBoats (Name,Description,Longitude,Latitude,Range,StyleUrl,MMSI)values(?,?,?,?,?,?,?)",
							new String[] { Name, Description, Longitude, Latitude, Range, StyleUrl, MMSI });
		}

	}

	public static void clearLiveBoatData(Activity context) {
		DBConnection.getDatabaseInstance(context).execSQL("delete from LiveBoats");

	}

	/**
	 * Returns the boat categories and the live boats for the given ownerId.
	 */
	public static List<CatOrPlace> fetchBoatsAndCategoriesForParent(String ownerId, Activity context) {
		// Categories are sorted and added before boats, so every category comes ahead of every
		// boat in the result, whatever order the comparator gives.
		List<CatOrPlace> list = new ArrayList<CatOrPlace>();
		CatOrPlace.CatOrPlaceComparator catorPlaceComparator = new CatOrPlace.CatOrPlaceComparator();

		List<CatOrPlace> categorlist = new ArrayList<CatOrPlace>();
		fetchCategories(ownerId, categorlist, context);
		Collections.sort(categorlist, catorPlaceComparator);

		List<CatOrPlace> placemarksList = new ArrayList<CatOrPlace>();
		fetchBoats(ownerId, placemarksList, context);
		Collections.sort(placemarksList, catorPlaceComparator);

		list.addAll(categorlist);
		list.addAll(placemarksList);
		return list;
	}

	public static List<CatOrPlace> fetchCategoriesForParent(String ownerId, Activity context) {
		List<CatOrPlace> list = new ArrayList<CatOrPlace>();
		fetchCategories(ownerId, list, context);
		return list;
	}

	public static void checkAllChildCategories(String ownerId, Activity context) {

		// Marks each sub-category of the owner as checked, then recurses depth first into it.
		// Recursion ends at categories that have no sub-categories. A null owner starts from the
		// fixed id "1111".
		List<CatOrPlace> fetchCategoriesForParent = fetchCategoriesForParent(ownerId != null ? ownerId : "1111",
				context);
		if (fetchCategoriesForParent != null && !fetchCategoriesForParent.isEmpty()) {
			for (CatOrPlace catorplace : fetchCategoriesForParent) {
				LiveCheckboxDAO.saveCheckbox(catorplace.Id);

				checkAllChildCategories(catorplace.Id, context);
			}
		}
	}

	/**
	 * Mirror of checkAllChildCategories: it removes each category id from the checked set all the
	 * way down the tree.
	 */
	public static void uncheckAllChildCategories(String ownerId, Activity context) {

		List<CatOrPlace> fetchCategoriesForParent = fetchCategoriesForParent(ownerId != null ? ownerId : "1111",
				context);
		if (fetchCategoriesForParent != null && !fetchCategoriesForParent.isEmpty()) {
			for (CatOrPlace catorplace : fetchCategoriesForParent) {
				LiveCheckboxDAO.removeCheckbox(catorplace.Id);

				uncheckAllChildCategories(catorplace.Id, context);
			}
		}
	}

	public static void fetchAllCheckboxPlacemarkData(List<CatOrPlace> list, Activity context) {
			// Keeps only live boats whose boat type id is in the checked set from LiveCheckboxDAO.
			// Those ids are joined with commas into the IN clause.
			String qry = "SELECT LiveBoats.Name, LiveBoats.Longitude, LiveBoats.Latitude, LiveBoats.Description, boats.ID,boats.BoatTyp, boattype.Icon, boats.Name FROM LiveBoats, boats, boattype  where  (LiveBoats.Name = boats.Name OR LiveBoats.MMSI=boats.MMSI)  AND boats.BoatTyp = boattype.ID AND boattype.ID in ("
					+ LiveCheckboxDAO.getAllCheckboxsAsString() + ")";
			Cursor cursor = DBConnection.getDatabaseInstance(context).rawQuery(qry, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						CatOrPlace item = new CatOrPlace();
						// Cursor columns: 0 live name, 1 longitude, 2 latitude, 3 description, 4
						// boat ID, 5 boat type, 6 type icon. The boat type id is stored as
						// ownerId.
						item.splitName(cursor.getString(0));

						item.kmlBean = new KMLBean();
						item.kmlBean.longitude = cursor.getString(1);
						item.kmlBean.latitude = cursor.getString(2);
						item.splitDescription((cursor.getString(3)));
						item.Id = cursor.getString(4);
						item.ownerId = cursor.getString(5);
						item.Icon = cursor.getString(6);
						item.isPlacemark = true;

						item.liveship = true;

						item.appMapVisible = true;
						item.LIVESHIPMAP_CATEGORY = true;
						list.add(item);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
	}

	public static boolean findByNameLiveBoat(Activity context, String name) {
		name = name.replaceAll("'", "'");
		String qry = "SELECT * FROM LiveBoats where Name = ?";
		Cursor cursor = DBConnection.getDatabaseInstance(context).rawQuery(qry, new String[] { name });
		boolean exist = false;
		try {
			// True when the query returns at least one row. An error while moving the cursor is
			// logged and reported as false.
			exist = cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exist;
	}

	public static void fetchCategories(String ownerId, List<CatOrPlace> list, Activity context) {
			// Returns boattype rows owned by ownerId, sorted by Name. A row is kept if a boat of
			// that type is matched by MMSI to a live boat, or if the type is itself the Owner_ID
			// of another boattype. The ?1 placeholder appears twice and is bound once. Example:
			// under owner "5", a type "8" with a live boat is returned, while a type "9" with no
			// live boat and no children is left out.
			String qry = "Select ID, Owner_ID, Name, Icon, Model, CoursColor from boattype where ID in ( Select DISTINCT(BT.ID)  from boattype AS BT, boats AS BS, LiveBoats AS LB  where LB.MMSI = BS.MMSI AND BT.Owner_ID=?1 \tAND BS.BoatTyp=BT.ID union Select DISTINCT(BT1.ID) from boattype AS BT1, boattype AS BT2 where BT1.ID=BT2.Owner_ID)  AND boattype.Owner_ID=?1 order by Name";
			Cursor cursor = DBConnection.getDatabaseInstance(context).rawQuery(qry, new String[] { ownerId });

			try {
				if (cursor.moveToFirst()) {
					do {
						CatOrPlace item = new CatOrPlace();
						item.Id = cursor.getString(0);
						item.ownerId = cursor.getString(1);
						item.splitName(cursor.getString(2));
						item.Icon = cursor.getString(3);
						item.LIVESHIPMAP_CATEGORY = true;
						list.add(item);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
	}

	public static void fetchBoats(String ownerId, List<CatOrPlace> list, Activity context) {
			// Same row mapping as fetchAllCheckboxPlacemarkData, but the single argument is
			// compared with boats.BoatTyp. So ownerId here must be a boat type id, and the method
			// returns the live boats of one category.
			String qry = "SELECT LiveBoats.Name, LiveBoats.Longitude, LiveBoats.Latitude, LiveBoats.Description, boats.ID,boats.BoatTyp, boattype.Icon, boats.Name FROM LiveBoats, boats, boattype  where (LiveBoats.Name = boats.Name OR LiveBoats.MMSI=boats.MMSI ) AND boats.BoatTyp = boattype.ID AND boats.BoatTyp=?";
			Cursor cursor = DBConnection.getDatabaseInstance(context).rawQuery(qry, new String[] { ownerId });

			try {
				if (cursor.moveToFirst()) {
					do {
						CatOrPlace item = new CatOrPlace();
						item.splitName(cursor.getString(0));

						item.kmlBean = new KMLBean();
						item.kmlBean.longitude = cursor.getString(1);
						item.kmlBean.latitude = cursor.getString(2);
						item.splitDescription((cursor.getString(3)));
						item.Id = cursor.getString(4);
						item.ownerId = cursor.getString(5);
						item.Icon = cursor.getString(6);
						item.isPlacemark = true;

						item.liveship = true;

						item.appMapVisible = true;
						item.LIVESHIPMAP_CATEGORY = true;
						list.add(item);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
	}
}
