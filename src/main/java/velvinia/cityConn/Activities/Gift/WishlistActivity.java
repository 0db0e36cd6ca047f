/*
 * Displays the current event's wishlist from GiftDAO and refreshes it through GiftService. On
 * resume, a gift intent naming another event first offers to switch events. Otherwise
 * onResume_impl either shows a one-time gift alert or goes straight to refreshWishlist, which
 * shows the cached list under a progress dialog and queues a parse request. While the activity is
 * started, GiftService's refresh broadcast redraws the list, clears the gift notification and
 * hides the progress dialog. If that broadcast carries purchased items, it also opens
 * GiftListActivity with them. The current event id is read from shared preferences at each step
 * rather than kept in a field.
 */
package velvinia.cityConn.Activities.Gift;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.Gift.WishlistAdapter;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.cityConn.Utils.Constants;

public class WishlistActivity extends BaseActivity {
    Context context;
    RecyclerView wishlist_recyclerView;
    BroadcastReceiver wishlist_broadcastReceiver;
    WishlistAdapter adapter = null;
    ProgressDialog progressDialog = null;
    AlertUtils alertUtils = null;

    public WishlistActivity() {
        super(22);
    }

    /**
     * Needs context to be set first, since the layout manager is built with it; onCreate assigns
     * context before calling this.
     */
    public void bindViews() {
        super.bindViews();

        wishlist_recyclerView = findViewById(R.id.wishlist_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        wishlist_recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wishlist);

        context = this;

        bindViews();

        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        wishlist_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-reads the wishlist from GiftDAO and rebinds it, so the adapter shows whatever
                // is stored when the broadcast arrives.
                showWishlist();

                (new NotificationUtils(14, null, context)).cancelNotification();

                // Hidden rather than dismissed, so the dialog object is left for the dismiss in
                // onStop.
                if (progressDialog != null)
                    progressDialog.hide();

                Wishlist purchasedWishlist = (Wishlist) intent.getSerializableExtra("purchasedItems");
                // Opens the purchase list only when the broadcast carries a wishlist with at least
                // one item; otherwise the refresh handling ends here.
                if (purchasedWishlist != null && purchasedWishlist.getWishlistItems() != null && purchasedWishlist.getWishlistItems().size() > 0) {
                    // LocalBroadcastManager hands receivers its application context, and starting
                    // an activity from that context requires FLAG_ACTIVITY_NEW_TASK;
                    // GiftListActivity reads the items back from the same purchasedItems extra.
                    Intent intent1 = new Intent(context, GiftListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("purchasedItems", purchasedWishlist.getWishlistItems());
                    context.startActivity(intent1);
                }

            }
        };
        // Active only between onStart and onStop, so refresh results that arrive while the
        // activity is stopped are neither shown nor acted on.
        LocalBroadcastManager.getInstance(context).registerReceiver(wishlist_broadcastReceiver, new IntentFilter(GiftService.wishlistRefresh_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(wishlist_broadcastReceiver);

        // Dialogs are dismissed along with the receiver so none outlives the stopped activity.
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // The switch prompt is considered only when both extras are present: the gift flag and an
        // event id.
        if (getIntent().getBooleanExtra("isGift", false)
                && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");
            // A different event id brings up the base switchEvent prompt, whose message uses that
            // event's name from EventsDAO; a matching id continues as a normal resume.
            if (newEventId.compareTo(currentEventId) != 0) {
                switchEvent("A message from " + (new EventsDAO(context)).getEvent(newEventId).getName() + ". Switch events?", currentEventId, newEventId);
            } else
                onResume_impl();
        } else
            onResume_impl();
    }


    public void onResume_impl() {
        // Loads the cached wishlist for the current event; a null result means none is stored and
        // selects the not-available message.
        Wishlist wishlist = (new GiftDAO(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context), context)).getWishlist(false);
        boolean exists = (wishlist != null);
        String text = (exists ? wishlist.getNotificationMessage() : getString(R.string.wishlist_notAvailable));
        alertUtils = new AlertUtils(resources, false, context);

        if (getIntent().getBooleanExtra("isGift", false)) {
            if (exists) {
                String title = getString(R.string.gift_title);
                String button1Text = getString(R.string.wishlist_showButtonText);
                String button2Text = getString(R.string.wishlist_laterButtonText);
                // The first button refreshes the wishlist; the second closes the activity.
                alertUtils.getAlertDialog(title, text, button1Text, button2Text, true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                refreshWishlist();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                finish();
                            }
                        }).show();
            } else {
                String title = getString(R.string.gift_title);
                String button1Text = null;
                String button2Text = getString(R.string.wishlist_laterButtonText);
                // With no wishlist there is no first button or listener, leaving only the later
                // button, which closes the activity.
                alertUtils.getAlertDialog(title, text, button1Text, button2Text, true, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                finish();
                            }
                        }).show();
            }

            // Removing the flag makes the alert appear once per intent; later resumes skip both
            // the event-switch check and this alert and refresh directly.
            getIntent().removeExtra("isGift");
        } else
            refreshWishlist();
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();
        // The base check runs first, and the look is updated only when the isCustomLook field is
        // then true.
        if (isCustomLook)
            updateLook();
    }

    private void refreshWishlist() {
        String accessToken = "";
        // Same token rule as in GiftListActivity: the first ' ;;; ' part is used only when there
        // are at least two parts, otherwise the token stays empty.
        if (HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context) != null &&
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ").length > 1)
            accessToken = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0];

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Refreshing the wishlist!");
        progressDialog.setCancelable(false);
        // Not cancelable; it is hidden when the refresh broadcast arrives and dismissed in onStop.
        progressDialog.show();

        // The cached wishlist is shown at once, so the list is filled while the service works.
        showWishlist();

        Intent intent = new Intent(context, GiftService.class);
        intent.putExtra("actionId", GiftService.ACTION_PARSEWISHLIST);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("baseURL", Urls.baseDomain + Urls.baseUrl);
        intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        // Queued under Constants.SERVICE_GIFT with the current event id; the receiver registered
        // in onStart listens for GiftService's wishlist refresh broadcast.
        GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, intent);
    }

    public void showWishlist() {
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        Wishlist wishlist = (new GiftDAO(currentEventId, context)).getWishlist(false);

        String lastOpenedWishlistItem = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_OpenedWishlistItem", context);
        int itemIndex = Integer.MIN_VALUE;
        if (wishlist != null && lastOpenedWishlistItem.length() > 0 && lastOpenedWishlistItem.split(" ;;; ")[0].compareTo(currentEventId) == 0) {
            itemIndex = Integer.parseInt(lastOpenedWishlistItem.split(" ;;; ")[1]);
            if (wishlist.getWishlistItems() != null && itemIndex >= wishlist.getWishlistItems().size())
                itemIndex = Integer.MIN_VALUE;
        }

        // Created on the first call only; later calls hand the new wishlist to the same adapter
        // through updateWishlist.
        if (adapter == null) {
            adapter = new WishlistAdapter(wishlist, isCustomLook, resources, context);

            wishlist_recyclerView.setAdapter(adapter);
        } else
            ((WishlistAdapter) wishlist_recyclerView.getAdapter()).updateWishlist(wishlist);

        // Called on both paths, so a newly set adapter and an updated one redraw alike.
        wishlist_recyclerView.getAdapter().notifyDataSetChanged();

        (new GiftDAO(currentEventId, context)).setNewWishlistStatus(false);
    }
}
