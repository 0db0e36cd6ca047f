/*
 * Tests RSVP for the password-protected event 103. signInToTheWedding signs in, joins through
 * HelperUtils.joinEvent, enters the event password and taps sign-in inside waitForThreads. The
 * RSVP screen opens from notification 17. Choosing a leader and then a count for a session stores
 * an RSVP row with leader, session and count. A pushed leader list adds to the leaders already
 * shown.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class RSVPActivityTest extends InEventTest {

    /** Ana signs in to the passworded wedding, whose start syncs the RSVP leaders. */
    void signInToTheWedding() throws Exception {
        EventsActivity events = next(signIn("ana@example.com", "Ana Attendee"), EventsActivity.class);
        settle();
        HelperUtils.joinEvent(6, "103", null, null, true, false, events);
        SigninActivity signin = next(events, SigninActivity.class);
        ((EditText) signin.findViewById(R.id.eventPassword)).setText("wedding2099");
        // Wraps the click in waitForThreads before the test goes on.
        waitForThreads(() -> signin.findViewById(R.id.signinButton).performClick());
    }

    /**
     * getChildAt only works on a list that has been laid out; callers pass in what laidOut
     * returns.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void rsvpThroughAChosenLeader() throws Exception {
        signInToTheWedding();
        RSVPActivity screen = tapNotification(17, RSVPActivity.class);
        RecyclerView leaders = laidOut(screen, R.id.leaderlist_recyclerView);
        assertEquals("Meera (bride's family)", text(leaders, 0, R.id.leaderName));
        leaders.getChildAt(0).performClick();
        answer("Choose Meera (bride's family) as your leader?", true);

        RecyclerView sessions = laidOut(screen, R.id.rsvp_recyclerView);
        assertEquals("Ceremony", text(sessions, 0, R.id.rsvpItinerarySessionName));
        ((Spinner) sessions.getChildAt(0).findViewById(R.id.numAttendees)).setSelection(3);
        // Lets the spinner's selection handler raise the confirmation dialog. Position 3 gives "3
        // attending".
        settle();
        answer("3 attending Ceremony?", true);
        answer("Send your RSVP?", true);

        assertTrue(screen.isFinishing());
        JSONObject rsvp = server.rows("rsvps").get(0);
        // L1 is the first leader row chosen above, and 203 is the Ceremony session's id.
        assertEquals("L1", rsvp.getString("leaderId"));
        assertEquals("203", rsvp.getString("itinerarySessionId"));
        assertEquals(3, rsvp.getInt("numAttendees"));
    }

    @Test
    public void pushedLeaderListIsShown() throws Exception {
        signInToTheWedding();
        push("isRSVP", "true", "eventId", "103", "response", "{\"leaderList\":[{\"leaderId\":\"L3\",\"leaderName\":\"Priya (friends)\"}]}");
        RecyclerView leaders = laidOut(tapNotification(17, RSVPActivity.class), R.id.leaderlist_recyclerView);
        // Three leaders in total: two known after sign-in plus L3 from the push. The pushed one
        // lands between the other two, in name order.
        assertEquals(3, leaders.getAdapter().getItemCount());
        assertEquals("Meera (bride's family), Priya (friends), Vikram (groom's family)",
                text(leaders, 0, R.id.leaderName) + ", " + text(leaders, 1, R.id.leaderName) + ", " + text(leaders, 2, R.id.leaderName));
    }
}
