/*
 * Renders each poll as a card with its query text and a horizontal bar chart of response counts
 * per option, with the answer radio group hidden. The constructor reads the current event id from
 * shared preferences once. onBindViewHolder joins that id with the poll id and each option id to
 * look up counts in the poll's response map. It builds bar entries and option labels in the same
 * order, so bar i carries label i. A null poll list yields zero items, so the adapter can exist
 * before polls arrive.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Poll;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import java.util.ArrayList;

public class PollListAdapter extends RecyclerView.Adapter<PollListAdapter.ViewHolder> {

    /**
     * Held by reference and read by position on each bind; the adapter never copies or modifies
     * it.
     */
    ArrayList<Poll> polls;
    Context context;
    ViewGroup viewGroup;

    String eventId;

    public PollListAdapter(ArrayList<Poll> polls, Context context) {
        this.polls = polls;
        this.context = context;

        // Read only here, so a change to the current event after construction is not seen until a
        // new adapter is built.
        eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent", context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public HorizontalBarChart pollResults_barChart;
        public TextView pollQuery_textView;
        public RadioGroup pollOptions_radioGroup;

        public ViewHolder(View view) {
            super(view);

            // BarChart can be used to display scores for each type of poll query
            pollResults_barChart = (HorizontalBarChart) view.findViewById(R.id.pollResults_barChart);
            pollQuery_textView = (TextView) view.findViewById(R.id.pollQuery);
            pollOptions_radioGroup = (RadioGroup) view.findViewById(R.id.pollOptions_radioGroup);
        }
    }

    @Override
    public PollListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View pollView = inflater.inflate(R.layout.admin_poll, parent, false);
        viewGroup = parent;
        PollListAdapter.ViewHolder viewHolder = new PollListAdapter.ViewHolder(pollView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PollListAdapter.ViewHolder viewHolder, int position) {

        ArrayList<BarDataSet> barDataSets;
        ArrayList<String> pollOptionValues;

        barDataSets = new ArrayList<BarDataSet>();
        pollOptionValues = new ArrayList<String>();
        ArrayList<BarEntry> optionScoreEntries = new ArrayList<BarEntry>();

        int[] style_colors = ColorTemplate.JOYFUL_COLORS;

        Poll poll = polls.get(position);
        viewHolder.pollQuery_textView.setText(poll.getPollQuery());

        // Display charts only
        viewHolder.pollResults_barChart.setVisibility(View.VISIBLE);
        viewHolder.pollOptions_radioGroup.setVisibility(View.GONE);

        // The null check sits in the loop condition, so a poll without options produces an empty
        // chart rather than an exception; the counter advances at the end of the body.
        for (int pollOption = 0; poll.getPollOptions_arr() != null && pollOption < poll.getPollOptions_arr().size();) {
            int responseCount = 0;

            // fetch poll response count from set of parameter-value pairs for poll options
            String responseKey = eventId + "_" + poll.getPollId() + "_"
                    + ((Poll.PollOption) poll.getPollOptions_arr().get(pollOption)).getOptionId();
            if (poll.getPollResponses_hash().get(responseKey) != null) {
                responseCount = ((Integer) poll.getPollResponses_hash().get(responseKey)).intValue();
            }
            // The entry pairs the count with the option's index, which matches that option's
            // position in pollOptionValues; e.g. option 0 with 5 responses becomes a bar of 5
            // labelled with option 0's text.
            optionScoreEntries.add(new BarEntry(responseCount, pollOption));
            pollOptionValues.add(((Poll.PollOption) poll.getPollOptions_arr().get(pollOption)).getOptionText());
            pollOption++;
        }

        BarDataSet barDataSet = new BarDataSet(optionScoreEntries, "All Votes");
        // Bar colours come from the library's JOYFUL template, applied to the entries in order.
        barDataSet.setColors(style_colors);
        barDataSets.add(barDataSet);

        // The label list and the single data set are combined here, so their lengths match because
        // both were filled in the same loop.
        BarData barData = new BarData(pollOptionValues, barDataSets);
        viewHolder.pollResults_barChart.setDrawBarShadow(false);
        viewHolder.pollResults_barChart.setDrawValueAboveBar(false);
        viewHolder.pollResults_barChart.setDescription("");
        viewHolder.pollResults_barChart.setDrawGridBackground(false);
        viewHolder.pollResults_barChart.setPinchZoom(false);
        viewHolder.pollResults_barChart.setDoubleTapToZoomEnabled(false);

        // The chart is redrawn explicitly, because a recycled holder would otherwise still show
        // the previous poll's bars.
        viewHolder.pollResults_barChart.setData(barData);
        viewHolder.pollResults_barChart.invalidate();
    }

    @Override
    public int getItemCount() {
        return (polls != null) ? polls.size() : 0;
    }
}
