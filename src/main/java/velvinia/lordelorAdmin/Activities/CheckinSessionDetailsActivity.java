/*
 * Shows the checked-in and not-yet-checked-in users of one check-in session, chosen by the
 * checkinId intent extra, and lets the admin check a user in by scanning a QR code. A scan result
 * goes from onActivityResult to checkin, which looks up a display name through CheckinsDAO and
 * UserDAO, asks for confirmation, and then enqueues CheckinService work carrying the session id
 * and the secondary user id. Between onStart and onStop a local broadcast receiver listens on
 * CheckinService.checkedinUsers_intentBroadcastName. Each broadcast rebuilds both lists from local
 * data, and one carrying isSuccess also closes the progress dialog and reports the outcome. The
 * current event id is read from shared preferences on every lookup instead of being kept in a
 * field.
 */
package velvinia.lordelorAdmin.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blikoon.qrcodescanner.QrCodeActivity;

import velvinia.lordelorAdmin.Adapters.CheckinUsersAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.DAO.CheckinsDAO;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;
import velvinia.lordelorAdmin.lib.Services.CheckinService;
import velvinia.lordelorAdmin.lib.Services.UserService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class CheckinSessionDetailsActivity extends BaseActivity {
    Context context;
    /**
     * Both adapters receive this filter each time the lists are rebuilt. It is null until
     * setUserNameFilter_str is called, and setting it does not rebuild the lists by itself.
     */
    String userNameFilter_str;
    Button qrScan_button, refreshUserList_button;
    RecyclerView checkins_recyclerView, nonCheckins_recyclerView;

    //QRCODE Reader related variables
    private static final int REQUEST_CODE_QR_SCAN = 101;
    /**
     * Extra key under which the scanner activity returns the decoded QR text.
     */
    private static final String QRCODE_RESULTKEY = "com.blikoon.qrcodescanner.got_qr_scan_relult";
    /**
     * Camera permission state, taken from getPermission in onCreate and updated in
     * onRequestPermissionsResult.
     */
    boolean isQRPermission = false;

    /**
     * alertUtils holds whichever confirmation or status dialog was built last, so onStop dismisses
     * only the most recent one. invalidUserAlertUtils holds the invalid-user dialog on its own.
     */
    AlertUtils alertUtils=null, invalidUserAlertUtils=null;
    /**
     * Shown only for unique-check-in sessions while the check-in job runs. It is dismissed when a
     * broadcast with isSuccess arrives, or in onStop.
     */
    ProgressDialog progressDialog;
    boolean isQRCodeScanned = false;
    /**
     * Stays -1 when the extra is missing. An unknown id makes getCheckinSession return null here,
     * and the title then falls back to the app name.
     */
    int checkinId = -1;
    BroadcastReceiver checkedinUsers_broadcastReceiver;


    public CheckinSessionDetailsActivity() {
        super(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_checkins);
        context = this;
        checkinId = getIntent().getIntExtra("checkinId", -1);
        //Retrieve the present event id
        String checkinEventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        String checkinSessionName = "";
        // The session name becomes the toolbar title.
        if(new CheckinsDAO(checkinEventId, context).getCheckinSession(checkinId)!=null)
            checkinSessionName = new CheckinsDAO(checkinEventId, context).getCheckinSession(checkinId).getSessionName();
        else
            checkinSessionName = getString(R.string.app_name);
        Toolbar presentToolBar = findViewById(R.id.appToolbar);
        setSupportActionBar(presentToolBar);
        presentToolBar.setLogo(R.drawable.logo);
        // The title is set through the support action bar because setSupportActionBar has just
        // handed the toolbar to it.
        getSupportActionBar().setTitle(checkinSessionName);

        //Code  to prepare the RecyclerView
        checkins_recyclerView = findViewById(R.id.checkin_recyclerView);
        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two views.
        LinearLayoutManager checkedIn_linearLayoutManager = new LinearLayoutManager(context);
        checkedIn_linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        checkins_recyclerView.setLayoutManager(checkedIn_linearLayoutManager);

        nonCheckins_recyclerView = findViewById(R.id.noncheckin_recyclerView);
        LinearLayoutManager nonCheckedIn_linearLayoutManager = new LinearLayoutManager(context);
        nonCheckedIn_linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nonCheckins_recyclerView.setLayoutManager(nonCheckedIn_linearLayoutManager);

        //Code to prepare the two buttons
        qrScan_button = findViewById(R.id.qrScanButton);
        qrScan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, QrCodeActivity.class);
                // The scan result comes back through onActivityResult with REQUEST_CODE_QR_SCAN.
                CheckinSessionDetailsActivity.this.startActivityForResult(i, REQUEST_CODE_QR_SCAN);
            }
        });

        refreshUserList_button = findViewById(R.id.refreshButton);
        refreshUserList_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queues a sync for this session with no secondaryUserId extra. Changed lists then
                // arrive through the broadcast receiver.
                Intent checkinServiceIntent = new Intent(context, CheckinService.class);
                checkinServiceIntent.putExtra("checkinId", checkinId);
                checkinServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                // Every CheckinService enqueue in this class passes 300. FeedbackService uses 600
                // and UserService 1500.
                CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, checkinServiceIntent);
                // Nothing in this class enables the button again, so each activity instance allows
                // a single manual refresh.
                refreshUserList_button.setEnabled(false);
            }
        });

        // getPermission returns one flag per requested permission, and index 0 is the camera.
        boolean[] permissionGranted = getPermission(new String[]{Manifest.permission.CAMERA}, 4, new boolean[]{true}, context);
        this.isQRPermission = permissionGranted[0];
        // The lists are drawn from local data at once, before any service broadcast arrives.
        showUserLists();

        // Created in onCreate, which runs before onStart registers the receiver that uses it.
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the data is refreshed each time
        // the screen returns. Unlike the refresh button, it sends checkinId -1 and an empty
        // secondaryUserId.
        Intent checkinServiceIntent = new Intent(context, CheckinService.class);
        checkinServiceIntent.putExtra("checkinId", -1);
        checkinServiceIntent.putExtra("secondaryUserId", "");
        checkinServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, checkinServiceIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is built on each start and unregistered in onStop, so at most one is
        // registered at a time.
        checkedinUsers_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUserLists();
                // Only a broadcast that carries isSuccess while the progress dialog is showing
                // raises the status alert. Since that dialog appears only for unique-check-in
                // sessions, other check-ins end with just the list refresh.
                if (intent.hasExtra("isSuccess") && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    showUniqueStatus(intent.getBooleanExtra("isSuccess", false));
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(checkedinUsers_broadcastReceiver, new IntentFilter(CheckinService.checkedinUsers_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Open dialogs are closed before the activity goes to the background. The receiver is
        // unregistered to match its registration in onStart.
        if(progressDialog!=null) progressDialog.dismiss();
        if(alertUtils!=null) alertUtils.dismissAlertDialog();
        if(invalidUserAlertUtils!=null) invalidUserAlertUtils.dismissAlertDialog();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkedinUsers_broadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, meaning any result other than RESULT_OK, and a null data intent are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_QR_SCAN) {
                if(data==null)
                    return;
                //Getting the passed result
                String result = data.getStringExtra(QRCODE_RESULTKEY);
                // The QR text is read as a URL and only its secondaryUserId property is used. A
                // null or empty value ends the handling without showing a dialog.
                String secondaryUserId = Urls.extractPropertyFromURL("secondaryUserId", result);
                if(secondaryUserId!=null && secondaryUserId.length()>0)
                    checkin(secondaryUserId);
            }
        }
    }


    /**
     * Rebuilds both lists from the local database by creating fresh adapters, so each call applies
     * the current userNameFilter_str. The header counts are the sizes of the lists the DAO
     * returns.
     */
    public void showUserLists(){
        //Retrieve the present event id
        String checkinEventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        // The first flag selects checked-in (true) or not checked-in (false) users for this
        // session.
        ArrayList<User> checkedInUserList = new CheckinsDAO(checkinEventId, context).getCheckedinOrNonCheckedinUsers(true, false, checkinId);
        ArrayList<User> nonCheckedInUserList = new CheckinsDAO(checkinEventId, context).getCheckedinOrNonCheckedinUsers(false, false, checkinId);

        checkins_recyclerView.setAdapter(new CheckinUsersAdapter(checkedInUserList, true, userNameFilter_str, context));
        nonCheckins_recyclerView.setAdapter(new CheckinUsersAdapter(nonCheckedInUserList, false, userNameFilter_str, context));

        //Display the number of checkins
        String checkinsHeader = getString(R.string.checkin_checkedinUsersHeader);
        // A null list is shown as (0). For example, three checked-in users give the header
        // resource text followed by " (3)".
        if(checkedInUserList!=null)
            checkinsHeader += " (" + checkedInUserList.size() + ")";
        else
            checkinsHeader += " (0)";
        TextView checkinsHeaderView = findViewById(R.id.checkedinHeader);
        checkinsHeaderView.setText(checkinsHeader);

        //Display the number of noncheckins
        String nonCheckinsHeader = getString(R.string.checkin_nonCheckedinUsersHeader);
        if(nonCheckedInUserList!=null)
            nonCheckinsHeader += " (" + nonCheckedInUserList.size() + ")";
        else
            nonCheckinsHeader += " (0)";
        TextView nonCheckinsHeaderView= findViewById(R.id.nonCheckedinHeader);
        nonCheckinsHeaderView.setText(nonCheckinsHeader);
    }

    /**
     * Finds a display name for the scanned id in up to two lookups, using the user name if it is
     * non-empty and the email otherwise. Background syncs are queued when lookups fail. The
     * confirmation dialog is shown in every case, with an empty name if nothing was found.
     */
    public void checkin(String secondaryId){
        String userRealName = "";
        String checkinEventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        //Retrieve from the user database
        User user_user = new CheckinsDAO(checkinEventId, context).getCheckinUser(secondaryId, checkinId);
        if(user_user!=null) {
            if(user_user.getUserName()!=null && user_user.getUserName().length()>0)
                userRealName = user_user.getUserName();
            else
                userRealName = user_user.getEmailId();
        }
        else{
            //This secondary Id is not found in the present user table. So try to retrieve from the permanentUserId
            String permanentUserId_str = new UserDAO(checkinEventId, context).getPermanentSecondaryUserId(secondaryId);
            // When the permanent id equals the scanned one, there is no other id to try. A session
            // sync is queued instead of a second lookup.
            if(permanentUserId_str.compareTo(secondaryId)!=0){
                // Second lookup under the permanent id. It can still return null.
                user_user = new CheckinsDAO(checkinEventId, context).getCheckinUser(permanentUserId_str, checkinId);
            }
            else{
                //This is a case where the user is not found in user or secondaryUser. We can however be be reasonably sure that the user exists
                //in the user list as he/she is physically present. Schedule a checkin service call
                Intent activationServiceIntent = new Intent(context, CheckinService.class);
                activationServiceIntent.putExtra("checkinId",checkinId);
                activationServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, activationServiceIntent);
            }
            //With the permanentId, try to retrieve from the user table
            if(user_user!=null){
                if(user_user.getUserName()!=null && user_user.getUserName().length()>0)
                    userRealName = user_user.getUserName();
                else
                    userRealName = user_user.getEmailId();
            }
            else{
                //In the last ditch, if the checkinSecondaryId is not even present in the userTable then schedule a user update
                Intent userServiceIntent = new Intent(context, UserService.class);
                // Reached whenever both lookups leave user_user null. In the case where the ids
                // are equal, a CheckinService job and this UserService job are both queued, and
                // the dialog shows an empty name.
                userServiceIntent.putExtra("internetConnectionReceiver" , new InternetConnectionReceiver());
                UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, userServiceIntent);
            }
        }

        String confirmCheckinAlertMessage = getString(R.string.checkin_confirmCheckinAlertMessage);
        // The resource text holds the placeholder user_name, which is replaced by the resolved
        // name, possibly empty.
        confirmCheckinAlertMessage = confirmCheckinAlertMessage.replace("user_name", userRealName);
        alertUtils = new AlertUtils(context);
        // On Yes, the session is re-read to decide whether to show the progress dialog, and then
        // the check-in job is queued. The confirmation dialog is closed after either branch.
        alertUtils.getAlertDialog(getString(R.string.checkin_confirmCheckinAlertHeader), confirmCheckinAlertMessage, "Yes", "No", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Prepare the service Job
                Itinerary checkInSession = new CheckinsDAO(checkinEventId, context).getCheckinSession(checkinId);
                // checkin is public, so this check covers callers other than onActivityResult,
                // which already rejects empty ids.
                if(secondaryId !=null && secondaryId.length()>0) {
                    // Only unique-check-in sessions show the progress dialog, and that dialog is
                    // what lets the receiver report a status.
                    if (checkInSession != null && checkInSession.isUniqueCheckin()) {
                        progressDialog.setMessage("Checkingin User");
                        // The admin can cancel the dialog. If it is closed before the broadcast
                        // arrives, no status alert appears, because the receiver checks isShowing.
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    }
                    Intent checkinServiceIntent = new Intent(context, CheckinService.class);
                    checkinServiceIntent.putExtra("checkinId", checkinId);
                    checkinServiceIntent.putExtra("secondaryUserId", secondaryId);
                    checkinServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                    CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, checkinServiceIntent);
                }
                else{
                    invalidUserAlertUtils = new AlertUtils(context);
                    invalidUserAlertUtils.getAlertDialog("INVALID USER!", "The user you are trying to checkin is not a valid user!", "Ok", null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invalidUserAlertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
                alertUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertUtils.dismissAlertDialog();
            }
        }).show();
    }

    /**
     * Maps the isSuccess flag to one of two fixed messages. false is always worded as a user who
     * was already checked in.
     */
    public void showUniqueStatus(boolean status){
        String local_status = "";
        if(status)
            local_status = "SUCCESS! User successfully checked in!";
        else
            local_status = "FAILURE! User has already been checked in earlier!";
        // Reuses the alertUtils field, so onStop dismisses this status dialog if it is still open.
        alertUtils = new AlertUtils(context);
        alertUtils.getAlertDialog("Checkin Status", local_status, "Ok", null, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertUtils.dismissAlertDialog();
            }
        }, null).show();
    }

    /**
     * Shows a fixed dialog in the shared alertUtils field, so onStop dismisses it if it is still
     * open.
     */
    public void showRefreshRegret(){
        alertUtils = new AlertUtils(context);
        alertUtils.getAlertDialog("Cannot Refresh", "Sorry! Cannot refresh the user list right now! Try again later!", "Ok", null, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertUtils.dismissAlertDialog();
            }
        }, null).show();
    }

    /**
     * Only stores the filter. It takes effect on the next showUserLists call.
     */
    public void setUserNameFilter_str(String userName_str){
        this.userNameFilter_str = userName_str;
    }
    /**
     * The request code is ignored, and any result that lists CAMERA updates isQRPermission. A
     * grantResults value of 0 is PackageManager.PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for(int i=0;i<permissions.length;i++){
            String permission = permissions[i];
            switch(permission){
                case Manifest.permission.CAMERA: this.isQRPermission = grantResults[i]==0 ? true : false; break;
            }
        }
    }
}
