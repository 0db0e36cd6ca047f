/*
 * Drives a RecyclerView that shows either a user's wishlists or the items of one wishlist,
 * depending on a mode flag that both getItemCount and onBindViewHolder read. In wishlist mode the
 * rows come from the "wishlists" JSON array. Tapping a row asks the hosting WishlistActivity to
 * switch to items mode, and delete is confirmed before a request is enqueued on GiftAdminService.
 * In items mode the rows come from the item list, and tapping one opens WishlistItemWebView. The
 * host changes data and mode through the two setters.
 */
package velvinia.lordelorAdmin.Adapters.Gift;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;
import velvinia.lordelor.giftinglib.Services.GiftAdminService;
import velvinia.lordelorAdmin.Activities.Gift.WishlistActivity;
import velvinia.lordelorAdmin.Activities.WebViews.WishlistItemWebView;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.ViewHolder> {

    AlertUtils alertUtils;
    ProgressDialog progressDialog;
    Context context;
    Wishlist wishlist;
    boolean isWishlistOrItems; // true: wishlists overview (list of user's wishlists); false: items overview
    /**
     * Shown in the price slot of every row in wishlist mode; item rows do not use it.
     */
    String notificationMsg;

    public WishlistAdapter(Wishlist wishlist, boolean isWishlistOrItems, String notificationMsg, AlertUtils alertUtils, ProgressDialog progressDialog, Context context) {
        this.wishlist = wishlist;
        this.isWishlistOrItems = isWishlistOrItems;
        this.notificationMsg = notificationMsg;
        this.alertUtils = alertUtils;
        this.progressDialog = progressDialog;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.admin_wishlist_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if(isWishlistOrItems){
            // This guard matches the one in getItemCount, so when the array is missing the count
            // is zero and no rows exist to bind.
            if(wishlist != null && wishlist.getWishlists_json() != null && wishlist.getWishlists_json().has("wishlists")){
                try {
                    JSONObject wishlist_json = wishlist.getWishlists_json().getJSONArray("wishlists").getJSONObject(position);

                    holder.name_textView.setText(wishlist_json.getString("name"));
                    // Wishlist rows have no price or picture. The price field carries
                    // notificationMsg instead, and the image is cleared in case the row was
                    // recycled from an item row.
                    holder.price_textView.setText(notificationMsg);
                    holder.image_imageView.setImageURI(null);
                    holder.buy_button.setText("Show Items");

                    // The button and the whole card both switch the host into items mode and
                    // redisplay. The casts require the context to be a WishlistActivity.
                    holder.buy_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Show items in wishlist and hide delete button:
                            ((WishlistActivity) context).setWishlistOrItems(false);
                            ((WishlistActivity) context).showWishlist();
                        }
                    });
                    holder.wishlistItem_cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Show items in wishlist and hide delete button:
                            ((WishlistActivity) context).setWishlistOrItems(false);
                            ((WishlistActivity) context).showWishlist();
                        }
                    });

                    // Show and handle delete button:
                    holder.delete_button.setVisibility(View.VISIBLE);
                    holder.delete_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Nothing is sent until the user confirms. The positive listener reads
                            // the current event id and access token from permanent preferences and
                            // enqueues the deletion; the negative one only dismisses the alert.
                            alertUtils.getAlertDialog("Delete Wishlist", "Are you sure you want to delete this wishlist?", "Yes", "No", true,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
                                            // The stored token string may hold several parts
                                            // joined by " ;;; ", and only the first part is sent.
                                            // An invalid stored value sends null.
                                            String accessToken = StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context))? HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ")[0] : null;

                                            try{
                                                Intent gatewayIntent = new Intent(context, GiftAdminService.class);
                                                gatewayIntent.putExtra("actionId", GiftAdminService.ACTION_DELETEWISHLIST); // 2: Delete
                                                gatewayIntent.putExtra("eventId", eventId);
                                                gatewayIntent.putExtra("accessToken", accessToken);
                                                gatewayIntent.putExtra("wishlistId", wishlist_json.getInt("id"));
                                                // The wishlist URL is optional in the JSON, so null
                                                // is passed when the key is absent.
                                                gatewayIntent.putExtra("wishlistURL", wishlist_json.has("url")? wishlist_json.getString("url") : null);

                                                GiftAdminService.enqueueWork(context, GiftAdminService.class, Constants.SERVICE_GIFTADMIN, gatewayIntent);
                                            } catch (JSONException e) {
                                            }
                                            // The progress dialog is made non-cancelable so that
                                            // back cannot close it, and the confirmation alert is
                                            // then dismissed.
                                            progressDialog.setMessage("Deleting wishlist!");
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                            alertUtils.dismissAlertDialog();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertUtils.dismissAlertDialog();
                                        }
                                    }).show();
                        }
                    });

                } catch (JSONException e) {
                }
            }
        }else{
            // Relies on getItemCount returning zero for a null wishlist or item list, so only
            // existing positions get bound. The cast assumes every element is a WishlistItem.
            WishlistItem wishlistItem = (WishlistItem) wishlist.getWishlistItems().get(position);

            holder.name_textView.setText(wishlistItem.getName());
            // The second line falls back in order: a valid price other than "-" (compared
            // case-insensitively), then a valid comment, then "-". For example, price "-" with
            // comment "any colour" shows "any colour".
            if(StringUtils.isValid(wishlistItem.getPrice()) && wishlistItem.getPrice().compareToIgnoreCase("-") != 0){
                holder.price_textView.setText(wishlistItem.getPrice());
            }else if(StringUtils.isValid(wishlistItem.getComment())){
                holder.price_textView.setText(wishlistItem.getComment());
            }else{
                holder.price_textView.setText("-");
            }

            // Only an existing local file is displayed; otherwise the image is cleared for
            // recycled rows.
            if(new File(Wishlist.getLocalImagePath(wishlistItem)).isFile()){
                holder.image_imageView.setImageURI(Uri.parse(Wishlist.getLocalImagePath(wishlistItem)));
            }else{
                holder.image_imageView.setImageURI(null);
            }

            // The button and the card both open the item's web view. The bound position is
            // captured so it can be stored as the opened item's index.
            holder.buy_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebviewForItem(wishlistItem, position);
                }
            });
            holder.wishlistItem_cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebviewForItem(wishlistItem, position);
                }
            });

            // Hide delete button:
            holder.delete_button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        // Counts follow the same mode flag as binding: the length of the "wishlists" array, or the
        // size of the item list. A missing wishlist, key or list, or a JSON error, gives zero
        // rows.
        if(isWishlistOrItems){
            if(wishlist != null && wishlist.getWishlists_json() != null && wishlist.getWishlists_json().has("wishlists")){
                try {
                    return wishlist.getWishlists_json().getJSONArray("wishlists").length();
                } catch (JSONException e) {
                    return 0;
                }
            }else{
                return 0;
            }
        }else{
            return wishlist != null && wishlist.getWishlistItems() != null ? wishlist.getWishlistItems().size() : 0;
        }
    }

    /**
     * Looks up the row views once per inflated layout, so binding only sets text, images,
     * visibility and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name_textView, price_textView;
        ImageView image_imageView;
        Button buy_button, delete_button;
        CardView wishlistItem_cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            name_textView = itemView.findViewById(R.id.name);
            price_textView = itemView.findViewById(R.id.price);
            image_imageView = itemView.findViewById(R.id.image);
            buy_button = itemView.findViewById(R.id.buyButton);
            delete_button = itemView.findViewById(R.id.deleteButton);
            wishlistItem_cardView = itemView.findViewById(R.id.newWishlist_cardView);
        }
    }

    /**
     * Before launching the web view with the item's URL and code, saves the current event id and
     * the row position in permanent preferences as "eventId ;;; position". For example, event "e7"
     * at position 2 stores "e7 ;;; 2".
     */
    public void openWebviewForItem(WishlistItem wishlistItem, int position){

        // Store the currently opened wishlist item:
        HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_OpenedWishlistItem", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context) + " ;;; " + position, context);

        Intent wishlistIntent = new Intent(context, WishlistItemWebView.class);
        wishlistIntent.putExtra("url", wishlistItem.getUrl());
        wishlistIntent.putExtra("wishlistItemCode", wishlistItem.getCode());

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity. The flag is therefore added whenever the context is not a
        // WishlistActivity.
        if(!(context instanceof WishlistActivity)){
            wishlistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(wishlistIntent);
    }

    /**
     * Only replaces the data reference and sends no change notification, so the rows update when
     * the adapter is next notified.
     */
    public void setWishlist(Wishlist wishlist) {
        this.wishlist = wishlist;
    }

    /**
     * Both getItemCount and onBindViewHolder read this flag, so flipping it switches the data
     * source and row behaviour on the next refresh.
     */
    public void setWishlistOrItems(boolean wishlistOrItems) {
        isWishlistOrItems = wishlistOrItems;
    }
}
