/*
 * Shows users and subgroups in one list, loads the top-level list page by page from the user
 * service, and routes row taps to chat, to a profile or to a subgroup's members. The constructor
 * asks for page 0 unless the list is built for a filter string. After that, binding the last row
 * asks for the next page. Because binding turns paging off, a caller must turn it back on with
 * setGetUsersFromServer(true). Each row picks its icon from the user's id and class, and the
 * holder handles taps by writing the chosen receiver into adapter fields.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import velvinia.cityConn.Activities.MessageActivity;
import velvinia.cityConn.Activities.Profile.ProfileActivity;
import velvinia.cityConn.Activities.UsersActivity;
import velvinia.cityConn.Beans.Subgroup;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Services.UserService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    // region fields
    ArrayList<User> users;
    String subgroupId;
    /**
     * Set on each row tap to the tapped entry, together with the two secondary ids below; these
     * fields hold the last tap's values, not per-row state.
     */
    User receiverUser;
    String senderSecondaryUserId;
    String receiverSecondaryUserId;
    boolean isCustomLook;
    /**
     * Zero-based page index sent with each user request; it only grows, by one for each last-row
     * bind that triggers a fetch.
     */
    int pageNum;
    boolean isFilterStr;
    /**
     * Stops repeated binds of the last row from asking for more pages: binding clears it, and only
     * setGetUsersFromServer sets it back.
     */
    boolean isGetUsersFromServer;

    CustomResources resources;

    Context context;
    // endregion

    // region constructors and refresh methods
    public UserListAdapter(ArrayList<User> users, String subgroupId, boolean isCustomLook, CustomResources resources, boolean isFilterStr, Context context) {
        this.users = users;
        this.subgroupId = subgroupId;
        this.isCustomLook = isCustomLook;

        this.resources = resources;

        this.context = context;
        this.pageNum = 0;
        this.isFilterStr = isFilterStr;
        this.isGetUsersFromServer = true;
        // A list built for a filter string shows only what it was given, so no first page is
        // requested.
        if (!isFilterStr) {
            refreshUsersFromServer();
        }
    }

    /**
     * Merges by user id: unknown users are appended in order, and known ones only take the
     * new-message flag of the incoming copy. For example, a list of A and B plus incoming B (with
     * a new message) and C gives A, B, C with B flagged. Duplicates within the argument also
     * collapse, because each added user enters the lookup at once. A null list is created on the
     * first add; a null argument changes nothing but still refreshes the whole list.
     */
    public void addUsers(ArrayList<User> addUsers) {
        HashMap<String, User> usersLookup = new HashMap<>();
        for (int i = 0; users != null && i < users.size(); i++) {
            usersLookup.put(users.get(i).getUserId(), users.get(i));
        }

        for (int i = 0; addUsers != null && i < addUsers.size(); i++) {
            User addUser = addUsers.get(i);
            if (usersLookup.get(addUser.getUserId()) == null) {
                if (users == null) {
                    users = new ArrayList<>();
                }
                users.add(addUser);
                usersLookup.put(addUser.getUserId(), addUser);
            } else {
                usersLookup.get(addUser.getUserId()).setNewMessage(addUser.isNewMessage());
            }
        }

        notifyDataSetChanged();
    }

    public String getSubgroupId() {
        return subgroupId;
    }

    private void refreshUsersFromServer() {
        // As with the row binding, only the top-level list asks the server for pages.
        if (subgroupId != null) {
            return;
        }
        // The request carries only the action and the current page number and is queued as
        // background work under job id Constants.SERVICE_USER; nothing here changes the list.
        Intent intent = new Intent(context, UserService.class);
        intent.putExtra("actionId", UserService.ACTION_GETUSERS);
        intent.putExtra("pageNum", pageNum);
        UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, intent);
    }

    /**
     * Must be called with true after a page has been handled, or paging stops for good after the
     * first last-row fetch.
     */
    public void setGetUsersFromServer(boolean isGetUsersFromServer) {
        this.isGetUsersFromServer = isGetUsersFromServer;
    }

    public int getPageNum() {
        return pageNum;
    }
    // endregion

    @Override
    public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user, parent, false);
        return new UserListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserListAdapter.ViewHolder holder, int position) {
        User currentUser = null;
        currentUser = (users != null) ? users.get(position) : null;

        if (currentUser != null) {
            holder.userName_textView.setText(currentUser.getUserName());
            holder.userStatusMessage_textView.setText(currentUser.getStatusMessage());

            // Clears any image a recycled holder still shows before one of the checks below sets a
            // new one.
            holder.userProfileImage_imageView.setImageURI(null);
            boolean imageSet = false;
            boolean addLogic = true;
            // Icon checks run in order and the first match wins: a local profile image, then a
            // help id, then a broadcast id, then a Subgroup with an empty id. A user with a local
            // image keeps its profile tap even if its id is a help or broadcast id.
            if (currentUser.getProfileImagePath_local() != null) {
                holder.userProfileImage_imageView.setImageURI(Uri.parse(currentUser.getProfileImagePath_local()));
                imageSet = true;
            }
            if ( !imageSet && currentUser.getUserId().contains(MessageService.secondaryUserId_help)) {
                holder.userProfileImage_imageView.setImageResource(R.drawable.ic_attendee_help);
                imageSet = true;
                addLogic = false;
            }
            if ( !imageSet && currentUser.getUserId().contains(MessageService.secondaryUserId_broadcast)) {
                // The last "_"-separated part of a broadcast id picks the icon: "null" means the
                // broadcast to everybody, and any other value means a subgroup broadcast.
                if (currentUser.getUserId().split("_")[currentUser.getUserId().split("_").length - 1].compareTo("null") == 0) {
                    holder.userProfileImage_imageView.setImageResource(R.drawable.ic_attendee_everybody);
                } else {
                    holder.userProfileImage_imageView.setImageResource(R.drawable.ic_attendee_subgroup);
                }
                imageSet = true;
                addLogic = false;
            }
            // An exact class match, so only Subgroup itself reaches this icon and no other User
            // subclass does; the profile tap is turned off for it.
            if ( !imageSet && currentUser.getUserId().length() == 0 && currentUser.getClass() == Subgroup.class) {
                holder.userProfileImage_imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.profilepic_subgroup));
                addLogic = false;
            }

            // Subgroups show with a " (Group)" suffix, for example "Staff (Group)".
            if (currentUser.getClass() == Subgroup.class) {
                holder.userName_textView.setText(currentUser.getUserName() + " (Group)");
            }

            holder.newMessage_frameLayout.setVisibility((currentUser.isNewMessage()) ? View.VISIBLE : View.GONE);
            // Only rows with ordinary user icons get a profile tap. The other rows lose their
            // listener and clickability, so a listener left on a recycled holder cannot fire.
            if (addLogic) {
                final User user = currentUser;
                holder.userProfile_vectorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent profileIntent = new Intent(context, ProfileActivity.class);
                        profileIntent.putExtra("secondaryUserId", user.getUserId());
                        context.startActivity(profileIntent);
                    }
                });
            } else {
                holder.userProfile_vectorView.setOnClickListener(null);
                holder.userProfile_vectorView.setClickable(false);
            }

            // Default colours are applied on every bind and the custom look after them, so custom
            // colours override the defaults.
            holder.updateLookDefault(resources);
            if (isCustomLook) {
                holder.updateLook(resources);
            }

            // Fetches the next page once the last row is bound. For example, with 20 users,
            // binding position 19 moves the page from 0 to 1 and asks for it; later binds do
            // nothing until the flag is turned back on.
            if (isGetUsersFromServer && !isFilterStr && subgroupId == null && position == users.size() - 1) {
                isGetUsersFromServer = false;
                pageNum++;
                refreshUsersFromServer();
            }
        }
    }

    @Override
    public int getItemCount() {
        return (users == null) ? 0 : users.size();
    }

    /**
     * Handles the whole-row tap; the profile icon tap is set separately on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView userName_textView;
        TextView userStatusMessage_textView;
        ImageView userProfileImage_imageView;
        VectorMasterView userProfile_vectorView;
        VectorMasterView newMessage_vectorView;
        FrameLayout newMessage_frameLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            userName_textView = (TextView) itemView.findViewById(R.id.userName);
            userStatusMessage_textView = (TextView) itemView.findViewById(R.id.userStatusMessage);
            userProfileImage_imageView = (ImageView) itemView.findViewById(R.id.userProfileImage);
            userProfile_vectorView = (VectorMasterView) itemView.findViewById(R.id.userProfile);
            newMessage_vectorView = (VectorMasterView) itemView.findViewById(R.id.newMessage);
            newMessage_frameLayout = (FrameLayout) itemView.findViewById(R.id.newMessage_frameLayout);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        public void updateLook(CustomResources resources) {
            userStatusMessage_textView.setTextColor(resources.getColor(R.color.textColorHint));
        }

        /**
         * Tints the three named paths of the profile vector with the primary colour. It then
         * paints the new-message badge with a two-stop gradient whose stops are both the primary
         * colour, which gives one flat colour. The badge drawable must be a GradientDrawable, or
         * the cast throws.
         */
        public void updateLookDefault(CustomResources resources) {
            ((VectorMasterView) itemView.findViewById(R.id.userProfile)).getPathModelByName("chatattendeeicon_vector0").setFillColor(resources.getColor(R.color.colorPrimary));
            ((VectorMasterView) itemView.findViewById(R.id.userProfile)).getPathModelByName("chatattendeeicon_vector1").setFillColor(resources.getColor(R.color.colorPrimary));
            ((VectorMasterView) itemView.findViewById(R.id.userProfile)).getPathModelByName("chatattendeeicon_vector2").setFillColor(resources.getColor(R.color.colorPrimary));

            int[] colors = new int[2];
            colors[0] = resources.getColor(R.color.colorPrimary); colors[1] = resources.getColor(R.color.colorPrimary);
            GradientDrawable gradientDrawable = (GradientDrawable) context.getDrawable(R.drawable.ic_attendee_newmessage);
            gradientDrawable.setColors(colors);
            newMessage_vectorView.setBackground(gradientDrawable);
        }

        @Override
        public void onClick(View v) {
            int currentPos = getPosition();
            // Checks below compare exact classes, so a plain User opens a chat and a Subgroup
            // opens its members; other subclasses do neither.
            receiverUser = users.get(currentPos);
            if (receiverUser.getClass() == User.class) {
                // The sender is the local user's secondary id, read from shared preferences with
                // the tapped view's context.
                senderSecondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", v.getContext());
                receiverSecondaryUserId = receiverUser.getUserId();
                // This local variable shadows the adapter's subgroupId field. It defaults to 0.
                // A broadcast id must have at least six "_"-separated parts, and the sixth becomes
                // the subgroup id ("null", the event-wide broadcast, stays 0); fewer parts throw
                // ArrayIndexOutOfBoundsException.
                int subgroupId = 0;
                if (receiverUser.getUserId().contains(MessageService.secondaryUserId_broadcast)) {
                    String[] brSecID = receiverUser.getUserId().split("_");
                    subgroupId = brSecID[5].equals("null") ? 0 : Integer.parseInt(brSecID[5]);
                }
                if ( receiverUser.getUserId().contains(MessageService.secondaryUserId_broadcast) ||
                     receiverUser.getUserId().contains(MessageService.secondaryUserId_help) ||
                     receiverUser.isNewMessage() ) {
                    //send intent to message activity
                    Intent messageIntent = new Intent(context, MessageActivity.class);
                    messageIntent.putExtra("senderSecondaryUserId", senderSecondaryUserId);
                    messageIntent.putExtra("receiverSecondaryUserId", receiverSecondaryUserId);
                    messageIntent.putExtra("subgroupId", subgroupId);
                    context.startActivity(messageIntent);
                } else {
                    //send intent to message activity
                    Intent messageIntent = new Intent(context, MessageActivity.class);
                    messageIntent.putExtra("senderSecondaryUserId", senderSecondaryUserId);
                    messageIntent.putExtra("receiverSecondaryUserId", receiverSecondaryUserId);
                    messageIntent.putExtra("subgroupId", subgroupId);
                    context.startActivity(messageIntent);
                }
            }

            // The row must live in a UsersActivity, or the cast throws; the activity is given the
            // subgroup's id and then shows the users again for it.
            if (receiverUser.getClass() == Subgroup.class) {
                ((UsersActivity) v.getContext()).setSubgroupId(((Subgroup) receiverUser).getSubgroupId());
                ((UsersActivity) v.getContext()).showUsers();
            }
        }
    }
}
