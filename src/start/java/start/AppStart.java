/*
 * Runs as a single Robolectric test that starts the app. It starts the local server, points the
 * application at it, and builds the launcher activity the package manager reports. It then prints
 * each visible TextView that has text and renders the window at 480 by 800 into a PNG. Native
 * graphics mode lets the draw produce real pixels.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.AppSettings;
import server.Server;

/**
 * The start: Robolectric, the app's host here, creates the Application class that the manifest names; this starts
 * the replacement server, launches the manifest's launcher activity, prints what it shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Server server = Server.start();
        AppSettings.pointApp(server, app);
        System.out.println("Replacement server at " + server.url() + "; application " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the activity class. It is loaded by name and
        // narrowed to Activity so Robolectric can build it with that intent.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Running the queued main-looper messages first lets work posted during setup update the
        // screen before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher " + launcher.getName() + " shows:");
        print(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // Exact measure specs force a 480 by 800 layout that matches the bitmap below, so the
        // drawing fills the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The output path comes from the start.picture system property and defaults to start.png
        // in the working directory.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.picture", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved to " + System.getProperty("start.picture", "start.png"));
        server.stop();
    }

    static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
