/*
 * End-to-end Robolectric test of announcements. The attendee app's announcement screen for event
 * 101 is opened first. The admin then sends a new announcement from the event dashboard, and the
 * test checks the admin list, the cleared text box, the push reaching the attendee screen, and a
 * second send in a row.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.*;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.R;

import java.util.List;

public class AnnouncementActivityTest extends AdminTest {

    @Test
    public void anAnnouncementReachesTheUsersApp() throws Exception {
        // Opened before the admin acts, so the later push is checked against a screen that is
        // already showing.
        velvinia.cityConn.Activities.AnnouncementActivity userScreen = join("101", 5, velvinia.cityConn.Activities.AnnouncementActivity.class);

        EventActivity event = openEvent("Open Tech Meetup");
        event.findViewById(R.id.sendAnnouncement).performClick();
        AnnouncementActivity screen = next(event, AnnouncementActivity.class);
        RecyclerView list = screen.findViewById(R.id.announcements_recyclerView);
        assertEquals(List.of("Welcome to the Open Tech Meetup!"), rows(list, R.id.announcementText));

        EditText text = screen.announcement_editText;
        text.setText("Lunch moves to 1 pm");
        screen.findViewById(R.id.sendAnnouncement).performClick();
        click("Yes");
        // An empty box after the Yes confirms the field is cleared on a successful send, and the
        // newest announcement is listed above the welcome message.
        assertEquals("", text.getText().toString());
        assertEquals(List.of("Lunch moves to 1 pm", "Welcome to the Open Tech Meetup!"), rows(list, R.id.announcementText));

        // The server tells the user app of it by a push; the app fetches it and lists it on Ana's open screen.
        push("isAnnouncement", "true", "eventId", "101");
        assertEquals(List.of("Lunch moves to 1 pm", "Welcome to the Open Tech Meetup!"), rows(userScreen.findViewById(R.id.announcements_recyclerView), R.id.announcementText));

        // A second announcement right after is listed too.
        text.setText("Dinner moves to the terrace");
        screen.findViewById(R.id.sendAnnouncement).performClick();
        click("Yes");
        // Only the top row is checked: the newest text takes index 0, above the two earlier ones.
        assertEquals("Dinner moves to the terrace", rows(list, R.id.announcementText).get(0));
    }
}
