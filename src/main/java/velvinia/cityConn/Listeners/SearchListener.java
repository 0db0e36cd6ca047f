/*
 * Filters a list screen while the user types in a SearchView. activityId picks the screen, 1 for
 * EventsActivity and 8 for UsersActivity, and any other id does nothing. The context must be an
 * instance of that activity or the cast throws. Each change stores the lowercased text as the
 * filter. Only texts of at least THRESHOLD characters refresh the list.
 */
package velvinia.cityConn.Listeners;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.UsersActivity;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Utils.Constants;

public class SearchListener implements SearchView.OnQueryTextListener {

    int activityId;
    Context context;

    public SearchListener(int activityId, Context context)
    {
        this.activityId = activityId;
        this.context = context;
    }

    public static final int THRESHOLD = 3;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        switch(activityId)
        {
            //Events activity
            case 1:
                ((EventsActivity)context).setEventNameFilter_str(newText.toLowerCase());

                // Example: "ab" only stores the filter, while "abc" refreshes the events. It also
                // queues a remote search with the text as typed, not lowercased.
                if((newText != null)&&(newText.length() >= THRESHOLD)) {
                    ((EventsActivity)context).showEvents();

                    //start a Search Remote Query
                    Intent intent = new Intent(context, EventService.class);
                    intent.putExtra("actionId", 1);
                    intent.putExtra("filterStr", newText);
                    EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, intent);
                }
                break;

            //Users activity
            case 8:
                ((UsersActivity)context).setUserNameFilter_str(newText.toLowerCase());

                if((newText != null)&&(newText.length() >= THRESHOLD)) {
                    ((UsersActivity)context).showUsers();
                }
                break;

        }
        return false;
    }



}
