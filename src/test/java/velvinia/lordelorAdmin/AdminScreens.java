package velvinia.lordelorAdmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.lib.DAO.MainDAO;

/** The organizer signs in to the user app, which hands an event (101 unless named) over to the admin module and opens its EventActivity, as EventsActivity does. */
public abstract class AdminScreens extends AppTest {

    /** The database helpers and the local broadcast manager are singletons; a test starts on fresh ones, as a fresh start of the app does. */
    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{LocalBroadcastManager.class, velvinia.cityConn.DAO.MainDAO.class, MainDAO.class, velvinia.lordelor.giftinglib.DAO.MainDAO.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
    }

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

    /** Clicks "Yes" on the dialog the screen showed last. */
    protected void confirm() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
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
