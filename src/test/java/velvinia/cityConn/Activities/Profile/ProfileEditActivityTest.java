/*
 * Tests the profile editor opened while joining an event: required custom fields, saving, picking
 * and uploading a picture, and linking social accounts. editor() builds the activity with the join
 * extras and keeps its controller so a test can pause and resume the same instance. ana() finds
 * the U2 user row on the test server so tests can check what a save wrote. After each test the
 * Facebook current profile is cleared, because that static value would otherwise carry into the
 * next test.
 */
package velvinia.cityConn.Activities.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.WebViews.ProfileWebView;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class ProfileEditActivityTest extends InEventTest {

    /**
     * Set by editor(). It lets facebookLoginConnectsTheProfile drive pause and resume on the
     * activity the test is using.
     */
    ActivityController<ProfileEditActivity> controller;

    /** The editor as the event screen opens it when the event's custom profile is not filled in yet. */
    ProfileEditActivity editor() {
        controller = Robolectric.buildActivity(ProfileEditActivity.class, new Intent(context, ProfileEditActivity.class)
                .putExtra("eventId", "101").putExtra("isJoinEvent", true).putExtra("forwardActivity", 5)).setup();
        return controller.get();
    }

    JSONObject ana() {
        // Returns null when no row has id U2; callers then fail on getString.
        for (JSONObject u : server.rows("users")) if (u.optString("id").equals("U2")) return u;
        return null;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @After
    public void noFacebookProfile() {
        Profile.setCurrentProfile(null);
    }

    @Test
    public void savingTheProfileNeedsEveryCustomFieldAndThenJoinsTheEvent() throws Exception {
        join("101", 2, ItineraryActivity.class);
        // The custom-profile push comes before the editor opens, so the event's custom fields are
        // shown. Field 1's hint is its label.
        push("isCustomProfile", "true", "eventId", "101");
        ProfileEditActivity edit = editor();
        assertEquals("Ana Attendee", ((EditText) edit.findViewById(R.id.editProfile_name)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.editProfileTextInputLayout_generic_1).getVisibility());
        assertEquals("Role", ((EditText) edit.findViewById(R.id.editProfile_generic_1)).getHint().toString());

        type(edit, R.id.editProfile_phone, "+15550100");
        type(edit, R.id.editProfile_generic_0, "Acme");
        // With phone and the first custom field filled but the second empty, the save is refused
        // with a toast.
        edit.findViewById(R.id.editProfile_saveButton).performClick();
        assertEquals("Complete your event profile to continue", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.editProfile_generic_1, "Speaker");
        edit.findViewById(R.id.editProfile_saveButton).performClick();
        settle();
        // Fails unless the save started AnnouncementActivity, the forward target.
        next(edit, AnnouncementActivity.class);
        assertEquals("+15550100", ana().getString("phone"));
        // profileValue holds a JSON string keyed by each custom field's label.
        JSONObject custom = new JSONObject(server.rows("profiles").get(0).getString("profileValue"));
        assertEquals("Acme", custom.getString("Company"));
        assertEquals("Speaker", custom.getString("Role"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host decodes the picked file for the preview
    public void pickedPictureIsResizedAndUploaded() throws Exception {
        join("101", 2, ItineraryActivity.class);
        ProfileEditActivity edit = editor();
        // Grants the permissions the editor asked for, before the image tap, so the tap can go on
        // to start the picker.
        grantAsked(edit);
        edit.findViewById(R.id.editProfile_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(context.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 1000x800 PNG as the picked file. The served copy must be 748 pixels wide,
            // so the upload is resized rather than sent unchanged.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the pick result with the file's Uri as its data, as a picker would return it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();

        String uploaded = ana().getString("profileImageURL");
        // The stored path is the profileImages folder, the user id, an underscore, digits, and
        // .png.
        assertTrue(uploaded, uploaded.matches("/CityConnector/profileImages/U2_\\d+\\.png"));
        // Fetches the uploaded image back from the test server and decodes it to check its width.
        Bitmap served = BitmapFactory.decodeStream(new URL(server.url() + uploaded).openStream());
        assertEquals(748, served.getWidth());
    }

    @Test
    public void facebookLoginConnectsTheProfile() throws Exception {
        join("101", 2, ItineraryActivity.class);
        // With a current Profile set, tapping the login button must store its id in the permanent
        // preferences and its link URI in the user row.
        Profile.setCurrentProfile(new Profile("4711", Uri.parse("https://www.facebook.com/ana.attendee"), Uri.parse("https://graph.facebook.com/4711/picture")));
        ProfileEditActivity edit = editor();
        edit.findViewById(R.id.fBLogin_button).performClick();
        settle();

        assertEquals("4711", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileFB", context));
        assertEquals("https://www.facebook.com/ana.attendee", ana().getString("fbProfileURL"));
        // After pause and resume, the login button must stay disabled once an account is linked.
        controller.pause().resume();
        assertFalse(edit.findViewById(R.id.fBLogin_button).isEnabled());
    }

    @Test
    public void twitterSignInThroughTheWebViewConnectsTheProfile() throws Exception {
        join("101", 2, ItineraryActivity.class);
        ProfileEditActivity edit = editor();
        edit.findViewById(R.id.twitterLogin_button).performClick();
        settle();

        // Completes the sign-in in the web view for this handle. The page must then finish, a
        // non-empty value must be saved, and the profile URL must be built from the handle.
        ProfileWebView page = twitterSignIn("ana_t");

        assertTrue(page.isFinishing());
        assertTrue(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileTwitter", context).length() > 0);
        assertEquals("https://twitter.com/ana_t", ana().getString("twitterProfileURL"));
    }
}
