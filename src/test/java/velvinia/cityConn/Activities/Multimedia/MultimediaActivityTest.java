/*
 * Exercises the event gallery with native graphics, so real PNG files can be written and read.
 * Each test joins event 101 on the gallery or the announcements screen. It then checks the card
 * captions, photo downloads, likes, full screen, sharing, uploading a picked photo, and pushes
 * that fetch newly published or followed users' media. Other users upload and publish straight to
 * the server through call, and results are read from the laid-out cards or from the rows
 * MultimediaDAO stores for the event.
 */
package velvinia.cityConn.Activities.Multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultimediaActivityTest extends InEventTest {

    /** The gallery's cards, laid out as the screen shows them. */
    List<View> cards(MultimediaActivity gallery) {
        // Lays the list out in a 1000 by 5000 box, as laidOut does; only cards placed inside that
        // box exist as children to collect.
        RecyclerView list = gallery.findViewById(R.id.multimedia_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(list.getChildAt(i));
        return l;
    }

    List<String> captions(MultimediaActivity gallery) {
        List<String> l = new ArrayList<>();
        for (View card : cards(gallery)) l.add(((TextView) card.findViewById(R.id.multimediaCaption)).getText().toString());
        return l;
    }

    File photo(String name) throws Exception {
        File photo = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 bitmap compressed to PNG at quality 100 gives the upload and pick
            // flows a readable image file in the cache directory.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** Ben uploads a photo from his phone and the organizer publishes it; returns Ben's user id. */
    String benPublishes(String caption) throws Exception {
        String ben = otherUser("ben@example.com");
        // The File value makes call send a file part; the returned multimediaId is what the
        // organizer's PostMultimedia call then publishes.
        String id = call(ben, "UploadMultimedia_user", "multimediaEventId", "101", "multimediaTitle", caption, "multimediaFile", photo("stage.png")).getString("multimediaId");
        call(otherUser("organizer@example.com"), "PostMultimedia", "eventId", "101", "multimediaId", id);
        // Returns the fixed id U3 without asking the server; the chat tests expect the same id for
        // this other user.
        return "U3";
    }

    Multimedia stored(String id) {
        // Reads the first row stored for that media id in event 101's store.
        return new MultimediaDAO("101", context).getMultimedia(id).get(0);
    }

    @Test
    public void galleryShowsTheEventsMedia() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        assertEquals(Arrays.asList("Doors are open"), captions(gallery));
        assertEquals("Olivia Organizer", ((TextView) cards(gallery).get(0).findViewById(R.id.uploadUserName)).getText().toString());
    }

    @Test
    public void tappingAThumbnailDownloadsTheFullPhoto() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        // Tapping the thumbnail starts the download. Settling lets it finish before the stored
        // row, the local file and the hidden download button are checked.
        cards(gallery).get(0).findViewById(R.id.multimediaImage).performClick();
        settle();
        assertTrue(stored("501").isDownloaded());
        assertTrue(new File(stored("501").getLocalPath()).isFile());
        assertEquals(View.GONE, cards(gallery).get(0).findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void likeAndUnlikeReachTheServer() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        TextView count = cards(gallery).get(0).findViewById(R.id.likeCount);
        cards(gallery).get(0).findViewById(R.id.likeButton).performClick();
        // The card's count changes at once. The push after settling syncs the server's count back
        // into storage, which shows the like reached the server.
        assertEquals("1", count.getText().toString());
        settle();
        push("isMultimediaLike", "true", "eventId", "101");
        assertEquals(1, stored("501").getLikeCount());
        assertTrue(stored("501").isSelfLike());

        // Unliking takes the like back, on the phone and on the server.
        gallery.showMultimedia();
        cards(gallery).get(0).findViewById(R.id.likeButton).performClick();
        settle();
        // Storage shows 0 right after the unlike, and the sync that follows keeps it at 0, so the
        // server dropped the like too.
        assertEquals(0, stored("501").getLikeCount());
        push("isMultimediaLike", "true", "eventId", "101");
        assertEquals(0, stored("501").getLikeCount());
    }

    /** Taps a card's button before and after its photo is downloaded. */
    View tapBeforeAndAfterDownload(MultimediaActivity gallery, int button, String refusal) throws Exception {
        cards(gallery).get(0).findViewById(button).performClick();
        // Before the download, the button only shows a refusal dialog with the message the caller
        // expects.
        assertEquals(refusal, dialogText());
        cards(gallery).get(0).findViewById(R.id.multimediaImage).performClick();
        settle();
        // Clears earlier starts so the caller's getNextStartedActivity sees only what the second
        // tap starts.
        shadowOf(gallery).clearNextStartedActivities();
        // Fetches the card again after the download instead of reusing the view found before it.
        View card = cards(gallery).get(0);
        card.findViewById(button).performClick();
        return card;
    }

    @Test
    public void fullScreenNeedsTheDownloadedPhoto() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        tapBeforeAndAfterDownload(gallery, R.id.fullScreenButton, "You have to download before going to full screen!");
        MultimediaActivity_fullscreen full = next(gallery, MultimediaActivity_fullscreen.class);
        assertEquals(View.VISIBLE, full.findViewById(R.id.fullscreenImage).getVisibility());
        // Opening full screen stores the tapped card's position, 0 for the first card.
        assertEquals("0", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_MultimediaScrollToPosition", context));
    }

    @Test
    public void shareNeedsTheDownloadedPhoto() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        tapBeforeAndAfterDownload(gallery, R.id.shareButton, "You have to download before sharing!");
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Doors are open - Open Tech Meetup", share.getStringExtra(Intent.EXTRA_TEXT));
        // The photo goes out as a content URI, not a file URI.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void pickedPhotoIsUploadedAndShownInTheGallery() throws Exception {
        MultimediaActivity gallery = join("101", 4, MultimediaActivity.class);
        MultimediaUploadActivity upload = Robolectric.buildActivity(MultimediaUploadActivity.class).setup().get();
        // The upload screen asks for a permission when it starts; grantAsked allows it and hands
        // the result back.
        grantAsked(upload);

        upload.findViewById(R.id.uploadButton).performClick();
        answer(false); // "Photo"
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a file URI as the picker's result, as a gallery app would.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("beach.png"))));
        upload.findViewById(R.id.saveButton).performClick(); // no caption yet
        assertEquals("Please enter a caption for the image!", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.uploadMultimediaCaption)).setText("At the beach");
        upload.findViewById(R.id.saveButton).performClick();
        // Confirming uploads the photo and finishes the screen. The gallery then lists the new row
        // first, with the uploader's name added to the caption.
        answer(true);
        assertTrue(upload.isFinishing());
        assertEquals(Arrays.asList("At the beach By @Ana Attendee", "Doors are open"), captions(gallery));

        // The next sync replaces the phone's row with the server's record of the upload.
        push("isNewMultimedia", "true", "eventId", "101");
        // After the sync, the upload sorts after the seeded media instead of first.
        assertEquals(Arrays.asList("Doors are open", "At the beach By @Ana Attendee"), captions(gallery));
    }

    @Test
    public void newMediaPushFetchesItAndNotifies() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        benPublishes("Stage is set");
        push("isNewMultimedia", "true", "eventId", "101");
        MultimediaActivity gallery = tapNotification(8, MultimediaActivity.class);
        assertEquals(Arrays.asList("Doors are open", "Stage is set"), captions(gallery));
        // Opening the gallery from the notification removes notification 8.
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(8));
    }

    @Test
    public void followeeMediaPushFetchesTheFolloweesMedia() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        String ben = benPublishes("Stage is set");
        // The push names the followee, and only that user's media is fetched into their per-user
        // list: one item here.
        push("isFolloweeMultimedia", "true", "eventId", "101", "followeeSecondaryUserId", ben);
        assertEquals(1, new MultimediaDAO("101", context).getUserMultimedia(ben).size());
        MultimediaActivity gallery = tapNotification(8, MultimediaActivity.class);
        assertEquals(Arrays.asList("Doors are open", "Stage is set"), captions(gallery));
    }
}
