/*
 * Reads and writes travel info rows for one event id set at construction. getTravelInfo returns
 * all of the event's rows, or one row by id, and insertTravelInfo calls it first to choose between
 * updating and inserting. Each call runs in its own transaction, and errors are reported and
 * swallowed, so callers see null or no change.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.TravelInfo;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;

public class TravelInfoDAO {
	Context context;
	MainDAO DAOObj;
	String eventId;
	
	public TravelInfoDAO(String e_ID, Context c) {
		DAOObj = MainDAO.getDAOObj(c);
		context = c;
		eventId = e_ID;
	}
	
	//Retrieve the rows from the travel info table for the particular event 
	public ArrayList<TravelInfo> getTravelInfo(String tInfoId) {
		ArrayList<TravelInfo> tInfoList = null;
		Cursor c = null;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			// A null or empty id falls through to the query for every row of the event.
			if(tInfoId != null && tInfoId.length() > 0) {
				c = db.query(MainDAO.tableName_travelInfo, new String[]{"id", "eventId", "info", "venueId"}, 
									"eventId=? AND id=?", new String[]{eventId, tInfoId}, null, null, null);
			} else {
				c = db.query(MainDAO.tableName_travelInfo, new String[]{"id", "eventId", "info", "venueId"}, 
									"eventId=?", new String[]{eventId}, null, null, null);
			}
			while(c.moveToNext()) {
				if(tInfoList==null) tInfoList = new ArrayList<TravelInfo>();
				// The constructor's argument order differs from the column order: index 2 (info)
				// is passed before index 1 (eventId).
				TravelInfo t = new TravelInfo(c.getString(0), c.getString(2), c.getString(1), c.getString(3));
				tInfoList.add(t);	
			}
			db.setTransactionSuccessful();
		} catch (Exception e1) { ErrorService.reportError("Exception", e1.getStackTrace(), "TravelInfoDAO :: getTravelInfo()", context); }
		finally {
			if(c != null) c.close();
			db.endTransaction();
		}
		// This is null, not an empty list, when no row matched or the query failed.
		return tInfoList;
	}
	
	//Insert or update travel info (parameters: id, info, venueId)
	public void insertTravelInfo(String id, String info, String venueId) {
		ArrayList<TravelInfo> tInfo = getTravelInfo(id);
		// A non-null list means a row with this id exists for the event. A failed lookup also
		// yields null, which leads to an insert.
		boolean existingRow = (tInfo == null ? false : true);
		
		ContentValues insertVal = new ContentValues();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			insertVal.put("info", info);
			insertVal.put("venueId", venueId);
			insertVal.put("eventId", eventId);
			if(existingRow) {
				db.update(MainDAO.tableName_travelInfo, insertVal, "id=?", new String[]{id});
			} else {
				insertVal.put("id", id);
				db.insert(MainDAO.tableName_travelInfo, null, insertVal);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) { ErrorService.reportError("Exception", e.getStackTrace(), "TravelInfoDAO :: insertTravelInfo()", context); }
		finally {
			db.endTransaction();
		}
	}
}
