/*
 * Tests the poll screens (the list of polls, the voting screen and the results chart) by tapping
 * views as a user would. Small helpers lay out a RecyclerView to read its rows, read the question
 * texts, read one bar value per chart data set, and open the first poll. A second user votes by
 * calling the server directly with call(...), so the chart's shares mix both users' votes. Each
 * test then checks view text, toast text or chart values.
 */
package velvinia.cityConn.Activities.Poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

public class PollQuestionsActivityTest extends InEventTest {

    /**
     * Measures and lays out the list in a 1000x5000 area so the RecyclerView binds its child
     * views. Without this, getChildCount stays zero because no layout pass has run. Only rows that
     * fit in that area are returned.
     */
    List<View> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(list.getChildAt(i));
        return l;
    }

    List<String> questions(PollQuestionsActivity polls) {
        List<String> l = new ArrayList<>();
        for (View row : rows(polls.findViewById(R.id.polls_recyclerView))) l.add(((TextView) row.findViewById(R.id.pollQuery)).getText().toString());
        return l;
    }

    /** The chart's bars: one data set per option, holding the option's share of the votes. */
    List<Float> bars(PollResultsActivity results) {
        List<Float> l = new ArrayList<>();
        // Each data set holds one entry, whose Y value is the bar length. The list keeps data-set
        // order, which the tests expect to match option order.
        for (BarDataSet set : ((HorizontalBarChart) results.findViewById(R.id.pollResults)).getData().getDataSets()) l.add(set.getValues().get(0).getY());
        return l;
    }

    /**
     * Clicks the pollQueryLinearLayout inside the first row. next(...) must then find a
     * PollQuestionActivity started by that click.
     */
    PollQuestionActivity openPoll(PollQuestionsActivity polls) {
        rows(polls.findViewById(R.id.polls_recyclerView)).get(0).findViewById(R.id.pollQueryLinearLayout).performClick();
        return next(polls, PollQuestionActivity.class);
    }

    @Test
    public void pollListOpensTheUnansweredQuestion() throws Exception {
        PollQuestionsActivity polls = join("101", 8, PollQuestionsActivity.class);
        assertEquals(List.of("Which track will you follow?"), questions(polls));
        PollQuestionActivity question = openPoll(polls);
        assertEquals("Which track will you follow?", ((TextView) question.findViewById(R.id.pollQuery)).getText().toString());
    }

    @Test
    public void voteShowsTheResultChart() throws Exception {
        String ben = otherUser("ben@example.com");
        // The other user votes for option 2 first. After this user picks option 1, there are two
        // votes in total: 1 of 2 gives 50, 1 of 2 gives 50, and 0 for option 3.
        call(ben, "SendPollResponse", "eventId", "101", "pollId", "401", "pollResponse", "2");
        PollQuestionActivity question = openPoll(join("101", 8, PollQuestionsActivity.class));

        question.findViewById(R.id.submitButton).performClick(); // nothing chosen yet
        assertEquals(question.getString(R.string.poll_nooptionselected), ShadowToast.getTextOfLatestToast());

        RecyclerView options = question.findViewById(R.id.pollOptions_recyclerview);
        rows(options).get(0).performClick(); // "Mobile"
        question.findViewById(R.id.submitButton).performClick();
        PollResultsActivity results = next(question, PollResultsActivity.class);
        // Waits for pending work so the chart holds the results that arrive after the vote.
        settle();
        assertEquals(List.of(50f, 50f, 0f), bars(results));
        assertEquals("Which track will you follow?", ((TextView) results.findViewById(R.id.pollQuery)).getText().toString());
    }

    @Test
    public void answeredPollOpensItsResultsFromTheServer() throws Exception {
        PollQuestionsActivity polls = join("101", 8, PollQuestionsActivity.class);
        PollQuestionActivity question = openPoll(polls);
        rows(question.findViewById(R.id.pollOptions_recyclerview)).get(2).performClick(); // "Data"
        question.findViewById(R.id.submitButton).performClick();
        settle();
        // Drops the activities started so far, including the earlier PollQuestionActivity, so
        // next(polls, ...) below can only see the one the second tap starts.
        shadowOf(polls).clearNextStartedActivities();
        // This vote reaches the server after this user has voted, so only a later fetch from the
        // server can include it.
        call(otherUser("ben@example.com"), "SendPollResponse", "eventId", "101", "pollId", "401", "pollResponse", "1");

        rows(polls.findViewById(R.id.polls_recyclerView)).get(0).findViewById(R.id.pollQueryLinearLayout).performClick();
        PollResultsActivity results = next(polls, PollResultsActivity.class);
        // Before settling, the chart shows only this user's own vote for option 3: 1 of 1 gives 0,
        // 0, 100. After settle, the server's counts are in (one vote for option 1, one for option
        // 3), giving 50, 0, 50.
        assertEquals(List.of(0f, 0f, 100f), bars(results));
        settle();
        assertEquals(List.of(50f, 0f, 50f), bars(results));
    }

    @Test
    public void newPollPushNotifiesAndListsIt() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        // The organizer creates a second poll, with its options sent as one joined string.
        call(otherUser("organizer@example.com"), "CreatePoll", "eventId", "101", "pollQuestion", "Lunch or dinner?", "pollOptions", "Lunch ;;; Dinner");
        push("isNewPoll", "true", "eventId", "101");
        // The new-poll push posts notification 10. Tapping it opens the list, which must now hold
        // both polls, and the notification is removed afterwards.
        PollQuestionsActivity polls = tapNotification(10, PollQuestionsActivity.class);
        assertEquals(2, questions(polls).size());
        assertEquals(true, questions(polls).contains("Lunch or dinner?"));
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(10));
    }
}
