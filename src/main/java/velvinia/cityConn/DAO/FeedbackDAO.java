/*
 * Stores feedback state for each event in the feedback table through the shared MainDAO database:
 * a row holds a pending/done flag and an optional custom form format as a JSON string. Each
 * instance is bound to the eventId given at construction. Every method runs its own transaction,
 * which endTransaction rolls back unless setTransactionSuccessful was reached, and reports
 * failures to ErrorService instead of throwing. insertFeedbackRequest and
 * insertCustomFeedbackFormat create a row for the event, updateStatusOfFeedbackRequest and
 * isFeedbackDone write and read its flag, and getEvents turns rows into Feedback objects named
 * through EventsDAO.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Feedback;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackDAO {
	Context context;
	String eventId;
	MainDAO DAOObj;
	
	public FeedbackDAO(String eventId, Context context) {
		super();
		this.eventId = eventId;
		this.DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
	}
	
	public void insertCustomFeedbackFormat(String jsonStr){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
	    	values.put("customFeedbackFormat", jsonStr);
	    	// An existing row of this event, done or pending, gets the format; otherwise one is added.
	    	if(db.update(MainDAO.tableName_feedback, values, "eventId=?", new String[] {this.eventId}) == 0) {
	    		values.put("eventId", this.eventId);
	    		values.put("isDone", false);
	    		db.insert(MainDAO.tableName_feedback, null, values);
	    	}
			db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "FeedbackDAO :: insertCustomFeedbackFormat()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns null, not an empty list, when no row matches or the query fails. With getOnlyPending
	 * false the eventId is ignored and every row is read. With true, only rows with isDone 0 are
	 * read, narrowed to this event when eventId is non-empty.
	 */
	public ArrayList<Feedback> getEvents(boolean getOnlyPending){
		EventsDAO eDAO = new EventsDAO(this.context);
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ArrayList<Feedback> result = null;
		
		String whereClause = null;
		String[] whereClauseArgs = null;
		
		if(getOnlyPending){
			whereClause = "isDone=?";
			whereClauseArgs = new String[]{Integer.toString(0)};
			if(this.eventId!=null && this.eventId.length()>0){
				whereClause = whereClause + " AND eventId=?";
				whereClauseArgs = new String[]{Integer.toString(0),this.eventId};
			}
		}
		
		Cursor cur = null;
		try{
	    	db.beginTransaction();
	    	
	    	cur = db.query(MainDAO.tableName_feedback, 
	    			new String[] {"eventId","customFeedbackFormat"},
	    			whereClause, whereClauseArgs,
	    			null, null, null);
	    	
	    	while(cur.moveToNext())
	    	{
	    		if(result==null)
	    			result = new ArrayList<Feedback>();
	    		
	    		// The event name is looked up through EventsDAO for each row; if that lookup
	    		// throws, the loop stops, the error is reported and the rows collected so far are
	    		// returned.
	    		result.add(new Feedback(cur.getString(0),
	    									eDAO.getEvent(cur.getString(0)).getName(),
	    									cur.getString(1),
	    									context));
	    	}
	    	
	    	db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "FeedbackDAO :: getEvents()", this.context);
		} finally {
			if(cur!=null)
				cur.close();
			db.endTransaction();
		}
		
		return result;
	}
	
	/**
	 * Sets isDone to 1 on every row of this event; when no row exists, nothing is written.
	 */
	public void updateStatusOfFeedbackRequest(){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
    	values.put("isDone", 1);
    	try {
			db.beginTransaction();
			db.update(MainDAO.tableName_feedback, values, "eventId=?", new String[] {this.eventId});
			db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "FeedbackDAO :: updateStatusOfFeedbackRequest()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Adds a pending row (isDone 0) only when no entry from getEvents(false) has a getId() equal
	 * to this eventId, so repeated calls do not stack rows. getEvents runs and ends its own
	 * transaction before this one begins; a null result from it leaves the map empty, so the row
	 * is inserted.
	 */
	public void insertFeedbackRequest(){
		ArrayList<Feedback> feedbackEvents = getEvents(false);
		HashMap<String, Feedback> feedbackMap = new HashMap<String, Feedback>();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		for(int feedbackEventIterator = 0; feedbackEvents!=null && feedbackEventIterator < feedbackEvents.size(); feedbackEventIterator++)
		{
			feedbackMap.put(feedbackEvents.get(feedbackEventIterator).getId(), feedbackEvents.get(feedbackEventIterator));
		}
		
    	try {
			db.beginTransaction();
			if(feedbackMap.get(this.eventId)==null)
			{
				ContentValues values = new ContentValues();
    			values.put("eventId", this.eventId);
    			values.put("isDone", 0);
    			db.insert(MainDAO.tableName_feedback, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "FeedbackDAO :: insertFeedbackRequest()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	public boolean isFeedbackDone(){
		boolean result = false;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		Cursor cur = null;
		try {
			db.beginTransaction();
			cur = db.query(MainDAO.tableName_feedback, new String []{"isDone"}, "eventId=?", new String [] {this.eventId},null, null, null);
			// Only the first matching row is read: no row, a zero flag or an error all give false.
			if(cur.moveToNext() && cur.getInt(0)!=0)
				result = true;
			db.setTransactionSuccessful();
		} catch(Exception e){
    		ErrorService.reportError("Exception", e.getStackTrace(), "FeedbackDAO :: isFeedbackDone()", this.context);
    	} finally {
    		if(cur!=null)
    			cur.close();
    		db.endTransaction();
    	}
		return result;
	}
}
