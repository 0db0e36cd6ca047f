/*
 * Runs two background jobs that arrive through JobIntentService. onHandleWork reads the "actionId"
 * extra and sends the job to event sign-in or to app sign-up. Each of these posts form parameters
 * through NetworkUtils and wraps the body in a Response. It then records the outcome locally: the
 * event access flag in EventsDAO, or the token and secondary user id in the
 * LordeLor_PREF_DATA_PERM preferences. Last, it fires a local broadcast with no payload, so a
 * screen must read that stored state once the broadcast arrives.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user up with the server, and signs in to protected events. Each action broadcasts
 * when done, whatever the outcome; listeners read the stored result.
 */
public class LoginService extends JobIntentService {

    /**
     * Set to the service itself by the constructor; every preference, DAO, network and broadcast
     * call below goes through it.
     */
    Context context;
    /**
     * Matched against the "actionId" extra. An intent without that extra reads as 0, matches no
     * case, and the job does nothing.
     */
    public final static int ACTION_EVENTSIGNIN = 1;
    public final static int ACTION_APPSIGNUP = 2;

    /**
     * Action names of the local broadcasts sent when eventSignin and signup finish.
     */
    public static String eventSignin_intentBroadcastName = "velvinia.cityConn.broadcastIntent.EventSignin";
    public static String userLogin_intentBroadcastName = "velvinia.cityConn.broadcastIntent.UserLogin";

    public LoginService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        switch(workIntent.getIntExtra("actionId", 0)){
            case ACTION_EVENTSIGNIN:
                // Missing extras arrive as null. NetworkUtils turns null parameter values into ""
                // before sending.
                eventSignin(workIntent.getStringExtra("eventId"), workIntent.getStringExtra("eventEmailId"), workIntent.getStringExtra("eventPassword"));
                break;
            case ACTION_APPSIGNUP:
                signup(workIntent.getStringExtra("tokenId"), workIntent.getStringExtra("emailId"), workIntent.getStringExtra("userName"));
                break;
        }
    }

    /**
     * Access is stored only when the server accepts the credentials.
     */
    public void eventSignin(String eventId, String emailId, String password){
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("eventEmailId", emailId);
        params.put("eventPassword", password);
        // false selects a form POST. The final true makes NetworkUtils add the stored access token
        // and loggingSecondaryUserId to the event credentials.
        Response response = new Response(new NetworkUtils(context, params, false, Urls.getUrl(Urls.event_isAccessSecondary), UnsentService.TYPE_NOACTION, false, true).getResponse(), context);
        if(response.isSuccess())
            new EventsDAO(context).updateEventUserAccess(eventId, true);
        // Sent whether or not access was granted; a listener tells the cases apart by checking the
        // stored access flag.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(eventSignin_intentBroadcastName));
    }

    /**
     * Stores the secondary user id the server gives for this email, and the server's own access
     * token when it sends one.
     */
    public void signup(String tokenId, String emailId, String userName){
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", tokenId);
        params.put("userEmailId", emailId);
        if(userName != null)
            params.put("userName", userName);
        // toPostWithToken is false here. With true, NetworkUtils would overwrite the "accessToken"
        // parameter, the tokenId from the intent, with the stored token.
        Response response = new Response(new NetworkUtils(context, params, false, Urls.getUrl(Urls.user_signup), UnsentService.TYPE_NOACTION, false, false).getResponse(), context);
        try {
            // A successful status with an empty body is reported as a network error, the same as a
            // failed call.
            if(response.isSuccess() && StringUtils.isValid(response.getResponse_jsonStr())){
                JSONObject responseObject = new JSONObject(response.getResponse_jsonStr());
                // The token is stored as "<token> ;;; <date>". NetworkUtils and setAdminParams
                // split on " ;;; " and use only the first part.
                if(responseObject.has("accessToken"))
                    HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", responseObject.getString("accessToken") + " ;;; " + TimeUtils.getDate_str(null, false), context);
                if(responseObject.has("secondaryUserId"))
                    HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", responseObject.getString("secondaryUserId"), context);
            }
            else
                ErrorService.reportError("NetworkResponseError", null, "LoginService :: signup() - " + response.getStatusMsg(), context);
        } catch(JSONException e){
            // A malformed body is reported, and the broadcast below still goes out.
            ErrorService.reportError("JSONException", e.getStackTrace(), "LoginService :: signup()", context);
        }
        // Reached after every outcome, including the JSONException path, so listeners are never
        // left waiting.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(userLogin_intentBroadcastName));
    }
}
