/*
 * Reads and writes two local SQLite tables reached through the shared MainDAO helper: vendor
 * planner events and vendor planner categories. Each method wraps its database work in a
 * transaction on the writable database and reports exceptions through ErrorService instead of
 * throwing. When that happens, the transaction ends without being marked successful, so any
 * changes are rolled back and getters return null. The two insert methods first call their
 * matching getter to learn which ids are stored, then update those rows and insert the rest.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.VendorPlanner;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Used for all VendorPlanner functions
 */
public class VendorPlannerDAO {
	String eventId;
	Context context;
	MainDAO DAOObj;
    
	public VendorPlannerDAO(String eventId,Context c)
	{
		this.eventId=eventId;
		context=c;
		DAOObj=MainDAO.getDAOObj(context);
	}

	/**
	 * Renames a vendor planner event's id from id to newId and leaves the other columns as they
	 * are; if no row has id, nothing changes and no error is reported.
	 */
	public void updateVendorPlannerEventId(String id,String newId)
	{
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		ContentValues vals=new ContentValues();
		
		try
		{
			db.beginTransaction();
			vals.put(IDColumnName,newId);
			db.update(MainDAO.tableName_vendorPlannerEvent, vals, IDColumnName+"=?", new String[]{id});		
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorPlannerDAO :: updateVendorPlannerEventId()", context);
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * The events table holds the id, vendor name, phone, session and category id columns; the
	 * categories table holds categoryId and categoryName.
	 */
	private final String IDColumnName = "id",
			vendorName = "vendorName",
			vendorPhone = "vendorPhone",
			itinerarySessionId = "itinerarySessionId",
			categoryId = "categoryId",
			categoryName = "categoryName";

	/**
	 * Returns every stored vendor planner event, or null when the table is empty or the query
	 * fails, so callers must test for null rather than for an empty list.
	 */
	public ArrayList<VendorPlanner> getVendorPlannerEvents() 
	{
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		ArrayList<VendorPlanner> allEvents=null;
				
		try
		{
			db.beginTransaction();

			Cursor c=db.query(MainDAO.tableName_vendorPlannerEvent, 
					new String[]{IDColumnName,vendorName,vendorPhone,itinerarySessionId,categoryId}, 
					null,null,null,null,null);
			
			while(c.moveToNext())
			{
				if(allEvents==null)
					allEvents=new ArrayList<VendorPlanner>();
		
				// Cursor positions follow the projection above; categoryName is not part of the
				// events query, so it is passed as null.
				allEvents.add(new VendorPlanner(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),null));
			}		

			c.close();
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorPlannerDAO :: getVendorPlannerEvents()", context);
		}
		finally
		{
			db.endTransaction();
		}
		
		return allEvents;
	}
	
	/**
	 * Upserts the given events by id: ids already stored get their four data columns updated, the
	 * others are inserted together with their id. A null list changes nothing.
	 */
	public void insertVendorPlannerEvent(ArrayList<VendorPlanner> allVendorPlannerEvents)
	{
		ArrayList<VendorPlanner> dbVendorPlannerEvents=getVendorPlannerEvents();
		HashMap<String, String> existingVendorPlannerEvents=new HashMap<String, String>();
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		// The map serves only as a set of stored ids, with empty values; a null result from the
		// getter leaves it empty, so every given event is inserted.
		for(int i=0;dbVendorPlannerEvents!=null && i< dbVendorPlannerEvents.size();i++)
			existingVendorPlannerEvents.put(dbVendorPlannerEvents.get(i).getVendorPlannerId(),"");
		
		try
		{
			db.beginTransaction();
			for(int i=0;allVendorPlannerEvents!=null && i<allVendorPlannerEvents.size();i++) // update existing rows, insert new ones
			{
				ContentValues vals=new ContentValues();
				vals.put(vendorName,allVendorPlannerEvents.get(i).getVendorName());
				vals.put(vendorPhone,allVendorPlannerEvents.get(i).getVendorPhone());
				vals.put(itinerarySessionId,allVendorPlannerEvents.get(i).getItinerarySessionId());
				vals.put(categoryId,allVendorPlannerEvents.get(i).getCategoryId());
				
				if(existingVendorPlannerEvents.containsKey(allVendorPlannerEvents.get(i).getVendorPlannerId()))
					db.update(MainDAO.tableName_vendorPlannerEvent, vals, IDColumnName+"=?", new String[]{allVendorPlannerEvents.get(i).getVendorPlannerId()});
				else
				{
					vals.put(IDColumnName,allVendorPlannerEvents.get(i).getVendorPlannerId());
					db.insert(MainDAO.tableName_vendorPlannerEvent, null, vals);
				}
			}
			
			// Reached only when no exception was thrown; otherwise endTransaction rolls back every
			// row of the batch, not just the failing one.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorPlannerDAO :: insertVendorPlannerEvent()", context);
		}
		finally
		{
			db.endTransaction();
		}		
	}


	/**
	 * Returns all categories sorted by categoryName, each as a VendorPlanner with only categoryId
	 * and categoryName set, or null when none exist or the query fails.
	 */
	public ArrayList<VendorPlanner> getCategories()
	{
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		ArrayList<VendorPlanner> allCategories=null;
				
		try
		{
			db.beginTransaction();

			Cursor c=db.query(MainDAO.tableName_vendorPlannerCategories, 
					new String[]{categoryId,categoryName}, 
					null,null,null,null,categoryName);
			
			while(c.moveToNext())
			{
				if(allCategories==null)
					allCategories=new ArrayList<VendorPlanner>();
		
				allCategories.add(new VendorPlanner(null,null,null,null,c.getString(0),c.getString(1)));
			}
			
			c.close();
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorPlannerDAO :: getCategories()", context);
		}
		finally
		{
			db.endTransaction();
		}
		
		return allCategories;
	}
	
	/**
	 * Upserts categories keyed by categoryId and writes only the name on update. Example: stored
	 * ids "1" and "2" with input ids "2" and "3" update row 2's name and insert row 3.
	 */
	public void insertCategories(ArrayList<VendorPlanner> allCategories)
	{
		ArrayList<VendorPlanner> dbCategoriesArrayList=getCategories();
		HashMap<String, VendorPlanner> existingCategories=new HashMap<String, VendorPlanner>();
		SQLiteDatabase db=DAOObj.getWritableDatabase();
		
		for(int i=0;dbCategoriesArrayList!=null && i< dbCategoriesArrayList.size();i++)
			existingCategories.put(dbCategoriesArrayList.get(i).getCategoryId(),dbCategoriesArrayList.get(i));
		
		try
		{
			db.beginTransaction();
			for(int i=0;allCategories!=null && i<allCategories.size();i++) // update existing rows, insert new ones
			{
				ContentValues vals=new ContentValues();
				vals.put(categoryName,allCategories.get(i).getCategoryName());
				
				// a hashmap of the local keys decides whether the category is updated or inserted.
				if(!existingCategories.containsKey(allCategories.get(i).getCategoryId()))
				{
					vals.put(categoryId,allCategories.get(i).getCategoryId());
					db.insert(MainDAO.tableName_vendorPlannerCategories, null, vals);
				}
				else
					db.update(MainDAO.tableName_vendorPlannerCategories, vals, categoryId+"=?", new String[]{existingCategories.get(allCategories.get(i).getCategoryId()).getCategoryId()});
			}
			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "VendorPlannerDAO :: insertCategories()", context);
		}
		finally
		{
			db.endTransaction();
		}
	}
}
