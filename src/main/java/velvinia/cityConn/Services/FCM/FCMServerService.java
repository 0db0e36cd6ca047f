/*
 * Uploads the stored FCM registration ID to the server as a background JobIntentService job.
 * onNewToken stores the ID and queues ACTION_UPDATESERVER; onHandleWork then calls updateServer,
 * which reads it back and clears it on success.
 */
package velvinia.cityConn.Services.FCM;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

public class FCMServerService extends JobIntentService
{
    public static final int ACTION_UPDATESERVER = 1;
    Context context;

    public FCMServerService()
    {
        context = this;
    }

    public void updateServer()
    {
        HashMap<String, String> response = new HashMap<String, String>();
        String FCMRegInternet = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_FCMRegistrationID", context);

        // Nothing is sent unless both the stored ID and the stored secondary user ID pass
        // StringUtils.isValid.
        if(StringUtils.isValid(FCMRegInternet) && StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context)))
        {
            response.put("fcmId", FCMRegInternet);
            Response res = new Response(new NetworkUtils(context, response, false, Urls.getUrl(Urls.user_updateGCM), 10, false, true).getResponse(), context);
            if(res.isSuccess())
            {
                // A stored ID therefore means one not yet confirmed; after a failure it stays
                // stored for the next ACTION_UPDATESERVER job.
                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_FCMRegistrationID", null, context);
            }

        }
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // A missing actionId defaults to 0, which does nothing.
        int action = intent.getIntExtra("actionId", 0);
        if (action == ACTION_UPDATESERVER)
        {
            updateServer();
        }
    }
}
