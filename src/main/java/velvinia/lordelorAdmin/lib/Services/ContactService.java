/*
 * Builds a contact display name from the current event's name; the job entry point reads an
 * actionId and takes no action on it.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import java.util.ArrayList;

public class ContactService extends JobIntentService {

    Context context = this;

    public ContactService() {
    }

    /**
     * Lets code outside the job framework call getContactName with its own Context instead of the
     * service's.
     */
    public ContactService(Context context) {
        this.context = context;
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {

            int actionId = intent.getIntExtra("actionId", 0);

    }

    /**
     * Builds "name - eventName - LordeLor", for example "Ann" and event "Gala" give "Ann - Gala -
     * LordeLor". phone is not used.
     */
    public String getContactName(String name, String phone) {
        // Expects at least one event for the current event id; if the list is empty, get(0) throws
        // IndexOutOfBoundsException.
        EventsDAO event = new EventsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
        ArrayList<Event> events = event.getEvents();
        String eventName = events.get(0).getName();
        return name + " - " + eventName + " - LordeLor";
    }
}
