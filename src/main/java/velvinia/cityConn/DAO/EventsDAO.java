/*
 * Keeps the local events table in SQLite: reading one event or a list, merging events received as
 * JSON, and changing single columns of one event row. Every method opens its own transaction on
 * the database from MainDAO, marks it successful only when no exception occurred, and sends
 * exceptions to ErrorService.reportError instead of throwing them. getEvents with the all-events
 * option puts a dummy event built from app properties at the head of the list, and insertEvents
 * uses that list to tell stored events from new ones.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.PropsUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDAO {

    /**
     * Option values for getEvents; EventNotificationDAO passes the literal 2 for joined events,
     * and any value other than 2 behaves like TYPE_ALL_EVENTS.
     */
    private static final int TYPE_ALL_EVENTS = 1;
    private static final int TYPE_PARTCIPATING_EVENTS = 2;

    /**
     * Matches a row only when it has this id and its defaultUserAccess is 1.
     */
    String isUserAccess_sql = "SELECT id, name FROM " + MainDAO.tableName_events + " WHERE defaultUserAccess=1 and id=?";

    MainDAO DAOObj;
    Context context;

    public EventsDAO(Context context) {
        DAOObj = MainDAO.getDAOObj(context);
        this.context = context;
    }

    /**
     * Sets isCustomProfile to 1 or 0 on the row with this id; an unknown id updates nothing and
     * raises nothing.
     */
    public void updateCustomProfileFlag(String eventId, boolean val) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues cv = new ContentValues();
        try {
            db.beginTransaction();
            cv.put("isCustomProfile", (val) ? 1 : 0);
            db.update(MainDAO.tableName_events, cv, "id=?", new String[]{eventId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: updateCustomProfileFlag()", this.context);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True only when such a row exists; false also when the query fails, since the exception is
     * reported and is keeps its initial false.
     */
    public boolean isUserAccess(String eventId) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        Cursor cursor = null;
        boolean is = false;

        try {
            db.beginTransaction();
            cursor = db.rawQuery(isUserAccess_sql, new String[]{eventId});
            is = cursor.moveToNext();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: isUserAccess()", this.context);
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }

        return is;
    }

    public Event getEvent(String eventId) {

        SQLiteDatabase db = DAOObj.getWritableDatabase();
        Cursor cursor = null;
        String filter = null;
        Event event = null;

        // The entry "details, accessLevel" goes into the select as written and yields two result
        // columns, so the cursor has 20 columns read by index 0 to 19, with accessLevel at 3 and
        // eventURL at 19.
        String[] columns = {"id", "name", "details, accessLevel", "endDate", "defaultUserAccess", "isCustomLook", "appVersion", "tags", "numAttendees", "firstVenueId",
                "firstVenueName", "firstItinerarySessionTimestamp", "featureSwitches", "isCustomProfile", "isCustomFeedback", "eventImageRelativeURL",
                "eventImageUpdateDate", "isEventJoined", "eventURL"};

        try {
            db.beginTransaction();

            // With a null or empty id the query has no where clause, since filter stays null, and
            // the first row the database returns is used.
            if ((eventId != null) && eventId.length() > 0) {
                cursor = db.query(MainDAO.tableName_events, columns, "id=?", new String[]{eventId}, null, null, null);
            } else {
                cursor = db.query(MainDAO.tableName_events, columns, filter, null, null, null, null);
            }
            // Only the first matching row is read; null is returned when none matches or an
            // exception occurs.
            if (cursor.moveToNext()) {
                // The flag columns defaultUserAccess, isCustomLook, isCustomProfile,
                // isCustomFeedback and isEventJoined are stored as integers and become true for
                // any non-zero value.
                event = new Event(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5) != 0, cursor.getInt(6) != 0, cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getString(13), cursor.getInt(14) != 0, cursor.getInt(15) != 0, cursor.getString(16), cursor.getString(17), cursor.getInt(18) != 0, cursor.getString(19), this.context);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: getEvent()", this.context);
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return event;
    }

    /**
     * Puts an event with the configured dummy id at index 0 and returns the list, creating it when
     * null. The dummy is built from the event.dummy.* properties with accessLevel 2;
     * event.dummy.endDate must parse as an int, or parseInt throws here, outside any catch.
     */
    private ArrayList<Event> addDummyEvent(ArrayList<Event> eventsList) {
        Event dummyEvent = null;
        dummyEvent = new Event(PropsUtils.getProperty("event.dummy.id", this.context), PropsUtils.getProperty("event.dummy.name", this.context), PropsUtils.getProperty("event.dummy.details", this.context),
                2, Integer.parseInt(PropsUtils.getProperty("event.dummy.endDate", this.context)), true, false, null, null, 0, null, null, null, null, false, false,
                PropsUtils.getProperty("event.dummy.imageRelativeURL", this.context), null, false, null, this.context);

        if (eventsList == null) {
            eventsList = new ArrayList<Event>();
        }
        boolean foundIt = false;
        // If a stored event already has the dummy id, that stored event is swapped to the front
        // instead and the event that was at 0 takes its place; e.g. [A, B, D] with D holding the
        // dummy id becomes [D, B, A].
        for (int i = 0;foundIt == false && i < eventsList.size();i++) {
            if (eventsList.get(i).getId().compareTo(dummyEvent.getId()) == 0) {
                Collections.swap(eventsList, 0, i);
                foundIt = true;
            }
        }

        // Otherwise the built dummy is inserted before all others, shifting them right by one.
        if(!foundIt)eventsList.add(0, dummyEvent);

        return eventsList;
    }

    /**
     * Option 2 returns only rows with isEventJoined 1 and gives null when there are none; every
     * other option returns all rows plus the dummy event, so that list is never null or empty.
     */
    public ArrayList<Event> getEvents(int option) {

        SQLiteDatabase db = DAOObj.getWritableDatabase();

        Cursor cursor = null;
        ArrayList<Event> events = null;
        boolean getJoinedEventsOnly = false;


        String[] columns = {"id", "name", "details, accessLevel", "endDate", "defaultUserAccess", "isCustomLook", "appVersion", "tags", "numAttendees", "firstVenueId",
                "firstVenueName", "firstItinerarySessionTimestamp", "featureSwitches", "isCustomProfile", "isCustomFeedback", "eventImageRelativeURL",
                "eventImageUpdateDate", "isEventJoined", "eventURL"};

        switch (option) {
            case TYPE_ALL_EVENTS:
                break;
            case TYPE_PARTCIPATING_EVENTS:
                getJoinedEventsOnly = true;
                break;
        }

        try {
            db.beginTransaction();
            if (getJoinedEventsOnly) {
                // The joined flag is stored as 1 by updateEventUserJoin and insertEvents, and is
                // matched here through the string argument "1".
                cursor = db.query(MainDAO.tableName_events, columns, "isEventJoined=?", new String[]{"1"}, null, null, null);
            } else {
                cursor = db.query(MainDAO.tableName_events, columns, null, null, null, null, null);
            }
            while (cursor.moveToNext()) {
                Event event = new Event(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5) != 0, cursor.getInt(6) != 0, cursor.getString(7), cursor.getString(8), cursor.getInt(9),
                                        cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getInt(14) != 0, cursor.getInt(15) != 0, cursor.getString(16), cursor.getString(17), cursor.getInt(18) != 0, cursor.getString(19), this.context);
                if (events == null) { events = new ArrayList<Event>(); }
                events.add(event);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: getEvents()", this.context);
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        // The dummy event is added after the transaction ends, also when the query failed.
        if(!getJoinedEventsOnly){
            events = addDummyEvent(events);
        }
        return events;
    }

    /**
     * Sets defaultUserAccess to 1 or 0, the flag that isUserAccess checks.
     */
    public void updateEventUserAccess(String eventId, boolean val) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            db.beginTransaction();
            cv.put("defaultUserAccess", (val) ? 1 : 0);
            db.update(MainDAO.tableName_events, cv, "id=?", new String[]{eventId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: updateEventUserAccess()", this.context);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites tags with the given string as is; an unknown id changes no row.
     */
    public void updateEventTags(String eventId, String tags) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            db.beginTransaction();
            cv.put("tags", tags);
            db.update(MainDAO.tableName_events, cv, "id=?", new String[]{eventId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: updateEventTags()", this.context);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets isEventJoined, the flag that getEvents filters on for TYPE_PARTCIPATING_EVENTS.
     */
    public void updateEventUserJoin(String eventId, boolean join) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            db.beginTransaction();
            cv.put("isEventJoined", (join == true) ? 1 : 0);
            db.update(MainDAO.tableName_events, cv, "id=?", new String[]{eventId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: updateEventUserJoin()", this.context);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The argument order is appVersion first, then eventId, unlike the other update methods.
     */
    public void updateAppVersion(String appVersion, String eventId) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            db.beginTransaction();
            cv.put("appVersion", appVersion);
            db.update(MainDAO.tableName_events, cv, "id=?", new String[]{eventId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: updateAppVersion()", this.context);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Merges a JSON array of events into the table in one transaction and returns the ids of
     * events that were inserted or whose image update date changed. Rows are matched by eventId
     * against what getEvents(TYPE_ALL_EVENTS) returns; a null array changes nothing and returns an
     * empty list.
     */
    public ArrayList<String> insertEvents(JSONArray data) {

        HashMap<String, Event> events = new HashMap<String, Event>();
        // This list includes the dummy event, so its id is in the map even when the table has no
        // row for it.
        ArrayList<Event> lst = getEvents(TYPE_ALL_EVENTS);
        ArrayList<String> updated = new ArrayList<String>();
        SQLiteDatabase db = DAOObj.getWritableDatabase();

        for (int i = 0;lst != null && i < lst.size();i++) {
            events.put(lst.get(i).getId(), lst.get(i));
        }

        try {
            db.beginTransaction();
            // A missing required key (eventName, eventDetails, eventAccessLevel, eventEndDate,
            // eventDefaultUserAccess, eventImageRelativeURL, isCustomLook, isCustomProfile,
            // isCustomFeedback, eventId) throws JSONException, which rolls back the whole batch;
            // ids already added to updated are still returned.
            for (int i = 0;data != null && i < data.length();i++) {
                JSONObject j = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("name", j.getString("eventName"));
                cv.put("details", j.getString("eventDetails"));
                cv.put("accessLevel", j.getInt("eventAccessLevel"));
                cv.put("endDate", j.getInt("eventEndDate"));
                cv.put("defaultUserAccess", j.getBoolean("eventDefaultUserAccess"));
                cv.put("eventImageRelativeURL", j.getString("eventImageRelativeURL"));
                // Optional keys fall back to defaults: empty strings, "{}" for featureSwitches, 0
                // for numAttendees and "0" for firstVenueId.
                cv.put("eventImageUpdateDate", (j.has("eventImageUpdateDate") ? j.getString("eventImageUpdateDate") : ""));
                cv.put("isCustomLook", j.getBoolean("isCustomLook"));
                cv.put("tags", (j.has("eventTags") ? j.getString("eventTags") : ""));
                // The stored URL is the generic event details URL with the eventId appended.
                cv.put("eventURL", Urls.getEventDetailsGenericURL() + j.getString("eventId"));
                cv.put("appVersion", (j.has("appVersion") ? j.getString("appVersion") : ""));
                cv.put("featureSwitches", (j.has("featureSwitches") ? j.getString("featureSwitches") : "{}"));
                cv.put("isCustomProfile", (j.getBoolean("isCustomProfile") ? 1 : 0));
                cv.put("isCustomFeedback", (j.getBoolean("isCustomFeedback") ? 1 : 0));
                cv.put("numAttendees", (j.has("numAttendees") ? j.getInt("numAttendees") : 0));
                cv.put("firstVenueName", (j.has("firstVenueName") ? j.getString("firstVenueName") : ""));
                // firstVenueId is read as an int and stored as its decimal string.
                cv.put("firstVenueId", (j.has("firstVenueId") ? Integer.toString(j.getInt("firstVenueId")) : "0"));
                cv.put("firstItinerarySessionTimestamp", (j.has("firstItinerarySessionTimestamp") ? j.getString("firstItinerarySessionTimestamp") : ""));

                // The update runs only for ids already known; when it changes no row, as for the
                // dummy id without a stored row, the event is inserted instead.
                if (events.containsKey(j.getString("eventId")) && db.update(MainDAO.tableName_events, cv, "id=?", new String[]{j.getString("eventId")}) > 0) {
                    Event e = events.get(j.getString("eventId"));
                    // An updated event is reported only when its stored image date passes
                    // StringUtils.isValid, the JSON carries eventImageUpdateDate and the two
                    // differ: stored "A" with incoming "B" adds the id, while incoming "A" or no
                    // key does not.
                    if (StringUtils.isValid(e.getImageUpdateDate()) && j.has("eventImageUpdateDate") && j.getString("eventImageUpdateDate").compareTo(e.getImageUpdateDate()) != 0) {
                        updated.add(e.getId());
                    }
                }
                else {
                    // Every inserted event is reported. Only inserts set id and isEventJoined, so
                    // eventJoined is required just here and an update keeps the stored joined
                    // flag.
                    updated.add(j.getString("eventId"));
                    cv.put("id", j.getString("eventId"));
                    cv.put("isEventJoined", j.getBoolean("eventJoined"));
                    db.insert(MainDAO.tableName_events, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException ex) {
            ErrorService.reportError("JSONException", ex.getStackTrace(), "EventsDAO :: insertEvents()", this.context);
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: insertEvents()", this.context);
        } finally {
            db.endTransaction();
        }
        return updated;
    }

    /**
     * Stores the featureSwitches string as given; insertEvents writes "{}" when the JSON has none.
     */
    public void updateFeatureSwitch(String eventId, String featureSwitches) {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues cv = new ContentValues();
        try {
            db.beginTransaction();
            cv.put("featureSwitches", featureSwitches);
            db.update(MainDAO.tableName_events, cv, "id=?", new String[]{eventId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "EventsDAO :: updateFeatureSwitch()", this.context);
        } finally {
            db.endTransaction();
        }
    }

}
