/*
 * Keeps a table of lead event ids and turns them back into Event objects through
 * EventsDAO.getEvent. Unlike the other DAOs here it opens no explicit transaction and reports
 * nothing to ErrorService, so database exceptions reach the caller.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import velvinia.cityConn.Beans.Event;

import java.util.ArrayList;

public class EventsLeadsDAO {

    MainDAO DAOObj;
    Context context;

    public EventsLeadsDAO(Context context) {
        this.context = context;
        DAOObj       = MainDAO.getDAOObj( context );
    }

    /**
     * Inserts a row whose clientName column receives the lastUpdated argument; the insert result
     * is not checked.
     */
    public void insertLeadEvent(String eventId, String lastUpdated) {
        ContentValues cv = new ContentValues();
        cv.put("eventId", eventId);
        cv.put("clientName", lastUpdated);
        DAOObj.getWritableDatabase().insert(MainDAO.tableName_eventsLead, null, cv);
    }

    /**
     * The stored lead events, as far as their event rows are stored; null when there are none.
     */
    public ArrayList<Event> getAllLeadEvents() {
        ArrayList<Event> events = null;
        Cursor cursor = DAOObj.getReadableDatabase().query(MainDAO.tableName_eventsLead, new String[]{"eventId"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Each lead row costs one getEvent query, and an eventId stored in several rows
            // appears once per row.
            Event event = new EventsDAO(context).getEvent(cursor.getString(0));
            if (event != null) {
                if (events == null) { events = new ArrayList<Event>(); }
                events.add(event);
            }
        }
        cursor.close();
        return events;
    }
}
