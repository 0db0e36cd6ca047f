/*
 * Checks the itinerary screen. Joining with flag 2 lists the sessions of the event's day in order.
 * After the server moves one session to a day of its own and pushes an itinerary change,
 * notification 6 opens the screen one day at a time, and the next and previous buttons step
 * between days.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velvinia.cityConn.R;

public class ItineraryActivityTest extends InEventTest {

    /**
     * Lays the list out and joins the names of the rows that exist as child views, in display
     * order, e.g. "Keynote, Android Workshop".
     */
    String sessions(ItineraryActivity screen) {
        RecyclerView list = laidOut(screen, R.id.sessions_recyclerView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            names.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.sessionName)).getText());
        return names.toString();
    }

    @Test
    public void theDayOfTheEventIsShownWithItsSessions() throws Exception {
        ItineraryActivity screen = join("101", 2, ItineraryActivity.class);
        assertEquals("Keynote, Android Workshop", sessions(screen));
        assertTrue(((TextView) screen.findViewById(R.id.sessionDate)).getText().length() > 0);
    }

    @Test
    public void changedItineraryIsNotifiedAndBrowsedDayByDay() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        // Changes the server's copy of session 202 before the push, so the sync the push triggers
        // sees it on a separate day, which the test expects right after the keynote's day.
        for (JSONObject s : server.rows("sessions"))
            if (s.getInt("sessionId") == 202) s.put("sessionDate", 20991202).put("sessionEndDate", 20991202);
        push("isItineraryChange", "true", "eventId", "101");

        ItineraryActivity screen = tapNotification(6, ItineraryActivity.class);
        assertEquals("Keynote", sessions(screen));
        screen.findViewById(R.id.nextSession).performClick();
        assertEquals("Android Workshop", sessions(screen));
        screen.findViewById(R.id.nextSession).performClick();
        // With only two days, the second next click finds no later day; the screen stays put and
        // answers with a toast.
        assertEquals("You are already at the last day!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.previousSession).performClick();
        assertEquals("Keynote", sessions(screen));
    }
}
