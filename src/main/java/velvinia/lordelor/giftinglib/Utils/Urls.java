package velvinia.lordelor.giftinglib.Utils;

import android.content.Context;

/**
 * Responsible for URLs of the application
 */

public class Urls {

    // ------------------------------------ URL ID LIST START
    // URL FOR EDGE CASES
    public static final int URL_NONE = 0; // When Base URL is needed
    /**
     * These ids are the switch keys in getUrl; an id with no case there makes getUrl return null.
     */
    public static final int URL_FORMATTER_GET = 1; // For getting the formatter

    // Gift List URLs starts from 2
    public static final int URL_GIFTLIST_SEND = 2; // For sending a gift

    // Wishlist URLs starts from 3
    public static final int URL_WISHLIST_GET = 3; // To get a wish list
    public static final int URL_WISHLIST_ACCESS = 4; // For User to access and claim a wish item or unclaim a wish item

    public static final int URL_WISHLIST_ADMIN_GET = 5; // For get a wishlist and its items for admin
    public static final int URL_WISHLIST_ADMIN_ADD = 6; // For creating a wish list
    public static final int URL_WISHLIST_ADMIN_DELETE = 7; // For deleting a wish list item
    public static final int URL_WISHLIST_ADMIN_UPDATEITEMS  = 8; // For updating the persons list
    // ------------------------------------ URL ID LIST END

    private static final String BASEURL_DEFAULT = "https://gifting.example/api/";

    String baseUrl = null;
    int urlId = 0;
    Context context;


    /**
     * Constructor that sets the context and the mapped url from the urlIds
     * @param urlId int: urlId from the list of urlIds
     * @param context Context: Context of the activity from which the url is generated
     */
    public Urls(int urlId, Context context){

        this.urlId = urlId;
        this.context = context;

        // Read the base url from Shared preferences, falling back to the default
        if(!StringUtils.isValid(this.baseUrl)) {
            // The check above always passes since baseUrl starts null, so the preference is read
            // on every construction; a missing or empty value falls back to BASEURL_DEFAULT.
            this.baseUrl = HelperUtils.getSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM", "LordeLorGiftingLib_UrlBaseUrl", context);
            this.baseUrl = StringUtils.isValid(this.baseUrl) ? this.baseUrl : BASEURL_DEFAULT;
        }

    }

    /**
     * Generates and returns the required url with the base url
     * @return String: Returns the final url
     */
    public String getUrl(){
        String returnUrl = null;

        switch (this.urlId){
            case URL_NONE:
                returnUrl = this.baseUrl;
                break;

            case URL_FORMATTER_GET:
                returnUrl = this.baseUrl + "GetGiftingFormatterStr.do";
                break;

            case URL_GIFTLIST_SEND:
                returnUrl = this.baseUrl + "SendGiftDetails.do";
                break;

            case URL_WISHLIST_GET:
                returnUrl = this.baseUrl + "GetGiftingWishlist.do";
                break;

            case URL_WISHLIST_ACCESS:
                returnUrl = this.baseUrl + "AccessWishlistItem.do";
                break;

            case URL_WISHLIST_ADMIN_GET:
                returnUrl = this.baseUrl + "GetGiftingWishlist_admin.do";
                break;

            case URL_WISHLIST_ADMIN_ADD:
                returnUrl = this.baseUrl + "InsertGiftingWishlist.do";
                break;

            case URL_WISHLIST_ADMIN_DELETE:
                returnUrl = this.baseUrl + "DeleteWishlist.do";
                break;

            case URL_WISHLIST_ADMIN_UPDATEITEMS:
                // Update list of persons in wish item
                returnUrl = this.baseUrl + "UpdateWishlistItems.do";
                break;
        }

        return returnUrl;
    }

    public void setBaseUrl(String baseUrl){
        // Save only if no base url is stored yet
        boolean baseUrlExists = HelperUtils.getSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM", "LordeLorGiftingLib_UrlBaseUrl", this.context) != null;
        // Writes only when no value is stored; an empty stored value still blocks the write,
        // although the constructor treats it as missing. This instance's baseUrl is not updated,
        // so only Urls built later see the new value.
        if(!baseUrlExists){
            HelperUtils.setSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM", "LordeLorGiftingLib_UrlBaseUrl", baseUrl, this.context);
        }
    }
}
