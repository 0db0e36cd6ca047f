/*
 * Resumes network work once the device is online. changeActiveState enables or disables this
 * receiver component through PackageManager, so broadcasts reach it only while it is enabled. When
 * NetworkUtils reports a connection, onReceive queues MultimediaService with actionId 2 and
 * UnsentService with ACTION_SEND. Nothing is queued while offline.
 */
package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Services.UnsentService;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.Constants;

public class InternetConnectionReceiver extends BroadcastReceiver {

    /* Switches the state of the BroadcastReceiver */
    public static void changeActiveState(boolean active, Context context)
    {
        ComponentName receiver = new ComponentName(context, InternetConnectionReceiver.class);
        PackageManager pm = context.getPackageManager();

        if (active)
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        else
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        return;
    }

    /*
    * @Uses : Accounts for Connectivity Changes, resuming pending image uploads and sending unsent messages
    * */

    @Override
    public void onReceive(Context context, Intent intent) {


            //If we are connected to Internet
            if (NetworkUtils.isConnectedToInternet(context)) {

                //Check (for specific conditions where) your services to resume
                //1. ImageLoad
                Intent multimediaIntent = new Intent(context, MultimediaService.class);
                multimediaIntent.putExtra("actionId", 2);
                MultimediaService.enqueueWork(context, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, multimediaIntent);

                //2. Unsent Messages Queue
                Intent unsentIntent = new Intent(context, UnsentService.class);
                unsentIntent.putExtra("actionId", UnsentService.ACTION_SEND);
                UnsentService.enqueueWork(context, UnsentService.class, Constants.SERVICE_UNSENT, unsentIntent);

            }

    }
}
