/*
 * Stores itinerary sessions for events in the itinerary table through MainDAO.
 * insertItineraryDetails replaces an event's sessions with a server JSON array, updateSession
 * edits or creates one session, and deleteSession removes one. getSession and
 * getSessionsInItinerary read rows back into Itinerary beans, the second grouping them by day. The
 * eventId given at construction scopes the queries and writes, except deleteSession, which takes
 * its own. Every method works inside a transaction and reports exceptions to ErrorService instead
 * of throwing them.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryDAO {

	MainDAO DAOObj;
	Context context;
	String eventId;
	
	public ItineraryDAO (final String eventId, final Context cont) {
		DAOObj = MainDAO.getDAOObj(cont);
		this.eventId = eventId;
		context = cont;
	} // End of constructor.
	
	/**
	 * Uses the eventId parameter, not the field, and matches on both ids, because a sessionId
	 * alone is not treated as unique across events.
	 */
	public void deleteSession (final int sessionId, final String eventId) {
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {
			db.beginTransaction();
			db.delete(MainDAO.tableName_itinerary, "sessionId=? AND eventId=?", new String[] {Integer.toString(sessionId), eventId});
			db.setTransactionSuccessful();
		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: deleteSession()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.
		
		
	} // End of deleteSession method.
	
	/**
	 * Upsert: it updates the row matching sessionId and this eventId, and inserts a new row only
	 * when that update changed nothing.
	 */
	public void updateSession (final int sessionId, final String sessionName, final String sessionDetails, final int sessionDate, final int sessionEndDate, final int startTime, final int endTime, final String colourHexCode, final boolean isCheckin, final String checkinVenueId, final String checkinVenueName, final boolean feedback) {
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
			
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("eventId", eventId);
			values.put("sessionName", sessionName);
			values.put("sessionDetails", sessionDetails);
			values.put("sessionDate", sessionDate);
			values.put("sessionEndDate", sessionEndDate);
			values.put("startTime", startTime);
			values.put("endTime", endTime);
			values.put("colourHexCode", colourHexCode);
			values.put("isCheckin", isCheckin);
			values.put("checkinVenueId", checkinVenueId);
			values.put("checkinVenueName", checkinVenueName);
			// Stored as 1 or 0; readers treat any nonzero value as true.
			values.put("isSessionFeedback", feedback ? 1 : 0);

			// update returns the number of rows changed. For example, sessionId 7 with no existing
			// row gives 0, which leads to the insert below.
			int rows = db.update(MainDAO.tableName_itinerary, values, "sessionId=? AND eventId=?", new String[] {Integer.toString(sessionId), eventId});
			
			if (rows < 1) { // No existing session, so insert a new one.
				// sessionId is added only for the insert, so the update above never rewrites the
				// key columns.
				values.put("sessionId", sessionId);
				db.insert(MainDAO.tableName_itinerary, null, values);
			} // End of if block.
			
			db.setTransactionSuccessful();
			
		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: updateSession()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.
		
	} // End of updateSession method.
	
	/**
	 * Returns null when no session matches or when the query fails.
	 */
	public Itinerary getSession (final int sessionId) {
		
		Cursor cursor = null;
		Itinerary itinerary = null;

		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {

			db.beginTransaction();

			cursor = db.query(MainDAO.tableName_itinerary, new String[] {"eventId", "sessionId", "sessionName", "sessionDate", "sessionEndDate", "startTime", "endTime", "colourHexCode", "sessionDetails", "isCheckin", "checkinVenueName", "checkinVenueId", "isSessionFeedback"}, "eventId=? AND sessionId=?", new String[] {eventId, Integer.toString(sessionId)}, null, null, "sessionDate, startTime");

			if (cursor.moveToNext()) {
				itinerary = new Itinerary ();
				itinerary.setEventId(cursor.getString(0));
				itinerary.setSessionId(cursor.getInt(1));
				itinerary.setSessionName(cursor.getString(2));
				itinerary.setSessionDate(cursor.getInt(3));
				itinerary.setSessionEndDate(cursor.getInt(4));
				itinerary.setStartTime(cursor.getInt(5));
				itinerary.setEndTime(cursor.getInt(6));
				itinerary.setColourHexCode(cursor.getString(7));
				itinerary.setSessionDetails(cursor.getString(8));
				// Any nonzero stored value counts as a check-in session.
				if(cursor.getInt(9)!=0){
					itinerary.setIsCheckin(true);
				}else{
					itinerary.setIsCheckin(false);
				}
				itinerary.setCheckinVenueName(cursor.getString(10));
				itinerary.setCheckinVenueId(cursor.getString(11));
				itinerary.setIsFeedback(cursor.getInt(12)!=0?true:false);
			} // End of if block.
			
			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: getSession()", context);
		} // End of catch block.
		finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		} // End of finally block.

		return itinerary;
		
	} // End of getSession method.
	
	/**
	 * Returns a list of day groups in date and start-time order. It returns null, not an empty
	 * list, when the event has no sessions or the query fails before the first row.
	 */
	public ArrayList<ArrayList<Itinerary>> getSessionsInItinerary () {

		Cursor cursor = null;
		ArrayList<ArrayList<Itinerary>> itinerary = null;

		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {

			db.beginTransaction();

			cursor = db.query(MainDAO.tableName_itinerary, new String[] {"eventId", "sessionId", "sessionName", "sessionDate", "sessionEndDate", "startTime", "endTime", "colourHexCode", "sessionDetails", "isCheckin", "checkinVenueName", "checkinVenueId", "isSessionFeedback"}, "eventId=?", new String[] {eventId}, null, null, "sessionDate, startTime");

			while (cursor.moveToNext()) {
				Itinerary itineraryObj = new Itinerary ();
				itineraryObj.setEventId(cursor.getString(0));
				itineraryObj.setSessionId(cursor.getInt(1));
				itineraryObj.setSessionName(cursor.getString(2));
				itineraryObj.setSessionDate(cursor.getInt(3));
				itineraryObj.setSessionEndDate(cursor.getInt(4));
				itineraryObj.setStartTime(cursor.getInt(5));
				itineraryObj.setEndTime(cursor.getInt(6));
				itineraryObj.setColourHexCode(cursor.getString(7));
				itineraryObj.setSessionDetails(cursor.getString(8));
				if(cursor.getInt(9)!=0){
					itineraryObj.setIsCheckin(true);
				}else{
					itineraryObj.setIsCheckin(false);
				}
				itineraryObj.setCheckinVenueName(cursor.getString(10));
				itineraryObj.setCheckinVenueId(cursor.getString(11));
				itineraryObj.setIsFeedback(cursor.getInt(12)!=0 ? true : false);
				// The first row opens the first day group.
				if (itinerary == null) {
					itinerary = new ArrayList<ArrayList<Itinerary>>();
					ArrayList<Itinerary> tmpItinerary = new ArrayList<Itinerary>();
					tmpItinerary.add(itineraryObj);
					itinerary.add(tmpItinerary);
				} // End of if block.
				else {
					// Sessions on the same date are grouped together.
					ArrayList<Itinerary> tmpItineraryObj = itinerary.get(itinerary.size()-1);
					// Compares only with the last row of the last group, so the sort by
					// sessionDate keeps each date in one group. Example: dates 5, 5, 6 give [[s1,
					// s2], [s3]].
					if (tmpItineraryObj.get(tmpItineraryObj.size()-1).getSessionDate() == itineraryObj.getSessionDate())
						tmpItineraryObj.add(itineraryObj);
					else {
						ArrayList<Itinerary> tmpItinerary = new ArrayList<Itinerary>();
						tmpItinerary.add(itineraryObj);
						itinerary.add(tmpItinerary);
					} // End of else block.
				} // End of else block.
			} // End for while loop.

			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: getSessionsInItinerary()", context);
		} // End of catch block.
		finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		} // End of finally block.

		// After a mid-loop exception this holds the groups built so far.
		return itinerary;
		
	} // End of getSessionsInItinerary method.
	
	/**
	 * Replaces this eventId's sessions with the array's contents. A null array leaves the table
	 * untouched. A JSON error rolls back the delete too, leaving the old rows in place.
	 */
	public void insertItineraryDetails (final JSONArray itineraryArray) {
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {

			db.beginTransaction();

			if (itineraryArray != null)
				db.delete(MainDAO.tableName_itinerary, "eventId=?", new String[] {eventId});
			
			for (int i=0; itineraryArray != null && i < itineraryArray.length(); i++) {

				JSONObject itineraryObj = itineraryArray.getJSONObject(i);
				ContentValues values = new ContentValues();

				// The eventId column comes from each JSON object, while the delete above used this
				// DAO's eventId.
				values.put("eventId", itineraryObj.getString("eventId"));
				values.put("sessionId", itineraryObj.getInt("sessionId"));
				values.put("sessionName", itineraryObj.getString("sessionName"));
				values.put("sessionDetails", itineraryObj.getString("sessionDetails"));
				values.put("sessionDate", itineraryObj.getInt("sessionDate"));
				values.put("sessionEndDate", itineraryObj.getInt("sessionEndDate"));
				values.put("startTime", itineraryObj.getInt("startTime"));
				values.put("endTime", itineraryObj.getInt("endTime"));
				// The JSON key is spelled colorHexCode, while the column is colourHexCode.
				values.put("colourHexCode", itineraryObj.getString("colorHexCode"));
				boolean isCheckin=itineraryObj.getBoolean("isCheckin");
				values.put("isCheckin", isCheckin?1:0);
				// Sessions without check-in get venue id 0 and an empty name. Here the venue id is
				// read from JSON as an int, but the getters read the column as a string.
				if(isCheckin){
					values.put("checkinVenueId", itineraryObj.getInt("checkinVenueId"));
					values.put("checkinVenueName", itineraryObj.getString("checkinVenueName"));
				}else{
					values.put("checkinVenueId", 0);
					values.put("checkinVenueName", "");
				}
				// Treated as false when the key is missing.
				boolean locationFeedback=itineraryObj.has("isSessionFeedback")?itineraryObj.getBoolean("isSessionFeedback"):false;
				values.put("isSessionFeedback", locationFeedback?1:0);
				db.insert(MainDAO.tableName_itinerary, "eventId", values);

			} // End of for loop.

			// Commits only after every element is inserted, so the table never holds a
			// half-replaced itinerary.
			db.setTransactionSuccessful();

		} // End of try block.
		catch (JSONException e) {
			ErrorService.reportError("JSONException", e.getStackTrace(), "ItineraryDAO :: insertItineraryDetails()", context);
		} // End of catch block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "ItineraryDAO :: insertItineraryDetails()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.
		
	} // End of insertItineraryDetails method.

} // End of ItineraryDAO class.
