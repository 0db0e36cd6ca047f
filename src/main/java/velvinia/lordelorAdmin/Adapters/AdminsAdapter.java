/*
 * Lists event admins as rows with name and email, each with a delete button. Tapping delete opens
 * a Yes/No confirmation. Yes enqueues an AdminService delete request carrying that admin's email
 * and secondary user id, then closes the dialog. The most recently opened dialog is kept in a
 * field so the host can close it through dismissAlert.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Admin;
import velvinia.lordelorAdmin.lib.Services.AdminService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class AdminsAdapter extends RecyclerView.Adapter<AdminsAdapter.ViewHolder>
{
    Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    ArrayList<Admin> admins;

    /**
     * Replaced on every delete tap, so dismissAlert can only close the latest confirmation dialog.
     */
    AlertUtils alertUtils = null;

    public AdminsAdapter(ArrayList<Admin> admins, Context context)
    {
        this.admins = admins;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.admin_admin, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        // Captured by the click listeners below, so each listener acts on the admin bound at this
        // position.
        Admin admin = admins.get(i);

        viewHolder.adminName.setText(admin.getName());
        viewHolder.adminEmail.setText(admin.getEmailId());

        // Set again on every bind, so a recycled row deletes the admin it currently shows rather
        // than an earlier one.
        viewHolder.deleteAdmin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Delete Admin", "Are you sure you want to delete this admin?", "Yes", "No", false, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(context, AdminService.class);
                        intent.putExtra("actionId", AdminService.ACTION_DELETEADMIN);
                        intent.putExtra("deleteEventAdminEmailId", admin.getEmailId());
                        intent.putExtra("deleteEventAdminSecondaryUserId", admin.getSecondaryUserId());
                        // A fresh InternetConnectionReceiver is placed in the intent as an extra
                        // for the service to receive.
                        intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                        // The request is queued with the SERVICE_ADMIN job id; the adapter's own
                        // list is not changed here.
                        AdminService.enqueueWork(context, AdminService.class, Constants.SERVICE_ADMIN, intent);

                        // The dialog closes right after queuing, without waiting for the service's
                        // result.
                        alertUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertUtils.dismissAlertDialog();
                    }
                }).show();

            }
        });
    }

    @Override
    public int getItemCount()
    {
        return admins != null ? admins.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView adminName;
        TextView adminEmail;
        Button deleteAdmin;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            adminName = itemView.findViewById(R.id.adminName);
            adminEmail = itemView.findViewById(R.id.adminEmail);
            deleteAdmin = itemView.findViewById(R.id.deleteAdmin);
        }
    }

    /**
     * Does nothing until a delete dialog has been opened at least once.
     */
    public void dismissAlert()
    {
        if (alertUtils != null)
        {
            alertUtils.dismissAlertDialog();
        }
    }
}
