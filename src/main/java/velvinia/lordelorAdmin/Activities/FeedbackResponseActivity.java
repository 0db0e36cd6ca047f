/*
 * Shows how many feedback responses gave each rating, either for the whole event or for one
 * itinerary session, chosen by the actionId extra. onCreate forwards actionId to a FeedbackService
 * job, adding the sessionId and sessionName extras in session mode. The JSON reply comes back on
 * one of two local broadcast actions. The matching receiver parses it into a rating-to-count map,
 * and showGraphs writes that map into a single text view. The job is enqueued once per creation,
 * not on resume, and receivers exist only between onStart and onStop.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Services.FeedbackService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResponseActivity extends BaseActivity {
    Context context;
    TextView feedbackExtraInfo_textView;
    BroadcastReceiver eventFeedbackDetails_broadcastReceiver, itinerarySessionFeedback_broadcastReceiver;
    /**
     * Stays 0 when the extra is missing, which matches neither constant. It is passed on as is, so
     * FeedbackService then fetches the overview.
     */
    int actionId = 0;
    /**
     * Values that callers put in the actionId extra. FeedbackActivity sends ACTION_EVENTFEEDBACK.
     */
    public static final int ACTION_EVENTFEEDBACK = 1;
    public static final int ACTION_ITINERARYSESSIONFEEDBACK = 2;

    public FeedbackResponseActivity() {
        super(10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.admin_feedback_response);
        Toolbar presentToolBar = findViewById(R.id.appToolbar);
        setSupportActionBar(presentToolBar);
        presentToolBar.setLogo(R.drawable.logo);
        presentToolBar.setTitle(R.string.app_name);

        feedbackExtraInfo_textView = findViewById(R.id.feedbackExtraInfo);

        //Fetch additional information
        actionId = getIntent().getIntExtra("actionId", 0);

        Intent feedbackServiceIntent = new Intent(context, FeedbackService.class);
        feedbackServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        feedbackServiceIntent.putExtra("actionId", actionId);
        // Only session mode carries session extras. sessionId defaults to -1, and sessionName is
        // null if the launcher omitted it.
        if(actionId==ACTION_ITINERARYSESSIONFEEDBACK){
            int sessionId = getIntent().getIntExtra("sessionId", -1);
            String sessionName_str = getIntent().getStringExtra("sessionName");
            feedbackServiceIntent.putExtra("sessionId", sessionId);
            feedbackServiceIntent.putExtra("sessionName", sessionName_str);
        }
        FeedbackService.enqueueWork(context, FeedbackService.class, Constants.SERVICE_FEEDBACK, feedbackServiceIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        eventFeedbackDetails_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prepareEventFeedbackData(intent.getStringExtra("response"));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventFeedbackDetails_broadcastReceiver, new IntentFilter(FeedbackService.eventFeedbackDetails_intentBroadcastName));
        itinerarySessionFeedback_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // sessionName is read from the broadcast, not from this activity's intent.
                prepareItinerarySessionFeedbackData(intent.getStringExtra("response"), intent.getStringExtra("sessionName"));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(itinerarySessionFeedback_broadcastReceiver, new IntentFilter(FeedbackService.itinerarySessionFeedback_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventFeedbackDetails_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(itinerarySessionFeedback_broadcastReceiver);
    }


    /**
     * Counts responses per rating value, with each element of eventFeedback adding one to its
     * rating's entry. For example, ratings 5, 3 and 5 give {3=1, 5=2}.
     */
    public void prepareEventFeedbackData(String rawResponse){
        HashMap<Integer, Integer> feedbackRating = new HashMap<Integer, Integer>();
        try {
            JSONObject rawResponseObject = new JSONObject(rawResponse);
            JSONArray feedbackResponseArray = rawResponseObject.getJSONArray("eventFeedback");
            for(int i=0;i<feedbackResponseArray.length();i++){
                JSONObject feedbackObject = feedbackResponseArray.getJSONObject(i);
                Integer rating_int = feedbackRating.get(feedbackObject.getInt("rating"));
                // A rating seen for the first time starts at 1. After that, the unboxed count is
                // incremented and put back, because an Integer in the map cannot be changed in
                // place.
                if(rating_int==null){
                    feedbackRating.put(feedbackObject.getInt("rating"), new Integer(1));
                }else{
                    rating_int+=1;
                    feedbackRating.put(feedbackObject.getInt("rating"), rating_int);
                }
            }
        }catch(JSONException e){
            // After a parse error, the counts gathered so far are kept and still shown. A reply
            // without eventFeedback therefore shows only the footer text.
            ErrorService.reportError("JSONException", e.getStackTrace(), "FeedbackResponseActivity :: prepareEventFeedbackData()", context);
        }
        showGraphs(feedbackRating, "For more detailed info on Event Feedback, visit the website!");

    }
    /**
     * Counts ratings the same way, over itinerarySessionFeedback, and puts the session name in the
     * footer. A null name prints as "null".
     */
    public void prepareItinerarySessionFeedbackData(String rawResponse, String sessionName){
        HashMap<Integer, Integer> feedbackRating = new HashMap<Integer, Integer>();
        try {
            JSONObject rawResponseObject = new JSONObject(rawResponse);
            JSONArray feedbackResponseArray = rawResponseObject.getJSONArray("itinerarySessionFeedback");
            for(int i=0;i<feedbackResponseArray.length();i++){
                JSONObject feedbackObject = feedbackResponseArray.getJSONObject(i);
                Integer rating_int = feedbackRating.get(feedbackObject.getInt("rating"));
                if(rating_int==null)
                    feedbackRating.put(feedbackObject.getInt("rating"), new Integer(1));
                else{
                    rating_int+=1;
                    feedbackRating.put(feedbackObject.getInt("rating"), rating_int);
                }
            }
        }catch(JSONException e){
            ErrorService.reportError("JSONException", e.getStackTrace(), "FeedbackResponseActivity :: prepareItinerarySessionFeedbackData()", context);
        }
        showGraphs(feedbackRating, "Feedback for : " + sessionName + ". For more details visit the website!");
    }

    /**
     * Writes one "rating : count" line per key, then extraInfo. For example, {3=1, 5=2} produces
     * "3 : 1" and "5 : 2" lines before the footer. The lines follow HashMap iteration order, which
     * is not guaranteed to be sorted by rating.
     */
    public void showGraphs(HashMap<Integer, Integer> feedbackRating, String extraInfo){
        String ratings = "";
        for (Integer rating : feedbackRating.keySet())
            ratings += rating + " : " + feedbackRating.get(rating) + "\n";
        feedbackExtraInfo_textView.setText(ratings + extraInfo);
    }
}
