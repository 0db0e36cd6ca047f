/*
 * Answers any broadcast it receives by queuing CheckinService work with actionId 3 under the
 * SERVICE_CHECKIN job id. The incoming intent is not read.
 */
package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Utils.Constants;

public class CheckinsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        //Start Checkin Service
        Intent checkinsIntent = new Intent(context, CheckinService.class);
        checkinsIntent.putExtra("actionId", 3);
        CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, checkinsIntent);

    }

}
