/*
 * Keeps this event's check-in sessions and the users checked into them in local SQLite tables, and
 * works out which check-ins are upcoming for the current user. insertCheckinsFromServer syncs
 * session rows from a server JSON array, inserting, renaming or deleting rows against what
 * getCheckins already holds. insertCheckinUsers stores the check-in user rows and also records the
 * current user's own check-ins in shared preferences. getUpcomingCheckins reads that preference
 * back to hide sessions the user already checked into, so it depends on insertCheckinUsers having
 * run. Check-in rows take their date and time from the itinerary table by matching checkinId to
 * sessionId, and errors go to ErrorService without being rethrown.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Checkin;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinsDAO {
    MainDAO DAOObj;
    String eventId;
    Context context;
    public CheckinsDAO(String eventId, Context context) {
        this.DAOObj = MainDAO.getDAOObj(context);

        this.context = context;
        this.eventId = eventId;
    }

    /**
     * Joins check-ins to itinerary sessions, so a check-in with no matching itinerary session is
     * never returned. getCheckins splits this text on " ORDER BY " to insert an id filter.
     */
    String getAllCheckins_sql = "SELECT " +
            "checkinId, name, checkinVenueId, isCheckin, sessionDate, startTime, isLater, "+MainDAO.tableName_checkins+".eventId " +
            "FROM "+MainDAO.tableName_checkins+", "+MainDAO.tableName_itinerary+" " +
            "WHERE "+MainDAO.tableName_checkins+".checkinId="+MainDAO.tableName_itinerary+".sessionId " +
            "AND "+MainDAO.tableName_checkins+".eventId=? " +
            "ORDER BY sessionDate, startTime";

    String isSessionCheckinEnabled_sql = "SELECT checkinId, name FROM "+MainDAO.tableName_checkins+" WHERE checkinId=?";

    String getCheckinUsers_sql = "SELECT secondaryUserId, userName FROM "+MainDAO.tableName_checkinsUsers+" WHERE eventId=? AND checkinId=? ORDER BY userName";

    String getAllUserCheckins_sql = "SELECT checkinId, secondaryUserId FROM "+MainDAO.tableName_checkinsUsers+" WHERE eventId=?";

    /**
     * Selects sessions from now onward: a later date, or today with a start time at or after now.
     * Only rows whose isCheckinNotified is 0 qualify. The placeholders are filled in the order
     * date, date, time, eventId.
     */
    String getProbableCheckins_sql = "SELECT " +
            "checkinId, name, checkinVenueId, sessionDate, startTime, isLater, "+MainDAO.tableName_checkins+".eventId " +
            "FROM "+MainDAO.tableName_checkins+", "+MainDAO.tableName_itinerary+" " +
            "WHERE checkinId=sessionId " +
            "AND (sessionDate>? OR (sessionDate=? AND startTime>=?)) " +
            "AND isCheckinNotified=0 " +
            "AND "+MainDAO.tableName_checkins+".eventId=? " +
            "ORDER BY sessionDate, startTime";

    /**
     * Builds a lookup keyed "checkinId - secondaryUserId" for every check-in user row of this
     * event. The values are empty strings because only the presence of a key is used.
     */
    private HashMap<String, String> getUserCheckins() {
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        HashMap<String, String> userCheckins = new HashMap<String, String>();
        try {
            sql_read_db.beginTransaction();

            Cursor c = sql_read_db.rawQuery(getAllUserCheckins_sql, new String[]{
                    this.eventId
            });
            while (c.moveToNext()) {
                userCheckins.put(c.getString(0) + " - " + c.getString(1), "");
            }
            c.close();

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: getUserCheckins()", this.context);
        } finally {
            sql_read_db.endTransaction();
        }
        return userCheckins;
    }

    /**
     * Returns true when the check-ins table has a row with this id, for any event. No itinerary
     * join is applied.
     */
    public boolean isSessionCheckinEnabled(int checkinId) {
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        boolean enabled = false;
        try {
            sql_read_db.beginTransaction();

            Cursor c = sql_read_db.rawQuery(isSessionCheckinEnabled_sql, new String[]{Integer.toString(checkinId)});
            if (c.moveToNext()) {
                enabled = true;
            }
            c.close();

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: isSessionCheckinEnabled()", this.context);
        } finally {
            sql_read_db.endTransaction();
        }
        return enabled;
    }

    /**
     * Returns an empty list, not null, when nobody is checked in or the query fails. Each user is
     * built with only id and name set and zero coordinates.
     */
    public ArrayList<User> getCheckinUsers(int checkinId) {
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        ArrayList<User> users = new ArrayList<User>();
        try {
            sql_read_db.beginTransaction();

            Cursor c = sql_read_db.rawQuery(getCheckinUsers_sql, new String[]{eventId, Integer.toString(checkinId)});
            while (c.moveToNext()) {
                users.add(new User(c.getString(0), c.getString(1), "", "", 0.0, 0.0, 0.0, this.eventId, this.context));
            }
            c.close();

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: getCheckinUsers()", this.context);
        } finally {
            sql_read_db.endTransaction();
        }
        return users;
    }

    /**
     * Passing -1 or any other negative value returns every check-in of the event, while 0 or more
     * narrows the result to that id. Returns null when no row matches.
     */
    public ArrayList<Checkin> getCheckins(int checkinId) {
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        ArrayList<Checkin> checkins = null;
        String query = getAllCheckins_sql;
        if (checkinId > -1) {
            // For checkinId 7 the query becomes "... eventId=? AND checkinId=7 ORDER BY
            // sessionDate, startTime". The id is concatenated as an int, so eventId stays the only
            // placeholder.
            query = getAllCheckins_sql.split(" ORDER BY ")[0] + " AND checkinId=" + checkinId + " ORDER BY " + getAllCheckins_sql.split(" ORDER BY ")[1];
        }
        try {
            sql_read_db.beginTransaction();

            Cursor c = sql_read_db.rawQuery(query, new String[]{
                    this.eventId
            });
            while (c.moveToNext()) {
                Checkin checkin = null;
                // isCheckin comes from the stored column. eventId is taken from this instance,
                // which agrees with the row because the query filters on it.
                checkin = new Checkin(c.getInt(0), c.getString(1), c.getString(2), (c.getInt(3) != 0), this.eventId);
                checkin.setDate(c.getInt(4));
                checkin.setTime(c.getInt(5));
                checkin.setIsLater((c.getInt(6) != 0));
                if (checkins == null) {
                    checkins = new ArrayList<Checkin>();
                }
                checkins.add(checkin);
            }
            c.close();

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: getCheckins()", this.context);
        } finally {
            sql_read_db.endTransaction();
        }
        return checkins;
    }

    /**
     * Inserts only the user rows whose "checkinId - secondaryUserId" key is not already stored, so
     * a repeated sync does not duplicate them. While scanning, it collects the self check-in keys
     * of the entries that match the stored secondary user id.
     */
    public void insertCheckinUsers(JSONArray cls) {
        String selfCheckinsVal = "";
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        HashMap<String, String> userCheckins = getUserCheckins();
        // Holds the current user's id as kept in permanent shared preferences; each incoming entry
        // is compared against it below.
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", this.context);
        try {
            sql_write_db.beginTransaction();

            for (int i=0; cls != null && i<cls.length(); i++) {
                JSONObject cl = cls.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("checkinId", cl.getInt("checkinId"));
                values.put("eventId", cl.getString("eventId"));
                values.put("secondaryUserId", cl.getString("secondaryUserId"));
                values.put("userName", cl.getString("userName"));

                if (userCheckins.get(cl.getInt("checkinId") + " - " + cl.getString("secondaryUserId")) == null) {
                    sql_write_db.insert(MainDAO.tableName_checkinsUsers, "checkinId", values);
                }

                if (secondaryUserId.compareTo(cl.getString("secondaryUserId")) == 0) {
                    // Keys are joined with " ; ". For example, two matching entries give "keyA ;
                    // keyB".
                    selfCheckinsVal += (selfCheckinsVal.length()>0?" ; ":"");
                    selfCheckinsVal += CheckinService.getSelfCheckinKey(cl.getInt("checkinId"), cl.getString("eventId"));
                }
            }

            sql_write_db.setTransactionSuccessful();
        } catch (JSONException jex) {
            ErrorService.reportError("JSONException", jex.getStackTrace(), "CheckinsDAO :: insertCheckinUsers()", this.context);
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: insertCheckinUsers()", this.context);
        } finally {
            sql_write_db.endTransaction();
        }

        // This runs after the transaction, even if it rolled back, and replaces the preference
        // with keys from this array only. An empty or null array stores an empty string.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SelfCheckins", selfCheckinsVal, this.context);
    }

    /**
     * Syncs check-in rows with the server list. New session ids are inserted, known ids whose
     * generated name is not among the stored names are updated, and stored ids missing from the
     * list are deleted. Entries without isCheckin true are skipped, so they count as missing.
     */
    public void insertCheckinsFromServer(JSONArray cls) {
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        HashMap<String, Boolean> names = new HashMap<String, Boolean>();
        HashMap<Integer, Boolean> ids = new HashMap<Integer, Boolean>();
        ArrayList<Checkin> checkins = getCheckins(-1);
        // Both maps start every stored id and name at false. The ids map flips an entry to true
        // when an incoming entry with that id arrives.
        Boolean trueVar = false;
        // Inserted and updated rows get 0 in isCheckin, isCheckinNotified and isLater. That makes
        // them eligible for the isCheckinNotified=0 filter in getProbableCheckins_sql.
        Integer oneVal = 0;
        for (int i=0; checkins != null && i<checkins.size(); i++) {
            names.put(checkins.get(i).getName(), trueVar);
            ids.put(checkins.get(i).getId(), trueVar);
        }
        try {
            sql_write_db.beginTransaction();

            for (int i=0; cls != null && i<cls.length(); i++) {
                JSONObject cl = cls.getJSONObject(i);
                if (cl.has("isCheckin") && cl.getBoolean("isCheckin")) {
                    String checkinName = CheckinService.createCheckinName(cl.getString("sessionName"), cl.getString("checkinVenueName"));

                    ContentValues values = new ContentValues();
                    values.put("checkinId", cl.getInt("sessionId"));
                    values.put("eventId", cl.getString("eventId"));
                    values.put("name", checkinName);
                    values.put("checkinVenueId", cl.getString("checkinVenueId"));
                    values.put("isCheckin", oneVal);
                    values.put("isCheckinNotified", oneVal);
                    values.put("isLater", oneVal);

                    if (ids.get(cl.getInt("sessionId")) == null) { // checkin doesn't exist
                        sql_write_db.insert(MainDAO.tableName_checkins, null, values);
                    }
                    else {
                        // The name is checked against all stored names, not against this id's own
                        // name. For example, if two ids swap names, neither row is updated.
                        if (names.get(checkinName) == null) { // checkin exists but its name changed
                            sql_write_db.update(MainDAO.tableName_checkins, values, "checkinId=?", new String[]{Integer.toString(cl.getInt("sessionId"))});
                        }
                        ids.put(cl.getInt("sessionId"), true);
                    }
                }
            }

            // Ids inserted during the loop above are not in the map. So only previously stored ids
            // that no incoming entry marked true are deleted.
            for (Integer key : ids.keySet()) {
                if (!ids.get(key)) { // checkin doesn't exist anymore in incoming list - delete it
                    sql_write_db.delete(MainDAO.tableName_checkins, "checkinId=?", new String[]{Integer.toString(key)});
                }
            }

            sql_write_db.setTransactionSuccessful();
        } catch (JSONException jex) {
            ErrorService.reportError("JSONException", jex.getStackTrace(), "CheckinsDAO :: insertCheckinFromServer()", this.context);
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: insertCheckinsFromServer()", this.context);
        } finally {
            sql_write_db.endTransaction();
        }
    }

    /**
     * Sets isLater to 1 for the check-in. There is no eventId filter, so the id alone selects the
     * rows.
     */
    public void updateLaterCheckin(int checkinId) {
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        try {
            sql_write_db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("isLater", 1);
            sql_write_db.update(MainDAO.tableName_checkins, values, "checkinId=?", new String[]{
                    Integer.toString(checkinId)
            });

            sql_write_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: updateLaterCheckins()", this.context);
        } finally {
            sql_write_db.endTransaction();
        }
    }

    /**
     * Returns null when no upcoming check-in remains. The current date and time strings from
     * TimeUtils are bound against the stored sessionDate and startTime.
     */
    public ArrayList<Checkin> getUpcomingCheckins() {
        ArrayList<Checkin> checkins = null;
        String date_str = TimeUtils.getDate_str(null, false);
        String selfCheckins = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SelfCheckins", this.context);
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        try {
            sql_read_db.beginTransaction();

            Cursor c = sql_read_db.rawQuery(getProbableCheckins_sql, new String[]{
                    date_str, date_str, TimeUtils.getTime_str(false, null, false), this.eventId
            });

            while (c.moveToNext()) {
                // Sessions whose id is listed in the self check-ins preference written by
                // insertCheckinUsers are left out.
                if (!CheckinService.isUserSelfCheckedIn(c.getInt(0), selfCheckins, this.eventId)) {
                    // isCheckin is set to false here because these rows are the ones the user has
                    // not yet checked into.
                    Checkin checkin = new Checkin(c.getInt(0), c.getString(1), c.getString(2), false, c.getString(6));
                    checkin.setDate(c.getInt(3));
                    checkin.setTime(c.getInt(4));
                    checkin.setIsLater((c.getInt(5) != 0));

                    if (checkins == null) {
                        checkins = new ArrayList<Checkin>();
                    }
                    checkins.add(checkin);
                }
            }
            c.close();

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "CheckinsDAO :: getProbableCheckins()", this.context);
        } finally {
            sql_read_db.endTransaction();
        }
        return checkins;
    }
}
