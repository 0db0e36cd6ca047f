/*
 * Lets the user load a face photo from the gallery or camera, shows it in a FeatureFaceView with
 * the current event's feature drawn over it, steps through that feature's variants by swiping,
 * saves the composed image to a file and shares it. The feature is looked up from the
 * current-event id kept in shared preferences, and it is reloaded on resume only after an event
 * switch. faceImage_uri and faceImage_fileName are shared state: the camera button sets both
 * before capture, an upload result sets the URI, saving replaces both with the saved file, and
 * sharing reads both. count selects the variant and is reset to zero for each new image.
 */
package velvinia.cityConn.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.Listeners.GestureListener;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.lordelor.facefeaturelib.Beans.Feature;
import velvinia.lordelor.facefeaturelib.DAO.FeaturesDAO;
import velvinia.lordelor.facefeaturelib.Views.FeatureFaceView;

import java.io.File;
import java.io.IOException;

public class FeatureActivity extends BaseActivity {
	
	/**
	 * Set to the activity itself in onCreate; the DAOs, helpers and click listeners all use it.
	 */
	Context context;
	
	public static final int REQUEST_CAMERA 						= 1;
	public static final int REQUEST_UPLOAD 						= 2;
	
	public static final String COMPLETEFEATURE_FILENAME_GENERIC = "CompleteFeature_";
	
	GestureDetector gestureDetector;
	Uri faceImage_uri;
	FeatureFaceView face_view;
	String faceImage_fileName																			= null;
	Button upload_button, camera_button, share_button, save_button;
	TextView featureCaption_textView;
	/**
	 * count is the index into the feature's details array of the variant being drawn; requestCode
	 * records which request last returned RESULT_OK.
	 */
	int requestCode, count																				= 0;
	/**
	 * A write grant also counts as read in onRequestPermissionsResult, so upload is enabled by
	 * either flag.
	 */
	boolean isReadPermission, isWritePermission;
	Feature feature;
	/**
	 * Kept so onStop can dismiss the introduction dialog; it stays null until
	 * showIntroductionMessage runs.
	 */
	AlertUtils alertUtils																				= null;
	
	public FeatureActivity() {
		super(21);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face);
        
        context														= this;
        
        face_view													= findViewById(R.id.face_overlay);
        featureCaption_textView										= findViewById(R.id.caption);
        
        // May be null; the swipe, result and introduction code each check for a null feature
        // before using it.
        feature														= new FeaturesDAO(context).getEventFeature(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        
        // onTouchEvent passes every touch to this detector, and the listener is given this
        // activity.
        gestureDetector 											= new GestureDetector(context, new GestureListener(this));
        
        boolean [] permissions_granted;
        String [] permissions										= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean [] rationale_needed									= new boolean[]{true, true};
        // The flags are read by index below, index 0 for read and index 1 for write, in the same
        // order as the permissions array.
        permissions_granted											= getPermission(permissions, 7, rationale_needed, context);
        isReadPermission											= permissions_granted[0];
        isWritePermission											= permissions_granted[1];
        
        upload_button 												= findViewById(R.id.uploadButton);
		upload_button.setEnabled(isReadPermission||isWritePermission);
		upload_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentUpload 								= new Intent();
				// A new image starts at the first variant.
				count														= 0;
				intentUpload.setType("image/*");
				// The picked image's URI comes back in onActivityResult under REQUEST_UPLOAD.
				intentUpload.setAction(Intent.ACTION_PICK);
				startActivityForResult(intentUpload, REQUEST_UPLOAD);
			}
		});
		
		camera_button												= findViewById(R.id.cameraButton);
		camera_button.setEnabled(isWritePermission);
        camera_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent 										= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String currentEventId								= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
				count														= 0;
				
				// resolveActivity returns null when no camera app can handle the intent, and then
				// the click does nothing.
				if(intent.resolveActivity(getPackageManager()) != null) {
					// The target file is created before the capture starts, with a null bitmap and
					// a null name. The camera app writes the photo there through EXTRA_OUTPUT, so
					// the REQUEST_CAMERA result finds faceImage_uri already set.
					faceImage_fileName								= new FileUtils(context).createFeatureImageFile(null, null, currentEventId, isWritePermission);
					
					// The authority string must match the FileProvider declared in the manifest,
					// or getUriForFile throws.
					faceImage_uri									= FileProvider.getUriForFile(context, "velvinia.cityConn.fileprovider", new File(faceImage_fileName));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, faceImage_uri);
		            startActivityForResult(intent, REQUEST_CAMERA);
				}
			}
		});
        
        save_button													= findViewById(R.id.saveFeatureButton);
		save_button.setEnabled(isWritePermission);
		// Stays hidden until onActivityResult has loaded an image.
		save_button.setVisibility(View.GONE);
		save_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentEventId								= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
				FileUtils fileUtils									= new FileUtils(context);
				// Writes the composed bitmap from face_view, passing the previous file name. The
				// returned name and its URI replace the old ones, so share sends the saved
				// composite rather than the raw photo.
				faceImage_fileName									= fileUtils.createFeatureImageFile(face_view.getBitmap(), faceImage_fileName, currentEventId, isWritePermission);
				faceImage_uri										= FileProvider.getUriForFile(context, "velvinia.cityConn.fileprovider", new File(faceImage_fileName));
				
				share_button.setVisibility(View.VISIBLE);
				// Saving is disabled here and enabled again when the next image loads.
				save_button.setEnabled(false);
        		
        		// Set user done notification
        		new FeaturesDAO(context).updateNotificationFlag(true, currentEventId);
			}
		});
		
		share_button 												= findViewById(R.id.shareButton);
		// Shown only after a save has produced a file to send.
		share_button.setVisibility(View.GONE);
		share_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the text after the last dot as the MIME subtype; for example "face.jpg"
				// gives "jpg" and the type "image/jpg".
				String extension									= faceImage_fileName.substring(faceImage_fileName.lastIndexOf(".") + 1);
				Intent shareIntent 									= new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/" + extension);
				shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);		// temp. permission for receiving app to read the file
				shareIntent.putExtra(Intent.EXTRA_STREAM, faceImage_uri);
				// The shared text is the view's caption, a space, then the feature's share
				// message.
				shareIntent.putExtra(Intent.EXTRA_TEXT, face_view.getCaption() + " " + feature.getShareMessage());
				startActivity(Intent.createChooser(shareIntent, "Share via"));
			}
		});
		
		isCustomLook();
		showIntroductionMessage();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	String eventId_current												= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
    	
    	// Applies only when the intent carries isFeature and a newEventId. When that id differs
    	// from the stored current event, switchEvent asks the user with the event's name;
    	// otherwise the normal resume path runs.
    	if(getIntent().getBooleanExtra("isFeature", false) && getIntent().getStringExtra("newEventId")!=null) {
    		String newEventId												= getIntent().getStringExtra("newEventId");
    		if(newEventId.compareTo(eventId_current)!=0) {
    			String eventName											= (new EventsDAO(context)).getEvent(newEventId).getName();
    			String alertMsg												= "New announcement from " + eventName + ". Switch events?";
    			switchEvent(alertMsg, eventId_current, newEventId);
    		}
    		else {
    			onResume_impl();
    		}
    	}
    	else {
			onResume_impl();
		}
	}
    
	@Override
    public void onResume_impl() {
    	// isEventSwitched is inherited. Only after a switch are the feature for the new current
    	// event reloaded, the menu refreshed and the introduction shown again.
    	if(isEventSwitched) {
    		feature													= new FeaturesDAO(context).getEventFeature(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        	updateMenuVisibility();
        	showIntroductionMessage();
    	}
	}
    
    @Override
	public void onStop() {
	    super.onStop();
		// Closes any introduction dialog still open when the activity stops.
		if(alertUtils!=null) {
			alertUtils.dismissAlertDialog();
		}
	}
    
    /**
     * swipedIndex 1 moves to the next variant and 2 to the previous one, keeping count between 0
     * and maxCount-1. For example, with 3 details and count 2, a swipe of 1 only shows the toast.
     * With no feature, maxCount is 0, so a swipe of 1 always shows the "last feature" toast.
     */
    @Override
	public void onSwipeLatitudinal(int swipedIndex) {
		try {
			int maxCount														= 0;
			if(feature!=null&&feature.getDetails_jsonArr()!=null) {
				maxCount														= feature.getDetails_jsonArr().length();
			}
			
			switch(swipedIndex) {
				case 1:		if(count>=maxCount-1) {
								HelperUtils.showToastMessage(context, "You are already at the last feature!", Toast.LENGTH_SHORT);
							}
							else {
								count++;
							}
							break;
							
				case 2: 	if(count<=0) {
								HelperUtils.showToastMessage(context, "You are already at the first feature!", Toast.LENGTH_SHORT);
							}
							else {
								count--;
							}
							break;
			}
						
			if(faceImage_uri!=null) {
				// The image is decoded again from faceImage_uri on every swipe and redrawn with
				// the new count; an IOException is reported through ErrorService.
				Bitmap highResImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), faceImage_uri);
				face_view.setBitmap(highResImage, feature, count);
			}
		}
		catch (IOException e) {
			ErrorService.reportError("IOException", e.getStackTrace(), "FeatureActivity :: onSwipeLatitudinal()", context);
		}
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // The detector's result is ignored; the return value comes from the superclass.
	    gestureDetector.onTouchEvent(event);
	    return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isImage													= false;
		try {
			if(resultCode == RESULT_OK) {	
				switch(requestCode) {
					// The camera branch leaves faceImage_uri alone because the click handler set
					// it before launch.
					case REQUEST_CAMERA:			this.requestCode = REQUEST_CAMERA;
													isImage = true;
													break;
					
					// The upload branch uses the URI returned by the picker.
					case REQUEST_UPLOAD:			faceImage_uri = data.getData();
													this.requestCode = REQUEST_UPLOAD;
													isImage = true;
													break;
				}
				
				if(isImage) {
					face_view.setVisibility(View.VISIBLE);
					// The image is drawn with the current feature and count, which is 0 after a
					// new pick.
					face_view.setBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), faceImage_uri), feature, count);
					featureCaption_textView.setVisibility(View.VISIBLE);
					save_button.setVisibility(View.VISIBLE);
					save_button.setEnabled(isWritePermission);
					// The swipe hint appears only when the feature has more than one variant.
					if(feature!=null&&feature.getDetails_jsonArr()!=null&&feature.getDetails_jsonArr().length()>1) {
						HelperUtils.showToastMessage(context, "Swipe Left or Right for more options", Toast.LENGTH_LONG);
					}
				}
				else {
					// A RESULT_OK for any other request code hides the save button.
					save_button.setVisibility(View.GONE);
				}
			}
		}
		catch (IOException e) {
	    	ErrorService.reportError("IOException", e.getStackTrace(), "FeatureActivity :: onActivityResult()", context);
		}
	}
	
	@Override
	public void isCustomLook() {
		// Check if the look is to be customised
		super.isCustomLook();
		if(isCustomLook) {
			updateLook();
		}
	}
	
	@Override
	public void updateLook() {
		super.updateLook();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Each returned permission is matched by name. A write grant is OR-ed into
		// isReadPermission, so granting write alone still enables upload.
		for (int ctr = 0; ctr < permissions.length; ctr++) {
			switch(permissions[ctr]) {
				case Manifest.permission.READ_EXTERNAL_STORAGE	:		isReadPermission 	= (grantResults[ctr]==PackageManager.PERMISSION_GRANTED);
																	break;
						
				case Manifest.permission.WRITE_EXTERNAL_STORAGE	:		isWritePermission 	= (grantResults[ctr]==PackageManager.PERMISSION_GRANTED);
																	isReadPermission	= isReadPermission|isWritePermission;
																	break;
			}
		}
		
		// The buttons are updated only when all three have been bound.
		if((upload_button!=null)&&(camera_button!=null)&&(save_button!=null)) {
			upload_button.setEnabled(isReadPermission||isWritePermission);
			camera_button.setEnabled(isWritePermission);
			save_button.setEnabled(isWritePermission);
		}
	}
	
	public void setFeatureCaption_textView(String caption) {
		featureCaption_textView.setText(caption);
	}
	
	/**
	 * A new AlertUtils is created on every call and stored, so onStop dismisses the most recent
	 * dialog. No dialog is shown when feature is null.
	 */
	private void showIntroductionMessage() {
		alertUtils													= new AlertUtils(resources, false, context);
		
		if(feature!=null) {
			alertUtils.getAlertDialog(feature.getName(), feature.getIntroductionMessage(), "Ok", null, true, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismiss AlertDialog
					alertUtils.dismissAlertDialog();
				}
			}, null).show();
		}
	}
}
