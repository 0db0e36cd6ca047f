/*
 * Keeps the announcements of one event in the local SQLite database reached through MainDAO.
 * getAnnouncements reads them newest first. insertAnnouncement uses getAnnouncements to find the
 * stored ids, then clears rows with id "-" and adds only the server entries whose ids are not
 * stored yet. Both methods run in a transaction and report exceptions through ErrorService.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Announcement;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AnnouncementDAO
{
    MainDAO DAOObj;
    String eventId;
    Context context;

    public AnnouncementDAO(String eventId, Context context)
    {
        this.DAOObj = MainDAO.getDAOObj(context);
        this.eventId = eventId;
        this.context = context;
    }

    /**
     * Sorted by the timestamp column in descending order. Returns null, not an empty list, when
     * the event has no rows or the query fails.
     */
    public ArrayList<Announcement> getAnnouncements()
    {
        ArrayList<Announcement> announcements_local_arr = null;
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        Cursor resultCursor = null;
        try
        {
            db.beginTransaction();
            resultCursor = db.query(MainDAO.tableName_announcements,
                                    new String[]{"id", "announcement", "timestamp"},
                                    "eventId=?",
                                    new String[]{this.eventId}, null, null, "timestamp DESC");
            while(resultCursor.moveToNext())
            {
                if(announcements_local_arr == null) announcements_local_arr = new ArrayList<>();
                Announcement announcement_temp = new Announcement(resultCursor.getString(0), resultCursor.getString(1), resultCursor.getString(2));
                announcements_local_arr.add(announcement_temp);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "AnnouncementDAO :: getAnnouncements()", context);
        }
        finally{
            if(resultCursor != null) resultCursor.close();
            db.endTransaction();
        }
        return announcements_local_arr;
    }

    public void insertAnnouncement(JSONArray announcements_jsonArr)
    {
        // Read before the write transaction opens; its ids decide which incoming entries count as
        // new.
        ArrayList<Announcement> announcements_local_arr = this.getAnnouncements();
        HashMap<String, Boolean> announcements_local_hash = new HashMap<>();
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        for(int i = 0; announcements_local_arr!=null && i<announcements_local_arr.size(); i++){
            announcements_local_hash.put(announcements_local_arr.get(i).getId(), true);
        }
        // "-" marks local rows that the delete below removes, so it is no known id.
        announcements_local_hash.remove("-");
        try
        {
            db.beginTransaction();
            db.delete(MainDAO.tableName_announcements, "eventId=? AND id=?", new String[]{this.eventId, "-"});
            // Only unseen ids are inserted, so a stored announcement is never rewritten even if
            // its text or timestamp changed. An id repeated within the array is inserted each
            // time, because the set is not updated in the loop.
            for(int i=0;announcements_jsonArr!=null && i<announcements_jsonArr.length(); i++)
            {
                if(!announcements_local_hash.containsKey(announcements_jsonArr.getJSONObject(i).getString("id"))) {
                    ContentValues values_temp = new ContentValues();
                    values_temp.put("id", announcements_jsonArr.getJSONObject(i).getString("id"));
                    values_temp.put("announcement", announcements_jsonArr.getJSONObject(i).getString("text"));
                    values_temp.put("timestamp", announcements_jsonArr.getJSONObject(i).getString("timestamp"));
                    values_temp.put("eventId", this.eventId);
                    db.insert(MainDAO.tableName_announcements, null, values_temp);
                }
            }
            // Marked successful only after the whole array is handled, so a malformed entry rolls
            // back the "-" delete and every insert made in this call.
            db.setTransactionSuccessful();
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "AnnouncementDAO :: insertAnnouncement()", context);
        }
        finally{
            db.endTransaction();
        }
    }

}
