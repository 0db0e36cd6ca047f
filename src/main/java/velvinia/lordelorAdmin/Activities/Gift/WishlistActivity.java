/*
 * Shows the wishlist of the current event, read from the local GiftDAO, in a RecyclerView, and
 * asks the gifting services to refresh it. onCreate builds the adapter from whatever wishlist is
 * already stored, then calls updateFormatter. updateFormatter either asks GiftService to update
 * the formatter or asks GiftAdminService for the wishlist, depending on a flag the gifting library
 * stores in shared preferences. onResume calls parseWishlist, which only enqueues a parse once
 * that flag is true. The receivers registered in onStart and removed in onStop respond to service
 * broadcasts: one re-parses and one redraws through showWishlist. The event id and access token
 * are read from shared preferences on every call, so switching events needs no extra state here.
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

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.Services.GiftAdminService;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.Gift.WishlistAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class WishlistActivity extends BaseActivity {

    /**
     * Holds the activity itself so that anonymous listeners and receivers, where this would be the
     * listener, can start activities and read preferences.
     */
    Context context;

    /**
     * The recyclerView for displaying wishlist items
     */
    RecyclerView wishlist_recyclerView;

    /**
     * Button clicked to show user the gift list first
     */
    Button giftlist_button;

    /**
     * If refreshing the wishlist
     */
    ProgressDialog progressDialog;

    /**
     * Button clicked to add a new wishlist
     */
    Button addWishlist_button;

    /**
     * The broadcast receiver to fetching the wishlist
     */
    BroadcastReceiver getWishlist_broadcastReceiver;

    /**
     * The broadcast receiver to deleting a wishlist item
     */
    BroadcastReceiver deleteWishlist_broadcastReceiver;

    /**
     * Receiver for refresh wishlist items
     */
    BroadcastReceiver refreshWishlist_broadcastReceiver;

    /**
     * Wishlist or wishlistItems tracker
     */
    boolean isWishlistOrItems = true;

    /**
     * Replaced by showHintOnAddingWishlist each time the hint is shown; onStop dismisses whichever
     * dialog it holds at that moment.
     */
    AlertUtils alertUtils = null;

    /**
     * Created once in onCreate and reused; showWishlist swaps its data instead of creating a new
     * adapter, so the RecyclerView keeps its scroll state.
     */
    WishlistAdapter adapter;

    public WishlistActivity() {
        super(26);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_wishlist);

        context = this;

        // Shared-preference key for the event the admin is working on; GiftDAO scopes the stored
        // wishlist to it.
        String userEventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        GiftDAO giftDAO = new GiftDAO(userEventId, context);

        // Only reads what is already stored locally, so the first draw can show stale data or
        // nothing until a service broadcast triggers a refresh.
        Wishlist wishlist = giftDAO.getWishlist(false);

        // The toolbar
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        //RecyclerView
        wishlist_recyclerView = findViewById(R.id.wishlist_recyclerView);

        //use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wishlist_recyclerView.setLayoutManager(layoutManager);

        addWishlist_button = findViewById(R.id.addWishlist);

        giftlist_button = findViewById(R.id.showGiftlist);

        progressDialog = new ProgressDialog(context);

        alertUtils = new AlertUtils(context);

        // The wishlist may be null on first use, so the notification message falls back to an
        // empty string rather than calling a method on null.
        adapter =
                new WishlistAdapter(
                wishlist,
                true,
                wishlist!=null?wishlist.getNotificationMessage():"",
                alertUtils,
                progressDialog,
                context);

        wishlist_recyclerView.setAdapter(adapter);

        // Starts the server round trip right after the views exist, so the progress dialog it
        // shows is attached to a built layout.
        updateFormatter();

        addWishlist_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AddWishlistActivity.class));
            }
        });

        giftlist_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GiftlistActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after onStart, so the receivers are already registered when the parse request is
        // enqueued.
        super.onResume();

        parseWishlist();
    }

    @Override
    public void onStart() {
        // Receivers are created and registered here and unregistered in onStop, so broadcasts sent
        // while the activity is stopped are not handled.
        super.onStart();

        //Broadcast receiver to successfully retrieve wishlist items
        getWishlist_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Any gifting broadcast leads to a parse request; parseWishlist itself decides
                // whether the formatter flag allows it.
                parseWishlist();
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(
                getWishlist_broadcastReceiver,
                new IntentFilter(GiftService.gifting_intentBroadcastName));

        //Broadcast receiver to delete a wishlist item
        deleteWishlist_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The delete flow ends with a re-parse, so the deleted item disappears only after
                // the server data is parsed again.
                if (progressDialog != null) {

                    progressDialog.hide();
                }

                parseWishlist();
            }
        };

        //Register broadcast on start
        LocalBroadcastManager.getInstance(context).registerReceiver(
                deleteWishlist_broadcastReceiver,
                new IntentFilter(GiftAdminService.wishlistDeleted_intentBroadcastName));

        //Broadcast receiver to refresh wishlist items
        refreshWishlist_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (progressDialog != null) {

                    progressDialog.hide();
                }

                // The refresh broadcast is the only path here that redraws the list from GiftDAO.
                showWishlist();
            }
        };

        //Register broadcast on start
        LocalBroadcastManager.getInstance(context).registerReceiver(
                refreshWishlist_broadcastReceiver,
                new IntentFilter(GiftService.wishlistRefresh_intentBroadcastName));
    }

    @Override
    public void onStop() {
        // Dialogs are dismissed before the receivers are removed, so no progress dialog stays up
        // with nothing left to hide it.
        super.onStop();

        if (alertUtils != null) {

            alertUtils.dismissAlertDialog();
        }

        // dismiss here rather than hide as in the receivers, because the activity is leaving the
        // screen.
        if (progressDialog != null) {

            progressDialog.dismiss();
        }

        //Unregister the broadcast on stop
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getWishlist_broadcastReceiver);

        //Unregister the broadcast on stop
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshWishlist_broadcastReceiver);

        //Unregister the broadcast on stop
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteWishlist_broadcastReceiver);
    }

    /**
     * Show the wishlist to the user upon reception of same
     */
    public void showWishlist() {

        // Re-reads the event and the wishlist from GiftDAO, so the list matches whatever the
        // service last stored.
        String userEventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        GiftDAO giftDAO = new GiftDAO(userEventId, context);

        Wishlist wishlist = giftDAO.getWishlist(false);

        //Set scroll position
        int itemScrollPosition = 0;

        String itemInfo = "";

        // The saved item position is looked up only in item mode (isWishlistOrItems false); in
        // wishlist mode the scroll stays at 0.
        if (!isWishlistOrItems) {

            itemInfo = HelperUtils.getSharedPreferencesString(
                    "LordeLorAdmin_PREF_DATA_PERM",
                    "LordeLorAdmin_OpenedWishlistItem",
                    context);
        }

        // The stored value has the form eventId ;;; position, and it is only used when its event
        // part equals the current event. For example, "E1 ;;; 3" with current event E1 gives
        // position 3.
        if (!isWishlistOrItems)
        if (StringUtils.isValid(itemInfo))
        if (itemInfo.split(" ;;; ").length > 0)
        if (itemInfo.split(" ;;; ")[0].compareTo(userEventId) == 0) {

            // Index 1 is read without a length check, so the stored value must contain the
            // separator and a number after it.
            itemScrollPosition = Integer.parseInt(itemInfo.split(" ;;; ")[1]);

            // Clamps a stale position: with "E1 ;;; 3" and only 2 items, 3 >= 2 resets it to 0.
            // When the wishlist or its items are null, no clamping is done.
            if (wishlist != null && wishlist.getWishlistItems() != null)
            if (itemScrollPosition >= wishlist.getWishlistItems().size()) {

                itemScrollPosition = 0;
            }
        }

        // A null wishlist means nothing is stored for this event, so the hint on how to add one is
        // shown instead of the list.
        if (wishlist != null) {

            adapter.setWishlist(wishlist);
            adapter.setWishlistOrItems(isWishlistOrItems);

            if (!isWishlistOrItems) {

                wishlist_recyclerView.scrollToPosition(itemScrollPosition);
            }

            adapter.notifyDataSetChanged();
        }

        else {

            // The hint is shown again on every refresh broadcast that finds no wishlist.
            showHintOnAddingWishlist();
        }
    }

    private void showHintOnAddingWishlist() {

        // Dismisses any previous alert before replacing the reference; otherwise that alert could
        // no longer be dismissed from onStop.
        if (alertUtils != null) {

            alertUtils.dismissAlertDialog();
        }

        alertUtils = new AlertUtils(context);

        // The body uses HTML line breaks and a link, so a spannable body is turned on before the
        // dialog is built.
        alertUtils.setBodySpannable(true);

        alertUtils.getAlertDialog(
                "Add A Wishlist",
                "1. Go to Amazon and create a wishlist of things you would like to get " +
                        "<br/><br/>2. Go to the wishlist and change Privacy to Shared " +
                        "<br/><br/>3. Copy the link of your wishlist and paste it here via Add Wishlist " +
                        "<br/><br/>4. For more details <a href=\"https://help.example/add-wishlist\">check more details here!</a>",
                "Ok",
                null,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertUtils.dismissAlertDialog();
                    }
                },
                null).show();
    }

    /**
     * Function to get wishlist items from the server for the given event
     */
    private void parseWishlist() {

        // Only enqueued when the formatter flag is true; otherwise nothing is sent and no dialog
        // is shown.
        Intent intent = new Intent(context, GiftService.class);

        // Boolean.parseBoolean is true only for the text "true", ignoring case; a missing
        // preference gives false.
        boolean isFormat = Boolean.parseBoolean(
                HelperUtils.getSharedPreferencesString(
                        "LordeLorGiftingLib_PREF_DATA_PERM",
                        "LordeLorGiftingLib_GiftingFormatterJSON",
                        context));

        String userEventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        String accessToken = null;

        // The token is stored with extra fields after " ;;; ", and only the first field is sent.
        // An empty or missing token leaves accessToken null.
        if (StringUtils.isValid(HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_AccessToken",
                context))) {

            // The preference is read a second time here; it is the same key that was checked just
            // above.
            accessToken = HelperUtils.getSharedPreferencesString(
                    "LordeLorAdmin_PREF_DATA_PERM",
                    "LordeLorAdmin_AccessToken",
                    context).split(" ;;; ")[0];
        }

        // The progress dialog is not cancelable, so it stays until a delete or refresh receiver
        // hides it or onStop dismisses it.
        if (isFormat) {

            intent.putExtra("actionId", GiftService.ACTION_PARSEWISHLIST);
            intent.putExtra("eventId", userEventId);
            intent.putExtra("accessToken", accessToken);

            GiftService.enqueueWork(
                    context,
                    GiftService.class,
                    Constants.SERVICE_GIFT,
                    intent);

            progressDialog.setMessage("Refreshing wishlist!");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Asks the gifting services to update the item formatter for the current event
     */
    private void updateFormatter() {

        // Uses the same flag as parseWishlist: false means the formatter has to be fetched first,
        // true means the wishlist can be requested straight away.
        boolean isFormat = Boolean.parseBoolean(
                HelperUtils.getSharedPreferencesString(
                        "LordeLorGiftingLib_PREF_DATA_PERM",
                        "LordeLorGiftingLib_GiftingFormatterJSON",
                        context));

        String userEventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        String accessToken = null;

        if (StringUtils.isValid(HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_AccessToken",
                context))) {

            accessToken = HelperUtils.getSharedPreferencesString(
                    "LordeLorAdmin_PREF_DATA_PERM",
                    "LordeLorAdmin_AccessToken",
                    context).split(" ;;; ")[0];
        }

        // isAdmin is sent only on the formatter request, not on the GiftAdminService wishlist
        // request.
        if (!isFormat) {

            Intent intent = new Intent(context, GiftService.class);

            intent.putExtra("actionId", GiftService.ACTION_UPDATEFORMATTER);
            intent.putExtra("eventId", userEventId);
            intent.putExtra("accessToken", accessToken);
            intent.putExtra("isAdmin", true);

            GiftService.enqueueWork(
                    context,
                    GiftService.class,
                    Constants.SERVICE_GIFT,
                    intent);
        }

        else {

            // When the formatter is already present, the admin service is asked for the wishlist
            // directly, skipping the formatter step.
            Intent intent = new Intent(context, GiftAdminService.class);

            intent.putExtra("actionId", GiftAdminService.ACTION_GETWISHLIST);
            intent.putExtra("accessToken", accessToken);
            intent.putExtra("eventId", userEventId);

            GiftAdminService.enqueueWork(context,
                    GiftAdminService.class,
                    Constants.SERVICE_GIFTADMIN,
                    intent);
        }

        // Shown on both branches, unlike parseWishlist, which shows it only when it enqueues work.
        progressDialog.setMessage("Refreshing wishlist!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Changes which mode the next showWishlist uses; the new value reaches the adapter only when
     * showWishlist runs again.
     */
    public void setWishlistOrItems(boolean wishlistOrItems) {
        isWishlistOrItems = wishlistOrItems;
    }
}
