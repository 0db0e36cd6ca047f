/*
 * Binds a list of vendors into rows that show each vendor's name, description and locally stored
 * picture. Each row's two buttons queue work on VendorService. The brochure button queues a
 * download for the current event straight away. The connect button goes through connectUserVendor,
 * which asks in a dialog first and only then queues a connect request carrying the stored phone
 * number. The current event id is read from shared preferences on each click, not at bind time.
 * The dialog helper is kept in a field so the host can close an open dialog through
 * dismissAlertDialog.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Beans.Vendor;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.VendorService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * The event's vendors. A row opens the vendor's brochure, or connects the user to the vendor
 * after asking to share the phone number.
 */
public class VendorListAdapter extends RecyclerView.Adapter<VendorListAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    ArrayList<Vendor> vendors;
    boolean isCustomLook;
    CustomResources resources;
    Context context;
    /**
     * Holds the last dialog built by connectUserVendor; each new call replaces it, so
     * dismissAlertDialog and the dialog's own buttons close only the most recent one.
     */
    AlertUtils alertUtils = null;

    public VendorListAdapter(ArrayList<Vendor> vendors, boolean isCustomLook, CustomResources resources, Context context) {
        this.vendors = vendors;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vendor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listeners below capture this row's vendor; rows are recycled, so both
        // listeners are set again on every bind and replace the previous vendor's.
        final Vendor vendor = vendors.get(position);

        holder.name_textView.setText(vendor.getName());
        holder.description_textView.setText(vendor.getDescription());
        // The local file is shown only when the vendor has a server path and the local path names
        // an existing file; otherwise the image is cleared so a recycled row does not keep another
        // vendor's picture.
        if (vendor.getProfilePicPath_server() != null && new File(vendor.getProfilePicPath_local()).isFile())
            holder.image_imageView.setImageURI(Uri.parse(vendor.getProfilePicPath_local()));
        else
            holder.image_imageView.setImageURI(null);

        holder.connect_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectUserVendor(vendor);
            }
        });
        holder.repo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VendorService.class);
                // Unlike the connect button, the brochure request is queued at once with no
                // confirmation.
                intent.putExtra("actionId", VendorService.ACTION_DOWNLOADVENDORREPO);
                intent.putExtra("vendorId", vendor.getId());
                intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
                VendorService.enqueueWork(context, VendorService.class, Constants.SERVICE_VENDOR, intent);
            }
        });

        // isCustomLook is fixed for the adapter's lifetime, so every row gets the same colour and
        // no reset branch is needed for recycled rows.
        if (isCustomLook)
            holder.name_textView.setTextColor(resources.getColor(R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        return vendors != null ? vendors.size() : 0;
    }

    /**
     * Asks first; on "Yes" the user's phone number goes to the vendor and the brochure follows.
     */
    public void connectUserVendor(final Vendor vendor) {
        // A new helper per call; storing it in the field lets both button handlers and
        // dismissAlertDialog reach this dialog.
        alertUtils = new AlertUtils(resources, false, context);
        alertUtils.getAlertDialog(vendor.getName(), "Share your phone number with " + vendor.getName() + "?", "Yes", "No", true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phoneNumber = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PhoneNumber", context);
                        Intent intent = new Intent(context, VendorService.class);
                        intent.putExtra("actionId", VendorService.ACTION_USERVENDORCONNECT);
                        intent.putExtra("vendorId", vendor.getId());
                        // A phone number missing from preferences is sent as "" rather than null.
                        intent.putExtra("phoneNumber", phoneNumber != null ? phoneNumber : "");
                        intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
                        VendorService.enqueueWork(context, VendorService.class, Constants.SERVICE_VENDOR, intent);
                        // The dialog closes right after the work is queued; the request itself
                        // runs later in VendorService.
                        alertUtils.dismissAlertDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
    }

    /**
     * Does nothing until connectUserVendor has built a dialog at least once.
     */
    public void dismissAlertDialog() {
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

    /**
     * View lookups happen once per inflated row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_textView, description_textView;
        ImageView image_imageView;
        Button connect_button, repo_button;

        public ViewHolder(View itemView) {
            super(itemView);
            name_textView = itemView.findViewById(R.id.vendorName);
            description_textView = itemView.findViewById(R.id.vendorDescription);
            image_imageView = itemView.findViewById(R.id.vendorImage);
            connect_button = itemView.findViewById(R.id.vendorConnectButton);
            repo_button = itemView.findViewById(R.id.vendorRepoButton);
        }
    }
}
