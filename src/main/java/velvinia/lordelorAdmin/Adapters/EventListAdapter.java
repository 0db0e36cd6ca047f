/*
 * Shows a searchable list of events as cards, each with the event name and its local image or a
 * bundled fallback drawable. The constructor copies the full list into searchedEvents, and binding
 * and counting read only that copy. filterEvents rebuilds the copy from events with a
 * case-insensitive name match and redraws the list. Tapping a card stores the event id in shared
 * preferences, calls HelperUtils.startNewEvent and then opens EventActivity.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import java.io.File;
import java.util.ArrayList;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {

    /**
     * Lower-cased form of the last search string, or null when the filter was cleared with a null
     * string.
     */
    String searchString_lowerCase;

    Context context;
    ArrayList<Event> events;
    /**
     * The displayed subset. It starts as a full copy of events and is replaced by a new list on
     * each filterEvents call, while events itself is never modified here.
     */
    ArrayList<Event> searchedEvents;

    public EventListAdapter(Context context, ArrayList<Event> events) {
        this.context = context;
        this.events = events;
        // A null events list leaves searchedEvents empty, so getItemCount returns 0 instead of
        // failing.
        searchedEvents = new ArrayList<>();
        if (this.events != null) {
            searchedEvents.addAll(this.events);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.admin_event, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Event event = searchedEvents.get(position);

        holder.eventName.setText(event.getName());

        // getImageURL(false, false) is used as a local file path. When no regular file exists
        // there, the noimage drawable is set, which also replaces any image left on a recycled
        // holder.
        if (new File(event.getImageURL(false, false)).isFile()) {
            holder.eventImage.setImageURI(Uri.parse(event.getImageURL(false, false)));
        } else {
            holder.eventImage.setImageDrawable(context.getDrawable(R.drawable.noimage));
        }

        // cardView click
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the event id as the current event for EventActivity
                HelperUtils.setSharedPreferencesString(
                        "LordeLorAdmin_PREF_DATA_PERM",
                        "LordeLorAdmin_CurrentEvent",
                        event.getId(), context);

                // Runs after the id has been saved and before the activity is started.
                HelperUtils.startNewEvent(new InternetConnectionReceiver(), new NotificationUtils(NotificationUtils.none_notificationId), context);

                Intent intent = new Intent(context, EventActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored context
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (searchedEvents == null ? 0 : searchedEvents.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView eventImage;
        TextView eventName;
        CardView cardView;

        public ViewHolder(View v) {
            super(v);
            eventImage = v.findViewById(R.id.eventImage);
            eventName = v.findViewById(R.id.eventName);
            cardView = v.findViewById(R.id.event_cardView);
        }
    }

    /**
     * Matches by substring after lower-casing both sides, so "con" keeps an event named
     * "Conference". A null string keeps every event, and an empty string also matches every name.
     * Positions can shift arbitrarily, so the whole list is redrawn.
     */
    public void filterEvents(String searchString) {
        searchedEvents = new ArrayList<>();
        searchString_lowerCase = (searchString == null ? null : searchString.toLowerCase());

        Event obj;
        for (int i = 0; (events != null && i < events.size()); i++) {
            obj = events.get(i);
            if (searchString == null || obj.getName().toLowerCase().contains(searchString_lowerCase)) {
                searchedEvents.add(obj);
            }
        }
        notifyDataSetChanged();
    }

}
