package velvinia.cityConn.DAO;

import android.content.Context;

import velvinia.cityConn.Beans.Event;

import java.util.ArrayList;

public class EventsLeadsDAO {

    MainDAO DAOObj;
    Context context;

    /**
     * Keeps the context and the MainDAO handle that getDAOObj returns for it.
     */
    public EventsLeadsDAO(Context context) {
        this.context = context;
        DAOObj       = MainDAO.getDAOObj( context );
    }

    public void insertLeadEvent(String eventId, String lastUpdated) {

    }

    public ArrayList<Event> getAllLeadEvents() {

        return null;
    }
}
