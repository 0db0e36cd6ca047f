package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Subgroup;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and syncs subgroups and their members for the one event id given to the constructor. Every
 * query and delete is limited to that event.
 */
public class SubgroupDAO {
	Context context;
	MainDAO DAOObj;
	String eventId;
	/**
	 * Binds the subgroup id first, then the event id. Only the first four columns are read by
	 * getSubgroupUsers.
	 */
	String getSubgroupUsers_sql = "SELECT " + MainDAO.tableName_users +".id, " + MainDAO.tableName_users +".name, "
			+ "latVal, lngVal, distanceFromYou, isLocationVisible FROM " + MainDAO.tableName_users + ", "+ MainDAO.tableName_subgroupUsers +" where " 
			+ MainDAO.tableName_users +".id="+ MainDAO.tableName_subgroupUsers +".secondaryUserId AND "+ MainDAO.tableName_subgroupUsers +".id=? AND "+ MainDAO.tableName_subgroupUsers +".eventId=?";
	String isUserPartOfSubgroup_sql = "SELECT * from " + MainDAO.tableName_subgroupUsers + " where secondaryUserId=? AND id=? AND eventId=?";
	
	public SubgroupDAO(Context context, String e_ID) {
		DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		eventId = e_ID;
	}
	
	//Scenarios when adding users to a showing subgroup/discussion group: either newly added user, or removed user
	public void insertSubgroupUsers(JSONArray subgroupUsers, String s_ID) {
		//This is used to check insertion/deletion scenarios
		//Get the user keys from the stored list and put them in a hashmap. At the end, if a key is still false, delete the corr row
		ArrayList<User> userList = getSubgroupUsers(s_ID);
		// Absent key means the user is not stored yet. False means stored but not yet seen in the
		// server list. True means stored and still sent by the server.
		HashMap<String, Boolean> storedKeys = new HashMap<String, Boolean>();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		// getSubgroupUsers returns null, not an empty list, when there are no rows.
		for(int i=0; userList != null && i<userList.size(); i++) {
			storedKeys.put(userList.get(i).getUserId(), false);
		}
		try {
			//Insert new or delete ones removed, if any
			db.beginTransaction();
			for(int i=0; subgroupUsers!=null && i<subgroupUsers.length(); i++) {
				String secondaryUserId = subgroupUsers.getJSONObject(i).getString("secondaryUserId");
				// The map is not updated after an insert, so an id repeated in the array is
				// inserted again.
				if(storedKeys.get(secondaryUserId) == null) {
					//Insert the new user
					ContentValues insertVal = new ContentValues();
					insertVal.put("id", s_ID);
					insertVal.put("eventId", eventId);
					insertVal.put("secondaryUserId", secondaryUserId);
					db.insert(MainDAO.tableName_subgroupUsers, null, insertVal);
				} else {
					storedKeys.put(secondaryUserId, true); //found existing corr key
				}
			}
			
			//Now delete any existing ones that are not found in the data retrieved from server
			Iterator<String> iter = storedKeys.keySet().iterator();
			// Deletes run only when the server list has entries. A null or empty array leaves
			// every stored member in place.
			while(subgroupUsers != null && subgroupUsers.length() > 0 && iter.hasNext()) {
				String key = (String)iter.next();
				if(storedKeys.get(key) == false) {
					//No match found, so delete it from db now
					db.delete(MainDAO.tableName_subgroupUsers, "secondaryUserId=? AND id=? AND eventId=?", 
						new String[]{key, s_ID, eventId});
				}
			}
			// Reached only if no JSONException was thrown, for example from a missing
			// "secondaryUserId". Otherwise endTransaction rolls back all inserts and deletes from
			// this call.
			db.setTransactionSuccessful();
		} catch(JSONException f) { ErrorService.reportError("JSONException", f.getStackTrace(), "SubgroupDAO :: insertSubgroupUsers()", context); }
		finally {
			db.endTransaction();
		}
	}
	
	//Retrieve all the users in a subgroup/discussion group of the current event/location (parameter: subgroup id)
	public ArrayList<User> getSubgroupUsers(String id) {
		// Returns null when there are no rows or when the query fails.
		Cursor c = null;
		ArrayList<User> usersList = null;
		String name, userId;
		double latVal, lngVal;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			c = db.rawQuery(getSubgroupUsers_sql, new String[]{id, eventId});
			while(c.moveToNext()) {
				if(usersList == null) usersList = new ArrayList<User>();
				userId = c.getString(0);
				name = c.getString(1);
				latVal = c.getDouble(2);
				lngVal = c.getDouble(3);
				
				User user = new User(userId, name, "", null, latVal, lngVal, 0.0, eventId, context);
				usersList.add(user);
			}
			db.setTransactionSuccessful();
		} catch (Exception e1) { ErrorService.reportError("Exception", e1.getStackTrace(), "SubgroupDAO :: getSubgroupUsers()", context); } 
		finally {
			if(c != null) c.close();
			db.endTransaction();
		}
		return usersList;
	}
	
	//Retrieve subgroups for an event/location
	public ArrayList<Subgroup> getSubgroups(String s_ID) {
		Cursor c = null;
		String subgroupId, name;
		ArrayList<Subgroup> subgroups = null;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		// With a null s_ID, all subgroups of the event are returned. whereArgs must keep one value
		// per placeholder in this order.
		String whereClause = "eventId=?" + (s_ID != null ? " AND id=?" : "");
		String [] whereArgs = (s_ID != null ? new String[] {eventId, s_ID} : new String[] {eventId});
		try {
			db.beginTransaction();
			c = db.query(MainDAO.tableName_subgroups, new String[] {"id", "name"}, whereClause, whereArgs, null, null, "name");
			while(c.moveToNext()) {
				if(subgroups == null) subgroups = new ArrayList<Subgroup>();
				subgroupId = c.getString(0);
				name = c.getString(1);
				subgroups.add(new Subgroup(subgroupId, name, eventId, context));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) { ErrorService.reportError("Exception", e.getStackTrace(), "SubgroupDAO :: getSubgroups()", context); }
		finally {
			if(c != null) c.close();
			db.endTransaction();
		}
		return subgroups;
	}
	
	//Insert subgroups/discussion group info (id and name of the subgroup) in DB
	public void insertSubgroups(JSONArray subgroups) {
		//Scenarios here are insert +1 subgroups, or delete a few subgroups if they were previously there
		//Get all existing subgroups and put in a map with keys as subgroupid_subgroupname. If same, they are marked as true
		//Any remaining in the map with status false are deleted from the table
		ArrayList<Subgroup> retrieveAllSubs = getSubgroups(null);
		// The key joins id and name with "_", so a change in either counts as a different entry.
		HashMap<String, Boolean> storedKeys = new HashMap<String, Boolean>();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		for(int i=0; retrieveAllSubs != null && i<retrieveAllSubs.size(); i++) {
			storedKeys.put(retrieveAllSubs.get(i).getSubgroupId() + "_" + retrieveAllSubs.get(i).getSubgroupName(), false);
		}
		try {
			db.beginTransaction();
			//Browse entire new list of subgroups. If it is found in old list, set its status as true. If not found, insert the new item in table
			for(int i=0; subgroups!=null && i<subgroups.length(); i++) {
				// The id is read as an int, so its string has no "_". Splitting the key at the
				// first "_" therefore gives the id back: "12_Run_club" splits to "12".
				Subgroup subgroup = new Subgroup(Integer.toString(subgroups.getJSONObject(i).getInt("id")), subgroups.getJSONObject(i).getString("name"), eventId, context);
				if(storedKeys.get(subgroup.getSubgroupId() + "_" + subgroup.getSubgroupName()) == null) {
					//key not found so insert now
					ContentValues insertVal = new ContentValues();
					insertVal.put("id", subgroup.getSubgroupId());
					insertVal.put("name", subgroup.getSubgroupName());
					insertVal.put("eventId", eventId);
					db.insert(MainDAO.tableName_subgroups, null, insertVal);
				} else storedKeys.put(subgroup.getSubgroupId() + "_" + subgroup.getSubgroupName(), true);
			}
			
			//Now delete any existing ones that are not found in the data retrieved from server
			Iterator<String> iter = storedKeys.keySet().iterator();
			// As with members, a null or empty server list deletes nothing.
			while(subgroups != null && subgroups.length() > 0 && iter.hasNext()) {
				String key = (String)iter.next();
				if(storedKeys.get(key) == false) {
					//No match found, so delete it from db now
					String id = key.split("_")[0];
					String name = key.substring(key.indexOf("_") + 1);
					db.delete(MainDAO.tableName_subgroups, "id=? AND name=? AND eventId=?", 
						new String[]{id, name, eventId});
				}
			}
			// A JSONException skips this, so endTransaction rolls back every change made in this
			// call.
			db.setTransactionSuccessful();
		} catch (JSONException f) { ErrorService.reportError("JSONException", f.getStackTrace(), "SubgroupDAO :: insertSubgroups()", context); }
		finally {
			db.endTransaction();
		}
	}
	
	//Check whether current user is part of the subgroup
	public boolean isCurrentUserPartOfSubgroup(String id) {
		boolean isPartOf = false;
		String userId;
		Cursor c = null;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		// The current user's id comes from shared preferences, not from the database.
		userId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
		try {
			db.beginTransaction();
			c = db.rawQuery(isUserPartOfSubgroup_sql, new String[] {userId, id, eventId});
			// Any matching row counts as membership.
			if(c.moveToNext()) isPartOf = true;
			db.setTransactionSuccessful();
		} catch (Exception e1) { ErrorService.reportError("Exception", e1.getStackTrace(), "SubgroupDAO :: isCurrentUserPartOfSubgroup()", context); }
		finally {
			if(c != null) c.close();
			db.endTransaction();
		}
		return isPartOf;
	}

}
