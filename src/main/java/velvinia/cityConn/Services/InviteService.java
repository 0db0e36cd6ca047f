/*
 * Handles one action: it stores a "true" flag and the event id in shared preferences, then shows
 * the invite notification for that event. The flag is stored as text via Boolean.toString, so
 * readers must compare strings.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

/**
 * Marks that the user is asked to invite others to an event and shows the invite notification;
 * InviteOthersActivity clears the mark.
 */
public class InviteService extends JobIntentService {

    Context context;
    public final static int ACTION_INVITEOTHERS = 1;

    public InviteService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        switch(workIntent.getIntExtra("actionId", 0)){
            case ACTION_INVITEOTHERS:
                inviteOthers(workIntent.getStringExtra("eventId"));
                break;
        }
    }

    public void inviteOthers(String eventId){
        // Preferences are written before the notification is shown, so the mark and event id exist
        // by the time the user can act on it.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_InviteOthers_Flag", Boolean.toString(true), context);
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_InviteOthers_EventId", eventId, context);
        new NotificationUtils(19, eventId, context).inviteOthersNotification();
    }
}
