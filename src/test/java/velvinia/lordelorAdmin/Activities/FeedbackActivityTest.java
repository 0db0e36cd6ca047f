/*
 * Tests the admin's feedback screens against feedback first sent through the attendee app's
 * FeedbackService. The helper queues two sends, an event rating and a session rating, lets them
 * run, then clears the attendee app's preference file before the admin signs in. The test checks
 * the overview's average rating and response count, and the feedback request recorded on the
 * server. It also checks the rating breakdown both for the event and for one session.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import velvinia.cityConn.Services.FeedbackService;
import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;

public class FeedbackActivityTest extends AdminTest {

    /** Ana rates the event 4 and the Keynote 5 from the user app. */
    void anaGivesFeedback() throws Exception {
        signIn("ana@example.com", "Ana Attendee");
        // The event rating carries the event id alone with a customFeedbackValue. The session
        // rating carries session 201 with its eventId and isEventOrItinerarySession false. Both
        // are queued under job id 3.
        FeedbackService.enqueueWork(context, FeedbackService.class, 3, new Intent(context, FeedbackService.class).putExtra("actionId", FeedbackService.ACTION_SENDFEEDBACK)
                .putExtra("id", "101").putExtra("feedback", "Great talks").putExtra("rating", 4f).putExtra("customFeedbackValue", ""));
        FeedbackService.enqueueWork(context, FeedbackService.class, 3, new Intent(context, FeedbackService.class).putExtra("actionId", FeedbackService.ACTION_SENDFEEDBACK)
                .putExtra("id", "201").putExtra("eventId", "101").putExtra("feedback", "Inspiring").putExtra("rating", 5f).putExtra("isEventOrItinerarySession", false));
        settle();
        // Cleared only after settle, once both queued sends have been given the chance to run.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
    }

    @Test
    public void adminSeesTheOverviewTheRatingsAndRequestsFeedback() throws Exception {
        anaGivesFeedback();
        signInAdmin();
        FeedbackActivity overview = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        settle();
        assertEquals("Rating : 4.0", shown(overview, R.id.avgEventRating));
        // A single event rating of 4 gives an average of 4.0, and the response count reads 1/2.
        assertEquals("Total : 1/2", shown(overview, R.id.eventRatingDetails));

        overview.findViewById(R.id.sendFeedbackNotification).performClick();
        settle();
        assertEquals("Feedback requested!", ShadowToast.getTextOfLatestToast());
        // The request is recorded as the first notifications row, whose kind ends with the
        // SendFeedbackNotification.do endpoint.
        assertTrue(server.rows("notifications").get(0).getString("kind").endsWith("SendFeedbackNotification.do"));

        overview.findViewById(R.id.showDetails).performClick();
        FeedbackResponseActivity details = next(overview, FeedbackResponseActivity.class);
        settle();
        // The breakdown pairs each rating with its count, here 4 : 1 for the single event rating,
        // followed by a pointer to the website.
        assertEquals("4 : 1\nFor more detailed info on Event Feedback, visit the website!", shown(details, R.id.feedbackExtraInfo));

        // Opened directly with the itinerary-session action and session 201, not through the
        // overview, so it shows that session's single rating of 5.
        FeedbackResponseActivity session = Robolectric.buildActivity(FeedbackResponseActivity.class, new Intent(context, FeedbackResponseActivity.class)
                .putExtra("actionId", FeedbackResponseActivity.ACTION_ITINERARYSESSIONFEEDBACK).putExtra("sessionId", 201).putExtra("sessionName", "Keynote")).setup().get();
        settle();
        assertEquals("5 : 1\nFeedback for : Keynote. For more details visit the website!", shown(session, R.id.feedbackExtraInfo));
    }
}
