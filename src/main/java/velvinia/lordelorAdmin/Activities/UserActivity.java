/*
 * Shows a screen for managing the current event's users: a list plus email and password fields.
 * The list fills in two stages. onCreate builds the adapter from locally stored users and enqueues
 * a UserService job. When that service broadcasts on its users channel, the receiver registered in
 * onStart rebuilds the adapter from the store. Add-user and generate-password requests also go to
 * UserService as queued work, and their results return as local broadcasts that fill the password
 * field or show a toast; receivers exist only between onStart and onStop.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.UserListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;
import velvinia.lordelorAdmin.lib.Services.UserService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

/**
 * Lists the users of the event saved under LordeLorAdmin_CurrentEvent and offers add-user and
 * generate-password actions. The list is filled from UserDAO first, and then a UserService job is
 * queued.
 */
public class UserActivity extends BaseActivity {

    /**
     * Holds only the newest confirmation dialog, replaced on every Add click, so onStop can
     * dismiss whichever one is still showing.
     */
    AlertUtils alertUtils = null;
    /**
     * Replaced each time the users broadcast arrives; onStop asks the current instance to close
     * any alert opened through it.
     */
    UserListAdapter adapter = null;

    EditText userEmailId_editText;
    Button addUser_button;

    Button generatePassword_button;
    Button cancel_button;
    EditText userPassword_editText;

    RecyclerView userList_recyclerView;

    Context context;

    BroadcastReceiver getEventUsers_broadcastReceiver;
    BroadcastReceiver generatePassword_broadcastReceiver;
    BroadcastReceiver newUserAdded_broadcastReceiver;


    /**
     * The constant is handed unchanged to BaseActivity.
     */
    public UserActivity() {
        super(22);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.admin_users);

        // Read once here for the initial list; the users receiver reads the preference again on
        // every broadcast, so a later change of current event is picked up there, not in this
        // local.
        String CurrentEvent = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        Toolbar appToolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(appToolbar);
        appToolbar.setLogo(R.drawable.logo);
        appToolbar.setTitle(R.string.app_name);

        userEmailId_editText = findViewById(R.id.userEmailId);
        userPassword_editText = findViewById(R.id.userPassword);
        userList_recyclerView = findViewById(R.id.users_recyclerView);
        generatePassword_button = findViewById(R.id.generatePassword);
        addUser_button = findViewById(R.id.addUser);
        cancel_button = findViewById(R.id.cancelUser);



        addUser_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh AlertUtils per click; the field keeps the newest so onStop can
                        // close it.
                        alertUtils = new AlertUtils(context);
                        alertUtils.getAlertDialog("Add User", "Are you sure you want to add this user?", "Yes", "No", true,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Email and password are read when Yes is tapped, not when
                                        // Add is pressed, so edits made while the dialog is open
                                        // are what gets sent. The outcome arrives later through
                                        // the new-user broadcast handled in onStart.
                                        UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, new Intent(context, UserService.class)
                                                .putExtra("actionId", UserService.ACTION_ADDUSER)
                                                .putExtra("userEmailId", userEmailId_editText.getText().toString())
                                                .putExtra("password", userPassword_editText.getText().toString())
                                                .putExtra("internetConnectionReceiver", new InternetConnectionReceiver()));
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

        cancel_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        generatePassword_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No confirmation step here; the generated password comes back through the
                        // generate-password broadcast and overwrites whatever is typed in the
                        // password field.
                        Intent generatePasswordIntent = new Intent(context, UserService.class);
                        generatePasswordIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                        generatePasswordIntent.putExtra("actionId", UserService.ACTION_GENERATEPASSWORD);
                        UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, generatePasswordIntent);

                    }
                });

        userList_recyclerView = findViewById(R.id.users_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userList_recyclerView.setLayoutManager(layoutManager);


        UserDAO eventUsers_DAO = new UserDAO(CurrentEvent, context);

        // Fills the list straight from local storage so rows show before the service answers.
        adapter = new UserListAdapter(context, eventUsers_DAO.getUsers());
        userList_recyclerView.setAdapter(adapter);


        showUsers();




        // Unlike the add and generate intents, this one carries no actionId extra, only the
        // connection receiver.
        Intent getUsersIntent = new Intent(context, UserService.class);
        getUsersIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, getUsersIntent);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Created and registered here so that each registration pairs with an unregister call in
        // onStop; each restart builds new receiver objects.
        getEventUsers_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilds the adapter rather than updating the old one, re-reading the current
                // event from preferences so the list matches the store as it is now; showUsers
                // then filters the new adapter.
                adapter = new UserListAdapter(context, new UserDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context).getUsers());
                userList_recyclerView.setAdapter(adapter);
                showUsers();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(getEventUsers_broadcastReceiver, new IntentFilter(UserService.users_intentBroadcastName));
        generatePassword_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userPassword_editText.setText(intent.getStringExtra("password"));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(generatePassword_broadcastReceiver, new IntentFilter(UserService.generatePassword_intentBroadcastName));
        newUserAdded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing isSuccess extra defaults to false, so it shows the failure message.
                HelperUtils.showToastMessage(context, intent.getBooleanExtra("isSuccess", false) ? "User added!" : "Sorry! The user could not be added!", Toast.LENGTH_LONG);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(newUserAdded_broadcastReceiver, new IntentFilter(UserService.newUserAdded_intentBroadcastName));
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes each receiver registered in onStart, so no broadcast reaches views of a stopped
        // activity.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(newUserAdded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(generatePassword_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getEventUsers_broadcastReceiver);

        if(alertUtils != null)
            alertUtils.dismissAlertDialog();

        // Closes any alert opened through the current adapter.
        if(adapter != null)
            adapter.dismissAlert();

    }


    /**
     * Passes a null filter to the adapter currently attached to the RecyclerView; the cast means
     * this must run only after setAdapter, which is the order both onCreate and the users receiver
     * follow.
     */
    public void showUsers(){

        ((UserListAdapter)userList_recyclerView.getAdapter()).filterUsers(null);
    }


}
