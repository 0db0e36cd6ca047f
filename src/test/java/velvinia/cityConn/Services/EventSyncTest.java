/*
 * Signs in, opens the events list, then calls HelperUtils.joinEvent or startNewEvent and checks
 * what the background syncs left on the test server and in local storage. The join test waits
 * until the feedback alarm exists before checking. The wedding test stores event 103 as current
 * before starting it.
 */
package velvinia.cityConn.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Beans.Wedding;
import velvinia.cityConn.DAO.WeddingDAO;
import velvinia.cityConn.Receivers.FeedbackReceiver;
import velvinia.cityConn.Utils.HelperUtils;

/** The syncs that joining or starting an event runs in the background. */
public class EventSyncTest extends InEventTest {

    @Test
    public void joiningAnEventMarksItJoinedAndFetchesItsAttendeesPreview() throws Exception {
        next(signIn("ann@example.org", "Ann"), EventsActivity.class);
        settle();
        HelperUtils.joinEvent(0, "101", null, null, true, false, context);
        // The feedback alarm existing is the sign that joining has run far enough to check its
        // results.
        await(() -> alarm(context, FeedbackReceiver.class) != null);
        settle();
        String me = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        assertTrue(server.rows("joined").stream().anyMatch(j -> "101".equals(j.optString("eventId")) && me.equals(j.optString("userId"))));
        // After joining, files named by the user ids U2 and U3 exist in the app's files directory.
        assertTrue(new File(context.getFilesDir(), "U2").isFile());
        assertTrue(new File(context.getFilesDir(), "U3").isFile());
    }

    @Test
    public void startingAWeddingEventFetchesTheCouple() throws Exception {
        next(signIn("ann@example.org", "Ann"), EventsActivity.class);
        settle();
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", "103", context);
        HelperUtils.startNewEvent("103", context);
        settle();
        // Starting event 103 stored its couple details, read back through WeddingDAO.
        Wedding wedding = new WeddingDAO("103", context).getDetails();
        assertEquals("Asha", wedding.getNameLeft());
        assertEquals("Ravi", wedding.getNameRight());
        // Both image paths, for true and for false, point to files that were written.
        assertTrue(new File(wedding.getImageFileName(true)).isFile());
        assertTrue(new File(wedding.getImageFileName(false)).isFile());
    }
}
