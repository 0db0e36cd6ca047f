/*
 * Keeps the venues of one event in the venue table named by MainDAO and serves them for map search
 * and venue lists. insertVenues reconciles a server JSON array with the stored rows using a key
 * built from id, name, comments and coordinates. Unchanged venues are kept, changed or unknown
 * ones are rewritten with isNew=1, and stored ones missing from the array are deleted.
 * markVenuesAsRead clears isNew for the event, and isNewVenue reports whether any row still has it
 * set. Each method runs in its own transaction and reports exceptions through ErrorService.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.User;
import velvinia.cityConn.Beans.Venue;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenuesDAO {
	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public VenuesDAO(String eventId, Context context){
		DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		this.eventId = eventId;
	}

	/**
	 * Two venues share a key only when id, name, comments and both coordinates all match, so a
	 * change to any of them makes insertVenues rewrite the row. Example: id 7, name Hall, comments
	 * null, 1.5, 2.0 gives "7-Hall-null-1.5-2.0". insertVenues takes the text before the first '-'
	 * as the id.
	 */
	private String getVenueKey(Venue venue){
		return venue.getVenueId()+"-"+venue.getName()+"-"+venue.getComments()+"-"+venue.getLatVal()+"-"+venue.getLngVal();
	}

	/**
	 * Returns the venues of this event whose name contains searchText as User objects, with " -
	 * Venue" appended to each name. The list is created up front, so an empty list, not null,
	 * comes back when nothing matches or the query fails.
	 */
	public ArrayList<User> getVenuesForMapSearch(String searchText){
		ArrayList<User> venues = new ArrayList<User>();
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		Cursor venueCursor = null;
		searchText = "%"+((searchText == null || searchText.length() <= 0)?"":searchText)+"%";
		try {
			db.beginTransaction();
			// The first projection entry holds two column names. The query builder joins entries
			// with commas, so the cursor still has id, name, latVal and lngVal at indexes 0 to 3.
			venueCursor = db.query(MainDAO.tableName_venues, new String[]{"id, name", "latVal", "lngVal"}, "eventId=? AND name like ?",
					new String[]{this.eventId, searchText}, null, null, "name");
			while(venueCursor.moveToNext()){

				venues.add(new User(venueCursor.getString(0), venueCursor.getString(1)+" - Venue", "", null, venueCursor.getDouble(2), venueCursor.getDouble(3), 0, this.eventId, this.context));
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: getVenuesForMapSearch()", this.context);
		} finally{
			if (venueCursor != null) venueCursor.close();
			db.endTransaction();
		}
		return venues;
	}
	
	/**
	 * Returns every venue of this event in table order, or null when there are none or the query
	 * fails.
	 */
	public ArrayList<Venue> getAllVenuesForEvent(){
		ArrayList<Venue> venues = null;
		String query = "";
		String[] querArgs = null;
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		Cursor venueCursor = null;
		try {
			query = "eventId=?";
			querArgs = new String[]{this.eventId};
			db.beginTransaction();
	        venueCursor = db.query(MainDAO.tableName_venues, 
	        		new String[]{"id", "eventId", "name", "comments", "latVal", "lngVal"},
	        		query, querArgs, null,null,null);
	        while(venueCursor.moveToNext()){
	        	if (venues == null){
	        		venues = new ArrayList<Venue>();
	        	}
	        	venues.add(new Venue(venueCursor.getString(0), venueCursor.getString(1), venueCursor.getString(2), 
	        			venueCursor.getString(3), venueCursor.getDouble(4), venueCursor.getDouble(5)));
	        }
	        db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: getAllVenuesForEvent()", this.context);
		} finally {
			if (venueCursor != null) venueCursor.close();
			db.endTransaction();
		}
		return venues;
	}
	
	/**
	 * Each element needs venueId, eventId, venueName, venueComments, latVal and lngVal. A missing
	 * field or parse error rolls back every change of the call.
	 */
	public void insertVenues(JSONArray venuesJSON){
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		// Pull all the stored venues to be recognised as old venues
		ArrayList<Venue> storedVenues = getAllVenuesForEvent();
		// Maps each stored venue's key to whether this update held an identical venue; every key
		// starts as false.
		HashMap<String,Boolean> venues = new HashMap<String,Boolean> ();
		// Ids of the venues received in this update
		Set<String> receivedVenueIds = new HashSet<String>();
		for (int index=0; storedVenues != null && index < storedVenues.size(); index++){
			venues.put(getVenueKey(storedVenues.get(index)), false);
		}
		try {
			db.beginTransaction();
			for (int index=0; venuesJSON != null && index < venuesJSON.length(); index++){
				JSONObject venueJSON = venuesJSON.getJSONObject(index);
				String venueId = (venueJSON.getString("venueId") != null?venueJSON.getString("venueId"):
						Integer.toString(venueJSON.getInt("venueId")));
				Venue venue = new Venue(venueId, venueJSON.getString("eventId"),
										venueJSON.getString("venueName"), venueJSON.getString("venueComments"),
										venueJSON.getDouble("latVal"), venueJSON.getDouble("lngVal"));
				// Each received id is remembered so the cleanup below never deletes a row whose id
				// came in this update, even if its key changed.
				receivedVenueIds.add(venueId);

				// Replace the old ones
				if (venues.get(getVenueKey(venue)) != null){
					// A key match means the stored row is identical, so it is left as is, keeping
					// its isNew value, and marked as seen.
					venues.put(getVenueKey(venue), true);
				} else {
					// For a changed or unknown venue, any row with this id is deleted and a fresh
					// row is inserted with isNew=1; this is how a changed venue shows up as new.
					db.delete(MainDAO.tableName_venues, "id=?", new String[] {venueId});
					ContentValues values = new ContentValues();
					values.put("id", venueId);
					values.put("eventId", venueJSON.getString("eventId"));
					values.put("name", venueJSON.getString("venueName"));
					values.put("comments", venueJSON.getString("venueComments"));
					values.put("latVal", venueJSON.getDouble("latVal"));
					values.put("lngVal", venueJSON.getDouble("lngVal"));
					values.put("isNew", 1);
					db.insert(MainDAO.tableName_venues, null, values);
				}
			}	

			// Delete the old venues
			if (venuesJSON != null && venuesJSON.length() > 0){
				// Cleanup runs only for a non-empty array, so a null or empty update never clears
				// stored venues. Example: stored ids 1 and 2, received only 1 unchanged. Key 1 is
				// true; key 2 is false and its id was not received, so row 2 is deleted.
				for (String venueKey : venues.keySet()){
					String venueId = venueKey.split("-")[0];
					if (!venues.get(venueKey) && !receivedVenueIds.contains(venueId)){
						db.delete(MainDAO.tableName_venues, "id=?", new String[]{venueId});
					}
				}
			}

			db.setTransactionSuccessful();
		} catch(JSONException e){
			ErrorService.reportError("JSONException", e.getStackTrace(), "VenuesDAO :: insertVenues()", this.context);
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: insertVenues()", this.context);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets isNew to 0 on every venue of this event, so isNewVenue returns false until insertVenues
	 * adds or rewrites a venue.
	 */
	public void markVenuesAsRead(){
		ContentValues values = new ContentValues();
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			values.put("isNew", 0);
            db.update(MainDAO.tableName_venues, values, "eventId=?", new String[]{this.eventId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO : markVenuesAsRead()", this.context);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * True when at least one venue of this event has isNew=1; only the first matching row is
	 * checked. A failed query yields false.
	 */
	public boolean isNewVenue(){
		Cursor venueCursor = null;
		boolean isNewVenue = false;
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		try {
			db.beginTransaction();
			venueCursor = db.query(MainDAO.tableName_venues, new String[]{"id"}, "eventId=? AND isNew=1", new String[]{this.eventId}, null,null,null);
			isNewVenue = venueCursor.moveToNext();
			db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: isNewVenue()", this.context);
		} finally {
			if (venueCursor != null) venueCursor.close();
			db.endTransaction();
		}
		return isNewVenue;
	}
}
