/*
 * Runs queued token uploads off the main thread. onHandleWork reads the action id from the intent
 * and, for ACTION_UPDATESERVER, calls updateServer, which reads the stored FCM id, posts it to the
 * update URL and clears the stored copy once the server reports success. The preferences entry
 * thus acts as a pending flag shared with FCMIDService.
 */
package velvinia.lordelorAdmin.lib.Services.FCM;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.Constants;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

public class FCMServerService extends JobIntentService {

    public static final int ACTION_UPDATESERVER = 1;

    Context context;
    InternetConnectionReceiverInterface internetConnectionReceiver;

    public FCMServerService() {
        context = this;
    }

    public void updateServer() {
        HashMap<String, String> httpPostHash = new HashMap<String, String>();
        String fcmId = HelperUtils.getSharedPreferencesString(Constants.SHARED_PREF_FILENAME_PERMANENT, Constants.FCM_ID, context);
        // A missing id means nothing is pending: either no token was saved or it was already
        // uploaded and cleared.
        if (!StringUtils.isValid(fcmId)) {
            return;
        }

        String secondaryUserId = HelperUtils.getSharedPreferencesString(Constants.SHARED_PREF_FILENAME_PERMANENT, Constants.USER_SECONDARYUSERID, context);
        // The secondary user id is not sent. The upload waits until one has been stored, and the
        // token stays saved for a later attempt.
        if (!StringUtils.isValid(secondaryUserId)) {
            return;
        }

        httpPostHash.put("fcmId", fcmId);
        boolean storeInBackground = false;
        NetworkUtils networkUtils = new NetworkUtils(context, httpPostHash, storeInBackground, new Urls(Urls.URL_LOGIN_UPDATEGCM, context).getUrl(), 11, false, internetConnectionReceiver, true);
        String response = networkUtils.getResponse();
        Response responseFuture = new Response(response, context);
        if (responseFuture.isSuccess()) {
            // Because the id is cleared only on success, a token that failed to upload stays in
            // place to be sent on a later run.
            HelperUtils.setSharedPreferencesString(Constants.SHARED_PREF_FILENAME_PERMANENT, Constants.FCM_ID, null, context);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The default 0 matches no action, so an intent without actionId does nothing.
        int actionId = intent.getIntExtra("actionId", 0);
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");

        if (actionId == ACTION_UPDATESERVER) {
            updateServer();
        }
    }
}
