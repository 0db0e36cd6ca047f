/*
 * Tests the speaker question screen: choosing a speaker in the spinner, asking a question, voting
 * on questions, and the pushes that add or remove speakers and questions. open joins event 101,
 * builds SpeakerActivity and idles the main looper. choose selects the spinner entry with matching
 * text and idles again, so that speaker's questions load. A second user acts through call(...), so
 * the tests check both what the screen shows and what the server holds.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import velvinia.cityConn.R;

/** SpeakerActivity has no start in the app; it opens by its intent, as the manifest declares it. */
public class SpeakerActivityTest extends InEventTest {

    /**
     * Set by open(), so every other helper needs open() to have run first.
     */
    SpeakerActivity speakers;

    void open() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        speakers = Robolectric.buildActivity(SpeakerActivity.class, new Intent(context, SpeakerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void choose(String speaker) {
        Spinner spinner = speakers.findViewById(R.id.speaker);
        // If no entry matches, nothing is selected. If several match, the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(speaker)) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<View> rows() {
        RecyclerView list = speakers.findViewById(R.id.questions_recyclerView);
        list.measure(0, 0);
        // Lays out the list in a 1000x3000 area so rows are bound before they are read.
        list.layout(0, 0, 1000, 3000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(list.getChildAt(i));
        return l;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void ask(String question) throws Exception {
        ((EditText) speakers.findViewById(R.id.newQuestion)).setText(question);
        speakers.findViewById(R.id.newQuestionSendButton).performClick();
        // Confirms the send dialog.
        answer(true);
    }

    @Test
    public void askingASpeakerSendsTheQuestion() throws Exception {
        open();
        choose("Tom Okafor");
        ask("How do you test offline sync?");
        List<View> rows = rows();
        assertEquals(1, rows.size());
        // Questions are shown numbered from 1, in list order.
        assertEquals("1. How do you test offline sync?", text(rows.get(0), R.id.question));
        assertEquals("Asked by Ana Attendee", text(rows.get(0), R.id.askerUserName));

        // Ben's phone sees Ana's question on the server.
        assertEquals("How do you test offline sync?", call(otherUser("ben@example.com"), "GetQuestions", "eventId", "101")
                .getJSONArray("questions").getJSONObject(0).getString("question"));
    }

    @Test
    public void votesOnAQuestionAreCountedOnceAndShared() throws Exception {
        open();
        choose("Tom Okafor");
        ask("Will the slides be shared?");
        String ben = otherUser("ben@example.com");
        String questionId = call(ben, "GetQuestions", "eventId", "101").getJSONArray("questions").getJSONObject(0).getString("id");
        // The other user's upvote goes in first, so this user's upvote brings the count to 2.
        call(ben, "VoteQuestion", "eventId", "101", "questionId", questionId, "vote", "1");

        rows().get(0).findViewById(R.id.upVoteIcon).performClick();
        settle();
        assertEquals("2", text(rows().get(0), R.id.upVoteCount));
        // A count of zero shows as empty text, not "0".
        assertEquals("", text(rows().get(0), R.id.downVoteCount));

        // Changing her mind moves Ana's vote; it is not counted twice.
        rows().get(0).findViewById(R.id.downVoteIcon).performClick();
        settle();
        assertEquals("1", text(rows().get(0), R.id.upVoteCount));
        assertEquals("1", text(rows().get(0), R.id.downVoteCount));
    }

    @Test
    public void speakerAndQuestionPushesRefreshTheScreen() throws Exception {
        open();
        String ben = otherUser("ben@example.com");
        // The other user adds a question for speaker S1. The new-question push must refresh the
        // screen before S1 is chosen.
        String questionId = call(ben, "InsertQuestion", "eventId", "101", "speakerId", "S1", "question", "Where are the labs?").getString("serverQuestionId");
        push("isNewQuestion", "true", "eventId", "101");
        choose("Dr. Rhea Kapoor");
        assertEquals("1. Where are the labs?", text(rows().get(0), R.id.question));
        assertEquals("Asked by Ben Guest", text(rows().get(0), R.id.askerUserName));

        push("isDeleteQuestion", "true", "eventId", "101", "questionId", questionId);
        // After the delete push, the list has no rows left.
        assertTrue(rows().isEmpty());

        // The spinner starts with its "Select A Speaker" prompt.
        push("isDeleteSpeaker", "true", "eventId", "101", "speakerId", "S1");
        // A count of 2 is the prompt plus the one speaker left; the new-speaker push raises it to
        // 3.
        assertEquals(2, ((Spinner) speakers.findViewById(R.id.speaker)).getCount());
        push("isNewSpeaker", "true", "eventId", "101");
        assertEquals(3, ((Spinner) speakers.findViewById(R.id.speaker)).getCount());
    }
}
