/*
 * Shows one stored poll's question and its answer options for the current event, and sends the
 * option the user picks. onCreate binds the views and reads pollId from the launching intent.
 * Every onResume reloads the poll from PollDAO and attaches a fresh PollOptionsAdapter. The submit
 * button reads the selection back from that adapter, queues a PollService job with actionId 2, and
 * opens PollResultsActivity. A local broadcast receiver exists only between onStart and onStop.
 */
package velvinia.cityConn.Activities.Poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.PollOptionsAdapter;
import velvinia.cityConn.Beans.Poll;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.PollService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

public class PollQuestionActivity extends BaseActivity {

    RecyclerView options_recyclerView;
    TextView pollQuery_textView;
    VectorMasterView pollSubmit_vectorButton;
    /**
     * Comes from the "pollId" intent extra; while it is null, showPollQuestion sets no adapter and
     * submit sends nothing.
     */
    String pollId;

    /**
     * Assigned in onCreate before bindViews runs, because bindViews builds the layout manager and
     * the click handler from it.
     */
    Context context;

    BroadcastReceiver pollResponseSent_broadcastReceiver;

    public PollQuestionActivity() {
        super(13);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        options_recyclerView = findViewById(R.id.pollOptions_recyclerview);
        LinearLayoutManager llm_horizontal = new LinearLayoutManager(context);
        llm_horizontal.setOrientation(LinearLayoutManager.VERTICAL);
        options_recyclerView.setLayoutManager(llm_horizontal);

        pollQuery_textView = findViewById(R.id.pollQuery);

        pollSubmit_vectorButton = findViewById(R.id.submitButton);

        // The button's vector paths are found by name and given colorPrimary fill and stroke, so
        // the drawable must contain paths with exactly these names.
        pollSubmit_vectorButton.getPathModelByName("pollquestionsubmit_vector0").setFillColor(resources.getColor(R.color.colorPrimary));
        pollSubmit_vectorButton.getPathModelByName("pollquestionsubmit_vector0").setStrokeColor(resources.getColor(R.color.colorPrimary));
        pollSubmit_vectorButton.getPathModelByName("pollquestionsubmit_vector0").setStrokeWidth(1f);
        pollSubmit_vectorButton.getPathModelByName("pollquestionsubmit_vector1").setStrokeColor(resources.getColor(R.color.colorPrimary));
        pollSubmit_vectorButton.getPathModelByName("pollquestionsubmit_vector1").setStrokeWidth(1f);

        pollSubmit_vectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on showPollQuestion having installed a PollOptionsAdapter; a negative id
                // means no option is selected.
                int selectedOptionId = ((PollOptionsAdapter) options_recyclerView.getAdapter()).getSelectedOptionId();

                // The two checks are disjoint, so a negative id only shows the toast and the block
                // below is skipped.
                if (selectedOptionId < 0) {
                    HelperUtils.showToastMessage(context, getResources().getString(R.string.poll_nooptionselected), Toast.LENGTH_LONG);
                }

                if (pollId != null && selectedOptionId >= 0) {
                    // The job carries actionId 2, the poll id and the selected option id, and is
                    // queued under the Constants.SERVICE_POLLS job id.
                    Intent pollResponseIntent = new Intent(context, PollService.class);
                    pollResponseIntent.putExtra("actionId", 2);
                    pollResponseIntent.putExtra("pollId", pollId);
                    pollResponseIntent.putExtra("pollResponse", selectedOptionId);
                    PollService.enqueueWork(context, PollService.class, Constants.SERVICE_POLLS
                            , pollResponseIntent);

                    // Results open right away without waiting for the job, and isResponding true
                    // tells PollResultsActivity not to queue its own refresh request.
                    Intent goToPollResultsIntent = new Intent(context, PollResultsActivity.class);
                    goToPollResultsIntent.putExtra("pollId", pollId);
                    goToPollResultsIntent.putExtra("isResponding", true);
                    context.startActivity(goToPollResultsIntent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.poll);

        bindViews();
        // Read after bindViews; the click listener reads pollId only when clicked, so this order
        // is harmless.
        pollId = getIntent().getStringExtra("pollId");
        // Recolors the header only when the inherited isCustomLook flag is set.
        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register BR for poll broadcasts from the server
        pollResponseSent_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Listens for the same poll broadcast action as the other poll screens; onStop unregisters
        // the instance created here.
        LocalBroadcastManager.getInstance(context).registerReceiver((pollResponseSent_broadcastReceiver)
                , new IntentFilter("velvinia.cityConn.broadcastIntent.pollsFromServer"));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister BR
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pollResponseSent_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the shown question in step with the stored poll after
        // returning from another screen.
        showPollQuestion();
    }

    public void showPollQuestion() {
        // The current event id saved in shared preferences selects which event's poll store
        // PollDAO reads.
        String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM"
                , "LordeLor_CurrentEvent", context);

        if (pollId != null) {
            Poll poll = new PollDAO(currentEvent, context).getPoll(pollId);
            pollQuery_textView.setText(poll.getPollQuery());
            options_recyclerView.setAdapter(new PollOptionsAdapter(poll, isCustomLook, resources, context));
        }
    }

    @Override
    public void updateLook() {
        super.updateLook();

        // Header frame takes colorPrimary and the question text takes textColorPrimary.
        findViewById(R.id.pollQueryFrameLayout).setBackgroundColor(resources.getColor(R.color.colorPrimary));
        pollQuery_textView.setTextColor(resources.getColor(R.color.textColorPrimary));
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();

        if (isCustomLook) {
            updateLook();
        }
    }
}
