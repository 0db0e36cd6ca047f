/*
 * Checks the version gate on opening an event: event 101 first opens with no upgrade alert, then a
 * feature push that sets its required app version to 4.0 makes the same screen show an upgrade
 * alert naming the version and event, and cancelling that alert sends the user to EventsActivity.
 */
package velvinia.cityConn.Activities.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

/** An event that needs a newer app than the installed 3.50 asks for the upgrade before it opens. */
public class EventAppVersionTest extends InEventTest {

    /**
     * Builds EventActivity with the event id as the "eventId" extra, runs it through setup and
     * calls settle() before handing it back.
     */
    EventActivity open(String eventId) throws Exception {
        EventActivity event = Robolectric.buildActivity(EventActivity.class, new Intent(context, EventActivity.class).putExtra("eventId", eventId)).setup().get();
        settle();
        return event;
    }

    @Test
    public void anEventNeedingANewerAppAsksToUpgradeOrLeave() throws Exception {
        next(signIn("ann@example.org", "Ann"), EventsActivity.class);
        settle();
        open("101");
        assertNull(alert("Upgrade App"));

        push("isFeatureEvent", "true", "eventId", "101", "appVersion", "4.0");
        EventActivity event = open("101");
        Dialog upgrade = alert("Upgrade App");
        assertEquals("You need to upgrade to 4.0 to access Open Tech Meetup", ((TextView) upgrade.findViewById(R.id.alertBody)).getText().toString());
        upgrade.findViewById(R.id.buttonCancel).performClick();
        // The loop skips any other started screens until one targets EventsActivity; if none does,
        // next becomes null and the test fails there.
        Intent next = shadowOf(event).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(EventsActivity.class.getName())) next = shadowOf(event).getNextStartedActivity();
    }
}
