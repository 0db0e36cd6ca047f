/*
 * Keeps the local events table in step with event data, working through the shared MainDAO helper
 * and an event id fixed at construction. getEvents turns rows into Event beans: it returns one
 * event when StringUtils.isValid accepts the id, and every row otherwise. The two update methods
 * change columns of the row keyed by that id. insertEvents merges a server JSON array into the
 * table, using a getEvents snapshot to choose between insert and update. Each method runs inside
 * its own transaction and reports exceptions to ErrorService instead of throwing them.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDAO {

	MainDAO DAOObj;
	Context context;
	/**
	 * Row key for the updates; getEvents drops its filter when StringUtils.isValid rejects this
	 * value.
	 */
	String eventId;
	
	public EventsDAO (final String eventId, final Context cont) {
		DAOObj = MainDAO.getDAOObj(cont);
		this.eventId = eventId;
		context = cont;
		
	} // End of constructor.
	
	/**
	 * Returns events sorted by endDate ascending. The list is never null, and after an exception
	 * it keeps the rows read before the failure.
	 */
	public ArrayList<Event> getEvents () {

		Cursor cursor = null;
		ArrayList<Event> events = new ArrayList<Event>();
		Event event;

		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {

			db.beginTransaction();

			cursor = db.query(MainDAO.tableName_events, new String[] {"id", "name", "details", "accessLevel", "endDate", "defaultUserAccess", "eventImageRelativeURL", "eventImageUpdateDate", "eventURL", "eventTags", "itineraryFeedback", "password", "localImageLocation"}, StringUtils.isValid(eventId) ? "id=?" : null, StringUtils.isValid(eventId) ? new String[] {eventId} : null, null, null, "endDate");

			while (cursor.moveToNext()) {
				// Arguments are not in column order: password (11) comes fourth, tags and feedback
				// (9, 10) come before image URL, image date and event URL (6, 7, 8). A nonzero
				// defaultUserAccess becomes true.
				event = new Event(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(11), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5) != 0 ? true : false, cursor.getString(9), cursor.getString(10), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(12), context);
				events.add(event);
			} // End for while loop.

			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "EventsDAO :: getEvents()", context);
		} // End of catch block.
		finally {
			if (cursor != null)
				cursor.close();
			// Runs even after a failure, so the transaction is always closed; if
			// setTransactionSuccessful was skipped, the work is rolled back.
			db.endTransaction();
		} // End of finally block.

		return events;

	} // End of getEvents method.
	
	/**
	 * Only updates an existing row; if no row has this eventId, nothing changes and nothing is
	 * inserted.
	 */
	public void updateEventDetails(final String name, final String details, final String password, final String tags, final String eventURL) {

		ContentValues values = new ContentValues();

		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
			
			db.beginTransaction();

			values.put("name", name);
			values.put("details", details);
			values.put("eventTags", tags);
			values.put("password", password);
			values.put("eventURL", eventURL);

			db.update(MainDAO.tableName_events, values, "id=?", new String[] {eventId});

			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "EventsDAO :: updateEventDetails()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.

	} // End of updateEventDetails method.
	
	public void updateLocalImageFilePath(final String path) {

		ContentValues values = new ContentValues();

		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
			
			db.beginTransaction();

			values.put("localImageLocation", path);

			db.update(MainDAO.tableName_events, values, "id=?", new String[] {eventId});

			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "EventsDAO :: updateLocalImageFilePath()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.

	} // End of updateLocalImageFilePath method.

	/**
	 * Returns the ids whose image should be fetched: every new event, plus existing events whose
	 * stored image date is valid and differs from the incoming one.
	 */
	public ArrayList<String> insertEvents (final JSONArray eventsArray) {

		ArrayList<String> imageDownload = new ArrayList<String>();
		ArrayList<Event> availableEvents = new ArrayList<Event>();
		HashMap<String, Event> eventsMap = new HashMap<String, Event>();
		int i = 0;

		SQLiteDatabase db = DAOObj.getWritableDatabase();

		// The snapshot comes from getEvents' own transaction, before this one begins, and is
		// filtered by this DAO's eventId in the same way.
		availableEvents = getEvents();
		for (i=0; availableEvents != null && i < availableEvents.size(); i++)
			eventsMap.put(availableEvents.get(i).getId(), availableEvents.get(i));
		
		try {

			db.beginTransaction();
			
			for (i=0; eventsArray != null && i < eventsArray.length(); i++) {

				JSONObject eventsObj = eventsArray.getJSONObject(i);
				ContentValues values = new ContentValues();

				values.put("name", eventsObj.getString("eventName"));
				values.put("details", eventsObj.getString("eventDetails"));
				values.put("accessLevel", eventsObj.getInt("eventAccessLevel"));
				values.put("endDate", eventsObj.getInt("eventEndDate"));
				values.put("defaultUserAccess", eventsObj.getBoolean("eventDefaultUserAccess"));
				values.put("eventImageRelativeURL", eventsObj.getString("eventImageRelativeURL"));
				// Optional keys that are missing are stored as empty strings, apart from
				// itineraryFeedback, which is stored as null.
				values.put("eventImageUpdateDate", eventsObj.has("eventImageUpdateDate") ? eventsObj.getString("eventImageUpdateDate") : "");
				// Every insert and update resets the local image path, including for events that
				// already exist.
				values.put("localImageLocation", "");
				values.put("eventTags", eventsObj.has("eventTags") ? eventsObj.getString("eventTags") : "");
				
				String url;
				// A shortURL is used when present; otherwise the event-details base URL is built
				// with the eventId appended.
				if (eventsObj.has("shortURL"))
					url = eventsObj.getString("shortURL");
				else {
					Urls urlObj = new Urls(Urls.URL_EVENTDETAILS, context);
					url = urlObj.getUrl() + eventsObj.getString("eventId");
				} // End else block.
				
				values.put("eventURL", url);

				values.put("itineraryFeedback", eventsObj.has("itineraryFeedback") ? eventsObj.getString("itineraryFeedback") : null);
				values.put("password", eventsObj.has("eventGenericPassword") ? eventsObj.getString("eventGenericPassword") : "");
				
				if (!eventsMap.containsKey(eventsObj.getString("eventId"))) { // New event.
					imageDownload.add(eventsObj.getString("eventId"));
					values.put("id", eventsObj.getString("eventId"));
					db.insert(MainDAO.tableName_events, "id", values);
				} // End of if block.
				else { // Event already exists.
					// Example: stored date "A" and incoming "B" add the id; a stored date
					// StringUtils.isValid rejects, or a missing incoming date, adds nothing.
					if (StringUtils.isValid(eventsMap.get(eventsObj.getString("eventId")).getImageUpdateDate()) && eventsObj.has("eventImageUpdateDate") && eventsObj.getString("eventImageUpdateDate").compareTo(eventsMap.get(eventsObj.getString("eventId")).getImageUpdateDate()) != 0)
						imageDownload.add(eventsObj.getString("eventId"));
					db.update(MainDAO.tableName_events, values, "id=?", new String[] {eventsObj.getString("eventId")});
				} // End of else block.
				
			} // End for for loop.

			// A JSON error in any element rolls back the whole batch, but ids already added to
			// imageDownload are still returned.
			db.setTransactionSuccessful();

		} // End of try block.
		catch (JSONException e) {
			ErrorService.reportError("JSONException", e.getStackTrace(), "EventsDAO :: insertEvents()", context);
		} // End of catch block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "EventsDAO :: insertEvents()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.

		return imageDownload;

	} // End of insertEvents method.
	
} // End of EventsDAO class.
