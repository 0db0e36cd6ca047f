/*
 * Signs a user into one event with an email and password, then hands over to the event screen.
 * onCreate loads the event named by the eventId extra, fills the form, and wires the Return key
 * and the sign-in button; the button queues a LoginService job and disables itself. The result
 * comes back as a local broadcast, registered in onStart and removed in onStop.
 * EventsDAO.isUserAccess then decides between passControlToEvent and resetting the form.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.LoginService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

public class SigninActivity extends BaseActivity {
    public SigninActivity() { super(9); }

    EditText emailId_editText, password_editText;
    Button signin_button;
    TextView eventName_textView;

    BroadcastReceiver eventSignin_broadcastReceiver;
    Context context;

    /**
     * Event being signed into, taken from the launching intent; used by the login request, the
     * access check and passControlToEvent.
     */
    String eventId;

    @Override
    public void bindViews() {
        super.bindViews();

        // Let the window extend behind the system bars
        if (Build.VERSION.SDK_INT >= 19) {
            // Lets the layout draw under the system bars with a translucent navigation bar, on API
            // 19 and later only.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        emailId_editText = (EditText) findViewById(R.id.eventEmailId);
        password_editText = (EditText) findViewById(R.id.eventPassword);
        eventName_textView = (TextView) findViewById(R.id.signin_eventName);
        signin_button = (Button) findViewById(R.id.signinButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_holder);
        context = this;

        bindViews();

        eventId = getIntent().getStringExtra("eventId");

        EventsDAO eventsDAO = new EventsDAO(context);
        // The event is looked up in the local database; its name labels the form.
        Event event = eventsDAO.getEvent(eventId);

        eventName_textView.setText(event.getName());
        // Access level 1 locks the email field to the stored address and opens the keyboard on the
        // password field.
        if(event.getAccessLevel() == 1) {
            emailId_editText.setText(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_EmailId", context));
            emailId_editText.setEnabled(false);
            emailId_editText.setAlpha(0.6f);

            password_editText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        emailId_editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                //Move to the password field when return pressed
                if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    password_editText.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        password_editText.addTextChangedListener(new TextWatcher() {   //Password editText
            public void afterTextChanged(Editable s) {
                //Sign in when return pressed
                if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    signin_button.performClick();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        signin_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String emailId = emailId_editText.getText().toString();
                String password = password_editText.getText().toString();

                // The button stays disabled until the broadcast arrives, so repeated taps don't
                // queue more logins.
                signin_button.setText("Logging In...");
                signin_button.setEnabled(false);

                Intent newIntent = new Intent(context, LoginService.class);
                newIntent.putExtra("eventEmailId", emailId);
                newIntent.putExtra("eventPassword", password);
                newIntent.putExtra("eventId", eventId);
                // actionId is fixed at 1 here; together with the credentials and eventId, these
                // are the extras sent to LoginService.
                newIntent.putExtra("actionId", 1);

                LoginService.enqueueWork(context, LoginService.class, Constants.SERVICE_LOGIN, newIntent);
            }
        });

        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        eventSignin_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries no result itself; success is read back from EventsDAO for
                // this eventId. The context used here is the receiver's parameter, not the field.
                EventsDAO eventsDAO = new EventsDAO(context);
                boolean isUserAccess = eventsDAO.isUserAccess(eventId);

                if(isUserAccess) {
                    passControlToEvent();
                }
                else {
                    HelperUtils.showToastMessage(context, "Credentials Mismatch!", Toast.LENGTH_LONG);

                    // A failure restores the button and clears only the password.
                    signin_button.setText("Log In");
                    signin_button.setEnabled(true);
                    password_editText.setText("");
                }
            }
        };

        // Registered only between onStart and onStop, so a login result broadcast while the
        // activity is stopped is not received.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventSignin_broadcastReceiver, new IntentFilter(LoginService.eventSignin_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventSignin_broadcastReceiver);
    }

    public void passControlToEvent() {
        // Runs cleanCurrentEvent first, then records eventId as the current event in shared
        // preferences.
        HelperUtils.cleanCurrentEvent(context);

        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", eventId, context);

        // startNewEvent runs on a background thread and is not awaited; EventActivity starts right
        // away.
        HelperUtils.performOnBackgroundThread(new Runnable() {
            public void run() {
                HelperUtils.startNewEvent(eventId, context);
            }
        }, context);

        Intent newIntent = new Intent(context, EventActivity.class);
        context.startActivity(newIntent);

        // Finishing removes the sign-in screen from the back stack.
        SigninActivity.this.finish();
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }
    @Override
    public void isCustomLook() {
        super.isCustomLook();
        // isCustomLook here is the inherited flag read after the super call; the look is applied
        // only when it is true.
        if(isCustomLook) {
            updateLook();
        }
    }
}
