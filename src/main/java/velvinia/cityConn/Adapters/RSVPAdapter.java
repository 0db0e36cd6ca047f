/*
 * Lists itinerary sessions with a spinner from 0 to 99 for how many people will attend each one.
 * Rows that already have an RSVP count are dimmed, with the spinner locked to that count; open
 * rows start at 0. When the user picks a count, the holder asks for confirmation, then queues an
 * insert job on RSVPService and tells the hosting RSVPActivity through confirmRSVP. A Spinner also
 * reports selections made in code, so bind raises the holder's isFirst flag whenever it moves the
 * spinner, and that report is ignored.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.RSVPActivity;
import velvinia.cityConn.Beans.RSVP;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.RSVPService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class RSVPAdapter extends RecyclerView.Adapter<RSVPAdapter.ViewHolder> {
    ArrayList<RSVP> rsvp;
    boolean isCustomLook;
    CustomResources resources;
    Context context;
    /**
     * Last dialog created by any holder's spinner listener; dismissAlertDialog closes that one
     * only.
     */
    AlertUtils alertUtils=null;
    public RSVPAdapter(ArrayList<RSVP> rsvp, boolean isCustomLook, CustomResources resources, Context context){
        this.rsvp = rsvp;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.rsvp_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RSVP rsvp = this.rsvp.get(position);
        // Session id and name are stored on the holder so the listener, created once per holder,
        // uses the session the holder is bound to now rather than the one from when it was built.
        holder.setItinerarySessionId(rsvp.getItinerarySessionId());
        holder.setItinerarySessionName(rsvp.getItinerarySessionName());
        holder.itinerarySessionName_textView.setText(rsvp.getItinerarySessionName());

        // A count of 0 or more means an RSVP was already given; -1 or below means the session is
        // still open.
        if(rsvp.getNumAttendees()>-1) {
            holder.numAttendees_spinner.setEnabled(false);
            holder.rsvp_cardView.setAlpha((float)0.7);
            // The spinner position equals the count, since item i holds the text of i. isFirst is
            // raised only when the position will change, because setting the current position
            // fires no callback and a raised flag would then swallow the user's next real choice.
            if(holder.numAttendees_spinner.getSelectedItemPosition()!=rsvp.getNumAttendees())
                holder.isFirst = true;
            holder.numAttendees_spinner.setSelection(rsvp.getNumAttendees());
        } else
        {
            holder.numAttendees_spinner.setEnabled(true);
            holder.rsvp_cardView.setAlpha((float) 1);
            // Example: a recycled holder left at 3 and bound to an open row differs from 0, so
            // isFirst is raised and the callback caused by setSelection(0) is skipped.
            if(holder.numAttendees_spinner.getSelectedItemPosition()!=0)
                holder.isFirst = true;
            holder.numAttendees_spinner.setSelection(0);
        }
        // Applies the default look first, then the custom look over it when isCustomLook is set;
        // updateLookDefault has an empty body.
        holder.updateLookDefault(resources);
        if(isCustomLook)
            holder.updateLook(resources);
    }

    @Override
    public int getItemCount() {
        return (rsvp!=null) ? rsvp.size() : 0;
    }

    public void dismissAlertDialog(){
        if(alertUtils!=null)
            alertUtils.dismissAlertDialog();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView rsvp_cardView;
        TextView itinerarySessionName_textView;
        Spinner numAttendees_spinner;
        String itinerarySessionId;
        String itinerarySessionName;
        boolean isFirst = true;

        public ViewHolder(View v) {
            super(v);
            rsvp_cardView = (CardView) v.findViewById(R.id.rsvp_cardView);
            itinerarySessionName_textView = (TextView) v.findViewById(R.id.rsvpItinerarySessionName);
            numAttendees_spinner = (Spinner) v.findViewById(R.id.numAttendees);
            // One hundred labels, "0" to "99"; the parsed label gives the chosen count, so counts
            // above 99 cannot be picked.
            final String[] numAttendees_options = new String[100];
            for (int i = 0; i <100; i++) {
                numAttendees_options[i] = Integer.toString(i);
            }
            ArrayAdapter numAttendeesAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, numAttendees_options);
            numAttendeesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            numAttendees_spinner.setAdapter(numAttendeesAdapter);
            numAttendees_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int numAttendees = Integer.parseInt(numAttendees_options[position]);
                // Every callback, skipped ones included, replaces the adapter-wide alertUtils, and
                // the Yes and No listeners act on whichever dialog the field holds when pressed.
                alertUtils = new AlertUtils(resources, false, context);
                if(!isFirst) {   //First selection is not considered (just the display check happens, the user not actually selecting the spinner)
                    String s = context.getString(R.string.rsvp_numAttendeesSelectMessage).replace("REPLACE_NUMATTENDEES", Integer.toString(numAttendees)).replace("REPLACE_ITINERARYSESSIONNAME", getItinerarySessionName());
                    alertUtils.getAlertDialog(context.getString(R.string.rsvp_numAttendeesSelectTitle), s, "Yes", "No", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            intent = new Intent(context, RSVPService.class);
                            alertUtils.dismissAlertDialog();
                            intent.putExtra("actionId", RSVPService.ACTION_INSERTRSVP);
                            intent.putExtra("itinerarySessionId", getItinerarySessionId());
                            intent.putExtra("numAttendees", numAttendees);
                            // After queueing, the context is cast to RSVPActivity to call
                            // confirmRSVP, so this adapter must be given that activity as its
                            // context.
                            RSVPService.enqueueWork(context, RSVPService.class, Constants.SERVICE_RSVP, intent);
                            ((RSVPActivity)context).confirmRSVP();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining only closes the dialog: nothing is sent and the spinner
                            // stays on the picked value.
                            alertUtils.dismissAlertDialog();
                        }
                    }).show();
                }
                // isFirst belongs to the holder and is set back to true only when a bind changes
                // the selection, so every selection made by the user opens the dialog.
                isFirst = false;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }); //End of Spinner change listener
        }

        public String getItinerarySessionId() {
            return itinerarySessionId;
        }

        public void setItinerarySessionId(String itinerarySessionId) {
            this.itinerarySessionId = itinerarySessionId;
        }

        public String getItinerarySessionName() {
            return itinerarySessionName;
        }

        public void setItinerarySessionName(String itinerarySessionName) {
            this.itinerarySessionName = itinerarySessionName;
        }

        public void updateLook(CustomResources resources) {
            itinerarySessionName_textView.setTextColor(resources.getColor(R.color.textColorSecondary));
        }
        public void updateLookDefault(CustomResources resources) {

        }
    } //End of View Holder
}
