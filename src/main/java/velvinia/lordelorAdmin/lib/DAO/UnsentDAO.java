/*
 * Queues HTTP requests that could not be sent, persisting them in a local table so they can be
 * read back and removed once they succeed. addUnsentHTTP writes a request, getAllUnsentHTTP
 * returns every queued entry, and deleteUnsentHTTP removes a single entry by its row id. Each call
 * runs in its own transaction and reports exceptions through ErrorService instead of throwing.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Unsent;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;

public class UnsentDAO {

	MainDAO DAOObj;
	Context context;

	/**
	 * Fixed select built once in the constructor; its column order sets the indexes read in
	 * getAllUnsentHTTP.
	 */
	String getUnsent_sql;
	
	public UnsentDAO(Context context) {
		getUnsent_sql = "SELECT id, url, isGetOrPost, params, type, eventId FROM " + MainDAO.tableName_unsentHTTP;
		DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
	}

	public void addUnsentHTTP(String url, boolean isGetOrPost, String params, int type, String eventId) {

		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		
		try {
				db.beginTransaction();
			
				initialValues.put("url", url);
				// SQLite has no boolean column type, so the flag is stored as 1 for true and 0 for
				// false.
				initialValues.put("isGetOrPost", isGetOrPost ? 1 : 0);
				initialValues.put("params", params);
				initialValues.put("type", type);
				initialValues.put("eventId", eventId);

				db.insert(MainDAO.tableName_unsentHTTP, null, initialValues);
				db.setTransactionSuccessful();
			} 
		
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UnsentDAO :: addUnsentHTTP()", context);
			} 
		
		finally {																		  
				db.endTransaction();
			}
	}
	
	
	/**
	 * Returns every queued request, or null when the table is empty or the read fails.
	 */
	public ArrayList<Unsent> getAllUnsentHTTP() {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ArrayList<Unsent> unsentArr = null;
		Cursor query = null;
		
		try {
			db.beginTransaction();
		    
			query = db.rawQuery(getUnsent_sql, null);
			
			while (query.moveToNext()) {
				if (unsentArr == null) {
					unsentArr = new ArrayList<Unsent>();
				}
				int id = query.getInt(0);
				String url = query.getString(1);
				String params = query.getString(3);
				// Index 2 is isGetOrPost and index 3 is params, matching the column order in
				// getUnsent_sql rather than the order of these reads.
				int isGetOrPost = query.getInt(2);
				int type = query.getInt(4);
				String eventId = query.getString(5);
		    	unsentArr.add(new Unsent(id, url, params, isGetOrPost, type, eventId));
		    }
			
			// Reached only when the select returned no rows, so the delete runs against a table
			// that is already empty.
			if (unsentArr == null) {
				db.delete(MainDAO.tableName_unsentHTTP, null, null);
			}
			
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UnsentDAO :: getAllUnsentHTTP()", context);
		  } 
		finally {
		    if (query != null) {
		    	query.close();
		    }
		    db.endTransaction();
		  }
		
		return unsentArr;
	}
	
	/**
	 * Deletes by the entry's row id, which is the id read by getAllUnsentHTTP.
	 */
	public void deleteUnsentHTTP(Unsent sent) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();
		    
		    db.delete(MainDAO.tableName_unsentHTTP, "id=?", new String[]{Integer.toString(sent.getId())});

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "UnsentDAO :: deleteUnsentHTTP()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
}
