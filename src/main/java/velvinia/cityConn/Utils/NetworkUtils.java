package velvinia.cityConn.Utils;

import android.content.Context;
import android.net.Uri;

import velvinia.cityConn.DAO.UnsentDAO;
import velvinia.cityConn.Receivers.InternetConnectionReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The admin module's NetworkUtils with the user app's access token. A call of a non-zero unsent
 * type that gets no response is stored in unsent_http, for UnsentService to replay.
 */
public class NetworkUtils extends velvinia.lordelorAdmin.lib.Utils.NetworkUtils {
    Context context;
    String url;
    String params_str = "";
    boolean isGetOrPost;
    boolean isUnsent;
    int unsentType;
    String eventId;

    /**
     * isGetOrPost true sends a GET with the params in the query, false a form POST. With
     * toPostWithToken the params (created when null) gain accessToken and loggingSecondaryUserId.
     */
    public NetworkUtils(Context context, HashMap<String, String> params, boolean isGetOrPost, String url,
                        int unsentType, boolean isUnsent, boolean toPostWithToken) {
        super(context, params = withToken(params, toPostWithToken, context), isGetOrPost, url, unsentType, isUnsent, null, false);
        this.context = context;
        this.url = url;
        this.isGetOrPost = isGetOrPost;
        this.isUnsent = isUnsent;
        this.unsentType = unsentType;
        this.eventId = params != null ? params.get("eventId") : null;
        // Stored form: POST "k ### v ::: k ### v" (the form UnsentService parses), GET the full URL.
        for (String key : params != null ? params.keySet() : new HashSet<String>()) {
            if (toPostWithToken && (key.equals("accessToken") || key.equals("loggingSecondaryUserId")))
                continue;
            if (isGetOrPost)
                this.url += (this.url.contains("?") ? "&" : "?") + Uri.encode(key) + "=" + Uri.encode(params.get(key));
            else
                params_str += (params_str.length() > 0 ? " ::: " : "") + key + " ### " + params.get(key);
        }
    }

    private static HashMap<String, String> withToken(HashMap<String, String> params, boolean toPostWithToken, Context context) {
        // Callers put values that may be unset (e.g. a phone number never entered); they go as "".
        if (params != null)
            params.replaceAll((key, value) -> value != null ? value : "");
        if (toPostWithToken) {
            params = params != null ? params : new HashMap<String, String>();
            String accessToken = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context);
            String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
            params.put("accessToken", accessToken != null ? accessToken.split(" ;;; ")[0] : "");
            params.put("loggingSecondaryUserId", secondaryUserId != null ? secondaryUserId : "");
        }
        return params;
    }

    /**
     * The response body, or null when none was received; then the call is queued for replay.
     */
    @Override
    public String getResponse() {
        String response = super.getResponse();
        if (!isResponseReceived() && !isUnsent && unsentType != 0) {
            new UnsentDAO(context).addUnsentHTTP(url, isGetOrPost, params_str, unsentType, eventId);
            InternetConnectionReceiver.changeActiveState(true, context);
        }
        return response;
    }

    /**
     * Posts the file as multipart form data with its format, event, token, title and the
     * temporary uploadMultimediaId. Returns the body, "" for an error status, null on no response.
     */
    public String uploadMultimedia(String path, String multimediaTitle, String multimediaEventId, String accessToken, String uploadMultimediaId, boolean isValidSession) {
        String format = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String mime_type = format.equals("png") || format.equals("jpg") || format.equals("jpeg") ? "image/" + format
                : format.equals("mp4") || format.equals("mpg") ? "video/" + format : "";
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("multimediaFile", "image." + format, RequestBody.create(new File(path), MediaType.parse(mime_type)))
                .addFormDataPart("multimediaFormat", format)
                .addFormDataPart("multimediaEventId", multimediaEventId)
                .addFormDataPart("accessToken", accessToken)
                .addFormDataPart("multimediaTitle", multimediaTitle)
                .addFormDataPart("uploadMultimediaId", uploadMultimediaId)
                .build();
        Request request = new Request.Builder().url(url + (url.contains("?") ? "&" : "?") + "randomize=" + Calendar.getInstance().getTimeInMillis()).post(body).build();
        for (int c = 0; c < 4 && isConnectedToInternet(context); c++) {
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.isSuccessful() ? response.body().string().trim() : "";
            } catch (IOException exception) {
            }
        }
        return null;
    }
}
