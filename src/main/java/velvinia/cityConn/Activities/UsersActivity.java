/*
 * Lists the users of the current event, or of one subgroup, with pseudo-entries for broadcast and
 * help messages, subgroups and an "All Users" entry placed ahead of the sorted users. showUsers
 * builds the list from UserDAO or SubgroupDAO, flags entries with unread messages from
 * MessagesDAO, and feeds the list to the UserListAdapter on the recycler view. onResume_impl
 * installs a fresh adapter before each full rebuild. subgroupId and userNameFilter are set from
 * outside and take effect on the next showUsers call. Broadcasts from UserService rebuild the
 * list, while image downloads only redraw it.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Adapters.UserListAdapter;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Subgroup;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.MessagesDAO;
import velvinia.cityConn.DAO.SubgroupDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ImageService;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Services.UserService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.UserComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class UsersActivity extends BaseActivity {

    Context context;
    RecyclerView usersRecyclerView;
    BroadcastReceiver otherUserDetails_broadcastReceiver;
    BroadcastReceiver userProfileImages_broadcastReceiver;
    /**
     * Null means the whole event is listed; a non-null id limits the list to that subgroup.
     */
    String subgroupId;
    /**
     * Null or empty means no name search.
     */
    String userNameFilter;

    public UsersActivity() {
        super(8);
    }

    /**
     * Compares this activity's subgroup with the one held by the current adapter, which must
     * already be a UserListAdapter. Two equal non-null ids still count as changed: "s1" and "s1"
     * returns true, so the adapter is rebuilt whenever a subgroup is shown.
     */
    private boolean isSubgroupChanged() {
        boolean subgroupChanged = true;
        String adapterSubgroupId = ((UserListAdapter) usersRecyclerView.getAdapter()).getSubgroupId();

        // Only reported as unchanged when neither side has a subgroup
        if (adapterSubgroupId == null && this.subgroupId == null) {
            subgroupChanged = false;
        }

        return subgroupChanged;
    }

    public void showUsers() {
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        ArrayList<User> users = null;
        UserDAO userDAO = null;
        boolean isSearch = false;

        // A non-empty name filter makes this a search, and a search always starts from a fresh
        // adapter.
        if (this.getUserNameFilter_str() != null && this.getUserNameFilter_str().length() > 0) {
            isSearch = true;
        }
        SubgroupDAO subgroupDAO = new SubgroupDAO(context, currentEventId);
        User broadcastUser = null;
        User subgroupBroadcastUser = null;
        User allUsers = null;
        User helpUser = null;
        ArrayList<Subgroup> subgroups = null;
        // Keyed by sender user id; each pseudo-user's new-message flag is a key lookup in this
        // map.
        HashMap<String, String> newMessageSenders = (new MessagesDAO(context, currentEventId)).getNewMessageSenders();


        // Replacing the adapter drops the rows it already held. Otherwise the list built here is
        // added to the existing adapter at the end.
        if (isSubgroupChanged() || (isSearch)) {
            UserListAdapter userListAdapter = new UserListAdapter(null, subgroupId, isCustomLook, resources, isSearch, context);
            usersRecyclerView.setAdapter(userListAdapter);
        }

        if (subgroupId == null) {
            userDAO = new UserDAO(currentEventId, context);
            // The name filter reaches the DAO only in this whole-event branch; getSubgroupUsers
            // takes no filter.
            users = userDAO.getUsers(false, 0.0, 0.0, 0.0, 0.0, 0, 1000000, getUserNameFilter_str(), false);
            subgroups = subgroupDAO.getSubgroups(null);

            // The broadcast and help entries are User objects whose ids come from
            // MessageService.getSpecificSecondaryUserId; subgroupId is null in this branch.
            broadcastUser = new User(MessageService.getSpecificSecondaryUserId(MessageService.secondaryUserId_broadcast, currentEventId, subgroupId), MessageService.userName_broadcast, "", "", 0.0, 0.0, 0.0, currentEventId, context);
            broadcastUser.setNewMessage(newMessageSenders.containsKey(broadcastUser.getUserId()));
            helpUser = new User(MessageService.getSpecificSecondaryUserId(MessageService.secondaryUserId_help, currentEventId, subgroupId), MessageService.userName_help, "", "", 0.0, 0.0, 0.0, currentEventId, context);
            helpUser.setNewMessage(newMessageSenders.containsKey(helpUser.getUserId()));

        } else {
            users = subgroupDAO.getSubgroupUsers(subgroupId);

            // The subgroup broadcast entry exists only for members of the subgroup. Its name is
            // the broadcast label plus " In " and the subgroup's name, taken from the first result
            // of getSubgroups, which must not be empty.
            if (subgroupDAO.isCurrentUserPartOfSubgroup(subgroupId)) {
                ArrayList<Subgroup> subgroupArr = subgroupDAO.getSubgroups(this.subgroupId);
                Subgroup subgroup = subgroupArr.get(0);

                String subgroupBroadcastUserName = MessageService.userName_broadcast + " In " + subgroup.getSubgroupName();

                subgroupBroadcastUser = new User(MessageService.getSpecificSecondaryUserId(MessageService.secondaryUserId_broadcast, currentEventId, subgroupId), subgroupBroadcastUserName, "", "", 0.0, 0.0, 0.0, currentEventId, context);
                subgroupBroadcastUser.setNewMessage(newMessageSenders.containsKey(subgroupBroadcastUser.getUserId()));
            }
            // A Subgroup with a null id, held in a User variable and listed as "All Users".
            allUsers = new Subgroup(null, "All Users", null, context);
        }

        // A null DAO result becomes an empty list so that the sort and inserts below still work.
        if (users == null) {
            users = new ArrayList<User>();
        }
        // Only the real users are sorted; every pseudo-entry is inserted afterwards at a fixed
        // position, so it stays at the top.
        Collections.sort(users, new UserComparator());

        // Inside a subgroup, "All Users" is at index 0 even during a search, and the subgroup
        // broadcast entry follows at index 1 only when there is no filter.
        if (subgroupId != null) {
            users.add(0, allUsers);
            if(subgroupBroadcastUser != null && (getUserNameFilter_str() == null || getUserNameFilter_str().length() ==0)) {
                users.add(1, subgroupBroadcastUser);
            }
        } else if (getUserNameFilter_str() == null || getUserNameFilter_str().length() == 0) {
            // For the whole event without a filter, the order is broadcast, then help if the
            // isHelpUser feature switch is on for the event, then subgroups in DAO order. For
            // example, with help enabled and two subgroups, the real users start at index 4.
            int insertIndex = 0;
            users.add(insertIndex++, broadcastUser);

            Event event = (new EventsDAO(context)).getEvent(currentEventId);
            if(Event.isFeatureSwitch("isHelpUser", event, null, context)) {
                users.add(insertIndex++, helpUser);
            }

            for(int index=0; subgroups != null && index < subgroups.size(); index++, insertIndex++) {
                users.add(insertIndex, subgroups.get(index));
            }
        }

        ((UserListAdapter) usersRecyclerView.getAdapter()).addUsers(users);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        usersRecyclerView = (RecyclerView) findViewById(R.id.users_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        usersRecyclerView.setLayoutManager(llm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users);

        context = this;
        // Each new activity starts on the whole event with no name filter.
        subgroupId = null;
        this.setUserNameFilter_str(null);
        bindViews();
        isCustomLook();
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        boolean isInCurrentEvent = true;

        // Needs both isNewMessages and newEventId. A message notification for a different event
        // prompts through switchEvent and skips loading, while the same event loads normally.
        // currentEventId must be non-null and getEvent must find the event.
        if (getIntent().getBooleanExtra("isNewMessages", false) && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");
            if (newEventId.compareTo(currentEventId) != 0) {
                EventsDAO eventsDAO = new EventsDAO(context);
                Event event = eventsDAO.getEvent(newEventId);
                switchEvent("New messages from " + event.getName() + ". Switch events?", currentEventId, newEventId);
                isInCurrentEvent = false;
            }
        }

        if (isInCurrentEvent) {
            onResume_impl();
        }
    }

    @Override
    public void onResume_impl() {
        // Always installs a non-search adapter for the current subgroup before rebuilding, so a
        // resume clears any earlier search results.
        UserListAdapter userListAdapter = new UserListAdapter(null, subgroupId, isCustomLook, resources, false, context);
        usersRecyclerView.setAdapter(userListAdapter);
        showUsers();
    }

    @Override
    public void onStart() {
        super.onStart();
        otherUserDetails_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as true; the value is passed to setGetUsersFromServer
                // before the list is rebuilt.
                boolean isUsersPresentInPage = intent.getBooleanExtra("isUsersPresentInPage", true);
                UserListAdapter userListAdapter = (UserListAdapter) usersRecyclerView.getAdapter();
                userListAdapter.setGetUsersFromServer(isUsersPresentInPage);
                showUsers();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(otherUserDetails_broadcastReceiver, new IntentFilter(UserService.userDetails_intentBroadcastName));

        userProfileImages_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only redraws the existing rows so downloaded profile images appear; the list
                // itself is not rebuilt.
                usersRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(userProfileImages_broadcastReceiver, new IntentFilter(ImageService.userProfileImagesDownloaded_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(otherUserDetails_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userProfileImages_broadcastReceiver);
    }

    /**
     * Only stores the id; nothing reloads until showUsers or onResume_impl runs.
     */
    public void setSubgroupId(String subgroupId) {
        this.subgroupId = subgroupId;
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();
        if (isCustomLook) {
            updateLook();
        }
    }

    public String getUserNameFilter_str() {
        return userNameFilter;
    }

    public void setUserNameFilter_str(String userNameFilter) {
        this.userNameFilter = userNameFilter;
    }
}
