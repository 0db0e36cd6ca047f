/*
 * Shows a poll's options as a single-choice list of radio buttons and remembers which option the
 * user picked. The options list is taken from the Poll once, in the constructor. A click on a row
 * stores that option's id and rebinds the whole list. Each bind checks only the row whose option
 * id matches, so at most one button is on. Callers read the choice through getSelectedOptionId.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Beans.Poll;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;

import java.util.ArrayList;

public class PollOptionsAdapter extends RecyclerView.Adapter<PollOptionsAdapter.ViewHolder> {
    Poll poll;
    ArrayList<Poll.PollOption> pollOptions;
    /**
     * Option id of the chosen row; it stays -1 until the first row click, so getSelectedOptionId
     * returns -1 when nothing is picked.
     */
    int selectedOptionId;
    boolean isCustomLook;
    CustomResources resources;
    Context context;
    public PollOptionsAdapter(Poll poll, boolean isCustomLook, CustomResources resources, Context context){
        this.poll = poll;
        this.pollOptions = poll.getPollOptions_arr();
        this.selectedOptionId = -1;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }
    @Override
    public PollOptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.poll_option, parent, false);
        PollOptionsAdapter.ViewHolder vh = new PollOptionsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PollOptionsAdapter.ViewHolder holder, int position) {
        Poll.PollOption pollOption = pollOptions.get(position);
        if(isCustomLook)
            holder.updateLook(resources);
        // The button's view id is set to the option id so the next line can compare it with
        // selectedOptionId; for example, after option 7 is selected only the row whose button id
        // is 7 is checked.
        holder.option_radioButton.setId(pollOption.getOptionId());
        holder.option_radioButton.setChecked(selectedOptionId==holder.option_radioButton.getId());
        holder.optionText_textView.setText(pollOption.getOptionText());
    }

    @Override
    public int getItemCount() {
        return (pollOptions!=null)? pollOptions.size() : 0;
    }

    public int getSelectedOptionId() {
        return selectedOptionId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton option_radioButton;
        TextView optionText_textView;
        public ViewHolder(View v) {
            super(v);
            optionText_textView = (TextView) v.findViewById(R.id.optionText);
            option_radioButton = (RadioButton) v.findViewById(R.id.optionRadioButton);
            v.setClickable(true);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the option at this holder's current adapter position, then
            // notifyDataSetChanged rebinds every row so the previously checked button is cleared.
            selectedOptionId = pollOptions.get(getAdapterPosition()).getOptionId();
            notifyDataSetChanged();
        }

        public void updateLook(CustomResources resources) {

        }
    }
}
