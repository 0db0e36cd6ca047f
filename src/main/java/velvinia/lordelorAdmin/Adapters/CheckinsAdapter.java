/*
 * Shows check-in sessions as cards with the session name and details. Tapping a card opens
 * CheckinSessionDetailsActivity for that session, passing its session id under the "checkinId"
 * extra. The list passed in is used as given, and a null list shows no cards.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.CheckinSessionDetailsActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;

import java.util.ArrayList;

public class CheckinsAdapter extends RecyclerView.Adapter<CheckinsAdapter.ViewHolder>
{
    Context context;
    /**
     * May be null, in which case getItemCount reports zero cards.
     */
    ArrayList<Itinerary> checkinSessions;

    public CheckinsAdapter(ArrayList<Itinerary> checkinSessions, Context context)
    {
        this.context = context;
        this.checkinSessions = checkinSessions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.admin_checkin, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        // Get the checkin session at the current position and bind it to the UI elements.
        Itinerary checkinSession = checkinSessions.get(i);

        viewHolder.checkinSessionName_textView.setText(checkinSession.getSessionName());
        viewHolder.checkinSessionDetails_textView.setText(checkinSession.getSessionDetails());

        // Set the OnClickListener on the check-in session event.
        viewHolder.checkinSession_card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, CheckinSessionDetailsActivity.class);
                // Uses the session captured at bind time; because the listener is replaced on
                // every bind, a recycled card opens the session it currently shows.
                intent.putExtra("checkinId", checkinSession.getSessionId());
                // Started from the adapter's context, the same one used to inflate the rows.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return checkinSessions != null ? checkinSessions.size() : 0;
    }

    /**
     * Caches the card and its two text views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView checkinSessionName_textView;
        TextView checkinSessionDetails_textView;
        CardView checkinSession_card;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            checkinSessionName_textView = itemView.findViewById(R.id.checkinSessionName);
            checkinSessionDetails_textView = itemView.findViewById(R.id.checkinSessionDetails);
            checkinSession_card = itemView.findViewById(R.id.checkinSession_cardView);
        }
    }
}
