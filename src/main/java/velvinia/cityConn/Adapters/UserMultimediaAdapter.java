/*
 * Shows a user's media as thumbnails and opens the media viewer at the tapped item. Binding
 * decodes the thumbnail file and sets a click listener. At tap time, the listener finds the item's
 * index in the current list by id and passes it to the viewer.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.Multimedia.MultimediaActivity;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;

import java.util.ArrayList;

public class UserMultimediaAdapter extends RecyclerView.Adapter<UserMultimediaAdapter.ViewHolder> {

    // region fields
    ArrayList<Multimedia> userMultimedia;
    String eventId;
    boolean isCustomLook;

    CustomResources resources;

    Context context;
    // endregion

    // region constructor
    public UserMultimediaAdapter(ArrayList<Multimedia> userMultimedia, String eventId, boolean isCustomLook, CustomResources resources, Context context) {
        this.userMultimedia = userMultimedia;
        this.eventId = eventId;
        this.isCustomLook = isCustomLook;

        this.resources = resources;

        this.context = context;
    }
    // endregion

    @Override
    public UserMultimediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_usermultimedia, parent, false);
        return new UserMultimediaAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserMultimediaAdapter.ViewHolder holder, int position) {
        Multimedia multimedia = null;
        // The list is read without a null check; getItemCount returns 0 for a null list, so
        // binding is not reached then.
        multimedia = userMultimedia.get(position);

        if (multimedia != null) {
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
            // the thumbnail blank.
            holder.userMultimedia_imageView.setImageBitmap(BitmapFactory.decodeFile(multimedia.getLocalThumbnailPath()));
            final Multimedia finalMultimedia = multimedia;
            holder.userMultimedia_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is searched at tap time rather than taken from the bind position,
                    // and the first item with an equal id wins; if none matches, the viewer opens
                    // at position 0.
                    int scrollToMultimediaPosition = 0;
                    for (int i = 0; userMultimedia != null && i < userMultimedia.size(); i++) {
                        if (finalMultimedia.getMultimediaId().compareTo(userMultimedia.get(i).getMultimediaId()) == 0) {
                            scrollToMultimediaPosition = i;
                            break;
                        }
                    }

                    Intent multimediaIntent = new Intent(context, MultimediaActivity.class);
                    multimediaIntent.putExtra("scrollToMultimediaPosition", scrollToMultimediaPosition);
                    // Only the scroll position and this isRefresh flag go with the intent; no
                    // other data about the item is passed.
                    multimediaIntent.putExtra("isRefresh", false);
                    context.startActivity(multimediaIntent);
                }
            });
        } else {
            // A null entry clears both the image and the listener that a recycled holder may still
            // carry.
            holder.userMultimedia_imageView.setImageBitmap(null);
            holder.userMultimedia_imageView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return (userMultimedia != null) ? userMultimedia.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userMultimedia_imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            userMultimedia_imageView = (ImageView) itemView.findViewById(R.id.multimedia);
        }

    }
}
