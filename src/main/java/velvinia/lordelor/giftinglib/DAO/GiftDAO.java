package velvinia.lordelor.giftinglib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelor.giftinglib.Beans.GiftlistItem;
import velvinia.lordelor.giftinglib.Beans.Wishlist;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data access for one event's gift data. Every query and write is scoped by the eventId given
 * here, and all instances share the single MainDAO helper.
 */
public class GiftDAO {
	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public GiftDAO(String eventId, Context context){
		DAOObj = MainDAO.getDAOObj(context);
		this.eventId = eventId;
		this.context = context;
	}
	
	public Wishlist getWishlist(boolean unseenOnly){
		return getWishlist_impl(unseenOnly);
	}
	
	/**
	 * Get the user's wishlist.
	 * @param unseenOnly Only return a result if it hasn't been set to seen yet.
	 * @return Null if no results or otherwise Wishlist the gift object.
	 */
	private Wishlist getWishlist_impl(boolean unseenOnly){
		//Get the full gift formatter from the database
		String giftFormatter = getFormatter(0);
		
		Wishlist wishlist = null;
		
		//Prepare the DB
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		// With unseenOnly, only a row whose isNew is still 1 matches. The where args must stay in
		// the same order as the placeholders: eventId first, then "1".
		String query_where = "eventId=?" + (unseenOnly ? " AND isNew=?" : "");
		String[] query_whereArgs = { eventId };
		if(unseenOnly){
			String[] new_query_whereArgs = {eventId, "1"};
			query_whereArgs = new_query_whereArgs;
		}
		// An exception closes the transaction without marking it successful, and the method
		// returns null.
		try{
			db.beginTransaction();
			
			String[] columns = new String[] { "id", "eventId", "wishlistJSON", "notificationMessage", "notificationInterval", "notificationIntervalSessionId", "isPurchased", "isNew", "notificationIntervalDone" };
			Cursor query = db.query(MainDAO.tableName_gifts, columns, query_where, query_whereArgs, null, null, null);
			// Only the first matching row is read, so extra rows for the same event are ignored.
			// Indexes follow the columns array: for example, 8 is notificationIntervalDone and 5
			// is notificationIntervalSessionId.
			if(query.moveToNext())
				wishlist = new Wishlist(query.getInt(0), query.getString(2), query.getString(3), query.getString(4), query.getString(8), giftFormatter, query.getInt(6) != 0, query.getInt(7) != 0, query.getInt(5), context);
			query.close();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
		return wishlist;
	}
	
	/**
	 * Get a formatter from the database.
	 * 0 for the whole formatter JSON, otherwise the entry stored under that number.
	 * @param formatterId
	 * @return String containing the formatter.
	 */
	public String getFormatter(int formatterId){
		return getFormatter_impl(formatterId);
	}
	
	/**
	 * Only the first row of the formatters table is read. For formatterId 3, the value under key
	 * "3" in that JSON is returned. For 0 or a negative id, the whole JSON text is returned. A
	 * missing key or bad JSON throws inside the try and gives null.
	 */
	private String getFormatter_impl(int formatterId){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		String formatter = null;
		try{
			db.beginTransaction();
			
			String[] columns = new String[] { "formatterJSON" };
			Cursor query = db.query(MainDAO.tableName_giftFormatters, columns, null, null, null, null, null);
			try{
				if(query.moveToNext())
					formatter = (formatterId > 0 ? new JSONObject(query.getString(0)).getString(Integer.toString(formatterId))  : query.getString(0));
			}finally{
				query.close();
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
		return formatter;
	}
	
	/**
	 * Stores the formatter JSON in the database.
	 * @param jsonFormatters
	 */
	public void updateFormatterJSON(String jsonFormatters){
		updateFormatterJSON_impl(jsonFormatters);
	}
	
	private void updateFormatterJSON_impl(String jsonFormatters){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		try{
			values.put("formatterJSON", jsonFormatters);
			db.beginTransaction();
			
			// getFormatter(0) serves as the existence check. The update has no where clause, so it
			// overwrites every row. A stored null formatterJSON counts as absent and leads to
			// another insert.
			if(getFormatter(0) != null) //Update
				db.update(MainDAO.tableName_giftFormatters, values, null, null);
			else //Insert
				db.insert(MainDAO.tableName_giftFormatters, null, values);
					
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Sets the purchase status.
	 * @param purchased
	 */
	public void setPurchaseStatus(boolean purchased){
		setPurchaseStatus_impl(purchased);
	}
	
	/**
	 * Sets the purchase status.
	 * @param purchased
	 */
	private void setPurchaseStatus_impl(boolean purchased){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		try{
			// Booleans are stored as 1/0 and read back with getInt(...) != 0.
			values.put("isPurchased", purchased ? 1 : 0);
			db.beginTransaction();

			// This touches every gifts row of this event. If there is no row yet, nothing is
			// created.
			db.update(MainDAO.tableName_gifts, values, "eventId=?", new String[] { eventId });

			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	public HashMap<String, Boolean> getAccessItemList(){
		return getAccessItemList_impl();
	}
	
	/**
	 * Maps itemId to its isAccess flag for this event. The map is empty, never null, when there
	 * are no rows or an error occurs. If an itemId repeats, the last row read wins.
	 */
	private HashMap<String, Boolean> getAccessItemList_impl(){
		HashMap<String, Boolean> arrList = new HashMap<String, Boolean>();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try{
			db.beginTransaction();
			
			String itemId;
			String[] columns = new String[] { "itemId", "isAccess" };
			Cursor query = db.query(MainDAO.tableName_wishlistAccess, columns, "eventId=?", new String[] { this.eventId }, null, null, null);
			while(query.moveToNext()){
				itemId = query.getString(0);
				arrList.put(itemId, new Boolean(query.getInt(1) != 0));
			}
			query.close();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
		
		return arrList;
	}
	
	public void updateWishlistItemAccess(String itemId, boolean access){
		updateWishlistItemAccess_impl(itemId, access);
	}
	
	private void updateWishlistItemAccess_impl(String itemId, boolean access){
		//Checks if the item exists or not and then updates/adds the record.
		HashMap<String, Boolean> itemList = getAccessItemList_impl();
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		try{
			db.beginTransaction();
			
			values.put("isAccess", access);
			
			if (itemList.containsKey(itemId))
				db.update(MainDAO.tableName_wishlistAccess, values, "eventId=? AND itemId=?", new String[] { eventId, itemId });
			else{
				// eventId and itemId are only added for the insert; the update matches on them in
				// its where clause instead.
				values.put("eventId", eventId);
				values.put("itemId", itemId);
				
				db.insert(MainDAO.tableName_wishlistAccess, null, values);
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Sets the isNew value for the wishlist.
	 * @param isNew
	 */
	public void setNewWishlistStatus(boolean isNew){
		setNewWishlistStatus_impl(isNew);
	}
	
	/**
	 * Sets the isNew value for the wishlist.
	 * @param isNew
	 */
	private void setNewWishlistStatus_impl(boolean isNew){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		try{
			values.put("isNew", isNew ? 1 : 0);
			db.beginTransaction();

			db.update(MainDAO.tableName_gifts, values, "eventId=?", new String[] { eventId });

			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Saves a wishlist to the database. This is overwrites the existing wishlist (if it exists), or creates a new one.
	 * @param wishlistJSON
	 */
	public void insertWishlist(String wishlistJSON, String notificationMessage, String notificationInterval, int crontabAlarmSessionId){
		insertWishlist_impl(wishlistJSON, notificationMessage, notificationInterval, crontabAlarmSessionId);
	}
	
	/**
	 * Saves a wishlist to the database. This is overwrites the existing wishlist (if it exists), or creates a new one.
	 * @param wishlistJSON
	 */
	private void insertWishlist_impl(String wishlistJSON, String notificationMessage, String notificationInterval, int crontabAlarmSessionId){
		// This is read before the write transaction. The update then targets that single row by
		// its id.
		Wishlist existingGift = getWishlist(false);
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		try{
			db.beginTransaction();
			
			// A null wishlistJSON is stored as an empty string.
			values.put("wishlistJSON", wishlistJSON == null ? "" : wishlistJSON);
			values.put("notificationMessage", notificationMessage);
			values.put("notificationInterval", notificationInterval);
			values.put("notificationIntervalSessionId", crontabAlarmSessionId);
			// Every save marks the wishlist unseen again, so getWishlist(true) returns it until
			// setNewWishlistStatus(false) is called.
			values.put("isNew", 1); // :True
			
			//Refers to the eventId
			values.put("eventId", eventId);
			
			// isPurchased is not in values on this path, so an existing purchase flag survives a
			// re-save.
			if(existingGift != null) //Update
				db.update(MainDAO.tableName_gifts, values, "id=?", new String[] { Integer.toString(existingGift.getId()) });
			else{ //Insert
				values.put("isPurchased", 0); // Importantly note the element of the GiftObject which isn't set in this method is the ISPURCHASED flag which is initially False.
				db.insert(MainDAO.tableName_gifts, null, values);
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Get the contents of the giftlist from the database. 
	 * @return List of GiftlistItem, or null if there are none.
	 */
	public ArrayList<GiftlistItem> getGiftlist(){
		return getGiftlist_impl();
	}
	
	/**
	 * Get the contents of the giftlist from the database. 
	 * @return List of GiftlistItem, or null if there are none.
	 */
	private ArrayList<GiftlistItem> getGiftlist_impl(){
		// Returns null rather than an empty list when the event has no rows. Every column is read
		// as a string, including id and timestamp.
		ArrayList<GiftlistItem> giftList = null;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		try{
			db.beginTransaction();
			
			String[] columns = new String[] { "id", "name", "imageURL", "price", "message", "purchaserSecondaryUserId", "purchaserUserName", "timestamp" };
			Cursor query = db.query(MainDAO.tableName_giftlist, columns, "eventId=?", new String[] { this.eventId }, null, null, null);
			while(query.moveToNext()){
				if(giftList == null)
					giftList = new ArrayList<GiftlistItem>();
				
				GiftlistItem item = new GiftlistItem(query.getString(0), query.getString(1), query.getString(2), query.getString(3), query.getString(4), query.getString(5), query.getString(6), query.getString(7), context);
				giftList.add(item);
			}
			query.close();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
		
		return giftList;
	}
	
	/**
	 * Updates the notificationIntervalDone value of the wishlist.
	 * @param idList
	 */
	public void updateIntervalDone(String idList){
		updateIntervalDone_impl(idList);
	}
	
	/**
	 * Updates the notificationIntervalDone value of the wishlist.
	 * @param idList
	 */
	private void updateIntervalDone_impl(String idList){
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();
		try{

			//Open transaction
			db.beginTransaction();
			
			//Update values and DB
			values.put("notificationIntervalDone", idList);
			
			// idList is stored as one text value on every gifts row of this event.
			db.update(MainDAO.tableName_gifts, values, "eventId=?", new String[] { this.eventId });
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts the giftlist in the database.
	 * @param giftlist
	 */
	public void insertGiftlist(JSONObject giftlist){
		insertGiftlist_impl(giftlist);
	}
	
	/**
	 * Inserts the giftlist in the database.
	 * @param giftlist
	 */
	private void insertGiftlist_impl(JSONObject giftlist){
		// Existing ids are collected first so each incoming item can be routed to update or
		// insert. The map values are unused placeholders.
		ArrayList<GiftlistItem> giftLists = getGiftlist();
		HashMap<String, String> giftListIds = new HashMap<String, String>();
		
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		int i = 0,
			j = 0;
		
		//Read in the GiftLists
		for(i = 0; giftLists != null && i < giftLists.size(); i++)
			giftListIds.put(giftLists.get(i).getId(), "");
		
		try{
			db.beginTransaction();
			
			// Top-level keys are category names, each mapping to an array of items. names() gives
			// null for an empty object, which skips the loop.
			JSONArray categories = giftlist.names();
			for(i = 0; categories != null && i < categories.length(); i++){
				//Here we iterate through all the categories from the JSON object
				//and we get the item from each category and process it.
				
				JSONArray items = giftlist.getJSONArray(categories.getString(i));
				for(j = 0; items != null && j < items.length(); j++){	
					ContentValues values = new ContentValues();
					values.put("eventId", this.eventId);
					values.put("name", items.getJSONObject(j).getString("name"));
					values.put("imageURL", items.getJSONObject(j).getString("image"));
					values.put("price", items.getJSONObject(j).getString("price"));
					values.put("message", items.getJSONObject(j).getString("message"));
					values.put("purchaserSecondaryUserId", items.getJSONObject(j).getString("purchaserSecondaryUserId"));
					values.put("purchaserUserName", items.getJSONObject(j).getString("purchaserUserName"));
					// Only timestamp is optional and defaults to "-". Any other missing field,
					// including code, throws. The whole transaction then rolls back, so nothing
					// from this call is saved.
					values.put("timestamp", items.getJSONObject(j).has("timestamp") ? items.getJSONObject(j).getString("timestamp") : "-");
					
					// A code already stored for this event is updated in place, and a new code
					// becomes the row id. Items absent from the JSON are never deleted. The id set
					// does not grow during the loop, so a code appearing twice in one call
					// produces two rows.
					if(!giftListIds.containsKey(items.getJSONObject(j).getString("code")))
						//INSERT new gift list
						values.put("id", items.getJSONObject(j).getString("code"));
					else{
						//UPDATE existing gift list
						db.update(MainDAO.tableName_giftlist, values, "eventId=? AND id=?", new String[] { this.eventId, items.getJSONObject(j).getString("code") });
						// Skips the insert below because the update already wrote this item.
						continue;
					}
					
					db.insert(MainDAO.tableName_giftlist, null, values);
				}
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
}
