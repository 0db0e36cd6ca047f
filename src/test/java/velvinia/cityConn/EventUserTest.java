package velvinia.cityConn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import support.AppTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.WebViews.ProfileWebView;
import velvinia.cityConn.Services.FCM.FCMListenerService;
import velvinia.cityConn.Utils.HelperUtils;

/** Tests of jobs inside an event: Ana signs in, lists the events and joins one as the app does. */
public abstract class EventUserTest extends AppTest {

    /** Signs in (as Ana unless named) and joins the event, running its syncs; returns the section of targetFlag that opens. */
    protected <T extends Activity> T join(String eventId, int targetFlag, Class<T> section) throws Exception {
        return join("ana@example.com", "Ana Attendee", eventId, targetFlag, section);
    }

    protected <T extends Activity> T join(String email, String name, String eventId, int targetFlag, Class<T> section) throws Exception {
        EventsActivity events = next(signIn(email, name), EventsActivity.class);
        settle();
        waiting(() -> HelperUtils.joinEvent(targetFlag, eventId, null, null, true, false, events));
        return next(events, section);
    }

    /** Runs the action and the queued work, and waits for the background threads it starts. */
    protected void waiting(Callable<?> action) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.call();
        settle();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && !t.isDaemon()) t.join(10000);
        settle();
    }

    /** Delivers a push with the given data, as FCM would. */
    protected void push(String... kv) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
    }

    /** Fires the scheduled alarm that targets the receiver: the host hands its intent to that receiver. */
    protected void fireAlarm(Class<? extends BroadcastReceiver> receiver) throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                receiver.getDeclaredConstructor().newInstance().onReceive(context, intent);
                settle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    /** The content intent of the posted notification with that id. */
    protected Intent notification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] stack = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    /** The screen that the notification with that id opens, created and resumed. */
    protected <T extends Activity> T open(int id, Class<T> type) {
        Intent intent = notification(id);
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError("notification opens " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** Grants the permission the screen asked for and returns the text through the QR scanner stand-in, as the user scans it. */
    protected void scan(Activity screen, String text) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        QrCodeActivity camera = Robolectric.buildActivity(QrCodeActivity.class, scanner.intent).setup().get();
        camera.scannedText.setText(text);
        camera.ok.performClick();
        shadowOf(screen).receiveResult(scanner.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        settle();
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
}
