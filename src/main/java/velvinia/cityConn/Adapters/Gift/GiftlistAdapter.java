/*
 * Lists wishlist items and tracks a selection per row in a boolean array parallel to the list.
 * Binding sets each card's alpha from that array, and a tap flips the row's entry and rebinds the
 * row. getPurchasedGifts then reads the same array to return the chosen items.
 */
package velvinia.cityConn.Adapters.Gift;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.R;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Gifts that may have been bought; tapping a row selects or unselects it, and a selected row is
 * shown fully opaque.
 */
public class GiftlistAdapter extends RecyclerView.Adapter<GiftlistAdapter.ViewHolder> {

    ArrayList<WishlistItem> giftlist;
    boolean[] isSelected;
    Context context;

    public GiftlistAdapter(ArrayList<WishlistItem> giftlist, Context context) {
        this.giftlist = giftlist;
        // Sized to the list at construction and indexed by adapter position; every row starts
        // unselected, and a null list gives an empty array.
        this.isSelected = new boolean[giftlist != null ? giftlist.size() : 0];
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wishlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WishlistItem item = giftlist.get(position);

        holder.name_textView.setText(item.getName());
        holder.price_textView.setText(item.getPrice());
        // Shows the locally stored image if its file exists; otherwise the view is cleared so a
        // recycled row does not keep a previous image.
        if (new File(Wishlist.getLocalImagePath(item)).isFile())
            holder.image_imageView.setImageURI(Uri.parse(Wishlist.getLocalImagePath(item)));
        else
            holder.image_imageView.setImageURI(null);

        holder.gift_cardView.setAlpha(isSelected[position] ? 1.0f : 0.5f);
        holder.gift_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time rather than the bound
                // position, since the holder may have moved since it was bound.
                int currentPosition = holder.getAdapterPosition();
                isSelected[currentPosition] = !isSelected[currentPosition];
                // Rebinding the row re-applies the alpha from the flipped entry.
                notifyItemChanged(currentPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return giftlist != null ? giftlist.size() : 0;
    }

    public ArrayList<WishlistItem> getGiftlist() {
        return giftlist;
    }

    /**
     * The selected gifts in list order, or null when none is selected.
     */
    public ArrayList<WishlistItem> getPurchasedGifts() {
        ArrayList<WishlistItem> purchasedGifts = null;
        // With selections [false, true, true], the result holds items 1 and 2 in that order.
        for (int i = 0; i < isSelected.length; i++) {
            if (isSelected[i]) {
                if (purchasedGifts == null)
                    purchasedGifts = new ArrayList<>();
                purchasedGifts.add(giftlist.get(i));
            }
        }
        return purchasedGifts;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_textView, price_textView;
        ImageView image_imageView;
        CardView gift_cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            name_textView = itemView.findViewById(R.id.name);
            price_textView = itemView.findViewById(R.id.price);
            image_imageView = itemView.findViewById(R.id.image);
            gift_cardView = itemView.findViewById(R.id.newWishlist_cardView);
        }
    }
}
