/*
 * Binds a Wishlist's items to numbered cards that show a price or comment, a local image and a
 * click that opens the item's page. openWebviewForItem records the opened item in shared
 * preferences before starting WishlistItemWebView with the item's url and code. updateWishlist
 * only swaps the backing wishlist, and the caller must notify the adapter itself.
 */
package velvinia.cityConn.Adapters.Gift;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.WebViews.WishlistItemWebView;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;

import java.io.File;

/**
 * The current event's wishlist items; tapping one opens its shop page in WishlistItemWebView.
 */
public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.ViewHolder> {

    Wishlist wishlist;
    boolean isCustomLook;
    CustomResources resources;
    Context context;

    public WishlistAdapter(Wishlist wishlist, boolean isCustomLook, CustomResources resources, Context context) {
        this.wishlist = wishlist;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wishlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final WishlistItem wishlistItem = wishlist.getWishlistItems().get(position);

        // Labels are 1-based, so position 0 shows "1. <name>".
        holder.name_textView.setText((position + 1) + ". " + wishlistItem.getName());
        // A price wins over a comment, and "-" counts as no price.
        if (StringUtils.isValid(wishlistItem.getPrice()) && wishlistItem.getPrice().compareToIgnoreCase("-") != 0)
            holder.price_textView.setText(wishlistItem.getPrice());
        else if (StringUtils.isValid(wishlistItem.getComment()))
            holder.price_textView.setText(wishlistItem.getComment());
        else
            holder.price_textView.setText("-");

        // Uses the local image when its file exists; otherwise the view is cleared so a recycled
        // card does not keep an old image.
        if (new File(Wishlist.getLocalImagePath(wishlistItem)).isFile())
            holder.image_imageView.setImageURI(Uri.parse(Wishlist.getLocalImagePath(wishlistItem)));
        else
            holder.image_imageView.setImageURI(null);

        holder.wishlistItem_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound 0-based position is passed on, so the stored value is one less than
                // the number in the label.
                openWebviewForItem(wishlistItem, position);
            }
        });

        // The colour is only set, never cleared, which stays consistent because isCustomLook is
        // fixed for the adapter.
        if (isCustomLook)
            holder.name_textView.setTextColor(resources.getColor(R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        // Zero when the wishlist or its item list is null.
        return wishlist != null && wishlist.getWishlistItems() != null ? wishlist.getWishlistItems().size() : 0;
    }

    /**
     * Stores "<eventId> ;;; <position>" so WishlistActivity knows which item was opened.
     */
    public void openWebviewForItem(WishlistItem wishlistItem, int position) {
        // With current event e1 and position 2, the stored value is "e1 ;;; 2".
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_OpenedWishlistItem",
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context) + " ;;; " + position, context);

        Intent intent = new Intent(context, WishlistItemWebView.class);
        intent.putExtra("url", wishlistItem.getUrl());
        intent.putExtra("wishlistItemCode", wishlistItem.getCode());
        context.startActivity(intent);
    }

    /**
     * The caller notifies the adapter afterwards.
     */
    public void updateWishlist(Wishlist wishlist) {
        this.wishlist = wishlist;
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
