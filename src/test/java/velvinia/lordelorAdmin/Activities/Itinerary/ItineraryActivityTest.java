/*
 * Tests the itinerary screen of event 101: adding a session, editing and deleting one, and the
 * checks that block an incomplete or backwards session. itinerary opens the screen from the event
 * dashboard, and form opens the add form with a name and details. pick sets a date or time by
 * focusing the field, accepting its prompt and confirming the picker. serverSessions reduces the
 * server's session rows for the event to name@date strings, so one comparison checks both. The
 * first test also swipes the admin list to the next day and checks the attendee app's itinerary
 * after the change push.
 */
package velvinia.lordelorAdmin.Activities.Itinerary;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.R;

import java.util.ArrayList;
import java.util.List;

public class ItineraryActivityTest extends AdminTest {

    ItineraryActivity itinerary() throws Exception {
        EventActivity event = openEvent("Open Tech Meetup");
        event.findViewById(R.id.showItineraryButton).performClick();
        ItineraryActivity screen = next(event, ItineraryActivity.class);
        settle();
        return screen;
    }

    /**
     * Reads the sessionName text of each row in the list.
     */
    List<String> sessions(RecyclerView list) { return rows(list, R.id.sessionName); }

    List<String> serverSessions() {
        List<String> l = new ArrayList<>();
        // Rows of other events are skipped. The date is read as an int and joined after @, so each
        // entry reads name@yyyymmdd.
        for (JSONObject s : server.rows("sessions")) if (s.optString("eventId").equals("101")) l.add(s.optString("sessionName") + "@" + s.optInt("sessionDate"));
        return l;
    }

    /** Taps a date or time field, answers its prompt and sets the picker that opens, as the admin does. */
    void pick(ItineraryEditActivity form, int field, int... value) throws Exception {
        // Focus, not a click, triggers the field's prompt, and its Ok must be answered before the
        // picker dialog appears.
        form.findViewById(field).requestFocus();
        settle();
        click("Ok");
        Object picker = ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so value[1] - 1 turns a calendar month of 12
        // into 11. A time picker takes hour and minute as given.
        if (picker instanceof DatePickerDialog) ((DatePickerDialog) picker).updateDate(value[0], value[1] - 1, value[2]);
        else ((TimePickerDialog) picker).updateTime(value[0], value[1]);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Sets no date or times, so callers must use pick before saving unless they are testing the
     * missing date check.
     */
    ItineraryEditActivity form(ItineraryActivity screen, String name, String details) {
        screen.findViewById(R.id.sessionAdd).performClick();
        ItineraryEditActivity form = next(screen, ItineraryEditActivity.class);
        ((EditText) form.findViewById(R.id.sessionName)).setText(name);
        ((EditText) form.findViewById(R.id.sessionDetails)).setText(details);
        return form;
    }

    @Test
    public void aNewSessionReachesTheServerAndTheUsersItinerary() throws Exception {
        // Opened first, so the later push updates an attendee screen that is already showing.
        velvinia.cityConn.Activities.ItineraryActivity userScreen = join("101", 2, velvinia.cityConn.Activities.ItineraryActivity.class);
        ItineraryActivity screen = itinerary();
        RecyclerView list = screen.findViewById(R.id.sessions_recyclerView);
        assertEquals(List.of("Keynote", "Android Workshop"), sessions(list));

        ItineraryEditActivity form = form(screen, "Closing Party", "Rooftop");
        pick(form, R.id.sessionDate, 2099, 12, 2);
        pick(form, R.id.sessionStartTime, 18, 0);
        pick(form, R.id.sessionEndTime, 21, 30);
        form.findViewById(R.id.saveButton).performClick();
        settle();
        assertEquals("New Session Saved!", dialogTitle());
        click("Ok");
        assertTrue(form.isFinishing());
        // The two seeded sessions share one day, and the new session is stored on the next day.
        assertEquals(List.of("Keynote@20991201", "Android Workshop@20991201", "Closing Party@20991202"), serverSessions());

        // The list keeps its day; a swipe to the left shows the next day with the new session.
        long t = SystemClock.uptimeMillis();
        // Down at x 450, move to 250, up at 50 within 20 ms: a leftward drag of 400 pixels at one
        // height, which the list takes as a swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(List.of("Closing Party"), sessions(list));

        // The server tells the user app of the change; Ana's itinerary then has the session on the next day.
        push("isItineraryChange", "true", "eventId", "101");
        // One tap of nextSession moves the attendee screen to the following day, which holds only
        // the new session.
        userScreen.findViewById(R.id.nextSession).performClick();
        assertEquals(List.of("Closing Party"), rows(userScreen.findViewById(R.id.sessions_recyclerView), R.id.sessionName));
    }

    @Test
    public void editedAndDeletedSessionsReachTheServer() throws Exception {
        ItineraryActivity screen = itinerary();
        RecyclerView list = screen.findViewById(R.id.sessions_recyclerView);
        // Child 1 is the second session, and its edit button opens the form filled with that
        // session's name.
        list.getChildAt(1).findViewById(R.id.sessionEditButton).performClick();
        ItineraryEditActivity form = next(screen, ItineraryEditActivity.class);
        assertEquals("Android Workshop", ((EditText) form.findViewById(R.id.sessionName)).getText().toString());
        ((EditText) form.findViewById(R.id.sessionName)).setText("Kotlin Workshop");
        form.findViewById(R.id.saveButton).performClick();
        settle();
        assertEquals("Changes Saved!", dialogTitle());
        // The edit keeps the session's day and replaces its name both on the server and in the
        // list.
        assertEquals(List.of("Keynote@20991201", "Kotlin Workshop@20991201"), serverSessions());
        assertEquals(List.of("Keynote", "Kotlin Workshop"), sessions(list));

        // Deleting the first row after Yes shows a toast and leaves one session, both on screen
        // and on the server.
        list.getChildAt(0).findViewById(R.id.sessionDeleteButton).performClick();
        click("Yes");
        assertEquals("Successfully Deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Kotlin Workshop"), sessions(list));
        assertEquals(List.of("Kotlin Workshop@20991201"), serverSessions());
    }

    @Test
    public void aSessionNeedsANameDetailsAndAnEndAfterItsStart() throws Exception {
        ItineraryActivity screen = itinerary();
        // Checks run in order: an empty name first, then a missing date and times, then an end
        // time equal to its start, which counts as a mismatch.
        ItineraryEditActivity form = form(screen, "", "Rooftop");
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Name And Details", dialogTitle());

        ((EditText) form.findViewById(R.id.sessionName)).setText("Closing Party");
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Date Time", dialogTitle());

        pick(form, R.id.sessionDate, 2099, 12, 2);
        pick(form, R.id.sessionStartTime, 18, 0);
        pick(form, R.id.sessionEndTime, 18, 0);
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Time Mismatch", dialogTitle());
        settle();
        // None of the refused saves added a server row, so only the two seeded sessions remain.
        assertEquals(2, serverSessions().size());
    }
}
