package velvinia.cityConn.Beans;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * This class represents a user entity like person and subgroups.
 *
 */
public class User implements Serializable{
	
	// Local directory where profile images are stored
	public static String profileImagePath_local_generic;
	
	String userId;

	// Profile specific values
	String userName;
	String statusMessage;
	String accessToken;
	String timestamp;
	String profileImagePath_local;    // <profileImagePath_local_generic>/<userId>  -  Not stored in DB
	String eventId;
	String profileImagePath_server;
	String fbProfileURL;
	String twitterProfileURL;
	
	// Location specific values
	double currentLocation_latVal;
	double currentLocation_lngVal;
	boolean isLocationVisible;
	
	int    distanceThreshold;
	int    distanceThresholdCount;

	double distanceFromPrimaryUser;
	
	// Values for UI User management
	boolean isNewMessage;
	
	
	/**
	 * Constructor
	 * @param userId
	 * @param userName
	 * @param statusMessage (unused, the status message is set to the user name)
	 * @param accessToken
	 * @param currentLocation_latVal
	 * @param currentLocation_lngVal
	 * @param distanceFromPrimaryUser
	 * @param eventId
	 * @param context
	 */
	public User (String userId, String userName, String statusMessage, String accessToken, double currentLocation_latVal, double currentLocation_lngVal, double distanceFromPrimaryUser, String eventId, Context context)
    {
		this.userId                 = userId;
		// Goes through setUserName() so that a trailing " (Id)" is stripped before the name is
		// copied.
		this.setUserName(userName);
        // The statusMessage parameter is ignored; the status message always starts as the stripped
        // user name.
        this.statusMessage          = this.getUserName();
		this.accessToken            = accessToken;
        this.currentLocation_latVal = currentLocation_latVal;
        this.currentLocation_lngVal = currentLocation_lngVal;
        this.distanceFromPrimaryUser= distanceFromPrimaryUser;
        this.eventId                = eventId;    
        
        // Static and shared by all users; every construction overwrites it. When getFilesDir()
        // returns null it becomes empty, and image paths then start with "/".
        profileImagePath_local_generic = context.getFilesDir() != null ? context.getFilesDir().toString() : "";
        this.isNewMessage           = false;
    }  
	
	public String getUserId() {
		return userId;
	}


	public String getEventId() {
		return eventId;
	}


	public void setEventId(String eventId) {
		this.eventId = eventId;
	}


	public String getUserName() {
		return this.userName;
	}
	
	public String getStatusMessage() {
		return this.statusMessage;
	}
	
	
	/** 
	 * A name like "UserName (Id)" will be substringed to just the User name
	 * @param userName
	 */
	public void setUserName(String userName) {
		// Cuts at the last " (". For example, "Ann (12)" becomes "Ann" and "A (b) (c)" becomes "A
		// (b)". A null name is stored as null.
		if(null != userName && userName.indexOf(" (") > -1)
			userName = userName.substring(0, userName.lastIndexOf(" ("));
		
		this.userName = userName;
	}
	
		
	public double getCurrentLocation_latVal() {
		return currentLocation_latVal;
	}

	public double getCurrentLocation_lngVal() {
		return currentLocation_lngVal;
	}

	public boolean isLocationVisible() {
		return isLocationVisible;
	}

	public void setIsLocationVisible(boolean isLocationVisible) {
		this.isLocationVisible = isLocationVisible;
	}
	
	
	public String getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}


	public String getProfileImagePath_server() {
		return profileImagePath_server;
	}


	public void setProfileImagePath_server(String profileImagePath_server) {
		this.profileImagePath_server = profileImagePath_server;
	}


	/**
	 * Returns the local path of the image associated with the user, or null if no such file exists.
	 * The image is stored in the local working directory under the userId.
	 * @return imagePath
	 */
	public String getProfileImagePath_local() {
		// Looked up again on each call; a directory with that name counts as no image.
		String path = profileImagePath_local_generic + "/" + this.userId; 

		File imgFile = new  File(path);
		if(imgFile.isFile())
			this.profileImagePath_local = path;
		else
			this.profileImagePath_local = null;  // no local image found

		return profileImagePath_local;
	}
	
	/**
	 * Returns the local path of the image with the given filename, or null if no such file exists.
	 * The image is stored in the local working directory.
	 * @return imagePath
	 */
	public String getProfileImagePath_local(String filename) {
		// Writes the same cached field as the userId overload, so the last call of either one
		// decides its value.
		String path = profileImagePath_local_generic + "/" + filename; 

		File imgFile = new  File(path);
		if(imgFile.isFile())
			this.profileImagePath_local = path;
		else
			this.profileImagePath_local = null;  // no local image found

		return profileImagePath_local;
	}
	
	/**
	 * Returns the local path of the QR image associated with the user, or null if no such file exists.
	 * @return filePath
	 */
	public String getProfileQRPath_local(String filename) {
		
		// Example: "abc" is looked up as "<profileImagePath_local_generic>/qr_abc". Unlike the
		// other lookups, the result is not stored in a field.
		filename = "qr_" + filename;
		
		String filePath = profileImagePath_local_generic + "/" + filename;
		
		File imgFile = new  File(filePath);
		if(!imgFile.isFile())
			filePath = null;  // no local QR image found

		return filePath;
		
	}
	

	public boolean isNewMessage() {
		return isNewMessage;
	}


	public void setNewMessage(boolean isNewMessage) {
		this.isNewMessage = isNewMessage;
	}

	public String getFbProfileURL() {
		return fbProfileURL;
	}

	public void setFbProfileURL(String fbProfileURL) {
		// Null is stored as an empty string, so the getter returns null only if the setter was
		// never called.
		if(fbProfileURL == null)
			fbProfileURL = "";
		this.fbProfileURL = fbProfileURL;
	}

	public String getTwitterProfileURL() {
		return twitterProfileURL;
	}

	public void setTwitterProfileURL(String twitterProfileURL) {
		// Same null-to-empty rule as the Facebook URL.
		if(twitterProfileURL == null)
			twitterProfileURL = "";
		this.twitterProfileURL = twitterProfileURL;
	}

	public void setDistanceThreshold(int distanceThreshold) {
		this.distanceThreshold = distanceThreshold;
	}
	
	public void setDistanceThresholdCount(int distanceThresholdCount) {
		this.distanceThresholdCount = distanceThresholdCount;
	}
	
	@Override
	public String toString() {
		return this.userName;
	}

}
