package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import support.AppTest;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

public class AdminLoginActivityTest extends AppTest {

    @Test
    public void scratch() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        GoogleSignInActivity account = Robolectric.buildActivity(GoogleSignInActivity.class, picker.intent).setup().get();
        account.email.setText("organizer@example.com");
        account.name.setText("Olivia");
        account.ok.performClick();
        shadowOf(login).receiveResult(picker.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        settle();
        System.out.println("SEC=" + HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context));
        EventsActivity events = next(login, EventsActivity.class);
        settle();
        System.out.println("ADAPTER=" + ((androidx.recyclerview.widget.RecyclerView) events.findViewById(R.id.events_recyclerView)).getAdapter().getItemCount());
        System.out.println("ERRORS=" + server.toString());
    }
}
