/*
 * Tests session check-in by scanning a code: scan hands QRCheckinActivity a URL carrying eventId
 * and sessionId. A code for the joined event asks for confirmation, then shows a success dialog,
 * finishes the screen and leaves a checkins row. A code without sessionId shows no dialog and
 * leaves the screen open. A code for another event shows a toast and stores nothing.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class QRCheckinActivityTest extends InEventTest {

    QRCheckinActivity screen() {
        return Robolectric.buildActivity(QRCheckinActivity.class, new Intent(context, QRCheckinActivity.class)).setup().get();
    }

    @Test
    public void scannedSessionIsCheckedInAfterConfirming() throws Exception {
        join("101", 2, ItineraryActivity.class);
        QRCheckinActivity screen = screen();
        scan(screen, server.url() + "/checkin?eventId=101&sessionId=201");
        // Two dialogs come in order: first the confirmation, then the success message. Both are
        // answered before the screen finishes.
        answer("Checkin to Keynote?", true);
        answer("Ana Attendee, you are checked in to Keynote!", true);

        assertTrue(screen.isFinishing());
        // checkinId holds the sessionId taken from the scanned URL.
        assertEquals(201, server.rows("checkins").get(0).getInt("checkinId"));
    }

    @Test
    public void codeWithoutASessionIsIgnored() throws Exception {
        join("101", 2, ItineraryActivity.class);
        QRCheckinActivity screen = screen();
        scan(screen, server.url() + "/checkin?eventId=101");

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void codeOfAnotherEventIsRejected() throws Exception {
        join("101", 2, ItineraryActivity.class);
        QRCheckinActivity screen = screen();
        scan(screen, server.url() + "/checkin?eventId=102&sessionId=301");

        assertEquals("You are inside the wrong event!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("checkins").isEmpty());
    }
}
