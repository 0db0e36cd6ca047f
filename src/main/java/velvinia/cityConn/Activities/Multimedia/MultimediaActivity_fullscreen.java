/*
 * Shows one item of the current event's multimedia full screen and lets the user step through the
 * list by swiping. The count field indexes the list MultimediaDAO returns for the
 * LordeLor_CurrentEvent id. onCreate points count at the item named by the multimediaId extra, and
 * swipes move it through onSwipeLatitudinal. Each showMultimedia call reloads the list, draws the
 * item at count, and saves count to LordeLor_MultimediaScrollToPosition so the list activity
 * scrolls back to it.
 */
package velvinia.cityConn.Activities.Multimedia;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.Listeners.GestureListener;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class MultimediaActivity_fullscreen extends BaseActivity {

    Context context;
    ImageView fullscreen_imageView;
    VideoView fullscreen_videoView;
    ConstraintLayout container_constraintLayout;
    GestureDetector gestureDetector;

    /**
     * Holds the latest download prompt, replaced on each undownloaded item shown, so onStop can
     * dismiss it.
     */
    AlertUtils alertUtils = null;


    /**
     * Index into the multimedia list; stays 0, the first item, when no id matches.
     */
    int count = 0;

    public MultimediaActivity_fullscreen() {
        super(-1);
    }

    /**
     * Hides the status and navigation bars and sets up swipe detection; the GestureDetector takes
     * the context field, which onCreate assigns first.
     */
    @Override
    public void bindViews() {
        super.bindViews();

        container_constraintLayout = findViewById(R.id.fullscreenMultimediaContainer);
        fullscreen_imageView = findViewById(R.id.fullscreenImage);
        fullscreen_videoView = findViewById(R.id.fullscreenVideo);

        // full screen
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar


        // swipes
        gestureDetector = new GestureDetector(context, new GestureListener(this));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.multimedia_fullscreen);
        // Loaded only to find the starting index; showMultimedia loads the list again from
        // onResume.
        ArrayList<Multimedia> mArray = new MultimediaDAO(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context),
                context).getMultimedia(null);
        this.bindViews();

        String multimediaId = getIntent().getStringExtra("multimediaId");
        if(StringUtils.isValid(multimediaId)) {
            // The null check in the loop condition skips the search on a null list; the first
            // equal id wins, e.g. a match on the third entry sets count to 2.
            for(int i = 0; mArray!=null && i < mArray.size(); i++) {
                if(mArray.get(i).getMultimediaId().compareTo(multimediaId)==0) {
                    count = i;
                    break;
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        showMultimedia();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (alertUtils!=null) alertUtils.dismissAlertDialog();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; the return value comes from the base class.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onSwipeLatitudinal(int direction) {

        // Loaded only for its size, to bound the index; a null list changes nothing.
        ArrayList<Multimedia> mArray = new MultimediaDAO(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context),
                context).getMultimedia(null);
        if (mArray == null) return;

        switch (direction) {
            case 2: // swipe right
                // Direction 2 steps back and 1 forward, each stopping at the ends: with three
                // items, count 2 stays 2 on direction 1 and count 0 stays 0 on direction 2. Other
                // directions redraw without moving.
                count = (count>0) ? count - 1 : 0;
                break;

            case 1: // swipe left
                count = (count<(mArray.size()-1)) ? count + 1 : mArray.size() - 1;
                break;
        }
        showMultimedia();


    }

        public void showMultimedia(){

        ArrayList<Multimedia> mArray = new MultimediaDAO(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context),
                context).getMultimedia(null);

        // With a null or empty list nothing is drawn and count is not used.
        if (mArray == null || mArray.isEmpty()) return;
        Multimedia m = mArray.get(count);
        // Saved before drawing, for the list activity's onResume_impl to scroll to.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_MultimediaScrollToPosition",Integer.toString(count),context);


            if (m.isDownloaded()) {
                // The extension is the text after the last dot, e.g. "clip.mp4" gives "mp4"; with
                // no dot lastIndexOf returns -1, so the whole path is used.
                String ext = m.getLocalPath().substring(m.getLocalPath().lastIndexOf(".") + 1);
                // Type 1 draws an image and 2 a video; any other value leaves both views
                // unchanged.
                switch (MultimediaService.getMultimediaType(ext)) {
                    case 1: // image
                        fullscreen_videoView.setVisibility(View.GONE);
                        fullscreen_imageView.setVisibility(View.VISIBLE);
                        File f = new File(m.getLocalPath());
                        // Falls back to the thumbnail when the local file is missing.
                        String imagePath = (f.isFile()) ? m.getLocalPath() : m.getLocalThumbnailPath();
                        fullscreen_imageView.setImageURI(Uri.parse(imagePath));
                        break;
                    case 2: // video
                        fullscreen_imageView.setVisibility(View.GONE);
                        fullscreen_videoView.setVisibility(View.VISIBLE);
                        f = new File(m.getLocalPath());
                        // A video has no thumbnail fallback; if the file is missing the VideoView
                        // is shown but nothing starts.
                        String videoPath = (f.isFile()) ? m.getLocalPath() : null;
                        if (videoPath != null) {
                            fullscreen_videoView.setVideoURI(Uri.parse(videoPath));
                            fullscreen_videoView.start();
                        }
                        break;
                }
            }
            else {
                // An undownloaded item is drawn as an image, from the local file if present or
                // else its thumbnail, and a dialog asks the user to download it.
                fullscreen_videoView.setVisibility(View.GONE);
                fullscreen_imageView.setVisibility(View.VISIBLE);
                File f = new File(m.getLocalPath());
                String imagePath = (f.isFile()) ? m.getLocalPath() : m.getLocalThumbnailPath();
                fullscreen_imageView.setImageURI(Uri.parse(imagePath));

                // A new AlertUtils is built on each call; its Ok button dismisses the dialog.
                alertUtils = new AlertUtils(resources,false,context);
                alertUtils.getAlertDialog("Download",
                        "Please download image for better quality!", "Ok", null, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertUtils.dismissAlertDialog();
                            }
                        }, null).show();
            }

    }
}
