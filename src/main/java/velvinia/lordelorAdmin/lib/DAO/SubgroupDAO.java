/*
 * Maintains the subgroup table of one event, where each row pairs a subgroup id and name with one
 * member's secondaryUserId and userName. A subgroup with no members is kept as a single row with
 * empty member fields. insertSubgroupsToDB rebuilds subgroups from JSON, updateSubgroup renames or
 * creates one, and the getters read rows back either per member or one per subgroup. Each call
 * runs in its own transaction and reports exceptions through ErrorService instead of throwing, so
 * reads return null on failure.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.SubgroupUser;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SubgroupDAO {

	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public SubgroupDAO(String eventId, Context context) {
		DAOObj = MainDAO.getDAOObj(context);
		this.eventId = eventId;
		this.context = context;
	}
	
	/**
	 * Returns the first row matching this event and the exact name, or null when none matches.
	 * Because a subgroup has one row per member, any of its rows can be the one picked.
	 */
	public SubgroupUser getSubgroup(String name) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		SubgroupUser subgroup = null;
		Cursor query = null;
		
		try {
		    db.beginTransaction();

		    query = db.query(MainDAO.tableName_subgroups, 
		    		new String[]{"id", "name"}, "eventId=? AND name=?", 
		    		new String[]{eventId, name}, null, null, null);
		    
		    if (query.moveToNext()) {
		    	subgroup = new SubgroupUser(query.getString(0), query.getString(1), context);
		    }
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "SubgroupDAO :: getSubgroup()", context);
		  } 
		finally {
		    if (query != null) {
		    	query.close();
		    }
		    db.endTransaction();
		  }
		
		return subgroup;
	}
	
	/**
	 * Deletes every row with this subgroup id, all members included; the filter does not include
	 * eventId.
	 */
	public void deleteSubgroup(String id) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();
		    
		    db.delete(MainDAO.tableName_subgroups, "id=?", new String[]{id});

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "SubgroupDAO :: deleteSubgroup()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
	
	/**
	 * Renames every row of the subgroup; if no row has that id, a new row is inserted with the id,
	 * name and this event.
	 */
	public void updateSubgroup(String subgroupId, String subgroupName) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();
		    
		    ContentValues updateValues = new ContentValues();			
			updateValues.put("name", subgroupName);
			int effectedRows = db.update(MainDAO.tableName_subgroups, updateValues, "id=?", new String[]{subgroupId});
			//if updating fails, perhaps no such entry in DB.. add it instead.
			if (effectedRows < 1) {
				// The inserted row has no secondaryUserId or userName values, unlike the
				// placeholder rows written by insertSubgroupsToDB.
				updateValues.put("id", subgroupId);
				updateValues.put("eventId", eventId);
				db.insert(MainDAO.tableName_subgroups, null, updateValues);
			}
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "SubgroupDAO :: updateSubgroup()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
	
	/**
	 * Rebuilds each listed subgroup of this event from JSON; subgroups not in the array are left
	 * as they are. Everything runs in one transaction, so a missing key in any element rolls back
	 * the whole batch.
	 */
	public void insertSubgroupsToDB(JSONArray subgroupsObj) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();

		    for (int i=0; subgroupsObj != null && i < subgroupsObj.length(); i++) {
		    	String subgroupId = subgroupsObj.getJSONObject(i).getString("subgroupId");
		    	String subgroupName = subgroupsObj.getJSONObject(i).getString("subgroupName");
		    	//delete first those relevant
		    	db.delete(MainDAO.tableName_subgroups, "eventId=? AND id=?", new String[]{eventId, subgroupId});	    	
		    	JSONArray subgroupMembers = null;
					
		    	//a subgroup may come without users - still store the subgroup itself
				boolean gotUsers = false;
				if (subgroupsObj.getJSONObject(i).has("users")) {
					subgroupMembers = subgroupsObj.getJSONObject(i).getJSONArray("users");
				}
				
				// One row per member: a subgroup with three users yields three rows that repeat
				// the same id and name.
				for (int j = 0; subgroupMembers != null && j < subgroupMembers.length(); j++) {
					gotUsers = true;
					ContentValues initialValues = new ContentValues();
					initialValues.put("id", subgroupId);
					initialValues.put("name", subgroupName);
					initialValues.put("eventId", eventId);
					initialValues.put("secondaryUserId", subgroupMembers.getJSONObject(j).getString("secondaryUserId"));
					initialValues.put("userName", subgroupMembers.getJSONObject(j).getString("name"));
					db.insert(MainDAO.tableName_subgroups, null, initialValues);
				}
				// An absent or empty users array still leaves one row, with empty member fields,
				// so the subgroup stays visible.
				if (!gotUsers) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("id", subgroupId);
					initialValues.put("name", subgroupName);
					initialValues.put("eventId", eventId);
					initialValues.put("secondaryUserId", "");
					initialValues.put("userName", "");
					db.insert(MainDAO.tableName_subgroups, null, initialValues);
				}
		    }
		    
		    db.setTransactionSuccessful();
		  } 
		catch(JSONException jex) {
			ErrorService.reportError("JSONException", jex.getStackTrace(), "SubgroupDAO :: insertSubgroupsToDB()", context);
		} 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "SubgroupDAO :: insertSubgroupsToDB()", context);
		} 
		finally {
		    db.endTransaction();
		  }
	}
	
	/**
	 * Reads subgroup rows for this event, ordered by userName, optionally narrowed to one subgroup
	 * id. With distinctSubgroups true the rows are grouped by id, giving one row per subgroup.
	 * Returns null when nothing matches.
	 */
	public ArrayList<SubgroupUser> getSubgroupUsers(String subgroupId, boolean distinctSubgroups) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ArrayList<SubgroupUser> subgroupUsers = null;
		Cursor query = null;
		String[] args = new String[]{eventId};
	
		try {
		    db.beginTransaction();
		    
		    String where = "eventId=?";
		    // Only a valid subgroupId adds the id filter; otherwise every subgroup of the event is
		    // read.
		    if (StringUtils.isValid(subgroupId)) {
		    	where = where + " AND id=?";
		    	args = new String[]{eventId, subgroupId};
		    }
		    
		    query = db.query(MainDAO.tableName_subgroups, 
		    		new String[] {"id", "name", "eventId", "secondaryUserId", "userName"}, 
		    		where, args, !distinctSubgroups ? null : "id", null, "userName");
		    
		    while (query.moveToNext()) {
		    	SubgroupUser subgroupUser = new SubgroupUser(
		    			new User(query.getString(3), query.getString(4), "", "", "", "", 0, 0, 0, context), 
		    			context);
		    	subgroupUser.setSubgroupId(query.getString(0));
		    	subgroupUser.setSubgroupName(query.getString(1));
		    	subgroupUser.setEventId(query.getString(2));
		    	// When listing across subgroups the user name is replaced by the subgroup name, so
		    	// a row for subgroup "Team A" with member "Bob" is shown as "Team A". Within one
		    	// subgroup the member name is kept.
		    	subgroupUser.setUserName(!StringUtils.isValid(subgroupId) ? 
		    			subgroupUser.getSubgroupName() : subgroupUser.getUserName());
		    	if (subgroupUsers == null) {
		    		subgroupUsers = new ArrayList<SubgroupUser>();
		    	}
		    	subgroupUsers.add(subgroupUser);
		    }
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "SubgroupDAO :: getSubgroupUsers()", context);
		  } 
		finally {
		    if (query != null) {
		    	query.close();
		    }
		    db.endTransaction();
		  }
		
		return subgroupUsers;
	}
}
