package velvinia.lordelor.giftinglib.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelor.giftinglib.Adapters.WishlistAdapter;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.R;
import velvinia.lordelor.giftinglib.Services.GiftAdminService;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelor.giftinglib.Utils.HelperUtils;

/**
 *  This activity demonstrates the basic functionality of this library.
 *  Please refer to other utility classes inside Activities, Services , DAO & Utils package.
 */
public class SampleActivity extends AppCompatActivity {

    //Key attributes for a wishlist
    String accessToken, baseURL, eventId;
    boolean isAdmin;
    /**
     * Set once in onCreate and only read by onResume. A formatter that arrives later reaches
     * insertWishlist through updateFormatter_broadcastReceiver, not through this flag.
     */
    boolean isFormatterPresent;

    // Address of the sample wishlist that insertWishlist adds
    public static String customWishlistURL = "https://www.amazon.in/registry/wishlist/EXAMPLEWISHLIST/ref=example";

    RecyclerView wishlist_recyclerView;

    // Local broadcast receiver for any updates to the wishlist json
    BroadcastReceiver wishlistRefreshed_broadcastReceiver;

    // Local broadcast receiver for notification about updation of formatter json
    BroadcastReceiver updateFormatter_broadcastReceiver;

    //Local broadcast receiver for a single wishlist to the project
    BroadcastReceiver wishlistURLReceived_broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wishlist);

        accessToken = getString(R.string.accessToken);//OAUTH Token for the user
        baseURL = getString(R.string.baseURL);//baseURL of LordeLor  API to call
        eventId = getString(R.string.eventId);//EventId to which wishlist is shared
        // Boolean.parseBoolean returns true only for the text "true", ignoring case. Any other
        // resource value makes the user a guest.
        isAdmin = Boolean.parseBoolean(getString(R.string.isAdmin));//if user is admin or guest

        // Wishlist container
        wishlist_recyclerView = (RecyclerView) findViewById(R.id.wishlist_recyclerView);
        // A vertical linear list, one wishlist_item card per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wishlist_recyclerView.setLayoutManager(layoutManager);

        // This checks for formatter in storage, if it is not present it call an API to fetch it
        isFormatterPresent = getWishlistFormatter();

    }

    /**
     * In onResume method initiates insertWishlist method if formatter is present in local storage
     */
    @Override
    public void onResume() {
        super.onResume();
        // Inserting only when the formatter is already stored. When it is missing, the insert
        // waits for the formatter broadcast handled by the receiver registered in onStart.
        if(isFormatterPresent)
            insertWishlist();   // New custom Wishlist is stored in locally
    }

    /**
     * Every time this activity is started, register some local broadcast to listen to library events
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register a receiver to listen any updates to the wishlist json
        wishlistRefreshed_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showWishlistItems();
            }
        };
        // Receivers are created anew on every onStart and removed in onStop. Keep the two in step,
        // or a second onStart would register extra receivers that are never removed.
        LocalBroadcastManager.getInstance(this).registerReceiver(wishlistRefreshed_broadcastReceiver,
                new IntentFilter(GiftService.wishlistRefresh_intentBroadcastName));

        // Register a receiver to listen any updates to the GiftingFormatter json
        updateFormatter_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This runs the insert that onResume skipped while the formatter was missing.
                insertWishlist();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(updateFormatter_broadcastReceiver,
                new IntentFilter(GiftService.wishlistFormatter_intentBroadcastName));
    }

    /**
     * onStop method of this activity is overridden to unregisters the local broadcast receivers
     */
    @Override
    public void onStop() {
        super.onStop();
        // These must be the same instances registered in onStart, so the fields must not be
        // reassigned between onStart and onStop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wishlistRefreshed_broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateFormatter_broadcastReceiver);
    }

    /**
     * Use this method to bind wishlist items with with adapter
     * to display wishlist items
     */
    public void showWishlistItems(){
        // Get DAO for the wishlist
        GiftDAO wishlistDAO = new GiftDAO(eventId, this);
        // The result may be null. The adapter's getItemCount treats a null wishlist or a null item
        // list as empty.
        Wishlist wishlist = wishlistDAO.getWishlist(false);

        // Bind recycler view for list of wishlist items
        WishlistAdapter wishlistAdapter = new WishlistAdapter(wishlist, eventId, accessToken, baseURL, this);
        wishlist_recyclerView.setAdapter(wishlistAdapter);

        if (wishlist!=null && wishlist.getWishlistItems()!=null) {
            wishlist.getWishlistItems();
        }
    }
    
    
    /**
     * Call insertWishlist method to insert custom wishlist in local storage using GiftAdminService.
     * A sample wishlist is attached in the intent and GiftAdminService is started with action id 1 to insert wishlist item
     */
    public void insertWishlist(){
        // To insert a new wishlist, start GiftAdminService
        Intent giftAdminService_insertWishlistItem_intent = new Intent(this, GiftAdminService.class);
        // Action id 1 selects the insert action of GiftAdminService. The extras are looked up by
        // key name, so a key renamed here must be renamed where the service reads it.
        giftAdminService_insertWishlistItem_intent.putExtra("actionId", GiftAdminService.ACTION_ADDWISHLIST);                 //Int representing action to be performed
        giftAdminService_insertWishlistItem_intent.putExtra("eventId", eventId);            //EventId to which wishlist item is shared
        giftAdminService_insertWishlistItem_intent.putExtra("baseURL", baseURL);            //baseURL of LordeLor  API to call
        giftAdminService_insertWishlistItem_intent.putExtra("accessToken", accessToken);    //OAUTH Token for the user
        giftAdminService_insertWishlistItem_intent.putExtra("isAdmin", isAdmin);            //if user is admin or guest
        giftAdminService_insertWishlistItem_intent.putExtra("notificationMessage", "Hey There!");    //notification message for the wishlist

        String customWishlistItem = customWishlistURL;
        giftAdminService_insertWishlistItem_intent.putExtra("wishlistURL", customWishlistItem);       //wishlistURL which is to be inserted

        // JobIntentService expects every enqueueWork call for one service class to use the same
        // job id. Use 2 wherever GiftAdminService is enqueued.
        GiftAdminService.enqueueWork(this, GiftAdminService.class, 2, giftAdminService_insertWishlistItem_intent);
    }

    /**
     * This method checks for Formatter JSON in the local storage, if not found, it initiates the GiftService using WishlistFormatter as input action
     */
    public boolean getWishlistFormatter(){
        // If the formatter json is not present in local storage, it will be retrieved from the server
        String formatterJSONFileName = "LordeLorGiftingLib_GiftingFormatterJSON";
        // The stored text is parsed as a boolean. Only "true" (any case) counts as present; null
        // or any other value triggers a fetch.
        String formatterJSONStr = HelperUtils.getSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM", formatterJSONFileName, this);
        boolean isFormatterPresentInStorage = Boolean.parseBoolean(formatterJSONStr);

        if(!isFormatterPresentInStorage){
            // Call GiftService to fetch formatter json from server using the WishlistFormatter as input action
            Intent giftingService_wishlist_intent = new Intent(this, GiftService.class);
            // Action id 3 asks GiftService for the formatter, not for wishlist data.
            giftingService_wishlist_intent.putExtra("actionId", GiftService.ACTION_UPDATEFORMATTER);
            giftingService_wishlist_intent.putExtra("baseURL", baseURL);
            giftingService_wishlist_intent.putExtra("eventId", eventId);
            giftingService_wishlist_intent.putExtra("isAdmin", isAdmin);
            giftingService_wishlist_intent.putExtra("accessToken", accessToken);
            // Job id 1 belongs to GiftService. Every enqueueWork call for that class must use the
            // same id.
            GiftService.enqueueWork(this, GiftService.class, 1, giftingService_wishlist_intent);
        }
        // A fetch started above does not change this value. Its completion is reported by the
        // formatter broadcast.
        return isFormatterPresentInStorage;
    }
   

}
