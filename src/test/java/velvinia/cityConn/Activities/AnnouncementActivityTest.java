/*
 * Robolectric tests for the announcements screen of event 101. One test opens it right after
 * joining and expects the single seeded announcement to be listed and no unread announcement to
 * remain. The other pushes an announcement while the itinerary is open, taps the resulting
 * notification, and expects a two-item list with the pushed text first and the notification
 * cleared.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import velvinia.cityConn.DAO.AnnouncementDAO;
import velvinia.cityConn.R;

public class AnnouncementActivityTest extends InEventTest {

    /**
     * Reads the announcement text of one row, where row is a child index of the RecyclerView. It
     * works only for rows that laidOut has already laid out.
     */
    static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.announcementText)).getText().toString();
    }

    @Test
    public void announcementsOfTheEventAreShownAndMarkedRead() throws Exception {
        AnnouncementActivity screen = join("101", 5, AnnouncementActivity.class);
        RecyclerView list = laidOut(screen, R.id.announcements_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Welcome to the Open Tech Meetup!", text(list, 0));
        // getAllAnnouncements(true) returns null here, meaning nothing is left unread, so showing
        // the screen marked the seeded announcement as read.
        assertNull(new AnnouncementDAO(context, "101").getAllAnnouncements(true));
    }

    @Test
    public void pushedAnnouncementIsNotifiedAndShownFromTheNotification() throws Exception {
        join("101", 2, ItineraryActivity.class);
        push("isAnnouncement", "true", "eventId", "101",
                "response", "{\"announcements\":[{\"text\":\"Lunch moved to 1 pm\",\"timestamp\":\"20990101120000\"}]}");

        // Notification id 1 carries the pushed announcement, and tapping it must open this screen.
        AnnouncementActivity screen = tapNotification(1, AnnouncementActivity.class);
        RecyclerView list = laidOut(screen, R.id.announcements_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Lunch moved to 1 pm", text(list, 0));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification that was tapped must be gone once the screen it opened is shown.
        assertNull(shadowOf(manager).getNotification(1));
    }
}
