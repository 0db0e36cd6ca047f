/*
 * Handles a refreshed Firebase messaging token by saving it under Constants.FCM_ID in the
 * permanent preferences file, then queues FCMServerService to send it to the server in the
 * background.
 */
package velvinia.lordelorAdmin.lib.Services.FCM;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import velvinia.lordelorAdmin.lib.Utils.Constants;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

public class FCMIDService extends FirebaseInstanceIdService {

    Context context;

    @Override
    public void onTokenRefresh() {
        context = this;
        // getToken() may return null here; FCMServerService skips the upload when the stored id
        // fails StringUtils.isValid.
        HelperUtils.setSharedPreferencesString(Constants.SHARED_PREF_FILENAME_PERMANENT, Constants.FCM_ID, FirebaseInstanceId.getInstance().getToken(), context);
        Intent intent = new Intent(context, FCMServerService.class);
        intent.putExtra("actionId", FCMServerService.ACTION_UPDATESERVER);
        FCMServerService.enqueueWork(context, FCMServerService.class, Constants.SERVICE_FCM, intent);
    }
}
