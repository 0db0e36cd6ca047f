/*
 * Exercises the admin media wall for event 101. Attendee photos are uploaded through the cityConn
 * MultimediaService. A new-multimedia push to FCMListenerService then raises a notification and
 * syncs them, and MultimediaActivity lets the admin publish one photo and delete another, each
 * confirmed in a dialog. The admin's own photo is then uploaded through MultimediaUploadActivity
 * with a picked file, and the test checks that it is stored published under the admin's id and
 * that a later sync keeps one downloaded local row for it. Helpers write PNG files, find server
 * rows by message and read captions off the laid-out wall.
 */
package velvinia.lordelorAdmin.Activities.Multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Multimedia;
import velvinia.lordelorAdmin.lib.DAO.MultimediaDAO;

/**
 * Native graphics mode lets Bitmap.compress in photo write real PNG bytes for the services to
 * upload.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultimediaActivityTest extends AdminTest {

    /**
     * Writes a 40 by 30 ARGB_8888 bitmap as a PNG at quality 100 into the cache directory under
     * the given name and returns the file; a second call with the same name overwrites it.
     */
    File photo(String name) throws Exception {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Ana posts two photos from the user app; they wait for the admin. */
    void anaUploads(String... captions) throws Exception {
        signIn("ana@example.com", "Ana Attendee");
        // The event is set for the uploads only and cleared after settle, before the admin signs
        // in.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().putString("LordeLor_CurrentEvent", "101").commit();
        // Each caption is enqueued once, and its file is named after it, so "Stage view" uploads
        // "Stage view.png" with caption "Stage view".
        for (String caption : captions)
            velvinia.cityConn.Services.MultimediaService.enqueueWork(context, velvinia.cityConn.Services.MultimediaService.class, 230,
                    new Intent(context, velvinia.cityConn.Services.MultimediaService.class).putExtra("actionId", 3)
                            .putExtra("multimediaFilePath", photo(caption + ".png").getPath()).putExtra("caption", caption));
        settle();
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
    }

    /**
     * Returns the first server multimedia row whose message equals the text, or null once none
     * remains, which is how a deletion is checked.
     */
    JSONObject media(String message) throws Exception {
        for (JSONObject m : server.rows("multimedia")) if (m.getString("message").equals(message)) return m;
        return null;
    }

    /**
     * rows is called only to lay the wall out and its texts are ignored; the captions are then
     * read from each child's multimediaCaption view.
     */
    static List<String> captions(RecyclerView wall) {
        rows(wall);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < wall.getChildCount(); i++) l.add(((TextView) wall.getChildAt(i).findViewById(R.id.multimediaCaption)).getText().toString());
        return l;
    }

    @Test
    public void adminPublishesOrDeletesAttendeePhotosAndPostsHisOwn() throws Exception {
        anaUploads("Stage view", "Blurry");
        signInAdmin();
        Map<String, String> data = new HashMap<>();
        data.put("isNewMultimedia", "true");
        data.put("eventId", "101");
        // A data-only RemoteMessage with isNewMultimedia and eventId 101 is handed straight to a
        // freshly created FCMListenerService.
        Robolectric.buildService(velvinia.lordelorAdmin.Services.FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
        // Notification id 2 must be posted once the sync has settled.
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(2));

        // The storage read permission is granted before the wall is built.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MultimediaActivity screen = Robolectric.buildActivity(MultimediaActivity.class).setup().get();
        RecyclerView wall = screen.findViewById(R.id.multimedia_recyclerView);
        List<String> shown = captions(wall);
        // Three cards are shown, one more than Ana's two uploads.
        assertEquals(3, shown.size());
        // Card positions are looked up by caption because the test does not assert the wall's
        // order.
        int stage = shown.indexOf("Stage view"), blurry = shown.indexOf("Blurry");
        assertTrue(wall.getChildAt(stage).findViewById(R.id.publishMultimedia).isShown());

        wall.getChildAt(stage).findViewById(R.id.publishMultimedia).performClick();
        answer(true);
        assertTrue(media("Stage view").getBoolean("published"));
        // The published card is found again by caption, and its publish control is no longer
        // shown.
        assertFalse(wall.getChildAt(captions(wall).indexOf("Stage view")).findViewById(R.id.publishMultimedia).isShown());
        wall.getChildAt(blurry).findViewById(R.id.deleteMultimedia).performClick();
        answer(true);
        // After the delete is confirmed, the server has no row with that message and the wall
        // drops from three cards to two.
        assertEquals(null, media("Blurry"));
        assertEquals(2, captions(wall).size());

        // The admin's own photo is uploaded and posted at once.
        screen.findViewById(R.id.uploadButton).performClick();
        MultimediaUploadActivity upload = next(screen, MultimediaUploadActivity.class);
        // The upload screen starts a picker for result, and the test answers it with the file Uri
        // of a fresh PNG.
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("hall.png"))));
        ((EditText) upload.findViewById(R.id.multimediaCaption)).setText("Welcome all!");
        upload.findViewById(R.id.uploadMultimedia).performClick();
        answer(true);
        // Confirming closes the upload screen. The server row carries the admin's id U1, is
        // published at once, and shows on the wall without a resync.
        assertTrue(upload.isFinishing());
        assertEquals("U1", media("Welcome all!").getString("uploaderId"));
        assertTrue(media("Welcome all!").getBoolean("published"));
        assertTrue(captions(wall).contains("Welcome all!"));

        // The next sync knows the posted photo by its server id and keeps the local row.
        Robolectric.buildService(velvinia.lordelorAdmin.Services.FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
        List<Multimedia> own = new ArrayList<>();
        // getMultimedia(null) is read for event 101 and filtered by message, and exactly one
        // downloaded row must remain.
        for (Multimedia m : new MultimediaDAO("101", context).getMultimedia(null)) if (m.getMessage().equals("Welcome all!")) own.add(m);
        assertEquals(1, own.size());
        assertTrue(own.get(0).isDownloaded());
    }
}
