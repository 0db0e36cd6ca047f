/*
 * Routes SearchView text changes to one of three screens, chosen by the activityId given at
 * construction. The query is lowercased into that screen's filter and the screen redisplays. The
 * events screen also enqueues a server search through EventService once the query is long enough.
 * The context is cast directly, so it must be the activity that matches the id.
 */
package velvinia.lordelorAdmin.Listeners;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import velvinia.lordelorAdmin.Activities.CheckinSessionDetailsActivity;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.Activities.Invite.ContactActivity;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Services.EventService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class SearchListener implements SearchView.OnQueryTextListener {

    /**
     * Minimum query length before the events screen refreshes and a server search is enqueued.
     */
    public static final int THRESHOLD = 3;
    int activityId;
    Context context;

    public SearchListener(int activityId, Context context) {
        this.activityId = activityId;
        this.context = context;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // activityId selects which screen receives the filter text
        switch(activityId){
            case 5:
                ((ContactActivity)context).setContactNameFilter_str(query.toLowerCase());
                ((ContactActivity) context).showContacts();
                break;
            case 4:
                ((CheckinSessionDetailsActivity)context).setUserNameFilter_str(query.toLowerCase());
                ((CheckinSessionDetailsActivity) context).showUserLists();
                break;
            case 8:
                ((EventsActivity)context).setEventNameFilter_str(query.toLowerCase());
                // The filter is stored on every change, but the refresh and the server fetch wait
                // for three characters. For example, "ab" only stores the filter, while "abc"
                // refreshes and enqueues a search.
                if(query != null && query.length() >= THRESHOLD){
                    ((EventsActivity) context).showEvents();

                    Intent gatewayIntent = new Intent(context, EventService.class);
                    gatewayIntent.putExtra("actionId", EventService.ACTION_GETEVENTSFROMSERVER);
                    // The server request gets the query in its original case, unlike the
                    // lowercased local filter.
                    gatewayIntent.putExtra("filterStr", query);
                    gatewayIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());

                    EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, gatewayIntent);
                }
        }

        // Returning false, here and on submit, leaves the SearchView to its default handling.
        return false;
    }
}
