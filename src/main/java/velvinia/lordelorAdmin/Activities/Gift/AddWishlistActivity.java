/*
 * Lets the admin enter a wishlist URL and a guest notification message for the current event and
 * submit them to GiftAdminService. The event id is read from shared preferences once in onCreate
 * and captured by the save handler, and a stored wishlist pre-fills the message field. Saving
 * needs a message that StringUtils.isValid accepts, then a confirmation, after which the request
 * is queued and a non-cancelable progress dialog shown. A local broadcast from the gift services
 * ends the wait by opening WishlistActivity and closing this screen.
 */
package velvinia.lordelorAdmin.Activities.Gift;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.Services.GiftAdminService;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class AddWishlistActivity extends BaseActivity {

    EditText wishlistURL_editText, notificationMsg_editText;
    Button saveWishlist_button;
    Context context;
    ProgressDialog progressDialog;
    BroadcastReceiver addWishlist_broadcastReceiver;
    /**
     * Points at the latest dialog helper so onStop can dismiss whichever dialog is still open;
     * each click replaces it.
     */
    AlertUtils alertUtils = null;

    public AddWishlistActivity() {
        super(28);
    }//End constructor

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_wishlist_add);

        context = this;

        // Read once here and captured by the save listener, so the request goes to the event that
        // was current when the screen was created.
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", AddWishlistActivity.this);

        /////////////////////////
        //Show toolbar
        Toolbar actionBar = findViewById(R.id.appToolbar);
        setSupportActionBar(actionBar);
        actionBar.setLogo(R.drawable.logo);
        actionBar.setTitle(R.string.app_name);

        wishlistURL_editText = (EditText) findViewById(R.id.wishlistURL);
        notificationMsg_editText = (EditText) findViewById(R.id.notificationMsg);
        saveWishlist_button = (Button) findViewById(R.id.saveWishlist);
        // One progress dialog is built here and reused; onStop dismisses it and the receiver hides
        // it.
        progressDialog = new ProgressDialog(context);
        saveWishlist_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ready = true;

                // A missing message shows an informational dialog and leaves ready false, so the
                // save confirmation below never opens.
                if (StringUtils.isValid(notificationMsg_editText.getText().toString()) == false) {
                    ready = false;
                    //Alert
                    alertUtils = new AlertUtils(AddWishlistActivity.this.context);
                    alertUtils.getAlertDialog("Notification Message", "Please enter a notification message that will be seen by your guests before the wishlist is shown to them", "Ok", null,true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  //Positive Button
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }

                if(ready==true) {
                    //Alert to indicate saving wishlist
                    alertUtils = new AlertUtils(AddWishlistActivity.this.context);
                    alertUtils.getAlertDialog("Save Wishlist", "Are you sure you want to save this wishlist?", "Yes", "No",true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  //Positive Button

                            // The token stays null unless a stored value passes
                            // StringUtils.isValid; then only the text before the first " ;;; " is
                            // sent, so a stored "abc ;;; xyz" sends "abc".
                            String accessToken = null;
                            if (StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", AddWishlistActivity.this.context)) == true) {
                                accessToken = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", AddWishlistActivity.this.context).split(" ;;; ")[0];
                            }

                            //Add wishlist URL
                            Intent addWishlist_intent = new Intent(AddWishlistActivity.this.context, GiftAdminService.class);
                            addWishlist_intent.putExtra("actionId", GiftAdminService.ACTION_ADDWISHLIST);
                            addWishlist_intent.putExtra("eventId", eventId);
                            addWishlist_intent.putExtra("accessToken", accessToken);
                            // The URL is sent exactly as typed; only the message field is checked
                            // before saving.
                            addWishlist_intent.putExtra("wishlistURL", wishlistURL_editText.getText().toString());
                            addWishlist_intent.putExtra("notificationMessage", notificationMsg_editText.getText().toString());
                            GiftAdminService.enqueueWork(AddWishlistActivity.this.context, GiftAdminService.class, Constants.SERVICE_GIFTADMIN, addWishlist_intent);
                            progressDialog.setMessage("Saving wishlist!");
                            // Not cancelable, so the screen stays blocked until one of the
                            // broadcasts registered in onStart arrives.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // The confirmation closes only after the request is queued and the
                            // progress dialog is up.
                            alertUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  //Negative Button
                            alertUtils.dismissAlertDialog();
                        }
                    }).show();
                }

            }
        });

        // Only the notification message is pre-filled from a stored wishlist; the URL field keeps
        // its layout default.
        Wishlist wishlist = new GiftDAO(eventId, context).getWishlist(false);
        if(wishlist!=null) {
            notificationMsg_editText.setText(wishlist.getNotificationMessage());
        }
    }//End onCreate


    @Override
    public void onStart() {
        super.onStart();

        // Any matching broadcast closes the wait and moves to WishlistActivity, then finishes this
        // screen so back navigation skips it.
        addWishlist_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(progressDialog!=null) {
                    progressDialog.hide();
                }
                AddWishlistActivity.this.context.startActivity(new Intent(AddWishlistActivity.this.context, WishlistActivity.class));
                AddWishlistActivity.this.finish();

            }//End onReceive
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(addWishlist_broadcastReceiver, new IntentFilter(GiftAdminService.wishlistAdded_intentBroadcastName));

        // The same receiver also answers the wishlist-refresh broadcast, so either an added or a
        // refreshed wishlist ends the save.
        LocalBroadcastManager.getInstance(context).registerReceiver(addWishlist_broadcastReceiver, new IntentFilter(GiftService.wishlistRefresh_intentBroadcastName));
    }//End onStart

    @Override
    public void onStop() {
        super.onStop();
        // LocalBroadcastManager removes every filter this receiver was registered with, both the
        // added and the refresh broadcasts.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(addWishlist_broadcastReceiver);
        if(alertUtils!=null) {
            alertUtils.dismissAlertDialog();
        }
        // Dismissing here keeps the progress dialog from outliving the stopped activity if no
        // broadcast arrived.
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
    }//End onStop

}//End AddWishlistActivity
