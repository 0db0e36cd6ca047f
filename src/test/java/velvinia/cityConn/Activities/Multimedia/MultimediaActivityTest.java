package velvinia.cityConn.Activities.Multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

public class MultimediaActivityTest extends InEventTest {

    RecyclerView list(MultimediaActivity gallery) {
        RecyclerView list = gallery.findViewById(R.id.multimedia_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void galleryShowsTheEventsMedia() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        RecyclerView list = list(gallery);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Doors are open", ((TextView) list.getChildAt(0).findViewById(R.id.multimediaCaption)).getText().toString());
    }

    @Test
    public void pickedPhotoIsUploadedAndShownInTheGallery() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        MultimediaUploadActivity upload = Robolectric.buildActivity(MultimediaUploadActivity.class).setup().get();
        upload.findViewById(R.id.uploadButton).performClick();
        answer(false); // "Photo"
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(context.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) upload.findViewById(R.id.uploadMultimediaCaption)).setText("At the beach");
        upload.findViewById(R.id.saveButton).performClick();
        answer(true);
        assertTrue(upload.isFinishing());
        settle();

        RecyclerView list = list(gallery);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, server.db.get("multimedia").stream().filter(m -> m.optString("message").equals("At the beach By @Ana Attendee")).count());
    }
}
