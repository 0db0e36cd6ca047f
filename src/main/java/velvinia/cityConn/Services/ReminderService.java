/*
 * Runs periodic upkeep chosen by the "actionId" extra. ACTION_SERVICES queues a sign-of-life job
 * when one is due, then queues a CheckinService job on every call.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import velvinia.cityConn.Utils.Constants;

public class ReminderService
        extends JobIntentService
{
    public static final int ACTION_SERVICES = 1;
    public static final int ACTION_NOTIFICATIONS = 2;

    Context context = this;

    @Override
    protected void onHandleWork(Intent intent) {
        int actionId = intent.getIntExtra("actionId", 0);

        switch (actionId) {
            case ACTION_SERVICES:
                reminderServices();
                break;
            case ACTION_NOTIFICATIONS:
                reminderNotifications();
                break;
        }

    }

    private void reminderServices()
    {
        // SignOfLifeService repeats this check itself, so if the due time changes between the two
        // checks, the queued job still skips sending.
        if (SignOfLifeService.isTimeToSendSignOfLife(context))
            SignOfLifeService.enqueueWork(
                    context, SignOfLifeService.class, Constants.SERVICE_SIGNOFLIFE, new Intent(context, SignOfLifeService.class)
            );

        //====== CHECKIN SERVICES
        Intent checkinIntent = new Intent(context, CheckinService.class);
        // The literal 3 selects a CheckinService action. Unlike the sign-of-life job, this one is
        // queued unconditionally.
        checkinIntent.putExtra("actionId", 3);
        CheckinService.enqueueWork(
                context, CheckinService.class, Constants.SERVICE_CHECKIN, checkinIntent
        );
    }

    private void reminderNotifications()
    {
    }
}
