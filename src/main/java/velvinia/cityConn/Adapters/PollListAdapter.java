/*
 * Lists poll questions as cards. Tapping a card checks through PollDAO, scoped to the current
 * event from shared preferences, whether the poll is still unanswered. An unanswered poll opens
 * the question screen and an answered one opens the results screen. Each bind first applies the
 * primary color to the poll icon, then runs updateLook when custom looks are enabled.
 */
package velvinia.cityConn.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import velvinia.cityConn.Activities.Poll.PollQuestionActivity;
import velvinia.cityConn.Activities.Poll.PollResultsActivity;
import velvinia.cityConn.Beans.Poll;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;

public class PollListAdapter extends RecyclerView.Adapter<PollListAdapter.ViewHolder>{

    ArrayList<Poll> polls;
    ViewGroup viewGroup;
    CustomResources resources;
    boolean isCustomLook;
    Context context;

    public PollListAdapter(ArrayList<Poll> polls, boolean isCustomLook, CustomResources resources, Context context){
        this.polls = polls;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    @NonNull
    @Override
    public PollListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View cardView = LayoutInflater.from(context).inflate(R.layout.poll_question,viewGroup,false);
        this.viewGroup = viewGroup;
        return new PollListAdapter.ViewHolder(cardView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull PollListAdapter.ViewHolder holder, int position) {
        final Poll poll = polls.get(position);
        holder.pollQuery_textView.setText(poll.getPollQuery());

        // The answered state and event id are read when the card is tapped, not when it is bound,
        // so a poll answered after binding opens its results.
        holder.pollQuery_linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent;
                String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent", context);
                PollDAO pollDAOObj = new PollDAO(eventId,context);
                boolean pollLeft = pollDAOObj.isPollUnanswered(poll.getPollId());
                if(pollLeft)
                    intent = new Intent(context, PollQuestionActivity.class);
                else
                    intent = new Intent(context, PollResultsActivity.class);

                intent.putExtra("pollId",poll.getPollId());
                // Both target activities receive isResponding as false, along with the poll id.
                intent.putExtra("isResponding",false);
                context.startActivity(intent);
            }
        });

        // The default icon color is applied on every bind before any custom look, so a recycled
        // holder is reset and updateLook can still override it.
        holder.updateLookDefault(resources);
        if(isCustomLook)
            holder.updateLook(resources);
    }

    @Override
    public int getItemCount() {
        return (polls != null) ? polls.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView pollQuery_textView;
        LinearLayout pollQuery_linearLayout;
        VectorMasterView pollIcon_vector;

        public ViewHolder(View cardView) {
            super(cardView);

            pollQuery_textView = (TextView) cardView.findViewById(R.id.pollQuery);
            pollQuery_linearLayout = (LinearLayout) cardView.findViewById(R.id.pollQueryLinearLayout);
            pollIcon_vector = (VectorMasterView) cardView.findViewById(R.id.icon_poll);
        }

        public void updateLook(CustomResources resources){

        }

        public void updateLookDefault(CustomResources resources){
            // Recolors the path named "icon_poll" inside the vector drawable. Only that path
            // changes, and the rest of the icon keeps its defined colors.
            pollIcon_vector.getPathModelByName("icon_poll").setFillColor(resources.getColor(R.color.colorPrimary));
        }
    }
}
