/*
 * Tests the volunteer check-in flow: the session list, a session's pending and checked-in lists,
 * and two ways to check someone in, tapping a pending row or returning a scanned badge link. The
 * scan helper clicks the scan button, takes the scanner intent the screen started, and delivers
 * the text back as that activity's result before answering the confirmation. Header counts, dialog
 * text and the server's checkins table are asserted after each step.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;

public class CheckinActivityTest extends AdminTest {

    void scan(CheckinSessionDetailsActivity screen, String text) throws Exception {
        screen.findViewById(R.id.qrScanButton).performClick();
        // receiveResult is given the same intent that was started, so Robolectric can match it to
        // its request code and call the screen's result callback.
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("com.blikoon.qrcodescanner.got_qr_scan_relult", text));
        answer(true);
    }

    @Test
    public void volunteerChecksAttendeesInBySessionTapOrScan() throws Exception {
        signInAdmin();
        CheckinActivity sessions = Robolectric.buildActivity(CheckinActivity.class).setup().get();
        settle();
        RecyclerView list = sessions.findViewById(R.id.checkins_recyclerView);
        // One row is listed, for the single session.
        assertEquals("[Keynote Opening talk]", rows(list).toString());

        list.getChildAt(0).performClick();
        CheckinSessionDetailsActivity session = next(sessions, CheckinSessionDetailsActivity.class);
        session.findViewById(R.id.refreshButton).performClick();
        settle();
        // After the refresh, two attendees are pending and none are checked in.
        assertEquals("Not Checked In (2)", shown(session, R.id.nonCheckedinHeader));

        // A tap on a pending attendee checks her in.
        RecyclerView pending = session.findViewById(R.id.noncheckin_recyclerView);
        // Rows are numbered from 1 and may carry more text after a " +"; splitting on that keeps
        // just the number and name.
        assertEquals("1. Ana Attendee", rows(pending).get(0).split(" \\+")[0]);
        pending.getChildAt(0).findViewById(R.id.name).performClick();
        answer(true);
        assertEquals("Checked In (1)", shown(session, R.id.checkedinHeader));
        assertEquals("SUCCESS! User successfully checked in!", dialogText());
        // The first checkins row stores the attendee's user id, the same id a badge link carries
        // in its secondaryUserId parameter.
        assertEquals("U2", server.rows("checkins").get(0).getString("userId"));

        // A scanned badge checks Ben in; scanning Ana again is refused by the server.
        scan(session, "https://events-admin.example/CityConnector/User.jsp?eventId=101&secondaryUserId=U3");
        assertEquals("Checked In (2)", shown(session, R.id.checkedinHeader));
        // A second scan of an attendee already checked in is refused, and the checkins table stays
        // at two rows, one per attendee.
        scan(session, "https://events-admin.example/CityConnector/User.jsp?eventId=101&secondaryUserId=U2");
        assertEquals("FAILURE! User has already been checked in earlier!", dialogText());
        assertEquals(2, server.rows("checkins").size());
    }
}
