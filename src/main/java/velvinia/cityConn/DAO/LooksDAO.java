/*
 * Stores one looks JSON string per event in the looks table and reads it back as a Looks object.
 * Each instance is bound to an eventId. setEventLooks relies on isLooksDownloaded to choose
 * between an insert and an update, and each method runs in its own transaction with errors
 * reported to ErrorService.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Looks;
import velvinia.cityConn.Services.ErrorService;

public class LooksDAO {
	
	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public LooksDAO(String eventId, Context context) {
		super();
		DAOObj = MainDAO.getDAOObj(context);
		this.eventId = eventId;
		this.context = context;
	}
	
	/**
	 * Returns null when this event has no looks row or the query fails; if there are several rows,
	 * only the first is used.
	 */
	public Looks getEventLooks(){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		Looks result = null;
		Cursor cur = null;
		try {
			db.beginTransaction();
	    	cur = db.query(MainDAO.tableName_looks, new String []{"looksJSON"}, "eventId=?", new String [] {this.eventId},
	    			null, null, null);
	    	if(cur.moveToNext()){
	    		result = new Looks(cur.getString(0), this.eventId, this.context);
	    	}
	    	db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "LooksDAO :: getEventLooks()", this.context);
		} finally {
			if(cur != null) cur.close();
			db.endTransaction();
		}
    	return result;
	}
	
	/**
	 * True only when a row for this event exists; a query failure also gives false.
	 */
	public boolean isLooksDownloaded()
	{
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		boolean result = false;
		Cursor cur = null;
		try {
	    	db.beginTransaction();
	    	cur = db.query(MainDAO.tableName_looks, new String []{"looksJSON"}, "eventId=?", new String [] {this.eventId},
	    			null, null, null);
	    	if(cur.moveToNext()){
	    		result = true;
	    	}
	    	db.setTransactionSuccessful();
		} catch(Exception e){
    		ErrorService.reportError("Exception", e.getStackTrace(), "LooksDAO :: isLooksDownloaded()", this.context);
    	} finally {
    		if(cur != null) cur.close();
    		db.endTransaction();
    	}
		return result;
	}
	
	/**
	 * The existence check runs in its own transaction before this one, so the choice between
	 * insert and update is made first, and a failed check leads to an insert. Stored rows always
	 * get isCustomLook 1.
	 */
	public void setEventLooks(String looksJSONstring)
	{
		boolean isLooksAlreadyDownloaded = this.isLooksDownloaded();
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();
    	try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("eventId", this.eventId);
			values.put("isCustomLook", 1);
			values.put("looksJSON", looksJSONstring);
			if(!isLooksAlreadyDownloaded){
				db.insert(MainDAO.tableName_looks, null, values);
			}else {
				db.update(MainDAO.tableName_looks, values, "eventId=?",new String [] {this.eventId});
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
    		ErrorService.reportError("Exception", e.getStackTrace(), "LooksDAO :: setEventLooks()", this.context);
    	} finally {
    		db.endTransaction();
    	}
	}
}
