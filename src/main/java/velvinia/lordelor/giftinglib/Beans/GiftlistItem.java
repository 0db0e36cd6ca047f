/*
 * Holds one giftlist item's fields, including who bought it, and resolves where its image is kept
 * in app storage.
 */
package velvinia.lordelor.giftinglib.Beans;

import android.content.Context;

/**
 * POJO class for a giftlist item
 */
public class GiftlistItem {
    Context context;

    // Variables
    String id;
    String name;
    String imageURL;
    String price;
    String message;

    /**
     * This field is static and shared by all instances, and each constructor rewrites it.
     * getLocalImagePath therefore needs at least one GiftlistItem to have been constructed first.
     */
    public static String imageFilePath_generic;
    String purchaserSecondaryUserId, purchaserUserName ;
    String timestamp;

    /**
     * Constructor
     */
    public GiftlistItem(String id, String name, String urlImage, String price, String message,
                        String purchaserSecondaryUserId, String purchaserUserName,
                        String timestamp, Context context) {
        this.id = id;
        this.name = name;
        this.imageURL = urlImage;
        this.price = price;
        this.message = message;
        this.purchaserSecondaryUserId = purchaserSecondaryUserId;
        this.purchaserUserName = purchaserUserName;
        this.timestamp = timestamp;
        this.context = context;

        imageFilePath_generic = context.getFilesDir() + "/giftlistImages/";
    }


    /**
     * Getters
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getPrice() {
        return price;
    }

    public String getMessage() {
        return message;
    }

    public String getPurchaserSecondaryUserId() {
        return purchaserSecondaryUserId;
    }

    public String getPurchaserUserName() {
        return purchaserUserName;
    }


    /**
     * Returns the fully qualified path of local image of the given giftlistItem
     */
    public static String getLocalImagePath(GiftlistItem giftlistItem){
        // Keeps only the text after the last "/" of the image URL and appends it to the folder;
        // for example, "a/b/pic.png" gives "pic.png". A URL with no "/" is used whole, since
        // lastIndexOf returns -1 and substring then starts at 0.
        return imageFilePath_generic + giftlistItem.getImageURL().substring(giftlistItem.getImageURL().lastIndexOf("/")+1);
    }
}
