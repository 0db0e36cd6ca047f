/*
 * Drives the feature download job end to end: fetchFeatures queues a FeatureService job with the
 * extras a push handler would send, and the test then reads what the job stored through
 * FeaturesDAO. The token comes from the user app's stored preference, so signIn must run before
 * any fetch.
 */
package velvinia.lordelor.facefeaturelib.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import org.junit.Test;

import support.AppTest;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.lordelor.facefeaturelib.Beans.Feature;
import velvinia.lordelor.facefeaturelib.DAO.FeaturesDAO;

/** facefeaturelib's download job, started with the intent the user app's push handler builds. */
public class FeatureServiceTest extends AppTest {

    void fetchFeatures(String eventId, String accessToken) throws Exception {
        // Builds the job intent with the get-features action, the event id, no pushed response,
        // the server address and the token. Job id 180 identifies this work to enqueueWork, and
        // settle() is called before returning so callers read the database after it.
        Intent intent = new Intent(context, FeatureService.class).putExtra("actionId", FeatureService.ACTION_GETFEATURES).putExtra("eventId", eventId)
                .putExtra("response", (String) null).putExtra("baseURL", Urls.baseDomain + Urls.baseUrl).putExtra("accessToken", accessToken);
        FeatureService.enqueueWork(context, FeatureService.class, 180, intent);
        settle();
    }

    @Test
    public void theEventsFeatureAndItsOverlayImageAreDownloaded() throws Exception {
        signIn("ana@example.com", "Ana Attendee");
        // The stored preference holds the token followed by " ;;; " and further text; only the
        // part before the separator is sent.
        String token = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0];
        fetchFeatures("101", token);

        FeaturesDAO dao = new FeaturesDAO(context);
        Feature feature = dao.getEventFeature("101");
        assertEquals("Party Hats", feature.getName());
        assertEquals("Take a selfie and wear the meetup hat.", feature.getIntroductionMessage());
        assertEquals("My look at the Open Tech Meetup", feature.getShareMessage());
        assertEquals("1", feature.getDetails_jsonObj(1).getString("attribute"));
        // A decoded width of 16 shows the overlay image was fetched and written at the path the
        // feature reports for detail 1.
        assertEquals(16, BitmapFactory.decodeFile(feature.getImageFilePath(1)).getWidth());

        // The feature screen flags it used; a new definition from the server makes it new again.
        dao.updateNotificationFlag(true, "101");
        assertTrue(dao.getEventFeature("101").isNotification());
        fetchFeatures("101", token);
        assertFalse(dao.getEventFeature("101").isNotification());

        // An event without a feature, or a refused token, stores nothing.
        fetchFeatures("102", token);
        fetchFeatures("103", "not-a-token");
        assertNull(dao.getEventFeature("102"));
        assertNull(dao.getEventFeature("103"));
    }
}
