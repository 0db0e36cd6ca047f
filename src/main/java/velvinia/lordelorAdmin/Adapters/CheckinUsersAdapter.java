/*
 * Lists check-in users as numbered rows with name and phone, optionally narrowed once at
 * construction by a name substring. When the adapter is built for users not yet checked in,
 * tapping a name calls checkin on the hosting CheckinSessionDetailsActivity. The call passes the
 * user id stored in that row's holder during binding.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.CheckinSessionDetailsActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

import java.util.ArrayList;

public class CheckinUsersAdapter extends RecyclerView.Adapter<CheckinUsersAdapter.ViewHolder>
{
    Context context;
    ArrayList<User> checkinUsers;
    /**
     * Fixed for the adapter's lifetime, so either every row gets the check-in tap listener or none
     * does.
     */
    boolean isCheckedin;
    String userNameFilter_str;

    public CheckinUsersAdapter(ArrayList<User> checkinUsers, boolean isCheckedin, String userNameFilter, Context context)
    {
        this.context  = context;
        this.isCheckedin = isCheckedin;

        // With no valid filter, the given list itself is kept as the data; otherwise matching
        // users are copied into a new list.
        if (!StringUtils.isValid(userNameFilter))
        {
            this.checkinUsers = checkinUsers;
        }
        else
        {
            // The null check in the loop condition leaves a null input list unfiltered and the
            // adapter empty.
            for (int i = 0; checkinUsers != null && i < checkinUsers.size(); i++)
            {
                // The user name is lowercased before the contains test while the filter is used as
                // given; for example the filter "ann" matches "Anna". When nothing matches,
                // checkinUsers stays null and the count is zero.
                if (checkinUsers.get(i).getUserName().toLowerCase().contains(userNameFilter))
                {
                    if (this.checkinUsers == null)
                    {
                        this.checkinUsers = new ArrayList<>();
                    }

                    this.checkinUsers.add(checkinUsers.get(i));
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View v  = LayoutInflater.from(context).inflate(R.layout.admin_checkin_user, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        // Stores the row's user id in the holder so the click listener reads the id of whichever
        // user the row currently shows.
        viewHolder.setSecondaryUserId(checkinUsers.get(i).getUserId());

        // Numbers rows from one: position 0 shows "1. " before the name.
        viewHolder.userName_textView.setText(Integer.toString(i+1) + ". " + checkinUsers.get(i).getUserName());
        viewHolder.phoneNumber_textView.setText(checkinUsers.get(i).getPhoneNumber());

        if (!isCheckedin)
        {
            viewHolder.userName_textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Check-in is only forwarded when the adapter's context is a
                    // CheckinSessionDetailsActivity; anywhere else the tap does nothing.
                    if (context instanceof CheckinSessionDetailsActivity)
                    {
                        ((CheckinSessionDetailsActivity) context).checkin(viewHolder.getSecondaryUserId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return checkinUsers != null ? checkinUsers.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Rewritten on every bind, so it always holds the user id of the row's current item.
         */
        String secondaryUserId;

        TextView userName_textView;
        TextView phoneNumber_textView;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            userName_textView = itemView.findViewById(R.id.name);
            phoneNumber_textView = itemView.findViewById(R.id.phoneNumber);
        }

        public void setSecondaryUserId(String secondaryUserId)
        {
            this.secondaryUserId = secondaryUserId;
        }

        public String getSecondaryUserId()
        {
            return secondaryUserId;
        }
    }
}
