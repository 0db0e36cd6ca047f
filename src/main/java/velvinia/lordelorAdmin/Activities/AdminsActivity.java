/*
 * Lists the admins of the current event from a local database and lets the user submit a new
 * admin's email address. Saving asks for confirmation, shows a blocking progress dialog and hands
 * the email to AdminService as queued work. Results come back as local broadcasts: one receiver
 * reports success or the failure message carried in the broadcast, and the other hides the entry
 * form and reloads the list. Receivers exist only between onStart and onStop, and onStop also
 * dismisses the shared dialogs, so dialogs do not outlive the visible screen.
 */
package velvinia.lordelorAdmin.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.AdminsAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.DAO.AdminDAO;
import velvinia.lordelorAdmin.lib.Services.AdminService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

/**
 * Activity to display all admins associated with event.
 * Also responsible for sending communication to add new event admins
 */

public class AdminsActivity extends BaseActivity {

    Context context;

    // Layouts and UI Elements
    Button addNewAdmin_button, newAdminSave_button, cancelNewAdmin_button;
    RecyclerView admins_recyclerView;

    LinearLayout newadmin_linearLayout;
    EditText newAdminEmailId_editText;

    // Receivers for this activity
    BroadcastReceiver admins_broadcastReciver, newAdmin_broadcastReceiver;

    // RecyclerView Adapter
    AdminsAdapter adapter = null;
    /**
     * Holds only the most recently created AlertUtils, because every dialog below overwrites it.
     * onStop and the dialog buttons therefore dismiss whichever dialog was built last.
     */
    AlertUtils alertUtils = null;
    /**
     * Stays null until the first confirmed save. After that it is closed by the newAdmin broadcast
     * or in onStop.
     */
    ProgressDialog progressDialog = null;

    public AdminsActivity(){
        super(1); // Sending 1 as the parent param to the base class
    }

    /**
     * Wires the form toggles and the save flow, then loads the list once. The add and cancel
     * buttons switch the form layout and the list between VISIBLE and GONE in opposite directions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_admins);

        this.context = this;

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        // Get the UI Elements
        addNewAdmin_button = findViewById(R.id.addNewAdmin);
        admins_recyclerView = findViewById(R.id.admins_recyclerView);

        newadmin_linearLayout = findViewById(R.id.newAdminLayout);
        newAdminEmailId_editText = findViewById(R.id.newAdminEmailId);
        newAdminSave_button = findViewById(R.id.addNewAdminButton);
        cancelNewAdmin_button = findViewById(R.id.cancelNewAdminButton);

        // The vertical layout manager must be attached before showAdmins sets an adapter, because
        // a RecyclerView without a layout manager lays out no rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        admins_recyclerView.setLayoutManager(linearLayoutManager);

        addNewAdmin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newadmin_linearLayout.setVisibility(View.VISIBLE);
                admins_recyclerView.setVisibility(View.GONE);
            }
        });

        newAdminSave_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Add New Event Admin", "Are you sure you want to add this admin?", "Yes", "No", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Load Progress Dialog
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Saving new admin!");
                        progressDialog.setCancelable(false);
                        // Not cancelable, so back or an outside tap cannot close it. It closes
                        // only when the newAdmin broadcast arrives or the activity stops.
                        progressDialog.show();

                        Intent serviceIntent = new Intent(context, AdminService.class);
                        serviceIntent.putExtra("actionId", AdminService.ACTION_ADDADMIN);
                        // Sends the email text exactly as typed; an empty field goes out as an
                        // empty string, because nothing here checks it.
                        serviceIntent.putExtra("newEventAdminEmailId", newAdminEmailId_editText.getText().toString());
                        serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());

                        // Constants.SERVICE_ADMIN is passed as the job id. The outcome arrives
                        // asynchronously through the newAdmin broadcast registered in onStart.
                        AdminService.enqueueWork(context, AdminService.class, Constants.SERVICE_ADMIN, serviceIntent);

                        alertUtils.dismissAlertDialog();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Do nothing
                        alertUtils.dismissAlertDialog();
                    }
                }).show();

            }
        });

        cancelNewAdmin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling does not clear the typed email. It only swaps the views back and
                // reloads, which also shows the admin hint again.
                newadmin_linearLayout.setVisibility(View.GONE);
                admins_recyclerView.setVisibility(View.VISIBLE);

                // Refresh the list
                showAdmins();
            }
        });

        // Display the admins list
        showAdmins();

    }

    /**
     * Builds fresh receivers on every start because onStop unregisters them. Broadcasts sent while
     * the activity is stopped are not delivered here.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register all receivers
        admins_broadcastReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The admins broadcast closes the entry form and reads the list again from the
                // database.
                newadmin_linearLayout.setVisibility(View.GONE);
                admins_recyclerView.setVisibility(View.VISIBLE);

                // Refresh the list
                showAdmins();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(admins_broadcastReciver, new IntentFilter("velvinia.LordeLorAdmin.broadcastIntent.admins"));


        newAdmin_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                // Alert using message from server and take action for it
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

                String alertTitle = isSuccess ? "Success" : "Fail";
                // On failure the text comes from the failMsg extra, which is null if the sender
                // did not include it.
                String alertMessage = isSuccess ? "New Admin Saved" : intent.getStringExtra("failMsg");

                // Dismiss Progress dialog
                if(progressDialog != null){
                    // progressDialog is null if no save has been confirmed since this activity was
                    // created.
                    progressDialog.dismiss();
                }

                // LocalBroadcastManager passes receivers the application context, which cannot
                // host a dialog, so the activity's context is used instead.
                alertUtils = new AlertUtils(AdminsActivity.this.context);
                alertUtils.getAlertDialog(alertTitle, alertMessage, "Ok", null, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                    }
                }, null).show();

            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(newAdmin_broadcastReceiver, new IntentFilter("velvinia.LordeLorAdmin.broadcastIntent.newAdmin"));

    }

    /**
     * Unregisters both receivers created in onStart and closes this screen's progress dialog and
     * latest alert, and asks the adapter to dismiss its own alert.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Unregister all receivers
        LocalBroadcastManager.getInstance(context).unregisterReceiver(admins_broadcastReciver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(newAdmin_broadcastReceiver);

        if(alertUtils != null){
            alertUtils.dismissAlertDialog();
        }

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        if(adapter != null){
            adapter.dismissAlert();
        }
    }

    /**
     * Rebuilds everything on each call: it reads the current event's database name from shared
     * preferences, queries AdminDAO and replaces the adapter, then shows the admin hint. onCreate,
     * the cancel button and the admins broadcast all call this, so the hint appears each time with
     * no counter limiting it.
     */
    public void showAdmins(){

        // Load admins and bind to recycler view

        String currentEventDBName = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        AdminDAO adminDAO = new AdminDAO(currentEventDBName, context);
        adapter = new AdminsAdapter(adminDAO.getAdmins(true), context);
        admins_recyclerView.setAdapter(adapter);

        // Display Hint
        alertUtils = new AlertUtils(context);
        alertUtils.getAlertDialog("Who Is An Admin", "Admins are people who have full control over your event, to make changes to anything. Be careful before you make someone an admin", "Ok", null, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the alert
                alertUtils.dismissAlertDialog();
            }
        }, null).show();
    }
}
