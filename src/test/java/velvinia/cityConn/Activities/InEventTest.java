package velvinia.cityConn.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.messaging.RemoteMessage;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.HashSet;
import java.util.Set;

import server.AppSettings;
import server.Server;
import support.AppTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.FCM.FCMListenerService;
import velvinia.cityConn.Utils.HelperUtils;

/** Job tests inside an event: a user signs in, lists the events and joins one as the event screen's buttons do. */
public abstract class InEventTest extends AppTest {

    /**
     * The app's database helpers, the local broadcast manager and FileProvider's roots are kept in statics, which outlive a test
     * under Robolectric; a test starts on fresh ones, as a fresh start of the app does.
     */
    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{LocalBroadcastManager.class, velvinia.cityConn.DAO.MainDAO.class, velvinia.lordelorAdmin.lib.DAO.MainDAO.class,
                velvinia.lordelor.giftinglib.DAO.MainDAO.class, velvinia.lordelor.facefeaturelib.DAO.EventFeatureDbHelper.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Signs in as Ana, joins the event and returns the section of targetFlag that joining opens, with the event's syncs run. */
    protected <T extends Activity> T join(String eventId, int targetFlag, Class<T> section) throws Exception {
        return join(eventId, targetFlag, section, null);
    }

    /** As above; an event that asks for its password first gets it on the event sign-in screen. */
    protected <T extends Activity> T join(String eventId, int targetFlag, Class<T> section, String password) throws Exception {
        EventsActivity events = next(signIn("ana@example.com", "Ana Attendee"), EventsActivity.class);
        settle();
        if (password != null) {
            HelperUtils.joinEvent(targetFlag, eventId, null, null, true, false, events);
            SigninActivity signin = next(events, SigninActivity.class);
            ((EditText) signin.findViewById(R.id.eventEmailId)).setText("ana@example.com");
            ((EditText) signin.findViewById(R.id.eventPassword)).setText(password);
            signin.findViewById(R.id.signinButton).performClick();
            waitForThreads(this::settle);
            shadowOf(events).clearNextStartedActivities();
        }
        waitForThreads(() -> HelperUtils.joinEvent(targetFlag, eventId, null, null, true, false, events));
        return next(events, section);
    }

    protected interface Step { void run() throws Exception; }

    /** Runs the step, waits for the threads it starts (the app's background work) and runs the work they queue. */
    protected void waitForThreads(Step step) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && !t.isDaemon()) t.join(10000);
        settle();
    }

    /** Another user's app: signs the user up on the server and returns its access token. */
    protected String otherUser(String email) throws Exception {
        String token = UUID.randomUUID().toString();
        call(null, "Signup_android", "userEmailId", email, "accessToken", token);
        return token;
    }

    /** Another user's app calls the server: posts the form (or the parts, when one value is a File) and returns the reply's payload. */
    protected JSONObject call(String token, String action, Object... kv) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (token != null) form.addFormDataPart("accessToken", token);
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof File) form.addFormDataPart((String) kv[i], ((File) kv[i + 1]).getName(), RequestBody.create((File) kv[i + 1], null));
            else form.addFormDataPart((String) kv[i], String.valueOf(kv[i + 1]));
        Request request = new Request.Builder().url(server.url() + "/CityConnector/" + action + ".do").post(form.build()).build();
        try (Response reply = new OkHttpClient().newCall(request).execute()) {
            JSONObject envelope = new JSONObject(reply.body().string());
            if (envelope.getInt("status") != 1) throw new AssertionError(envelope.toString());
            String payload = envelope.getString("response");
            return payload.startsWith("{") ? new JSONObject(payload) : new JSONObject();
        }
    }

    /** The organizer's back office adds a row to what the server holds: the server restarts on the seed plus the row, keeping this device's sign-in. */
    protected void reseed(String collection, String row) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONArray(collection).put(new JSONObject(row));
        String token = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0];
        seed.put("tokens", new JSONArray().put(new JSONObject().put("token", token)
                .put("userId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context))));
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        server.stop();
        server = Server.start(file);
        AppSettings.pointApp(server, context);
    }

    /** The server's push to this device: hands the data to the app's FCMListenerService and runs the work it queues. */
    protected void push(String... kv) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
    }

    /** Taps the app's notification of the given id: opens the screen its content intent names. */
    protected <T extends Activity> T tapNotification(int id, Class<T> type) {
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
        if (n == null) throw new AssertionError("no notification " + id);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        Intent intent = intents[intents.length - 1];
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError("notification opens " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user allows what the screen asked for, and Android hands the answer back to it. */
    protected void grantAsked(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** Clicks the drawer entry with the given label on the screen. */
    protected void drawer(Activity screen, String label) {
        ViewGroup drawer = screen.findViewById(R.id.drawerView);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView name = drawer.getChildAt(i).findViewById(R.id.drawerMenuName);
            if (name != null && name.getText().toString().equals(label)) { name.performClick(); return; }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** The message of the app's last dialog. */
    protected String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertBody)).getText().toString();
    }

    /** Clicks the OK (true) or the cancel button of the app's last dialog. */
    protected void answer(boolean ok) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok ? R.id.buttonOk : R.id.buttonCancel).performClick();
        settle();
    }
}
