package velvinia.cityConn.Activities;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import support.AppTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

/** Job tests inside an event: a user signs in, lists the events and joins one as the event screen's buttons do. */
public abstract class InEventTest extends AppTest {

    /** Signs in as Ana, joins the event and returns the section of targetFlag that joining opens, with the event's syncs run. */
    protected <T extends Activity> T join(String eventId, int targetFlag, Class<T> section) throws Exception {
        EventsActivity events = next(signIn("ana@example.com", "Ana Attendee"), EventsActivity.class);
        settle();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        HelperUtils.joinEvent(targetFlag, eventId, null, null, true, false, events);
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && !t.isDaemon()) t.join(10000);
        settle();
        return next(events, section);
    }

    /** Clicks the OK (true) or the cancel button of the app's last dialog. */
    protected void answer(boolean ok) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok ? R.id.buttonOk : R.id.buttonCancel).performClick();
        settle();
    }
}
