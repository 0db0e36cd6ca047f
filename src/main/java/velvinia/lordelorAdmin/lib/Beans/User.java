/*
 * Holds one user's contact, login and location details plus check-in state, and strips any
 * trailing parenthesised part from the display name.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

public class User
{
    public static final int ADMINSTATUS_ADMIN = 1;
    public static final int ADMINSTATUS_VOLUNTEER = 2;
    /**
     * Static, so every constructor call overwrites it for all instances with the app's files
     * directory path, or with an empty string when that path is null.
     */
    public static String profileImagePath_local_generic;

    String emailId;
    String accessToken;
    String phoneNumber;
    String userName;
    String password;
    String userId;
    double currentLocation_latVal;
    double currentLocation_lngVal;
    boolean isCheckin;
    double distanceFromPrimaryUser;
    boolean isNewMessage;
    int checkinId;

    /**
     * Needs a non-null context and userName, since both are dereferenced here.
     */
    public User(String userId, String userName, String emailId, String password, String phoneNumber, String accessToken, double currentLocation_latVal, double currentLocation_lngVal, double distanceFromPrimaryUser, Context context)
    {
        this.userId = userId;
        setUserName(userName);
        this.emailId = emailId;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.accessToken = accessToken;
        this.currentLocation_latVal = currentLocation_latVal;
        this.currentLocation_lngVal = currentLocation_lngVal;
        this.distanceFromPrimaryUser = distanceFromPrimaryUser;
        this.profileImagePath_local_generic = (context.getFilesDir()!=null ? context.getFilesDir().toString() : "");
        this.isNewMessage = false;
    }

    public String getUserName() {
        return userName;
    }
    /**
     * Cuts at the last " (" once any occurs, so "Ana Lee (Host)" becomes "Ana Lee" and "A (x) (y)"
     * becomes "A (x)". A name without " (" is kept whole.
     */
    public void setUserName(String complexUserName) {
        int indexOpenBracketStr = complexUserName.indexOf(" (");
        this.userName = (indexOpenBracketStr>-1 ? complexUserName.substring(0, complexUserName.lastIndexOf(" (")) : complexUserName);
    }
    public String getUserId() {
        return userId;
    }
    public String getEmailId() {
        return emailId;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }




    public void setCheckin(boolean isCheckin) {
        this.isCheckin = isCheckin;
    }
    public boolean isCheckin() {
        return isCheckin;
    }
    /**
     * Returns 0 until setCheckinId is called.
     */
    public int getCheckinId() {
        return checkinId;
    }
    public void setCheckinId(int checkinId) {
        this.checkinId = checkinId;
    }
    public String getPassword() {
        return password;
    }
}
