/*
 * Reads and syncs the locally stored admin list of one event in the SQLite database reached
 * through MainDAO. getAdmins lists the event's rows, deleteAdmin removes one, and insertAdmins
 * merges a server JSON array after calling getAdmins to learn which secondary user ids already
 * exist. Every method runs inside a database transaction and reports exceptions through
 * ErrorService instead of throwing them.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Admin;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminDAO
{
    MainDAO DAOObj;
    String eventId;
    Context context;

    public AdminDAO(String eventId, Context context)
    {
        this.context = context;
        this.eventId = eventId;
        DAOObj = MainDAO.getDAOObj(context);
    }


    /**
     * Returns null rather than an empty list when no row qualifies or the query fails, so callers
     * must check for null. Rows come sorted by name, then by email, and their columns are passed
     * to Admin in the order queried. With excludeInternalAdmins set, emails containing the
     * organizer domain are skipped.
     */
    public ArrayList<Admin> getAdmins(boolean excludeInternalAdmins)
    {
        ArrayList<Admin> admins_local_arr = null;
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        Cursor resultCursor = null;
        try
        {
            db.beginTransaction();

            resultCursor = db.query(MainDAO.tableName_admins,
                    new String[]{"emailId", "name", "secondaryUserId"},
                    "eventId=?",
                    new String[]{this.eventId}, null, null, "name, emailId");
            while(resultCursor.moveToNext()){
                Admin eventAdmin_temp = new Admin(resultCursor.getString(0), resultCursor.getString(1), resultCursor.getString(2));
                if(excludeInternalAdmins && eventAdmin_temp.getEmailId().contains("@organizer.example")) {
                    // internal admins are skipped
                } else {
                    if(admins_local_arr==null) admins_local_arr = new ArrayList<>();
                    admins_local_arr.add(eventAdmin_temp);
                }
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "AdminDAO :: getAdmins()", this.context);
        }
        finally{
            if(resultCursor!=null) resultCursor.close();
            db.endTransaction();
        }
        return admins_local_arr;
    }

    /**
     * Deletes only rows matching all three values, so the same admin under another event stays. On
     * an exception the transaction ends without being marked successful, and the delete is rolled
     * back.
     */
    public void deleteAdmin(String emailId, String secondaryUserId)
    {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        try
        {
            db.beginTransaction();
            db.delete(MainDAO.tableName_admins,
                    "emailId=? AND secondaryUserId=? AND eventId=?",
                    new String[]{emailId, secondaryUserId, this.eventId});
            db.setTransactionSuccessful();
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "AdminDAO :: deleteAdmin()", this.context);
        }
        finally{
            db.endTransaction();
        }
    }

    public void insertAdmins(JSONArray jsonArr)
    {
        // Called with false so internal admins also count as existing and are updated rather than
        // inserted again.
        ArrayList<Admin> admins_local_arr = this.getAdmins(false);
        HashMap<String, String> secondaryUserId_local_hash = new HashMap<>();
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        for(int i = 0; admins_local_arr!=null && i < admins_local_arr.size(); i++){
            secondaryUserId_local_hash.put(admins_local_arr.get(i).getSecondaryUserId(), "");
        }
        try
        {
            db.beginTransaction();
            // Rows are keyed by SecondaryUserId: an unknown id is inserted, and a known one has
            // its email and name rewritten. The set is not refreshed inside the loop, so an id
            // repeated in the array goes to insert each time, and local rows missing from the
            // array are left untouched.
            for(int i = 0; jsonArr!=null && jsonArr.length()>0 && i < jsonArr.length(); i++)
            {
                JSONObject admins_jsonObj = jsonArr.getJSONObject(i);
                ContentValues values_temp = new ContentValues();
                values_temp.put("eventId", this.eventId);
                values_temp.put("emailId", admins_jsonObj.getString("UserEmailId"));
                values_temp.put("name", admins_jsonObj.getString("UserName"));
                String secondaryUserId_local = admins_jsonObj.getString("SecondaryUserId");
                if(!secondaryUserId_local_hash.containsKey(admins_jsonObj.getString("SecondaryUserId"))) {
                    values_temp.put("secondaryUserId", secondaryUserId_local);
                    db.insert(MainDAO.tableName_admins, null, values_temp);
                } else {
                    db.update(MainDAO.tableName_admins, values_temp,
                            "eventId=? AND secondaryUserId=?",
                            new String[]{this.eventId, secondaryUserId_local});
                }
            }
            db.setTransactionSuccessful();
        }
        catch(JSONException jse){
            ErrorService.reportError("JSONException", jse.getStackTrace(), "AdminDAO :: insertAdmins()", context);
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "AdminDAO :: insertAdmins()", context);
        }
        finally{
            db.endTransaction();
        }
    }

}
