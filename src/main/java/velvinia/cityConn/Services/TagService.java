/*
 * Stores tags for an event: an intent with actionId ACTION_UPDATE passes its "eventId" and "tags"
 * extras to EventsDAO.updateEventTags.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.DAO.EventsDAO;

public class TagService
        extends JobIntentService
{
    public static final int ACTION_UPDATE = 1;

    Context context = this;

    @Override
    protected void onHandleWork(Intent intent) {
        switch (intent.getIntExtra("actionId", 0)) {
            case ACTION_UPDATE:
                updateEventTags(intent.getStringExtra("eventId"), intent.getStringExtra("tags"));
                break;
        }
    }

    public void updateEventTags(String tripId, String tags)
    {
        // Null or empty tags are ignored, so this method never calls the DAO with empty tags.
        if (tags != null && tags.length() > 0)
            new EventsDAO(context)
                .updateEventTags(tripId, tags);
    }
}
