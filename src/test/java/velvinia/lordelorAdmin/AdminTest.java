package velvinia.lordelorAdmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.Activities.LoginActivity;

/** The admin module as an admin reaches it: its own sign-in and events list, or the user app that hands over to it. */
public abstract class AdminTest extends InEventTest {

    /** Signs the organizer in and opens the dashboard of the event by tapping its card in the events list. */
    protected EventActivity openEvent(String eventName) throws Exception {
        EventsActivity events = next(signIn(LoginActivity.class, "organizer@example.com", "Olivia Organizer"), EventsActivity.class);
        settle();
        click("Later");
        RecyclerView list = events.findViewById(R.id.events_recyclerView);
        list.getChildAt(rows(list, R.id.eventName).indexOf(eventName)).performClick();
        settle();
        return next(events, EventActivity.class);
    }

    /** The button with this label on the dialog shown last. */
    protected TextView button(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int id : new int[]{R.id.buttonOk, R.id.buttonCancel}) {
            TextView b = dialog.findViewById(id);
            if (b != null && b.getText().toString().equals(label)) return b;
        }
        throw new AssertionError("no button " + label + " on " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
    }

    /** Clicks the button with this label on the dialog shown last, as the user would. */
    protected void click(String label) throws Exception {
        button(label).performClick();
        settle();
    }

    /** The texts the list's rows show in the view with this id. */
    protected java.util.List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }

    protected String dialogTitle() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The organizer signs in to the user app, which hands an event (101 unless named) over to the admin module and opens its EventActivity, as EventsActivity does. */
    protected void signInAdmin() throws Exception {
        signInAdmin("101");
    }

    protected void signInAdmin(String eventId) throws Exception {
        signIn("organizer@example.com", "Olivia Organizer");
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().putString("LordeLor_CurrentEvent", eventId).commit();
        ShadowApplication app = shadowOf((Application) context);
        while (app.getNextStartedActivity() != null) ;
        velvinia.cityConn.Utils.HelperUtils.setAdminParams(eventId, true, context);
        await(() -> app.peekNextStartedActivity() != null);
        Robolectric.buildActivity(EventActivity.class, app.getNextStartedActivity()).setup();
        settle();
    }

    /** The texts a recycler view shows, row by row (its rows laid out as Android would). */
    protected static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i)));
        return texts;
    }

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
        return b.toString().trim();
    }

    protected static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
