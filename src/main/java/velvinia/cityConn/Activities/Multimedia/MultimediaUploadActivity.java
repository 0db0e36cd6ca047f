/*
 * Lets the user choose or capture a photo or video, preview it, add a caption and pass the file to
 * MultimediaService for upload. Media arrives by one of three routes: the gallery picker
 * (REQUEST_UPLOAD), the camera (REQUEST_CAMERA), or an ACTION_SEND share offered for the current
 * event stored in shared preferences. The click handlers, onActivityResult and the save handler
 * share the selection through fields: URI, file path, type and the last request code. Preview
 * switches treat type 1 as photo and 2 as video. Saving enqueues work with actionId 3, the caption
 * with " By @" and the stored user name, and the file path, then finishes the activity.
 */
package velvinia.cityConn.Activities.Multimedia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Activities.LoginActivity;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.io.File;

public class MultimediaUploadActivity extends BaseActivity {
    /**
     * Passed to startActivityForResult and matched in onActivityResult; the matched value is also
     * copied into the requestCode field so the save handler knows how to resolve the file path.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_UPLOAD = 2;
    ImageView multimedia_imageView;
    VideoView multimedia_videoView;
    Button upload_button;
    Button save_button;
    Button camera_button;
    EditText multimediaMessage_editText;
    /**
     * For picker results only the URI is set here; multimediaFilePath is derived from it when the
     * user saves, while the camera and share routes set the path directly.
     */
    Uri multimediaUri;
    String multimediaFilePath;
    Context context;
    AlertUtils alertUtils = null;
    boolean isReadPermission;
    boolean isWritePermission;
    /**
     * 1 means photo and 2 means video; any other value makes the preview switches do nothing.
     */
    int multimediaType;
    /**
     * Stays 0 until a result arrives; only REQUEST_UPLOAD makes the save handler resolve the path
     * from multimediaUri, any other value reuses multimediaFilePath as already set.
     */
    int requestCode = 0;
    /**
     * The camera target is held here instead of in the live fields until the capture returns
     * RESULT_OK, so a cancelled capture leaves the earlier selection untouched.
     */
    private String pendingCameraFilePath;
    private Uri pendingCameraUri;
    private int pendingCameraType;

    public MultimediaUploadActivity() {
        super(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_upload);

        this.context = this;
        // True only when another app launched this screen with ACTION_SEND; compareTo returning 0
        // means the action strings are equal.
        boolean addMultimediaToEvent = getIntent().getAction() != null && getIntent().getAction().compareTo(Intent.ACTION_SEND) == 0;

        this.alertUtils = new AlertUtils(resources, false, context);

        multimedia_imageView = (ImageView) findViewById(R.id.multimediaImage);
        multimedia_videoView = (VideoView) findViewById(R.id.multimediaVideo);

        multimediaMessage_editText = (EditText) findViewById(R.id.uploadMultimediaCaption);

        // The returned flags are read in the same order as the requested permissions: index 0 for
        // read, index 1 for write.
        boolean[] permissions = getPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new boolean[]{true, true}, context);
        this.isReadPermission = permissions[0];
        this.isWritePermission = permissions[1];

        upload_button = (Button) findViewById(R.id.uploadButton);
        // Picking from the gallery is allowed with either flag, while the camera button below
        // needs write, since capture saves to a local file.
        upload_button.setEnabled(this.isReadPermission || this.isWritePermission);
        upload_button.setOnClickListener(view -> {
            alertUtils.getAlertDialog("Multimedia", "You want to upload a video or a photo?", "Video", "Photo", false, view1 -> {
                alertUtils.dismissAlertDialog();
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("video/*");
                startActivityForResult(intent1, REQUEST_UPLOAD);
                // The type is recorded as the picker starts and is read later in onActivityResult,
                // because the picker result carries only a URI.
                multimediaType = 2; // video
            }, view12 -> {
                alertUtils.dismissAlertDialog();
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("image/*");
                startActivityForResult(intent1, REQUEST_UPLOAD);
                multimediaType = 1; // photo
            }).show();
        });

        camera_button = (Button) findViewById(R.id.cameraButton);
        camera_button.setEnabled(this.isWritePermission);
        camera_button.setOnClickListener(v -> {
            alertUtils.getAlertDialog("Multimedia", "You want to click a video or a photo?", "Video", "Photo", false, view -> {
                Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The target path is the generic local directory of a throwaway Multimedia plus an
                // id from MultimediaService plus the extension. FileProvider turns it into a
                // content URI passed as EXTRA_OUTPUT, so the camera app writes to that file. The
                // authority string must match a FileProvider declared for the app.
                pendingCameraFilePath = new Multimedia(null, 0, null, null, null, null, false, true, null, null, false, 0, this.context).getLocalPath_generic() + MultimediaService.getUploadMultimediaId(this.context) + ".mp4";
                pendingCameraUri = FileProvider.getUriForFile(context, "velvinia.cityConn.fileprovider", new File(pendingCameraFilePath));
                alertUtils.dismissAlertDialog();
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);
                startActivityForResult(intent1, REQUEST_CAMERA);
                pendingCameraType = 2; // video
            }, view -> {
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pendingCameraFilePath = new Multimedia(null, 0, null, null, null, null, false, true, null, null, false, 0, this.context).getLocalPath_generic() + MultimediaService.getUploadMultimediaId(this.context) + ".jpg";
                pendingCameraUri = FileProvider.getUriForFile(context, "velvinia.cityConn.fileprovider", new File(pendingCameraFilePath));
                alertUtils.dismissAlertDialog();
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);
                startActivityForResult(intent1, REQUEST_CAMERA);
                pendingCameraType = 1; // photo
            }).show();
        });

        save_button = (Button) findViewById(R.id.saveButton);
        save_button.setOnClickListener(view -> {
            boolean canUpload = true;
            // a caption is required before uploading
            if (!(multimediaMessage_editText.getText().toString().length() > 0)) {
                HelperUtils.showToastMessage(context, "Please Enter A Caption", Toast.LENGTH_LONG);
                canUpload = false;
            }

            if (canUpload) {
                // show alert dialog asking the user to confirm uploading this multimedia
                alertUtils.getAlertDialog("Upload", "Are you sure you want to upload this multimedia?", "Yes", "No", true, view1 -> {
                    // The stored user name is appended to the caption sent to the service.
                    String screenName = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context);
                    // Picker results have only a URI, so the path is resolved now. The camera
                    // route already set the path, and so did the share route, which leaves
                    // requestCode at 0.
                    multimediaFilePath = requestCode == REQUEST_UPLOAD ? FileUtils.getFilePath(multimediaUri, context) : multimediaFilePath;

                    Intent intent = new Intent(view1.getContext(), MultimediaService.class);
                    intent.putExtra("actionId", 3);
                    intent.putExtra("caption", multimediaMessage_editText.getText().toString() + " By @" + screenName);
                    intent.putExtra("multimediaFilePath", multimediaFilePath);
                    // The activity finishes right after enqueuing, so the upload runs in
                    // MultimediaService and not on this screen.
                    MultimediaService.enqueueWork(context, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, intent);
                    alertUtils.dismissAlertDialog();
                    finish();
                }, view12 -> {
                    alertUtils.dismissAlertDialog();
                }).show();
            } else {
                HelperUtils.showToastMessage(context, "Please enter a caption for the image!", Toast.LENGTH_LONG);
            }
        });

        multimediaMessage_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //if the last character is a new line delete the new line
                if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    save_button.performClick();
                }
            }
        });

        this.isCustomLook();

        // The share route is offered only when a current event id is stored; EventsDAO supplies
        // the event name for the prompt.
        if(addMultimediaToEvent) {
            String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
            if(eventId != null && eventId.length() > 0) {
                String eventName = new EventsDAO(context).getEvent(eventId).getName();
                alertUtils.getAlertDialog("Upload Multimedia", "Add to " + eventName + "?", "Yes", "No", false, view -> {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) multimediaMessage_editText.getLayoutParams();
                    multimediaUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    multimediaFilePath = FileUtils.getFilePath(multimediaUri, context);
                    // The type comes from the extension after the last dot, e.g. "/x/clip.mp4"
                    // gives "mp4"; with no dot, lastIndexOf returns -1 and the whole path is
                    // passed.
                    multimediaType = MultimediaService.getMultimediaType(multimediaFilePath.substring(multimediaFilePath.lastIndexOf(".") + 1));
                    switch (multimediaType) {
                        case 1: // photo
                            multimedia_imageView.setVisibility(View.VISIBLE);
                            multimedia_videoView.setVisibility(View.GONE);
                            multimedia_imageView.setImageURI(multimediaUri);
                            multimediaMessage_editText.setVisibility(View.VISIBLE);
                            // Aligning the caption's bottom with the visible preview places it
                            // over the image; the video case does the same with the video view.
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaImage);
                            break;
                        case 2: // video
                            multimedia_imageView.setVisibility(View.GONE);
                            multimedia_videoView.setVisibility(View.VISIBLE);
                            multimedia_videoView.setVideoURI(multimediaUri);
                            multimedia_videoView.start();
                            multimediaMessage_editText.setVisibility(View.VISIBLE);
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaVideo);
                            break;
                    }
                    multimediaMessage_editText.requestFocus();
                    // The keyboard is forced open so the caption can be typed at once, and save is
                    // enabled now that media is chosen.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    save_button.setEnabled(true);
                    alertUtils.dismissAlertDialog();
                }, view -> alertUtils.dismissAlertDialog()).show();

            } else { //the user has not joined any events yet
                // With no current event, the dialog's only button opens LoginActivity.
                alertUtils.getAlertDialog("Upload Multimedia", "You have to join an event before you can upload multimedia", "Ok", null, false, view -> {
                    alertUtils.dismissAlertDialog();
                    context.startActivity( new Intent(context, LoginActivity.class));
                }, null).show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any dialog from this screen is closed once the screen is no longer visible.
        if(alertUtils != null) {
            alertUtils.dismissAlertDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fetched up front because both preview cases add an alignment rule to the caption's
        // layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) multimediaMessage_editText.getLayoutParams();
        // A result other than RESULT_OK, such as a cancel, changes nothing and keeps the previous
        // selection and preview.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    this.requestCode = REQUEST_CAMERA;
                    // Camera results take the values prepared before launch; data is not read for
                    // this case.
                    multimediaFilePath = pendingCameraFilePath;
                    multimediaUri = pendingCameraUri;
                    multimediaType = pendingCameraType;
                    break;
                // multimediaType was already set when the picker started, and the file path is
                // left for the save handler to resolve.
                case REQUEST_UPLOAD:
                    multimediaUri = data.getData();
                    // Only picker results carry the chosen item's URI in data. For camera captures
                    // the URI was chosen before launch.
                    this.requestCode = REQUEST_UPLOAD;
                    break;
            }

            // Same preview logic as the share route: show the matching view, load the URI, start
            // video playback, and align the caption to it.
            switch (multimediaType) {
                case 1: // photo
                    multimedia_imageView.setVisibility(View.VISIBLE);
                    multimedia_videoView.setVisibility(View.GONE);
                    multimedia_imageView.setImageURI(multimediaUri);
                    multimediaMessage_editText.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaImage);
                    break;
                case 2: // video
                    multimedia_imageView.setVisibility(View.GONE);
                    multimedia_videoView.setVisibility(View.VISIBLE);
                    multimedia_videoView.setVideoURI(multimediaUri);
                    multimedia_videoView.start();
                    multimediaMessage_editText.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.multimediaVideo);
                    break;
            }
            multimediaMessage_editText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            save_button.setEnabled(true);
        }
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();
        if (this.isCustomLook) this.updateLook();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are matched by permission name rather than position. A write grant also counts
        // as read, and read is never cleared when write is denied. For example, read denied and
        // write granted sets both flags true.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    isReadPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    isWritePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    isReadPermission = isWritePermission || isReadPermission;
                    break;
            }
        }
        // Both buttons are re-enabled with the same rules used in onCreate, so the screen reflects
        // the new grants without restarting.
        upload_button.setEnabled(this.isReadPermission || this.isWritePermission);
        camera_button.setEnabled(this.isWritePermission);
    }
}
