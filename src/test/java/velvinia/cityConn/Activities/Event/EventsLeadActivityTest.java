/*
 * Checks lead pushes: a push naming event 102 and a client posts notification 7, whose text
 * combines the event and client names, and tapping it opens EventsLeadActivity listing just that
 * event.
 */
package velvinia.cityConn.Activities.Event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

public class EventsLeadActivityTest extends InEventTest {

    @Test
    public void aLeadPushIsNotifiedAndListsTheSuggestedEvent() throws Exception {
        next(signIn("ana@example.com", "Ana Attendee"), EventsActivity.class);
        settle();
        // The push carries the event id, event name and client name as string key and value pairs.
        push("isLeadNotification", "true", "eventId", "102", "eventName", "Private Gala", "clientName", "Olivia");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New Event - Private Gala, by Olivia", shadowOf(shadowOf(manager).getNotification(7)).getContentText().toString());
        EventsLeadActivity leads = tapNotification(7, EventsLeadActivity.class);
        RecyclerView list = leads.findViewById(R.id.events_recyclerView);
        // Laying the RecyclerView out at 1000 by 5000 makes it create its rows, so the child count
        // below can be checked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        assertEquals(1, list.getChildCount());
        assertEquals("Private Gala", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
