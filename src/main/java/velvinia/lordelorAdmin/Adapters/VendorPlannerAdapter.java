/*
 * Shows vendor planner cards with the itinerary session name, category name, vendor name and
 * phone. The constructor turns the category and itinerary lists into id-to-name maps once, so each
 * bind resolves names with a map lookup. Session ids are stored as strings so they can be looked
 * up by the planner's session id.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Beans.VendorPlanner;

import java.util.ArrayList;
import java.util.HashMap;

public class VendorPlannerAdapter extends RecyclerView.Adapter<VendorPlannerAdapter.ViewHolder> {

    Context context;
    ArrayList<VendorPlanner> vendorPlanners;
    /**
     * Both maps are filled only in the constructor; later changes to the source lists are not
     * reflected.
     */
    HashMap<String, String> categories, itinerary;

    public VendorPlannerAdapter(ArrayList<VendorPlanner> vendorPlanners, ArrayList<VendorPlanner> categories,
                                ArrayList<Itinerary> itinerary, Context context) {
        this.context = context;
        this.vendorPlanners = vendorPlanners;

        // populate categories hash table
        this.categories = new HashMap<String, String>();
        // A null category list leaves the map empty; a repeated category id keeps the name from
        // its last occurrence.
        for (int category = 0; categories != null && category < categories.size(); category++)
            this.categories.put(categories.get(category).getCategoryId(), categories.get(category).getCategoryName());

        // populate itinerary session hash table
        this.itinerary = new HashMap<String, String>();
        // Integer session ids become string keys, e.g. session 4 is stored under "4".
        for (int thisSession = 0; itinerary != null && thisSession < itinerary.size(); thisSession++)
            this.itinerary.put(Integer.toString(itinerary.get(thisSession).getSessionId()),
                    itinerary.get(thisSession).getSessionName());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itineraryName_textView, categoryName_textView;
        TextView vendorName_textView, vendorPhone_textView;

        public ViewHolder(View vendorPlannerView) {
            super(vendorPlannerView);

            // map all view elements to their ids
            itineraryName_textView = (TextView) vendorPlannerView.findViewById(R.id.itineraryName);
            categoryName_textView = (TextView) vendorPlannerView.findViewById(R.id.vendorPlannerCategory);
            vendorName_textView = (TextView) vendorPlannerView.findViewById(R.id.vendorPlannerName);
            vendorPhone_textView = (TextView) vendorPlannerView.findViewById(R.id.vendorPlannerPhone);
        }
    }

    @Override
    public VendorPlannerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        View vendorPlannerView = inflater.inflate(R.layout.admin_vendorplanner, parent, false);
        VendorPlannerAdapter.ViewHolder viewHolder = new VendorPlannerAdapter.ViewHolder(vendorPlannerView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VendorPlannerAdapter.ViewHolder viewHolder, int position) {
        VendorPlanner thisVendor = vendorPlanners.get(position);

        // update text for each card for the pug me vendor planner tab
        viewHolder.itineraryName_textView.setText(itinerary.get(thisVendor.getItinerarySessionId()));
        viewHolder.categoryName_textView.setText(categories.get(thisVendor.getCategoryId()));
        viewHolder.vendorName_textView.setText(thisVendor.getVendorName());
        viewHolder.vendorPhone_textView.setText(thisVendor.getVendorPhone());
    }

    @Override
    public int getItemCount() {
        return (vendorPlanners != null) ? vendorPlanners.size() : 0;
    }
}
