package velvinia.cityConn.Beans;

import android.content.Context;

import java.io.File;

/**
 * This class defines the profile settings that are secondaryUserId specific, such as the name the user wants to display.
 *
 */
public class PrivateProfile {
    String                secondaryUserId;
    String                userName; 
    String                emailId; 
    String                phoneNumber;
    String                profileImagePath_local;    // <filesDir>/<secondaryUserId>  -  Not stored in DB
    String                eventId;
    int                   numRequests;
    boolean               isNewRequest;
    Context               context;                   // For determining the local working directory
    
    /**
     * Leaves numRequests at 0 and isNewRequest false; emailId, phoneNumber and eventId start null.
     */
    public PrivateProfile(String  secondaryUserId, String userName, Context context)
    {        
        this.secondaryUserId = secondaryUserId;
        this.userName        = userName;
        this.context         = context;
    }
    
    /**
     * The context must be non-null before getProfileImagePath_local() is called, because that
     * method dereferences it.
     */
    public PrivateProfile(String  secondaryUserId, String userName, int numRequests, boolean isNewRequest, Context context)
    {        
        this.secondaryUserId = secondaryUserId;
        this.userName        = userName;
        this.numRequests     = numRequests;
        this.isNewRequest    = isNewRequest;
        this.context         = context;
    }
            
    // GETTERS AND SETTERS
    /**
     * 
     * @return secondaryUserId (local Guid)
     */
    public String getSecondaryUserId() {
        return this.secondaryUserId;
    }
    /**
     * 
     * @param secondaryUserId (local Guid)
     */
    public void setSecondaryUserId(String secondaryUserId) {
        this.secondaryUserId = secondaryUserId;
    }
    /**
     *
     * @return username
     */
    public String getUserName() {
        return this.userName;
    }
    /**
     * 
     * @param userName - the name to be displayed
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }    
    /**
     * 
     * Tells if there is a new request for this profile.
     * @return isNewRequest
     */
    public boolean isNewRequest() {
        return this.isNewRequest;
    }
    public void setIsNewRequest(boolean isNewRequest) {
        this.isNewRequest = isNewRequest; 
    }
    
    /**
     * 
     * @return emailId
     */
    public String getEmailId() {
        return this.emailId;
    }
    /**
     * 
     * @param emailId
     */
    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * 
     * @return phoneNumber
     */
    public String getPhoneNumber() {
        return this.phoneNumber;
    }
    /**
     * 
     * @param phoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    
    /**
     * 
     * @return eventId corresponding to this profile
     */
    public String getEventId() {
        return this.eventId;
    }
    
    /**
     * 
     * @param eventId
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    
    /**
     * Returns the local path of the image associated with the PrivateProfile, or null if no such file exists.
     * The image is stored in the local working directory under the secondaryUserId.
     * @return imagePath
     */
    public String getProfileImagePath_local() {
    	// Recomputed on every call, so an image saved or deleted since the last call is picked up;
    	// the stored field only mirrors the latest result.
    	String localWorkingDirectory = "";
    	// When getFilesDir() returns null the directory stays empty, and the path becomes
    	// "/<secondaryUserId>".
    	if(context.getFilesDir() != null)
    		localWorkingDirectory = context.getFilesDir().toString();
            String path = localWorkingDirectory + "/" + this.secondaryUserId; 
            
            File imgFile = new  File(path);
            // isFile() is false both for a missing file and for a directory of that name, so both
            // cases give null.
            if(imgFile.isFile())
                this.profileImagePath_local = path;
            else
                this.profileImagePath_local = null;  // no local image found
    	
        return profileImagePath_local;
    }


}
