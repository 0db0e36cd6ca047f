/*
 * Feeds a RecyclerView with event cards, showing a name-filtered view of a growing event list. The
 * constructor, addEvents and filterEvents keep two lists in step: events holds everything loaded,
 * and searchedEvents holds the filtered subset that positions index into. For category 1, binding
 * the last visible card drives paging: a "page ; position" string in shared preferences records
 * the last page request, and EventService is asked for more events, which are expected to come
 * back through addEvents. Tapping a card opens EventActivity for that event.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.ImageUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {

    /**
     * Used for inflating layouts, resolving files and strings, reading and writing shared
     * preferences, and starting the service and activity.
     */
    Context context;
    /**
     * Only the value 1 turns on the paging behaviour in the constructor and in onBindViewHolder.
     */
    int category;
    /**
     * Every loaded event; this is the caller's list object itself, so addEvents appends to the
     * caller's list too.
     */
    ArrayList<Event> events;
    /**
     * The subset of events whose lowercased name contains searchString_lowerCase; adapter
     * positions index into this list.
     */
    ArrayList<Event> searchedEvents;
    /**
     * Stays null until filterEvents runs, so before any search addEvents shows every new event;
     * after a null search it is "", which also matches every name.
     */
    String searchString_lowerCase;

    boolean isCustomLook;
    CustomResources resources;

    public EventListAdapter(Context context, ArrayList<Event> events, int category, boolean isCustomLook, CustomResources resources) {
        this.context=context;
        this.events=events;
        this.category=category;
        searchedEvents=new ArrayList<>();
        // searchedEvents starts as a separate copy, so later filtering never changes events.
        if(this.events!=null){ searchedEvents.addAll(events);}
        // Replaces a null list with an empty one so addEvents can append without a null check.
        this.events=(this.events==null)?new ArrayList<Event>():this.events;

        this.isCustomLook=isCustomLook;
        this.resources=resources;

        // For category 1, a list loaded afresh clears the stored page/position value.
        if(category==1) {
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EventPageNumAndPosition", null, context);
        }
    }

    /**
     * Merges a page of events, skipping any whose id already appears among the events held before
     * the call, and refreshes the whole list.
     */
    public void addEvents(ArrayList<Event> events){
        int i;

        HashMap<String,Event> eventHashMap=new HashMap<String,Event>();
        for (i=0;this.events!=null && i<this.events.size();i++){
            eventHashMap.put(this.events.get(i).getId(),this.events.get(i));
        }

        for(i=0;events!=null && i<events.size();i++){
            Event ev=events.get(i);
            if(eventHashMap.get(ev.getId())==null) {
                this.events.add(ev);
                // A new event joins the visible list only if it passes the current search, so a
                // page arriving mid-search keeps the list filtered.
                if(searchString_lowerCase==null || ev.getName().toLowerCase().contains(searchString_lowerCase)) {
                    searchedEvents.add(ev);
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.event,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventListAdapter.ViewHolder holder, int position) {
        Event event=searchedEvents.get(position);
        holder.setEvent(event);
        holder.eventName_textView.setText(event.getName());

        // Takes the text after the last dot as the extension, e.g. "media/e42.jpg" gives "jpg", so
        // the cached file name matches the remote image type.
        String imageURLExtension=event.getImageRelativeURL().substring(event.getImageRelativeURL().lastIndexOf(".")+1);

        String tags_string="";
        int i;
        for(i=0;event.getTags_arr()!=null && i<event.getTags_arr().length;i++){
            tags_string+=(tags_string.length()>0?" ":"")+"#"+event.getTags_arr()[i];
        }

        // Looks for a cached copy at <filesDir>/eventImages/<id>.<ext>; when no such file exists
        // the image view is left as it is.
        String eventImageURL=context.getFilesDir()+"/eventImages/"+event.getId()+"."+imageURLExtension;
        File serviceImageFile=new File(eventImageURL);
        if(serviceImageFile.isFile()){
            holder.eventImage_imageView.setImageBitmap(BitmapFactory.decodeFile(eventImageURL));
            Drawable drawable=context.getResources().getDrawable(R.drawable.eventimg);
            // The card image is sized from dimensions that ImageUtils derives from the eventimg
            // drawable's bitmap, not from the decoded event image.
            ImageUtils imageUtils=new ImageUtils(context,((BitmapDrawable)drawable).getBitmap()); int imageViewDimensions[]=imageUtils.getImageViewDimensions();
            holder.eventImage_imageView.setLayoutParams(new FrameLayout.LayoutParams(imageViewDimensions[0],imageViewDimensions[1]));
        }

        holder.eventTags_textView.setText(tags_string);

        // The attendee row and its separator appear only for two or more attendees; 0 or 1 hides
        // both.
        if(event.getNumAttendees()>1) {
            holder.attendeesSeparator_view.setVisibility(View.VISIBLE);
            holder.attendees_linearLayout.setVisibility(View.VISIBLE);
            holder.eventNumAttendees_textView.setText(event.getNumAttendees() + " " + context.getString(R.string.num_attendees));
        }
        else{
            holder.attendeesSeparator_view.setVisibility(View.GONE);
            holder.attendees_linearLayout.setVisibility(View.GONE);
        }
        if(event.getFirstVenueName()!=null && event.getFirstVenueName().length()>0) {
            holder.eventVenue_textView.setText(event.getFirstVenueName());
        }
        else{
            // A placeholder keeps the venue line from collapsing when no venue name is present.
            holder.eventVenue_textView.setText(" - ");
        }

        if(event.getFirstItinerarySessionTimestamp()!=null && event.getFirstItinerarySessionTimestamp().length()>0) {
            holder.eventDate_textView.setVisibility(View.VISIBLE);
            holder.eventDate_textView.setText(TimeUtils.getDateWord_eventListing(event.getFirstItinerarySessionTimestamp()));
        }
        else{
            holder.eventDate_textView.setVisibility(View.GONE);
        }

        // When the last item is bound, request the next page of events
        if(category==1 && events!=null && position==searchedEvents.size()-1) {
            // The preference holds "pageNum ; lastPosition". Example: stored "2 ; 19", binding
            // position 29 of 30 items writes "3 ; 29" and enqueues one fetch. Rebinding position
            // 29 fails the 29 > 29 check, so scrolling back and forth over the same last item does
            // not request the same page again.
            int pageNum=Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_EventPageNumAndPosition",context).split(" ; ")[0]);
            int lastPosition=Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_EventPageNumAndPosition",context).split(" ; ")[1]);
            if(position>lastPosition) {
                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EventPageNumAndPosition", (pageNum+1)+" ; "+position, context);
                Intent eventIntent = new Intent(context, EventService.class);
                eventIntent.putExtra("actionId", 1);
                // actionId 1 is the extra this adapter passes for this fetch request.
                EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, eventIntent);
            }
        }

        // The default icon colours are applied on every bind, before any custom look, so recycled
        // holders never keep a previous theme's icon colours.
        holder.updateLookDefault(resources);

        if(isCustomLook){
            holder.updateLook(resources);
        }
    }

    @Override
    public int getItemCount() {
        return (searchedEvents==null)?0:searchedEvents.size();
    }

    /**
     * Rebuilds searchedEvents from scratch by case-insensitive substring match on names, e.g.
     * "jaz" matches "Jazz Night"; the search is stored so later addEvents calls apply it too.
     */
    public void filterEvents(String searchString){
        searchedEvents=new ArrayList<>();
        searchString_lowerCase=(searchString==null)?"":searchString.toLowerCase();
        int i;
        for(i=0;events!=null && i<events.size();i++){
            Event event=events.get(i);
            if(event.getName().toLowerCase().contains(searchString_lowerCase)){
                searchedEvents.add(event);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Affects only cards bound after the call; nothing here refreshes the list.
     */
    public void setCustomLook(boolean customLook){
        isCustomLook=customLook;
    }

    /**
     * Caches the card's views and the bound event so click handling and restyling need no lookups
     * per bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View itemView;
        ImageView eventImage_imageView;
        TextView eventName_textView, eventDate_textView, eventNumAttendees_textView, eventVenue_textView, eventTags_textView;
        LinearLayout venue_linearLayout, attendees_linearLayout;
        View attendeesSeparator_view;
        /**
         * Set on every bind through setEvent, so onClick opens whichever event the recycled card
         * currently shows.
         */
        Event event;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            eventImage_imageView=(ImageView) itemView.findViewById(R.id.image);
            eventName_textView=(TextView) itemView.findViewById(R.id.name);
            eventTags_textView=(TextView) itemView.findViewById(R.id.tags);
            eventDate_textView=(TextView) itemView.findViewById(R.id.date);
            eventVenue_textView=(TextView) itemView.findViewById(R.id.venue);
            eventNumAttendees_textView=(TextView) itemView.findViewById(R.id.numAttendees);

            attendees_linearLayout=(LinearLayout) itemView.findViewById(R.id.attendeesLinearLayout);
            attendeesSeparator_view=itemView.findViewById(R.id.attendeesSeparator);
            venue_linearLayout=(LinearLayout) itemView.findViewById(R.id.venueLinearLayout);

            this.itemView=itemView;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        /**
         * Recolours the card from customResources: a top-to-bottom gradient behind the name,
         * fading from two theme colours to transparent, plus the text colours.
         */
        public void updateLook(CustomResources customResources){
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {customResources.getColor(R.color.gradientColor0), customResources.getColor(R.color.gradientColor1), Color.TRANSPARENT});
            View eventName_relativeLayout=itemView.findViewById(R.id.eventNameRelativeLayout);
            eventName_relativeLayout.setBackground(gd);

            eventTags_textView.setTextColor(customResources.getColor(R.color.textColorPrimary));
            eventName_textView.setTextColor(customResources.getColor(R.color.textColorPrimary));
            eventDate_textView.setTextColor(customResources.getColor(R.color.textColorPrimary));

            // getCurrent() resolves a state-based background to the drawable in use; it is cast to
            // GradientDrawable so its fill and 1-pixel stroke can be recoloured.
            GradientDrawable eventDate_textView_gradientDrawable=(GradientDrawable) eventDate_textView.getBackground().getCurrent();
            eventDate_textView_gradientDrawable.setColor(customResources.getColor(R.color.colorPrimaryDark));
            eventDate_textView_gradientDrawable.setStroke(1, customResources.getColor(R.color.textColorPrimary));
        }

        /**
         * Styles the two named paths of the attendee vector icon: a primary-colour stroke 1 wide
         * with white fill; only the first path gets even-odd filling.
         */
        public void updateLookDefault(CustomResources customResources){
            VectorMasterView eventAttendeeIcon_vectorMasterView = (VectorMasterView) itemView.findViewById(R.id.iconimg_attendee);

            PathModel attendeeIcon_path0 = eventAttendeeIcon_vectorMasterView.getPathModelByName("eventattendeeicon_vector0");
            attendeeIcon_path0.setStrokeColor(customResources.getColor(R.color.colorPrimary));
            attendeeIcon_path0.setStrokeWidth(1);
            attendeeIcon_path0.setFillColor(customResources.getColor(android.R.color.white));
            attendeeIcon_path0.setFillType(Path.FillType.EVEN_ODD);

            PathModel attendeeIcon_path1 = eventAttendeeIcon_vectorMasterView.getPathModelByName("eventattendeeicon_vector1");
            attendeeIcon_path1.setStrokeColor(customResources.getColor(R.color.colorPrimary));
            attendeeIcon_path1.setStrokeWidth(1);
            attendeeIcon_path1.setFillColor(customResources.getColor(android.R.color.white));

        }

        public void setEvent(Event event){
            this.event=event;
        }

        @Override
        public void onClick(View v) {
            // Passes id, name and details so EventActivity can show the event from the intent
            // extras.
            Intent eventIntent = new Intent(context, EventActivity.class);
            eventIntent.putExtra("eventId",event.getId());
            eventIntent.putExtra("eventName",event.getName());
            eventIntent.putExtra("eventDetails",event.getDetails());
            // A new-task flag is required when startActivity is called on a context that is not an
            // Activity.
            eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(eventIntent);
        }
    }
}
