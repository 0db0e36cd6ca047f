package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import support.AppTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.DAO.ErrorDAO;
import velvinia.cityConn.Receivers.SignOfLifeReceiver;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;

/** The checks every screen but the sign-in runs when it opens (BaseActivity.onCreate). */
public class BaseActivityTest extends AppTest {

    String pref(String key) {
        return HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", key, context);
    }

    EventsActivity openEvents() throws Exception {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        settle();
        return events;
    }

    @Test
    public void aScreenOpenedWithoutATokenDateSignsInSilentlyAndReturns() throws Exception {
        EventsActivity events = openEvents();
        Intent login = shadowOf(events).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isSilentSignin", false));

        signIn("ann@example.org", "Ann");
        shadowOf(events).clearNextStartedActivities();
        events = openEvents();
        Intent next = shadowOf(events).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
    }

    @Test
    public void aScreenUploadsTheStoredPushToken() throws Exception {
        signIn("ann@example.org", "Ann");
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_FCMRegistrationID", "token-1", context);
        openEvents();
        assertNull(pref("LordeLor_FCMRegistrationID"));
        assertTrue(server.rows("users").stream().anyMatch(u -> "token-1".equals(u.optString("fcmId"))));
    }

    @Test
    public void aScreenUploadsLoggedErrorsAndDeletesThem() throws Exception {
        signIn("ann@example.org", "Ann");
        ErrorService.reportError("IllegalStateException", new Throwable().getStackTrace(), "test :: here", context);
        assertEquals(1, new ErrorDAO(context).getErrors().size());
        openEvents();
        assertTrue(new ErrorDAO(context).getErrors() == null || new ErrorDAO(context).getErrors().isEmpty());
        List<JSONObject> errors = server.rows("errors");
        assertEquals("test :: here", errors.get(0).optString("comment"));
    }

    @Test
    public void aScreenSendsSignOfLifeAndArmsTheNextOne() throws Exception {
        signIn("ann@example.org", "Ann");
        openEvents();
        assertEquals(1, server.rows("signsOfLife").size());
        assertNotNull(pref("LordeLor_SignOfLifeTime"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
    }
}
