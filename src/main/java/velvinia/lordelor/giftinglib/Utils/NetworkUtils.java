package velvinia.lordelor.giftinglib.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Provides utilities needed against Network
 */
public class NetworkUtils {

    // Default initialisations
    static int loopsThreshold = 3;
    /**
     * Milliseconds slept after each failed connectivity check; with loopsThreshold 3 the wait tops
     * out near 9 seconds.
     */
    static long waitThreshold = 3000;

    OkHttpClient httpClient = null;

    String urlStr;
    Request requestObj;
    RequestBody formBody;
    boolean isGetOrPost;
    Context context;
    String response;
    boolean isResponseReceived;
    boolean isInternet;

    /**
     * Sets the initial data
     * @param context Context: Activity context
     * @param params HashMap: Hash Map of key value params
     * @param isGetOrPost boolean: true, then Request method is GET else POST
     * @param urlStr String: Url string for the call
     */
    public NetworkUtils(Context context, Map<String, String> params, boolean isGetOrPost, String urlStr) {
        this.context = context;
        this.isGetOrPost = isGetOrPost;
        this.urlStr = urlStr;
        this.response = "";
        this.isResponseReceived = false;
        this.isInternet = false;

        if(isGetOrPost && params != null){
            // Add params to url as a GET variable
            int cnt = 0;
            // Pairs are URL-encoded and appended in HashMap iteration order, so {a=1, b=2} may give
            // url?a=1&b=2 or url?b=2&a=1.
            for(String key : params.keySet()){
                String value = params.get(key);
                this.urlStr += cnt == 0 ? "?" : "";
                this.urlStr += cnt > 0 ? "&" : "";
                this.urlStr += Uri.encode(key) + "=" + Uri.encode(value);
                cnt = cnt + 1;
            }
        }


        if(!isGetOrPost && params != null){
            // Add params to formBody
            Iterator<String> keys = params.keySet().iterator();
            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            while( keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);
                formBodyBuilder.add(key, value);
            }
            this.formBody = formBodyBuilder.build();
        }

        // Randomize the URL
        this.urlStr += this.urlStr.contains("?") ? "&" : "?";
        // A millisecond timestamp defeats caching; "&" is used when a query already exists, as in
        // url?a=1&randomize=<millis>.
        this.urlStr += "randomize=" + Calendar.getInstance().getTimeInMillis();
        this.requestObj = isGetOrPost ? new Request.Builder().url(this.urlStr).build() : new Request.Builder().url(this.urlStr).post(this.formBody == null ? new FormBody.Builder().build() : this.formBody).build();
        this.httpClient = this.httpClient == null ? new OkHttpClient() : this.httpClient;
    }

    /**
     * True only for an active network that is available and connected or still connecting.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable() && info.isConnectedOrConnecting()) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Gets the Response from the network call given in inputs
     * @return String: Response string return from network
     */
    public String getResponse(){

        // Blocks on sleeps and a synchronous OkHttp call, so never call it on the main thread.
        // Returns "" if no network is found or every attempt throws.
        int cntInternet = 0;
        int cntResponse = 0;

        while(true) {
            while(!isInternet && cntInternet++ < loopsThreshold){
                isInternet = isConnectedToInternet(this.context);
                if(!isInternet){
                    try {
                        Thread.sleep(waitThreshold);
                    } catch (InterruptedException e) {
                        // Thread sleep interrupted!
                        Thread.currentThread().interrupt();
                    }
                }
            }

            if(isInternet){
                // Execute the network call
                try {
                    okhttp3.Response response = httpClient.newCall(requestObj).execute();
                    // A non-2xx status keeps the old response but counts as received, so it is not
                    // retried.
                    if(response.isSuccessful()){
                        // Response has a value and is successful
                        this.response = response.body().string();
                    }

                    response.close();
                    this.response = this.response == null ? null : this.response.trim();
                    isResponseReceived = true;
                } catch (IOException e) {
                    // There was a IO exception and nothing returned here
                }
            }

            // Retry the call if no response was received
            if(isInternet && !isResponseReceived && cntResponse++ < loopsThreshold){
                // Reached only after an IOException; the counter allows one attempt plus three
                // retries.
                continue;
            }

            return this.response;
        }

    }

    /**
     * Gets the redirected url of the domain
     * @return String: Redirected URL string
     */
    public String getRedirectedDomain(boolean finalUrl){
        // Takes the last Location header only when more than one exists, else the request URL with
        // its randomize parameter. An IOException returns null.
        String redirectedUrl = null;
        try {
            okhttp3.Response response = httpClient.newCall(requestObj).execute();
            if (response.isSuccessful()) {
                // There is a response
                List<String> locationList = response.headers("Location");
                if(locationList != null && locationList.size() > 1){
                    redirectedUrl = locationList.get(locationList.size() - 1);
                } else{
                    // No redirects
                    redirectedUrl = this.urlStr;
                }
            }
            response.close();
            if (redirectedUrl == null) {
                return null;
            }

            // Format the call out string!
            int startOfDomain = redirectedUrl.indexOf(".", 0);
            startOfDomain = redirectedUrl.indexOf(".", startOfDomain + 1);
            int endOfDomain = redirectedUrl.indexOf("/", startOfDomain);
            redirectedUrl = redirectedUrl.substring(0, endOfDomain < 0 ? redirectedUrl.length() : endOfDomain);
        }
        catch (IOException e) {
            // No url redirects
        }



        return redirectedUrl;
    }
}
