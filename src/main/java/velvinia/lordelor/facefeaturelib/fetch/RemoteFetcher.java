/*
 * Sends one HTTP GET or POST built from a key/value map and returns the trimmed response body. The
 * constructor builds the final URL, probing the local network through findServer when the URL
 * contains "localhost". fetch then waits for connectivity, sends the request, decompresses a gzip
 * body and retries a bounded number of times. The networkAvailable and fetched fields carry state
 * between these steps.
 */
package velvinia.lordelor.facefeaturelib.fetch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RemoteFetcher {
	
	String response, url;
	boolean useGet, fetched, networkAvailable;
	ArrayList<NameValuePair> params;
	Context context;
	/**
	 * Shared by every instance: bounds the connectivity checks in findServer and fetch, and the
	 * repeated requests in fetch.
	 */
	static int maxRetries = 3;
	static long retryDelayMillis = 3000;
	
	public RemoteFetcher(Context context, HashMap<String,String> data, boolean useGet, 
			String url){
		// The context is stored before findServer runs because findServer checks connectivity
		// through it.
		this.context = context;
		this.useGet = useGet;
		this.url = url != null && url.contains("localhost") ? this.findServer(url) : url;
		this.response = "";
		this.fetched = false;
		// This resets any connectivity result findServer recorded, so fetch checks the network
		// again.
		this.networkAvailable = false;
		this.params = new ArrayList<NameValuePair> ();
		if(data == null) data = new HashMap<String,String>(); 

		// HashMap order is unspecified, so the order of parameters in the query string can vary
		// between runs.
		Iterator<String> keys = data.keySet().iterator();
		String key = "", value = "";
		
		int i=0; 
		while(keys.hasNext()){ 
			key = (String) keys.next();
			value = data.get(key);
			if(!this.useGet){
				this.params.add(new BasicNameValuePair(key, value));
			} else {
				this.url += i == 0 ? "?" : "";
				this.url += i > 0 ? "&" : "";
				this.url += Uri.encode(key) + "=" + Uri.encode(value);
			}
			i++;
		}
		this.url += !this.url.contains("?") ? "?" : "&";
		this.url += "randomize=" + Calendar.getInstance().getTimeInMillis();
	}
	
	public static boolean isNetworkAvailable(Context ctx) { 
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwinfo = cm.getActiveNetworkInfo();
		if (nwinfo != null && nwinfo.isAvailable() && nwinfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}    
    }

	/* Replaces "localhost" in the url with the first 192.168.x.x:8080 server that answers */
	public String findServer(String url){
		String serverUrl = url;
		// network retries are shared by all candidate addresses
		int retryCount = 0;
		for(int lastOctet = 1; lastOctet <= 255 && serverUrl.contains("localhost"); lastOctet++){
			for(int firstOctet = 1; firstOctet <= 255 && serverUrl.contains("localhost"); firstOctet++){
				String candidateUrl = "http://192.168." + lastOctet + "." + firstOctet + ":8080";
				HttpClient httpClient = null;
				HttpGet httpGet;	
				Exception ex = null;
				try {
					// retryCount is not reset per candidate, so only the first probes wait. Once
					// the checks are used up, requests are sent without any further check.
					while(!this.networkAvailable && retryCount++ < this.maxRetries) {
						if(!this.networkAvailable){
							this.networkAvailable = isNetworkAvailable(context);
							if(!this.networkAvailable)
								Thread.sleep(this.retryDelayMillis);
						}
					}
					// Try to get a response
					httpClient = new DefaultHttpClient();
					httpGet = new HttpGet(candidateUrl);
					// Any response, whatever its status, counts as a server found. A failed
					// connection throws, and the next candidate is tried.
					httpClient.execute(httpGet);
					if(serverUrl.contains("localhost")) serverUrl = serverUrl.replace("localhost", candidateUrl);
				} catch (InterruptedException e) {
					ex = e;
				} catch (IOException e) {
					ex = e;
				} finally {
					if(httpClient != null) httpClient.getConnectionManager().shutdown();
				}			
			}			
		}
		return serverUrl;
	}

	/**
	 * Returns the trimmed body, or the empty string set by the constructor if no attempt succeeds.
	 * The connectivity counter n and the repeat counter j are each bounded by maxRetries.
	 */
	public String fetch(){
		InputStreamReader isr = null;
		HttpClient httpClient = null;
		StringWriter sw = null;
		char buf[] = new char[1024];
		int n = 0, j = 0;
		do {
			try {
				// n is not reset between repeats, so connectivity waits happen at most maxRetries
				// times over the whole call.
				while(!this.networkAvailable && n++ < this.maxRetries){
					if(!this.networkAvailable){
						this.networkAvailable = isNetworkAvailable(this.context);
						if(!this.networkAvailable)
							Thread.sleep(this.retryDelayMillis);
					}
				}
				
				// If the network never came up, nothing is sent, and the outer loop exits because
				// networkAvailable is false.
				if(this.networkAvailable){
					isr = null;
					httpClient = null;

					if(this.useGet){
						httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(this.url);
						httpGet.setHeader("Accept-Encoding", "gzip");
						HttpResponse response = httpClient.execute(httpGet);
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().compareToIgnoreCase("gzip") == 0) {
							isr = new InputStreamReader(new GZIPInputStream(response.getEntity().getContent()));
						} else {			
							this.response = EntityUtils.toString(response.getEntity());
						}
					} else {
						HttpPost httpPost = new HttpPost(this.url);
						httpPost.setHeader("Accept-Encoding", "gzip");
						httpPost.setEntity(new UrlEncodedFormEntity(this.params));
						httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(httpPost);
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().compareToIgnoreCase("gzip") == 0) {
							isr = new InputStreamReader(new GZIPInputStream(response.getEntity().getContent()));
						} else {			
							this.response = EntityUtils.toString(response.getEntity());
						}		
					}	
					
					// Read the gzip-compressed body
					if (isr != null) {
						sw = new StringWriter();
						int read;
						while ((read = isr.read(buf)) > 0) {
							sw.write(buf, 0, read);
						}
						this.response = sw.toString();
					}
					// fetched is set only after a body was read without an exception, and this
					// ends the outer loop.
					this.response = this.response != null ? this.response.trim() : null;				
					fetched = true;
				}
				
			} catch (InterruptedException e){
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				// Only this branch logs. The other failures are silent, but they still lead to a
				// repeat while the network is up and j allows it.
				Messenger.debugLog(true, "velvinia.appVersionChecker : IOException");
			} finally {
				try {
					if(isr != null)
						isr.close();
					if(sw != null)
						sw.close();
				} catch (IOException e) {
				}
				if(httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}		
		// retry the request while the network is up but nothing was fetched
		} while (this.networkAvailable && !this.fetched && j++ < this.maxRetries);
		
		return this.response;
	}
}
