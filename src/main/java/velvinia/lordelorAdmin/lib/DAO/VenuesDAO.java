/*
 * Stores the venues of one event in the local SQLite venues table, using the eventId given at
 * construction to scope reads, deletes, moves and single inserts. Each method runs its database
 * work in a transaction on the writable database from MainDAO and reports exceptions through
 * ErrorService; the transaction is then ended without success, so its changes roll back.
 * insertVenue calls getVenues to pick an id above the stored ones, while insertVenues replaces the
 * event's venues wholesale from a JSON array.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Venue;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Wrapper class for venue related DB operations. 
 */
public class VenuesDAO {
	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public VenuesDAO(String eventId,Context c)
	{
		DAOObj=MainDAO.getDAOObj(c);
		this.eventId=eventId;
		context=c;
	}

	private final String IDColumnName = "id",
			eventIdColumn = "eventId",
			venueNameColumn = "name",
			venueCommentsColumn = "comments",
			venueLatColumn = "latVal",
			venueLngColumn = "lngVal";
	
	/*
	 * Retrieves the venues for the eventId, or only the one with venueId if it is valid
	 */
	public ArrayList<Venue> getVenues(String venueId)
	{
		// Without a valid venueId the filter is eventId alone; with one it also matches id. Rows
		// come in descending id order, and the result is null when nothing matches or the query
		// fails.
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		ArrayList<Venue> al=null;
		
		try
		{
			db.beginTransaction();
			
			Cursor c=db.query(MainDAO.tableName_venues, 
					new String[]{IDColumnName,eventIdColumn,venueNameColumn,venueCommentsColumn,venueLatColumn,venueLngColumn}, 
					StringUtils.isValid(venueId)?eventIdColumn+"=? AND "+IDColumnName+"=?":eventIdColumn+"=?",
					StringUtils.isValid(venueId)?new String[]{eventId,venueId}:new String[]{eventId},
					null, null,IDColumnName+" DESC");
			
			while(c.moveToNext())
			{
				if(al==null)
					al=new ArrayList<Venue>();
				
				// Latitude and longitude are read as doubles, the other columns as strings, in
				// projection order.
				al.add(new Venue(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getDouble(4), c.getDouble(5)));
			}
			c.close();
			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: getAlVenuesForEvent()", context);
		}
		finally
		{
			db.endTransaction();
		}
		
		return al;
	}
	
	/*
	 * Delete a venue with ID from DB
	 */
	public void deleteVenue(String venueId)
	{
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			// Matching on eventId as well means a venue stored under another event is never
			// removed through this DAO.
			db.delete(MainDAO.tableName_venues, eventIdColumn+"=? AND "+IDColumnName+"=?", new String[]{eventId,venueId});
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: deleteVenue", context);
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/*
	 * Update the coordinates of a venue in DB.
	 */
	public void moveVenue(String venueId,double lat,double lng)
	{
		// Only the two coordinate columns change; name and comments keep their values, and an
		// unknown id updates no row.
		ContentValues vals=new ContentValues();
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			
			vals.put(venueLatColumn, lat);
			vals.put(venueLngColumn, lng);
			
			db.update(MainDAO.tableName_venues, vals, eventIdColumn+"=? AND "+IDColumnName+"=?", new String[]{eventId,venueId});
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: moveVenue()", context);
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/*
	 * Create a new venue and insert to DB.
	 */
	public void insertVenue(String venueName,String venueComments,double latVal,double lngVal)
	{
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		// Only venues of this event take part, so the new id is greater than every id stored for
		// the event. Example: stored ids 1700000000005 and 1699999999999 with a clock of
		// 1700000000000 give 1700000000006. This parsing runs outside the try, so a stored id that
		// is not a number throws NumberFormatException to the caller.
		ArrayList<Venue> al=getVenues(null);
		// The id becomes the current time in milliseconds, for example "1700000000000", or one
		// more than the largest stored id when that is not smaller.
		String maxId=Long.toString(Calendar.getInstance().getTimeInMillis());
		for(int i=0;al!=null && i<al.size();i++)
			if(Long.parseLong(al.get(i).getVenueId())>=Long.parseLong(maxId))
				maxId=Long.toString(Long.parseLong(al.get(i).getVenueId())+1);
		
		try
		{
			db.beginTransaction();
			ContentValues vals=new ContentValues();
			vals.put(IDColumnName, maxId);
			vals.put(eventIdColumn, eventId);
			vals.put(venueNameColumn, venueName);
			vals.put(venueCommentsColumn, venueComments);
			vals.put(venueLatColumn, latVal);
			vals.put(venueLngColumn, lngVal);
			
			db.insert(MainDAO.tableName_venues, null, vals);
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: insertVenue()", context);
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Replaces this event's venues with the array's objects. Each object must carry venueId,
	 * eventId, venueName, venueComments, latVal and lngVal; a missing key throws JSONException,
	 * and because the delete shares the transaction, the old rows then stay.
	 */
	public void insertVenues(JSONArray ja_Venues)
	{
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		try
		{
			db.beginTransaction();
			
			// This clears only the venues of eventId. A null or empty array leaves the table
			// untouched.
			if(ja_Venues!=null && ja_Venues.length()>0) //new venues given, hence delete the old data from sqlite
				db.delete(MainDAO.tableName_venues, eventIdColumn+"=?", new String[]{eventId});
						
			for(int i=0;ja_Venues!=null && i<ja_Venues.length();i++)
			{
				JSONObject jo_Venues=ja_Venues.getJSONObject(i);
				ContentValues vals=new ContentValues();
				vals.put(IDColumnName, jo_Venues.getString("venueId")!=null?jo_Venues.getString("venueId"):Integer.toString(jo_Venues.getInt("venueId")));
				// Each row's event comes from the object's own eventId, not from this DAO's
				// eventId used in the delete above.
				vals.put(eventIdColumn, jo_Venues.getString("eventId"));
				vals.put(venueNameColumn, jo_Venues.getString("venueName"));
				vals.put(venueCommentsColumn, jo_Venues.getString("venueComments"));
				vals.put(venueLatColumn, jo_Venues.getDouble("latVal"));
				vals.put(venueLngColumn, jo_Venues.getDouble("lngVal"));
				
				// The id column is passed as the null column hack, which insert uses only for
				// empty values; vals here always holds six entries.
				db.insert(MainDAO.tableName_venues, IDColumnName, vals);
			}
			
			db.setTransactionSuccessful();
		}
		catch(JSONException e)
		{
			ErrorService.reportError("JSONException", e.getStackTrace(), "VenuesDAO :: insertVenues()", context);
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VenuesDAO :: insertVenues()", context);
		}
		finally
		{
			db.endTransaction();
		}
	}
}
