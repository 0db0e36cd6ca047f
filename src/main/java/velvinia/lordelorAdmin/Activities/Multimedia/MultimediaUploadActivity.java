/*
 * Lets the user pick a gallery image, take a camera photo, or accept a file shared from another
 * app, previews it, and hands it to a background service for upload, either as event multimedia
 * with a caption or as an event image. onCreate wires the caption field and upload button, then
 * either launches the picker or camera through uploadPhoto or, for an ACTION_SEND launch, asks to
 * add the shared file to the current event. onActivityResult turns the chosen file into a resized
 * copy and a Multimedia record, shows the preview, and then either clicks upload itself or prompts
 * for a caption. The upload button enqueues work on MultimediaService or EventImageService. Local
 * broadcast receivers registered in onStart close the progress dialog and finish the activity when
 * the service reports back.
 */
package velvinia.lordelorAdmin.Activities.Multimedia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Activities.LoginActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.Multimedia;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Services.EventImageService;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;
import velvinia.lordelorAdmin.lib.Utils.FileUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.io.File;

/**
 * Callbacks share state through fields: the chosen file's path and Uri, the last request code and
 * the Multimedia record are set in one callback and read in a later one.
 */
public class MultimediaUploadActivity extends BaseActivity
{
    /**
     * Passed to startActivityForResult and matched in onActivityResult; the camera value is also
     * copied into the requestCode field to pick where the file path comes from.
     */
    public final static int REQUEST_CAMERA = 1;
    public final static int REQUEST_UPLOAD = 2;

    Context context;

    ImageView multimedia_imageView;
    VideoView multimedia_videoView;
    EditText multimediaMessage_editText;
    Button multimediaUpload_button;

    AlertUtils alertUtils = null;

    /**
     * Absolute path the camera app is told to write to; set in uploadPhoto before launching the
     * camera and read back after it, since the camera result's Intent data is not used.
     */
    String multimediaFilePath;
    /**
     * multimediaUri holds the gallery result, the camera FileProvider Uri or the shared
     * EXTRA_STREAM; multimediaUri_resized is the copy from getResizedUri, used for the image
     * preview and as the event image's local path.
     */
    Uri multimediaUri, multimediaUri_resized;
    ProgressDialog progressDialog = null;

    /**
     * Built only once a file has been chosen; its id is sent with a multimedia upload, so the
     * multimedia upload path relies on it being set first.
     */
    Multimedia multimedia = null;
    /**
     * requestCode stays 0 on the share path, so the upload click resolves the file from
     * multimediaUri there; the multimediaType field is set by uploadPhoto and selects the preview
     * in onActivityResult.
     */
    int multimediaType = 0, requestCode;

    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    BroadcastReceiver multimediaUploaded_broadcastReceiver, eventImageUploaded_broadcastReceiver;

    //true = upload, false = camera
    boolean isUploadOrCamera;

    //true = multimedia, false = event image
    boolean isMultimediaOrEventImage, isMultimediaPermission;

    /**
     * Set once an upload is enqueued; onStop then finishes the activity instead of leaving it in
     * the back stack.
     */
    boolean isUploaded;

    public MultimediaUploadActivity()
    {
        super(16);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_multimedia_upload);

        //set method parameters
        context = this;
        // Id of the joined event from shared preferences; an invalid value blocks the share path
        // and is passed as the event id of any new Multimedia record.
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent",
                context);

        //initialize the controls and admin_multimedia_upload
        multimedia_imageView = findViewById(R.id.multimediaImage);
        multimedia_videoView = findViewById(R.id.multimediaVideo);
        multimediaMessage_editText = findViewById(R.id.multimediaCaption);
        multimediaUpload_button = findViewById(R.id.uploadMultimedia);
        // Defaults to true, so a launch without this extra behaves as a captioned multimedia
        // upload.
        isMultimediaOrEventImage = getIntent().getBooleanExtra("isMultimediaOrEventImage", true);
        isUploaded = false;
        // Lets the Enter key submit the caption instead of adding a line.
        multimediaMessage_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Example: typing "Hi" then Enter gives "Hi\n"; the last character is deleted,
                // leaving "Hi", and then the upload button is clicked. Deleting first keeps the
                // newline out of the caption that gets sent.
                if(s != null && s.length() > 0
                        && s.charAt(s.length() - 1) == '\n')
                {
                    s.delete(s.length() - 1, s.length()); //remove newline
                    multimediaUpload_button.performClick();
                }
            }
        });
        // Event images need no caption, so the field is hidden in that mode.
        multimediaMessage_editText.setVisibility(isMultimediaOrEventImage ? View.VISIBLE : View.GONE);

        //check & request permissions
        isMultimediaPermission = BaseActivity.getPermission(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                3,
                new boolean[]{true},
                context
        )[0];

        // Checked by the confirmation handler below; it also runs when the Enter key or
        // onActivityResult clicks the button.
        multimediaUpload_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Once an upload has been enqueued the button is disabled, so later Enter presses
                // or programmatic clicks stop here.
                if(!v.isEnabled()) { return; }
                // Kept in a field so onStop can dismiss whichever dialog is open.
                alertUtils = new AlertUtils(context);

                // A caption is required only in multimedia mode; event image mode skips straight
                // to confirmation.
                if(multimediaMessage_editText.getText().toString().length() <= 0
                        && isMultimediaOrEventImage)
                {
                    HelperUtils.showToastMessage(context, "Please Enter A Multimedia Caption", Toast.LENGTH_LONG);
                }
                else
                {
                    alertUtils.getAlertDialog("Upload Multimedia", "Are you sure you want to upload this?",
                            "Yes", "No", true, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v1)
                                {
                                    // A camera photo lives at the path chosen in uploadPhoto; a
                                    // gallery or shared file is resolved from its Uri. The path
                                    // sent is the original file, not the resized copy.
                                    String filePath = (requestCode == REQUEST_CAMERA ? multimediaFilePath :
                                            FileUtils.getMultimediaFilePath(multimediaUri, context));
                                    if(isMultimediaOrEventImage)
                                    {
                                        //upload file and return status
                                        Intent multimediaUploadIntent = new Intent(v.getContext(), MultimediaService.class);
                                        // The extras carry the file path, action, record id,
                                        // caption and helper objects, which the service receives
                                        // with the work Intent.
                                        multimediaUploadIntent.putExtra("multimediaFilePath", filePath);
                                        multimediaUploadIntent.putExtra("actionId", MultimediaService.ACTION_UPLOAD);
                                        multimediaUploadIntent.putExtra("multimediaId", multimedia.getId());
                                        multimediaUploadIntent.putExtra("caption",
                                                multimediaMessage_editText.getText().toString());
                                        multimediaUploadIntent.putExtra("internetConnectionReceiver",
                                                new InternetConnectionReceiver());
                                        multimediaUploadIntent.putExtra("notificationUtils",
                                                new NotificationUtils(2));

                                        // Constants.SERVICE_MULTIMEDIA is the job id the work is
                                        // enqueued under.
                                        MultimediaService.enqueueWork(v.getContext(), MultimediaService.class,
                                                Constants.SERVICE_MULTIMEDIA, multimediaUploadIntent);
                                    }
                                    else
                                    {
                                        //upload file and return status
                                        Intent eventImageUploadIntent = new Intent(v.getContext(), EventImageService.class);
                                        // Event images send both the original file path and the
                                        // resized copy's path as localImageFilePath.
                                        eventImageUploadIntent.putExtra("actionId", EventImageService.ACTION_EVENTIMAGEUPLOAD);
                                        eventImageUploadIntent.putExtra("multimediaFilePath", filePath);
                                        eventImageUploadIntent.putExtra("localImageFilePath",
                                                FileUtils.getMultimediaFilePath(multimediaUri_resized, context));
                                        eventImageUploadIntent.putExtra("internetConnectionReceiver",
                                                new InternetConnectionReceiver());

                                        EventImageService.enqueueWork(v.getContext(), EventImageService.class, Constants.SERVICE_EVENTIMAGE, eventImageUploadIntent);
                                    }

                                    // Disabling the button makes the guard at the top of the click
                                    // handler ignore any repeat submit.
                                    v.setEnabled(false);
                                    // Tells onStop to finish the activity even if the completion
                                    // broadcast never arrives while it is visible.
                                    isUploaded = true;
                                    progressDialog = new ProgressDialog(v.getContext());
                                    progressDialog.setMessage("Uploading");
                                    // Cancelling only hides the dialog; the enqueued work keeps
                                    // running and its broadcast still finishes the activity.
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                    alertUtils.dismissAlertDialog();
                                }
                            },
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }).show();
                }
            }
        });

        //if this activity was invoked by an external activity
        boolean isSend = (getIntent().getAction() != null ? getIntent().getAction().compareTo(Intent.ACTION_SEND) == 0 : false);
        // Ordinary launches go straight to the picker or camera; a share only proceeds when an
        // event is joined and the storage read permission result from getPermission is true.
        if(!isSend)
        {
            // Defaults to true, which opens the gallery picker rather than the camera.
            isUploadOrCamera = getIntent().getBooleanExtra("isUploadOrCamera", true);
            uploadPhoto(); //launch external apps
        }
        else if(StringUtils.isValid(currentEventId) && isMultimediaPermission)
        {
            // Uses the name of the first event the DAO returns for the current event id in the
            // prompt.
            String currentEventName = ((Event) (new EventsDAO(currentEventId, context)).getEvents().get(0)).getName();
            String alertDialogText = "Add to " + currentEventName + "?";
            alertUtils = new AlertUtils(context);
            alertUtils.getAlertDialog("Upload Multimedia", alertDialogText, "Yes", "No", false,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // Fetched so the caption can be anchored to the bottom of whichever
                            // preview is shown.
                            RelativeLayout.LayoutParams multimediaMessage_editText_layoutParams =
                                    (RelativeLayout.LayoutParams)multimediaMessage_editText.getLayoutParams();
                            multimediaUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                            String filePath = FileUtils.getMultimediaFilePath(multimediaUri, context);
                            // The resized copy's file name supplies both the record id and the
                            // extension used for the server path.
                            Uri resizedUri = (new MultimediaService(context)).getResizedUri(filePath);
                            String resizedFilepath = FileUtils.getMultimediaFilePath(resizedUri, context);
                            String filePath_multimediaId = Multimedia.getMultimediaIdFromUploadFilepath(resizedFilepath);
                            // Example: "photos/abc.jpg" gives lastIndexOf(".") at the dot, and +1
                            // yields "jpg"; a name without a dot gives -1 + 1 = 0, the whole path.
                            String fileNameExtension = resizedFilepath.substring(resizedFilepath.lastIndexOf(".") + 1);
                            multimedia = new Multimedia(filePath_multimediaId, "", currentEventId,
                                    null, Multimedia.generateMultimediaServerPath(currentEventId, filePath_multimediaId, fileNameExtension),
                                    null, -1, false, context);
                            // This local value, taken from the extension, chooses the preview
                            // here; it shadows the field of the same name.
                            int multimediaType = MultimediaService.getMultimediaType(
                                    resizedFilepath.substring(resizedFilepath.lastIndexOf(".") + 1));
                            switch(multimediaType)
                            {
                                case 1: //image
                                    multimedia_imageView.setVisibility(View.VISIBLE);
                                    multimedia_videoView.setVisibility(View.GONE);
                                    // Images preview the resized copy, while a video below plays
                                    // the original shared Uri.
                                    multimedia_imageView.setImageURI(resizedUri);
                                    multimediaMessage_editText.setVisibility(View.VISIBLE);
                                    multimediaMessage_editText_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaImage);
                                    break;
                                case 2: //video
                                    multimedia_imageView.setVisibility(View.GONE);
                                    multimedia_videoView.setVisibility(View.VISIBLE);
                                    multimedia_videoView.setVideoURI(multimediaUri);
                                    multimedia_videoView.start();
                                    multimediaMessage_editText.setVisibility(View.VISIBLE);
                                    multimediaMessage_editText_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaVideo);
                                    break;
                                default:
                                    break;
                            }

                            alertUtils.dismissAlertDialog();
                        }
                    },
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                            // Declining the share closes the activity without uploading.
                            finish();
                        }
                    }).show();
        }
        else
        {
            // The event and permission checks are independent, so both dialogs can be shown one
            // after the other.
            if(!StringUtils.isValid(currentEventId))
            {
                final AlertUtils eventAlertUtils = new AlertUtils(context);
                alertUtils = eventAlertUtils;
                eventAlertUtils.getAlertDialog("Upload Multimedia", "You have to join an event before you can upload an image", "Ok", null, false,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                // Sends the user to LoginActivity to join an event; this activity
                                // is not finished here.
                                context.startActivity(new Intent(context, LoginActivity.class));
                                eventAlertUtils.dismissAlertDialog();
                            }
                        },
                        null).show();
            }
            if(!isMultimediaPermission)
            {
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Upload Multimedia", "You have to given permission to the app to get your multimedia files and re-share", "Ok", null, false,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();

                                //check & request permissions
                                isMultimediaPermission = BaseActivity.getPermission(
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        3,
                                        new boolean[]{true},
                                        context
                                )[0];
                            }
                        },
                        null).show();
            }
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // Both receivers do the same thing: close the progress dialog and finish, so the activity
        // ends when either service reports completion.
        multimediaUploaded_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(progressDialog != null) { progressDialog.dismiss(); }
                finish();
            }};
        LocalBroadcastManager.getInstance(context).registerReceiver(multimediaUploaded_broadcastReceiver,
                new IntentFilter(MultimediaService.multimediaUploaded_intentBroadcastName));

        eventImageUploaded_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(progressDialog != null) { progressDialog.dismiss(); }
                finish();
            }};
        // Listens for EventImageService.eventImageDownloaded_intentBroadcastName as the event
        // image completion signal.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventImageUploaded_broadcastReceiver,
                new IntentFilter(EventImageService.eventImageDownloaded_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; broadcasts sent while stopped are not received,
        // which is why isUploaded is checked below.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(multimediaUploaded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventImageUploaded_broadcastReceiver);

        // Dialogs are dismissed so they are not left attached to a window that is going away.
        if(alertUtils != null) { alertUtils.dismissAlertDialog(); }
        if(progressDialog != null) { progressDialog.dismiss(); }
        // If an upload is already running, the activity ends here because it can no longer hear
        // the completion broadcast.
        if(isUploaded) { finish(); }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read because this runs after returning from the picker or camera; it becomes the
        // event id of the new record.
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent",
                context);
        RelativeLayout.LayoutParams multimediaMessage_editText_layoutParams =
                (RelativeLayout.LayoutParams)multimediaMessage_editText.getLayoutParams();

        // Any other result, such as the user backing out of the picker or camera, closes the
        // activity.
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                case REQUEST_CAMERA:
                    // The camera wrote to multimediaFilePath via EXTRA_OUTPUT, so data is not read
                    // for this case.
                    this.requestCode = REQUEST_CAMERA;
                    break;
                case REQUEST_UPLOAD:
                    // The gallery picker returns the chosen item's content Uri in data.
                    multimediaUri = data.getData();
                    this.requestCode = REQUEST_UPLOAD;
                    break;
                default:
                    break;
            }
            String filePath = (requestCode == REQUEST_CAMERA ? multimediaFilePath :
                    FileUtils.getMultimediaFilePath(multimediaUri, context));
            // Creates the resized copy; the id and extension below come from its path, not from
            // the original.
            multimediaUri_resized = (new MultimediaService(context)).getResizedUri(filePath);
            String resizedFilePath = FileUtils.getMultimediaFilePath(multimediaUri_resized, context);
            String filePath_multimediaId = Multimedia.getMultimediaIdFromUploadFilepath(resizedFilePath);
            String fileNameExtension = resizedFilePath.substring(resizedFilePath.lastIndexOf(".") + 1);
            multimedia = new Multimedia(filePath_multimediaId, "", currentEventId,
                    null, Multimedia.generateMultimediaServerPath(currentEventId, filePath_multimediaId, fileNameExtension),
                    null, -1, false, context);

            // Uses the field, which uploadPhoto sets to 1 before launching either the picker or
            // the camera.
            switch(multimediaType)
            {
                case 1: //image
                    multimedia_imageView.setVisibility(View.VISIBLE);
                    multimedia_videoView.setVisibility(View.GONE);
                    // Previews the resized copy.
                    multimedia_imageView.setImageURI(multimediaUri_resized);
                    if(isMultimediaOrEventImage)
                    {
                        multimediaMessage_editText.setVisibility(View.VISIBLE);
                        multimediaMessage_editText_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaImage);
                    }
                    break;
                case 2: //video
                    multimedia_imageView.setVisibility(View.GONE);
                    multimedia_videoView.setVisibility(View.VISIBLE);
                    multimedia_videoView.setVideoURI(multimediaUri);
                    multimedia_videoView.start();
                    if(isMultimediaOrEventImage)
                    {
                        multimediaMessage_editText.setVisibility(View.VISIBLE);
                        multimediaMessage_editText_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaVideo);
                    }
                    break;
                default:
                    break;
            }

            // Focusing the caption and forcing the keyboard open lets the user type and press
            // Enter, which the TextWatcher turns into an upload click.
            if(isMultimediaOrEventImage)
            {
                multimediaMessage_editText.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            }

        }
        else { finish(); return; }

        // Event images have no caption, so the button is clicked at once and the user goes
        // straight to the upload confirmation.
        if(!isMultimediaOrEventImage)
        {
            multimediaUpload_button.performClick();
        }
        else
        {
            alertUtils = new AlertUtils(context);
            // Tells the user about the Enter-to-upload behaviour provided by the TextWatcher.
            alertUtils.getAlertDialog("Add Caption", "Add a caption to the image and press ENTER to upload!", "Ok", null, true,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertUtils.dismissAlertDialog();
                        }
                    },
                    null).show();
        }
    }

    /**
     * Starts the picker or the camera for a result; the result is handled in onActivityResult.
     */
    private void uploadPhoto()
    {
        if(isUploadOrCamera)
        {
            // Picks any image type and tags the result with REQUEST_UPLOAD.
            Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
            pickImageIntent.setType("image/*");
            startActivityForResult(pickImageIntent, REQUEST_UPLOAD);
        }
        else
        {
            // Builds the photo path from the local directory of a throwaway Multimedia plus a
            // generated upload id and ".jpg"; it is kept in the field because the camera returns
            // no path.
            multimediaFilePath = (new Multimedia(null, null, null, null, "server.jpg",
                    "thumbnail.jpg", 2, false, context)).getLocalPath_generic()
                    + "/" + Multimedia.generateMultimediaId_upload(context) + ".jpg";
            // The authority string must match a FileProvider declared by the app, or getUriForFile
            // throws.
            multimediaUri = FileProvider.getUriForFile(context, "velvinia.LordeLorAdmin.fileprovider", new File(multimediaFilePath));

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Makes the camera save the full-size photo to the given file instead of returning a
            // thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, multimediaUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
        // Both the picker and the camera produce images, so type 1 is set for either.
        multimediaType = 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the READ_EXTERNAL_STORAGE entry updates the flag; other permissions and the request
        // code are ignored.
        for(int i = 0; i < permissions.length; i++)
        {
            switch(permissions[i]) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    isMultimediaPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     ** Properties Below
     */

    public boolean isMultimediaOrEventImage(){
        // Reports which upload mode the activity was launched in.
        return isMultimediaOrEventImage;
    }
}
