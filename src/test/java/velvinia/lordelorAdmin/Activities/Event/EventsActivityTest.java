/*
 * Robolectric tests of the organizer's events list and the event edit form. stored reads the first
 * event the local DAO holds for an id, and serverEvent finds the matching row in the test server's
 * events table. Together they let each test compare what the app saved on the device with what
 * reached the server. edit reaches the edit form through the event dashboard's details button. The
 * tests cover the setup reminder, saving an edited name, the three field checks that block a save,
 * and replacing the event image.
 */
package velvinia.lordelorAdmin.Activities.Event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Multimedia.MultimediaUploadActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.DAO.AdminDAO;
import velvinia.lordelorAdmin.lib.DAO.AnnouncementDAO;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.Activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * NATIVE graphics mode lets Bitmap.compress and BitmapFactory.decodeFile work on real pixel data,
 * which the image test needs for its width-to-height check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsActivityTest extends AdminTest {

    /**
     * Takes index 0 of the DAO's list for the id, so it throws if the DAO returns an empty list.
     */
    Event stored(String id) { return new EventsDAO(id, context).getEvents().get(0); }

    /**
     * Linear scan of the server's events rows by eventId; returns null when none matches, so a
     * missing event fails in the caller's optString call.
     */
    JSONObject serverEvent(String id) {
        for (JSONObject e : server.rows("events")) if (e.optString("eventId").equals(id)) return e;
        return null;
    }

    EventEditActivity edit(String eventName) throws Exception {
        EventActivity event = openEvent(eventName);
        event.findViewById(R.id.details).performClick();
        EventEditActivity edit = next(event, EventEditActivity.class);
        settle();
        return edit;
    }

    @Test
    public void theEventsListRemindsOfSetupAndOpensTheEventDashboard() throws Exception {
        EventsActivity events = next(signIn(LoginActivity.class, "organizer@example.com", "Olivia Organizer"), EventsActivity.class);
        settle();
        // Sign-in leads straight to the events list. Once settled, it shows three events in this
        // order, and event 101's image and QR code files exist on disk.
        assertEquals(List.of("Asha and Ravi Wedding", "Private Gala", "Open Tech Meetup"), rows(events.findViewById(R.id.events_recyclerView), R.id.eventName));
        assertTrue(new File(stored("101").getImageURL(false, false)).isFile());
        assertTrue(new File(stored("101").getEventQRCodePath(false)).isFile());

        // The setup reminder is shown over the list. Do Now opens the first listed event, the
        // wedding with id 103, and the same reminder appears again on its dashboard.
        assertEquals("Finish setting up your event", dialogTitle());
        click("Do Now");
        EventActivity event = next(events, EventActivity.class);
        settle();
        assertEquals("Asha and Ravi Wedding", ((TextView) event.findViewById(R.id.eventName)).getText().toString());
        assertEquals("Finish setting up your event", dialogTitle());
        // Opening the dashboard fills the local stores for event 103: one admin, an itinerary
        // whose first day starts with Ceremony, and no announcements, which the DAO reports as
        // null rather than an empty list.
        assertEquals("Olivia Organizer", new AdminDAO("103", context).getAdmins(true).get(0).getName());
        assertEquals("Ceremony", new ItineraryDAO("103", context).getSessionsInItinerary().get(0).get(0).getSessionName());
        assertNull(new AnnouncementDAO("103", context).getAnnouncements());
    }

    @Test
    public void editedEventDetailsReachTheServer() throws Exception {
        EventEditActivity edit = edit("Open Tech Meetup");
        EditText name = edit.findViewById(R.id.eventName);
        assertEquals("Open Tech Meetup", name.getText().toString());
        name.setText("Open Tech Meetup 2099");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Edit Event Details?", dialogTitle());
        click("Yes");
        // The form finishes once the save is confirmed, and by then both the server row and the
        // local copy hold the new name.
        assertTrue(edit.isFinishing());
        assertEquals("Open Tech Meetup 2099", serverEvent("101").optString("eventName"));
        assertEquals("Open Tech Meetup 2099", stored("101").getName());
        // The stored event URL is built from the test server's base URL, then /e/ and the event
        // id.
        assertEquals(server.url() + "/e/101", stored("101").getEventURL());
    }

    @Test
    public void eventDetailsAreCheckedBeforeSaving() throws Exception {
        // Each save is refused with a dialog titled after the first bad field, in form order: a
        // name starting with a dot, then empty details, then an empty password.
        EventEditActivity edit = edit("Asha and Ravi Wedding");
        ((EditText) edit.findViewById(R.id.eventName)).setText(".Wedding");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Event Name", dialogTitle());
        ((EditText) edit.findViewById(R.id.eventName)).setText("Asha and Ravi Wedding");
        ((EditText) edit.findViewById(R.id.eventDetails)).setText("");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Event Details", dialogTitle());
        ((EditText) edit.findViewById(R.id.eventDetails)).setText("Ceremony and dinner");
        ((EditText) edit.findViewById(R.id.eventPassword)).setText("");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Event Password", dialogTitle());
        // None of the refused saves reached the server, which still holds the event's original
        // password.
        assertEquals("wedding2099", serverEvent("103").optString("eventGenericPassword"));
    }

    @Test
    public void aPickedImageBecomesTheEventImage() throws Exception {
        EventEditActivity edit = edit("Open Tech Meetup");
        edit.findViewById(R.id.eventImage).performClick();
        MultimediaUploadActivity upload = next(edit, MultimediaUploadActivity.class);
        // The 40 by 30 PNG is written before the picker result is delivered, so the file behind
        // the returned URI exists when the upload screen reads it.
        File photo = new File(context.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // The upload screen has already started the system picker with ACTION_PICK, and the test
        // answers that request with a file URI.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click("Yes");
        assertTrue(upload.isFinishing());
        // The server's image update stamp no longer equals its seeded value, so a new upload was
        // recorded.
        assertNotEquals("20240101000000", serverEvent("101").optString("eventImageUpdateDate"));
        // The event's image is downloaded again: the picked photo's shape, not the old square.
        Bitmap shown = android.graphics.BitmapFactory.decodeFile(stored("101").getImageURL(false, false));
        // Width over height of the stored image is compared with 40/30, about 1.333, within 0.01,
        // while a square would give 1.0.
        assertEquals(40f / 30f, shown.getWidth() / (float) shown.getHeight(), 0.01);
    }
}
