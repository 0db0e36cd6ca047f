/*
 * Holds a wedding's two names and server image paths, and maps each image to a fixed local file
 * name under one app directory.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import java.io.File;

public class Wedding {
	String nameLeft; 
	String nameRight; 
	String imageLeft_serverPath;
	String imageRight_serverPath;
	String eventId;
	
	/**
	 * Static, so each construction resets it for all instances; it is "" when the context has no
	 * files directory.
	 */
	public static String localPath_generic;
	
	/**
	 * Parameter order puts both image paths between the two names.
	 */
	public Wedding(String nameLeft, String imageLeft, String imageRight, String nameRight, String eventId, Context context){
		this.nameLeft = nameLeft;
		this.imageLeft_serverPath = imageLeft;
		this.nameRight = nameRight;
		this.imageRight_serverPath = imageRight;
		this.eventId = eventId;
		
		localPath_generic = context.getFilesDir() != null ? context.getFilesDir().toString() + "/weddingImages/" : "";
		
		File imageDir = new File(localPath_generic);
		if(!imageDir.isDirectory())
			new File(localPath_generic).mkdir();
	}
	
	public String getImageLeft_serverPath() {
		return imageLeft_serverPath;
	}
	
	public String getImageRight_serverPath() {
		return imageRight_serverPath;
	}
	
	public String getNameLeft() {
		return nameLeft;
	}
	
	public String getNameRight() {
		return nameRight;
	}
	
	public String getImageFileName(boolean isLeftImage) {
		
		
		String localImageToSave = isLeftImage ? imageLeft_serverPath : imageRight_serverPath;
		
		// Takes text after the last dot, so "x/photo.jpg" with isLeftImage true yields
		// localPath_generic + "leftImage.jpg"; with no dot, lastIndexOf gives -1 and the whole
		// path becomes the extension.
		String imageExtension = localImageToSave.substring(localImageToSave.lastIndexOf(".")+1);
		
		String localFileName = localPath_generic+(isLeftImage ? "leftImage" : "rightImage")+"."+imageExtension;
		
		return localFileName;
		
	}
}
