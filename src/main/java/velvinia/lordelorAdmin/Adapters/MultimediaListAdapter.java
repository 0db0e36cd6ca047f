/*
 * Lists multimedia entries as cards that show either a video player or an image, with a caption
 * and Share/Delete buttons that depend on the entry's status. The media type comes from the local
 * file's extension via MultimediaService.getMultimediaType. Downloaded entries use the full local
 * file; the others use the local thumbnail. Share and Delete each ask for confirmation and then
 * enqueue a post or delete action on MultimediaService with the entry id. The latest dialog is
 * kept in alertUtils for dismissAlert, and MyMediaController keeps video controls on screen once
 * shown.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Beans.Multimedia;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class MultimediaListAdapter extends RecyclerView.Adapter<MultimediaListAdapter.ViewHolder> {

    Context context;
    ArrayList<Multimedia> multimedia;

    /**
     * Holds the most recently created confirmation dialog from either button. Each tap replaces
     * it, so dismissAlert closes only the latest one.
     */
    AlertUtils alertUtils = null;

    public MultimediaListAdapter(Context context, ArrayList<Multimedia> multimedia) {
        this.context = context;
        this.multimedia = multimedia;
    }

    @Override
    public MultimediaListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.admin_multimedia_details, parent, false);

        return new MultimediaListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MultimediaListAdapter.ViewHolder holder, int position) {
        final Multimedia multimediaEntry = multimedia.get(position);
        // A new controller is built on every bind but is attached only when a local video file
        // exists.
        MediaController thisEventMediaController = new MyMediaController(context);
        // Takes the text after the last dot, so "clip.mp4" gives "mp4". For a path with no dot,
        // lastIndexOf returns -1, substring starts at 0 and the whole path is returned.
        String multimedia_extension = multimediaEntry.getLocalPath().substring( multimediaEntry.getLocalPath().lastIndexOf(".") + 1);

        // These are the caption's own layout params, changed in place by the addRule calls below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.multimediaMessage_textView.getLayoutParams();

        holder.multimediaMessage_textView.setText(multimediaEntry.getMessage());

        // Type 2 is video and type 1 is image. Any other value leaves both media views as a
        // recycled holder had them and adds no alignment rule.
        switch (MultimediaService.getMultimediaType(multimedia_extension)) {
            case 2: // video
                // A downloaded video plays from its local file. A missing file clears the video
                // URI so a clip from a recycled row is not kept.
                if (multimediaEntry.isDownloaded()) {
                    holder.multimedia_imageView.setVisibility(View.GONE);
                    holder.multimedia_videoView.setVisibility(View.VISIBLE);

                    // Set the video, if it is present here
                    if (new File(multimediaEntry.getLocalPath()).isFile()) {
                        holder.multimedia_videoView.setVideoURI(Uri.fromFile(new File(multimediaEntry.getLocalPath())));
                        holder.multimedia_videoView.setMediaController(thisEventMediaController);
                    } else {
                        holder.multimedia_videoView.setVideoURI(null);
                    }
                    // The caption is aligned to the bottom of whichever media view is visible.
                    // Every branch sets the same ALIGN_BOTTOM verb, so the rule is replaced rather
                    // than stacked when a holder is reused for another type.
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaVideo);

                } else {
                    // Set the thumbnail image
                    holder.multimedia_imageView.setVisibility(View.VISIBLE);
                    holder.multimedia_videoView.setVisibility(View.GONE);
                    if (new File(multimediaEntry.getLocalThumbnailPath()).isFile()) {
                        holder.multimedia_imageView.setImageURI(Uri.parse(multimediaEntry.getLocalThumbnailPath()));
                    } else {
                        holder.multimedia_imageView.setImageURI(null);
                    }
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaImage);
                }

                // modify the caption to indicate that it's a Video
                holder.multimediaMessage_textView.setText(multimediaEntry.getMessage() + " (video)");
                break;
            case 1: // image
                holder.multimedia_imageView.setVisibility(View.VISIBLE);
                holder.multimedia_videoView.setVisibility(View.GONE);
                // A downloaded image uses the full local file and any other uses the thumbnail.
                // Either case sets no image when the file is absent, clearing a recycled row's
                // picture.
                if (multimediaEntry.isDownloaded()) {
                    if (new File(multimediaEntry.getLocalPath()).isFile()) {
                        holder.multimedia_imageView.setImageURI(Uri.parse(multimediaEntry.getLocalPath()));
                    } else {
                        holder.multimedia_imageView.setImageURI(null);
                    }
                } else {
                    if (new File(multimediaEntry.getLocalThumbnailPath()).isFile()) {
                        holder.multimedia_imageView.setImageURI(Uri.parse(multimediaEntry.getLocalThumbnailPath()));
                    } else {
                        holder.multimedia_imageView.setImageURI(null);
                    }
                }
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaImage);
                break;
        }

        // Generate the appropriate button
        switch (multimediaEntry.getStatus()) {
            case 2:
                holder.multimediaSend_button.setVisibility(View.VISIBLE);
                holder.multimediaDelete_button.setVisibility(View.VISIBLE);
                holder.multimediaSend_button.setText("Share");
                break;
            case 3:
                holder.multimediaSend_button.setVisibility(View.GONE);
                holder.multimediaDelete_button.setVisibility(View.GONE);
                break;
            case 1:
                holder.multimediaSend_button.setVisibility(View.GONE);
                holder.multimediaDelete_button.setVisibility(View.GONE);
                holder.multimediaSend_button.setText("Uploading...");
                break;
        }

        // Send button
        holder.multimediaSend_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String multimediaSendMessage = "Are you sure you want to publish " + multimediaEntry.getMessage() + "?";
                // A new AlertUtils is created per tap and stored in the field, so the dialog's
                // buttons and dismissAlert close this instance.
                alertUtils = new AlertUtils(context);

                alertUtils.getAlertDialog("Publish Image", multimediaSendMessage,
                        "Yes", "No", true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                // Posting runs as enqueued background work, with
                                // Constants.SERVICE_MULTIMEDIA as the job id. The receiver and a
                                // NotificationUtils for the upload notification id travel in the
                                // intent, so both must be Serializable or Parcelable.
                                Intent multimediaIntent = new Intent(view.getContext(), MultimediaService.class);
                                multimediaIntent.putExtra("actionId", MultimediaService.ACTION_POST);
                                multimediaIntent.putExtra("multimediaId", multimediaEntry.getId());
                                multimediaIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                multimediaIntent.putExtra("notificationUtils", new NotificationUtils(NotificationUtils.newMultimediaUploaded_notificationId));
                                MultimediaService.enqueueWork(view.getContext(), MultimediaService.class, Constants.SERVICE_MULTIMEDIA, multimediaIntent);

                                alertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
            }
        });

        // Delete button
        holder.multimediaDelete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String multimediaDeleteMessage = "Are you sure you want to delete " + multimediaEntry.getMessage() + "?";
                alertUtils = new AlertUtils(context);

                alertUtils.getAlertDialog("Delete Image", multimediaDeleteMessage,
                        "Yes", "No", true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                // Built the same way as the Share request except for
                                // ACTION_DELETE. It passes the same upload notification id.
                                Intent multimediaIntent = new Intent(view.getContext(), MultimediaService.class);
                                multimediaIntent.putExtra("actionId", MultimediaService.ACTION_DELETE);
                                multimediaIntent.putExtra("multimediaId", multimediaEntry.getId());
                                multimediaIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                multimediaIntent.putExtra("notificationUtils", new NotificationUtils(NotificationUtils.newMultimediaUploaded_notificationId));
                                MultimediaService.enqueueWork(view.getContext(), MultimediaService.class, Constants.SERVICE_MULTIMEDIA, multimediaIntent);

                                alertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return (multimedia == null ? 0 : multimedia.size());
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        VideoView multimedia_videoView;
        ImageView multimedia_imageView;
        TextView multimediaMessage_textView;

        Button multimediaSend_button;
        Button multimediaDelete_button;

        CardView cardView;

        public ViewHolder(View v) {
            super(v);
            multimedia_videoView = v.findViewById(R.id.multimediaVideo);
            multimedia_imageView = v.findViewById(R.id.multimediaImage);
            multimediaMessage_textView = v.findViewById(R.id.multimediaCaption);

            multimediaSend_button = v.findViewById(R.id.publishMultimedia);
            multimediaDelete_button = v.findViewById(R.id.deleteMultimedia);

            cardView = v.findViewById(R.id.multimedia_cardView);
        }
    }

    /**
     * A MediaController whose show ignores the requested timeout.
     */
    public class MyMediaController extends MediaController {
        public MyMediaController(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyMediaController(Context context, boolean useFastForward) {
            super(context, useFastForward);
        }

        public MyMediaController(Context c) {
            super(c);
        }

        /**
         * MediaController.show() with no argument delegates to show(int), so every show path ends
         * up here with a timeout of 0.
         */
        @Override
        public void show(int timeout) {
            super.show(0); // a timeout of 0 keeps the controller shown until it is hidden explicitly
        }
    }

    /**
     * Lets the owning screen close a confirmation dialog that is still open; it does nothing
     * before the first Share or Delete tap.
     */
    public void dismissAlert() {
        if (alertUtils != null) { alertUtils.dismissAlertDialog(); }
    }

}
