/*
 * Draws a horizontal bar chart of the percentage of votes each option of one poll received.
 * onCreate reads pollId and isResponding from the intent, loads the poll from the current event's
 * PollDAO and draws it immediately. Unless the user has just responded, it also queues a
 * PollService job with actionId 1 for the whole event. While the activity is started, each poll
 * broadcast reloads the poll and redraws the chart. Each option becomes its own single-bar data
 * set, and the inner ValueFormatter uses the data set index to label each bar with that option's
 * text and percentage.
 */
package velvinia.cityConn.Activities.Poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Beans.Poll;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.PollService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class PollResultsActivity extends BaseActivity {

    String pollId;
    boolean isResponding;
    /**
     * May be null; showPollResults and ValueFormatter then draw no bars and show empty text.
     */
    Poll poll;
    HorizontalBarChart resultsChart;
    TextView pollResultQuestionName;
    Context context;

    BroadcastReceiver pollsFromServer_broadcastReceiver;

    public PollResultsActivity() {
        super(14);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        resultsChart = findViewById(R.id.pollResults);
        pollResultQuestionName = findViewById(R.id.pollQuery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before bindViews so that findViewById can find the chart and the
        // question view.
        setContentView(R.layout.poll_results);

        context = this;

        bindViews();

        pollId = getIntent().getStringExtra("pollId");
        isResponding = getIntent().getBooleanExtra("isResponding", false);
        String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM"
                , "LordeLor_CurrentEvent", context);
        // Loaded before the first draw; the broadcast receiver reassigns it later.
        poll = new PollDAO(currentEvent, context).getPoll(pollId);

        showPollResults();

        // request the latest poll data from the server
        if (!isResponding) {
            // The request carries actionId 1, the current event id and isNotify false, and is
            // queued under the Constants.SERVICE_POLLS job id.
            Intent pollResponsesIntent = new Intent(context, PollService.class);
            pollResponsesIntent.putExtra("actionId", 1);
            pollResponsesIntent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM"
                    , "LordeLor_CurrentEvent", context));
            pollResponsesIntent.putExtra("isNotify", false);
            PollService.enqueueWork(context, PollService.class, Constants.SERVICE_POLLS
                    , pollResponsesIntent);
        }

        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register BR for poll broadcasts from the server
        pollsFromServer_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Redraws from the stored poll on every poll broadcast while started, replaying the
                // 5000 ms animation each time.
                poll = new PollDAO(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context), context).getPoll(pollId);
                // Runs on the main thread because local broadcasts are delivered there, so
                // touching the chart is allowed.
                showPollResults();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver((pollsFromServer_broadcastReceiver)
                , new IntentFilter("velvinia.cityConn.broadcastIntent.pollsFromServer"));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister BR for poll broadcasts from the server
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pollsFromServer_broadcastReceiver);
    }

    @Override
    public void updateLook() {
        super.updateLook();
        // Recolors the results header frame and the question text, which is the same pollQuery
        // view held in pollResultQuestionName.
        findViewById(R.id.pollQueryInResults).setBackgroundColor(resources.getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.pollQuery)).setTextColor(resources.getColor(R.color.textColorPrimary));
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();

        if (isCustomLook) {
            updateLook();
        }
    }

    public void showPollResults() {

        BarData resultsChartData = new BarData();

        // Falls back to 0 when there is no poll or no option list, which skips the loop and leaves
        // an empty chart.
        int pollOptions_arr_size = (poll != null && poll.getPollOptions_arr() != null)? poll.getPollOptions_arr().size() : 0;

        resultsChart.setDrawBarShadow(false);
        resultsChart.getLegend().setEnabled(false);
        resultsChart.setPinchZoom(false);
        resultsChart.setDrawValueAboveBar(false);

        XAxis xAxis = resultsChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(false);
        xAxis.setDrawAxisLine(false);

        YAxis leftAxis = resultsChart.getAxisLeft();
        // Bar values are percentages, so the value axis is fixed to the range 0 to 100.
        leftAxis.setAxisMaximum(100f); // 100%
        leftAxis.setAxisMinimum(0f); // 0%
        leftAxis.setEnabled(true);
        // One axis label per option; with 0 options the label count is 0.
        leftAxis.setLabelCount(pollOptions_arr_size);

        // setting animation
        resultsChart.animateY(5000);

        // Adding one data set per option, in option order, makes the data set index equal the
        // option index. For example, option 2 becomes data set 2 with its bar at x = 2, and
        // ValueFormatter relies on this to find the option text.
        for (int i = 0; i < pollOptions_arr_size; i++) { // for every poll answer option (equal to poll_arr size), create an arraylist
            ArrayList<BarEntry> poll_Answer = new ArrayList<>();

            // one bar per answer option, at index i, holding that option's percentage of the votes
            poll_Answer.add(new BarEntry(i
                    , Float.parseFloat(poll.getOptionPercentage(i))));

            // An empty label is enough because the legend is disabled above.
            BarDataSet poll_AnswerSet = new BarDataSet(poll_Answer, "");
            poll_AnswerSet.setColor(getResources().getColor(R.color.colorPrimary));
            // The override below builds the whole label itself, joining the option text, " - ",
            // the raw float value and "%".
            poll_AnswerSet.setValueFormatter(new ValueFormatter(2));

            resultsChartData.addDataSet(poll_AnswerSet);
        }

        // Setting the data and then invalidating makes the chart redraw with the new data sets;
        // the animation configured above replays.
        resultsChart.setData(resultsChartData);
        resultsChart.invalidate();

        // Empty text when no poll was found for pollId.
        pollResultQuestionName.setText((poll != null)? poll.getPollQuery() : "");
    }

    /**
     * Inner class so that it reads the activity's current poll field; labels follow whichever poll
     * was loaded most recently.
     */
    public class ValueFormatter extends DefaultValueFormatter {

        public ValueFormatter(int digits) {
            super(digits);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // For example, with option text "Yes" and a value of 40.5, the label is "Yes - 40.5%".
            // Each list element is cast to Poll.PollOption to read its text.
            return (poll != null && poll.getPollOptions_arr() != null)?
                    ((Poll.PollOption) poll.getPollOptions_arr().get(dataSetIndex)).getOptionText() + " - "
                    + value + "%"
                    : "";
        }
    }
}
