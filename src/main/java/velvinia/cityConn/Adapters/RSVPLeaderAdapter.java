/*
 * Lists the leaders a user can follow, with a radio button per row showing which one is chosen.
 * The chosen leader id comes from the caller and lives in selectedLeaderId, and bind checks the
 * row whose id matches it. Clicking a row opens a confirmation dialog only while no leader is
 * chosen. On Yes the id is stored, all rows are rebound and a follow job is queued on RSVPService.
 * Once a leader is set, row clicks do nothing.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Beans.RSVP;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.RSVPService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class RSVPLeaderAdapter extends RecyclerView.Adapter<RSVPLeaderAdapter.ViewHolder> {
    ArrayList<RSVP> leaders;
    boolean isCustomLook;
    CustomResources resources;
    /**
     * Null or empty means no leader is chosen yet, which is the only state in which row clicks
     * respond.
     */
    String selectedLeaderId;
    Context context;
    AlertUtils alertUtils=null;
    public RSVPLeaderAdapter(ArrayList<RSVP> leaders, boolean isCustomLook, CustomResources resources, String selectedLeaderId, Context context){
        this.leaders = leaders;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.selectedLeaderId = selectedLeaderId;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.rsvpleader_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RSVP rsvp = this.leaders.get(position);
        holder.setId(rsvp.getLeaderId());
        holder.setName(rsvp.getLeaderName());
        holder.leaderName_textView.setText(rsvp.getLeaderName());

        // Compares the ids with compareTo, so equal strings give 0 and check the button; with no
        // selection every button is cleared.
        holder.leader_radioButton.setChecked(selectedLeaderId!=null && (selectedLeaderId.compareTo(holder.getId())==0));
        holder.updateLookDefault(resources);
        if(isCustomLook)
            holder.updateLook(resources);
    }

    @Override
    public int getItemCount() {
        return (leaders!=null) ? leaders.size() : 0;
    }

    public void dismissAlertDialog(){
        if(alertUtils!=null)
            alertUtils.dismissAlertDialog();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView leader_cardView;
        RadioButton leader_radioButton;
        TextView leaderName_textView;
        String id;
        String name;
        View itemView;
        public ViewHolder(View v) {
            super(v);
            leader_cardView = (CardView) v.findViewById(R.id.rsvpleader_cardView);
            leader_radioButton = (RadioButton) v.findViewById(R.id.leader_radioButton);
            leaderName_textView = (TextView) v.findViewById(R.id.leaderName);
            this.itemView = itemView;
            v.setClickable(true);
            v.setOnClickListener(this);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            alertUtils = new AlertUtils(resources, false, context);
            // The choice is made once: any non-empty selectedLeaderId makes the click return
            // without a dialog.
            if(selectedLeaderId == null || selectedLeaderId.length()==0) {
                // The REPLACE_LEADERNAME marker in the message is filled with the clicked leader's
                // name, read from the holder at click time.
                alertUtils.getAlertDialog(context.getString(R.string.rsvp_leaderSelectTitle), context.getString(R.string.rsvp_leaderSelectMessage).replace("REPLACE_LEADERNAME", getName()), "Yes", "No", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        intent = new Intent(context, RSVPService.class);
                        // The id is stored before notifyDataSetChanged so the rebind checks the
                        // newly chosen row and clears the others.
                        selectedLeaderId = getId();
                        notifyDataSetChanged();
                        alertUtils.dismissAlertDialog();
                        intent.putExtra("actionId", RSVPService.ACTION_INSERTFOLLOWER);
                        // Only the leader id is sent; the job goes through RSVPService.enqueueWork
                        // with Constants.SERVICE_RSVP as the job id.
                        intent.putExtra("leaderId", getId());
                        RSVPService.enqueueWork(context, RSVPService.class, Constants.SERVICE_RSVP, intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinds the rows on No as well, so every radio button again matches
                        // selectedLeaderId, which is unchanged.
                        notifyDataSetChanged();
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
            }
        }

        public void updateLook(CustomResources resources) {
            // The custom look recolours the leader name with the secondary text colour.
            leaderName_textView.setTextColor(resources.getColor(R.color.textColorSecondary));
        }
        public void updateLookDefault(CustomResources resources) {

        }
    }
}
