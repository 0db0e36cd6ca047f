/*
 * Follows a poll from the admin's PollActivity through PollNewActivity to the server, and then to
 * an attendee's PollQuestionsActivity. The admin sees the poll already stored, builds a new one
 * with two options and confirms it. The server's second polls row must then hold the question and
 * the options numbered from 1. A pause and resume reloads the list, and the notification button
 * reports success in a toast. After the preferences are cleared, Ana signs in, and a new-poll push
 * for event 101 makes her poll list include the new question.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import velvinia.cityConn.Activities.Poll.PollQuestionsActivity;
import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;

public class PollActivityTest extends AdminTest {

    @Test
    public void adminAddsAPollAndTheUserAppListsIt() throws Exception {
        signInAdmin();
        // The controller is kept so the same activity can be paused and resumed later, which
        // reloads the list after the new poll is saved.
        ActivityController<PollActivity> controller = Robolectric.buildActivity(PollActivity.class).setup();
        PollActivity polls = controller.get();
        settle();
        RecyclerView list = polls.findViewById(R.id.polls_recyclerView);
        assertEquals("[Which track will you follow?]", rows(list).toString());

        polls.findViewById(R.id.createNewPoll).performClick();
        PollNewActivity poll = next(polls, PollNewActivity.class);
        ((EditText) poll.findViewById(R.id.newPollQuery)).setText("Lunch: pizza or curry?");
        // Each tap adds one option field; the two fields get view ids 1 and 2, which are the ids
        // filled in below.
        poll.findViewById(R.id.newPollOption).performClick();
        poll.findViewById(R.id.newPollOption).performClick();
        ((EditText) poll.findViewById(1)).setText("Pizza");
        ((EditText) poll.findViewById(2)).setText("Curry");
        poll.findViewById(R.id.submitPoll).performClick();
        answer(true);
        assertTrue(poll.isFinishing());
        JSONObject stored = server.rows("polls").get(1);
        assertEquals("Lunch: pizza or curry?", stored.getString("pollQuestion"));
        // Options are stored as a JSON array of id and option pairs in the order they were
        // entered.
        assertEquals("[{\"id\":1,\"option\":\"Pizza\"},{\"id\":2,\"option\":\"Curry\"}]", stored.getJSONArray("pollOptions").toString());

        controller.pause().resume();
        settle();
        assertEquals("[Which track will you follow?, Lunch: pizza or curry?]", rows(list).toString());
        polls.findViewById(R.id.sendPollNotifications).performClick();
        settle();
        assertEquals("Poll notification sent!", ShadowToast.getTextOfLatestToast());

        // Ana's phone gets the new-poll push and lists the poll.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
        signIn("ana@example.com", "Ana Attendee");
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().putString("LordeLor_CurrentEvent", "101").commit();
        push("isNewPoll", "true", "eventId", "101");
        PollQuestionsActivity userPolls = Robolectric.buildActivity(PollQuestionsActivity.class).setup().get();
        assertTrue(rows((RecyclerView) userPolls.findViewById(velvinia.cityConn.R.id.polls_recyclerView)).toString().contains("Lunch: pizza or curry?"));
    }
}
