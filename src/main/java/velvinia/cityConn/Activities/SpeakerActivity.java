/*
 * Lets the user pick a speaker of the current event from a spinner, lists the questions for the
 * selected speaker, and sends a new question after a Yes/No confirmation. onCreate binds the
 * views. onResume_impl reloads the speakers from SpeakerDAO for the event id kept in shared
 * preferences and then rebuilds the questions list. The send button queues the question on
 * SpeakerService. Local broadcasts registered in onStart and removed in onStop trigger a full
 * reload on a speaker refresh, or only a question reload on a question refresh. selectedSpeakerId
 * and isFirstSpinner are shared by the spinner listener, the send button and populateQuestions.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import velvinia.cityConn.Adapters.SpeakersAdapter;
import velvinia.cityConn.Beans.Speaker;
import velvinia.cityConn.DAO.SpeakerDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.SpeakerService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class SpeakerActivity extends BaseActivity {

    Context context;

    RecyclerView questions_recyclerView;
    EditText question_editText;
    VectorMasterView postQuestionVectorMasterView;
    Spinner speaker_spinner;
    /**
     * Replaced as a whole by onResume_impl. The spinner listener reads this field rather than a
     * captured list, so a position indexes the list the spinner currently shows.
     */
    ArrayList<Speaker> speakers = new ArrayList<Speaker>();

    /**
     * Null until the user picks a speaker. populateQuestions and the send button both read it, and
     * the send button posts nothing while it is not valid.
     */
    String selectedSpeakerId = null;
    /**
     * Set true whenever a new adapter is installed, so that the selection callback the Spinner
     * fires for its initial position is ignored and only later picks change the speaker.
     */
    boolean isFirstSpinner = true;

    BroadcastReceiver speaker_broadcastReceiver;
    BroadcastReceiver question_broadcastReceiver;

    /**
     * Recreated on each send tap and kept here so the dialog buttons and onStop can reach it; null
     * until the first tap.
     */
    AlertUtils alertUtils = null;

    public SpeakerActivity() {
        super(29);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        // Questions are shown as a vertical list whose adapter is replaced on every
        // populateQuestions call.
        questions_recyclerView = (RecyclerView) findViewById(R.id.questions_recyclerView);
        LinearLayoutManager questions_llm = new LinearLayoutManager(context);
        questions_llm.setOrientation(LinearLayoutManager.VERTICAL);
        questions_recyclerView.setLayoutManager(questions_llm);

        question_editText = (EditText) findViewById(R.id.newQuestion);
        speaker_spinner = (Spinner) findViewById(R.id.speaker);
        ArrayAdapter<Speaker> speakerArrayAdapter = new ArrayAdapter<Speaker>(context, android.R.layout.simple_spinner_item, speakers);
        speakerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speaker_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String newSpeakerId = null;

                if (speakers != null)
                    newSpeakerId = speakers.get(i).getSpeakerId();

                // A null or invalid id on either side counts as a change; only two valid, equal
                // ids count as the same speaker. For example, selected "s1" and picked "s1" gives
                // false and no reload, while picked "s2" gives true.
                boolean changedSpeaker = !(StringUtils.isValid(newSpeakerId) && StringUtils.isValid(selectedSpeakerId) && newSpeakerId.compareTo(selectedSpeakerId) == 0);
                // The first callback after an adapter swap is skipped even when it reports a
                // change. The flag is then cleared below whatever the outcome.
                if (!isFirstSpinner && changedSpeaker) {
                    selectedSpeakerId = newSpeakerId;
                    populateQuestions();
                }

                isFirstSpinner = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        postQuestionVectorMasterView = (VectorMasterView) findViewById(R.id.newQuestionSendButton);
        postQuestionVectorMasterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh helper is built for each tap; the field keeps it so the confirmation
                // buttons and onStop can dismiss its dialog.
                alertUtils = new AlertUtils(resources, false, context);
                boolean isQuestionValid = StringUtils.isValid(question_editText.getText().toString());
                boolean isSpeakerValid = StringUtils.isValid(selectedSpeakerId);

                String speakerName = "";
                if (isQuestionValid && isSpeakerValid) {
                    // The speaker's name comes from the DAO rather than from the spinner list. The
                    // lookup must return at least one match for selectedSpeakerId, since its first
                    // element is taken without a size check.
                    SpeakerDAO speakerDAO = new SpeakerDAO(context, HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
                    ArrayList<Speaker> speakers = speakerDAO.getSpeakers(selectedSpeakerId, false);
                    Speaker speaker = speakers.get(0);
                    speakerName = speaker.getSpeakerName();
                }
                // The SPEAKER_NAME placeholder in the string resource is replaced. When validation
                // fails the name stays empty, but no dialog is shown in that case.
                String questionMsg = getString(R.string.speakerQuestion_message).replace("SPEAKER_NAME", speakerName);
                // With an empty question or no selected speaker the tap does nothing and shows no
                // message.
                if (isQuestionValid && isSpeakerValid) {
                    alertUtils.getAlertDialog(getString(R.string.speakerQuestion_title),
                            questionMsg,
                            "Yes",
                            "No",
                            true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The question text is read when Yes is tapped, not when the
                                    // send button was, so edits made while the dialog was open are
                                    // what gets sent.
                                    Intent questionIntent = new Intent(context, SpeakerService.class);
                                    questionIntent.putExtra("actionId", SpeakerService.ACTION_ASKQUESTION);
                                    questionIntent.putExtra("question", question_editText.getText().toString());
                                    questionIntent.putExtra("speakerId", selectedSpeakerId);
                                    SpeakerService.enqueueWork(context, SpeakerService.class, Constants.SERVICE_SPEAKER, questionIntent);
                                    alertUtils.dismissAlertDialog();
                                    question_editText.setText("");
                                    // Hides the keyboard using the window token of the tapped
                                    // dialog button.
                                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }
                    ).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speakers);

        // context must be set before bindViews, which passes it to the layout manager and adapter
        // constructors.
        context = this;
        bindViews();
        isCustomLook();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResume_impl();
    }

    @Override
    public void onResume_impl() {
        // Each reload reads the current event id again, so a changed event in shared preferences
        // is picked up on the next resume or speaker broadcast.
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        SpeakerDAO speakerDAO = new SpeakerDAO(context, currentEventId);
        speakers = speakerDAO.getSpeakers(null, true);

        // Reset before setAdapter so that the initial selection callback for the new adapter is
        // ignored. selectedSpeakerId is kept, so the questions loaded next are for the previous
        // selection.
        isFirstSpinner = true;
        ArrayAdapter<Speaker> speakerArrayAdapter = new ArrayAdapter<Speaker>(context, android.R.layout.simple_spinner_item, speakers);
        speakerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speaker_spinner.setAdapter(speakerArrayAdapter);

        populateQuestions();
    }

    /**
     * Builds a new SpeakersAdapter from getQuestions for selectedSpeakerId on each call and swaps
     * it in. With no speaker selected, the id passed is null.
     */
    public void populateQuestions() {
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        SpeakerDAO speakerDAO = new SpeakerDAO(context, currentEventId);
        SpeakersAdapter speakersAdapter = new SpeakersAdapter(speakerDAO.getQuestions(selectedSpeakerId, null), selectedSpeakerId, isCustomLook, resources, context);

        questions_recyclerView.setAdapter(speakersAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A speaker refresh reruns onResume_impl, which rebuilds both the spinner and the
        // questions list. The question refresh receiver below rebuilds only the questions.
        speaker_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResume_impl();
            }
        };
        // Receivers are created and registered on each onStart and unregistered in onStop, so
        // refreshes arrive only while the activity is started.
        LocalBroadcastManager.getInstance(context).registerReceiver(speaker_broadcastReceiver, new IntentFilter(SpeakerService.speakerRefresh_intentBroadcastName));

        question_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                populateQuestions();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(question_broadcastReceiver, new IntentFilter(SpeakerService.questionRefresh_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(speaker_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(question_broadcastReceiver);
        // alertUtils is null when the send button was never tapped.
        if (alertUtils != null) {
            alertUtils.dismissAlertDialog();
        }
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }


    @Override
    public void isCustomLook() {
        super.isCustomLook();
        if (isCustomLook) {
            updateLook();
        }
    }
}
