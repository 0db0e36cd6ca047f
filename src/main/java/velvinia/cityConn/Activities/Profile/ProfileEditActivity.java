/*
 * Lets the user edit their name, phone, email and picture, plus up to five extra fields an event
 * may define, and then sends them on to the next screen. Saved values are prefilled from shared
 * preferences. Save queues the base profile and any event field values to ProfileService and marks
 * the profile done; later records the current event. Facebook and Twitter connects and image
 * uploads are also queued as ProfileService work. onCreate must set context, eventId and the
 * Facebook callback manager before bindViews, which reads all three, and a local broadcast
 * receiver live between onStart and onStop refreshes the picture.
 */
package velvinia.cityConn.Activities.Profile;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.ImageService;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Views.CircularImageView;
import velvinia.cityConn.Utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends BaseActivity
{
	public static final int IMAGE_UPLOAD=1; // Variable To identify Upload Image Result

	/**
	 * Prefix for the keys of saved custom field values; field 0 is stored as genericTextField_0,
	 * field 3 as genericTextField_3.
	 */
	public static final String genericTextFieldName = "genericTextField_";
	/**
	 * Five input slots for event-defined fields, index-aligned with genericLayouts: custom field i
	 * goes into genericTextFields[i] inside genericLayouts[i].
	 */
	public static final int[] genericTextFields = {R.id.editProfile_generic_0, R.id.editProfile_generic_1, R.id.editProfile_generic_2, R.id.editProfile_generic_3, R.id.editProfile_generic_4};
	/**
	 * Wrappers of the generic inputs; they are made visible only for the fields an event's custom
	 * profile lists.
	 */
	public static final int[] genericLayouts = {R.id.editProfileTextInputLayout_generic_0, R.id.editProfileTextInputLayout_generic_1, R.id.editProfileTextInputLayout_generic_2, R.id.editProfileTextInputLayout_generic_3, R.id.editProfileTextInputLayout_generic_4};

	Context context;  // Variable To Hold Context

	CircularImageView editProfile_imageView;  // Instance of Circular Profile Image View
	ImageView editProfileImage_imageView;

	EditText editProfileName_editText;  // Instance of User Name Edit Text View
	EditText editProfilePhone_editText;
	EditText editProfileEmail_editText;

	Button editProfileSave_button;  // Instance of Save button
	Button editProfileLater_button;  // Instance of Edit Later Button

	ImageView twitterLogin_button;
	LoginButton fBLogin_button;

	/**
	 * Receives Facebook login results; onActivityResult must forward to it for the LoginButton
	 * callback to fire.
	 */
	CallbackManager fbCallbackManager;

	Uri profileImageUri;  // Variable To hold the profile image url

	/**
	 * Set from the permission request in onCreate and updated in onRequestPermissionsResult; it
	 * gates openImageOptions.
	 */
	boolean isExternalWritePermission;

	BroadcastReceiver selfProfileImageDownloaded_broadcastReceiver; // Variable to hold broadcast receiver's instance for self profile image download

	/**
	 * Event the profile is edited for: the intent's eventId extra if valid, otherwise the stored
	 * current event, so it may stay null.
	 */
	String eventId = null;

	public ProfileEditActivity()
	{
		super(24);
	}

	@Override
	public void bindViews()
	{
		super.bindViews();

		editProfile_imageView = findViewById(R.id.editProfile_image);
		editProfileImage_imageView = findViewById(R.id.editProfileImage_image);

		editProfileName_editText = findViewById(R.id.editProfile_name);
		editProfilePhone_editText = findViewById(R.id.editProfile_phone);
		editProfileEmail_editText = findViewById(R.id.editprofile_email);

		editProfileSave_button = findViewById(R.id.editProfile_saveButton);
		editProfileLater_button = findViewById(R.id.editProfile_laterButton);

		editProfileName_editText.setText(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context));
		editProfileEmail_editText.setText(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EmailId", context));
		editProfilePhone_editText.setText(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PhoneNumber", context));

		// Custom fields are shown only when an event id is known and that event is stored locally
		// with custom profiles enabled.
		if(StringUtils.isValid(eventId))
		{
			EventsDAO eventsDAO = new EventsDAO(context);
			Event event = eventsDAO.getEvent(eventId);
			if(event != null && event.isCustomProfile()) { // Case: In Case is there is custom profile for the event
				try {
					ProfileDAO profileDAO = new ProfileDAO(context);
					JSONObject customProfile = profileDAO.getCustomProfile(eventId);
					// The loop condition is rechecked on every pass, so a null profile or one with
					// no fields array shows nothing. For a fields array of two entries, slots 0
					// and 1 become visible and the rest stay hidden.
					for (int i = 0; customProfile != null && customProfile.has("fields") && i < customProfile.getJSONArray("fields").length(); i++) { // populating Generic layouts with data and hint
						findViewById(genericLayouts[i]).setVisibility(View.VISIBLE);
						String key = customProfile.getJSONArray("fields").getJSONObject(i).getString("key");
						((EditText) findViewById(genericTextFields[i])).setHint(key);
						// The key serves both as the hint and as the lookup in the stored response
						// object; a field with no saved answer keeps an empty input showing just
						// the hint.
						if (customProfile.has("response") && customProfile.getJSONObject("response") != null
								&& customProfile.getJSONObject("response").has(key))
							((EditText) findViewById(genericTextFields[i])).setText(customProfile.getJSONObject("response").getString(key));
					}
				} catch (JSONException exception) {
					// A malformed custom profile is reported; fields handled before the failure
					// stay shown.
					ErrorService.reportError("JSONException", exception.getStackTrace(), "ProfileEditActivity :: bindViews()", context);
				}
			}
		}

		editProfileImage_imageView.setOnClickListener(new View.OnClickListener()  // Listener On Upload Button Click
		{
			@Override
			public void onClick(View v) {
				openImageOptions();
			}
		});

		editProfile_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				openImageOptions();
			}
		});

		editProfileSave_button.setOnClickListener(new View.OnClickListener()  // Listener On Save Button Click
		{
			@Override
			public void onClick(View v)
			{
				// The base profile is always queued, before any custom values, with an empty
				// status message.
				Intent intent=new Intent(context, ProfileService.class);
				intent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILESELF);
				intent.putExtra("userName", editProfileName_editText.getText().toString());
				intent.putExtra("statusMessage", "");
				intent.putExtra("telephoneNumber", editProfilePhone_editText.getText().toString());
				intent.putExtra("emailId", editProfileEmail_editText.getText().toString());
				ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, intent);
				if(StringUtils.isValid(eventId)) {
					EventsDAO eventsDAO = new EventsDAO(context);
					Event event = eventsDAO.getEvent(eventId);
					if (event != null && event.isCustomProfile()) { // Case in which event has custom profile to be saved
						try {
							ProfileDAO profileDAO = new ProfileDAO(context);
							JSONObject customProfile = profileDAO.getCustomProfile(eventId);
							JSONObject customProfileValue = null;
							// Values are collected by position, not by field key: with fields A
							// and B the object becomes {genericTextField_0: text of slot 0,
							// genericTextField_1: text of slot 1}.
							for (int i = 0; customProfile != null && customProfile.has("fields") && i < customProfile.getJSONArray("fields").length(); i++) {
								if (customProfileValue == null)
									customProfileValue = new JSONObject();
								customProfileValue.put(genericTextFieldName + i, ((EditText) findViewById(genericTextFields[i])).getText().toString());
							}

							// Stays null when the profile has no fields, and then no custom save
							// is queued.
							if (customProfileValue != null) {
								Intent customProfileIntent = new Intent(context, ProfileService.class);
								customProfileIntent.putExtra("actionId", ProfileService.ACTION_SAVECUSTOMPROFILE);
								customProfileIntent.putExtra("customProfileValue", customProfileValue.toString());
								customProfileIntent.putExtra("eventId", eventId);
								ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, customProfileIntent);
							}
						} catch (JSONException exception) {
							ErrorService.reportError("JSONException", exception.getStackTrace(), "ProfileEditActivity :: bindViews() :: saveButton.onClick()", context);
						}
					}
				}

				// Marked done even if custom fields are still empty; passOnControlToNextPage then
				// decides whether the user may leave.
				HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileDone", "true", context);
				passOnControlToNextPage();
			}
		});

		editProfileLater_button.setOnClickListener(new View.OnClickListener()  // Listener On Edit Later Button Click
		{
			@Override
			public void onClick(View v)
			{
				// Stores the current event id under the later key, recording which event the
				// profile was deferred for.
				HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileLater", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context), context);
				passOnControlToNextPage();
			}
		});

		twitterLogin_button = findViewById(R.id.twitterLogin_button);
		twitterLogin_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The Twitter connect runs entirely in ProfileService; the button only queues the
				// request.
				Intent intent = new Intent(context, ProfileService.class);
				intent.putExtra("isLoginOrPost", true);
				intent.putExtra("actionId", ProfileService.ACTION_LOGINTWITTER); // Twitter Profile Connect
				ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, intent);
			}
		});

		fBLogin_button = findViewById(R.id.fBLogin_button);
		// Only the public profile permission is requested from Facebook.
		fBLogin_button.setReadPermissions("public_profile");
		fBLogin_button.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				String id = null;
				String profileURL = null;
				String profileImageURL = null;
				String accessToken = null;

				// With a current Profile, the id, link and a 50 by 50 picture URL are sent and the
				// token stays null; without one, only the user id and access token are sent and
				// both URLs stay null.
				Profile fbProfile = Profile.getCurrentProfile();
				if (fbProfile != null)
				{
					id = fbProfile.getId();
					profileURL = fbProfile.getLinkUri().toString();
					profileImageURL = fbProfile.getProfilePictureUri(50, 50).toString();
				}
				else
				{
					id = loginResult.getAccessToken().getUserId();
					accessToken = loginResult.getAccessToken().getToken();
				}

				Intent intent = new Intent(context, ProfileService.class);
				intent.putExtra("actionId", ProfileService.ACTION_UPDATEFB);
				intent.putExtra("id", id);
				intent.putExtra("profileURL", profileURL);
				intent.putExtra("profileImageURL", profileImageURL);
				intent.putExtra("accessToken", accessToken);
				ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, intent);
			}

			// Cancelled and failed logins queue nothing.
			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {

			}
		});

		// Dims already connected login buttons once they have been found.
		updateButtonStatus();
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		eventId = StringUtils.isValid(getIntent().getStringExtra("eventId")) ? getIntent().getStringExtra("eventId") : HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);


		// Built only to read the locally stored picture path of the user whose id is stored under
		// the secondary user id key; the other constructor arguments are empty or zero.
		User selfProfile = new User(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context),"", "", "", 0.0, 0.0, 0.0, "", context);

		FacebookSdk.sdkInitialize(getApplicationContext());
		fbCallbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.profile_edit);

		bindViews();

		// Takes the first result flag, matching the single requested permission.
		isExternalWritePermission = getPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6, new boolean[]{true}, context)[0];

		if(selfProfile.getProfileImagePath_local() != null)
			editProfile_imageView.setImageURI(Uri.parse(selfProfile.getProfileImagePath_local()));

		// Runs after bindViews because updateLook recolors the views found there.
		isCustomLook();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Re-run on resume so a social login completed while away is reflected.
		updateButtonStatus();
	}



	/**
	 * Decides where the user goes after save or later. Without a stored custom profile for eventId
	 * the user moves on; with one, every custom input must hold a valid string, or else a toast
	 * asks them to complete it and they stay. Moving on opens callbackActivity if given, otherwise
	 * EventActivity or EventsActivity, unless joining, in which case HelperUtils.joinEvent takes
	 * over.
	 */
	public void passOnControlToNextPage() {

		String defaultEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

		String callbackActivity = getIntent().getStringExtra("callbackActivity");
		String callbackActivityParams = getIntent().getStringExtra("callbackActivityParams");
		boolean isJoinEvent = getIntent().getBooleanExtra("isJoinEvent", false);
		int joinActivityFlag = getIntent().getIntExtra("forwardActivity", -1);

		boolean isNextActivityEventActivity = false;

		ProfileDAO profileDAO = new ProfileDAO(context);
		JSONObject customProfile = profileDAO.getCustomProfile(eventId);

		// Only the stored custom profile is checked here, not the event's custom profile flag.
		boolean isCustomProfile = eventId != null && customProfile != null;
		isNextActivityEventActivity = !isCustomProfile;

		if(isCustomProfile) {
			isNextActivityEventActivity = true;
			try {
				// Once false, the flag stays false. Example: three fields with slot 1 empty give
				// true after slot 0, false after slot 1, and still false after slot 2.
				for (int i = 0; customProfile != null && customProfile.has("fields") && i < customProfile.getJSONArray("fields").length(); i++) { // every custom profile field must be filled in

					if (!isNextActivityEventActivity || !StringUtils.isValid(((EditText) findViewById(genericTextFields[i])).getText().toString()))
						isNextActivityEventActivity = false;
				}
			} catch (JSONException exception) {
				ErrorService.reportError("JSONException", exception.getStackTrace(), "ProfileEditActivity :: passOnControlToNextPage()", context);
			}
		}

		if(isNextActivityEventActivity) { // Case in case we have a valid event, go to Event Activity or events Activity
			if (callbackActivity != null) {
				Intent intent = new Intent();
				// The class name is resolved within the velvinia.cityConn package.
				intent.setComponent(new ComponentName("velvinia.cityConn", callbackActivity));
				if (callbackActivityParams != null)
					intent.putExtra("callbackActivityParams", callbackActivityParams);
				startActivity(intent);
				finish();
			}
			else if (!isJoinEvent) {
				// EventActivity when a current event is stored or the event has a custom profile,
				// else the events list; eventId is passed either way and may be null.
				Intent intent = new Intent(context, StringUtils.isValid(defaultEventId) || isCustomProfile ? EventActivity.class : EventsActivity.class);
				intent.putExtra("eventId", eventId);
				startActivity(intent);
				finish();
			}
			else {
				// Joining hands control to HelperUtils with the forwardActivity flag, which is -1
				// when the extra is missing; this activity is not finished here.
				HelperUtils.joinEvent(joinActivityFlag, eventId, null, resources, false, false, context);
			}
		}
		else
			HelperUtils.showToastMessage(context,getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
	}

	/**
	 * Without the storage permission the tap does nothing; the picked image comes back to
	 * onActivityResult under IMAGE_UPLOAD.
	 */
	public void openImageOptions()
	{
		if(isExternalWritePermission)
		{
			Intent imagePicker = new Intent(Intent.ACTION_PICK);
			imagePicker.setType("image/*");
			startActivityForResult(imagePicker, IMAGE_UPLOAD);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// A new receiver is made on every start, and onStop unregisters the same field, keeping
		// registrations paired.
		selfProfileImageDownloaded_broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Rebuilds the user only to read the refreshed local picture path; a null path
				// leaves the current image.
				User selfUser = new User(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context),"", "", "", 0.0, 0.0, 0.0, "", context);

				if(selfUser.getProfileImagePath_local() != null)
					editProfile_imageView.setImageURI(Uri.parse(selfUser.getProfileImagePath_local()));
			}
		};

		LocalBroadcastManager.getInstance(context).registerReceiver(selfProfileImageDownloaded_broadcastReceiver, new IntentFilter(ImageService.userProfileImagesDownloaded_intentBroadcastName));
	}

	@Override
	public void onStop()
	{
		super.onStop();

		LocalBroadcastManager.getInstance(context).unregisterReceiver(selfProfileImageDownloaded_broadcastReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded for every result so Facebook login results reach the LoginButton callback.
		fbCallbackManager.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK && requestCode == IMAGE_UPLOAD)
		{
			// The chosen image is shown at once, and its file path, resolved by FileUtils, is
			// queued for upload.
			profileImageUri = data.getData();
			editProfile_imageView.setImageURI(profileImageUri);

			Intent intent = new Intent(context, ProfileService.class);
			intent.putExtra("actionId", ProfileService.ACTION_PROFILEIMAGE_UPLOAD);
			intent.putExtra("profileImageFilePath", FileUtils.getFilePath(profileImageUri, context));

			ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Each returned permission is matched by position with its grant result; permissions other
		// than external write are ignored.
		for(int i=0; i<permissions.length; i++)
		{
			String permission = permissions[i];

			switch (permission)
			{
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
					isExternalWritePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
					break;
			}
		}
	}

	@Override
	public void isCustomLook() {
		super.isCustomLook();
		Event event;
		// The assignment inside the condition runs only when eventId is valid, so the event is
		// looked up only then; a missing event yields false.
		isCustomLook = StringUtils.isValid(eventId) && (event = new EventsDAO(context).getEvent(eventId)) != null && event.isCustomLook();

		if (isCustomLook) {
			getResources();
			updateLook();
		}
	}

	@Override
	public void updateLook() {
		// The event id is set on resources before the base recoloring and cleared at the end, so
		// every color lookup in between is made with this event's id set.
		resources.setEventId(eventId);
		super.updateLook();

		findViewById(R.id.header_cover_image).setBackgroundColor(resources.getColor(R.color.colorPrimary));
		((EditText) findViewById(R.id.editProfile_name)).setTextColor(resources.getColor(R.color.textColorSecondary));
		((EditText) findViewById(R.id.editprofile_email)).setTextColor(resources.getColor(R.color.textColorSecondary));
		((EditText) findViewById(R.id.editProfile_phone)).setTextColor(resources.getColor(R.color.textColorSecondary));

		((EditText) findViewById(R.id.editProfile_generic_0)).setTextColor(resources.getColor(R.color.textColorSecondary));
		((EditText) findViewById(R.id.editProfile_generic_1)).setTextColor(resources.getColor(R.color.textColorSecondary));
		((EditText) findViewById(R.id.editProfile_generic_2)).setTextColor(resources.getColor(R.color.textColorSecondary));
		((EditText) findViewById(R.id.editProfile_generic_3)).setTextColor(resources.getColor(R.color.textColorSecondary));
		((EditText) findViewById(R.id.editProfile_generic_4)).setTextColor(resources.getColor(R.color.textColorSecondary));


		((Button) findViewById(R.id.editProfile_saveButton)).setTextColor(resources.getColor(R.color.textColorBackground));
		((Button) findViewById(R.id.editProfile_laterButton)).setTextColor(resources.getColor(R.color.textColorBackground));

		((android.graphics.drawable.GradientDrawable) (findViewById(R.id.editProfile_saveButton).getBackground().getCurrent())).setColor(resources.getColor(R.color.colorPrimaryDark));
		((android.graphics.drawable.GradientDrawable) (findViewById(R.id.editProfile_laterButton).getBackground().getCurrent())).setColor(resources.getColor(R.color.colorPrimaryDark));
		resources.clearEventId();
	}

	//Sets the button status on the basis of various parameters
	public void updateButtonStatus()
	{
		// Any stored value counts as connected; only a missing one leaves the button active.
		boolean isFBLoggedIn = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileFB", context) != null;
		boolean isTwitterLoggedIn = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileTwitter", context) != null;

		// Connected accounts get a disabled button, Facebook's also loses its background, and both
		// are dimmed to 0.6 alpha.
		fBLogin_button.setEnabled(!isFBLoggedIn);
		twitterLogin_button.setEnabled(!isTwitterLoggedIn);

		if(isFBLoggedIn)
		{
			fBLogin_button.setBackground(null);
			fBLogin_button.setAlpha(0.6f);
		}

		if(isTwitterLoggedIn)
			twitterLogin_button.setAlpha(0.6f);
	}
}
