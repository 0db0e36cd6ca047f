/*
 * Keeps a queue of HTTP calls that could not be sent, each row holding a url, a method flag,
 * params, a type and an event id. addUnsentHTTP appends a row, getAllUnsentHTTP reads the whole
 * queue for every event, and the two deleteUnsentHTTP overloads remove rows by url or by row id.
 * Each operation runs in its own transaction that commits only if setTransactionSuccessful is
 * reached. Exceptions are reported through ErrorService and not rethrown.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Unsent;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;

public class UnsentDAO {
	Context context;
	MainDAO DAOObj;
	String getUnsent_sql = "SELECT id, url, isGetOrPost, params, type, eventId FROM " + MainDAO.tableName_unsentHTTP;
	
	public UnsentDAO(Context c) {
		DAOObj = MainDAO.getDAOObj(c);
		context = c;
	}
	
	//Adds the unsent information to the table
	public void addUnsentHTTP(String url, boolean isPostOrNot, String query, int type, String e_ID) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues insertVal = new ContentValues();
		try {
			db.beginTransaction();
			insertVal.put("url", url);
			// The boolean is stored as 1 or 0, so a true isPostOrNot is written as 1 in the
			// isGetOrPost column.
			insertVal.put("isGetOrPost", (isPostOrNot ? 1 : 0));
			insertVal.put("params", query);
			insertVal.put("type", type);
			insertVal.put("eventId", e_ID);
			db.insert(MainDAO.tableName_unsentHTTP, null, insertVal);
			db.setTransactionSuccessful();
		} catch (Exception e) { ErrorService.reportError("Exception", e.getStackTrace(), "UnsentDAO :: addUnsentHTTP()", context); }
		finally {
			db.endTransaction();
		}
	}
	
	//Return all unsent http calls
	public ArrayList<Unsent> getAllUnsentHTTP() {
		Cursor c = null;
		Unsent unsent;
		ArrayList<Unsent> unsentList = null; 
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			c = db.rawQuery(getUnsent_sql, null);
			while(c.moveToNext()) {
				// The constructor takes id, url, params, then the method flag and type as ints, so
				// the cursor indexes are read out of column order (1, 3, 2, 4).
				unsent = new Unsent(c.getInt(0), c.getString(1), c.getString(3), c.getInt(2), c.getInt(4), c.getString(5));
				if(unsentList == null) unsentList = new ArrayList<Unsent>();
				unsentList.add(unsent);
			}
			// This runs only when the query returned no rows, and it clears the table with no
			// where clause.
			if(unsentList == null) db.delete(MainDAO.tableName_unsentHTTP, null, null);
			db.setTransactionSuccessful();
		} catch(Exception e) { ErrorService.reportError("Exception", e.getStackTrace(), "UnsentDAO :: getAllUnsentHTTP()", context); }
		finally {
			if(c != null) c.close();
			db.endTransaction();
		}
		// This is null, not an empty list, when the queue is empty or the read failed.
		return unsentList;
	}
	
	//Delete from table, the http call from a particular url
	public void deleteUnsentHTTP(String url) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			// Removes every queued row with this url, whether there is one or several.
			db.delete(MainDAO.tableName_unsentHTTP, "url=?", new String[]{url});
			db.setTransactionSuccessful();
		} catch(Exception e) { ErrorService.reportError("Exception", e.getStackTrace(), "UnsentDAO :: deleteUnsentHTTP(String)", context); }
		finally {
			db.endTransaction();
		}
	}
	
	//Delete from table, the http call with the id of the given unsent entry
	public void deleteUnsentHTTP(Unsent unsent) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			// Removes just the single row whose id is held by the given entry.
			db.delete(MainDAO.tableName_unsentHTTP, "id=?", new String[]{Integer.toString(unsent.getId())});
			db.setTransactionSuccessful();
		} catch(Exception e) { ErrorService.reportError("Exception", e.getStackTrace(), "UnsentDAO :: deleteUnsentHTTP(Unsent)", context); }
		finally {
			db.endTransaction();
		}
	}
}
