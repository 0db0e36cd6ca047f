/*
 * Shows a user's profile within the current event: name, status, image, private contact details,
 * social links and a grid of that user's multimedia. onCreate reads the current event id from
 * shared preferences and the viewed user's id from the launching intent, then calls bindViews,
 * which depends on both. It also enqueues a multimedia fetch with MultimediaService. The receiver
 * registered in onStart rebuilds the grid through showUserMultimedia whenever a new-multimedia
 * broadcast arrives, and onStop unregisters it and closes any open dialog. Follow, private-profile
 * and profile-viewed actions are sent as enqueued work to UserService or ProfileService rather
 * than run here.
 */
package velvinia.cityConn.Activities.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Activities.MessageActivity;
import velvinia.cityConn.Adapters.UserMultimediaAdapter;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.PrivateProfile;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ImageService;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Services.UserService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.Constants;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Views.CircularImageView;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity {

    Context context;
    CircularImageView profileImage_imageView;
    TextView userName_textView;
    TextView statusMessage_textView;
    TextView email_textView;
    TextView phone_textView;
    ImageView privateProfile_imageView;
    ImageView userMessage_imageView;
    ImageView followUser_imageView;
    RecyclerView userMultimedia_recyclerView;
    BroadcastReceiver userMultimedia_broadcastReceiver;
    ImageView fbProfile_button;
    ImageView twitterProfile_button;
    /**
     * Id of the user whose profile is shown, taken from the "secondaryUserId" intent extra; when
     * it is null or empty, bindViews leaves every text at its layout default and wires no
     * listeners.
     */
    String secondaryUserId = null;
    /**
     * Dialog holders are fields so that onStop can dismiss whatever is open and each dialog's own
     * buttons can close it; every new dialog overwrites the previous reference.
     */
    AlertUtils followUserAlertUtils = null;
    AlertUtils requestPrivateProfileAlertUtils = null;

    public ProfileActivity() {
        super(15);
    }

    @Override
    public void bindViews(){
        super.bindViews();

        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        UserDAO userDAO = new UserDAO(eventId, context);
        // The user is read from the local store scoped to the current event, so a user not yet
        // stored there leaves the profile unfilled even with a valid id.
        User user = userDAO.getUser(secondaryUserId);

        profileImage_imageView = findViewById(R.id.userProfileUserImg);
        userName_textView = findViewById(R.id.userProfileUserName);
        statusMessage_textView = findViewById(R.id.userProfileUserPlace);
        privateProfile_imageView = findViewById(R.id.privateProfile);
        userMessage_imageView = findViewById(R.id.userMessage);
        followUser_imageView = findViewById(R.id.followUser);
        email_textView = findViewById(R.id.email);
        phone_textView = findViewById(R.id.phone);
        userMultimedia_recyclerView = findViewById(R.id.userMultimediaRecyclerview);
        // Multimedia is laid out three items per row.
        RecyclerView.LayoutManager userMultimedia_gridLayoutManager = new GridLayoutManager(context, 3);
        userMultimedia_recyclerView.setLayoutManager(userMultimedia_gridLayoutManager);
        userMultimedia_recyclerView.setItemAnimator(new DefaultItemAnimator());
        fbProfile_button = findViewById(R.id.fBLogin_button);
        twitterProfile_button = findViewById(R.id.twitterLogin_button);

        // Texts and click handlers are set only when the id is non-empty and the user was found
        // locally; otherwise the buttons do nothing when tapped.
        if((secondaryUserId != null) && (secondaryUserId.length() > 0) && (user != null)){

            userName_textView.setText(user.getUserName());
            statusMessage_textView.setText(user.getStatusMessage());

            // Without a stored local image path the layout's default image stays in place.
            if(user.getProfileImagePath_local() != null){
                profileImage_imageView.setImageURI(Uri.parse(user.getProfileImagePath_local()));
            }

            PrivateProfile privateProfile = getUserPrivateProfile();
            // Falls back to the default string when there is no private profile or its email is
            // null or empty; e.g. an email of "" shows profile_default_email.
            email_textView.setText((privateProfile != null && privateProfile.getEmailId() != null && privateProfile.getEmailId().length() > 0) ? privateProfile.getEmailId() : context.getResources().getString(R.string.profile_default_email));
            phone_textView.setText((privateProfile != null && privateProfile.getPhoneNumber() != null && privateProfile.getPhoneNumber().length() > 0) ? privateProfile.getPhoneNumber() : context.getResources().getString(R.string.profile_default_phone));

            // The email field becomes tappable only while it shows the placeholder, so tapping it
            // asks the user for access; a known email gets no listener.
            if((privateProfile == null) || (privateProfile.getEmailId() == null) || (privateProfile.getEmailId().length() == 0)){
                email_textView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        requestPrivateProfile(user);
                    }
                });
            }

            // Same rule as for email: the phone field triggers a request only when no phone number
            // is known.
            if((privateProfile == null) || (privateProfile.getPhoneNumber() == null) || (privateProfile.getPhoneNumber().length() == 0)){
                phone_textView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        requestPrivateProfile(user);
                    }
                });
            }

            followUser_imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The resource text carries the token REPLACE_WITH_USERNAME, which is swapped
                    // for the viewed user's name.
                    String alertMessage = context.getResources().getString(R.string.followalert_message).replace("REPLACE_WITH_USERNAME", user.getUserName());
                    followUserAlertUtils = new AlertUtils(resources, false, context);
                    followUserAlertUtils.getAlertDialog(context.getResources().getString(R.string.followalert_title), alertMessage, "Yes, Follow", "No, Don't Follow", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, UserService.class);
                            intent.putExtra("actionId", UserService.ACTION_FOLLOWUSER);
                            intent.putExtra("followSecondaryUserId", secondaryUserId);
                            // The follow is queued as background work, and the toast below appears
                            // as soon as it is queued, not after the service finishes.
                            UserService.enqueueWork(context, UserService.class, Constants.SERVICE_USER, intent);
                            followUserAlertUtils.dismissAlertDialog();
                            HelperUtils.showToastMessage(context, "User Followed!", Toast.LENGTH_LONG);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followUserAlertUtils.dismissAlertDialog();
                        }
                    }).show();
                }
            });

            // Links that are set show at full opacity and missing ones are dimmed to 0.6; dimmed
            // buttons still respond, showing a "not connected" toast.
            fbProfile_button.setAlpha((user.getFbProfileURL() != null && user.getFbProfileURL().length() > 0) ? (float) 1 : (float)0.6);
            twitterProfile_button.setAlpha((user.getTwitterProfileURL() != null && user.getTwitterProfileURL().length() > 0) ? (float) 1 : (float)0.6);

            fbProfile_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(user.getFbProfileURL() != null && user.getFbProfileURL().length() > 0){
                        // Opens the stored URL with ACTION_VIEW, so whichever app handles that
                        // link shows the profile.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getFbProfileURL()));
                        context.startActivity(browserIntent);
                    }
                    else{
                        HelperUtils.showToastMessage(context, context.getResources().getString(R.string.fbNotConnected), Toast.LENGTH_LONG);
                    }
                }
            });

            twitterProfile_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(user.getTwitterProfileURL() != null && user.getTwitterProfileURL().length() > 0) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getTwitterProfileURL()));
                        context.startActivity(browserIntent);
                    }
                    else{
                        HelperUtils.showToastMessage(context, context.getResources().getString(R.string.twitterNotConnected), Toast.LENGTH_LONG);
                    }
                }
            });

            userMessage_imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.putExtra("receiverSecondaryUserId", secondaryUserId);
                    // The sender is the device user's own id from preferences, while the receiver
                    // is the profile being viewed.
                    String secondaryUserId_sender = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
                    intent.putExtra("senderSecondaryUserId", secondaryUserId_sender);
                    context.startActivity(intent);
                }
            });

            // Unlike the email and phone fields, this icon always sends a request, even when the
            // contact details are already shown.
            privateProfile_imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    requestPrivateProfile(user);
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        // context must be assigned here, before the preference reads and bindViews, since every
        // later step uses it.
        context = this;


        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        Event event = null;
        // The event, and with it the header background, is loaded only when a current event id is
        // stored.
        if(eventId != null){
            EventsDAO eventsDAO = new EventsDAO(context);
            event = eventsDAO.getEvent(eventId);
        }

        // Assigned before bindViews because that method reads it to pick the user and wire the
        // listeners.
        secondaryUserId = getIntent().getStringExtra("secondaryUserId");

        bindViews();

        if(event != null){
            // The extension is the text after the last dot, e.g. "images/banner.png" gives "png";
            // with no dot lastIndexOf returns -1 and the whole string is used.
            String extension = event.getImageRelativeURL().substring(event.getImageRelativeURL().lastIndexOf(".") + 1);
            boolean isImageDownloaded = ImageService.isDownloaded(eventId, event.getImageRelativeURL(), extension, context);
            // Downloaded event images are stored under filesDir/eventImages as eventId.extension,
            // e.g. ".../eventImages/42.png" for event 42.
            String imagePath = (context.getFilesDir() + "/eventImages/" + eventId + "." + extension);
            if(isImageDownloaded){
                // The downloaded image replaces the profileBackgroundImage layer of the
                // profilebackground layer list, which must therefore be a LayerDrawable for the
                // cast below.
                Drawable profileImage_drawable = BitmapDrawable.createFromPath(imagePath);
                Drawable backgroundDrawable = getResources().getDrawable(R.drawable.profilebackground);
                ((LayerDrawable)backgroundDrawable).setDrawableByLayerId(R.id.profileBackgroundImage, profileImage_drawable);
                // The header that holds the profile image carries this background.
                ((View) profileImage_imageView.getParent()).setBackground(backgroundDrawable);
            }
        }

        Intent intent = new Intent(context, MultimediaService.class);
        // Asks the service for the viewed user's multimedia in the current event without a
        // notification; the grid stays empty until the broadcast handled in onStart triggers
        // showUserMultimedia.
        intent.putExtra("actionId", 5);
        intent.putExtra("followeeSecondaryUserId", secondaryUserId);
        intent.putExtra("isShowNotification", false);
        intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        MultimediaService.enqueueWork(context, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, intent);

        // Tells the server that another attendee's profile was viewed; the user's own is not.
        if((secondaryUserId != null) && (secondaryUserId.length() > 0) &&
                !secondaryUserId.equals(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context))){
            Intent profileViewedIntent = new Intent(context, ProfileService.class);
            profileViewedIntent.putExtra("actionId", ProfileService.ACTION_PROFILEVIEWED);
            profileViewedIntent.putExtra("viewedProfileSecondaryUserId", secondaryUserId);
            ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, profileViewedIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is created on every start and paired with the unregister in onStop, so
        // the grid is only redrawn while the activity is visible.
        userMultimedia_broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                showUserMultimedia();
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(userMultimedia_broadcastReceiver,
                new IntentFilter(MultimediaService.newMultimedia_intentBroadcastName));


    }

    @Override
    public void onStop(){
        super.onStop();
        // Unregistering stops redraws of a stopped activity, and the open dialogs are dismissed so
        // none stays attached to a window that is going away.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userMultimedia_broadcastReceiver);
        if(requestPrivateProfileAlertUtils != null) requestPrivateProfileAlertUtils.dismissAlertDialog();
        if(followUserAlertUtils != null) followUserAlertUtils.dismissAlertDialog();
    }

    /**
     * Builds a fresh adapter from the local store on each call instead of updating the current
     * one, so the grid always matches what MultimediaDAO holds for this user and event.
     */
    public void showUserMultimedia(){
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        MultimediaDAO multimediaDAO = new MultimediaDAO(eventId, context);
        UserMultimediaAdapter userMultimediaAdapter = new UserMultimediaAdapter(multimediaDAO.getUserMultimedia(secondaryUserId), eventId, false, null, context);
        userMultimedia_recyclerView.setAdapter(userMultimediaAdapter);
    }

    /**
     * Returns the first stored private profile for the viewed user, or null when the id is empty
     * or the store returns a null or empty list.
     */
    public PrivateProfile getUserPrivateProfile(){
        PrivateProfile privateProfile = null;
        if((secondaryUserId != null) && (secondaryUserId.length() > 0)) {
            ProfileDAO profileDAO = new ProfileDAO(context);
            ArrayList<PrivateProfile>  privateProfileArrayList = profileDAO.getPrivateProfiles(secondaryUserId);
            if(privateProfileArrayList != null && privateProfileArrayList.size() > 0){
                privateProfile = privateProfileArrayList.get(0);
            }
        }
        return privateProfile;
    }

    /**
     * The user argument supplies only the name shown in the prompt; the request itself is
     * addressed to the secondaryUserId field.
     */
    public void requestPrivateProfile(User user){
        requestPrivateProfileAlertUtils = new AlertUtils(resources, false, context);
        requestPrivateProfileAlertUtils.getAlertDialog("Private Profile Info", "Ask " + user.getUserName() + " for private profile information?", "Yes", "No", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileService.class);
                intent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILE_REQUESTSEND);
                intent.putExtra("receiverSecondaryUserId", secondaryUserId);
                // The request is queued as background work, and the toast below appears right
                // after queuing without waiting for a result.
                ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, intent);
                requestPrivateProfileAlertUtils.dismissAlertDialog();
                HelperUtils.showToastMessage(context, "Request Sent!", Toast.LENGTH_LONG);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPrivateProfileAlertUtils.dismissAlertDialog();
            }
        }).show();
    }

}
