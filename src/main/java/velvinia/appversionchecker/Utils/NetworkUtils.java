/*
 * Performs one blocking HTTP request with OkHttp and returns its body as a trimmed string. The
 * constructor fixes the URL, the query or form body, and the Request up front. getResponse then
 * waits briefly for connectivity and retries on I/O errors, returning "" when nothing arrives.
 */
package velvinia.appversionchecker.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {
    /**
     * Used both as the connectivity-check count and as the request retry limit; with the 3000 ms
     * wait, the connectivity wait can total 9 seconds.
     */
    static int loopsThreshold = 3;
    static long waitThreshold = 3*1000;

    OkHttpClient httpClient = null;
    Request requestObj;
    RequestBody formBody;
    Context context;
    /**
     * True builds a GET with params in the query string; false builds a POST with params as a form
     * body.
     */
    boolean isGetOrPost;
    String urlStr;
    String response;
    boolean isResponseReceived;
    boolean isInternet;


    // Constructor
    public NetworkUtils(Context ctx, HashMap<String, String> params, boolean isgetorpost, String url) {
        this.context = ctx;
        this.isGetOrPost = isgetorpost;
        this.urlStr = url;
        this.response = "";
        this.isResponseReceived = false;
        this.isInternet = false;

        if (isGetOrPost && params != null) {
            int i = 0;
            // building url method : urlStr += "&" + key_name + "=" + String.valueOf(value);
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Example: params {a=1} give "?a=1", and further entries add "&key=value" in
                // keySet order; values are URI-encoded, keys are not.
                urlStr += (i == 0 ? "?" : "") + (i > 0 ? "&" : "") + (key) + ("=") + (Uri.encode(String.valueOf(value)));
                i++;
            }
        }


        // building formbody
        if (!this.isGetOrPost && params != null) {
            Iterator<String> it = params.keySet().iterator();
            FormBody.Builder formbuilder = new FormBody.Builder();
            while (it.hasNext()) {
                String key = (String) it.next();
                formbuilder.add(key, (String) params.get(key));
            }
            formBody = formbuilder.build();
        }

        // Randomize URL, to avoid same URL caching issues
        urlStr += (!urlStr.contains("?") ? "?" : "&") + "randomize=" + Calendar.getInstance().getTimeInMillis();


        // creating request object
        requestObj = (this.isGetOrPost ? new Request.Builder().url(urlStr).build() : new Request.Builder().url(urlStr).post(formBody == null ? new FormBody.Builder().build() : formBody).build());

        // Create OkHttpClient object, if not created from before
        httpClient = (httpClient == null ? new OkHttpClient() : httpClient);
    }




    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so the request may fail with an
        // IOException and be retried below.
        if(activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    public String getResponse() {
        int loopCount_internet = 0;
        int loopCount_response = 0;

        // Loop as long as no internet AND didn't exceed thresholds.
        while( !isInternet && (loopCount_internet++ < loopsThreshold) ) {

            // Check if Internet
            if(!(isInternet = isConnectedToInternet(this.context))) {
                try {
                    // An interrupt ends this sleep early and is kept for the caller.
                    Thread.sleep(waitThreshold);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the loop carries on, so any later sleep throws
                    // at once.
                    Thread.currentThread().interrupt();
                }
            }
        }


        // Try once, then retry as long as data didn't get received AND didn't exceed thresholds.
        if (isInternet) {
            do {
                try {
                    Response responseObj = httpClient.newCall(requestObj).execute();
                    // A non-success status still counts as received, so it is not retried, and
                    // response keeps its prior value ("" on a first call).
                    if (responseObj.isSuccessful()) {
                        response = responseObj.body().string();
                    } else {
                        responseObj.body().close();
                    }

                    // Trim the string
                    if (response != null) response = response.trim();
                    isResponseReceived = true;
                } catch (IOException e) {
                }
            } while (!isResponseReceived && (loopCount_response++ < loopsThreshold));
        }

        return response;
    }



}
