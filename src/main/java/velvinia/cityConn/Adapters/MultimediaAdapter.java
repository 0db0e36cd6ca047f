/*
 * Shows a feed of multimedia cards. A downloaded item is drawn from its local file as an image or
 * a video; an item not yet downloaded shows its thumbnail with a download or play overlay chosen
 * from the server path's extension. Tapping such a thumbnail records download permission through
 * MultimediaDAO and queues a download on MultimediaService. The like button flips the local like
 * state and queues a like request. Full-screen and share only proceed for downloaded items and
 * otherwise show an alert. The current event id is read from shared preferences to scope the DAO
 * calls, and each bind marks its item as seen.
 */
package velvinia.cityConn.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.Multimedia.MultimediaActivity_fullscreen;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class MultimediaAdapter extends RecyclerView.Adapter<MultimediaAdapter.ViewHolder> {

    ArrayList<Multimedia> multimedia;
    /**
     * Holds the most recently created alert, so dismissAlert can close it. Every full-screen or
     * share tap on an undownloaded item replaces it.
     */
    AlertUtils alertUtils = null;
    CustomResources resources;
    boolean isCustomLook;
    Context context;
    /**
     * Holds items whose like state has been flipped an odd number of times through this adapter.
     * likeMultimedia uses it to decide whether to show the stored count or the stored count
     * shifted by one. Membership follows Multimedia's equals and hashCode.
     */
    private final HashSet<Multimedia> likeToggled = new HashSet<>();

    public MultimediaAdapter(ArrayList<Multimedia> multimedia,boolean isCustomLook, CustomResources resources, Context context){
        this.multimedia = multimedia;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    @NonNull
    @Override
    public MultimediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View cardView = LayoutInflater.from(context).inflate(R.layout.multimedia_card, parent,false);
        return new MultimediaAdapter.ViewHolder(cardView);
    }

    /**
     * Toggles the self-like flag and icon. The count shown is getLikeCount() plus or minus one,
     * or getLikeCount() when the item is back to its original state, and the stored count is not
     * changed here.
     */
    public void likeMultimedia(Multimedia multimedia, ViewHolder h){
        // remove returns true when the item was already in the set, meaning this click undoes an
        // earlier one. Example: stored count 5, not liked. The first click adds the item and shows
        // 6. The second click removes it, so backToStored is true and 5 is shown again.
        boolean backToStored = likeToggled.remove(multimedia);
        if(!backToStored)
            likeToggled.add(multimedia);
        if(multimedia.isSelfLike()){//Already liked, unlike
            h.likeButton_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_multimediaunlike));
            multimedia.setSelfLike(false);
            h.likeCount_textView.setText(Integer.toString(backToStored ? multimedia.getLikeCount() : multimedia.getLikeCount()-1));
        }
        else{
            h.likeButton_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_multimedialike));
            multimedia.setSelfLike(true);
            h.likeCount_textView.setText(Integer.toString(backToStored ? multimedia.getLikeCount() : multimedia.getLikeCount()+1));
        }
        // The request carries the multimedia id and the new self-like state, read after the flip
        // above. A request is queued on every click, so a double tap queues two opposing requests.
        Intent serviceIntent = new Intent(context, MultimediaService.class);
        serviceIntent.putExtra("actionId",4);
        serviceIntent.putExtra("multimediaId",multimedia.getMultimediaId());
        serviceIntent.putExtra("isLikeOrUnlike",multimedia.isSelfLike());
        MultimediaService.enqueueWork(context,MultimediaService.class, Constants.SERVICE_MULTIMEDIA,serviceIntent);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull MultimediaAdapter.ViewHolder h, int p) {
        // The position is captured as final so the download click listener can send it as
        // scrollToMultimediaPosition.
        final int position = p;
        final Multimedia multimedium = multimedia.get(p);
        // The event id is read on every bind. It scopes the DAO used by the download click and by
        // the seen marker below.
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent", context);

        LinearLayout.LayoutParams videoViewLayoutParams = (LinearLayout.LayoutParams) h.multimedia_videoView.getLayoutParams();

        // A null entry leaves the holder exactly as it was last bound.
        if(multimedium != null){
            // The thumbnail download listener is removed, so tapping a downloaded image starts
            // nothing.
            if(multimedium.isDownloaded()){
                h.multimedia_imageView.setOnClickListener(null);
                h.playButton_imageView.setVisibility(View.GONE);
                h.downloadButton_imageView.setVisibility(View.GONE);
                // The extension is the text after the last dot, for example "clip.mp4" gives
                // "mp4". If the path has no dot, lastIndexOf returns -1 and the whole path is
                // used. A type value other than 1 or 2 matches no case and changes no visibility.
                String extension = multimedium.getLocalPath().substring(multimedium.getLocalPath().lastIndexOf(".")+1);
                switch (MultimediaService.getMultimediaType(extension)){
                    case 1: // image
                        h.multimedia_imageView.setVisibility(View.VISIBLE);
                        h.multimedia_videoView.setVisibility(View.GONE);
                        Bitmap bmp = BitmapFactory.decodeFile(multimedium.getLocalPath());
                        h.multimedia_imageView.setImageBitmap(bmp);
                        h.multimedia_imageView.getLayoutParams().width = -1;//matchParent
                        h.multimedia_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 2: // video
                        h.multimedia_imageView.setVisibility(View.GONE);
                        h.multimedia_videoView.setVisibility(View.VISIBLE);
                        // The layout params object fetched at the top of the bind is changed and
                        // then reapplied, so the video fills the width and keeps its own height.
                        h.multimedia_videoView.setVideoURI(Uri.fromFile(new File(multimedium.getLocalPath())));
                        videoViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        videoViewLayoutParams.height =  LinearLayout.LayoutParams.WRAP_CONTENT;
                        h.multimedia_videoView.setLayoutParams(videoViewLayoutParams);
                        break;
                }
            }
            else{
                // Before download the thumbnail is always shown in the image view, whatever the
                // media type; only the overlay differs.
                h.multimedia_imageView.getLayoutParams().width = -1;//matchParent
                h.multimedia_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                h.multimedia_imageView.setVisibility(View.VISIBLE);
                h.multimedia_videoView.setVisibility(View.GONE);
                Bitmap bmp = BitmapFactory.decodeFile(multimedium.getLocalThumbnailPath());
                h.multimedia_imageView.setImageBitmap(bmp);

                String extension = multimedium.getServerPath().substring(multimedium.getServerPath().lastIndexOf(".")+1);
                switch (MultimediaService.getMultimediaType(extension)){
                    case 1: // image
                        h.downloadButton_imageView.setVisibility(View.VISIBLE);
                        h.playButton_imageView.setVisibility(View.GONE);
                        break;
                    case 2: // video
                        h.playButton_imageView.setVisibility(View.VISIBLE);
                        h.downloadButton_imageView.setVisibility(View.GONE);
                        break;
                }

                // Download permission is stored before the service work is queued, so it is
                // already recorded when the work is queued. Both overlays are hidden at once,
                // without waiting for the download.
                h.multimedia_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultimediaDAO multimediaDaoObj = new MultimediaDAO(eventId,context);
                        multimediaDaoObj.updateDownloadPermission(multimedium.getMultimediaId());

                        h.downloadButton_imageView.setVisibility(View.GONE);
                        h.playButton_imageView.setVisibility(View.GONE);

                        Intent downloadServiceIntent = new Intent(context,MultimediaService.class);
                        downloadServiceIntent.putExtra("scrollToMultimediaPosition",position);
                        downloadServiceIntent.putExtra("actionId",2);
                        MultimediaService.enqueueWork(context,MultimediaService.class,Constants.SERVICE_MULTIMEDIA,downloadServiceIntent);
                    }
                });
            }
            h.multimediaCaption_textView.setText(multimedium.getMessage());

            // The icon is set on every bind from the stored flag, so recycled holders do not keep
            // another item's like state.
            if(multimedium.isSelfLike())
                h.likeButton_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_multimedialike));
            else
                h.likeButton_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_multimediaunlike));

            h.likeButton_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeMultimedia(multimedium,h);
                }
            });

            // A count of zero or less shows as blank rather than "0".
            h.likeCount_textView.setText((multimedium.getLikeCount() > 0) ? Integer.toString(multimedium.getLikeCount()) : "");

            // When an uploader id exists, a User is built from it just to read the display name
            // and local profile image path. With no uploader id, the card is shown as uploaded by
            // Admin with the default user drawable.
            if(multimedium.getUploadSecondaryUserId() != null) {
                User userObj = new User(multimedium.getUploadSecondaryUserId(),multimedium.getUploadUserName(), null, null, 0, 0, 0, null, context);
                h.uploadUserName_textView.setText(userObj.getUserName());
                if (userObj.getProfileImagePath_local() != null)
                h.uploadUserProfle_imageView.setImageURI(Uri.parse(userObj.getProfileImagePath_local()));
            }
            else {
                h.uploadUserName_textView.setText("Admin");
                h.uploadUserProfle_imageView.setImageDrawable(context.getDrawable(R.drawable.user));
            }

            // Marking happens on every bind, so an item counts as seen as soon as its card is
            // bound while scrolling.
            MultimediaDAO multimediaDaoObj = new MultimediaDAO(eventId,context);
            multimediaDaoObj.setMultimediaAsSeen(multimedium.getMultimediaId());

            h.fullScreenButton_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(multimedium.isDownloaded()){
                        Intent intent = new Intent(context, MultimediaActivity_fullscreen.class);
                        // Only the id is passed, so the full-screen screen must load the item
                        // itself.
                        intent.putExtra("multimediaId",multimedium.getMultimediaId());
                        context.startActivity(intent);
                    }
                    else {
                        alertUtils = new AlertUtils(resources, false, context);
                        alertUtils.getAlertDialog("Full Screen", "You have to download before going to full screen!", "Ok", null, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        }, null).show();
                    }
                }
            });

            // The event is looked up at click time only to append its name to the shared caption,
            // as in "caption - event name".
            h.shareButton_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent", context);
                    EventsDAO eventsDAO = new EventsDAO(context);
                    Event eventObj = eventsDAO.getEvent(eventId);
                    if(multimedium.isDownloaded()){
                        String extension = multimedium.getLocalPath().substring(multimedium.getLocalPath().lastIndexOf(".")+1);
                        // The file is exposed through a FileProvider content URI, and the
                        // read-permission flag lets the receiving app open it. The MIME type is
                        // built from the extension, for example "mp4" gives "video/mp4" and "jpg"
                        // gives "image/jpg".
                        Uri imgURI = FileProvider.getUriForFile(context, "velvinia.cityConn.fileprovider",new File(multimedium.getLocalPath()));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType((MultimediaService.getMultimediaType(extension) == 2 ? "video/" : "image/") + extension);
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imgURI);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, multimedium.getMessage() + " - " + eventObj.getName());
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    }
                    else {
                        alertUtils = new AlertUtils(resources, false, context);
                        alertUtils.getAlertDialog("Share", "You have to download before sharing!", "Ok", null, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        }, null).show();
                    }
                }
            });

            // A new MediaController is created and anchored to the video view on every bind,
            // including for image items whose video view is hidden.
            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(h.multimedia_videoView);
            h.multimedia_videoView.setMediaController(mediaController);
        }
    }

    @Override
    public int getItemCount() {
        return (multimedia != null) ? multimedia.size() : 0;
    }

    /**
     * Closes the last alert created by a full-screen or share tap, if there is one.
     */
    public void dismissAlert() {
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger the
     * refresh.
     */
    public void setMultimedia(ArrayList<Multimedia> multimedia) {
        this.multimedia = multimedia;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView multimedia_imageView, likeButton_imageView, uploadUserProfle_imageView,
                playButton_imageView,downloadButton_imageView, fullScreenButton_imageView,
                shareButton_imageView;
        VideoView multimedia_videoView;
        TextView multimediaCaption_textView,uploadUserName_textView,likeCount_textView;

        ViewHolder(View cardView) {
            super(cardView);

            multimedia_imageView = (ImageView) cardView.findViewById(R.id.multimediaImage);
            multimedia_videoView = (VideoView) cardView.findViewById(R.id.multimediaVideo);
            multimediaCaption_textView = (TextView) cardView.findViewById(R.id.multimediaCaption);
            likeButton_imageView = (ImageView) cardView.findViewById(R.id.likeButton);
            likeCount_textView = (TextView) cardView.findViewById(R.id.likeCount);
            uploadUserName_textView = (TextView) cardView.findViewById(R.id.uploadUserName);
            uploadUserProfle_imageView = (ImageView) cardView.findViewById(R.id.uploadUserProfileImage);
            downloadButton_imageView = (ImageView) cardView.findViewById(R.id.downloadButton);
            playButton_imageView = (ImageView) cardView.findViewById(R.id.playVideoButton);
            fullScreenButton_imageView = (ImageView) cardView.findViewById(R.id.fullScreenButton);
            shareButton_imageView = (ImageView) cardView.findViewById(R.id.shareButton);
        }

        public void updateLook(CustomResources resources){

        }
    }
}
