package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppSettings;
import server.Server;
import velvinia.cityConn.Activities.LoginActivity;
import velvinia.cityConn.R;

/** Base of the job tests: a fresh replacement server for each test, the app pointed at it, and the host's part of Android. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJobIntentService.class, ShadowDrawableInflater.class})
public abstract class AppTest {

    protected Context context;
    protected Server server;

    @Before
    public void startServer() throws Exception {
        // The app's database helpers, the local broadcast manager and FileProvider's roots are singletons: a test
        // starts on fresh ones, as a fresh start of the app does.
        for (Class<?> c : new Class<?>[]{LocalBroadcastManager.class, velvinia.cityConn.DAO.MainDAO.class, velvinia.lordelorAdmin.lib.DAO.MainDAO.class,
                velvinia.lordelor.giftinglib.DAO.MainDAO.class, velvinia.lordelor.facefeaturelib.DAO.EventFeatureDbHelper.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        ShadowJobIntentService.clear();
        server = Server.start();
        AppSettings.pointApp(server, context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the queued background work and the main thread's messages until nothing is left. */
    protected void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowJobIntentService.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running work and messages) until the condition holds, for the app's own background threads. */
    protected void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            settle();
            Thread.sleep(20);
        }
    }

    /** Signs in through the launcher and the sign-in screen as a user would; returns the launcher. */
    protected LoginActivity signIn(String email, String name) throws Exception {
        return signIn(LoginActivity.class, email, name);
    }

    /** Signs in through the given sign-in screen (the user app's or the admin module's) and the account picker. */
    protected <T extends Activity> T signIn(Class<T> screen, String email, String name) throws Exception {
        T login = Robolectric.buildActivity(screen).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        GoogleSignInActivity account = Robolectric.buildActivity(GoogleSignInActivity.class, picker.intent).setup().get();
        account.email.setText(email);
        account.name.setText(name);
        account.ok.performClick();
        shadowOf(login).receiveResult(picker.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        settle();
        return login;
    }

    /** The activity that the given one started last, created and resumed as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getName() + " but got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
