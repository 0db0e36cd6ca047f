/*
 * Lists travel info entries, each with a button that opens the map centred on that entry's venue.
 * Binding sets the text and replaces the button's listener, so a recycled row always opens the
 * venue of the entry it now shows.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.MapActivity;
import velvinia.cityConn.Beans.TravelInfo;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;

import java.util.ArrayList;

public class TravelInfoAdapter extends RecyclerView.Adapter<TravelInfoAdapter.ViewHolder> {

    // region fields
    ArrayList<TravelInfo> travelInfo;
    boolean isCustomLook;

    CustomResources resources;

    Context context;
    // endregion

    // region constructor
    public TravelInfoAdapter(ArrayList<TravelInfo> travelInfo, boolean isCustomLook, CustomResources resources, Context context) {
        this.travelInfo = travelInfo;
        this.isCustomLook = isCustomLook;

        this.resources = resources;

        this.context = context;
    }
    // endregion

    @Override
    public TravelInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.travelinfo_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TravelInfoAdapter.ViewHolder holder, int position) {
        final TravelInfo travelInfoItem = travelInfo.get(position);

        holder.info_textView.setText(travelInfoItem.getInfo());
        // The listener captures this position's item in a final local, passes only its venue id as
        // the "centerOnVenue" extra and starts the map from the adapter's context.
        holder.showVenue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent venueMapIntent = new Intent(context, MapActivity.class);
                venueMapIntent.putExtra("centerOnVenue", travelInfoItem.getVenueId());
                context.startActivity(venueMapIntent);
            }
        });

        if (isCustomLook) {
            holder.updateLook(resources);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding, which reads the list without a null check, is
        // never reached for it.
        return (travelInfo != null) ? travelInfo.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView info_textView;
        Button showVenue_button;

        /**
         * The two views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            info_textView = (TextView) itemView.findViewById(R.id.travelInfoText);
            showVenue_button = (Button) itemView.findViewById(R.id.venueButton);
        }

        public void updateLook(CustomResources resources) {

        }

    }
}
