/*
 * Lists the check-ins of an event and handles the actions on each card: checking in, sharing,
 * marking one for later, opening its venue on the map, and listing who has checked in. Check-in
 * ids the user has already used are loaded from shared preferences in the constructor into
 * selfCheckins. Each bind uses them, together with today's date and a time value compared against
 * the first itinerary session, to decide whether the check-in button is enabled. Clicking it opens
 * a share popup wired to the Facebook share button and a tweet action. It also immediately queues
 * the check-in work on CheckinService. The later action queues a different CheckinService action,
 * updates the local table and closes the hosting CheckinActivity.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import velvinia.cityConn.Activities.CheckinActivity;
import velvinia.cityConn.Activities.MapActivity;
import velvinia.cityConn.Beans.Checkin;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.CheckinsDAO;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

public class CheckinsAdapter extends RecyclerView.Adapter<CheckinsAdapter.ViewHolder> {
    ArrayList<Checkin> checkins;
    Context context;
    CheckinsDAO checkinsDAO;
    boolean isCustomLook;
    CustomResources resources;
    /**
     * One callback manager per adapter, passed to every share button's registerCallback so results
     * from any card's share are routed through it.
     */
    CallbackManager fbCallbackManager = CallbackManager.Factory.create();
    /**
     * Check-in id (as a decimal string) to "true"; only presence of a key is tested in
     * onBindViewHolder, the value itself is never read.
     */
    HashMap<String, String> selfCheckins;
    String eventId;
    /**
     * Parent of the most recently created holder, kept so the user rows inflated on click get that
     * parent's layout params without being attached to it.
     */
    ViewGroup viewgroup;

    public class ViewHolder extends RecyclerView.ViewHolder{
        Button checkin_button;
        TextView checkinDetails_textView;
        Button later_button;
        Button venue_button;
        Button numCheckins_button;
        LinearLayout checkedinUsers_linearLayout;
        CardView checkin_cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkin_button = (Button) itemView.findViewById(R.id.checkinButton);
            checkinDetails_textView = (TextView) itemView.findViewById(R.id.checkinDetails);
            later_button = (Button) itemView.findViewById(R.id.laterButton);
            venue_button = (Button) itemView.findViewById(R.id.venueButton);
            numCheckins_button = (Button) itemView.findViewById(R.id.numCheckinsButton);
            checkedinUsers_linearLayout = (LinearLayout) itemView.findViewById(R.id.checkedinUsers);
            checkin_cardView = (CardView) itemView.findViewById(R.id.checkin_cardView);
        }

        public void updateLook(CustomResources resources) {

        }
    }

    public CheckinsAdapter(ArrayList<Checkin> checkins, String eventId, boolean isCustomLook, CustomResources resources, Context context) {
        this.checkins = checkins;
        this.context = context;
        this.selfCheckins = new HashMap<>();
        this.checkinsDAO = new CheckinsDAO(eventId, context);
        this.eventId = eventId;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        // The Facebook SDK is initialised before any ShareButton in the popup is configured.
        FacebookSdk.sdkInitialize(context);
        String selfCheckinString = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SelfCheckins", context);
        int i=0;
        // The stored string holds keys separated by " ; "; an empty string skips the loop
        // entirely. For "a ; b" the split gives two keys, each reduced by
        // CheckinService.getSelfCheckinIdFromKey to an int id and stored as its string form.
        while(selfCheckinString.length()>0 && i<selfCheckinString.split(" ; ").length){
            this.selfCheckins.put(Integer.toString(CheckinService.getSelfCheckinIdFromKey(selfCheckinString.split(" ; ")[i])), "true");
            i++;
        }
    }

    @NonNull
    @Override
    public CheckinsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the custom layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.checkin, parent, false);
        viewgroup = parent;

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(@NonNull CheckinsAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        final Checkin checkin = checkins.get(position);
        ItineraryDAO itineraryDAO = new ItineraryDAO(checkin.getEventId(), context);
        // Takes the first session of the first group returned for this check-in, so the query must
        // return at least one of each or get(0) throws IndexOutOfBoundsException.
        final Itinerary checkinSession = itineraryDAO.getSessionsInItinerary(checkin.getId()).get(0).get(0);

        holder.checkinDetails_textView.setText(checkin.getName());
        // Both values are taken once per bind and parsed as ints, so they must share the numeric
        // format of the session date and start time they are compared with below.
        final int date =  Integer.parseInt(TimeUtils.getDate_str(null, false));
        final int time = Integer.parseInt( TimeUtils.getTime_str(false, TimeUtils.getCalendar(null, Calendar.HOUR_OF_DAY, 1, false), false) );
        holder.checkin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The event is looked up at click time, not bind time, to build the share text and
                // link.
                Event checkinEvent = (new EventsDAO(context)).getEvent(checkin.getEventId());
                final String tweet = Checkin.getTweet(checkin.getName(), checkinEvent.getName(), checkinEvent.getEventURL());

                LayoutInflater inflate = LayoutInflater.from(context);
                View popupView = inflate.inflate(R.layout.share, null);
                PopupWindow popupWindow = new PopupWindow(
                       popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);

                // Share
                View tShare = popupView.findViewById(R.id.twitterShare_button);
                tShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tweet is handed to ProfileService with isLoginOrPost false, and the
                        // button is then faded and disabled so the same tweet is not queued twice
                        // from one popup.
                        Intent serviceIntent = new Intent(context, ProfileService.class);
                        serviceIntent.putExtra("actionId", ProfileService.ACTION_LOGINTWITTER);
                        serviceIntent.putExtra("tweet", tweet);
                        serviceIntent.putExtra("isLoginOrPost", false);
                        ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, serviceIntent);
                        popupView.findViewById(R.id.twitterShare_button).setAlpha(0.6f);
                        popupView.findViewById(R.id.twitterShare_button).setEnabled(false);
                    }
                });

                ShareButton fbShareButton_button = ((ShareButton) popupView.findViewById(R.id.fBShare_button));
                fbShareButton_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This listener only greys out and disables the button so a second share
                        // cannot start from the same popup.
                        popupView.findViewById(R.id.fBShare_button).setAlpha(0.6f);
                        popupView.findViewById(R.id.fBShare_button).setEnabled(false);
                    }
                });
                fbShareButton_button.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Only errors are reported; success and cancel leave the popup as it is.
                        ErrorService.reportError("FacebookException", e.getStackTrace(), "CheckinsAdapter :: onBindViewHolder()", context);
                    }
                });
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(checkinEvent.getName())
                        .setContentDescription(tweet.split(Pattern.quote(checkinEvent.getEventURL()))[0])
                        .setImageUrl(Uri.parse(Urls.getUrl(null) + checkinEvent.getImageRelativeURL()))
                        .setContentUrl(Uri.parse(checkinEvent.getEventURL()))
                        .build();
                fbShareButton_button.setShareContent(content);

                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                // Actual Checkin process
                Intent serviceIntent = new Intent(context, CheckinService.class);
                serviceIntent.putExtra("actionId", 1);
                serviceIntent.putExtra("checkinId", checkin.getId());
                CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, serviceIntent);
            }
        });

        // A check-in already made by this user is always shown faded and disabled with "Checked
        // In!", whatever the session time.
        if(this.selfCheckins.get(Integer.toString(checkin.getId()))!=null){
            holder.checkin_cardView.setAlpha(0.6f);
            holder.checkin_button.setEnabled(false);
            holder.checkin_button.setText("Checked In!");
        }
        else{
            holder.checkin_button.setText("Checkin!");
            // Otherwise the button is enabled only on the session's date and once its start time
            // is below the current time value. Example: a start time of 1400 with time 1430
            // enables it, while a start time of 1430 with time 1430 keeps it disabled because the
            // test is >=.
            if(date!=checkinSession.getSessionDate() || checkinSession.getStartTime()>=time){
                holder.checkin_cardView.setAlpha(0.6f);
                holder.checkin_button.setEnabled(false);
            }
            else{
                holder.checkin_cardView.setAlpha(1.0f);
                holder.checkin_button.setEnabled(true);
            }
        }

        holder.venue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MapActivity.class);
                // The map is told which venue to centre on through the "centerOnVenue" extra.
                intent.putExtra("centerOnVenue", checkin.getCheckinVenueId());
                context.startActivity(intent);
            }
        });

        holder.later_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serviceIntent = new Intent(context, CheckinService.class);
                serviceIntent.putExtra("checkinId", checkin.getId());
                // actionId 3 is the later action. The local table is updated as well, so the later
                // state is stored locally and not only in the queued work.
                serviceIntent.putExtra("actionId", 3);
                CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, serviceIntent);

                // Updating local Checkin Table to set LaterAction
                CheckinsDAO checkinsDAO = new CheckinsDAO(eventId, context);
                checkinsDAO.updateLaterCheckin(checkin.getId());
                (((CheckinActivity)context)).finish();
            }
        });

        // The later button is set in both branches so a recycled holder does not keep the disabled
        // state of another check-in.
        if(checkin.isLater()){
            holder.later_button.setAlpha(0.6f);
            holder.later_button.setEnabled(false);
        }
        else{
            holder.later_button.setAlpha(1.0f);
            holder.later_button.setEnabled(true);
        }

        // Holders are recycled, so user rows added by an earlier click are removed and the count
        // button is re-enabled before this check-in is bound.
        holder.checkedinUsers_linearLayout.removeAllViews();
        holder.numCheckins_button.setEnabled(true);
        holder.numCheckins_button.setAlpha(1.0f);
        holder.numCheckins_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users are fetched when clicked, one row each is inflated into the card, and the
                // button is then disabled so a second click cannot append the same names again.
                ArrayList<User> checkedInUsers = checkinsDAO.getCheckinUsers(checkin.getId());
                int i =0;
                while(checkedInUsers!=null && i<checkedInUsers.size()){
                    View checkinUserView = LayoutInflater.from(context).inflate(R.layout.checkin_user, viewgroup, false);
                    TextView textView = (TextView) checkinUserView.findViewById(R.id.checkin_user);
                    textView.setId(i);
                    if(isCustomLook){
                    }
                    textView.setText(checkedInUsers.get(i).getUserName());
                    holder.checkedinUsers_linearLayout.addView(checkinUserView);
                    i++;
                }
                holder.numCheckins_button.setEnabled(false);
                holder.numCheckins_button.setAlpha(0.6f);
            }
        });
        // The count button is shown only when someone has checked in. With 3 users it reads "3
        // checkins!", and with none it is GONE and takes no space.
        if(checkinsDAO.getCheckinUsers(checkin.getId()).size()>0){
            holder.numCheckins_button.setVisibility(View.VISIBLE);
            holder.numCheckins_button.setText(checkinsDAO.getCheckinUsers(checkin.getId()).size() + " checkins!");
        }
        else{
            holder.numCheckins_button.setVisibility(View.GONE);
        }

        if(isCustomLook){
            holder.updateLook(resources);
        }
    }

    @Override
    public int getItemCount() {
        return (checkins != null) ? checkins.size() : 0;
    }
}
