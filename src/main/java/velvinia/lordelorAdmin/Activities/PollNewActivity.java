/*
 * Builds a new poll for the current event and submits it through PollService. It reuses the poll
 * layout in edit mode, hiding the question label and showing the question field and the add and
 * submit buttons. Each tap on the add button inflates one more option row into the radio group and
 * keeps its text field in optionValues. Submitting asks for confirmation, joins the option texts
 * with ' ;;; ' and queues PollService with actionId 2. The activity closes only when the newPoll
 * broadcast arrives while it is between onStart and onStop.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Services.PollService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class PollNewActivity extends BaseActivity {

    // Declarations
    Context context;
    EditText pollQuery_editText;
    RadioGroup pollOptions_radioGroup;
    Button newPollOption_button,submitPoll_button;
    /**
     * Count of option rows added so far; it numbers the rows from 1 and becomes each option
     * field's view ID.
     */
    int optionNum=0;
    /**
     * Option fields in the order they were added; submission reads them from here rather than by
     * view ID, because each field's ID is replaced when its row is added.
     */
    ArrayList<EditText> optionValues=new ArrayList<EditText>();

    /**
     * Null until the first submit tap, which is why onStop checks it before dismissing.
     */
    AlertUtils alertUtils=null;

    /* From Broadcasts */
    BroadcastReceiver newPoll_broadcastReceiver;

    public PollNewActivity() {
        super(18);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_poll);
        context=this;

        ((TextView)findViewById(R.id.pollQuery)).setVisibility(View.GONE);
        pollQuery_editText =findViewById(R.id.newPollQuery);
        pollQuery_editText.setVisibility(View.VISIBLE);

        pollOptions_radioGroup=findViewById(R.id.pollOptions_radioGroup);

        // Add new Option
        newPollOption_button=findViewById(R.id.newPollOption);
        newPollOption_button.setVisibility(View.VISIBLE);

        // Send the poll to the respective event
        submitPoll_button=findViewById(R.id.submitPoll);
        submitPoll_button.setVisibility(View.VISIBLE);
        submitPoll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Alert Utilities
                alertUtils=new AlertUtils(context);
                // The first listener runs on Yes and the second on No; each dismisses the dialog
                // itself.
                alertUtils.getAlertDialog("Create New Poll","Are you sure you want to create this poll?","Yes","No",
                        true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dummyView) {

                                String pollQuery=((EditText)findViewById(R.id.newPollQuery)).getText().toString(),pollOptions="";
                                for(int i=0;i<optionValues.size();i++)
                                {
                                    // Options are joined in order with ' ;;; ' between them; for
                                    // example Red, Blue and Green give 'Red ;;; Blue ;;; Green',
                                    // and no options give an empty string.
                                    pollOptions+=(i>0?" ;;; ":"")+optionValues.get(i).getText().toString();
                                }

                                // actionId 2 is sent with the question and joined options;
                                // PollService's later newPoll broadcast is what closes this
                                // screen.
                                PollService.enqueueWork(context,
                                        PollService.class,
                                        Constants.SERVICE_POLLS,
                                        new Intent(context, PollService.class)
                                                .putExtra("actionId",2)
                                                .putExtra("pollQuery",pollQuery)
                                                .putExtra("pollOptions",pollOptions)
                                                .putExtra("internetConnectionReceiver", new InternetConnectionReceiver())
                                );
                                // Dismissing the dialog does not close the activity; that waits
                                // for the newPoll broadcast.
                                alertUtils.dismissAlertDialog();
                            }
                        },new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
            }
        });
        newPollOption_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create new Poll Options on requesting
                View pollOptionLayout=LayoutInflater.from(context).inflate(R.layout.admin_poll_option,(ViewGroup)findViewById(android.R.id.content),false);
                ((RadioButton)pollOptionLayout.findViewById(R.id.pollOption)).setText("#" + ++optionNum);
                // The text field is looked up by R.id.pollResponses only before setId below, since
                // after that call the lookup no longer finds it.
                pollOptionLayout.findViewById(R.id.pollResponses).setEnabled(true);
                ((EditText)pollOptionLayout.findViewById(R.id.pollResponses)).setHint("Option #" + optionNum);
                optionValues.add(((EditText)pollOptionLayout.findViewById(R.id.pollResponses)));
                // Gives each option field a distinct ID of 1, 2, 3 and so on, which is why
                // optionValues keeps the references.
                pollOptionLayout.findViewById(R.id.pollResponses).setId(optionNum);

                pollOptions_radioGroup.addView(pollOptionLayout);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Once the new poll is successfully added.
        newPoll_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Once the newPoll broadcast arrives this screen closes, returning to the screen
                // that opened it.
                finish();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(newPoll_broadcastReceiver,new IntentFilter("velvinia.LordeLorAdmin.broadcastIntent.newPoll"));

    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(newPoll_broadcastReceiver);
        // alertUtils is set only after a submit tap; dismissing here closes a confirmation dialog
        // still open when the screen stops.
        if(alertUtils!=null){
            alertUtils.dismissAlertDialog();
        }
    }
}
