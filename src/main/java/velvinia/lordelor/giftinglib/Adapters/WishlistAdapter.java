/*
 * Displays the items of one Wishlist as a vertical list of cards. Each row shows a 1-based
 * position and the item's name, a price with a comment fallback, and an image loaded from the
 * app's local image folder. The list is read live from the Wishlist passed in, so the row count
 * and each bound row follow whatever getWishlistItems returns at that moment. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in ViewHolder, then onBindViewHolder to
 * fill that row for a position, and getItemCount bounds those positions.
 */
package velvinia.lordelor.giftinglib.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;
import velvinia.lordelor.giftinglib.R;
import velvinia.lordelor.giftinglib.Utils.StringUtils;

import java.io.File;

/**
 * Maps {@link velvinia.lordelor.giftinglib.Beans.WishlistItem} to their corresponding views in {@link R.layout#wishlist_item}
 */
public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.ViewHolder>  {

    /**
     * May be null; getItemCount then reports zero, so no row is ever bound.
     */
    Wishlist wishlist;
    Context context;
    String accessToken, baseURL, eventId;


    /**
     * Constructor
     */
    public WishlistAdapter(Wishlist wishlist, String eventId, String accessToken, String baseURL, Context context){
        this.wishlist = wishlist;
        this.eventId = eventId;
        this.accessToken = accessToken;
        this.baseURL = baseURL;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row takes its layout params from the parent but is not attached (false), because
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.wishlist_item, parent, false);
        WishlistAdapter.ViewHolder viewHolder = new WishlistAdapter.ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // There is no null check here because this is only reached for positions below
        // getItemCount, which is zero unless both the wishlist and its item list exist.
        final WishlistItem wishlistItem = wishlist.getWishlistItems().get(position);

        /**
         * bind holder for wishlist item data
         */
        //name
        holder.name_textView.setText((position+1)+". "+wishlistItem.getName());

        //price
        boolean priceIsValid = StringUtils.isValid(wishlistItem.getPrice())&&wishlistItem.getPrice().compareToIgnoreCase("-")!=0 ? true : false ;
        // The price is shown if it passes StringUtils.isValid and is not a lone "-" in any case;
        // otherwise the comment is shown, and otherwise a literal "-". For example, price "-" with
        // comment "gift card" shows "gift card".
        boolean commentIsValid = StringUtils.isValid(wishlistItem.getComment());
        if (priceIsValid)
            holder.price_textView.setText(wishlistItem.getPrice());
        else if (commentIsValid)
            holder.price_textView.setText(wishlistItem.getComment());
        else
            holder.price_textView.setText("-");

        //image
        File imageLocalFile = new File(Wishlist.getLocalImagePath(wishlistItem));
        // Holders are reused, so the no-file branch clears the image; otherwise the picture from a
        // previous row would stay. The path depends on Wishlist's static image folder, which is
        // set when a Wishlist is constructed.
        if(imageLocalFile.isFile())
            holder.image_imageView.setImageURI(Uri.parse(Wishlist.getLocalImagePath(wishlistItem)));
        else
            holder.image_imageView.setImageURI(null);

        // Open purchase page in webview on click of item
        holder.wishlistItem_cardView.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, so a click opens the item captured for this
            // position and not one left from an earlier bind of the same holder.
            @Override
            public void onClick(View v) {
                openWebviewForItem(wishlistItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both checks are made afresh on each call, so the count follows the wishlist's current
        // list.
        if(wishlist!=null && wishlist.getWishlistItems()!=null)
            return wishlist.getWishlistItems().size();
        else
            return 0;
    }

    /**
     * Use this method to open a wishlist item(an URL generally) in a webview
     * @param wishlistItem - Wishlist item to be viewed
     */
    public void openWebviewForItem(WishlistItem wishlistItem){
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_textView, price_textView;
        ImageView image_imageView;
        CardView wishlistItem_cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            name_textView = itemView.findViewById(R.id.name);
            price_textView = itemView.findViewById(R.id.price);
            image_imageView = itemView.findViewById(R.id.image);
            wishlistItem_cardView = itemView.findViewById(R.id.newWishlist_cardView);
        }
    }


}
