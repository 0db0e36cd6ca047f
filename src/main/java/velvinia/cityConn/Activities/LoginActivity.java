/*
 * Drives Google sign-in and the sign-up on the server that follows it. The button, or the
 * silent-sign-in extra, calls signIn, which disables the button and launches the Google intent.
 * onActivityResult passes the returned task to handleSignInResult, which stores the account in
 * shared preferences and enqueues LoginService work. The receiver that lives between onStart and
 * onStop waits for LoginService's broadcast and reads the stored secondary id to tell success from
 * failure. onResume skips the screen when both ids are already stored, and passOnControlToNextPage
 * picks the next screen and finishes this one.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.Profile.ProfileEditActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.LoginService;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Constants;

/**
 * The app's entry. Google sign-in, then sign-up on the server through LoginService, then the
 * events list, or the profile editor when a deep link names an event. Opened with isSilentSignin,
 * it signs in again at once and returns to the screen that sent it.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 0;

    Context context;
    Button loginButton;
    GoogleSignInClient googleSignInClient;
    BroadcastReceiver userLogin_broadcastReceiver;
    /**
     * Read once from the launching intent; when true, onResume does not skip ahead and
     * passOnControlToNextPage only finishes.
     */
    boolean isSilentSignin;

    public LoginActivity() {
        super(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.login);
        isSilentSignin = getIntent().getBooleanExtra("isSilentSignin", false);

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(getString(R.string.requestIdToken)).build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);

        // Runs only on first creation, because a recreated activity (savedInstanceState not null)
        // would otherwise launch a second sign-in over the one already under way.
        if (isSilentSignin && savedInstanceState == null)
            signIn();
    }

    @Override
    public void onStart() {
        super.onStart();

        // LoginService broadcasts after every sign-up attempt; the stored id tells the outcome.
        userLogin_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // A stored secondary user id means the sign-up succeeded; without one, the button
                // is re-enabled and restored to full opacity so the user can retry.
                if (StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context))) {
                    passOnControlToNextPage();
                } else {
                    HelperUtils.showToastMessage(context, "Sign in failed! Please try again.", Toast.LENGTH_LONG);
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(userLogin_broadcastReceiver, new IntentFilter(LoginService.userLogin_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the receiver only hears broadcasts while the
        // activity is started.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userLogin_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A user already signed up skips the screen, unless a new token is asked for.
        if (!isSilentSignin && loginButton.isEnabled()
                && StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PrimaryUserId", context))
                && StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context))) {
            // Reached only when not silent, both ids are valid and the button is enabled; a
            // disabled button means a sign-in is under way, so the screen is not skipped in the
            // middle of it.
            passOnControlToNextPage();
        }
    }

    public void signIn() {
        // Disabling and dimming the button blocks a second tap until a failure re-enables it, and
        // keeps onResume from skipping the screen meanwhile.
        loginButton.setEnabled(false);
        loginButton.setAlpha(0.4f);
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent wraps the outcome in a Task; a failure only surfaces
            // when getResult is called in handleSignInResult.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * Stores the account and hands its token to LoginService; the screen moves on when the
     * service broadcasts.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> signInTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which jumps to
            // the catch below before anything is stored.
            GoogleSignInAccount account = signInTask.getResult(ApiException.class);

            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PrimaryUserId", account.getId(), context);
            // The id token is stored with a date string from TimeUtils appended, giving "<idToken>
            // ;;; <date>".
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", account.getIdToken() + " ;;; " + TimeUtils.getDate_str(null, false), context);
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", account.getDisplayName(), context);
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EmailId", account.getEmail(), context);

            // The service gets action 2 with the id token, email and name; its broadcast, not this
            // method, moves the screen on.
            Intent intent = new Intent(context, LoginService.class);
            intent.putExtra("actionId", 2);
            intent.putExtra("tokenId", account.getIdToken());
            intent.putExtra("emailId", account.getEmail());
            intent.putExtra("userName", account.getDisplayName());
            LoginService.enqueueWork(context, LoginService.class, Constants.SERVICE_LOGIN, intent);
        } catch (ApiException apiException) {
            ErrorService.reportError("ApiException", apiException.getStackTrace(), "LoginActivity :: handleSignInResult()", context);
            // On failure nothing is enqueued and the button is restored so the user can tap again.
            loginButton.setEnabled(true);
            loginButton.setAlpha(1.0f);
        }
    }

    /**
     * A silent sign-in returns to its sender. Otherwise an event named by a deep link opens
     * through the profile editor, which calls EventActivity back with it; else the events list
     * opens and checks whether the user administers an event.
     */
    public void passOnControlToNextPage() {
        if (!isSilentSignin) {
            // Pulls an event id out of the launch intent's data URL, if there is one.
            String deepLinkEventId = StringUtils.extractEventIdFromDeepLinkURL(getIntent().getDataString());
            Intent intent;
            // A deep-linked event and a profile that still needs filling both go through
            // ProfileEditActivity. For a deep link it is also given EventActivity and the
            // parameters to open afterwards, e.g. event id 42 gives "eventId=42".
            if (StringUtils.isValid(deepLinkEventId) || ProfileService.isProfileNeeded(context)) {
                intent = new Intent(context, ProfileEditActivity.class);
                if (StringUtils.isValid(deepLinkEventId)) {
                    intent.putExtra("callbackActivity", EventActivity.class.getName());
                    intent.putExtra("callbackActivityParams", "eventId=" + deepLinkEventId);
                }
            } else {
                intent = new Intent(context, EventsActivity.class);
                intent.putExtra("isCheckForEventAdmin", true);
            }
            startActivity(intent);
        }
        // finish runs in both branches and removes this screen; after a silent sign-in that
        // returns to the sender beneath it.
        finish();
    }
}
