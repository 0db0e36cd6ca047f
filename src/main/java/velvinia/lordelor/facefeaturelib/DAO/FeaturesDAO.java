/*
 * Reads and writes feature rows keyed by eventId through the shared helper. Saving is an upsert:
 * it first looks the event up, then inserts a new row or updates the existing one, in both cases
 * resetting the notification flag to false. Beyond that reset, only updateNotificationFlag changes
 * the flag. Each operation runs in its own transaction and swallows any exception, so failures
 * show up as a null feature or an unchanged table.
 */
package velvinia.lordelor.facefeaturelib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelor.facefeaturelib.Beans.Feature;

public class FeaturesDAO {
    Context context;
    EventFeatureDbHelper dbHelper;


    public FeaturesDAO(Context context){
        dbHelper = EventFeatureDbHelper.getInstance(context);
        this.context = context;
    }

    public Feature getEventFeature(String eventId){
        return queryEventFeature(eventId);
    }

    private Feature queryEventFeature(String eventId){
        Feature eventFeature = null;
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        try {
            dataBase.beginTransaction();

            Cursor cursor = dataBase.query(EventFeatureDbHelper.tableName,
                    new String[]{"name", "details", "notificationMessage",
                    "introductionMessage", "shareMessage", "isNotification", "eventId"},
                    "eventId=?", new String[]{eventId},null, null, null);
            // Only the first matching row is read; any further rows with the same eventId are
            // ignored.
            if(cursor.moveToNext()){
                // Column indexes follow the projection order above, and isNotification is stored
                // as an integer where any non-zero value reads as true.
                eventFeature = new Feature(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getInt(5) != 0, cursor.getString(6), context);
            }
            cursor.close();

            dataBase.setTransactionSuccessful();
        } catch (Exception ex){

        } finally {
            dataBase.endTransaction();
        }
        return eventFeature;
    }

    public void updateNotificationFlag(boolean isNotification, String eventId){
        setNotificationFlag(isNotification, eventId);
    }

    private void setNotificationFlag(boolean isNotification, String eventId){
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

        try {
            dataBase.beginTransaction();

            ContentValues values = new ContentValues();
            // SQLite has no boolean type, so the flag is written as 1 or 0, matching how
            // queryEventFeature reads it back.
            values.put("isNotification", isNotification?1:0);

            String whereStmt = "eventId=?";
            // Rows with no matching eventId are left alone; this never creates a row.
            dataBase.update(dbHelper.tableName, values,
                    whereStmt, new String[]{eventId});

            dataBase.setTransactionSuccessful();
        } catch (Exception ex){

        } finally {
            dataBase.endTransaction();
        }
    }

    public void insertEventFeature(String name, String details,
                                   String notificationMessage,
                                   String introductionMessage,
                                   String shareMessage, String eventId){
        saveEventFeature(name, details, notificationMessage,
                introductionMessage, shareMessage, eventId);
    }

    private void saveEventFeature(String name, String details,
                                  String notificationMessage,
                                  String introductionMessage,
                                  String shareMessage, String eventId) {
        // The lookup runs in its own transaction and finishes before this method's transaction
        // begins. A failed lookup also returns null and therefore leads to an insert.
        Feature info = getEventFeature(eventId);
        boolean insertNew = info == null;

        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("details", details);
            values.put("notificationMessage", notificationMessage);
            values.put("introductionMessage", introductionMessage);
            values.put("shareMessage", shareMessage);
            // Saving clears the notification flag on insert and on update alike.
            values.put("isNotification", 0);

            dataBase.beginTransaction();
            if (insertNew) {
                // eventId is set only for inserts; updates match it in the where clause and leave
                // it unchanged.
                values.put("eventId", eventId);
                dataBase.insert(dbHelper.tableName, null, values);
            } else {
                String whereStmt = "eventId=?";
                dataBase.update(dbHelper.tableName, values,
                        whereStmt, new String[]{eventId});
            }

            dataBase.setTransactionSuccessful();
        } catch (Exception ex){

        } finally {
            dataBase.endTransaction();
        }
    }

}
