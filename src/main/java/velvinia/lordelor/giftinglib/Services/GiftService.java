/*
 * Fetches an event's wishlist and gifting formatter from the server, stores them through GiftDAO,
 * and tells the app about each change through local broadcasts. onHandleWork sets the event id and
 * access token from each intent and dispatches on actionId. Storing a formatter sets a
 * shared-preference flag, and parseWishlist waits for that flag before it re-parses the stored
 * wishlist. It then finds old items that have dropped out but are in the access list, stores the
 * result, broadcasts a refresh and downloads images. Purchase details and item block or release
 * requests are also sent from here, and GiftAdminService calls the public methods directly.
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
import velvinia.lordelor.giftinglib.Utils.GiftUtils;
import velvinia.lordelor.giftinglib.Utils.HelperUtils;
import velvinia.lordelor.giftinglib.Utils.NetworkUtils;
import velvinia.lordelor.giftinglib.Utils.StringUtils;
import velvinia.lordelor.giftinglib.Utils.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftService extends JobIntentService {
    public static final int ACTION_GETURL  = 1;
    public static final int ACTION_PARSEWISHLIST = 2;
    public static final int ACTION_UPDATEFORMATTER = 3;
    public static final int ACTION_UPDATEGIFTDETAILS = 4;
    public static final int ACTION_WISHLISTITEMACCESS = 5;
    /**
     * parseWishlist checks the formatter flag again after each of these sleeps; see
     * parseWishlist_impl for the total wait.
     */
    public static final int WAIT_COUNTTHRESHOLD = 3;
    /**
     * Seconds per sleep; multiplied by 1000 for Thread.sleep.
     */
    public static final int WAIT_TIMETHRESHOLD = 10;
    String accessToken;
    String eventId;
    Context context;


    public static String gifting_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.gifting";
    public static String wishlistFormatter_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.wishlistFormatter";
    public static String wishlistRefresh_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.wishlistRefresh";
    public static String wishlistAccess_intentBroadcastName = "velvinia.lordelor.giftinglib.broadcastIntent.wishlistAccess";


    /*Constructor*/
    public GiftService(){
        context = this;
    }

    public GiftService(   String eventId, String accessToken, Context context){
        this.eventId = eventId;
        this.accessToken = accessToken;
        this.context = context;
    }

    /**
     * Returns old items that are no longer in the new wishlist but are in the access list. It
     * edits oldWishlist's item list in place and returns that same object; a null oldWishlist
     * gives null. Example: old codes A, B, C, new codes A, access list holding C: the first pass
     * removes A, the second removes B, giving [C].
     */
    private  Wishlist getPurchasedWishlist( Wishlist newWishlist, Wishlist oldWishlist ){
        Map<String, String> itemMap = new HashMap<>();

        GiftDAO giftDAO = new GiftDAO(this.eventId, this.context );
        HashMap<String,Boolean> accessItemList = giftDAO.getAccessItemList();

        int i=0;
        //Add wishlist to map
        for ( i=0; newWishlist!=null && newWishlist.getWishlistItems()!=null && i<newWishlist.getWishlistItems().size(); i++){

            itemMap.put(newWishlist.getWishlistItems().get(i).getCode(),"");
        }

        //Remove items still present in the new wishlist
        for ( i=0; oldWishlist!=null && oldWishlist.getWishlistItems()!=null && i<oldWishlist.getWishlistItems().size(); i++){
            if ( itemMap.containsKey(oldWishlist.getWishlistItems().get(i).getCode()) ){
                oldWishlist.getWishlistItems().remove(i);
                // Stepping back after a removal keeps the next element, which has shifted into
                // slot i, from being skipped.
                i--;
            }
        }

        //Keep only items found in the access list
        for ( i=0; oldWishlist!=null && oldWishlist.getWishlistItems()!=null && i<oldWishlist.getWishlistItems().size(); i++){
            if ( accessItemList.containsKey(oldWishlist.getWishlistItems().get(i).getCode()) == false ){
                oldWishlist.getWishlistItems().remove(i);
                i--;
            }
        }

        return oldWishlist;
    }

    //Request wishlist URL
    public void getWishlistURL(String response_str, String accessToken, boolean isAdmin){
        this.getWishlistURL_impl(response_str, accessToken, isAdmin);
    }

    /**
     * A valid response string is processed as-is; otherwise the wishlist is requested with the
     * given token and isAdmin flag. The token argument is sent, not the field.
     */
    private void getWishlistURL_impl(String response_str, String accessToken, boolean isAdmin){

        Map<String, String> request_params = new HashMap<String, String>();
        String responseJsonStr = response_str;

        if ( StringUtils.isValid(responseJsonStr) == false ){
            request_params.put("eventId", this.eventId);
            request_params.put("accessToken", accessToken);
            request_params.put("isAdmin", Boolean.toString(isAdmin));
            NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, false, (new Urls(Urls.URL_WISHLIST_GET, this.context)).getUrl());
            responseJsonStr = networkUtils.getResponse();
            Response response = new Response(responseJsonStr, this.context);
            if ( response.isSuccess() ){
                processResponse_getWishlist(response.getResponse_jsonStr(), this.eventId, this.context);
            }

        }
        else {
            processResponse_getWishlist(responseJsonStr, this.eventId, this.context);
        }
    }

    public static void processResponse_getWishlist(String responseJsonStr, String eventId, Context context ){
        processResponse_getWishlist_impl( responseJsonStr,  eventId,context );
    }

    /**
     * The "notificationInterval" value is itself a JSON string that must hold "interval" and
     * "itinerarySessionId". The gifting broadcast goes out even when there is no "wishlists" key,
     * with a null notificationMessage, but not after a JSON parse error.
     */
    private static void processResponse_getWishlist_impl(String responseJsonStr, String eventId, Context context ){

        if ( StringUtils.isValid(responseJsonStr) ){
            try {
                JSONObject jsonObj = new JSONObject(responseJsonStr);
                String notificationMessage = null;
                if ( jsonObj.has("wishlists") ) {
                    JSONObject notificationInterval_jsonObj = new JSONObject(jsonObj.getString("notificationInterval"));
                    notificationMessage = jsonObj.getString("notificationMessage");
                    GiftDAO giftDAO = new GiftDAO(eventId, context);
                    giftDAO.insertWishlist( jsonObj.toString(), notificationMessage, notificationInterval_jsonObj.getString("interval"), notificationInterval_jsonObj.getInt("itinerarySessionId") );
                }

                //Broadcast
                Intent broadcastIntent = new Intent(gifting_intentBroadcastName);
                broadcastIntent.putExtra("eventId", eventId);
                broadcastIntent.putExtra("notificationMessage", notificationMessage);

                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

            } catch (JSONException e) {
            }
        }
    }

    //parse wishlist
    public  void parseWishlist(boolean isNotifyAdded){

        parseWishlist_impl(isNotifyAdded);
    }

    /**
     * Reads the stored wishlist before waiting, so the copy parsed below is the one stored when
     * the call began.
     */
    private  void parseWishlist_impl(boolean isNotifyAdded){

        GiftDAO giftDAO = new GiftDAO(this.eventId, this.context );
        Wishlist oldWishlist = giftDAO.getWishlist( false );

        //Wait for the formatter to be stored, up to a limited number of tries
        int count = 0;
        // The loop runs until the formatter flag reads "true" or the wait limit is reached. count
        // goes from 0 to 3 with a sleep at each step, and at 4 the check 4 > 3 breaks, so the wait
        // is at most four sleeps of 10 s, 40 s in all. After the limit it goes on without the
        // formatter.
        while ( !Boolean.parseBoolean(HelperUtils.getSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM",
                "LordeLorGiftingLib_GiftingFormatterJSON", this.context)) ) {
            if ( count > WAIT_COUNTTHRESHOLD ){
                break;
            }
            count++;
            try {
                Thread.sleep(WAIT_TIMETHRESHOLD * 1000);
            }
            catch ( InterruptedException e ){
            }
        }

        Wishlist newWishlist = null;
        Wishlist reducedWishList = null;

        if ( oldWishlist != null ){
            try {
                JSONObject wishlists_json = oldWishlist.getWishlists_json();
                // Only a stored wishlist with at least one "wishlists" entry is parsed, stored and
                // has its images downloaded; otherwise only the broadcasts below are sent.
                if ( wishlists_json.has("wishlists") && wishlists_json.getJSONArray("wishlists").length()>0 ){

                    // Builds a separate Wishlist from the stored fields, because
                    // getPurchasedWishlist later trims oldWishlist in place and both must stay
                    // apart until that comparison.
                    newWishlist = new Wishlist( oldWishlist.getId(), oldWishlist.getWishlists_json().toString(), oldWishlist.getNotificationMessage(),
                            oldWishlist.getNotificationInterval(), oldWishlist.getNotificationIntervalDone(), oldWishlist.getFormatter_json().toString(), oldWishlist.isPurchased(),
                            oldWishlist.isNew(), oldWishlist.getNotificationIntervalSessionId(), this.context );
                    newWishlist =  new GiftUtils(this.context).parseWishlists(newWishlist, this.eventId);

                    JSONObject jsonObject = newWishlist.getWishlists_json();
                    JSONArray jsonArray = jsonObject.getJSONArray("wishlists");
                    newWishlist.parseWishlistItems(jsonArray.toString(), this.context);

                    //items dropped from the new wishlist that are in the access list
                    reducedWishList = getPurchasedWishlist( newWishlist , oldWishlist );

                    //store the parsed wishlist
                    GiftDAO giftDAO_oldWishlist = new GiftDAO(this.eventId, this.context );
                    giftDAO_oldWishlist.insertWishlist(newWishlist.getWishlists_json() != null ? newWishlist.getWishlists_json().toString():null , newWishlist.getNotificationMessage() , newWishlist.getNotificationInterval(), newWishlist.getNotificationIntervalSessionId() );

                    //Broadcast
                    Intent intentBroadcast = new Intent(wishlistRefresh_intentBroadcastName);
                    intentBroadcast.putExtra("purchasedItems", reducedWishList);

                    LocalBroadcastManager.getInstance( this.context ).sendBroadcast(intentBroadcast);

                    FileUtils fileUtils = new FileUtils(this.eventId, this.context);
                    fileUtils.downloadWishlistImages();
                }

            } catch (JSONException e) {
            }

        }

        //Broadcast
        Intent intentBroadcast = new Intent(wishlistRefresh_intentBroadcastName);
        intentBroadcast.putExtra("purchasedItems", reducedWishList);

        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intentBroadcast);

        // wishlistAdded is the name GiftAdminService's listeners watch.
        if ( isNotifyAdded ){
            // Send intent based response
            Intent intentBroadcast_added = new Intent(GiftAdminService.wishlistAdded_intentBroadcastName );
            LocalBroadcastManager.getInstance( this.context ).sendBroadcast(intentBroadcast_added);
        }


    }

    //Request formatter
    public void updateGiftingFormatter(String response_str, boolean isAdmin){
        this.updateGiftingFormatter_impl(response_str, isAdmin);
    }

    /**
     * The formatter request is sent with empty parameters and true for the third NetworkUtils
     * argument, where wishlist requests pass false.
     */
    private void updateGiftingFormatter_impl(String response_str, boolean isAdmin){
        Map<String, String> request_params = new HashMap<String, String>();
        String responseJsonStr = response_str;

        if ( StringUtils.isValid(responseJsonStr) == false ){
            NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, true, (new Urls(Urls.URL_FORMATTER_GET, this.context)).getUrl());
            responseJsonStr = networkUtils.getResponse();

            Response response = new Response(responseJsonStr, this.context);

            if ( response.isSuccess() ){
                processResponse_getGiftingFormatter(response.getResponse_jsonStr(), this.eventId, this.accessToken, isAdmin, context);
            }
        }
        else{
            processResponse_getGiftingFormatter(responseJsonStr, this.eventId, this.accessToken, isAdmin, context);
        }
    }

    /**
     * This stores the formatter globally, with a null event id in GiftDAO, and then sets the
     * preference flag that parseWishlist_impl waits on. Admin callers then fetch the admin
     * wishlist and giftlist before the formatter broadcast; other callers fetch the wishlist with
     * no broadcast from here. An empty or null response does none of this.
     */
    private static void processResponse_getGiftingFormatter(String responseJsonStr, String eventId, String accessToken, boolean isAdmin, Context context){
        if (responseJsonStr != null && responseJsonStr.length() > 0 ) {
            GiftDAO giftDAO = new GiftDAO(null,context);
            giftDAO.updateFormatterJSON(responseJsonStr);

            HelperUtils.setSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM","LordeLorGiftingLib_GiftingFormatterJSON","true", context);

            if ( isAdmin ){
                new GiftAdminService(eventId, accessToken, context).getWishlist(null);
                //Broadcast
                Intent intentBroadcast;
                intentBroadcast = new Intent(wishlistFormatter_intentBroadcastName);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);
            }
            else{
                GiftService giftService = new GiftService(eventId, accessToken, context);
                giftService.getWishlistURL(null, accessToken, isAdmin);

            }
        }
    }


    //Update purchase details
    private void updateGiftDetails(String purchasedWishlistItemCode, String purchasedWishlistItemName, String purchasedWishlistItemImageURL,
                                   String purchasedWishlistItemPrice, String giftMessage, String wishlistId, String accessToken){

        // The local purchase flag is set before the request and stays set whatever the server
        // replies; the reply is read and discarded.
        GiftDAO giftDAO = new GiftDAO(this.eventId, this.context);
        giftDAO.setPurchaseStatus(true);

        Map<String, String> request_params = new HashMap<String, String>();
        request_params.put("eventId", this.eventId);
        request_params.put("purchasedWishlistItemCode", purchasedWishlistItemCode);
        request_params.put("purchasedWishlistItemName", purchasedWishlistItemName);
        request_params.put("purchasedWishlistItemImageURL", purchasedWishlistItemImageURL);
        request_params.put("purchasedWishlistItemPrice", purchasedWishlistItemPrice);
        request_params.put("giftMessage", giftMessage);
        request_params.put("wishlistId", wishlistId);
        request_params.put("accessToken", accessToken);
        NetworkUtils networkUtils = new NetworkUtils( this.context, request_params, false, (new Urls(Urls.URL_GIFTLIST_SEND, this.context)).getUrl());
        networkUtils.getResponse();

    }

    //update wishlist item access
    private void wishlistItemAccess( String wishlistItemCode, boolean isBlockOrRelease, String accessToken  ) {
        // Only a true flag writes to local storage, but the request is sent either way.
        if ( isBlockOrRelease ) {
            GiftDAO giftDAO = new GiftDAO(this.eventId, this.context);
            giftDAO.updateWishlistItemAccess( wishlistItemCode, isBlockOrRelease );
        }

        Map<String, String> request_params = new HashMap<String, String>();
        request_params.put("eventId", this.eventId);
        request_params.put("wishlistItemCode", wishlistItemCode);
        request_params.put("isBlockOrRelease", Boolean.toString(isBlockOrRelease));
        request_params.put("accessToken", accessToken);

        NetworkUtils networkUtils = new NetworkUtils(this.context, request_params, false, (new Urls(Urls.URL_WISHLIST_ACCESS, this.context)).getUrl());
        String responseJsonStr = networkUtils.getResponse();
        Response response = new Response(responseJsonStr, this.context);

        if (response.isSuccess()) {
            processResponse_wishlistItemAccess(response.getResponse_jsonStr(), isBlockOrRelease, this.context);
        }
    }

    /**
     * Only a true flag leads to a broadcast, carrying the reply's "isAccess" value; a missing
     * "isAccess" or a parse error ends silently.
     */
    private static void processResponse_wishlistItemAccess( String responseJsonStr, boolean isBlockOrRelease, Context context ){

        if ( StringUtils.isValid(responseJsonStr) ){
            try {
                JSONObject jsonObj = new JSONObject(responseJsonStr);

                if ( isBlockOrRelease ) {
                    // Send intent based response
                    Intent intentBroadcast = new Intent( wishlistAccess_intentBroadcastName);
                    intentBroadcast.putExtra("isAccess", jsonObj.getBoolean("isAccess"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);
                }

            } catch (JSONException e) {
            }
        }

    }

    @Override
    public void onHandleWork(Intent intent) {
        int action = intent.getIntExtra("actionId",0);
        // The token read here is also passed as an argument by the update and access cases, which
        // read the same extra again.
        this.accessToken = intent.getStringExtra("accessToken");
        this.eventId = intent.getStringExtra("eventId");

        switch( action ){

            case ACTION_GETURL:
                this.getWishlistURL(intent.getStringExtra("response"), this.accessToken,intent.getBooleanExtra("isAdmin",false) );
                break;
            case ACTION_PARSEWISHLIST:
                // The "isAdmin" extra is passed as isNotifyAdded, so a true value also sends the
                // wishlistAdded broadcast.
                this.parseWishlist(intent.getBooleanExtra("isAdmin",false));
                break;
            case ACTION_UPDATEFORMATTER:
                this.updateGiftingFormatter(intent.getStringExtra("response"), intent.getBooleanExtra("isAdmin",false));
                break;
            case ACTION_UPDATEGIFTDETAILS:
                this.updateGiftDetails(intent.getStringExtra("purchasedWishlistItemCode"), intent.getStringExtra("purchasedWishlistItemName"),intent.getStringExtra("purchasedWishlistItemImageURL"),
                        intent.getStringExtra("purchasedWishlistItemPrice"), intent.getStringExtra("giftMessage"), intent.getStringExtra("wishlistId"), intent.getStringExtra("accessToken"));
                break;
            case ACTION_WISHLISTITEMACCESS:
                //Update wishlist item access
                this.wishlistItemAccess(intent.getStringExtra("wishlistItemCode"), intent.getBooleanExtra("isBlockOrRelease",false), intent.getStringExtra("accessToken"));
                break;
            default:
                break;
        }//End switch
    }
}
