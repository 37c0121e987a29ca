/*
 * Reads and writes the app's SQLite tables for devices, places, scenes, home actions, members,
 * photos, nodes, endpoints, clusters, attributes, dis and his rows, gateway info and per-table
 * modification times, converting rows to and from model objects. Each direct use of the database
 * is bracketed by openDatabase and closeDatabase on the SmartHomeDatabaseManager singleton, which
 * holds all shared state; some helpers call other methods here, so these brackets nest. Readers
 * map columns by position, so column order in each table is part of the contract. Several readers
 * check place and photo references: devices fall back to id 0, while places, scenes and members
 * with a dangling reference are dropped. The Smart* methods look up a row first and then delegate
 * to the matching insert or update method.
 */
package com.teltario.zhenaudi.datastore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.common.GlobalProperty;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * Holds no fields besides a constant, so instances are interchangeable; every query goes through
 * SmartHomeDatabaseManager.getInstance().
 */
public class SmartHomeSQL {

	/**
	 * Written in place of a null endpoint id by the endpoint, cluster and attribute writers and by
	 * SmartInsertAttrbute before its lookup; getDevicesBySql reads endpoint ids with
	 * Integer.parseInt, so this value comes back as 0 there.
	 */
	public static final String DEFAULT_ENDPOINT_ID = "0";
	
	public SmartHomeSQL() {
	}

	/**
	 * Pure delegation to the manager; no database session is opened here.
	 */
	public String getFilesDir() {
		return SmartHomeDatabaseManager.getInstance().getFilesDir();
	}
	
	/**
	 * Unlike getDevicesBySql, this reader neither repairs place or photo ids nor resolves a parent
	 * device (null is passed), but it attaches the place name from the join; by INNER JOIN
	 * semantics a device whose placeId has no place row is left out.
	 */
	public ArrayList<SmartHomeDevice> getDeviceTable() {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// The code treats device.* as filling positions 0 to 13, the same positions
		// getDevicesBySql reads, which puts the joined place.name at position 14; a new device
		// column would shift that index.
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select device.*, place.name from device INNER JOIN place on device.placeId = place.id", null);
		ArrayList<SmartHomeDevice> result = new ArrayList<SmartHomeDevice>();
		if (cursor != null) {
			// When rawQuery gives null, the empty list made just above is returned; otherwise it
			// is replaced by one presized to the row count. The same pattern repeats in the
			// readers below.
			result = new ArrayList<SmartHomeDevice>(cursor.getCount());
			while (cursor.moveToNext()) {
				final SmartHomeDevice device = SmartHomeDevice.create(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),  
						cursor.getInt(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(8), cursor.getLong(9), cursor.getLong(10), cursor.getInt(11), cursor.getLong(12), cursor.getInt(13), null);
				// SmartHomeDevice.create can return null, and such rows are skipped instead of
				// added.
				if (device != null) {
					device.setPlaceName(cursor.getString(14));
					result.add(device);
				}
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}

	/**
	 * Returns every device row, with dangling place or photo ids set to 0 by getDevicesBySql
	 * rather than dropped.
	 */
	public ArrayList<SmartHomeDevice> getAllValidDevices() {
		return getDevicesBySql("select * from device", null);
	}

	public ArrayList<SmartHomeDevice> getMyDevices(final String accountId) {
		// The first bound "0" means places owned by "0" count for any account, and devices with
		// placeId 0 are always included; COLLATE NOCASE applies to the accountId comparison, so
		// "Alice" matches a stored "alice".
		return getDevicesBySql("select * from device where placeId = 0 or placeId in (select id from place where ownerId = ? or ownerId = ? COLLATE NOCASE)", new String[]{"0", accountId});
	}
	
	public ArrayList<SmartHomeDevice> getMyDevicesWithout(final String accountId, final String deviceId) {
		// Same filter as getMyDevices minus the row whose id equals deviceId; the three bound
		// strings must stay in placeholder order: deviceId, "0", accountId.
		return getDevicesBySql("select * from device where id <> ? and ( placeId = 0 or placeId in (select id from place where ownerId = ? or ownerId = ?  COLLATE NOCASE) )", new String[]{deviceId, "0", accountId});
	}
	
	/**
	 * Per row it runs extra lookups on the place and photo tables while the main cursor stays
	 * open, may resolve a parent device through a nested getDeviceById call, then builds the
	 * device; the nested calls open and close the database inside this method's own open and
	 * close.
	 */
	private ArrayList<SmartHomeDevice> getDevicesBySql(final String sql, final String[] selectionArgs) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery(sql, selectionArgs);
		ArrayList<SmartHomeDevice> result = new ArrayList<SmartHomeDevice>();
		 
		if (cursor != null) {
			result = new ArrayList<SmartHomeDevice>(cursor.getCount());
			while (cursor.moveToNext()) {
				int devid = cursor.getInt(0); 
				String dev_name = cursor.getString(1);
				// Positions read: 0 id, 1 name, 2 type, 3 place, 4 photo, 5 modified, 6 added, 8
				// and 9 the zb values, 10 owner, 11 status, 12 command flags, 13 short MAC id.
				int place = cursor.getInt(3);
			    int img = cursor.getInt(4);
			    final long addedDate = cursor.getLong(6);
			   
				// Check if place and image exist
				boolean isValidPlaceId = false;
				boolean isValidPhotoId = false;
				// Ids of 0 or below skip the lookup and pass through unchanged, so 0 stays 0 and a
				// negative id is kept as is.
				if (place > 0) {
					Cursor placeCursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from place where id = ?", new String [] {Integer.toString(place)});
					isValidPlaceId = placeCursor.getCount() > 0;
					placeCursor.close();
				}
				if (img > 0) {
					Cursor photoCursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from photo where id  = ?", new String [] {Integer.toString(img)});
					isValidPhotoId = photoCursor.getCount() > 0;
					photoCursor.close();
				}
				// A row with placeId 5 and no place row 5 is returned with place 0; the stored row
				// itself is left untouched, so the repair happens again on every read.
				if (place > 0  && !isValidPlaceId) {
					place = 0;	// Place not exist, use default 0 (My home)
				}

				// Same repair for photos: a photoId with no photo row is reported as 0.
				if (img > 0  && !isValidPhotoId) {	
					img = 0;	// Image not exist, use default 0
				}
				
			    long modifiedDate = cursor.getLong(5);
			    int type_id =  cursor.getInt(2);
			    
			    long zbdev_type = cursor.getLong(9);
			    long zbdev_id = cursor.getLong(8);
			    long deviceOwner = cursor.getLong(10);
			    int status =  cursor.getInt(11);
			    long supportTLVCmds = cursor.getLong(12);
			    int shortMacId =  cursor.getInt(13);
			    // For devices that fail the check below, parentDevice stays null.
			    SmartHomeDevice parentDevice = null;
			    int parentDeviceId = 0;
			    // Sub-devices resolve their parent device through the endpoint id
			    if (zbdev_id == 0xEE02) {
			    	// Endpoints come from RemoteDatastore, not from getEndpointByDeviceId here,
			    	// and only the first one is used because the loop breaks after one pass; with
			    	// no endpoints the parent stays null. parseInt throws NumberFormatException
			    	// for a non-numeric endpoint id.
			    	for (SmartHomeEndpoint endpoint : RemoteDatastore.get().getEndpointByDeviceId(devid)) {
			    		parentDeviceId = Integer.parseInt(endpoint.getEndPoint_Id());
			    		// getDeviceById runs getDevicesBySql again, so a parent that also meets
			    		// the 0xEE02 check resolves its own parent the same way before this row is
			    		// built.
			    		parentDevice = getDeviceById(parentDeviceId);
			    		break;
			    	}
			    }
			    // A null result from create drops the row in the check below.
			    final SmartHomeDevice device = SmartHomeDevice.create(devid, dev_name, type_id, place, img, modifiedDate, addedDate, zbdev_id, zbdev_type, deviceOwner, status, supportTLVCmds, shortMacId, parentDevice);
				
				if (device != null) {
					result.add(device);
				}
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	public ArrayList<SmartHomeDevice> getDevicesAtPlace(int place_id) {
		// Rows with type 4 are excluded here but are still counted by countDevicesAtPlace, so the
		// two can disagree for the same place.
		return getDevicesBySql("select * from device where type <> 4 and placeId = ?", new String[] { Integer.toString(place_id) });
	}
	
	public ArrayList<SmartHomeDevice> getHomeactionIDsBySceneId(int sceneId) {
		return getDevicesBySql("select * from his where scene_id = ? ", new String[] { Integer.toString(sceneId) });
	}
	
	/**
	 * Adds its own open and close around getDevicesBySql, which opens and closes again inside;
	 * returns the first row, or null when there is none.
	 */
	public SmartHomeDevice getDeviceById(int deviceId) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		ArrayList<SmartHomeDevice> deviceArray = getDevicesBySql("select * from device where id = ?", 
				new String[] {Integer.toString(deviceId)});
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		SmartHomeDevice d = null;
		if (deviceArray.size() > 0) {
			d = deviceArray.get(0);
		}
		return d;
	}
	public int countDevicesAtPlace(int place_id) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		int size = 0;

		// count(*) always yields one row, so a place with no devices gives 0; every device type is
		// counted.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select count(*) from device where placeId = ?", new String[] { Integer.toString(place_id) });
		if (cursor != null && cursor.moveToNext()) {
			size = cursor.getInt(0);
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return size;
	}
	public ArrayList<SmartHomePlace> getAllValidPlaces() {
		// Unlike devices, places whose photoId points at a missing photo are dropped by
		// getPlacesBySql, not repaired.
		return getPlacesBySql("select * from place", null);
	}
	
	public ArrayList<SmartHomePlace> getMyPlaces(final String accountId) {
		// Same owner rule as getMyDevices: rows owned by "0" plus rows owned by accountId compared
		// without case.
		return getPlacesBySql("select * from place where ownerId = ? Or ownerId = ? COLLATE NOCASE", new String[]{"0", accountId});
	}
	
	/**
	 * The only synchronized reader in the class; it returns raw place rows with no photo check.
	 */
	public synchronized ArrayList<SmartHomePlace> getPlaceTable() {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from place", null);
		ArrayList<SmartHomePlace> result = new ArrayList<SmartHomePlace>();
		if (cursor != null) {
			result = new ArrayList<SmartHomePlace>(cursor.getCount());
			while (cursor.moveToNext()) {
				// Constructor arguments follow column positions 0 to 5, with the photo id at
				// position 2.
				result.add(new SmartHomePlace(cursor.getInt(0),cursor.getString(1),cursor.getInt(2),cursor.getLong(3),cursor.getLong(4),cursor.getString(5)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	private ArrayList<SmartHomePlace> getPlacesBySql(final String sql, final String[] selectionArgs) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery(sql, selectionArgs);
		ArrayList<SmartHomePlace> result = new ArrayList<SmartHomePlace>();
		if (cursor != null) {
			result = new ArrayList<SmartHomePlace>(cursor.getCount());
			while (cursor.moveToNext()) {
				
				int photoId = cursor.getInt(2);
				boolean isValidPhotoId = false;
				// Photo ids of 0 or below are kept without a lookup; a positive id with no photo
				// row drops the whole place.
				if (photoId > 0) {
					Cursor photoCursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from photo where id = ?", new String [] {Integer.toString(photoId)});
					isValidPhotoId = photoCursor.getCount() > 0;
					photoCursor.close();
				}
				if (photoId > 0 && !isValidPhotoId) {	
					// Skip places whose photo does not exist
					continue;
				}
					result.add(new SmartHomePlace(cursor.getInt(0),cursor.getString(1),cursor.getInt(2),cursor.getLong(3),cursor.getLong(4),cursor.getString(5)));
				
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	/**
	 * Returns null both when no place has this id and when the place exists but its photo is
	 * missing, since getPlacesBySql drops that row.
	 */
	public SmartHomePlace getPlacesById(int placeId) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		ArrayList<SmartHomePlace> placeArray = getPlacesBySql("select * from place where id = ?",
				new String[] {Integer.toString(placeId)});
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		SmartHomePlace p = null;
		if (placeArray.size() > 0) {
			p = placeArray.get(0);
		}
		return p;
	}

	// =================== SmartHomeAction ===================
	public ArrayList<SmartHomeAction> getAllHomeActionsForSync(){
		// Reads every homeaction row, including the targetDeviceId 66 and 67 rows that
		// getAllHomeActions leaves out.
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor =SmartHomeDatabaseManager.getInstance().rawQuery("select * from homeaction ", null);
		ArrayList<SmartHomeAction> result = new ArrayList<SmartHomeAction>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeAction>(cursor.getCount());
			while (cursor.moveToNext()) {
				// Columns are read by position; the type sequence of four ints, a string, three
				// ints, a string, an int, a string and a long follows the column order
				// InsertAction writes.
				result.add(new SmartHomeAction(
						cursor.getInt(0), 
						cursor.getInt(1),
						cursor.getInt(2), 
						cursor.getInt(3), 
						cursor.getString(4), 
						cursor.getInt(5), 
						cursor.getInt(6), 
						cursor.getInt(7), 
						cursor.getString(8), 
						cursor.getInt(9), 
						cursor.getString(10), 
						cursor.getLong(11)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	// All home actions except the main switch (66) and disable-all (67) targets
	public ArrayList<SmartHomeAction> getAllHomeActions() {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// Both excluded ids are bound as strings in two placeholders.
		final Cursor cursor =SmartHomeDatabaseManager.getInstance().rawQuery("select * from homeaction where targetDeviceId <> ? and targetDeviceId <> ? ", new String[] { Integer.toString(66), Integer.toString(67) });
		ArrayList<SmartHomeAction> result = new ArrayList<SmartHomeAction>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeAction>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new SmartHomeAction(
						cursor.getInt(0), 
						cursor.getInt(1),
						cursor.getInt(2), 
						cursor.getInt(3), 
						cursor.getString(4), 
						cursor.getInt(5), 
						cursor.getInt(6), 
						cursor.getInt(7), 
						cursor.getString(8), 
						cursor.getInt(9), 
						cursor.getString(10), 
						cursor.getLong(11)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	/**
	 * Starts from getAllHomeActions, so rows targeting 66 or 67 are never in the result.
	 */
	public ArrayList<SmartHomeAction> getAllHomeActionsWithoutInMainSwitch() {
		ArrayList<SmartHomeAction> allActions = new ArrayList<SmartHomeAction>();
		ArrayList<SmartHomeAction> actionsWithoutMS = new ArrayList<SmartHomeAction>();
		allActions = getAllHomeActions();
		for(SmartHomeAction action: allActions) {
			// Keeps only actions whose getOwnerMainSwitchID returns -1.
			if (action.getOwnerMainSwitchID() == -1)
				actionsWithoutMS.add(action);
		}
		return actionsWithoutMS;
	}
	
	public ArrayList<SmartHomeAction> getAllMainSwitchHomeActions() {		
		// When HIDE_MAIN_SWITCH is set, a fresh empty list is returned without opening the
		// database.
		if (GlobalProperty.HIDE_MAIN_SWITCH) {
			return new ArrayList<SmartHomeAction>();
		}
					
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// Counterpart of getAllHomeActions: only rows whose targetDeviceId is 66.
		final Cursor cursor =SmartHomeDatabaseManager.getInstance().rawQuery("select * from homeaction where targetDeviceId = ?", new String[] { Integer.toString(66) });
		ArrayList<SmartHomeAction> result = new ArrayList<SmartHomeAction>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeAction>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new SmartHomeAction(
						cursor.getInt(0), 
						cursor.getInt(1),
						cursor.getInt(2), 
						cursor.getInt(3), 
						cursor.getString(4), 
						cursor.getInt(5), 
						cursor.getInt(6), 
						cursor.getInt(7), 
						cursor.getString(8), 
						cursor.getInt(9), 
						cursor.getString(10), 
						cursor.getLong(11)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	public ArrayList<SmartHomeAction> getAllMainSwitchDisableHomeActions() {		
		if (GlobalProperty.HIDE_MAIN_SWITCH) {
			return new ArrayList<SmartHomeAction>();
		}
		
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// Same flow as getAllMainSwitchHomeActions, but for targetDeviceId 67.
		final Cursor cursor =SmartHomeDatabaseManager.getInstance().rawQuery("select * from homeaction where targetDeviceId = ?", new String[] { Integer.toString(67) });
		ArrayList<SmartHomeAction> result = new ArrayList<SmartHomeAction>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeAction>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new SmartHomeAction(
						cursor.getInt(0), 
						cursor.getInt(1),
						cursor.getInt(2), 
						cursor.getInt(3), 
						cursor.getString(4), 
						cursor.getInt(5), 
						cursor.getInt(6), 
						cursor.getInt(7), 
						cursor.getString(8), 
						cursor.getInt(9), 
						cursor.getString(10), 
						cursor.getLong(11)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	public SmartHomeAction getHomeActionById(int homeActionId) {
		SmartHomeAction action = null;

		SmartHomeDatabaseManager.getInstance().openDatabase();
		// moveToFirst takes the first match only; null is returned when no row has this id.
		final Cursor cursor =SmartHomeDatabaseManager.getInstance().rawQuery("select * from homeaction where homeActionId = ?", new String[] { Integer.toString(homeActionId) } );
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				action = new SmartHomeAction(
						cursor.getInt(0), 
						cursor.getInt(1),
						cursor.getInt(2), 
						cursor.getInt(3), 
						cursor.getString(4), 
						cursor.getInt(5), 
						cursor.getInt(6), 
						cursor.getInt(7), 
						cursor.getString(8), 
						cursor.getInt(9), 
						cursor.getString(10), 
						cursor.getLong(11));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return action;
	}
		
	public SmartHomeAction getMainSwitchHomeActionWithSubHAId(int subHAId) {
		SmartHomeAction action = null;

		SmartHomeDatabaseManager.getInstance().openDatabase();
		// Match the id followed by a comma so that e.g. 3 does not also match 30
		final Cursor cursor =SmartHomeDatabaseManager.getInstance().rawQuery("select * from homeaction where triggerPayload like ?", new String[] { "%<param>" + Integer.toString(subHAId) + ",%" } );
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				action = new SmartHomeAction(
						cursor.getInt(0), 
						cursor.getInt(1),
						cursor.getInt(2), 
						cursor.getInt(3), 
						cursor.getString(4), 
						cursor.getInt(5), 
						cursor.getInt(6), 
						cursor.getInt(7), 
						cursor.getString(8), 
						cursor.getInt(9), 
						cursor.getString(10), 
						cursor.getLong(11));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return action;
	}		
	
	// =================== SmartHomeAction END ===================
	
	public ArrayList<SmartHomeScene> getAllValidScenes() {
		// Scenes whose place or photo reference dangles are dropped by getScenesBySql.
		return getScenesBySql("select * from scene", null);
	}
	
	public ArrayList<SmartHomeScene> getScenesByPlaceId(int placeId) {
		// If placeId has no place row, every scene selected here fails the reference check in
		// getScenesBySql, so the list comes back empty.
		return getScenesBySql("select * from scene where placeId = ?", new String[] {Integer.toString(placeId)});
	}
	
	public SmartHomeScene getSceneById(int sceneId) {
		// Unlike getDeviceById and getPlacesById, there is no extra open and close here; null
		// covers both a missing scene and one dropped for a dangling reference.
		ArrayList<SmartHomeScene> sceneArray = getScenesBySql("select * from scene where id = ?",
				new String[] {Integer.toString(sceneId)});
		SmartHomeScene s = null;
		if (sceneArray.size() > 0) {
			s = sceneArray.get(0);
		}
		
		return s;
	}
	
	private ArrayList<SmartHomeScene> getScenesBySql(final String sql, final String[] selectionArgs) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery(sql, selectionArgs);
		ArrayList<SmartHomeScene> result = new ArrayList<SmartHomeScene>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeScene>(cursor.getCount());
			while (cursor.moveToNext()) {
				
				// Place sits at position 2 and photo at 3, the same positions passed to the
				// SmartHomeScene constructor below.
				int placeId = cursor.getInt(2);
				int photoId = cursor.getInt(3);
				boolean isValidPlaceId = false;
				boolean isValidPhotoId = false;
				if (placeId > 0) {
					Cursor placeCursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from place where id = ?", new String [] {Integer.toString(placeId)});
					isValidPlaceId = placeCursor.getCount() > 0;
					placeCursor.close();
				}
				if (photoId > 0) {
					Cursor photoCursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from photo where id = ?", new String [] {Integer.toString(photoId)});
					isValidPhotoId = photoCursor.getCount() > 0;
					photoCursor.close();
				}
				// && binds tighter than ||, so the row is skipped when either reference dangles:
				// placeId 2 valid with photoId 9 missing is skipped, while placeId 0 with photoId
				// 0 is kept without any lookup.
				if (placeId > 0 && !isValidPlaceId || photoId > 0 && !isValidPhotoId) {	
					// Skip scenes whose place or photo does not exist
					continue;
				}
				
				result.add(new SmartHomeScene(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4),cursor.getLong(5)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	
	/**
	 * Raw scene rows with no reference checks, unlike getAllValidScenes.
	 */
	public ArrayList<SmartHomeScene> getSceneTable() {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from scene", null);
		ArrayList<SmartHomeScene> result = new ArrayList<SmartHomeScene>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeScene>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new SmartHomeScene(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4),cursor.getLong(5)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	
	// =================== SmartHomeSceneProfile ===================
	public ArrayList<SmartHomeScene.SceneProfile> getMySceneProfiles(final int sceneId, SmartHomeScene aScene) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// sceneId is an int, so its decimal text is placed straight into the statement instead of
		// being bound.
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from sceneprofile where sceneId = " + sceneId, null);
		ArrayList<SmartHomeScene.SceneProfile> result = new ArrayList<SmartHomeScene.SceneProfile>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeScene.SceneProfile>(cursor.getCount());
			while (cursor.moveToNext()) {
				// SceneProfileInstance is an inner class created through aScene, so aScene must be
				// non-null whenever a row matches; column 0 is not passed on.
				result.add(aScene.new SceneProfileInstance(cursor.getInt(1), cursor.getInt(2),cursor.getInt(3),cursor.getString(4)));
			}
			cursor.close();
		}
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return result;
	}
	
	// =================== SmartHomeSceneProfile END ===================
	
	public ArrayList<SmartHomeMember> getAllValidMembers() {
		// Members whose photoId points at a missing photo are dropped by getMembersBySql.
		return getMembersBySql("select * from member", null);
	}
	
	public SmartHomeMember getMembersInfo(String accountId) {
		// accountId is compared without case; the first matching row is returned, or null.
		ArrayList<SmartHomeMember> memberArray= getMembersBySql("select * from member where accountId = ? COLLATE NOCASE",
				new String[] {accountId});
		SmartHomeMember m = null;
		if (memberArray.size() > 0) {
			m = memberArray.get(0);
		}
		return m;
	}
	
	/**
	 * Public and takes any SQL, but the statement must return member columns in the order read
	 * below: two strings, the photo id at position 2 and a long at 3.
	 */
	public ArrayList<SmartHomeMember> getMembersBySql(String sql, String[] selectionArgs) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery(sql, selectionArgs);
		ArrayList<SmartHomeMember> result = new ArrayList<SmartHomeMember>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeMember>(cursor.getCount());
			while (cursor.moveToNext()) {
				int photoId = cursor.getInt(2);
				boolean isValid = false;
				if (photoId > 0) {
					Cursor photoCursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from photo where id = ?", new String [] {Integer.toString(photoId)});
					isValid = photoCursor.getCount() > 0;
					photoCursor.close();
				}
				if (photoId > 0 && !isValid) {	
					// Skip members whose photo does not exist
					continue;
				}
				result.add(new SmartHomeMember(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getLong(3)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return result;
	}
	
	
	/**
	 * Raw member rows with no photo check.
	 */
	public ArrayList<SmartHomeMember> getMemberTable() {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from member", null);
		ArrayList<SmartHomeMember> result = new ArrayList<SmartHomeMember>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeMember>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new SmartHomeMember(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getLong(3)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	// =================== SmartHomeMember END ===================

	// =================== SmartHomePhoto ===================
	
	public ArrayList<SmartHomePhoto> getPhotoTable() {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// Only id and modified time are read into SmartHomePhoto; the image bytes are fetched
		// separately through getMyPhoto.
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from photo", null);
		ArrayList<SmartHomePhoto> result = new ArrayList<SmartHomePhoto>();
		if (cursor != null) {
			result = new ArrayList<SmartHomePhoto>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new SmartHomePhoto(cursor.getInt(0),cursor.getLong(1)));
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
	
	/**
	 * Returns null when no photo row has this id; BitmapFactory.decodeByteArray also yields null
	 * for bytes it cannot decode.
	 */
	public Bitmap getMyPhoto(int photoId) {
		Bitmap bitmap = null;
		byte[] image = null;

		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select image from photo where id = ?",
				new String[] {Integer.toString(photoId)});
		if (cursor != null && cursor.moveToFirst()) {
			image = cursor.getBlob(0);
			bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		}
		if (cursor != null) {
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return bitmap;
	}

	/**
	 * Decides whether a downloaded photo should replace the stored one by comparing modification
	 * times.
	 */
	public boolean isUpdatePhoto(int photoId, String updateTIme) {
		// Photo id 0 answers false without opening the database.
		if(photoId==0){
			return false;
		}
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select modifiedTime from photo where id = ?", new String[] {Integer.toString(photoId)});
		// Stays true when no row exists, so a photo missing locally is reported as needing an
		// update.
		boolean isUpdate = true;
		long oldUpdateTime = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				oldUpdateTime = cursor.getLong(0);
				// Long.parseLong throws NumberFormatException for non-numeric text; it is reached
				// only when a row exists. With a stored time of 1000, "1000" gives false and
				// "1001" gives true.
				long newUpdateTime = Long.parseLong(updateTIme);
				if (newUpdateTime <= oldUpdateTime) {
					isUpdate = false;
				}
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return isUpdate;
	}
	// =================== SmartHomePhoto END ===================

	// =================== SmartHomeNode ===================

	public ArrayList<SmartHomeNode> getNodeByEUI64(String EUI64)
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// Exact match on eui64, whereas UpdateNode matches the same column with LIKE.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Node where eui64 = ?", new String[] {EUI64});
        ArrayList<SmartHomeNode> result = new ArrayList<SmartHomeNode>();
        if (cursor != null) {
            result = new ArrayList<SmartHomeNode>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new SmartHomeNode(  cursor.getString(0), 
                									cursor.getString(1)));
            }
            cursor.close();
        }
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * The return value is the constant true; the insert's own result is not inspected.
     */
    public boolean InsertNode(String EUI64,String node_id)
    {     
           ContentValues cv = null;
           cv = new ContentValues();  
           cv.put("eui64",    		EUI64);
           cv.put("node_id",   		node_id); 

         	SmartHomeDatabaseManager.getInstance().openDatabase();
    		SmartHomeDatabaseManager.getInstance().insert("Node", null, cv);
    		SmartHomeDatabaseManager.getInstance().closeDatabase();
            
            return true;   
    }
    
    public boolean UpdateNode(String EUI64,String node_id)
    {     
          ContentValues cv = null;
          cv = new ContentValues();  
          cv.put("node_id",  		node_id); 
           
          SmartHomeDatabaseManager.getInstance().openDatabase();
          // With LIKE, SQLite ignores ASCII case and treats % and _ as wildcards, so this can
          // update more than one node; eui64 itself is not rewritten.
          SmartHomeDatabaseManager.getInstance().update("Node", cv, "eui64 LIKE ?", new String[] {String.valueOf(EUI64)});
          SmartHomeDatabaseManager.getInstance().closeDatabase();
                   
          return true;       
    }
    
    public boolean DeleteNodeByEUI64(int eui64)
    {    
        SmartHomeDatabaseManager.getInstance().openDatabase();
        // The int is written in decimal into the statement as a quoted LIKE pattern.
        SmartHomeDatabaseManager.getInstance().delete("Node", "eui64 LIKE '"+eui64+"'", null);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return true;
    }
	// =================== SmartHomeNode END ===================

	// =================== SmartHomeEndpoint ===================
	   
    public ArrayList<SmartHomeEndpoint> getEndpointByDeviceId(int device_id)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase();
		// Read as string, string, int, string, string, matching the endpoint_id, eui64, device_id,
		// profile_id, zbdevice_id order InsertEndpoint writes.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Endpoint where device_id = ?", new String [] {Integer.toString(device_id)});
        ArrayList<SmartHomeEndpoint> result = new ArrayList<SmartHomeEndpoint>();
        if (cursor != null) {
            result = new ArrayList<SmartHomeEndpoint>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new SmartHomeEndpoint( 
                									cursor.getString(0),
                									cursor.getString(1), 
                									cursor.getInt(2), 
                									cursor.getString(3),
                									cursor.getString(4)));
            }
            cursor.close();
        }
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
    }
    
    public boolean InsertEndpoint(String endPoint_id,String EUI64,int device_id,String profile_id,String zbDevice_id)
    {    
           ContentValues cv = null;
           cv = new ContentValues();  
           	// A null endpoint id is stored as DEFAULT_ENDPOINT_ID instead.
           	if(null == endPoint_id){
				// Default endpoint
				endPoint_id = DEFAULT_ENDPOINT_ID;
			}
           cv.put("endpoint_id",    endPoint_id);  
           cv.put("eui64",         EUI64);
           cv.put("device_id",        	device_id); 
           cv.put("profile_id",         profile_id);
           cv.put("zbdevice_id",   	zbDevice_id);
         	SmartHomeDatabaseManager.getInstance().openDatabase();
    		SmartHomeDatabaseManager.getInstance().insert("Endpoint", null, cv);
    		SmartHomeDatabaseManager.getInstance().closeDatabase();
            return true;   
    }

    public boolean UpdateEndpoint(String endPoint_id,String EUI64,int device_id,String profile_id,String zbDevice_id)
    {    
          ContentValues cv = null;
          cv = new ContentValues();  
           	if(null == endPoint_id){
				// Default endpoint
				endPoint_id = DEFAULT_ENDPOINT_ID;
			}
          cv.put("endpoint_id",    endPoint_id);  
          cv.put("eui64",         EUI64);
          cv.put("profile_id",   	profile_id);
          cv.put("zbdevice_id",   	zbDevice_id);   
          SmartHomeDatabaseManager.getInstance().openDatabase();
          // Every endpoint row of this device gets the same values; device_id is the key and is
          // not rewritten.
          SmartHomeDatabaseManager.getInstance().update("Endpoint", cv, "device_id = "+device_id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
                   
          return true;   
    }

    public boolean DeleteEndpointByDeviceId(int device_id)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase();
        // Removes all endpoint rows of the device; DeleteEUI64ById performs the same delete.
        SmartHomeDatabaseManager.getInstance().delete("Endpoint", "device_id = "+device_id, null);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;
    }

	// =================== SmartHomeEndpoint END ===================

	// =================== SmartHomeCluster ===================
	   
    public ArrayList<SmartHomeCluster> getClusterByEUI64(String EUI64)
    {
       SmartHomeDatabaseManager.getInstance().openDatabase(); 
	   // Columns 0 to 2 are read as strings and position 3 as an int.
	   Cursor cursor =  SmartHomeDatabaseManager.getInstance().rawQuery("select * from Cluster where eui64 = ?", new String[] {EUI64});
        ArrayList<SmartHomeCluster> result = new ArrayList<SmartHomeCluster>();
        if (cursor != null) {
            result = new ArrayList<SmartHomeCluster>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new SmartHomeCluster( 
                									cursor.getString(0),
                									cursor.getString(1), 
                									cursor.getString(2), 
                									cursor.getInt(3)));
            }
            cursor.close();
        }
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
    }
    
    // Only check by cluster_id and eui64 
    public boolean SmartInsertCluster(String cluster_id,String EUI64,String endPoint_id,String direction)
    {    
    	// Keyed on cluster_id and eui64 only, so the same cluster reported from a second endpoint
    	// overwrites the endpoint_id of the first.
    	SmartHomeDatabaseManager.getInstance().openDatabase();
        Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Cluster where cluster_id = ? and eui64 = ?", new String[] {cluster_id, EUI64});
        boolean retcode = false;
        // A null cursor is treated like an empty result and leads to an insert.
        if(null==cursor){
        	retcode = InsertCluster( cluster_id, EUI64, endPoint_id, direction);
        }
        else if(cursor.getCount()<=0){
        	retcode = InsertCluster( cluster_id, EUI64, endPoint_id, direction);
        }
        else{
        	// InsertCluster and UpdateCluster open and close the database themselves, nested
        	// inside this method's session.
        	retcode = UpdateCluster( cluster_id, EUI64, endPoint_id, direction);
        }
        
        if (cursor != null) cursor.close();
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        
        return retcode; 
    }
    
    public boolean InsertCluster(String cluster_id,String EUI64,String endPoint_id,String direction)
    {    
           ContentValues cv = null;
           cv = new ContentValues();  
           
           // Lets direct callers pass null too; the null id becomes DEFAULT_ENDPOINT_ID.
           if(null == endPoint_id){
				// Default endpoint
           	endPoint_id = DEFAULT_ENDPOINT_ID;
			}
           
           cv.put("cluster_id",    cluster_id);  
           cv.put("eui64",         EUI64);
           cv.put("endpoint_id",        	endPoint_id); 
           cv.put("direction",   	direction);
           
       	   SmartHomeDatabaseManager.getInstance().openDatabase();
    	   SmartHomeDatabaseManager.getInstance().insert("Cluster", null, cv);
    	   SmartHomeDatabaseManager.getInstance().closeDatabase();
            return true;   
    }
    
    public boolean UpdateCluster(String cluster_id,String EUI64,String endPoint_id,String direction)
    {    
          ContentValues cv = null;
          cv = new ContentValues();  
          
          if(null == endPoint_id){
				// Default endpoint
          	endPoint_id = DEFAULT_ENDPOINT_ID;
			}
          
          cv.put("eui64",         EUI64);
          cv.put("endpoint_id",        	endPoint_id); 
          cv.put("direction",   	direction);
                 
    	  SmartHomeDatabaseManager.getInstance().openDatabase();
          // cluster_id and eui64 form the key, and cluster_id is not rewritten; matching is exact,
          // unlike the LIKE used by UpdateAttrbute.
          SmartHomeDatabaseManager.getInstance().update("Cluster", cv, "cluster_id = ? and eui64 = ?", new String[] {String.valueOf(cluster_id), EUI64});
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    
    public boolean DeleteClusterById(int cluster_id)
    {    
        SmartHomeDatabaseManager.getInstance().openDatabase();
        // Deletes this cluster id for every eui64 and endpoint at once.
        SmartHomeDatabaseManager.getInstance().delete("Cluster", "cluster_id = "+cluster_id, null);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;
    }
    
	// =================== SmartHomeCluster END ===================

	// =================== SmartHomeAttrbute ===================
    
    public ArrayList<SmartHomeAttrbute> getAttrbuteByClusterIdAndEUI64AndAttrId(String cluster_id,String EUI64,String attrId)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase();
		// Endpoint is not part of this filter, so rows from several endpoints of the same node can
		// come back.
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Attrbute where cluster_id = ? and eui64 = ? and attribute_id = ?",  new String [] {cluster_id,EUI64,attrId});
        ArrayList<SmartHomeAttrbute> result = new ArrayList<SmartHomeAttrbute>();
        if (cursor != null) {
            result = new ArrayList<SmartHomeAttrbute>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new SmartHomeAttrbute( 
                									cursor.getString(0),
                									cursor.getString(1), 
                									cursor.getString(2), 
                									cursor.getString(3),
			               							cursor.getString(4), 
			               							cursor.getString(5)));
            }
            cursor.close();
        }
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        
        return result;
    }
    
    public ArrayList<SmartHomeAttrbute> getAttrbuteByClusterIdAndEUI64(String clusterId,String EUI64)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase();
		// Returns every attribute of the cluster on this node, across endpoints.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Attrbute where cluster_id = ? and eui64 = ?", new String[] {clusterId, EUI64});
        ArrayList<SmartHomeAttrbute> result = new ArrayList<SmartHomeAttrbute>();
        if (cursor != null) {
            result = new ArrayList<SmartHomeAttrbute>();
            while (cursor.moveToNext()) {
                result.add(new SmartHomeAttrbute( 
                								cursor.getString(0),
                								cursor.getString(1), 
                								cursor.getString(2), 
                								cursor.getString(3),
                								cursor.getString(4), 
                								cursor.getString(5)));
            }
            cursor.close();
        }
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public ArrayList<SmartHomeAttrbute> getAttrbuteBy_eui64_epID_cID_aID(String sEUI64, String sEPID, String sCID, String sAID)
    {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		// The argument array is ordered to match the placeholders (attribute, eui64, endpoint,
		// cluster), not the method's parameter order.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Attrbute where attribute_id = ? and eui64 = ? and endpoint_id = ? and cluster_id = ?", new String[] {sAID, sEUI64, sEPID, sCID});
		ArrayList<SmartHomeAttrbute> result = new ArrayList<SmartHomeAttrbute>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeAttrbute>();
			while (cursor.moveToNext()) {
				result.add(new SmartHomeAttrbute(
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5)));
			}
			cursor.close();
		} else {
			result = new ArrayList<SmartHomeAttrbute>();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
    }
    
    // Check by cluster_id, eui64, attribute_id and endpoint_id
    public boolean SmartInsertAttrbute(String attribute_id,String EUI64,String endPoint_id,String cluster_id,String data_type,String value)
    {    
    	// Defaulting before the lookup lets a null endpoint match rows that were stored with
    	// DEFAULT_ENDPOINT_ID.
    	if(null == endPoint_id){
			// Default endpoint
			endPoint_id = DEFAULT_ENDPOINT_ID;
		}
    	
    	SmartHomeDatabaseManager.getInstance().openDatabase();
        // Unlike SmartInsertCluster, the key here includes the endpoint, so each endpoint keeps
        // its own attribute row.
        Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from Attrbute where cluster_id = ? and eui64 = ? and attribute_id = ? and endpoint_id = ?", new String[] {cluster_id, EUI64, attribute_id, endPoint_id});
        boolean retcode = false;
        // A null cursor is treated as no existing row and leads to an insert.
        if(null==cursor){
        	retcode = InsertAttrbute( attribute_id, EUI64, endPoint_id, cluster_id, data_type,  value);
        }
        else if(cursor.getCount()<=0){
        	retcode = InsertAttrbute( attribute_id, EUI64, endPoint_id, cluster_id, data_type,  value);
        }
        else{
        	retcode = UpdateAttrbute( attribute_id, EUI64, endPoint_id, cluster_id, data_type,  value);
        }
        
        if (cursor != null) cursor.close();
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        
        return retcode; 
    }

    public boolean InsertAttrbute(String attribute_id,String EUI64,String endPoint_id,String cluster_id,String data_type,String value)
    {    
    	  // Repeats the null default for callers that bypass SmartInsertAttrbute.
    	  if(null == endPoint_id){
  			// Default endpoint
  			endPoint_id = DEFAULT_ENDPOINT_ID;
  		}
    	  
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("attribute_id",    	attribute_id);  
          cv.put("eui64",         		EUI64);
          cv.put("endpoint_id",        	endPoint_id); 
          cv.put("cluster_id",   		cluster_id);
          cv.put("data_type",         	data_type);
          cv.put("value",         		value);
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().insert("Attrbute", null, cv);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
          return true;   
    }

    public boolean UpdateAttrbute(String attribute_id,String EUI64,String endPoint_id,String cluster_id,String data_type,String value)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
           
          if(null == endPoint_id){
  			// Default endpoint
          endPoint_id = DEFAULT_ENDPOINT_ID;
  		}
          cv.put("attribute_id",    	attribute_id);  
          cv.put("eui64",         		EUI64);
          cv.put("endpoint_id",        	endPoint_id); 
          cv.put("cluster_id",   		cluster_id);
          cv.put("data_type",         	data_type);
          cv.put("value",         		value);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          // All four key columns are matched with LIKE, so SQLite ignores ASCII case and treats %
          // and _ as wildcards; the key columns are rewritten with the same values.
          SmartHomeDatabaseManager.getInstance().update("Attrbute", cv, "attribute_id LIKE ? and eui64 LIKE ? and endpoint_id LIKE ? and cluster_id LIKE ?",
        		  new String[] {String.valueOf(attribute_id), String.valueOf(EUI64), endPoint_id, String.valueOf(cluster_id)});
          SmartHomeDatabaseManager.getInstance().closeDatabase();
          return true;   
    }
    
    public boolean DeleteAttrbuteById(int attribute_id)
    {    
        SmartHomeDatabaseManager.getInstance().openDatabase();
        // Deletes this attribute id across every cluster, node and endpoint.
        SmartHomeDatabaseManager.getInstance().delete("Attrbute", "attribute_id = "+attribute_id, null);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;
    }

	// =================== SmartHomeAttrbute END ===================

	// =================== SmartHomeDevice ===================
    
    public boolean InsertDevice(int id,String name,int type,int placeId,int photoId,long modifiedTime,long addedDate,long zbDeviceId,long zbDeviceType,String deviceOwner, int status)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // The caller supplies the row id rather than letting the database assign one.
           cv.put("id",    				id);  
           cv.put("name",         		name);
           cv.put("type",        		type); 
           cv.put("placeId",   			placeId);
           cv.put("photoId",         	photoId);
           cv.put("modifiedTime",       modifiedTime);
           cv.put("addedTime",   		addedDate);
           cv.put("zbdeviceid", 		zbDeviceId);
           cv.put("zbdevicetype", 		zbDeviceType);
           cv.put("deviceOwner", 					deviceOwner);
           cv.put("status", 									status);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().insert("device", null, cv);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
           return true;   
    }
    
    /**
     * Partial update in which sentinel values mean "leave unchanged": an empty name and negative
     * place, photo or status values are skipped, while 0 is written.
     */
    public boolean UpdateDeviceById_WS(int id, String name, int placeId, int photoId, int status)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          
          // A null name throws NullPointerException here rather than being skipped.
          if (!name.isEmpty())
          {
        	  cv.put("name", name);
          }
          if (placeId >= 0)
          {
        	  cv.put("placeId", placeId);
          }
          if (photoId >= 0)
          {
        	  cv.put("photoId", photoId);
          }
          if (status >= 0)
          {
        	  cv.put("status", status);
          }
          
          // For arguments (id, "", -1, 3, -1) only photoId 3 is written; when nothing qualifies,
          // the database is not opened at all.
          if (cv.size() > 0)
          {
	          SmartHomeDatabaseManager.getInstance().openDatabase();
	          SmartHomeDatabaseManager.getInstance().update("device", cv, "id = "+id, null);
	          SmartHomeDatabaseManager.getInstance().closeDatabase();
          }

          return true;   
    }
    
    /**
     * Unlike UpdateDeviceById_WS, all ten columns are written unconditionally, so the caller must
     * pass the full current state.
     */
    public boolean UpdateDeviceById(int id,String name,int placeId,int photoId,long modifiedTime,long addedDate,int type,long zbDeviceId,long zbDeviceType,String deviceOwner, int status)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("name",         		name);
          cv.put("placeId",   			placeId);
          cv.put("photoId",         	photoId);
          cv.put("modifiedTime",       	modifiedTime);
          cv.put("addedTime",   		addedDate);
          cv.put("type",        		type);
          cv.put("zbdeviceid", 			zbDeviceId); 
          cv.put("zbdevicetype", 		zbDeviceType);
          cv.put("deviceOwner", 					deviceOwner);
          cv.put("status", 									status);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("device", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    
    public boolean UpdateDeviceNameById(int id,String name)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("name",         		name);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("device", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    
    public boolean UpdateDevicePhotoIdById(int id,int photoId)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("photoId",   			photoId);
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("device", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }

    public boolean UpdateDeviceLongTypePropertyById(int id, String propertyName, int propertyValue) {    
          ContentValues cv = null; 
          cv = new ContentValues();
          // propertyName is used directly as the column name, and the value is an int even though
          // the method name says long.
          cv.put(propertyName,    		propertyValue);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("device", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    public boolean DeleteDeviceById(int id)
    {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Removes only the device row; its endpoint rows are removed separately through
    	// DeleteEUI64ById or DeleteEndpointByDeviceId.
    	SmartHomeDatabaseManager.getInstance().delete("device", "id = "+id, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;
    }
    
    public boolean DeleteEUI64ById(int id)
    {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Performs the same delete as DeleteEndpointByDeviceId: every Endpoint row with this
    	// device_id.
    	SmartHomeDatabaseManager.getInstance().delete("Endpoint", "device_id = "+id, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;
    }
	// =================== SmartHomeDevice END ===================
    // =================== SmartHomePlace ===================
    
    public boolean InsertPlace(int id,String name,long addedDate,String ownerId,int photoId,long modifiedTime)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // The caller supplies the place id.
           cv.put("id",    		id);  
           cv.put("name",         name);
           cv.put("photoId",   	photoId);
           cv.put("modifiedTime",   	modifiedTime);
           cv.put("addedTime",   	addedDate);
           cv.put("ownerId",   	ownerId);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().insert("place", null, cv);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
           return true;   
    }
    
    public boolean UpdatePlaceById(int id,String name,long addedDate,String ownerId,int photoId,long modifiedTime)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          // Name and ownerId are always written; photoId, modifiedTime and addedDate only when
          // positive. For example, photoId 0 keeps the current photo, so this method cannot clear
          // it.
          cv.put("name",         	name);
          if (photoId > 0)
          {
        	  cv.put("photoId",   	photoId);
          }
          if (modifiedTime > 0)
          {
        	  cv.put("modifiedTime",   	modifiedTime);
          }
          if (addedDate > 0)
          {
        	  cv.put("addedTime",   	addedDate);
          }
          cv.put("ownerId",   	ownerId);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("place", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    
    public boolean UpdatePlaceOwnerById(int id, String ownerId)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("ownerId",   	ownerId);
          SmartHomeDatabaseManager.getInstance().openDatabase();
          // Changes ownership only, which decides whether getMyPlaces and getMyDevices return this
          // place for an account.
          SmartHomeDatabaseManager.getInstance().update("place", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
   
    public boolean DeletePlaceById(int id)
    {
    	
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Devices still pointing at this place read back with place 0 through getDevicesBySql,
    	// while scenes pointing at it are dropped by getScenesBySql.
    	SmartHomeDatabaseManager.getInstance().delete("place", "id = "+id, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
        
    	return true;
    }
    
	// =================== SmartHomePlace END ===================

	// =================== SmartHomeScene ===================
	   
    public boolean InsertScene(String id,String name,int placeId,int photoId,long modifiedTime,long photoModifiedTime)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // The scene id arrives as a String here, while DeleteSceneById and the readers use an
           // int.
           cv.put("id",    		id);  
           cv.put("name",         name);
           cv.put("placeId",   	placeId);
           cv.put("photoId",   	photoId);
           cv.put("modifiedTime",   	modifiedTime);
           cv.put("photoModifiedTime",   	photoModifiedTime);
           
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().insert("scene", null, cv);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
           return true;   
    }
    
    public boolean UpdateSceneById(String id,String name,int placeId,int photoId,long modifiedTime,long photoModifiedTime)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          // Name, placeId and photoModifiedTime are always written; photoId and modifiedTime only
          // when positive.
          cv.put("name",         name);
          cv.put("placeId",   	placeId);
          if (photoId > 0)
          {
        	  cv.put("photoId",   	photoId);
          }
          if (modifiedTime > 0)
          {
        	  cv.put("modifiedTime",   	modifiedTime);
          }
          cv.put("photoModifiedTime",   	photoModifiedTime);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("scene", cv, "id = ?", new String[] {String.valueOf(id)});
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    
    
    public boolean DeleteSceneById(int id)
    {
    	
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// The scene's dis and his rows are left in place; DeleteDisBySceneId and
    	// DeleteHisBySceneId remove them.
    	SmartHomeDatabaseManager.getInstance().delete("scene", "id = "+id, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
       
    	return true;
    }
    
    
	// =================== SmartHomeScene END ===================
    
    // =================== SmartHomeAction ===================
    public boolean InsertAction(int homeActionId,int sourceDeviceId,int sourceClusterId,int sourceAttributeId,String triggerEvent,int targetDeviceId,
    								int triggerClusterId,int triggerCommandId,String triggerPayload,int status,String description,long modifiedTime)
    {    
        ContentValues cv = null; 
        cv = new ContentValues();
       
        // The column order written here is the order the homeaction readers assume when they read
        // by position.
        cv.put("homeActionId",  homeActionId);  
        cv.put("sourceDeviceId",  sourceDeviceId);
        cv.put("sourceClusterId",  sourceClusterId);
        cv.put("sourceAttributeId",  sourceAttributeId);
        cv.put("triggerEvent",  triggerEvent);
        cv.put("targetDeviceId",  targetDeviceId);
        cv.put("triggerClusterId",  triggerClusterId);
        cv.put("triggerCommandId",  triggerCommandId);
        cv.put("triggerPayload",  triggerPayload);
        cv.put("status",  status);
        cv.put("description",  description);
        cv.put("modifiedTime",  modifiedTime);
        
        SmartHomeDatabaseManager.getInstance().openDatabase();
        SmartHomeDatabaseManager.getInstance().insert("homeaction", null, cv);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;   
    } 
    
    public boolean UpdateActionById(int homeActionId,int sourceDeviceId,int sourceClusterId,int sourceAttributeId,String triggerEvent,int targetDeviceId,
			int triggerClusterId,int triggerCommandId,String triggerPayload,int status,String description,long modifiedTime)
    {    
         ContentValues cv = null; 
         cv = new ContentValues();
         
         // homeActionId is also the key in the where clause, so it is rewritten with the same
         // value.
         cv.put("homeActionId",  homeActionId);  
         cv.put("sourceDeviceId",  sourceDeviceId);
         cv.put("sourceClusterId",  sourceClusterId);
         cv.put("sourceAttributeId",  sourceAttributeId);
         cv.put("triggerEvent",  triggerEvent);
         cv.put("targetDeviceId",  targetDeviceId);
         cv.put("triggerClusterId",  triggerClusterId);
         cv.put("triggerCommandId",  triggerCommandId);
         cv.put("triggerPayload",  triggerPayload);
         cv.put("status",  status);
         cv.put("description",  description);
         cv.put("modifiedTime",  modifiedTime);
         
         SmartHomeDatabaseManager.getInstance().openDatabase();
         SmartHomeDatabaseManager.getInstance().update("homeaction", cv, "homeActionId = "+homeActionId, null);
         SmartHomeDatabaseManager.getInstance().closeDatabase();
         return true;   
    }
    
    
    public boolean DeleteActionById(int id)
    {
    	
        SmartHomeDatabaseManager.getInstance().openDatabase(); 
    	// Only the homeaction row is removed; his rows that refer to it by homeaction_id are not
    	// touched here.
    	SmartHomeDatabaseManager.getInstance().delete("homeaction", "homeActionId = "+id, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
       
    	return true;
    }
    // =================== SmartHomeAction END ===================
    
    // =================== SmartHomeMember ===================

    public boolean InsertMember( String name,String accountId,int photoId,long addedDate,long modifiedTime)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // Members are keyed by accountId, not by a numeric id.
           cv.put("name",  name);  
           cv.put("accountId",   accountId);
           cv.put("photoId",   	photoId);
           cv.put("modifiedTime",   	modifiedTime);
           cv.put("addedTime",   	addedDate);
          
           SmartHomeDatabaseManager.getInstance().openDatabase();
           SmartHomeDatabaseManager.getInstance().insert("member", null, cv);
           SmartHomeDatabaseManager.getInstance().closeDatabase();
          return true;   
    }
    
    public boolean UpdateMemberById( String name,String accountId,int photoId,long modifiedTime)
    {    
         ContentValues cv = null; 
         cv = new ContentValues();
         cv.put("name",         name); 
         cv.put("photoId",   	photoId);
         cv.put("modifiedTime",   	modifiedTime);
           
         SmartHomeDatabaseManager.getInstance().openDatabase();
         // accountId is matched exactly here, whereas getMembersInfo ignores case, so a member
         // found as "Alice" through "alice" is not updated by this call.
         SmartHomeDatabaseManager.getInstance().update("member", cv, "accountId = ?", new String[] {String.valueOf(accountId)});
         SmartHomeDatabaseManager.getInstance().closeDatabase();
       
         return true;   
    }
  
    public boolean DeleteMemberById(String accountId)
    {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	SmartHomeDatabaseManager.getInstance().delete("member", "accountId = ?", new String[] {String.valueOf(accountId)});
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
       
    	return true;
    }
    // =================== SmartHomeMember END ===================
    
 // =================== SmartHomePhoto ===================
    
    public boolean InsertPhoto(int id,long modifiedTime,byte[] image)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // The caller supplies the id that devices, places, scenes and members reference through
           // photoId.
           cv.put("id",    		id);  
           cv.put("modifiedTime",   	modifiedTime);
           cv.put("image",   	image);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().insert("photo", null, cv);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
           return true;   
    }
    
    public boolean UpdatePhotoById(int id,long modifiedTime,byte[] image)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          // isUpdatePhoto compares against the modifiedTime written here to decide whether a newer
          // image should replace this one.
          cv.put("modifiedTime",   	modifiedTime);
          cv.put("image",   	image);
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("photo", cv, "id = "+id, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
       
          return true;   
    }
    
    public boolean DeletePhotoById(int id)
    {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
        // After deletion, devices pointing at this photo read back with photo 0, while places,
        // scenes and members pointing at it are dropped by their readers.
        SmartHomeDatabaseManager.getInstance().delete("photo", "id = "+id, null);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return true;
    }
    
    
	// =================== SmartHomePhoto END ===================
    
	// =================== SmartHomeDis ===================

    public ArrayList<SmartHomeDis> getDisTable() {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from dis", null);
    	ArrayList<SmartHomeDis> result = new ArrayList<SmartHomeDis>();
    	if (cursor != null) {
    		result = new ArrayList<SmartHomeDis>(cursor.getCount());
    		while (cursor.moveToNext()) {
    			// Read as five ints, a string and a long, matching the _id, scene_id, device_id,
    			// cluster, command, payload and modified_date order InsertDis writes.
    			result.add(new SmartHomeDis(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(5),cursor.getLong(6)));
    		}
    		cursor.close();
    	}
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }
	
    public ArrayList<SmartHomeHis> getHisTable() {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from his", null);
    	ArrayList<SmartHomeHis> result = new ArrayList<SmartHomeHis>();
    	if (cursor != null) {
    		result = new ArrayList<SmartHomeHis>(cursor.getCount());
    		while (cursor.moveToNext()) {
    			// Read as four ints and a long, matching the _id, scene_id, homeaction_id, statu
    			// and modified_date order InsertHis writes.
    			result.add(new SmartHomeHis(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getLong(4)));
    		}
    		cursor.close();
    	}
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }

    public ArrayList<SmartHomeDis> getMyDis(int sceneID) {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Returns every dis row of one scene; UpdateDisBySceneId uses this to decide between
    	// update and insert.
    	Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from dis where scene_id = ? ", new String [] {Integer.toString(sceneID)});
    	ArrayList<SmartHomeDis> result = new ArrayList<SmartHomeDis>();
    	if (cursor != null) {
    		result = new ArrayList<SmartHomeDis>(cursor.getCount());
    		while (cursor.moveToNext()) {
    			result.add(new SmartHomeDis(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),
    										cursor.getInt(3),cursor.getInt(4),cursor.getString(5),cursor.getLong(6)));
    		}
    		cursor.close();
    	}
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }

    public int countDisAtId(int aID) {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	int size = 0;
    	// count(*) always yields one row, so an unknown id gives 0.
    	Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select count(*) from dis where _id = ?", new String [] {Integer.toString(aID)});
    	if (cursor != null && cursor.moveToNext()) {
    		size = cursor.getInt(0);
    		cursor.close();
    	}
    	
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return size;
    }

    public boolean SmartAddDis(int disID,int sceneID,int deviceID,int clusterID,int commandID,String payload, long modifiedDate)
    {    
    	// Upsert on _id: the count and the following write run in separate sessions.
    	if(countDisAtId(disID)==0){
    		return  InsertDis( disID, sceneID, deviceID, clusterID, commandID, payload,  modifiedDate);
    	}
    	return UpdateDisById( disID, sceneID, deviceID, clusterID, commandID, payload,  modifiedDate);
    }

    public boolean InsertDis(int disID,int sceneID,int deviceID,int clusterID,int commandID,String payload, long modifiedDate)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // The caller supplies _id, which SmartAddDis and UpdateDisBySceneId use as the key.
           cv.put("_id", disID);
           cv.put("scene_id",             sceneID);
           cv.put("device_id",            deviceID); 
           cv.put("zb_cluster_id",      	clusterID);
           cv.put("zb_command_id",         commandID);
           cv.put("zb_command_payload",    	payload);
           cv.put("modified_date",    	modifiedDate);
          
           SmartHomeDatabaseManager.getInstance().openDatabase();
           SmartHomeDatabaseManager.getInstance().insert("dis", null, cv);
           SmartHomeDatabaseManager.getInstance().closeDatabase();
           return true;   
    }
    
    public boolean UpdateDisById(int disID,int sceneID,int deviceID,int clusterID,int commandID,String payload, long modifiedDate)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("scene_id",             sceneID);
          cv.put("device_id",            deviceID);
          cv.put("zb_cluster_id",      	clusterID);
          cv.put("zb_command_id",         commandID);
          cv.put("zb_command_payload",    	payload);
          // A modifiedDate of 0 or less keeps the stored time.
          if (modifiedDate > 0) {
        	  cv.put("modified_date",    	modifiedDate);
          }
          
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("dis", cv, "_id = "+disID, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
          return true;   
    }
    
    public boolean DeleteDisById(int disID)
    {
    	
        SmartHomeDatabaseManager.getInstance().openDatabase(); 
    	SmartHomeDatabaseManager.getInstance().delete("dis", "_id = "+disID, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
       
    	return true;
    }
   
    public boolean DeleteDisBySceneId(int sceneID)
    {
    	
        SmartHomeDatabaseManager.getInstance().openDatabase(); 
    	// Removes every dis row of the scene.
    	SmartHomeDatabaseManager.getInstance().delete("dis", "scene_id = "+sceneID, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
       
    	return true;
    }
	
	// =================== SmartHomeDis END ===================
	
	// =================== SmartHomeHis ===================
    
    public boolean InsertHis(int hisID,int sceneID,int homeActionID,int statu,long modifiedDate)
    {    
           ContentValues cv = null; 
           cv = new ContentValues();
           // The caller supplies _id.
           cv.put("_id", hisID);
           cv.put("scene_id", sceneID);
           cv.put("homeaction_id", homeActionID);
           cv.put("statu", statu);
           cv.put("modified_date", modifiedDate);
          
           SmartHomeDatabaseManager.getInstance().openDatabase();
           SmartHomeDatabaseManager.getInstance().insert("his", null, cv);
           SmartHomeDatabaseManager.getInstance().closeDatabase();
           return true;   
    }
    
    public boolean UpdateHisById(int hisID,int sceneID,int homeActionID,int statu,long modifiedDate)
    {    
          ContentValues cv = null; 
          cv = new ContentValues();
          cv.put("scene_id", sceneID);
          cv.put("homeaction_id", homeActionID);
          cv.put("statu", statu);
          // A modifiedDate of 0 or less keeps the stored time.
          if (modifiedDate > 0) {
        	  cv.put("modified_date", modifiedDate);
          }
          SmartHomeDatabaseManager.getInstance().openDatabase();
          SmartHomeDatabaseManager.getInstance().update("his", cv, "_id = "+hisID, null);
          SmartHomeDatabaseManager.getInstance().closeDatabase();
          return true;   
    }
    
    public boolean DeleteHisById(int hisID)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase(); 
    	SmartHomeDatabaseManager.getInstance().delete("his", "_id = "+hisID, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return true;
    }
    
    public boolean DeleteHisBySceneId(int sceneID)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase(); 
    	// Removes every his row of the scene.
    	SmartHomeDatabaseManager.getInstance().delete("his", "scene_id = "+sceneID, null);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return true;
    }
    
 // =================== SmartHomeHis END ===================
    
    
    public boolean UpdateDisBySceneId(int SceneId,ArrayList<String> diss,ArrayList<DeviceInSceneInfo> selectedClusterIDs){
    	// Fetched once before the loop, so rows inserted during the loop are not seen by later
    	// iterations.
    	ArrayList<SmartHomeDis> smartHomeDisArray = getMyDis(SceneId);
    	boolean result = true;
    	// diss and selectedClusterIDs are parallel lists, and entry i of one pairs with entry i of
    	// the other; selectedClusterIDs must hold an entry for each non-empty index of diss.
    	for (int i = 0; i < diss.size(); i++) {
			// Null or empty entries are skipped, and their paired info is ignored.
			if (!TextUtils.isEmpty(diss.get(i))) {
				DeviceInSceneInfo info = selectedClusterIDs.get(i);
				// Integer.valueOf throws NumberFormatException for a non-numeric id; the DeviceId,
				// ClusterId and DeviceCmdId strings below are parsed the same way.
				int disID = Integer.valueOf(diss.get(i));
    			boolean isUpdateDis = false;
        		for (SmartHomeDis smartHomeDis : smartHomeDisArray) {
        			if (smartHomeDis.getId() == disID) {
        				isUpdateDis = true;				
        				// An existing row of this scene keeps its stored modified time, and its
        				// payload is written as "".
        				result = UpdateDisById(disID,SceneId,Integer.valueOf(info.DeviceId),Integer.valueOf(info.ClusterId),Integer.valueOf(info.DeviceCmdId),"",smartHomeDis.getModifiedTime());
        				break;
        			}
        		}
        		if (isUpdateDis == false) {
        			// An id not found among this scene's rows is inserted with modified date 0.
        			result = InsertDis( disID,SceneId,Integer.valueOf(info.DeviceId),Integer.valueOf(info.ClusterId),Integer.valueOf(info.DeviceCmdId),"",0);
        			
        		}
			}
    	}
    	// Holds the result of the last write only; dis rows of the scene that are absent from diss
    	// are left untouched.
    	return result;
    }
	// =================== Gateway ===================
    
    public ArrayList<SmartHomeGatewayInfo> getGatewayInfoBySql(final String sql, final String[] selectionArgs) {
		SmartHomeDatabaseManager.getInstance().openDatabase();
		final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery(sql, selectionArgs);
		ArrayList<SmartHomeGatewayInfo> result = new ArrayList<SmartHomeGatewayInfo>();
		if (cursor != null) {
			result = new ArrayList<SmartHomeGatewayInfo>(cursor.getCount());
			while (cursor.moveToNext()) {
				SmartHomeGatewayInfo gatewayInfo;

				cursor.getString(0);
				// Column 3 becomes the led flag only when it equals 1, matching the 1 or 0 that
				// the gateway writers store.
				gatewayInfo = new SmartHomeGatewayInfo(	cursor.getString(0), cursor.getString(1), cursor.getString(2),
														cursor.getInt(3)==1, cursor.getString(4), cursor.getString(5),
														cursor.getString(6), cursor.getInt(7), cursor.getInt(8));
				result.add(gatewayInfo);
			}
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return result;
	}
    
    public Long insertGatewayInfoWithConfig(final String gatewayId, final String gatewayName, final String gatewayUUID,
    		final boolean led,final String gatewayBulderNumber,
    		final String smartHomeKey,final String serialNumber, final int securityStatus, final int idCheck, final int miracastenable) {
    	// idCheck is not stored; it is handed to insertWithOnConflict in the conflict-handling
    	// slot, the slot where setTableModifiedTime passes SQLiteDatabase.CONFLICT_IGNORE.
    	ContentValues gatewayColumnValues = new ContentValues();
    	gatewayColumnValues.put("gateway_id", gatewayId);
    	gatewayColumnValues.put("gateway_name", gatewayName);
    	gatewayColumnValues.put("gateway_uuid", gatewayUUID);
    	gatewayColumnValues.put("led",led?1:0);
    	gatewayColumnValues.put("gateway_bulder_number", gatewayBulderNumber);
    	gatewayColumnValues.put("smart_home_key", smartHomeKey);
    	gatewayColumnValues.put("serial_number", serialNumber);
    	gatewayColumnValues.put("security_status", securityStatus);
    	gatewayColumnValues.put("miracastenable",miracastenable);
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	Long result = SmartHomeDatabaseManager.getInstance().insertWithOnConflict("Gateway", null, gatewayColumnValues,idCheck);
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
	}

    public Long updateGatewayInfo( final String gatewayId, final String gatewayName, final String gatewayUUID,
    									final boolean led,final String gatewayBulderNumber, final String smartHomeKey, final String serialNumber, 
    									final int securityStatus,final int miracastenable) {
    	ContentValues gatewayColumnValues = new ContentValues();
    	gatewayColumnValues.put("gateway_id", gatewayId);
    	gatewayColumnValues.put("gateway_name", gatewayName);
    	gatewayColumnValues.put("gateway_uuid", gatewayUUID);
    	gatewayColumnValues.put("led", led?1:0);
    	gatewayColumnValues.put("gateway_bulder_number", gatewayBulderNumber);
    	gatewayColumnValues.put("smart_home_key", smartHomeKey);
    	gatewayColumnValues.put("serial_number", serialNumber);
    	gatewayColumnValues.put("security_status", securityStatus);
    	gatewayColumnValues.put("miracastenable", miracastenable);
    	SmartHomeDatabaseManager.getInstance().openDatabase();
        // Keyed on gateway_id; the value returned by update is cast to long and returned.
        Long result =	(long)SmartHomeDatabaseManager.getInstance().update("Gateway", gatewayColumnValues, "gateway_id=?", new String[]{gatewayId});
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
	}

    public boolean checkNameExistsPlace(final String name, final int id){
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	final Cursor cursor;
    	// An id of 0 or more excludes that row, for renaming: renaming place 7 to "Kitchen" while
    	// place 7 is "kitchen" gives false. A negative id checks every place, for creation, and
    	// gives true.
    	if (id >= 0) {
    		cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from place where name = ? COLLATE NOCASE and id <> ?",
    				new String[]{name, Integer.toString(id)});
    	} else {
    		cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from place where name = ? COLLATE NOCASE",
    				new String[]{name});
    	}
    	
    	boolean result = false;
    	if (cursor != null &&  cursor.moveToFirst()) {
    		result = true;
    	}

    	if (cursor != null) {
    		cursor.close();
    	}
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }
    
    
    public boolean checkNameExistsScene(final String name, final int placeId, final int id){
    	
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	
    	final Cursor cursor;
    	if (id >= 0) {
    		// Uniqueness is checked only within the given place, so two places may each hold a
    		// scene with the same name.
    		cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from scene where name = ? COLLATE NOCASE and placeId = ? and id != ?", 
    				new String[]{name, Integer.toString(placeId), Integer.toString(id)});
    	} else {
    		cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from scene where name = ? COLLATE NOCASE and placeId = ?", 
    				new String[]{name, Integer.toString(placeId)});
    	}
    	
    	boolean result = false;
    	if (cursor != null && cursor.moveToFirst()) {
    		result = true;
    	}
    	
    	if (cursor != null) {
    		cursor.close();
    	}
    	
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }
    
    // Checks whether another row of the given table already uses the name
    public boolean checkNameExists(final String tableName, final String field, final String name, final String idColumn, final String id){
    	
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	
    	final Cursor cursor;
   		// Table and column names are spliced into the statement text because placeholders bind
   		// only values, so callers must pass real identifiers; the name and id are bound, and there
   		// is no branch that skips the id exclusion.
   		cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from " + tableName + " where " + field + " = ? COLLATE NOCASE and "
    				+ idColumn + " <> ?", 
    				new String[]{name, id});
    	
    	boolean result = false;
    	if (cursor != null && cursor.moveToFirst()) {
    		result = true;
    	}
    	
    	if (cursor != null) {
    		cursor.close();
    	}
    	
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }
    
    public boolean isExistTable(final String tableName){
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Looks the name up in sqlite_master; DISTINCT collapses the several schema rows, such as
    	// indexes, that share one tbl_name.
    	final Cursor	cursor=SmartHomeDatabaseManager.getInstance().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
    	boolean result = false;
    	if(cursor!=null){
    		if(cursor.getCount()>0){
    			result=true;
    			cursor.close();
    		}
    		cursor.close();
    	}
    	SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }
    
    public long getTableModifiedTime(final String tableName){
    	
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Returns -1 when no modification time has been recorded for the table.
    	final Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select modifiedTime from UpdatedInfo where tableName = ?",
	        			new String[]{tableName});
    			        	
    	long result = -1;
    	if (cursor != null) {
    		if (cursor.moveToNext()) {
    			result = cursor.getLong(0);
    		}
    		cursor.close();
    	}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
    	return result;
    }
    
    
    public void setTableModifiedTime(final String tableName, final long modifiedTime){

    	SmartHomeDatabaseManager.getInstance().openDatabase();

    	ContentValues contentValues = new ContentValues();
    	contentValues.put("tableName", tableName);
    	contentValues.put("modifiedTime", modifiedTime);
    	// Inserting with CONFLICT_IGNORE and then updating on -1 lets one session both create and
    	// refresh the row.
    	int rowId =(int)SmartHomeDatabaseManager.getInstance().insertWithOnConflict("UpdatedInfo", null, contentValues,
    									SQLiteDatabase.CONFLICT_IGNORE);
    	// Row already exists, update it instead
    	if (rowId == -1) {
    		SmartHomeDatabaseManager.getInstance().update("UpdatedInfo", contentValues, 
    				"tableName=?",  new String[]{tableName});
    	}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
    }
    
    /**
     * Runs arbitrary SQL inside an open and close pair and passes back the manager's boolean.
     */
    public boolean execSQL(String sql) {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	boolean result = SmartHomeDatabaseManager.getInstance().execSQL(sql);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
    }
    
    public boolean execSQL(String sql,Object[] bindArgs) {
    	SmartHomeDatabaseManager.getInstance().openDatabase();
    	// Same as execSQL, with values bound to the statement's placeholders.
    	boolean result = SmartHomeDatabaseManager.getInstance().execSQL(sql, bindArgs);
        SmartHomeDatabaseManager.getInstance().closeDatabase();
        return result;
    }

}
