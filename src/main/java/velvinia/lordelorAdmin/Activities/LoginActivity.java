/*
 * Signs the admin in with Google, then moves on to the event screens. Tapping the login button
 * launches the Google sign-in intent. onActivityResult hands the returned task to
 * handleSignInResult, which stores the account details in shared preferences and queues
 * LoginService with the ID token and email. LoginService's local broadcast calls
 * passOnControlToNextPage, but only while the broadcast receiver is registered between onStart and
 * onStop. onResume skips all of this when both stored user IDs are already valid.
 * passOnControlToNextPage opens EventActivity when a current event is stored, or EventsActivity
 * otherwise, and finishes this activity either way.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Services.LoginService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class LoginActivity extends BaseActivity{

    // Handle the SignIn operations/callbacks.
    private static final int RC_SIGN_IN = 0;

    // Declarations
    Context context;

    /**
     * Dimmed when a sign-in starts, either from a tap or from the automatic skip in onResume.
     */
    Button loginButton;

    TextView loginText;

    /**
     * Built at the end of onCreate with email and ID token requested; the ID token is later
     * forwarded to LoginService.
     */
    GoogleSignInClient googleSignInClient;

    /* Broadcasts */
    BroadcastReceiver userLogin_broadcastReceiver;

    public LoginActivity() {
        super(13);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the click listener, the broadcast receiver and the preference helpers
        // can use this activity as their Context.
        context = this;
        setContentView(R.layout.admin_login);

        // Initialization
        loginText=findViewById(R.id.loginText);
        loginButton=findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lowered alpha shows that sign-in is in progress while the Google account
                // chooser is open.
                loginButton.setActivated(false);
                loginButton.setAlpha(0.4f);
                // googleSignInClient is assigned later in onCreate, but a click can only arrive
                // after onCreate returns, so it is set by then; the result comes back to
                // onActivityResult tagged with RC_SIGN_IN.
                Intent signInIntent=googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent,RC_SIGN_IN);
            }
        });

        // Configure sign-in for requesting the user's ID, email address, and basic profile. ID and basic profile are
        // included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().
                        requestIdToken(getString(R.string.requestIdToken)).build();

        // Build a GoogleSignInClient with the options specified.
        googleSignInClient=GoogleSignIn.getClient(context,gso);
    }

    @Override
    public void onStart() {
        super.onStart();

        /* User Login */
        userLogin_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data)
            {
                passOnControlToNextPage();
            }
        };
        // A new receiver is created on each onStart and removed in onStop, so LoginService's login
        // broadcast only redirects while this screen is visible.
        LocalBroadcastManager.getInstance(context).registerReceiver(userLogin_broadcastReceiver,new IntentFilter(LoginService.userLogin_intentBroadcastName));
    }
    @Override
    public void onStop() {
        super.onStop();

        /* User Login */
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userLogin_broadcastReceiver);
    }

    // Automatically sign-in, only when previously signed in.
    @Override
    public void onResume(){

        super.onResume();

        /* Skip login, when previously signed-in. */
        String primaryUserId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_PrimaryUserId",context);
        // Both IDs must be valid to skip login; this class writes only the primary ID, so the
        // secondary one has to be stored by other code before this shortcut applies.
        String secondaryUserId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_SecondaryUserId",context);

        // Validation for previous successful login
        if(StringUtils.isValid(primaryUserId) && StringUtils.isValid(secondaryUserId))
        {
            // Disable the login button while moving on.
            loginButton.setActivated(false);
            loginButton.setAlpha(0.4f);

            // onResume runs on every return to the screen, so a stored login sends the user
            // straight on without waiting for the sign-in button.
            passOnControlToNextPage();
        }
    }

     @Override
     public void onActivityResult(int requestCode,int resultCode,Intent data) {

         super.onActivityResult(requestCode,resultCode,data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...)
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Only results for RC_SIGN_IN are handled; other request codes go to the superclass
            // alone.
            handleSignInResult(task);
        }
    }

    public void handleSignInResult(Task<GoogleSignInAccount> signInTask){

        try {
            // getResult rethrows a failed sign-in as ApiException, so none of the preference
            // writes or the LoginService request below happen on failure.
            GoogleSignInAccount gsiAccount = signInTask.getResult(ApiException.class);

            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_PrimaryUserId",gsiAccount.getId(),context);
            // The ID token and a date string from TimeUtils are joined with the ' ;;; ' separator
            // into one stored value, so any reader must split on it to get the token back.
            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_AccessToken",gsiAccount.getIdToken() + " ;;; " + TimeUtils.getDate_str(null,false),context);

            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_UserName",gsiAccount.getDisplayName(),context);
            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_UserEmailId",gsiAccount.getEmail(),context);

            // LoginService receives actionId 0 with the ID token and email; this activity learns
            // the outcome only through the userLogin broadcast registered in onStart, which calls
            // passOnControlToNextPage.
            LoginService.enqueueWork(context,LoginService.class,Constants.SERVICE_LOGIN,
                    new Intent(context,LoginService.class)
                            .putExtra("actionId",0)
                            .putExtra("tokenId",gsiAccount.getIdToken())
                            .putExtra("emailId",gsiAccount.getEmail())
                            .putExtra("internetConnectionReceiver",new InternetConnectionReceiver())
            );
            }
        catch(ApiException apiException) {
            // Google Sign In error occurred, report it.
            ErrorService.reportError("ApiException",apiException.getStackTrace(),"LoginActivity :: handleSignInResult()",context);
        }
    }

    public void passOnControlToNextPage()
    {
        // A valid stored current event sends the admin straight to that event's screen; otherwise
        // the list of events opens.
        if(StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context))) {
            startActivity(new Intent(context, EventActivity.class));
        }
        else{
            startActivity(new Intent(context, EventsActivity.class));
        }
        // Finishing removes the login screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
}
