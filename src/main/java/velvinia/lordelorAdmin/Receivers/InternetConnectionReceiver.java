/*
 * A broadcast receiver that checks internet connectivity through NetworkUtils each time it fires.
 * When the device is online it enqueues an UnsentService send job. It also enqueues a
 * MultimediaService thumbnail and database update job, but only when the stored admin status is 1.
 * changeActiveState switches this receiver's manifest component on or off, which decides whether
 * the system delivers broadcasts to it at all. The class holds no state and parcels as nothing, so
 * fresh instances can ride inside job intents under "internetConnectionReceiver".
 */
package velvinia.lordelorAdmin.Receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;
import velvinia.lordelorAdmin.lib.Services.UnsentService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class InternetConnectionReceiver extends BroadcastReceiver implements InternetConnectionReceiverInterface, Parcelable {

    public InternetConnectionReceiver() {
    }

    @Override
    public void changeActiveState(boolean state, Context context) {

        // The component names this class in the caller's package. A disabled setting stops
        // broadcast delivery until it is enabled again. DONT_KILL_APP keeps the running process
        // alive while the setting changes.
        ComponentName component = new ComponentName(context, InternetConnectionReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        if(state) {
            packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Connectivity is read once and reused by both branches, so both jobs see the same answer
        // for this broadcast.
        boolean isInternetAvailable = NetworkUtils.isConnectedToInternet(context);

        //Process unsent items once connected
        if(isInternetAvailable) {
            Intent serviceIntent = new Intent(context, UnsentService.class);

            serviceIntent.putExtra("actionId", UnsentService.ACTION_SEND);
            // A new, empty instance is parceled in; since it carries no fields, only its type
            // reaches the service.
            serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            UnsentService.enqueueWork(context, UnsentService.class, Constants.SERVICE_UNSENT, serviceIntent);

        }



        //Fetch multimedia (admins only)
        if(isInternetAvailable && Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AdminStatus", context)) == 1){
            //Download multimedia in the background
            Intent serviceIntent = new Intent(context, MultimediaService.class);
            // This branch runs only when the admin status preference parses to 1. Integer.parseInt
            // throws for a non-numeric value, which ends onReceive after the unsent job has
            // already been enqueued.
            serviceIntent.putExtra("actionId", MultimediaService.ACTION_UPDATEDB_DOWNLOADTHUMBNAILS);
            // Only the notification id survives parceling, so whoever unparcels it must call
            // initialize with a Context before showing anything.
            serviceIntent.putExtra("notificationUtils", new NotificationUtils(NotificationUtils.newMultimediaUploaded_notificationId));
            serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());

            MultimediaService.enqueueWork(context, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, serviceIntent);
        }

    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    protected InternetConnectionReceiver(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Rebuilds stateless instances from the empty parcels written above.
     */
    public static final Creator<InternetConnectionReceiver> CREATOR = new Creator<InternetConnectionReceiver>() {
        @Override
        public InternetConnectionReceiver createFromParcel(Parcel in) {
            return new InternetConnectionReceiver(in);
        }

        @Override
        public InternetConnectionReceiver[] newArray(int size) {
            return new InternetConnectionReceiver[size];
        }
    };
}
