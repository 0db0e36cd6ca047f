/*
 * Tests the check-in screen of event 101 with the device clock fixed by EventDayClock. Where
 * needed, sessionsToday moves two sessions around "now" before join: the Keynote already started
 * and the workshop half an hour ahead. Covered are: an admin's check-in arriving by push, checking
 * in and listing who checked in, sharing a check-in on Twitter from the popup, and the "Later"
 * button with its reminder alarm. screen() builds CheckinActivity anew each time, so a second call
 * shows what the first one stored.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import velvinia.cityConn.R;
import velvinia.cityConn.Receivers.CheckinsReceiver;
import velvinia.cityConn.Utils.TimeUtils;

/**
 * Registers EventDayClock as a shadow for the whole class. Every call to
 * TimeUtils.getCalendar(boolean), from the app or the tests, then returns the fixed time.
 */
@Config(shadows = CheckinActivityTest.EventDayClock.class)
public class CheckinActivityTest extends InEventTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen from an explicit intent, then settles so its list has loaded before the
     * caller lays it out.
     */
    CheckinActivity screen() throws Exception {
        CheckinActivity screen = Robolectric.buildActivity(CheckinActivity.class, new Intent(context, CheckinActivity.class)).setup().get();
        settle();
        return screen;
    }

    /** The device's clock as the app reads it (TimeUtils.getCalendar): 00:20 UTC on the event's day, 2099-12-01. */
    @Implements(TimeUtils.class)
    public static class EventDayClock {
        @Implementation
        protected static Calendar getCalendar(boolean local) {
            Calendar now = Calendar.getInstance(local ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
            now.setTimeInMillis(Instant.parse("2099-12-01T00:20:00Z").toEpochMilli());
            return now;
        }
    }

    /** The Keynote began at 00:05, the workshop (a check-in at the Workshop Room) starts at 00:50, in half an hour. */
    void sessionsToday() throws Exception {
        for (JSONObject s : server.rows("sessions")) {
            // Rows are matched by sessionId: 201 is the Keynote and 202 the workshop. Start times
            // are written as the plain numbers 5 and 50.
            if (s.getInt("sessionId") == 201) s.put("startTime", 5);
            if (s.getInt("sessionId") == 202) s.put("isCheckin", true).put("checkinVenueId", 12).put("startTime", 50);
        }
    }

    @Test
    public void checkinByAnAdminIsNotifiedAndOpensTheCheckins() throws Exception {
        join("101", 2, ItineraryActivity.class);
        // The response carries session id 201. The resulting notification uses id 2, which is also
        // the id tapped below.
        push("isCheckedinByAdmin", "true", "eventId", "101", "response", "201");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Checked in for : Keynote", shadowOf(manager).getNotification(2).extras.getString("android.text"));
        CheckinActivity screen = tapNotification(2, CheckinActivity.class);
        RecyclerView list = laidOut(screen, R.id.checkins_recyclerView);
        // Without sessionsToday, the list holds only the admin's check-in.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Keynote @ Main Hall", text(list.getChildAt(0), R.id.checkinDetails));
    }

    @Test
    public void checkingInIsStoredAndShowsWhoCheckedIn() throws Exception {
        sessionsToday();
        join("101", 2, ItineraryActivity.class);
        CheckinActivity screen = screen();
        View keynote = laidOut(screen, R.id.checkins_recyclerView).getChildAt(0);
        assertEquals("Keynote @ Main Hall", text(keynote, R.id.checkinDetails));
        // The Keynote started at 00:05 and the clock reads 00:20, so its button is enabled.
        assertTrue(keynote.findViewById(R.id.checkinButton).isEnabled());
        keynote.findViewById(R.id.checkinButton).performClick();
        settle();
        // The stored row records user U2 and the session id 201 as checkinId.
        JSONObject stored = server.rows("checkins").get(0);
        assertEquals("U2", stored.getString("userId"));
        assertEquals(201, stored.getInt("checkinId"));

        // A freshly built screen shows the stored state: the button reads "Checked In!" and is
        // disabled.
        keynote = laidOut(screen(), R.id.checkins_recyclerView).getChildAt(0);
        assertEquals("Checked In!", text(keynote, R.id.checkinButton));
        assertFalse(keynote.findViewById(R.id.checkinButton).isEnabled());
        Button who = keynote.findViewById(R.id.numCheckinsButton);
        assertEquals("1 checkins!", who.getText().toString());
        // Tapping the count button fills checkedinUsers. The name is read from child 0 of the
        // first entry.
        who.performClick();
        assertEquals("Ana Attendee", text(((LinearLayout) keynote.findViewById(R.id.checkedinUsers)).getChildAt(0), 0));
    }

    @Test
    public void checkinIsSharedOnTwitterFromThePopup() throws Exception {
        sessionsToday();
        join("101", 2, ItineraryActivity.class);
        laidOut(screen(), R.id.checkins_recyclerView).getChildAt(0).findViewById(R.id.checkinButton).performClick();
        // Checking in opens a share popup, found as the application's latest popup window.
        View share = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.twitterShare_button).performClick();
        settle();
        // The Twitter button first goes through sign-in as ana_t, and only then is the tweet
        // posted and the button disabled.
        twitterSignIn("ana_t");

        assertFalse(share.findViewById(R.id.twitterShare_button).isEnabled());
        assertTrue(server.rows("tweets").get(0).getString("text").startsWith("Checked in to Keynote @ Main Hall at Open Tech Meetup!"));
    }

    @Test
    public void laterClosesAndTheAlarmRemindsOfTheComingCheckin() throws Exception {
        sessionsToday();
        join("101", 2, ItineraryActivity.class);
        CheckinActivity screen = screen();
        // Row 1 is the workshop, listed after the Keynote.
        View workshop = row(laidOut(screen, R.id.checkins_recyclerView), 1);
        assertEquals("Android Workshop @ Workshop Room", text(workshop, R.id.checkinDetails));
        workshop.findViewById(R.id.laterButton).performClick();
        settle();
        assertTrue(screen.isFinishing());
        // Reopening shows Later disabled on the workshop row, so the choice was stored.
        assertFalse(row(laidOut(screen(), R.id.checkins_recyclerView), 1).findViewById(R.id.laterButton).isEnabled());

        // Firing the CheckinsReceiver alarm posts the workshop reminder under notification id 2.
        fireAlarm(CheckinsReceiver.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Checkin for : Android Workshop @ Workshop Room", shadowOf(manager).getNotification(2).extras.getString("android.text"));
    }
}
