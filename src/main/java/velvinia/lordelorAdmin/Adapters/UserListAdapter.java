/*
 * Shows a searchable list of users, each with a delete button. Binding and the item count read
 * only searchedUsers, which stays null until filterUsers runs, so nothing shows before the first
 * filter. Delete opens a confirmation dialog through AlertUtils. On "Yes" it enqueues work on
 * UserService with the user's id; the displayed lists are not changed here. dismissAlert lets the
 * host close the last opened dialog.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.Services.UserService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    ArrayList<User> users;
    /**
     * Null until filterUsers builds it; each call replaces it with a new list.
     */
    ArrayList<User> searchedUsers;
    Context context;
    String searchString_lowerCase;
    /**
     * Holds only the most recently created dialog helper, shared by all rows.
     */
    AlertUtils alertUtils = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName_textView;
        TextView userEmail_textView;
        Button userDelete_button;

        public ViewHolder(View userView) {
            super(userView);

            // store all the different views for each user in the layout
            userName_textView = (TextView) userView.findViewById(R.id.userName);
            userEmail_textView = (TextView) userView.findViewById(R.id.userEmail);
            userDelete_button = (Button) userView.findViewById(R.id.userDeleteButton);
        }
    }

    public UserListAdapter(Context thisContext, ArrayList<User> users) {
        this.context = thisContext;
        this.users = users;
    }

    @Override
    public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View userView = inflater.inflate(R.layout.admin_user, parent, false);
        UserListAdapter.ViewHolder viewHolder = new UserListAdapter.ViewHolder(userView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final User user = searchedUsers.get(position);

        // Numbering follows the filtered position, e.g. position 0 shows "1. Name", so numbers
        // shift when a search narrows the list.
        String userNameString = position + 1 +". " +user.getUserName();
        viewHolder.userName_textView.setText(userNameString);
        viewHolder.userEmail_textView.setText(user.getEmailId());

        // delete user and refresh user list tab
        viewHolder.userDelete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String alertMessage = "Are you sure you want to delete " +
                        user.getUserName() + "?";

                // A new helper replaces the field on each click, so dismissAlert reaches only the
                // latest dialog.
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Delete User",
                        alertMessage, "Yes", "No", true,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if user decides to delete the user
                        Intent userIntent = new Intent(context, UserService.class);
                        userIntent.putExtra("secondaryUserId", user.getUserId());
                        userIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                        // Deletion runs as queued background work under the job id
                        // Constants.SERVICE_USER; the extras carry the user id and a receiver
                        // instance.
                        UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, userIntent);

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
        });

    }

    @Override
    public int getItemCount() {
        return (searchedUsers != null) ? searchedUsers.size() : 0;
    }

    public void filterUsers(String searchString) {

        searchedUsers = new ArrayList<>();
        searchString_lowerCase = ((searchString != null) ? searchString.toLowerCase() : null);

        for (int i = 0; users != null && i < users.size(); i++) {
            User thisUser = users.get(i);
            // copy users that satisfy the searchString to searchUsers array list
            if ((searchString == null) || (thisUser.getUserName().toLowerCase().contains(searchString_lowerCase))
                    || (thisUser.getEmailId().toLowerCase().contains(searchString_lowerCase))) {
                searchedUsers.add(thisUser);
            }
        }
        // The whole list is rebound, since the filtered list is rebuilt rather than edited in
        // place.
        this.notifyDataSetChanged();
    }

    /**
     * Does nothing if no delete dialog has been opened yet.
     */
    public void dismissAlert() {
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }
}
