/*
 * Keeps the event's wishlists and giftlists in step between the server and local storage for the
 * admin side of gifting. Each work item arrives in onHandleWork, which copies the event id and
 * access token from the intent into the fields and then sends it by its actionId to add, delete,
 * fetch or push item updates. Every request goes through NetworkUtils to an admin URL, and
 * successful replies are handed to GiftService and GiftDAO for storage. Results reach listeners
 * only as local broadcasts, and other classes can also call the public methods directly through
 * the three-argument constructor.
 */
package velvinia.lordelor.giftinglib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelor.giftinglib.Beans.Response;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.Utils.FileUtils;
import velvinia.lordelor.giftinglib.Utils.NetworkUtils;
import velvinia.lordelor.giftinglib.Utils.StringUtils;
import velvinia.lordelor.giftinglib.Utils.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdminService extends JobIntentService {
    String accessToken;
    String eventId;
    /**
     * These action ids are read from the "actionId" extra; GiftService reuses the same values 1 to
     * 5, so an id's meaning depends on which service the intent is enqueued to.
     */
    public static final int ACTION_ADDWISHLIST  = 1;
    public static final int ACTION_DELETEWISHLIST = 2;
    public static final int ACTION_GETWISHLIST = 3;
    public static final int ACTION_GETGIFTLIST = 4;
    public static final int ACTION_UPDATEWISHLISTITEMS = 5;
    public static String wishlistAdded_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.wishlistAdded";
    public static String wishlistDeleted_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.wishlistDeleted";
    public static String giftlistDownloaded_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.giftlistDownloaded";

    /**
     * Context passed to NetworkUtils, GiftDAO and LocalBroadcastManager; it is the service itself
     * when the system creates it, or the caller's context when built directly.
     */
    Context context;


    /*Constructor*/
    public  GiftAdminService (){
        context = this;
    }

    /**
     * Lets other code run these steps inline, without enqueuing work, as GiftService does after
     * storing a formatter.
     */
    public GiftAdminService(   String eventId, String accessToken, Context context){
        this.eventId = eventId;
        this.accessToken = accessToken;
        this.context = context;
    }

    private void deleteWishlist(int wishlistId, String wishlistURL){
        deleteWishlist_impl(wishlistId, wishlistURL);
    }

    /**
     * The wishlistDeleted broadcast goes out whether or not the server reports success, so
     * listeners must re-read state rather than assume the delete happened.
     */
    private void deleteWishlist_impl(int wishlistId, String wishlistURL){

        Map<String, String> request_params = new HashMap<String, String>();
        request_params.put("wishlistId", Integer.toString(wishlistId));
        request_params.put("eventId", this.eventId);
        request_params.put("accessToken", this.accessToken);
        request_params.put("wishlistURL", wishlistURL);

        NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, false, (new Urls(Urls.URL_WISHLIST_ADMIN_DELETE, this.context)).getUrl());
        String responseJsonStr = networkUtils.getResponse();
        Response response = new Response(responseJsonStr, this.context);

        // On success the stored wishlist is refreshed through GiftService with a null preloaded
        // response and isAdmin true, so it is re-requested rather than taken from this reply.
        if ( response.isSuccess() ){
            new GiftService(this.eventId, this.accessToken, this.context).getWishlistURL(null, this.accessToken, true);
        }
        // Send intent based response
        Intent intentBroadcast = new Intent(wishlistDeleted_intentBroadcastName);
        LocalBroadcastManager.getInstance( this.context ).sendBroadcast(intentBroadcast);
    }

    private void addWishlist(String notificationMessage, String wishlistURL){

        addWishlist_impl(notificationMessage, wishlistURL);
    }

    /**
     * The delete reply is only checked for success, but the add reply is parsed as a full wishlist
     * and stored by GiftService before anything is broadcast.
     */
    private void addWishlist_impl(String notificationMessage, String wishlistURL){
        Map<String, String> request_params = new HashMap<String, String>();
        request_params.put("notificationMessage", notificationMessage);
        request_params.put("wishlistURL", wishlistURL);
        request_params.put("eventId", this.eventId);
        request_params.put("accessToken", this.accessToken);

        NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, false, (new Urls(Urls.URL_WISHLIST_ADMIN_ADD, this.context)).getUrl());
        String responseJsonStr = networkUtils.getResponse();
        Response response = new Response(responseJsonStr, this.context);

        if ( response.isSuccess() ){
            GiftService.processResponse_getWishlist(response.getResponse_jsonStr(), this.eventId, this.context);
            // Send intent based response
            Intent intentBroadcast = new Intent(wishlistAdded_intentBroadcastName );

            LocalBroadcastManager.getInstance( this.context ).sendBroadcast(intentBroadcast);

            // Re-parses the newly stored wishlist and then pushes every entry's items to the
            // server, in that order, so the update sends parsed items.
            new GiftService(this.eventId, this.accessToken, this.context).parseWishlist(true);

            sendWishlistItems(false);
        }
    }

    /**
     * Posts the items of each stored wishlist entry to the update URL, one request per entry, and
     * ignores each reply. Entries with no "items" key or an empty items array are skipped: with
     * three entries where the second has none, two requests are sent. A JSONException, such as a
     * missing "id", "url" or "provider", ends the loop, so entries after the bad one are not sent.
     * When isNotifyAdded is true, the wishlist is parsed first, and parseWishlist then also sends
     * the wishlistAdded broadcast.
     */
    private void sendWishlistItems(boolean isNotifyAdded){

        if ( isNotifyAdded ){
            new GiftService(this.eventId, this.accessToken, this.context).parseWishlist(true);
        }

        JSONArray wishlist_items_jsonArray = null;
        try{

            GiftDAO giftDAO  = new GiftDAO(this.eventId, this.context);
            Wishlist wishlistBean = giftDAO.getWishlist(false);

            if ( wishlistBean != null && wishlistBean.getWishlists_json() != null && wishlistBean.getWishlists_json().has("wishlists") ){
                wishlist_items_jsonArray = wishlistBean.getWishlists_json().getJSONArray("wishlists");
            }
            for (int i=0; wishlist_items_jsonArray != null && i<wishlist_items_jsonArray.length(); i++) {

                if ( wishlist_items_jsonArray.getJSONObject(i).has("items") && wishlist_items_jsonArray.getJSONObject(i).getJSONArray("items").length() > 0){

                    Map<String, String> request_params = new HashMap<String, String>();
                    request_params.put("eventId", this.eventId);
                    request_params.put("id", Integer.toString(wishlist_items_jsonArray.getJSONObject(i).getInt("id")));
                    request_params.put("accessToken", this.accessToken);
                    request_params.put("url", wishlist_items_jsonArray.getJSONObject(i).getString("url"));
                    request_params.put("provider", Integer.toString(wishlist_items_jsonArray.getJSONObject(i).getInt("provider")));
                    request_params.put("items", wishlist_items_jsonArray.getJSONObject(i).getJSONArray("items").toString());

                    NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, false, (new Urls(Urls.URL_WISHLIST_ADMIN_UPDATEITEMS, this.context)).getUrl());

                    String responseJsonStr = networkUtils.getResponse();
                }
            }
        }
        catch (JSONException e){
            return;
        }
    }

    /**
     * Same path as getWishlist; one admin reply carries both the wishlist and the giftlist.
     */
    public void getGiftlist(String response_str){
        getWishlist_impl(response_str);
    }

    public void getWishlist(String response_str){
        getWishlist_impl(response_str);
    }

    /**
     * A valid preloaded response skips the network. Either way the same text goes to two
     * processors: GiftService stores its "wishlists" part and this class stores its "giftlists"
     * part. A failed request stores nothing and sends no broadcast.
     */
    private void getWishlist_impl(String response_str){
        String responseJsonStr = response_str;

        Map<String, String> request_params = new HashMap<String, String>();
        if ( StringUtils.isValid(responseJsonStr) ){
            GiftService.processResponse_getWishlist(responseJsonStr, this.eventId, this.context);
            processResponse_getWishlist(responseJsonStr, this.eventId, this.context);
        }
        else{
            request_params.put("eventId", this.eventId);
            request_params.put("accessToken", this.accessToken);
            request_params.put("isRefresh", Boolean.toString(false));
            NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, false, (new Urls(Urls.URL_WISHLIST_ADMIN_GET, this.context)).getUrl());
            responseJsonStr = networkUtils.getResponse();
            Response response = new Response(responseJsonStr, this.context);
            if ( response.isSuccess() ){
                GiftService.processResponse_getWishlist(response.getResponse_jsonStr(), this.eventId, this.context);
                processResponse_getWishlist(response.getResponse_jsonStr(), this.eventId, this.context);

            }
        }
    }

    //Process response
    public static void processResponse_getWishlist(String responseJsonStr, String eventId, Context context ){
        processResponse_getWishlist_impl(  responseJsonStr,  eventId,  context );
    }

    /**
     * Does nothing unless the reply has a "giftlists" object. It is stored, its images are
     * downloaded, and only then is the giftlistDownloaded broadcast sent. A JSON parse error is
     * swallowed, so that broadcast is not sent.
     */
    private static void processResponse_getWishlist_impl(String responseJsonStr, String eventId, Context context ){

        if ( StringUtils.isValid(responseJsonStr) ){
            try {
                JSONObject jsonObj = new JSONObject(responseJsonStr);
                if ( jsonObj.has("giftlists") ) {
                    GiftDAO giftDAO = new GiftDAO(eventId, context);
                    giftDAO.insertGiftlist( jsonObj.getJSONObject("giftlists"));

                    FileUtils fileUtils = new FileUtils( eventId, context );
                    fileUtils.downloadGiftlistImages();

                    //Broadcast
                    Intent broadcastIntent = new Intent(giftlistDownloaded_intentBroadcastName);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // A missing actionId gives 0, which matches no case, so the work item is dropped.
        int action = intent.getIntExtra("actionId",0);
        String baseURL = intent.getStringExtra("baseURL");
        this.accessToken = intent.getStringExtra("accessToken");
        this.eventId = intent.getStringExtra("eventId");

        switch( action ){

            case ACTION_ADDWISHLIST:
                this.addWishlist(intent.getStringExtra("notificationMessage"), intent.getStringExtra("wishlistURL") );
                break;
            case ACTION_DELETEWISHLIST:
                // When "wishlistId" is absent, -1 is sent as the id.
                this.deleteWishlist(intent.getIntExtra("wishlistId", -1), intent.getStringExtra("wishlistURL"));
                break;
            case ACTION_GETWISHLIST:
                this.getWishlist(intent.getStringExtra("response"));
                break;
            case ACTION_GETGIFTLIST:
                this.getGiftlist(intent.getStringExtra("response"));
                break;
            case ACTION_UPDATEWISHLISTITEMS:
                // isParse decides whether the wishlist is parsed again before its items are sent.
                this.sendWishlistItems(intent.getBooleanExtra("isParse",false));

            default:
                break;
        }//End switch
    }
}
