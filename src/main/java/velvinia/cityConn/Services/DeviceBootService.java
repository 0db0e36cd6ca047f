/*
 * Resumes background work: it restarts the event saved as current if that event has not expired,
 * then enqueues ErrorService to send stored errors and enqueues SignOfLifeService.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

public class DeviceBootService extends JobIntentService {

    Context context;

    public DeviceBootService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {

        // restart the current event if it is still active
        String activeEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        // An empty stored id counts as no active event, so isEventExpired is not checked in that
        // case.
        boolean activeEventStarted = activeEvent.length() > 0 && !EventTimelineService.isEventExpired(context);
        if(activeEventStarted){
            HelperUtils.startNewEvent(activeEvent, context);
        }

        // enqueue the ErrorService which sends pending errors (if any) to server
        Intent errorIntent = new Intent(context, ErrorService.class);
        // Both services are enqueued whether or not an event was restarted.
        ErrorService.enqueueWork(context, ErrorService.class, Constants.SERVICE_ERROR, errorIntent);

        // enqueue the SignOfLifeService
        Intent signOfLifeIntent = new Intent(context, SignOfLifeService.class);
        SignOfLifeService.enqueueWork(context, SignOfLifeService.class, Constants.SERVICE_SIGNOFLIFE, signOfLifeIntent);

    }
}
