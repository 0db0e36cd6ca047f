/*
 * Checks the notification centre: after joining event 101 its list shows one row per joined event,
 * tapping that row expands it into section rows with counts of new items, and tapping a section
 * starts the screen for that section with the event id as extras.
 */
package velvinia.cityConn.Activities.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

public class EventNotificationActivityTest extends InEventTest {

    /**
     * Measures and lays the ListView out at 1000 by 5000 so it creates child views, then joins
     * each row's notificationName text with ", "; a single row gives "Open Tech Meetup".
     */
    static String rows(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(s.length() > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.notificationName)).getText());
        return s.toString();
    }

    @Test
    public void joinedEventsWithNewsExpandToTheirSectionsAndOpenThem() throws Exception {
        join("101", 2, velvinia.cityConn.Activities.ItineraryActivity.class);
        // The drawer item of the notification centre starts it with this plain intent.
        EventNotificationActivity centre = Robolectric.buildActivity(EventNotificationActivity.class).setup().get();
        // The ListView sits as the first child of the eventNotifications container.
        ListView list = (ListView) ((ViewGroup) centre.findViewById(R.id.eventNotifications)).getChildAt(0);
        assertEquals("Open Tech Meetup", rows(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Open Tech Meetup, Announcements (1), Multimedia (1), Polls (1)", rows(list));

        // Position 1 is the Announcements row that the expansion inserted under the event row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isNewAnnouncement", false));
        assertEquals("101", open.getStringExtra("newEventId"));
    }
}
