/*
 * Stores and reads per-event profile data in SQLite through the shared MainDAO helper. It uses
 * three tables: custom profile field definitions with the user's responses, private profiles
 * carrying a sender's name, email and phone, and private profile requests. Every method runs its
 * work inside a transaction on the writable database, reports any exception through ErrorService
 * instead of throwing, and ends the transaction in finally. Because setTransactionSuccessful is
 * skipped on failure, the transaction rolls back and callers see null, false or no change. Insert
 * methods first call isExist or getCustomProfile to decide whether to insert, update or skip. The
 * isNew flag on the two profile tables is set to 1 by inserts, read by isNew and cleared by
 * updateNewStatus.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.PrivateProfile;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileDAO {
	/**
	 * Passed to ErrorService for reports and to each PrivateProfile built from a row.
	 */
	Context context;
	/**
	 * Helper from MainDAO.getDAOObj that supplies the writable database used by every method.
	 */
	MainDAO DAOObj;
	
	public ProfileDAO (Context context) {
		this.context = context;
		this.DAOObj = MainDAO.getDAOObj(context);
	}
	
	/**
	 * to fetch the custom profile of an event from the DB 
	 * @return
	 */
	public JSONObject getCustomProfile (String eventId) {
		// Stays null when the event has no row, or when parsing fails before the object is built,
		// so callers cannot tell those two cases apart.
		JSONObject customProfileObj = null;
		Cursor cursor = null;
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			cursor = db.query(MainDAO.tableName_profileCustom, new String[] {
					"fields", "response"
			}, "eventId=?", new String[] {eventId}, null, null, null);
			
			if (cursor.moveToNext()) {
				// Text that fails StringUtils.isValid becomes null instead of being parsed. Text
				// that does not parse as JSON throws, is caught below, and makes the method return
				// null.
				JSONArray fields_arr = (StringUtils.isValid(cursor.getString(0))) ? new JSONArray(cursor.getString(0)) : null;
				JSONObject response_obj = (StringUtils.isValid(cursor.getString(1))) ? new JSONObject(cursor.getString(1)) : null;
				
				customProfileObj = new JSONObject();
				// With org.json, put with a null value removes the key. A null part is therefore
				// absent from the result rather than stored as null, and callers should test with
				// has or opt.
				customProfileObj.put("fields", fields_arr);
				customProfileObj.put("response", response_obj);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: getCustomProfile()", this.context);
		} finally {
			if (cursor != null) cursor.close();
			db.endTransaction();
		}
		
		return customProfileObj;
	}
	
	/**
	 * to store the custom profile field values, as entered by the user 
	 * @param response_json
	 */
	public void insertCustomProfileValues (String response_json, String eventId) {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		try {
			db.beginTransaction();
			
			cv.put("response", response_json);
			
			db.update(MainDAO.tableName_profileCustom, cv, "eventId=?", new String[] {eventId});
				
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: insertCustomProfileValues()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * to insert or update the custom profile fields (a JSONArray) of an event 
	 * @param fields_arr
	 */
	public void insertCustomProfileFields (JSONArray fields_arr, String eventId) {
		// getCustomProfile returns null both when no row exists and when the stored text failed to
		// parse, and either case selects insert here.
		boolean insertMode = (getCustomProfile(eventId) == null) ? true : false;
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		try {
			db.beginTransaction();
			
			cv.put("eventId", eventId);
			// A null fields_arr throws here; the error is reported and nothing is written. The
			// response column is not in cv, so an update keeps any stored responses.
			cv.put("fields", fields_arr.toString());
			
			// if the custom field is not already created in the DB, then create it 
			if (insertMode == true) {
				db.insert(MainDAO.tableName_profileCustom, null, cv);
			} else {
				db.update(MainDAO.tableName_profileCustom, cv, "eventId=?", new String[] {eventId});
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: insertCustomProfileFields()", this.context);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * To check if the tab containing the public profile or the private profile has a new item or not
	 * @param isPublicProfile
	 * @return
	 */
	public boolean isNew (boolean isPublicProfile) {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		boolean profileTabHasNewData = false;
		Cursor cursor = null;
		
		try {
			db.beginTransaction();
			
			// The empty projection makes the query select all columns. The isNew=1 filter is not
			// limited by event, so a flagged row from any event makes the result true.
			cursor = isPublicProfile ? db.query(MainDAO.tableName_profile, new String[] {
					
			}, "isNew=?", new String[] {Integer.toString(1)}, null, null, null) 
				: db.query(MainDAO.tableName_profilePrivate, new String[] {
					
			}, "isNew=?", new String[] {Integer.toString(1)}, null, null, null);
			// Only existence matters, so a single row is enough to answer.
			if (cursor.moveToNext()) {
				profileTabHasNewData = true;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: isNew()", this.context);
		} finally {
			if (cursor != null) cursor.close();
			db.endTransaction();
		}
		
		return profileTabHasNewData;
	}

	/**
	 * To set the isNew field to false when the user views a particular item on profile
	 * @param secondaryUserId
	 * @param isPublicProfile
	 */
	public void updateNewStatus (String secondaryUserId, boolean isPublicProfile) {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			ContentValues cv = new ContentValues();
			cv.put("isNew", 0);
			
			// Clears isNew on every row from this sender in the chosen table, across all events,
			// not only the one item viewed.
			db.update(isPublicProfile ? MainDAO.tableName_profile : MainDAO.tableName_profilePrivate, cv, "senderSecondaryUserId=?", new String [] {
				secondaryUserId
			});
		
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: updateNewStatus()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * this method is used to store a private profile 
	 * @param senderSecondaryUserId
	 * @param senderUserName
	 * @param senderEmailId
	 * @param senderPhoneNumber
	 * @param eventId
	 */
	public void insertPrivateProfile (String senderSecondaryUserId, String senderUserName, String senderEmailId, String senderPhoneNumber, String eventId) {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		// Skips the insert when a private profile from this sender already exists for the event,
		// so the stored contact details are never overwritten. isExist runs and ends its own
		// transaction before this one begins.
		if (isExist(senderSecondaryUserId, eventId, false) == false) {
			try {
				db.beginTransaction();
				
				cv.put("senderSecondaryUserId", senderSecondaryUserId);
				cv.put("senderUserName", senderUserName);
				cv.put("emailId", senderEmailId);
				cv.put("phoneNumber", senderPhoneNumber);
				cv.put("eventId", eventId);
				// Marks the new profile unread, which isNew(false) then reports.
				cv.put("isNew", 1);
				
				db.insert(MainDAO.tableName_profilePrivate, null, cv);
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: insertPrivateProfile()", this.context);
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * method to fetch the private profiles store in the DB 
	 * @return
	 */
	public ArrayList<PrivateProfile> getPrivateProfiles (String secondaryUserId) {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ArrayList<PrivateProfile> privateProfiles_arr = null;
		Cursor cursor = null;
		
		// A null or empty id becomes "%", so the LIKE matches every row. A given id containing %
		// or _ is also treated as a wildcard pattern.
		secondaryUserId = (secondaryUserId == null || secondaryUserId.length() == 0) ? "%" : secondaryUserId;
		
		try {
			db.beginTransaction();
			
			// No event filter is applied, and rows come back ordered by senderUserName.
			cursor = db.query(MainDAO.tableName_profilePrivate, new String[] {
				"senderSecondaryUserId", "senderUserName", "emailId", "phoneNumber", "isNew", "eventId"	
			}, "senderSecondaryUserId LIKE ?", new String[] {
				secondaryUserId
			}, null, null, "senderUserName");
			
			while (cursor.moveToNext()) {
				PrivateProfile privateProfile = new PrivateProfile(cursor.getString(0), cursor.getString(1), this.context);
				privateProfile.setEmailId(cursor.getString(2));
				privateProfile.setPhoneNumber(cursor.getString(3));
				// Stored integers map 0 to false and any other value to true.
				privateProfile.setIsNewRequest((cursor.getInt(4) == 0) ? false : true);
				privateProfile.setEventId(cursor.getString(5));
				
				// The list is created only on the first row, so an empty table returns null rather
				// than an empty list.
				if (privateProfiles_arr == null) {
					privateProfiles_arr = new ArrayList<PrivateProfile> ();
				}
				privateProfiles_arr.add(privateProfile);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: getPrivateProfiles()", context);
		} finally {
			if (cursor != null) cursor.close();
			db.endTransaction();
		}
		
		return privateProfiles_arr;
	}

	/**
	 * method to insert a private profile request into the db 
	 * @param senderSecondaryUserId
	 * @param senderUserName
	 * @param eventId
	 */
	public void insertPrivateProfileRequest (String senderSecondaryUserId, String senderUserName, String eventId) {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		
		// A request is stored only the first time for a sender and event. A repeat request leaves
		// the row unchanged, so numRequests stays 1.
		if (isExist(senderSecondaryUserId, eventId, true) == false) {
			try {
				db.beginTransaction();
				
				ContentValues cv = new ContentValues();
				
				cv.put("senderSecondaryUserId", senderSecondaryUserId);
				cv.put("senderUserName", senderUserName);
				cv.put("eventId", eventId);
				cv.put("numRequests", 1);
				cv.put("isNew", 1);
				
				db.insert(MainDAO.tableName_profile, null, cv);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: insertPrivateProfileRequest()", this.context);
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * method to get all the private profile requests and return in an ArrayList<PrivateProfile> format 
	 * @return
	 */
	public ArrayList<PrivateProfile> getPrivateProfileRequests () {
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ArrayList<PrivateProfile> privateProfileRequest_arr = null;
		Cursor cursor = null;
		
		try {
			db.beginTransaction();
			
			// eventId appears twice in the projection, at indexes 2 and 5. Index 3 is numRequests,
			// index 4 is isNew, and the eventId value is taken from index 5.
			cursor = db.query(MainDAO.tableName_profile, new String [] {
					"senderSecondaryUserId", "senderUserName", "eventId", "numRequests", "isNew", "eventId"
			}, null, null, null, null, null);
			
			while (cursor.moveToNext()) {
				PrivateProfile privateProfile = new PrivateProfile(cursor.getString(0), cursor.getString(1), cursor.getInt(3), (cursor.getInt(4) == 0) ? false : true, this.context);
				privateProfile.setEventId(cursor.getString(5));
				
				if (privateProfileRequest_arr == null) {
					privateProfileRequest_arr = new ArrayList<PrivateProfile> ();
				}
				privateProfileRequest_arr.add(privateProfile);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: getPrivateProfileRequests()", this.context);
		} finally {
			if (cursor != null) cursor.close();
			db.endTransaction();
		}
		
		return privateProfileRequest_arr;
	}
	
	/**
	 * to check if the private profile entry already exists in the DB 
	 * @param secondaryUserId
	 * @param eventId
	 * @param isRequest
	 * @return
	 */
	private boolean isExist (String secondaryUserId, String eventId, boolean isRequest) {
		// isRequest selects the request table when true and the private profile table when false.
		// Any error returns false, which lets the calling insert proceed.
		boolean profileExistsAlready = false;
		Cursor cursor = null;
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			cursor = isRequest ? db.query(MainDAO.tableName_profile, new String[] {
					"senderSecondaryUserId"
			}, "senderSecondaryUserId=? AND eventId=?", new String[] {secondaryUserId, eventId}, null, null, null) : db.query(MainDAO.tableName_profilePrivate, new String[] {
					"senderSecondaryUserId"
			}, "senderSecondaryUserId=? AND eventId=?", new String[] {secondaryUserId, eventId}, null, null, null);
			
			// A match on both senderSecondaryUserId and eventId counts as existing, so the same
			// sender may have one row per event.
			if (cursor.moveToNext()) {
				profileExistsAlready = true;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ProfileDAO :: isExist()", this.context);
		} finally {
			if (cursor != null) cursor.close();
			db.endTransaction();
		}
		
		return profileExistsAlready;
	}
}
