/*
 * Binds a list of GiftlistItem objects into RecyclerView rows inflated from admin_giftlist_item.
 * Each row shows the gift's name, price, purchaser user name and message, plus an image loaded
 * from a local file when one exists. The ViewHolder looks up the row views once, so binding only
 * sets their values.
 */
package velvinia.lordelorAdmin.Adapters.Gift;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelor.giftinglib.Beans.GiftlistItem;
import velvinia.lordelorAdmin.R;

import java.io.File;
import java.util.ArrayList;

public class GiftlistAdapter extends RecyclerView.Adapter<GiftlistAdapter.ViewHolder> {

    /**
     * Read at both bind and count time. A null list is allowed and gives zero rows, so no binding
     * happens.
     */
    ArrayList<GiftlistItem> giftlist;
    Context context;

    public GiftlistAdapter(ArrayList<GiftlistItem> giftlist, Context context) {
        this.giftlist = giftlist;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.admin_giftlist_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftlistItem item = giftlist.get(position);

        holder.name_textView.setText(item.getName());
        holder.price_textView.setText(item.getPrice());
        holder.purchaserUserName_textView.setText(item.getPurchaserUserName());
        holder.message_textView.setText(item.getMessage());

        // The image path is derived from the item, and only an existing regular file is shown.
        // Otherwise the image is cleared so that a recycled row does not keep the previous gift's
        // picture.
        if(new File(GiftlistItem.getLocalImagePath(item)).isFile()){
            holder.image_imageView.setImageURI(Uri.parse(GiftlistItem.getLocalImagePath(item)));
        }else{
            holder.image_imageView.setImageURI(null);
        }
    }

    @Override
    public int getItemCount() {
        return giftlist != null? giftlist.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name_textView, price_textView, purchaserUserName_textView, message_textView;
        ImageView image_imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            name_textView = itemView.findViewById(R.id.name);
            price_textView = itemView.findViewById(R.id.price);
            image_imageView = itemView.findViewById(R.id.image);
            purchaserUserName_textView = itemView.findViewById(R.id.purchaserUserName);
            message_textView = itemView.findViewById(R.id.message);
        }
    }
}
