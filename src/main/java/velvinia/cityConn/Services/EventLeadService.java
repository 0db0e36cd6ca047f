/*
 * Records a new lead event for a client, hands that event to EventService and shows a notification
 * naming the event and the client. The work intent must carry actionId ACTION_NEWLEAD along with
 * clientName, eventName and eventId.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.DAO.EventsLeadsDAO;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.Constants;

public class EventLeadService extends JobIntentService {

    Context context;
    public final static int ACTION_NEWLEAD = 1;

    public EventLeadService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        // Any other actionId, including the default 0, is ignored.
        int actionId = workIntent.getIntExtra("actionId", 0);
        switch(actionId){
            case ACTION_NEWLEAD:
                showNewLeadEvent(workIntent.getStringExtra("clientName"), workIntent.getStringExtra("eventName"), workIntent.getStringExtra("eventId"));
                break;
        }
    }

    public void showNewLeadEvent(String clientName, String eventName, String eventId){

        // save to DB
        EventsLeadsDAO eventsLeadsDAO = new EventsLeadsDAO(context);
        eventsLeadsDAO.insertLeadEvent(eventId, clientName);

        // hand the lead event to EventService
        Intent newIntent = new Intent(context, EventService.class);
        newIntent.putExtra("actionId", 1);
        newIntent.putExtra("eventId", eventId);
        // Only the eventId travels to EventService; clientName and eventName are used here for
        // storage and the notification.
        EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, newIntent);

        // display notification
        new NotificationUtils(7, eventId, context).leadEventNotification(eventName, clientName);
    }


}
