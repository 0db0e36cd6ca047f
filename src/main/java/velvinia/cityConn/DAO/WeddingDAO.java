/*
 * Stores and reads one wedding record per event id in the wedding table of the shared MainDAO
 * database. getDetails queries the row for the event id given at construction and builds a Wedding
 * from it. insertDetails first calls getDetails to learn whether a row exists. It then either
 * inserts a new row carrying the event id or updates the existing row's names and image paths.
 * Both methods report failures through ErrorService instead of throwing them.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Wedding;
import velvinia.cityConn.Services.ErrorService;

public class WeddingDAO {

    Context context;
    String eventId;


    //Singleton Instance
    MainDAO DAOObj;


    public WeddingDAO(String eventId, Context context) {

        this.DAOObj = MainDAO.getDAOObj(context);
        this.context = context;
        this.eventId = eventId;
    }


    public Wedding getDetails()
    {
        Cursor cursor = null;
        Wedding wedding = null;
        SQLiteDatabase writableDB = DAOObj.getWritableDatabase();
        try {
            writableDB.beginTransaction();
            cursor = writableDB.query(MainDAO.tableName_wedding,
                    new String[]{ "nameLeft", "imageLeft_serverPath", "nameRight", "imageRight_serverPath"},
                    "eventId=?", new String[]{eventId}, null, null, null);
            if (cursor.moveToNext()) {
                // Columns are passed in the order nameLeft, imageLeft path, imageRight path,
                // nameRight, and only the first matching row is read.
                wedding = new Wedding(cursor.getString(0), cursor.getString(1), cursor.getString(3), cursor.getString(2), eventId, context);
            }
            writableDB.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "WeddingDAO :: getDetails()", context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writableDB.endTransaction();
        }
        // Null when no row matches the event id, or when the query or the Wedding constructor
        // threw.
        return wedding;
    }


    public void insertDetails(String nameLeft, String image_left, String nameRight, String image_right)
    {
        // getDetails runs to completion and ends its own transaction before this method begins its
        // own. A null from a failed read leads to an insert.
        Wedding existingWedding = this.getDetails();
        SQLiteDatabase writableDb = DAOObj.getWritableDatabase();

        try {
            writableDb.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("nameLeft", nameLeft);
            values.put("imageLeft_serverPath", image_left);
            values.put("nameRight", nameRight);
            values.put("imageRight_serverPath", image_right);

            if(existingWedding == null) {
                // The event id is added only on insert, because the update finds the row by it and
                // leaves it unchanged.
                values.put("eventId", eventId);
                writableDb.insert(MainDAO.tableName_wedding, null, values);
            }
            //update Wedding Info
            else
            {
                writableDb.update(MainDAO.tableName_wedding, values,"eventId=?",  new String[]{eventId});
            }
            writableDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "WeddingDAO :: insertDetails()", context);
        } finally {
            writableDb.endTransaction();
        }

    }


}
