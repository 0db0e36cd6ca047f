/*
 * Keeps the users of one event and a mapping from temporary to permanent secondary user ids in
 * local SQLite tables. updateUsers turns a JSON user list into User objects and passes them to
 * insertUsersToDB, which replaces the event's stored users. The other methods read, update or
 * delete individual rows. Every call runs in its own transaction, reports exceptions through
 * ErrorService instead of throwing, and rolls back its writes on failure.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDAO {

	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public UserDAO(String eventId, Context context) {
		DAOObj = MainDAO.getDAOObj(context);
		this.eventId = eventId;
		this.context = context;
	}

	/**
	 * Returns the permanent id mapped to a temporary id for this event, or the given id unchanged
	 * when no mapping exists or the lookup fails. For example, a stored mapping "t5" to "42" turns
	 * "t5" into "42", while "t6" with no mapping stays "t6".
	 */
	public String getPermanentSecondaryUserId(String secondaryUserId_tmp) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();

		    Cursor query = db.query(MainDAO.tableName_usersTmpSecondaryUserIds, 
		    		new String[]{"userId_permanent"}, "eventId=? AND userId_tmp=?", 
		    		new String[]{eventId, secondaryUserId_tmp}, null, null, null);
		    
		    if (query.moveToNext()) {
		    	secondaryUserId_tmp = query.getString(0);
		    }
		    query.close();
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: getPermanentSecondaryUserId()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
		
		return secondaryUserId_tmp;
	}
	
	/**
	 * Adds one mapping row per JSON element; existing mappings are not removed first. A missing
	 * key in any element rolls back the whole batch.
	 */
	public void insertTmpSecondaryUserIds(JSONArray tmpIds) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {
		    db.beginTransaction();
		    
		    for (int i=0; tmpIds != null && i < tmpIds.length(); i++) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("userId_tmp", tmpIds.getJSONObject(i).getString("secondaryUserId_tmp"));
				initialValues.put("userId_permanent", tmpIds.getJSONObject(i).getString("secondaryUserId_permanent"));
				initialValues.put("eventId", eventId);
				db.insert(MainDAO.tableName_usersTmpSecondaryUserIds, null, initialValues);
		    }

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: insertTmpSecondaryUserIds()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
	
	public void deleteUser(String userId) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();
		    
		    db.delete(MainDAO.tableName_users, "eventId=? AND id=?", new String[]{eventId, userId});
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: deleteUser()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
	
	/**
	 * Returns the event's users sorted by name, or null when there are none or the read fails. The
	 * fields not stored in the table are filled with empty strings and zeros.
	 */
	public ArrayList<User> getUsers() {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ArrayList<User> users = null;
		
		try {
		    db.beginTransaction();
		    
		    Cursor query = db.query(MainDAO.tableName_users, 
		    		new String[]{"id", "name", "email", "password", "phone"}, 
		    		"eventId=?", new String[]{eventId}, 
		    		null, null, "name");
		    
		    while (query.moveToNext()) {
		    	if (users == null) {
		    		users = new ArrayList<User>();
		    	}
		    	users.add(new User(query.getString(0), query.getString(1), query.getString(2), 
		    											 query.getString(3), query.getString(4), "", 0, 0, 0, context));
		    }
		    query.close();
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: getUsers()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
		
		return users;
	}
	
	/**
	 * Updates name, password and phone of one user in this event; email is left as stored, and no
	 * row is added when the user does not exist.
	 */
	public void updateUser(String userName, String phone, String password, String userId) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		
		try {
		    db.beginTransaction();

			initialValues.put("name", userName);
			initialValues.put("password", password);
			initialValues.put("phone", phone);
			initialValues.put("eventId", eventId);
		    db.update(MainDAO.tableName_users, initialValues, "eventId=? AND id=?", new String[]{eventId, userId});

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: updateUser()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
	
	/**
	 * Builds users from the JSON array, stores them and returns the list, or null for a null or
	 * empty array. A failure in any element stops before anything is stored and returns the users
	 * built so far.
	 */
	public ArrayList<User> updateUsers(JSONArray subgoupUsersObj) {
		ArrayList<User> evtUsers = null;
		
		try {
			for (int i=0; subgoupUsersObj != null && i < subgoupUsersObj.length(); i++) {
				JSONObject subgroupUser = subgoupUsersObj.getJSONObject(i);
				// A missing phone defaults to " - " and a missing password to an empty string;
				// name, email and SecondaryUserId are required.
				String phoneNumber = subgroupUser.has("UserPhoneNumber") ? subgroupUser.getString("UserPhoneNumber") : " - ";
				String password = subgroupUser.has("UserPassword") ? subgroupUser.getString("UserPassword") : "";
				User evtUser = new User(subgroupUser.getString("SecondaryUserId"), subgroupUser.getString("UserName"), 
						subgroupUser.getString("UserEmailId"), password, phoneNumber, "", 0, 0, 0, context);
				if (evtUsers == null) {
					evtUsers = new ArrayList<User>();
				}
				evtUsers.add(evtUser);
			} 
			if (evtUsers != null) {
				insertUsersToDB(evtUsers);
			}
		} 
		catch (JSONException jex) {
			ErrorService.reportError("JSONException", jex.getStackTrace(), "UserDAO :: updateUsers()", context);
		} 
		catch (Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: updateUsers()", context);
		}
		
		return evtUsers;
	}
	
	/**
	 * Replaces all of this event's users with the given list in one transaction, so a failed
	 * insert rolls back the delete too.
	 */
	protected void insertUsersToDB(ArrayList<User> eventUsers) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {
		    db.beginTransaction();
		    
		    // Rows are cleared only when there are users to write, so a null or empty list keeps
		    // the stored users.
		    if (eventUsers != null && eventUsers.size() > 0) {
		    	db.delete(MainDAO.tableName_users, "eventId=?", new String[]{eventId});
		    }

		    for (int i=0; eventUsers != null && i < eventUsers.size(); i++) {
		    	User evtUser = eventUsers.get(i);
				ContentValues initialValues = new ContentValues();
				initialValues.put("id", evtUser.getUserId());
				initialValues.put("name", evtUser.getUserName());
				initialValues.put("email", evtUser.getEmailId());
				initialValues.put("password", evtUser.getPassword());
				initialValues.put("phone", evtUser.getPhoneNumber());
				initialValues.put("eventId", eventId);
				// Passing "id" as the null column hack only matters for an empty ContentValues,
				// which cannot occur here because every column is put.
				db.insert(MainDAO.tableName_users, "id", initialValues);
		    }

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UserDAO :: insertUsersToDB()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
}
