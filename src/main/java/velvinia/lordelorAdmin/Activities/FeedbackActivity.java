/*
 * Shows the event's average feedback rating and response count, and lets the admin send a feedback
 * request notification or open the per-rating breakdown. Each resume enqueues a FeedbackService
 * job with no actionId. Its result comes back as a local broadcast, which showEventFeedbackDetails
 * turns into text. The notification button enqueues a job with ACTION_SENDNOTIFICATION, and its
 * outcome arrives on a second broadcast and is shown as a toast. Both receivers exist only from
 * onStart to onStop, so results that arrive while the activity is stopped are not shown.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Services.FeedbackService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class FeedbackActivity extends BaseActivity {
    Context context;
    TextView avgEventRating_textView, eventRatingDetails_textView;
    Button sendFeedbackNotification_button, feedbackDetails_button;
    BroadcastReceiver feedbackOverview_broadcastReceiver, sendNotification_broadcastReceiver;

    public FeedbackActivity() {
        super(9);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.admin_feedback);
        Toolbar presentToolBar = findViewById(R.id.appToolbar);
        setSupportActionBar(presentToolBar);
        presentToolBar.setLogo(R.drawable.logo);
        presentToolBar.setTitle(R.string.app_name);

        avgEventRating_textView = findViewById(R.id.avgEventRating);
        eventRatingDetails_textView = findViewById(R.id.eventRatingDetails);
        sendFeedbackNotification_button = findViewById(R.id.sendFeedbackNotification);

        feedbackDetails_button = findViewById(R.id.showDetails);
        // Opens FeedbackResponseActivity with ACTION_EVENTFEEDBACK, which it forwards to its own
        // FeedbackService job.
        feedbackDetails_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FeedbackResponseActivity.class);
                intent.putExtra("actionId", FeedbackResponseActivity.ACTION_EVENTFEEDBACK);
                context.startActivity(intent);
            }
        });

        sendFeedbackNotification_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Prepare a service call
                Intent feedbackServiceIntent = new Intent(FeedbackActivity.this.context, FeedbackService.class);
                feedbackServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                // The outcome arrives on sendNotification_intentBroadcastName and is handled by
                // the toast receiver registered in onStart.
                feedbackServiceIntent.putExtra("actionId", FeedbackService.ACTION_SENDNOTIFICATION);
                FeedbackService.enqueueWork(FeedbackActivity.this.context, FeedbackService.class, Constants.SERVICE_FEEDBACK, feedbackServiceIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //Prepare a service call
        Intent feedbackServiceIntent = new Intent(context, FeedbackService.class);
        feedbackServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        // Runs on every resume, so the figures refresh each time the screen returns.
        FeedbackService.enqueueWork(context, FeedbackService.class, Constants.SERVICE_FEEDBACK, feedbackServiceIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        feedbackOverview_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras default to zero, which shows "Rating : 0.0" and "Total : 0/0".
                showEventFeedbackDetails(intent.getDoubleExtra("avgRating", 0), intent.getIntExtra("actualCount", 0), intent.getIntExtra("totalCount", 0));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(feedbackOverview_broadcastReceiver, new IntentFilter(FeedbackService.feedbackOverview_intentBroadcastName));
        sendNotification_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // isSuccess defaults to false, so a broadcast without it shows the retry message.
                HelperUtils.showToastMessage(context, intent.getBooleanExtra("isSuccess", false) ? "Feedback requested!" : "Sorry! Try again later!", Toast.LENGTH_LONG);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(sendNotification_broadcastReceiver, new IntentFilter(FeedbackService.sendNotification_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the two registrations in onStart.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(feedbackOverview_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(sendNotification_broadcastReceiver);
    }

    /**
     * For example, avgRating 4.25, actualCount 12 and totalCount 20 give "Rating : 4.25" and
     * "Total : 12/20". Double.toString does no rounding, so an average such as 4.333333333333333
     * shows every digit.
     */
    public void showEventFeedbackDetails(double avgRating, int actualCount, int totalCount){
        String eventRatingDetails = actualCount + "/" + totalCount;
        avgEventRating_textView.setText("Rating : " + Double.toString(avgRating));
        eventRatingDetails_textView.setText("Total : " + eventRatingDetails);
    }
}
