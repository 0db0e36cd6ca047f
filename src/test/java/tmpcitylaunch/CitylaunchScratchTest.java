package tmpcitylaunch;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import support.ShadowJobIntentService;
import velvinia.cityConn.Activities.LoginActivity;
import velvinia.cityConn.Activities.MapActivity;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Urls;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.SQLiteMode(org.robolectric.annotation.SQLiteMode.Mode.LEGACY)
@Config(shadows = ShadowJobIntentService.class, sdk = 34)
public class CitylaunchScratchTest {
    @Test
    public void login() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes());
            System.out.println("REQ " + path + " " + body);
            byte[] out = (path.contains("Signup") ? "{\"status\":1,\"response\":\"{\\\"secondaryUserId\\\":\\\"u1\\\"}\"}" : "{\"status\":2,\"statusMsg\":\"x\"}").getBytes();
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody(); os.write(out); os.close();
        });
        server.start();
        Urls.baseDomain = "http://127.0.0.1:" + server.getAddress().getPort();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        a.findViewById(velvinia.cityConn.R.id.loginButton).performClick();
        Intent signIn = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("SIGNIN " + signIn);
        Intent result = new Intent().putExtra("id", "p1").putExtra("email", "a@b.c").putExtra("name", "Ann").putExtra("idToken", "tok");
        Shadows.shadowOf(a).receiveResult(signIn, android.app.Activity.RESULT_OK, result);
        ShadowJobIntentService.run();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next != null ? next.getExtras() : null));
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("TOKEN " + HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", ctx));
        assertEquals("u1", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", ctx));

        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", "e1", ctx);
        ShadowJobIntentService.clear();
        MapActivity m = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("centerOnVenue", "v1")).setup().get();
        System.out.println("MAP ok " + m);
        ShadowJobIntentService.run();
        server.stop(0);
    }
}
