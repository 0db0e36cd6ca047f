package velvinia.cityConn.Beans;

import android.content.Context;

import java.io.File;

/**
 * This class provides access to the vendor data.
 *
 */
public class Vendor {

	//the UID of the Vendor on the server side
	String id;
	// Vendor's name
	String name;
	//Describes the vendor
	String description; 
	//emailId of the Vendor
	String emailId;
	// Vendor's phone number
	String phoneNumber;
	//the path on the server where the repository is stored.
	String repoPath_server;
	//the path on the server where the logo (profile pic) for the vendor is stored
	String profilePicPath_server;
	
	String repoPath_local;
	String profilePicPath_local;
	
	public static String localPath_generic;  
	
	
	public Vendor(String id, String name, String description, String emailId, String phoneNumber, String repoPath, String profilePicPath, Context context){
		this.id          = id;
		this.name        = name;
		this.description = description;
		this.emailId     = emailId;
		this.phoneNumber = phoneNumber;
		this.repoPath_server = repoPath;
		this.profilePicPath_server = profilePicPath;
		
		
		// Static and rewritten by every construction. It ends in "/", so file names can be
		// appended directly, as in "<filesDir>/vendors/".
		localPath_generic = context.getFilesDir() != null ? context.getFilesDir().toString() + "/vendors/" : "";
		
		File vendorDir = new File(localPath_generic);
		// mkdir() creates only the last level, the vendors folder under the files directory.
		if(!vendorDir.isDirectory())
			new File(localPath_generic).mkdir();
	}

    /**
     * 
     * @return id in the table
     */
	public String getId() {
		return id;
	}
	
    /**
     * 
     * @return name of the vendor
     */
	public String getName() {
		return name;
	}

    /**
     * 
     * @return description of the vendor
     */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @return emailId of the vendor
	 */
	public String getEmailId() {
		return emailId;
	}

	/**
	 * 
	 * @return phoneNumber of the vendor
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getProfilePicPath_server() {
		return profilePicPath_server;
	}

	public String getRepoPath_server() {
		return repoPath_server;
	}

	/**
	 *        The server path contains the complete url for the file.
	 *        The asset name after the last '/' is appended to the local base path.
	 * 
	 * @return local path of the repository
	 */
	public String getRepoPath_local() {
		// Example: a server path ".../files/pack.zip" gives "<filesDir>/vendors/pack.zip". A path
		// without "/" is used whole, since lastIndexOf returns -1. A null server path throws.
		return this.repoPath_local = localPath_generic+repoPath_server.substring(repoPath_server.lastIndexOf("/")+1);
	}
	
	public String getProfilePicPath_local() {
		return this.profilePicPath_local = localPath_generic+profilePicPath_server.substring(profilePicPath_server.lastIndexOf("/")+1);
	}
}
