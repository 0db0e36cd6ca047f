/*
 * Handles gift reminders for an event's wishlist. setGiftingReminder schedules alarms a number of
 * days before the wishlist's linked itinerary session starts, each carrying the event id and
 * message as extras. It records which day offsets it has scheduled and saves them through GiftDAO.
 * onReceive reads those two extra keys and shows a gift notification only when both are valid.
 */
package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.Utils.CustomAlarmManager;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;

import java.util.Calendar;
import java.util.HashMap;

public class GiftingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String eventId = intent.getStringExtra("eventId");
        String notificationMessage = intent.getStringExtra("notificationMessage");

        if(StringUtils.isValid(eventId) && StringUtils.isValid(notificationMessage))
            (new NotificationUtils(14, eventId, context)).giftNotification(notificationMessage);

        return;
    }

    /**
     * Schedules reminder alarms for the wishlist's pending notification intervals
     * */
    public static void setGiftingReminder(String eventId, Context context)
    {
        Wishlist wishlist = new GiftDAO(eventId, context).getWishlist(false);

        HashMap<String, String> extras = new HashMap<>();

        // False when no wishlist is stored or the itinerary holds no sessions for the wishlist's
        // interval session id.
        boolean sessionExists = wishlist != null && (new ItineraryDAO(eventId, context).getSessionsInItinerary(wishlist.getNotificationIntervalSessionId())) != null && (new ItineraryDAO(eventId, context).getSessionsInItinerary(wishlist.getNotificationIntervalSessionId()).get(0)!= null);

        // Reminders are set only while the wishlist has items and no gift list exists yet for the
        // event.
        if((wishlist != null) && (wishlist.getWishlistItems() != null) && sessionExists && (new GiftDAO(eventId, context).getGiftlist() == null) ) {

            //retrieve the event to get start date
            Itinerary eventActivity = (new ItineraryDAO(eventId, context)).getSessionsInItinerary(wishlist.getNotificationIntervalSessionId()).get(0).get(0);
            Calendar eventCalendar = TimeUtils.getCalendar(eventActivity.getSessionDate(), eventActivity.getStartTime(), false);

            String[] notificationIntervals;
            if (StringUtils.isValid(wishlist.getNotificationInterval())) {
                // Holds whole day counts separated by a comma and a space. An entry that is not a
                // number makes parseInt throw.
                notificationIntervals = (wishlist.getNotificationInterval().split(", "));
            }
            else
                notificationIntervals = null;

            //interval names are (days)
            //iterate through them, to set reminders
            for (int cnt = 0; notificationIntervals != null && cnt < notificationIntervals.length; ++cnt)
            {
                int days = Integer.parseInt(notificationIntervals[cnt]);

                //check if the interval has not yet finished and has not yet started
                Calendar now = TimeUtils.getCalendar(false);
                now.add(Calendar.DAY_OF_MONTH, days);

                // Skips offsets whose reminder time has already passed and offsets already
                // recorded as done, so a repeat call does not schedule them twice. Example: with
                // the event 10 days away and intervals "7, 14", 7 passes, but 14 fails because now
                // plus 14 days falls after the event.
                if (now.before(eventCalendar) && !wishlist.isNotificationIntervalDone(days)) {
                    //timestamps
                    Calendar alarmCalendar = (Calendar) eventCalendar.clone();
                    alarmCalendar.add(Calendar.DAY_OF_MONTH, -1 * days);

                    //set alarm with 'days' prior
                    long timeToAlarm = (alarmCalendar.getTimeInMillis() - TimeUtils.getCalendar(false).getTimeInMillis()) / 1000;

                    //Set reminder alarm
                    extras.put("eventId", eventId);
                    extras.put("notificationMessage", wishlist.getNotificationMessage());
                    (new CustomAlarmManager(CustomAlarmManager.ALARMID_GIFTING, extras, context)).setAlarm(timeToAlarm, false);

                    // Marks the offset only on the in-memory wishlist; the updateIntervalDone call
                    // after the loop is what saves it.
                    wishlist.addNotificationIntervalDone(days);
                }
            }

            //now update changes (notification intervals done) to DB
            (new GiftDAO(eventId, context)).updateIntervalDone(wishlist.getNotificationIntervalDone());
        }

    }


}
