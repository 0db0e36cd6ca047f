/*
 * Stores and reads the vendors of one event in the vendor table named by MainDAO. getVendors
 * returns the event's vendors ordered by name, or one vendor when a valid id is given.
 * insertVendors calls getVendors first to learn which ids are stored, then updates those and
 * inserts the rest in one transaction. Exceptions are reported through ErrorService, not thrown.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Vendor;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VendorDAO {
	MainDAO DAOObj;
	String eventId;
	Context context;
	
	public VendorDAO(Context context, String eventId){
		DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		this.eventId = eventId;
	}
	
	/**
	 * Returns null when no row matches or the query fails. A vendorId that StringUtils.isValid
	 * rejects keeps the filter at the event id alone, returning all of the event's vendors.
	 */
	public ArrayList<Vendor> getVendors(String vendorId){
		ArrayList<Vendor> vendors = null;
		String query = "eventId=?";
		String[] queryArgs = {this.eventId};
		
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		Cursor vendorCursor = null;
		// A valid id extends the filter to "eventId=? AND id=?" and the argument array to match,
		// so only that id within this event can be returned.
		if (StringUtils.isValid(vendorId)){
			query = query + " AND id=?";
			queryArgs = new String[] {this.eventId, vendorId};
		}
		try {
			db.beginTransaction();
			
			vendorCursor = db.query(MainDAO.tableName_vendor, 
	        		new String[]{"id", "name", "description", "emailId", 
							"profilePicURL", "phoneNumber", "repoPath"}, query, queryArgs, null, null, "name");

			while(vendorCursor.moveToNext()){
				if (vendors == null){
					vendors = new ArrayList<Vendor>();
				}
				// Columns are passed in the order 0,1,2,3,5,6,4, putting phoneNumber and repoPath
				// ahead of profilePicURL; keep this in step with the Vendor constructor's
				// parameter order.
				vendors.add(
					new Vendor(
						vendorCursor.getString(0), vendorCursor.getString(1), vendorCursor.getString(2), 
						vendorCursor.getString(3), vendorCursor.getString(5), vendorCursor.getString(6), vendorCursor.getString(4), this.context));
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorDAO :: getVendors()", this.context);
		} finally{
			if (vendorCursor != null){
				vendorCursor.close();
			}
			db.endTransaction();
		}
		return vendors;
	}
	
	/**
	 * Writes the given vendors for this event in one transaction. A failure on any vendor rolls
	 * back every write of the call, and a null list writes nothing.
	 */
	public void insertVendors(ArrayList<Vendor> vendors){
		ArrayList<Vendor> storedVendors = getVendors(null);
		HashMap<String, String> repeatedVendor = new HashMap<String, String>();
		SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		
		// The map's values are empty strings; only its keys are checked.
		for (int index=0; storedVendors != null && index < storedVendors.size(); index++){
			repeatedVendor.put(storedVendors.get(index).getId(), "");
		}
		
		try {
			db.beginTransaction();
			for (int index=0; vendors != null && index < vendors.size(); index++){
				ContentValues values = new ContentValues();
		        values.put("name", vendors.get(index).getName());
		        values.put("description", vendors.get(index).getDescription());
				values.put("emailId", vendors.get(index).getEmailId());
				values.put("profilePicURL", vendors.get(index).getProfilePicPath_server());
				values.put("phoneNumber", vendors.get(index).getPhoneNumber());
				values.put("repoPath", vendors.get(index).getRepoPath_server());
		        values.put("eventId", this.eventId);
		        // New vendors get their id column set before insert. Stored ones are updated by id
		        // and eventId, and their id column is left unchanged.
		        if (!repeatedVendor.containsKey(vendors.get(index).getId())){
		        	values.put("id", vendors.get(index).getId());	
		        	db.insert(MainDAO.tableName_vendor, null, values);
		        } else {
		        	db.update(MainDAO.tableName_vendor, values, "id=? AND eventId=?",
							  new String[]{vendors.get(index).getId(), this.eventId});
		        }
			}
			db.setTransactionSuccessful();
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorDAO :: insertVendors()", this.context);
		} finally{
			db.endTransaction();
		}
	}
}
