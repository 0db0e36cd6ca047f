/*
 * Checks event features: a feature push after joining event 101 stores the event's look and its
 * image files through FeaturesDAO, and the feature screen takes a picked selfie, offers saving,
 * marks the feature as saved and then shares the photo.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import velvinia.cityConn.R;
import velvinia.lordelor.facefeaturelib.Beans.Feature;
import velvinia.lordelor.facefeaturelib.DAO.FeaturesDAO;

/**
 * Native graphics mode makes Bitmap calls real, so the selfie written below is an actual JPEG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureActivityTest extends InEventTest {

    void featurePush() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        push("isFeatureEvent", "true", "eventId", "101", "appVersion", "1.0.0");
    }

    @Test
    public void featurePushStoresTheEventsLookAndItsImages() throws Exception {
        featurePush();
        Feature feature = new FeaturesDAO(context).getEventFeature("101");
        assertEquals("Party Hats", feature.getName());
        // Image 1 of the feature must exist as a file on disk.
        assertTrue(new File(feature.getImageFilePath(1)).isFile());
    }

    /** The screen opens with the intent of the feature notification (NotificationUtils.featureNotification), which nothing posts. */
    @Test
    public void photoGetsTheLookAndIsSavedAndShared() throws Exception {
        featurePush();
        FeatureActivity screen = Robolectric.buildActivity(FeatureActivity.class, new Intent(context, FeatureActivity.class)
                .putExtra("isFeature", true).putExtra("newEventId", "101")).setup().get();
        // The screen first shows the feature's instructions, which the test accepts before
        // granting the permissions the screen asked for.
        assertEquals("Take a selfie and wear the meetup hat.", dialogText());
        answer(true);
        grantAsked(screen);

        screen.findViewById(R.id.uploadButton).performClick();
        // The upload button starts a picker for a result; the test answers it with a 120 by 160
        // JPEG from the cache directory, passed as the result's data URI.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File selfie = new File(context.getCacheDir(), "selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(selfie)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(selfie)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveFeatureButton).getVisibility());

        screen.findViewById(R.id.saveFeatureButton).performClick();
        // Saving sets the stored feature's notification flag and reveals the share button.
        assertTrue(new FeaturesDAO(context).getEventFeature("101").isNotification());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shareButton).getVisibility());

        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.shareButton).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("My look at the Open Tech Meetup"));
        // The shared image goes out as a content URI, not a file URI.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
