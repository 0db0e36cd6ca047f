/*
 * Downloads the images named in an event's stored feature details into the shared image directory.
 * The event is read through FeaturesDAO. Each entry of its details JSON array that has a non-empty
 * "image" value is fetched from the base URL plus that value. The downloaded flag decides whether
 * a partly written file is removed afterwards.
 */
package velvinia.lordelor.facefeaturelib.fetch;

import android.content.Context;

import velvinia.lordelor.facefeaturelib.Beans.Feature;
import velvinia.lordelor.facefeaturelib.DAO.FeaturesDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloader {

	boolean downloaded;
	Context context;

	public ImageDownloader(Context context) {
		this.context = context;
		this.downloaded = false;
	}
	
	public void downloadEventImages(String event_id, String baseUrl){
		URL url;
		FileOutputStream fos = null;
		InputStream in = null;		
		int n = 0;
		JSONObject ob = null;
		File file = null;
		byte[] buf = new byte[1024];
		Feature event = new FeaturesDAO(context).getEventFeature(event_id);

		// Entries are handled independently: a JSON or I/O failure is swallowed and the loop moves
		// on to the next entry. A missing event or details array means nothing is done.
		for(int i=0; event != null && event.getDetails_jsonArr() != null && i < event.getDetails_jsonArr().length(); i++) {
			downloaded = false;
			file = null;
			try {
				if(!(new File(Feature.imageFilePath_generic).isDirectory()))
					new File(Feature.imageFilePath_generic).mkdir();
				ob = event.getDetails_jsonArr().getJSONObject(i);
				if(ob.has("image") && ob.getString("image").length() > 0) {
					// The local name is the part after the last slash, so "/img/a.jpg" is saved as
					// "a.jpg". Entries with the same file name overwrite each other.
					file = new File(Feature.imageFilePath_generic + ob.getString("image").substring(ob.getString("image").lastIndexOf("/")+1));
					url = new URL(baseUrl + ob.getString("image"));
					fos = new FileOutputStream(file);
					in = url.openStream();
					while ((n = in.read(buf)) != -1) {
					    fos.write(buf, 0, n);
					}
					downloaded = true;
				}
			} catch (JSONException e) {
			} catch (MalformedURLException me) {
			} catch (FileNotFoundException fe) {
			} catch (IOException e) {
			} finally {
				if(!downloaded && file != null)
					file.delete();
				try {
					if(fos != null)
						fos.close();
					if(in != null)
						in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
