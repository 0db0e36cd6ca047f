/*
 * Checks feedback: a feedback alarm after a session ends and a feedback push for the event each
 * post a notification that opens FeedbackActivity, whose rows are rated and sent to the server,
 * after which the sent row is removed or the screen closes. The custom questions under the event
 * row come from the stored form, which a custom-feedback push replaces.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import velvinia.cityConn.R;
import velvinia.cityConn.Receivers.FeedbackReceiver;

public class FeedbackActivityTest extends InEventTest {

    /**
     * Lays the feedback list out first so that the row at index i exists as a child.
     */
    View row(FeedbackActivity screen, int i) {
        RecyclerView list = laidOut(screen, R.id.feedback_recyclerView);
        return list.getChildAt(i);
    }

    /**
     * Fills in one row's stars and comment, then presses that row's own send button.
     */
    void rate(View row, float stars, String text) {
        ((RatingBar) row.findViewById(R.id.feedbackRating)).setRating(stars);
        ((EditText) row.findViewById(R.id.feedbackText)).setText(text);
        row.findViewById(R.id.feedbackSendButton).performClick();
    }

    @Test
    public void endedSessionIsRemindedByTheAlarmAndRated() throws Exception {
        // Moving session 202 to a past date makes it an ended session that the alarm reminds
        // about.
        for (JSONObject s : server.rows("sessions"))
            if (s.getInt("sessionId") == 202) s.put("sessionDate", 20200101).put("sessionEndDate", 20200101);
        join("101", 5, AnnouncementActivity.class);
        fireAlarm(FeedbackReceiver.class);

        // Notification 5 is the session reminder; two sessions await rating, with Android Workshop
        // first.
        FeedbackActivity screen = tapNotification(5, FeedbackActivity.class);
        assertEquals(2, laidOut(screen, R.id.feedback_recyclerView).getAdapter().getItemCount());
        View row = row(screen, 0);
        assertEquals("Android Workshop", ((TextView) row.findViewById(R.id.feedbackName)).getText().toString());
        rate(row, 4, "Hands-on and clear");
        settle();

        // After sending, the rated row is gone and Keynote moves to the top.
        assertEquals("Keynote", ((TextView) row(screen, 0).findViewById(R.id.feedbackName)).getText().toString());
        assertEquals(1, laidOut(screen, R.id.feedback_recyclerView).getAdapter().getItemCount());
        JSONObject sent = server.rows("sessionFeedback").get(0);
        assertEquals(202, sent.getInt("sessionId"));
        assertEquals(4.0, sent.getDouble("rating"), 0);
        assertEquals("Hands-on and clear", sent.getString("feedback"));
    }

    @Test
    public void eventFeedbackRequestShowsTheCustomQuestionsAndSendsTheAnswers() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        push("isFeedback", "true", "eventId", "101");

        // The event feedback push posts notification 4.
        FeedbackActivity screen = tapNotification(4, FeedbackActivity.class);
        View row = row(screen, 0);
        assertEquals("Open Tech Meetup", ((TextView) row.findViewById(R.id.feedbackName)).getText().toString());
        LinearLayout questions = row.findViewById(R.id.feedbackCustomFields);
        // The stored form gives two custom questions, each an EditText whose hint is the question.
        assertEquals(2, questions.getChildCount());
        assertEquals("What did you like most?", ((EditText) questions.getChildAt(0)).getHint().toString());
        ((EditText) questions.getChildAt(0)).setText("The keynote");
        row.findViewById(R.id.feedbackShareContact).performClick();
        rate(row, 5, "Great day");
        settle();

        // Sending the event's feedback finishes the screen.
        assertTrue(screen.isFinishing());
        JSONObject sent = server.rows("feedback").get(0);
        assertEquals(5.0, sent.getDouble("rating"), 0);
        assertTrue(sent.getBoolean("isShareContactWithAdmin"));
        // The answers go as a JSON string keyed by field position, so the first question's answer
        // sits under genericTextField_0.
        assertEquals("The keynote", new JSONObject(sent.getString("feedbackValue")).getString("genericTextField_0"));
    }

    @Test
    public void pushedCustomFeedbackFormReplacesTheStoredOne() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        // The pushed form has one field, which replaces the two stored questions; its key becomes
        // that field's hint.
        push("isCustomFeedback", "true", "eventId", "101", "response", "{\"fields\":[{\"key\":\"Favourite talk?\"}]}");
        push("isFeedback", "true", "eventId", "101");

        FeedbackActivity screen = tapNotification(4, FeedbackActivity.class);
        assertEquals(1, laidOut(screen, R.id.feedback_recyclerView).getAdapter().getItemCount());
        LinearLayout questions = row(screen, 0).findViewById(R.id.feedbackCustomFields);
        assertEquals(1, questions.getChildCount());
        assertEquals("Favourite talk?", ((EditText) questions.getChildAt(0)).getHint().toString());
    }
}
