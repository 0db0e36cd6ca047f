/*
 * Holds the items of an event's wishlists, flattened into one list, together with notification
 * settings and the formatter JSON. One constructor wraps a single item. The other parses a stored
 * JSON document through parseWishlistItems; its "wishlists" array holds objects with "id",
 * "provider" and an "items" array. Both constructors set the static image folder that
 * getLocalImagePath, and so the adapter, relies on. Notification intervals already handled are
 * kept as a ", "-separated string, which addNotificationIntervalDone appends to and
 * isNotificationIntervalDone searches.
 */
package velvinia.lordelor.giftinglib.Beans;

import android.content.Context;

import velvinia.lordelor.giftinglib.Utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO class for the wishlist along with few meta data
 */
public class Wishlist implements Serializable {

    // Provider
    public static final int PROVIDER_AMAZON = 1;

    transient Context context;

    int id; // LordeLor wishlist id
    /**
     * These are transient, like context, so they are not serialized and are null after
     * deserialization.
     */
    transient JSONObject wishlists_json, formatter_json;
    boolean isPurchased, isNew;

    String notificationMessage;
    String notificationInterval;
    String notificationIntervalDone;
    int notificationIntervalSessionId;

    ArrayList<WishlistItem> wishlistItems;

    /**
     * Static, and rewritten by every constructor with the app's files folder plus
     * "/wishlistImages/". getLocalImagePath needs a Wishlist to have been constructed first.
     */
    public static String imageFilePath_generic;

    public Wishlist(String wishlistCode, String customCode, String name, String price, String comment,
                    String url, String imageURL, int provider, int wishlistId, Context context){

        // POJO to store single wishlist item
        WishlistItem wishlistItem = new WishlistItem(wishlistCode, customCode, name, price, comment,
                                      url, imageURL, provider, wishlistId);

        /**
         * Attach the POJO to local object
         */
        wishlistItems = new ArrayList<>();
        // This constructor leaves id, the flags, the notification fields and both JSON objects at
        // their defaults (0, false, null).
        wishlistItems.add(wishlistItem);

        this.context = context;
        imageFilePath_generic = context.getFilesDir() + "/wishlistImages/";
    }

    /**
     * Constructor
     */
    public Wishlist(int wishlistId,
                    String wishlistJSONStr, String notificationMessage,
                    String notificationInterval, String notificationIntervalDone, String formatter_jsonStr,
                    boolean isPurchased, boolean isNew,
                    int notificationIntervalSessionId,
                    Context context) {
        /**
         * Assign id and flags of the wishlist
         */
        this.id = wishlistId;
        this.isPurchased = isPurchased;
        this.isNew = isNew;

        /**
         * Extract all values from params
         */
        this.notificationMessage = notificationMessage;
        this.notificationInterval = notificationInterval;
        this.notificationIntervalDone = notificationIntervalDone;
        this.notificationIntervalSessionId = notificationIntervalSessionId;

        this.context = context;

        /**
         * Process received json and convert to POJO
         */
        try{
            // Json
            String wishlistJSONStrFromDAO = wishlistJSONStr!=null&&wishlistJSONStr.length()>0?wishlistJSONStr:"{}";
            // A null or empty string becomes "{}", which has no "wishlists" key, so getJSONArray
            // throws and the catch leaves wishlistItems null.
            this.wishlists_json = new JSONObject(wishlistJSONStrFromDAO);
            JSONArray wishlistJSONArr = this.wishlists_json.getJSONArray("wishlists");
            String wishlistStr = wishlistJSONArr.toString();

            // Wishlist
            parseWishlistItems(wishlistStr, context);

            // Formatter
            String giftingFormatterJSONStrFromDAO = formatter_jsonStr!=null&&formatter_jsonStr.length()>0?formatter_jsonStr:"{}";
            // The formatter is parsed only after the wishlists succeed, so any JSONException above
            // leaves formatter_json null too.
            this.formatter_json = new JSONObject(giftingFormatterJSONStrFromDAO);

        }catch (JSONException e){

        }

        imageFilePath_generic = context.getFilesDir() + "/wishlistImages/";
    }


    /**
     * parse JSON str to extract {@link #wishlistItems}
     */
    public ArrayList<WishlistItem> parseWishlistItems(String wishlistJSONArrStr, Context context){

        // Stays null unless at least one item is found, so null or empty input, an empty array, or
        // wishlists whose "items" are all empty yield null rather than an empty list.
        ArrayList<WishlistItem> wishlistItems = null;

        if (wishlistJSONArrStr!=null&&wishlistJSONArrStr.length()>0) {

            try {
                JSONArray wishlistJSONArr = new JSONArray(wishlistJSONArrStr);

                /**
                 * Process wishlistsJSONArr
                 */
                for (int wishlistsIndex = 0; wishlistsIndex < wishlistJSONArr.length(); wishlistsIndex++) {

                    /**
                     * Extract wishlists_json object for the wishlist
                     */
                    JSONObject wishlist_json = wishlistJSONArr.getJSONObject(wishlistsIndex);

                    /**
                     * Load all wishlistItems from wishlist_json
                     */
                    for (int wishlistsItemsIndex = 0; wishlistsItemsIndex < wishlist_json.getJSONArray("items").length(); wishlistsItemsIndex++) {

                        /**
                         * Extract wishlistItem_json object
                         */
                        JSONObject wishlistItem_json = wishlist_json.getJSONArray("items").getJSONObject(wishlistsItemsIndex);

                        // The list is created on the first item, and items from every wishlist go
                        // into this one list in array order.
                        if (wishlistItems == null) {
                            wishlistItems = new ArrayList<>();
                        }

                        /**
                         * Extract wishlistItem_json object
                         */
                        String wishlistItemCode = wishlistItem_json.getString("code");
                        // Every key except "comment" is required. A missing key throws, and the
                        // catch keeps only the items added before it, because the list is assigned
                        // to the field after the try.
                        String wishlistItemCustomCode = wishlistItem_json.getString("customCode");
                        String wishlistItemName = wishlistItem_json.getString("name");
                        String wishlistItemPrice = wishlistItem_json.getString("price");
                        String wishlistItemComment = wishlistItem_json.has("comment") ? wishlistItem_json.getString("comment") : null;
                        String wishlistItemURL = wishlistItem_json.getString("url");
                        String wishlistItemImage = wishlistItem_json.getString("image");
                        // The provider and wishlist id come from the enclosing wishlist object, so
                        // all of that wishlist's items share them.
                        int wishlistItemProvider = wishlist_json.getInt("provider");
                        int wishlistItemWishlistId = wishlist_json.getInt("id");

                        /**
                         * Initiate wishlistItem POJO
                         */
                        WishlistItem wishlistItem = new WishlistItem(wishlistItemCode, wishlistItemCustomCode, wishlistItemName, wishlistItemPrice, wishlistItemComment, wishlistItemURL, wishlistItemImage, wishlistItemProvider, wishlistItemWishlistId);

                        /**
                         * Attach wishlistItem to Wishlist
                         */
                        wishlistItems.add(wishlistItem);
                    }   // end of all wishlistItems
                }   // end of all wishlists

            } catch (JSONException e) {

            }
        }


        /**
         * Attach {@link #wishlistItems} to {@link Wishlist}
         */
        this.wishlistItems = wishlistItems;

        // The returned list is the same object now held in the wishlistItems field, so changes
        // made through either are shared.
        return wishlistItems;
    }


    /**
     * Getters
     */
    public int getId() {
        return id;
    }

    public JSONObject getFormatter_json() {
        return formatter_json;
    }

    public JSONObject getWishlists_json() {
        return wishlists_json;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getNotificationInterval() {
        return notificationInterval;
    }

    public int getNotificationIntervalSessionId() {
        return notificationIntervalSessionId;
    }

    public ArrayList<WishlistItem> getWishlistItems() {
        return wishlistItems;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getNotificationIntervalDone() {
        return notificationIntervalDone;
    }
    /**
     * Appends the interval only if it is absent. For example, starting from null, adding 5 and
     * then 10 gives "5, 10"; adding 5 again leaves the string unchanged.
     */
    public void addNotificationIntervalDone(int interval) {
        if(isNotificationIntervalDone(interval)==false) {
            notificationIntervalDone = StringUtils.isValid(notificationIntervalDone) ? notificationIntervalDone : "";
            notificationIntervalDone += notificationIntervalDone.length() > 0 ? ", " : "";
            notificationIntervalDone += interval;
        }
    }
    public boolean isNotificationIntervalDone(int interval) {
        boolean intervalIsPresent = false;
        // Splits on ", " and parses each part; a part that is not an integer makes parseInt throw
        // NumberFormatException. A string that fails StringUtils.isValid skips the loop, so the
        // result is false.
        for (int i=0; intervalIsPresent==false && StringUtils.isValid(notificationIntervalDone)&&i<notificationIntervalDone.split(", ").length ; i++){
            if(Integer.parseInt(notificationIntervalDone.split(", ")[i])==interval){
                intervalIsPresent = true;
                break;
            }else
                intervalIsPresent = false;
        }
        return intervalIsPresent;
    }


    /**
     * Returns the fully qualified path of local image of the given wishlistItem
     */
    public static String getLocalImagePath(WishlistItem wishlistItem){
        // Uses the text after the last "/" of the image URL; for example, "x/y/pic.jpg" gives the
        // folder plus "pic.jpg". Two items whose URLs end in the same file name map to the same
        // path.
        return imageFilePath_generic + wishlistItem.getImageURL().substring(wishlistItem.getImageURL().lastIndexOf("/")+1);
    }

    /**
     * Returns the wishlistItem specified by the wishlistItemCode
     * @param wishlistItemCode - wishlist Item Code
     * @return - {@link WishlistItem}
     */
    public WishlistItem getWishlistItem(String wishlistItemCode){
        WishlistItem wishlistItem = null;
        // Linear search that stops at the first item whose code equals wishlistItemCode exactly.
        // It returns null when no code matches or the list is null.
        for (int i=0; wishlistItems!=null && i<wishlistItems.size() && wishlistItem==null ; i++){
            if(wishlistItems.get(i).getCode().compareTo(wishlistItemCode)==0)
                wishlistItem = wishlistItems.get(i);
            else
                wishlistItem = null;
        }
        return wishlistItem;
    }

}
