/*
 * Stores and reads announcements for one event in the local SQLite announcements table, which it
 * reaches through MainDAO. Each instance is tied to the eventId given at construction, and every
 * query and update filters on it. insertAnnouncement first loads the event's existing rows through
 * getAllAnnouncements so it can skip exact duplicates, and it stores new rows flagged as new.
 * setAnnouncementsAsRead later clears that flag for the whole event. Failures are reported to
 * ErrorService and not thrown, so callers get null, false or an unchanged table instead of an
 * exception.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Announcement;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnouncementDAO {
    MainDAO DAOObj;
    Context context;
    String eventId;
    public AnnouncementDAO(Context context, String eventId) {
        this.DAOObj = MainDAO.getDAOObj(context);
        this.context = context;
        this.eventId = eventId;
    }

    /**
     * This is the base query, newest first. getAllAnnouncements splits it on " WHERE " to add a
     * filter, so the text must keep exactly one " WHERE ".
     */
    String getAllAnnouncements_sql = "SELECT " +
            "announcement, timestamp, eventId, isNew " +
            "FROM "+MainDAO.tableName_announcements+" " +
            "WHERE eventId=? " +
            "ORDER BY timestamp DESC";

    /**
     * Clears isNew on every announcement of this event in a single update and leaves other events'
     * rows untouched.
     */
    public void setAnnouncementsAsRead() {
        ContentValues values = new ContentValues();

        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        try {
            sql_write_db.beginTransaction();

            values.put("isNew", false);
            sql_write_db.update(MainDAO.tableName_announcements, values, "eventId=?", new String[]{
                    this.eventId
            });

            sql_write_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "AnnouncementDAO :: setAnnouncementsAsRead()", this.context);
        } finally {
            sql_write_db.endTransaction();
        }
    }

    /**
     * Returns null, not an empty list, when no row matches or the query fails, so callers must
     * null-check.
     */
    public ArrayList<Announcement> getAllAnnouncements(boolean isOnlyNew) {
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        ArrayList<Announcement> announcements = null;
        Cursor c = null;
        try {
            sql_write_db.beginTransaction();

            if (isOnlyNew) {
                // Splitting on " WHERE " gives the SELECT...FROM part and "eventId=? ORDER BY
                // timestamp DESC". Rejoining them gives "... WHERE isNew=1 AND eventId=? ORDER BY
                // timestamp DESC", which still has a single placeholder.
                c = sql_write_db.rawQuery(getAllAnnouncements_sql.split(" WHERE ")[0] + " WHERE isNew=1 AND " + getAllAnnouncements_sql.split(" WHERE ")[1], new String[]{
                        this.eventId
                });
            }
            else {
                c = sql_write_db.rawQuery(getAllAnnouncements_sql, new String[]{
                        this.eventId
                });
            }
            while (c.moveToNext()) {
                Announcement announcement = new Announcement(c.getString(0), c.getString(1));
                announcement.setEventId(c.getString(2));
                // isNew is stored as an integer, so any nonzero value counts as true.
                announcement.setIsNew((c.getInt(3) != 0));
                if (announcements == null) {
                    announcements = new ArrayList<Announcement>();
                }
                announcements.add(announcement);
            }

            sql_write_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "AnnouncementDAO :: getAllAnnouncements()", this.context);
        } finally {
            if (c != null) {
                c.close();
            }
            sql_write_db.endTransaction();
        }

        return announcements;
    }

    /**
     * Returns true only when a row was inserted. An exact repeat of text, event and timestamp
     * inserts nothing and returns false.
     */
    public boolean insertAnnouncement(String announcement, String timestamp) {
        boolean isNew = false;
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        // The existing rows are read in a separate transaction before this method's own
        // transaction begins.
        ArrayList<Announcement> announcements = getAllAnnouncements(false);
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        for (int i=0; announcements != null && i<announcements.size(); i++) {
            // The key joins text, event and timestamp with " - ". For example, text "Doors open",
            // event 12 and timestamp 1700 give "Doors open - 12 - 1700", which identifies one
            // stored row.
            map.put(announcements.get(i).getAnnouncement() + " - " + announcements.get(i).getEventId() + " - " + announcements.get(i).getTimestamp(), false);
        }

        try {
            sql_write_db.beginTransaction();

            if (map.get(announcement + " - " + this.eventId + " - " + timestamp) == null) {
                ContentValues values = new ContentValues();

                values.put("announcement", announcement);
                values.put("timestamp", timestamp);
                values.put("eventId", this.eventId);
                values.put("isNew", true);

                sql_write_db.insert(MainDAO.tableName_announcements, null, values);

                isNew = true;
            }
            else {
                map.put(announcement + " - " + this.eventId + " - " + timestamp, true);
            }

            sql_write_db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "AnnouncementDAO :: insertAnnouncement()", this.context);
        }
        finally {
            sql_write_db.endTransaction();
        }

        return isNew;
    }
}
