/*
 * Sends one HTTP request through OkHttp and returns the trimmed body as a string. The constructor
 * turns the parameter map into a GET query or a POST form, adds the stored token and secondary
 * user id when asked, and builds the request. getResponse waits briefly for connectivity, runs the
 * request and, on failure, records it with UnsentDAO. isInternet and isResponseReceived persist on
 * the instance, so once they are true, later calls skip the connectivity wait or the request.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import velvinia.lordelorAdmin.lib.DAO.UnsentDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {
    String urlStr = null;
    /**
     * True builds a GET with the parameters in the query string; false builds a POST form body.
     */
    boolean isGetOrPost;
    boolean isInternet;
    static int loopsThreshold = 3;
    static long waitThreshold = 3000;
    OkHttpClient httpClient = null;
    Request requestObj = null;
    String response;
    Context context;
    RequestBody formBody;
    boolean isResponseReceived = false;
    int unsentType = 0;
    boolean isUnsent = false;
    InternetConnectionReceiverInterface internetConnectionReceiver = null;
    String unsentUrl, unsentParams = "";

    /**
     * When toPostWithToken is set, the caller's map is changed in place. A non-zero unsentType
     * marks a call worth saving if it fails. isUnsent marks a call that is already a replay, so it
     * is not saved a second time.
     */
    public NetworkUtils(Context context, HashMap<String, String> alohaVariables, boolean isGetOrPost, String url,
                        int unsentType, boolean isUnsent, InternetConnectionReceiverInterface internetConnectionReceiver, boolean toPostWithToken) {
        this.unsentType = unsentType;
        this.isUnsent = isUnsent;
        this.internetConnectionReceiver = internetConnectionReceiver;
        this.context = context;
        this.isGetOrPost = isGetOrPost;
        this.urlStr = url;
        this.response = "";
        this.isResponseReceived = false;
        this.isInternet = false;
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context) != null ?
                HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context) : "";
        if(toPostWithToken) {
            String tempAccessToken = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context);
            // Sends only the token, dropping the " ;;; " date suffix it is stored with.
            alohaVariables.put("accessToken", (tempAccessToken!=null ? tempAccessToken.split(" ;;; ")[0] : ""));
            alohaVariables.put("loggingSecondaryUserId", secondaryUserId);
        }

        Iterator it;
        if(this.isGetOrPost==true) { //Get
            if(alohaVariables!=null) {
                int c = 0;
                it = alohaVariables.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = alohaVariables.get(key);
                    // Pairs are URL-encoded and appended in HashMap order, for example url?a=1&b=2.
                    this.urlStr += c==0 ? "?" : "";
                    this.urlStr += c>0 ? "&" : "";
                    this.urlStr += Uri.encode(key) + "=" + Uri.encode(value);
                    c+=1;
                }
            }
        }

        // POST parameters go into a form body and are also flattened into unsentParams as key ###
        // value pairs joined by " ::: ". For example, {a=1, b=2} gives "a ### 1 ::: b ### 2", in
        // HashMap order. GET parameters need no copy because they are already in the URL.
        if(this.isGetOrPost==false && alohaVariables!=null) {
            it = alohaVariables.keySet().iterator();
            FormBody.Builder builder = new FormBody.Builder();
            while (it.hasNext()) {
                String key = (String)it.next();
                String value = alohaVariables.get(key);
                builder.add(key, value);
                unsentParams += (unsentParams.length() > 0 ? " ::: " : "") + key + " ### " + value;
            }

            formBody = builder.build();
        }

        // unsentUrl is taken before the randomize parameter is added, so a saved call keeps only
        // the caller's URL and query. The time in milliseconds then gives each request a distinct
        // URL, for example url?a=1 becoming url?a=1&randomize=<millis>.
        this.unsentUrl = this.urlStr;
        this.urlStr += !this.urlStr.contains("?") ? "?" : "&";
        this.urlStr += "randomize=" + Calendar.getInstance().getTimeInMillis();
        // A POST with no parameters still gets an empty form body.
        requestObj = (this.isGetOrPost==true) ? new Request.Builder().url(this.urlStr).build() : new Request.Builder().url(this.urlStr).post(formBody == null ? new FormBody.Builder().build() : formBody).build();
        this.httpClient = this.httpClient!=null ? this.httpClient : new OkHttpClient();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Polls connectivity up to 3 times, sleeping 3 s after each failure (up to 9 s). It then tries
     * the call up to 4 times, retrying only on IOException. An interrupt is kept for the caller.
     */
    public String getResponse() {
        int c = 0;
        while(this.isInternet==false && c++<NetworkUtils.loopsThreshold) {
            this.isInternet = NetworkUtils.isConnectedToInternet(context);
            if(this.isInternet==false) {
                try {
                    Thread.sleep(NetworkUtils.waitThreshold);
                }
                catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }

        c = 0;
        while(this.isInternet==true && this.isResponseReceived==false && c++<=NetworkUtils.loopsThreshold) {
            try {
                Response response = this.httpClient.newCall(requestObj).execute();
                // A reply with a non-success status still counts as received. The response then
                // keeps its earlier value, which on a first call is the empty string set by the
                // constructor.
                if (response.isSuccessful())
                    this.response = response.body().string();
                this.response = this.response!=null ?  this.response.trim() : this.response;
                response.close();
                this.isResponseReceived = true;
            }
            catch (IOException exception) {}
        }

        // Null means no network, or all attempts failed. Such a call of an unsent type is kept for
        // UnsentService to replay once the connection returns.
        this.response = !this.isResponseReceived ? null : this.response;
        if (!this.isResponseReceived && !this.isUnsent && this.unsentType != 0 && this.internetConnectionReceiver != null) {
            // The saved entry also records the current event id, and the receiver is then called
            // with changeActiveState(true, context).
            new UnsentDAO(context).addUnsentHTTP(unsentUrl, isGetOrPost, unsentParams, unsentType,
                    HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context));
            internetConnectionReceiver.changeActiveState(true, context);
        }
        return this.response;
    }

    /**
     * Posts a file as multipart form data to the constructor's URL, including its randomize
     * parameter, with the format, event id, token and title as extra fields. Unlike getResponse,
     * it never maps failure to null and saves nothing as unsent. With no network, or on an
     * IOException, it returns the current response, the constructor's empty string unless a reply
     * was read earlier.
     */
    public String uploadMultimedia(String path, String multimediaTitle, String multimediaEventId, String accessToken) {
        int c;
        // The MIME type comes from the lower-cased text after the last dot: "/x/Clip.MP4" gives
        // mp4 and video/mp4. An extension other than the five listed gets an empty type string,
        // and the file part is named image.<format> even for videos.
        String format = path.substring(path.lastIndexOf(".")+1).toLowerCase();
        String mime_type;
        File fileObj;
        RequestBody filePart;
        switch (format) {
            case "png":
                mime_type = "image/png";
                break;
            case "jpg":
                mime_type = "image/jpg";
                break;
            case "jpeg":
                mime_type = "image/jpeg";
                break;
            case "mp4":
                mime_type = "video/mp4";
                break;
            case "mpg":
                mime_type = "video/mpg";
                break;
            default:
                mime_type = "";
        }

        try {
            fileObj = new File(path);
            filePart = RequestBody.create(fileObj, MediaType.parse(mime_type));
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("multimediaFile", "image."+format, filePart)
                    .addFormDataPart("multimediaFormat", format)
                    .addFormDataPart("multimediaEventId", multimediaEventId)
                    .addFormDataPart("accessToken", accessToken)
                    .addFormDataPart("multimediaTitle", multimediaTitle)
                    .build();
            this.requestObj = new Request.Builder().url(this.urlStr).post(body).build();
            c = 0;
            // This wait is skipped when isInternet is already true from an earlier call on this
            // instance.
            while(this.isInternet==false && c++<NetworkUtils.loopsThreshold) {
                this.isInternet = NetworkUtils.isConnectedToInternet(context);
                if(this.isInternet==false) {
                    try {
                        Thread.sleep(NetworkUtils.waitThreshold);
                    }
                    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                }
            }

            c = 0;
            // At most one call is made: a reply sets isResponseReceived, and an IOException leaves
            // the try block.
            while(this.isInternet==true && this.isResponseReceived==false && c++<=NetworkUtils.loopsThreshold) {
                Response response = this.httpClient.newCall(requestObj).execute();
                if(response.isSuccessful())
                    this.response = response.body().string();
                this.response = this.response!=null ?  this.response.trim() : this.response;
                response.close();
                this.isResponseReceived = true;
            }
        }
        catch (IOException exception){
        }

        return this.response;
    }

    /**
     * Tells a caller whether any reply arrived, which separates a failed call from one whose body
     * was empty.
     */
    public boolean isResponseReceived() {
        return this.isResponseReceived;
    }
}
