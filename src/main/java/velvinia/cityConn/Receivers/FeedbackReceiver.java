/*
 * On any broadcast, queues ItineraryService work with actionId 2 under the SERVICE_ITINERARY job
 * id. The incoming intent is left unread, and the receiver does no other work itself.
 */
package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Services.ItineraryService;
import velvinia.cityConn.Utils.Constants;

public class FeedbackReceiver extends BroadcastReceiver {
    public FeedbackReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //Start Itinerary Service for rating activities
        Intent feedbackIntent = new Intent(context, ItineraryService.class);
        feedbackIntent.putExtra("actionId", 2);
        ItineraryService.enqueueWork(context, ItineraryService.class, Constants.SERVICE_ITINERARY, feedbackIntent);

    }
}
