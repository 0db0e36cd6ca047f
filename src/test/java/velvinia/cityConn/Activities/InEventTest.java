package velvinia.cityConn.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blikoon.qrcodescanner.QrCodeActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.HashSet;
import java.util.Set;

import server.AppSettings;
import server.Server;
import support.AppTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.WebViews.ProfileWebView;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.FCM.FCMListenerService;
import velvinia.cityConn.Utils.HelperUtils;

/** Job tests of the user app: a user signs in, lists the events and joins one as the event screen's buttons do; the host's pushes, alarms and notifications. */
public abstract class InEventTest extends AppTest {

    /** Signs in as Ana, joins the event and returns the section of targetFlag that joining opens, with the event's syncs run. */
    protected <T extends Activity> T join(String eventId, int targetFlag, Class<T> section) throws Exception {
        return join(eventId, targetFlag, section, null);
    }

    /** As above; an event that asks for its password first gets it on the event sign-in screen. */
    protected <T extends Activity> T join(String eventId, int targetFlag, Class<T> section, String password) throws Exception {
        return join("ana@example.com", "Ana Attendee", eventId, targetFlag, section, password);
    }

    /** As above, signed in as the given user. */
    protected <T extends Activity> T join(String email, String name, String eventId, int targetFlag, Class<T> section, String password) throws Exception {
        EventsActivity events = next(signIn(email, name), EventsActivity.class);
        settle();
        if (password != null) {
            HelperUtils.joinEvent(targetFlag, eventId, null, null, true, false, events);
            SigninActivity signin = next(events, SigninActivity.class);
            ((EditText) signin.findViewById(R.id.eventEmailId)).setText(email);
            ((EditText) signin.findViewById(R.id.eventPassword)).setText(password);
            signin.findViewById(R.id.signinButton).performClick();
            waitForThreads(this::settle);
            shadowOf(events).clearNextStartedActivities();
        }
        waitForThreads(() -> HelperUtils.joinEvent(targetFlag, eventId, null, null, true, false, events));
        return next(events, section);
    }

    protected interface Step { void run() throws Exception; }

    /** Runs the step, waits for the threads it starts (the app's background work) and runs the work they queue, twice, for the threads that work starts. */
    protected void waitForThreads(Step step) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        for (int i = 0; i < 2; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && !t.isDaemon()) t.join(10000);
            settle();
        }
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
        String token = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0];
        String me = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        server = reseed(server, context, seed -> {
            seed.getJSONArray(collection).put(new JSONObject(row));
            seed.put("tokens", new JSONArray().put(new JSONObject().put("token", token).put("userId", me)));
        });
    }

    /** The server's push to this device: hands the data to the app's FCMListenerService and runs the work it queues. */
    protected void push(String... kv) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
    }

    /** The content intent of the app's notification of the given id. */
    protected Intent notification(int id) {
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
        if (n == null) throw new AssertionError("no notification " + id);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** Taps the app's notification of the given id: opens the screen its content intent names. */
    protected <T extends Activity> T tapNotification(int id, Class<T> type) {
        Intent intent = notification(id);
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

    /** Clicks the OK (true) or the cancel button of the showing dialog with that message. */
    protected void answer(String message, boolean ok) throws Exception {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && message.equals(((TextView) d.findViewById(R.id.alertBody)).getText().toString())) found = d;
        if (found == null) throw new AssertionError("no dialog " + message);
        found.findViewById(ok ? R.id.buttonOk : R.id.buttonCancel).performClick();
        settle();
    }

    /** Fires the scheduled alarm that targets the receiver: the host hands its intent to that receiver. */
    protected void fireAlarm(Class<? extends BroadcastReceiver> receiver) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(context, receiver);
        if (alarm == null) throw new AssertionError("no alarm for " + receiver.getName());
        receiver.getDeclaredConstructor().newInstance().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        settle();
    }

    /** Grants the permission the screen asked for and returns the text through the QR scanner stand-in, as the user scans it. */
    protected void scan(Activity screen, String text) throws Exception {
        grantAsked(screen);
        scanned(screen, text);
        settle();
    }

    /** The QR scanner stand-in that the screen started returns the text the user scanned. */
    protected void scanned(Activity screen, String text) {
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        QrCodeActivity camera = Robolectric.buildActivity(QrCodeActivity.class, scanner.intent).setup().get();
        camera.scannedText.setText(text);
        camera.ok.performClick();
        shadowOf(screen).receiveResult(scanner.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** The user signs in on Twitter's page that the app's web view shows; the page sends the browser on to the app's callback. */
    protected ProfileWebView twitterSignIn(String screenName) throws Exception {
        ProfileWebView page = Robolectric.buildActivity(ProfileWebView.class, shadowOf((Application) context).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // twitter4j builds the page address from a configuration it reads once per process, so only its path is taken.
        URL loaded = new URL(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection form = (HttpURLConnection) new URL(server.url() + loaded.getFile() + "&screen_name=" + screenName).openConnection();
        form.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location"));
        settle();
        return page;
    }

    /** The list laid out, so its rows exist as views. */
    protected static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** The row at that position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The alarm the app set for the given receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Context context, Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) found = a;
        return found;
    }

    /** The custom alert (AlertUtils) shown last whose title is the given one, or null. */
    public static Dialog alert(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.alertTitle);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) return d;
        }
        return null;
    }

    /** Restarts the replacement server on a changed copy of the seed and points the app at it. */
    public static Server reseed(Server old, Context context, Change change) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        change.apply(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        file.toFile().deleteOnExit();
        old.stop();
        Server server = Server.start(file);
        AppSettings.pointApp(server, context);
        return server;
    }

    public interface Change { void apply(JSONObject seed) throws Exception; }
}
