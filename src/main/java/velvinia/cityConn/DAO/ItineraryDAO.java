/*
 * Keeps the itinerary sessions of one event in the itinerary table, syncing them with a JSON list
 * from the server and reading them back for display and feedback. Every query is built by
 * splitting the shared getItinerarySessions_sql text at " WHERE " or " ORDER BY " and splicing
 * extra conditions in, so its column order is what every cursor index relies on.
 * insertItineraryDetails compares incoming sessions with the string keys from getItinerarySessions
 * to decide on inserts, updates and deletes, then hands the same list to CheckinsDAO. Each method
 * wraps its work in its own transaction and reports failures through ErrorService rather than
 * throwing.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryDAO {
	
	MainDAO DAOObj;
	Context context;
	String eventId;
	/**
	 * Base query that every read starts from; other methods split it on the exact substrings "
	 * WHERE " and " ORDER BY ", so changing that spacing breaks them. Rows come ordered by date,
	 * then by start time.
	 */
	String getItinerarySessions_sql = "SELECT eventId, sessionId, sessionName, " +
									  "sessionDate, sessionEndDate, startTime, endTime," +
									  " colourHexCode, sessionDetails, isFeedback, isFeedbackDone" +
									  " FROM " + MainDAO.tableName_itinerary + 
									  " WHERE eventId=?" + 
									  " ORDER BY sessionDate, startTime";
	
	public ItineraryDAO(String eventId, Context context) {
		DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		this.eventId = eventId;
	}
	
	/**
	 * Joins all fields with " - "; for example 7, "Keynote", 20, 20, 900, 1000, "#FF0000", "Intro"
	 * gives "7 - Keynote - 20 - 20 - 900 - 1000 - #FF0000 - Intro". Equal keys mean an unchanged
	 * session. The text before the first " - " is always the sessionId, which
	 * insertItineraryDetails parses back.
	 */
	private String getSessionKey(int sessionId, String sessionName, int sessionDate, int sessionEndDate,
								 int startTime, int endTime, String colourHexCode, String sessionDetails)
	{
		return sessionId + " - " + sessionName + " - " + sessionDate + " - " + sessionEndDate
				+ " - " + startTime + " - " + endTime + " - " + colourHexCode + " - " + sessionDetails;
	}
	
	/**
	 * Clears isNew for every session of this event on the given date, so those sessions drop out
	 * of getItinerarySessions(true).
	 */
	public void setItineraryAsRead(int sessionDate){
		ContentValues values = new ContentValues();
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		try{
    		db.beginTransaction();
    		values.put("isNew", false);
    		db.update(MainDAO.tableName_itinerary, values, "eventId=? AND sessionDate=?", new String[] {this.eventId, Integer.toString(sessionDate)});
    		db.setTransactionSuccessful();
    	}
    	catch(Exception sqlException){
    		ErrorService.reportError("Exception", sqlException.getStackTrace(),"ItineraryDAO :: setItineraryAsRead()", this.context);
    	}
    	finally{
    		db.endTransaction();
    	}
	}
	
	/**
	 * Only the keys matter, since every value is false. Sessions whose fields are all equal
	 * collapse into one key. On failure the map holds whatever was read before the error.
	 */
	public HashMap<String, Boolean> getItinerarySessions(boolean getOnlyUnreadSessions)
	{
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		HashMap<String, Boolean> res = new HashMap<String, Boolean>();
		try
		{
			db.beginTransaction();
			Cursor cur = null;
			if(getOnlyUnreadSessions)
			{
				// Puts isNew=1 in front of the eventId condition, giving "... WHERE isNew=1 AND
				// eventId=? ORDER BY sessionDate, startTime".
				String query = getItinerarySessions_sql.split(" WHERE ")[0] +
							   " WHERE isNew=1 AND " + 
						  	   getItinerarySessions_sql.split(" WHERE ")[1];
				cur = db.rawQuery(query, new String[]{this.eventId});
			}else{
				cur = db.rawQuery(getItinerarySessions_sql, new String[]{this.eventId});
			}
			while(cur.moveToNext())
			{
				res.put(this.getSessionKey(cur.getInt(1), cur.getString(2), cur.getInt(3), cur.getInt(4),
										   cur.getInt(5), cur.getInt(6), cur.getString(7), cur.getString(8)), false);
			}
			cur.close();
			db.setTransactionSuccessful();
		}
		catch(Exception sqlException){
    		ErrorService.reportError("Exception", sqlException.getStackTrace(), "ItineraryDAO :: getItinerarySessions()", this.context);
    	}
    	finally{
    		db.endTransaction();
    	}
		return res;
	}
	
	/**
	 * Matches on sessionId alone, not eventId, so every stored row with that id is marked.
	 */
	public void updateFeedbackDoneFlag(int sessionId){
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		try
		{
			db.beginTransaction();
			values.put("isFeedbackDone", 1);
    		db.update(MainDAO.tableName_itinerary, values, "sessionId=?",new String[] {Integer.toString(sessionId)});
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: updateFeedbackDoneFlag()", this.context);
		}
    	finally{
    		db.endTransaction();
    	}
	}
	
	/**
	 * Filters on the eventId argument rather than the field. Returns null when nothing matches or
	 * the query fails.
	 */
	public ArrayList<Itinerary> getNonFeedbackedItinerarySessions(String eventId){
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ArrayList<Itinerary> result = null;
		
		String query = getItinerarySessions_sql.split(" ORDER BY ")[0] + 
				   "and isFeedback=1 and isFeedbackDone=0 ORDER BY " + 
				   getItinerarySessions_sql.split(" ORDER BY ")[1];
		try
		{
			db.beginTransaction();
			Cursor cur = db.rawQuery(query,new String[] {eventId});
			Itinerary tmp = null;
			
			while(cur.moveToNext())
			{
				tmp = new Itinerary();
				tmp.setEventId(cur.getString(0));
				tmp.setSessionId(cur.getInt(1));
				tmp.setSessionName(cur.getString(2));
				tmp.setSessionDate(cur.getInt(3));
				tmp.setSessionEndDate(cur.getInt(4));
				tmp.setStartTime(cur.getInt(5));
				tmp.setEndTime(cur.getInt(6));
				tmp.setColourHexCode(cur.getString(7));
				tmp.setSessionDetails(cur.getString(8));
				tmp.setIsFeedback(cur.getInt(9)==0?false:true);
				tmp.setIsFeedbackDone(cur.getInt(10)==0?false:true);
				
				if(result==null)
					result = new ArrayList<Itinerary>();
				result.add(tmp);
			}
			cur.close();
			
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: getNonFeedbackedItinerarySessions()", this.context);
		}
    	finally{
    		db.endTransaction();
    	}
		
		return result;
	}
	
	/**
	 * Returns sessions grouped into one list per date, in query order, or null when no row is
	 * read. A sessionDay of -1 or less reads every session of this event; any other value keeps
	 * only rows whose sessionId equals it.
	 */
	public ArrayList<ArrayList<Itinerary>> getSessionsInItinerary(int sessionDay){
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		ArrayList<ArrayList<Itinerary>> res = null;
		String query = getItinerarySessions_sql;
		
		if(sessionDay>-1)
			query = getItinerarySessions_sql.split(" ORDER BY ")[0] + 
					" AND sessionId=" + sessionDay + 
					" ORDER BY " + 
					getItinerarySessions_sql.split(" ORDER BY ")[1];
		
		try
		{
			db.beginTransaction();
			Cursor cur = db.rawQuery(query,new String[] {this.eventId});
			Itinerary it = null;
			
			while(cur.moveToNext())
			{
				it = new Itinerary();
				it.setEventId(cur.getString(0));
				it.setSessionId(cur.getInt(1));
				it.setSessionName(cur.getString(2));
				it.setSessionDate(cur.getInt(3));
				it.setSessionEndDate(cur.getInt(4));
				it.setStartTime(cur.getInt(5));
				it.setEndTime(cur.getInt(6));
				it.setColourHexCode(cur.getString(7));
				it.setSessionDetails(cur.getString(8));
				it.setIsFeedback(cur.getInt(9)==0?false:true);
				it.setIsFeedbackDone(cur.getInt(10)==0?false:true);
				
				// group consecutive sessions that share the same date
				if(res==null){
					res = new ArrayList<ArrayList<Itinerary>>();
					ArrayList<Itinerary> tmp = new ArrayList<Itinerary>();
					tmp.add(it);
					res.add(tmp);
				}
				else {
					ArrayList<Itinerary> tmp = res.get(res.size()-1); 
					// Comparing with the last group alone is enough because the query orders by
					// sessionDate: dates 20, 20, 21 give [[a, b], [c]].
					if(tmp.get(tmp.size()-1).getSessionDate()==it.getSessionDate())
					{
						tmp.add(it);
					}else {
						tmp = new ArrayList<Itinerary>();
						tmp.add(it);
						res.add(tmp);
					}
				}
			}
			cur.close();
			
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: getSessionsInItinerary()", this.context);
		}
    	finally{
    		db.endTransaction();
    	}
		
		return res;
	}
	
	/**
	 * Returns true when at least one row was inserted, updated or deleted. The stored keys are
	 * read first, in a separate transaction. Each stored sessionId starts in the map as false,
	 * meaning not yet seen in the received list.
	 */
	public boolean insertItineraryDetails(JSONArray itinerarySessions)
	{
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		JSONObject jsonObj = null;
		
		HashMap<String, Boolean> itineraryInDB = this.getItinerarySessions(false);
		HashMap<Integer, Boolean> potentialItinerarySessionsToBeDeleted = new HashMap<Integer, Boolean>(); 
		
		boolean result = false;
		
		for (String key : itineraryInDB.keySet()){
			potentialItinerarySessionsToBeDeleted.put(Integer.parseInt(key.split(" - ")[0]), false); 
		}
				
		try{
    		db.beginTransaction();
    		
    		ContentValues values;
    		
    		// A null list skips the loop. Each incoming session is stored with isNew true and
    		// isFeedbackDone reset to 0, and the JSON field colorHexCode feeds the colourHexCode
    		// column.
    		for(int sessionIterator = 0; itinerarySessions!=null && sessionIterator < itinerarySessions.length(); sessionIterator++)
    		{
    			jsonObj = itinerarySessions.getJSONObject(sessionIterator);
    			
    	    	values = new ContentValues();
    	    	values.put("eventId", jsonObj.getString("eventId"));
    	    	values.put("sessionId", jsonObj.getInt("sessionId"));
    	    	values.put("sessionName", jsonObj.getString("sessionName"));
    	    	values.put("sessionDetails", jsonObj.getString("sessionDetails"));
    	    	values.put("sessionDate", jsonObj.getInt("sessionDate"));
    	    	values.put("sessionEndDate", jsonObj.getInt("sessionEndDate"));
    	    	values.put("startTime", jsonObj.getInt("startTime"));
    	    	values.put("endTime", jsonObj.getInt("endTime"));
    	    	values.put("colourHexCode", jsonObj.getString("colorHexCode"));
    	    	values.put("isNew", true);
    	    	
    	    	// A missing isSessionFeedback field counts as false.
    	    	boolean isSessionFeedback = false;
    	    	if(jsonObj.has("isSessionFeedback"))
    	    	{
    	    		if(jsonObj.getBoolean("isSessionFeedback"))
    	    			isSessionFeedback = true;
    	    	}
    	    			
    	    	values.put("isFeedback", ((isSessionFeedback)?1:0));
    	    	values.put("isFeedbackDone", 0);
    	    	
    	    	String key = getSessionKey(jsonObj.getInt("sessionId"),
	    				   jsonObj.getString("sessionName"),
	    				   jsonObj.getInt("sessionDate"),
	    				   jsonObj.getInt("sessionEndDate"),
	    				   jsonObj.getInt("startTime"),
	    				   jsonObj.getInt("endTime"),
	    				   jsonObj.getString("colorHexCode"),
	    				   jsonObj.getString("sessionDetails"));
    	    	
    	    	// A sessionId that is not stored yet is inserted. A stored one is updated only
    	    	// when some field differs, that is, when its full key is absent from the stored
    	    	// keys. Either way the id is then marked true.
    	    	if(potentialItinerarySessionsToBeDeleted.get(jsonObj.getInt("sessionId"))==null)
    	    	{
    	    		db.insert(MainDAO.tableName_itinerary, "eventId", values);
    	    		result = true;
    	    	}
    	    	else
    	    	{
    	    		if(itineraryInDB.get(key)==null)
    	    		{
    	    			db.update(MainDAO.tableName_itinerary, values, "eventId=? AND sessionId=?",new String[] {this.eventId, Integer.toString(jsonObj.getInt("sessionId"))});
    	    			result = true;
    	    		}
    	    	}
    	    	potentialItinerarySessionsToBeDeleted.put(jsonObj.getInt("sessionId"), true);
    		}
    		
    		// stored sessions missing from the received list are removed
    		if(itinerarySessions != null && itinerarySessions.length()>0)
    		{
    			// Reached only for a non-empty list, so a null or empty response leaves stored
    			// sessions in place. Ids still marked false were not in the response.
    			Iterator<Integer> iter = potentialItinerarySessionsToBeDeleted.keySet().iterator();
    			int tmpSessionId;
    			while(iter.hasNext()){
    				tmpSessionId = iter.next();
    				if(!potentialItinerarySessionsToBeDeleted.get(tmpSessionId))
    				{
    					db.delete(MainDAO.tableName_itinerary, "sessionId=? AND eventId=?", new String[] {Integer.toString(tmpSessionId), this.eventId});
    					result = true;
    				}
    			}
    		}
    		
    		db.setTransactionSuccessful();
    	}
    	catch(JSONException jsonException){
    		ErrorService.reportError("JSONException", jsonException.getStackTrace(), "ItineraryDAO :: insertItineraryDetails()", this.context);
    		result = false;
    	}
    	catch(Exception sqlException){
    		ErrorService.reportError("Exception", sqlException.getStackTrace(),"ItineraryDAO :: insertItineraryDetails()", this.context);
    	}
    	finally{
    		db.endTransaction();
    	}
		(new CheckinsDAO(this.eventId, this.context)).insertCheckinsFromServer(itinerarySessions);
		return result;
	}
	
	
}
