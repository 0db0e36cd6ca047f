package velvinia.lordelor.giftinglib.Beans;

import java.io.Serializable;

/**
 * One item of a wishlist. It is Serializable with no explicit serialVersionUID, so changing the
 * fields changes the computed id for any stored serialized form.
 */
public class WishlistItem implements Serializable {

    String code;        //wishlist item code
    String customCode;  //wishlist Item custom code
    String name;        //name of the item
    /**
     * Kept as text. WishlistAdapter treats "-" as no price.
     */
    String price;       //price of the item
    /**
     * comment is null when the item JSON has no "comment" key.
     */
    String comment, url;        //any comment about the item, URL of the item
    String imageURL;           //URL of the image of the wishlist item
    /**
     * provider and wishlistId are copied from the enclosing wishlist JSON, not from the item.
     * provider compares with Wishlist's provider constants.
     */
    int provider;       //provider of the item
    int wishlistId;     //wishlist id to which this Item belongs to

    public WishlistItem(String wishlistItemCode, String wishlistItemCustomCode, String wishlistItemName, String wishlistItemPrice, String wishlistItemComment, String wishlistItemURL, String wishlistItemImage, int wishlistItemProvider, int wishlistItemWishlistId) {
        this.code = wishlistItemCode;
        this.customCode = wishlistItemCustomCode;
        this.name = wishlistItemName;
        this.price = wishlistItemPrice;
        this.comment = wishlistItemComment;
        this.url = wishlistItemURL;
        this.imageURL = wishlistItemImage;
        this.provider = wishlistItemProvider;
        this.wishlistId = wishlistItemWishlistId;
    }

    public String getCode() {
        return code;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public String getComment() {
        return comment;
    }

    public int getWishlistId() {
        return wishlistId;
    }

    public int getProvider() {
        return provider;
    }
}
