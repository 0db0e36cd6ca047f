/*
 * Signs the admin in on a job thread by posting an access token and email id to the login URL.
 * When the reply carries "secondaryUserId", that id is saved to shared preferences and
 * userLogin_intentBroadcastName is broadcast; a failed request or a JSON error is reported through
 * ErrorService with no broadcast. Only LOGIN_APP is handled.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends JobIntentService {

    Context context;

    InternetConnectionReceiverInterface internetConnectionReceiver;

    public static String userLogin_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.UserLogin";

    /**
     * onHandleWork defaults "actionId" to -1, so this case runs only when the extra is set to 0
     * explicitly.
     */
    public static final int LOGIN_APP = 0;

    public LoginService()
    {
        this.context = this;
    }

    public void loginToApp(String tokenId, String emailId)
    {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("accessToken", tokenId);
        params.put("userEmailId", emailId);

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_LOGIN_SIGNUP, context).getUrl(), 0, false, internetConnectionReceiver, false);
        Response response = new Response(networkUtils.getResponse(), context);

        try
        {
        // A success with an empty body falls to the else branch and is reported as a network
        // error.
        if (response.isSuccess() && (response.getResponse_jsonStr() != null && response.getResponse_jsonStr().length() > 0 ))
        {

            JSONObject responseObject = new JSONObject(response.getResponse_jsonStr());

            String secondaryUserId = null;
            // A reply without this key stores nothing and sends no broadcast.
            if (responseObject.has("secondaryUserId"))
            {
                secondaryUserId = responseObject.getString("secondaryUserId");
                // MessageService reads this key as the admin's own id to tell the admin's messages
                // apart from incoming ones.
                HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", secondaryUserId, context);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(userLogin_intentBroadcastName));
            }

        }
        else
        {
            ErrorService.reportError("NetworkResponseError", null, "LoginService :: loginToApp() - " + response.getStatusMsg(), context);
        }
        }
        catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "LoginService :: loginToApp()", context);
        }


    }

    @Override
    protected void onHandleWork(Intent intent) {

        int actionId = intent.getIntExtra("actionId", -1);
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");

        switch(actionId)
        {
            case LOGIN_APP : loginToApp(intent.getStringExtra("tokenId"), intent.getStringExtra("emailId"));
                             break;
        }

    }
}
